/*
 * Lists coupons the patient can claim and lets them confirm or dismiss one. initView inflates the
 * layout and binds the list view. It then fills the shared list with three locally built coupons
 * and asks the server, under key 42, for coupons with receivingState 0. Tapping a row stores its
 * position and opens a confirmation popup: dismissing removes that row, while confirming sends two
 * broadcasts so the coupon list screen reloads, then closes. Replies reach dispatcherResponse,
 * which toasts the message whenever the status is not "200".
 */
package com.torlato.health4patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.GetCouponAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.GsonTypeOne;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.GsonUtil;
import com.torlato.health4patient.utils.PopUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 领取优惠券
 * 
 */
public class GetCouponActivity extends _BaseActivity implements OnItemClickListener {

	/**
	 * Backing list shared with the adapter; any change must be followed by notifyDataSetChanged so
	 * the list view redraws.
	 */
	private List<ListDataBean> list = new ArrayList<ListDataBean>();
	private ListView listview;
	private GetCouponAdapter adapter;
	/**
	 * Row index of the last tapped coupon, read later by the popup's dismiss button.
	 */
	private int couponPosition;
	
	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_getcoupon);
		setTitleStr("领取优惠券");
		// findviews must run before initData, because initData sets the adapter on listview, which
		// is null until it is looked up.
		findviews();
		initData();
	}
	
	private void findviews() {
		listview = (ListView) findViewById(R.id.listview);
	    listview.setOnItemClickListener(this);
	}
	
	private void initData() {
		ListDataBean bean1 = new ListDataBean();
		bean1.discountAmount = "30";
		bean1.validDate = "2015-10-10 - 2015-10-10";
		bean1.rule = "使用说明";
		
		ListDataBean bean2 = new ListDataBean();
		bean2.discountAmount = "20";
		bean2.validDate = "2015-10-10 - 2015-10-10";
		bean2.rule = "使用说明";
		
		ListDataBean bean3 = new ListDataBean();
		bean3.discountAmount = "10";
		bean3.validDate = "2015-10-10 - 2015-10-10";
		bean3.rule = "使用说明";
		
		list.add(bean1);
		list.add(bean2);
		list.add(bean3);
		
		adapter = new GetCouponAdapter(mAppContext, list);
		listview.setAdapter(adapter);
		
		// Sent after the adapter is attached; the key 42 reply is only checked for its status and
		// leaves list unchanged.
		getMineCoupon();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		couponPosition = position;
		showConfrimDialog();	
	}

	
	@SuppressWarnings("unused")
	private void modifyMyCoupon(String id, String receivingState) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("receivingState", receivingState);
		// Key 43 selects the matching branch in dispatcherResponse when the reply comes back.
		requestGet(43, "/patient/modifyMyCoupStatus", map, null, true, true);
	}
	
	private void getMineCoupon() {
		UserBean userBean = mApp.getUserBean();
		String id = userBean.getId();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// receivingState "0" here, against "1" on the coupon list screen, is what separates the
		// two queries sent to the same endpoint.
		map.put("userType", "0");
		map.put("receivingState", "0");
		requestGet(42, "/patient/getCoupons", map, null, true, false);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject json, Bundle takeBundle) {
		super.dispatcherResponse(key, json, takeBundle);
		
		// Parsing happens before the switch, so replies under every key, including unknown ones,
		// go through GsonTypeOne.
		GsonTypeOne bean = GsonUtil.GsonToBean(json.toString(), GsonTypeOne.class);
		String status = bean.status;
		
		switch (key) {
		case 42:
			if ("200".equals(status)) {
				log.error("---------->sucess");
			} else {
				showToast(bean.msg);
			}
			break;
		case 43:
			if ("200".equals(status)) {
				log.error("---------->sucess");
			} else {
				showToast(bean.msg);
			}
			break;
		default:
			break;
		}
		
	}

	private void showConfrimDialog() {
		
		final PopupWindow popup = PopUtils.showPopup(mActivity, getBodyView(), R.layout.popup_getcoupon);
		
		View contentView = popup.getContentView();
		View tv_alert_dismiss = contentView.findViewById(R.id.tv_alert_dismiss);
		tv_alert_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Removes by the stored position; e.g. tapping the second row sets couponPosition
				// to 1, so dismissing drops the coupon with amount 20.
				list.remove(couponPosition);
				adapter.notifyDataSetChanged();
			}
		});
		
		View tv_alert_query = contentView.findViewById(R.id.tv_alert_query);
		tv_alert_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// This action matches the filter MineCouponActivity registers, making it clear and
				// re-request its list; the second broadcast goes to whichever receiver listens for
				// its own action.
				Intent intent = new Intent("com.torlato.health4patient.activity.MineCouponActivity");
				sendBroadcast(intent);
				Intent intent2 = new Intent("com.torlato.health4Patient.MineCouponRefreshReceiver");
				sendBroadcast(intent2);
				finish();
			}
		});
		
	}

}
