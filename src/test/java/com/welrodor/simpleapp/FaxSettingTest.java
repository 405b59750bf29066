/*
 * Robolectric tests of the fax settings screen, which is reached by clicking settings on the fax
 * list and then building the activity that click starts. tap finds a preference's row in the
 * screen's PreferenceFragment list by identity, clicks it and runs the main looper. alarm() peeks
 * at the next alarm that Robolectric's AlarmManager holds, and at() builds the local times those
 * alarms are compared with. One test covers the daily check-in and video credits against a running
 * FaxServer. The other covers the sender page, the reminder switch and time, and what the reminder
 * alarm does when it fires.
 */
package com.welrodor.simpleapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_EarnedCreditPage;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.welrodor.simpleapp.notification.AlamrReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import faxserver.FaxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The fax settings, opened from the fax list, and the check-in reminder they arm. */
@RunWith(RobolectricTestRunner.class)
public class FaxSettingTest {
    /**
     * The same store that FaxSendTest.signIn writes; credits() reads the credit count from it.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);

    private Activity_FaxSetting openSettings() {
        Activity_FaxMain main = Robolectric.buildActivity(Activity_FaxMain.class).setup().get();
        main.findViewById(R.id.faxmian_settings).performClick();
        Activity_FaxSetting settings = Robolectric.buildActivity(Activity_FaxSetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets anything posted to the main thread while both screens were set up run before tap
        // looks for the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Taps the row of the preference with this key, as a finger would. */
    private static void tap(Activity_FaxSetting settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.linearlayout_fragment);
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Compares by identity, because the list's items are the Preference objects
            // themselves.
            if (list.getItemAtPosition(i) == preference) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row holds the preference, for example when it is not shown; the key
        // becomes the failure message.
        fail(key);
    }

    private int credits() {
        return preferences.getInt("currnetCredits_page", 0);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // peek does not remove the alarm, so calling this again returns it again unless the
        // schedule changes.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /**
     * Local time daysAhead days from now at hour:minute, with seconds and milliseconds zeroed. Run
     * on any day, at(1, 10, 0) gives 10:00:00.000 the next day.
     */
    private static long at(int daysAhead, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysAhead);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void checkInEarnsACreditOnceADayAndARewardedVideoOneMore() throws Exception {
        FaxSendTest.signIn(15);
        // Only this test needs the server; the finally block stops it even when an assertion
        // fails.
        FaxServer faxServer = FaxServer.start();
        try {
            int before = credits();
            Activity_FaxSetting settings = openSettings();
            assertEquals("opening the settings plays no video", before, credits());

            tap(settings, "setting_checkinearncredit");
            // Waits, running the main looper, until the screen has started an activity; peek
            // leaves that intent for getNextStartedActivity to take on the next line.
            FaxSendTest.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
            assertEquals(Activity_EarnedCreditPage.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            // A check-in gives one credit, stores today's date in US yyyy-MM-dd form, and arms the
            // next reminder for 10:00 tomorrow, compared in whole seconds.
            assertEquals(before + 1, credits());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), preferences.getString("currentDate", ""));
            assertEquals(at(1, 10, 0) / 1000, alarm().getTriggerAtMs() / 1000);

            // A second check-in on the same day finds today's date stored, shows the already-done
            // message and adds no credit.
            tap(settings, "setting_checkinearncredit");
            FaxSendTest.await(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.checkin_msg_textview) != null);
            assertEquals(app.getString(R.string.todayhasbeen),
                    ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.checkin_msg_textview)).getText().toString());
            assertEquals(before + 1, credits());

            // The rewarded video adds one more credit by the time tap returns, and a freshly built
            // fax list shows the total with a trailing space.
            tap(settings, "setting_watchvideoearncredit");
            assertEquals(before + 2, credits());
            Activity_FaxMain main = Robolectric.buildActivity(Activity_FaxMain.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals((before + 2) + " ", ((TextView) main.findViewById(R.id.main_credits_textview)).getText().toString());
        } finally {
            faxServer.stop();
        }
    }

    @Test
    public void senderInfoOpensAndTheReminderIsArmedForItsTimeAndItsAlarmPostsTheNotificationAndRearms() {
        Activity_FaxSetting settings = openSettings();
        tap(settings, "setting_sender");
        // Tapping the sender row starts Activity_SenderPage.
        assertEquals(Activity_SenderPage.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "setting_notifications_checkin");
        // The switch stores its state under its own preference key.
        assertTrue(preferences.getBoolean("setting_notifications_checkin", false));
        tap(settings, "setting_remindtime");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = dialog.findViewById(R.id.remindtime_timepicker);
        picker.setHour(8);
        picker.setMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hour is stored as two-digit text, so 8 becomes 08.
        assertEquals("08", preferences.getString("remind_hours", ""));
        // The next 08:05 is today if it is still ahead, otherwise tomorrow: a run at 07:00 expects
        // today's, a run at 09:00 tomorrow's. It is compared to the exact millisecond.
        long next = at(0, 8, 5) > System.currentTimeMillis() ? at(0, 8, 5) : at(1, 8, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertEquals(next, alarm.getTriggerAtMs());

        // Firing sends the alarm's intent, and the looper is then idled so that whatever the
        // intent triggers has run.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.checkinearnedcredits), shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity_FaxSetting.class.getName(), opens.getComponent().getClassName());
        // After firing, the reminder is armed again for 08:05 the next day, still aimed at
        // AlamrReceiver.
        assertEquals(at(1, 8, 5) / 1000, alarm().getTriggerAtMs() / 1000);
        assertEquals(AlamrReceiver.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
