package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.*;

/** Coupons: a code binds once to a patient; a bound, unused, unexpired coupon lowers an order's price once. */
class Coupons {

	static void register(ApiServer srv) {
		srv.on("/hightversion/coupon/bindcoupon", r -> {
			String patient = Accounts.user(r, "patientId").get("id").getAsString();
			JsonObject c = r.db().first("coupons", "code", r.need("code", "请输入优惠码"));
			if (c == null)
				throw new ApiServer.Fail("401", "优惠码不存在，请核对后重新输入");
			if (s(c, "patientId").equals(patient))
				throw new ApiServer.Fail("401", "您已兑换过该优惠码");
			if (!s(c, "patientId").isEmpty())
				throw new ApiServer.Fail("401", "该优惠码已被使用");
			if (expired(c))
				throw new ApiServer.Fail("401", "该优惠码已过期");
			c.addProperty("patientId", patient);
			c.addProperty("updateDate", now("yyyy-MM-dd HH:mm:ss"));
			return new ApiServer.Reply("兑换成功", view(c));
		});
		srv.on("/hightversion/coupon/getAll", r -> {
			boolean usable = !r.s("type").equals("1");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : page(r.db().find("coupons", c -> s(c, "patientId").equals(r.s("patientId"))
					&& usable == (s(c, "status").equals("0") && !expired(c))), r))
				out.add(view(c));
			return o(usable ? "couponNotExpiredList" : "couponExpiredList", arr(out));
		});
		srv.on("/hightversion/coupon/getGivenCoupon", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : page(r.db().find("coupons", c -> s(c, "patientId").equals(r.s("patientId"))
					&& usable(c, r.s("serviceId"))), r))
				out.add(view(c));
			return o("couponNotExpiredGivenList", arr(out));
		});
		srv.on("/hightversion/coupon/getConvertMoney", r -> {
			JsonObject c = r.db().need("coupons", r.s("couponId"), "优惠券不存在");
			if (!s(c, "patientId").equals(r.s("patientId")) || !usable(c, r.s("serviceId")))
				throw new ApiServer.Fail("该优惠券不可用于本服务");
			double total = d(o("t", r.s("totalPrice")), "t");
			if (total < d(c, "limitAmont"))
				throw new ApiServer.Fail("满" + s(c, "limitAmont") + "元才可使用该优惠券");
			return o("discountPrice", money(total - pay(c, total)), "realityPaymentPrice", money(pay(c, total)));
		});
		// the older coupon screens (GsonTypeOne: data is an array of ListDataBean)
		srv.on("/patient/getCoupons", r -> {
			boolean mine = r.s("receivingState").equals("1");
			JsonArray out = new JsonArray();
			for (JsonObject c : r.db().find("coupons", c -> mine ? s(c, "patientId").equals(r.s("id"))
					: s(c, "patientId").isEmpty() && s(c, "claimable").equals("1") && !expired(c)))
				out.add(o("id", s(c, "id"), "discountAmount", s(c, "amont"), "validDate", s(c, "expiedDate"), "rule",
						s(c, "couponInfo"), "receivingState", mine ? "1" : "0"));
			return out;
		});
		srv.on("/patient/modifyMyCoupStatus", r -> {
			r.db().need("coupons", r.s("id"), "优惠券不存在").addProperty("receivingState", r.s("receivingState"));
			return new JsonArray();
		});
	}

	/** Takes the coupon named by the couponId param ("0" or "" = none) for an order: checks it and marks it used. */
	static JsonObject take(ApiServer.Req r, String patient, String serviceId, double price) {
		String id = r.s("couponId");
		if (id.isEmpty() || id.equals("0"))
			return null;
		JsonObject c = r.db().need("coupons", id, "优惠券不存在");
		if (!s(c, "patientId").equals(patient) || !usable(c, serviceId))
			throw new ApiServer.Fail("该优惠券不可用，请重新选择");
		if (price < d(c, "limitAmont"))
			throw new ApiServer.Fail("满" + s(c, "limitAmont") + "元才可使用该优惠券");
		c.addProperty("status", "1");
		c.addProperty("updateDate", now("yyyy-MM-dd HH:mm:ss"));
		return c;
	}

	static void giveBack(ApiServer.Req r, String couponId) {
		JsonObject c = r.db().get("coupons", couponId);
		if (c != null)
			c.addProperty("status", "0");
	}

	/** The price after the coupon (null = none). */
	static double pay(JsonObject coupon, double price) {
		return coupon == null || price < d(coupon, "limitAmont") ? price : Math.max(0, price - d(coupon, "amont"));
	}

	/** A service's price before coupons: the discounted price when there is one. */
	static double base(JsonObject service) {
		return d(service, "disPrice") > 0 ? d(service, "disPrice") : d(service, "price");
	}

	private static boolean usable(JsonObject c, String serviceId) {
		return s(c, "status").equals("0") && !expired(c)
				&& (s(c, "serviceId").equals("0") || s(c, "serviceId").equals(serviceId));
	}

	private static boolean expired(JsonObject c) {
		return s(c, "expiedDate").compareTo(now("yyyy-MM-dd")) < 0;
	}

	private static JsonObject view(JsonObject c) {
		return pick(c, "serviceTimeLength", "amont", "code", "couponId", "couponInfo", "couponName", "createDate",
				"expiedDate", "limitAmont", "serverName", "serviceId", "startDate", "status", "type", "updateDate");
	}
}
