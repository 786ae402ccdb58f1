/*
 * Tests the record list for a freshly logged-in patient, using records created on the server. The
 * first test checks newest-first order and that a raw tap on a row acts as an item click that
 * carries the case id. It then checks that after a failed reload, set off by the CreateCases
 * broadcast, a tap opens nothing. The second test scrolls through twelve rows until the oldest is
 * visible, swipes that row open, taps its delete button and confirms, then checks both the adapter
 * and the server. touch sends one synthetic MotionEvent at a point.
 */
package com.torlato.health4patient.cases;

import static com.torlato.health4patient.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.HealthBase.widget.swipe.SwipeLayout;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.activity.CasesDetailActivity;
import com.torlato.health4patient.activity.MedicalRecordActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** C1 the user's records, C2 deleting one with a swipe and a confirm. */
@RunWith(RobolectricTestRunner.class)
public class MedicalRecordTest {

	@Test
	public void listShowsTheUsersRecordsAndOpensOne() throws Exception {
		String user = NewPatient.login().getId();
		String first = NewPatient.addCase(user, "头痛", "三天了", "/a.jpg,");
		NewPatient.addCase(user, "咳嗽", "夜里咳", "/b.jpg,");
		MedicalRecordActivity list = Robolectric.buildActivity(MedicalRecordActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_medicalRecord_list);
		LocalServer.await(() -> lv.getChildCount() == 2);
		// Records come newest first, so the second case added, "咳嗽", is in row 0.
		View newest = lv.getChildAt(0), oldest = lv.getChildAt(1);
		assertEquals("咳嗽", text(newest, R.id.tv_medicalRecord_name));
		assertEquals("夜里咳", text(newest, R.id.tv_medicalRecord_des));
		assertEquals("头痛", text(oldest, R.id.tv_medicalRecord_name));
		// The date starts in yyyy-MM-dd form.
		assertTrue(text(oldest, R.id.tv_medicalRecord_date).matches("\\d{4}-\\d\\d-\\d\\d.*"));

		// a finger's tap on the row (no drag) is the list's item click
		float y = oldest.getTop() + oldest.getHeight() / 2f;
		// A third of the width keeps the tap clear of the row's right end, where the swipe test
		// finds the delete button.
		touch(lv, MotionEvent.ACTION_DOWN, lv.getWidth() / 3f, y);
		touch(lv, MotionEvent.ACTION_UP, lv.getWidth() / 3f, y);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(CasesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first, detail.getStringExtra("CasesId"));
		// a record changed there and its reload fails: a tap on the list a frame later opens nothing
		System.setProperty("health.server", "http://127.0.0.1:9");
		try {
			list.sendBroadcast(new Intent("com.torlato.health4Patient.CreateCases"));
			LocalServer.await(() -> list.getString(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			LocalServer.url();
		}
		// Lets 100 ms of main-looper time pass before the second tap.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		touch(lv, MotionEvent.ACTION_DOWN, lv.getWidth() / 3f, y);
		touch(lv, MotionEvent.ACTION_UP, lv.getWidth() / 3f, y);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void swipeAndConfirmDeletesOnTheServer() throws Exception {
		String user = NewPatient.login().getId();
		String oldest = NewPatient.addCase(user, "最早", "第一条", "/a.jpg,");
		for (int i = 2; i <= 12; i++)
			NewPatient.addCase(user, "病历" + i, "第" + i + "条", "/b.jpg,");
		MedicalRecordActivity list = Robolectric.buildActivity(MedicalRecordActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_medicalRecord_list);
		// The adapter count is used rather than the child count because not all twelve rows are
		// laid out at once.
		LocalServer.await(() -> lv.getAdapter().getCount() == 12);
		// scroll to the end: the rows are recycled; the last one is the oldest record
		while (lv.getLastVisiblePosition() < 11) {
			// Scrolls half a row at a time and idles so that recycled rows rebind, until position
			// 11 is on screen.
			lv.scrollListBy(lv.getChildAt(0).getHeight() / 2);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// Rows are recycled, so the child index is the position minus the first visible position.
		SwipeLayout row = (SwipeLayout) lv.getChildAt(11 - lv.getFirstVisiblePosition());
		assertEquals("最早", text(row, R.id.tv_medicalRecord_name));
		int w = row.getWidth(), y = row.getHeight() / 2;

		// swipe the row to the left: the delete button shows at its right end; tap it
		touch(row, MotionEvent.ACTION_DOWN, w - 10, y);
		// Moves left from w-40 in 30-pixel steps while above a third of the width, then releases
		// at w/3: a drag of about two thirds of the row.
		for (int x = w - 40; x > w / 3; x -= 30)
			touch(row, MotionEvent.ACTION_MOVE, x, y);
		touch(row, MotionEvent.ACTION_UP, w / 3, y);
		assertTrue(row.isOpen());
		// Tap near the right edge, where the open row exposes its delete button.
		touch(row, MotionEvent.ACTION_DOWN, w - 20, y);
		touch(row, MotionEvent.ACTION_UP, w - 20, y);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		PopupWindow confirm = Ui.popup();
		assertEquals("确认要删除？", ((TextView) confirm.getContentView().findViewById(R.id.tv_pop_text)).getText());
		confirm.getContentView().findViewById(R.id.tv_alert_query).performClick();
		LocalServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		LocalServer.await(() -> lv.getAdapter().getCount() == 11);
		JSONArray left = CasesSupport.myCases(user);
		assertEquals(11, left.length());
		for (int i = 0; i < left.length(); i++)
			assertNotEquals(oldest, left.getJSONObject(i).getString("id"));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; the event comes from the
		// pool, so it is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
