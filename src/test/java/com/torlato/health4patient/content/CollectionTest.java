/*
 * Stores two favourites through the local server for the patient that NewPatient.login returns,
 * then drives CollectionActivity's list. The row tapped decides whether InformationActivity or
 * WebActivity starts. Taking a favourite off on WebActivity and going back must shrink the list. A
 * second test builds CollectionAdapter alone in a bare Activity and checks that a row view reused
 * for another position deletes by its current position.
 */
package com.torlato.health4patient.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.CollectionActivity;
import com.torlato.health4patient.activity.InformationActivity;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.adapter.CollectionAdapter;
import com.torlato.health4patient.bean.CollectionBean;
import com.torlato.health4patient.bean.HealthNewsBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.WebViewBeanAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C19: the stored favourites, opening one, and the list reloaded after a favourite is taken off. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	@Test
	public void favouritesListOpensAndReloads() throws Exception {
		UserBean user = NewPatient.login();
		// stored earlier from an article's page and from the topic's star
		LocalServer.post("/pages/setStore", "userId", user.getId(), "articleId", "4", "type", "0", "isDoctor", "0");
		// The type "1" favourite is the one that later opens InformationActivity with requestType
		// 1; the type "0" one opens as HTML in WebActivity.
		LocalServer.post("/pages/setStore", "userId", user.getId(), "articleId", "14", "type", "1", "isDoctor", "0");

		CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_collection)).getRefreshableView();
		// The list carries header views, so counts and items come from the wrapped adapter. As the
		// clicks below assume, list position 1 is item 0 and position 2 is item 1.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		LocalServer.await(() -> rows.getCount() == 2);
		// Item 0 is article "14" although it was stored second, so the order asserted here is not
		// the order of storing.
		assertEquals("14", ((HealthNewsBean) rows.getItem(0)).getId());

		lv.performItemClick(null, 1, 1);
		Intent topic = shadowOf(list).getNextStartedActivity();
		assertEquals(InformationActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("14", topic.getStringExtra("articleId"));
		assertEquals(1, topic.getIntExtra("requestType", 0));

		lv.performItemClick(null, 2, 2);
		Intent page = shadowOf(list).getNextStartedActivity();
		WebViewBeanAdapter bean = (WebViewBeanAdapter) page.getSerializableExtra(WebActivity.EXTRA_BEAN);
		assertEquals("4", bean.getId());
		assertEquals(WebActivity.EXTRA_TYPE_HTML, bean.getRequestType());

		// on the page the user takes the favourite off and goes back: the list reloads without it
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		// The icon must first show its pressed drawable, so the page has read the stored state and
		// the click below takes the favourite off rather than setting it.
		LocalServer.await(() -> web.findViewById(R.id.collect_icon).getBackground() != null
				&& shadowOf(web.findViewById(R.id.collect_icon).getBackground()).getCreatedFromResId() == R.drawable.collect_icon_press);
		web.findViewById(R.id.collect_view).performClick();
		LocalServer.await(() -> shadowOf(web.findViewById(R.id.collect_icon).getBackground())
				.getCreatedFromResId() == R.drawable.collect_icon);
		// Going back must refresh the same rows adapter held above: its count drops from 2 to 1,
		// leaving only "14".
		web.back(null);
		LocalServer.await(() -> rows.getCount() == 1);
		assertEquals("14", ((HealthNewsBean) rows.getItem(0)).getId());
	}

	/** The swipe rows' delete, on a row view recycled for another favourite, takes that favourite. */
	@Test
	public void deleteOnARecycledRowTakesItsOwnFavourite() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		a.setContentView(lv);
		CollectionBean bean = new com.google.gson.Gson().fromJson("{creatDate:'2026-05-01 08:00'}", CollectionBean.class);
		// A one-slot array lets the lambda record the position; -1 shows the callback never ran.
		int[] asked = { -1 };
		CollectionAdapter rows = new CollectionAdapter(a, Arrays.asList(bean, bean), p -> asked[0] = p);
		// The view built for position 0 is passed back as convertView for position 1. Both items
		// are the same bean, so only the position tells them apart, and the callback must report
		// 1, not 0.
		View row = rows.getView(1, rows.getView(0, null, lv), lv);
		row.findViewById(R.id.tv_collection_del).performClick();
		// The delete asks for confirmation in a popup, and the callback is checked after that
		// popup's confirm view is clicked.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_alert_query)
				.performClick();
		assertEquals(1, asked[0]);
	}
}
