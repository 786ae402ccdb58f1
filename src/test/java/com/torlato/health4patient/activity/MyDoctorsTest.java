/*
 * Tests the followed-doctors list in three places: Home's information tab, DoctorActivity and
 * MineDoctorActivity. Each test logs in a new patient, sets up follows on the server, opens a
 * screen and waits for the rows to arrive. rows() and rowName() read the ListView inside the
 * pull-to-refresh list, skipping its header rows. tapRow() binds a row and clicks it to see which
 * activity starts. Paging, a failing pull, the empty notice and reloading on resume are all
 * covered.
 */
package com.torlato.health4patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B1–B4: the "my doctors" lists on the Home tab, DoctorActivity and MineDoctorActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyDoctorsTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	/** The rows of a PullToRefreshListView's adapter (its header and footer rows left out). */
	static int rows(Activity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_mineDoctor_list)).getRefreshableView();
		ListAdapter ad = lv.getAdapter();
		// A list with no adapter yet counts as 0. Otherwise headers and footers are taken off; for
		// example, 1 header + 10 doctors + 0 footers = 10.
		return ad == null ? 0 : ad.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Binds the row as the list shows it and taps it; the activity it opens. */
	static Intent tapRow(Activity a, int row, int clickId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_mineDoctor_list)).getRefreshableView();
		// Adapter positions include the header rows, so the row index is shifted past them.
		View v = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		return clickStarts(a, v.findViewById(clickId));
	}

	/** The activity that the click starts. */
	static Intent clickStarts(Activity a, View v) {
		// Drains any intents started earlier, so the one returned belongs to this click alone.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		v.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static String rowName(Activity a, int row) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_mineDoctor_list)).getRefreshableView();
		View v = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) v.findViewById(R.id.tv_doctor_name)).getText().toString();
	}

	@Test
	public void homeTabListsFollowedDoctorsPagesAndOpensOne() {
		UserBean user = NewPatient.login();
		// Follows eleven doctors, ids 5 to 15, which is one more than a page of ten.
		for (int id = 5; id <= 15; id++)
			NewPatient.follow(user, String.valueOf(id));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rb_home_information)).performClick();
		LocalServer.await(() -> rows(home) == 10);
		assertEquals("王建国", rowName(home, 0));

		// pulled up at the end: page 2 is appended
		((PullToRefreshListView) home.findViewById(R.id.lv_mineDoctor_list)).setRefreshing();
		// Page 2 holds only the eleventh doctor, so 10 + 1 = 11 rows.
		LocalServer.await(() -> rows(home) == 11);
		assertEquals("王文博", rowName(home, 10));
		// a pull answered with a failure status ends too
		System.setProperty("health.server", LocalServer.url() + "/patient/login?to=");
		((PullToRefreshListView) home.findViewById(R.id.lv_mineDoctor_list)).setRefreshing();
		LocalServer.await(() -> !((PullToRefreshListView) home.findViewById(R.id.lv_mineDoctor_list)).isRefreshing());
		LocalServer.url();

		// Row index 10, the eleventh row, is doctor 15, and that id is passed to
		// DoctorDataActivity.
		Intent open = tapRow(home, 10, R.id.ll_item);
		assertEquals(DoctorDataActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("15", open.getStringExtra("DoctorId"));

		assertEquals(SearchDoctorActivity.class.getName(),
				clickStarts(home, home.findViewById(R.id.health_seach)).getComponent().getClassName());
		assertEquals(CaptureActivity.class.getName(),
				clickStarts(home, home.findViewById(R.id.health_scan)).getComponent().getClassName());
	}

	@Test
	public void doctorAddedFromTheTabShowsOnTheTab() {
		NewPatient.login();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.rb_home_information)).performClick();
		// A new patient has no doctors, so the empty notice shows first.
		LocalServer.await(() -> home.findViewById(R.id.tv_nodoctorshow).getVisibility() == View.VISIBLE);
		Intent scan = clickStarts(home, home.findViewById(R.id.health_scan));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
		capture.handleDecode(LocalServer.url() + "/doctor/qrcode?docId=3");
		AddDoctorActivity add = Robolectric.buildActivity(AddDoctorActivity.class,
				shadowOf(capture).getNextStartedActivity()).setup().get();
		LocalServer.await(() -> ((TextView) add.findViewById(R.id.tv_addDoctor_name)).getText().length() > 0);
		add.findViewById(R.id.tv_addDoctor_add).performClick();
		LocalServer.await(() -> Ui.popup() != null && Ui.popup().isShowing());
		// Idling the main looper runs what the add posted. After that, the Home tab, still open,
		// must show the new doctor without being reopened.
		shadowOf(Looper.getMainLooper()).idle();
		LocalServer.await(() -> rows(home) == 1);
		assertEquals("王小燕", rowName(home, 0));
		assertEquals(View.GONE, home.findViewById(R.id.tv_nodoctorshow).getVisibility());
	}

	@Test
	public void doctorActivityShowsNoticeThenReloadsOnResume() {
		UserBean user = NewPatient.login();
		ActivityController<DoctorActivity> c = Robolectric.buildActivity(DoctorActivity.class).setup();
		DoctorActivity a = c.get();
		LocalServer.await(() -> a.findViewById(R.id.tv_nodoctorshow).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(a));

		NewPatient.follow(user, "1");
		// Pausing and resuming reloads the list, which picks up the follow made on the server in
		// between.
		c.pause().resume();
		LocalServer.await(() -> rows(a) == 1);
		assertEquals(View.GONE, a.findViewById(R.id.tv_nodoctorshow).getVisibility());
		assertEquals("张明华", rowName(a, 0));
		assertEquals("1", tapRow(a, 0, R.id.ll_item).getStringExtra("DoctorId"));

		// pulled at the end with no more doctors
		((PullToRefreshListView) a.findViewById(R.id.lv_mineDoctor_list)).setRefreshing();
		// With one doctor and no next page, the pull ends with the nomore_data toast and the row
		// count stays at 1.
		LocalServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.nomore_data), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(a));

		// back again: the list emptied for the reload is told so before the reply comes
		c.pause().resume();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_mineDoctor_list)).getRefreshableView();
		// Equal counts show the ListView was told about the emptied adapter before the reload
		// reply arrives.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void mineDoctorActivityShowsEmptyViewOrFollowedDoctors() {
		NewPatient.login();
		MineDoctorActivity empty = Robolectric.buildActivity(MineDoctorActivity.class).setup().get();
		// With no doctors there are no rows to wait for, so the load is taken as done once the
		// loading dialog closes.
		LocalServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_prompNoDoctor_body).getVisibility());

		// A second login gives a different new patient, leaving the first screen's empty state
		// untouched.
		UserBean user = NewPatient.login();
		NewPatient.follow(user, "3");
		MineDoctorActivity a = Robolectric.buildActivity(MineDoctorActivity.class).setup().get();
		LocalServer.await(() -> rows(a) == 1);
		assertEquals(View.GONE, a.findViewById(R.id.ll_prompNoDoctor_body).getVisibility());
		assertEquals("王小燕", rowName(a, 0));
		Intent open = tapRow(a, 0, R.id.ll_item);
		assertNotNull(open);
		assertEquals("3", open.getStringExtra("DoctorId"));
	}
}
