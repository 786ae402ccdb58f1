/*
 * Binds DoctorServiceBean services to item_doctorservices_list rows with name, description, price
 * and an icon chosen by service name. When the discount price is above zero, the original price is
 * struck through and the discount is shown in red beside it. Otherwise the strike-through is
 * cleared and the second price is hidden. The order button is reset on each bind. It becomes
 * clickable, calling OnOrderListener with the position, only when isneed is non-null and not
 * "true".
 */
package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.DoctorServiceBean;

import java.util.List;

public class DoctorServicesAdapter extends BaseAdapter {
	private Context context;
	private List<DoctorServiceBean> list;
	private OnOrderListener onOrderListener;
	private LayoutInflater inflater;

	private final String formatStr = "%s/%s";

	public DoctorServicesAdapter(Context context, List<DoctorServiceBean> doctorServiceList,
			OnOrderListener onOrderListener) {
		this.inflater = LayoutInflater.from(context);
		this.list = doctorServiceList;
		this.context = context;
		this.onOrderListener = onOrderListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DoctorServiceBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_doctorservices_list, null);
			holder = new ViewHolder();
			holder.tv_doctorService_name = (TextView) convertView.findViewById(R.id.tv_doctorService_name);
			holder.tv_doctorService_price = (TextView) convertView.findViewById(R.id.tv_doctorService_price);
			holder.tv_doctorService_des = (TextView) convertView.findViewById(R.id.tv_doctorService_des);
			holder.tv_doctorService_order = convertView.findViewById(R.id.tv_doctorService_order);
			holder.tv_doctorService_price_now = (TextView) convertView.findViewById(R.id.tv_doctorService_price_now);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resets to the default button (background, no listener, not clickable) before binding. This
		// is what remains when isneed is null.
		holder.tv_doctorService_order.setBackgroundResource(R.drawable.bg_btn);
		holder.tv_doctorService_order.setOnClickListener(null);
		holder.tv_doctorService_order.setClickable(false);
		DoctorServiceBean item = getItem(position);
		holder.tv_doctorService_name.setText(item.getName());
		// Only a non-empty price enters this block; an empty or null one leaves both price views
		// as the recycled row had them.
		if (!TextUtils.isEmpty(item.getPrice())) {
			String price = item.getPrice();
			String disPrice = item.getDisPrice();
			// The discount decides the layout: disPrice "80" with price "100" shows ￥100 struck
			// through and ￥80 in red, while disPrice "0" shows ￥100 plain. A null or non-numeric
			// disPrice throws here.
			if (Float.parseFloat(item.getDisPrice()) > 0) {
				holder.tv_doctorService_price.setText("￥" + price);
				// setFlags replaces all of the paint's flags with strike-through plus
				// anti-aliasing rather than adding to them.
				holder.tv_doctorService_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.tv_doctorService_price_now.setVisibility(View.VISIBLE);
				holder.tv_doctorService_price_now.setText("￥" + disPrice);
				holder.tv_doctorService_price_now.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.tv_doctorService_price.setText("￥" + price);
				// Only the strike-through bit is cleared, so a row recycled from a discounted item
				// shows its price plain with the other paint flags kept.
				holder.tv_doctorService_price.setPaintFlags(holder.tv_doctorService_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_doctorService_price.setTextColor(context.getResources().getColor(R.color.base_color));
				holder.tv_doctorService_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				holder.tv_doctorService_price_now.setVisibility(View.GONE);
			}
		}
		// The icon is chosen by exact name match; any name other than the two listed gets
		// order_video.
		if ("健康课程".equals(item.getName())) {
			holder.iv_icon.setImageResource(R.drawable.doctor_class);
		} else if ("图文咨询".equals(item.getName())) {
			holder.iv_icon.setImageResource(R.drawable.doctor_board);
		} else {
			holder.iv_icon.setImageResource(R.drawable.order_video);
		}
		holder.tv_doctorService_des.setText(item.getDescription());
		final String isneed = item.getIsneed();
		if (isneed != null) {
			// Exactly "true" keeps the default, non-clickable button; any other non-null value
			// turns it into an active order button.
			if (isneed.equals("true")) {
				holder.tv_doctorService_order.setBackgroundResource(R.drawable.bg_btn);
				holder.tv_doctorService_order.setClickable(false);
			} else {
				holder.tv_doctorService_order.setBackgroundResource(R.drawable.bg_btn_press);
				holder.tv_doctorService_order.setClickable(true);
				// The listener must be set again here because the reset above removed the previous
				// one; the inner null check lets the adapter be built without a listener.
				holder.tv_doctorService_order.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onOrderListener != null) {
							onOrderListener.OnOrder(position);
						}
					}
				});
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_doctorService_name, tv_doctorService_price, tv_doctorService_des, tv_doctorService_price_now;
		View tv_doctorService_order;
		ImageView iv_icon;
	}

	/**
	 * Receives the list position of the service whose active order button was tapped.
	 */
	public interface OnOrderListener {
		public void OnOrder(int position);
	}
}
