/*
 * Shows the patient's coupons under two tabs, swapping an unused-coupon fragment and an
 * invalid-coupon fragment into one container as the tabs change. The title's right button opens
 * AddCoupondDialog. This activity registers itself as the dialog's static interface, so the
 * entered code comes back through exchange. The code is bound with request 76, and the reply's
 * status and message are rebroadcast on the "com.addcoupond.broadcast" action rather than shown
 * here.
 */
package com.torlato.health4patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torlato.HealthBase.base.BaseFragment;
import com.torlato.HealthBase.utils.StorageUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base.StatusBean;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.fragment.IvalidCoupondFragment;
import com.torlato.health4patient.fragment.UnUsedCoupondFragment;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.widget.AddCoupondDialog;
import com.torlato.health4patient.widget.AddCoupondInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的优惠券页面
 */
public class MyCoupondActivity extends _BaseActivity implements
		RadioGroup.OnCheckedChangeListener,AddCoupondInterface{

	@Override
	protected void initView() {
		inflateLaout(R.layout.mycoupond);
		setTitleStr("我的优惠券");
		setTitleRight("添加");
		findView();
		Addcoupond();
	}
	
	public void Addcoupond(){
		// Registered before the click listener, so the dialog has somewhere to report a code as
		// soon as it can open.
		AddCoupondDialog.setInterface(this);
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddCoupondDialog.creatAlertDialog(MyCoupondActivity.this);
			}
		});
	}
	

	private void findView() {
		RadioGroup rg_order_top = (RadioGroup) findViewById(R.id.rg_mycoupond_top);
		RadioButton rb_order_unfinished = (RadioButton) findViewById(R.id.rb_mycoupond_unfinished);
		rg_order_top.setOnCheckedChangeListener(this);
		// Checking the default tab after the listener is attached fires onCheckedChanged, which
		// loads the unused-coupon fragment on start.
		rb_order_unfinished.setChecked(true);
	}

	private void changeBody(BaseFragment fragment) {
		changeFragment(R.id.ll_mycoupond_body, fragment);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_mycoupond_unfinished:
			changeBody(new UnUsedCoupondFragment());
			MobclickAgent.onEvent(mContext, "order_unfinish");
			break;
		case R.id.rb_mycoupond_end:
			changeBody(new IvalidCoupondFragment());
			MobclickAgent.onEvent(mContext, "order_end");
			break;
		}
	}
	
	@Override
	protected void dispatcherResponse(int key, JSONObject response,
			Bundle takeBundle) 
	{
		switch (key)
		{
			
		case 76:
			Log.e("ht", "兑换优惠券返回："+response.toString());
			// The status and message are passed on unchanged in the broadcast extras "status" and
			// "message".
			StatusBean bean = JsonHandler.addCoupond(response);
			String status = bean.getStatus();
			String msg = bean.getMsg();
			Intent intent = new Intent();
			intent.putExtra("status", status);
			intent.putExtra("message", msg);
			intent.setAction("com.addcoupond.broadcast");
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void exchange(String code) {
		addInterface(code);
	}
	
	public void addInterface(String addCode) {
		// 根据优惠券码添加优惠券
		UserBean mUserInfo = null;
		// A failed load is logged and leaves mUserInfo null.
		try {
			mUserInfo = (UserBean) StorageUtils.load(this, "UserInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a stored user no request is sent.
		if (mUserInfo == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("patientId", mUserInfo.getId());
		params.put("code", addCode);
		Log.e("ht", "兑换优惠券提交："+params.toString());
		requestGet(76,
				"/hightversion/coupon/bindcoupon",
				params, null, false);
	}
	
}
