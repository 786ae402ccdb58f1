/*
 * Looks up a coupon row's eight text views once and fills them from a CouponBean. Optional lines
 * become empty when their value is blank. Fixed lines such as amount, validity and title keep
 * their labels and show empty text where a value is null.
 */
package com.torlato.health4patient.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.CouponBean;

/**
 * 优惠券行（mycoupondunused_item / mycoupondinvalid_item）的控件和填充，
 * 供 CouponRowAdapter 的各列表共用。
 */
class CouponViewHolder {
	private TextView tv_amount;
	private TextView tv_limit;
	private TextView tv_title;
	private TextView tv_name;
	private TextView tv_timelenth;
	private TextView tv_data;
	private TextView tv_getdata;
	private TextView tv_content;

	CouponViewHolder(View row) {
		tv_amount = (TextView) row.findViewById(R.id.tv1);
		tv_limit = (TextView) row.findViewById(R.id.tv2);
		tv_title = (TextView) row.findViewById(R.id.tv_title);
		tv_name = (TextView) row.findViewById(R.id.tv_name);
		tv_timelenth = (TextView) row.findViewById(R.id.tv_timelenth);
		tv_data = (TextView) row.findViewById(R.id.tv_data);
		tv_getdata = (TextView) row.findViewById(R.id.tv_getdata);
		tv_content = (TextView) row.findViewById(R.id.tv_content);
	}

	/** 每次都设置全部文字，复用的行不会留下上一张券的内容 */
	void bind(CouponBean bean) {
		tv_amount.setText("￥" + text(bean.getAmont()));
		// Optional lines are blanked rather than hidden: a limit of 100 shows 满100元可用, and an
		// empty limit shows nothing.
		tv_limit.setText(TextUtils.isEmpty(bean.getLimitAmont()) ? "" : "满" + bean.getLimitAmont() + "元可用");
		tv_title.setText(text(bean.getCouponName()));
		tv_name.setText(TextUtils.isEmpty(bean.getServerName()) ? "" : "适用服务：" + bean.getServerName());
		tv_timelenth.setText(TextUtils.isEmpty(bean.getServiceTimeLength()) ? ""
				: "服务时长：" + bean.getServiceTimeLength() + "分钟");
		// Null dates print as empty text around the fixed label and the 至 separator.
		tv_data.setText("有效期：" + text(bean.getStartDate()) + " 至 " + text(bean.getExpiedDate()));
		tv_getdata.setText(TextUtils.isEmpty(bean.getCreateDate()) ? "" : "领取日期：" + bean.getCreateDate());
		tv_content.setText(text(bean.getCouponInfo()));
	}

	/**
	 * Turns null into empty text so that concatenation never prints the word null.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
