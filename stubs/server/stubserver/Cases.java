package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.*;

/** Medical records (cases) and their images. */
class Cases {

	static void register(ApiServer srv) {
		srv.on("/patient/getMyCases", r -> {
			List<JsonObject> out = new ArrayList<>();
			List<JsonObject> cases = r.db().where("cases", "userId", r.s("id"));
			for (int i = cases.size() - 1; i >= 0; i--) {
				JsonObject c = cases.get(i);
				out.add(o("id", s(c, "id"), "title", s(c, "title"), "desciption", s(c, "discription"), "createDate",
						s(c, "createDate")));
			}
			return arr(out);
		});
		srv.on("/patient/getCaseDetail", r -> {
			JsonObject c = r.db().need("cases", r.s("id"), "病历不存在或已删除");
			List<JsonObject> imgs = new ArrayList<>();
			for (JsonObject im : r.db().where("caseImages", "caseId", s(c, "id")))
				imgs.add(pick(im, "id", "filePath", "caseImgDisc"));
			return o("id", s(c, "id"), "title", s(c, "title"), "discription", s(c, "discription"), "createDate",
					s(c, "createDate"), "caseImgs", arr(imgs));
		});
		srv.on("/patient/addCase", r -> {
			Accounts.user(r, "id");
			JsonObject c = r.db().add("cases", o("userId", r.s("id"), "title", r.need("title", "请输入病历标题"),
					"discription", r.s("discription"), "createDate", now("yyyy-MM-dd HH:mm")));
			for (String url : r.s("caseImgs").split(","))
				if (!url.trim().isEmpty())
					image(r, s(c, "id"), url.trim());
			return new ApiServer.Reply("病历已保存", pick(c, "id"));
		});
		srv.on("/patient/v1.2/modifyCase", r -> {
			JsonObject c = r.db().need("cases", r.s("id"), "病历不存在或已删除");
			c.addProperty("title", r.need("title", "请输入病历标题"));
			c.addProperty("discription", r.s("discription"));
			return new ApiServer.Reply("修改成功", null);
		});
		srv.on("/patient/addImage", r -> {
			JsonObject c = r.db().need("cases", r.s("id"), "病历不存在或已删除");
			return new ApiServer.Reply("图片已添加",
					pick(image(r, s(c, "id"), r.need("caseImgs", "请先上传图片")), "id"));
		});
		srv.on("/patient/modifyCaseImg", r -> {
			r.db().need("caseImages", r.s("id"), "图片不存在或已删除").addProperty("caseImgDisc", r.s("caseImgDisc"));
			return new ApiServer.Reply("修改成功", null);
		});
		srv.on("/patient/deleteImage", r -> {
			r.db().t("caseImages").remove(r.db().need("caseImages", r.s("id"), "图片不存在或已删除"));
			return new ApiServer.Reply("删除成功", null);
		});
		srv.on("/patient/deleteCase", r -> {
			JsonObject c = r.db().need("cases", r.s("id"), "病历不存在或已删除");
			r.db().t("cases").remove(c);
			r.db().t("caseImages").removeAll(r.db().where("caseImages", "caseId", s(c, "id")));
			return new ApiServer.Reply("删除成功", null);
		});
	}

	private static JsonObject image(ApiServer.Req r, String caseId, String url) {
		return r.db().add("caseImages", o("caseId", caseId, "filePath", url, "caseImgDisc", ""));
	}
}
