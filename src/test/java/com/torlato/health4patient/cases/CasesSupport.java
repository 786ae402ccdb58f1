package com.torlato.health4patient.cases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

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
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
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

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks a view that opens the picture popup, picks "gallery" (or "camera"), answers the picker with a
	 * new PNG; the upload then runs (the caller waits for its outcome).
	 */
	static void pickPicture(Activity activity, View opener, boolean camera) throws Exception {
		opener.performClick();
		PopupWindow popup = popup();
		popup.getContentView().findViewById(camera ? R.id.tv_popupImg_takePhoto : R.id.tv_popupImg_gallery)
				.performClick();
		ShadowActivity sa = shadowOf(activity);
		ShadowActivity.IntentForResult asked = sa.getNextStartedActivityForResult();
		Intent data = new Intent();
		if (camera) {
			Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream o = new FileOutputStream(out.getPath())) {
				o.write(PNG);
			}
		} else {
			data.setData(Uri.fromFile(png("pick" + next.incrementAndGet())));
		}
		sa.receiveResult(asked.intent, Activity.RESULT_OK, data);
	}
}
