package com.torlato.health4patient.commerce;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.robolectric.RuntimeEnvironment;

/** Test data on the replacement server: a fresh logged-in patient, his cases and unpaid orders. */
final class Shop {
	private static final Random RANDOM = new Random();

	/** POSTs the form to the server and returns its envelope. */
	static JsonObject call(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.url() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(out);
			}
			String body = out.toString("UTF-8");
			return body.startsWith("<") ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(path, e);
		}
	}

	/** The envelope's data, after checking the call succeeded. */
	static JsonObject ok(String path, String... kv) {
		JsonObject r = call(path, kv);
		assertEquals(r.toString(), "200", r.get("status").getAsString());
		return r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : r;
	}

	/** Registers a new patient with a complete profile and logs him in as the app stores a login. */
	static UserBean newUser() {
		String mobile = "139" + (10000000 + RANDOM.nextInt(89999999));
		String code = ok("/getValideCode", "mobile", mobile, "type", "1").get("valideCode").getAsString();
		String id = ok("/patient/registBase", "mobile", mobile, "validCode", code, "pwd", "123456", "rePwd", "123456")
				.get("id").getAsString();
		ok("/patient/updateInfo", "id", id, "name", "测试" + id, "birthday", "1990-01-01", "gender", "1", "cityId",
				"101", "cityName", "北京市", "address", "", "photo", "", "mobile", mobile, "artTitleType", "");
		UserBean u = new UserBean();
		u.setId(id);
		u.setMobile(mobile);
		u.setName("测试" + id);
		u.setBirthday("1990-01-01");
		u.setGender("1");
		u.setCityId("101");
		u.setCityName("北京市");
		((MyApplication) RuntimeEnvironment.getApplication()).setUserBean(u);
		return u;
	}

	static String addCase(UserBean u, String title) {
		return ok("/patient/addCase", "id", u.getId(), "title", title, "discription", "头痛三天", "caseImgs", "")
				.get("id").getAsString();
	}

	/** An unpaid video order with the doctor at his first free time; its data (id, orderNum, price…). */
	static JsonObject addOrder(UserBean u, String docId) {
		String slot = call("/doc/getDocAppointmentDate", "id", docId).getAsJsonArray("data").get(0).getAsJsonObject()
				.getAsJsonArray("times").get(0).getAsJsonObject().get("id").getAsString();
		return ok("/hightversion/order/addOrder", "serviceName", "视频咨询", "patientId", u.getId(), "docId", docId,
				"price", "60", "orderDisc", "头痛", "caseId", addCase(u, "病历"), "serviceInterval", "", "serviceDate",
				"30", "appointmentId", slot, "mobile", u.getMobile(), "docName", "", "couponId", "0", "orderId", "0");
	}

	/** The order as the server keeps it. */
	static JsonObject order(String id) {
		return ok("/hightversion/patient/getOrder", "id", id);
	}
}
