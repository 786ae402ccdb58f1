/*
 * Shows hot events as list rows with an image, a title and a view count followed by a fixed suffix
 * meaning "people have viewed". A new row is inflated from item_hot_event with an inflater made
 * from the stored Context, and its views are kept in a ViewHolder tag. A recycled row reuses that
 * holder and is simply rebound.
 */
package com.torlato.health4patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.HotEventBean;

import java.util.List;

public class HotEventAdapter extends BaseAdapter {
	private Context context;
	private List<HotEventBean> hotEventBeans;
	private ImageLoader imageLoader;

	public HotEventAdapter(Context context,
			List<HotEventBean> hotEventBeans) {
		this.context = context;
		this.hotEventBeans = hotEventBeans;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return hotEventBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return hotEventBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			// The inflater is created from the context each time a new row is needed, not held as
			// a field.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_event, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.hot_event_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.hot_event_title);
			holder.readNumView = (TextView) convertView.findViewById(R.id.hot_event_readnum);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HotEventBean hotEvent = hotEventBeans.get(position);
		imageLoader.displayImage(hotEvent.getImgPath(), holder.imageView);
		holder.titleView.setText(hotEvent.getTitle());
		// The count is joined with the suffix, so a count of 12 is shown as "12人看过".
		holder.readNumView.setText(hotEvent.getCounts()+"人看过");
		return convertView;
	}
	
	/**
	 * This holder is a non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder{
		ImageView imageView;
		TextView readNumView;
		TextView titleView;
	}

}
