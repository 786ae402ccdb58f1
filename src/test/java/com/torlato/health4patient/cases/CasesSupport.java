package com.torlato.health4patient.cases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.R;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Test support for the medical-record screens: a fresh user, the server read back, pictures picked. */
final class CasesSupport {
	private static final AtomicInteger next = new AtomicInteger();
	/** A 1×1 PNG. */
	private static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/** Registers a new user on the server and makes it the app's logged-in user; returns its id. */
	static String newUser() throws Exception {
		LocalServer.url();
		String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000 + next.incrementAndGet()) % 100000000);
		String code = call("/getValideCode", "mobile", mobile).getJSONObject("data").getString("valideCode");
		String id = call("/patient/registBase", "mobile", mobile, "validCode", code, "pwd", "123456", "rePwd",
				"123456").getJSONObject("data").getString("id");
		UserBean user = new UserBean();
		user.setId(id);
		user.setMobile(mobile);
		((MyApplication) RuntimeEnvironment.getApplication()).setUserBean(user);
		return id;
	}

	/** The server's answer to a path, params as name/value pairs. */
	static JSONObject call(String path, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.url() + path + q).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static JSONArray myCases(String userId) throws Exception {
		return call("/patient/getMyCases", "id", userId).getJSONArray("data");
	}

	static JSONObject caseDetail(String caseId) throws Exception {
		return call("/patient/getCaseDetail", "id", caseId).getJSONObject("data");
	}

	/** Creates a case on the server with the given image paths; returns its id. */
	static String addCase(String userId, String title, String desc, String imgs) throws Exception {
		return call("/patient/addCase", "id", userId, "title", title, "discription", desc, "caseImgs", imgs)
				.getJSONObject("data").getString("id");
	}

	static File png(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(PNG);
		}
		return f;
	}

	/** Types text at the cursor, one character at a time, as a keyboard does. */
	static void type(EditText et, String text) {
		et.requestFocus();
		for (char ch : text.toCharArray())
			et.getText().insert(Math.max(et.getSelectionStart(), 0), String.valueOf(ch));
	}

	/** The grid's on-screen cell for an adapter position, after a layout pass. */
	static View cell(AbsListView grid, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** The pager's current page (pages are laid out side by side, one pager width each). */
	static View page(ViewPager pager) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				return pager.getChildAt(i);
		throw new AssertionError("no current page");
	}

	/** The screen's title (the base title bar). */
	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.ll_title_name)).getText().toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks a view that opens the picture popup, picks "gallery" (or "camera"), answers the picker with a
	 * new PNG; the upload then runs (the caller waits for its outcome).
	 */
	static void pickPicture(Activity activity, View opener, boolean camera) throws Exception {
		if (camera)
			Robolectric.setupContentProvider(MediaScanner.class, "media");
		opener.performClick();
		PopupWindow popup = popup();
		popup.getContentView().findViewById(camera ? R.id.tv_popupImg_takePhoto : R.id.tv_popupImg_gallery)
				.performClick();
		ShadowActivity sa = shadowOf(activity);
		ShadowActivity.IntentForResult asked = sa.getNextStartedActivityForResult();
		Intent data = new Intent();
		if (camera) {
			// the camera app writes the photo where EXTRA_OUTPUT points (the media store's file)
			Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream o = new FileOutputStream(MediaScanner.files.get(out.toString()))) {
				o.write(PNG);
			}
		} else {
			data.setData(Uri.fromFile(png("pick" + next.incrementAndGet())));
		}
		sa.receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	/**
	 * The device's media provider, as far as starting the camera needs it: for an app targeting below 30
	 * the platform turns a file:// EXTRA_OUTPUT into a content Uri through MediaStore.scanFile.
	 */
	public static class MediaScanner extends ContentProvider {
		private static final Map<String, String> files = new HashMap<>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Uri uri = Uri.parse("content://media/external/images/media/" + next.incrementAndGet());
			files.put(uri.toString(), path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}
}
