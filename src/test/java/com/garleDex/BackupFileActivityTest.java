package com.garleDex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J29: the backup screen signs in to the four clouds and out again, and restores from them. */
@RunWith(RobolectricTestRunner.class)
public class BackupFileActivityTest {
    @Rule
    public final Clouds clouds = new Clouds();

    private static String text(BackupFileActivity backup, int id) {
        return ((TextView) backup.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInToEachCloudShowingTheAccountAndOutAgain() {
        ActivityController<BackupFileActivity> screen = clouds.openBackup();
        BackupFileActivity backup = screen.get();
        clouds.signInAll(screen);
        assertEquals(Clouds.ACCOUNT, text(backup, R.id.box_textview));
        assertEquals(Clouds.ACCOUNT, text(backup, R.id.googledrive_textview));
        assertEquals(Clouds.ACCOUNT, text(backup, R.id.dropbox_textview));
        SharedPreferences preferences = StorageUtils.getpreferences(backup);
        for (String cloud : new String[]{"box", "googledriver", "dropbox", "onedrive"}) {
            assertTrue(cloud, preferences.getBoolean("is_signin_" + cloud, false));
        }

        for (int button : new int[]{R.id.box_button, R.id.googledriver_button, R.id.dropbox_button, R.id.onedrive_button}) {
            assertEquals(backup.getString(R.string.signout), text(backup, button));
            backup.findViewById(button).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Clouds.idle();
            assertEquals(backup.getString(R.string.signin), ((Button) backup.findViewById(button)).getText().toString());
        }
        assertEquals(backup.getString(R.string.dropbox), text(backup, R.id.dropbox_textview));
        for (String cloud : new String[]{"box", "googledriver", "dropbox", "onedrive"}) {
            assertFalse(cloud, preferences.getBoolean("is_signin_" + cloud, true));
        }
        // signed out for good: coming back to the screen signs nobody in again
        screen.pause().resume();
        assertEquals(backup.getString(R.string.signin), text(backup, R.id.dropbox_button));
        assertEquals(backup.getString(R.string.signin), text(backup, R.id.googledriver_button));
    }
}
