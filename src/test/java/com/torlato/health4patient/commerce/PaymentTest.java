/*
 * Tests PaymentActivity for video orders and cloud-class orders. Each test logs in a new patient
 * and uses a plain Activity as the caller. payVideo starts the payment screen through its static
 * starter and builds it from the intent the caller's shadow recorded. answerWechat plays the
 * WeChat app: it passes the started intent to WXPayEntryActivity, with an optional error code
 * added. Results are checked through toasts, popups and the order's stored payStatus and
 * orderStatus. Other tests cover the paid check when the screen resumes, a zero-price cloud class,
 * and paying later.
 */
package com.torlato.health4patient.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.activity.CloudDetailActivity;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.PaymentActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D11–D15: paying an order with the billing stand-ins, which answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private UserBean user;
	/**
	 * The application's shadow records activities started from outside the payment screen, and its
	 * latest popup window.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** The screen that opens the payment screen (its callers are activities). */
	private Activity caller;

	@Before
	public void login() {
		LocalServer.url();
		user = NewPatient.login();
		// A bare Activity is enough to call the static starters.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The payment screen as the booking form opens it for a new video order (tag 1). */
	private ActivityController<PaymentActivity> payVideo(JsonObject order) {
		// Doctor, price and order number come from the order made by Shop.addOrder; the time text
		// passed here shows up again in the success popup.
		PaymentActivity.startPaymentActivity(caller, order.get("id").getAsString(), order.get("docName").getAsString(),
				"明天 09:00", order.get("price").getAsString(), order.get("orderNum").getAsString(), "视频预约", 1);
		// Returns the controller, not the activity, so a test can pause and resume the screen.
		return Robolectric.buildActivity(PaymentActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
	}

	private static void awaitToast(String text) {
		LocalServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Plays WeChat: takes the answer the stand-in started, optionally turned into errCode, to the entry activity. */
	private void answerWechat(Integer errCode) {
		Intent[] wx = new Intent[1];
		// A one-element array lets the lambda keep the intent it found.
		LocalServer.await(() -> (wx[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), wx[0].getComponent().getClassName());
		if (errCode != null)
			wx[0].putExtra("_wxapi_baseresp_errcode", errCode.intValue());
		// Only create is needed for the entry activity to pass the answer on.
		Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).create();
	}

	@Test
	public void alipayAndWechatStandInsLeaveTheOrderUnpaid() {
		JsonObject order = Shop.addOrder(user, "3");
		PaymentActivity pay = payVideo(order).get();
		assertEquals("预约王小燕医生", Ui.text(pay, R.id.tv_payment_doctor));
		assertEquals("￥60.00", Ui.text(pay, R.id.tv_payment_price));
		LocalServer.await(() -> pay.findViewById(R.id.ll_alipay).getVisibility() == View.VISIBLE
				&& pay.findViewById(R.id.ll_weixin).getVisibility() == View.VISIBLE);
		// Alipay is selected by default.
		assertTrue(((RadioButton) pay.findViewById(R.id.rb_payment_zhifubao)).isChecked());

		pay.findViewById(R.id.tv_pay_btn).performClick();
		awaitToast("支付失败");
		// After the failed payment, payStatus stays "0".
		assertEquals("0", Shop.order(order.get("id").getAsString()).get("payStatus").getAsString());

		pay.findViewById(R.id.ll_weixin).performClick();
		assertTrue(((RadioButton) pay.findViewById(R.id.rb_payment_wechat)).isChecked());
		// Reset so that the next await waits for a new failure toast.
		ShadowToast.reset();
		pay.findViewById(R.id.tv_pay_btn).performClick();
		answerWechat(null);
		awaitToast("支付失败");
		assertEquals("0", Shop.order(order.get("id").getAsString()).get("payStatus").getAsString());
		// A failure leaves the payment screen open for another try.
		assertTrue(!pay.isFinishing());
	}

	@Test
	public void wechatAnsweringPaidMarksTheOrderPaid() {
		JsonObject order = Shop.addOrder(user, "3");
		PaymentActivity pay = payVideo(order).get();
		pay.findViewById(R.id.ll_weixin).performClick();
		pay.findViewById(R.id.tv_pay_btn).performClick();
		answerWechat(0);
		awaitToast("支付成功");
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The popup joins the doctor's name, the time passed to the starter and a 30-minute
		// length.
		assertEquals("您已经成功预约了王小燕医生明天 09:00的视频咨询服务，时长为30分钟",
				((TextView) popup.getContentView().findViewById(R.id.tv_pop_text)).getText().toString());
		JsonObject stored = Shop.order(order.get("id").getAsString());
		assertEquals("1", stored.get("payStatus").getAsString());
		assertEquals("1", stored.get("orderStatus").getAsString());
		popup.getContentView().findViewById(R.id.tv_pop_btn).performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void paidCheckWhenTheScreenComesBack() {
		JsonObject order = Shop.addOrder(user, "3");
		ActivityController<PaymentActivity> pay = payVideo(order);
		// The popup from before the pause is noted, so the await can spot a new one.
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		pay.pause();
		// The order is paid on the server while the screen is paused; on resume the screen checks
		// again and shows the success popup.
		Shop.ok("/patient/payOrder", "id", order.get("id").getAsString(), "price", "60.00", "payType", "1",
				"payAccount", "", "payStatus", "1");
		pay.resume();
		LocalServer.await(() -> shadowOf(app).getLatestPopupWindow() != before);
		assertTrue(((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_text))
				.getText().toString().startsWith("您已经成功预约了王小燕医生"));
	}

	@Test
	public void zeroPriceOrderIsPaidWithoutTheSdk() {
		Shop.call("/cloudclass/order", "userId", user.getId(), "classId", "1", "patientname", "测试", "mobile",
				user.getMobile(), "askQuestion", "");
		JsonObject co = Shop.call("/hightversion/patient/V20/getMyCloudClassOrders", "userId", user.getId())
				.getAsJsonArray("data").get(0).getAsJsonObject();
		// as the cloud-class page's JS bridge opens it
		PaymentActivity.startPaymentActivityForCloud(caller, co.get("orderId").getAsString(), "云课堂", "",
				co.get("price").getAsString(), co.get("orderNum").getAsString(), "云课堂", 2, "1", false);
		// For this starter, the intent is read from the application's shadow, not the caller's.
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		pay.findViewById(R.id.tv_pay_btn).performClick();
		Dialog[] done = new Dialog[1];
		// Waits for a dialog that has a content view, passing over any other dialog.
		LocalServer.await(() -> (done[0] = ShadowDialog.getLatestDialog()) != null
				&& done[0].findViewById(R.id.content) != null);
		assertEquals("恭喜您!云课堂报名成功!", ((TextView) done[0].findViewById(R.id.content)).getText().toString());
		assertEquals("1", Shop.call("/hightversion/patient/V20/getMyCloudClassOrders", "userId", user.getId())
				.getAsJsonArray("data").get(0).getAsJsonObject().get("payStatus").getAsString());
		done[0].findViewById(R.id.tv_sure).performClick();
		// Confirming opens the class detail for class "1" and finishes the payment screen.
		Intent detail = shadowOf(pay).getNextStartedActivity();
		assertEquals(CloudDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void payLaterOpensTheConsultation() {
		JsonObject order = Shop.addOrder(user, "3");
		PaymentActivity pay = payVideo(order).get();
		pay.findViewById(R.id.tv_pay_wait).performClick();
		// Paying later asks in a dialog; confirming opens the consultation for this order, closes
		// the payment screen, and leaves the order unpaid.
		Dialog wait = ShadowDialog.getLatestDialog();
		wait.findViewById(R.id.tv_sure).performClick();
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(HealthConsultationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(order.get("id").getAsString(), next.getStringExtra("OrderId"));
		assertTrue(pay.isFinishing());
		assertEquals("0", Shop.order(order.get("id").getAsString()).get("payStatus").getAsString());
	}
}
