/*
 * Holds a city's id and name; getString supplies the name that the pinyin converter sorts by.
 */
package com.torlato.health4patient.bean;

import com.torlato.HealthBase.utils.converter2pinyin.ConverterBean;
import java.io.Serializable;

/**
 * 城市；getString() 给拼音排序用的名称。Serializable：选中的城市随广播传回
 */
public class CityBean implements ConverterBean, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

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

	@Override
	public String getString() {
		// Returns the name field unchanged, so a null name reaches the converter as null.
		return name;
	}
}
