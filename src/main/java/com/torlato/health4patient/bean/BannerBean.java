/*
 * Carries one banner's fields and presents them to the slideshow through SlideshowBean: imgUrl
 * serves as the image, webUrl as the link and beanId as the numeric id.
 */
package com.torlato.health4patient.bean;

import com.torlato.HealthBase.bean.BaseBean;

import com.torlato.health4patient.widget.viewpager.SlideshowBean;

/**
 * 轮播图/横幅；beanId 为服务器的横幅 id（点击计数时回传）
 */
public class BannerBean extends BaseBean implements SlideshowBean {

	private String beanId;
	private String imgUrl;
	private String webUrl;
	private String title;
	private String summary;

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public int getId() {
		// Parses the string id: null gives 0, "12" gives 12, but a non-numeric id such as "a1"
		// throws NumberFormatException.
		return beanId == null ? 0 : Integer.parseInt(beanId);
	}

	@Override
	public String getImg() {
		return imgUrl;
	}

	@Override
	public String getDes() {
		// The slideshow caption comes from the title, not from the summary.
		return title;
	}

	@Override
	public String getUrl() {
		return webUrl;
	}
}
