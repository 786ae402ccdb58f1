/*
 * Tests the coupon screen's two tabs, the recovery of its pull-to-refresh list after failures, and
 * the code exchange dialog. Both tabs share one PullToRefreshListView, lv_mycoupond_unused, so
 * list, tab and firstCoupon read whichever tab was clicked last. The user is switched in three
 * ways: setting a UserBean on MyApplication, deleting the stored "UserInfo" file, or calling
 * clearUser. The tests check what each of these does to loading and binding. Coupons come from
 * Shop calls and from server data held for user id "1".
 */
package com.torlato.health4patient.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.MyCoupondActivity;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D17–D18: my coupons (unused / invalid) and binding a code. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Before
	public void server() {
		// Points the app back at the local server before each test, because a test may change the
		// address.
		LocalServer.url();
	}

	private static ListView list(MyCoupondActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_mycoupond_unused)).getRefreshableView();
	}

	private static void tab(MyCoupondActivity a, int id) {
		a.findViewById(id).performClick();
		// Idles the main looper so that the tab's click handler and load run before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first coupon row's name once the tab's list has come. */
	private static String firstCoupon(MyCoupondActivity a) {
		ListView lv = list(a);
		// firstCoupon reads row 1 as the first coupon row, so it waits for more than two rows.
		LocalServer.await(() -> lv.getAdapter().getCount() > 2);
		// A null convertView makes the adapter inflate a fresh row, independent of what the
		// ListView has laid out.
		return ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void unusedAndInvalidCoupons() {
		NewPatient.login();
		MyCoupondActivity mine = Robolectric.buildActivity(MyCoupondActivity.class).setup().get();
		// A new patient has no coupons, so both tabs show the empty view.
		LocalServer.await(() -> list(mine).getEmptyView().getVisibility() == View.VISIBLE);
		tab(mine, R.id.rb_mycoupond_end);
		LocalServer.await(() -> list(mine).getEmptyView().getVisibility() == View.VISIBLE);

		// the seed patient holds an expired coupon
		UserBean seed = new UserBean();
		seed.setId("1");
		seed.setMobile(LocalServer.USER_MOBILE);
		((MyApplication) RuntimeEnvironment.getApplication()).setUserBean(seed);
		MyCoupondActivity his = Robolectric.buildActivity(MyCoupondActivity.class).setup().get();
		tab(his, R.id.rb_mycoupond_end);
		assertEquals("过期体验券", firstCoupon(his));

		// the stored user cannot be read: the tabs open empty and a pull ends
		RuntimeEnvironment.getApplication().deleteFile("UserInfo");
		MyCoupondActivity none = Robolectric.buildActivity(MyCoupondActivity.class).setup().get();
		tab(none, R.id.rb_mycoupond_end);
		PullToRefreshListView prl = none.findViewById(R.id.lv_mycoupond_unused);
		prl.setRefreshing();
		// isRefreshing is false straight after setRefreshing, so the refresh has already
		// completed.
		assertFalse(prl.isRefreshing());
	}

	/** Offline, the tab's first page and a pull fail and the pull ends; back online, the next pull brings page 1. */
	private static void failedPageComesOnTheNextPull(String coupon, int... tab) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network puts the app offline for the first load and the first pull.
		shadowOf(cm).setActiveNetworkInfo(null);
		MyCoupondActivity a = Robolectric.buildActivity(MyCoupondActivity.class).setup().get();
		for (int id : tab)
			tab(a, id);
		PullToRefreshListView prl = a.findViewById(R.id.lv_mycoupond_unused);
		prl.setRefreshing();
		assertFalse(prl.isRefreshing());
		// Restoring the saved NetworkInfo brings the app back online for the second pull.
		shadowOf(cm).setActiveNetworkInfo(online);
		prl.setRefreshing();
		assertEquals(coupon, firstCoupon(a));
	}

	@Test
	public void failedPageComesOnTheNextPull() {
		UserBean user = NewPatient.login();
		// Binds a code to the new patient first, so the unused tab has a coupon to show on the
		// retry.
		Shop.ok("/hightversion/coupon/bindcoupon", "patientId", user.getId(), "code", "JK2024C3");
		failedPageComesOnTheNextPull("张明华医生专属券");
		UserBean seed = new UserBean();
		seed.setId("1");
		((MyApplication) RuntimeEnvironment.getApplication()).setUserBean(seed);
		// The tab ids are clicked in order: none for the default unused tab, and the ended tab for
		// user "1".
		failedPageComesOnTheNextPull("过期体验券", R.id.rb_mycoupond_end);
	}

	private static Dialog exchange(MyCoupondActivity a, String code) {
		a.findViewById(R.id.tv_title_right).performClick();
		// The latest dialog is the exchange dialog just opened by the title bar's right button.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edittext)).setText(code);
		d.findViewById(R.id.tv_exchange).performClick();
		return d;
	}

	private static String awaitFailure(Dialog d) {
		TextView title = d.findViewById(R.id.tv_sucesstitle);
		// A failed exchange shows "对不起！" as the title and turns the button into a close button.
		// Clicking it dismisses the dialog, and the helper returns the failure message.
		LocalServer.await(() -> "对不起！".contentEquals(title.getText()));
		TextView button = d.findViewById(R.id.tv_exchange);
		assertEquals("关闭", button.getText().toString());
		button.performClick();
		assertFalse(d.isShowing());
		return ((TextView) d.findViewById(R.id.tv_sucesscontent)).getText().toString();
	}

	@Test
	public void bindingACode() {
		NewPatient.login();
		MyCoupondActivity mine = Robolectric.buildActivity(MyCoupondActivity.class).setup().get();

		// An empty code only toasts and leaves the dialog open, so tv_shut closes it before the
		// next exchange opens a new dialog.
		Dialog empty = exchange(mine, "");
		assertEquals("兑换码不能为空", ShadowToast.getTextOfLatestToast());
		empty.findViewById(R.id.tv_shut).performClick();
		assertEquals("优惠码不存在，请核对后重新输入", awaitFailure(exchange(mine, "NOSUCHCODE")));
		assertEquals("该优惠码已被使用", awaitFailure(exchange(mine, "JK2023OLD")));

		Dialog good = exchange(mine, "JK2024B2");
		TextView button = good.findViewById(R.id.tv_exchange);
		// On success the button turns to "查看", and clicking it closes the dialog.
		LocalServer.await(() -> "查看".contentEquals(button.getText()));
		assertEquals(View.VISIBLE, good.findViewById(R.id.tv_sucesstitle).getVisibility());
		button.performClick();
		assertFalse(good.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the dialog has closed, nothing in the app is registered for the add-coupon
		// broadcast action.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.addcoupond.broadcast")).size());

		// Switching away and back reloads the unused tab, which now shows the coupon just bound.
		tab(mine, R.id.rb_mycoupond_end);
		tab(mine, R.id.rb_mycoupond_unfinished);
		assertEquals("通用立减券", firstCoupon(mine));

		// with the stored user gone a code sends nothing
		((MyApplication) RuntimeEnvironment.getApplication()).clearUser();
		// With the user cleared, the exchange sends nothing and the dialog stays showing.
		assertTrue(exchange(mine, "JK2023OLD").isShowing());
	}
}
