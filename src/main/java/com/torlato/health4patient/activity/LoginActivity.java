/*
 * Login screen that checks the phone and password, posts them to /patient/login and, once the
 * server accepts them, stores the session. It keeps the phone and a digest of phone plus password
 * in preferences, puts the returned user in the application and two preference stores, and
 * schedules that user's alarms. It then moves on to an ad or the home screen. A broadcast
 * receiver, registered in initView and removed in onDestroy, closes this screen when the broadcast
 * action is received.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.clock.Alarms;
import com.torlato.health4patient.finals.ConstantValues;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.sqlite.DatabaseMannger;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.SharePrefenceUtil;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.EditTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends _BaseActivity implements View.OnClickListener {
	private BroadcastReceiver registerSuccessReceiver;
	private ScrollView sv_login;
	private EditTextView etv_login_phone, etv_login_pwd;

	@Override
	protected void initView() {
		// The receiver is registered before the layout is built, and onDestroy unregisters it,
		// guarded by the null check.
		initReceiver();
		inflateLaout(R.layout.ac_login);
		setTitleStr("登录");
		hintTitle();

		findViews();

	}

	private void findViews() {
		sv_login = (ScrollView) findViewById(R.id.sv_login);
		etv_login_phone = (EditTextView) findViewById(R.id.etv_login_phone);
		etv_login_pwd = (EditTextView) findViewById(R.id.etv_login_pwd);
		TextView tv_login_btn = (TextView) findViewById(R.id.tv_login_btn);
		LinearLayout ll_login_register = (LinearLayout) findViewById(R.id.ll_login_register);
		LinearLayout ll_login_forget = (LinearLayout) findViewById(R.id.ll_login_forget);

		Utility.filterExpression(etv_login_phone);
		Utility.filterExpression(etv_login_pwd);
		// Attaches a WordCountWatcher with a limit of 11 to the phone field's inner EditText.
		WordCountWatcher countWatcher = new WordCountWatcher(etv_login_phone.getEditText(),11);
		etv_login_phone.getEditText().addTextChangedListener(countWatcher);

		tv_login_btn.setOnClickListener(this);
		ll_login_register.setOnClickListener(this);
		ll_login_forget.setOnClickListener(this);
	}

	private void initReceiver() {
		registerSuccessReceiver = new RegisterSuccessReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.torlato.health4Patient.RegisterSuccessRecevier");
		this.registerReceiver(registerSuccessReceiver, intentFilter);
	}

	/**
	 * 注销本届面
	 */
	private class RegisterSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Takes any Context rather than an Activity, so callers outside an activity can open the login
	 * screen.
	 */
	public static void startLoginActivity(Context activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(registerSuccessReceiver != null)
			unregisterReceiver(registerSuccessReceiver);
	}

	/**
	 * 保存登陆信息（密码只存摘要）
	 * @param phone 手机
	 * @param password 密码
	 */
	private void saveLoginInfo(String phone, String password) {
		PreferencesUtils.putString(mAppContext,
				"Mobile", phone);
		PreferencesUtils.putString(mAppContext,
				"Password", Utility.digest(phone + password));
	}

	/**
	 * Checks run in order: both fields non-empty, then the mobile format, then the password
	 * format, and each failure shows its own popup over the scroll view. The request is sent only
	 * when all three pass.
	 */
	private void performLogin() {
		String phone = Utility.getTextString(etv_login_phone);
		String pwd = Utility.getTextString(etv_login_pwd);
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
			if (!Utility.isMobile(phone)) {
				PopUtils.showQueryPopup(mActivity, sv_login, "手机号码输入不正确");

			} else if (!Utility.isPassword(pwd)) {
				PopUtils.showQueryPopup(mActivity, sv_login, "密码输入不正确，请输入6~16位密码");
			} else {
				requestNetLogin(phone, pwd);
			}
		} else {
			PopUtils.showQueryPopup(mActivity, sv_login, "手机号码或密码不能为空");
		}
	}
	//执行登录请求
	private void requestNetLogin(String mobile, String password) {
		// Falls back to an empty device id when no push channel id has been saved yet.
		String channelId = PreferencesUtils.getString(mAppContext,
				"ChannelId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		/************** 推送设备ID ************/
		params.put("deviceId", channelId );
		/************* 病人设备类型 2_安卓 *************/
		params.put("deviceType", "2");
		/************* 版本号 *************/
		params.put("clientVersion", Utility.getVersion(this));
		/************* 手机型号 *************/
		params.put("buildModel", ConstantValues.phonemodel);
		// 日志中不输出密码
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("password");
		Log.e("ht", "登录传值："+logParams.toString());
		// The credentials ride along in takeBundle so they are saved only after the server accepts
		// the login, not when the request is sent.
		Bundle takeBundle = new Bundle();
		takeBundle.putString("Mobile", mobile);
		takeBundle.putString("Password", password);
		requestPost(1, "/patient/login", params, takeBundle, true);
	}
	
	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) {
		// The superclass handler runs first, before the login reply is parsed.
		super.dispatcherResponse(key, response, takeBundle);
		switch (key) {
		case 1:
			List<TypeMap<String, Object>> maplist = JsonHandler.getJson_patient_login(response);
			if (maplist != null && maplist.size() >= 1) {
				    TypeMap<String, Object> tmap = maplist.get(0);
					String status = tmap.getString("status");
					String msg = tmap.getString("msg");
					if ("200".equals(status)) {
						showToast("登录成功");
						if (takeBundle != null) {
							String mobile = takeBundle.getString("Mobile");
							String pwd = takeBundle.getString("Password");
							// Skipped when no bundle came back, so a successful login then leaves
							// the earlier stored credentials in place.
							saveLoginInfo(mobile, pwd);
						}
						UserBean userBean = tmap.getBean("bean", UserBean.class);
						mApp.setUserBean(userBean);
						// The user is stored both in the application object for this session and
						// in preferences, with its id kept again under its own "userid" key.
						SharePrefenceUtil u = new SharePrefenceUtil(this, SharePrefenceUtil.userbean);
						u.setUserBean(userBean);
						SharePrefenceUtil sp = new SharePrefenceUtil(this,"userid");
					    sp.setString("userid", userBean.getId());
						showADView();
						//登录成功初始化 闹钟系统 通过userId 查询该用户拥有的闹钟消息并进行设置
						DatabaseMannger dbManger = new DatabaseMannger(mAppContext);
						Alarms.setNextAlarm(mAppContext, dbManger, userBean.getId());
						//当用户账号关联时，可以用这个统计
						MobclickAgent.onProfileSignIn(userBean.getMobile());
						MobclickAgent.onEvent(mContext, "login");
					}else{
						PopUtils.showQueryPopup(mActivity, getBodyView(), msg);
					}
			}else{
				showToast(R.string.request_error);
			}
			
			break;
		}
	}
	
    public void showADView(){
    	// Goes straight to the home screen when there is no config, when the gif path is empty or
    	// when loading the image throws; otherwise Utility.getImage is given the gif path and the
    	// isOpen flag.
    	ConfigBean bean = mApp.getConfigbean();
		if(bean != null){
			String gifurl = bean.getPatientGifPath();
			String isopen = bean.getIsOpen();
			try {
				if(!TextUtils.isEmpty(gifurl)){
					Utility.getImage(mApp, this, gifurl,isopen);
				}else{
					HomeActivity.startHomeActivity(mContext,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				HomeActivity.startHomeActivity(mContext,null);
			}
		}else{
			HomeActivity.startHomeActivity(mContext,null);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_btn:
			performLogin();
			break;
		case R.id.ll_login_register:
			RegisterActivity.startRegisterActivity(mContext);
			MobclickAgent.onEvent(mContext, "register_now");
			break;
		case R.id.ll_login_forget:
			startActivity(ForgetPassWordActivity.class);
			MobclickAgent.onEvent(mContext, "find_pwd");
			break;
		default:
			break;
		}
	}

}
