/*
 * Updates one badge TextView from unread-count broadcasts. The view is held directly, so the
 * receiver belongs to the screen that owns that view.
 */
package com.torlato.health4patient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * 未读消息数广播（com.torlato.health4patient.unread，int "unread"）：大于 0 显示角标数字，否则隐藏
 */
public class UnreadReceiver extends BroadcastReceiver {

	private TextView tvUnread;

	public UnreadReceiver(TextView tvUnread) {
		this.tvUnread = tvUnread;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0 and hides the badge.
		int unread = intent.getIntExtra("unread", 0);
		if (unread > 0) {
			tvUnread.setVisibility(View.VISIBLE);
			tvUnread.setText(unread + "");
		} else {
			tvUnread.setVisibility(View.GONE);
		}
	}
}
