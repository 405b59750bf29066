/*
 * Tests the backup screen set up by the Clouds rule. The first test signs in to all four clouds,
 * then signs each one out through its confirm dialog, checking the buttons, labels and is_signin_
 * preferences, both then and after a pause and resume. The restore tests back up one document and
 * then restore it from each cloud and from a picked file, and they count the documents a freshly
 * opened main screen shows. restoreFrom and finishRestore share the dialog steps, so each restore
 * waits for its success dialog and dismisses it before the next restore starts.
 */
package com.garleDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.Activity_MainTest;
import com.renreria.tinyscanfree.MainThread;
import com.studio.topscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backup screen signs in to the four clouds and out again, and restores from them. */
@RunWith(RobolectricTestRunner.class)
public class BackupFileActivityTest {
    /**
     * Each test gets its own temporary clouds and servers, removed afterwards.
     */
    @Rule
    public final Clouds clouds = new Clouds();

    /**
     * Used for labels and buttons alike, because Button extends TextView.
     */
    private static String text(BackupFileActivity backup, int id) {
        return ((TextView) backup.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInToEachCloudShowingTheAccountAndOutAgain() {
        // Opened from the main screen's menu, the way a user reaches it.
        ActivityController<BackupFileActivity> screen = clouds.openBackup();
        BackupFileActivity backup = screen.get();
        clouds.signInAll(screen);
        // OneDrive's label is not read here; signInAll already checks that its button reads sign
        // out.
        assertEquals(Clouds.ACCOUNT, text(backup, R.id.box_textview));
        assertEquals(Clouds.ACCOUNT, text(backup, R.id.googledrive_textview));
        assertEquals(Clouds.ACCOUNT, text(backup, R.id.dropbox_textview));
        SharedPreferences preferences = StorageUtils.getpreferences(backup);
        // The preference keys say googledriver, as the button ids do, while the cloud folders say
        // googledrive.
        for (String cloud : new String[]{"box", "googledriver", "dropbox", "onedrive"}) {
            assertTrue(cloud, preferences.getBoolean("is_signin_" + cloud, false));
        }

        // For each cloud: the button reads sign out, clicking it opens a confirm dialog, and its
        // positive button confirms.
        for (int button : new int[]{R.id.box_button, R.id.googledriver_button, R.id.dropbox_button, R.id.onedrive_button}) {
            assertEquals(backup.getString(R.string.signout), text(backup, button));
            backup.findViewById(button).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the pending main-thread work so that the button text has changed before it is
            // read.
            MainThread.idle();
            assertEquals(backup.getString(R.string.signin), ((Button) backup.findViewById(button)).getText().toString());
        }
        // Once signed out, the Dropbox label shows the service's name instead of the account.
        assertEquals(backup.getString(R.string.dropbox), text(backup, R.id.dropbox_textview));
        for (String cloud : new String[]{"box", "googledriver", "dropbox", "onedrive"}) {
            assertFalse(cloud, preferences.getBoolean("is_signin_" + cloud, true));
        }
        // signed out for good: coming back to the screen signs nobody in again
        screen.pause().resume();
        assertEquals(backup.getString(R.string.signin), text(backup, R.id.dropbox_button));
        assertEquals(backup.getString(R.string.signin), text(backup, R.id.googledriver_button));
    }

    /** The documents that the main screen shows, opened anew. */
    private static List<String> mainScreenDocuments() {
        // A newly set-up main activity loads the documents again, so the list reflects the
        // restore; sorting makes the result independent of the tiles' order.
        List<String> names = Activity_MainTest.tileNames(Robolectric.buildActivity(Activity_Main.class).setup().get());
        Collections.sort(names);
        return names;
    }

    /** Restores from the backup in a cloud: the user picks the cloud, then the backup in its list. */
    private static void restoreFrom(BackupFileActivity backup, int cloud) {
        // The restore button opens the list of accounts, and clickOnItem picks an account by its
        // position, so 0 to 3 select Box, Google Drive, Dropbox and OneDrive.
        backup.findViewById(R.id.backupdata_restore_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cloud);
        // The backups list comes in a new dialog only after the cloud has been queried, so this
        // waits until the latest dialog contains it.
        Clouds.waitFor("the backups in the cloud", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.backupdata_googledriverzipfile_listview) != null);
        ListView backups = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.backupdata_googledriverzipfile_listview);
        // Exactly one backup per cloud: the one made by backedUp.
        assertEquals(1, backups.getAdapter().getCount());
        // The restore icon lives inside the row's view, so the row is built from the adapter and
        // the icon clicked there.
        backups.getAdapter().getView(0, null, backups).findViewById(R.id.backup_file_restore_imageview).performClick();
        finishRestore(backup);
    }

    /** Confirms the restore when it replaces the documents, and waits until it is done. */
    private static void finishRestore(BackupFileActivity backup) {
        // Reads the value stored by the radio button clicked just before; only when it is 2 does a
        // confirm dialog come first.
        if (StorageUtils.getpreferences(backup).getInt("restore_document_setting_defulat", 1) == 2) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The restore counts as done only when the latest dialog's title is the restoresuccessful
        // text; dismissing that dialog keeps it from passing the next restore's wait.
        Clouds.waitFor("the restore", () -> backup.getString(R.string.restoresuccessful)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void restoresFromEachCloudAndFromAFileReplacingOrKeepingTheDocuments() throws Exception {
        // backupIn waits until each cloud holds its ZIP; the Box file is kept so it can serve the
        // picked-file restore later.
        BackupFileActivity backup = clouds.backedUp("Invoice", 1000);
        File zip = clouds.backupIn("box");
        for (String cloud : new String[]{"googledrive", "dropbox", "onedrive"}) {
            clouds.backupIn(cloud);
        }
        List<String> one = Collections.singletonList("Invoice");
        List<String> two = Arrays.asList("Invoice", "Invoice(1)");

        // the account list is in the order Box, Google Drive, Dropbox, OneDrive: Box and Dropbox replace the
        // documents on the phone, Google Drive and OneDrive keep them and add the restored ones
        int[] modes = {R.id.backupdata_restoreanddeleteall_radiobutton, R.id.backupdata_restoreandmergeall_radiobutton};
        // Traced: cloud 0 (Box, replace) leaves [Invoice], cloud 1 (Google Drive, merge) gives
        // [Invoice, Invoice(1)], cloud 2 (Dropbox, replace) is back to [Invoice], and cloud 3
        // (OneDrive, merge) gives two again.
        for (int cloud = 0; cloud < 4; cloud++) {
            backup.findViewById(modes[cloud % 2]).performClick();
            restoreFrom(backup, cloud);
            assertEquals(cloud % 2 == 0 ? one : two, mainScreenDocuments());
        }
        File restoredPage = new File(StorageUtils.getpath_root_documents(backup, clouds.app, StorageUtils.getpreferences(backup)),
                "Invoice(1)/202401011200001001.jpg");
        // Both files should hold the same 1000 random bytes, so equal lengths show that the merged
        // copy has the page's full content.
        assertEquals(new File(restoredPage.getParentFile().getParentFile(), "Invoice/202401011200001001.jpg").length(), restoredPage.length());

        // from a file the user picks (a document of the downloads provider)
        backup.findViewById(R.id.backupdata_restoreanddeleteall_radiobutton).performClick();
        backup.findViewById(R.id.backupdata_restore_button1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A content URI of the downloads documents provider; registerInputStream makes the
        // resolver serve the Box ZIP for it.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/1");
        shadowOf(backup.getContentResolver()).registerInputStream(picked, new FileInputStream(zip));
        shadowOf(backup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        finishRestore(backup);
        // Replace mode again, so only one document is left, although two existed after the
        // OneDrive merge.
        assertEquals(one, mainScreenDocuments());
    }

    @Test
    public void restoresFromAFileOnThePhoneReplacingTheDocuments() throws Exception {
        BackupFileActivity backup = clouds.backedUp("Invoice", 1000);
        File picked = new File(clouds.dir, "picked.zip");
        // The copy lives outside the app's folders, in the rule's temporary folder.
        Files.copy(clouds.backupIn("box").toPath(), picked.toPath());
        File downloaded = new File(StorageUtils.getpath_root_downloads(backup, clouds.app, StorageUtils.getpreferences(backup)), "TopScanner_backup.zip");
        // Waits until the ZIP the backup wrote to the downloads folder is gone, so that file is
        // not there when the restore runs.
        Clouds.waitFor("the backup's own zip to go", () -> !downloaded.exists());

        // a file the picker hands over by its path
        backup.findViewById(R.id.backupdata_restoreanddeleteall_radiobutton).performClick();
        backup.findViewById(R.id.backupdata_restore_button1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(backup).getNextStartedActivityForResult();
        // A file URI rather than a content URI, so the screen has to open the ZIP by its path.
        shadowOf(backup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        finishRestore(backup);
        assertEquals(Collections.singletonList("Invoice"), mainScreenDocuments());
    }
}
