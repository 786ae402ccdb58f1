/*
 * Holds an article's favourite and like flags plus its favourite, like and share counts, all as
 * strings. There are no setters, so a renamed field silently stays null after parsing.
 */
package com.torlato.health4patient.bean;

/**
 * 文章的收藏、点赞状态与计数；由 Gson 按 JSON 键名填充（"1" 为已收藏/已点赞）
 */
public class WebViewBean {

	private String storeStatus;
	private String praiseStatus;
	private String storeNum;
	private String praiseNum;
	private String shareNum;

	public String getStoreStatus() {
		return storeStatus;
	}

	public String getPraiseStatus() {
		return praiseStatus;
	}

	public String getStoreNum() {
		return storeNum;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public String getShareNum() {
		return shareNum;
	}
}
