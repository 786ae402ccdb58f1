/*
 * Uploads an image file to the shared upload endpoint and turns the server reply into the file's
 * URL. The parent FileUpload passes its result map to uploadResult. getUploadUrl checks the
 * success flag, parses the "msg" JSON and returns the first entry's URL. VoiceUpload reuses the
 * same method.
 */
package com.torlato.health4patient.net;

import android.content.Context;
import android.text.TextUtils;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.net.TypeMap;

import java.util.List;

import org.json.JSONObject;

/**
 * 上传图片（头像、留言图片），把服务器返回的图片地址交给 OnFileUploadSuccess
 */
public class PhotoUpload extends FileUpload {

	public PhotoUpload(Context mContext, String filePath) {
		super(mContext, UrlsBase.uploadPhoto, "0", filePath);
	}

	@Override
	protected String uploadResult(TypeMap<String, Object> map) {
		return getUploadUrl(map);
	}

	/**
	 * 上传成功（HTTP 200 且 status "200"）时返回服务器给出的文件地址，否则（或地址为空时） null
	 */
	static String getUploadUrl(TypeMap<String, Object> map) {
		// Boolean.TRUE.equals also treats a missing or non-Boolean flag as failure.
		if (!Boolean.TRUE.equals(map.get("isSuccess"))) {
			return null;
		}
		try {
			List<TypeMap<String, Object>> list = JsonHandler.getJson_uploadPhoto(new JSONObject(map.getString("msg")));
			// Only the first entry is examined. An empty list or a status such as "500" gives
			// null, and any exception below also returns null, so callers test only for null.
			if (list == null || list.isEmpty() || !"200".equals(list.get(0).getString("status"))) {
				return null;
			}
			String url = list.get(0).getString("url");
			return TextUtils.isEmpty(url) ? null : url;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
