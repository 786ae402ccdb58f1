package com.torlato.health4patient.commerce;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.bean.UserBean;

/** Test data on the replacement server: a patient's cases and unpaid orders, read back as Gson objects. */
final class Shop {

	/** POSTs the form to the server and returns its envelope (empty where the server answers a page). */
	static JsonObject call(String path, String... kv) {
		String body = LocalServer.raw(path, kv);
		return body.startsWith("<") ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
	}

	/** The envelope's data, after checking the call succeeded. */
	static JsonObject ok(String path, String... kv) {
		JsonObject r = call(path, kv);
		assertEquals(r.toString(), "200", r.get("status").getAsString());
		return r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : r;
	}

	static String addCase(UserBean u, String title) {
		return NewPatient.addCase(u.getId(), title, "头痛三天", "");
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
