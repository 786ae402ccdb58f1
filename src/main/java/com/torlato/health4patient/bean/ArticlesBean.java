/*
 * Holds one entry of the older article list: id, title, description, page url, creation date,
 * image url and category, each kept as the string received.
 */
package com.torlato.health4patient.bean;

import com.torlato.HealthBase.bean.BaseBean;

/**
 * 旧版文章列表项（/v1.0.1/getArticles）
 */
public class ArticlesBean extends BaseBean {

	private String id;
	private String title;
	private String description;
	private String url;
	/**
	 * Kept as the server's string; no date parsing or format is applied here.
	 */
	private String createDate;
	private String imgUrl;
	private String category;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
