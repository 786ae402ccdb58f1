/*
 * Follows the app from its launcher activity to LoginActivity. Each started activity is built with
 * Robolectric, and its next started intent is polled while the main looper's clock advances. That
 * intent is followed until a LoginActivity is reached. When a screen holds a ViewPager with
 * R.id.viewpager, tapThrough pages through it and clicks the page that has a click listener. Every
 * opened screen and guide page is drawn into a numbered PNG under target/screens.
 */
package com.torlato.health4patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torlato.health4patient.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a new user does: the replacement server, then the manifest's launcher activity, through the
 * splash screen and the guide (tapped through) to the login screen. Prints each activity that opens and saves a PNG
 * of each screen under target/screens/. Not a test (no *Test name); run it with
 * {@code mvn -q -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
	/**
	 * A path relative to the working directory the JVM runs in.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Pre-incremented for each screenshot, so files are named 01-, 02- and so on and sort in the
	 * order they were taken.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// Starts the local server and sets health.server before the first activity exists, so the
		// app's first requests reach it.
		System.out.println("server: " + LocalServer.url());
		dir.mkdirs();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity a = open(launch);
		// Each pass of this loop must see the current screen start another activity within 10 s,
		// or the run fails.
		while (!(a instanceof LoginActivity)) {
			Intent next = shadowOf(a).getNextStartedActivity();
			for (long end = System.currentTimeMillis() + 10000; next == null
					&& System.currentTimeMillis() < end; next = shadowOf(a).getNextStartedActivity()) {
				// Moves the looper clock 500 ms per pass so delayed posts, such as a splash timer,
				// come due. A 3 s delay needs six passes.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				View pager = a.findViewById(R.id.viewpager);
				if (pager instanceof ViewPager) {
					tapThrough(a, (ViewPager) pager);
				}
				Thread.sleep(20);
			}
			if (next == null) {
				// Fails rather than waiting forever on a screen that starts nothing.
				throw new AssertionError("stays on " + a.getClass().getSimpleName());
			}
			a = open(next);
		}
		System.out.println("a new user's first screen: " + a.getClass().getSimpleName());
	}

	/** Pages through the guide, saving each page, and taps the last one. */
	private void tapThrough(Activity a, ViewPager pager) throws IOException {
		// Starts at page 1 because open already saved page 0.
		int n = pager.getAdapter().getCount();
		for (int i = 1; i < n; i++) {
			pager.setCurrentItem(i, false);
			save(a);
		}
		View last = null;
		// Keeps the last child, in child order, that has a click listener. That page is taken as
		// the one that ends the guide.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				last = pager.getChildAt(i);
			}
		}
		System.out.println("  tap the last guide page");
		last.performClick();
	}

	private Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("opens " + cls.getName());
		// setup drives the activity through create, start and resume. The idle after it runs work
		// posted during those steps.
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		save(a);
		return a;
	}

	private void save(Activity a) throws IOException {
		View root = a.getWindow().getDecorView();
		// The decor view is measured and laid out at the display size. With w360dp-h640dp at
		// xxhdpi (scale 3), that is 1080×1920 pixels.
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// In NATIVE graphics mode, drawing onto this Canvas produces real pixels for the PNG.
		root.draw(new Canvas(bitmap));
		File f = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		try (OutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen " + f.getPath());
	}
}
