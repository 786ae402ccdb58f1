/*
 * Lets a patient book a doctor's service. The screen shows the service passed in by the starter
 * intent. It lets the user pick one of their medical records and an appointment slot from wheel
 * popups, then submits an order. Records and slots are fetched on the first tap of their rows
 * (requests 16 and 30), kept in casesBeanList, dateList and timesList, and reused on later taps.
 * Each choice is stored twice on a TextView: as its visible text and as its tag (the list index
 * for the record, the slot id for the time). performPay reads both back, and a successful order
 * response (29) opens the payment screen and closes this one.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.HealthBase.widget.wheelview.WheelView;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CasesBean;
import com.torlato.health4patient.bean.DoctorServiceBean;
import com.torlato.health4patient.bean.ServiceTimeBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceReservationActivity2 extends _BaseActivity {
	/**
	 * Extra keys are written by startServiceReservationActivity and read by initView, fillData and
	 * performPay, so a key changed on one side alone is no longer found.
	 */
	private static final String EXTRA_DOCTORSERVICE_BEAN = "DoctorServiceBean";
	private static final String EXTRA_DOCTOR_ID = "DoctorId";
	private static final String EXTRA_DOCTOR_TYPE = "DoctorType";
	private static final String EXTRA_DOCTOR_NAME = "DoctorName";

	private View ll_serviceReservation_payBody;
	private TextView tv_serviceReservation_remind;
	private DoctorServiceBean doctorServiceBean;
	private EditText et_serviceReservation_des;
	private EditText et_serviceReservation_mobile;
	private String doctorId;
	private String userId;
	/**
	 * Stays null until request 16 succeeds. onClick reads null as "not fetched yet" and an empty
	 * list as "the patient has no records".
	 */
	private List<CasesBean> casesBeanList;
	private List<String> dateList;
	/**
	 * Runs parallel to dateList: timesList.get(i) holds the slots for the date at dateList index
	 * i. That is how getSelectServiceTime turns the two wheel positions into one slot.
	 */
	private List<List<ServiceTimeBean>> timesList;
	private TextView tv_serviceReservation_time;
	private TextView tv_serviceReservation_record;
	private TextView tv_serviceReservation_name;
	private TextView tv_serviceReservation_price;
	private TextView tv_serviceReservation_distance;
	private TextView tv_totalmoney;
	private TextView tv_serviceReservation_type;
	private ImageView iv_image;
	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_service_reservation2);
		setTitleStr("服务预约");
		Intent i = getIntent();
		// fillData dereferences this bean without a null check, so callers must put it in the
		// intent.
		doctorServiceBean = (DoctorServiceBean) i.getSerializableExtra(EXTRA_DOCTORSERVICE_BEAN);
		doctorId = i.getStringExtra(EXTRA_DOCTOR_ID);

		// Views must be looked up before fillData writes into them.
		findViews();

		fillData(doctorServiceBean);


	}


	/***
	 * 查找控件
	 */
	private void findViews() {


		View tv_serviceReservation_pay=findViewById(R.id.tv_serviceReservation_pay);
		View ll_serviceReservation_record = findViewById(R.id.ll_serviceReservation_record);
		tv_serviceReservation_record = (TextView) findViewById(R.id.tv_serviceReservation_record);
		View ll_serviceReservation_time=findViewById(R.id.ll_serviceReservation_time);
		tv_serviceReservation_time = (TextView) findViewById(R.id.tv_serviceReservation_time);
		et_serviceReservation_mobile = (EditText) findViewById(R.id.et_serviceReservation_mobile);

		tv_serviceReservation_name = (TextView) findViewById(R.id.tv_serviceReservation_name);
		tv_serviceReservation_price = (TextView) findViewById(R.id.tv_serviceReservation_price);

		et_serviceReservation_des = (EditText) findViewById(R.id.et_serviceReservation_des);
		// Each editable field gets its own watcher instance bound to that same field.
		FilterExpressionWatcher f1 = new FilterExpressionWatcher(et_serviceReservation_mobile);
		et_serviceReservation_mobile.addTextChangedListener(f1);
		
		FilterExpressionWatcher f2 = new FilterExpressionWatcher(et_serviceReservation_des);
		et_serviceReservation_des.addTextChangedListener(f2);

		tv_serviceReservation_remind = (TextView) findViewById(R.id.tv_serviceReservation_remind);
		ll_serviceReservation_payBody = findViewById(R.id.ll_serviceReservation_payBody);
		tv_serviceReservation_type=(TextView)findViewById(R.id.tv_serviceReservation_type);
		tv_serviceReservation_distance=(TextView)findViewById(R.id.tv_serviceReservation_distance);
		iv_image=(ImageView)findViewById(R.id.iv_image);
		tv_totalmoney=(TextView)findViewById(R.id.tv_totalmoney);
		// The activity is the click listener for the distance, pay, record and time views, and
		// onClick dispatches on the view id.
		findViewById(R.id.ll_serviceReservation_distance).setOnClickListener(this);
		
		tv_serviceReservation_pay.setOnClickListener(this);
		ll_serviceReservation_record.setOnClickListener(this);
		ll_serviceReservation_time.setOnClickListener(this);
	}

	/***
	 * 填写初始数据
	 *
	 * @param serviceBean
	 */
	private void fillData(DoctorServiceBean serviceBean) {
		// Pre-fills the logged-in user's number. The user may edit it, and performPay validates
		// whatever is in the field at submit time.
		UserBean user=mApp.getUserBean();
		String phoneNum=user.getMobile();
		et_serviceReservation_mobile.setText(phoneNum);
		// The type extra picks the icon and the label. Any value other than the two compared
		// strings, including null, falls into the last branch.
		String type=getIntent().getStringExtra(EXTRA_DOCTOR_TYPE);
		if("健康课程".equals(type)){
			iv_image.setImageResource(R.drawable.doctor_class);
			tv_serviceReservation_type.setText("服务时长");
		}else if("图文咨询".equals(type)){
			iv_image.setImageResource(R.drawable.doctor_board);
			tv_serviceReservation_type.setText("留言数量");
		}else{
			iv_image.setImageResource(R.drawable.order_video);
			tv_serviceReservation_type.setText("服务时长");
		}
		tv_serviceReservation_name.setText(serviceBean.getName());
		// Example: unit "次" and price "50" give "30分钟/次  50元".
		String price = String.format("30分钟/%s  %s元", serviceBean.getUnit(), serviceBean.getPrice());
		tv_serviceReservation_price.setText(price);


	}


	/**
	 * 距离
	 * @param list
	 */
	private void showNumberWheelPopup(List<CasesBean> list) {
		// Uses the same popup path as record picking, but the result and its wheel index go to the
		// distance text view.
		PopUtils.showWheelPopup(mActivity, getBodyView(), new PopUtils.OnSaveListener() {

			@Override
			public void onSave(LinearLayout wheelViewParent) {
				getSelectRecord(wheelViewParent, tv_serviceReservation_distance);

			}
		}, list);
	}
	
	/***
	 * 选择我的病历
	 *
	 * @param list
	 */
	private void showCasesWheelPopup(List<CasesBean> list) {
		PopUtils.showWheelPopup(mActivity, getBodyView(), new PopUtils.OnSaveListener() {

			@Override
			public void onSave(LinearLayout wheelViewParent) {
				getSelectRecord(wheelViewParent, tv_serviceReservation_record);

			}
		},list );
	}

	/***
	 * 获取选择后的值
	 */
	private void getSelectRecord(LinearLayout wheelViewParent, TextView tv) {
		// Joins the shown text of every WheelView child in order and writes it to tv. Each wheel
		// also overwrites tv's tag with its current index, so with several wheels the last wheel's
		// index is kept. A null parent clears the text to "" and leaves the tag unchanged.
		StringBuilder sb = new StringBuilder();
		if(null!=wheelViewParent){
			int count = wheelViewParent.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = wheelViewParent.getChildAt(i);
				if (view instanceof WheelView) {
					WheelView wv = (WheelView) view;
					String wheelStr = wv.getTextItem();
					sb.append(wheelStr);
					int position=wv.getCurrentItem();
					// For the record view, performPay later reads this tag as an index into
					// casesBeanList.
					tv.setTag(position);
				}
			}
		}
		tv.setText(sb.toString());
	}



	/***
	 * 获取选择后的值
	 *
	 * @param dateWheel
	 * @param timeWheel
	 */
	private void getSelectServiceTime(WheelView dateWheel, WheelView timeWheel) {
		// Maps the two wheel positions into timesList. For example, date position 1 and time
		// position 2 pick timesList.get(1).get(2), and that slot's id becomes the tag. Text and
		// tag are set only after the lookup succeeds; otherwise a toast appears and the previous
		// choice remains.
		String dateStr = dateWheel.getTextItem();
		String timeStr = timeWheel.getTextItem();
		try {
			int datePosition = dateWheel.getCurrentItem();
			int timePosition = timeWheel.getCurrentItem();
			List<ServiceTimeBean> appointtimelist = timesList.get(datePosition);
			ServiceTimeBean serviceTimeBean = appointtimelist.get(timePosition);
			String serviceTimeId = serviceTimeBean.getId();
			tv_serviceReservation_time.setText(dateStr + " " + timeStr);
			tv_serviceReservation_time.setTag(serviceTimeId);
		} catch (Exception e) {
			showToast("获取时间失败");
			e.printStackTrace();
		}

	}

	/***
	 * 预定支付
	 */

	private void performPay() {

			// Checks run in order, and the first failing one shows a toast and returns before any
			// request is built.
			String phone = Utility.getTextString(et_serviceReservation_mobile);
			if (TextUtils.isEmpty(phone) ||! Utility.isMobile(phone)) {
				showToast("默认预留手机号码不正确");
				return;
			}
			String des = Utility.getTextString(et_serviceReservation_des);
			if (TextUtils.isEmpty(des)) {
				showToast("请输入病情描述");
				return;
			}

		String caseTitle = Utility.getTextString(tv_serviceReservation_record);
			if (TextUtils.isEmpty(caseTitle)) {
				showToast("请选择病历");
				return;
			}
			// Text alone is not enough, because the order needs the record id. The tag is only set
			// when a record is chosen through the popup.
			Object caseobject = tv_serviceReservation_record.getTag();
			if (null == caseobject) {
				showToast("病历获取失败,请重新选择");
				return;
			}
			int positioncase;
			String caseId="";
			try {
				// A tag that is not an Integer, or an index outside casesBeanList, ends in the
				// catch below.
				positioncase = (Integer) caseobject;
				CasesBean casesBean = casesBeanList.get(positioncase);
				caseId = casesBean.getId();
			} catch (Exception e) {
				showToast("病历获取失败,请重新选择");
				return;
			}

			String serviceTime = Utility.getTextString(tv_serviceReservation_time);
			String timeId = (String) tv_serviceReservation_time.getTag();
			// Rejects an empty time, the select_service_time prompt still showing, or a time
			// without a slot id tag.
			if (TextUtils.isEmpty(serviceTime) || getText(R.string.select_service_time).equals(serviceTime) || TextUtils.isEmpty(timeId)) {
				showToast("请选择就诊时间");
				return;
			}

			UserBean user = mApp.getUserBean();
			String patientId = user.getId();
			String name=getIntent().getStringExtra(EXTRA_DOCTOR_NAME);
			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceName", doctorServiceBean.getName());
			params.put("patientId", patientId);
			params.put("docId", doctorId);
			params.put("price", doctorServiceBean.getPrice());
			params.put("orderDisc", des);
			params.put("caseId",caseId);
			//服务时间
			params.put("serviceInterval", serviceTime);
			params.put("serviceDate", "30");
			params.put("appointmentId",timeId);
			params.put("mobile",phone);
			params.put("docName",name);
			// Flag 29 routes this submission's response to the matching branch of
			// dispatcherResponse.
			requestPost(29, "/hightversion/order/addOrder", params, null, true);


	}

	/*** 服务预约入口
	 * @param context
	 * @param doctorid
	 * @param bean
	 * @param name
	 * @param type
	 */
	public static void startServiceReservationActivity(Context context, String doctorid, DoctorServiceBean bean, String name,
			String type) {
		Intent intent = new Intent(context, ServiceReservationActivity2.class);
		intent.putExtra(EXTRA_DOCTORSERVICE_BEAN, bean);
		intent.putExtra(EXTRA_DOCTOR_ID, doctorid);
		intent.putExtra(EXTRA_DOCTOR_NAME, name);
		intent.putExtra(EXTRA_DOCTOR_TYPE, type);
		context.startActivity(intent);

	}

	@Override
	protected void dispatcherResponse(int taskflag, JSONObject jsonObject, Bundle bundle) {
		// The taskflag tells which request answered. Each branch takes the first parsed map,
		// treats status "200" as success and otherwise shows the server's msg.
		List<TypeMap<String, Object>> mapList = null;
		TypeMap<String, Object> replayMap = null;
		String status="";
		String msg="";
		switch (taskflag) {
		case 16:
			 mapList=JsonHandler.getJson_patient_getMyCases(jsonObject);
			 if(null==mapList||mapList.size()<1){
				 showToast(R.string.request_error);
					return;
			 }
			 log.info(mapList.toString());
			 replayMap = mapList.get(0);
			status = replayMap.getString("status");
			msg=replayMap.getString("msg");
			if("200".equals(status)){
				// Caching the list means later taps skip the request. An empty list is cached too,
				// so onClick then reports no records without fetching again.
				casesBeanList=replayMap.getList("list", CasesBean.class);
				if(casesBeanList.size()<1){
					showToast("暂无病历");
					return ;
				}
				showCasesWheelPopup(casesBeanList);
			}else{
				showToast(msg);
			}

			break;

		
		case 30:
			mapList=JsonHandler.getJson_doc_getDocAppointmentDate(jsonObject);
			if(null==mapList||mapList.size()<1){
				showToast(R.string.request_error);
				return ;
			}
			 log.info(mapList.toString());
			 replayMap = mapList.get(0);
			 status = replayMap.getString("status");
			 msg=replayMap.getString("msg");
			if("200".equals(status)){
				dateList=replayMap.getList("dateList", String.class);
				// With no dates, timesList is not assigned here, so the next tap on the time row
				// fetches again. With dates but an empty timesList, no popup is shown.
				if(dateList.size()>0){
				// The cast relies on the parsed map holding one slot list per date under
				// "timeList", in the same order as dateList.
				timesList=(List<List<ServiceTimeBean>>) replayMap.get("timeList");
				if(timesList.size()>0){
					PopUtils.showServiceTimePopup(mActivity, getBodyView(), dateList, timesList, new PopUtils.OnSelectServiceTimeListener() {
						@Override
						public void onSelect(WheelView dateWheelView, WheelView timeWheelView) {
							getSelectServiceTime(dateWheelView, timeWheelView);
						}
					});
				}
				}else{
					showToast("暂时没有预约时间");
				}
			}else{
				showToast(msg);
			}
			break;

		case 29:
			mapList = JsonHandler.getJson_addOrder(jsonObject);
			if (null == mapList || mapList.size() < 1) {
				showToast(R.string.request_error);
				return;
			}
			log.info(mapList.toString());
			replayMap = mapList.get(0);
			status = replayMap.getString("status");
			msg = replayMap.getString("msg");
			if ("200".equals(status)) {
				String orderId=replayMap.getString("id");
				String doctorName=replayMap.getString("docName");
				String fee=replayMap.getString("price");
				String serviceDate=replayMap.getString("serviceDate");
				// The time passed to payment is the text on screen, not a value from the response.
				String serviceTime = Utility.getTextString(tv_serviceReservation_time);
				String orderNum=replayMap.getString("orderNum");
				PaymentActivity.startPaymentActivity(mContext,orderId,doctorName,serviceTime,fee,orderNum,"视频预约",1);
				// Finishing means Back from the payment screen does not return to this form.
				finish();

			} else {
				showToast(msg);
			}
			break;
		}


	}

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
			case R.id.ll_serviceReservation_record:
				// On the first tap only the request is sent; its response branch opens the popup
				// itself.
				if(null==casesBeanList){
				 	UserBean user = mApp.getUserBean();
					Map<String, String> params = new HashMap<String, String>();
					String patientId = user.getId();
					params.put("id", patientId);
					requestGet(16, "/patient/getMyCases", params, null,true);
					return;
				}
				if(casesBeanList.size()<1){
					showToast("暂无病历");
					return ;
				}
				showCasesWheelPopup(casesBeanList);
				
				break;
				
			case R.id.ll_serviceReservation_time:
				// A missing list of either kind triggers a fetch, and the response branch shows
				// the popup.
				if(null==dateList||null==timesList){
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", doctorId);
					requestGet(30, "/doc/getDocAppointmentDate", params, null,true);
					
					return;
				}
				if(timesList.size()>0){
					PopUtils.showServiceTimePopup(mActivity, getBodyView(), dateList, timesList, new PopUtils.OnSelectServiceTimeListener() {
						@Override
						public void onSelect(WheelView dateWheelView, WheelView timeWheelView) {
							getSelectServiceTime(dateWheelView, timeWheelView);
						}
					});
				}

				break;
				
		case R.id.tv_serviceReservation_pay:
			performPay();
			break;
			
		case R.id.ll_serviceReservation_distance:
			// Builds a one-item list in code and shows it in the wheel popup that writes to the
			// distance text.
			List<CasesBean> servicenum=new ArrayList<CasesBean>();
			CasesBean a1=new CasesBean();
			a1.setTitle("哈哈哈");
			a1.setDesciption("呵呵呵");
			servicenum.add(a1);
			showNumberWheelPopup(servicenum);
			break;

		}
	}

}
