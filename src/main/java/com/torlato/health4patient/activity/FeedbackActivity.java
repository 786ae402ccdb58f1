/*
 * Collects feedback text and sends it with the signed-in user's details. initViews wires a word
 * counter and an expression filter to the input and makes the send view call onClick, which
 * rejects empty text and posts the request under key 33. dispatcherResponse handles that key:
 * status "200" shows success and closes the screen, otherwise the server message is shown.
 */
package com.torlato.health4patient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.EditTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackActivity extends _BaseActivity {

	private EditTextView etv_feedback;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_feedback);
		setTitleStr("意见反馈");
		initViews();
	}
	
	private void initViews() {
		View tv_feedback = findViewById(R.id.tv_feedback);
		etv_feedback = (EditTextView) findViewById(R.id.etv_feedback);
		TextView tv_feedback_count = (TextView) findViewById(R.id.tv_feedback_count);
		EditText editText = etv_feedback.getEditText();
		// The counter is attached before the cursor is moved to the end of any existing text.
		WordCountWatcher countWatcher = new WordCountWatcher(editText, tv_feedback_count);
		editText.addTextChangedListener(countWatcher);
		editText.setSelection(editText.length());
		Utility.filterExpression(etv_feedback);
		tv_feedback.setOnClickListener(this);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response,Bundle takeBundle) {
		switch (key) {
		case 33://意见反馈上传
			List<TypeMap<String, Object>> feedbackResult = JsonHandler.getJson_feedback(response);
			if (feedbackResult == null || feedbackResult.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			TypeMap<String, Object> feedbackBean = feedbackResult.get(0);
			String status = feedbackBean.getString("status");
			String msg = feedbackBean.getString("msg");
			if ("200".equals(status)) {
				showToast("反馈成功");
				finish();
			} else {
				showToast(msg);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_feedback:
			String feedback = Utility.getTextString(etv_feedback);
			if (TextUtils.isEmpty(feedback)) {
				showToast("请输入反馈内容");
				return;
			}
			// The user's id, mobile and name are read from the application's UserBean and sent as
			// id, account and name.
			UserBean userBean = mApp.getUserBean();
			String userId = userBean.getId();
			String mobile = userBean.getMobile();
			String name = userBean.getName();
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", userId);
			// The type is always sent as "0" from this screen.
			params.put("type", "0");
			params.put("content", feedback);
			params.put("account", mobile);
			params.put("name", name);
			requestPost(33, "/patient/feedback", params, null, true);
			break;
		default:
			break;
		}
	}

}
