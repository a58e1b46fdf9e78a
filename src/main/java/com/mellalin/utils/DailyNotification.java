/*
 * Schedules a daily broadcast at 06:00 local time through AlarmManager and, on receipt, posts a
 * notification that opens MainActivity. registerAlarm and removeAlarm build the same
 * PendingIntent, with the same action and request code 25281, which is what lets cancel match the
 * registered alarm. onReceive also registers the alarm again whenever either notification
 * preference is on.
 */
package com.mellalin.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mellalin.MainActivity;
import com.mellalin.R;

import java.util.Calendar;

public class DailyNotification extends BroadcastReceiver
{

    public static void registerAlarm(Context context)
    {
        Calendar calendar = Calendar.getInstance();
        // From 06:00 onward today's slot has passed, so the first alarm moves to tomorrow: at
        // 14:30 it lands on 06:00 the next day, at 05:10 on 06:00 today.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 6)
        {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent("com.mellalin.DAILY_NOTIFICATION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 25281, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so a due alarm is delivered when the device next wakes; it
        // then repeats every day.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void removeAlarm(Context context)
    {
        Intent intent = new Intent("com.mellalin.DAILY_NOTIFICATION");
        // Must match the intent and request code in registerAlarm, or cancel removes nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 25281, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private void showNotification(Context context)
    {
        Notification notification = new Notification(R.drawable.ic_stat_icone, context.getString(R.string.app_name), System.currentTimeMillis());
        // close the notification once it is tapped
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // open MainActivity when it is tapped
        PendingIntent pendingIntent
                = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        // add the title and text of the notification
        notification.setLatestEventInfo(context, context.getString(R.string.app_name),
                context.getString(R.string.entrerPoids), pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Other actions skip the notification but still reach the preference check below.
        if (intent.getAction().equals("com.mellalin.DAILY_NOTIFICATION"))
        {
            showNotification(context);
        }

        // Checks both keys, so the alarm is registered again if either is true.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_notification_checkbox", false)
                || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_notification_switch", false))
        {
            registerAlarm(context);
        }
    }
}
