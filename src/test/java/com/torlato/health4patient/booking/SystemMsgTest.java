/*
 * Tests the system-message list read from the phone's database: order, unread reset, where each
 * message type leads, marking messages read, deleting with a confirmation, and the video-consult
 * page. The setup inserts six rows with rising times, of types 0, 1, 2, 5, 6 and 6, and sets the
 * stored unread count to 6. open() builds the list and waits for all six rows. rows() unwraps the
 * pull-to-refresh adapter so index 0 is the newest message. tap() adds one for the header and
 * returns the intent the tap started.
 */
package com.torlato.health4patient.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.MessageDetailActivity;
import com.torlato.health4patient.activity.SysMsgAddFinishActivity;
import com.torlato.health4patient.activity.SystemMsgActivity;
import com.torlato.health4patient.activity.VideoConferenceActivity;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.bean.MessageBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;
import com.torlato.health4patient.utils.WebViewBeanAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** B25–B27: the system messages stored on the phone, opening each type, deleting, the video-consult page. */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgTest {
	private UserBean user;
	private Application app;
	private DatabaseMannger db;

	@Before
	public void messages() throws Exception {
		user = NewPatient.login();
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseMannger(app);
		// rows as the alarm (type 0) and the push messages store them, oldest first
		db.insertSystemMsg(user.getId(), "消息提醒", "会议即将开始", "2026-05-01 08:00", "", "", 0, "", "");
		// The type 1 row holds a path without a host. The web screen receives a full http URL
		// ending in that path.
		db.insertSystemMsg(user.getId(), "健康资讯", "新文章", "2026-05-01 09:00", "/pages/a1", "", 1, "", "");
		db.insertSystemMsg(user.getId(), "预约提醒", "医生已接诊", "2026-05-01 10:00", "", "1001", 2, "", "");
		// Only the type 5 row carries a URL and a code together, which the video screen shows.
		db.insertSystemMsg(user.getId(), "视频咨询", "会议已安排", "2026-05-01 11:00", "http://meet.test/9", "1001", 5, "123456", "");
		// The two type 6 rows differ only in their last value: "1" opens the add-finished screen
		// and "0" the plain message detail.
		db.insertSystemMsg(user.getId(), "关注医生", "医生已同意", "2026-05-01 12:00", "", "", 6, "", "1");
		db.insertSystemMsg(user.getId(), "关注医生", "医生未同意", "2026-05-01 13:00", "", "", 6, "", "0");
		// Set to 6 so the test can see that opening the list resets it.
		PreferencesUtils.putInt(app, "unread", 6);
	}

	private SystemMsgActivity open() {
		SystemMsgActivity a = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		// Polls until all six rows are in the adapter before the test uses them.
		LocalServer.await(() -> rows(a).getCount() == 6);
		return a;
	}

	private static ListView list(SystemMsgActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_collection)).getRefreshableView();
	}

	/** The messages' adapter (the list view wraps it with the pull-to-refresh header and footer). */
	private static android.widget.ListAdapter rows(SystemMsgActivity a) {
		return ((android.widget.HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	/** Taps the n-th message (0 = newest): the list has the pull-to-refresh header first. */
	private static Intent tap(SystemMsgActivity a, int n) {
		// Both the position and the id are n + 1 because the header takes position 0.
		list(a).performItemClick(null, n + 1, n + 1);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void listIsNewestFirstAndClearsTheUnreadCount() {
		SystemMsgActivity a = open();
		View first = rows(a).getView(0, null, list(a));
		// Newest first: the row inserted last, at 13:00, is at index 0.
		assertEquals("关注医生", ((TextView) first.findViewById(R.id.tv_systemMsg_type)).getText().toString());
		assertEquals("医生未同意", ((TextView) first.findViewById(R.id.tv_systemMsg_content)).getText().toString());
		assertEquals("2026-05-01 13:00", ((TextView) first.findViewById(R.id.tv_systemMsg_date)).getText().toString());
		// An unread row's date uses input_text. After it is read, text_grey is used, as checked
		// later.
		assertEquals(app.getColor(R.color.input_text), ((TextView) first.findViewById(R.id.tv_systemMsg_date)).getCurrentTextColor());
		View oldest = rows(a).getView(5, null, list(a));
		assertEquals("消息提醒", ((TextView) oldest.findViewById(R.id.tv_systemMsg_type)).getText().toString());
		assertEquals(0, PreferencesUtils.getInt(app, "unread", -1));
		// The last broadcast with this action is the one that counts, and it must carry 0.
		Intent unread = last(shadowOf(app).getBroadcastIntents(), "com.torlato.health4patient.unread");
		assertEquals(0, unread.getIntExtra("unread", -1));
	}

	@Test
	public void eachTypeOpensItsScreenAndIsMarkedRead() {
		SystemMsgActivity a = open();
		// Index 5 is the oldest row, type 0, which opens the message detail with its content.
		Intent i = tap(a, 5);
		assertEquals(MessageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("会议即将开始", i.getStringExtra("MessageContent"));
		// Index 4, type 1, opens the web screen with a WebViewBeanAdapter whose URL ends in the
		// stored path.
		i = tap(a, 4);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(((WebViewBeanAdapter) i.getSerializableExtra("healthNewBean")).getUrl().matches("http://.*/pages/a1"));
		// Index 3, type 2, passes its OrderId to the consultation detail.
		i = tap(a, 3);
		assertEquals(HealthConsultationActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", i.getStringExtra("OrderId"));
		// Index 2, type 5, passes the URL as OrderVideoUrl and the code as validCode.
		i = tap(a, 2);
		assertEquals(VideoConferenceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://meet.test/9", i.getStringExtra("OrderVideoUrl"));
		assertEquals("123456", i.getStringExtra("validCode"));
		i = tap(a, 1);
		assertEquals(SysMsgAddFinishActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("医生已同意", i.getStringExtra("message"));
		i = tap(a, 0);
		assertEquals(MessageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("医生未同意", i.getStringExtra("MessageContent"));

		View first = rows(a).getView(0, null, list(a));
		// Every row was tapped above, so the newest row now shows the read color, and the database
		// has no unread rows.
		assertEquals(app.getColor(R.color.text_grey), ((TextView) first.findViewById(R.id.tv_systemMsg_date)).getCurrentTextColor());
		for (MessageBean m : db.selectSystemMessage(user.getId()))
			assertTrue(m.isRead());
		assertFalse(db.selectIsHasUnread(user.getId()));
		// Pressing back sends the refresh broadcast, under its own action.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(b -> "com.torlato.health4Patient.UnReadMsgRefreshReceiver".equals(b.getAction())));
	}

	@Test
	public void deletingAsksFirstThenRemovesTheMessage() {
		SystemMsgActivity a = open();
		View row = rows(a).getView(0, null, list(a));
		row.findViewById(R.id.tv_collection_del).performClick();
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("确认要删除？", ((TextView) pop.findViewById(R.id.tv_pop_text)).getText().toString());
		// Dismissing the popup deletes nothing: all six rows remain.
		pop.findViewById(R.id.tv_alert_dismiss).performClick();
		assertEquals(6, db.selectSystemMessage(user.getId()).size());

		row.findViewById(R.id.tv_collection_del).performClick();
		// Confirming deletes the row's message, the newest one, so the 12:00 message becomes first
		// in both the database and the adapter.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_alert_query).performClick();
		List<MessageBean> left = db.selectSystemMessage(user.getId());
		assertEquals(5, left.size());
		assertEquals("医生已同意", left.get(0).getContent());
		assertEquals(5, rows(a).getCount());

		// the same row view, recycled for the second message, deletes that one
		rows(a).getView(1, row, list(a)).findViewById(R.id.tv_collection_del).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_alert_query).performClick();
		left = db.selectSystemMessage(user.getId());
		// The recycled view is now bound to index 1, the video message, so that message is deleted
		// and the first message stays.
		assertEquals(4, left.size());
		assertEquals("医生已同意", left.get(0).getContent());
	}

	@Test
	public void videoConsultShowsTheStepsAndCopiesTheAddress() {
		SystemMsgActivity a = open();
		Intent i = tap(a, 2);
		VideoConferenceActivity v = Robolectric.buildActivity(VideoConferenceActivity.class, i).setup().get();
		assertEquals("http://meet.test/9", ((TextView) v.findViewById(R.id.tv_videoConference_url)).getText().toString());
		// The second address field repeats the URL with the instruction suffix appended.
		assertEquals("http://meet.test/9并打开；", ((TextView) v.findViewById(R.id.tv_videoConference_url2)).getText().toString());
		assertEquals("123456", ((TextView) v.findViewById(R.id.tv_videoConference_code)).getText().toString());
		assertTrue(((TextView) v.findViewById(R.id.tv_video_notice1)).getText().toString().contains("电脑"));
		// Copying puts the URL on the system clipboard and shows a toast.
		v.findViewById(R.id.tv_videoConference_copy).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://meet.test/9", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		// Index 5 is still the oldest, type 0, row, so it opens the message detail.
		MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, tap(a, 5)).setup().get();
		assertEquals("会议即将开始", ((TextView) d.findViewById(R.id.tv_messageDetail_content)).getText().toString());
	}

	/**
	 * Scans every intent and keeps the last one with a matching action. It returns null if none
	 * matches.
	 */
	private static Intent last(List<Intent> all, String action) {
		Intent found = null;
		for (Intent i : all)
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}
}
