/*
 * Opens InformationActivity with the extras the health tab would pass and checks it against the
 * local server. In list mode it shows a banner header above articles paged by pulling. In topic
 * mode (requestType 1) it shows a header filled from the extras, the topic's articles, and a star
 * that stores the topic as the user's favourite. articles() unwraps the pull-to-refresh list's
 * header adapter, so counts cover articles only.
 */
package com.torlato.health4patient.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.InformationActivity;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;
import com.torlato.health4patient.utils.WebViewBeanAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C14, C15: InformationActivity's paged article list under the banners, and a special topic with its star. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	private static ListAdapter articles(InformationActivity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.ptrsv_information)).getRefreshableView();
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** C14: the banner header and the list, ten a page on pull-up; taps open the article and the banner. */
	@Test
	public void listPagesAndOpens() throws Exception {
		UserBean user = NewPatient.login();
		// as the health tab passes the information banners
		String banners = new Gson().toJson(JsonHandler.getAppBanners(
				LocalServer.post("/pages/getBanners", "userId", user.getId(), "isDoctor", "0")).get("zixunlist"));
		// The banners are the zixunlist part of the server's banner reply, parsed by JsonHandler
		// and serialised back with Gson into the zixunbannerList string extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
		i.putExtra("zixunbannerList", banners);
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class, i).setup().get();
		// The first page holds ten articles.
		LocalServer.await(() -> articles(info).getCount() == 10);
		ViewGroup pager = info.findViewById(R.id.vpl_information_viewpager).findViewById(R.id.viewPager);
		// The header pager holds a single banner.
		assertEquals(1, ((ViewPager) pager).getAdapter().getCount());

		PullToRefreshListView ptr = info.findViewById(R.id.ptrsv_information);
		// Each pull loads the next page: 10 + 4 = 14 after the first one, so the second page is
		// short.
		ptr.setRefreshing();
		LocalServer.await(() -> articles(info).getCount() == 14);
		// A pull past the last page only shows the no-more-data toast, and the count stays at 14.
		ptr.setRefreshing();
		LocalServer.await(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, articles(info).getCount());

		// row 0 is the list's loading header, row 1 the banners
		ListView lv = ptr.getRefreshableView();
		// With the two header rows, list position 5 is adapter item 3, so item 3's title is what
		// the started page must carry.
		TextView title = articles(info).getView(3, null, lv).findViewById(R.id.tv_health_news_title);
		lv.performItemClick(null, 5, 5);
		Intent web = shadowOf(info).getNextStartedActivity();
		WebViewBeanAdapter bean = (WebViewBeanAdapter) web.getSerializableExtra(WebActivity.EXTRA_BEAN);
		assertEquals(title.getText().toString(), bean.getTitle());
		assertEquals(WebActivity.EXTRA_TYPE_HTML, bean.getRequestType());

		// The header banner also opens WebActivity, flagged isFromBanner.
		pager.getChildAt(0).performClick();
		web = shadowOf(info).getNextStartedActivity();
		assertTrue(web.getBooleanExtra("isFromBanner", false));
		assertEquals("慢病管理专题", ((WebViewBeanAdapter) web.getSerializableExtra(WebActivity.EXTRA_BEAN)).getTitle());
	}

	/** C15: a special topic's header and its articles; the star stores the topic as a favourite. */
	@Test
	public void specialTopicAndItsStar() throws Exception {
		UserBean user = NewPatient.login();
		// as the health tab passes a type "1" article
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
		// requestType 1 with an articleId selects topic mode; title and summary go into the header
		// views straight from these extras.
		i.putExtra("requestType", 1);
		i.putExtra("articleId", "14");
		i.putExtra("imageUrl", "");
		i.putExtra("title", "慢病管理专题");
		i.putExtra("summary", "高血压、糖尿病的长期管理");
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class, i).setup().get();
		// The topic holds four articles.
		LocalServer.await(() -> articles(info).getCount() == 4);
		assertEquals("慢病管理专题", ((TextView) info.findViewById(R.id.title_view)).getText().toString());
		assertEquals("高血压、糖尿病的长期管理",
				((TextView) info.findViewById(R.id.subject_description)).getText().toString());
		// In topic mode the title bar shows a fixed text, not the topic's title.
		assertEquals("专题", info.getTitleView().getText().toString());

		ViewGroup right = info.findViewById(R.id.ll_title_right);
		// The star sits in the title bar's right group; its first child is the icon whose drawable
		// is awaited.
		right.performClick();
		LocalServer.await(() -> shadowOf(((ImageView) right.getChildAt(0)).getBackground())
				.getCreatedFromResId() == R.drawable.collectioned);
		// The server must report storeStatus "1" for article 14, so the star did more than switch
		// the icon.
		assertEquals("1", LocalServer.post("/pages/praiseOrStoreStatus", "userId", user.getId(), "articleId", "14")
				.getJSONObject("data").getString("storeStatus"));

		// a topic's article opens as HTML
		ListView lv = ((PullToRefreshListView) info.findViewById(R.id.ptrsv_information)).getRefreshableView();
		// A tap on an article starts WebActivity for article "1".
		lv.performItemClick(null, 2, 2);
		WebViewBeanAdapter bean = (WebViewBeanAdapter) shadowOf(info).getNextStartedActivity()
				.getSerializableExtra(WebActivity.EXTRA_BEAN);
		assertEquals("1", bean.getId());
	}
}
