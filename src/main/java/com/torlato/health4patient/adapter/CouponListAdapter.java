/*
 * Uses CouponRowAdapter's available-coupon rows and adds a click listener that passes the row's
 * coupon to the callback.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CouponBean;
import com.torlato.health4patient.utils.Coupondinterface;

import java.util.List;

/**
 * 预约时可选的优惠券。点一行即选用这张券：回调 coupondItemClick(bean)。
 */
public class CouponListAdapter extends CouponRowAdapter<CouponBean> {
	private Coupondinterface coupondinterface;

	public CouponListAdapter(Context context, List<CouponBean> list, Coupondinterface coupondinterface) {
		super(context, list, R.layout.mycoupondunused_item);
		this.coupondinterface = coupondinterface;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		final CouponBean bean = getItem(position);
		// The listener is set again on every bind, so a recycled row reports the coupon it shows
		// now, not the one it first held.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coupondinterface.coupondItemClick(bean);
			}
		});
		return row;
	}
}
