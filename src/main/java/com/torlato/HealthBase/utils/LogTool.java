/*
 * Thin wrapper over android.util.Log that fixes the tag to the owning class's simple name.
 */
package com.torlato.HealthBase.utils;

import android.util.Log;

/**
 * 日志工具，以类名为TAG
 */
public class LogTool {

	private final String tag;

	public LogTool(Class<?> clazz) {
		this.tag = clazz.getSimpleName();
	}

	public void verbose(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.v(tag, String.valueOf(msg));
	}

	public void debug(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void info(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void error(String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
