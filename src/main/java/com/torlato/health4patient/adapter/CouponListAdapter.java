package com.torlato.health4patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CouponBean;
import com.torlato.health4patient.utils.Coupondinterface;

import java.util.List;

/**
 * 预约时可选的优惠券。点一行即选用这张券：回调 coupondItemClick(bean)。
 */
public class CouponListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CouponBean> list;
	private Coupondinterface coupondinterface;

	public CouponListAdapter(Context context, List<CouponBean> list, Coupondinterface coupondinterface) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.coupondinterface = coupondinterface;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CouponBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mycoupondunused_item, null);
			holder = new CouponViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}

		final CouponBean bean = getItem(position);
		holder.bind(bean);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coupondinterface.coupondItemClick(bean);
			}
		});
		return convertView;
	}
}
