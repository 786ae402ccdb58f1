/*
 * Logs a patient in, opens HomeActivity and checks its health tab against content served by the
 * local server. The checks cover banners, the two-picture pager, the recommended list, the
 * booked-consultation block and its countdown, the shortcuts, and which screen each tap starts.
 * The fields are filled by open(), so view(), recommended() and next() need open() or a direct
 * assignment of home first. The controller lets a test drive the same activity down to destroy.
 * Banner click counts are read back from the server through counts().
 */
package com.torlato.health4patient.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.AdjustDoctorActivity;
import com.torlato.health4patient.activity.CloudListActivity;
import com.torlato.health4patient.activity.ConsulationActivity;
import com.torlato.health4patient.activity.DoctorActivity;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.HomeActivity;
import com.torlato.health4patient.activity.InformationActivity;
import com.torlato.health4patient.activity.SearchDoctorActivity;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.bean.BannerBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.torlato.health4patient.widget.viewpager.ViewPagerLayout;
import com.torlato.health4patient.widget.viewpager.ViewPagerTwoPicLayout;
import com.torlato.health4patient.zxing.CaptureActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** C9–C13: the health tab of HomeActivity against the server's banners, articles, festival and orders. */
@RunWith(RobolectricTestRunner.class)
public class HealthFragmentTest {
	/**
	 * Set by open() or directly by a test; every helper finds views through it.
	 */
	private HomeActivity home;
	/**
	 * Kept so a test can pause, stop and destroy the activity it opened.
	 */
	private ActivityController<HomeActivity> screen;

	@Before
	public void server() {
		LocalServer.url();
	}

	private HomeActivity open() {
		screen = Robolectric.buildActivity(HomeActivity.class).setup();
		home = screen.get();
		// Starts queued during setup are dropped, so next() returns only activities started by the
		// test's own clicks.
		shadowOf(home).clearNextStartedActivities();
		// open() is meant to return with the recommended list already non-empty, so each test
		// starts with the tab's content loaded.
		LocalServer.await(() -> recommended().getCount() > 0);
		return home;
	}

	private <T extends View> T view(int id) {
		return home.findViewById(id);
	}

	private android.widget.ListAdapter recommended() {
		ListView lv = view(R.id.lv_health_recommend);
		// The list has header views, so counts come from the wrapped adapter and leave them out.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private Intent next() {
		Intent i = shadowOf(home).getNextStartedActivity();
		// Fails at once when a tap started nothing, rather than with a null pointer later.
		assertNotNull(i);
		return i;
	}

	/** C9: banners, two-picture pager, festival pictures and recommended articles; pull down reloads them. */
	@Test
	public void tabShowsServerContentAndRefreshes() throws Exception {
		NewPatient.login();
		open();
		// Six recommended articles on the first load; the same six must remain after the pull
		// below.
		assertEquals(6, recommended().getCount());
		ListView lv = view(R.id.lv_health_recommend);
		View row = recommended().getView(0, null, lv);
		assertEquals("高血压患者的日常饮食建议", ((TextView) row.findViewById(R.id.tv_health_news_title)).getText().toString());
		LocalServer.await(() -> ((ViewPager) view(R.id.vpl_health_viewpager).findViewById(R.id.viewPager))
				.getAdapter().getCount() == 2);
		LocalServer.await(() -> ((ViewPager) view(R.id.vpl_health_viewpager_twopic).findViewById(R.id.viewPager))
				.getAdapter() != null);
		assertEquals(View.VISIBLE, view(R.id.hot_event_btn).getVisibility());
		LocalServer.await(() -> ((ImageView) view(R.id.iv_festivalthree)).getDrawable() != null);
		// no booked consultation: the "no order" block
		LocalServer.await(() -> view(R.id.ll_healthPlus_noOrder).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.ll_healthPlus_order).getVisibility());

		PullToRefreshScrollView ptr = view(R.id.ptr_sc);
		// setRefreshing starts a pull from code; the tab reports refreshing until its reload ends.
		ptr.setRefreshing();
		assertTrue(ptr.isRefreshing());
		LocalServer.await(() -> !ptr.isRefreshing());
		// Advancing the main looper by 500 ms runs delayed posts queued by the reload before the
		// count is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		LocalServer.await(() -> true);
		// Still 6, not 12: the reload replaces the list rather than appending to it.
		assertEquals(6, recommended().getCount());
	}

	/** C9: banners reloaded with fewer pages while a later one shows: the new pages show (a title banner its title). */
	@Test
	public void bannersReloadedWithFewerPages() throws Exception {
		NewPatient.login();
		open();
		ViewPagerLayout<BannerBean> top = view(R.id.vpl_health_viewpager);
		ViewPager pager = top.findViewById(R.id.viewPager);
		LocalServer.await(() -> pager.getAdapter().getCount() == 2);
		// Showing page 1 first means the reload below shrinks the pager from two pages to one
		// while a page past the new end is current.
		pager.setCurrentItem(1, false);
		View old = pager.getChildAt(0);
		ArrayList<BannerBean> one = new ArrayList<BannerBean>(Arrays.asList(new BannerBean()));
		top.setImage(one, ViewPagerLayout.TYPE_IMAGE_ONE_TITLE);
		pager.setCurrentItem(0, false); // the auto-scroll's next switch
		// Only the fresh page remains, and it is not the view that showed page 0 before the
		// reload.
		assertEquals(1, pager.getChildCount());
		assertNotSame(old, pager.getChildAt(0));
		// TYPE_IMAGE_ONE_TITLE shows the title view, here for a BannerBean with no fields set.
		assertEquals(View.VISIBLE, top.findViewById(R.id.tv_title).getVisibility());

		ViewPagerTwoPicLayout<BannerBean> two = view(R.id.vpl_health_viewpager_twopic);
		ViewPager pairs = two.findViewById(R.id.viewPager);
		// The same shrink for the two-picture pager: three banners, a later page shown, then one
		// banner.
		two.setImage(new ArrayList<BannerBean>(Arrays.asList(new BannerBean(), new BannerBean(), new BannerBean())));
		pairs.setCurrentItem(1, false);
		two.setImage(one);
		pairs.setCurrentItem(0, false);
		assertEquals(1, pairs.getChildCount());
	}

	/** C10: the booked consultation's countdown; the block opens the consultation. */
	@Test
	public void bookedMeetingCountsDownAndOpens() throws Exception {
		UserBean user = NewPatient.login();
		// The id returned here is what the meeting block must pass on as the OrderId extra.
		String order = Api.scheduledOrder(user);
		open();
		LocalServer.await(() -> view(R.id.ll_healthPlus_order).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.ll_healthPlus_noOrder).getVisibility());
		TextView start = view(R.id.tv_healthPlus_startTime);
		// The start time is shown to the minute in yyyy-MM-dd HH:mm form, with seconds fixed at
		// :00.
		assertTrue(start.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
		// Two seconds on the main looper let the countdown tick before its HH:mm:ss text is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TextView countdown = view(R.id.tv_healthPlus_countdown);
		assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

		view(R.id.ll_healthPlus_meeting).performClick();
		Intent i = next();
		assertEquals(HealthConsultationActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(order, i.getStringExtra("OrderId"));

		// a pull makes a new countdown: none runs on once the screen is gone
		start.setText("");
		((PullToRefreshScrollView) view(R.id.ptr_sc)).setRefreshing();
		// The start time was cleared first, so its return shows that the pull reloaded the order.
		LocalServer.await(() -> start.length() > 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Destroying the activity must stop every countdown, both the first one and the one the
		// pull created.
		screen.pause().stop().destroy();
		countdown.setText("");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Still empty after two more seconds, so no timer wrote to the view after destroy.
		assertEquals("", countdown.getText().toString());
	}

	/** With no one logged in (and push turned off), a pull on the tab ends at once. */
	@Test
	public void pullWithoutUserEnds() {
		// The user is cleared and IsPush set false before the activity is built, so its setup sees
		// both.
		Api.app().clearUser();
		PreferencesUtils.putBoolean(Api.app(), "IsPush", false);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshScrollView ptr = view(R.id.ptr_sc);
		ptr.setRefreshing();
		// Checked straight after setRefreshing with no looper idling, so the refresh must end
		// synchronously.
		assertFalse(ptr.isRefreshing());
	}

	/** C11: the shortcuts open their screens; "no doctor" switches to the doctors tab. */
	@Test
	public void shortcutsOpenTheirScreens() throws Exception {
		NewPatient.login();
		open();
		// ids and screens are parallel arrays: the k-th shortcut must start the k-th activity, so
		// both keep one length and one order.
		int[] ids = { R.id.health_seach, R.id.health_scan, R.id.ll_consulation, R.id.ll_yuyue, R.id.ll_tuijian,
				R.id.hot_event_btn };
		Class<?>[] screens = { SearchDoctorActivity.class, CaptureActivity.class, ConsulationActivity.class,
				DoctorActivity.class, AdjustDoctorActivity.class, CloudListActivity.class };
		for (int k = 0; k < ids.length; k++) {
			view(ids[k]).performClick();
			assertEquals(screens[k].getName(), next().getComponent().getClassName());
		}
		LocalServer.await(() -> true);
		view(R.id.ll_zixun).performClick();
		Intent info = next();
		assertEquals(InformationActivity.class.getName(), info.getComponent().getClassName());
		// The banners travel as a JSON string extra, the same one InformationTest builds by hand;
		// the title of its first entry is checked.
		JSONArray banners = new JSONArray(info.getStringExtra("zixunbannerList"));
		assertEquals("慢病管理专题", banners.getJSONObject(0).getString("title"));

		view(R.id.ll_healthPlus_noDoctor).performClick();
		// This shortcut starts nothing; it checks one of HomeActivity's radio buttons instead.
		assertTrue(((RadioButton) view(R.id.rb_home_information)).isChecked());
	}

	/** C12, C13: banner and two-picture taps open the page (the click counted); article taps open it. */
	@Test
	public void bannerAndArticleTapsOpenThePage() throws Exception {
		NewPatient.login();
		open();
		ViewGroup top = view(R.id.vpl_health_viewpager).findViewById(R.id.viewPager);
		LocalServer.await(() -> top.getChildCount() > 0);
		top.getChildAt(0).performClick();
		Intent web = next();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getBooleanExtra("isFromBanner", false));
		WebViewBeanAdapter bean = (WebViewBeanAdapter) web.getSerializableExtra(WebActivity.EXTRA_BEAN);
		assertEquals("春季健康讲堂开课啦", bean.getTitle());
		assertEquals(WebActivity.EXTRA_TYPE_URL, bean.getRequestType());

		// The count is read before and after, so the test holds whatever the server's starting
		// count is.
		int before = counts("3");
		ViewGroup two = view(R.id.vpl_health_viewpager_twopic).findViewById(R.id.viewPager);
		// Each two-picture page is a ViewGroup of pictures; the first picture of the first page is
		// clicked.
		LocalServer.await(() -> two.getChildCount() > 0);
		((ViewGroup) two.getChildAt(0)).getChildAt(0).performClick();
		bean = (WebViewBeanAdapter) next().getSerializableExtra(WebActivity.EXTRA_BEAN);
		assertEquals("血压自测活动", bean.getTitle());
		// The click must raise banner "3"'s count by exactly one.
		LocalServer.await(() -> counts("3") == before + 1);

		ListView lv = view(R.id.lv_health_recommend);
		// Positions count the list's header views: position 4 is an HTML article with id "5", and
		// position 5 a topic that opens InformationActivity.
		lv.performItemClick(null, 4, 4);
		web = next();
		bean = (WebViewBeanAdapter) web.getSerializableExtra(WebActivity.EXTRA_BEAN);
		assertEquals(WebActivity.EXTRA_TYPE_HTML, bean.getRequestType());
		assertEquals("5", bean.getId());
		lv.performItemClick(null, 5, 5);
		Intent topic = next();
		assertEquals(InformationActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, topic.getIntExtra("requestType", 0));
		assertEquals("14", topic.getStringExtra("articleId"));
	}

	/**
	 * Fetches the first ten mid banners for user "1" and returns the counts of the one with this
	 * id. A missing id or a failed call throws AssertionError, so the test fails instead of
	 * reading zero.
	 */
	private static int counts(String bannerId) {
		try {
			JSONArray list = LocalServer.post("/pages/getmidSmallBanners", "userId", "1", "curPage", "1", "pageNum", "10")
					.getJSONObject("data").getJSONArray("midSmallBannerList");
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getString("id").equals(bannerId))
					return list.getJSONObject(i).getInt("counts");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no banner " + bannerId);
	}
}
