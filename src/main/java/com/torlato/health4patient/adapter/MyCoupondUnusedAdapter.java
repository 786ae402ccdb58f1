/*
 * Binds usable coupons through CouponRowAdapter with the unused-row layout; its arguments are list
 * first, then context.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.MyCoupondUnused;

import java.util.List;

/**
 * 我的优惠券：可用的券（行布局 mycoupondunused_item）。
 */
public class MyCoupondUnusedAdapter extends CouponRowAdapter<MyCoupondUnused> {

	public MyCoupondUnusedAdapter(List<MyCoupondUnused> list, Context context) {
		super(context, list, R.layout.mycoupondunused_item);
	}
}
