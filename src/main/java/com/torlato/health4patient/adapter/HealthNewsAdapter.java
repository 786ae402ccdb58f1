/*
 * Binds a list of health news items to list rows, each showing a loaded image, title, summary, the
 * date part of the creation time, and praise, read and share counts. Items of type "1" (subject
 * items) show a marker icon instead of praise and share, and their read count moves to the right
 * edge. getView inflates a row and caches its child views in a ViewHolder the first time, then
 * reuses that holder when the list passes back a recycled view. Because rows are reused, every
 * text, visibility and layout rule is set again on each bind. getItemId is simply the position.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.HealthNewsBean;

import java.util.List;

public class HealthNewsAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so getCount and getItem read the caller's list directly.
	 */
	private List<HealthNewsBean> healthNewsBean;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public HealthNewsAdapter(Context context,
			List<HealthNewsBean> healthNewsBean) {
		inflater = LayoutInflater.from(context);
		this.healthNewsBean = healthNewsBean;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return healthNewsBean.size();
	}

	@Override
	public HealthNewsBean getItem(int position) {
		return healthNewsBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * InflateParams is suppressed because rows are inflated with no parent, and NewApi because
	 * removeRule below exists only from API level 17.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row looks up its child views; recycled rows take the holder back from the
		// tag and skip the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_health_news, null);
			holder = new ViewHolder();
			holder.rciv_health_news_img = (ImageView) convertView
					.findViewById(R.id.rciv_health_news_img);
			holder.tv_health_news_title = (TextView) convertView
					.findViewById(R.id.tv_health_news_title);
			holder.tv_health_news_content = (TextView) convertView
					.findViewById(R.id.tv_health_news_content);
			holder.tv_health_news_time = (TextView) convertView
					.findViewById(R.id.tv_health_news_time);
			holder.tv_health_news_issubject = (ImageView) convertView.findViewById(R.id.tv_health_news_issubject);
			holder.tv_health_news_share = (TextView) convertView.findViewById(R.id.tv_health_news_share);
			holder.tv_health_news_praise = (TextView) convertView.findViewById(R.id.tv_health_news_praise);
			holder.tv_health_news_read = (TextView) convertView.findViewById(R.id.tv_health_news_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HealthNewsBean healtNewBean = getItem(position);
		imageLoader.displayImage(healtNewBean.getImage(),
				holder.rciv_health_news_img);
		holder.tv_health_news_title.setText(healtNewBean.getTitle());
		holder.tv_health_news_content.setText(healtNewBean.getSummary());
		// Keeps only the text before the first space, so a value shaped like "yyyy-MM-dd HH:mm:ss"
		// shows as "yyyy-MM-dd".
		holder.tv_health_news_time.setText(healtNewBean.getCreatDate().split(
				" ")[0]);
		String praisenum = healtNewBean.getPraiseNum();
		String readnum = healtNewBean.getInreadNum();
		String sharenum = healtNewBean.getShareNum();
		// Missing or empty counts are shown as 0.
		if (TextUtils.isEmpty(praisenum)) {
			praisenum = "0";
		}
		if (TextUtils.isEmpty(readnum)) {
			readnum = "0";
		}
		if (TextUtils.isEmpty(sharenum)) {
			sharenum = "0";
		}
		// Counts longer than four characters are capped: "9999" is shown as is, while "12345"
		// becomes "9999+".
		holder.tv_health_news_praise.setText(praisenum.length()>4?"9999+":praisenum);
		holder.tv_health_news_read.setText(readnum.length()>4?"9999+":readnum);
		holder.tv_health_news_share.setText(sharenum.length()>4?"9999+":sharenum);
		// Type "1" marks a subject item, which shows the subject icon and hides the praise and
		// share counts.
		boolean isSubjec = healtNewBean.getType().equals("1");
		holder.tv_health_news_issubject.setVisibility(isSubjec?View.VISIBLE:View.GONE);
		holder.tv_health_news_praise.setVisibility(isSubjec?View.GONE:View.VISIBLE);
		holder.tv_health_news_share.setVisibility(isSubjec?View.GONE:View.VISIBLE);
		// The right-alignment rule on the read count is added or removed on every bind, since a
		// recycled row may still carry it from a subject item. Any exception here, such as the
		// params not being RelativeLayout ones, is printed and the row is still returned.
		try {
			android.widget.RelativeLayout.LayoutParams readParams = (android.widget.RelativeLayout.LayoutParams) holder.tv_health_news_read.getLayoutParams();
			if(isSubjec){
				readParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			}else{
				readParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			holder.tv_health_news_read.setLayoutParams(readParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView rciv_health_news_img, tv_health_news_issubject;
		TextView tv_health_news_title, tv_health_news_content,
				tv_health_news_time, tv_health_news_share, tv_health_news_praise, tv_health_news_read;
	}
}
