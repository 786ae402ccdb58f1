package com.torlato.health4patient.content;

import org.robolectric.RuntimeEnvironment;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;

import org.json.JSONArray;

/** What the tests of the content jobs set up the way the app (or the doctor's side) would, on the server. */
final class Api {

	/** The constants the splash screen loads into the app. */
	static void config() throws Exception {
		app().setConfigbean(JsonHandler.getConfigBean(LocalServer.post("/hightversion/commonparams/getConstants")));
	}

	/** Books a video consultation with doctor 1 on his next free slot and lets the doctor schedule it. */
	static String scheduledOrder(UserBean user) throws Exception {
		JSONArray days = LocalServer.post("/doc/getDocAppointmentDate", "id", "1").getJSONArray("data");
		String slot = days.getJSONObject(0).getJSONArray("times").getJSONObject(0).getString("id");
		String order = LocalServer.post("/hightversion/order/addOrder", "patientId", user.getId(), "docId", "1",
				"appointmentId", slot).getJSONObject("data").getString("id");
		LocalServer.post("/admin/order", "id", order, "status", "2");
		return order;
	}

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}
}
