package com.torlato.health4patient.net;

import android.content.Context;
import android.text.TextUtils;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.widget.progress.XDialog;

/**
 * 上传语音留言，把服务器返回的文件地址交给 OnVoiceUploadSucess
 */
public class VoiceUpload extends FileUpload {

	public VoiceUpload(Context mContext, String filePath) {
		super(mContext, UrlsBase.uploadPhoto, "0", filePath, "voice");
	}

	@Override
	protected void onPostExecute(TypeMap<String, Object> map) {
		XDialog.getInstance().dismiss();
		if (onVoiceUploadSucess == null) {
			return;
		}
		String url = PhotoUpload.getUploadUrl(map);
		String voicePath = map.getString("imgPath");
		if (TextUtils.isEmpty(url)) {
			onVoiceUploadSucess.voiceUploadFail(voicePath);
		} else {
			onVoiceUploadSucess.voiceUploadSuccess(voicePath, url);
		}
	}
}
