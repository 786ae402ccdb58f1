/*
 * Shows one consultation order and drives its status screen. initView reads the order id and user,
 * binds the views and loads the reminder checkbox from the local database, then requests the order
 * with key 27. dispatcherResponse fills the doctor, case and payment fields and passes the numeric
 * status to handlerOrderStatus. handlerOrderStatus shows one of four panels and may start a
 * NetTimeThread; its onGetNetTime callback creates a MeetingCountDownTimer whose ticks arrive in
 * onCountDown. Cancel, complete and timeout actions post status changes with key 37, and two
 * broadcast receivers reload the reminder text or the whole order while the screen lives.
 */
package com.torlato.health4patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torlato.HealthBase.net.NetTimeThread;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.MeetingCountDownTimer;
import com.torlato.HealthBase.utils.TimeUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.AlarmBean;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.OrderDetailBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.clock.Alarms;
import com.torlato.health4patient.finals.ConstantValues;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.sqlite.DatabaseMannger;
import com.torlato.health4patient.utils.PopUtils;
import com.torlato.health4patient.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives its own net-time, countdown, checkbox and click callbacks; they share orderDetailBean,
 * countDownTimer and the ifconfirm flag set by the panel currently shown.
 */
public class HealthConsultationActivity extends _BaseActivity implements NetTimeThread.OnGetNetTimeListener,MeetingCountDownTimer.OnCountDownListener,CompoundButton.OnCheckedChangeListener{

	//利用数组保存订单状态
	private int[] orderStatusArr = new int[4];
	private CheckBox cb_consultation_remind;
	private View tv_consultation_pay;
	private View tv_consultation_cancel1;
	private View tv_consultation_cancel3;
	private TextView tv_consultation_remind;
	private TextView tv_consultation_title;
	private TextView tv_consultation_name;
	private TextView tv_consultation_department;
	private MeetingCountDownTimer countDownTimer;
	
	//选择提醒
	private View ll_consultation_reminder;
	private View ll_ll_consultation_reminder;
	private View ll_consultation_waitPay;
	private View ll_consultation_waitDoctor;
	private View ll_consultation_waitMeet;
	private TextView tv_consultation_cancelStatu;
	private TextView tv_consultation_waitMeetText;
	private View tv_consultation_query2;
	private TextView tv_consultation_payCountDown;
	/**
	 * Filled with the minute count parsed in onCountDown; for example "15" gives "(还剩15分钟)".
	 */
	private final String payCountDownFormat="(还剩%s分钟)";//支付倒计时
	private View ll_consultation_waitAudit;
	private View tv_consultation_cancel2;
	private TextView tv_consulation_descripe;
	private TextView tv_consultation_des;
	private TextView tv_consultation_meetCountDown;
	private DatabaseMannger dbManager;
	private String userId;
	
	/**
	 * Intent extra key written by startHealthConsultationActivity and read back by initData.
	 */
	private static final String EXTRA_ORDER_ID="OrderId";
	/**
	 * Values for the bundle "type" sent with a key-37 request, so dispatcherResponse can tell a
	 * timeout cancel from a user cancel; a null bundle marks the completion request.
	 */
	private static final String TIMEOUTCANCEL="timeout_cancel";
	protected static final String CANCELORDER = "cancelorder";
	private TextView tv_24notic;
	private View ll_meeting_info;
	private TextView tv_videoConference_code;
	private TextView tv_videoConference_url;
	/**
	 * Saved from the key-27 response before handlerOrderStatus runs, because status 2 writes them
	 * into the meeting panel.
	 */
	private String meeting_url;
	private String meeting_code;
	private String caseid;
	private View rl_case;
	private TextView tv_case_title;
	private TextView tv_case_detil;
	private ImageView iv_right_arrow;
	private TextView tv_meeting_down_notice;
	@Override
	protected void initView() {
		// initData must run before findViews, since findViews calls getAlarmState, which queries
		// dbManager with userId and orderId. The request goes out last so the response finds every
		// view bound.
		inflateLaout(R.layout.ac_health_consultation);
		setTitleStr("预约详情");
		initData();
		findViews();
		requestNet(true);
		registerBroadcast();
		
	}
	
	/**
	 * getStringExtra returns null when the extra is absent. mApp.getUserBean() must be non-null
	 * here, or reading the id throws.
	 */
	private void initData() {
		dbManager = new DatabaseMannger(mAppContext);
		orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		UserBean userBean = mApp.getUserBean();
		userId = userBean.getId();
	}

	private void findViews() {
		tv_meeting_down_notice = (TextView) findViewById(R.id.tv_meeting_down_notice);
		iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
		rl_case = findViewById(R.id.rl_case);
		tv_videoConference_url = (TextView) findViewById(R.id.tv_videoConference_url);
		tv_videoConference_code = (TextView) findViewById(R.id.tv_videoConference_code);
		ll_meeting_info = findViewById(R.id.ll_meeting_info);
		tv_consulation_descripe = (TextView) findViewById(R.id.tv_consulation_descripe);
		tv_case_detil = (TextView) findViewById(R.id.tv_case_detil);
		tv_case_title = (TextView) findViewById(R.id.tv_case_title);
		tv_service_money = (TextView) findViewById(R.id.tv_service_money);
		tv_consultation_sex = (TextView) findViewById(R.id.tv_consultation_sex);
		tv_service_time = (TextView) findViewById(R.id.tv_service_time);
		tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
		ll_waitpay = findViewById(R.id.ll_waitpay);
		tv_waitpay = (TextView) findViewById(R.id.tv_waitpay);
		tv_consultation_pay = findViewById(R.id.tv_consultation_pay);
		tv_consultation_cancel1 = findViewById(R.id.tv_consultation_cancel1);
		tv_consultation_cancel2 = findViewById(R.id.tv_consultation_cancel2);
		tv_consultation_query2 = findViewById(R.id.tv_consultation_query2);
		tv_consultation_cancel3 = findViewById(R.id.tv_consultation_cancel3);
		
		//选择提醒
		ll_consultation_reminder = findViewById(R.id.ll_consultation_reminder);
		
		riv_consultation_head = (ImageView) findViewById(R.id.riv_consultation_head);
		tv_consultation_name = (TextView) findViewById(R.id.tv_consultation_name);
		tv_consultation_title = (TextView) findViewById(R.id.tv_consultation_title);
		tv_consultation_department = (TextView) findViewById(R.id.tv_consultation_department);
		
		ll_consultation_waitPay = findViewById(R.id.ll_consultation_waitPay);
		ll_consultation_waitDoctor = findViewById(R.id.ll_consultation_waitDoctor);
		ll_consultation_waitMeet = findViewById(R.id.ll_consultation_waitMeet);
		ll_consultation_waitAudit = findViewById(R.id.ll_consultation_waitAudit);
		tv_consultation_cancelStatu = (TextView) findViewById(R.id.tv_consultation_cancelStatu);
		tv_consultation_waitMeetText = (TextView) findViewById(R.id.tv_consultation_waitMeetText);
		
		tv_consultation_meetCountDown = (TextView) findViewById(R.id.tv_consultation_meetCountDown);
		tv_consultation_payCountDown = (TextView) findViewById(R.id.tv_consultation_payCountDown);
		
		//选择提醒 
		ll_ll_consultation_reminder = findViewById(R.id.ll_ll_consultation_reminder);
		cb_consultation_remind = (CheckBox) findViewById(R.id.cb_consultation_remind);
		tv_consultation_remind = (TextView) findViewById(R.id.tv_consultation_remind);
		tv_24notic = (TextView) findViewById(R.id.tv_24notic);
		call_video_btn = (TextView) findViewById(R.id.call_video_btn);
		ConfigBean bean = mApp.getConfigbean();
		if (bean != null) {
			call_video_btn.setVisibility(View.GONE);
		}else{
			call_video_btn.setVisibility(View.GONE);
		}
		
		// Runs before the checkbox listener is attached a few lines below, so restoring the stored
		// state here does not fire onCheckedChanged.
		getAlarmState();
		
		//数组保存四种可能显示的ID
		orderStatusArr[0]=R.id.ll_consultation_waitPay;
		orderStatusArr[1]=R.id.ll_consultation_waitDoctor;
		orderStatusArr[2]=R.id.ll_consultation_waitMeet;
		orderStatusArr[3]=R.id.ll_consultation_waitAudit;
		// Every button routes to this activity's onClick. rl_case gets its listener later, and
		// only when the order carries a case.
		tv_consultation_pay.setOnClickListener(this);
		tv_consultation_cancel1.setOnClickListener(this);
		tv_consultation_cancel2.setOnClickListener(this);
		tv_consultation_query2.setOnClickListener(this);
		tv_consultation_cancel3.setOnClickListener(this);
		ll_consultation_reminder.setOnClickListener(this);
		call_video_btn.setOnClickListener(this);
		
		cb_consultation_remind.setOnCheckedChangeListener(this);

	}
	
	private TextView tv_ordernum;//订单号
	private TextView tv_service_time;//服务时间
	private TextView tv_service_money;//服务费用
	private TextView tv_consultation_sex;
	private View ll_waitpay;
	private TextView tv_waitpay;
	
	/**
	 * 待就诊人信息
	 */
	private ImageView riv_consultation_head;
	/**
	 * Set only by a successful key-27 response. onClick, onCheckedChanged and handlerOrderStatus
	 * read it, so they assume the order has already loaded.
	 */
	private OrderDetailBean orderDetailBean;
	private BroadcastReceiver onReimderTimeReceiver;
	
	private void registerBroadcast() {
		// The reminder action refreshes only the checkbox and reminder text, while the
		// order-status action reloads the whole order. Both receivers are unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter("com.torlato.health4Patient.ReminderTimeReceiver");
		onReimderTimeReceiver = new OnReimderTimeReceiver();
		registerReceiver(onReimderTimeReceiver, filter);
		
		IntentFilter orderStatusFilter = new IntentFilter("com.torlato.health4Patient.OrderStatusRefreshRecevier");
		orderStatusRefreshRecevier = new OnOrderStatusRefreshReceiver();
		registerReceiver(orderStatusRefreshRecevier, orderStatusFilter);
		
		
	}
	
	/**
	 * 网络请求
	 */
	private void requestNet(boolean isShowWaitingDialog) {
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("id", orderId);
		// Key 27 routes the answer to the first case of dispatcherResponse. isShowWaitingDialog is
		// true on the first load and false for reloads driven by the broadcast.
		requestGet(27, "/hightversion/patient/getOrder",params,null,isShowWaitingDialog);
		

	}

	/**
	 * 处理订单状态
	 * @param orderStatuStr
	 * @param reasonTypeStr
	 */
	private void handlerOrderStatus(String orderStatuStr,String reasonTypeStr) {
		// parseInt throws NumberFormatException for a null or non-numeric status, which the catch
		// swallows, leaving the panels as they were. An empty reasonTypeStr keeps reasonType at -1
		// for Utility.getOrderStatus.
		try {
			
			int orderStatus = Integer.parseInt(orderStatuStr);
			int reasonType=-1;
			if (!TextUtils.isEmpty(reasonTypeStr)) {
				reasonType = Integer.parseInt(reasonTypeStr);
			}
			
			switch (orderStatus) {
			case 0:
				//待支付界面 显示
				setOrderSatusVisible(R.id.ll_consultation_waitPay);
				
				//处理倒计时
				//订单创建时间
				String createDate = orderDetailBean.getCreateDate();
				//订单支付截止时间
				long timestamp2 = TimeUtils.getTimestamp(TimeUtils.DateStyle.YYYY_MM_DD_HH_MM, createDate);
				// The payment deadline is the creation time plus 16 minutes (960000 ms), so an
				// order created at 10:00 gets a deadline of 10:16.
				long timestamp3 = timestamp2+16*60*1000;
				String endDateTime = TimeUtils.getFriendlyTime(TimeUtils.DateStyle.YYYY_MM_DD_HH_MM, timestamp3);
				Bundle bundle = new Bundle();
				// The deadline travels under "startTime", the key the meeting case also uses,
				// because onGetNetTime reads only that key. OrderType later picks the tick length
				// and how onCountDown reads the text.
				bundle.putString("startTime", endDateTime);
				bundle.putInt("OrderType", orderStatus);
				
				NetTimeThread thread = new NetTimeThread(bundle, this);
				thread.start();
				break;
				
			case 1:
				//待接诊状态
				setOrderSatusVisible(R.id.ll_consultation_waitDoctor);
				// Leaving a counting status stops any running timer, so no late tick rewrites a
				// panel that is no longer shown.
				cancelCountDownTimer();
				
				break;
				
			case 2:
				//待会议
				setOrderSatusVisible(R.id.ll_consultation_waitMeet);
				
				ll_meeting_info.setVisibility(View.VISIBLE);
				tv_videoConference_url.setText(meeting_url);
				tv_videoConference_code.setText("验证码："+meeting_code);
				
				tv_consultation_waitMeetText.setText(Utility.getOrderStatus(orderStatus, reasonType));
				
				//开始的时候设置不能问诊完成
				tv_consultation_query2.setEnabled(false);
				tv_consultation_cancel3.setEnabled(true);
				
				//根据会议是否已经开始来判断
				if (tv_consultation_meetCountDown.getText().toString().equals("00:00:00")) {
					tv_consultation_waitMeetText.setText(Utility.getOrderStatus(orderStatus, reasonType));
					tv_consultation_meetCountDown.setVisibility(View.GONE);
				}else{
					//这里处理一下会议倒计时   
					//会议开始时间
					String startTime = orderDetailBean.getStartTime();
					
					Bundle bundle2 = new Bundle();
					bundle2.putString("startTime", startTime);
					bundle2.putInt("OrderType", orderStatus);
					NetTimeThread thread2 = new NetTimeThread(bundle2, this);
					thread2.start();
				}
				
				
				break;
				
			case 3:
				// setOrderSatusVisible on the meet panel turns the reminder row on and sets
				// ifconfirm to true.
				setOrderSatusVisible(R.id.ll_consultation_waitMeet);
				cancelCountDownTimer();
				//显示选择提醒
				ll_ll_consultation_reminder.setVisibility(View.VISIBLE);
				tv_consultation_waitMeetText.setText(Utility.getOrderStatus(orderStatus, reasonType));
				tv_consultation_meetCountDown.setVisibility(View.GONE);
				//可以问诊完成 不能取消订单
				tv_consultation_query2.setEnabled(true);
				tv_consultation_cancel3.setEnabled(false);
				
				break;
				
			//会议已经结束
			case 4:
				// The reminder row is hidden after setOrderSatusVisible, which has just made it
				// visible; this hide must stay after that call. The same order applies in case 7.
				setOrderSatusVisible(R.id.ll_consultation_waitMeet);
				cancelCountDownTimer();
				ll_ll_consultation_reminder.setVisibility(View.GONE);
				tv_consultation_waitMeetText.setText(Utility.getOrderStatus(orderStatus, reasonType));
				tv_meeting_down_notice.setVisibility(View.GONE);
				
				tv_consultation_meetCountDown.setVisibility(View.GONE);
				//不能问诊完成 不能取消订单
				tv_consultation_query2.setEnabled(false);
				tv_consultation_cancel3.setEnabled(false);
				// Cases 4, 5 and 6 drop this order's reminders from the database and recompute the
				// user's next alarm.
				deleteAlarm();
				break;  
				
			case 5:
				setOrderSatusVisible(R.id.ll_consultation_waitAudit);
				cancelCountDownTimer();
				tv_consultation_cancelStatu.setText(Utility.getOrderStatus(orderStatus, reasonType));
				//删除提醒
				deleteAlarm();
				
				break;
				
			case 6:
				// Unlike case 5, this case also hides tv_24notic.
				tv_24notic.setVisibility(View.GONE);
				setOrderSatusVisible(R.id.ll_consultation_waitAudit);
				tv_consultation_cancelStatu.setText(Utility.getOrderStatus(orderStatus, reasonType));
				cancelCountDownTimer();
				
				deleteAlarm();
				break;
				
			case 7:
				// Same panel as case 3, but with the reminder row hidden; completion stays
				// possible and cancel does not.
				setOrderSatusVisible(R.id.ll_consultation_waitMeet);
				cancelCountDownTimer();
				//使选择提醒不显示
				ll_ll_consultation_reminder.setVisibility(View.GONE);
				tv_consultation_waitMeetText.setText(Utility.getOrderStatus(orderStatus, reasonType));
				
				tv_consultation_meetCountDown.setVisibility(View.GONE);
				//可以问诊完成 不能取消订单
				tv_consultation_query2.setEnabled(true);
				tv_consultation_cancel3.setEnabled(false);
				
				
				break;
				
			case 8:
				// Only the complete and cancel buttons are disabled; whichever panel was shown
				// before is left as it is.
				tv_consultation_query2.setEnabled(false);
				tv_consultation_cancel3.setEnabled(false);
				
				break;
				
			default:
				break;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Removes this order's reminder rows for the user, then calls Alarms.setNextAlarm with the
	 * same database and user after the rows are gone.
	 */
	private void deleteAlarm() {
		dbManager.deleteService(userId, orderId);
		Alarms.setNextAlarm(mAppContext, dbManager,userId);
	}

	/**
	 * 取消计时器
	 */
	private void cancelCountDownTimer() {
		// Nulling the field after cancel makes repeated calls do nothing and lets the next
		// onGetNetTime start a fresh timer.
		if (countDownTimer!=null) {
			countDownTimer.cancel();
			countDownTimer=null;
		}
	}

	/**
	 * Shows one of the four panels, hides the other three through setOrderStatusGone and sets
	 * ifconfirm, which onClick passes to CancelReasonActivity. The audit panel leaves ifconfirm
	 * unchanged, and an id not listed here changes nothing.
	 */
	private void setOrderSatusVisible(int resId) {
		
		switch (resId) {
		case R.id.ll_consultation_waitPay:
			
			ll_consultation_waitPay.setVisibility(View.VISIBLE);
			ll_ll_consultation_reminder.setVisibility(View.GONE);
			//取消时不需要二次确认
			ifconfirm = false;
			setOrderStatusGone(resId);
			break;
		case R.id.ll_consultation_waitDoctor:
			
			ll_consultation_waitDoctor.setVisibility(View.VISIBLE);
			ll_ll_consultation_reminder.setVisibility(View.GONE);
			//取消时不需要二次确认
			ifconfirm = false;
			setOrderStatusGone(resId);
			break;
		case R.id.ll_consultation_waitMeet:
			
			ll_consultation_waitMeet.setVisibility(View.VISIBLE);
			//取消时需要二次确认
			ifconfirm = true;
			ll_ll_consultation_reminder.setVisibility(View.VISIBLE);
			setOrderStatusGone(resId);
			break;
		case R.id.ll_consultation_waitAudit:
			
			ll_consultation_waitAudit.setVisibility(View.VISIBLE);
			ll_ll_consultation_reminder.setVisibility(View.GONE);
			setOrderStatusGone(resId);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Looks each panel up by id on every call instead of using the fields; an id without a view is
	 * skipped.
	 */
	private void setOrderStatusGone(int resId) {
		for (int i = 0; i < orderStatusArr.length; i++) {
			if (orderStatusArr[i]!=resId) {
				View panel = findViewById(orderStatusArr[i]);
				if(panel!=null)
				panel.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	private class OnReimderTimeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// When the checkbox state changes here, onCheckedChanged fires, writes the enabled
			// flag and reschedules alarms.
			getAlarmState();
			
		}
		
	}
	
	private class OnOrderStatusRefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Fetches the order again without a waiting dialog, which re-runs handlerOrderStatus
			// with the new status.
			requestNet(false);
			
		}
		
	}
	
	@Override
	public void onGetNetTime(long timestamp, Bundle bundle) {
		
		// Called with the net time from NetTimeThread. The target time is parsed in the same
		// minute format used for the payment deadline, and intervalTime is computed before
		// posting.
		String startTime = bundle.getString("startTime");
		long timestamp2 = TimeUtils.getTimestamp(TimeUtils.DateStyle.YYYY_MM_DD_HH_MM, startTime);
		final long intervalTime = TimeUtils.getIntervalTime(timestamp, timestamp2);
		
		// Posts to handler, which was created while the activity was constructed, so the timer is
		// created on that thread rather than on NetTimeThread.
		handler.post(new Runnable(){

			@Override
			public void run() {
				
				// A thread that answers after onDestroy starts no timer on the dead screen.
				if (destroyed) {
					return;
				}
				int orderType = bundle.getInt("OrderType", -1);
				// The pay countdown ticks every minute and the meeting countdown every second; any
				// other OrderType keeps -1 and starts no timer.
				long countDownInterval=-1;
				
				//待支付倒计时
				if (orderType==0) {
					countDownInterval=1000*60; 
				}else if (orderType==2) {
					countDownInterval=1000;
				}
				
				if (countDownInterval!=-1) {
					// The field is only set here. cancelCountDownTimer relies on it to stop the
					// timer when the status moves on or the activity is destroyed, or a reload
					// starts a new one.
					cancelCountDownTimer();
					countDownTimer = new MeetingCountDownTimer(intervalTime,countDownInterval , bundle, HealthConsultationActivity.this, 1);
					countDownTimer.start();
				}
				
			}
			
		});
	}
	
	@Override
	public void onCountDown(String s, Bundle bundle) {
		
		int orderType = bundle.getInt("OrderType", -1);
		
		if (orderType==0) {
			
			//截取分钟数
			if (!s.contains(":")) {
				
				int indexOf = s.indexOf("小时");
				int indexOf2 = s.indexOf("分");
				String substring = s.substring(indexOf+1, indexOf2);
				
				String format = String.format(payCountDownFormat, substring);
				
				tv_consultation_payCountDown.setText(format);
				
			}else{
				
				// With colons, a second field of "0" or "00" disables pay and cancel and posts
				// status 6 tagged TIMEOUTCANCEL; "00:00" splits to "00" and "00" and triggers it.
				String[] split = s.split(":");
				
				String time = split[1];
				if ("0".equals(time)||"00".equals(time)) {
					tv_consultation_pay.setEnabled(false);
					tv_consultation_cancel1.setEnabled(false);
					
					
					//当支付时间结束时，取消订单
					Bundle bundle2 = new Bundle();
					bundle2.putString("type", TIMEOUTCANCEL);
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", orderId);
					params.put("status", String.valueOf(6));
					requestPost(37, 
							"/patient/modifyOrderStatus", params,bundle2, true);
					
				}
				
			}
			
			
		}else if (orderType==2) {
			
			// "00:00:00" marks the meeting start: completion is disabled and the countdown and
			// reminder row are hidden. Any other text is shown as it is.
			if (s.equals("00:00:00")) {
				
				tv_consultation_query2.setEnabled(false);
				tv_consultation_meetCountDown.setVisibility(View.GONE);
				tv_consultation_waitMeetText.setText("会议已经开始");
				ll_ll_consultation_reminder.setVisibility(View.GONE);
				
			}else{
				
				tv_consultation_meetCountDown.setText(s);
				
			}
			
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled here so it stops calling onCountDown on this activity after
		// destroy, and a net time answered later starts none.
		destroyed = true;
		cancelCountDownTimer();
		if (onReimderTimeReceiver!=null) {
			unregisterReceiver(onReimderTimeReceiver);
			onReimderTimeReceiver=null;
		}
		
		if (orderStatusRefreshRecevier!=null) {
			unregisterReceiver(orderStatusRefreshRecevier);
			orderStatusRefreshRecevier=null;
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (isChecked) {
			
			//这里判断是否能够修改
			List<AlarmBean> selectServiceAlarms = dbManager.selectServiceAlarms(userId, orderId);
			
			// Turning on only sets the enabled flag when stored reminders exist. Otherwise the box
			// is unchecked again, which re-enters this method with false and writes the flag off,
			// and then the reminder time screen opens.
			if (selectServiceAlarms!=null&&selectServiceAlarms.size()>=1) {
				
				dbManager.updateServiceEnable(userId, orderId, true);
				Alarms.setNextAlarm(mAppContext, dbManager, userId);
				
			}else{
				//没有提醒提供选择
				cb_consultation_remind.setChecked(false);
				//进入提醒时间选择界面
				ReminderTimeActivity.startReminderTimeActivity(mContext, orderId, orderDetailBean.getDocName(),orderDetailBean.getStartTime());
			}
			
			
		}else{
			
			// Turning off keeps the reminder rows, marks them disabled, then recomputes the next
			// alarm.
			dbManager.updateServiceEnable(userId, orderId, false);
			Alarms.setNextAlarm(mAppContext, dbManager, userId);
		}
		
		
	}
	
	/**
	 * 查询提醒状态  是否存在提醒， 提醒是否开启 
	 */
	private void getAlarmState() {
		
		boolean serviceEnable = dbManager.selectServiceEnable(userId, orderId);
		
		// An enabled flag with no stored reminders is corrected to off, both on the checkbox and
		// in the database, so the box ends up checked only when rows exist.
		if (serviceEnable) {
			//再次判断提醒
			List<AlarmBean> selectServiceAlarms = dbManager.selectServiceAlarms(userId, orderId);
			if (selectServiceAlarms!=null&&selectServiceAlarms.size()>=1) {
				cb_consultation_remind.setChecked(serviceEnable);
				
			}else{
				cb_consultation_remind.setChecked(false);
				dbManager.updateServiceEnable(userId, orderId, false);
			}
			
		}else{
			
			cb_consultation_remind.setChecked(serviceEnable);
			
		}
		
		
		StringBuilder sBuilder = new StringBuilder();
		//获取提醒时间   提醒
		List<AlarmBean> alarmsList = dbManager.selectServiceAlarms(userId, orderId);
		for (int i = 0; i < alarmsList.size(); i++) {
			AlarmBean alarmBean = alarmsList.get(i);
			ConstantValues.AlarmType alarmType = Utility.getAlarmType(alarmBean.getType());
			sBuilder.append(alarmType.getName()+" ");
		}
		
		if (sBuilder.length()>0) {
			sBuilder.deleteCharAt(sBuilder.length()-1);
		}
		
		tv_consultation_remind.setText(sBuilder.toString());
		
	}
	
	
	
	private TextView call_video_btn;
	
	public static void startHealthConsultationActivity(Context packageContext, String orderId) {
		// Puts the order id under EXTRA_ORDER_ID, the key initData reads back.
		Intent intent = new Intent(packageContext, HealthConsultationActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		packageContext.startActivity(intent);
	}
	
	@Override
	protected void dispatcherResponse(final int key, final JSONObject response,
			final Bundle takeBundle) {
		// Key 27 carries the order load and key 37 every status change. The server status is
		// compared as the string "200"; any other value shows its msg.
		switch (key) {
		/**
		 * 请求咨询详情信息
		 */
		case 27: {
			
			List<TypeMap<String, Object>> json_getOrder = JsonHandler.getJson_getOrder(response);
			if (json_getOrder!=null&&json_getOrder.size()>=1) {
				
				log.info(json_getOrder.toString());
				
				TypeMap<String, Object> typeMap = json_getOrder.get(0);
				String status = typeMap.getString("status");
				String msg = typeMap.getString("msg");
				
				if ("200".equals(status)) {
					
					//更新订单   
					orderDetailBean = typeMap.getBean("bean", OrderDetailBean.class);
					
					String photo = orderDetailBean.getPhoto();
					
					if (!TextUtils.isEmpty(photo)) {
						ImageLoader.getInstance().displayImage(photo, riv_consultation_head);
					}
					
					tv_ordernum.setText(orderDetailBean.getOrderNum());
					tv_service_time.setText(orderDetailBean.getStartTime());
					
					// Only "2" and "1" are mapped; any other gender leaves the text as it was in
					// the layout or the previous load.
					if ("2".equals(orderDetailBean.getGender())) {
						tv_consultation_sex.setText("女");
					} else if ("1".equals(orderDetailBean.getGender())){
						tv_consultation_sex.setText("男");
					}
					
					tv_service_money.setText("￥"+Utility.fmtMicrometer(orderDetailBean.getPrice()));
					
					// When the title or the description is missing, the no-case text is shown and
					// rl_case gets no click listener, so the case screen cannot open without a
					// case.
					if (TextUtils.isEmpty(orderDetailBean.getCaseTitle())||
							TextUtils.isEmpty(orderDetailBean.getCaseDisc())) {
						tv_case_title.setText(getString(R.string.nocases));
						tv_case_detil.setVisibility(View.GONE);
						iv_right_arrow.setVisibility(View.GONE);
					}else{
						tv_case_title.setText(orderDetailBean.getCaseTitle());
						tv_case_detil.setText(orderDetailBean.getCaseDisc());
						rl_case.setOnClickListener(this);
					}
					
					meeting_url = orderDetailBean.getMeetUrl();
					meeting_code = orderDetailBean.getPatientValidCode();
					
					caseid = orderDetailBean.getCaseId();
					
					tv_consulation_descripe.setText(orderDetailBean.getDescription());
					
					tv_consultation_name.setText(orderDetailBean.getDocName());
					tv_consultation_title.setText(orderDetailBean.getJobtitle());
					tv_consultation_department.setText(orderDetailBean.getDepartName());
					
					String orderStatus = orderDetailBean.getOrderStatus();
					// Runs last because handlerOrderStatus reads orderDetailBean and the meeting
					// fields set above.
					handlerOrderStatus(orderStatus, orderDetailBean.getBackOrderStatus());
					
				}else{
					
					showToast(msg);
					
				}
				
			}else{
				showToast(R.string.request_error);
			}
			
			break;
		}
		case 37: {
			
			List<TypeMap<String, Object>> json_modifyOrder = JsonHandler.getJson_modifyOrderStatus(response);
			if (json_modifyOrder!=null&&json_modifyOrder.size()>=1) {
				TypeMap<String, Object> typeMap = json_modifyOrder.get(0);
				String status = typeMap.getString("status");
				String msg = typeMap.getString("msg");
				if ("200".equals(status)) {
					// A bundle marks a cancel: the timeout tag updates the wait-pay panel in
					// place, and the user-cancel tag closes the screen. Both broadcast the
					// order-refresh action. No bundle means the completion request from
					// tv_consultation_query2.
					if(takeBundle!=null){
						
						// Both senders of a bundle put "type", so getString is non-null on this
						// path.
						if(takeBundle.getString("type").equals(TIMEOUTCANCEL)){
							showToast("订单超时取消");
							tv_waitpay.setText("订单超时");
							ll_waitpay.setVisibility(View.GONE);
							sendBroadcast(new Intent("com.torlato.health4Patient.OrderRefreshReceiver"));
							
						}else if(takeBundle.getString("type").equals(CANCELORDER)){
							finish();
							sendBroadcast(new Intent("com.torlato.health4Patient.OrderRefreshReceiver"));
						}
					}else{
						showToast("确认完成成功");
						tv_consultation_query2.setEnabled(false);
						tv_consultation_waitMeetText.setText("会议已完成");
						sendBroadcast(new Intent("com.torlato.health4Patient.OrderRefreshReceiver"));
						
						MobclickAgent.onEvent(mContext, "query_complete");
						
					}
					
				}else{
					
					showToast(msg);
					
				}
				
			}else{
				showToast(R.string.request_error);
			}
			
			break;
		}

		default:
			break;
		}
		
		
	}
	
	/**
	 * 是否显示二次取消框   
	 */
	private boolean ifconfirm = true;
	/**
	 * onGetNetTime posts through this handler to leave the NetTimeThread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set in onDestroy and checked by the runnable posted from onGetNetTime.
	 */
	private boolean destroyed;
	
	private void showConfrimDialog() {
		// Reuses the popup_getcoupon layout with its texts replaced. Both buttons share one
		// MyClickListener, which holds the popup so it can dismiss it.
		PopupWindow popup = PopUtils.showPopup(mActivity, getBodyView(), R.layout.popup_getcoupon);
		View contentView = popup.getContentView();
		TextView tv_pop_text = (TextView) contentView.findViewById(R.id.tv_pop_text);
		TextView tv_alert_query = (TextView) contentView.findViewById(R.id.tv_alert_query);
		tv_alert_query.setText("确定");
		tv_pop_text.setText("确认取消预约吗?");
		MyClickListener listener = new MyClickListener(popup);
		contentView.findViewById(R.id.tv_alert_dismiss).setOnClickListener(listener);
		contentView.findViewById(R.id.tv_alert_query).setOnClickListener(listener);
	}
	
	private class MyClickListener implements View.OnClickListener{
		
		private PopupWindow popup;

		public MyClickListener(PopupWindow popup) {
			this.popup=popup;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.tv_alert_dismiss:

				popup.dismiss();
				break;
				
			case R.id.tv_alert_query:
				
				// Confirming posts status 6 tagged CANCELORDER, so a success closes this screen.
				// The popup is dismissed at once, without waiting for the answer.
				Bundle bundle = new Bundle();
				bundle.putString("type", CANCELORDER);
				
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("id", orderId);
				params.put("status", String.valueOf(6));
				requestPost(37, 
						"/patient/modifyOrderStatus", params,bundle, true);
				
				popup.dismiss();
				
				break;
				
			default:
				break;
			}
			
		}
		
	}

	private String orderId;
	private BroadcastReceiver orderStatusRefreshRecevier;
	
	@Override
	public void onClick(View v) {
		Map<String, String> params;
		switch (v.getId()) {
		case R.id.tv_consultation_pay:
			
			// The pay, reminder and case actions read orderDetailBean or caseid, which exist only
			// after a successful load.
			PaymentActivity.startPaymentActivity(mContext,
					orderId,
					orderDetailBean.getDocName(),
					orderDetailBean.getStartTime(),
					orderDetailBean.getPrice(),orderDetailBean.getOrderNum(),"视频预约",1);
			
			break;
		case R.id.tv_consultation_cancel1:
			// This cancel goes through the confirm popup and posts directly; the other two cancel
			// buttons open CancelReasonActivity instead.
			showConfrimDialog();
			
			MobclickAgent.onEvent(mContext, "cancel_order");
			
			break;
			
		case R.id.tv_consultation_cancel2:
		case R.id.tv_consultation_cancel3:
			// ifconfirm is false while the wait-pay or wait-doctor panel shows, and true on the
			// wait-meet panel.
			CancelReasonActivity.startCancelReasonActivity(mContext, orderId,ifconfirm);
			
			MobclickAgent.onEvent(mContext, "cancel_order");
			
			break;
			
		case R.id.tv_consultation_query2:
			
			params = new HashMap<String, String>();
			params.put("id", orderId);
			// Status 4 is posted with no bundle, which dispatcherResponse treats as confirming
			// completion.
			params.put("status", String.valueOf(4));
			requestPost(37, 
					"/patient/modifyOrderStatus", params,null, true);

			break;
			
		case R.id.ll_consultation_reminder:
			
			ReminderTimeActivity.startReminderTimeActivity(mContext, orderId, orderDetailBean.getDocName(),orderDetailBean.getStartTime());
			
			break;
			
			// 跳转病例详情页
		case R.id.rl_case:
			CasesDetailActivity.startCasesDetailActivity(mContext,caseid,false);
			break;
			
		default:
			break;
		}
		
		
	}
	
}
