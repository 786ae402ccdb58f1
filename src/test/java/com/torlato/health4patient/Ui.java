package com.torlato.health4patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.health4patient.widget.EditTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Small steps a test takes on the app's screens, as a user would. */
public final class Ui {
	private static int next = (int) (System.nanoTime() % 10000000);

	/** A mobile number no test has used yet in this JVM. */
	public static synchronized String newMobile() {
		return "139" + String.format("%08d", (next++ % 100000000));
	}

	public static void type(Activity a, int id, String text) {
		((EditTextView) a.findViewById(id)).getEditText().setText(text);
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text a TextView inside a view (a list row) shows. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The popup window the app showed last. */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of the popup showing now (PopUtils' query/alert popups), or null. */
	public static String popupText() {
		PopupWindow p = popup();
		return p == null || !p.isShowing() ? null
				: ((TextView) p.getContentView().findViewById(R.id.tv_pop_text)).getText().toString();
	}

	/** Clicks a view of the popup showing now. */
	public static void clickPopup(int id) {
		popup().getContentView().findViewById(id).performClick();
	}

	/** Taps 保存 on the wheel popup showing now. */
	public static void clickPopupSave() {
		clickPopup(R.id.ll_popupWheelview_save);
	}

	/** The activity the screen started next, waiting for it; checks its class. */
	public static Intent nextStarted(Activity from, Class<?> cls) {
		Intent[] next = new Intent[1];
		LocalServer.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the activity the screen started next, with the intent the app gave it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent intent = nextStarted(from, cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The code the server's getValideCode answer gave the screen (what the SMS would bring). */
	public static String smsCode(Activity a) {
		try {
			java.lang.reflect.Field f = a.getClass().getDeclaredField("valideCode");
			f.setAccessible(true);
			String code = (String) f.get(a);
			assertNotNull(code);
			return code;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
