/*
 * Holds one system message as stored locally: an integer row id and type, title, content, date, a
 * url, an order id, a validation code, an agreement type and a read flag.
 */
package com.torlato.health4patient.bean;

import com.torlato.HealthBase.bean.BaseBean;

/**
 * 一条系统消息（数据库 SystemMsg 表一行），type 见 TableColumns 的消息类型
 */
public class MessageBean extends BaseBean {

	/**
	 * The local row id, separate from the string orderId.
	 */
	private int id;
	private int type;
	private String title;
	private String content;
	private String date;
	private String url;
	private String orderId;
	private String validateCode;
	private String agreeType;
	/**
	 * A new bean starts unread, because a Java boolean field defaults to false.
	 */
	private boolean read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public String getAgreeType() {
		return agreeType;
	}

	public void setAgreeType(String agreeType) {
		this.agreeType = agreeType;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
