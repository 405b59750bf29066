/*
 * Opens the Android 11 note from Activity_Main's options menu and checks its two paths: the former
 * one is TopScanner under the shared external storage root, and the current one is TopScanner
 * under the app's own external files directory.
 */
package com.renreria.tinyscanfree;

import android.widget.TextView;

import com.studio.topscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Android 11 note, opened from Main's menu, names the storage folder used before and the one used now. */
@RunWith(RobolectricTestRunner.class)
public class Android11TipsTest {

    @Test
    public void theNoteShowsTheOldAndTheNewFolder() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // The shadow records the intent that the menu click starts instead of launching it.
        shadowOf(main).clickMenuItem(R.id.main_menu_android11);
        // The note is built from that recorded intent, so it gets whatever extras Main put in it.
        Activity_android11Tips tips = Robolectric.buildActivity(Activity_android11Tips.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(android.os.Environment.getExternalStorageDirectory().getPath() + "/TopScanner",
                ((TextView) tips.findViewById(R.id.originalstoragedirectory_textview)).getText().toString());
        // getExternalFilesDir(null) is the app-specific external directory, which holds the
        // current folder.
        assertEquals(app.getExternalFilesDir(null).getPath() + "/TopScanner",
                ((TextView) tips.findViewById(R.id.curreentstoragedirectory_textview)).getText().toString());
    }
}
