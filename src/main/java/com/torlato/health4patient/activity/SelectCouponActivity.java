/*
 * Lets the patient pick a coupon or tick "no coupon", then reports the choice by broadcast.
 * initView inflates the layout, binds the list and the no-select check box, and fills the adapter
 * with three local coupons. It also requests claimed coupons under key 42, and the reply is only
 * checked for status. Row check boxes report taps through myClick, which locks them while
 * no-select is ticked. Tapping the top row flips no-select and refreshes the rows, and the title's
 * confirm action broadcasts ischeck and closes.
 */
package com.torlato.health4patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.SelectCouponAdapter;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.GsonTypeOne;
import com.torlato.health4patient.bean.ListDataBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.GsonUtil;
import com.torlato.health4patient.utils.MyClicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择优惠券	
 */
public class SelectCouponActivity extends _BaseActivity implements MyClicker {

	private SelectCouponAdapter adapter;
	private ListView listview;
	private CheckBox cb_noselect;
	/**
	 * Values sent as the "ischeck" extra: USED when no-select is unticked and UNUSED when it is
	 * ticked.
	 */
	public static final int USED = 1;
	public static final int UNUSED = 0;
	
	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_select_coupon);
		setTitleStr("使用优惠券");
		setTitleRight("确定");
		findviews();
		initData();
	}
	
	private void findviews() {
		listview = (ListView) findViewById(R.id.listview);
		cb_noselect = (CheckBox) findViewById(R.id.cb_noselect);
		View rl_top = findViewById(R.id.rl_top);
		rl_top.setOnClickListener(this);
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
		
		// This list is handed only to the adapter; the activity keeps no reference of its own.
		List<ListDataBean> list = new ArrayList<ListDataBean>();
		list.add(bean1);
		list.add(bean2);
		list.add(bean3);
		
		// The activity is passed as the MyClicker so the adapter can call myClick for row check
		// boxes.
		adapter = new SelectCouponAdapter(mAppContext, list, this);
		listview.setAdapter(adapter);
		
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
	
	
	@Override
	protected void dispatcherResponse(int key, JSONObject json, Bundle takeBundle) {
		super.dispatcherResponse(key, json, takeBundle);
		switch (key) {
		case 42:
			GsonTypeOne bean = GsonUtil.GsonToBean(json.toString(), GsonTypeOne.class);
			String status = bean.status;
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

	//选择按钮回调
	@Override
	public void myClick(View view, int type) {
		switch (type) {
		case 1://选择按钮回调
			// The tapped view's tag must hold the row's CheckBox, or this cast throws
			// ClassCastException.
			CheckBox cb_select = (CheckBox) view.getTag();
			// While no-select is ticked, the row box is made unclickable and keeps its state;
			// otherwise it is made clickable and flipped, e.g. a checked box becomes unchecked.
			if (cb_noselect.isChecked()) {
				cb_select.setClickable(false);
			} else {
				cb_select.setClickable(true);
				if (cb_select.isChecked()) {
					cb_select.setChecked(false);
				} else {
					cb_select.setChecked(true);
				}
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
		case R.id.rl_top:
			if(cb_noselect.isChecked()){
				cb_noselect.setChecked(false);
			}else{
				cb_noselect.setChecked(true);
			}
			// Redraws the rows so they reflect the new no-select state.
			adapter.notifyDataSetChanged();
			break;
		case R.id.ll_title_right:
			Intent intent_result = new Intent("com.torlato.health4Patient.MineCouponUseReceiver");
			if(cb_noselect.isChecked()){
				intent_result.putExtra("ischeck", UNUSED);
			}else{
				intent_result.putExtra("ischeck", USED);
			}
			// Only the no-select state is carried in the broadcast; which row is checked is not
			// sent.
			sendBroadcast(intent_result);
			finish();
			break;
		default:
			break;
		}
	}
	
	
}
