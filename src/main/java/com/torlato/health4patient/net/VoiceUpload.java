/*
 * Uploads a recorded voice file to the same endpoint as images, passing an extra "voice" argument
 * to the parent. It parses the reply with PhotoUpload's shared logic, so it returns a URL or null
 * by the same rules.
 */
package com.torlato.health4patient.net;

import android.content.Context;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.FileUpload;
import com.torlato.HealthBase.net.TypeMap;

/**
 * 上传语音留言，把服务器返回的文件地址交给 OnVoiceUploadSucess
 */
public class VoiceUpload extends FileUpload {

	public VoiceUpload(Context mContext, String filePath) {
		super(mContext, UrlsBase.uploadPhoto, "0", filePath, "voice");
	}

	@Override
	protected String uploadResult(TypeMap<String, Object> map) {
		return PhotoUpload.getUploadUrl(map);
	}
}
