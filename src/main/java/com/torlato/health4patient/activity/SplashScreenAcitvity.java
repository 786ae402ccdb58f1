/*
 * Runs the launch screen. It shows the splash image, waits for a 2000 ms animation, then calls
 * getConfig. When the reply with key 0 arrives, the ConfigBean is stored in the application and in
 * shared preferences before the next screen is chosen. Returning users with a saved mobile and
 * password go to the ad or home screen, and returning users without them go to login. First
 * launches start push work and open the guide, and a failed request sends the user to login.
 */
package com.torlato.health4patient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.utils.PushUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.SharePrefenceUtil;
import com.torlato.health4patient.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SplashScreenAcitvity extends _BaseActivity implements Animation.AnimationListener {

	ImageView iv;

	@Override
	protected void initView() {
		createSplashView();
	}

	/**
	 * 闪屏界面
	 */
	public void createSplashView() {
		hintTitle(); // 隐藏标题
		View view = View.inflate(this, R.layout.ac_splash, null);
		setContentView(view); // 设置显示内容
		iv = (ImageView) view.findViewById(R.id.iv_splash);
		setAnimation(); // 设置闪屏界面的动态效果
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.enableEncrypt(true); // uMeng配置的数据加密
	}

	public void setAnimation() {
		// 透明度变化动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
		alphaAnimation.setDuration(2000);
		iv.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * 动画播放结束之时，进入 Guide,Login,Homegrid
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		getConfig();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private void redirectTo() {
		// A true "isfirst" flag leads to the returning-user branch, and false leads to push start
		// and the guide.
		boolean isFirst = PreferencesUtils.getBoolean(mAppContext, "isfirst");
		if (isFirst) {
			String mobile = PreferencesUtils.getString(mAppContext, "Mobile");
			String password = PreferencesUtils.getString(mAppContext, "Password");

			// Both saved values must be non-empty, so one missing value is enough to send the user
			// to login.
			if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
				showADView();
			} else {
				LoginActivity.startLoginActivity(mContext);
				finish();
			}
		} else {
			// 首次启动APP
			PushUtils.startPushWork(mAppContext);
			GuideActivity.startGuideActivity(mContext);
			finish();
		}
	}
	
	public void showADView() {
		ConfigBean bean = mApp.getConfigbean();
		if (bean != null) {
			String gifurl = bean.getPatientGifPath();
			String isopen = bean.getIsOpen();
			try {
				// A null config, an empty gif path or an exception from Utility.getImage each fall
				// back to opening the home screen.
				if (!TextUtils.isEmpty(gifurl)) {
					Utility.getImage(mApp, this, gifurl,isopen);

				} else {
					HomeActivity.startHomeActivity(mContext, null);
				}

			} catch (Exception e) {
				e.printStackTrace();
				HomeActivity.startHomeActivity(mContext, null);
			}

		} else {
			HomeActivity.startHomeActivity(mContext, null);
		}
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		LoginActivity.startLoginActivity(mContext);
		finish();
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle params) {
		switch (key) {
		case 0:
			ConfigBean bean = JsonHandler.getConfigBean(response);
			// The bean is kept in memory before redirectTo runs, so showADView can read it back
			// from mApp.
			mApp.setConfigbean(bean);
			SharePrefenceUtil sp = new SharePrefenceUtil(this, SharePrefenceUtil.configbean);
			sp.setConfigBean(bean);
			redirectTo();
			break;
		default:
			break;
		}
	}
}
