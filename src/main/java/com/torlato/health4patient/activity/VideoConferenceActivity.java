/*
 * Shows the patient how to join a video consultation from a computer: three numbered instruction
 * lines, the meeting address and the booking verification code, all taken from the launching
 * Intent. A copy control puts the address on the clipboard and is hidden when no address was
 * passed.
 */
package com.torlato.health4patient.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;

/** 视频咨询 */
public class VideoConferenceActivity extends _BaseActivity {

	private static final String EXTRA_ORDER_URL = "OrderVideoUrl";
	private static final String EXTRA_ORDER_CODE = "validCode";
	/**
	 * Kept as a field so the copy click can reach the address read in findViews.
	 */
	private String videoUrL;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_video_conference);
		setTitleStr("视频咨询");
		findViews();
	}

	private void findViews() {
		TextView tv_videoConference_url = (TextView) findViewById(R.id.tv_videoConference_url);
		TextView tv_videoConference_url2 = (TextView) findViewById(R.id.tv_videoConference_url2);
		TextView tv_videoConference_code = (TextView) findViewById(R.id.tv_videoConference_code);

		TextView tv_video_notice1 = (TextView) findViewById(R.id.tv_video_notice1);
		TextView tv_video_notice2 = (TextView) findViewById(R.id.tv_video_notice2);
		TextView tv_video_notice3 = (TextView) findViewById(R.id.tv_video_notice3);

		tv_video_notice1.setText(Html.fromHtml("1、使用配有<font color='#EB5F3E'>摄像头、麦克风和音响的电脑</font>，打开浏览器，输入登录网址："));
		tv_video_notice2.setText(Html.fromHtml("2、打开后进入到登录界面，使用您注册加健康的<font color='#EB5F3E'>手机号</font>和<font color='#EB5F3E'>密码</font>登录系统，随后输入您的预约<font color='#EB5F3E'>验证码</font>，然后点击登录；"));
		tv_video_notice3.setText(Html.fromHtml("3、登录后会出现安装启动器的画面，安装完成后，视频系统自动启动。"));

		View tv_videoConference_copy = findViewById(R.id.tv_videoConference_copy);
		
		Intent intent = getIntent();
		videoUrL = intent.getStringExtra(EXTRA_ORDER_URL);
		String validCode = intent.getStringExtra(EXTRA_ORDER_CODE);

		// With no address there is nothing to copy, so the copy row is hidden.
		if (TextUtils.isEmpty(videoUrL)) {
			tv_videoConference_copy.setVisibility(View.GONE);// 控制复制栏是否显示
		} else {			
			tv_videoConference_url.setText(videoUrL);
			// The second instruction line repeats the address with a trailing "open it" phrase.
			tv_videoConference_url2.setText(videoUrL + "并打开；");
		}
		// The code is shown as passed; it may be empty.
		tv_videoConference_code.setText(validCode);
		tv_videoConference_url.setText(videoUrL);
		
		tv_videoConference_copy.setOnClickListener(this);
		
	}
	
	public static void startVideoConferenceActivity(Context packageContext, String url, String validCode) {
		Intent intent = new Intent(packageContext, VideoConferenceActivity.class);
		intent.putExtra(EXTRA_ORDER_URL, url);//订单地址
		intent.putExtra(EXTRA_ORDER_CODE, validCode);//验证码
		packageContext.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_videoConference_copy:// 复制
			// Copies the address as plain text with no label, so the user can paste it into a
			// desktop browser.
			ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
			clip.setPrimaryClip(ClipData.newPlainText(null, videoUrL));
			showToast("已复制到剪贴板");
			break;

		}
	}
	
	
}
