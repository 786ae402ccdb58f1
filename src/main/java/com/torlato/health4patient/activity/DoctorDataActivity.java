/*
 * Shows a doctor's profile and service list, and lets the patient follow the doctor and book or
 * buy a service. Requests go out through requestGet/requestPost with an integer key, and
 * dispatcherResponse routes each reply by that key. The doctor-info reply sets the follow-button
 * state and the isneed flag, and setYuYue copies that flag onto every service bean for the
 * adapter. Tapping follow asks whether the doctor needs a check (81), then either adds the doctor
 * (80) or opens a form whose result comes back as request code 1000. Ordering either opens the
 * reservation screen or creates an order (95) that leads to payment.
 */
package com.torlato.health4patient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.StorageUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.adapter.DoctorServicesAdapter;
import com.torlato.health4patient.base.StatusBean;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.AddCheck;
import com.torlato.health4patient.bean.DoctorBean;
import com.torlato.health4patient.bean.DoctorServiceBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.AndroidUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DoctorDataActivity extends _BaseActivity implements DoctorServicesAdapter.OnOrderListener, OnClickListener {
	/**
	 * Key under which the launcher stores the doctor id; initView reads it back.
	 */
	private static final String EXTRA_DOCTOR_ID = "DoctorId";

    private ImageView riv_doctor_head;
	private TextView tv_doctor_name, tv_doctor_title;
    private TextView tv_doctor_department, tv_doctor_hospital;
    private TextView tv_doctorData_des;
	ListView lv_doctorData_services;

	private List<DoctorServiceBean> doctorServiceList = new ArrayList<DoctorServiceBean>();
	private DoctorServicesAdapter doctorServicesAdapter;

    private DoctorBean doctorBean;
	private ImageLoader imageLoader;
	private String doctorId;
	
	public static void startDoctorDataActivity(Context packageContext, String doctorId) {
		Intent intent = new Intent(packageContext, DoctorDataActivity.class);
		intent.putExtra(EXTRA_DOCTOR_ID, doctorId);
		packageContext.startActivity(intent);
	}

	@Override
	protected void initView() {
		// The layout must be inflated before findViews, which looks up these views and attaches
		// the adapter.
		inflateLaout(R.layout.ac_doctor_data);
		setTitleStr("医生私人工作室");
		imageLoader = ImageLoader.getInstance();
		findViews();
		doctorId = getIntent().getStringExtra(EXTRA_DOCTOR_ID);
		// If loading fails, userBean stays null and the doctor-info request below is skipped.
		try {
			userBean= (UserBean) StorageUtils.load(this, "UserInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Needs userBean loaded above, since its id is sent as patientId; without a stored user
		// the info is not asked for, so ordering and following stay closed.
		if (userBean != null) {
			Map<String,String> docInfoParams=new HashMap<String,String>();
			docInfoParams.put("docId",doctorId);
			docInfoParams.put("patientId",userBean.getId());
			// Key 78 routes the reply to setDocorInfo.
			requestGet(78,"/hightversion/patient/getDoctorInfo",docInfoParams,null,true);
		}

		Map<String,String> docServicesParams=new HashMap<String,String>();
		docServicesParams.put("id",doctorId);
		// The services request goes out even without a stored user. Replies to 78 and 15 can
		// arrive in either order, so both handlers call setYuYue with the current isneed.
		requestGet(15, "/hightversion/patient/getDocServices", docServicesParams, null, false);
	}
	
	/**
	 * 关注提示的底部视图
	 */
	FootView footView;

    ImageView iv_guanzhu;
	private void findViews() {	
		
		iv_guanzhu=(ImageView)findViewById(R.id.iv_guanzhu);
        riv_doctor_head = (ImageView)findViewById(R.id.riv_doctor_head);
		tv_doctor_name = (TextView)findViewById(R.id.tv_doctor_name);
		tv_doctor_title = (TextView)findViewById(R.id.tv_doctor_title);
		tv_doctor_department = (TextView)findViewById(R.id.tv_doctor_department);
		tv_doctor_hospital = (TextView)findViewById(R.id.tv_doctor_hospital);
		tv_doctorData_des = (TextView)findViewById(R.id.tv_doctorData_des);
		lv_doctorData_services = (ListView)findViewById(R.id.lv_doctorData_services);
		//设置可分配条目间的间距
		lv_doctorData_services.setDividerHeight(AndroidUtils.dp(mContext, 8));
		// The footer hint stays while the doctor is not followed. It is removed when the audit
		// status is "1", when a follow succeeds, or when the form result reports the button
		// hidden.
		footView = new FootView(mContext);
		lv_doctorData_services.addFooterView(footView);
		
		// The adapter gets the same list instance that case 15 clears and refills, so
		// notifyDataSetChanged is enough to show new items.
		doctorServicesAdapter = new DoctorServicesAdapter(mAppContext, doctorServiceList,this);
		lv_doctorData_services.setAdapter(doctorServicesAdapter);
		iv_guanzhu.setOnClickListener(this);

	}

	/**
	 * A FrameLayout holding one centred, single-line grey text, used as the list footer.
	 */
	private class FootView extends FrameLayout {
		
		public FootView(Context context) {
			super(context);
			TextView tv = new TextView(context);
			tv.setSingleLine();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setTextColor(getResources().getColor(R.color.text_grey));
			tv.setBackgroundColor(Color.parseColor("#f3f3f3"));
			tv.setPadding(0, AndroidUtils.dp(mContext, 8), 0, AndroidUtils.dp(mContext, 8));
			tv.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
			addView(tv);
			
			tv.setText("成功关注该医生后即可享受一对一的特需视频服务");
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * 显示医生信息
	 */
	public void setDocorInfo(JSONObject response){
		// Expects the first map to carry status, msg and bean. A null or empty list shows the
		// generic request error.
		List<TypeMap<String, Object>> list = JsonHandler.getJson_doc_getDocInfo(response);
		if (list != null && list.size() >= 1) {
			TypeMap<String, Object> map = list.get(0);
			String status = map.getString("status");
			String msg = map.getString("msg");
			if ("200".equals(status)) {
			    doctorBean = map.getBean("bean", DoctorBean.class);
			    String photo = doctorBean.getPhoto();
				if (!TextUtils.isEmpty(photo)) {
					imageLoader.displayImage(photo, riv_doctor_head);
				}
				tv_doctor_name.setText(doctorBean.getName());
				tv_doctor_title.setText(doctorBean.getJobtitleName());
				tv_doctor_department.setText(doctorBean.getDeparName());
				tv_doctor_hospital.setText(doctorBean.getHospitalName());
				tv_doctorData_des.setText(doctorBean.getIntroduction());
				String auditstatus = doctorBean.getAuditStatus();
				doctorBean.getNeedCheck();

				// Audit "2" (pending) shows the wait drawable, keeps services locked and makes
				// taps inert. "1" (followed) hides the button and footer and unlocks services. Any
				// other value shows the plus drawable and enables taps. A null status leaves the
				// flags and services untouched.
				if (auditstatus!=null){
					if (auditstatus.equals("2")){
						isneed=true;
						iv_guanzhu.setVisibility(View.VISIBLE);
						iv_guanzhu.setBackgroundResource(R.drawable.guanzhu_wait1);
						isguanzhu=false;
						// isShowDialog is set only by a follow tap, and is cleared here so the
						// pending dialog appears once.
						if (isShowDialog){
							showAgreeDialog("确定","请求发送成功，请耐心等待医生同意");
							isShowDialog=false;
						}

					}else if (auditstatus.equals("1")){
						iv_guanzhu.setVisibility(View.GONE);
						lv_doctorData_services.removeFooterView(footView);
						isneed=false;
					}else {
						isneed=true;
						iv_guanzhu.setVisibility(View.VISIBLE);
						iv_guanzhu.setBackgroundResource(R.drawable.guanzhu_jia);
						isguanzhu=true;
					}
					setYuYue(isneed);
				}
			} else {
				showToast(msg);
			}
		}else {
			showToast(R.string.request_error);
		}
	}

	/**
	 * isneed is true while the patient is not an accepted follower. It is stored on each service
	 * as the string "true" or "false".
	 */
	boolean isneed=false;
	public void setYuYue(boolean isneed){
		// With an empty list nothing is marked and the adapter is not notified. Case 15 calls this
		// again after filling the list, so services that arrive later still get the flag.
		if( doctorServiceList!=null && doctorServiceList.size()>0){
			for (int i =0;i<doctorServiceList.size();i++){
				DoctorServiceBean doctorServiceBean = doctorServiceList.get(i);
				if (isneed){
					doctorServiceBean.setIsneed("true");
				}else {
					doctorServiceBean.setIsneed("false");
				}
			}
			doctorServicesAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {
		// Keys pair with the requests: 78 doctor info, 15 services, 81 need-check, 80 add doctor,
		// 95 create order.
		switch (key) {
			case 78:
				setDocorInfo(response);
				break;
			case 14:
				setDocorInfo(response);
				break;
			case 80: {
				//添加医生的结果
				StatusBean addMyDoc = JsonHandler.addDoctorNew(response);
				String status = addMyDoc.getStatus();
				// Status "1" means the follow took effect at once, so the button goes, services
				// unlock, a dialog confirms and the footer is dropped. "2" and "0" leave the
				// button in the wait state with taps disabled. Other statuses change nothing.
				if ("1".equals(status)){
					iv_guanzhu.setVisibility(View.GONE);
					setYuYue(false);
					showAgreeDialog("好","关注成功！您可以预约我的特需视频啦~");
					lv_doctorData_services.removeFooterView(footView);

				}
				if ("2".equals(status)||"0".equals(status)){
					isguanzhu=false;
					iv_guanzhu.setBackgroundResource(R.drawable.guanzhu_wait1);
				}

			}
			break;
			case 81:{
				AddCheck addcheck = JsonHandler.getAddcheck(response);
				String needCheck = addcheck.getNeedcheck();
				// needCheck "0" adds the doctor directly through key 80. "1" opens a form for
				// request code 1000, handled in onActivityResult. Any other value does nothing.
				if ("0".equals(needCheck)){
					addDoctor();
				}
				if ("1".equals(needCheck)){
					Intent in = new Intent(this,AddDoctorFromInterface.class);
					in.putExtra("docId",doctorId);
					startActivityForResult(in,1000);
				}

			}

			break;
			case 15: {
				List<TypeMap<String, Object>> list = JsonHandler.getJson_getDocServices(response);
				if (list != null && list.size() >= 1) {
					TypeMap<String, Object> map = list.get(0);
					String status = map.getString("status");
					String msg = map.getString("msg");
					if ("200".equals(status)) {
						List<DoctorServiceBean> doctorServiceList2 = map.getList("list", DoctorServiceBean.class);
						// The freshly parsed beans carry no flag, so setYuYue reapplies the
						// current isneed after the refill.
						this.doctorServiceList.clear();
						this.doctorServiceList.addAll(doctorServiceList2);
						setYuYue(isneed);
					} else {
						showToast(msg);
					}
				} else {
					showToast(R.string.request_error);
				}
			}
			break;
		case 95:
			List<TypeMap<String, Object>> list2 = JsonHandler.getJson_getCreateHYHorder(response);
			if (list2 != null && list2.size() >= 1) {
				TypeMap<String, Object> map = list2.get(0);
				String status = map.getString("status");
				String msg = map.getString("msg");
				if ("200".equals(status)) {
					String money = map.getString("price");
					String orderNum = map.getString("orderNum");
					String orderId = map.getString("id");
					String orderStatus = map.getString("orderStatus");
					// doctorBean is non-null here because OnOrder refuses to order without it. The
					// trailing 3 and the label are passed through to the payment screen.
					PaymentActivity.startPaymentActivity(mContext, orderId, doctorBean.getName(), "", money, orderNum, "视频预约", 3);
				} else {
					showToast(msg);
				}
			} else {
				showToast(R.string.request_error);
			}
			
			break;
		default:
			break;
		}
	}
	
	public void showDailog(){
	}
	boolean isguanzhu=false;
	UserBean userBean=null;
	boolean isShowDialog=false;
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()){
			case R.id.iv_guanzhu:

				// Only the plus-drawable state (isguanzhu true) starts the follow flow. In the
				// wait state, taps are ignored.
				if (isguanzhu){
					isDoctorOpen();
					isShowDialog=true;
				}
				break;
		}
	}

	/**
	 * 判断是否需要认证
	 */
	public void isDoctorOpen(){
		Map<String,String> params=new HashMap<String,String>();
		params.put("docId",doctorId);
		requestGet(81,"/hightversion/doctor/getDocNeedCheckInfo",params,null,true);
	}

	/**
	 * 添加医生
	 */
	public void addDoctor(){
		// Uses the app-wide user from mApp, not the userBean loaded from storage in initView.
		UserBean userBean = mApp.getUserBean();
		Map<String,String> params=new HashMap<String,String>();
		params.put("id",userBean.getId());
		params.put("docId",doctorId);
		params.put("defaultMsg","");
		requestPost(80,"/hightversion/patient/addMyDoc",params,null,true);
	}

	/**
	 * 接收认证返回的值
	 * @param requestcode
	 * @param responsecode
	 * @param intent
	 */
	@Override
	protected void onActivityResult(int requestcode, int responsecode, Intent intent) {
		super.onActivityResult(requestcode, responsecode, intent);
		// 1000 matches the form started from case 81. A null intent changes nothing. A missing
		// isvisible extra defaults to true, which puts the button in the wait state.
		if (requestcode == 1000) {
			if (intent != null) {
				boolean isvisible = intent.getBooleanExtra("isvisible", true);
				if (!isvisible) {
					iv_guanzhu.setVisibility(View.GONE);
					setYuYue(false);
					lv_doctorData_services.removeFooterView(footView);
				}
				if (isvisible) {
					isguanzhu=false;
					iv_guanzhu.setBackgroundResource(R.drawable.guanzhu_wait1);
				}
			}
		}
	}

	@Override
	public void OnOrder(int position) {
		// doctorBean is set only by a successful info reply, which itself needs a stored user.
		// Without it, ordering is refused.
		if (doctorBean == null) {
			showToast("未获取到医生信息");
			return;
		}
		
		DoctorServiceBean doctorServiceBean = doctorServiceList.get(position);
		// Type "0" (video) goes to the reservation screen. Other types create an order at once
		// through key 95.
		if (doctorServiceBean.getType().equals("0")) {
			//视频预约
			ServiceReservationActivity.startServiceReservationActivity(mContext, doctorId, doctorServiceBean, doctorBean);
		} else {
			//提交服务订单
			requestCreateOrderToPay(doctorServiceBean);
		}
		// Logged for every order tap that passes the null check, whatever the service type.
		MobclickAgent.onEvent(mContext, "arrange_video");
	}
	
	public void requestCreateOrderToPay(DoctorServiceBean doctorServiceBean) {
		UserBean userBean = mApp.getUserBean();
		Map<String,String> params=new HashMap<String,String>();
		params.put("serviceId",doctorServiceBean.getId());
		params.put("patientId",userBean.getId());
		params.put("docId",doctorId);
		params.put("price",doctorServiceBean.getPrice());
		params.put("name",userBean.getName());
		// An empty address is sent as "0", and the coupon is fixed at "0". price and realPrice are
		// both the service price, so no discount is applied.
		params.put("address",TextUtils.isEmpty(userBean.getAddress())?"0":userBean.getAddress());
		params.put("couponId","0");
		params.put("phone",userBean.getMobile());
		params.put("realPrice",doctorServiceBean.getPrice());
		params.put("type",doctorServiceBean.getType());
		requestPost(95, "/hightversion/order/createOrder", params, null, true);
}
	
	public void showAgreeDialog(String btnText, String tvPopText) {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_query, null);
		TextView tvBtn = (TextView) view.findViewById(R.id.tv_pop_btn);
		TextView tvPText = (TextView) view.findViewById(R.id.tv_pop_text);
		tvBtn.setText(btnText);
		tvPText.setText(tvPopText);
		tvPText.setTextColor(getResources().getColor(R.color.text_grey));
		
		// setContentView is called after show(), because AlertDialog installs its own layout when
		// shown and would replace a view set earlier.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		tvBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only closes the dialog; the dialog triggers no other action.
				dialog.dismiss();
			}
		});
	}
	
}
