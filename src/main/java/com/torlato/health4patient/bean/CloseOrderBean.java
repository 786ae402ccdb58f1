/*
 * Holds one meeting order as unparsed strings: id, start and end times, the server's current time,
 * the meeting url, a validation code and the doctor id.
 */
package com.torlato.health4patient.bean;

/**
 * 最近一次视频会议订单：开始、结束时间与服务器当前时间（倒计时用）
 */
public class CloseOrderBean {

	private String id;
	private String startTime;
	private String endtime;
	/**
	 * Taken from the server, so differences with startTime and endtime are measured on one clock
	 * rather than against the device time.
	 */
	private String now;
	private String meetUrl;
	private String validCode;
	private String docId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getNow() {
		return now;
	}

	public void setNow(String now) {
		this.now = now;
	}

	public String getMeetUrl() {
		return meetUrl;
	}

	public void setMeetUrl(String meetUrl) {
		this.meetUrl = meetUrl;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
