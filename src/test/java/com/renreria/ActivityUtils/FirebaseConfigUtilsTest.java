/*
 * Seeds main_exsit_app_chayeads with true, starts Main and drains the main looper so the config
 * fetch can complete. It then expects false to be stored in that preference.
 */
package com.renreria.ActivityUtils;

import android.content.SharedPreferences;
import android.os.Looper;

import com.renreria.tinyscanfree.Activity_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Main fetches remote config at start and stores main_exsit_app_chayeads, from res/xml/remote_config_defaults.xml. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigUtilsTest {

    @Test
    public void theStartStoresTheDefaultFlag() {
        SharedPreferences preferences = StorageUtils.getpreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so true is in place before Main starts; getBoolean's
        // fallback of true below makes a missing key fail the check as well.
        preferences.edit().putBoolean(FirebaseConfigUtils.main_exsit_app_chayeads, true).commit();
        Robolectric.buildActivity(Activity_Main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preferences.getBoolean(FirebaseConfigUtils.main_exsit_app_chayeads, true));
    }
}
