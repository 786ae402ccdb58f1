/*
 * Holds one message-board entry: a local int id, a string msgId, text content, date, a voice value
 * with its length in seconds, an image value, a read flag, and the int type and kind codes.
 */
package com.torlato.health4patient.bean;

/**
 * 一条留言（数据库 MsgBoard 表一行）：kind 为发送/接收，type 为文字/语音/图片
 */
public class MsgBoardBean {

	private int id;
	private String msgId;
	private String content;
	private String date;
	private String voice;
	/**
	 * The duration is a string, e.g. "5", so it must be parsed before any arithmetic.
	 */
	private String seconds;
	private String image;
	private boolean read;
	private int type;
	private int kind;

	/**
	 * id, msgId and read have setters but no getters here, so they can be filled in but not read
	 * back through this class.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
