package com.torlato.health4patient;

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
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A freshly registered patient with a complete profile, logged in as the app logs in: the server's
 * register, profile and login paths called with the app's parameters, the login reply parsed by the
 * app's parser and kept as the app keeps it (MyApplication.setUserBean).
 */
public final class NewPatient {
	private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 1000000));

	public static UserBean login() {
		LocalServer.url();
		while (true) {
			String mobile = String.format("1351%07d", next.incrementAndGet() % 10000000);
			JSONObject code = post("/getValideCode", "mobile", mobile, "type", "1");
			JSONObject reg = post("/patient/registBase", "mobile", mobile, "validCode",
					code.optJSONObject("data").optString("valideCode"), "pwd", "123456", "rePwd", "123456",
					"deviceId", "", "deviceType", "2", "invitCode", "");
			if (!"200".equals(reg.optString("status")))
				continue;
			String id = reg.optJSONObject("data").optString("id");
			post("/patient/updateInfo", "id", id, "photo", "", "name", "新患者", "birthday", "1990-01-01", "gender",
					"2", "cityId", "101", "cityName", "北京市", "address", "北京市东城区", "mobile", mobile);
			JSONObject login = post("/patient/login", "mobile", mobile, "password", "123456", "deviceId", "",
					"deviceType", "2", "clientVersion", "1", "buildModel", "test");
			UserBean user = JsonHandler.getJson_patient_login(login).get(0).getBean("bean", UserBean.class);
			((MyApplication) RuntimeEnvironment.getApplication()).setUserBean(user);
			return user;
		}
	}

	/** The patient follows the doctor as the app asks it (addMyDoc); the reply's envelope. */
	public static JSONObject follow(UserBean user, String docId) {
		return post("/hightversion/patient/addMyDoc", "id", user.getId(), "docId", docId, "defaultMsg", "");
	}

	/** POSTs the form to the replacement server and returns its JSON reply. */
	public static JSONObject post(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=')
						.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.url() + path).openConnection();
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
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
