package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.MyCoupondInvalid;

import java.util.List;

/**
 * 我的优惠券：已使用或已过期的券（行布局 mycoupondinvalid_item）。
 */
public class MyCoupondInvalidAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyCoupondInvalid> list;

	public MyCoupondInvalidAdapter(List<MyCoupondInvalid> list, Context context) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCoupondInvalid getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mycoupondinvalid_item, null);
			holder = new CouponViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		holder.bind(getItem(position));
		return convertView;
	}
}
