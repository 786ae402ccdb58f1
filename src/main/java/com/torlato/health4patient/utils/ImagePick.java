/*
 * Lets the user take a photo or choose one from the gallery for a page that receives the result.
 * show opens a chooser, and the choice starts the matching activity for a result. The page
 * forwards its onActivityResult here so the picked URI reaches a MyUri callback. A picked flag,
 * set before the dialog closes, tells a choice from a cancel, so MyDismiss fires only when nothing
 * was chosen.
 */
package com.torlato.health4patient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 网页选择图片：弹框选拍照或相册，结果在页面的 onActivityResult 中交回
 * （相册请求码 4097，拍照 4098）；未选就关闭弹框时回调 MyDismiss
 */
public class ImagePick {

	public static final int REQUEST_ALBUM = 4097;
	public static final int REQUEST_CAMERA = 4098;

	private Activity activity;
	private MyDismiss myDismiss;
	/**
	 * Kept between openCamera and onActivityResult because the camera writes to this file and
	 * returns no URI of its own. A different ImagePick instance would hand back null.
	 */
	private Uri cameraUri;
	private boolean picked;

	public interface MyUri {
		void getUri(Uri uri);
	}

	public interface MyDismiss {
		void dismiss();
	}

	public ImagePick(Activity activity) {
		this.activity = activity;
	}

	public void setCancel(MyDismiss myDismiss) {
		this.myDismiss = myDismiss;
	}

	public void show() {
		// Reset on each show so an earlier choice cannot suppress the cancel callback.
		picked = false;
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before the dialog dismisses itself after an item click, so onDismiss
						// sees the choice.
						picked = true;
						if (which == 0)
							openCamera();
						else
							openAlbum();
					}
				})
				.setNegativeButton("取消", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Covers the Cancel button, the back key and outside touches alike; each dismisses
				// without a choice.
				if (!picked && myDismiss != null)
					myDismiss.dismiss();
			}
		});
		dialog.show();
	}

	private void openCamera() {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = activity.getCacheDir();
		// A timestamped name gives every photo a new file.
		File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
		cameraUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * 交回所选图片：相册为返回数据的 Uri，拍照为拍照前指定的文件
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, MyUri myUri) {
		// A cancelled or failed result produces no callback at all, and MyDismiss is not called
		// here either.
		if (resultCode != Activity.RESULT_OK)
			return;
		// A gallery result without data is ignored, and request codes other than these two match
		// neither branch.
		if (requestCode == REQUEST_ALBUM && data != null) {
			myUri.getUri(data.getData());
		} else if (requestCode == REQUEST_CAMERA) {
			myUri.getUri(cameraUri);
		}
	}
}
