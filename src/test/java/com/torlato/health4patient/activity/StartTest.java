package com.torlato.health4patient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torlato.health4patient.LocalServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	@Test
	public void newUserReachesGuide() {
		SplashScreenAcitvity splash = Robolectric.buildActivity(SplashScreenAcitvity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final Intent[] next = new Intent[1];
		LocalServer.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
