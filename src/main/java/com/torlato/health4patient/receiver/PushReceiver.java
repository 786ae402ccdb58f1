/*
 * Handles push-service callbacks. A successful bind stores the channel id and announces it. Bind
 * and unbind both broadcast whether push is active. Each message is saved to the local database
 * for the logged-in user, after which the unread counter in preferences under "unread" is
 * increased and broadcast.
 */
package com.torlato.health4patient.receiver;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.utils.TimeUtils;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送绑定结果：保存推送渠道 ID，通知首页上传渠道（OnBaiduPushBind），通知设置页推送开关状态（IsPushRecevier）；
 * 推送消息（JSON，键为 SystemMsg 表的列名）存为当前用户的系统消息，未读数加一并广播
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// errorCode 0 means success. On failure the stored channel id stays unchanged and only the
		// state broadcast is sent.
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

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		UserBean user = ((MyApplication) context.getApplicationContext()).getUserBean();
		// Messages that arrive while no user is logged in are dropped: they are neither stored nor
		// counted.
		if (user == null) {
			return;
		}
		try {
			JSONObject msg = new JSONObject(message);
			// Used as the date when the message has no Date key: the current time in month-day
			// style.
			String now = TimeUtils.getFriendlyTime(TimeUtils.DateStyle.MM_DD, System.currentTimeMillis());
			// The opt getters return "" or 0 for missing keys, so a partial message is still
			// stored. IsReaded is not among the values passed.
			new DatabaseMannger(context).insertSystemMsg(user.getId(), msg.optString("Title"), msg.optString("Content"),
					msg.optString("Date", now), msg.optString("Url"), msg.optString("OrderId"), msg.optInt("Type"),
					msg.optString("validateCode"), msg.optString("agreeType"));
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON that cannot be parsed returns before the counter, so it does not raise the
			// unread count.
			return;
		}
		// Read, increment, write: for example, a stored 3 becomes 4, and the broadcast carries 4
		// for UnreadReceiver to show.
		int unread = PreferencesUtils.getInt(context, "unread", 0) + 1;
		PreferencesUtils.putInt(context, "unread", unread);
		Intent intent = new Intent("com.torlato.health4patient.unread");
		intent.putExtra("unread", unread);
		context.sendBroadcast(intent);
	}

	private void sendPushState(Context context, boolean isPush) {
		// Intent actions are case-sensitive, so receivers must register this exact spelling with
		// the capital P.
		Intent intent = new Intent("com.torlato.health4Patient.IsPushRecevier");
		intent.putExtra("IsPush", isPush);
		context.sendBroadcast(intent);
	}
}
