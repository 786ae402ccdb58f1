/*
 * Serializable holder for one doctor's profile: id, name, photo, job title, department, hospital,
 * introduction, the patient's relation status and a needCheck flag. Each is a String with a getter
 * and a setter, so the whole object can be passed between screens as it is.
 */
package com.torlato.health4patient.bean;

import java.io.Serializable;

/**
 * 医生资料；auditStatus 为患者与医生的关系："1" 已关注，"2" 待审核，其余未关注。
 * Serializable：随 Intent 传给预约页
 */
public class DoctorBean implements Serializable {

	/**
	 * A fixed version keeps a serialized doctor readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String photo;
	private String jobtitleName;
	private String deparName;
	private String hospitalName;
	private String introduction;
	/**
	 * Compared as text, so only the exact strings "1" and "2" select those states; null or any
	 * other value falls into the not-following case.
	 */
	private String auditStatus;
	private String needCheck;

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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getJobtitleName() {
		return jobtitleName;
	}

	public void setJobtitleName(String jobtitleName) {
		this.jobtitleName = jobtitleName;
	}

	public String getDeparName() {
		return deparName;
	}

	public void setDeparName(String deparName) {
		this.deparName = deparName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getNeedCheck() {
		return needCheck;
	}

	public void setNeedCheck(String needCheck) {
		this.needCheck = needCheck;
	}
}
