/*
 * Extends CloudDetail with a class id, a doctor photo, its own id and three display strings for
 * weekday, month time and time interval. The id here is a private field of this class and is only
 * written through its setter.
 */
package com.torlato.health4patient.bean;

/**
 * 云课堂订单列表项：订单详情的字段加上课堂 id、医生头像与列表显示用的时间文字
 */
public class CloudItemBean extends CloudDetail {

	private String classId;
	private String photo;
	private String id;
	private String weekday;
	private String monthTime;
	private String timeinterval;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public void setMonthTime(String monthTime) {
		this.monthTime = monthTime;
	}

	public void setTimeinterval(String timeinterval) {
		this.timeinterval = timeinterval;
	}
}
