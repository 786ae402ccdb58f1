/*
 * Tests consultation reminders on a paid booking. Ticking lead times stores alarm rows and arms
 * one RTC_WAKEUP alarm for the earliest trigger. Firing that alarm stores an unread message and
 * shows a notification. Switching the reminder off or unticking every lead time leaves no alarm,
 * and so does logging out. The setup books, pays and has the admin set status 2 with a start time
 * 40 minutes ahead. detail() opens the consultation screen, pick() drives ReminderTimeActivity
 * from it, and only() asserts exactly one alarm is scheduled.
 */
package com.torlato.health4patient.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.ReminderTimeActivity;
import com.torlato.health4patient.activity.SettingActivity;
import com.torlato.health4patient.activity.SplashScreenAcitvity;
import com.torlato.health4patient.bean.AlarmBean;
import com.torlato.health4patient.bean.MessageBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** B19, B21–B24: reminders of a booking, the alarm, its message and notification, logout. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private UserBean user;
	private Application app;
	/**
	 * Robolectric's view of the AlarmManager, used to list scheduled alarms and to fire them by
	 * hand.
	 */
	private ShadowAlarmManager alarms;
	private String orderId;
	/**
	 * Meeting start in epoch milliseconds, always a whole minute.
	 */
	private long start;

	@Before
	public void bookedMeeting() throws Exception {
		user = NewPatient.login();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		orderId = Bookings.book(user);
		// payStatus 1 records the order as paid before the admin changes its status.
		LocalServer.post("/patient/payOrder", "id", orderId, "price", "50", "payType", "0", "payAccount", "", "payStatus", "1");
		// Dividing by 60000 truncates to whole minutes, then 40 minutes are added and the result
		// is scaled back. For example, 1,000,000,123 ms gives 16666 + 40 = 16706 minutes, which is
		// 1,002,360,000 ms. The format on the next line drops seconds, so only a whole-minute
		// start makes the app's parsed time equal start exactly.
		start = (System.currentTimeMillis() / 60000 + 40) * 60000;
		Bookings.admin(orderId, "status", "2", "startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)));
	}

	private HealthConsultationActivity detail() {
		Intent i = new Intent(app, HealthConsultationActivity.class);
		i.putExtra("OrderId", orderId);
		HealthConsultationActivity a = Robolectric.buildActivity(HealthConsultationActivity.class, i).setup().get();
		// An order number appears only once the server's reply has been bound, so this waits for
		// the load.
		LocalServer.await(() -> ((TextView) a.findViewById(R.id.tv_ordernum)).getText().length() > 0);
		return a;
	}

	/** From the detail: the reminder row opens ReminderTimeActivity; once it shows the stored lead times, toggle these (tags) and press 完成. */
	private HealthConsultationActivity pick(String... tags) {
		HealthConsultationActivity a = detail();
		a.findViewById(R.id.ll_consultation_reminder).performClick();
		// Robolectric only records the started intent. The test builds ReminderTimeActivity itself
		// from that intent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ReminderTimeActivity.class.getName(), i.getComponent().getClassName());
		ReminderTimeActivity r = Robolectric.buildActivity(ReminderTimeActivity.class, i).setup().get();
		ViewGroup list = r.findViewById(R.id.ll_reminderTime);
		java.util.Set<String> stored = new java.util.HashSet<>();
		// Stored lead times are turned into strings so they can be compared with the String tags
		// on the screen's rows.
		for (AlarmBean b : new DatabaseMannger(app).selectServiceAlarms(user.getId(), orderId))
			stored.add(String.valueOf(b.getType()));
		// Polls until the ticked rows equal the stored ones, so the toggles below start from the
		// saved selection.
		LocalServer.await(() -> {
			java.util.Set<String> ticked = new java.util.HashSet<>();
			for (int k = 0; k < list.getChildCount(); k++)
				if (((com.torlato.health4patient.widget.CheckLayout) list.getChildAt(k)).isChecked())
					ticked.add((String) list.getChildAt(k).getTag());
			return ticked.equals(stored);
		});
		// Each tag's click toggles its row. A ticked row becomes unticked, as the last test relies
		// on.
		for (String tag : tags)
			list.findViewWithTag(tag).findViewById(R.id.ll_checkLayout).performClick();
		// The title's right button saves. The screen finishes once it has, which is what the next
		// line waits for.
		r.findViewById(R.id.ll_title_right).performClick();
		LocalServer.await(r::isFinishing);
		return a;
	}

	/**
	 * Fails unless exactly one alarm is scheduled, whichever lead times are stored.
	 */
	private ShadowAlarmManager.ScheduledAlarm only() {
		List<ShadowAlarmManager.ScheduledAlarm> all = alarms.getScheduledAlarms();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void pickedLeadTimesAreStoredAndTheEarliestIsArmed() {
		// Tags "0" and "2" are the 5- and 30-minute leads. The earliest trigger is the longer
		// lead: start − 1,800,000 ms, about ten minutes from now.
		HealthConsultationActivity a = pick("0", "2");
		List<AlarmBean> rows = new DatabaseMannger(app).selectServiceAlarms(user.getId(), orderId);
		assertEquals(2, rows.size());
		assertEquals(start - 30 * 60000, only().triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, only().type);
		// The summary lists the chosen leads shortest first, separated by a space, and the switch
		// is on.
		LocalServer.await(() -> "5分钟 30分钟".equals(((TextView) a.findViewById(R.id.tv_consultation_remind)).getText().toString()));
		assertTrue(((CheckBox) a.findViewById(R.id.cb_consultation_remind)).isChecked());
	}

	@Test
	public void theAlarmStoresAMessageNotifiesAndArmsTheNext() throws Exception {
		pick("0", "2");
		ShadowAlarmManager.ScheduledAlarm first = only();
		// fireAlarm removes the alarm from the schedule before its receiver runs, so the list is
		// empty until the looper is idled.
		alarms.fireAlarm(first);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();

		List<MessageBean> msgs = new DatabaseMannger(app).selectSystemMessage(user.getId());
		assertEquals(1, msgs.size());
		assertEquals("消息提醒", msgs.get(0).getTitle());
		// Type 0 is the type given to alarm-made messages, and they start unread.
		assertEquals(0, msgs.get(0).getType());
		assertFalse(msgs.get(0).isRead());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("会议即将开始", shadowOf(shown.get(0)).getContentTitle().toString());
		// The notification body is the same text as the stored message.
		assertEquals(msgs.get(0).getContent(), shadowOf(shown.get(0)).getContentText().toString());
		assertTrue(msgs.get(0).getContent().contains(Bookings.orderDoctor(orderId)));
		// the receiver arms the next reminder that lies ahead (the app's clock is the real one: still the first)
		assertEquals(first.triggerAtTime, only().triggerAtTime);

		// a click with the app in the background opens it at its launcher screen
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		// With no running processes listed, the app counts as in the background, so the click
		// launches the splash screen.
		shown.get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashScreenAcitvity.class.getName(), launched.getComponent().getClassName());
		// in the foreground it clears the notification
		ActivityManager.RunningAppProcessInfo fg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		fg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(fg));
		shown.get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// In the foreground the click only cancels the notification.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void switchedOffOrRemovedRemindersLeaveNoAlarm() {
		// Tag "1" alone is the 15-minute lead.
		HealthConsultationActivity a = pick("1");
		only();
		CheckBox box = a.findViewById(R.id.cb_consultation_remind);
		// Unchecking the switch cancels the alarm. Checking it again re-arms it at start − 900,000
		// ms.
		box.performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		box.performClick();
		assertEquals(start - 15 * 60000, only().triggerAtTime);

		pick("1"); // untick the only lead time
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void logoutCancelsTheAlarm() {
		pick("2");
		only();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.tv_setting_loginout).performClick();
		// The confirm button of the logout popup performs the logout.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_alert_query).performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Logging out also clears the user held by the application.
		assertNull(((com.torlato.health4patient.base.MyApplication) app).getUserBean());
	}
}
