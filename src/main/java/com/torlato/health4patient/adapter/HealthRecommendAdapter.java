/*
 * Shows recommended articles as list rows, each with an image loaded through the shared
 * ImageLoader, a title, a description and a creation date. getView inflates item_health_recommend
 * only for a new row and keeps its child views in a ViewHolder set as the view's tag. For a
 * recycled row it takes the holder back and only rebinds the image and texts. The article list is
 * used as given, and each item's id is its position.
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ArticlesBean;

import java.util.List;

public class HealthRecommendAdapter extends BaseAdapter {
	private List<ArticlesBean> articlesList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public HealthRecommendAdapter(Context context, List<ArticlesBean> articlesList) {
		inflater = LayoutInflater.from(context);
		this.articlesList = articlesList;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return articlesList.size();
	}

	@Override
	public ArticlesBean getItem(int position) {
		return articlesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated without a parent, so the lint warning about that is suppressed.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_health_recommend, null);
			holder = new ViewHolder();
			holder.rciv_healthRecommend_img = (ImageView) convertView.findViewById(R.id.rciv_healthRecommend_img);
			holder.tv_healthRecommend_title = (TextView) convertView.findViewById(R.id.tv_healthRecommend_title);
			holder.tv_healthRecommend_content = (TextView) convertView.findViewById(R.id.tv_healthRecommend_content);
			holder.tv_healthRecommend_time = (TextView) convertView.findViewById(R.id.tv_healthRecommend_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticlesBean articles = getItem(position);
		// The image loads asynchronously, and the loader ties the request to this ImageView, so
		// the image follows the row's current article.
		imageLoader.displayImage(articles.getImgUrl(), holder.rciv_healthRecommend_img);
		holder.tv_healthRecommend_title.setText(articles.getTitle());
		holder.tv_healthRecommend_content.setText(articles.getDescription());
		// The creation date is shown exactly as stored, without trimming.
		holder.tv_healthRecommend_time.setText(articles.getCreateDate());

		return convertView;
	}

	private static class ViewHolder {
		ImageView rciv_healthRecommend_img;
		TextView tv_healthRecommend_title, tv_healthRecommend_content,
				tv_healthRecommend_time;
	}
}
