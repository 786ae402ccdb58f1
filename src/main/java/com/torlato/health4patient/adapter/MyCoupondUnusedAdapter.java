package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.MyCoupondUnused;

import java.util.List;

/**
 * 我的优惠券：可用的券（行布局 mycoupondunused_item）。
 */
public class MyCoupondUnusedAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyCoupondUnused> list;

	public MyCoupondUnusedAdapter(List<MyCoupondUnused> list, Context context) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyCoupondUnused getItem(int position) {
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
			convertView = inflater.inflate(R.layout.mycoupondunused_item, null);
			holder = new CouponViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		holder.bind(getItem(position));
		return convertView;
	}
}
