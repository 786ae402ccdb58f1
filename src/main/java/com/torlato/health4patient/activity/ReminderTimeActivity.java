/*
 * Lets the patient choose reminders for one service order. initView reads the current user id and
 * the order id, then CheckLayoutTask loads the order's existing alarms off the UI thread and ticks
 * every CheckLayout whose tag equals an alarm type. Tapping the title-right button collects the
 * ticked tags. OperationAlarmTask then deletes the order's alarms and inserts one alarm per tag at
 * the service start minus that type's offset. It then arms the user's next alarm, or cancels the
 * alert if none remains, broadcasts, and finishes. Because getChecked parses them, the tags must
 * be integer strings.
 */
package com.torlato.health4patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.torlato.HealthBase.utils.TimeUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base._BaseActivity;
import com.torlato.health4patient.bean.AlarmBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.clock.Alarms;
import com.torlato.health4patient.finals.ConstantValues;
import com.torlato.health4patient.sqlite.DatabaseMannger;
import com.torlato.health4patient.utils.Utility;
import com.torlato.health4patient.widget.CheckLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderTimeActivity extends _BaseActivity {

	/**
	 * Extra keys shared by startReminderTimeActivity and the code that reads the intent.
	 */
	private static final String EXTRA_ORDER_ID = "OrderId";
	private static final String EXTRA_DOCTOR_NAME = "DoctorName";
	
	private static final String EXTRA_SERVICE_STARTTIME = "ServiceStartTime";
	
	
	private LinearLayout ll_reminderTime;
	
	private DatabaseMannger dbManager;

	/**
	 * Set in initView and set again in CheckLayoutTask. OperationAlarmTask reads it for the delete
	 * and the inserts.
	 */
	private String userId;
	private String orderId;
	
	/**
	 * 启动提醒界面
	 * 
	 * @param from
	 * @param orderId
	 * @param doctorName
	 * @param serviceStartTime
	 */
	public static void startReminderTimeActivity(Context from, String orderId,String doctorName,String serviceStartTime) {
		Intent intent = new Intent(from, ReminderTimeActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_DOCTOR_NAME, doctorName);
		// The service start time travels as a string and is only parsed into a timestamp inside
		// OperationAlarmTask.
		intent.putExtra(EXTRA_SERVICE_STARTTIME, serviceStartTime);
		from.startActivity(intent);
	}

	@Override
	protected void initView() {
		inflateLaout(R.layout.ac_reminder_time);
		setTitleStr("提醒时间");
		setTitleRight("完成");

		dbManager = new DatabaseMannger(mContext);
		
		
		
		// Assumes a user is already set on the application object; getId is called without a null
		// check.
		UserBean userBean = mApp.getUserBean();
		userId = userBean.getId();
	
		Intent intent = getIntent();
		orderId = intent.getStringExtra(EXTRA_ORDER_ID);
		
		findViews();
	}

	private void findViews() {
		ll_reminderTime = (LinearLayout) findViewById(R.id.ll_reminderTime);
		
		
		// 获取闹钟信息
		
		CheckLayoutTask checkLayoutTask = new CheckLayoutTask();
		checkLayoutTask.execute();
		
	}
	
	/**
	 * 设置选中
	 * 
	 * @param list
	 */
	private void setChecked(List<AlarmBean> list) {
		// Only ticks boxes and never unticks them. A child that is not a CheckLayout, or has an
		// empty tag, is skipped. For example, tag "2" with stored alarm types 1 and 2 matches on
		// the second alarm and stops searching.
		int childCount = ll_reminderTime.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View childAt = ll_reminderTime.getChildAt(i);
			if (childAt instanceof CheckLayout) {
				CheckLayout cb = (CheckLayout) childAt;
				String tag = (String) cb.getTag();
				if (!TextUtils.isEmpty(tag)) {
					
					for (int j = 0; j < list.size(); j++) {
						AlarmBean alarmBean = list.get(j);
						String typeStr = String.valueOf(alarmBean.getType());
						
						if (TextUtils.equals(tag, typeStr)) {
							cb.setChecked(true);
							break;
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * 获取选中
	 * 
	 * @return
	 */
	private List<Integer> getChecked() {
		// The returned order follows the order of the children in the layout.
		List<Integer> list = new ArrayList<Integer>();
		
		int childCount = ll_reminderTime.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View childAt = ll_reminderTime.getChildAt(i);
			
			if (childAt instanceof CheckLayout) {
				CheckLayout cb = (CheckLayout) childAt;
				boolean checked = cb.isChecked();
				
				if (checked) {
					String tag = (String) cb.getTag();
					// Integer.parseInt throws if a ticked CheckLayout has a null or non-numeric
					// tag.
					list.add(Integer.parseInt(tag));
				}
				
			}
			
		}
		
		return list;
	}

	  /**
	   * The database read runs in doInBackground. onPostExecute runs on the UI thread, so it can
	   * update the boxes and hide the loading indicator shown in onPreExecute.
	   */
	  private class CheckLayoutTask extends AsyncTask<Void, Void, List<AlarmBean>>{

		@Override
		protected void onPreExecute() {
			startLoading("");
		}

		@Override
		protected List<AlarmBean> doInBackground(Void... params) {
			UserBean userBean = mApp.getUserBean();
			userId = userBean.getId();
			
			List<AlarmBean> list = dbManager.selectServiceAlarms(userId,orderId);
			return list;
		}

		@Override
		protected void onPostExecute(List<AlarmBean> list) {
			setChecked(list);
			stopLoading();
		}
		  
	  }
	
	
	  private class OperationAlarmTask extends AsyncTask<List<Integer>, Void, AlarmBean>{
		  
		@Override
		protected void onPreExecute() {
			startLoading("");
		}

		@Override
		protected AlarmBean doInBackground(List<Integer>... params) {
			List<Integer> list = params[0];
			
			
		 
				// 根据提醒时间插入到表中
				Intent intent = getIntent();
				
				String serviceDate = intent.getStringExtra(EXTRA_SERVICE_STARTTIME);
				long serviceStartTime = Utility.getServiceStartTimestamp(serviceDate);
				
				Calendar calendar = TimeUtils.getCalendar(serviceStartTime);
				
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from zero, so adding one gives 1 to 12; March becomes 3.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
						
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				 
				// 先删除该订单下的所有闹钟通知
				dbManager.deleteAlarm(userId, orderId);
				
				String doctorName = intent.getStringExtra(EXTRA_DOCTOR_NAME);
				
			
					for (int i = 0; i < list.size(); i++) {
						Integer integer = list.get(i);
						
						ConstantValues.AlarmType alarmType = Utility.getAlarmType(integer);
						
						// For example, a start of 10:00 with a one-hour offset of 3600000 ms gives
						// an alert at 09:00.
						long alertTime = serviceStartTime - alarmType.getAddMillisecond();
				 
						 // The year, month, day, hour and minute stored here are those of the
						 // service start, not of the alert.
						 dbManager.insertAlarm(userId, alertTime, year, month, day, hour, minute, 0, 0, orderId,doctorName,"", alarmType);
					}
			 
			
			// 获取下一个闹钟
			AlarmBean nextServiceAlarm = Alarms.getNextAlarm(dbManager,userId);
			return nextServiceAlarm;
		}

		@Override
		protected void onPostExecute(AlarmBean alarm) {
			// A null result means no alarm is left, so the pending system alert is cancelled.
			if (alarm != null) {
				// 启动闹钟
				Alarms.enableAlert(mContext, alarm);
			} else {
				Alarms.cancelAlarm(mContext);
			}
			
			// 发送广播
			Intent intent = new Intent("com.torlato.health4Patient.ReminderTimeReceiver");
			sendBroadcast(intent);
			
			stopLoading();
			finish();
		}
		  
	  }
	  
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ll_title_right:

			// The selection is read on the UI thread before the task starts, and the background
			// work only receives this list.
			List<Integer> list = getChecked();
			
			OperationAlarmTask operationAlarmTask = new OperationAlarmTask();
			operationAlarmTask.execute(list);
			
			break;

		default:
			break;
		}

	}
}
