/*
 * Feeds a list of ProvinceBean rows. getView inflates item_city_list only when no recycled row is
 * offered, keeps that row's name TextView in a ViewHolder stored as the view's tag, and on every
 * call writes the province name for the given position. The caller's list is kept by reference, so
 * its later edits show up in getCount and getItem.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ProvinceBean;

import java.util.List;

/**
 * 省份列表，行布局与城市列表相同（item_city_list）。
 */
public class ProvinceListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ProvinceBean> list;

	public ProvinceListAdapter(Context context, List<ProvinceBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ProvinceBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay with a province if the list is
		// reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row; otherwise the holder in its tag is reused and
		// findViewById is skipped.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city_list, null);
			holder = new ViewHolder();
			holder.tv_cityList_name = (TextView) convertView.findViewById(R.id.tv_cityList_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_cityList_name.setText(getItem(position).getName());
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_cityList_name;
	}
}
