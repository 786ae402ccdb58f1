package com.torlato.health4patient.cases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.MediaScanner;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test support for the medical-record screens: the server read back, pictures picked. */
final class CasesSupport {
	private static final AtomicInteger next = new AtomicInteger();

	static JSONArray myCases(String userId) throws Exception {
		return LocalServer.post("/patient/getMyCases", "id", userId).getJSONArray("data");
	}

	static JSONObject caseDetail(String caseId) throws Exception {
		return LocalServer.post("/patient/getCaseDetail", "id", caseId).getJSONObject("data");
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

	/**
	 * Clicks a view that opens the picture popup, picks "gallery" (or "camera"), answers the picker with a
	 * new PNG; the upload then runs (the caller waits for its outcome).
	 */
	static void pickPicture(Activity activity, View opener, boolean camera) throws Exception {
		if (camera)
			MediaScanner.register();
		opener.performClick();
		Ui.popup().getContentView().findViewById(camera ? R.id.tv_popupImg_takePhoto : R.id.tv_popupImg_gallery)
				.performClick();
		Intent asked = shadowOf(activity).getNextStartedActivity();
		Intent data = new Intent();
		if (camera) {
			// the camera app writes the photo where EXTRA_OUTPUT points (the media store's file)
			MediaScanner.png(MediaScanner.cameraOutput(asked));
		} else {
			File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(),
					"pick" + next.incrementAndGet() + ".png");
			data.setData(Uri.fromFile(MediaScanner.png(picked)));
		}
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
	}
}
