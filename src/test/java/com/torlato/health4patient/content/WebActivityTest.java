/*
 * Opens WebActivity with a WebViewBeanAdapter, as the list screens would, and checks both ways it
 * shows content against the local server. An HTML article by id gets the bottom bar with like,
 * favourite and share counts, whose changes are checked against praiseOrStoreStatus, plus tel:
 * handling and the result returned on back. A URL page from a banner gets the user id appended, a
 * JavaScript bridge and no bottom bar. open() builds the Intent and status() reads the server's
 * counts.
 */
package com.torlato.health4patient.content;

import static com.torlato.health4patient.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.torlato.health4patient.widget.WebJsObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** C16, C17: an article's page with its favourite / like / share bar, a banner's page, tel: links, sharing. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	private static WebActivity open(WebViewBeanAdapter bean, boolean fromBanner) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		i.putExtra(WebActivity.EXTRA_BEAN, bean);
		// isFromBanner is put only when true, so an article page carries no such extra.
		if (fromBanner)
			i.putExtra("isFromBanner", true);
		return Robolectric.buildActivity(WebActivity.class, i).setup().get();
	}

	private static JSONObject status(UserBean user, String article) throws Exception {
		// Returns the data object for this user and article, with the counts and the user's own
		// storeStatus and praiseStatus.
		return LocalServer.post("/pages/praiseOrStoreStatus", "userId", user.getId(), "articleId", article, "isDoctor", "0")
				.getJSONObject("data");
	}

	/** C16/C17: the article's HTML, its counts, favourite and like stored on the server, share, tel:, back. */
	@Test
	public void articlePageFavouriteLikeShare() throws Exception {
		UserBean user = NewPatient.login();
		Api.config();
		// The counts before opening are kept so every expectation is relative to them; e.g.
		// storeNum 7 before means 8 after the favourite click.
		JSONObject before = status(user, "3");
		// as HealthFragment passes a recommended article (HTML by id)
		WebViewBeanAdapter bean = new WebViewBeanAdapter("3", "宝宝发烧了怎么办", "", "", WebActivity.EXTRA_TYPE_HTML, "0",
				false, 2);
		bean.setSummary("体温38.5℃以下先物理降温。");
		// The bean's last constructor argument, 2, comes back as indexAsList on back.
		WebActivity web = open(bean, false);
		WebView wv = web.findViewById(R.id.wv_register_agreement);
		ShadowWebView sw = shadowOf(wv);
		// The article is loaded as data with a base URL, not by URL, and its HTML carries the
		// title in an h2.
		LocalServer.await(() -> sw.getLastLoadDataWithBaseURL() != null);
		assertTrue(sw.getLastLoadDataWithBaseURL().data.contains("<h2>宝宝发烧了怎么办</h2>"));
		assertEquals(View.VISIBLE, web.findViewById(R.id.bottom_control_layout).getVisibility());
		String praiseNum = before.getString("praiseNum");
		LocalServer.await(() -> text(web, R.id.parise_number).equals(praiseNum));
		assertEquals(before.getString("storeNum"), text(web, R.id.collect_number));
		assertEquals(before.getString("shareNum"), text(web, R.id.share_number));

		web.findViewById(R.id.collect_view).performClick();
		int stores = before.getInt("storeNum") + 1;
		// Each click is awaited on the shown count before the next, so the favourite and the like
		// reach the server one after the other.
		LocalServer.await(() -> text(web, R.id.collect_number).equals(String.valueOf(stores)));
		web.findViewById(R.id.parise_view).performClick();
		int praises = before.getInt("praiseNum") + 1;
		LocalServer.await(() -> text(web, R.id.parise_number).equals(String.valueOf(praises)));
		// The server's stored state must agree with what the bar shows.
		JSONObject after = status(user, "3");
		assertEquals("1", after.getString("storeStatus"));
		assertEquals("1", after.getString("praiseStatus"));
		assertEquals(stores, after.getInt("storeNum"));
		assertEquals(praises, after.getInt("praiseNum"));

		// share: WeChat's client is not there, the other platforms fail
		web.findViewById(R.id.share_view).performClick();
		// The share bar opens a popup; each platform option is tried from a fresh popup, reopened
		// by another share_view click.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		popup.getContentView().findViewById(R.id.tv_share_wechat).performClick();
		LocalServer.await(() -> "未安装微信客户端，无法分享".equals(ShadowToast.getTextOfLatestToast()));
		web.findViewById(R.id.share_view).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_share_qq).performClick();
		LocalServer.await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

		// a tel: link in the page dials
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, "tel:4001234567");
		// The page's client turns the tel: URL into an ACTION_VIEW Intent with the same Uri.
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:4001234567"), dial.getData());

		// back: the list learns the new like count
		web.back(null);
		// Back sets result 1001 with the row index and the new like count, for the list to update
		// that row.
		assertEquals(1001, shadowOf(web).getResultCode());
		assertEquals(2, shadowOf(web).getResultIntent().getIntExtra("indexAsList", -1));
		assertEquals(String.valueOf(praises), shadowOf(web).getResultIntent().getStringExtra("pariseNum"));
	}

	/** C16: a banner's page loads its URL with the user, with the bridge and the share icon, no bottom bar. */
	@Test
	public void bannerPageLoadsUrl() throws Exception {
		UserBean user = NewPatient.login();
		WebViewBeanAdapter bean = new WebViewBeanAdapter("1", "春季健康讲堂开课啦",
				LocalServer.url() + "/pages/getArticleContent?from=App&articleId=6", "", WebActivity.EXTRA_TYPE_URL, "",
				false, 0, "名医在线讲解过敏预防");
		WebActivity web = open(bean, true);
		ShadowWebView sw = shadowOf((WebView) web.findViewById(R.id.wv_register_agreement));
		// The user id is appended with &, since the URL already has a query.
		assertEquals(LocalServer.url() + "/pages/getArticleContent?from=App&articleId=6&userId=" + user.getId(),
				sw.getLastLoadedUrl());
		// The page exposes a WebJsObject under the name jjkbridge.
		assertTrue(sw.getJavascriptInterface("jjkbridge") instanceof WebJsObject);
		assertEquals(View.GONE, web.findViewById(R.id.bottom_control_layout).getVisibility());
		assertNotNull(web.findViewById(R.id.share));
		// The title bar shows the bean's title.
		assertEquals("春季健康讲堂开课啦", web.getTitleView().getText().toString());
	}
}
