/*
 * Checks the cloud-class screens against the local server's pages: the list web view, its link
 * handling, the JavaScript bridge that opens payment, sharing, and a booked class's detail screen.
 * A sign-up page from the server carries a getjscall call with a Base64 argument. The first test
 * passes that argument to the page's bridge object, and the second decodes it to get the order id.
 * Results are confirmed by reading the class order back from the server, so both the screen and
 * the stored state are checked.
 */
package com.torlato.health4patient.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.CloudDetailActivity;
import com.torlato.health4patient.activity.CloudListActivity;
import com.torlato.health4patient.activity.PaymentActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.widget.WebJsObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** C18, C20, C21: the cloud-class web page, its JS bridge to payment, sharing, and a booking's detail. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	/** The page the server answers when the user submits a class's sign-up form. */
	private static String signUp(UserBean user, String classId) throws Exception {
		// Returns the raw page, not JSON, because the tests pull the bridge call's argument out of
		// its script.
		return LocalServer.raw("/cloudclass/order", "userId", user.getId(), "classId", classId, "patientname", "张三", "mobile",
				"13900000000", "askQuestion", "饮食要注意什么");
	}

	/** C20 + C18: the class list with the user; links; the page's bridge call opens payment; share. */
	@Test
	public void cloudListPageBridgeAndShare() throws Exception {
		UserBean user = NewPatient.login();
		// Loads the server's constants into the application before the list screen is set up.
		Api.config();
		org.robolectric.android.controller.ActivityController<CloudListActivity> c = Robolectric.buildActivity(CloudListActivity.class).setup();
		CloudListActivity cloud = c.get();
		WebView wv = cloud.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(wv);
		// The expected address is the server's list page with query parameters and the user's id.
		// The server's own list page is also checked to contain a known class title.
		String list = LocalServer.url() + "/cloudclass/tabulation?from=App&type=0&format=jjk&userId=" + user.getId();
		assertEquals(list, sw.getLastLoadedUrl());
		assertTrue(LocalServer.raw("/cloudclass/tabulation", "userId", user.getId()).contains("糖尿病饮食与运动"));

		// a class's link opens in place, another host in the browser
		String signup = LocalServer.url() + "/cloudclass/signup?userId=" + user.getId() + "&classId=2";
		// A link on the server's host loads in the same web view, while another host starts an
		// intent whose data is that address.
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, signup);
		assertEquals(signup, sw.getLastLoadedUrl());
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.example.org/");
		Intent browser = shadowOf(cloud).getNextStartedActivity();
		assertEquals(Uri.parse("http://www.example.org/"), browser.getData());

		// the order page calls jjkbridge.getjscall(base64 JSON)
		Matcher m = Pattern.compile("getjscall\\('([^']+)'\\)").matcher(signUp(user, "2"));
		assertTrue(m.find());
		((WebJsObject) sw.getJavascriptInterface("jjkbridge")).getjscall(m.group(1));
		Intent pay = shadowOf(cloud).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("29.9", pay.getStringExtra(PaymentActivity.EXTRA_PRICE));
		assertEquals("2", pay.getStringExtra("classid"));
		// The server reports the order the intent names, with the same order number and a
		// payStatus of "0" since nothing was paid.
		JSONObject info = LocalServer.post("/hightversion/patient/getCloudClassInfo", "userId", user.getId(), "orderId",
				pay.getStringExtra(PaymentActivity.EXTRA_ORDER_ID)).getJSONObject("data");
		assertEquals(info.getString("orderNum"), pay.getStringExtra(PaymentActivity.EXTRA_ORDER_NUMBER));
		assertEquals("0", info.getString("payStatus"));

		// C17 from the title's share icon
		cloud.findViewById(R.id.ll_title_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_share_wechatMoment).performClick();
		// Waits for the app's toast for a share that cannot go ahead.
		LocalServer.await(() -> "未安装微信客户端，无法分享".equals(ShadowToast.getTextOfLatestToast()));
		c.pause().stop().destroy();
		// After the activity is destroyed nothing is registered for the list's broadcast action
		// any more.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.health.cloudlist")));
	}

	/** C21: a booked class's detail; pay, follow the doctor, cancel (confirmed) — stored on the server. */
	@Test
	public void bookingDetailPayFollowCancel() throws Exception {
		UserBean user = NewPatient.login();
		Matcher m = Pattern.compile("getjscall\\('([^']+)'\\)").matcher(signUp(user, "1"));
		assertTrue(m.find());
		// The Base64 argument decodes, as UTF-8, to JSON whose handlerId is the new order's id.
		String orderId = new JSONObject(new String(java.util.Base64.getDecoder().decode(m.group(1)), "UTF-8"))
				.getString("handlerId");
		// as the cloud-class order list (EndOrderFragment) opens it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CloudDetailActivity.class);
		// These extras describe an unpaid, uncancelled booking of class 1, the state that shows
		// the bottom pay and cancel bar.
		i.putExtra("id", "1");
		i.putExtra("paystatus", "0");
		i.putExtra("canclestatus", "0");
		i.putExtra("position", 0);
		i.putExtra("orderid", orderId);
		CloudDetailActivity detail = Robolectric.buildActivity(CloudDetailActivity.class, i).setup().get();
		TextView title = detail.findViewById(R.id.tv_title);
		// The title starts as just its prefix; a longer text means the detail request has
		// answered.
		LocalServer.await(() -> title.getText().length() > "讲课主题:".length());
		assertEquals("讲课主题:高血压的家庭管理", title.getText().toString());
		assertEquals("饮食要注意什么", ((TextView) detail.findViewById(R.id.orderquestion)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom).getVisibility());

		detail.findViewById(R.id.bottom_pay).performClick();
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(orderId, pay.getStringExtra(PaymentActivity.EXTRA_ORDER_ID));
		// Pay from the detail screen passes the order id and marks the intent with isdetail.
		assertTrue(pay.getBooleanExtra("isdetail", false));

		View follow = detail.findViewById(R.id.tv_audit);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		// Following the doctor hides the button once the server answers.
		LocalServer.await(() -> follow.getVisibility() == View.GONE);

		detail.findViewById(R.id.bottom_cancle).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancelling asks for confirmation first; after confirming, the closed label shows and the
		// pay and cancel bar is hidden.
		confirm.getWindow().findViewById(R.id.tv_sure).performClick();
		LocalServer.await(() -> detail.findViewById(R.id.tv_shut).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());

		JSONObject info = LocalServer.post("/hightversion/patient/getCloudClassInfo", "userId", user.getId(), "orderId",
				orderId).getJSONObject("data");
		// The server keeps both actions: cancelStatus and auditStatus are "1".
		assertEquals("1", info.getString("cancelStatus"));
		assertEquals("1", info.getString("auditStatus"));
	}
}
