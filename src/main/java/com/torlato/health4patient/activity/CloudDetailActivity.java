/*
 * Shows the details of one booked cloud-class order and lets the patient cancel it, pay for it, or
 * follow the lecturing doctor. initView reads the class id, order id and pay status from the
 * intent, binds the views, registers a refresh receiver and requests the detail. Every server
 * reply comes back through dispatcherResponse, tagged with the integer key that was passed to
 * requestGet or requestPost: 93 is the detail, 94 is a cancel, 81 is the follow check and 80 is
 * the follow itself. Broadcasts tell the list screens to refresh, and an incoming refresh
 * broadcast loads the detail again.
 */
package com.torlato.health4patient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.CloudDetail;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Relies on _BaseActivity for the layout, title bar, request helpers, mApp and mContext, and for
 * routing server replies to dispatcherResponse.
 */
@SuppressLint("SimpleDateFormat") public class CloudDetailActivity extends _BaseActivity { 
	
	TextView tv_title,tv_docjobtitle,tv_docdepartment,tv_hospitalname,tv_username,tv_tel,tv_wx,tv_shut,tv_orderquestion_title;
	TextView tv_ordernum,tv_ordertime,tv_orderaddress,tv_orderfee,tv_orderpaystatus,tv_question;
	TextView tv_detailcancle,tv_detailpay,tv_docname,tv_guanzhu;
	LinearLayout ll_myquestion,ll_bottom,ll_bottomimage;
	RelativeLayout rl_orderpaysstatus;
	ImageView iv_1,iv_2,iv_3;
	RoundImageView iv_dochead;
    ImageLoader imageloader;
    CloudDetail bean;
    /**
     * paystatus is sent as payStatus in every detail request and is replaced by each detail reply,
     * so a later refresh carries the latest value from the server.
     */
    String orderid,doctorId,paystatus,classid,canclestatus;
    /**
     * When true, cancelling or leaving this screen broadcasts "com.health.cloudlist"; it defaults
     * to false if the extra is absent.
     */
    boolean isfromcloud;
    /**
     * Shown when the order is cancelled, awaiting payment, or has neither a question nor pictures
     * to display.
     */
    View placeholder;
	@Override
	protected void initView() {
		// The layout must be inflated before findViews, which looks up every view in it.
		inflateLaout(R.layout.cloud_item);
		setTitleStr("预约详情");
		imageloader = ImageLoader.getInstance();
		// The extras must be read before getCloudDetail, which sends classid, orderid and the
		// paystatus field.
		classid = getIntent().getStringExtra("id");
		canclestatus = getIntent().getStringExtra("canclestatus");
		isfromcloud = getIntent().getBooleanExtra("isfromcloud", false);
		paystatus = getIntent().getStringExtra("paystatus");
		orderid = getIntent().getStringExtra("orderid");
		findViews();
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerRecriver();
		getCloudDetail(classid, orderid);
	}

	@Override
	protected void dispatcherResponse(int key, JSONObject response, Bundle takeBundle) {

		// Each case matches the first argument of the request that produced the reply.
		switch (key) {
		case 93://获取预约详情
			Log.e("ht", "云课堂详情返回："+response.toString());
			// If the parse returns null, no view is updated.
			bean = JsonHandler.cloudDetail(response);
			if (bean != null){
			    doctorId = bean.getDocId();
			    tv_title.setText("讲课主题:"+bean.getClassTitle());
			    tv_docname.setText(bean.getDocname());
			    tv_wx.setText(bean.getWxAccount());
			    tv_tel.setText(bean.getMobile());
			    tv_hospitalname.setText(bean.getHospitalName());
			    tv_docjobtitle.setText(bean.getDocJobTitle());
			    tv_docdepartment.setText(bean.getDeparName());
			    String s=bean.getClassStartTime();
			    paystatus = bean.getPayStatus();
			    String canclestatus = bean.getCancelStatus();
			    stringToDate(s);
			    tv_ordertime.setText(bean.getAlltime());
			    tv_orderaddress.setText(bean.getMode());
			    String prices = bean.getPrice();
			    // An empty price shows a bare "0"; otherwise the unit is appended, so "30" becomes
			    // "30元".
			    tv_orderfee.setText(TextUtils.isEmpty(prices) ? "0":prices+"元");
			    tv_orderpaystatus.setText(bean.getBeginTime());
			    // Cancel status "0" with pay status "0" hides the pay-status row and shows the
			    // cancel/pay bar and the placeholder. Cancel "0" with any other pay status hides
			    // the bar. Any cancel status other than "0" hides the bar and shows the closed
			    // label and the placeholder.
			    if (canclestatus.equals("0")){
			    	if (paystatus.equals("0")){
			    		rl_orderpaysstatus.setVisibility(View.GONE);//待支付
			    		ll_bottom.setVisibility(View.VISIBLE);
			    		placeholder.setVisibility(View.VISIBLE);
			    	}else {
						ll_bottom.setVisibility(View.GONE);//失败/已支付
					}
			    }else {
			    	ll_bottom.setVisibility(View.GONE);//已取消
			    	tv_shut.setVisibility(View.VISIBLE);
			    	placeholder.setVisibility(View.VISIBLE);
				}
			    tv_username.setText(bean.getPatientname());
			    tv_ordernum.setText(bean.getOrderNum());
			    String auditstatus = bean.getAuditStatus();
			    // The follow button is shown only when the audit status is "0".
			    if (auditstatus.equals("0"))
			    	tv_guanzhu.setVisibility(View.VISIBLE);
				else
					tv_guanzhu.setVisibility(View.GONE);
			    String docphoto = bean.getDocphoto();
			    if (!TextUtils.isEmpty(docphoto)){
			    	// The photo value from the bean is appended to the image server base returned
			    	// by UrlsBase.server.
			    	String photo =UrlsBase.server("http://picture.example") +docphoto ;
			    	imageloader.displayImage(photo, iv_dochead);
			    }
			    String pic1 = bean.getPic1();
			    String pic2 = bean.getPic2();
			    String pic3 = bean.getPic3();
			    String myquestion = bean.getAskQuestion();
			    boolean picexist = false;
			    // picexist is true if at least one of the three picture URLs is non-empty.
			    if (!TextUtils.isEmpty(pic1)||!TextUtils.isEmpty(pic2)||!TextUtils.isEmpty(pic3)){
			    	picexist = true;
			    }else {
			    	picexist =false;
				}
			    if (!TextUtils.isEmpty(myquestion)){
			    	tv_question.setText(myquestion);
			    }else {
			    	tv_question.setVisibility(View.GONE);
				}
			    if (picexist){
				    if (!TextUtils.isEmpty(pic1)){
				    	imageloader.displayImage(pic1, iv_1);
				    }
				    if (!TextUtils.isEmpty(pic2)){
				    	imageloader.displayImage(pic2, iv_2);
				    }
				    if (!TextUtils.isEmpty(pic3)){
				    	imageloader.displayImage(pic3, iv_3);
				    }
			    }else {
					// With no pictures, the whole image strip is hidden rather than left with
					// three empty slots.
					ll_bottomimage.setVisibility(View.GONE);
				}
			    // With neither a question nor pictures, the whole question section is hidden and
			    // the placeholder takes its space.
			    if (TextUtils.isEmpty(myquestion) && !picexist){
			    	placeholder.setVisibility(View.VISIBLE);
			    	ll_myquestion.setVisibility(View.GONE);
			    }
				
			}
			break;
		case 94://取消预约
			// On success the bar is hidden and the closed label is shown. When the screen was
			// opened from the cloud list, that list is told to refresh and this screen closes;
			// otherwise the other list is refreshed and the screen stays open.
			boolean cancle = JsonHandler.cloudCancle(response);
			if (cancle){
				ll_bottom.setVisibility(View.GONE);
				tv_shut.setVisibility(View.VISIBLE);
				if (isfromcloud){
					sendBacktoCloudActivityBroadcast();
					finish();
				}else {
					sendToRefreshList();
				}
			}else {
				showToast("取消失败");
			}
			break;
		case 80:// 添加医生
			// Status "1" means the follow is done, so the button is hidden and a dialog is shown.
			// "2" or "0" switches the button to its waiting background. Any other status leaves
			// the button unchanged.
			String status = JsonHandler.addDoctorNew(response).getStatus();
			if (status.equals("1")) {
				tv_guanzhu.setVisibility(View.GONE);
				showAgreeDialog("好", "关注成功!");
			}
			if (status.equals("2") || status.equals("0")) {
				tv_guanzhu.setBackgroundResource(R.drawable.guanzhu_wait1);
			}
			break;
		case 81:// 添加医生是否需要验证
			// This reply comes from isDoctorOpen. "0" follows the doctor at once through addDoctor
			// (key 80). "1" opens AddDoctorFromInterface with the doctor id, for result code 1000.
			// Any other value does nothing.
			String needchack = JsonHandler.getAddcheck(response)
					.getNeedcheck();
			if (needchack.equals("0"))
				addDoctor();
			if (needchack.equals("1")) {
				Intent intent1 = new Intent(CloudDetailActivity.this,
						AddDoctorFromInterface.class);
				intent1.putExtra("docId", doctorId);
				startActivityForResult(intent1, 1000);
			}
			break;
		default:
			break;
		}
	
	}

	
	/**
	 * Sends the "com.health.prelist" action to ask that list screen to reload.
	 */
	public void sendToRefreshList(){
		Intent intent = new Intent();
		intent.setAction("com.health.prelist");
		sendBroadcast(intent);
	}
	
	public void onClick(View v) {
		super.onClick(v);
		if (v == tv_guanzhu){//关注
			isDoctorOpen();
		}
		if (v == tv_detailcancle){//取消预约
			// Tapping cancel only opens the confirmation dialog; the cancel request is sent from
			// the dialog's confirm button.
			MobclickAgent.onEvent(mContext, "cloud_paycancle");
			creatAlertDialog(this);
			
		}
		if (v == tv_detailpay){
			// Every payment argument comes from bean, so this requires a detail reply (key 93) to
			// have been parsed first.
			PaymentActivity.startPaymentActivityForCloud(mContext, bean.getOrderId(), "云课堂", ""
					, bean.getPrice(), bean.getOrderNum(), "云课堂", 2, classid,true);
			MobclickAgent.onEvent(mContext, "cloud_pay");
		}
		// The title-bar back arrow behaves like onBackPressed: it notifies the cloud list when
		// isfromcloud is set, then closes.
		if(v == ll_title_back){
			if (isfromcloud)
				sendBacktoCloudActivityBroadcast();
			finish();
		}
	}
		
	public void setCanclePay(){
		UserBean userBean = mApp.getUserBean();
		String userId = userBean.getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("orderId", bean.getOrderId());
		// The order id comes from the loaded bean, not from the intent extra.
		requestPost(94,"/cloudclass/cancleCloudClassOrder", params, null, false);
		
	}
	
	public void getCloudDetail(String myclassid,String orderid){
		UserBean userBean = mApp.getUserBean();
		String userId = userBean.getId();
		Map<String, String> ReservationParams = new HashMap<String, String>();
		ReservationParams.put("userId", userId);
		ReservationParams.put("classId", myclassid);
		ReservationParams.put("payStatus",paystatus);
		ReservationParams.put("orderId",orderid);
		Log.e("ht", "详情："+ReservationParams.toString());
		// The reply arrives in dispatcherResponse under key 93, which fills the screen.
		requestGet(93,"/hightversion/patient/getCloudClassInfo", ReservationParams, null, true);
	}
	
	private void findViews() {
		ll_bottom=(LinearLayout) findViewById(R.id.ll_bottom);
		tv_shut = (TextView) findViewById(R.id.tv_shut);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_dochead = (RoundImageView) findViewById(R.id.riv_doctor_head);
		tv_docname =(TextView) findViewById(R.id.tv_doctor_name);
		tv_docjobtitle = (TextView) findViewById(R.id.tv_doctor_title);
		tv_docdepartment = (TextView) findViewById(R.id.tv_doctor_department);
		tv_hospitalname = (TextView) findViewById(R.id.tv_doctor_hospital);
		tv_guanzhu = (TextView) findViewById(R.id.tv_audit);
		
		tv_ordernum = (TextView) findViewById(R.id.ordernum);
		tv_ordertime = (TextView) findViewById(R.id.ordertime);
		tv_orderaddress = (TextView) findViewById(R.id.orderaddress);
		tv_orderfee = (TextView) findViewById(R.id.orderfee);
		tv_orderpaystatus = (TextView) findViewById(R.id.orderpaystatus);
		tv_username = (TextView) findViewById(R.id.orderuser);
		tv_tel = (TextView) findViewById(R.id.ordertel);
		tv_wx = (TextView) findViewById(R.id.orderwx);
		tv_question = (TextView) findViewById(R.id.orderquestion);
		tv_detailcancle = (TextView) findViewById(R.id.bottom_cancle);
		tv_detailpay = (TextView) findViewById(R.id.bottom_pay);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);
		rl_orderpaysstatus = (RelativeLayout) findViewById(R.id.rl_orderpaysstatus);
		ll_myquestion = (LinearLayout) findViewById(R.id.ll_myquestion);
		ll_bottomimage = (LinearLayout) findViewById(R.id.ll_bottomimage);
		tv_orderquestion_title = (TextView) findViewById(R.id.orderquestion_title);
		placeholder = findViewById(R.id.zhanweifu);
		
		// All four clickable views route to this activity's onClick.
		tv_guanzhu.setOnClickListener(this);
		tv_detailcancle.setOnClickListener(this);
		tv_detailpay.setOnClickListener(this);
		ll_title_back.setOnClickListener(this);
		
	}
	
	/**
	 * First step of following a doctor: ask the server whether the doctor requires verification;
	 * the reply arrives under key 81.
	 */
	public void isDoctorOpen() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("docId", doctorId);
		requestGet(81, "/hightversion/doctor/getDocNeedCheckInfo",
				params, null, true);
	}
	
	public void addDoctor() {
		UserBean userBean = mApp.getUserBean();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", userBean.getId());
		params.put("docId", doctorId);
		// An empty default message is sent because this path is taken only when no verification is
		// required.
		params.put("defaultMsg", "");
		requestPost(80, "/hightversion/patient/addMyDoc", params, null,
				true);
	}
	
	public void showAgreeDialog(String btnText, String contentText) {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_query,
				null);
		TextView btnView = (TextView) view.findViewById(R.id.tv_pop_btn);
		TextView contentView = (TextView) view.findViewById(R.id.tv_pop_text);
		btnView.setText(btnText);
		contentView.setText(contentText);
		contentView.setTextColor(getResources().getColor(R.color.text_grey));
		// The dialog is shown before its window content is replaced with the inflated popup; only
		// the popup's button dismisses it.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public AlertDialog creatAlertDialog(Context cx) {
		final AlertDialog dlg = new AlertDialog.Builder(cx).create();
		// Tapping outside and pressing back are both disabled, so only the two buttons in the
		// layout close this dialog.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.cloudcancledialog);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(R.color.transparent);
		// This local tv_shut is the dialog's dismiss button; it hides the activity field of the
		// same name.
		TextView tv_shut = (TextView) window.findViewById(R.id.tv_dis);
		TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
		tv_shut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the cancel request under key 94, then closes the dialog at once without
				// waiting for the reply.
				setCanclePay();
				dlg.dismiss();
			}
		});
		return dlg;
	}
	
	
	
	// 将时间戳转为字符串 
    public  String stringToDate(String s) { 
          // Stays null if parsing fails, so callers get null for a null or non-numeric input.
          String res = null; 
         try { 
              SimpleDateFormat simpleDateFormat = new SimpleDateFormat( 
                    "yyyy-MM-dd"); 
              // s is treated as milliseconds since the epoch and formatted in the default time
              // zone; in a UTC zone, "86400000" becomes "1970-01-02".
              Date date = new Date(Long.parseLong(s ));  
              res = simpleDateFormat.format(date); 
         } catch (Exception e) { 
              e.printStackTrace(); 
             }  
         return res; 
    }
    
    @Override
    public void onBackPressed() {
    	// The base handling runs first, then the cloud list is notified if needed, then finish is
    	// called.
    	super.onBackPressed();
    	if (isfromcloud)
    		sendBacktoCloudActivityBroadcast();
		finish();
    }
 
    /**
     * Sends the "com.health.cloudlist" action so the cloud class list can refresh itself.
     */
    public void sendBacktoCloudActivityBroadcast(){
    	Intent intent1 = new Intent();
    	intent1.setAction("com.health.cloudlist");
    	sendBroadcast(intent1);
    }
    
    /**
     * Entry point for other screens; isfrom becomes isfromcloud, and the other three values are
     * read back in initView under the same keys.
     */
    public static void startCloudDetailActivity(Context context,String classid,String paystatus,String orderid,boolean isfrom) {
        Intent intent = new Intent(context, CloudDetailActivity.class);
        intent.putExtra("id", classid);
        intent.putExtra("paystatus",paystatus);
        intent.putExtra("orderid", orderid);
        intent.putExtra("isfromcloud", isfrom);
        context.startActivity(intent);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in registerRecriver during initView.
        unregisterReceiver(receiver);
    }

    private refreshReceiver receiver;

    public void registerRecriver(){
        receiver = new refreshReceiver();
        IntentFilter Filter = new IntentFilter();
        Filter.addAction("com.health.refreshclouddetail");
        this.registerReceiver(receiver, Filter);
    }
    
    /**
     * Reloads the detail for the classid and orderid extras of a "com.health.refreshclouddetail"
     * broadcast, reusing the current paystatus field.
     */
    class refreshReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String myclassid = intent.getStringExtra("classid");
    		String orderid = intent.getStringExtra("orderid");
    		getCloudDetail(myclassid, orderid);
    	}
    }
}
