package com.torlato.health4patient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubserver.ApiServer;

/**
 * The replacement server from stubs/, started once for the test JVM, with the app pointed at it
 * (health.server); a test's own calls to it (what the doctor's side or an earlier visit would have done);
 * and a wait that idles the main looper until the app has the server's answer.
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

	/** The running replacement server (for its data: stubserver.ServerData). */
	public static ApiServer server() {
		url();
		return server;
	}

	/** Idles the main looper until the condition holds (Volley answers on it), at most 10 s; a condition that throws has not held yet. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			RuntimeException notYet = null;
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				notYet = e; // a view or list the answer has not filled yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app", notYet);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** POSTs the form to the replacement server and returns its JSON reply. */
	public static JSONObject post(String path, String... kv) {
		try {
			return new JSONObject(raw(path, kv));
		} catch (org.json.JSONException e) {
			throw new AssertionError(path, e);
		}
	}

	/** POSTs the form to the replacement server and returns the body of its reply (JSON, or a page). */
	public static String raw(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=')
						.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				in.transferTo(body);
			}
			return body.toString("UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(path, e);
		}
	}
}
