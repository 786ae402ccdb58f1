/*
 * Fires when a scheduled reminder broadcast arrives and reads the AlarmBean carried in its "bean"
 * extra. It first records a system message in the database, stamped with the current time in
 * month-day form. It then posts a notification under the bean's id, whose tap action is a
 * broadcast to NotificationClickReceiver carrying that same id. Finally it asks Alarms for the
 * user's next reminder and arms it, so reminders run as a chain with one step per firing.
 */
package com.torlato.health4patient.clock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.torlato.HealthBase.utils.TimeUtils;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.AlarmBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Base added to each notification id to form the PendingIntent request code; for example, id 5
	 * gives request code 2051.
	 */
	private static final int CODE_REQUEST = 2046;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra must be present under "bean". If it is missing, this yields null and the next
		// line throws before anything is stored or shown.
		AlarmBean bean = (AlarmBean) intent.getSerializableExtra("bean");
		String userId = bean.getUserId();
		String notificContent = bean.getNotificContent();

		long timestamp = System.currentTimeMillis();
		String time = TimeUtils.getFriendlyTime(TimeUtils.DateStyle.MM_DD, timestamp);
		// The message is stored before the notification is posted, so the record exists even if
		// posting throws.
		new DatabaseMannger(context).insertSystemMsg(userId, "消息提醒", notificContent, time, 0, "", "");

		// The alarm's id doubles as the notification id, so firing the same alarm again replaces
		// its notification instead of stacking a second one.
		int notificationId = bean.getId();
		NotificationCompat.Builder mBuilder = getBuilder(context, "会议即将开始", notificContent, timestamp, notificationId);
		Notification notification = mBuilder.getNotification();
		// Flags and defaults are added to what the builder set, so sound, vibration and lights
		// all stay.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		NotificationManager nm = getNotificationManager(context);
		nm.notify(notificationId, notification);

		// 启动下一个闹钟
		DatabaseMannger dbMannger = new DatabaseMannger(context);
		// Only the next reminder is armed here. The chain continues only while each firing reaches
		// this point, and enableAlert replaces any reminder that is already pending.
		AlarmBean nextAlarm = Alarms.getNextAlarm(dbMannger, bean.getUserId());
		if (nextAlarm != null) {
			Alarms.enableAlert(context, nextAlarm);
		}
	}


	/**
	 * Builds the tap action: a broadcast with NotificationClickReceiver's action and the
	 * notification id, which that receiver uses to cancel the notification when the app is in the
	 * foreground.
	 */
	private PendingIntent getDefalutIntent(Context context, int notificationId) {
		Intent intent = new Intent(NotificationClickReceiver.ACTION_NOTICATION_CLICK);
		intent.putExtra(NotificationClickReceiver.EXTRA_NOTIFICATION_ID, notificationId);
		// The request code follows the notification ID, so each notification has its own
		// PendingIntent and ID extra.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, CODE_REQUEST + notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);//每次都更新...
		return pendingIntent;
	}

	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * setOngoing(false) lets the user swipe the notification away. The defaults request vibration,
	 * lights and sound, and the small icon is the launcher icon.
	 */
	private NotificationCompat.Builder getBuilder(Context context, String title, String content, long timeStamp, int notificationId) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title).setContentText(content).setContentIntent(getDefalutIntent(context, notificationId)).setTicker("加健康").setWhen(timeStamp).setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_launcher);
		return mBuilder;

	}
}
