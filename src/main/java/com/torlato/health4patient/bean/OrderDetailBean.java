/*
 * Extends OrderBean with the price, department, patient validation code, meeting url, description
 * and gender, the attached case's title, description and id, an introduction and the doctor id.
 * All of these are strings with setters, and most have getters too.
 */
package com.torlato.health4patient.bean;

/**
 * 视频咨询订单详情：订单列表项的字段加上价格、病历、会议信息
 */
public class OrderDetailBean extends OrderBean {

	/**
	 * Fixes the stream version of this subclass on its own, separate from whatever OrderBean
	 * declares.
	 */
	private static final long serialVersionUID = 1L;

	private String price;
	private String departName;
	private String patientValidCode;
	private String meetUrl;
	private String description;
	private String gender;
	private String caseTitle;
	private String caseDisc;
	/**
	 * The case is held as three loose strings, not as a CasesDetailBean, so its images are not
	 * part of this object.
	 */
	private String caseId;
	private String introduction;
	private String docId;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getPatientValidCode() {
		return patientValidCode;
	}

	public void setPatientValidCode(String patientValidCode) {
		this.patientValidCode = patientValidCode;
	}

	public String getMeetUrl() {
		return meetUrl;
	}

	public void setMeetUrl(String meetUrl) {
		this.meetUrl = meetUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCaseTitle() {
		return caseTitle;
	}

	public void setCaseTitle(String caseTitle) {
		this.caseTitle = caseTitle;
	}

	public String getCaseDisc() {
		return caseDisc;
	}

	public void setCaseDisc(String caseDisc) {
		this.caseDisc = caseDisc;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	/**
	 * introduction and docId have setters but no getters here, so they can be filled in but not
	 * read back through this class.
	 */
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
