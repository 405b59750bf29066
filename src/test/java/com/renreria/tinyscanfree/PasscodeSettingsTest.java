/*
 * Tests the passcode settings screen end to end under Robolectric. Each test opens Activity_Main,
 * picks the passcode menu item, and builds Activity_ChangePass from the intent Main recorded. It
 * then calls type repeatedly: type taps a row, fills in the screen that row starts for a result,
 * and hands that screen's result code back. The assertions read the isSetPass and passcode
 * preferences and the label of the on/off row. Because each call builds on the state the previous
 * one left, steps must keep their order: on, then change, then off.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Passcode settings, opened from Main's menu: Activity_ChangePass and the screens it starts for a result. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeSettingsTest {
    /**
     * Field initialisers run for each test instance, so each test gets the application Robolectric
     * created for it and preferences read from that application.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);

    /**
     * Main is set up before its menu is clicked, so the click has a resumed activity to start
     * from. The settings screen is built from the exact intent Main recorded, so any extras Main
     * adds reach Activity_ChangePass. The controller is returned already set up.
     */
    private ActivityController<Activity_ChangePass> openSettings() {
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_menu_passcode);
        return Robolectric.buildActivity(Activity_ChangePass.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Taps a row, types into the screen it opens (a null field is left empty), presses OK and hands the result back. */
    @SuppressWarnings("unchecked")
    private void type(Activity_ChangePass settings, int row, String current, String passcode, String again) throws Exception {
        settings.findViewById(row).performClick();
        // This takes the request the row's click recorded; if the row started nothing for a
        // result, the value is null and the next line throws.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The screen's class is looked up by the name in the intent's component, so type works for
        // whichever screen a row opens; this unchecked cast is why the method carries
        // @SuppressWarnings.
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        ((EditText) screen.findViewById(R.id.setpass_old)).setText(current);
        ((EditText) screen.findViewById(R.id.setpass_new)).setText(passcode);
        ((EditText) screen.findViewById(R.id.setpass_confirm)).setText(again);
        // OK is expected to set the screen's result code, which the shadow reports on the next
        // line.
        screen.findViewById(R.id.setpass_ok).performClick();
        // Passing back the same intent lets the shadow match the pending request and deliver that
        // code, with no data, to the settings screen's onActivityResult.
        shadowOf(settings).receiveResult(intent, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void onThenChangedThenOff() throws Exception {
        Activity_ChangePass settings = openSettings().get();
        // Row 2 with no current passcode turns the passcode on; the new and repeated fields match.
        type(settings, R.id.changepass_layout2, null, "1234", "1234");
        assertTrue(preferences.getBoolean("isSetPass", false));
        assertEquals(app.getString(R.string.turnpasscodeoff), ((TextView) settings.findViewById(R.id.changepass_turn)).getText().toString());

        // Row 3 changes the passcode and is given the current one first.
        type(settings, R.id.changepass_layout3, "1234", "5678", "5678");
        assertEquals("5678", preferences.getString("passcode", null));

        // Turning off goes through row 2 again, this time with only the current passcode typed.
        type(settings, R.id.changepass_layout2, "5678", null, null);
        assertFalse(preferences.getBoolean("isSetPass", true));
        assertEquals(app.getString(R.string.turnpasscodeon), ((TextView) settings.findViewById(R.id.changepass_turn)).getText().toString());
    }

    @Test
    public void aWrongOrUnrepeatedPasscodeChangesNothing() throws Exception {
        Activity_ChangePass settings = openSettings().get();
        // The repeat differs in its last two digits, so the flag must stay unset before the real
        // setup on the next line.
        type(settings, R.id.changepass_layout2, null, "1234", "1243");
        assertFalse(preferences.getBoolean("isSetPass", false));
        type(settings, R.id.changepass_layout2, null, "1234", "1234");

        // A wrong current passcode must leave the stored one as it was.
        type(settings, R.id.changepass_layout3, "0000", "5678", "5678");
        assertEquals("1234", preferences.getString("passcode", null));
        // Turning off with the same wrong passcode must leave both the flag and the stored
        // passcode untouched.
        type(settings, R.id.changepass_layout2, "0000", null, null);
        assertTrue(preferences.getBoolean("isSetPass", false));
        assertEquals("1234", preferences.getString("passcode", null));
    }
}
