/*
 * A video-reservation screen that inflates the profile layout and has an empty view setup and a
 * title-bar click case with no action.
 */
package com.torlato.health4patient.activity;

import android.view.View;

import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;

/** 视频预约 */
public class VideoReservationUnstartActivity extends _BaseActivity implements View.OnClickListener {

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_userinfo);
		findViews();
	}
	
	private void findViews() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_right:// 完成
			break;
		}
	}
	
	
}
