/*
 * Takes a photo or picks one from the gallery, optionally crops it, and uses
 * startActivityForResult on the wrapped Activity for each step. The host forwards onActivityResult
 * to the four-argument getBitmapFilePath for camera or gallery results. With isCrop true, that
 * call launches the cropper, whose result then goes through the three-argument form. The camera
 * and crop target files are held only in this instance's fields, so the same instance must receive
 * the results. getBitmapByOpt then decodes the returned path at reduced size.
 */
package com.torlato.HealthBase.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图与裁剪。请求码：1拍照，2相册，3裁剪。
 */
public class CreateBmpFactory {
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;
	public static final int REQUEST_CROP = 3;
	/** 读图时的最大边长（像素） */
	private static final int MAX_SIDE = 800;

	private Activity mActivity;
	private File cameraFile;
	private File cropFile;

	public CreateBmpFactory(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Prefers the external cache and falls back to the internal cache when getExternalCacheDir
	 * returns null.
	 */
	private File getImageDir() {
		File dir = mActivity.getExternalCacheDir();
		if (dir == null) {
			dir = mActivity.getCacheDir();
		}
		return dir;
	}

	/**
	 * 拍照，结果回到onActivityResult的请求码1
	 */
	public void OpenCamera() {
		// The timestamp gives each shot its own file. The camera app writes the image there, so
		// the result path comes from this field, not from the returned Intent.
		cameraFile = new File(getImageDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 从相册选图，结果回到onActivityResult的请求码2
	 */
	public void OpenGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * 拍照或选图的结果：返回图片路径，失败或取消为null。isCrop为true时再打开裁剪（结果回到请求码3）。
	 */
	public String getBitmapFilePath(int requestCode, int resultCode, Intent data, boolean isCrop) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		String path = null;
		if (requestCode == REQUEST_CAMERA) {
			// exists() covers a camera app that returns OK without writing the file.
			if (cameraFile != null && cameraFile.exists()) {
				path = cameraFile.getAbsolutePath();
			}
		} else if (requestCode == REQUEST_GALLERY) {
			if (data != null && data.getData() != null) {
				path = getPathFromUri(data.getData());
			}
		} else if (requestCode == REQUEST_CROP) {
			// A crop result is handed to the three-argument form, which sends other codes back
			// here with isCrop false. Each path therefore re-enters at most once.
			return getBitmapFilePath(requestCode, resultCode, data);
		}
		// An unknown request code leaves path null, so nothing is cropped and null is returned.
		if (path != null && isCrop) {
			startCrop(path);
		}
		return path;
	}

	/**
	 * 裁剪结果（请求码3）的图片路径，失败或取消为null
	 */
	public String getBitmapFilePath(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CROP) {
			return getBitmapFilePath(requestCode, resultCode, data, false);
		}
		// An empty crop file (length 0) counts as a failure, the same as a cancel or a missing
		// file.
		if (resultCode != Activity.RESULT_OK || cropFile == null || !cropFile.exists()
				|| cropFile.length() == 0) {
			return null;
		}
		return cropFile.getAbsolutePath();
	}

	/**
	 * 按最大边长缩小读取图片，读不到时为null
	 */
	public Bitmap getBitmapByOpt(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size until the longer side fits within MAX_SIDE. For a 3000x2000
		// image the longer side goes 3000, 1500, then 750, so sampleSize is 4 and about 750x500
		// pixels are decoded. If the bounds pass fails, outWidth and outHeight are -1, the loop
		// never runs and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// The bounds pass reads only dimensions. This flag must be cleared, or the second decode
		// would also return no pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private void startCrop(String path) {
		// Each call creates a new crop file, whose path is read back when the crop result arrives.
		cropFile = new File(getImageDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		// Requests a square 1:1 crop scaled to 300x300. Because return-data is false, the image is
		// written to cropFile instead of being returned in the Intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		mActivity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * file://直接取路径；content://先查DATA列，查不到则复制到缓存文件
	 */
	private String getPathFromUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				// The DATA column can be null or name a file that no longer exists. Either case
				// falls through to copying.
				if (path != null && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Copies the content stream into a new cache file in 8 KB chunks and returns that file's
		// path. Any failure, including a null stream, returns null.
		File file = new File(getImageDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mActivity.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
