/*
 * Adds one string describing the patient-doctor relationship to the inherited doctor data for a
 * search hit. It adds no behaviour of its own.
 */
package com.torlato.health4patient.bean;

/**
 * 搜索医生的结果：医生资料加上患者与医生的关系状态
 */
public class SearchDoctor extends DoctorBean {

	private static final long serialVersionUID = 1L;

	private String patientAndDoctorStatus;

	public String getPatientAndDoctorStatus() {
		return patientAndDoctorStatus;
	}

	public void setPatientAndDoctorStatus(String patientAndDoctorStatus) {
		this.patientAndDoctorStatus = patientAndDoctorStatus;
	}
}
