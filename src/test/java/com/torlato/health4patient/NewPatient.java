package com.torlato.health4patient;

import static org.junit.Assert.assertEquals;

import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.net.JsonHandler;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A freshly registered patient with a complete profile, logged in as the app logs in: the server's
 * register, profile and login paths called with the app's parameters, the login reply parsed by the
 * app's parser and kept as the app keeps it (MyApplication.setUserBean). The tests' one way to a new user.
 */
public final class NewPatient {

	public static UserBean login() {
		String mobile = Ui.newMobile();
		String id = register(mobile, "123456");
		LocalServer.post("/patient/updateInfo", "id", id, "photo", "", "name", "新患者", "birthday", "1990-01-01",
				"gender", "2", "cityId", "101", "cityName", "北京市", "address", "北京市东城区", "mobile", mobile);
		JSONObject login = LocalServer.post("/patient/login", "mobile", mobile, "password", "123456", "deviceId", "",
				"deviceType", "2", "clientVersion", "1", "buildModel", "test");
		UserBean user = JsonHandler.getJson_patient_login(login).get(0).getBean("bean", UserBean.class);
		((MyApplication) RuntimeEnvironment.getApplication()).setUserBean(user);
		// this device has shown Home's feature guide before (StartTest covers the guide itself)
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isAdfirst", true);
		return user;
	}

	/** Registers the mobile as the register screen does (its SMS code, then registBase); the new user's id. */
	public static String register(String mobile, String password) {
		JSONObject code = LocalServer.post("/getValideCode", "mobile", mobile, "type", "1");
		JSONObject reg = LocalServer.post("/patient/registBase", "mobile", mobile, "validCode",
				code.optJSONObject("data").optString("valideCode"), "pwd", password, "rePwd", password, "deviceId", "",
				"deviceType", "2", "invitCode", "");
		assertEquals(reg.toString(), "200", reg.optString("status"));
		return reg.optJSONObject("data").optString("id");
	}

	/** The patient follows the doctor as the app asks it (addMyDoc); the reply's envelope. */
	public static JSONObject follow(UserBean user, String docId) {
		return LocalServer.post("/hightversion/patient/addMyDoc", "id", user.getId(), "docId", docId, "defaultMsg", "");
	}

	/** A medical record the patient made earlier (addCase, as the create screen sends it); its id. */
	public static String addCase(String userId, String title, String description, String imgs) {
		JSONObject r = LocalServer.post("/patient/addCase", "id", userId, "title", title, "discription", description,
				"caseImgs", imgs);
		assertEquals(r.toString(), "200", r.optString("status"));
		return r.optJSONObject("data").optString("id");
	}
}
