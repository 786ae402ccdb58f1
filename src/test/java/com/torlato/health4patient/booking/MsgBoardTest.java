/*
 * Exercises the message board between a new patient and one doctor, comparing each screen with the
 * thread the server returns for that pair. Messages are seeded with addComment posts or sent
 * through the screen as text, a cropped gallery picture or a held-button voice recording, then
 * awaited both in the list's adapter and on the server. Reflection reads private state: the shared
 * loading dialog, which open() waits on so a late thread answer cannot wipe what a test sends, and
 * the recorder's output file, which the test fills before releasing the button. Two tests check
 * the loading dialog and the uploader on their own.
 */
package com.torlato.health4patient.booking;

import static com.torlato.health4patient.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.widget.progress.XDialog;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.MediaScanner;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.ConsulationActivity;
import com.torlato.health4patient.activity.MsgBoardActivity;
import com.torlato.health4patient.bean.MsgBoardBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.utils.VoidcePlayClickListener;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** B28–B29: the message board threads from the server, a thread with its doctor, sending text, picture and voice. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoardTest {
	/**
	 * The doctor id that every thread here belongs to.
	 */
	private static final String DOC = "3";
	private UserBean user;
	private Application app;

	@Before
	public void login() throws Exception {
		user = NewPatient.login();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The stored thread for this patient and doctor; the tests treat its last element as the
	 * newest message.
	 */
	private JSONArray thread() throws Exception {
		return LocalServer.post("/patient/getCommentDesc", "id", user.getId(), "docId", DOC).getJSONArray("data");
	}

	private JSONObject lastMessage() throws Exception {
		JSONArray t = thread();
		// On an empty thread this asks for index -1, and JSONArray throws a JSONException.
		return t.getJSONObject(t.length() - 1);
	}

	/**
	 * Opens a thread as ConsulationActivity does (startMsgBoardActivity) and waits for the doctor and messages: the
	 * screen keeps its loading dialog from the doctor's answer until the thread's (an empty thread looks loaded
	 * before it is, and its late answer would clear what the test sends).
	 */
	private MsgBoardActivity open() throws Exception {
		// The count is taken before the screen loads, so the list can be checked to hold exactly
		// the stored messages.
		int stored = thread().length();
		// Opens with ReplyType 1, whereas the thread list passes 0.
		Intent i = new Intent(app, MsgBoardActivity.class).putExtra("Id", DOC).putExtra("ReplyType", "1");
		MsgBoardActivity a = Robolectric.buildActivity(MsgBoardActivity.class, i).setup().get();
		// Both a shown doctor name and a dismissed loading dialog are required, for the reason
		// given above.
		LocalServer.await(() -> text(a, R.id.tv_doctorname).length() > 0 && !loading());
		assertEquals(stored, rows(a).getCount());
		return a;
	}

	/** Waits until the server's thread ends with a message of that input type (1 voice, 2 picture); that message. */
	private JSONObject awaitLastMessage(String inputType) throws Exception {
		LocalServer.await(() -> {
			try {
				// The length check comes first so lastMessage never indexes an empty thread;
				// checked exceptions become AssertionError because the waited condition cannot
				// throw them.
				return thread().length() > 0 && inputType.equals(lastMessage().getString("inputType"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return lastMessage();
	}

	/** Whether the app's loading dialog (XDialog, one for the whole app) is up. */
	private static boolean loading() {
		try {
			// Reads the private dialog field of the single XDialog instance; a non-null value
			// counts as the dialog being up.
			java.lang.reflect.Field dialog = XDialog.class.getDeclaredField("mDialog");
			dialog.setAccessible(true);
			return dialog.get(XDialog.getInstance()) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(MsgBoardActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	private static ListAdapter rows(MsgBoardActivity a) {
		// The pull-to-refresh list adds header views, so the adapter is unwrapped to count and
		// read only the messages.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static MsgBoardBean last(MsgBoardActivity a) {
		return (MsgBoardBean) rows(a).getItem(rows(a).getCount() - 1);
	}

	@Test
	public void threadsComeFromTheServer() throws Exception {
		LocalServer.post("/patient/addComment", "id", user.getId(), "docId", DOC, "consultType", "0", "inputType", "0",
				"consultContent", "孩子发烧怎么办");
		// The thread list is built with no intent and loads the patient's threads from the server.
		ConsulationActivity c = Robolectric.buildActivity(ConsulationActivity.class).setup().get();
		ListView lv = c.findViewById(R.id.listview);
		// The first row shows the doctor's name only once the server's answer is in, so that is
		// what the wait checks.
		LocalServer.await(() -> lv.getAdapter().getCount() > 0
				&& "王小燕".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText().toString()));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("孩子发烧怎么办", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("待答复", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
		// The counter shows the server's message count out of 10.
		assertEquals("留言条数" + thread().length() + "/10", ((TextView) row.findViewById(R.id.tv_msgnum)).getText().toString());
		row.findViewById(R.id.ll_background).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(MsgBoardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(DOC, next.getStringExtra("Id"));
		// Opening a thread from the list passes ReplyType 0.
		assertEquals("0", next.getStringExtra("ReplyType"));
	}

	@Test
	public void aThreadShowsItsDoctorAndATextIsSent() throws Exception {
		LocalServer.post("/patient/addComment", "id", user.getId(), "docId", DOC, "consultType", "0", "inputType", "0",
				"consultContent", "需要复查吗");
		MsgBoardActivity a = open();
		assertEquals("王小燕", text(a, R.id.tv_doctorname));
		assertEquals(LocalServer.post("/doc/getDocDetail", "docId", DOC).getJSONObject("data").getString("hospital"),
				text(a, R.id.tv_doctorhospital));
		assertEquals("需要复查吗", last(a).getContent());

		EditText et = a.findViewById(R.id.et_write);
		et.setText("谢谢医生");
		// Enter on the box sends the text.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The row is appended and the box cleared at once, before the server has the message; type
		// 0 marks text.
		assertEquals("谢谢医生", last(a).getContent());
		assertEquals(0, last(a).getType());
		assertEquals("", et.getText().toString());
		// The server receives the text afterwards and stores it with input type 0.
		LocalServer.await(() -> {
			try {
				return "谢谢医生".equals(lastMessage().getString("consultContent"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("0", lastMessage().getString("inputType"));
	}

	@Test
	public void aPictureIsPickedCroppedUploadedAndSent() throws Exception {
		MsgBoardActivity a = open();
		a.findViewById(R.id.rl_takepic).performClick();
		// The picture popup is taken from the application's latest popup window, and its gallery
		// entry starts the pick.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popupImg_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A PNG saved under the name photo.jpg is returned as the picked picture.
		File photo = MediaScanner.png(new File(app.getCacheDir(), "photo.jpg"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropped picture is written where the crop intent's output URI points.
		File cropped = MediaScanner.png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		int before = rows(a).getCount();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Answering the crop adds one row of type 2 that shows the local cropped file until the
		// thread is reloaded.
		LocalServer.await(() -> rows(a).getCount() == before + 1);
		assertEquals(2, last(a).getType());
		assertEquals(cropped.getAbsolutePath(), last(a).getImage());
		// The server stores an /upload/ path rather than the local one.
		String stored = awaitLastMessage("2").getString("consultContent");
		assertTrue(stored.startsWith("/upload/"));

		MsgBoardActivity again = open(); // the reloaded thread draws the picture from the server
		// Index before is the new message's position, since it was appended after that many rows.
		ImageView pic = (ImageView) rows(again).getView(before, null, list(again)).findViewById(R.id.iv_pic);
		LocalServer.await(() -> pic.getDrawable() != null);
		// After the reload the row's image is the server URL joined with the stored path.
		assertEquals(LocalServer.url() + stored, last(again).getImage());
	}

	@Test
	public void aVoiceIsRecordedUploadedAndSentUnlessTooShort() throws Exception {
		// External storage is set as mounted before recording starts.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		MsgBoardActivity a = open();
		// The voice toggle shows the hold-to-talk button.
		a.findViewById(R.id.rl_takevoice).performClick();
		View press = a.findViewById(R.id.tv_press_voice);
		assertEquals(View.VISIBLE, press.getVisibility());

		touch(press, MotionEvent.ACTION_DOWN);
		// Half a second between press and release is refused with the too-short toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(press, MotionEvent.ACTION_UP);
		assertEquals("时间太短", ShadowToast.getTextOfLatestToast());

		int before = rows(a).getCount();
		touch(press, MotionEvent.ACTION_DOWN);
		// Five seconds of looper time is recorded and sent as a 5-second voice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		MediaScanner.png(new File(recording(a))); // the microphone's bytes (the recorder stand-in writes none)
		touch(press, MotionEvent.ACTION_UP);
		LocalServer.await(() -> rows(a).getCount() == before + 1);
		assertEquals(1, last(a).getType());
		assertEquals("5", last(a).getSeconds());
		// The server keeps the voice as an /upload/ path with input type 1.
		assertTrue(awaitLastMessage("1").getString("consultContent").startsWith("/upload/"));

		int sent = rows(a).getCount();
		touch(press, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown runs out
		MediaScanner.png(new File(recording(a)));
		touch(press, MotionEvent.ACTION_UP);
		LocalServer.await(() -> rows(a).getCount() == sent + 1);
		// Held for 61 seconds, the message still counts 60 seconds, where the countdown stops.
		assertEquals("60", last(a).getSeconds());
	}

	@Test
	public void theLoadingDialogCallsBackOnDismissAndComesBackAfterItsWindowIsGone() {
		// A bare Activity is enough to host the loading dialog.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] dismissed = {false};
		XDialog.getInstance().showLoading(a, "加载中...");
		// dismiss with a callback must run it once the main looper has run.
		XDialog.getInstance().dismiss(d -> dismissed[0] = true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dismissed[0]);

		XDialog.getInstance().showLoading(a, "加载中...");
		Dialog gone = ShadowDialog.getLatestDialog();
		gone.getWindow().getWindowManager().removeViewImmediate(gone.getWindow().getDecorView()); // its window is gone
		// Dismissing a dialog whose window is already gone must still let the next showLoading
		// build and show a new dialog instead of keeping the old one.
		XDialog.getInstance().dismiss();
		XDialog.getInstance().showLoading(a, "加载中...");
		assertTrue(ShadowDialog.getLatestDialog() != gone && ShadowDialog.getLatestDialog().isShowing());
		// Leaves the shared dialog down at the end.
		XDialog.getInstance().dismiss();
	}

	@Test
	public void anUploadOfAnotherFormatEndsAsAFailure() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// PNG bytes saved under a .bin name are sent to the photo upload URL.
		File file = MediaScanner.png(new File(app.getCacheDir(), "file.bin"));
		String[] failed = {null};
		FileUpload up = new FileUpload(a, UrlsBase.uploadPhoto, "0", file.getPath(), "file");
		up.setOnFileUploadSuccess(new FileUpload.OnFileUploadSuccess() {
			public void fileUploadSuccess(String imgPath, String msg) {
			}

			// Only the failure callback records anything; on success failed stays null and the
			// wait below would not end true.
			public void fileUploadFail(String msg) {
				failed[0] = "fail";
			}
		});
		up.execute();
		LocalServer.await(() -> failed[0] != null);
		// After the failure the shared loading dialog must be down.
		assertFalse(loading());
	}

	/** A row view recycled for another voice message plays that message's voice. */
	@Test
	public void aRecycledVoiceRowPlaysItsOwnVoice() throws Exception {
		// Two voice messages are seeded directly on the server.
		for (String voice : new String[] { "/upload/first.amr", "/upload/second.amr" })
			LocalServer.post("/patient/addComment", "id", user.getId(), "docId", DOC, "consultType", "0", "inputType",
					"1", "consultContent", voice);
		MsgBoardActivity a = open();
		// Media info is registered only for the second voice's full URL, so the player can prepare
		// that one.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LocalServer.url() + "/upload/second.amr"), new ShadowMediaPlayer.MediaInfo());
		// Row 1's view is built by recycling row 0's view, then its voice area tapped; playback
		// can only start if the recycled row plays the second voice.
		rows(a).getView(1, rows(a).getView(0, null, list(a)), list(a)).findViewById(R.id.rl_voice).performClick();
		assertTrue(VoidcePlayClickListener.isPlaying);
		// Stops the playback that the static listener holds.
		VoidcePlayClickListener.currentPlayListener.stopPlayVoice();
	}

	/** The file the recorder is writing (AudioTools.filePath). */
	private static String recording(MsgBoardActivity a) throws Exception {
		// Reads the activity's private audioTools object, then its filePath field; both names must
		// match the fields.
		java.lang.reflect.Field tools = MsgBoardActivity.class.getDeclaredField("audioTools");
		tools.setAccessible(true);
		Object t = tools.get(a);
		java.lang.reflect.Field path = t.getClass().getDeclaredField("filePath");
		path.setAccessible(true);
		return (String) path.get(t);
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at point (10, 10) inside the view, with no meta
		// state.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}
}
