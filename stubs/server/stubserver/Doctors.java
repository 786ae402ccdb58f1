package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.*;

/** Doctors, follows, services, appointment slots, departments and the message board. */
class Doctors {

	static void register(ApiServer srv) {
		srv.on("/hightversion/patient/getMyDocs", r -> {
			String patient = r.s("patientId");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject f : page(r.db().find("follows", f -> s(f, "patientId").equals(patient)
					&& !s(f, "auditStatus").equals("0")), r))
				out.add(doctor(r.db().get("doctors", s(f, "docId")), s(f, "auditStatus")));
			return arr(out);
		});
		srv.on("/hightversion/patient/searchdoctor", r -> {
			String word = r.s("docname");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject d : page(r.db().find("doctors", d -> s(d, "name").contains(word)), r))
				out.add(doctor(d, audit(r, r.s("patientId"), s(d, "id"))));
			return arr(out);
		});
		srv.on("/hightversion/patient/getDoctorInfo", r -> {
			JsonObject d = doctor(r);
			JsonObject v = doctor(d, audit(r, r.s("patientId"), s(d, "id")));
			v.addProperty("needCheck", s(d, "needCheck"));
			return v;
		});
		srv.on("/hightversion/patient/getDocServices", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject sv : r.db().where("services", "docId", s(doctor(r, "id"), "id")))
				out.add(pick(sv, "id", "name", "type", "price", "disPrice", "unit", "description"));
			return arr(out);
		});
		srv.on("/doc/getDocDetail", r -> {
			JsonObject d = doctor(r);
			JsonObject v = pick(d, "id", "name", "photo", "introduction", "mobile", "gender", "age", "certificate",
					"isApproved", "image2D", "acdetitle", "deparId", "hospitalId", "jobtitleId", "acdetitleId");
			v.addProperty("jobtitle", s(d, "jobtitleName"));
			v.addProperty("hospital", s(d, "hospitalName"));
			v.addProperty("depar", s(d, "deparName"));
			v.addProperty("image2D", r.srv.abs(s(d, "image2D")));
			v.addProperty("meetUrl", r.srv.url() + "/meeting/doctor" + s(d, "id"));
			return v;
		});
		srv.on("/hightversion/doctor/getDocNeedCheckInfo", r -> o("needcheck", s(doctor(r), "needCheck")));
		srv.on("/hightversion/patient/addMyDoc", r -> {
			String patient = Accounts.user(r, "id").get("id").getAsString();
			JsonObject d = doctor(r);
			JsonObject f = r.db().first("follows", "patientId", patient, "docId", s(d, "id"));
			if (f != null && s(f, "auditStatus").equals("1"))
				throw new ApiServer.Fail("403", "您已关注该医生");
			if (f != null && s(f, "auditStatus").equals("2"))
				throw new ApiServer.Fail("403", "已向该医生发出申请，请等待医生审核");
			String status = s(d, "needCheck").equals("0") ? "1" : "2";
			r.db().add("follows", o("patientId", patient, "docId", s(d, "id"), "auditStatus", status, "defaultMsg",
					r.s("defaultMsg")));
			return new ApiServer.Reply(status.equals("1") ? "关注成功" : "申请已发送，请等待医生审核", o("status", status));
		});
		// doctor-side action no app screen offers: approve (1) or refuse (0) a pending follow
		srv.on("/admin/follow", r -> {
			JsonObject f = r.db().first("follows", "patientId", r.s("patientId"), "docId", r.s("docId"));
			if (f == null)
				throw new ApiServer.Fail("没有该关注申请");
			f.addProperty("auditStatus", r.s("auditStatus").isEmpty() ? "1" : r.s("auditStatus"));
			return f;
		});
		srv.on("/patient/getTemp", r -> {
			String depar = r.s("deparName");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject d : page(r.db().find("doctors", d -> s(d, "recommend").equals("1")
					&& (depar.isEmpty() || s(d, "deparName").equals(depar))), r))
				out.add(o("id", s(d, "id"), "docName", s(d, "name"), "docLogo", r.srv.abs(s(d, "photo")),
						"docJobTitle", s(d, "jobtitleName"), "deparName", s(d, "deparName"), "hospitalName",
						s(d, "hospitalName")));
			return arr(out);
		});
		srv.on("/getDepars1", r -> arr(r.db().t("departments")));
		srv.on("/getDepars", r -> arr(r.db().t("departments")));
		srv.on("/doc/getDocAppointmentDate", r -> {
			String today = now("yyyy-MM-dd HH:mm");
			Map<String, List<JsonObject>> byDate = new LinkedHashMap<>();
			for (JsonObject sl : r.db().where("slots", "docId", s(doctor(r, "id"), "id"), "taken", "0"))
				if ((s(sl, "date") + " " + s(sl, "time")).compareTo(today) > 0)
					byDate.computeIfAbsent(s(sl, "date"), k -> new ArrayList<>()).add(pick(sl, "id", "time"));
			List<JsonObject> out = new ArrayList<>();
			byDate.forEach((date, times) -> out.add(o("date", date, "times", arr(times))));
			return arr(out);
		});

		// message board: data is always an array (GsonTypeOne)
		srv.on("/patient/getComments", r -> {
			Map<String, JsonObject> byDoc = new LinkedHashMap<>();
			for (JsonObject c : r.db().where("comments", "userId", r.s("id"))) {
				JsonObject d = r.db().get("doctors", s(c, "docId"));
				JsonObject row = byDoc.computeIfAbsent(s(c, "docId"), k -> o("id", k, "replyType", "0", "name",
						s(d, "name"), "photo", r.srv.abs(s(d, "photo")), "msgtotal", "10", "msgused", "0"));
				Content.inc(row, "msgused", 1);
				row.addProperty("consultContent", s(c, "consultContent"));
				row.addProperty("replyType", s(c, "replyType"));
			}
			return arr(byDoc.values());
		});
		srv.on("/patient/getMyDocDesc", r -> {
			JsonObject d = doctor(r);
			List<JsonObject> out = new ArrayList<>();
			out.add(o("id", s(d, "id"), "name", s(d, "name"), "photo", r.srv.abs(s(d, "photo")), "docJobTitle",
					s(d, "jobtitleName"), "deparName", s(d, "deparName"), "hospitalName", s(d, "hospitalName"),
					"msgtotal", "10", "msgused", String.valueOf(r.db().where("comments", "docId", s(d, "id")).size())));
			return arr(out);
		});
		srv.on("/patient/getCommentDesc", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : r.db().where("comments", "userId", r.s("id"), "docId", r.s("docId")))
				out.add(pick(c, "id", "replyType", "consultType", "inputType", "consultContent", "createDate"));
			return arr(out);
		});
		srv.on("/patient/addComment", r -> {
			Accounts.user(r, "id");
			doctor(r);
			JsonObject c = r.db().add("comments", o("userId", r.s("id"), "docId", r.s("docId"), "consultType",
					r.s("consultType"), "inputType", r.s("inputType"), "consultContent",
					r.need("consultContent", "请输入留言内容"), "replyType", "0", "createDate",
					now("yyyy年MM月dd日 HH:mm:ss"))); // the thread's date format (MsgBoardAdapter)
			List<JsonObject> out = new ArrayList<>();
			out.add(pick(c, "id", "replyType", "consultType", "inputType", "consultContent", "createDate"));
			return new ApiServer.Reply("留言成功", arr(out));
		});
	}

	/** The doctor as the follow lists show him, with the patient's relation. */
	static JsonObject doctor(JsonObject d, String auditStatus) {
		JsonObject v = pick(d, "id", "name", "jobtitleName", "hospitalName", "deparName", "introduction", "photo");
		v.addProperty("auditStatus", auditStatus);
		return v;
	}

	static JsonObject doctor(ApiServer.Req r) {
		return doctor(r, "docId");
	}

	static JsonObject doctor(ApiServer.Req r, String param) {
		return r.db().need("doctors", r.s(param), "医生不存在");
	}

	/** "1" following, "2" pending, "0" none. */
	static String audit(ApiServer.Req r, String patient, String doc) {
		JsonObject f = r.db().first("follows", "patientId", patient, "docId", doc);
		return f == null ? "0" : s(f, "auditStatus");
	}
}
