/*
 * Shows a full-screen image held by the application for three seconds under a skip label, then
 * opens the home screen and closes itself. If no image is held, it goes home at once. Tapping skip
 * cancels the countdown and goes home immediately, and onDestroy cancels the countdown so a closed
 * screen does not open home later.
 */
package com.torlato.health4patient.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;

/***
 * 启动后自带广告界面
 * 
 */
@SuppressLint("NewApi")
public class SplashScreenActivity2 extends _BaseActivity {
	private TimeCount timeCount;
	private TextView countDownTv;
	private static final int COUNT_DOWN_TIME = 3 * 1000;
	private static final int COUNT_DOWN_INTERVAL = 1 * 1000;
	ImageLoader imageloader;

	@Override
	protected void initView() {
		setStatusTitlecolor();
		setContentView(R.layout.splashscreenactivity2);
		imageloader = ImageLoader.getInstance();
		findviews();

	}

	/**
	 * This empty override replaces the base implementation that initView calls.
	 */
	@Override
	public void setStatusTitlecolor() {
	}

	private void findviews() {
		// The timer must exist before splash(iv) runs, because splash starts it when an image is
		// present.
		timeCount = new TimeCount(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL);
		ImageView iv = (ImageView) findViewById(R.id.iv_splash2);
		countDownTv = (TextView) findViewById(R.id.tv_count_down);
		countDownTv.setText("跳过");
		countDownTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timeCount != null) {
					timeCount.cancel();
				}
				openIntent();
			}
		});
		splash(iv);
	}

	public void splash(ImageView iv) {
		Bitmap bitmap = mApp.getGuidebitmap();
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			timeCount.start();
		} else {
			openIntent();
		}
	}

	public void openIntent() {
		HomeActivity.startHomeActivity(mContext, null);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 返回键或界面销毁后，倒计时不再打开首页
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			openIntent();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
