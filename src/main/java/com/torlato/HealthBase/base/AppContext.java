/*
 * Runs once at process start, before any Activity, to configure the shared ImageLoader singleton
 * so later image loads need no setup of their own.
 */
package com.torlato.HealthBase.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application基类：初始化图片加载器ImageLoader
 */
public class AppContext extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();
	}

	private void initImageLoader() {
		// These default display options cache each loaded image in memory and on disk. A load that
		// passes its own options uses those instead.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		// ImageLoader must be initialised before it displays anything, and onCreate runs before
		// every other component.
		ImageLoader.getInstance().init(config);
	}
}
