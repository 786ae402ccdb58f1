/*
 * Binds a list of order records to list rows, inflating each row once and reusing it through a
 * view holder kept in the row's tag. getView fills in the doctor photo, name, time span, job title
 * with department, and hospital. It also sets a status label, which comes from
 * Utility.getOrderStatus given the parsed order status and back-order status. The adapter holds
 * the caller's list itself, so rows follow changes to it once the owning view refreshes.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.OrderBean;
import com.torlato.health4patient.utils.Utility;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderBean> list;
	private ImageLoader imageLoader;

	/**
	 * Takes the shared ImageLoader instance for asynchronous photo loading; the list is stored by
	 * reference, not copied into the adapter.
	 */
	public OrderAdapter(Context context, List<OrderBean> orderList) {
		inflater = LayoutInflater.from(context);
		list = orderList;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrderBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a fresh row is inflated and searched for its child views; a recycled row brings its
		// holder back through its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tevedio_item, null);
			holder = new ViewHolder();
			holder.riv_order_head = (ImageView) convertView.findViewById(R.id.riv_order_head);
			holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
			holder.tv_order_depart = (TextView) convertView.findViewById(R.id.tv_order_depart);
			holder.tv_order_start = (TextView) convertView.findViewById(R.id.tv_order_start);
			holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
			holder.tv_hospitalname = (TextView) convertView.findViewById(R.id.tv_order_hostital);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderBean orderBean = getItem(position);
		String head = orderBean.getPhoto();
		// Because the tag is set to head just before it is read back, the check below reduces to
		// whether the photo string is non-empty; a null or empty photo falls to the default head
		// image.
		holder.riv_order_head.setTag(head);
		String tagUrl = (String) holder.riv_order_head.getTag();
		if (!TextUtils.isEmpty(tagUrl) && tagUrl.equals(head)) {
			// a bare picture host means no photo was set
			if ("http://img.clinic.example".equals(tagUrl)) {
				holder.riv_order_head.setImageResource(R.drawable.default_head);
			} else {
				imageLoader.displayImage(head, holder.riv_order_head);
			}
		} else {
			holder.riv_order_head.setImageResource(R.drawable.default_head);
		}
		String date = orderBean.getCreateDate();
		String orderNum = orderBean.getOrderNum();

		holder.tv_order_name.setText(orderBean.getDocName());

		holder.tv_order_start.setText(orderBean.getAlltime());

		holder.tv_order_depart.setText(orderBean.getJobtitle() + "  " + orderBean.getDeparName());

		holder.tv_hospitalname.setText(orderBean.getHospitalName());

		// Parsing happens before any text is set. A non-numeric order status, or a non-empty
		// non-numeric back status, throws and is logged, and the status view keeps the text it
		// already had. Example: order "2" with back status "" becomes getOrderStatus(2, -1), where
		// -1 marks a missing back status.
		try {
			String orderStatusStr = orderBean.getOrderStatus();
			String backOrderStatusStr = orderBean.getBackOrderStatus();
			int orderStatus = Integer.parseInt(orderStatusStr);
			int backOrderStatus = -1;
			if (!TextUtils.isEmpty(backOrderStatusStr)) {
				backOrderStatus = Integer.parseInt(backOrderStatusStr);
			}
			holder.tv_order_status.setText(Utility.getOrderStatus(orderStatus, backOrderStatus));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		ImageView riv_order_head;
		TextView tv_order_name;
		TextView tv_order_depart;
		TextView tv_order_start;
		TextView tv_order_status;
		TextView tv_hospitalname;
	}

}
