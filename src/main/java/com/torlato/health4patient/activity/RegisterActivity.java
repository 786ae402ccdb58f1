/*
 * Lets a patient register an account with a phone number, a verification code and a password. The
 * get-code button inside the code field sends request 3 for an SMS code, and the voice-notice text
 * sends request 66 for a voice code. The register button validates the form and posts request 2.
 * Every reply comes back through dispatcherResponse, and the request code decides which branch
 * handles it. A successful code request starts a 60-second countdown. A successful registration
 * opens the user-info screen, broadcasts an action, logs an analytics event and closes this
 * screen. onDestroy cancels whichever timers were created.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PreferencesUtils;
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

public class RegisterActivity extends _BaseActivity implements View.OnClickListener,EditTextView.OnYzmClickListener,VoiceCodeCountDownTimer.OnVoiceCodeCountDownTimer {

	private EditTextView etv_register_phone;
	private EditTextView etv_register_yzm;
	private EditTextView etv_register_pwd;
	private EditTextView etv_register_repwd;
	private EditTextView etv_register_invitecode;
	
	
	private TextView tv_voice_notice;
	private TextView tv_custom_phone;
	private PopupWindow popup;

	/**
	 * Set from the reply to the last successful code request (3 or 66) and reset to empty when the
	 * server reports a failure.
	 */
	private String valideCode="";
	
	/**
	 * Stays null until the first successful SMS-code reply, which is why onDestroy checks it
	 * before cancelling.
	 */
	private YzmCountdownTimer yzmCountdownTimer;
	private VoiceCodeCountDownTimer voiceCodeCountDownTimer;
	
	@Override
	protected void initView() {
		// The layout has to be inflated before findViews looks up any view in it.
		inflateLaout(R.layout.ac_register);
		setTitleStr("手机注册");
		findViews();
	}

	private void findViews() {
		tv_custom_phone = (TextView) findViewById(R.id.tv_custom_phone);
		etv_register_phone = (EditTextView) findViewById(R.id.etv_register_phone);
		etv_register_yzm = (EditTextView) findViewById(R.id.etv_register_yzm);
		etv_register_pwd = (EditTextView) findViewById(R.id.etv_register_pwd);
		etv_register_repwd = (EditTextView) findViewById(R.id.etv_register_repwd);
		etv_register_invitecode = (EditTextView) findViewById(R.id.etv_register_invitecode);
		
		tv_voice_notice = (TextView) findViewById(R.id.tv_voice_notice);
		
		TextView tv_register_btn = (TextView) findViewById(R.id.tv_register_btn);
		TextView tv_register_agreement = (TextView) findViewById(R.id.tv_register_agreement);
		
		
		Utility.filterExpression(etv_register_phone);
		Utility.filterExpression(etv_register_yzm);
		Utility.filterExpression(etv_register_pwd);
		Utility.filterExpression(etv_register_repwd);
		Utility.filterExpression(etv_register_invitecode);
		
		WordCountWatcher countWatcher = new WordCountWatcher(etv_register_phone.getEditText(), 11);
		etv_register_phone.getEditText().addTextChangedListener(countWatcher);
		
		// Tapping the code button inside this field calls onYzmClick, which requests an SMS code.
		etv_register_yzm.setOnYzmClickListener(this);
		
		tv_register_btn.setOnClickListener(this);
		tv_register_agreement.setOnClickListener(this);
		
		tv_voice_notice.setOnClickListener(this);
		tv_custom_phone.setOnClickListener(this);
	}
	
	
	/**
	 * Counts down 60 seconds in 1-second ticks. The constructor disables the code button at once,
	 * so the button stays disabled from creation until onFinish re-enables it and restores its
	 * label.
	 */
	private class YzmCountdownTimer extends CountDownTimer {

		public YzmCountdownTimer() {
			super(60000, 1000);

			etv_register_yzm.setYzmEnable(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 59400 ms left gives 59, so the label shows "59S".
			int s = (int) (millisUntilFinished / 1000);
			etv_register_yzm.setYzmText(String.valueOf(s) + "S");
		}

		@Override
		public void onFinish() {
			etv_register_yzm.setYzmText("获取验证码");
			etv_register_yzm.setYzmEnable(true);
			cancel();
		}

	}

	/**
	 * On any change to the watched text, calls yzmCountdownTimer.onFinish() directly, which
	 * re-enables the code button and resets its label. This needs a timer to exist already.
	 */
	public class PhoneTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			yzmCountdownTimer.onFinish();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are created only after a successful server reply, so either one may still be
		// null here.
		if (yzmCountdownTimer != null) {
			yzmCountdownTimer.cancel();
			yzmCountdownTimer = null;
		}
		
		if (voiceCodeCountDownTimer != null) {
				voiceCodeCountDownTimer.cancel();
				voiceCodeCountDownTimer = null;
		}
	}
	
	
	/**
	 * 启动注册界面
	 * 
	 * @param from
	 */
	public static void startRegisterActivity(Context from) {
		// No extras are attached, so the screen always opens with an empty form.
		Intent intent = new Intent(from, RegisterActivity.class);
		from.startActivity(intent);
	}
	
	
	/**
	 * The checks run in order: phone, then password, then the repeated password. The first failure
	 * shows a popup and returns without sending anything. The code and invite code are not checked
	 * here and are sent as typed, even when empty.
	 */
	private void performRegister() {
		String phone = Utility.getTextString(etv_register_phone);
		String yzm = Utility.getTextString(etv_register_yzm);
		String pwd = Utility.getTextString(etv_register_pwd);
		String repwd = Utility.getTextString(etv_register_repwd);
		String invitecode = Utility.getTextString(etv_register_invitecode);
		
		if (TextUtils.isEmpty(phone) || !Utility.isMobile(phone)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(), "手机号码输入不正确");
			return;
		}
		
		if (TextUtils.isEmpty(pwd) || !Utility.isPassword(pwd)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(), "密码输入不正确，请输入6~16位密码");
			return;
		}
		
		if (TextUtils.isEmpty(repwd)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(), "重复密码不能为空");
			return;
		}
		
		if (!repwd.equals(pwd)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(), "重复密码不正确");
			return;
		}
		
		// Falls back to an empty string when no channel id has been stored, and that value is sent
		// as deviceId.
		String channelId = PreferencesUtils.getString(mAppContext, "ChannelId","");
		
		// The Bundle carries the password through the request, so the success branch of
		// dispatcherResponse can pass it to the user-info screen.
		Bundle bundle = new Bundle();
		bundle.putString("password", pwd);
		
		
		// /patient/registBase
		Map<String, String> unionMap = new HashMap<String, String>();
		unionMap.put("mobile", phone);
		unionMap.put("validCode", yzm);
		unionMap.put("pwd", pwd);
		unionMap.put("rePwd", repwd);
		
		unionMap.put("deviceId", channelId);
		unionMap.put("deviceType", "2");
		unionMap.put("invitCode", invitecode);
		
		// Request code 2 routes the reply to case 2 of dispatcherResponse.
		requestPost(2, "/patient/registBase", unionMap, bundle,true);
	}

	@Override
	protected void dispatcherResponse(int requestCode, JSONObject responseObj,Bundle takeBundle) {
		// Each case reads only the first entry of the parsed list. A status of "200" means
		// success, and any other status shows the server's msg. A null or empty list shows the
		// generic request-error text.
		switch (requestCode) {
		case 2:
			
			List<TypeMap<String, Object>> json_patient_registBase = JsonHandler.getJson_patient_registBase(responseObj);
			
			if (json_patient_registBase != null && json_patient_registBase.size() >= 1) {
				log.info(json_patient_registBase.toString());
				
				TypeMap<String, Object> typeMap = json_patient_registBase.get(0);
				
				String status = typeMap.getString("status");
				String msg = typeMap.getString("msg");
				if ("200".equals(status)) {
					showToast("注册成功");
					
					String id = typeMap.getString("id");
					String mobile = typeMap.getString("mobile");
					
					String password = "";
					// If takeBundle is null, the password stays empty when it is handed to the
					// user-info screen.
					if (takeBundle != null) {
						password = takeBundle.getString("password");
					}
					
					UserInfoActivity.startUserInfoActivity(mContext, id,0,mobile,password);
					
					// 广播
					Intent registerSuccessIntent = new Intent("com.torlato.health4Patient.RegisterSuccessRecevier");
					// Sends an implicit broadcast with this action so that any registered receiver
					// can react to the new account.
					sendBroadcast(registerSuccessIntent);

					MobclickAgent.onEvent(mContext, "register");
					
					// Closing after starting the next screen keeps the back button from returning
					// to the filled-in form.
					finish();
					
				} else {
					PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
				}
			} else {
				showToast(R.string.request_error);
			}
			
			break;
			
			
		case 3:
			/* 解析结果 */
			List<TypeMap<String, Object>> json_getValideCode = JsonHandler.getJson_getValideCode(responseObj);

			if (json_getValideCode != null && json_getValideCode.size() >= 1) {
				TypeMap<String, Object> typeMap = json_getValideCode.get(0);

				String status = typeMap.getString("status");
				String msg = typeMap.getString("msg");
				if ("200".equals(status)) {
					showToast("验证码已成功发送至您的手机，请查收");

					// The countdown starts only on success, so after a failed request the button
					// stays enabled and the user can retry.
					yzmCountdownTimer = new YzmCountdownTimer();
					yzmCountdownTimer.start();

					this.valideCode = typeMap.getString("valideCode");
					
				} else {
					PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
					this.valideCode = "";
				}
			} else {
				showToast(R.string.request_error);
			}

			break;
			
		case 66:
			/* 解析结果 */
			List<TypeMap<String, Object>> json_getValideCode66 = JsonHandler.getJson_getValideCode(responseObj);
			
			if (json_getValideCode66 != null && json_getValideCode66.size() >= 1) {
				TypeMap<String, Object> typeMap = json_getValideCode66.get(0);
				
				String status = typeMap.getString("status");
				String msg = typeMap.getString("msg");
				if ("200".equals(status)) {
					// The library timer drives tv_voice_notice for 60 seconds. Passing this as the
					// listener means onVoiceCodeCountDownFinish is called when it ends.
					voiceCodeCountDownTimer = new VoiceCodeCountDownTimer(60000, 1000, tv_voice_notice,this);
					voiceCodeCountDownTimer.start();
					
					this.valideCode = typeMap.getString("valideCode");
					
				} else {
					PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
					this.valideCode = "";
				}
			} else {
				showToast(R.string.request_error);
			}
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onYzmClick(View v) {
		String phone = Utility.getTextString(etv_register_phone);

		// Uses the same phone check as performRegister, so no code request is sent for an invalid
		// number.
		if (TextUtils.isEmpty(phone) || !Utility.isMobile(phone)) {
			PopUtils.showQueryPopup(mActivity, getBodyView(), "手机号码不正确");
			return;
		}
		
		
		Map<String, String> unionMap = new HashMap<String, String>();
		unionMap.put("mobile", phone);
		unionMap.put("type", "1");
		
		// Request code 3 routes the reply to the SMS-code case, and no Bundle is needed for it.
		requestGet(3, "/getValideCode", unionMap, null,true);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_btn:
			performRegister();
			break;

		case R.id.tv_voice_notice:
			String phone3 = Utility.getTextString(etv_register_phone);

			if (TextUtils.isEmpty(phone3) || !Utility.isMobile(phone3)) {
				PopUtils.showQueryPopup(mActivity, getBodyView(), "手机号码不正确");
				return;
			}
			
			Map<String, String> unionMap66 = new HashMap<String, String>();
			unionMap66.put("mobile", phone3);
			unionMap66.put("type", "1");
			
			// Request code 66 routes the reply to the voice-code case, which shares its parser
			// with case 3.
			requestGet(66, "/getVioceValideCode", unionMap66, null,true);
			break;
			
			
		// These two ids belong to the popup built in the tv_custom_phone case, which is where this
		// activity registers as their listener. So popup is set whenever these clicks arrive.
		case R.id.tv_alert_dismiss:
			popup.dismiss();
			break;
		case R.id.tv_alert_query:
			popup.dismiss();
			// Dials the service number, then logs a "tel" analytics event.
			UtilityBase.telPhone(mContext, customphone);
			
			MobclickAgent.onEvent(mContext, "tel");
			break;
		case R.id.tv_custom_phone:
			// tv_pop_text
			popup = PopUtils.showPopup(mActivity, getBodyView(),
					R.layout.popup_alert);
			View contentView = popup.getContentView();
			TextView tv_pop_text = (TextView) contentView
					.findViewById(R.id.tv_pop_text);

			TextView tv_alert_query = (TextView) contentView
					.findViewById(R.id.tv_alert_query);
			tv_alert_query.setOnClickListener(this);
			tv_alert_query.setText("拨打电话");

			tv_pop_text.setText("客服电话：" + customphone);
			contentView.findViewById(R.id.tv_notic).setVisibility(View.GONE);

			contentView.findViewById(R.id.tv_alert_dismiss).setOnClickListener(
					this);
			break;
		case R.id.tv_register_agreement:
			startActivity(RegisterAgreementActivity.class);
			break;

		default:
			break;
		}

	}

	/**
	 * The same number is shown in the popup and passed to the dialler.
	 */
	private final String customphone = "4001234567";

	@Override
	public void onVoiceCodeCountDownFinish() {
		// Called by VoiceCodeCountDownTimer when its countdown ends.
		voiceCodeCountDownTimer.cancel();
	}

}
