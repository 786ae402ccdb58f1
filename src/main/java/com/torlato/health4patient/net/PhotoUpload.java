package com.torlato.health4patient.net;

import android.content.Context;
import android.text.TextUtils;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.widget.progress.XDialog;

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
	protected void onPostExecute(TypeMap<String, Object> map) {
		XDialog.getInstance().dismiss();
		if (onFileUploadSuccess == null) {
			return;
		}
		String url = getUploadUrl(map);
		String imgPath = map.getString("imgPath");
		if (TextUtils.isEmpty(url)) {
			onFileUploadSuccess.fileUploadFail(imgPath);
		} else {
			onFileUploadSuccess.fileUploadSuccess(imgPath, url);
		}
	}

	/**
	 * 上传成功（HTTP 200 且 status "200"）时返回服务器给出的文件地址，否则 null
	 */
	static String getUploadUrl(TypeMap<String, Object> map) {
		if (!Boolean.TRUE.equals(map.get("isSuccess"))) {
			return null;
		}
		try {
			List<TypeMap<String, Object>> list = JsonHandler.getJson_uploadPhoto(new JSONObject(map.getString("msg")));
			if (list == null || list.isEmpty() || !"200".equals(list.get(0).getString("status"))) {
				return null;
			}
			return list.get(0).getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
