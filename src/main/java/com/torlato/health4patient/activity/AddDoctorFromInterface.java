/*
 * Lets the patient send a follow request with a personal message to one doctor. The doctor id
 * arrives in the intent under "docId". findViews fetches the doctor detail (tag 41) and pre-fills
 * the message from the current user's city and name, with a live length counter. The send button
 * asks for confirmation, and confirming posts the message (tag 80). The reply's status decides
 * whether the screen closes at once or after a notice; both paths return result code 999 with an
 * "isvisible" flag.
 */
package com.torlato.health4patient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base.StatusBean;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.DoctorBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//关注医生的请求界面
public class AddDoctorFromInterface extends _BaseActivity {

	private TextView tv_request;
	String doctorId;
	private TextView tv_docname;
	private TextView hint_number;
	private EditText et_info;

	@Override
	protected void initView() {
		inflateLaout(R.layout.adddoctorfrominterface);
		setTitleStr("关注请求");
		findViews();
		
	}

	private void findViews() {
		// A null id is still sent in both requests.
		doctorId = getIntent().getStringExtra("docId");
		tv_request = (TextView) findViewById(R.id.tv_request);
		tv_docname = (TextView) findViewById(R.id.tv_docname);
		hint_number= (TextView) findViewById(R.id.hint_number);
		et_info= (EditText) findViewById(R.id.et_info);
		
		tv_request.setOnClickListener(this);
		getDoctorInfo();
		UserBean userBean = mApp.getUserBean();
		// With city X and name Y the pre-filled text becomes 您好，我是来自X的Y。
		et_info.setText("您好，我是来自" + userBean.getCityName() + "的"
				+ userBean.getName() +"。");
		// Places the cursor after the pre-filled text, so typing continues it.
		et_info.setSelection(et_info.getText().toString().length());
		// The counter shows current length over 100; 12 characters read "12 / 100". Nothing here
		// enforces the limit.
		hint_number.setText(et_info.getText().toString().length()+" / 100");
		et_info.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recounts the whole text on every change, so pasting or deleting updates the
				// counter at once.
				hint_number.setText(et_info.getText().toString().length()+" / 100");				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_request:
			String info=et_info.getText().toString().trim();
			// A message of only spaces trims to empty and gets the prompt instead of the dialog.
			if(!TextUtils.isEmpty(info)){		
			showConfirmDialog(info);
			}else{
				showToast("和医生说点什么吧~");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		switch (key) {
		case 41:// 获取医生详情
			List<TypeMap<String, Object>> doctordetail = JsonHandler
					.getJson_doc_getDocDetail(response);
			// A null or empty parse result is ignored without any message.
			if (doctordetail == null || doctordetail.size() < 1) {
				return;
			}
			TypeMap<String, Object> map = doctordetail.get(0);
			String status = map.getString("status");
			String msg = map.getString("msg");
			if ("200".equals(status)) {
				DoctorBean bean = map.getBean("bean", DoctorBean.class);
				// On success the label gets a fixed hint about adding details; no doctor field is
				// displayed.
				tv_docname.setText("添加更多描述信息，如初诊时间、病情等会更容易通过哟");
			} else {
				showToast(msg);
			}
			break;
		case 80:
			Log.e("ht", "添加关注："+response.toString());
			// addDoctorNew turns the reply into a StatusBean whose status string picks the
			// outcome.
			StatusBean bean1 = JsonHandler.addDoctorNew(response);
			String status1 = bean1.getStatus();
			// Status "1" closes at once with isvisible false. "2" or "0" shows a notice that
			// closes with isvisible true. Any other status leaves the screen as it is.
			if("1".equals(status1)){
			  Intent intent = new Intent();
			  intent.putExtra("isvisible", false);
			  setResult(999,intent);	
			  finish();
			}
			if("2".equals(status1)||"0".equals(status1)){
				showAgreeDialog("确定", "请求发送成功，请耐心等待医生同意");
			}
			break;
		}
	}

	/**
	 * Sends the user id, the doctor id and the confirmed message as defaultMsg; the reply comes
	 * back tagged 80.
	 */
	public void addDoctor(String info) {
		UserBean userBean = mApp.getUserBean();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", userBean.getId());
		params.put("docId", doctorId);
		params.put("defaultMsg",info);
		requestPost(80, "/hightversion/patient/addMyDoc", params, null,
				true);
	}

	public static void startAddDoctorFromInterface(Context context,String docId) {
		Intent intent = new Intent(context, AddDoctorFromInterface.class);
		intent.putExtra("docId", docId);
		context.startActivity(intent);
	}
	
	public void getDoctorInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("docId", doctorId);
		requestGet(41, "/doc/getDocDetail", params, null, true);
	}
	
	public void showConfirmDialog(final String info){
		View view = LayoutInflater.from(this).inflate(R.layout.popup_alert,
				null);
		TextView tv_title = (TextView) view
				.findViewById(R.id.tv_notic);
		tv_title.setText("确定");
		tv_title.setTextColor(getResources().getColor(R.color.text_black));
		TextView tv_body = (TextView) view.findViewById(R.id.tv_pop_text);
		tv_body.setText("确认发送请求吗");
		tv_body.setTextColor(getResources().getColor(R.color.text_grey));
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();// 显示
		// The custom view is set after show(), replacing the content that the AlertDialog puts in
		// its window when shown.
		dialog.getWindow().setContentView(view);
		TextView tv_dismiss = (TextView) view.findViewById(R.id.tv_alert_dismiss);
		tv_dismiss.setOnClickListener(this);
		// The second listener replaces the activity as click handler, so this button only closes
		// the dialog.
		tv_dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tv_query = (TextView) view.findViewById(R.id.tv_alert_query);
		tv_query.setOnClickListener(this);
		tv_query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is sent first and the dialog closed right after; the reply arrives
				// later in dispatcherResponse.
				addDoctor(info);
				dialog.dismiss();
			}
		});
	}
	
	public void showAgreeDialog(String btnText,String contentText){
		View view = LayoutInflater.from(this).inflate(R.layout.popup_query,
				null);
		TextView tv_btn = (TextView) view
				.findViewById(R.id.tv_pop_btn);
		TextView tv_text = (TextView) view.findViewById(R.id.tv_pop_text);
		tv_btn.setText(btnText);
		tv_text.setText(contentText);
		tv_text.setTextColor(getResources().getColor(R.color.text_grey));
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();// 显示
		dialog.getWindow().setContentView(view);
		tv_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The caller receives result code 999 with isvisible true only after this button
			    // is pressed.
			    Intent intent = new Intent();
			    intent.putExtra("isvisible", true);
			    setResult(999,intent);
				finish();
				dialog.dismiss();
			}
		});
	}
}
