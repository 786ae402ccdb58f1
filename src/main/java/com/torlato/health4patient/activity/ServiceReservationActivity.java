/*
 * Books a doctor's service: the patient confirms a mobile number, writes a description, picks a
 * medical record and an appointment slot, may choose a coupon, and then submits an order. Records
 * (key 16) and appointment dates and times (key 30) are fetched on the first tap of their rows and
 * kept in fields, so later taps reopen the wheel popup without a request. The chosen record
 * position and slot id are stored as view tags, and performPay reads them back and posts key 29.
 * The order response saves the order id in preferences and opens PaymentActivity. Two local
 * broadcasts registered in initView and unregistered in onDestroy either apply a chosen coupon or
 * close the screen.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.utils.WordCountWatcher;
import com.torlato.HealthBase.widget.wheelview.WheelView;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesBean;
import com.torlato.health4patient.bean.CouponBean;
import com.torlato.health4patient.bean.DoctorBean;
import com.torlato.health4patient.bean.DoctorServiceBean;
import com.torlato.health4patient.bean.ServiceTimeBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.SharePrefenceUtil;
import com.torlato.health4patient.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务预约
 */
public class ServiceReservationActivity extends _BaseActivity {

	/**
	 * These extra keys are written by startServiceReservationActivity and read back in initView
	 * and performPay.
	 */
	private static final String EXTRA_DOCTOR_BEAN = "DoctorBean";
	private static final String EXTRA_DOCTOR_ID = "DoctorId";
	private static final String EXTRA_DOCTORSERVICE_BEAN = "DoctorServiceBean";
	/**
	 * This preference store keeps the last order id under "orderId", and performPay sends it in
	 * place of the default "0" on later submissions.
	 */
	SharePrefenceUtil sp;
	/** 服务bean */
	private DoctorServiceBean doctorServiceBean;

	/** 患者id */
	private String userId;

	/** 医生id */
	private String doctorId;

	/** 选择病历 */
	private TextView tv_serviceReservation_record;

	private EditText et_serviceReservation_mobile;
	private EditText et_serviceReservation_des;
	private TextView tv_serviceReservation_price_now;

	/** 显示选中的时间 */
	private TextView tv_serviceReservation_time;
	private TextView tv_serviceReservation_remind;

	/** 病历列表 */
	private List<CasesBean> casesBeanList;
	private List<String> dateList;
	private List<List<ServiceTimeBean>> timesList;

	private View ll_serviceReservation_payBody;
	private OnChooseCouponRecevier onChooseCouponRecevier;
	private OnClickLaterPayReceiver onClickLaterPayReceiver;
	private TextView tv_youhui;
	/**
	 * Starts as the discounted or list price from fillData and is replaced by the coupon
	 * broadcast's realityprice. performPay sends whatever value it holds at the time.
	 */
	String payprice = null;
	/**
	 * "0" stands for no coupon. performPay also sends "0" if the broadcast left this field null.
	 */
	String couponId="0";
	String orderId="0";

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_service_reservation0);
		setTitleStr("服务预约");
		sp=new SharePrefenceUtil(this, "orderId");
		Intent from = getIntent();
		doctorServiceBean = (DoctorServiceBean) from.getSerializableExtra(EXTRA_DOCTORSERVICE_BEAN);
		doctorId = from.getStringExtra(EXTRA_DOCTOR_ID);

		findViews();

		fillData(doctorServiceBean);

		onChooseCouponRecevier = new OnChooseCouponRecevier();
		// The action strings must match the ones the coupon and payment screens broadcast, or the
		// receivers never fire.
		IntentFilter filter = new IntentFilter("com.torlato.health4Patient.ChooseCoupon");
		LocalBroadcastManager.getInstance(this).registerReceiver(onChooseCouponRecevier, filter);
		onClickLaterPayReceiver = new OnClickLaterPayReceiver();
		IntentFilter filter2 = new IntentFilter("com.torlato.health4Patient.clickLaterPay");
		LocalBroadcastManager.getInstance(this).registerReceiver(onClickLaterPayReceiver, filter2);
	}

	/**
	 * find views
	 */
	private void findViews() {
		View tv_serviceReservation_pay = findViewById(R.id.tv_serviceReservation_pay);
		View ll_serviceReservation_record = findViewById(R.id.ll_serviceReservation_record);
		tv_serviceReservation_price_now = (TextView) findViewById(R.id.tv_serviceReservation_price_now);
		tv_serviceReservation_record = (TextView) findViewById(R.id.tv_serviceReservation_record);
		View ll_serviceReservation_time = findViewById(R.id.ll_serviceReservation_time);
		tv_serviceReservation_time = (TextView) findViewById(R.id.tv_serviceReservation_time);
		et_serviceReservation_mobile = (EditText) findViewById(R.id.et_serviceReservation_mobile);
		et_serviceReservation_des = (EditText) findViewById(R.id.et_serviceReservation_des);
		View ll_serviceReservation_coupon = findViewById(R.id.ll_serviceReservation_coupon);

		FilterExpressionWatcher filter = new FilterExpressionWatcher(et_serviceReservation_mobile);
		et_serviceReservation_mobile.addTextChangedListener(filter);
		FilterExpressionWatcher filter2 = new FilterExpressionWatcher(et_serviceReservation_des);
		et_serviceReservation_des.addTextChangedListener(filter2);
		// The mobile field gets a WordCountWatcher with 11 and the description one with 100. Both
		// fields also carry a FilterExpressionWatcher.
		WordCountWatcher countWatcher = new WordCountWatcher(et_serviceReservation_mobile, 11);
		et_serviceReservation_mobile.addTextChangedListener(countWatcher);
		WordCountWatcher countWatcher2 = new WordCountWatcher(et_serviceReservation_des, 100);
		et_serviceReservation_des.addTextChangedListener(countWatcher2);
		et_serviceReservation_des.setSelection(et_serviceReservation_des.length());
		tv_serviceReservation_remind = (TextView) findViewById(R.id.tv_serviceReservation_remind);
		ll_serviceReservation_payBody = findViewById(R.id.ll_serviceReservation_payBody);


		tv_serviceReservation_pay.setOnClickListener(this);
		ll_serviceReservation_record.setOnClickListener(this);
		ll_serviceReservation_time.setOnClickListener(this);
		ll_serviceReservation_coupon.setOnClickListener(this);
		tv_youhui = (TextView) findViewById(R.id.tv_serviceReservation_coupon_amount);
	}

	/**
	 * 填充数据
	 */
	private void fillData(DoctorServiceBean doctorServiceBean) {
		UserBean userBean = mApp.getUserBean();
		String mobile = userBean.getMobile();
		et_serviceReservation_mobile.setText(mobile);
		String price = doctorServiceBean.getPrice();
		String disprice = doctorServiceBean.getDisPrice();
		// The discount price wins unless it is empty or exactly "0.00". For example, price
		// "100.00" with disPrice "80.00" gives "80.00", while disPrice "0.00" gives "100.00".
		if (!TextUtils.isEmpty(disprice) && !disprice.equals("0.00")) {
			payprice=disprice;
		} else {
			payprice=price;
		}
		// Saved so the coupon row in onClick can pass the current payable amount to
		// CouponActivity.
		PreferencesUtils.putString(this,"payprice",payprice);
		tv_serviceReservation_price_now.setText("合计:￥" + payprice);
		tv_serviceReservation_price_now.setTextColor(getResources().getColor(R.color.red));


	}

	/**
	 * 显示病历以供选择
	 */
	private void showCasesWheelPopup(List<CasesBean> casesBeanList) {
		PopUtils.showWheelPopup(mActivity, getBodyView(), new PopUtils.OnSaveListener() {
			@Override
			public void onSave(LinearLayout wheelViewParent) {
				getSelectRecord(wheelViewParent);
			}
		}, casesBeanList);
	}

	/**
	 * 获取选择病历
	 */
	private void getSelectRecord(LinearLayout parent) {
		// The text joins the current item of every WheelView child. The tag keeps the index of the
		// last wheel seen, and performPay uses it as the index into casesBeanList.
		StringBuilder recordSb = new StringBuilder();
		if (parent != null) {
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = parent.getChildAt(i);
				if (childAt instanceof WheelView) {
					WheelView wheelView = (WheelView) childAt;
					String currentItem = wheelView.getTextItem();
					recordSb.append(currentItem);

					// 记录选择了第几行病历
					int position = wheelView.getCurrentItem();
					tv_serviceReservation_record.setTag(position);
				}
			}
		}
		tv_serviceReservation_record.setText(recordSb.toString());
	}

	/**
	 * Called from the time popup's callback. It shows "date time" as text and keeps the chosen
	 * slot's id as the tag.
	 */
	private void getSelectServiceTime(WheelView dateWheelView, WheelView timeWheelView) {
		String data = dateWheelView.getTextItem();
		String time = timeWheelView.getTextItem();

		try {
			int dateCurrent = dateWheelView.getCurrentItem();
			int timeCurrent = timeWheelView.getCurrentItem();

			// timesList is indexed by date position and then by time position, so it must run
			// parallel to dateList. Any failure, such as an index out of range, shows a toast and
			// keeps the previous selection.
			List<ServiceTimeBean> list = timesList.get(dateCurrent);
			ServiceTimeBean serviceTimeBean = list.get(timeCurrent);
			String id = serviceTimeBean.getId();
			tv_serviceReservation_time.setText(data + " " + time);
			tv_serviceReservation_time.setTag(id);
		} catch (Exception e) {
			showToast("获取时间失败");
			e.printStackTrace();
		}
	}

	/**
	 * 提交
	 */
	private void performPay() {
		// The checks run in the order of the form. The first failure shows a toast and returns
		// before any request is built.
		String mobile = Utility.getTextString(et_serviceReservation_mobile);
		if (TextUtils.isEmpty(mobile) || !Utility.isMobile(mobile)) {
			showToast("默认预留手机号码不正确");
			return;

		}

		String des = Utility.getTextString(et_serviceReservation_des);
		if (TextUtils.isEmpty(des)) {
			showToast("请输入病情描述");
			return;
		}

		String record = Utility.getTextString(tv_serviceReservation_record);
		if (TextUtils.isEmpty(record)) {
			showToast("请选择病历");
			return;
		}
		Object positionObj = tv_serviceReservation_record.getTag();
		if (positionObj == null) {
			showToast("病历获取失败,请重新选择");
			return;
		}
		int position;
		String casesId;
		try {
			// A tag that is not an Integer, or a position past the end of the loaded records, ends
			// here with a prompt to choose again.
			position = (Integer) positionObj;
			CasesBean casesBean = casesBeanList.get(position);
			casesId = casesBean.getId();
		} catch (Exception e) {
			showToast("病历获取失败,请重新选择");
			return;
		}

		String serviceTime = Utility.getTextString(tv_serviceReservation_time);
		String timeId = (String) tv_serviceReservation_time.getTag();
		// The slot counts as chosen only if the text is neither empty nor the select-time
		// placeholder and a slot id tag was set.
		if ((TextUtils.isEmpty(serviceTime) || getText(R.string.select_service_time).equals(serviceTime))
				|| TextUtils.isEmpty(timeId)) {
			showToast("请选择就诊时间");
			return;
		}

		UserBean userBean = mApp.getUserBean();
		String userId = userBean.getId();

		DoctorBean doctorBean = (DoctorBean) getIntent().getSerializableExtra(EXTRA_DOCTOR_BEAN);

		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceName", doctorServiceBean.getName());
		params.put("patientId", userId);
		params.put("docId", doctorId);
		params.put("price", payprice);
		params.put("orderDisc", des);
		params.put("caseId", casesId);
		params.put("serviceInterval", serviceTime);
		params.put("serviceDate", "30");
		params.put("appointmentId", timeId);
		params.put("mobile", mobile);
		params.put("docName", doctorBean.getName());
		if (couponId == null){
			params.put("couponId", "0");
		}else {
			params.put("couponId", couponId);
		}
		// An order id saved by an earlier successful submission overrides the default "0".
		String myorderId=sp.getString("orderId");
		if (!TextUtils.isEmpty(myorderId))
		orderId=myorderId;
		params.put("orderId", orderId);
		requestPost(29, "/hightversion/order/addOrder", params, null, true);
	}

	/**
	 * 页面跳转方法
	 */
	public static void startServiceReservationActivity(Context packageContext, String doctorId, DoctorServiceBean doctorServiceBean, DoctorBean doctorBean) {
		Intent intent = new Intent(packageContext, ServiceReservationActivity.class);
		intent.putExtra(EXTRA_DOCTORSERVICE_BEAN, doctorServiceBean);
		intent.putExtra(EXTRA_DOCTOR_ID, doctorId);
		intent.putExtra(EXTRA_DOCTOR_BEAN, doctorBean);
		packageContext.startActivity(intent);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		switch (key) {
			case 30:
				// Key 30 carries the appointment dates and their slots. A missing list or a status
				// other than "200" shows a toast and caches nothing.
				List<TypeMap<String, Object>> list = JsonHandler.getJson_doc_getDocAppointmentDate(response);
				if (list == null || list.size() < 1) {
					showToast(R.string.request_error);
					break;
				}
				TypeMap<String, Object> map = list.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				if (!"200".equals(status)) {
					showToast(msg);
					break;
				}
				dateList = map.getList("dateList", String.class);
				if (dateList.size() > 0){
					// If timesList comes back empty, no popup appears and no toast is shown.
					timesList = (List<List<ServiceTimeBean>>) map.get("timeList");
					if (timesList.size() > 0){
						PopUtils.showServiceTimePopup(mActivity, getBodyView(), dateList, timesList, new PopUtils.OnSelectServiceTimeListener() {
							@Override
							public void onSelect(WheelView dateWheelView, WheelView timeWheelView) {
								getSelectServiceTime(dateWheelView, timeWheelView);
							}
						});
					}
				} else {
					showToast("暂时没有预约时间");
				}

				break;

			case 16:
				List<TypeMap<String, Object>> list1 = JsonHandler.getJson_patient_getMyCases(response);
				if (list1 == null || list1.size() < 1) {
					showToast(R.string.request_error);
					break;
				}

				TypeMap<String, Object> map1 = list1.get(0);
				String status1 = map1.getString("status");
				String msg1 = map1.getString("msg");
				if (!"200".equals(status1)) {
					showToast(msg1);
					break;
				}

				// The list is cached even when empty, so onClick later shows "no records" without
				// asking again.
				casesBeanList = map1.getList("list", CasesBean.class);
				if (casesBeanList.size() < 1) {
					showToast("暂无病历");
					break;
				}
				showCasesWheelPopup(casesBeanList);
				break;

			case 29:
				List<TypeMap<String, Object>> list2 = JsonHandler.getJson_addOrder(response);
				if (list2 == null || list2.size() < 1) {
					showToast(R.string.request_error);
					break;
				}

				TypeMap<String, Object> map2 = list2.get(0);
				String status2 = map2.getString("status");
				String msg2 = map2.getString("msg");
				if (!"200".equals(status2)) {
					showToast(msg2);
					break;
				}

				// The new order id is saved, so the next performPay sends it instead of "0".
				String id = map2.getString("id");
				sp.setString("orderId",id);
				String docName = map2.getString("docName");
				String price = map2.getString("price");
				String serviceDate = map2.getString("serviceDate");
				String orderNum = map2.getString("orderNum");
				// The time passed to PaymentActivity comes from the on-screen selection, not from
				// the response's serviceDate.
				String serviceTime = Utility.getTextString(tv_serviceReservation_time);
				PaymentActivity.startPaymentActivity(mContext, id, docName, serviceTime, price, orderNum,"视频预约",1);
				MobclickAgent.onEvent(mContext, "pay");
				// The screen closes once payment is opened, so going back does not return to this
				// form.
				finish();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_serviceReservation_record:
				// A null list means records were never loaded, and it triggers the request. An
				// empty loaded list only shows a toast.
				if (casesBeanList == null) {
					UserBean userBean = mApp.getUserBean();
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", userBean.getId());
					requestGet(16, "/patient/getMyCases", params, null, true);
				} else {
					if (casesBeanList.size() < 1) {
						showToast("暂无病历");
						return;
					}
					showCasesWheelPopup(casesBeanList);
				}

				break;
			case R.id.ll_serviceReservation_time:
				// Slots are requested until both lists are cached. If the cached timesList is
				// empty, the tap does nothing.
				if (dateList == null || timesList == null) {
					Map<String, String> params2 = new HashMap<String, String>();
					params2.put("id", doctorId);
					requestGet(30, "/doc/getDocAppointmentDate", params2, null, true);
				} else {
					if (timesList.size() > 0)
					PopUtils.showServiceTimePopup(mActivity, getBodyView(), dateList, timesList, new PopUtils.OnSelectServiceTimeListener() {
						@Override
						public void onSelect(WheelView dateWheelView, WheelView timeWheelView) {
							getSelectServiceTime(dateWheelView, timeWheelView);
						}
					});
				}
				break;
			case R.id.ll_serviceReservation_coupon:
				// The payable amount stored by fillData is read back, falling back to payprice
				// when it is absent.
				String thanslateprice=PreferencesUtils.getString(this, "payprice", payprice);
				CouponActivity.startCouponActivity(mContext, doctorId, doctorServiceBean.getId(), thanslateprice);
				break;
			case R.id.tv_serviceReservation_pay:
				performPay();
				break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in initView and are removed here so they do not outlive
		// the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onClickLaterPayReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onChooseCouponRecevier);
	}

	private class OnChooseCouponRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			CouponBean coupon = (CouponBean) intent.getSerializableExtra("ChoosedCoupon");
			String price = intent.getStringExtra("price");
			String realityprice=intent.getStringExtra("realityprice");
			String couponid=intent.getStringExtra("couponid");
			// realityprice becomes the amount performPay sends, and the "price" extra is shown in
			// the coupon amount view.
			payprice=realityprice;
			couponId=couponid;
			tv_serviceReservation_price_now.setText("合计:￥" + realityprice);
			tv_youhui.setText("￥"+price);
		}
	}

	private class OnClickLaterPayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A later-pay broadcast closes this screen.
			finish();
		}
	}
}
