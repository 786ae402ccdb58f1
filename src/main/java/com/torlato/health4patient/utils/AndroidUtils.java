/*
 * Small helpers for converting dp to pixels and tagging share links.
 */
package com.torlato.health4patient.utils;

import android.content.Context;

public class AndroidUtils {

	/**
	 * dp 转为像素
	 */
	public static int dp(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 分享链接加上分享渠道标记：wx 微信，wp 朋友圈，wb 新浪微博，qq QQ，qz QQ空间
	 */
	public static String createShareUrl(String url, String tag) {
		if (url == null)
			return null;
		// Uses & when a query string already exists: "a?x=1" with "wx" becomes
		// "a?x=1&shareFrom=wx".
		return url + (url.contains("?") ? "&" : "?") + "shareFrom=" + tag;
	}
}
