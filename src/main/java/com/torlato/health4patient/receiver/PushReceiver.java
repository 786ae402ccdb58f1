package com.torlato.health4patient.receiver;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.torlato.HealthBase.utils.PreferencesUtils;

/**
 * 推送绑定结果：保存推送渠道 ID，通知首页上传渠道（OnBaiduPushBind），通知设置页推送开关状态（IsPushRecevier）
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		boolean bound = errorCode == 0;
		if (bound) {
			PreferencesUtils.putString(context, "ChannelId", channelId);
			context.sendBroadcast(new Intent("com.torlato.health4patient.OnBaiduPushBind"));
		}
		sendPushState(context, bound);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// 解绑失败时推送仍在工作
		sendPushState(context, errorCode != 0);
	}

	private void sendPushState(Context context, boolean isPush) {
		Intent intent = new Intent("com.torlato.health4Patient.IsPushRecevier");
		intent.putExtra("IsPush", isPush);
		context.sendBroadcast(intent);
	}
}
