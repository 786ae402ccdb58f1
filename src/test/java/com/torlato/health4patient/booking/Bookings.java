package com.torlato.health4patient.booking;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.bean.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;

/** Setup for the booking tests: orders booked on the server, and moved as the doctor's side would. */
final class Bookings {

	/** Books the first free slot of a doctor for the user (addOrder, as the booking screen does): the order id. */
	static String book(UserBean user) throws Exception {
		for (String doc : new String[] { "1", "3", "2", "4" }) {
			JSONArray days = LocalServer.post("/doc/getDocAppointmentDate", "id", doc).getJSONArray("data");
			if (days.length() == 0)
				continue;
			JSONObject day = days.getJSONObject(0);
			JSONObject slot = day.getJSONArray("times").getJSONObject(0);
			JSONObject r = LocalServer.post("/hightversion/order/addOrder", "serviceName", "视频咨询", "patientId",
					user.getId(), "docId", doc, "price", "60", "orderDisc", "头痛两周", "caseId", "", "serviceInterval",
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
		return LocalServer.post("/admin/order", all).getJSONObject("data");
	}

	static JSONObject order(String orderId) throws Exception {
		return LocalServer.post("/hightversion/patient/getOrder", "id", orderId).getJSONObject("data");
	}

	/** The doctor's name on an order. */
	static String orderDoctor(String orderId) throws Exception {
		return order(orderId).getString("docName");
	}
}
