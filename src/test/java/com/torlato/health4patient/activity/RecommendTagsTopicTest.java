/*
 * Runs the recommended doctor list, the tag picker and the topic page under Robolectric against
 * the local stub server. Each test logs in a new patient, builds the screen, and then polls with
 * LocalServer.await until server-backed lists or views fill, because answers arrive
 * asynchronously. The list, rows and row helpers share one rule: pull-to-refresh lists wrap header
 * and footer views around the data rows. Counts therefore subtract those views, and row indices
 * are shifted past the headers. The tag test goes one step further: it saves through the profile
 * screen and then reads the stored tags back from the server.
 */
package com.torlato.health4patient.activity;

import static com.torlato.health4patient.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.WebViewBeanAdapter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** B12 recommended doctors by department, B13 tags handed back to the profile, B14 the topic page. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTagsTopicTest {

	/**
	 * Runs before every test. StartTest calls the same method in a finally block after overriding
	 * the health.server property, so it also serves to put the server address back.
	 */
	@Before
	public void server() {
		LocalServer.url();
	}

	private static ListView list(Activity a, int ptrId) {
		return ((PullToRefreshListView) a.findViewById(ptrId)).getRefreshableView();
	}

	/**
	 * Counts data rows only; for example, an adapter count of 6 with one header and one footer
	 * gives 4 rows.
	 */
	private static int rows(Activity a, int ptrId) {
		ListView lv = list(a, ptrId);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(Activity a, int ptrId, int i) {
		ListView lv = list(a, ptrId);
		// Passing a null convertView makes the adapter build a fresh row, and the position is
		// shifted past the headers so that index 0 is the first data row.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	@Test
	public void recommendedDoctorsFilteredByDepartment() {
		NewPatient.login();
		AdjustDoctorActivity a = Robolectric.buildActivity(AdjustDoctorActivity.class).setup().get();
		// The first page of recommended doctors holds 4 rows.
		LocalServer.await(() -> rows(a, R.id.ptrlist) == 4);
		assertEquals("张明华", text(row(a, R.id.ptrlist, 0), R.id.tv_doctor_name));

		a.findViewById(R.id.ll_title_right).performClick();
		// The department popup is polled for rather than asserted at once, so the test does not
		// depend on when the popup appears.
		LocalServer.await(() -> Ui.popup() != null && Ui.popup().isShowing());
		PopupWindow pop = Ui.popup();
		GridView grid = pop.getContentView().findViewById(R.id.gridview);
		assertEquals(5, grid.getAdapter().getCount());
		View children = grid.getAdapter().getView(2, null, grid);
		assertEquals("儿科", text(children, R.id.tv_name));
		// Choosing a department closes the popup, puts the name in the title and reloads the list,
		// which the server then filters down to one doctor.
		children.findViewById(R.id.tv_name).performClick();
		assertFalse(pop.isShowing());
		assertEquals("儿科", text(a.getWindow().getDecorView(), R.id.tv_title_right));
		LocalServer.await(() -> rows(a, R.id.ptrlist) == 1);
		assertEquals("王小燕", text(row(a, R.id.ptrlist, 0), R.id.tv_doctor_name));

		((PullToRefreshListView) a.findViewById(R.id.ptrlist)).setRefreshing();
		// With a single row there is no further page, so the refresh ends in the nomore_data toast
		// and the row count stays at 1.
		LocalServer.await(() -> a.getString(R.string.nomore_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(a, R.id.ptrlist));
	}

	@Test
	public void tagsPickedAreHandedBackToTheProfile() throws Exception {
		UserBean user = NewPatient.login();
		// Stores tag 1 on the server first; the await below checks that row 0 comes up already
		// checked because of it.
		LocalServer.post("/patient/updateInfo", "id", user.getId(), "artTitleType", "1");
		Intent profileIntent = new Intent().putExtra("StartType", UserInfoActivity.type_change);
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, profileIntent).setup().get();
		profile.findViewById(R.id.rl_tag).performClick();
		// The click only records the intent, so the test builds SetTagActivity itself from that
		// intent.
		Intent tagIntent = shadowOf(profile).getNextStartedActivity();
		assertEquals(SetTagActivity.class.getName(), tagIntent.getComponent().getClassName());

		SetTagActivity tags = Robolectric.buildActivity(SetTagActivity.class, tagIntent).setup().get();
		ListView lv = tags.findViewById(R.id.listview);
		LocalServer.await(() -> lv.getAdapter().getCount() == 6
				&& ((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_check)).isChecked());
		View parenting = lv.getAdapter().getView(2, null, lv);
		assertEquals("育儿", text(parenting, R.id.tv_name));
		assertFalse(((CheckBox) parenting.findViewById(R.id.cb_check)).isChecked());
		// Tapping the row background toggles its checkbox; row 2 is the tag whose id later reads
		// back as "3".
		parenting.findViewById(R.id.rl_bg).performClick();
		assertTrue(((CheckBox) parenting.findViewById(R.id.cb_check)).isChecked());
		tags.findViewById(R.id.ll_title_right).performClick();
		assertTrue(tags.isFinishing());
		// Drains queued main-thread work before the profile's save button is pressed.
		shadowOf(Looper.getMainLooper()).idle();

		profile.findViewById(R.id.ll_title_right).performClick();
		LocalServer.await(profile::isFinishing);
		// Reading back from the server proves the save reached it: the preset tag 1 plus the
		// picked tag 3, in that order.
		JSONArray mine = LocalServer.post("/patient/getMyLable", "id", user.getId()).getJSONArray("data");
		assertEquals(2, mine.length());
		assertEquals("1", mine.getJSONObject(0).getString("id"));
		assertEquals("3", mine.getJSONObject(1).getString("id"));
	}

	@Test
	public void topicPageShowsBannersAndArticles() {
		NewPatient.login();
		SubjectActivity a = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		ViewPager pager = a.findViewById(R.id.viewPager);
		// Both the 4 article rows and the pager adapter come from server answers, so the test
		// waits for both of them.
		LocalServer.await(() -> rows(a, R.id.ptrsv_information) == 4 && pager.getAdapter() != null);
		assertEquals(1, pager.getAdapter().getCount());
		String second = text(row(a, R.id.ptrsv_information, 1), R.id.tv_healthRecommend_title);
		assertTrue(second.length() > 0);

		ListView lv = list(a, R.id.ptrsv_information);
		// performItemClick takes the adapter position including headers, so header count + 1 is
		// the same second data row that row(..., 1) read.
		int pos = lv.getHeaderViewsCount() + 1;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(second, ((WebViewBeanAdapter) article.getSerializableExtra(WebActivity.EXTRA_BEAN)).getTitle());

		// The pager holds a single banner (count 1), and child 0 is that banner.
		pager.getChildAt(0).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("专题推荐", ((WebViewBeanAdapter) web.getSerializableExtra(WebActivity.EXTRA_BEAN)).getTitle());

		((PullToRefreshListView) a.findViewById(R.id.ptrsv_information)).setRefreshing();
		LocalServer.await(() -> a.getString(R.string.nomore_data).equals(ShadowToast.getTextOfLatestToast()));
	}
}
