/*
 * Schedules reminders through AlarmManager using a single broadcast PendingIntent with a fixed
 * action and request code 0, so at most one reminder is pending at a time. enableAlert replaces
 * that pending reminder with the given bean and its time. setNextAlarm reads the user's next
 * reminder from the database and either arms it or cancels the pending one. AlarmReceiver calls
 * back into this class after each firing.
 */
package com.torlato.health4patient.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torlato.HealthBase.utils.LogTool;
import com.torlato.health4patient.bean.AlarmBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;

public class Alarms {
    private static LogTool log = new LogTool(Alarms.class);
    public static final String ALARM_ALERT_ACTION = "com.torlato.health4Patient.ALARM_ALERT";

    public static void enableAlert(Context context, AlarmBean bean) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.putExtra("bean", bean);
        // FLAG_CANCEL_CURRENT drops the old PendingIntent so the new bean extra is delivered
        // instead of a stale one. Because the action and request code are fixed, this also
        // replaces any reminder scheduled earlier.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. A time already in the
        // past fires right away.
        am.set(AlarmManager.RTC_WAKEUP, bean.getMillisecond(), sender);
    }

    /**
     * 返回下一个alarm
     */
    public static AlarmBean getNextAlarm(DatabaseMannger databaseMannger, String userId) {
        return databaseMannger.selectNextAlarms(userId);
    }

    /**
     * Arms the user's next enabled reminder, or cancels the pending one when none is left.
     */
    public static void setNextAlarm(Context context, DatabaseMannger databaseMannger, String userId) {
        AlarmBean bean = getNextAlarm(databaseMannger, userId);
        if (bean != null) {
            enableAlert(context, bean);
        } else {
            cancelAlarm(context);
        }
    }

    public static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        // Extras are ignored when matching, so the same action and request code find the
        // PendingIntent made by enableAlert, and cancelling it removes the pending reminder.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(sender);
    }
}
