/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager), which no registry here
 * serves. It binds without a push server: startWork gives the install a channel id (random digits, kept in
 * its own SharedPreferences) and tells the app's PushMessageReceiver "bind"; stopWork tells it "unbind".
 * It pushes no message by itself (see PushMessageReceiver for how one is delivered).
 */
package com.baidu.android.pushservice;

import java.security.SecureRandom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {
	private static final String PREFS = "baidu_pushservice";
	private static final SecureRandom random = new SecureRandom();

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = prefs.getString("user_id", null);
		String channelId = prefs.getString("channel_id", null);
		if (userId == null || channelId == null) {
			userId = digits(18);
			channelId = digits(19);
			prefs.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
		}
		// No push server maps the api key to an app id here, so the key stands for the app.
		Intent intent = receiveIntent(context, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(receiveIntent(context, PushConstants.METHOD_UNBIND));
	}

	private static Intent receiveIntent(Context context, String method) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, method);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, digits(10));
		return intent;
	}

	/** A number of that many digits, not starting with 0. */
	private static String digits(int count) {
		StringBuilder sb = new StringBuilder(count);
		sb.append(1 + random.nextInt(9));
		for (int i = 1; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
