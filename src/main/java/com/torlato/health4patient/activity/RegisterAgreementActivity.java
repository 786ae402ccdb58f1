/*
 * Shows the registration agreement. initView requests /getSettingContent with type "5" under
 * request code 4. dispatcherResponse then loads the HTML returned in "content" into the WebView,
 * or shows the server's message when the status is not "200".
 */
package com.torlato.health4patient.activity;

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

public class RegisterAgreementActivity extends _BaseActivity {
	
	private WebView wv_register_agreement;
	
	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_register_agreement);
		setTitleStr("注册协议");
		// findViews must run before the request is sent, because the reply handler writes into
		// wv_register_agreement.
		findViews();
		
		// 加载网页
		// type   5	注册协议
		
		Map<String, String> unionMap = new HashMap<String, String>();
		unionMap.put("type", "5");
		
		requestGet(4, "/getSettingContent", unionMap, null, true);

	}

	private void findViews() {
		wv_register_agreement = (WebView) findViewById(R.id.wv_register_agreement);
		
	}
	
	@Override
	protected void dispatcherResponse(int requestCode, JSONObject responseObj,Bundle takeBundle) {
		switch (requestCode) {
		case 4:
			/* 解析结果 */
			List<TypeMap<String, Object>> jsons = JsonHandler.getJson_patient_getRegistAgreement(responseObj);
			
			if (jsons != null && jsons.size() >= 1) {
				TypeMap<String, Object> typeMap = jsons.get(0);
				
				String status = typeMap.getString("status");
				String msg = typeMap.getString("msg");
				if ("200".equals(status)) {
					String content = typeMap.getString("content");
					
					// The content is loaded as an HTML string with no base URL, so relative links
					// in it have nothing to resolve against.
					wv_register_agreement.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				} else {
					PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
				}
			} else {
				showToast(R.string.request_error);
			}
			break;

		default:
			break;
		}

	}

}
