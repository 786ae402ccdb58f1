/*
 * Stateless static helpers for toasts, connectivity and foreground checks, input validation,
 * hashing, keyboard hiding and device info. The only shared fields are two precompiled regex
 * patterns.
 */
package com.torlato.HealthBase.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class UtilityBase {
	/**
	 * A 1, then a digit from 3 to 9, then nine more digits, for 11 digits in all. A second digit
	 * of 0, 1 or 2 fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * ASCII letters and digits only, 6 to 16 characters long. "abc12" is too short, and any
	 * punctuation or space fails.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static void showToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false both when there is no active network and when one exists but is not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 输入框（TextView、EditText）去掉首尾空格的文字
	 */
	public static String getTextString(TextView textView) {
		// Only leading and trailing whitespace is removed; inner spaces stay.
		return textView.getText().toString().trim();
	}

	/**
	 * 版本名，读不到时为""
	 */
	public static String getVersion(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName can be absent from the manifest, so null is mapped to "", as a failed
			// lookup is.
			return pi.versionName == null ? "" : pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 打开拨号界面拨打电话
	 */
	public static void telPhone(Context context, String phone) {
		// ACTION_DIAL only fills in the dialer, and the user still places the call.
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 密码：6~16位字母或数字
	 */
	public static boolean isPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/**
	 * 单向摘要（SHA-256，Base64）：本机只存登录信息的摘要，不存明文密码
	 */
	public static String digest(String text) {
		try {
			// SHA-256 gives 32 bytes, which Base64 encodes as 44 characters with no line break,
			// and the same text always yields the same string. Any failure, including a null text,
			// is rethrown as IllegalStateException.
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hiddenKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view's token still identifies the window, so the
			// keyboard can still be hidden.
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 屏幕尺寸，[0]宽 [1]高（像素）
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isRunningInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing ActivityManager or process list counts as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name is checked. The first match
			// decides, and only IMPORTANCE_FOREGROUND counts as the foreground.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
