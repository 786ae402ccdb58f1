/*
 * Offers an app update. checkUpdateInfo shows the update notes unless the server flag is "0", and
 * accepting starts a background download. DownloadTask shows a progress dialog, streams the
 * package to update.apk in app storage while publishing percent progress, and on success hands the
 * file to the system installer. A failed download shows a toast; a cancelled one just closes the
 * dialog.
 */
package com.torlato.health4patient.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示服务器配置的更新说明，下载安装包后提供安装
 */
public class UpdateManager {

	private Context mContext;
	private String apkUrl;
	private String introduce;

	public UpdateManager(Context context, String url, String introduce) {
		this.mContext = context;
		this.apkUrl = url;
		this.introduce = introduce;
	}

	/**
	 * @param isOpenUpdate 服务器配置："0" 不提示更新，其他值提示
	 */
	public void checkUpdateInfo(String isOpenUpdate) {
		if ("0".equals(isOpenUpdate)) {
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle("软件版本更新")
				.setMessage(introduce)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Each tap starts a new task for the URL given to the constructor.
						new DownloadTask().execute(apkUrl);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {
		private AlertDialog dialog;
		private ProgressBar progressBar;

		@Override
		protected void onPreExecute() {
			progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(100);
			dialog = new AlertDialog.Builder(mContext)
					.setTitle("正在下载")
					.setView(progressBar)
					.setCancelable(false)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// cancel(true) interrupts the worker and sets isCancelled, which is
							// checked between reads. onPostExecute is then not called, so the
							// install never starts.
							cancel(true);
						}
					})
					.show();
		}

		@Override
		protected File doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// 10-second limits on connecting and on each read. A timeout throws, is caught
				// below and returns null.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// This is -1 when the server sends no length; then no progress is published and
				// the bar stays at 0.
				int length = conn.getContentLength();
				File dir = mContext.getExternalFilesDir(null);
				if (dir == null) {
					dir = mContext.getFilesDir();
				}
				// The fixed name means each download overwrites the previous package.
				File apkFile = new File(dir, "update.apk");
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(apkFile);
				try {
					byte[] buf = new byte[8192];
					int count = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						if (isCancelled()) {
							// Returning inside the try still runs the finally blocks, closing both
							// streams and disconnecting; the partial file stays on disk.
							return null;
						}
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Percent of bytes read: 4,096,000 of 8,192,000 bytes gives 50.
							publishProgress(count * 100 / length);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				return apkFile;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			// Runs for both outcomes that reach here, success and failure.
			dialog.dismiss();
			if (apkFile == null) {
				Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			installApk(apkFile);
		}
	}
}
