/*
 * Holds one health news article with share, praise and read counts kept as strings. Only praiseNum
 * and inreadNum have setters, so the client can change those two counts locally while every other
 * field stays as received.
 */
package com.torlato.health4patient.bean;

import com.torlato.HealthBase.bean.BaseBean;

/**
 * 健康资讯文章；由 Gson 按 JSON 键名填充（type "1" 为专题）
 */
public class HealthNewsBean extends BaseBean {

	private String id;
	private String title;
	private String summary;
	private String image;
	private String specialImage;
	private String creatDate;
	private String type;
	private String shareNum;
	private String praiseNum;
	private String inreadNum;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImage() {
		return image;
	}

	public String getSpecialImage() {
		return specialImage;
	}

	public String getCreatDate() {
		return creatDate;
	}

	public String getType() {
		return type;
	}

	public String getShareNum() {
		return shareNum;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getInreadNum() {
		return inreadNum;
	}

	public void setInreadNum(String inreadNum) {
		this.inreadNum = inreadNum;
	}
}
