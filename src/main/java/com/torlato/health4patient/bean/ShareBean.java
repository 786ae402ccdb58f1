/*
 * Bundles everything one share action needs into a single object: the text and image content, the
 * view and Activity used to present the share UI, and the ShareSDK listener that receives the
 * outcome. Values are assigned only in the constructor and read through getters, and none of them
 * is checked for null.
 */
package com.torlato.health4patient.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一次分享的内容：链接、图标、标题、正文、图片地址，弹出分享框的父视图与页面，以及结果回调
 */
public class ShareBean {

	private String shareUrl;
	private Bitmap shareIcon;
	private String shareTitle;
	private String shareContent;
	private String shareImageUrl;
	private View view;
	private Activity context;
	private PlatformActionListener platformActionListener;

	/**
	 * Arguments are stored in field order. Several neighbouring parameters are Strings, so
	 * swapping the title, content or the two URLs still compiles.
	 */
	public ShareBean(String shareUrl, Bitmap shareIcon, String shareTitle, String shareContent,
			String shareImageUrl, View view, Activity context, PlatformActionListener platformActionListener) {
		this.shareUrl = shareUrl;
		this.shareIcon = shareIcon;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.view = view;
		this.context = context;
		this.platformActionListener = platformActionListener;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public Bitmap getShareIcon() {
		return shareIcon;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public View getView() {
		return view;
	}

	public Activity getContext() {
		return context;
	}

	public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}
}
