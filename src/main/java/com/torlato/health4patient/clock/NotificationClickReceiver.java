/*
 * Handles a tap on a reminder notification. When the app is not in the foreground, it starts the
 * app's launch activity. When the app is in the foreground, it cancels the tapped notification
 * using the id carried in the intent, and does nothing if no id is present.
 */
package com.torlato.health4patient.clock;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlato.health4patient.utils.Utility;

/**
 * 处理通知栏点击事件
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTICATION_CLICK = "com.torlato.health4patient.NOTICATION_CLICK";

    public static final String EXTRA_NOTIFICATION_ID = "NotificationId";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Utility.isRunningInForeground(context)) {
            Intent LaunchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(LaunchIntent);
        } else {//前台运行
            // -1 marks a missing id, since AlarmReceiver puts a real one on each tap intent. A
            // notification whose real id was -1 would not be cancelled here.
            int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
            if (notificationId != -1) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notificationId);
            }
        }
    }

}
