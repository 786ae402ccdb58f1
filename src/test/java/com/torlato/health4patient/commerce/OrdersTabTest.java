/*
 * Tests the home screen's bookings tab and the cancel-reason screen. bookingsTab opens
 * HomeActivity and switches to the patient tab. list reads the refreshable list inside lv_order,
 * which both the unfinished and the ended sub-tab use. Orders are placed through Shop helpers. The
 * tests then make the screen reload by broadcast or by switching tabs, and check the rows, paging,
 * the intents the rows start and the stored order state. The cancel test starts
 * CancelReasonActivity through its static starter from a plain Activity, then walks through the
 * reason checks and the confirm popups.
 */
package com.torlato.health4patient.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.CancelReasonActivity;
import com.torlato.health4patient.activity.CloudDetailActivity;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.HomeActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.widget.EditTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D1–D5: the bookings tab of the home screen; D16: cancelling a paid booking with a reason. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {
	private UserBean user;

	@Before
	public void login() {
		// Every test uses the local server and a newly registered patient, so the lists start
		// empty.
		LocalServer.url();
		user = NewPatient.login();
	}

	private static HomeActivity bookingsTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rb_home_patient).performClick();
		// Idles so that the tab switch and its first load run.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_order)).getRefreshableView();
	}

	@Test
	public void videoOrdersListedPagedRefreshedAndOpened() {
		HomeActivity home = bookingsTab();
		ListView lv = list(home);
		// Once the empty view is set, the first load has finished; with no orders, the notice
		// tv_notic is visible.
		LocalServer.await(() -> lv.getEmptyView() != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_notic).getVisibility());

		JsonObject order = Shop.addOrder(user, "3");
		// The refresh broadcast makes the tab reload and pick up the order just placed.
		home.sendBroadcast(new Intent("com.torlato.health4Patient.OrderRefreshReceiver"));
		// Three rows, with the new order at index 1, the row read below.
		LocalServer.await(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("王小燕", ((TextView) row.findViewById(R.id.tv_order_name)).getText().toString());
		assertEquals("等待支付", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());

		((PullToRefreshListView) home.findViewById(R.id.lv_order)).setRefreshing();
		// A pull after the only page produces the no-more-data toast.
		LocalServer.await(() -> home.getString(R.string.nomore_data).equals(ShadowToast.getTextOfLatestToast()));

		lv.performItemClick(row, 1, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		// Other activities may have been started first, so intents are skipped until the
		// consultation screen's; its OrderId extra must be the new order's id.
		while (next != null && !HealthConsultationActivity.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(home).getNextStartedActivity();
		assertEquals(order.get("id").getAsString(), next.getStringExtra("OrderId"));
	}

	@Test
	public void cloudClassOrdersListedAndOpened() {
		HomeActivity home = bookingsTab();
		// Visiting the ended tab before booking and then coming back to it checks that the tab
		// reloads instead of keeping its first, empty result.
		home.findViewById(R.id.rb_order_end).performClick(); // a first visit, before the class is booked
		shadowOf(Looper.getMainLooper()).idle();
		Shop.call("/cloudclass/order", "userId", user.getId(), "classId", "2", "patientname", "测试", "mobile",
				user.getMobile(), "askQuestion", "");
		home.findViewById(R.id.rb_order_unfinished).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.rb_order_end).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = list(home);
		// The adapter can still be null before the first load arrives.
		LocalServer.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("糖尿病饮食与运动", ((TextView) row.findViewById(R.id.tv_order_name)).getText().toString());
		assertEquals("收费课堂", ((TextView) row.findViewById(R.id.tv_order_feestatus)).getText().toString());
		assertEquals("未开始", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());

		// The click goes to ll_clouditem inside the row, not to the list item.
		row.findViewById(R.id.ll_clouditem).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		while (!CloudDetailActivity.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(home).getNextStartedActivity();
		assertEquals("2", next.getStringExtra("id"));
		// A paystatus of "0" is passed along because the class order has not been paid.
		assertEquals("0", next.getStringExtra("paystatus"));

		// After the com.health.prelist broadcast, the same row shows the cancelled status.
		home.sendBroadcast(new Intent("com.health.prelist"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已取消", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_order_status))
				.getText().toString());
	}

	@Test
	public void cancellingAPaidBookingWithAReason() {
		String id = Shop.addOrder(user, "3").get("id").getAsString();
		// Marks the order as paid, which is what brings in the penalty and the review step later
		// in the test.
		Shop.ok("/patient/payOrder", "id", id, "price", "60.00", "payType", "1", "payAccount", "", "payStatus", "1");
		Activity consultation = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity acts as the caller; the intent it records is used to build the cancel
		// screen.
		CancelReasonActivity.startCancelReasonActivity(consultation, id, true);
		CancelReasonActivity cancel = Robolectric
				.buildActivity(CancelReasonActivity.class, shadowOf(consultation).getNextStartedActivity()).setup().get();
		View submit = cancel.findViewById(R.id.tv_conacelReason_submit);

		submit.performClick(); // the agreement, checked by default, is the reason: no penalty
		assertEquals("确认取消预约吗?", popupText());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		// Unchecking the agreement leaves no reason selected, so submit toasts instead of asking
		// to confirm.
		cancel.findViewById(R.id.rl_cancel_agree).performClick();
		submit.performClick();
		assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());

		cancel.findViewById(R.id.cl_cancelReason_reason1).findViewById(R.id.ll_checkLayout).performClick();
		((EditTextView) cancel.findViewById(R.id.etv_cancelReason_otherReason)).getEditText().setText("临时有事");
		submit.performClick();
		// With a reason chosen for a paid booking, the confirm text adds the 20% penalty warning.
		assertEquals("确认取消预约吗?取消将会扣除您20%违约金", popupText());
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.tv_alert_query).performClick();
		// Waits until a popup other than the confirm appears; that popup carries the review
		// message.
		LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != confirm);
		assertEquals("请等待审核", popupText());
		JsonObject stored = Shop.order(id);
		// The cancel request changes the stored order's orderStatus and backOrderStatus to these
		// values, and the app broadcasts the order-refresh action.
		assertEquals("5", stored.get("orderStatus").getAsString());
		assertEquals("1", stored.get("backOrderStatus").getAsString());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.torlato.health4Patient.OrderRefreshReceiver".equals(i.getAction())));
	}

	private static String popupText() {
		// Message text of the latest popup window.
		return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_pop_text)).getText().toString();
	}
}
