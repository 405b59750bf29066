/*
 * Runs UploadFileService with all four clouds signed in and waits until every synchronize row has
 * an id from each cloud and is marked done. It then checks for the page file in each cloud's JPEGs
 * folder and that the history screen lists both pages.
 */
package com.garleDex;

import android.content.Intent;
import android.widget.ListView;

import com.studio.topscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upload service sends the queued pages to every signed-in cloud; the history lists them. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileServiceTest {
    @Rule
    public final Clouds clouds = new Clouds();

    /** Whether every queued row got the ids of the four clouds. */
    static boolean uploadedEverywhere(Clouds clouds) {
        // Returns false at the first row not yet finished; an empty table would pass, but
        // twoPageDocument inserts two rows.
        for (DataBaseDao row : clouds.app.getDateBaseUtil().getAll_Synchronize_table()) {
            if (row.getIsUpload_success() != 1 || row.getIsUpload() != 0 || row.getBoxId().isEmpty() || row.getDriveId().isEmpty()
                    || row.getDropboxId().isEmpty() || row.getOnedriveId().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void uploadsTheQueuedPagesToEachCloudAndTheHistoryListsThem() throws Exception {
        clouds.twoPageDocument("Invoice", 1000);
        ActivityController<BackupFileActivity> screen = clouds.openBackup();
        clouds.signInAll(screen);

        // as BaseActivity starts it on Android 8 to 11, from the screen in front
        clouds.app.setServiceActivity(screen.get());
        // Started directly with an explicit intent; startCommand runs one start of the service.
        Robolectric.buildService(UploadFileService.class, new Intent(clouds.app, UploadFileService.class)).create().startCommand(0, 1);
        Clouds.waitFor("the uploads", () -> uploadedEverywhere(clouds));
        for (String cloud : new String[]{"box", "googledrive", "dropbox", "onedrive"}) {
            // Only the second page's file is checked in each cloud.
            assertTrue(cloud, new File(clouds.folder(cloud), "TopScanner/JPEGs/Invoice_1001.jpg").isFile());
        }

        ListView history = Robolectric.buildActivity(UploadHistoryActivity.class).setup().get().findViewById(R.id.uploadhistory_listview);
        // One history entry for each of the two page rows.
        assertEquals(2, history.getAdapter().getCount());
    }
}
