package com.torlato.health4patient.content;

import org.robolectric.RuntimeEnvironment;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the tests of the content jobs set up the way a user (or the doctor's side) would: the replacement
 * server called over HTTP, and a freshly registered, logged-in user with a complete profile.
 */
final class Api {
	private static int next = (int) (System.nanoTime() % 1000000);

	/** POSTs the form to the server and gives back the body. */
	static String raw(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.url() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}

	static JSONObject call(String path, String... kv) throws Exception {
		return new JSONObject(raw(path, kv));
	}

	/** Registers a new user, completes the profile, logs in and stores the user as the app's login does. */
	static UserBean login() throws Exception {
		String mobile = "139" + String.format("%08d", ++next % 100000000);
		String code = call("/getValideCode", "mobile", mobile).getJSONObject("data").getString("valideCode");
		String id = call("/patient/registBase", "mobile", mobile, "validCode", code, "pwd", "123456", "rePwd",
				"123456").getJSONObject("data").getString("id");
		call("/patient/updateInfo", "id", id, "name", "张三", "birthday", "1980-01-01", "gender", "1", "cityId", "1",
				"cityName", "北京");
		JSONObject reply = call("/patient/login", "mobile", mobile, "password", "123456");
		UserBean user = JsonHandler.getJson_patient_login(reply).get(0).getBean("bean", UserBean.class);
		app().setUserBean(user);
		return user;
	}

	/** The constants the splash screen loads into the app. */
	static void config() throws Exception {
		app().setConfigbean(JsonHandler.getConfigBean(call("/hightversion/commonparams/getConstants")));
	}

	/** Books a video consultation with doctor 1 on his next free slot and lets the doctor schedule it. */
	static String scheduledOrder(UserBean user) throws Exception {
		JSONArray days = call("/doc/getDocAppointmentDate", "id", "1").getJSONArray("data");
		String slot = days.getJSONObject(0).getJSONArray("times").getJSONObject(0).getString("id");
		String order = call("/hightversion/order/addOrder", "patientId", user.getId(), "docId", "1", "appointmentId",
				slot).getJSONObject("data").getString("id");
		call("/admin/order", "id", order, "status", "2");
		return order;
	}

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}
}
