/*
 * Builds HotEventActivity, InfoSpecialActivity and RecommendDetilActivity directly and checks that
 * each shows server data and reacts to taps. The hot events check the click count the server
 * keeps. The info screen checks both of its tabs and the pages they start. The recommend detail
 * drives its favourite, its comment popup and its share popup. Two helpers read the info list and
 * the server's mid banner counts.
 */
package com.torlato.health4patient.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.HotEventActivity;
import com.torlato.health4patient.activity.InfoSpecialActivity;
import com.torlato.health4patient.activity.RecommendDetilActivity;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.WebViewBeanAdapter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C22: the screens nothing starts open when started and show their lists from the server. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	/** HotEventActivity: the mid banners, a tap opens the page and counts the click. */
	@Test
	public void hotEventsListAndCount() throws Exception {
		UserBean user = NewPatient.login();
		HotEventActivity hot = Robolectric.buildActivity(HotEventActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) hot.findViewById(R.id.lv_collection)).getRefreshableView();
		// Items come from the wrapped adapter, leaving the list's header out of the count of 2.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		LocalServer.await(() -> rows.getCount() == 2);
		// counts reads the banner at index 1 of the server's list, the one this tap opens; after
		// the tap it must be one higher.
		int before = counts(user, 1);
		lv.performItemClick(null, 2, 2);
		WebViewBeanAdapter bean = (WebViewBeanAdapter) shadowOf(hot).getNextStartedActivity()
				.getSerializableExtra(WebActivity.EXTRA_BEAN);
		assertEquals("糖友交流会", bean.getTitle());
		LocalServer.await(() -> counts(user, 1) == before + 1);
	}

	/** InfoSpecialActivity: the info tab's banners and articles, the topic tab's; a tap loads the page. */
	@Test
	public void infoAndSpecialTabsOpenPages() throws Exception {
		NewPatient.login();
		InfoSpecialActivity info = Robolectric.buildActivity(InfoSpecialActivity.class).setup().get();
		// The info tab starts with ten articles.
		LocalServer.await(() -> list(info).getAdapter().getCount() == 10);
		// Idling the main looper lets the ListView lay out before its children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list(info).getChildCount()); // every row is on screen, not just the first
		android.support.v4.view.ViewPager banners = info.findViewById(R.id.viewPager);
		LocalServer.await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 1);
		// Position 0 opens the article whose content URL carries articleId=10.
		list(info).performItemClick(null, 0, 0);
		Intent page = shadowOf(info).getNextStartedActivity();
		// The started Intent is fed to a real WebActivity so the loaded URL can be read from its
		// WebView.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_register_agreement)).getLastLoadedUrl()
				.contains("/pages/getArticleContent?from=App&articleId=10"));

		// Switching to the topic tab replaces the adapter: four topics, all laid out after idling.
		info.findViewById(R.id.cb_nodoc_right).performClick();
		LocalServer.await(() -> list(info).getAdapter() != null && list(info).getAdapter().getCount() == 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list(info).getChildCount());
		android.view.ViewGroup pager = info.findViewById(R.id.viewPager);
		LocalServer.await(() -> pager.getChildCount() > 0);
		// The topic tab's banner opens as a URL page rather than by article id.
		pager.getChildAt(0).performClick();
		page = shadowOf(info).getNextStartedActivity();
		WebViewBeanAdapter bean = (WebViewBeanAdapter) page.getSerializableExtra(WebActivity.EXTRA_BEAN);
		assertEquals("专题推荐", bean.getTitle());
		assertEquals(WebActivity.EXTRA_TYPE_URL, bean.getRequestType());
	}

	/** RecommendDetilActivity: the page, the local favourite, comment and report popups, share. */
	@Test
	public void recommendDetailPageCommentShare() throws Exception {
		NewPatient.login();
		String url = LocalServer.url() + "/pages/getArticleContent?from=App&articleId=6";
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The static starter is called from a plain host activity, and the Intent it starts is
		// then used to build the detail screen.
		RecommendDetilActivity.startRecommendDetilActivity(host, "6", "春季过敏高发，这样预防", url);
		Intent started = shadowOf(host).getNextStartedActivity();
		RecommendDetilActivity detail = Robolectric.buildActivity(RecommendDetilActivity.class, started).setup().get();
		assertEquals(url, shadowOf((android.webkit.WebView) detail.findViewById(R.id.wv_register_agreement))
				.getLastLoadedUrl());

		// Asserted right after the click with no wait, so the icon switches without a server
		// reply.
		detail.findViewById(R.id.collection).performClick();
		assertEquals(R.drawable.collectioned,
				shadowOf(detail.findViewById(R.id.collection).getBackground()).getCreatedFromResId());

		detail.findViewById(R.id.tv_content).performClick();
		PopupWindow comment = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// An empty comment is refused with a toast; the same popup is then filled and confirmed.
		comment.getContentView().findViewById(R.id.rl_confirm).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.getContentView().findViewById(R.id.et_content)).setText("很有用");
		comment.getContentView().findViewById(R.id.rl_confirm).performClick();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.share).performClick();
		// The share title is a private field, so it is read through reflection; renaming the field
		// breaks this test.
		java.lang.reflect.Field shared = RecommendDetilActivity.class.getDeclaredField("title"); // the share's title and text
		shared.setAccessible(true);
		assertEquals("春季过敏高发，这样预防", shared.get(detail));
		// An option in the share popup is tapped and the failure toast awaited.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_share_qqzone).performClick();
		LocalServer.await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * InfoSpecialActivity's list, whichever tab is showing.
	 */
	private static ListView list(InfoSpecialActivity a) {
		return a.findViewById(R.id.lv_information_list);
	}

	/**
	 * Returns the click count of the mid banner at this index of the server's first page of ten.
	 * It goes by position, so a change in the server's order changes which banner is read.
	 */
	private static int counts(UserBean user, int index) {
		try {
			JSONArray list = LocalServer.post("/pages/getmidSmallBanners", "userId", user.getId(), "curPage", "1", "pageNum",
					"10").getJSONObject("data").getJSONArray("midSmallBannerList");
			return list.getJSONObject(index).getInt("counts");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
