package com.garleDex;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.garleDex.dropbox.DropboxClientFactory;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.MainThread;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.talnevan.entity.Document_DataBaseDao;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import replacement.DriveServer;
import replacement.DropboxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four clouds on this machine for a test: Box and OneDrive are stand-ins keeping their files in
 * folders, Dropbox and Google Drive replacement servers; all of them under one temporary folder (the
 * setting topscanner.cloud.dir). Signs in on the backup screen as a user does; for Google, whose
 * sign-in screen is Play services', the test answers as Play services would for the local account.
 */
public class Clouds extends ExternalResource {
    public static final String ACCOUNT = "test@localhost";
    public final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    public File dir;
    private DropboxServer dropbox;
    private DriveServer drive;

    @Override
    protected void before() throws Exception {
        dir = Files.createTempDirectory("cloud").toFile();
        System.setProperty("topscanner.cloud.dir", dir.getPath());
        dropbox = new DropboxServer();
        drive = new DriveServer();
        // no account is signed in yet (the SDKs keep theirs in static fields)
        DropboxClientFactory.clearClient();
        AuthActivity.result = null;
        zbn.zbc(app).zbd();
        // the phone's shared storage, with 4 GB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // on Wi-Fi (backups and restores go over Wi-Fi only unless the user allows mobile data)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    @Override
    protected void after() {
        dropbox.stop();
        drive.stop();
        System.clearProperty("topscanner.cloud.dir");
        try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        } catch (java.io.IOException ignored) {
        }
    }

    /** A cloud's folder (box, onedrive, dropbox or googledrive). */
    public File folder(String cloud) {
        return new File(dir, cloud);
    }

    /** A document of two pages, each with its original, as the scanning screens save it. */
    public File twoPageDocument(String name, int pageBytes) throws Exception {
        File folder = new File(StorageUtils.getpath_root_documents(app, app, StorageUtils.getpreferences(app)), name);
        folder.mkdirs();
        Document_DataBaseDao document = new Document_DataBaseDao();
        document.setDocument_id(Utils.getUUID());
        document.setDocumentName(name);
        document.setDocment_path(folder.getPath());
        document.setParents_id(Utils.main_parent_id);
        document.setCurrent_path_id(Utils.main_parent_id + "/" + document.getDocument_id());
        app.getDateBaseUtil().insert_app_Document_table(document);
        for (String page : new String[]{"202401011200001000.jpg", "202401011200001001.jpg"}) {
            byte[] bytes = new byte[pageBytes];
            new java.util.Random(page.hashCode()).nextBytes(bytes);
            Files.write(new File(folder, page).toPath(), bytes);
            Files.write(new File(folder, ".original_" + page).toPath(), bytes);
            DataBaseDao row = new DataBaseDao(0, name, new File(folder, page).getPath(), 1, 0, "", "", "", "", "", "", 0, "");
            row.setParents_id(document.getDocument_id());
            app.getDateBaseUtil().insert_Synchronize_table(row);
        }
        return folder;
    }

    /** The backup screen, opened from the main screen's menu. */
    public ActivityController<BackupFileActivity> openBackup() {
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_menu_backup);
        return Robolectric.buildActivity(BackupFileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Signs in to Box, Google Drive, Dropbox and OneDrive on the backup screen. */
    public void signInAll(ActivityController<BackupFileActivity> screen) {
        BackupFileActivity backup = screen.get();
        backup.findViewById(R.id.box_button).performClick();
        MainThread.idle();

        backup.findViewById(R.id.googledriver_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(backup).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(ACCOUNT, "com.google"));
        // Play services' sign-in screen keeps the account as the signed-in one (play-services-auth's zbn)
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        shadowOf(backup).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        backup.findViewById(R.id.dropbox_button).performClick();
        Activity dropboxSignIn = Robolectric.buildActivity(AuthActivity.class, shadowOf(backup).getNextStartedActivity()).setup().get();
        waitFor("the Dropbox sign-in", dropboxSignIn::isFinishing);
        screen.pause().resume();
        waitFor("the Dropbox account", () -> ACCOUNT.equals(((TextView) backup.findViewById(R.id.dropbox_textview)).getText().toString()));

        backup.findViewById(R.id.onedrive_button).performClick();
        MainThread.idle();
        assertTrue(((Button) backup.findViewById(R.id.onedrive_button)).getText().toString().equals(backup.getString(R.string.signout)));
    }

    /** The backup screen, signed in to the four clouds, after "Back up now" of a two-page document. */
    public BackupFileActivity backedUp(String document, int pageBytes) throws Exception {
        twoPageDocument(document, pageBytes);
        ActivityController<BackupFileActivity> screen = openBackup();
        signInAll(screen);
        screen.get().findViewById(R.id.backupdata_backupnow_button).performClick();
        runStartedBackup();
        return screen.get();
    }

    /** Runs the backup service that the screen started, as the system would. */
    public void runStartedBackup() {
        Clouds.waitFor("the backup to start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackUpZIPFileService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackUpZIPFileService.class, started).create().startCommand(0, 1);
    }

    /** The backup ZIP in a cloud's TopScanner folder, once it is there. */
    public File backupIn(String cloud) {
        File folder = new File(folder(cloud), "TopScanner");
        Clouds.waitFor("the backup in " + cloud, () -> {
            String[] names = folder.list();
            return names != null && names.length == 1 && names[0].startsWith("TopScanner_backup ");
        });
        return folder.listFiles()[0];
    }

    /** The files in a ZIP. */
    public static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Runs the main thread until done holds (at most 30 s). */
    public static void waitFor(String what, BooleanSupplier done) {
        MainThread.waitFor(what, 30_000, done);
    }
}
