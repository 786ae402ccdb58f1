package com.torlato.health4patient.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Universal-Image-Loader 的显示参数
 */
public class DisplayOptionUtil {

	/**
	 * 不做圆角处理，按原图显示；内存与磁盘都缓存
	 */
	public static DisplayImageOptions optionsNoRounded = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.build();
}
