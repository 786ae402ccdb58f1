/*
 * Lists coupons from ListDataBean items, writing amount, valid date and rule into each row, and
 * reports a tap on the row's ll_select_coupon container to MyClicker with code 1. The adapter
 * never reads or changes the CheckBox's state; it only hands the box over through the clicked
 * view's tag. Views are found once per new row and reused through a keyed holder on later binds.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.utils.MyClicker;

import java.util.List;

/**
 * 使用优惠券页的券列表（行布局 item_select_coupon）。点一行回调 myClick(行, 1)，
 * 行的 tag 是这一行的 CheckBox，由页面决定勾选与否、能否点击。
 */
public class SelectCouponAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private List<ListDataBean> list;
	private MyClicker clicker;

	public SelectCouponAdapter(Context context, List<ListDataBean> list, MyClicker clicker) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.clicker = clicker;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ListDataBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_coupon, null);
			holder = new ViewHolder();
			View ll_select_coupon = convertView.findViewById(R.id.ll_select_coupon);
			holder.tv_coupon_amount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
			holder.tv_coupon_validDate = (TextView) convertView.findViewById(R.id.tv_coupon_validDate);
			holder.tv_coupon_rule = (TextView) convertView.findViewById(R.id.tv_coupon_rule);
			CheckBox cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			// The click callback receives only this container, so the CheckBox in its tag is how
			// the caller reaches the row's control; no position is passed by this adapter.
			ll_select_coupon.setTag(cb_select);
			// Set once when the row is created; recycled rows keep the listener.
			ll_select_coupon.setOnClickListener(this);
			// the row is ll_select_coupon itself: its plain tag is the CheckBox, the holder goes under a key
			convertView.setTag(R.id.tv_coupon_amount, holder);
		} else {
			// Must use the same key as the write above; a plain getTag() here would return the
			// CheckBox, and the cast to ViewHolder would fail.
			holder = (ViewHolder) convertView.getTag(R.id.tv_coupon_amount);
		}

		ListDataBean bean = getItem(position);
		// Plain string concatenation, so the value appears exactly as stored, e.g. 20 shows as
		// ￥20, with no rounding or decimal formatting.
		holder.tv_coupon_amount.setText("￥" + bean.discountAmount);
		holder.tv_coupon_validDate.setText(bean.validDate);
		holder.tv_coupon_rule.setText(bean.rule);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		clicker.myClick(v, 1);
	}

	private static class ViewHolder {
		TextView tv_coupon_amount;
		TextView tv_coupon_validDate;
		TextView tv_coupon_rule;
	}
}
