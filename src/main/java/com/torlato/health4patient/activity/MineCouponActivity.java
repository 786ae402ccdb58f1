/*
 * Shows the patient's claimed coupons, queried with receivingState 1, and reloads them on request.
 * initView inflates the layout, sets the title and its right-side action, and wires the claim
 * button. It also registers a broadcast receiver, fills the list with three local coupons and
 * requests the server list under key 42. A successful reply replaces the list contents with
 * bean.data. A broadcast with this activity's action clears the list and re-requests it, and
 * onDestroy unregisters the receiver. The title action opens the details screen; the claim button
 * opens GetCouponActivity.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.MineCouponAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.GsonTypeOne;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的优惠卷
 */
public class MineCouponActivity extends _BaseActivity {

	private List<ListDataBean> list = new ArrayList<ListDataBean>();
	private MineCouponAdapter adapter;
	private ListView listview;

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_minecoupon);
		setTitleStr("我的优惠券");
		setTitleRight("使用说明");
		findViews();
		initData();
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.listview);
		View btn_get_coupond = findViewById(R.id.btn_get_coupond);
		// The activity handles this click in its own onClick, which calls super first so the base
		// class still gets the event.
		btn_get_coupond.setOnClickListener(this);
		IntentFilter filter = new IntentFilter("com.torlato.health4patient.activity.MineCouponActivity");
		onMinCouponReceiver = new OnMinCouponReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity's view setup.
		registerReceiver(onMinCouponReceiver, filter);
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
		
		adapter = new MineCouponAdapter(mAppContext, list);
		listview.setAdapter(adapter);
		
		// Requested after the adapter is set, because the reply handler calls
		// adapter.notifyDataSetChanged.
		getMineCoupon();
	}
	
	private void getMineCoupon() {
		UserBean userBean = mApp.getUserBean();
		String id = userBean.getId();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("userType", "0");
		map.put("receivingState", "1");
		requestGet(42, "/patient/getCoupons", map, null, true, false);
	}
	
	/**
	 * Stays null until findViews registers it and is reset to null after unregistering, so
	 * onDestroy unregisters it at most once.
	 */
	private OnMinCouponReceiver onMinCouponReceiver;
	public class OnMinCouponReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cleared (and the adapter told) while the list is asked for again; the reply in case
			// 42 fills it.
			list.clear();
			adapter.notifyDataSetChanged();
			getMineCoupon();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (onMinCouponReceiver != null) {
			unregisterReceiver(onMinCouponReceiver);
			onMinCouponReceiver = null;
		}
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject json, Bundle takeBundle) {
		super.dispatcherResponse(key, json, takeBundle);
		switch (key) {
		case 42:
			GsonTypeOne bean = GsonUtil.GsonToBean(json.toString(), GsonTypeOne.class);
			String status = bean.status;
			if ("200".equals(status)) {
				log.error("---------->sucess");
				// Cleared before addAll so the reply replaces the local rows instead of being
				// appended; e.g. a reply with two coupons leaves exactly two rows.
				list.clear();
				list.addAll(bean.data);
				adapter.notifyDataSetChanged();
			} else {
				showToast(bean.msg);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_right://使用说明
			startActivity(CouponNoticeActivity.class);
			break;
		case R.id.btn_get_coupond://领取优惠券
			startActivity(GetCouponActivity.class);
			break;
		default:
			break;
		}
	}
	
}
