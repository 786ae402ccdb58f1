/*
 * Registers the order handlers on the server; each handler reads and changes rows of the shared
 * Store in place. A video order starts with addOrder, which claims a free slot and a coupon, then
 * moves from state 0 to 1 when it is paid. Cancelling, and asking for a refund, frees the slot and
 * returns the coupon through release. "/admin/order" sets any later state and creates the meeting
 * link. Cloud classes go through three HTML pages: the list leads to the signup form, which posts
 * to "/cloudclass/order". That page creates the order and passes a Base64 JSON "pay" command to
 * the app's JS bridge, and "/hightversion/patient/payOrder" then marks the order paid.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import static stubserver.Store.*;

/**
 * Video orders (booking a slot, paying, cancelling, refunds, the meeting), service orders, cloud-class orders and
 * the cloud-class HTML pages. Video order states: 0 waiting payment, 1 waiting doctor, 2 meeting scheduled,
 * 7 in progress, 8 meeting ended, 3 waiting confirmation, 4 done, 5 refund, 6 cancelled.
 */
class Orders {
	private static final String TM = "yyyy-MM-dd HH:mm", TS = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	static void register(ApiServer srv) {
		srv.on("/hightversion/order/addOrder", r -> {
			JsonObject u = Accounts.user(r, "patientId");
			JsonObject d = Doctors.doctor(r);
			JsonObject slot = r.db().need("slots", r.s("appointmentId"), "请选择预约时间");
			if (!s(slot, "docId").equals(s(d, "id")))
				throw new ApiServer.Fail("预约时间与医生不符");
			JsonObject order = r.db().get("orders", r.s("orderId"));
			if (order != null && (!s(order, "patientId").equals(s(u, "id")) || !s(order, "orderStatus").equals("0")))
				order = null;
			if (order != null)
				release(r, order);
			if (s(slot, "taken").equals("1"))
				throw new ApiServer.Fail("该时段已被预约，请选择其他时间");
			JsonObject sv = null;
			for (JsonObject x : r.db().where("services", "docId", s(d, "id"), "type", "0"))
				if (sv == null || s(x, "name").equals(r.s("serviceName")))
					sv = x;
			double price = sv == null ? d(o("p", r.s("price")), "p") : Coupons.base(sv);
			JsonObject coupon = Coupons.take(r, s(u, "id"), sv == null ? "" : s(sv, "id"), price);
			price = Coupons.pay(coupon, price);
			if (order == null) {
				order = r.db().add("orders", new JsonObject());
				order.addProperty("orderNum", orderNum(order));
			}
			JsonObject cs = r.db().get("cases", r.s("caseId"));
			for (Object[] kv : new Object[][] { { "patientId", s(u, "id") }, { "docId", s(d, "id") },
					{ "serviceName", sv == null ? r.s("serviceName") : s(sv, "name") }, { "price", money(price) },
					{ "orderDisc", r.s("orderDisc") }, { "caseId", cs == null ? "" : s(cs, "id") },
					{ "appointmentId", s(slot, "id") }, { "startTime", s(slot, "date") + " " + s(slot, "time") },
					{ "serviceDate", r.s("serviceDate").isEmpty() ? "30" : r.s("serviceDate") },
					{ "serviceInterval", r.s("serviceInterval") }, { "mobile", r.s("mobile") },
					{ "couponId", coupon == null ? "0" : s(coupon, "couponId") }, { "createDate", now(TM) },
					{ "createdMs", System.currentTimeMillis() }, { "payStatus", "0" }, { "orderStatus", "0" },
					{ "backOrderStatus", "0" }, { "meetUrl", "" }, { "patientValidCode", "" } })
				order.addProperty((String) kv[0], String.valueOf(kv[1]));
			slot.addProperty("taken", "1");
			return new ApiServer.Reply("预约成功，请尽快支付", o("id", s(order, "id"), "orderNum", s(order, "orderNum"),
					"docName", s(d, "name"), "price", s(order, "price"), "serviceDate", s(order, "serviceDate")));
		});
		srv.on("/hightversion/patient/getOrder", r -> {
			JsonObject or = order(r, "id");
			JsonObject d = r.db().get("doctors", s(or, "docId"));
			JsonObject u = r.db().get("users", s(or, "patientId"));
			JsonObject cs = r.db().get("cases", s(or, "caseId"));
			JsonObject v = pick(or, "id", "orderNum", "docId", "price", "payStatus", "orderStatus", "backOrderStatus",
					"createDate", "startTime", "meetUrl", "patientValidCode", "caseId");
			for (String[] kv : new String[][] { { "docName", s(d, "name") }, { "jobtitle", s(d, "jobtitleName") },
					{ "deparName", s(d, "deparName") }, { "photo", s(d, "photo") },
					{ "introduction", s(d, "introduction") }, { "description", s(or, "orderDisc") },
					{ "gender", s(u, "gender") }, { "caseTitle", s(cs, "title") }, { "caseDisc", s(cs, "discription") } })
				v.addProperty(kv[0], kv[1]);
			return v;
		});
		srv.on("/patient/payOrderCreateDate", r -> {
			JsonObject or = order(r, "id");
			if (!s(or, "orderStatus").equals("0"))
				throw new ApiServer.Fail("订单状态已变更，无需支付");
			if (System.currentTimeMillis() - (long) d(or, "createdMs") > 15 * 60000)
				throw new ApiServer.Fail("订单已超时，请重新预约");
			return new ApiServer.Reply("请在15分钟内完成支付", null);
		});
		srv.on("/patient/payOrder", r -> {
			JsonObject or = order(r, "id");
			if (!s(or, "orderStatus").equals("0"))
				throw new ApiServer.Fail("订单状态已变更，无需支付");
			or.addProperty("payType", r.s("payType"));
			if (!r.s("payStatus").equals("1"))
				return new ApiServer.Reply("支付未完成", null);
			or.addProperty("payStatus", "1");
			or.addProperty("orderStatus", "1");
			return new ApiServer.Reply("支付成功，请等待医生确认", null);
		});
		srv.on("/patient/modifyOrderStatus", r -> {
			JsonObject or = order(r, "id");
			String st = s(or, "orderStatus"), to = r.s("status");
			if (to.equals("6") && st.equals("0")) {
				release(r, or);
				or.addProperty("orderStatus", "6");
				return new ApiServer.Reply("订单已取消", null);
			}
			if (to.equals("4") && (st.equals("3") || st.equals("7") || st.equals("8"))) {
				or.addProperty("orderStatus", "4");
				return new ApiServer.Reply("服务已完成，感谢您的使用", null);
			}
			throw new ApiServer.Fail(to.equals("6") ? "订单已支付，请申请退款" : "当前订单状态不能进行此操作");
		});
		srv.on("/patient/backOrder", r -> {
			JsonObject or = order(r, "orderId");
			String st = s(or, "orderStatus");
			if (!s(or, "payStatus").equals("1") || !(st.equals("1") || st.equals("2")))
				throw new ApiServer.Fail("当前订单不能申请退款");
			release(r, or);
			or.addProperty("orderStatus", "5");
			or.addProperty("backOrderStatus", "1");
			or.addProperty("reason", r.s("reason"));
			return new ApiServer.Reply("退款申请已提交，请等待审核", null);
		});
		// doctor / admin actions no app screen offers: move an order on (e.g. status=2 schedules the meeting)
		srv.on("/admin/order", r -> {
			JsonObject or = order(r, "id");
			if (!r.s("status").isEmpty())
				or.addProperty("orderStatus", r.s("status"));
			if (!r.s("startTime").isEmpty()) // the doctor sets the meeting time (yyyy-MM-dd HH:mm)
				or.addProperty("startTime", r.s("startTime"));
			if (!r.s("backOrderStatus").isEmpty())
				or.addProperty("backOrderStatus", r.s("backOrderStatus"));
			if (r.s("status").equals("2") && s(or, "meetUrl").isEmpty()) {
				or.addProperty("meetUrl", r.srv.url() + "/meeting/" + s(or, "id"));
				or.addProperty("patientValidCode", r.db().digits(6));
			}
			return or;
		});
		srv.on("/hightversion/patient/V20/getMyVideoOrders", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject or : page(newest(r.db().where("orders", "patientId", r.s("userId"))), r)) {
				JsonObject d = r.db().get("doctors", s(or, "docId"));
				JsonObject v = pick(or, "id", "orderNum", "createDate", "startTime", "payStatus", "orderStatus",
						"backOrderStatus");
				for (String[] kv : new String[][] { { "docName", s(d, "name") }, { "jobtitle", s(d, "jobtitleName") },
						{ "deparName", s(d, "deparName") }, { "hospitalName", s(d, "hospitalName") },
						{ "photo", s(d, "photo") } })
					v.addProperty(kv[0], kv[1]);
				Date start = parse(TM, s(or, "startTime"));
				times(v, start, new Date(start.getTime() + (long) d(or, "serviceDate") * 60000));
				out.add(v);
			}
			return arr(out);
		});
		srv.on("/patient/selectPatientLevel", r -> {
			boolean meeting = !r.db().find("orders", or -> s(or, "patientId").equals(r.s("id"))
					&& List.of("2", "3", "7").contains(s(or, "orderStatus"))).isEmpty();
			return o("level", meeting ? "1" : "0");
		});
		srv.on("/patient/getClosedOrder", r -> {
			long now = System.currentTimeMillis();
			JsonObject best = null;
			for (JsonObject or : r.db().where("orders", "patientId", r.s("id")))
				if ((s(or, "orderStatus").equals("2") || s(or, "orderStatus").equals("7")) && end(or) > now
						&& (best == null || s(or, "startTime").compareTo(s(best, "startTime")) < 0))
					best = or;
			if (best == null)
				throw new ApiServer.Fail("暂无即将开始的视频咨询");
			return o("id", s(best, "id"), "starttime", fmt(TS, parse(TM, s(best, "startTime"))), "endtime",
					fmt(TS, new Date(end(best))), "now", now(TS), "meetUrl", s(best, "meetUrl"), "patientValidCode",
					s(best, "patientValidCode"), "docId", s(best, "docId"));
		});
		srv.on("/hightversion/doctor/getpayorwithdraw", r -> o("pay", r.db().seed.get("payMethods")));

		// service orders (services of a type other than "0")
		srv.on("/hightversion/order/createOrder", r -> {
			JsonObject u = Accounts.user(r, "patientId");
			JsonObject sv = r.db().need("services", r.s("serviceId"), "该服务不存在");
			double base = Coupons.base(sv);
			JsonObject coupon = Coupons.take(r, s(u, "id"), s(sv, "id"), base);
			JsonObject or = r.db().add("serviceOrders", o("serviceId", s(sv, "id"), "patientId", s(u, "id"), "docId",
					s(sv, "docId"), "price", money(base), "realPrice", money(Coupons.pay(coupon, base)), "name",
					r.need("name", "请输入联系人姓名"), "address", r.s("address"), "phone", r.s("phone"), "couponId",
					coupon == null ? "0" : s(coupon, "couponId"), "type", s(sv, "type"), "status", "0", "payStatus",
					"0", "createDate", now(TM)));
			or.addProperty("orderNum", orderNum(or));
			return new ApiServer.Reply("订单已创建", o("id", s(or, "id"), "orderNum", s(or, "orderNum"), "price",
					s(or, "realPrice"), "status", s(or, "status")));
		});
		srv.on("/hightversion/patient/payOrder", r -> {
			JsonObject or = r.db().get("cloudOrders", r.s("orderId"));
			if (or == null)
				or = r.db().need("serviceOrders", r.s("orderId"), "订单不存在");
			if (s(or, "cancelStatus").equals("1"))
				throw new ApiServer.Fail("订单已取消");
			if (s(or, "payStatus").equals("1"))
				throw new ApiServer.Fail("订单已支付，请勿重复支付");
			or.addProperty("payType", r.s("payType"));
			if (!r.s("payStatus").equals("1"))
				return new ApiServer.Reply("支付未完成", null);
			or.addProperty("payStatus", "1");
			if (or.has("status"))
				or.addProperty("status", "1");
			return new ApiServer.Reply("支付成功", null);
		});

		// cloud classes
		srv.on("/hightversion/patient/V20/getMyCloudClassOrders", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject co : page(newest(r.db().where("cloudOrders", "userId", r.s("userId"))), r)) {
				JsonObject c = r.db().get("cloudClasses", s(co, "classId"));
				JsonObject d = r.db().get("doctors", s(c, "docId"));
				JsonObject v = o("id", s(co, "id"), "orderId", s(co, "id"), "orderNum", s(co, "orderNum"), "classId",
						s(c, "id"), "classTitle", s(c, "classTitle"), "docId", s(d, "id"), "docname", s(d, "name"),
						"hospitalName", s(d, "hospitalName"), "photo", s(d, "photo"), "price", s(co, "price"),
						"payStatus", s(co, "payStatus"), "cancelStatus", s(co, "cancelStatus"), "beginTime",
						label(c, co), "classStartTime", s(c, "classStartTime"), "classEndTime", s(c, "classEndTime"));
				times(v, new Date((long) d(c, "classStartTime")), new Date((long) d(c, "classEndTime")));
				out.add(v);
			}
			return arr(out);
		});
		srv.on("/hightversion/patient/getCloudClassInfo", r -> {
			JsonObject co = r.db().get("cloudOrders", r.s("orderId"));
			if (co == null)
				co = r.db().first("cloudOrders", "userId", r.s("userId"), "classId", r.s("classId"), "cancelStatus", "0");
			JsonObject c = r.db().need("cloudClasses", co == null ? r.s("classId") : s(co, "classId"), "课程不存在");
			JsonObject d = r.db().get("doctors", s(c, "docId"));
			JsonObject v = o("orderId", s(co, "id"), "orderNum", s(co, "orderNum"), "classTitle", s(c, "classTitle"),
					"docId", s(d, "id"), "docname", s(d, "name"), "docphoto", s(d, "photo"), "docJobTitle",
					s(d, "jobtitleName"), "deparName", s(d, "deparName"), "hospitalName", s(d, "hospitalName"),
					"wxAccount", s(d, "wxAccount"), "mobile", s(co, "mobile"), "patientname", s(co, "patientname"),
					"askQuestion", s(co, "askQuestion"), "classStartTime", s(c, "classStartTime"), "classEndTime",
					s(c, "classEndTime"), "beginTime", label(c, co), "mode", s(c, "mode"), "price",
					co == null ? s(c, "price") : s(co, "price"), "payStatus", co == null ? "0" : s(co, "payStatus"),
					"cancelStatus", co == null ? "0" : s(co, "cancelStatus"), "auditStatus",
					Doctors.audit(r, r.s("userId"), s(d, "id")), "name", s(c, "classTitle"), "image",
					o("pic1", r.srv.abs(s(c, "pic1")), "pic2", r.srv.abs(s(c, "pic2")), "pic3", r.srv.abs(s(c, "pic3"))));
			times(v, new Date((long) d(c, "classStartTime")), new Date((long) d(c, "classEndTime")));
			return v;
		});
		srv.on("/cloudclass/cancleCloudClassOrder", r -> {
			JsonObject co = r.db().need("cloudOrders", r.s("orderId"), "订单不存在");
			if (!s(co, "userId").equals(r.s("userId")))
				throw new ApiServer.Fail("无权操作该订单");
			if (s(co, "cancelStatus").equals("1"))
				throw new ApiServer.Fail("订单已取消");
			co.addProperty("cancelStatus", "1");
			return new ApiServer.Reply("已取消报名", null);
		});
		srv.on("/cloudclass/updateShareNum", r -> {
			Content.inc(r.db().need("cloudClasses", r.s("classId"), "课程不存在"), "shareNum", 1);
			return null;
		});
		srv.on("/cloudclass/tabulation", r -> {
			StringBuilder h = html("健康讲堂");
			for (JsonObject c : r.db().t("cloudClasses")) {
				JsonObject d = r.db().get("doctors", s(c, "docId"));
				h.append("<div class=\"c\"><img src=\"").append(r.srv.abs(s(c, "pic1"))).append("\" width=\"80\"><b>")
						.append(s(c, "classTitle")).append("</b><br>").append(s(d, "name")).append(' ')
						.append(s(d, "jobtitleName")).append("<br>")
						.append(fmt(TM, new Date((long) d(c, "classStartTime")))).append(' ').append(s(c, "mode"))
						.append("<br>").append(d(c, "price") > 0 ? "￥" + s(c, "price") : "免费").append(' ')
						.append(label(c, null)).append("<br><a href=\"").append(r.srv.url())
						.append("/cloudclass/signup?userId=").append(r.s("userId")).append("&classId=")
						.append(s(c, "id")).append("\">我要报名</a></div>");
			}
			return ApiServer.Raw.html(h.append("</body></html>").toString());
		});
		srv.on("/cloudclass/signup", r -> {
			JsonObject c = r.db().need("cloudClasses", r.s("classId"), "课程不存在");
			JsonObject u = r.db().get("users", r.s("userId"));
			StringBuilder h = html(s(c, "classTitle"));
			h.append("<form action=\"").append(r.srv.url()).append("/cloudclass/order\">")
					.append(hidden("userId", r.s("userId"))).append(hidden("classId", s(c, "id")))
					.append("姓名 <input name=\"patientname\" value=\"").append(s(u, "name")).append("\"><br>")
					.append("手机 <input name=\"mobile\" value=\"").append(s(u, "mobile")).append("\"><br>")
					.append("想问的问题 <input name=\"askQuestion\"><br><button type=\"submit\">提交报名</button></form>");
			return ApiServer.Raw.html(h.append("</body></html>").toString());
		});
		// creates the cloud-class order, then hands it to the app through the JS bridge to pay
		srv.on("/cloudclass/order", r -> {
			Accounts.user(r, "userId");
			JsonObject c = r.db().need("cloudClasses", r.s("classId"), "课程不存在");
			JsonObject co = r.db().first("cloudOrders", "userId", r.s("userId"), "classId", s(c, "id"), "cancelStatus",
					"0");
			StringBuilder h = html(s(c, "classTitle"));
			if (co == null && label(c, null).equals("已结束"))
				return ApiServer.Raw.html(h.append("<p>课程已结束，无法报名</p></body></html>").toString());
			if (co != null && s(co, "payStatus").equals("1"))
				return ApiServer.Raw.html(h.append("<p>您已报名该课程</p></body></html>").toString());
			if (co == null) {
				co = r.db().add("cloudOrders", o("userId", r.s("userId"), "classId", s(c, "id"), "price",
						s(c, "price"), "payStatus", "0", "cancelStatus", "0", "patientname", r.s("patientname"),
						"mobile", r.s("mobile"), "askQuestion", r.s("askQuestion"), "createDate", now(TM)));
				co.addProperty("orderNum", orderNum(co));
			}
			JsonObject call = o("command", "pay", "handlerId", s(co, "id"), "params", o("orderId", s(co, "id"),
					"price", s(co, "price"), "paytype", "0", "title", s(c, "classTitle"), "orderNum",
					s(co, "orderNum"), "cloudClassId", s(c, "id"), "docId", s(c, "docId")));
			String b64 = Base64.getEncoder().encodeToString(call.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return ApiServer.Raw.html(h.append("<p>报名信息已提交，正在前往支付…</p><script>if(window.jjkbridge)")
					.append("window.jjkbridge.getjscall('").append(b64).append("');</script></body></html>").toString());
		});
	}

	private static JsonObject order(ApiServer.Req r, String param) {
		return r.db().need("orders", r.s(param), "订单不存在");
	}

	/** Frees an order's slot and gives its coupon back. */
	private static void release(ApiServer.Req r, JsonObject or) {
		JsonObject slot = r.db().get("slots", s(or, "appointmentId"));
		if (slot != null)
			slot.addProperty("taken", "0");
		Coupons.giveBack(r, s(or, "couponId"));
	}

	private static long end(JsonObject or) {
		return parse(TM, s(or, "startTime")).getTime() + (long) d(or, "serviceDate") * 60000;
	}

	private static String orderNum(JsonObject row) {
		return now("yyyyMMddHHmmss") + s(row, "id");
	}

	/** The display times: alltime "05月02日 周四 09:00-09:30", monthTime, weekday, timeinterval. */
	private static void times(JsonObject v, Date start, Date end) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(start);
		String month = fmt("MM月dd日", start), week = WEEK[cal.get(java.util.Calendar.DAY_OF_WEEK) - 1];
		String interval = fmt("HH:mm", start) + "-" + fmt("HH:mm", end);
		v.addProperty("alltime", month + " " + week + " " + interval);
		v.addProperty("monthTime", month);
		v.addProperty("weekday", week);
		v.addProperty("timeinterval", interval);
	}

	/** The cloud class's state as its order list shows it. */
	private static String label(JsonObject c, JsonObject co) {
		long now = System.currentTimeMillis();
		if (co != null && s(co, "cancelStatus").equals("1"))
			return "已取消";
		return now < (long) d(c, "classStartTime") ? "未开始" : now < (long) d(c, "classEndTime") ? "进行中" : "已结束";
	}

	private static List<JsonObject> newest(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>(rows);
		java.util.Collections.reverse(out);
		return out;
	}

	private static StringBuilder html(String title) {
		return new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>");
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
	}
}
