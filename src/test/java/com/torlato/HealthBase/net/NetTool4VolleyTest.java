/*
 * Starts a JDK HttpServer on a free loopback port, stores its base URL in the health.server system
 * property, and sends NetTool4Volley's map GET and POST calls to it by relative path. The /echo
 * context sends back, as JSON, the method, raw query, body and Content-Type it received, so checks
 * on the response string show what Volley actually sent. /broken always answers 500. A Listener
 * records each callback, and its await pumps the Robolectric main looper until an answer arrives.
 * Both tests share one server for the life of the class.
 */
package com.torlato.HealthBase.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * NetTool4Volley against a local HTTP server: GET puts the params in the query, POST sends them as a
 * form, the body comes back to onResponse (as UTF-8) and an HTTP error to onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetTool4VolleyTest {
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the OS choose a free port, and the bound port is read back from getAddress
		// later. A backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers with the method, the query and the request body it got.
		server.createContext("/echo", exchange -> {
			String body = readAll(exchange.getRequestBody());
			// getRawQuery keeps the percent-encoding and returns null when there is no query.
			// String concatenation turns that null into the text null, which the POST test checks
			// for.
			String query = exchange.getRequestURI().getRawQuery();
			// Sent back so the POST test can see the form encoding Volley declared.
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			answer(exchange, 200, "{\"status\":\"200\",\"msg\":\"成功\",\"method\":\"" + exchange.getRequestMethod()
					+ "\",\"query\":\"" + query + "\",\"body\":\"" + body + "\",\"type\":\"" + contentType + "\"}");
		});
		// Answers 500 for any method, and Volley reports that as an error rather than a response.
		server.createContext("/broken", exchange -> answer(exchange, 500, "{\"status\":\"500\"}"));
		server.start();
		System.setProperty("health.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	@Test
	public void getAndPostComeBackToOnResponse() throws Exception {
		// A LinkedHashMap keeps insertion order. The exact-order query check below depends on
		// mobile coming before type.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("mobile", "13800000000");
		params.put("type", "1");
		// Passed through to onResponse untouched, and checked there through its tag entry.
		Bundle take = new Bundle();
		take.putString("tag", "kept");

		Listener get = new Listener();
		NetTool4Volley.getInstance(RuntimeEnvironment.getApplication()).mapGetRequest(3, "/echo", true, false,
				params, take, get);
		// Checked before await, so onRequest must fire inside mapGetRequest itself and not on a
		// later delivery.
		assertTrue(get.requested);
		get.await();
		assertNull(get.error);
		assertEquals(3, get.what);
		assertEquals("kept", get.take.getString("tag"));
		assertTrue(get.showWait);
		assertTrue(get.response, get.response.contains("\"method\":\"GET\""));
		assertTrue(get.response, get.response.contains("\"query\":\"mobile=13800000000&type=1\""));
		// The message contains non-ASCII text, so this checks that the response body was decoded
		// as UTF-8.
		assertTrue(get.response, get.response.contains("\"msg\":\"成功\""));

		Listener post = new Listener();
		// The flags are reversed from the GET call, and the take bundle is null. The second flag
		// should come back as isStopWaitingDialog.
		NetTool4Volley.getInstance(RuntimeEnvironment.getApplication()).mapPostRequest(1, "/echo", false, true,
				params, null, post);
		post.await();
		assertNull(post.error);
		assertEquals(1, post.what);
		assertTrue(post.keepWait);
		assertTrue(post.response, post.response.contains("\"method\":\"POST\""));
		// A POST has no query, so the raw null query shows up as the text null.
		assertTrue(post.response, post.response.contains("\"query\":\"null\""));
		assertTrue(post.response, post.response.contains("mobile=13800000000"));
		assertTrue(post.response, post.response.contains("type=1"));
		assertTrue(post.response, post.response.contains("application/x-www-form-urlencoded"));
	}

	@Test
	public void httpErrorComesBackToOnError() throws Exception {
		Listener listener = new Listener();
		NetTool4Volley.getInstance(RuntimeEnvironment.getApplication()).mapGetRequest(7, "/broken", false, false,
				null, null, listener);
		listener.await();
		assertNull(listener.response);
		assertNotNull(listener.error);
		// Volley classes a 5xx answer as a ServerError, and networkResponse keeps the status code.
		assertTrue(listener.error instanceof ServerError);
		assertEquals(500, listener.error.networkResponse.statusCode);
	}

	private static class Listener implements NetTool4Volley.OnRequestNetListener<String> {
		boolean requested;
		boolean done;
		/**
		 * Starts at -1 so that a missing onResponse cannot be mistaken for a request code of 0.
		 */
		int what = -1;
		boolean showWait;
		boolean keepWait;
		String response;
		Bundle take;
		VolleyError error;

		@Override
		public void onRequest(boolean isShowWaitingDialog) {
			requested = true;
		}

		@Override
		public void onResponse(int methedWhat, boolean isShowWaitingDialog, boolean isStopWaitingDialog,
				String response, Bundle takeBundle) {
			this.what = methedWhat;
			this.showWait = isShowWaitingDialog;
			this.keepWait = isStopWaitingDialog;
			this.response = response;
			this.take = takeBundle;
			done = true;
		}

		@Override
		public void onError(VolleyError error) {
			this.error = error;
			done = true;
		}

		/** Idles the main looper, where Volley delivers, until the answer is in. */
		void await() throws InterruptedException {
			// Deadline of 10 s. Each pass idles the looper, then sleeps 20 ms so the network
			// thread can finish.
			long end = System.currentTimeMillis() + 10000;
			while (!done && System.currentTimeMillis() < end) {
				// Runs the tasks Volley has posted to the main looper; the listener's callbacks
				// fire from these.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue("no answer within 10 s", done);
		}
	}

	/**
	 * Reads in 4 KB chunks until end of stream, then decodes the whole body once as UTF-8.
	 */
	private static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int code, String body) throws java.io.IOException {
		// Encodes first so the length passed to sendResponseHeaders counts bytes, not chars, since
		// non-ASCII characters take several bytes.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		// Closing the response body stream completes the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
