/*
 * Binds health articles to list rows that show an image, title, description and creation date,
 * reusing inflated rows through a view holder kept in the row's tag. Images load asynchronously
 * through the shared ImageLoader from each article's image URL.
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

public class SubjectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ArticlesBean> articlesList;
	private ImageLoader imageLoader;

	/**
	 * Keeps the caller's list by reference, so getCount and getItem follow changes made to it.
	 */
	public SubjectAdapter(Context context, List<ArticlesBean> articlesList) {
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
		// Positions serve as ids, so ids shift when the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating and looking up child views happens only for a new row; a recycled row brings
		// its holder back via its tag.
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
		ArticlesBean articlesBean = getItem(position);

		// Every field is set on each bind, so a recycled row shows nothing left from the article
		// it displayed before.
		imageLoader.displayImage(articlesBean.getImgUrl(), holder.rciv_healthRecommend_img);
		holder.tv_healthRecommend_title.setText(articlesBean.getTitle());
		holder.tv_healthRecommend_content.setText(articlesBean.getDescription());
		holder.tv_healthRecommend_time.setText(articlesBean.getCreateDate());

		return convertView;

	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	private static class ViewHolder {
		ImageView rciv_healthRecommend_img;
		TextView tv_healthRecommend_title;
		TextView tv_healthRecommend_content;
		TextView tv_healthRecommend_time;
	}
}
