/*
 * Starts or stops the push service with the application context. startPushWork reads the API key
 * from the manifest on every call.
 */
package com.torlato.HealthBase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/**
 * 推送的开启与关闭。API Key取自清单application下的meta-data "api_key"，
 * 绑定结果由应用的推送接收器处理。
 */
public class PushUtils {

	public static void startPushWork(Context context) {
		PushManager.startWork(context.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY,
				getMetaValue(context, "api_key"));
	}

	public static void stopPushWork(Context context) {
		PushManager.stopWork(context.getApplicationContext());
	}

	/**
	 * Returns "" when the package info, the meta-data block or the key is missing, so startWork
	 * always receives a non-null key.
	 */
	private static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				Object value = metaData.get(metaKey);
				// Uses toString rather than getString because meta-data values that look like
				// numbers are stored as numeric types.
				return value == null ? "" : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
