/*
 * Drives auto-upload from start to finish. A document is queued and every cloud is signed in on
 * the backup screen, then Box is signed out. Auto-upload is switched on from Main's menu, and a
 * Home-key broadcast starts work on the WorkManager built here, which runs tasks on the calling
 * thread. The test polls the sync table until each row reports success with Drive, Dropbox and
 * OneDrive ids, checks that Box's id stayed empty, and follows Box's notification through the
 * auto-upload screen to the backup screen. setUp installs that WorkManager for the process and
 * tearDown closes its database and clears it, so each test gets a fresh one.
 */
package com.garleDex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.box.androidsdk.content.models.BoxSession;
import com.renreria.tinyscanfree.Activity_Main;
import com.studio.topscanner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-upload on a Home press, by the upload worker (Android 12 and later): the queued pages
 * go to the signed-in clouds; a cloud whose sign-in has expired posts a notification that leads to
 * the auto-upload screen, and from there to the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileWorkerTest {
    /**
     * Shared fixture; clouds.app is the application the WorkManager, the broadcasts and every
     * assertion use.
     */
    @Rule
    public final Clouds clouds = new Clouds();
    private WorkManagerImpl workManager;

    @Before
    public void setUp() {
        // Runs each task on the calling thread; used for both executors and the task executor, so
        // enqueued work runs inline on the test thread.
        Executor direct = Runnable::run;
        // this process is the app's main one
        workManager = new WorkManagerImpl(clouds.app, new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct)
                .setDefaultProcessName(android.app.Application.getProcessName()).build(),
                new WorkManagerTaskExecutor(direct), true);
        // Makes WorkManagerImpl.getInstance return this instance, so work the app enqueues lands
        // here; tearDown resets it to null.
        WorkManagerImpl.setDelegate(workManager);
    }

    @After
    public void tearDown() {
        // Closes the Room database this instance opened, before the delegate is cleared so no
        // later call reaches a closed instance.
        workManager.getWorkDatabase().close();
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void aHomePressUploadsTheQueuedPagesAndAnExpiredSignInLeadsToTheSignIn() throws Exception {
        clouds.twoPageDocument("Invoice", 1000);
        ActivityController<BackupFileActivity> screen = clouds.openBackup();
        clouds.signInAll(screen);
        // Logging Box out after all clouds are signed in means Box alone should fail with an
        // expired sign-in while the others upload.
        new BoxSession(clouds.app).logout();

        // a subscriber turns auto-upload on, for all files, over any network
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // Set before the menu click so the flag is already true when Main handles the auto-upload
        // item.
        clouds.app.setIsBuyGoogleAds(true);
        shadowOf(main).clickMenuItem(R.id.main_menu_autoupload);
        AutoUploadActivity autoUpload = Robolectric.buildActivity(AutoUploadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        autoUpload.findViewById(R.id.autoupload_switch).performClick();
        autoUpload.findViewById(R.id.autoupload_filetype_all).performClick();
        autoUpload.findViewById(R.id.autoupload_network_any).performClick();

        // The broadcast Android sends on a Home press, ACTION_CLOSE_SYSTEM_DIALOGS with reason
        // "homekey", which is the trigger the class comment describes.
        clouds.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Drains the main looper so the broadcast reaches its receivers before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Done only when every sync row has status 1 and non-empty Drive, Dropbox and OneDrive
        // ids; an empty table would pass at once.
        Clouds.waitFor("the uploads", () -> {
            for (DataBaseDao row : clouds.app.getDateBaseUtil().getAll_Synchronize_table()) {
                if (row.getIsUpload_success() != 1 || row.getDriveId().isEmpty() || row.getDropboxId().isEmpty() || row.getOnedriveId().isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        // Box was logged out, so each row's Box id must still be the empty string.
        for (DataBaseDao row : clouds.app.getDateBaseUtil().getAll_Synchronize_table()) {
            assertEquals("Box's sign-in has expired", "", row.getBoxId());
        }

        // If several notifications carry the Box title, the last one in the list is kept.
        Notification expired = null;
        for (Notification notification : shadowOf(clouds.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (clouds.app.getString(R.string.box).equals(shadowOf(notification).getContentTitle().toString())) {
                expired = notification;
            }
        }
        assertNotNull(expired);
        assertEquals(clouds.app.getString(R.string.accountverificationexpired), shadowOf(expired).getContentText().toString());
        // getSavedIntent reads the Intent the PendingIntent wraps without sending it, so the
        // screen is then built from it by hand.
        Intent opened = shadowOf(expired.contentIntent).getSavedIntent();
        assertEquals(AutoUploadActivity.class.getName(), opened.getComponent().getClassName());
        AutoUploadActivity signIn = Robolectric.buildActivity(AutoUploadActivity.class, opened).setup().get();
        signIn.findViewById(R.id.autoupload_accounts).performClick();
        // The accounts entry on that screen must start the backup screen, where the sign-in
        // happens.
        assertEquals(BackupFileActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }
}
