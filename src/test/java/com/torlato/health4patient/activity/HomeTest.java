/*
 * Checks the home screen's shared behaviour: the title button that changes with the bottom tab,
 * opening straight on reservations after a payment, clearing static state and receivers on
 * destroy, and the two-press back exit. home() reaches Home through a real login and drops the
 * first-run guide intent, so later next-started checks see only what the test triggers. tab()
 * clicks a bottom tab and idles the main looper, so the fragment switch has completed before the
 * next step.
 */
package com.torlato.health4patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.fragment.MineReservationFragment;
import com.torlato.health4patient.receiver.UnreadReceiver;
import com.torlato.health4patient.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	/** Logs the seed user in and opens Home as login does. */
	public static HomeActivity home() {
		LoginActivity login = LoginTest.login(LocalServer.USER_MOBILE, LocalServer.USER_PASSWORD);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Ui.nextStarted(login, HomeActivity.class))
				.setup().get();
		shadowOf(home).getNextStartedActivity(); // the first-run guide
		return home;
	}

	public static void tab(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void titleButtonsScanOrCall() {
		HomeActivity home = home();
		home.findViewById(R.id.ll_title_right).performClick();
		Ui.nextStarted(home, CaptureActivity.class);
		tab(home, R.id.rb_home_information);
		home.findViewById(R.id.ll_title_right).performClick();
		Ui.nextStarted(home, CaptureActivity.class);
		tab(home, R.id.rb_home_patient);
		// On the patient tab, the title button starts nothing.
		home.findViewById(R.id.ll_title_right).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		tab(home, R.id.rb_home_mine);
		// On the mine tab, the title button shows the service-phone popup instead of starting an
		// activity.
		home.findViewById(R.id.ll_title_right).performClick();
		servicePhoneDials(home);
	}

	/** The service-phone popup showing now names the number, and its confirm opens the dialler with it. */
	static void servicePhoneDials(Activity a) {
		assertEquals("客服电话：4001234567", Ui.popupText());
		// tv_alert_query is the confirm button of the query popup.
		Ui.clickPopup(R.id.tv_alert_query);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4001234567"), dial.getData());
	}

	@Test
	public void paymentOpensReservationsAndAClosedHomeLetsGo() {
		Intent i = Ui.nextStarted(LoginTest.login(LocalServer.USER_MOBILE, LocalServer.USER_PASSWORD), HomeActivity.class);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
				i.putExtra("frompaymentactivity", true)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.rb_home_patient, HomeActivity.rg_home_bottom.getCheckedRadioButtonId());
		assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.ll_home_body) instanceof MineReservationFragment);
		// The bottom radio group is a static field, so it must be null after destroy. No
		// UnreadReceiver may remain registered either.
		c.pause().stop().destroy();
		assertNull(HomeActivity.rg_home_bottom);
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(w.broadcastReceiver instanceof UnreadReceiver);
	}

	@Test
	public void backTwiceExits() {
		HomeActivity home = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed (returns true) and only warns with a toast.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press both finishes Home and kills the process.
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
