/*
 * Holds twenty-six string fields, each with a getter and setter, and does nothing else. No method
 * checks, converts or links values, so time, price and status formats are whatever the filler
 * supplied. Callers must parse or validate any value themselves.
 */
package com.torlato.health4patient.bean;

public class CloudDetail {
	private String orderId;
	private String docphoto;
	private String docname;
	private String wxAccount;
	private String docJobTitle;
	private String orderNum;
	private String patientname;
	private String classTitle;
	/**
	 * Start and end times are independent strings, so an end earlier than the start, or a missing
	 * end, is accepted as is.
	 */
	private String classEndTime;
	private String askQuestion;
	private String docId;
	private String mobile;
	private String classStartTime;
	private String hospitalName;
	/**
	 * Price stays text, so arithmetic needs parsing by the caller; an empty or non-numeric value
	 * passes through unchanged.
	 */
	private String price;
	private String deparName;
	private String name;
	/**
	 * Status values are opaque strings; nothing here limits them to a known set or keeps them
	 * consistent with the audit and pay statuses below.
	 */
	private String cancelStatus;
	/**
	 * Pictures use three fixed slots rather than a list: an unused slot stays null, and a fourth
	 * picture has nowhere to go.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	
	private String alltime;
	private String beginTime;
	private String auditStatus;
	private String payStatus;
	private String mode;
	/**
	 * No field has an initial value, so any getter returns null until its setter has run.
	 */
	public String getAlltime() {
		return alltime;
	}
	public void setAlltime(String alltime) {
		this.alltime = alltime;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getCancelStatus() {
		return cancelStatus;
	}
	public void setCancelStatus(String cancelStatus) {
		this.cancelStatus = cancelStatus;
	}
	public String getPic1() {
		return pic1;
	}
	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}
	public String getPic2() {
		return pic2;
	}
	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}
	public String getPic3() {
		return pic3;
	}
	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getDocphoto() {
		return docphoto;
	}
	public void setDocphoto(String docphoto) {
		this.docphoto = docphoto;
	}
	public String getDocname() {
		return docname;
	}
	public void setDocname(String docname) {
		this.docname = docname;
	}
	public String getDocJobTitle() {
		return docJobTitle;
	}
	public void setDocJobTitle(String docJobTitle) {
		this.docJobTitle = docJobTitle;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getPatientname() {
		return patientname;
	}
	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}
	public String getClassTitle() {
		return classTitle;
	}
	public void setClassTitle(String classTitle) {
		this.classTitle = classTitle;
	}
	public String getClassEndTime() {
		return classEndTime;
	}
	public void setClassEndTime(String classEndTime) {
		this.classEndTime = classEndTime;
	}
	public String getAskQuestion() {
		return askQuestion;
	}
	public void setAskQuestion(String askQuestion) {
		this.askQuestion = askQuestion;
	}
	public String getWxAccount() {
		return wxAccount;
	}
	public void setWxAccount(String wxAccount) {
		this.wxAccount = wxAccount;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getClassStartTime() {
		return classStartTime;
	}
	public void setClassStartTime(String classStartTime) {
		this.classStartTime = classStartTime;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDeparName() {
		return deparName;
	}
	public void setDeparName(String deparName) {
		this.deparName = deparName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAuditStatus() {
		return auditStatus;
	}
	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
}
