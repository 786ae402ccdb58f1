/*
 * Opens the booking detail screen for orders booked through Bookings and moved between states by
 * server calls, checking which panel shows, where its buttons lead, what its countdowns do and
 * which status the server records afterwards. Each test logs in a new patient and books a fresh
 * order, then reads the order back from the server to compare with the screen. Time-driven
 * behaviour is checked by advancing the paused main looper with idleFor, so countdowns run minutes
 * ahead without real waiting.
 */
package com.torlato.health4patient.booking;

import static com.torlato.health4patient.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.activity.CancelReasonActivity;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.PaymentActivity;
import com.torlato.health4patient.bean.UserBean;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** B15–B18, B20: the booking detail for each order state, against the server. */
@RunWith(RobolectricTestRunner.class)
public class HealthConsultationTest {
	/**
	 * The patient logged in before each test; Bookings uses its id and mobile.
	 */
	private UserBean user;

	@Before
	public void login() throws Exception {
		user = NewPatient.login();
	}

	/** Opens the detail as SystemMsg / the order lists do (startHealthConsultationActivity) and waits for the order. */
	private HealthConsultationActivity open(String orderId) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HealthConsultationActivity.class);
		i.putExtra("OrderId", orderId);
		HealthConsultationActivity a = Robolectric.buildActivity(HealthConsultationActivity.class, i).setup().get();
		// The order number stays empty until the order arrives, so its text marks the screen as
		// loaded.
		LocalServer.await(() -> text(a, R.id.tv_ordernum).length() > 0);
		return a;
	}

	private static boolean shown(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void unpaidOrderPaysOrCancelsItselfWhenTheTimeRunsOut() throws Exception {
		// A just-booked order is unpaid, so the pay panel shows and the waiting-for-doctor panel
		// does not.
		String id = Bookings.book(user);
		HealthConsultationActivity a = open(id);
		assertTrue(shown(a, R.id.ll_consultation_waitPay));
		assertFalse(shown(a, R.id.ll_consultation_waitDoctor));
		assertEquals(Bookings.order(id).getString("orderNum"), text(a, R.id.tv_ordernum));
		assertEquals("￥" + Bookings.order(id).getString("price"), text(a, R.id.tv_service_money));
		assertEquals("头痛两周", text(a, R.id.tv_consulation_descripe));

		a.findViewById(R.id.tv_consultation_pay).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getStringExtra("OrderId"));
		// The payment screen gets the order id and a tag of 1.
		assertEquals(1, pay.getIntExtra("tag", 0));

		// The pay countdown begins once the screen has the network time; its first text starts
		// with (还剩1.
		LocalServer.await(() -> text(a, R.id.tv_consultation_payCountDown).startsWith("(还剩1"));
		// Advancing the main looper 17 minutes runs the countdown out; the screen then cancels the
		// order itself, the server reports status 6 and pay is disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(17));
		LocalServer.await(() -> "订单超时取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("6", Bookings.order(id).getString("orderStatus"));
		assertFalse(a.findViewById(R.id.tv_consultation_pay).isEnabled());
	}

	@Test
	public void aNetTimeAnsweredAfterTheScreenClosesStartsNoCountdown() throws Exception {
		String id = Bookings.book(user);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HealthConsultationActivity.class);
		org.robolectric.android.controller.ActivityController<HealthConsultationActivity> c =
				Robolectric.buildActivity(HealthConsultationActivity.class, i.putExtra("OrderId", id)).setup();
		HealthConsultationActivity a = c.get();
		LocalServer.await(() -> text(a, R.id.tv_consultation_payCountDown).startsWith("(还剩1"));
		// The screen is fully destroyed before the late answer below is delivered.
		c.pause().stop().destroy();
		android.os.Bundle late = new android.os.Bundle();
		late.putInt("OrderType", 0);
		// A start time five minutes ahead (300000 ms), in the yyyy-MM-dd HH:mm form the screen
		// reads, with OrderType 0.
		late.putString("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 300000)));
		a.onGetNetTime(System.currentTimeMillis(), late); // the net time thread's answer, after the screen closed
		// Seventeen minutes later the order must still be status 0 and pay still enabled, so the
		// late answer started no countdown that could cancel it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(17));
		assertTrue(a.findViewById(R.id.tv_consultation_pay).isEnabled());
		assertEquals("0", Bookings.order(id).getString("orderStatus"));
	}

	@Test
	public void unpaidOrderCancelsAfterTheConfirm() throws Exception {
		String id = Bookings.book(user);
		HealthConsultationActivity a = open(id);
		// The cancel button on the unpaid panel asks for confirmation in a popup first.
		a.findViewById(R.id.tv_consultation_cancel1).performClick();
		View pop = Ui.popup().getContentView();
		assertEquals("确认取消预约吗?", ((TextView) pop.findViewById(R.id.tv_pop_text)).getText().toString());
		pop.findViewById(R.id.tv_alert_query).performClick();
		// Confirming cancels on the server and closes the screen, leaving status 6.
		LocalServer.await(a::isFinishing);
		assertEquals("6", Bookings.order(id).getString("orderStatus"));
	}

	@Test
	public void paidOrderCancelsWithAReasonAndTheDetailReloads() throws Exception {
		String id = Bookings.book(user);
		// Paying through the server moves the order on, so the screen opens on the
		// waiting-for-doctor panel.
		LocalServer.post("/patient/payOrder", "id", id, "price", "50", "payType", "0", "payAccount", "", "payStatus", "1");
		HealthConsultationActivity a = open(id);
		assertTrue(shown(a, R.id.ll_consultation_waitDoctor));
		a.findViewById(R.id.tv_consultation_cancel2).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CancelReasonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("OrderId"));
		// This cancel passes IfAgree false; the meeting panel's cancel below passes true.
		assertFalse(next.getBooleanExtra("IfAgree", true));

		CancelReasonActivity c = Robolectric.buildActivity(CancelReasonActivity.class, next).setup().get();
		c.findViewById(R.id.rl_cancel_agree).performClick(); // the agreement reason is ticked at first
		c.findViewById(R.id.tv_conacelReason_submit).performClick();
		// With no reason ticked, submit is refused with the choose-a-reason toast.
		assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.cl_cancelReason_reason2).findViewById(R.id.ll_checkLayout).performClick();
		c.findViewById(R.id.tv_conacelReason_submit).performClick();
		View confirm = Ui.popup().getContentView();
		assertEquals("确认取消预约吗?", ((TextView) confirm.findViewById(R.id.tv_pop_text)).getText().toString());
		confirm.findViewById(R.id.tv_alert_query).performClick();
		// The confirm popup is replaced by the next one when the server answers; that one says the
		// cancel waits for review, and the order is now status 5.
		LocalServer.await(() -> Ui.popup().getContentView() != confirm);
		assertEquals("请等待审核", ((TextView) Ui.popup().getContentView().findViewById(R.id.tv_pop_text)).getText().toString());
		assertEquals("5", Bookings.order(id).getString("orderStatus"));

		// The open detail reloads by itself and shows the review panel in place of the waiting
		// one.
		LocalServer.await(() -> shown(a, R.id.ll_consultation_waitAudit));
		assertFalse(shown(a, R.id.ll_consultation_waitDoctor));
	}

	@Test
	public void meetingCountsDownAndTheFinishedMeetingIsConfirmed() throws Exception {
		String id = Bookings.book(user);
		LocalServer.post("/patient/payOrder", "id", id, "price", "50", "payType", "0", "payAccount", "", "payStatus", "1");
		HealthConsultationActivity a = open(id);
		// A start three minutes ahead (180000 ms), so the meeting countdown reads between 00:01
		// and 00:03 minutes.
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 180000));
		// Moves the order to status 2 with that start time; the returned order carries the meeting
		// link and code the screen must show.
		org.json.JSONObject order = Bookings.admin(id, "status", "2", "startTime", start);
		// This broadcast makes the already open detail reload without being reopened.
		a.sendBroadcast(new Intent("com.torlato.health4Patient.OrderStatusRefreshRecevier"));
		LocalServer.await(() -> shown(a, R.id.ll_meeting_info));
		a.findViewById(R.id.tv_consultation_cancel3).performClick();
		// The meeting panel's cancel opens the reason screen with IfAgree true.
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("IfAgree", false));
		assertEquals(order.getString("meetUrl"), text(a, R.id.tv_videoConference_url));
		assertEquals("验证码：" + order.getString("patientValidCode"), text(a, R.id.tv_videoConference_code));
		// The finish-confirm button stays disabled while the meeting has not ended.
		assertFalse(a.findViewById(R.id.tv_consultation_query2).isEnabled());
		LocalServer.await(() -> text(a, R.id.tv_consultation_meetCountDown).matches("00:0[1-3]:\\d\\d"));
		// Four minutes on, past the start time, the wait text says the meeting has begun.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertEquals("会议已经开始", text(a, R.id.tv_consultation_waitMeetText));

		// After status 3 a freshly opened detail enables the finish confirm, and tapping it makes
		// the server record status 4.
		Bookings.admin(id, "status", "3");
		HealthConsultationActivity done = open(id);
		assertTrue(done.findViewById(R.id.tv_consultation_query2).isEnabled());
		done.findViewById(R.id.tv_consultation_query2).performClick();
		LocalServer.await(() -> "确认完成成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", Bookings.order(id).getString("orderStatus"));
	}
}
