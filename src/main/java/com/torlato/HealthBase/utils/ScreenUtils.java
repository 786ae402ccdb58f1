package com.torlato.HealthBase.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel, so 11 dp at density 1.5 is 16.5
		// and gives 17.
		return (int) (dpValue * scale + 0.5f);
	}
}
