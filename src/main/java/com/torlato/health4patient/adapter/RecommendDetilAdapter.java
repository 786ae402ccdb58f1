/*
 * Builds rows that each carry a report button and a reply button, and routes both to one
 * MyClicker. The adapter is the click listener itself: onClick picks code 1 or 2 by the view id.
 * getView attaches the listeners once per new row and stores the position in both buttons' tags on
 * every call, so the callback can read the row from v.getTag().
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
import com.torlato.health4patient.utils.MyClicker;

/**
 * 文章详情下的评论列表。每行有“举报”（myClick(v, 1)）和“评论”（myClick(v, 2)）两个按钮，
 * 按钮的 tag 为行位置。文章评论没有数据来源（页面不请求评论），所以列表没有行。
 */
public class RecommendDetilAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private MyClicker clicker;

	public RecommendDetilAdapter(Context context, MyClicker clicker) {
		inflater = LayoutInflater.from(context);
		this.clicker = clicker;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = inflater.inflate(R.layout.item_recommend_detil, null);
			holder = new ViewHolder();
			holder.tv_report = (TextView) convertView.findViewById(R.id.tv_report);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			// Listeners are attached only when the row is created; a recycled row keeps them, so
			// only the tags below must be refreshed.
			holder.tv_report.setOnClickListener(this);
			holder.tv_reply.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind, because a recycled row would otherwise still report the position it
		// showed before.
		holder.tv_report.setTag(position);
		holder.tv_reply.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_report:// 举报
			clicker.myClick(v, 1);
			break;
		case R.id.tv_reply:// 评论
			clicker.myClick(v, 2);
			break;
		default:
			break;
		}
	}

	private static class ViewHolder {
		TextView tv_report;
		TextView tv_reply;
	}
}
