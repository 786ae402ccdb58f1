package com.torlato.health4patient.net;

import android.content.Context;
import android.text.TextUtils;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.widget.progress.XDialog;

/**
 * 上传病历图片，把服务器返回的图片地址交给 OnFileUploadSuccess
 */
public class CasesImgUpload extends FileUpload {

	public CasesImgUpload(Context mContext, String filePath) {
		super(mContext, UrlsBase.uploadPhoto, "0", filePath);
	}

	@Override
	protected void onPostExecute(TypeMap<String, Object> map) {
		XDialog.getInstance().dismiss();
		if (onFileUploadSuccess == null) {
			return;
		}
		String url = PhotoUpload.getUploadUrl(map);
		String imgPath = map.getString("imgPath");
		if (TextUtils.isEmpty(url)) {
			onFileUploadSuccess.fileUploadFail(imgPath);
		} else {
			onFileUploadSuccess.fileUploadSuccess(imgPath, url);
		}
	}
}
