/*
 * Holds one payment command from the web page: order id and number, price, cloud class id, the
 * command name, a handler id, pay type, title and doctor id. Every field is a String.
 */
package com.torlato.health4patient.bean;

/**
 * 网页（JS 桥）发来的云课堂支付命令
 */
public class CloudPayBean {

	private String orderId;
	/**
	 * Kept as text as received; it must be parsed before any arithmetic or comparison of amounts.
	 */
	private String price;
	private String orderNum;
	private String cloudClassId;
	private String command;
	private String handlerId;
	private String paytype;
	private String title;
	private String docId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getCloudClassId() {
		return cloudClassId;
	}

	public void setCloudClassId(String cloudClassId) {
		this.cloudClassId = cloudClassId;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setHandlerId(String handlerId) {
		this.handlerId = handlerId;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
