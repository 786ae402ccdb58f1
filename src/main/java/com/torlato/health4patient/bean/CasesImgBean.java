/*
 * Pairs an image's local path with its remote url; both stay null until set.
 */
package com.torlato.health4patient.bean;

/**
 * 新建病历时选的图片：本地路径与上传后的地址
 */
public class CasesImgBean {

	private String imgPath;
	private String imgUrl;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
