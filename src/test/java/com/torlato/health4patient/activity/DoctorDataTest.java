/*
 * Exercises the doctor's profile screen against the local server: the doctor's info, the priced
 * service rows, following a doctor directly or through a greeting form, and the service buttons
 * that book or order. open() builds the screen for a doctor id and waits until both the doctor and
 * his services have loaded and the loading dialog has closed. Row helpers bind views through the
 * list adapter, so each check sees a freshly bound row. myDoctor reads the server's copy of the
 * patient's doctors to confirm what a follow actually stored.
 */
package com.torlato.health4patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.DoctorServiceBean;
import com.torlato.health4patient.bean.UserBean;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B7 a doctor's page, B8/B10 following him, B9 its service buttons. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDataTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	/** DoctorDataActivity as the doctor lists open it, once the doctor and his services are in. */
	static DoctorDataActivity open(String docId) {
		Intent i = new Intent().putExtra("DoctorId", docId);
		DoctorDataActivity a = Robolectric.buildActivity(DoctorDataActivity.class, i).setup().get();
		// All three conditions must hold together, so no later click lands while a request is
		// still in flight.
		LocalServer.await(() -> text(a.findViewById(R.id.tv_doctor_name)).length() > 0 && services(a) > 0
				&& !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static ListView list(DoctorDataActivity a) {
		return a.findViewById(R.id.lv_doctorData_services);
	}

	static int services(DoctorDataActivity a) {
		// Footer rows are counted by the adapter, so they are taken off. For example, 3 services
		// plus the one not-followed hint footer give 4 - 1 = 3.
		return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
	}

	static View service(DoctorDataActivity a, int i) {
		// Passing a null convertView inflates a fresh row each time, so it reflects the service's
		// current state.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static int icon(DoctorDataActivity a) {
		// The drawable resource the follow icon was created from; this tells the follow and
		// waiting icons apart.
		return shadowOf(a.findViewById(R.id.iv_guanzhu).getBackground()).getCreatedFromResId();
	}

	/** The doctor's relation to the patient, as the my-doctors list gives it ("" when not there). */
	static String myDoctor(UserBean user, String docId) throws Exception {
		JSONArray docs = LocalServer.post("/hightversion/patient/getMyDocs", "patientId", user.getId(), "curPage", "1",
				"pageNum", "10").getJSONArray("data");
		// Only the first page of ten is searched, so a doctor beyond it reads as "", the same as
		// not being there. The first match wins.
		for (int i = 0; i < docs.length(); i++)
			if (docs.getJSONObject(i).getString("id").equals(docId))
				return docs.getJSONObject(i).getString("auditStatus");
		return "";
	}

	static String dialogText() {
		// tv_pop_text is the message view in the app's popup layouts.
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_text));
	}

	@Test
	public void pageShowsDoctorServicesAndPrices() {
		NewPatient.login();
		DoctorDataActivity a = open("1");
		assertEquals("张明华", text(a.findViewById(R.id.tv_doctor_name)));
		assertEquals("北京协和医院", text(a.findViewById(R.id.tv_doctor_hospital)));
		assertEquals(3, services(a));
		View video = service(a, 0);
		assertEquals("视频咨询", text(video.findViewById(R.id.tv_doctorService_name)));
		TextView was = video.findViewById(R.id.tv_doctorService_price);
		assertEquals("￥60.00", was.getText().toString());
		// A discounted service shows its old price struck through, with the current price beside
		// it.
		assertTrue((was.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("￥50.00", text(video.findViewById(R.id.tv_doctorService_price_now)));
		View board = service(a, 1);
		assertEquals("￥20.00", text(board.findViewById(R.id.tv_doctorService_price)));
		// Without a discount, the now-price view is hidden entirely.
		assertEquals(View.GONE, board.findViewById(R.id.tv_doctorService_price_now).getVisibility());
		// Rebinding the discounted row's view to the undiscounted service must clear the
		// strike-through, because list rows are reused.
		TextView reused = list(a).getAdapter().getView(1, video, list(a)).findViewById(R.id.tv_doctorService_price);
		assertEquals(0, reused.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		// not followed yet: follow icon, the footer hint, inert service buttons
		assertEquals(R.drawable.guanzhu_jia, icon(a));
		assertEquals(1, list(a).getFooterViewsCount());
		assertFalse(video.findViewById(R.id.tv_doctorService_order).isClickable());
	}

	@Test
	public void pageWithNoStoredUserStillListsServices() {
		// nobody logged in: the doctor's info is not asked for, his services still come
		DoctorDataActivity a = Robolectric.buildActivity(DoctorDataActivity.class, new Intent().putExtra("DoctorId", "1"))
				.setup().get();
		LocalServer.await(() -> services(a) == 3);
	}

	@Test
	public void followDoctorWhoTakesFollowersAtOnce() throws Exception {
		UserBean user = NewPatient.login();
		DoctorDataActivity a = open("1");
		// A second screen for the same doctor, opened before the follow, still offers the follow
		// button.
		DoctorDataActivity stale = open("1");

		a.findViewById(R.id.iv_guanzhu).performClick();
		// A doctor who accepts followers at once hides the follow icon. The same reply removes the
		// hint footer and makes the order buttons clickable.
		LocalServer.await(() -> a.findViewById(R.id.iv_guanzhu).getVisibility() == View.GONE);
		assertEquals("关注成功！您可以预约我的特需视频啦~", dialogText());
		assertEquals(0, list(a).getFooterViewsCount());
		assertTrue(service(a, 0).findViewById(R.id.tv_doctorService_order).isClickable());
		// auditStatus "1" is what the server stores for an immediate follow.
		assertEquals("1", myDoctor(user, "1"));

		// the second screen still offers following: the server answers 403, the flow goes on unharmed
		stale.findViewById(R.id.iv_guanzhu).performClick();
		LocalServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The 403 reply must not show the generic request_fail toast, and the stale screen keeps
		// its follow icon.
		assertNotEquals(stale.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.guanzhu_jia, icon(stale));
	}

	@Test
	public void followRequestWithGreetingWaitsForDoctor() throws Exception {
		UserBean user = NewPatient.login();
		DoctorDataActivity a = open("2");
		a.findViewById(R.id.iv_guanzhu).performClick();
		final ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		// Doctor 2 takes followers only on request. The tap therefore opens the greeting form for
		// a result, with request code 1000, instead of following.
		LocalServer.await(() -> (req[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		assertEquals(1000, req[0].requestCode);
		assertEquals(AddDoctorFromInterface.class.getName(), req[0].intent.getComponent().getClassName());
		assertEquals("2", req[0].intent.getStringExtra("docId"));

		AddDoctorFromInterface form = Robolectric.buildActivity(AddDoctorFromInterface.class, req[0].intent).setup()
				.get();
		LocalServer.await(() -> text(form.findViewById(R.id.tv_docname)).length() > 0);
		EditText et = form.findViewById(R.id.et_info);
		assertEquals("您好，我是来自北京市的新患者。", et.getText().toString());
		// The counter shows characters used over the 100 limit. The prefilled greeting gives 15;
		// appending six characters gives 21.
		assertEquals("15 / 100", text(form.findViewById(R.id.hint_number)));
		et.append("初诊在上月。");
		assertEquals("21 / 100", text(form.findViewById(R.id.hint_number)));
		form.findViewById(R.id.tv_request).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认发送请求吗", text(confirm.findViewById(R.id.tv_pop_text)));
		// Confirming sends the request. The wait then looks for a dialog with tv_pop_btn, the
		// one-button alert, so the confirm dialog is not mistaken for the result.
		confirm.findViewById(R.id.tv_alert_query).performClick();
		LocalServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_btn) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请求发送成功，请耐心等待医生同意", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_btn).performClick();
		assertTrue(form.isFinishing());
		// Result code 999 with isvisible true carries the pending state back to the doctor page.
		assertEquals(999, shadowOf(form).getResultCode());
		Intent result = shadowOf(form).getResultIntent();
		assertTrue(result.getBooleanExtra("isvisible", false));
		// auditStatus "2" marks a request still awaiting the doctor, as against "1" for a direct
		// follow.
		assertEquals("2", myDoctor(user, "2"));

		// Delivering that result to the doctor page swaps the follow icon for the waiting icon.
		shadowOf(a).receiveResult(req[0].intent, 999, result);
		assertEquals(R.drawable.guanzhu_wait1, icon(a));
		// a form that ends in following opens the services as the direct add does
		a.onActivityResult(1000, 999, new Intent().putExtra("isvisible", false));
		assertTrue(service(a, 0).findViewById(R.id.tv_doctorService_order).isClickable());

		// the doctor approves: the page then shows him followed, with its services open
		LocalServer.post("/admin/follow", "patientId", user.getId(), "docId", "2");
		DoctorDataActivity again = open("2");
		assertEquals(View.GONE, again.findViewById(R.id.iv_guanzhu).getVisibility());
		assertTrue(service(again, 0).findViewById(R.id.tv_doctorService_order).isClickable());
	}

	@Test
	public void serviceButtonsBookVideoOrOrderAndPay() {
		UserBean user = NewPatient.login();
		// The follow is made on the server before the page opens, so its service buttons are live
		// from the start.
		NewPatient.follow(user, "1");
		DoctorDataActivity a = open("1");

		service(a, 0).findViewById(R.id.tv_doctorService_order).performClick();
		// The video service starts its booking screen without a server call. The doctor id and the
		// service bean travel as extras.
		Intent booking = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceReservationActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("1", booking.getStringExtra("DoctorId"));
		assertEquals("视频咨询", ((DoctorServiceBean) booking.getSerializableExtra("DoctorServiceBean")).getName());

		service(a, 1).findViewById(R.id.tv_doctorService_order).performClick();
		final Intent[] pay = new Intent[1];
		// The second service first creates an order on the server, so the payment screen starts
		// only after the reply and has to be awaited.
		LocalServer.await(() -> (pay[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(PaymentActivity.class.getName(), pay[0].getComponent().getClassName());
		assertEquals("20.00", pay[0].getStringExtra(PaymentActivity.EXTRA_PRICE));
		assertEquals("张明华", pay[0].getStringExtra(PaymentActivity.EXTRA_DOCTOR_NAME));
		assertEquals(3, pay[0].getIntExtra(PaymentActivity.EXTRA_TAG, 0));
		assertTrue(pay[0].getStringExtra(PaymentActivity.EXTRA_ORDER_ID).length() > 0);
		assertTrue(pay[0].getStringExtra(PaymentActivity.EXTRA_ORDER_NUMBER).length() > 0);

		// a row rebound to a service whose state is not known (null) orders nothing
		((DoctorServiceBean) list(a).getAdapter().getItem(2)).setIsneed(null);
		// Row 2's bean is rebound into row 0's view. This covers a reused row that last showed a
		// service which did order.
		list(a).getAdapter().getView(2, service(a, 0), list(a)).findViewById(R.id.tv_doctorService_order).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
