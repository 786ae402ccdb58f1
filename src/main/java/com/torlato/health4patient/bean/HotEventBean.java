package com.torlato.health4patient.bean;

/**
 * 热门活动（首页两图横幅的更多列表）；由 Gson 按 JSON 键名填充
 */
public class HotEventBean {

	private String id;
	private String title;
	private String webUrl;
	private String imgPath;
	private String counts;
	private boolean localData;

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

	/**
	 * 是否为本应用自己的内容（决定网页页面是否显示收藏、点赞栏）；服务器给的数据默认不是
	 */
	public boolean isLocalData() {
		return localData;
	}
}
