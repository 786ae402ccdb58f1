package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.*;

/** Banners, the festival pictures, articles (lists, HTML, collect / like / share). */
class Content {

	static void register(ApiServer srv) {
		srv.on("/pages/getBanners", r -> o("topBigBannerList", banners(r, "topBig"), "midSmallBannerList",
				banners(r, "midSmall"), "homePageBannerList", banners(r, "homePage")));
		srv.on("/getBanners", r -> {
			String slot = r.s("type").equals("2") ? "subject" : "info";
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject b : r.db().where("banners", "slot", slot))
				out.add(o("id", s(b, "id"), "imgUrl", s(b, "imgPath"), "webUrl", r.srv.abs(s(b, "webUrl")), "title",
						s(b, "title")));
			return arr(out);
		});
		srv.on("/pages/getmidSmallBanners", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject b : page(r.db().where("banners", "slot", "midSmall"), r))
				out.add(o("id", s(b, "id"), "title", s(b, "title"), "webUrl", r.srv.abs(s(b, "webUrl")), "imgPath",
						r.srv.abs(s(b, "imgPath")), "counts", s(b, "counts")));
			return o("midSmallBannerList", arr(out));
		});
		srv.on("/pages/updateMidBannerCounts", r -> {
			JsonObject b = r.db().need("banners", r.s("bannerId"), "活动不存在");
			inc(b, "counts", 1);
			return o("counts", s(b, "counts"));
		});
		srv.on("/pages/getFestival", r -> {
			JsonObject f = r.db().seed.getAsJsonObject("festival");
			return o("isOpen", s(f, "isOpen"), "image", o("pic1", r.srv.abs(s(f, "pic1")), "pic2",
					r.srv.abs(s(f, "pic2")), "pic3", r.srv.abs(s(f, "pic3"))));
		});
		srv.on("/pages/getRecommendArticle", r -> articles(r, r.db().where("articles", "recommend", "1")));
		srv.on("/pages/getIndex", r -> {
			// the articles on the user's tags come first, then the newest
			JsonObject u = r.db().get("users", r.s("id"));
			List<String> tags = Arrays.asList(s(u, "tagIds").split(","));
			List<JsonObject> all = newest(r.db().t("articles"));
			all.sort(Comparator.comparing(a -> Arrays.stream(s(a, "tagIds").split(",")).noneMatch(tags::contains)));
			return articles(r, page(all, r));
		});
		srv.on("/pages/getSpecialArticle", r -> {
			JsonObject topic = r.db().need("articles", r.s("articleId"), "专题不存在");
			List<JsonObject> in = new ArrayList<>();
			if (topic.has("children"))
				for (JsonElement id : topic.getAsJsonArray("children"))
					in.add(r.db().get("articles", id.getAsString()));
			return articles(r, page(in, r));
		});
		srv.on("/pages/getStoreList", r -> {
			List<JsonObject> in = new ArrayList<>();
			List<JsonObject> stores = r.db().where("stores", "userId", r.s("userId"));
			for (int i = stores.size() - 1; i >= 0; i--)
				in.add(r.db().get("articles", s(stores.get(i), "articleId")));
			return articles(r, page(in, r));
		});
		srv.on("/v1.0.1/getArticles", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : page(newest(r.db().where("articles", "category", r.s("category"))), r))
				out.add(o("id", s(a, "id"), "category", s(a, "category"), "title", s(a, "title"), "description",
						s(a, "summary"), "url", r.srv.abs("/pages/getArticleContent?from=App&articleId=" + s(a, "id")),
						"createDate", s(a, "createDate"), "imgUrl", s(a, "image")));
			return arr(out);
		});
		srv.on("/pages/getArticleContent", r -> {
			JsonObject a = r.db().get("articles", r.s("articleId"));
			if (a == null)
				return ApiServer.Raw.html("<html><head><meta charset=\"utf-8\"></head><body><p>文章不存在或已删除</p></body></html>");
			inc(a, "inreadNum", 1);
			return ApiServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>" + s(a, "title")
					+ "</title></head><body><h2>" + s(a, "title") + "</h2><p>" + s(a, "createDate") + "</p>"
					+ s(a, "html").replace("src=\"/", "src=\"" + r.srv.url() + "/") + "</body></html>");
		});
		srv.on("/pages/praiseOrStoreStatus", r -> {
			JsonObject a = article(r);
			String user = r.s("userId");
			return o("storeStatus", mark(r, "stores", user, a), "praiseStatus", mark(r, "praises", user, a),
					"storeNum", s(a, "storeNum"), "praiseNum", s(a, "praiseNum"), "shareNum", s(a, "shareNum"));
		});
		srv.on("/pages/setStore", r -> {
			JsonObject a = article(r);
			String on = toggle(r, "stores", a, "storeNum");
			return new ApiServer.Reply(on.equals("1") ? "收藏成功" : "已取消收藏",
					o("storeStatus", on, "storeNum", s(a, "storeNum")));
		});
		srv.on("/pages/setpraise", r -> {
			JsonObject a = article(r);
			String on = toggle(r, "praises", a, "praiseNum");
			return new ApiServer.Reply(on.equals("1") ? "点赞成功" : "已取消点赞",
					o("praiseStatus", on, "praiseNum", s(a, "praiseNum")));
		});
		srv.on("/pages/setShare", r -> {
			JsonObject a = r.db().get("articles", r.s("articleId"));
			if (a != null)
				inc(a, "shareNum", 1);
			r.db().add("shares", o("userId", r.s("userId"), "articleId", r.s("articleId"), "type", r.s("type")));
			return a == null ? null : o("shareNum", s(a, "shareNum"));
		});
	}

	private static JsonElement banners(ApiServer.Req r, String slot) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject b : r.db().where("banners", "slot", slot))
			out.add(o("id", s(b, "id"), "imgPath", r.srv.abs(s(b, "imgPath")), "title", s(b, "title"), "webUrl",
					r.srv.abs(s(b, "webUrl")), "summary", s(b, "summary")));
		return arr(out);
	}

	/** Articles as HealthNewsBean reads them. */
	private static JsonElement articles(ApiServer.Req r, List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : rows)
			out.add(o("id", s(a, "id"), "title", s(a, "title"), "summary", s(a, "summary"), "image",
					r.srv.abs(s(a, "image")), "specialImage", r.srv.abs(s(a, "specialImage")), "creatDate",
					s(a, "createDate"), "createDate", s(a, "createDate"), "type", s(a, "type"), "praiseNum",
					s(a, "praiseNum"), "inreadNum", s(a, "inreadNum"), "shareNum", s(a, "shareNum"), "storeNum",
					s(a, "storeNum")));
		return arr(out);
	}

	private static List<JsonObject> newest(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>(rows);
		out.sort(Comparator.comparing((JsonObject a) -> s(a, "createDate")).reversed());
		return out;
	}

	private static JsonObject article(ApiServer.Req r) {
		return r.db().need("articles", r.s("articleId"), "文章不存在或已删除");
	}

	private static String mark(ApiServer.Req r, String table, String user, JsonObject a) {
		return r.db().first(table, "userId", user, "articleId", s(a, "id")) == null ? "0" : "1";
	}

	/** Adds or removes the user's mark on the article; returns the new state "1"/"0". */
	private static String toggle(ApiServer.Req r, String table, JsonObject a, String counter) {
		String user = r.need("userId", "请先登录");
		JsonObject m = r.db().first(table, "userId", user, "articleId", s(a, "id"));
		if (m != null) {
			r.db().t(table).remove(m);
			inc(a, counter, -1);
			return "0";
		}
		r.db().add(table, o("userId", user, "articleId", s(a, "id"), "type", r.s("type")));
		inc(a, counter, 1);
		return "1";
	}

	static void inc(JsonObject row, String key, int by) {
		row.addProperty(key, String.valueOf(Math.max(0, (int) d(row, key) + by)));
	}
}
