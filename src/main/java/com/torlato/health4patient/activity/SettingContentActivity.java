/*
 * Shows one server-provided HTML settings page in a WebView, such as the software introduction,
 * the payment or registration agreement, or help. Callers start it through
 * startSettingContentActivity with a type string. initView picks the title from that type and
 * requests the content with key 26, and dispatcherResponse either loads the returned HTML or shows
 * the server's message.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingContentActivity extends _BaseActivity {
	private static final String EXTRA_SETTING_TYPE = "SettingType";

	private WebView wv_register_agreement;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_register_agreement);
		String settingType = getIntent().getStringExtra(EXTRA_SETTING_TYPE);
		// Types "8", "1" and "5" each get their own title, and any other value, including null,
		// gets the help title.
		if ("8".equals(settingType)) {
			setTitleStr("软件介绍");
		} else if ("1".equals(settingType)) {
			setTitleStr("支付协议");
		} else if ("5".equals(settingType)) {
			setTitleStr("注册协议");
		} else {
			setTitleStr("帮助");
		}
		findViews();

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", settingType);
		// The type string is sent unchanged as the request's type parameter.
		requestGet(26, "/getSettingContent", params, null, true);
	}

	private void findViews() {
		wv_register_agreement = (WebView) findViewById(R.id.wv_register_agreement);
	}

	public static void startSettingContentActivity(Context packageContext, String settingType) {
		Intent intent = new Intent(packageContext, SettingContentActivity.class);
		intent.putExtra(EXTRA_SETTING_TYPE, settingType);
		packageContext.startActivity(intent);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle params) {
		switch (key) {
		case 26:
			List<TypeMap<String, Object>> list = JsonHandler.getJson_getSettingContent(response);
			if (list != null && list.size() >= 1) {
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				if ("200".equals(status)) {
					String content = map.getString("content");
					// The content is loaded as UTF-8 HTML text rather than fetched from a URL.
					wv_register_agreement.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				} else {
					PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
				}
			} else {
				// A null or empty parsed list means the reply could not be read, so a generic
				// error toast is shown instead of a popup.
				showToast(R.string.request_error);
			}
			break;
		default:
			break;
		}
	}
}
