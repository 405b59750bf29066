/*
 * Tests that a set passcode locks the app on a first start and on a return after Home, but not on
 * a plain pause and resume. The lock screen then stays open until the stored passcode is entered.
 */
package com.renreria.tinyscanfree;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity_Main locks the app with Activity_HomeBack when it starts, BaseActivity when the user comes back after Home. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

    @Test
    public void aStartAndAReturnAfterHomeLockUntilTheRightPasscode() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the passcode settings are in place before Activity_Main
        // is created.
        StorageUtils.getpreferences(app).edit().putBoolean("isSetPass", true).putString("passcode", "1234").commit();
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class).setup();
        assertEquals(Activity_HomeBack.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        main.pause().resume();
        // Without the Home broadcast, a pause and resume must start nothing.
        assertNull("no lock without a Home press", shadowOf(main.get()).getNextStartedActivity());

        // Idling the main looper delivers this broadcast before the activity cycles through stop
        // and restart.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop().restart().start().resume();
        Intent lock = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Activity_HomeBack.class.getName(), lock.getComponent().getClassName());

        Activity_HomeBack homeBack = Robolectric.buildActivity(Activity_HomeBack.class, lock).setup().get();
        EditText passcode = homeBack.findViewById(R.id.homeback_edittext);
        passcode.setText("4321");
        homeBack.findViewById(R.id.homeback_ok).performClick();
        // With a wrong code entered, neither OK nor Back may finish the lock screen.
        homeBack.onBackPressed();
        assertFalse(homeBack.isFinishing());
        passcode.setText("1234");
        homeBack.findViewById(R.id.homeback_ok).performClick();
        assertTrue(homeBack.isFinishing());
    }
}
