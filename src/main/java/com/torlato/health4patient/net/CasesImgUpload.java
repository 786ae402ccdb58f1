/*
 * Uploads a case-record image with the parent's upload and result handling unchanged; only the
 * type name differs.
 */
package com.torlato.health4patient.net;

import android.content.Context;

/**
 * 上传病历图片：与 PhotoUpload 相同的上传与回调（服务器返回的图片地址交给 OnFileUploadSuccess）
 */
public class CasesImgUpload extends PhotoUpload {

	public CasesImgUpload(Context mContext, String filePath) {
		super(mContext, filePath);
	}
}
