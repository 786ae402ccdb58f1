/*
 * Fills a grid from ListDataBean items using item_classify_doctor cells. Only the cell's name
 * TextView receives clicks, so a tap elsewhere in the cell does nothing, and the View handed to
 * MyClicker is that TextView. Each recycled cell keeps its holder and listener, and only its text
 * and tag change on rebind.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.utils.MyClicker;

import java.util.ArrayList;

/**
 * 科室分类弹窗里的格子，每格显示科室名。点击时格子的 tag 设为位置，回调 myClick(v, 1)。
 */
public class ShowClassifyDocAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private ArrayList<ListDataBean> list;
	private MyClicker clicker;

	/**
	 * Only the inflater is taken from the activity; the list is kept by reference, so the caller's
	 * changes appear once the grid is refreshed.
	 */
	public ShowClassifyDocAdapter(Activity activity, ArrayList<ListDataBean> list, MyClicker clicker) {
		inflater = LayoutInflater.from(activity);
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
			convertView = inflater.inflate(R.layout.item_classify_doctor, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// Attached once at creation; a recycled cell already has it.
			holder.tv_name.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(getItem(position).name);
		// 点击回调按 tag 取位置
		holder.tv_name.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		clicker.myClick(v, 1);
	}

	private static class ViewHolder {
		TextView tv_name;
	}
}
