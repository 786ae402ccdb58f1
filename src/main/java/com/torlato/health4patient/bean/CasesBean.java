/*
 * Holds one entry of the case list as four strings: id, title, description and creation date.
 */
package com.torlato.health4patient.bean;

/**
 * 病历列表项；滚轮按 toString() 显示病历标题
 */
public class CasesBean {

	private String id;
	private String title;
	private String desciption;
	private String createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesciption() {
		return desciption;
	}

	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	@Override
	public String toString() {
		// Returns the title field unchanged, so an untitled case yields null and any display that
		// uses toString must cope with that.
		return title;
	}
}
