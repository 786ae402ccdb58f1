package com.torlato.health4patient.booking;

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

/** Setup for the booking tests: the seed user logged in (as LoginActivity stores him) and orders booked on the server. */
final class Bookings {

	/** Logs the seed user in through /patient/login and keeps him as the app's user. */
	static UserBean login() throws Exception {
		LocalServer.url();
		JSONObject r = call("/patient/login", "mobile", LocalServer.USER_MOBILE, "password", LocalServer.USER_PASSWORD,
				"deviceId", "", "deviceType", "2");
		UserBean user = JsonHandler.getJson_patient_login(r).get(0).getBean("bean", UserBean.class);
		((MyApplication) RuntimeEnvironment.getApplication()).setUserBean(user);
		return user;
	}

	/** Books the first free slot of a doctor for the user (addOrder, as the booking screen does): the order id. */
	static String book(UserBean user) throws Exception {
		for (String doc : new String[] { "1", "3", "2", "4" }) {
			JSONArray days = call("/doc/getDocAppointmentDate", "id", doc).getJSONArray("data");
			if (days.length() == 0)
				continue;
			JSONObject day = days.getJSONObject(0);
			JSONObject slot = day.getJSONArray("times").getJSONObject(0);
			JSONObject r = call("/hightversion/order/addOrder", "serviceName", "视频咨询", "patientId", user.getId(),
					"docId", doc, "price", "60", "orderDisc", "头痛两周", "caseId", "", "serviceInterval",
					day.getString("date") + " " + slot.getString("time"), "serviceDate", "30", "appointmentId",
					slot.getString("id"), "mobile", user.getMobile(), "docName", "", "couponId", "0", "orderId", "0");
			return r.getJSONObject("data").getString("id");
		}
		throw new AssertionError("no free slot");
	}

	/** Moves an order as the doctor's side would (the server's admin hook); returns the order. */
	static JSONObject admin(String orderId, String... kv) throws Exception {
		String[] all = new String[kv.length + 2];
		all[0] = "id";
		all[1] = orderId;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return call("/admin/order", all).getJSONObject("data");
	}

	static JSONObject order(String orderId) throws Exception {
		return call("/hightversion/patient/getOrder", "id", orderId).getJSONObject("data");
	}

	/** The doctor's name on an order. */
	static String orderDoctor(String orderId) throws Exception {
		return order(orderId).getString("docName");
	}

	static JSONObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		return new JSONObject(out.toString("UTF-8"));
	}
}
