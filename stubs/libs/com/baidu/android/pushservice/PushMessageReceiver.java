/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushMessageReceiver), which no registry
 * here serves: the app's push receiver extends it (declared in the manifest for
 * com.baidu.android.pushservice.action.RECEIVE and .MESSAGE); it hands PushManager's bind and unbind answers
 * on, and a message broadcast to onMessage. Nothing here pushes a message: one is delivered by sending the
 * broadcast as the push service would, action PushConstants.ACTION_MESSAGE to the app's package with the
 * message text in PushConstants.EXTRA_PUSH_MESSAGE_STRING.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
					intent.getStringExtra(PushConstants.EXTRA_EXTRA));
			return;
		}
		if (!PushConstants.ACTION_RECEIVE.equals(intent.getAction())) {
			return;
		}
		String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
		int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		String requestId = intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID);
		if (PushConstants.METHOD_BIND.equals(method)) {
			onBind(context, errorCode, intent.getStringExtra(PushConstants.EXTRA_APP_ID),
					intent.getStringExtra(PushConstants.EXTRA_USER_ID),
					intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), requestId);
		} else if (PushConstants.METHOD_UNBIND.equals(method)) {
			onUnbind(context, errorCode, requestId);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
