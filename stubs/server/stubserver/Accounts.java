package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.*;

/** Config, SMS codes, register / login / profile, places, tags, setting texts, share text and feedback. */
class Accounts {

	static void register(ApiServer srv) {
		srv.on("/hightversion/commonparams/getConstants", r -> {
			JsonObject c = r.db().seed.getAsJsonObject("constants").deepCopy();
			c.addProperty("cloudClassUrl", r.srv.url() + "/cloudclass/tabulation?from=App&type=0&format=jjk&userId=");
			c.addProperty("patientGifPath", r.srv.abs(s(c, "patientGifPath")));
			JsonArray a = new JsonArray();
			a.add(c);
			return a;
		});
		ApiServer.Handler code = r -> {
			String mobile = mobile(r);
			String valideCode = r.db().digits(6);
			r.db().codes.put(mobile, valideCode);
			return new ApiServer.Reply("验证码已发送", o("valideCode", valideCode));
		};
		srv.on("/getValideCode", code);
		srv.on("/getVioceValideCode", code);
		srv.on("/patient/registBase", r -> {
			String mobile = mobile(r);
			if (r.db().first("users", "mobile", mobile) != null)
				throw new ApiServer.Fail("该手机号已注册，请直接登录");
			checkCode(r, mobile);
			String pwd = newPwd(r, "pwd", "rePwd");
			r.db().codes.remove(mobile);
			JsonObject u = r.db().add("users", o("mobile", mobile, "password", pwd, "name", "", "gender", "",
					"birthday", "", "cityId", "", "cityName", "", "address", "", "photo", "", "level", "0",
					"tagIds", "", "deviceId", r.s("deviceId"), "deviceType", r.s("deviceType"), "invitCode",
					r.s("invitCode")));
			return new ApiServer.Reply("注册成功", pick(u, "id", "mobile"));
		});
		srv.on("/patient/login", r -> {
			String mobile = r.need("mobile", "请输入手机号码");
			JsonObject u = r.db().first("users", "mobile", mobile);
			if (u == null)
				throw new ApiServer.Fail("该手机号尚未注册");
			if (!s(u, "password").equals(r.s("password")))
				throw new ApiServer.Fail("密码错误，请重新输入");
			for (String k : new String[] { "deviceId", "deviceType", "clientVersion", "buildModel" })
				u.addProperty(k, r.s(k));
			JsonObject view = user(u);
			for (String k : new String[] { "hxuser", "hxpwd", "hxstatus" })
				view.addProperty(k, s(u, k));
			return new ApiServer.Reply("登录成功", view);
		});
		srv.on("/patient/findPassword", r -> {
			String mobile = mobile(r);
			JsonObject u = r.db().first("users", "mobile", mobile);
			if (u == null)
				throw new ApiServer.Fail("该手机号尚未注册");
			checkCode(r, mobile);
			u.addProperty("password", newPwd(r, "pwd", "rePwd"));
			r.db().codes.remove(mobile);
			return new ApiServer.Reply("密码已重置，请重新登录", null);
		});
		srv.on("/patient/modifyPwd", r -> {
			JsonObject u = user(r, "id");
			if (!s(u, "password").equals(r.s("oldPwd")))
				throw new ApiServer.Fail("原密码错误");
			u.addProperty("password", newPwd(r, "newPwd", "reNewPwd"));
			return new ApiServer.Reply("密码修改成功", null);
		});
		srv.on("/patient/updateInfo", r -> {
			JsonObject u = user(r, "id");
			String mobile = r.s("mobile");
			if (!mobile.isEmpty() && !mobile.equals(s(u, "mobile")) && r.db().first("users", "mobile", mobile) != null)
				throw new ApiServer.Fail("该手机号已被其他账号使用");
			for (String k : new String[] { "photo", "name", "birthday", "gender", "cityId", "cityName", "address",
					"mobile" })
				if (r.p.containsKey(k) && !(k.equals("mobile") && mobile.isEmpty()))
					u.addProperty(k, r.s(k));
			if (s(u, "photo").startsWith(r.srv.url()))
				u.addProperty("photo", s(u, "photo").substring(r.srv.url().length()));
			// "" is no choice made on the profile screen (SetTagActivity reads it as "the saved tags")
			if (!r.s("artTitleType").isEmpty())
				u.addProperty("tagIds", r.s("artTitleType"));
			return new ApiServer.Reply("保存成功", user(u));
		});
		srv.on("/doc/updateChannleID", r -> {
			JsonObject u = user(r, "id");
			u.addProperty("channleID", r.s("channleID"));
			u.addProperty("deviceType", r.s("deviceType"));
			return null;
		});
		srv.on("/getProvince", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject p : r.db().t("provinces"))
				out.add(pick(p, "id", "name"));
			return arr(out);
		});
		srv.on("/getCities", r -> {
			JsonObject p = r.db().need("provinces", r.s("id"), "未找到该省份");
			List<JsonObject> out = new ArrayList<>();
			p.getAsJsonArray("cities").forEach(c -> out.add(pick(c.getAsJsonObject(), "id", "name")));
			return arr(out);
		});
		srv.on("/patient/getLable", r -> arr(r.db().t("tags")));
		srv.on("/patient/getMyLable", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (String id : s(user(r, "id"), "tagIds").split(","))
				if (!id.isEmpty())
					out.add(o("id", id));
			return arr(out);
		});
		srv.on("/getSettingContent", r -> {
			JsonObject texts = r.db().seed.getAsJsonObject("settings");
			if (!texts.has(r.s("type")))
				throw new ApiServer.Fail("暂无该内容");
			return o("content", s(texts, r.s("type")));
		});
		srv.on("/patient/share", r -> {
			JsonObject sh = r.db().seed.getAsJsonObject("share").deepCopy();
			sh.addProperty("patientDownload", r.srv.abs(s(sh, "patientDownload")));
			return sh;
		});
		srv.on("/patient/feedback", r -> {
			String content = r.need("content", "请输入您的意见或建议");
			r.db().add("feedback", o("userId", r.s("id"), "type", r.s("type"), "content", content, "account",
					r.s("account"), "name", r.s("name"), "createDate", now("yyyy-MM-dd HH:mm:ss")));
			return new ApiServer.Reply("感谢您的反馈", null);
		});
	}

	/** The patient as login and updateInfo answer it (photo relative). */
	static JsonObject user(JsonObject u) {
		return pick(u, "id", "name", "gender", "birthday", "cityId", "cityName", "address", "photo", "mobile", "level");
	}

	/** The user named by the param, or a Fail. */
	static JsonObject user(ApiServer.Req r, String param) {
		return r.db().need("users", r.s(param), "用户不存在，请重新登录");
	}

	private static String mobile(ApiServer.Req r) {
		String m = r.need("mobile", "请输入手机号码");
		if (!m.matches("1\\d{10}"))
			throw new ApiServer.Fail("请输入正确的手机号码");
		return m;
	}

	private static void checkCode(ApiServer.Req r, String mobile) {
		String given = r.need("validCode", "请输入验证码");
		if (!given.equals(r.db().codes.get(mobile)))
			throw new ApiServer.Fail("验证码错误，请重新获取");
	}

	private static String newPwd(ApiServer.Req r, String pwd, String rePwd) {
		String p = r.need(pwd, "请输入密码");
		if (p.length() < 6)
			throw new ApiServer.Fail("密码不能少于6位");
		if (!p.equals(r.s(rePwd)))
			throw new ApiServer.Fail("两次输入的密码不一致");
		return p;
	}
}
