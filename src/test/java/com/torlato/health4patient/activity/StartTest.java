/*
 * Tests the launch path: the launcher activity, the guide, the optional ad splash and Home. launch
 * starts whatever activity the manifest names as launcher. next idles the main looper for 3
 * seconds so splash timers fire, then polls until a started intent appears. savedUser logs in
 * through the real login screen, so that later launches behave as for a returning user. Tests that
 * change shared server constants restore them in finally blocks right after the answer is
 * consumed, so later tests see the default values.
 */
package com.torlato.health4patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.widget.EditTextView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.fragment.HealthFragment;
import com.torlato.health4patient.fragment.MineDoctorFragment;
import com.torlato.health4patient.fragment.MineReservationFragment;
import com.torlato.health4patient.fragment.UserCenterFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	@Test
	public void newUserReachesGuideThenLogin() {
		// With nothing stored, the launcher leads to the guide.
		Intent guide = next(launch());
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		ViewPager pager = a.findViewById(R.id.viewpager);
		// Jumps to the last guide page without animation and idles so the pager lays it out. Every
		// child is then clicked because the last page's index among the children is not fixed.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// the next start skips the guide
		assertEquals(LoginActivity.class.getName(), next(launch()).getComponent().getClassName());
	}

	@Test
	public void savedUserReachesHome() {
		savedUser();
		Activity splash = launch();
		assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void savedUserSeesAdThenHome() {
		savedUser();
		// Turns the ad on in the server's shared constants. They are restored as soon as the
		// launcher has moved on, even if that step fails.
		JsonObject constants = ServerData.constants(LocalServer.server());
		constants.addProperty("patientGifPath", "/pictures/ad.png");
		constants.addProperty("isOpen", "1");
		Activity splash = launch();
		Intent ad;
		try {
			ad = next(splash);
		} finally {
			constants.addProperty("patientGifPath", "");
			constants.addProperty("isOpen", "0");
		}
		assertEquals(SplashScreenActivity2.class.getName(), ad.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		SplashScreenActivity2 a = Robolectric.buildActivity(SplashScreenActivity2.class, ad).setup().get();
		assertNotNull(((ImageView) a.findViewById(R.id.iv_splash2)).getDrawable());
		// The ad screen shows the image that was served along with its skip label, then moves on
		// to Home.
		assertEquals("跳过", ((TextView) a.findViewById(R.id.tv_count_down)).getText().toString());
		assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void adClosedDuringItsCountdownOpensNothing() {
		((MyApplication) RuntimeEnvironment.getApplication()).setGuidebitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// The ad is destroyed before its timer fires; idling past the timer must not start
		// anything.
		SplashScreenActivity2 a = Robolectric.buildActivity(SplashScreenActivity2.class).setup().pause().stop().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedConfigLeadsToLogin() {
		// Points the app at a different address so the configuration request fails; the finally
		// block restores the local server.
		System.setProperty("health.server", "http://127.0.0.1:9");
		Activity splash;
		try {
			splash = launch();
			// Lets the splash timers run, then waits for the failure path to start an activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			LocalServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		} finally {
			LocalServer.url();
		}
		assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeOpensItsTabsAndAsksBeforeExit() {
		HomeActivity home = home();
		assertEquals(HealthFragment.class, body(home));
		// Tabs and fragments pair by index; the last tab returns to the health fragment shown at
		// start.
		int[] tabs = { R.id.rb_home_information, R.id.rb_home_patient, R.id.rb_home_mine, R.id.rb_home_health };
		Class<?>[] fragments = { MineDoctorFragment.class, MineReservationFragment.class, UserCenterFragment.class,
				HealthFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(fragments[i], body(home));
		}
		// The first back press only warns with a toast; a second press finishes Home.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeStartShowsGuideUpdateUploadsChannelAndBadge() {
		JsonObject constants = ServerData.constants(LocalServer.server());
		// Turns the update prompt on, and the values are reset once Home is built.
		constants.addProperty("isUpdate", "true");
		constants.addProperty("isOpenUpdate", "1");
		constants.addProperty("updateIntroduce", "新版本 1.1");
		Context app = RuntimeEnvironment.getApplication();
		// A stored unread count of 3 should show on Home's badge.
		PreferencesUtils.putInt(app, "unread", 3);
		HomeActivity home;
		try {
			home = home();
		} finally {
			constants.addProperty("isUpdate", "false");
			constants.addProperty("isOpenUpdate", "0");
			constants.addProperty("updateIntroduce", "");
		}
		// the function guide on the first open, tapped through
		Intent guide = shadowOf(home).getNextStartedActivity();
		assertEquals(GuideFunctionActivity.class.getName(), guide.getComponent().getClassName());
		GuideFunctionActivity g = Robolectric.buildActivity(GuideFunctionActivity.class, guide).setup().get();
		View picture = ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		// The function guide finishes after four taps on its picture.
		for (int i = 0; i < 4; i++) {
			picture.performClick();
		}
		assertTrue(g.isFinishing());
		// the update prompt
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 1.1", shadowOf(update).getMessage().toString());
		// the push channel reaches the server
		String channel = PreferencesUtils.getString(app, "ChannelId");
		assertFalse(channel.isEmpty());
		// Waits until the seed user's server record holds the same channel under channleID.
		LocalServer.await(() -> channel
				.equals(ServerData.first(LocalServer.server(), "users", "mobile", LocalServer.USER_MOBILE).get("channleID").getAsString()));
		// the unread badge, and its broadcast
		TextView badge = home.findViewById(R.id.tv_unread);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		// A broadcast carrying an unread count of 0 hides the badge.
		app.sendBroadcast(new Intent("com.torlato.health4patient.unread").putExtra("unread", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge.getVisibility());
		// the seed user's profile is complete: no redirect to it
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void incompleteProfileLeadsFromHomeToUserInfo() throws Exception {
		String mobile = Ui.newMobile();
		String id = NewPatient.register(mobile, "654321");
		// Sets isAdfirst before the login below.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isAdfirst", true);
		savedUser(mobile, "654321");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(launch())).setup().get();
		assertEquals("个人信息未完善，请先完善个人信息", ShadowToast.getTextOfLatestToast());
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
		// The redirect carries type_unCompletely together with the id and mobile of the account
		// just registered.
		assertEquals(UserInfoActivity.type_unCompletely, info.getIntExtra("StartType", 0));
		assertEquals(id, info.getStringExtra("UserId"));
		assertEquals(mobile, info.getStringExtra("Mobile"));
	}

	/** Starts the manifest's launcher activity. */
	@SuppressWarnings("unchecked")
	private static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Asks the package manager for the launcher intent, so the test follows the manifest.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent()
					.getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A launcher class that cannot be loaded fails the test rather than being skipped.
			throw new AssertionError(e);
		}
	}

	/** The next activity it starts, after its timers and the server's answers. */
	private static Intent next(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final Intent[] next = new Intent[1];
		// A one-slot array holds the result, because the lambda cannot assign a local variable.
		LocalServer.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A user who has seen the guide and logged in on the login screen (the seed user). */
	private static void savedUser() {
		savedUser(LocalServer.USER_MOBILE, LocalServer.USER_PASSWORD);
	}

	private static void savedUser(String mobile, String password) {
		// Marks the guide as seen, so launches after this login skip the guide.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isfirst", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditTextView) login.findViewById(R.id.etv_login_phone)).getEditText().setText(mobile);
		((EditTextView) login.findViewById(R.id.etv_login_pwd)).getEditText().setText(password);
		login.findViewById(R.id.tv_login_btn).performClick();
		// A successful login must start Home before the saved user counts as set up.
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
	}

	/** Home as the saved user reaches it from the launcher. */
	private static HomeActivity home() {
		savedUser();
		// The launcher's next start for a saved user is Home, and that intent builds the returned
		// activity.
		Intent intent = next(launch());
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	private static Class<?> body(HomeActivity home) {
		// Reports which fragment class currently fills Home's body container.
		return home.getSupportFragmentManager().findFragmentById(R.id.ll_home_body).getClass();
	}
}
