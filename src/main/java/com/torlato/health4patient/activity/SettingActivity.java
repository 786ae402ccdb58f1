/*
 * Shows the settings screen, which has a push-notification checkbox, links to the password change,
 * app info, feedback and help pages, and a logout item that asks for confirmation. The checkbox
 * state lives in preferences under EXTRA_ISPUSH and defaults to true. Toggling it starts or stops
 * push work and shows a loading indicator. A broadcast receiver, registered in initView and
 * unregistered in onDestroy, later writes the final value to both the checkbox and preferences and
 * hides that indicator. Confirming logout clears stored credentials, the user, alarms and every
 * open activity before the login screen opens.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.HealthBase.utils.AppManager;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.utils.PushUtils;
import com.torlato.HealthBase.utils.UtilityBase;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.clock.Alarms;
import com.torlato.health4patient.utils.PopUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends _BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * One name serves as the preference key and as the broadcast extra read by the receiver, so
	 * the checkbox, onCheckedChanged and OnIsPushRecevier all agree on the same value.
	 */
	public static final String EXTRA_ISPUSH = "IsPush";

	private CheckBox cb_setting_ispush;
	private OnIsPushRecevier isPushRecevier;

	private TextView tv_version;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_setting);
		setTitleStr("设置");
		findViews();

		// onDestroy is the only place that unregisters this receiver, so it must stay paired with
		// the registration here.
		isPushRecevier = new OnIsPushRecevier();
		IntentFilter filter = new IntentFilter("com.torlato.health4Patient.IsPushRecevier");
		registerReceiver(isPushRecevier, filter);

		// The version gets a V prefix, so version 2.1 is shown as V2.1.
		String version = UtilityBase.getVersion(mContext);
		tv_version.setText("V" + version);
	}

	private void findViews() {
		View itemv_setting_changepwd = findViewById(R.id.itemv_setting_changepwd);
		View itemv_setting_appinfo = findViewById(R.id.itemv_setting_appinfo);
		View itemv_setting_feedback = findViewById(R.id.itemv_setting_feedback);
		View itemv_setting_help = findViewById(R.id.itemv_setting_help);
		View tv_setting_loginout = findViewById(R.id.tv_setting_loginout);

		cb_setting_ispush = (CheckBox) findViewById(R.id.cb_setting_ispush);
		tv_version = (TextView) findViewById(R.id.tv_version);

		// The saved value is applied before the listener is attached below, so restoring it does
		// not run onCheckedChanged or start or stop push work.
		boolean isPush = PreferencesUtils.getBoolean(mAppContext, EXTRA_ISPUSH, true);
		cb_setting_ispush.setChecked(isPush);

		itemv_setting_changepwd.setOnClickListener(this);
		itemv_setting_appinfo.setOnClickListener(this);
		itemv_setting_feedback.setOnClickListener(this);
		itemv_setting_help.setOnClickListener(this);
		tv_setting_loginout.setOnClickListener(this);
		cb_setting_ispush.setOnCheckedChangeListener(this);

	}

	private void showLoginoutDialog() {
		// Cancelling only dismisses the popup, while confirming runs the full logout.
		final PopupWindow pop = PopUtils.showPopup(mActivity, getBodyView(), R.layout.popup_alert);
		View view = pop.getContentView();
		TextView tv_pop_text = (TextView) view.findViewById(R.id.tv_pop_text);

		tv_pop_text.setText("退出后依然可使用本账号登录");

		view.findViewById(R.id.tv_alert_dismiss).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		view.findViewById(R.id.tv_alert_query).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout order is: stop push work; drop the saved password, mobile and push flag,
				// so the splash screen's credential check fails and the push setting defaults back
				// to true; clear the user and alarms; report the sign-off; then close all
				// activities before opening login.
				PushUtils.stopPushWork(mAppContext);
				PreferencesUtils.remove(mAppContext, "Password");
				PreferencesUtils.remove(mAppContext, "Mobile");
				PreferencesUtils.remove(mAppContext, "IsPush");
				mApp.clearUser();
				Alarms.cancelAlarm(mAppContext);

				MobclickAgent.onEvent(mContext, "logout");
				MobclickAgent.onProfileSignOff();

				AppManager.getAppManager().finishAllActivity();
				pop.dismiss();
				startActivity(LoginActivity.class);
			}
		});

	}

	private void loginOut() {
		PreferencesUtils.remove(mAppContext, "Password");
		PreferencesUtils.remove(mAppContext, "Mobile");
		PreferencesUtils.remove(mAppContext, "IsPush");
		mApp.clearUser();
		Alarms.cancelAlarm(mAppContext);

		AppManager.getAppManager().finishAllActivity();
		startActivity(LoginActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isPushRecevier != null) {
			unregisterReceiver(isPushRecevier);
			isPushRecevier = null;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only OnIsPushRecevier.onReceive hides this indicator, so it stays up until that
		// broadcast arrives.
		startLoading("");
		boolean ispush_tmp = PreferencesUtils.getBoolean(mAppContext, EXTRA_ISPUSH, true);
		// The preference is written only when the value changed, but push work is started or
		// stopped on every call.
		if (isChecked != ispush_tmp) {
			PreferencesUtils.putBoolean(mAppContext, EXTRA_ISPUSH, isChecked);
		}
		if (isChecked) {
			PushUtils.startPushWork(mAppContext);
		} else {
			PushUtils.stopPushWork(mAppContext);
		}
		// This flag is set to true on every toggle and is never cleared in this class.
		PreferencesUtils.putBoolean(mAppContext, "isControlPush", true);

		MobclickAgent.onEvent(mContext, "push");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemv_setting_changepwd:// 修改密码
			startActivity(ChangePwdActivity.class);
			MobclickAgent.onEvent(mContext, "change_pwd");
			break;
		case R.id.itemv_setting_appinfo:// 关于我们
			// The string is the setting type that SettingContentActivity uses to pick its title:
			// "8" gets the software introduction title, and "7" falls to the help title.
			SettingContentActivity.startSettingContentActivity(mContext, "8");
			MobclickAgent.onEvent(mContext, "appinfo");
			break;
		case R.id.itemv_setting_feedback:// 意见反馈
			startActivity(FeedbackActivity.class);
			MobclickAgent.onEvent(mContext, "feedback");
			break;
		case R.id.itemv_setting_help:// 帮助
			SettingContentActivity.startSettingContentActivity(mContext, "7");
			MobclickAgent.onEvent(mContext, "help");
			break;
		case R.id.tv_setting_loginout:// loginout
			showLoginoutDialog();
			break;

		default:
			break;
		}
	}

	private class OnIsPushRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to true. setChecked calls onCheckedChanged only when the
			// box actually changes state, and that call restarts the loading indicator and push
			// start or stop.
			boolean isPush = intent.getBooleanExtra(EXTRA_ISPUSH, true);
			cb_setting_ispush.setChecked(isPush);
			PreferencesUtils.putBoolean(mAppContext, EXTRA_ISPUSH, isPush);
			stopLoading();
		}
	}

}
