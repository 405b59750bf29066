/*
 * Posts a daily check-in reminder and re-arms it for the next day. When a broadcast with action
 * "shownotification" arrives, a notification is shown only if the "setting_notifications_checkin"
 * preference is on. Either way, the next reminder time (tomorrow at the stored hour and minute) is
 * computed and saved, and Utils.setAlamrDateTime is then called with the context.
 */
package com.welrodor.simpleapp.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.welrodor.simpleapp.Activity_FaxSetting;
import com.welrodor.utils.Utils;
import com.karumi.dexter.R;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;

import java.util.Calendar;

public class AlamrReceiver extends BroadcastReceiver {
    private SharedPreferences preferences;
    private MyApplication myApplication;
    private SharedPreferences.Editor editor;
    /**
     * Serves as both the PendingIntent request code and the notification id, so a tap intent and
     * its notification are paired.
     */
    private int notificationId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();
        myApplication = MyApplication.getApplication(context);
        // Any other action does nothing; the editor is opened but nothing is written.
        if (intent.getAction().equals("shownotification")) {
            if (preferences.getBoolean("setting_notifications_checkin", false)) {
                pendingIntentButton(context, context.getResources().getString(R.string.app_name),
                        context.getResources().getString(com.studio.topscanner.R.string.checkinearnedcredits));
            }
            // Schedule the next reminder for tomorrow at the configured time
            Calendar calendar = Calendar.getInstance();
            // Adds 86,400,000 ms (one day), so a broadcast at 09:30 on the 5th moves the date to
            // the 6th before the time fields are replaced.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 1000 * 60 * 60 * 24);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH);
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.set(Calendar.YEAR, mYear);
            calendar.set(Calendar.MONTH, mMonth);
            calendar.set(Calendar.DAY_OF_MONTH, mDay);
            // Hour and minute are stored as strings, defaulting to 10:00; a non-numeric value
            // makes Integer.valueOf throw NumberFormatException.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(preferences.getString("remind_hours", "10")));
            calendar.set(Calendar.MINUTE, Integer.valueOf(preferences.getString("remind_minutes", "00")));
            calendar.set(Calendar.SECOND, 0);

            // The time is saved as a decimal string of epoch milliseconds, and commit writes it
            // synchronously before Utils.setAlamrDateTime runs.
            editor.putString("enrncredits_notification_time", calendar.getTimeInMillis() + "");
            editor.commit();
            Utils.setAlamrDateTime(context);
        }
    }

    public void pendingIntentButton(Context context, String title, String msg) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, Activity_FaxSetting.class);
        intent.setAction("shownotification_setting");

        // Tapping opens Activity_FaxSetting with action "shownotification_setting";
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, and FLAG_IMMUTABLE gives it the
        // explicit mutability flag newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ONE_NAME = "SimpleScannerpro";
        // "SimpleScannerpro" is passed as the notification channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ONE_NAME);
        notificationBuilder = notificationBuilder.setTicker(context.getResources().getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(com.studio.topscanner.R.drawable.fax_notifaction_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.studio.topscanner.R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
        // Advancing the id means a later call from this instance posts a new notification instead
        // of replacing this one.
        notificationId++;
    }
}
