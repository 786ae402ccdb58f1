/*
 * Binds used or expired coupons through CouponRowAdapter with the invalid-row layout; its
 * arguments are list first, then context.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.MyCoupondInvalid;

import java.util.List;

/**
 * 我的优惠券：已使用或已过期的券（行布局 mycoupondinvalid_item）。
 */
public class MyCoupondInvalidAdapter extends CouponRowAdapter<MyCoupondInvalid> {

	public MyCoupondInvalidAdapter(List<MyCoupondInvalid> list, Context context) {
		super(context, list, R.layout.mycoupondinvalid_item);
	}
}
