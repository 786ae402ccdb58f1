/*
 * Starts, directly by intent, the coupon screens and the older booking form that the app itself
 * never opens, and checks them against the local server. Helper next follows the intent an
 * activity started and builds the target activity from it, and awaitLoaded waits until the latest
 * loading dialog is no longer showing. The mine-coupon test runs as the seed patient because that
 * account holds coupons. The older-form test reuses ReservationTest.popupAfter to pick a record
 * and a time, then reads the stored order back through Shop.
 */
package com.torlato.health4patient.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.activity.CouponNoticeActivity;
import com.torlato.health4patient.activity.GetCouponActivity;
import com.torlato.health4patient.activity.MineCouponActivity;
import com.torlato.health4patient.activity.PaymentActivity;
import com.torlato.health4patient.activity.SelectCouponActivity;
import com.torlato.health4patient.activity.ServiceReservationActivity2;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.DoctorServiceBean;
import com.torlato.health4patient.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D19–D23: the coupon and booking screens that nothing in the app starts, started directly. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {
	/**
	 * The freshly logged-in patient. The mine-coupon test replaces it in the application with the
	 * seed patient.
	 */
	private UserBean user;

	@Before
	public void login() {
		LocalServer.url();
		user = NewPatient.login();
	}

	/**
	 * Fails unless the last started intent targets the expected class, then builds that activity
	 * from the intent so its extras carry over.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Waits until the loading dialog shown for the request is gone again. */
	private static void awaitLoaded() {
		// No dialog at all also counts as loaded, so a screen that shows no loading dialog does
		// not block the wait.
		LocalServer.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void mineCouponNoticeAndGetCoupon() {
		UserBean seed = new UserBean(); // the seed patient holds coupons
		seed.setId("1");
		((MyApplication) RuntimeEnvironment.getApplication()).setUserBean(seed);
		int own = Shop.call("/patient/getCoupons", "id", "1", "userType", "0", "receivingState", "1").getAsJsonArray("data").size();
		assertTrue(own > 0 && own != 3); // told apart from the three placeholders
		MineCouponActivity mine = Robolectric.buildActivity(MineCouponActivity.class).setup().get();
		ListView mineList = mine.findViewById(R.id.listview);
		awaitLoaded();
		// The list shows exactly the server's count for the seed patient.
		assertEquals(own, mineList.getAdapter().getCount());

		mine.findViewById(R.id.ll_title_right).performClick();
		CouponNoticeActivity notice = next(mine, CouponNoticeActivity.class);
		assertEquals("优惠券详情", Ui.text(notice, R.id.ll_title_name));

		mine.findViewById(R.id.btn_get_coupond).performClick();
		GetCouponActivity get = next(mine, GetCouponActivity.class);
		awaitLoaded();
		ListView list = get.findViewById(R.id.listview);
		// Tapping the first coupon shows a confirm popup. Dismissing it leaves the list at two
		// rows.
		list.performItemClick(null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_alert_dismiss).performClick();
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		// Confirming this time finishes GetCouponActivity. The mine list then reloads until it
		// again shows the seed's count.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_alert_query).performClick();
		assertTrue(get.isFinishing());
		LocalServer.await(() -> mineList.getCount() == own); // cleared, told, asked again and refilled
	}

	@Test
	public void selectCouponTicksAndReports() {
		SelectCouponActivity select = Robolectric.buildActivity(SelectCouponActivity.class).setup().get();
		awaitLoaded();
		ListView list = select.findViewById(R.id.listview);
		// Only the first row is checked, inflated through the adapter so its checkbox can be
		// clicked and read.
		android.view.View row = list.getAdapter().getView(0, null, list);
		CheckBox rowBox = row.findViewById(R.id.cb_select);
		CheckBox none = select.findViewById(R.id.cb_noselect);

		// Tapping the top row ticks the no-coupon box. While it is ticked, a row click leaves the
		// row unticked; after a second tap on the top row the same row click ticks it.
		select.findViewById(R.id.rl_top).performClick();
		assertTrue(none.isChecked());
		row.findViewById(R.id.ll_select_coupon).performClick();
		assertFalse(rowBox.isChecked());
		select.findViewById(R.id.rl_top).performClick();
		row.findViewById(R.id.ll_select_coupon).performClick();
		assertTrue(rowBox.isChecked());

		select.findViewById(R.id.ll_title_right).performClick();
		// The choice is reported as a broadcast with this action; findFirst().get() fails the test
		// if none was sent.
		Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.torlato.health4Patient.MineCouponUseReceiver".equals(i.getAction())).findFirst().get();
		assertEquals(SelectCouponActivity.USED, result.getIntExtra("ischeck", -1));
		assertTrue(select.isFinishing());
	}

	@Test
	public void olderBookingFormBooksTheVideoService() {
		Shop.addCase(user, "旧病历");
		// The service is built by hand as the doctor's page would pass it; its price of 60 is what
		// the form and payment show.
		DoctorServiceBean service = new DoctorServiceBean();
		service.setId("7");
		service.setName("视频咨询");
		service.setType("0");
		service.setPrice("60");
		service.setDisPrice("0");
		service.setUnit("次");
		// The static starter is called from a bare Activity, so next() can read the intent it
		// started from that activity's shadow.
		Activity doctor = Robolectric.buildActivity(Activity.class).setup().get();
		ServiceReservationActivity2.startServiceReservationActivity(doctor, "3", service, "王小燕", "视频咨询");
		ServiceReservationActivity2 sr = next(doctor, ServiceReservationActivity2.class);
		assertEquals("30分钟/次  60元", Ui.text(sr, R.id.tv_serviceReservation_price));
		assertEquals("服务时长", Ui.text(sr, R.id.tv_serviceReservation_type));

		// Paying with an empty description gives the description message first.
		sr.findViewById(R.id.tv_serviceReservation_pay).performClick();
		assertEquals("请输入病情描述", ShadowToast.getTextOfLatestToast());
		((EditText) sr.findViewById(R.id.et_serviceReservation_des)).setText("失眠");
		ReservationTest.popupAfter(sr.findViewById(R.id.ll_serviceReservation_record)).getContentView()
				.findViewById(R.id.ll_popupWheelview_save).performClick();
		ReservationTest.popupAfter(sr.findViewById(R.id.ll_serviceReservation_time)).getContentView()
				.findViewById(R.id.ll_popupWheelview_save).performClick();
		sr.findViewById(R.id.tv_serviceReservation_pay).performClick();
		Intent[] pay = new Intent[1];
		// Same polling as ReservationTest.submit: the array holds the intent found inside the
		// lambda.
		LocalServer.await(() -> (pay[0] = shadowOf(sr).getNextStartedActivity()) != null);
		assertEquals(PaymentActivity.class.getName(), pay[0].getComponent().getClassName());
		assertEquals("60.00", pay[0].getStringExtra(PaymentActivity.EXTRA_PRICE));
		// The stored order names the case added at the start, the only one this patient has.
		assertEquals("旧病历", Shop.order(pay[0].getStringExtra(PaymentActivity.EXTRA_ORDER_ID)).get("caseTitle")
				.getAsString());
	}
}
