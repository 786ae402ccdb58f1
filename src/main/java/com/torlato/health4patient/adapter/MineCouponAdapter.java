/*
 * Adds nothing to GetCouponAdapter; layout, rows and binding are all inherited.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;

import com.torlato.health4patient.bean.ListDataBean;

import java.util.List;

/**
 * 我的优惠券（旧版页面）：与领取优惠券页同样的行（面额、有效期、使用说明，行布局 item_coupon）。
 */
public class MineCouponAdapter extends GetCouponAdapter {

	public MineCouponAdapter(Context context, List<ListDataBean> list) {
		super(context, list);
	}
}
