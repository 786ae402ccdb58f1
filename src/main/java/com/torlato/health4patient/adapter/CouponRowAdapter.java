/*
 * Backs a coupon list with a list of beans and one row layout chosen by the subclass. Each newly
 * inflated row stores a CouponViewHolder in its tag, and every getView call binds the current bean
 * through that holder. getCount assumes the list is non-null.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torlato.health4patient.bean.CouponBean;

import java.util.List;

/**
 * 优惠券列表：每行是一张券（CouponViewHolder），各列表只差行布局。
 */
class CouponRowAdapter<T extends CouponBean> extends BaseAdapter {
	private LayoutInflater inflater;
	private List<T> list;
	private int layout;

	CouponRowAdapter(Context context, List<T> list, int layout) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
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
			// Inflated without a parent, so the layout root's own layout params are not applied.
			convertView = inflater.inflate(layout, null);
			holder = new CouponViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Recycled rows come from this adapter's inflate branch, so their tag holds a
			// CouponViewHolder.
			holder = (CouponViewHolder) convertView.getTag();
		}
		holder.bind(getItem(position));
		return convertView;
	}
}
