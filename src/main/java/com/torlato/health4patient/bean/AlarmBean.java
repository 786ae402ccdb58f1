/*
 * Holds one reminder alarm: its row id, the owner's user id, a trigger time in milliseconds, an
 * integer type, a service id and the notification text.
 */
package com.torlato.health4patient.bean;

import java.io.Serializable;

/**
 * 一条服务提醒闹钟（数据库 Clock 表一行）。Serializable：随闹钟 Intent 的 "bean" 传递
 */
public class AlarmBean implements Serializable {

	/**
	 * A fixed version keeps serialized alarms readable after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String userId;
	private long millisecond;
	private int type;
	private String serviceId;
	private String notificContent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getMillisecond() {
		return millisecond;
	}

	public void setMillisecond(long millisecond) {
		this.millisecond = millisecond;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getNotificContent() {
		return notificContent;
	}

	public void setNotificContent(String notificContent) {
		this.notificContent = notificContent;
	}
}
