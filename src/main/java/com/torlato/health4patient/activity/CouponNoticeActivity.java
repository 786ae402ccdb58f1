/*
 * Shows the coupon details screen: initView inflates its layout, sets the title and looks up the
 * content text view, leaving its text as the layout gives it.
 */
package com.torlato.health4patient.activity;

import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;

/**
 * 优惠券详情
 */
public class CouponNoticeActivity extends _BaseActivity{
	
	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_coupon_notice);
		setTitleStr("优惠券详情");
		findviews();
	}
	
	private void findviews() {
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		
	}
	
}
