/*
 * Pairs a slot id with its time text. toString returns only the time, or null if setTime was never
 * called, and no getter exposes it.
 */
package com.torlato.health4patient.bean;

/**
 * 医生可预约的一个时段；滚轮按 toString() 显示时间
 */
public class ServiceTimeBean {

	private String id;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return time;
	}
}
