/*
 * Serializable holder for one service a doctor offers: id, name, type code, price, discounted
 * price, unit, description and the isneed flag, all as strings.
 */
package com.torlato.health4patient.bean;

import java.io.Serializable;

/**
 * 医生提供的服务；type "0" 为视频咨询。isneed 由医生资料页按关注状态设置。
 * Serializable：随 Intent 传给预约页
 */
public class DoctorServiceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	/**
	 * Both prices stay as server strings; nothing here compares or derives one from the other.
	 */
	private String price;
	private String disPrice;
	private String unit;
	private String description;
	private String isneed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDisPrice() {
		return disPrice;
	}

	public void setDisPrice(String disPrice) {
		this.disPrice = disPrice;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsneed() {
		return isneed;
	}

	public void setIsneed(String isneed) {
		this.isneed = isneed;
	}
}
