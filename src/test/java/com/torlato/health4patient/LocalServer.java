package com.torlato.health4patient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * The replacement server from stubs/, started once for the test JVM, with the app pointed at it
 * (health.server); and a wait that idles the main looper until the app has the server's answer.
 */
public final class LocalServer {
	public static final String USER_MOBILE = "13800000000";
	public static final String USER_PASSWORD = "123456";

	private static ApiServer server;

	public static synchronized String url() {
		if (server == null) {
			server = ApiServer.start(0);
		}
		System.setProperty("health.server", server.url());
		return server.url();
	}

	/** The running server (for reading what it stored). */
	public static ApiServer server() {
		url();
		return server;
	}

	/** Idles the main looper until the condition holds (Volley answers on it), at most 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
