/*
 * Drives the video-service booking form under Robolectric against the local server. Each test logs
 * in a new patient linked to doctor 1, opens that doctor's page, waits for its service list and
 * follows the started intent into ServiceReservationActivity. The form's record and time popups
 * come from server answers, so popupAfter waits for a new popup before pickRecordAndTime saves
 * each wheel's default choice. submit then waits for the PaymentActivity intent. Shop adds cases
 * and coupons first and reads orders back, so the assertions compare what the screen shows with
 * what the server stored.
 */
package com.torlato.health4patient.commerce;

import static com.torlato.health4patient.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.CouponActivity;
import com.torlato.health4patient.activity.DoctorDataActivity;
import com.torlato.health4patient.activity.PaymentActivity;
import com.torlato.health4patient.activity.ServiceReservationActivity;
import com.torlato.health4patient.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D6–D10: booking a video service from the doctor's page. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {
	/**
	 * The patient logged in freshly for each test; its id scopes every case, coupon and order the
	 * test creates or reads.
	 */
	private UserBean user;

	@Before
	public void login() {
		// LocalServer.url() runs before NewPatient.login(). addMyDoc then links the new patient to
		// doctor 1, the doctor whose page openBooking opens.
		LocalServer.url();
		user = NewPatient.login();
		Shop.ok("/hightversion/patient/addMyDoc", "id", user.getId(), "docId", "1", "defaultMsg", "");
	}

	/** Opens the booking form as the doctor's page does for his video service (doctor 1, service 1). */
	static ServiceReservationActivity openBooking() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DoctorDataActivity.class).putExtra("DoctorId", "1");
		DoctorDataActivity doctor = Robolectric.buildActivity(DoctorDataActivity.class, i).setup().get();
		ListView services = doctor.findViewById(R.id.lv_doctorData_services);
		// OnOrder(0) acts on the first service row, so this waits until the adapter has rows and
		// the doctor's name has arrived, meaning the page's requests have answered.
		LocalServer.await(() -> services.getAdapter() != null && services.getAdapter().getCount() > 0
				&& "张明华".contentEquals(((TextView) doctor.findViewById(R.id.tv_doctor_name)).getText()));
		doctor.OnOrder(0);
		Intent next = shadowOf(doctor).getNextStartedActivity();
		// The booking form is built from the intent the doctor's page actually started, so it
		// receives the same extras the app passes.
		assertEquals(ServiceReservationActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ServiceReservationActivity.class, next).setup().get();
	}

	/** Clicks the view and waits for the popup it opens (from the server's answer). */
	static PopupWindow popupAfter(View v) {
		// The popup shown before the click is kept so the wait below is satisfied only by a new
		// popup window, not by one left over from an earlier step.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		v.performClick();
		LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Saves each wheel popup without scrolling, so the first case and the first free time are
	 * chosen. The record popup needs at least one case on the server.
	 */
	static void pickRecordAndTime(ServiceReservationActivity sr) {
		popupAfter(sr.findViewById(R.id.ll_serviceReservation_record)).getContentView()
				.findViewById(R.id.ll_popupWheelview_save).performClick();
		popupAfter(sr.findViewById(R.id.ll_serviceReservation_time)).getContentView()
				.findViewById(R.id.ll_popupWheelview_save).performClick();
	}

	static Intent submit(ServiceReservationActivity sr) {
		sr.findViewById(R.id.tv_serviceReservation_pay).performClick();
		// A one-element array lets the lambda store the intent it polled, because a lambda can
		// only capture effectively final locals.
		Intent[] next = new Intent[1];
		LocalServer.await(() -> (next[0] = shadowOf(sr).getNextStartedActivity()) != null);
		assertEquals(PaymentActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void booksVideoServiceWithRecordAndTime() {
		// The case is added before the form opens, so the record popup has an entry to pick.
		Shop.addCase(user, "我的病历");
		ServiceReservationActivity sr = openBooking();
		assertEquals(user.getMobile(), text(sr, R.id.et_serviceReservation_mobile));
		// 50.00 is the total with no coupon applied, and payment later receives the same figure.
		assertEquals("合计:￥50.00", text(sr, R.id.tv_serviceReservation_price_now));
		((EditText) sr.findViewById(R.id.et_serviceReservation_des)).setText("头痛三天");

		pickRecordAndTime(sr);
		assertEquals("我的病历", text(sr, R.id.tv_serviceReservation_record));
		// The expected time is rebuilt from the server's first day and that day's first slot,
		// which is what an unscrolled wheel saves. Date and time are joined with one space.
		JsonObject day = Shop.call("/doc/getDocAppointmentDate", "id", "1").getAsJsonArray("data").get(0)
				.getAsJsonObject();
		String when = day.get("date").getAsString() + " "
				+ day.getAsJsonArray("times").get(0).getAsJsonObject().get("time").getAsString();
		assertEquals(when, text(sr, R.id.tv_serviceReservation_time));

		// A successful submit finishes the form and hands price, time and order id to
		// PaymentActivity.
		Intent pay = submit(sr);
		assertTrue(sr.isFinishing());
		assertEquals("50.00", pay.getStringExtra(PaymentActivity.EXTRA_PRICE));
		assertEquals(when, pay.getStringExtra(PaymentActivity.EXTRA_SERVICE_TIME));
		// The new order is the first entry in this fresh patient's video orders. Its payStatus is
		// still "0" because the test stops at the payment screen.
		JsonObject order = Shop.order(pay.getStringExtra(PaymentActivity.EXTRA_ORDER_ID));
		assertEquals(order.get("id").getAsString(), Shop.call("/hightversion/patient/V20/getMyVideoOrders", "userId",
				user.getId()).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
		assertEquals("0", order.get("payStatus").getAsString());
		assertEquals("头痛三天", order.get("description").getAsString());
		assertEquals("我的病历", order.get("caseTitle").getAsString());
	}

	@Test
	public void couponLowersThePriceAndCancelUseRestoresIt() {
		Shop.addCase(user, "病历");
		// Two coupons are bound to the patient; the coupon list then holds both.
		Shop.ok("/hightversion/coupon/bindcoupon", "patientId", user.getId(), "code", "JK2024A1");
		Shop.ok("/hightversion/coupon/bindcoupon", "patientId", user.getId(), "code", "JK2024D4"); // from 99 only
		ServiceReservationActivity sr = openBooking();
		// the coupon and later-pay receivers take only the app's own broadcasts, not ones any app can send
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.torlato.health4Patient.ChooseCoupon")
				.putExtra("price", "49.99").putExtra("realityprice", "0.01").putExtra("couponid", "1"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.torlato.health4Patient.clickLaterPay"));
		// Idling the main looper delivers the two broadcasts, after which the total and the open
		// form show they changed nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("合计:￥50.00", text(sr, R.id.tv_serviceReservation_price_now));
		assertFalse(sr.isFinishing());

		CouponActivity coupons = openCoupons(sr);
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.lv_coupon_list)).getRefreshableView();
		// Waits until the adapter reports four entries, the count the list reaches once both bound
		// coupons are loaded.
		LocalServer.await(() -> list.getAdapter().getCount() == 4);
		// Clicking the third row's own view sends a request that ends in the app's request-error
		// toast, and the coupon screen stays open, so no coupon is taken.
		list.getAdapter().getView(2, null, list).performClick();
		LocalServer.await(() -> coupons.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(coupons.isFinishing());
		list.performItemClick(null, 2, 0); // the last coupon: list positions count the header row
		assertEquals("合计:￥50.00", text(sr, R.id.tv_serviceReservation_price_now));

		pickFirstCoupon(sr);
		// Worked numbers: 50.00 minus the 20.00 coupon gives a 30.00 total.
		assertEquals("合计:￥30.00", text(sr, R.id.tv_serviceReservation_price_now));
		assertEquals("￥20.00", text(sr, R.id.tv_serviceReservation_coupon_amount));

		// The title's right button on the coupon screen cancels the coupon in use, and the total
		// returns to 50.00 once the looper is idle.
		openCoupons(sr).findViewById(R.id.tv_title_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("合计:￥50.00", text(sr, R.id.tv_serviceReservation_price_now));

		pickFirstCoupon(sr);
		((EditText) sr.findViewById(R.id.et_serviceReservation_des)).setText("咳嗽");
		pickRecordAndTime(sr);
		Intent pay = submit(sr);
		// After choosing the coupon again, both the payment intent and the stored order carry the
		// reduced 30.00.
		assertEquals("30.00", pay.getStringExtra(PaymentActivity.EXTRA_PRICE));
		assertEquals("30.00", Shop.order(pay.getStringExtra(PaymentActivity.EXTRA_ORDER_ID)).get("price").getAsString());
	}

	private static void pickFirstCoupon(ServiceReservationActivity sr) {
		CouponActivity coupons = openCoupons(sr);
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.lv_coupon_list)).getRefreshableView();
		// Two or more entries means at least one coupon row is loaded. Position 1 is then the
		// first coupon after the list's first entry.
		LocalServer.await(() -> list.getAdapter().getCount() > 2);
		list.getAdapter().getView(1, null, list).performClick();
		// Choosing a coupon finishes CouponActivity. Idling the looper afterwards lets the form
		// apply the result before the caller reads the price.
		LocalServer.await(coupons::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CouponActivity openCoupons(ServiceReservationActivity sr) {
		// The coupon row starts CouponActivity. The screen is built from that started intent so it
		// gets the form's extras.
		sr.findViewById(R.id.ll_serviceReservation_coupon).performClick();
		Intent i = shadowOf(sr).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(CouponActivity.class, i).setup().get();
	}

	@Test
	public void formChecksShowTheAppsMessages() {
		// No case is added here, so the record picker finds nothing until the case added further
		// down.
		ServiceReservationActivity sr = openBooking();
		EditText mobile = sr.findViewById(R.id.et_serviceReservation_mobile);
		EditText des = sr.findViewById(R.id.et_serviceReservation_des);
		View pay = sr.findViewById(R.id.tv_serviceReservation_pay);

		// The checks run in a fixed order: mobile number, description, record, then time. Each
		// click fixes one field and expects the next message.
		mobile.setText("12345");
		pay.performClick();
		assertEquals("默认预留手机号码不正确", ShadowToast.getTextOfLatestToast());
		mobile.setText(user.getMobile());
		pay.performClick();
		assertEquals("请输入病情描述", ShadowToast.getTextOfLatestToast());
		des.setText("发烧");
		pay.performClick();
		assertEquals("请选择病历", ShadowToast.getTextOfLatestToast());

		sr.findViewById(R.id.ll_serviceReservation_record).performClick();
		// With no cases the record row shows a toast instead of a popup. A case is then added and
		// a new form opened, whose record popup does appear.
		LocalServer.await(() -> "暂无病历".equals(ShadowToast.getTextOfLatestToast()));
		Shop.addCase(user, "新病历");
		ServiceReservationActivity fresh = openBooking();
		((EditText) fresh.findViewById(R.id.et_serviceReservation_des)).setText("发烧");
		popupAfter(fresh.findViewById(R.id.ll_serviceReservation_record)).getContentView()
				.findViewById(R.id.ll_popupWheelview_save).performClick();
		// Description and record are set but no time is picked, so only the time message remains.
		fresh.findViewById(R.id.tv_serviceReservation_pay).performClick();
		assertEquals("请选择就诊时间", ShadowToast.getTextOfLatestToast());
	}
}
