/*
 * Checks that system messages pushed to the app end up in the system-message list, raise Home's
 * unread badge and open the screen that matches each one. push() delivers a broadcast the same way
 * the push service does. The test books an order on the local server and pushes a type 2 and a
 * type 5 message for it. It then checks that the badge shows 2. Next it opens the list from the
 * Mine tab, which hides the badge, and taps each row to check where it goes.
 */
package com.torlato.health4patient.booking;

import static com.torlato.health4patient.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.android.pushservice.PushConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.HomeActivity;
import com.torlato.health4patient.activity.HomeTest;
import com.torlato.health4patient.activity.SystemMsgActivity;
import com.torlato.health4patient.activity.VideoConferenceActivity;
import com.torlato.health4patient.base.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B25: system messages pushed to the install reach 系统消息 and Home's unread badge. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/** Sends the broadcast the push service sends with a message. */
	private static void push(Application app, JSONObject message) {
		// setPackage limits delivery to this app's receivers. The message travels as its JSON text
		// under the push-message extra key.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message.toString()));
		// Robolectric queues the broadcast on the main looper. Idling the looper runs the receiver
		// now, so callers can assert right after push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushedMessagesShowRaiseTheBadgeAndOpenTheirScreens() throws Exception {
		LocalServer.url();
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = HomeTest.home();
		// A real booking gives the messages an order id the server knows, so the detail screen
		// opened at the end can load it.
		String orderId = Bookings.book(((MyApplication) app).getUserBean());
		push(app, new JSONObject().put("Title", "预约提醒").put("Content", "医生已接诊").put("Date", "12-17 09:00")
				.put("OrderId", orderId).put("Type", 2));
		// Only this type 5 message carries Url and validateCode, which the video screen shows
		// later.
		push(app, new JSONObject().put("Title", "视频咨询").put("Content", "会议已安排").put("Date", "12-17 09:00")
				.put("Url", "http://meet.test/7").put("OrderId", orderId).put("Type", 5).put("validateCode", "654321"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_unread).getVisibility());
		// The badge text is the unread count: two pushes make "2".
		assertEquals("2", text(home, R.id.tv_unread));

		HomeTest.tab(home, R.id.rb_home_mine);
		home.findViewById(R.id.ll_usercenter_msg).performClick();
		SystemMsgActivity msgs = Ui.open(home, SystemMsgActivity.class);
		ListView list = ((PullToRefreshListView) msgs.findViewById(R.id.lv_collection)).getRefreshableView();
		// The list view's count includes the pull-to-refresh header and footer, so 4 means the two
		// pushed messages have loaded.
		LocalServer.await(() -> list.getAdapter().getCount() == 4);
		// Unwrapping removes the header offset. Row 0 is the newest, so the type 5 message, pushed
		// second, comes first.
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("视频咨询", text(rows.getView(0, null, list), R.id.tv_systemMsg_type));
		assertEquals("预约提醒", text(rows.getView(1, null, list), R.id.tv_systemMsg_type));
		// Opening the list clears the unread count. Idling delivers that update to Home before its
		// badge is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.tv_unread).getVisibility());

		// Position 0 is the header, so position 1 is the first message: the video one.
		list.performItemClick(null, 1, 1);
		VideoConferenceActivity video = Ui.open(msgs, VideoConferenceActivity.class);
		assertEquals("http://meet.test/7", text(video, R.id.tv_videoConference_url));
		assertEquals("654321", text(video, R.id.tv_videoConference_code));
		// Position 2 is the type 2 booking message, which opens the consultation detail for its
		// OrderId.
		list.performItemClick(null, 2, 2);
		HealthConsultationActivity detail = Ui.open(msgs, HealthConsultationActivity.class);
		String orderNum = Bookings.order(orderId).getString("orderNum");
		// The detail loads its order from the server, so the test polls until the order number
		// matches the server's.
		LocalServer.await(() -> orderNum.equals(text(detail, R.id.tv_ordernum)));
	}
}
