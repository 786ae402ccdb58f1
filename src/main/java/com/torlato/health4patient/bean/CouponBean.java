/*
 * Serializable value holder for one coupon: id, name and code, value and threshold, description,
 * the service it applies to and its length, a type, start and expiry dates, creation and update
 * stamps, and a status. Every field is a String with a getter and a setter. MyCoupondInvalid and
 * MyCoupondUnused reuse this shape unchanged.
 */
package com.torlato.health4patient.bean;

import java.io.Serializable;

/**
 * 优惠券（键名照服务器拼写：amont、expiedDate、limitAmont）。Serializable：选中的券随 Intent 传回
 */
public class CouponBean implements Serializable {

	/**
	 * Each subclass declares its own version as well, so the stream version of every coupon type
	 * is fixed on its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The field names double as the JSON keys, so renaming one breaks the mapping for that value.
	 */
	private String couponId;
	private String couponName;
	private String code;
	/**
	 * Amounts are strings, e.g. "10"; parse before comparing, since "9" sorts after "10" as text.
	 */
	private String amont;
	private String limitAmont;
	private String couponInfo;
	private String serverName;
	private String serviceId;
	private String serviceTimeLength;
	private String type;
	private String startDate;
	/**
	 * Dates stay as the server's strings; nothing here parses them or decides whether a coupon has
	 * expired.
	 */
	private String expiedDate;
	private String createDate;
	private String updateDate;
	private String status;

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAmont() {
		return amont;
	}

	public void setAmont(String amont) {
		this.amont = amont;
	}

	public String getLimitAmont() {
		return limitAmont;
	}

	public void setLimitAmont(String limitAmont) {
		this.limitAmont = limitAmont;
	}

	public String getCouponInfo() {
		return couponInfo;
	}

	public void setCouponInfo(String couponInfo) {
		this.couponInfo = couponInfo;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceTimeLength() {
		return serviceTimeLength;
	}

	public void setServiceTimeLength(String serviceTimeLength) {
		this.serviceTimeLength = serviceTimeLength;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getExpiedDate() {
		return expiedDate;
	}

	public void setExpiedDate(String expiedDate) {
		this.expiedDate = expiedDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
