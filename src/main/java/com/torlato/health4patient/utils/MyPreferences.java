/*
 * Stores one boolean per page class name in the "guide" preferences file to remember which guide
 * screens were shown. A name never set reads as false. setIsGuided writes true asynchronously
 * through apply, and nothing here resets it.
 */
package com.torlato.health4patient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录哪些页面已经显示过新手引导图（以页面类名为键）
 */
public class MyPreferences {

	private static final String NAME = "guide";

	public static boolean activityIsGuided(Context context, String className) {
		return getPreferences(context).getBoolean(className, false);
	}

	public static void setIsGuided(Context context, String className) {
		getPreferences(context).edit().putBoolean(className, true).apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
