/*
 * Drives backups end to end through the Clouds rule, where backedUp creates a two-page document,
 * signs in to all four clouds and runs the BackUpZIPFileService that the screen started. Each
 * cloud's TopScanner folder must then hold one ZIP with just the two pages. The first test then
 * ticks the originals box and backs up into a file the user picks, answering the create-document
 * request with a file URI inside the rule's temporary folder. The second test links one document
 * folder to a missing target and expects a failure notification and no TopScanner folder in any
 * cloud.
 */
package com.garleDex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** "Back up now" zips the documents into every signed-in cloud, or into a file the user picks. */
@RunWith(RobolectricTestRunner.class)
public class BackUpZIPFileServiceTest {
    /**
     * Each test gets its own temporary cloud folder and servers, cleared afterwards, so files left
     * by one test cannot satisfy another test's waits.
     */
    @Rule
    public final Clouds clouds = new Clouds();

    @Test
    public void backsUpToEachSignedInCloudAndToAPickedFile() throws Exception {
        // Each page is 1000 random bytes, and the same bytes are written to its hidden .original_
        // copy.
        BackupFileActivity backup = clouds.backedUp("Invoice", 1000);
        List<String> pages = Arrays.asList("TopScanner/Documents/Invoice/202401011200001000.jpg",
                "TopScanner/Documents/Invoice/202401011200001001.jpg");
        for (String cloud : new String[]{"box", "googledrive", "dropbox", "onedrive"}) {
            // entries returns file names sorted and skips directories, so the expected list must
            // be in sorted order; with the originals box left unticked, the .original_ copies are
            // not in the ZIP.
            assertEquals(cloud, pages, Clouds.entries(clouds.backupIn(cloud)));
        }
        // The empty default stands for "not recorded", so any stored value passes.
        assertNotEquals("", StorageUtils.getpreferences(backup).getString("lastbackups_date", ""));

        // with the originals, into a file the user picks
        backup.findViewById(R.id.backuporiginalfilebackup_checkbox).performClick();
        // With the originals box ticked, this second button asks for a destination, so the next
        // activity started for a result must be the create-document request.
        backup.findViewById(R.id.backupdata_backupnow_button1).performClick();
        ShadowActivity.IntentForResult create = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        File picked = new File(clouds.dir, "picked.zip");
        shadowOf(backup).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The screen starts the backup service again once it has the destination, and the test
        // runs that service itself, as the system would.
        clouds.runStartedBackup();
        // Both must hold: the picked file has bytes and the application no longer reports a backup
        // upload in progress.
        Clouds.waitFor("the backup file", () -> picked.length() > 0 && !clouds.app.getIs_uploadBackupFile());
        // In sorted order the dot-prefixed originals come first, because '.' sorts before any
        // digit.
        assertEquals(Arrays.asList("TopScanner/Documents/Invoice/.original_202401011200001000.jpg",
                "TopScanner/Documents/Invoice/.original_202401011200001001.jpg", pages.get(0), pages.get(1)), Clouds.entries(picked));
    }

    /** A folder that can't be listed (a link to one that is gone) fails the backup, and no cloud gets part of it. */
    @Test
    public void aFolderThatCannotBeListedFailsTheBackup() throws Exception {
        // The documents root is resolved the way the app resolves it, from its preferences, so the
        // link lands in the folder the backup walks.
        File documents = new File(StorageUtils.getpath_root_documents(clouds.app, clouds.app, StorageUtils.getpreferences(clouds.app)));
        documents.mkdirs();
        // Scans points at a path that is never created, so listing it fails.
        Files.createSymbolicLink(new File(documents, "Scans").toPath(), new File(clouds.dir, "gone").toPath());
        clouds.backedUp("Invoice", 1000);
        String failed = clouds.app.getString(R.string.backupfailed);
        NotificationManager notifications = clouds.app.getSystemService(NotificationManager.class);
        // Waits, running the main thread for up to 30 s, for a notification whose title is the
        // backupfailed text, instead of checking only once.
        Clouds.waitFor("the failure", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> failed.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        for (String cloud : new String[]{"box", "googledrive", "dropbox", "onedrive"}) {
            // Invoice itself is valid, so an absent TopScanner folder in every cloud shows that
            // the whole backup stopped, not just the Scans part.
            assertFalse(cloud, new File(clouds.folder(cloud), "TopScanner").exists());
        }
    }
}
