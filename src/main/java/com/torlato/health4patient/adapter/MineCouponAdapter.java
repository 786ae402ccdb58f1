package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ListDataBean;

import java.util.List;

/**
 * 我的优惠券（旧版页面）：面额、有效期、使用说明（行布局 item_coupon）。
 */
public class MineCouponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ListDataBean> list;

	public MineCouponAdapter(Context context, List<ListDataBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
			convertView = inflater.inflate(R.layout.item_coupon, null);
			holder = new ViewHolder();
			holder.tv_coupon_amount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
			holder.tv_coupon_validDate = (TextView) convertView.findViewById(R.id.tv_coupon_validDate);
			holder.tv_coupon_rule = (TextView) convertView.findViewById(R.id.tv_coupon_rule);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ListDataBean bean = getItem(position);
		holder.tv_coupon_amount.setText("￥" + bean.discountAmount);
		holder.tv_coupon_validDate.setText(bean.validDate);
		holder.tv_coupon_rule.setText(bean.rule);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_coupon_amount;
		TextView tv_coupon_validDate;
		TextView tv_coupon_rule;
	}
}
