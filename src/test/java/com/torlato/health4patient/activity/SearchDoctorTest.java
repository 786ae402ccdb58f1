/*
 * Tests keyword search for doctors on a pull-to-refresh list, plus three screens that only show
 * fixed content. search fills the search field and fires the keyboard search action. The list
 * helpers then read data rows past the list's header and footer views. The main test walks through
 * one search session in order: the first page, the follow icons, loading one more row, opening a
 * doctor, an empty result and a blank keyword. shows checks a whole view tree for visible text.
 */
package com.torlato.health4patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** B5 search by keyword; B6, B30, B31 the screens that show a fixed page. */
@RunWith(RobolectricTestRunner.class)
public class SearchDoctorTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_doctor_list)).getRefreshableView();
	}

	private static int rows(Activity a) {
		ListView lv = list(a);
		// Data rows only; header and footer views are subtracted from the adapter count.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(Activity a, int i) {
		ListView lv = list(a);
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static void search(Activity a, String word) {
		EditText et = a.findViewById(R.id.et_hospitalResult_search);
		et.setText(word);
		// Submits through the IME search action, as the keyboard's search key would.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchPagesShowsFollowStateOpensDoctorAndFindsNothing() {
		UserBean user = NewPatient.login();
		// Follows one doctor first; the first row then shows guanzhu_yes and the second shows
		// guanzhu_no.
		NewPatient.follow(user, "3");
		SearchDoctorActivity a = Robolectric.buildActivity(SearchDoctorActivity.class).setup().get();
		search(a, "王");
		// The first page holds 20 doctors, and pulling up appends page two with one more, for 21.
		LocalServer.await(() -> rows(a) == 20);
		View first = row(a, 0);
		assertEquals("王小燕", ((TextView) first.findViewById(R.id.tv_search_name)).getText().toString());
		assertEquals(R.drawable.guanzhu_yes,
				shadowOf(first.findViewById(R.id.iv_status).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.guanzhu_no,
				shadowOf(row(a, 1).findViewById(R.id.iv_status).getBackground()).getCreatedFromResId());

		// pulled up at the end: the 21st doctor is appended
		((PullToRefreshListView) a.findViewById(R.id.lv_doctor_list)).setRefreshing();
		LocalServer.await(() -> rows(a) == 21);
		assertEquals("王美玲", ((TextView) row(a, 20).findViewById(R.id.tv_search_name)).getText().toString());

		row(a, 20).findViewById(R.id.ll_item_search).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(DoctorDataActivity.class.getName(), open.getComponent().getClassName());
		// Row 20, the appended doctor, opens DoctorDataActivity with DoctorId "24" as a string
		// extra.
		assertEquals("24", open.getStringExtra("DoctorId"));

		search(a, "赵");
		// A search with no hits hides the list and shows the nodata view.
		LocalServer.await(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lv_doctor_list).getVisibility());

		search(a, "  ");
		// A keyword of spaces is refused with a toast, with no wait on the server.
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchWithNoStoredUserSendsNothing() {
		SearchDoctorActivity a = Robolectric.buildActivity(SearchDoctorActivity.class).setup().get();
		search(a, "王");
		// Without a stored user no request goes out, so the list stays empty right away with no
		// await.
		assertEquals(0, rows(a));
	}

	/**
	 * Depth-first search for a TextView with exactly this text. A hidden view returns false before
	 * its children are checked, so anything under a hidden parent never counts.
	 */
	private static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void fixedPagesOpenAndShow() {
		NewPatient.login();
		Activity attention = Robolectric.buildActivity(SearchAttentionActivity.class).setup().get();
		// The label is checked both as a literal and through its string resource.
		assertTrue(shows(attention.getWindow().getDecorView(), "关注医生"));
		assertTrue(shows(attention.getWindow().getDecorView(), attention.getString(R.string.attention_doctor)));

		Activity none = Robolectric.buildActivity(PromptNoDoctorActivity.class).setup().get();
		assertTrue(shows(none.getWindow().getDecorView(), none.getString(R.string.prompt_no_doctor)));

		Activity video = Robolectric.buildActivity(VideoReservationUnstartActivity.class).setup().get();
		assertNotNull(video.findViewById(R.id.rl_tag));
		assertEquals(View.VISIBLE, video.findViewById(R.id.et_userinfo_name).getVisibility());
	}
}
