/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform), which no registry here serves: a sharing
 * platform whose client is not installed. share() shares nothing and tells the listener, on the main
 * thread, onError with the platform's "client not installed" Throwable.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** No account is ever authorised here. */
	public boolean isValid() {
		return false;
	}

	/** Nothing is authorised here, so there is no stored account to drop. */
	public void removeAccount() {
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_SHARE, clientNotInstalled());
			}
		});
	}

	/** What share() reports: the platform's client is not on the device. */
	protected Throwable clientNotInstalled() {
		return new Throwable(name + " client is not installed");
	}

	/** What is to be shared; the platforms' ShareParams extend it. */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImageData(Bitmap imageData) {
			params.put("imageData", imageData);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setAuthor(String author) {
			params.put("author", author);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
