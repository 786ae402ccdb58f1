/*
 * Lets a patient reset a forgotten password by phone: the user enters a mobile number, asks for an
 * SMS or voice verification code, then submits a new password twice. onYzmClick and the
 * voice-notice click send GET requests with keys 3 and 66, performQuery sends a POST with key 5,
 * and dispatcherResponse handles each reply by that same key. A successful code reply starts a
 * 60-second countdown, and valideCode keeps the code the server returned. The customer-service
 * link opens a popup whose buttons are handled by the same onClick.
 */
package com.torlato.health4patient.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.UtilityBase;
import com.torlato.HealthBase.utils.VoiceCodeCountDownTimer;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.EditTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPassWordActivity extends _BaseActivity implements View.OnClickListener,
		EditTextView.OnYzmClickListener, VoiceCodeCountDownTimer.OnVoiceCodeCountDownTimer {

	private EditTextView etv_forgetPwd_phone;
	private EditTextView etv_forgetPwd_yzm;
	private EditTextView etv_forgetPwd_pwd;
	private EditTextView etv_forgetPwd_repwd;
	/**
	 * Created only after a successful SMS code reply, so it stays null until then; onDestroy
	 * checks for that before cancelling.
	 */
	private YzmCountdownTimer yzmCountdownTimer;
    private VoiceCodeCountDownTimer voiceCodeCountDownTimer;
    private TextView tv_voice_notice;
	private PopupWindow popup;
	private TextView tv_custom_phone;
	/**
	 * Customer-service number shown in the popup text and dialled when the user confirms the call.
	 */
	private final String customphone = "4001234567";
	/**
	 * Holds the code from the last successful SMS or voice code reply; it is reset to empty
	 * whenever the server rejects such a request.
	 */
	private String valideCode = "";

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_forget_password);
		setTitleStr("找回密码");
		findViews();
	}

	private void findViews() {
		tv_custom_phone = (TextView) findViewById(R.id.tv_custom_phone);
		etv_forgetPwd_phone = (EditTextView) findViewById(R.id.etv_forgetPwd_phone);
		etv_forgetPwd_yzm = (EditTextView) findViewById(R.id.etv_forgetPwd_yzm);
		etv_forgetPwd_pwd = (EditTextView) findViewById(R.id.etv_forgetPwd_pwd);
		tv_voice_notice = (TextView)findViewById(R.id.tv_voice_notice);
		etv_forgetPwd_repwd = (EditTextView) findViewById(R.id.etv_forgetPwd_repwd);
		TextView tv_forgetPwd_btn = (TextView) findViewById(R.id.tv_forgetPwd_btn);

		// Limits the phone field to 11 characters through WordCountWatcher.
		WordCountWatcher countWatcher = new WordCountWatcher(
				etv_forgetPwd_phone.getEditText(), 11);
		etv_forgetPwd_phone.getEditText().addTextChangedListener(countWatcher);
		// 过滤非法字符
		Utility.filterExpression(etv_forgetPwd_phone);
		Utility.filterExpression(etv_forgetPwd_yzm);
		Utility.filterExpression(etv_forgetPwd_pwd);
		Utility.filterExpression(etv_forgetPwd_repwd);

		// The code button inside the verification field calls back onYzmClick.
		etv_forgetPwd_yzm.setOnYzmClickListener(this);
		// 按钮
		tv_forgetPwd_btn.setOnClickListener(this);
		tv_voice_notice.setOnClickListener(this);
		tv_custom_phone.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are cancelled here so their ticks stop updating views of a destroyed
		// activity.
		if (yzmCountdownTimer != null) {
			yzmCountdownTimer.cancel();
			yzmCountdownTimer = null;
		}
		if(voiceCodeCountDownTimer!=null){
		    voiceCodeCountDownTimer.cancel();
			voiceCodeCountDownTimer =null;
		}
	}
	
	@Override
	protected void dispatcherResponse(int key, JSONObject response,Bundle takeBundle) {
		// The key matches the first argument given to requestGet or requestPost in this class: 5
		// for the password reset, 3 for an SMS code, 66 for a voice code.
		switch (key) {
		case 5:
			List<TypeMap<String, Object>>  list=JsonHandler.getJson_patient_findPassword(response);
			// A missing or empty parse result is shown as a request error and leaves the screen
			// unchanged.
			if (list==null||list.size()<1) {
				showToast(R.string.request_error);
				return;
			}
			TypeMap<String, Object> map = list.get(0);
			String status=map.getString("status");
			String msg=map.getString("msg");
			// Only status "200" counts as success; any other status shows the server's msg in a
			// popup.
			if ("200".equals(status)) {
				
				showToast("密码重置成功，请重新登录");
				this.finish();
			}else {
				PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
			}
			break;
		case 3:
			list = JsonHandler.getJson_getValideCode(response);
			if (list==null||list.size()<1) {
				showToast(R.string.request_error);
				return;
			}
			map = list.get(0);
			status=map.getString("status");
			msg=map.getString("msg");
			if ("200".equals(status)) {
				showToast("验证码已成功发送至您的手机，请查收");
				// Building the timer disables the code button, so no new SMS code can be requested
				// until onFinish enables it again after 60 seconds.
				yzmCountdownTimer=new YzmCountdownTimer();
				yzmCountdownTimer.start();
				this.valideCode = map.getString("valideCode");
			}else {
				PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
				this.valideCode = "";
			}
			break;
		case 66:
			list = JsonHandler.getJson_getValideCode(response);
			if (list==null||list.size()<1) {
				showToast(R.string.request_error);
				return;
			}
			map = list.get(0);
			status=map.getString("status");
			msg=map.getString("msg");
			if ("200".equals(status)) {
				// Voice countdown of 60 seconds ticking each second, shown on tv_voice_notice,
				// with this activity notified through onVoiceCodeCountDownFinish.
				voiceCodeCountDownTimer= new VoiceCodeCountDownTimer(1000 * 60, 1000, tv_voice_notice,this);
				voiceCodeCountDownTimer.start();
				this.valideCode = map.getString("valideCode");
			}else {
				PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
				this.valideCode = "";
			}
			break;
		}
	}
	
	@Override
	public void onYzmClick(View v) {
		String phone = Utility.getTextString(etv_forgetPwd_phone);
		// Empty or non-mobile input stops here with a popup, so no code request is sent.
		if (TextUtils.isEmpty(phone) || !Utility.isMobile(phone)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(), "手机号码不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		// The same type value "1" is sent with both SMS and voice code requests from this screen.
		params.put("type", "1");
		requestGet(3, "/getValideCode", params, null, true);
	}

	/**
	 * 提交找回密码请求
	 */
	private void performQuery() {
		String phone = Utility.getTextString(etv_forgetPwd_phone);
		String yzm = Utility.getTextString(etv_forgetPwd_yzm);
		String pwd = Utility.getTextString(etv_forgetPwd_pwd);
		String repwd = Utility.getTextString(etv_forgetPwd_repwd);
		// Checks run in order: phone, password, empty repeat, repeat format, then match; the first
		// failure shows its popup and returns before any request.
		if (TextUtils.isEmpty(phone) || !Utility.isMobile(phone)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(), "手机号码输入不正确");
			return;
		}
		// 判断密码
		if (TextUtils.isEmpty(pwd) || !Utility.isPassword(pwd)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(),
					"密码输入不正确，请输入6~16位密码");
			return;
		}
		if (TextUtils.isEmpty(repwd)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(), "重复密码不能为空");
			return;	
		}else if (!Utility.isPassword(repwd)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(),
					"重复密码输入不正确，请输入6~16位密码");
			return;
		}
		// Equality is checked only after both values pass isPassword, so this message appears only
		// for two well-formed passwords.
		if (!repwd.equals(pwd)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(),
					"重复密码不正确");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("validCode", yzm);
		params.put("pwd", pwd);
		params.put("rePwd", repwd);
		requestPost(5, "/patient/findPassword", params, null, true);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Mirrors onYzmClick but uses key 66 and the voice endpoint, so its reply starts the voice
		// countdown instead of the SMS one.
		case R.id.tv_voice_notice:
			String phone = Utility.getTextString(etv_forgetPwd_phone);
			if (TextUtils.isEmpty(phone) || !Utility.isMobile(phone)) {
				PopUtils.showQueryPopup(mActivity, getBodyView(), "手机号码不正确");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);
			params.put("type", "1");
			requestGet(66, "/getVioceValideCode", params, null, true);
			break;
		case R.id.tv_forgetPwd_btn:
			performQuery();
			break;
		case R.id.tv_custom_phone:
			// The popup is kept in a field because its dismiss and call buttons come back to this
			// same method, which must close it.
			popup = PopUtils.showPopup(mActivity, getBodyView(),
					R.layout.popup_alert);
			View contentView = popup.getContentView();
			TextView tv_pop_text = (TextView) contentView
					.findViewById(R.id.tv_pop_text);
			TextView tv_alert_query = (TextView) contentView
					.findViewById(R.id.tv_alert_query);
			// Popup buttons route back here, handled by the tv_alert_dismiss and tv_alert_query
			// cases below.
			tv_alert_query.setOnClickListener(this);
			tv_alert_query.setText("拨打电话");
			tv_pop_text.setText("客服电话：" + customphone);
			contentView.findViewById(R.id.tv_notic)
					.setVisibility(View.GONE);
			contentView.findViewById(R.id.tv_alert_dismiss)
					.setOnClickListener(this);
			break;
		case R.id.tv_alert_dismiss:
			popup.dismiss();
			break;
		case R.id.tv_alert_query:
			// Closes the popup before dialling customphone, then records a "tel" analytics event.
			popup.dismiss();
			UtilityBase.telPhone(mContext, customphone);
			// 统计电话
			MobclickAgent.onEvent(mContext, "tel");
			break;
		default:
			break;
		}
	}
	
	private class YzmCountdownTimer extends CountDownTimer {
		public YzmCountdownTimer() {
			// 60 seconds in total with a one-second tick; the code button is disabled as soon as
			// the timer is built, before start is called.
			super(1000 * 60, 1000);
			etv_forgetPwd_yzm.setYzmEnable(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, e.g. 59999 ms becomes 59 and shows as "59S", since integer
			// division drops the remainder.
			int s = (int) (millisUntilFinished / 1000);
			etv_forgetPwd_yzm.setYzmText(s + "S");
		}

		@Override
		public void onFinish() {
			// Restores the button label and enables it so a new code can be requested.
			etv_forgetPwd_yzm.setYzmText("获取验证码");
			etv_forgetPwd_yzm.setYzmEnable(true);
			cancel();
		}
	}

	// 当手机号码更改时，取消倒计时
	public class PhoneTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Calling onFinish resets the code button at once when the phone number changes.
			yzmCountdownTimer.onFinish();
		}

		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public void onVoiceCodeCountDownFinish() {
		voiceCodeCountDownTimer.cancel();
	}
}
