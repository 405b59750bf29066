/*
 * Tests that a Home press, sent as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" while
 * Activity_Main is running, enqueues upload work, and checks what holds that work back. setUp
 * installs a WorkManager that runs everything inline, turns auto-upload on with a Drive sign-in
 * flag, queues one PDF row and starts the activity so its receiver is registered. Each test then
 * changes a preference or the subscription flag, presses Home and counts the work items tagged
 * with UploadFileWorker's class name. tearDown closes the WorkManager database and clears the
 * delegate, so each test starts with no work.
 */
package com.renreria.tinyscanfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.garleDex.DataBaseDao;
import com.garleDex.UploadFileWorker;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A Home press starts the auto-upload of queued files (BaseActivity's receiver). */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadTriggerTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);
    private WorkManagerImpl workManager;

    @Before
    public void setUp() {
        // Running tasks on the calling thread means enqueued work is stored before uploads()
        // queries it.
        Executor direct = Runnable::run;
        workManager = new WorkManagerImpl(app, new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build(),
                new WorkManagerTaskExecutor(direct), true);
        // From here on, WorkManager.getInstance returns this instance.
        WorkManagerImpl.setDelegate(workManager);
        // The tests show that autoupload_onoff 1 means on and 2 off, and that uploadover_netwoke 1
        // is Wi-Fi only. commit writes synchronously, so the receiver reads these values.
        preferences.edit().putInt("autoupload_onoff", 1).putInt("uploadover_netwoke", 2)
                .putBoolean("is_signin_googledriver", true).commit();
        DataBaseDao pdf = new DataBaseDao();
        pdf.setDocumentName("Doc");
        pdf.setFilepath("/s/Doc/Doc.pdf");
        // Marks the row as waiting for upload; its .pdf path matches file type 2 but not type 1.
        pdf.setIsUpload(1);
        app.getDateBaseUtil().insert_Synchronize_table(pdf);
        // The activity must be running for its receiver to get the Home broadcast.
        Robolectric.buildActivity(Activity_Main.class).setup();
    }

    @After
    public void tearDown() {
        workManager.getWorkDatabase().close();
        WorkManagerImpl.setDelegate(null);
    }

    private void pressHome() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Idling the main looper delivers the broadcast before the work is counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int uploads() throws Exception {
        // By default, WorkManager tags each request with its worker's class name; get() waits for
        // the query result.
        return WorkManager.getInstance(app).getWorkInfosByTag(UploadFileWorker.class.getName()).get().size();
    }

    @Test
    public void onlyQueuedFilesOfTheChosenTypeStartAnUpload() throws Exception {
        app.setIsBuyGoogleAds(true);
        // With type 1 only JPEG files count, so the single PDF row starts nothing; switching to 2
        // picks it up.
        preferences.edit().putInt("autoupload_filetype", 1).commit();
        pressHome();
        assertEquals("no JPEG is queued", 0, uploads());
        preferences.edit().putInt("autoupload_filetype", 2).commit();
        pressHome();
        assertEquals(1, uploads());
    }

    @Test
    public void uploadsStartAtMostOnceInTenMinutes() throws Exception {
        app.setIsBuyGoogleAds(true);
        pressHome();
        pressHome();
        assertEquals(1, uploads());
        // Moves the last start time 11 minutes back: 660000 ms is more than the ten-minute gap of
        // 600000 ms, so the next press enqueues again.
        preferences.edit().putLong("is_startservice_time_or_end", System.currentTimeMillis() - 11 * 60 * 1000).commit();
        pressHome();
        assertEquals(2, uploads());
    }

    @Test
    public void withoutASubscriptionNothingUploadsAndALeftOverPlanSwitchesItOff() throws Exception {
        // Without setIsBuyGoogleAds(true) the press starts nothing, but the setting stays on.
        pressHome();
        assertEquals(1, preferences.getInt("autoupload_onoff", 2));
        // Once a plan id is stored, the next unsubscribed press switches auto-upload off and shows
        // the toast.
        preferences.edit().putString("GOOGLE_IAP_subscriptionplan", "topscanner_20181227_3").commit();
        pressHome();
        assertEquals(2, preferences.getInt("autoupload_onoff", 1));
        assertEquals(app.getString(R.string.currentsubnotuploadfailed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, uploads());
    }

    @Test
    public void aWiFiOnlyUploadWaitsOnAPhoneWithoutWiFi() throws Exception {
        app.setIsBuyGoogleAds(true);
        preferences.edit().putInt("uploadover_netwoke", 1).commit();
        // A null Wi-Fi network info makes the device report no Wi-Fi, so a Wi-Fi-only upload is
        // not enqueued.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        pressHome();
        assertEquals(0, uploads());
    }
}
