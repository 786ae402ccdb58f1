/*
 * Holds the two fields of a bare server reply; status is text, so callers compare it as a string.
 */
package com.torlato.health4patient.base;

/**
 * 只含状态码与提示信息的服务器答复（"200" 为成功）
 */
public class StatusBean {

	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
