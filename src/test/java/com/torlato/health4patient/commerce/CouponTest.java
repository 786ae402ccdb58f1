package com.torlato.health4patient.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
		LocalServer.url();
	}

	private static ListView list(MyCoupondActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_mycoupond_unused)).getRefreshableView();
	}

	private static void tab(MyCoupondActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first coupon row's name once the tab's list has come. */
	private static String firstCoupon(MyCoupondActivity a) {
		ListView lv = list(a);
		LocalServer.await(() -> lv.getAdapter().getCount() > 2);
		return ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void unusedAndInvalidCoupons() {
		NewPatient.login();
		MyCoupondActivity mine = Robolectric.buildActivity(MyCoupondActivity.class).setup().get();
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
	}

	private static Dialog exchange(MyCoupondActivity a, String code) {
		a.findViewById(R.id.tv_title_right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edittext)).setText(code);
		d.findViewById(R.id.tv_exchange).performClick();
		return d;
	}

	private static String awaitFailure(Dialog d) {
		TextView title = d.findViewById(R.id.tv_sucesstitle);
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

		Dialog empty = exchange(mine, "");
		assertEquals("兑换码不能为空", ShadowToast.getTextOfLatestToast());
		empty.findViewById(R.id.tv_shut).performClick();
		assertEquals("优惠码不存在，请核对后重新输入", awaitFailure(exchange(mine, "NOSUCHCODE")));
		assertEquals("该优惠码已被使用", awaitFailure(exchange(mine, "JK2023OLD")));

		Dialog good = exchange(mine, "JK2024B2");
		TextView button = good.findViewById(R.id.tv_exchange);
		LocalServer.await(() -> "查看".contentEquals(button.getText()));
		assertEquals(View.VISIBLE, good.findViewById(R.id.tv_sucesstitle).getVisibility());
		button.performClick();
		assertFalse(good.isShowing());

		tab(mine, R.id.rb_mycoupond_end);
		tab(mine, R.id.rb_mycoupond_unfinished);
		assertEquals("通用立减券", firstCoupon(mine));

		// with the stored user gone a code sends nothing
		((MyApplication) RuntimeEnvironment.getApplication()).clearUser();
		assertTrue(exchange(mine, "JK2023OLD").isShowing());
	}
}
