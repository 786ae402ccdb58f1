/*
 * Runs one file upload off the UI thread. onPreExecute shows a loading dialog whose text depends
 * on format. doInBackground calls the HttpTools upload for "pic" or "voice" and returns its result
 * map. onPostExecute dismisses the dialog and reports the outcome to each listener that has been
 * set. Listeners must be set before the task finishes. The four-argument constructor leaves format
 * at "pic", and subclasses can override uploadResult to change what counts as success.
 */
package com.torlato.HealthBase.net;

import android.content.Context;
import android.os.AsyncTask;

import com.torlato.HealthBase.utils.LogTool;
import com.torlato.HealthBase.widget.progress.XDialog;

/**
 * The Object arguments given to execute are never read; every input comes from the constructor.
 */
public class FileUpload extends AsyncTask<Object, Void, TypeMap<String, Object>> {
	protected LogTool log = new LogTool(FileUpload.class);
	protected Context mContext;
	
	private String action;
	private String type;
	private String imgPath;
	
	protected OnFileUploadSuccess onFileUploadSuccess;//上传图片回调
	protected OnVoiceUploadSucess onVoiceUploadSucess;//上传语音回调
	
	/**
	 * Chooses both the dialog text and the upload method; any value other than "pic" or "voice"
	 * gets the generic text.
	 */
	private String format="pic";
	
	public FileUpload(Context mContext, String action, String type, String filePath){
		super();
		this.mContext = mContext;
		this.action = action;
		this.type = type;
		this.imgPath = filePath;
	}
	
	/**
	 * @param format 区别上传图片还是声音
	 */
	public FileUpload(Context mContext, String action, String type, String filePath,String format){
		super();
		this.mContext = mContext;
		this.action = action;
		this.type = type;
		this.imgPath = filePath;
		this.format=format;
	}

	public interface OnFileUploadSuccess{
		void fileUploadSuccess(String imgPath, String msg);
		
		void fileUploadFail(String msg);
	}
	
	public interface OnVoiceUploadSucess{
		void voiceUploadSuccess(String voicePath, String msg);
		
		void voiceUploadFail(String msg);
	}

	@Override
	protected void onPreExecute() {
		if("pic".equals(format)){
			XDialog.getInstance().showLoading(mContext, "图片上传中...");
		}else if("voice".equals(format)){
			XDialog.getInstance().showLoading(mContext, "语音上传中...");
		}else{
			XDialog.getInstance().showLoading(mContext, "文件上传中...");
		}
	}

	@Override
	protected TypeMap<String, Object> doInBackground(Object... params) {
		// Starts empty so that a format other than "pic" or "voice" still yields a map to put the
		// path into.
		TypeMap<String, Object> map=new TypeMap<String, Object>();
		if("pic".equals(format)){
			//图片上传
			map= HttpTools.postImg(action, type, imgPath);
		}else if("voice".equals(format)){
			//语音上传
			map= HttpTools.postVoice(action, type, imgPath);
		}
		// The local path is added so the result also records which file was sent, next to the
		// "msg" and "isSuccess" keys set by HttpTools. Another format sends nothing, and its result
		// without "isSuccess" is reported as a failure.
		map.put("imgPath", imgPath);
		log.info("/uploadPhoto = " + map);
		
		return map;
	}
	
	@Override
	protected void onPostExecute(TypeMap<String, Object> map) {
		// The dialog closes before any listener runs, on success and on failure alike.
		XDialog.getInstance().dismiss();
		// A non-null result means success; otherwise msg holds the failure text set by HttpTools,
		// e.g. the image failure string after a 500 response.
		String result = uploadResult(map);
		String msg = map.getString("msg");
		if (onFileUploadSuccess != null) {
			if (result != null) {
				onFileUploadSuccess.fileUploadSuccess(imgPath, result);
			} else {
				onFileUploadSuccess.fileUploadFail(msg);
			}
		}
		// Both listeners may be set, and both are then called with the same outcome.
		if (onVoiceUploadSucess != null) {
			if (result != null) {
				onVoiceUploadSucess.voiceUploadSuccess(imgPath, result);
			} else {
				onVoiceUploadSucess.voiceUploadFail(msg);
			}
		}
	}

	/**
	 * 交给监听者的上传结果：上传成功时为服务器返回的内容，失败为 null。子类可从中取出文件地址。
	 */
	protected String uploadResult(TypeMap<String, Object> map) {
		return Boolean.TRUE.equals(map.get("isSuccess")) ? map.getString("msg") : null;
	}

	public void setOnFileUploadSuccess(OnFileUploadSuccess onFileUploadSuccess){
		this.onFileUploadSuccess = onFileUploadSuccess;
	}
	public void setOnVoiceUploadSuccess(OnVoiceUploadSucess onVoiceUploadSucess){
		this.onVoiceUploadSucess = onVoiceUploadSucess;
	}
	
}
