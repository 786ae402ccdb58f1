package com.torlato.health4patient.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebUtil {

	/**
	 * 在 webView 中打开 url：启用 JavaScript，页面内的链接仍在此 webView 中打开
	 */
	public static void LoadWebView(WebView webView, Context context, String url) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		if (!TextUtils.isEmpty(url))
			webView.loadUrl(url);
	}
}
