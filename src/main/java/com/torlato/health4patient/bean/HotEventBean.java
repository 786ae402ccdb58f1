/*
 * Holds one hot event as received, except counts, which has a setter so the number shown can
 * change without reloading.
 */
package com.torlato.health4patient.bean;

import com.torlato.HealthBase.bean.BaseBean;

/**
 * 热门活动（首页两图横幅的更多列表）；由 Gson 按 JSON 键名填充
 */
public class HotEventBean extends BaseBean {

	private String id;
	private String title;
	private String webUrl;
	private String imgPath;
	private String counts;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}
}
