/*
 * Sends share content to QQ, QZone, WeChat, WeChat Moments and Sina Weibo through ShareSDK, and
 * offers two bottom share popups that start those shares. Constructing the class initialises
 * ShareSDK with the given context, so an instance must exist before any share method runs. Each
 * share method fills that platform's ShareParams, attaches the caller's PlatformActionListener to
 * receive the platform callbacks, and calls share. The popup built from a ShareBean calls the
 * share methods itself, with per-platform links from AndroidUtils.createShareUrl. The popup built
 * from an Activity only reports the tapped button to the SharePopupClicklistener kept in the one
 * field.
 */
package com.torlato.health4patient.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ShareBean;

public class ShareTools {
	/**
	 * Read when a button of the Activity-based popup is tapped, not when the popup is built, so it
	 * may be set or replaced after initSharePopup(Activity, View) returns; while it is null, taps
	 * only close the popup.
	 */
	private SharePopupClicklistener sharePopupClicklistener;

	public ShareTools(Context context) {
		// Must run before the share methods call ShareSDK.getPlatform.
		ShareSDK.initSDK(context);
	}

	public void shareQQ(String title, String content, String imageUrl,
			String titleUrl, String siteUrl, PlatformActionListener listener) {
		// titleUrl is the link behind the title and siteUrl is the page link; the ShareBean popup
		// passes the untagged share URL as the first and the tagged URL from createShareUrl as the
		// second.
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		sp.setImageUrl(imageUrl);
		sp.setTitleUrl(titleUrl);
		sp.setUrl(siteUrl);

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(listener);
		qq.share(sp);
	}

	public void shareQQZone(String title, String content, String imageUrl,
			String titleUrl, String siteUrl, PlatformActionListener listener) {
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		sp.setImageUrl(imageUrl);
		sp.setTitleUrl(titleUrl);
		// QZone takes the page link through setSiteUrl, where the QQ params use setUrl.
		sp.setSiteUrl(siteUrl);

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(listener);
		qzone.share(sp);
	}

	public void shareWechat(Bitmap shareicon, String title, String content,
			String imageUrl, String siteUrl, PlatformActionListener listener) {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		// A non-empty imageUrl is sent as a link unless it equals the picture-server address
		// returned by UrlsBase.server; an empty or matching URL makes the local shareicon bitmap
		// the image instead.
		if (!TextUtils.isEmpty(imageUrl)
				&& !UrlsBase.server("http://picture.sample.example").equals(imageUrl))
			sp.setImageUrl(imageUrl);
		else
			sp.setImageData(shareicon);
		sp.setTitle(title);
		sp.setText(content);
		sp.setAuthor("示例应用");
		sp.setUrl(siteUrl);
		sp.setShareType(4);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(listener);
		wechat.share(sp);
	}

	public void shareWechatMoments(Bitmap shareicon, String title,
			String content, String imageUrl, String siteUrl,
			PlatformActionListener listener) {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setTitle(content);
		sp.setText(content);
		// Same image choice as shareWechat: the remote URL when it is usable, otherwise the
		// bitmap.
		if (!TextUtils.isEmpty(imageUrl)
				&& !UrlsBase.server("http://picture.sample.example").equals(imageUrl))
			sp.setImageUrl(imageUrl);
		else
			sp.setImageData(shareicon);
		sp.setUrl(siteUrl);
		sp.setShareType(4);
		Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
		moments.setPlatformActionListener(listener);
		moments.share(sp);
	}

	public void shareSina(String title, String content, String imageUrl,
			String siteUrl, PlatformActionListener listener) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		sp.setText(content + " " + siteUrl);
		sp.setImageUrl(imageUrl);

		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		sina.setPlatformActionListener(listener);
		// When ShareSDK reports a stored valid Weibo account, that account is removed first, so
		// the share runs without it.
		if (sina.isValid())
			sina.removeAccount();
		sina.share(sp);
	}

	/**
	 * Shows the popup built by PopUtils at the bean's view and wires its five platform buttons;
	 * each tap shares the bean's data and then dismisses the popup. The bean's getters are read at
	 * tap time, so changes made to the bean after this call are what gets shared.
	 */
	public void initSharePopup(final ShareBean shareBean) {
		final PopupWindow sharePopup = PopUtils.showSharePopup(
				shareBean.getContext(), shareBean.getView());
		View contentView = sharePopup.getContentView();
		contentView.findViewById(R.id.tv_share_wechat).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each button passes the same base URL with its own tag to createShareUrl,
						// so every platform gets a separately tagged link.
						shareWechat(
								shareBean.getShareIcon(),
								shareBean.getShareTitle(),
								shareBean.getShareContent(),
								shareBean.getShareImageUrl(),
								AndroidUtils.createShareUrl(
										shareBean.getShareUrl(), "wx"),
								shareBean.getPlatformActionListener());
						sharePopup.dismiss();
					}
				});
		contentView.findViewById(R.id.tv_share_wechatMoment)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareWechatMoments(
								shareBean.getShareIcon(),
								shareBean.getShareTitle(),
								shareBean.getShareContent(),
								shareBean.getShareImageUrl(),
								AndroidUtils.createShareUrl(
										shareBean.getShareUrl(), "wp"),
								shareBean.getPlatformActionListener());
						sharePopup.dismiss();
					}
				});
		contentView.findViewById(R.id.tv_share_sina).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareSina(shareBean.getShareTitle(),
								shareBean.getShareContent(),
								shareBean.getShareImageUrl(),
								AndroidUtils.createShareUrl(
										shareBean.getShareUrl(), "wb"),
								shareBean.getPlatformActionListener());
						sharePopup.dismiss();
					}
				});
		contentView.findViewById(R.id.tv_share_qq).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// QQ and QZone receive the untagged share URL as the title link and the
						// tagged URL as the page link.
						shareQQ(shareBean.getShareTitle(),
								shareBean.getShareContent(),
								shareBean.getShareImageUrl(),
								shareBean.getShareUrl(),
								AndroidUtils.createShareUrl(
										shareBean.getShareUrl(), "qq"),
								shareBean.getPlatformActionListener());
						sharePopup.dismiss();
					}
				});
		contentView.findViewById(R.id.tv_share_qqzone).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareQQZone(shareBean.getShareTitle(),
								shareBean.getShareContent(),
								shareBean.getShareImageUrl(),
								shareBean.getShareUrl(),
								AndroidUtils.createShareUrl(
										shareBean.getShareUrl(), "qz"),
								shareBean.getPlatformActionListener());
						sharePopup.dismiss();
					}
				});
	}

	public void setSharePopupClicklistener(
			SharePopupClicklistener sharePopupClicklistener) {
		this.sharePopupClicklistener = sharePopupClicklistener;
	}

	/**
	 * Builds a full-width popup from popup_share, shows it at the bottom of parent, dims the
	 * activity to half opacity and hides the keyboard. Dismissing the popup restores full opacity.
	 * The shown popup is returned so the caller can keep or dismiss it. Each platform button calls
	 * the matching SharePopupClicklistener method and then dismisses.
	 */
	public PopupWindow initSharePopup(Activity mActivity, View parent) {
		final Activity mContext = mActivity;
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.popup_share, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The background drawable is set together with outside touch and focus, so a tap outside
		// the popup or the back key can close it and run the dismiss listener.
		popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.WheelPopupAnimation);
		// Dimming happens before the popup is shown; the dismiss listener below is what sets the
		// opacity back to 1.0.
		PopUtils.backgroundAlpha(mContext, 0.5f);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		Utility.hiddenKeyboard(mContext);

		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				PopUtils.backgroundAlpha(mContext, 1.0f);
			}
		});
		view.findViewById(R.id.tv_share_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		view.findViewById(R.id.tv_share_wechat).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null listener is skipped, but the popup still closes.
						if (sharePopupClicklistener != null) {
							sharePopupClicklistener.wechatClick();
						}
						popupWindow.dismiss();
					}
				});
		view.findViewById(R.id.tv_share_wechatMoment).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sharePopupClicklistener != null) {
							sharePopupClicklistener.wechatMomentsClick();
						}
						popupWindow.dismiss();
					}
				});
		view.findViewById(R.id.tv_share_sina).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sharePopupClicklistener != null) {
							sharePopupClicklistener.sinaClick();
						}
						popupWindow.dismiss();
					}
				});
		view.findViewById(R.id.tv_share_qq).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sharePopupClicklistener != null) {
							sharePopupClicklistener.qqClick();
						}
						popupWindow.dismiss();
					}
				});
		view.findViewById(R.id.tv_share_qqzone).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sharePopupClicklistener != null) {
							sharePopupClicklistener.qqZoneClick();
						}
						popupWindow.dismiss();
					}
				});
		return popupWindow;
	}

	/**
	 * Callbacks for the Activity-based popup, one per platform button, each called from the click
	 * handler before the popup is dismissed.
	 */
	public interface SharePopupClicklistener {
		void qqClick();

		void sinaClick();

		void wechatClick();

		void wechatMomentsClick();

		void qqZoneClick();
	}
}
