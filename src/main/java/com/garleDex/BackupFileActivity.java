/*
 * Runs the backup and restore screen for Box, Google Drive, Dropbox, OneDrive and local zip files.
 * It signs accounts in and out, starts BackUpZIPFileService for a backup, and restores from a
 * chosen zip. Click handlers check connectivity and the Wi-Fi-only preference, then move network
 * and file work onto threads, executors or SDK callbacks. Those workers report back by posting
 * numbered messages to mHandler, whose switch drives the two progress dialogs, toasts, file-list
 * dialogs and the unzip step. Each restore path writes one fixed zip in root_downloads;
 * UnzipRestoreMethod then merges it (mode 1) or clears local files and tables first (mode 2).
 */
package com.garleDex;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obrevio.tools.Android11PermissionsUtils;
import com.obrevio.tools.FileOperator;
import com.obrevio.tools.SDCardScanner;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.dropbox.DropboxClientFactory;
import com.garleDex.dropbox.GetCurrentAccountTask;
import com.garleDex.onedriver.DefaultCallback;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Implements View.OnClickListener so one onClick switch, keyed on view id, serves the four service
 * buttons and both backup/restore button pairs. Only the notification-settings button registers
 * its own anonymous listener. The checkboxes and the radio group use checked-change listeners that
 * write straight to preferences.
 */
public class BackupFileActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the ACTION_CREATE_DOCUMENT picker started by createFile; onActivityResult
     * routes this code to alterDocument with the chosen Uri. It must stay different from request
     * code 1 (Google sign-in) and 13 (zip picker). The handler's message 43 belongs to a separate
     * numbering and has no link to this value.
     */
    private static final int WRITE_REQUEST_CODE = 43;
    /**
     * Same object as this. Anonymous listeners and the adapters use it as their Context and for
     * isFinishing checks before dialogs are shown.
     */
    private BackupFileActivity backupDataActivity;
    private Context context;
    private MyApplication mapp;
    private Toolbar backupdata_toolbar;
    private RelativeLayout enablecloudservice_relativelayout;
    private Button enablecloudservice_button;
    private RelativeLayout backupdata_googledrive_relativelayout;
    private TextView googledrive_textview;
    private Button googledriver_button;
    private RelativeLayout backupdata_dropbox_relativelayout;
    private TextView dropbox_textview;
    private Button dropbox_button;
    private RelativeLayout backupdata_onedrive_relativelayout;
    private TextView onedirve_textview;
    private Button onedrive_button;
    private CheckBox enableautobackups_checkbox;
    private CheckBox backupwifionly_checkbox;
    private CheckBox backuporiginalfilebackup_checkbox;
    private RadioGroup backupdata_restore_radiogroup;
    private RadioButton backupdata_restoreandmergeall_radiobutton;
    private RadioButton backupdata_restoreanddeleteall_radiobutton;
    private Button backupdata_backupnow_button;
    private Button backupdata_restore_button;
    /**
     * Read by nearly every handler for the sign-in flags, the Wi-Fi-only switch and the restore
     * mode. Writes go through the one shared editor below, and each change is committed
     * synchronously. The Dropbox credential is the exception: it is written through a separate
     * preferences.edit().apply().
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * progressDialog is the indeterminate spinner handled by showProgressDialog and
     * hideProgressDialog. progressDialog2 is the horizontal 0–100 bar handled by
     * showProgressDialog2 and hideProgressDialog2. Most result and error messages hide both, so
     * whichever one a flow opened gets closed without the handler knowing which.
     */
    private ProgressDialog progressDialog,progressDialog2;

    /**
     * Running total shared by getDirFile_count and getFilecount. The outer call resets it to 0 and
     * the recursion adds to it directly, so two counts must not run at the same time on different
     * threads.
     */
    private long totalfilecount11 = 0;
    private TextView backupdata_lastupdate_time_textview;
    private ConnectivityManager mConnectivityManager;

    /**
     * Drive API client built in initializeDriveClient. It stays null until an interactive sign-in,
     * or an onResume that finds a last signed-in account. Listing, deleting and downloading Drive
     * backups all call it, and restoreMothed only starts those when the Google Drive flag is set.
     */
    private Drive googleDriveService;
    private View googledriverlistfile_view;
    private ListView backupdata_googledriverzipfile_listview;
    private BackupResultsAdapter backupResultsAdapter;
    private DrobpoxListAdapter drobpoxListAdapter;
    private OnedriveListAdapter onedriveListAdapter;
    /**
     * Kept as fields so the delete-result messages, the restore clicks and the Cancel buttons can
     * close whichever list dialog is open.
     */
    private AlertDialog googledriver_filelist_dialog,dropbox_filelist_dialog,onedrive_filelist_dialog,box_filelist_dialog;

    /**
     * Assigned only by dropboxUploadBackupFileMethed from DropboxClientFactory. The Dropbox list
     * adapter uses it for deletes and downloads. That list is filled by the same method right
     * after this assignment, so the client is set whenever the list has rows.
     */
    private DbxClientV2 dbxClient;
    /**
     * Filled on worker threads by the list queries and read on the main thread by the matching
     * adapters. The delete-result messages remove entries by position.
     */
    private ArrayList<Metadata> dropbox_filelist = new ArrayList<>();
    private ArrayList<BoxFile> restore_box_filelist = new ArrayList<>();
    private Button backupdata_backupnow_button1, backupdata_restore_button1;

    private RelativeLayout backupdata_box_relativelayout;
    private TextView box_textview;
    private Button box_button;
    /**
     * Box session created in onCreate. Its auth listener reports sign-in results through mHandler,
     * and box_dowloadFIleMethed checks session.getUser() to decide whether the account must sign
     * in again.
     */
    private BoxSession session;

    /**
     * Snapshot of accountList taken for the account-choice dialog. The dialog's click listener
     * indexes it with the tapped row.
     */
    private String[] account;
    private BoxListAdapter boxListAdapter;
    /**
     * Storage roots resolved once in onCreate through StorageUtils. The code appends the zip name
     * straight onto root_downloads, so that string must end with a path separator. sd_pathlist is
     * indexed by the SDCARD_PATH preference when an SD card has been chosen.
     */
    private ArrayList<String> sd_pathlist;
    private String root_temporary;
    private String root_downloads;
    private String root_Path3;
    private String root_Path4;
    private String root_Path_tag;
    private String root_Path;
    /**
     * Database helper taken from the application object. UnzipRestoreMethod runs its delete_All
     * calls in mode 2 and passes it to the SD card rescan in mode 1.
     */
    private DatebaseUtil datebaseUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call has to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        backupDataActivity = BackupFileActivity.this;
        context = this;
        MyApplication.activityList.add(backupDataActivity);
        mapp = MyApplication.getApplication(context);
        datebaseUtil = mapp.getDateBaseUtil();
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Phones are locked to portrait. Devices for which mapp.isPad() is true keep free
        // rotation.
        if (!mapp.isPad()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.actiivty_backupdata);
        backupdata_toolbar = (Toolbar) findViewById(R.id.backupdata_toolbar);
        setSupportActionBar(backupdata_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.backupandrestore));
        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();
        // 加载SD卡 的路径---查询SD的时候有用
        sd_pathlist = StorageUtils.get_initStorage_path(backupDataActivity);
        // Each root is resolved once here from the preferences. Later handlers and workers read
        // these fields instead of asking StorageUtils again, so the values stay fixed while the
        // screen is open.
        root_Path3 = StorageUtils.getpath_root_documents(backupDataActivity, mapp, preferences);
        root_Path4 = StorageUtils.getpath_root_folders(backupDataActivity, mapp, preferences);
        root_Path_tag = StorageUtils.getpath_root_tags(backupDataActivity, mapp, preferences);
        root_Path = StorageUtils.getpath_root_path(backupDataActivity, mapp, preferences);
        root_temporary = StorageUtils.getpath_root_Path2_temporary(backupDataActivity, mapp, preferences);
        root_downloads = StorageUtils.getpath_root_downloads(backupDataActivity, mapp, preferences);
        // initview must run after setContentView, because it looks up every view by id and wires
        // the listeners and preference-backed controls.
        initview();
        // Auth results reach the views only through handler cases 200 and 201, which rewrite
        // box_button and box_textview. Those views are already bound by initview at this point.
        session = new BoxSession(context);
        session.setSessionAuthListener(new BoxAuthentication.AuthListener() {
            @Override
            public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {

            }
            @Override
            public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
                // Passes the signed-in login name as msg.obj. Case 200 stores the Box flag, shows
                // the name and switches the button to sign-out.
                Message msg = new Message();
                msg.what = 200;
                msg.obj = info.getUser().getLogin();
                mHandler.sendMessage(msg);

            }
            @Override
            public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
                // Hide user's info
                Message msg = new Message();
                // Case 201 gives the Box label and button the signed-out look, but leaves the
                // is_signin_box preference as it was.
                msg.what = 201;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {

            }
        });

        // The notification prompt is considered only on Android 13 and later, and only when
        // Android11PermissionsUtils reports the check as not passed. The counter preference makes
        // it a one-time prompt: at 0 it is raised to 1 and the dialog shows, and any later visit
        // finds 1 and skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !Android11PermissionsUtils.isCheckPermission(context, 2)) {
            if(preferences.getInt("notification_count_tips_permission", 0) == 0){
                editor.putInt("notification_count_tips_permission",
                        preferences.getInt("notification_count_tips_permission", 0) + 1);
                editor.commit();
                Android11PermissionsUtils.showNotificationPermissionDialog(backupDataActivity,null, 1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen. Every item, including that one, is still
        // passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar has no option items besides the up
        // arrow.
        return true;
    }
    private void initview() {
        enablecloudservice_relativelayout = (RelativeLayout) findViewById(R.id.enablecloudservice_relativelayout);
        enablecloudservice_button = (Button) findViewById(R.id.enablecloudservice_button);
        enablecloudservice_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings page for the app's notification channel, addressed by
                // package name and channel id. The panel holding this button starts hidden, and
                // onResume shows it when that channel's importance is NONE.
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "SimpleScannerpro");
                startActivity(intent);
            }
        });
        enablecloudservice_relativelayout.setVisibility(View.GONE);

        backupdata_googledrive_relativelayout = (RelativeLayout) findViewById(R.id.backupdata_googledrive_relativelayout);
        googledrive_textview = (TextView) findViewById(R.id.googledrive_textview);
        googledriver_button = (Button) findViewById(R.id.googledriver_button);

        backupdata_dropbox_relativelayout = (RelativeLayout) findViewById(R.id.backupdata_dropbox_relativelayout);
        dropbox_textview = (TextView) findViewById(R.id.dropbox_textview);
        dropbox_button = (Button) findViewById(R.id.dropbox_button);
        dropbox_button.setOnClickListener(this);

        backupdata_box_relativelayout = (RelativeLayout) findViewById(R.id.backupdata_box_relativelayout);
        box_textview = (TextView) findViewById(R.id.box_textview);
        box_button = (Button) findViewById(R.id.box_button);
        box_button.setOnClickListener(this);

        backupdata_onedrive_relativelayout = (RelativeLayout) findViewById(R.id.backupdata_onedrive_relativelayout);
        onedirve_textview = (TextView) findViewById(R.id.onedirve_textview);
        onedrive_button = (Button) findViewById(R.id.onedrive_button);
        onedrive_button.setOnClickListener(this);

        enableautobackups_checkbox = (CheckBox) findViewById(R.id.enableautobackups_checkbox);
        backupwifionly_checkbox = (CheckBox) findViewById(R.id.backupwifionly_checkbox);
        backuporiginalfilebackup_checkbox = (CheckBox) findViewById(R.id.backuporiginalfilebackup_checkbox);
        // The three checkboxes mirror preferences with these defaults: auto backups off, Wi-Fi
        // only on, original images off. The Wi-Fi default of true matches every other read of
        // is_backupwifionly in this class, and any new read must use the same default.
        if (preferences.getBoolean("is_enableautobackups", false)){
            enableautobackups_checkbox.setChecked(true);
        }else {
            enableautobackups_checkbox.setChecked(false);
        }

        // Each checkbox listener writes its new state back and commits at once, so the flag is
        // current for the next backup or restore click.
        enableautobackups_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked){
                    editor.putBoolean("is_enableautobackups", true);
                    editor.commit();
                }else {
                    editor.putBoolean("is_enableautobackups", false);
                    editor.commit();
                }

            }
        });

        if (preferences.getBoolean("is_backupwifionly", true)){
            backupwifionly_checkbox.setChecked(true);
        }else {
            backupwifionly_checkbox.setChecked(false);
        }

        backupwifionly_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked){
                    editor.putBoolean("is_backupwifionly", true);
                    editor.commit();
                }else {
                    editor.putBoolean("is_backupwifionly", false);
                    editor.commit();
                }

            }
        });

        if (preferences.getBoolean("is_contains_original_image", false)){
            backuporiginalfilebackup_checkbox.setChecked(true);
        }else {
            backuporiginalfilebackup_checkbox.setChecked(false);
        }

        backuporiginalfilebackup_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked){
                    editor.putBoolean("is_contains_original_image", true);
                    editor.commit();
                }else {
                    editor.putBoolean("is_contains_original_image", false);
                    editor.commit();
                }

            }
        });

        backupdata_restore_radiogroup = (RadioGroup) findViewById(R.id.backupdata_restore_radiogroup);
        backupdata_restoreandmergeall_radiobutton = (RadioButton) findViewById(R.id.backupdata_restoreandmergeall_radiobutton);
        backupdata_restoreanddeleteall_radiobutton = (RadioButton) findViewById(R.id.backupdata_restoreanddeleteall_radiobutton);

        // Restore mode: 1 merges the backup with local data, and 2 clears local files and tables
        // first (see UnzipRestoreMethod). The default is 1. Any other stored value leaves both
        // radio buttons unchecked.
        if (preferences.getInt("restore_document_setting_defulat", 1) == 1){
            backupdata_restoreandmergeall_radiobutton.setChecked(true);
            backupdata_restoreanddeleteall_radiobutton.setChecked(false);
        }else if (preferences.getInt("restore_document_setting_defulat", 1) == 2){
            backupdata_restoreandmergeall_radiobutton.setChecked(false);
            backupdata_restoreanddeleteall_radiobutton.setChecked(true);
        }

        // Maps the checked button back to 1 or 2. The restore clicks in every adapter and in
        // onActivityResult read this value at click time, so a change applies to the next restore.
        backupdata_restore_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (backupdata_restoreandmergeall_radiobutton.getId() == checkedId) {
                    editor.putInt("restore_document_setting_defulat", 1);
                    editor.commit();

                } else if (backupdata_restoreanddeleteall_radiobutton.getId() == checkedId) {
                    editor.putInt("restore_document_setting_defulat", 2);
                    editor.commit();
                }
            }
        });

        backupdata_lastupdate_time_textview = (TextView) findViewById(R.id.backupdata_lastupdate_time_textview);
        // Shows the last backup stamp only when one has been saved. Handler cases 3 and 14 store a
        // new stamp and refresh this label the same way.
        if (!preferences.getString("lastbackups_date", "").equals("")){
            backupdata_lastupdate_time_textview.setVisibility(View.VISIBLE);
            backupdata_lastupdate_time_textview.setText(getResources().getString(R.string.lastbackupdate)+" : "+preferences.getString("lastbackups_date", ""));

        }else {
            backupdata_lastupdate_time_textview.setVisibility(View.GONE);
        }
        // backupdata_backupnow_button and backupdata_restore_button work with the signed-in
        // clouds. The pair with the 1 suffix, wired below, works with a local document chosen
        // through the system pickers.
        backupdata_backupnow_button = (Button) findViewById(R.id.backupdata_backupnow_button);
        backupdata_restore_button = (Button) findViewById(R.id.backupdata_restore_button);
        googledriver_button.setOnClickListener(this);
        backupdata_backupnow_button.setOnClickListener(this);
        backupdata_restore_button.setOnClickListener(this);

        backupdata_backupnow_button1 = (Button) findViewById(R.id.backupdata_backupnow_button1);
        backupdata_restore_button1 = (Button) findViewById(R.id.backupdata_restore_button1);

        backupdata_backupnow_button1.setOnClickListener(this);
        backupdata_restore_button1.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cloud backup. It is refused while mapp reports an upload in progress. It then needs
            // at least one signed-in service and an active network, plus Wi-Fi when the Wi-Fi-only
            // preference is on (default true).
            case R.id.backupdata_backupnow_button:

                if (!mapp.getIs_uploadBackupFile()){

                    if (preferences.getBoolean("is_signin_googledriver", false) || preferences.getBoolean("is_signin_dropbox", false) ||
                            preferences.getBoolean("is_signin_onedrive", false) || preferences.getBoolean("is_signin_box", false)){
                        // A null active network counts as disconnected. The Wi-Fi NetworkInfo is
                        // looked up separately and is only consulted when the Wi-Fi-only
                        // preference is set.
                        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                        NetworkInfo mWiFi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (networkInfo==null || !networkInfo.isConnected()) {
                            Toast.makeText(context, getResources().getString(R.string.networkisnotconnected), Toast.LENGTH_SHORT).show();
                        }else {
                            if (preferences.getBoolean("is_backupwifionly", true)){
                                if (mWiFi != null && mWiFi.isConnected()) {
                                    showProgressDialog(null,getResources().getString(R.string.processing));

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                // On the worker, the temporary and downloads
                                                // directories are emptied first. Leftovers from
                                                // earlier runs are gone before the free-space check
                                                // and before the service writes a new zip.
                                                FileOperator.deleteFile(new File(root_temporary));
                                                FileOperator.deleteFile(new File(root_downloads));

                                                long sdcard_application_availableSpare;
                                                // Uses the SD card's free space only when the
                                                // SDCARD_PATH preference points past index 0 and
                                                // more than one storage root exists. Otherwise the
                                                // external storage figure from SDCardScanner
                                                // applies.
                                                if (preferences.getInt("SDCARD_PATH", 0) > 0 && sd_pathlist.size() > 1){
                                                    sdcard_application_availableSpare = SDCardScanner.getSdcardMemory(
                                                            sd_pathlist.get(preferences.getInt("SDCARD_PATH", 0)));
                                                }else {
                                                    sdcard_application_availableSpare = SDCardScanner.getAvailableExternalMemorySize();
                                                }

                                                // Needs the current size of root_Path plus 50 MiB
                                                // (52,428,800 bytes) of headroom. Example: 300 MB of
                                                // data and 340 MB free gives 350 MB > 340 MB, so
                                                // message 12 reports low storage and no service
                                                // starts.
                                                long mPastSize = Util.getDirFilesSize(root_Path);
                                                long mFutureStudentSize = 50 * 1024 * 1024;
                                                if ((mPastSize+mFutureStudentSize) > sdcard_application_availableSpare) {
                                                    Message message = new Message();
                                                    message.what = 12;
                                                    mHandler.sendMessage(message);
                                                }else {
                                                    // Message 7 closes the spinner as the service
                                                    // starts. A null file Uri marks a cloud backup;
                                                    // alterDocument passes the Uri chosen in the
                                                    // create-document picker instead.
                                                    Message msg = new Message();
                                                    msg.what = 7;
                                                    mHandler.sendMessage(msg);
                                                    mapp.setFileUri(null);
                                                    mapp.setServiceActivity(backupDataActivity);
                                                    startService(new Intent(context, BackUpZIPFileService.class));
                                                }

                                            }catch (Exception e) {
                                                e.printStackTrace();
                                                Message message = new Message();
                                                message.what = 4;
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    }).start();
                                }else {
                                    Toast.makeText(context, getResources().getString(R.string.wifiuploadnotmobilenetwork), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                // The same worker as above, used when the Wi-Fi-only preference is
                                // off, so any connected network is accepted.
                                showProgressDialog(null,getResources().getString(R.string.processing));

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            FileOperator.deleteFile(new File(root_temporary));
                                            FileOperator.deleteFile(new File(root_downloads));
                                            long sdcard_application_availableSpare;
                                            if (preferences.getInt("SDCARD_PATH", 0) > 0 && sd_pathlist.size() > 1){
                                                sdcard_application_availableSpare = SDCardScanner.getSdcardMemory(
                                                        sd_pathlist.get(preferences.getInt("SDCARD_PATH", 0)));
                                            }else {
                                                sdcard_application_availableSpare = SDCardScanner.getAvailableExternalMemorySize();
                                            }
                                            long mPastSize = Util.getDirFilesSize(root_Path);
                                            long mFutureStudentSize = 50 * 1024 * 1024;
                                            if ((mPastSize+mFutureStudentSize) > sdcard_application_availableSpare) {
                                                Message message = new Message();
                                                message.what = 12;
                                                mHandler.sendMessage(message);
                                            }else {
                                                Message msg = new Message();
                                                msg.what = 7;
                                                mHandler.sendMessage(msg);
                                                mapp.setFileUri(null);
                                                mapp.setServiceActivity(backupDataActivity);
                                                startService(new Intent(context, BackUpZIPFileService.class));
                                            }

                                        }catch (Exception e) {
                                            e.printStackTrace();
                                            Message message = new Message();
                                            message.what = 4;
                                            mHandler.sendMessage(message);
                                        }


                                    }
                                }).start();
                            }
                        }
                    }else {
                        Toast.makeText(context, getResources().getString(R.string.nocloudaccountloginstatusdeteced), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, "Uploading backup file, please wait...", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.backupdata_backupnow_button1:

                // Local backup: suggests a document name made of a fixed prefix and getDateTostr's
                // timestamp, then opens the create-document picker. The result returns as
                // WRITE_REQUEST_CODE.
                String backupfilename = "TopScanner_backup "+getDateTostr();
                createFile("application/zip", backupfilename);
                break;
            case R.id.backupdata_restore_button:
                // Cloud restore starts with the account choice. showAccountSelect routes to the
                // listing for the chosen service.
                showAccountSelect();
                break;

            case R.id.backupdata_restore_button1:

                // Local restore: lets the user pick a zip, and the result returns with request
                // code 13. If no activity can handle the pick intent, the user gets a toast
                // instead of a crash.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/zip");
                try {
                    backupDataActivity.startActivityForResult(intent, 13);
                }catch (ActivityNotFoundException ex) {
                    Toast.makeText(backupDataActivity, backupDataActivity.getResources().getString(R.string.unabletopickfile), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.box_button:
                // Box: a stored sign-in leads to the sign-out confirmation with flag 1. Otherwise
                // authentication starts only when mapp.goToWifiSettingsIfDisconnected() returns
                // true. Its outcome arrives in the session auth listener set in onCreate.
                if(preferences.getBoolean("is_signin_box", false)) {
                    show_signout_Tips(1);
                }
                else {
                    if (mapp.goToWifiSettingsIfDisconnected()) {
                        session.authenticate(backupDataActivity);
                    } else {
                        Toast.makeText(this, getString(R.string.wifi_unavailable_error_message), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.googledriver_button:
                // Sign-out needs both the stored flag and a button that currently reads sign-out.
                // If the two disagree, the click takes the sign-in path instead.
                if (preferences.getBoolean("is_signin_googledriver",false) && googledriver_button.getText().toString()
                        .equals(getResources().getString(R.string.signout)))
                    show_signout_Tips(2);//flag
                else {
                    if(mapp.goToWifiSettingsIfDisconnected()) {
                        signIn_googledriver();
                    }else {
                        Toast.makeText(this, getString(R.string.wifi_unavailable_error_message), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.dropbox_button:
                // Same rule for Dropbox: flag plus sign-out label leads to flag 3. Otherwise the
                // PKCE sign-in starts, and onResume collects its credential when the screen
                // returns.
                if (preferences.getBoolean("is_signin_dropbox", false) && dropbox_button.getText().toString()
                        .equals(getResources().getString(R.string.signout)))
                    show_signout_Tips(3);
                else {
                    if(mapp.goToWifiSettingsIfDisconnected()) {
                        signin_dropbox();
                    }
                    else {
                        Toast.makeText(this, getString(R.string.wifi_unavailable_error_message), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.onedrive_button:
                // Same rule for OneDrive, leading to flag 4. Sign-in builds the client through
                // mapp.createOneDriveClient with the callback below.
                if (preferences.getBoolean("is_signin_onedrive", false) && onedrive_button.getText().toString()
                        .equals(getResources().getString(R.string.signout)))
                    show_signout_Tips(4);//flag
                else {
                    if(mapp.goToWifiSettingsIfDisconnected()) {
                        // The button is disabled while createOneDriveClient runs and enabled again
                        // in both callbacks, so repeated taps cannot start overlapping sign-ins.
                        onedrive_button.setEnabled(false);
                        DefaultCallback<IOneDriveClient> oneDriveCallback = new DefaultCallback<IOneDriveClient>(backupDataActivity) {
                            @Override
                            public void success(IOneDriveClient result) {
                                // Success records the sign-in in mapp and in preferences, then
                                // turns the button into a red sign-out button.
                                mapp.setOnedrive_islogin_init(true);
                                editor.putBoolean("is_signin_onedrive", true);
                                editor.commit();
                                onedrive_button.setEnabled(true);
                                onedrive_button.setText(getResources().getText(R.string.signout));
                                onedrive_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.red));
                                Toast.makeText(context, getResources().getString(R.string.oneDrive)+" "+
                                        getResources().getString(R.string.signinsuccessful), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void failure(ClientException error) {
                                // Failure resets the button and label but does not touch
                                // is_signin_onedrive, so a flag stored earlier stays set.
                                mapp.setOnedrive_islogin_init(false);
                                onedrive_button.setEnabled(true);
                                onedrive_button.setText(getResources().getText(R.string.signin));
                                onedrive_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.dragclick));
                                onedirve_textview.setText(getResources().getString(R.string.oneDrive));
                            }
                        };
                        mapp.createOneDriveClient(backupDataActivity,oneDriveCallback);
                    }else {
                        Toast.makeText(this, getString(R.string.wifi_unavailable_error_message), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then signs out one service chosen by flag: 1 Box, 2 Google Drive, 3
     * Dropbox, 4 OneDrive. In each case the preference flag is cleared and committed first,
     * followed by the view reset and the SDK-side sign-out. Cancel only closes the dialog.
     */
    private void show_signout_Tips(final int flag){
        AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.signout))
                .setMessage(getResources().getString(R.string.areyousureyouwantsignout))
                .setPositiveButton(backupDataActivity.getResources().getString(R.string.signout), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        switch (flag) {
                            case 1:
                                editor.putBoolean("is_signin_box", false);
                                editor.commit();
                                session.logout();
                                box_button.setText(getResources().getString(R.string.signin));
                                box_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.dragclick));
                                box_textview.setText(getResources().getString(R.string.box));
                                break;

                            case 2:
                                editor.putBoolean("is_signin_googledriver", false);
                                editor.commit();
                                googledriver_button.setText(getResources().getString(R.string.signin));
                                googledriver_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.dragclick));
                                googledrive_textview.setText(getResources().getString(R.string.googledrive));
                                // Builds a client with the same options signIn_googledriver uses
                                // (Drive file scope plus email) for the sign-out call. The toast
                                // is shown on completion, whether or not the task succeeded.
                                GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                                        .requestEmail()
                                        .build();
                                GoogleSignInClient client = GoogleSignIn.getClient(backupDataActivity, signInOptions);
                                // Asynchronously sign out
                                client.signOut()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                Toast.makeText(context, getResources().getString(R.string.googledrive)+" "+
                                                        getResources().getString(R.string.signout), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                break;

                            case 3:
                                editor.putBoolean("is_signin_dropbox", false);
                                editor.commit();
                                dropbox_button.setText(getResources().getString(R.string.signin));
                                dropbox_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.dragclick));
                                dropbox_textview.setText(getResources().getString(R.string.dropbox));
                                // The stored credential is removed and the cached client cleared.
                                // AuthActivity.result is reset because onResume falls back to
                                // Auth.getDbxCredential() when no credential is stored, and it
                                // must find no earlier sign-in result to restore.
                                preferences.edit().putString("dropbox_credential", null).apply();
                                DropboxClientFactory.clearClient();
                                AuthActivity.result = null;
                                break;

                            case 4:
                                editor.putBoolean("is_signin_onedrive", false);
                                editor.commit();
                                onedrive_button.setText(getResources().getText(R.string.signin));
                                onedrive_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.dragclick));
                                onedirve_textview.setText(getResources().getString(R.string.oneDrive));
                                mapp.onedrive_signOut();
                                break;
                        }
                    }
                })
                .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        // Showing a dialog on the window of a finishing activity can throw, so the dialog is built
        // but only shown while the activity is alive.
        if (!backupDataActivity.isFinishing()){
            tips.show();
        }
    }

    /**
     * Timestamp for the suggested backup name, pattern MM-dd-yyyy HH-mm: two-digit month and day,
     * four-digit year, then 24-hour hour and minute. All parts are joined by hyphens, so the name
     * holds no colon. Locale.US keeps Western digits whatever the device language.
     */
    public String getDateTostr() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH-mm", Locale.US);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Opens the create-document picker. CATEGORY_OPENABLE limits it to documents that can be
     * opened as a stream, and EXTRA_TITLE pre-fills the name. The chosen Uri returns in
     * onActivityResult under WRITE_REQUEST_CODE.
     */
    private void createFile(String mimeType, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }

    /**
     * Starts the Dropbox backup listing. After the same connectivity and Wi-Fi checks as the other
     * services, it shows the spinner and runs dropboxUploadBackupFileMethed on a new thread. That
     * run ends in message 27 (show list), 26 (nothing found) or 16 (no client).
     */
    private void DropboxRestorefile() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        NetworkInfo mWiFi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo==null || !networkInfo.isConnected()) {
            Toast.makeText(context, getResources().getString(R.string.networkisnotconnected), Toast.LENGTH_SHORT).show();
        }else {
            if (preferences.getBoolean("is_backupwifionly", true)){
                if (mWiFi != null && mWiFi.isConnected()) {
                    showProgressDialog(null,getResources().getString(R.string.processing));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dropboxUploadBackupFileMethed();
                        }
                    }).start();
                }else {
                    Toast.makeText(context, getResources().getString(R.string.wifiuploadnotmobilenetwork), Toast.LENGTH_SHORT).show();
                }
            }else {
                showProgressDialog(null,getResources().getString(R.string.processing));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dropboxUploadBackupFileMethed();
                    }
                }).start();
            }
        }
    }

    /**
     * Display names of the services with a stored sign-in. It is rebuilt on each restore click, in
     * the order Box, Google Drive, Dropbox, OneDrive.
     */
    ArrayList<String> accountList = new ArrayList<>();

    /**
     * With one signed-in service it goes straight to that service's restore, with several it shows
     * a single-choice dialog, and with none it shows the no-account toast. Routing compares the
     * chosen display string with the same string resources that built the list.
     */
    private void showAccountSelect() {
        accountList.clear();
        if (preferences.getBoolean("is_signin_box", false)){
            accountList.add(getResources().getString(R.string.box));
        }
        if (preferences.getBoolean("is_signin_googledriver", false)){
            accountList.add(getResources().getString(R.string.googledrive));
        }
        if (preferences.getBoolean("is_signin_dropbox", false)){
            accountList.add(getResources().getString(R.string.dropbox));
        }
        if (preferences.getBoolean("is_signin_onedrive", false)){
            accountList.add(getResources().getString(R.string.oneDrive));
        }

        if (accountList.size() == 1) {
            account = new String[1];
            account[0] = accountList.get(0);
            if (account[0].equals(getResources().getString(R.string.box))){
                box_restoreMethed();
            }else if (account[0].equals(getResources().getString(R.string.googledrive))){
                restoreMothed();
            }else if (account[0].equals(getResources().getString(R.string.dropbox))){
                DropboxRestorefile();
            }
            else if (account[0].equals(getResources().getString(R.string.oneDrive))){
                onedrive_restoreMethed();
            }
        }else if (accountList.size() > 1) {
            account = new String[accountList.size()];
            for (int i = 0; i < accountList.size(); i++) {
                account[i] = accountList.get(i);
            }
            // Row 0 is preselected only visually. Nothing happens until a row is tapped; the tap
            // closes the dialog and starts that service's restore.
            AlertDialog bExit = new AlertDialog.Builder(backupDataActivity)
                    .setTitle("Select")
                    .setSingleChoiceItems(account, 0, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (account[which].equals(getResources().getString(R.string.box))) {
                                box_restoreMethed();
                            }else if (account[which].equals(getResources().getString(R.string.googledrive))){
                                restoreMothed();
                            }else if (account[which].equals(getResources().getString(R.string.dropbox))){
                                DropboxRestorefile();
                            }else if (account[which].equals(getResources().getString(R.string.oneDrive))){
                                onedrive_restoreMethed();
                            }
                        }
                    }).create();

            if (!backupDataActivity.isFinishing()) {
                bExit.show();
            }
        }else {
            Toast.makeText(context, getResources().getString(R.string.nocloudaccountloginstatusdeteced), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OneDrive restore entry: the same network and Wi-Fi checks, then onedriveRestoreFile runs on
     * a new thread while the spinner shows.
     */
    private void onedrive_restoreMethed() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        NetworkInfo mWiFi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo==null || !networkInfo.isConnected()) {
            Toast.makeText(context, getResources().getString(R.string.networkisnotconnected), Toast.LENGTH_SHORT).show();
        }else {
            if (preferences.getBoolean("is_backupwifionly", true)){
                if (mWiFi != null && mWiFi.isConnected()) {
                    showProgressDialog(null,getResources().getString(R.string.processing));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            onedriveRestoreFile();
                        }
                    }).start();
                }else {
                    Toast.makeText(context, getResources().getString(R.string.wifiuploadnotmobilenetwork), Toast.LENGTH_SHORT).show();
                }
            }else {
                showProgressDialog(null,getResources().getString(R.string.processing));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onedriveRestoreFile();
                    }
                }).start();
            }
        }
    }

    /**
     * OneDrive backups found by the last listing. The list is cleared at the start of each
     * listing, read by OnedriveListAdapter and trimmed by message 32.
     */
    private ArrayList<Item> onedrive_Restore_FileList = new ArrayList<>();

    /**
     * Asks the OneDrive client for the children of the backup folder under the drive root. The
     * request is asynchronous, and results arrive in the ICallback. It keeps items whose name
     * contains the backup prefix, from the current page only, and posts 35 to show them, or 26
     * when none match or the call fails.
     */
    private void onedriveRestoreFile() {
        onedrive_Restore_FileList.clear();
        try {
            mapp.getOneDriveClient().getDrive()
                    .getRoot()
                    .getItemWithPath("TopScanner").getChildren()
                    .buildRequest()
                    .get(new ICallback<IItemCollectionPage>() {
                        @Override
                        public void success(IItemCollectionPage result) {
                            List<Item> items = result.getCurrentPage();
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).name.contains("TopScanner_backup")){
                                    onedrive_Restore_FileList.add(items.get(i));
                                }
                            }
                            if (onedrive_Restore_FileList.size() > 0){
                                Message message = new Message();
                                message.what = 35;
                                mHandler.sendMessage(message);
                            }else {
                                Message message = new Message();
                                message.what = 26;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void failure(ClientException ex) {
                            Message message = new Message();
                            message.what = 26;
                            mHandler.sendMessage(message);
                        }
                    });
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 36;
            mHandler.sendMessage(message);
        }

    }

    /**
     * Box restore entry: the same network and Wi-Fi checks as the other services, before the
     * listing runs on a worker.
     */
    private void box_restoreMethed() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        NetworkInfo mWiFi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(context, getResources().getString(R.string.networkisnotconnected), Toast.LENGTH_SHORT).show();
        } else {
            if (preferences.getBoolean("is_backupwifionly", true)) {
                if (mWiFi != null && mWiFi.isConnected()) {
                    showProgressDialog(null, getResources().getString(R.string.processing));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            box_dowloadFIleMethed();
                        }
                    }).start();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.wifiuploadnotmobilenetwork), Toast.LENGTH_SHORT).show();
                }
            } else {
                showProgressDialog(null, getResources().getString(R.string.processing));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        box_dowloadFIleMethed();
                    }
                }).start();
            }
        }
    }

    /**
     * Lists Box backups synchronously on the calling worker thread, posting 37 when the session
     * has no user. Folder id "0" is the Box root. The first root child whose name equals the
     * backup folder name is used, and the folder is created when none exists, so a first restore
     * finds it empty and reports 26.
     */
    private void box_dowloadFIleMethed() {
        if (session.getUser() != null){
            BoxApiFolder folderApi = new BoxApiFolder(session);
            BoxApiFile fileApi = new BoxApiFile(session);
            ArrayList<BoxItem> itemsInFolder = new ArrayList<BoxItem>();
            itemsInFolder.clear();
            ArrayList<BoxItem> itemsInTopScanner = new ArrayList<BoxItem>();
            itemsInTopScanner.clear();
            restore_box_filelist.clear();

            try {
                BoxIteratorItems rootFolderItems = folderApi.getItemsRequest("0").send();
                for(BoxItem item : rootFolderItems) {
                    if (item.getName().equals("TopScanner")){
                        itemsInTopScanner.add(item);
                    }
                }

                String fileID_torder = "";
                if (itemsInTopScanner.size()>0){
                    fileID_torder = itemsInTopScanner.get(0).getId();
                }else {
                    fileID_torder = folderApi.getCreateRequest("0","TopScanner").send().getId();
                }
                BoxIteratorItems folderItems = folderApi.getItemsRequest(fileID_torder).send();
                // Keeps children whose name contains the backup prefix. It then fetches full file
                // info for each, one request per file, so the list holds BoxFile objects whose
                // size the adapter shows. Any BoxException along the way posts 26.
                for(BoxItem item : folderItems) {
                    if (item.getName().contains("TopScanner_backup")){
                        itemsInFolder.add(item);
                    }
                }
                for (int i = 0; i < itemsInFolder.size(); i++) {
                    BoxFile boxfile = fileApi.getInfoRequest(itemsInFolder.get(i).getId()).send();
                    restore_box_filelist.add(boxfile);
                }
                if (restore_box_filelist.size() > 0) {
                    Message message = new Message();
                    message.what = 25;
                    mHandler.sendMessage(message);
                }else {
                    Message message = new Message();
                    message.what = 26;
                    mHandler.sendMessage(message);
                }
            } catch (BoxException e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 26;
                mHandler.sendMessage(message);
            }
        }else{
            Message msg = new Message();
            msg.what = 37;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Starts the Dropbox OAuth PKCE flow with the app key and a client identifier of "db-" plus
     * that key. The flow returns through the SDK's auth activity. onResume then reads the
     * credential with Auth.getDbxCredential(), stores it and loads the account.
     */
    private void signin_dropbox() {
        // Start the Dropbox OAuth sign-in

        String REQUEST_CONFIG = "db-" + mapp.getDropboxApikey();
        DbxRequestConfig requestConfig = new DbxRequestConfig(REQUEST_CONFIG);
        Auth.startOAuth2PKCE(backupDataActivity,mapp.getDropboxApikey(),requestConfig);
    }

    /**
     * Drive backups found by the last listing, read by BackupResultsAdapter and trimmed by
     * deleteFile.
     */
    private ArrayList<com.google.api.services.drive.model.File> googledrive_filelist = new ArrayList<>();
    /**
     * Google Drive restore entry. It needs the stored sign-in flag, then the usual network and
     * Wi-Fi checks, before downloadGoogleDriverBakcupfile lists backups from a new thread.
     */
    private void restoreMothed() {
        if (preferences.getBoolean("is_signin_googledriver", false)){
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            NetworkInfo mWiFi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo==null || !networkInfo.isConnected()) {
                Toast.makeText(context, getResources().getString(R.string.networkisnotconnected), Toast.LENGTH_SHORT).show();
            }else {
                if (preferences.getBoolean("is_backupwifionly", true)){
                    if (mWiFi != null && mWiFi.isConnected()) {
                        showProgressDialog(null,getResources().getString(R.string.processing));

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadGoogleDriverBakcupfile();
                            }
                        }).start();
                    }else {
                        Toast.makeText(context, getResources().getString(R.string.wifiuploadnotmobilenetwork), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    showProgressDialog(null,getResources().getString(R.string.processing));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadGoogleDriverBakcupfile();
                        }
                    }).start();
                }
            }
        }else {
            Toast.makeText(context, getResources().getString(R.string.nocloudaccountloginstatusdeteced), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts files under path, skipping names that contain original_ unless isContainsOriginal is
     * true. Example: a folder with a.jpg, original_a.jpg and sub/b.jpg gives 2 with false and 3
     * with true. A plain file counts as 1 or 0 by the same rule. Errors are printed and the count
     * reached so far is returned.
     */
    public long getDirFile_count(String path, boolean isContainsOriginal) {
        File file = new File(path);
        totalfilecount11 = 0;
        try {
            if (file.isDirectory()) {
                totalfilecount11 = getFilecount(file, isContainsOriginal);
            } else if (isContainsOriginal) {
                totalfilecount11 = 1;
            } else if (!file.getName().contains("original_")) {
                totalfilecount11 = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalfilecount11;
    }

    /**
     * Recursive helper that adds to totalfilecount11 directly. The value returned by the inner
     * calls is ignored because the shared field already holds the sum. A directory that listFiles
     * cannot read yields null and throws, and getDirFile_count catches that.
     */
    private long getFilecount(File f, boolean isContainsOriginal) throws Exception {
        File[] flist = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                getFilecount(flist[i], isContainsOriginal);
            } else if (isContainsOriginal) {
                totalfilecount11++;
            } else if (!flist[i].getName().contains("original_")) {
                totalfilecount11++;
            }
        }
        return totalfilecount11;
    }

    /**
     * Plain dialog with an OK button, used for success messages. It is skipped when the activity
     * is finishing.
     */
    protected void showTips(String title, String message) {
        AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(title)
                .setMessage(message)
                .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        if (!backupDataActivity.isFinishing()){
            tips.show();
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper and every case runs on the UI thread. Codes by role: progress (1, 2, 10, 18,
     * 21, 22, 44, 160, 400, 401), hide only (7, 45), list ready (6, 25, 27, 35), row deleted (28,
     * 30, 32), unzip start (300–303). The rest are results and errors, most of which hide both
     * dialogs first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dropbox sign-out toast. It is also what a message whose what field was never set
                // to another value shows.
                case 0:
                    Toast.makeText(context, getResources().getString(R.string.dropbox)+" "+
                            getResources().getString(R.string.signout), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Spinner text with a progress label passed as a String in msg.obj. Cases 2
                    // and 160 follow the same pattern with other wording.
                    showProgressDialog(null,getResources().getString(R.string.processing)+" ("+(String)msg.obj+")");
                    break;

                case 2:
                    showProgressDialog(null,getResources().getString(R.string.backupfilestartsuploading)+" ("+(String)msg.obj+")");
                    break;

                case 160:

                    showProgressDialog(null, getResources().getString(R.string.backup)+"..."+(String)msg.obj);
                    break;

                case 7:

                    // Closes both dialogs with no other feedback. It is sent as the backup service
                    // starts, and after a Drive file is deleted while other files remain.
                    hideProgressDialog();
                    hideProgressDialog2();
                    break;

                // Google Drive backup done: the local zip copy is removed, the stamp from
                // Utils.getDate_str1() is stored and shown, and a success dialog opens. Case 14
                // repeats this for Dropbox. Case 43 also deletes the zip but records no stamp.
                case 3:
                    hideProgressDialog();
                    hideProgressDialog2();
                    File file_t = new File(root_downloads+"TopScanner_backup.zip");
                    if (file_t.exists()){
                        file_t.delete();
                    }
                    editor.putString("lastbackups_date", Utils.getDate_str1());
                    editor.commit();
                    if (!preferences.getString("lastbackups_date", "").equals("")){
                        backupdata_lastupdate_time_textview.setVisibility(View.VISIBLE);
                        backupdata_lastupdate_time_textview.setText(getResources().getString(R.string.lastbackupdate)+" : "+preferences.getString("lastbackups_date", ""));

                    }else {
                        backupdata_lastupdate_time_textview.setVisibility(View.GONE);
                    }
                    showTips(getResources().getString(R.string.backupsuccessful),getResources().getString(R.string.backupfiletogoogledriver));
                    break;

                case 4:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.backupfailed), Toast.LENGTH_LONG).show();
                    break;

                case 5:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.query_failed), Toast.LENGTH_LONG).show();
                    break;

                // Builds a fresh list view and adapter over googledrive_filelist each time. The
                // adapter is kept in backupResultsAdapter so deleteFile can refresh it. With no
                // rows, a query-failed toast replaces the dialog.
                case 6:
                    hideProgressDialog();
                    hideProgressDialog2();
                    googledriverlistfile_view = getLayoutInflater().inflate(R.layout.restore_file_listview, null);
                    backupdata_googledriverzipfile_listview = (ListView) googledriverlistfile_view.findViewById(R.id.backupdata_googledriverzipfile_listview);
                    backupResultsAdapter = new BackupResultsAdapter();
                    backupdata_googledriverzipfile_listview.setAdapter(backupResultsAdapter);
                    if (backupResultsAdapter.getCount() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getString(R.string.restore))
                                .setView(googledriverlistfile_view)
                                .setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        googledriver_filelist_dialog.dismiss();
                                    }
                                });
                        googledriver_filelist_dialog = builder.create();
                        // Touches outside the dialog do not close it. The list closes through
                        // Cancel, a restore click, or deleteFile emptying the list.
                        googledriver_filelist_dialog.setCanceledOnTouchOutside(false);
                        if (!backupDataActivity.isFinishing()) {
                            googledriver_filelist_dialog.show();
                        }
                    }else {
                        Toast.makeText(context, getResources().getString(R.string.query_failed), Toast.LENGTH_LONG).show();
                    }
                    break;

                case 8:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.backupfiledeletefailed), Toast.LENGTH_LONG).show();
                    break;

                case 9:
                    hideProgressDialog();
                    hideProgressDialog2();
                    showTips(getResources().getString(R.string.restoresuccessful),getResources().getString(R.string.successfullyrestoredfromgoogledriverdata));
                    break;

                case 10:
                    // Converts the long byte count in msg.obj to a percentage of
                    // restore_file_length and caps it at 100; msg.obj must be a Long. Example:
                    // 30,000,000 of 40,000,000 gives 75, while 50,000,000 would give 125 and is
                    // shown as 100.
                    int progress_file = (int)((((long)msg.obj)*100f)/restore_file_length);
                    if (progress_file > 100){
                        progress_file = 100;
                    }
                    showProgressDialog2("",getResources().getString(R.string.unzipfiles)+"...",progress_file);
                    break;

                case 11:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.downloadbackupfileerror), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    // Sent by the free-space checks before backups and before restore downloads.
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(backupDataActivity, backupDataActivity.getResources().getString(R.string.thereisnotstoragespaceonyourphone), Toast.LENGTH_LONG).show();
                    break;

                case 13:
                    // Data error: a picked or downloaded zip could not be copied, read or
                    // unzipped.
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(backupDataActivity, backupDataActivity.getResources().getString(R.string.dataerror), Toast.LENGTH_LONG).show();
                    break;

                case 14:
                    hideProgressDialog();
                    hideProgressDialog2();
                    File file_t1 = new File(root_downloads+"TopScanner_backup.zip");
                    if (file_t1.exists()){
                        file_t1.delete();
                    }
                    editor.putString("lastbackups_date", Utils.getDate_str1());
                    editor.commit();
                    if (!preferences.getString("lastbackups_date", "").equals("")){
                        backupdata_lastupdate_time_textview.setVisibility(View.VISIBLE);
                        backupdata_lastupdate_time_textview.setText(getResources().getString(R.string.lastbackupdate)+" : "+preferences.getString("lastbackups_date", ""));

                    }else {
                        backupdata_lastupdate_time_textview.setVisibility(View.GONE);
                    }
                    showTips(getResources().getString(R.string.backupsuccessful),getResources().getString(R.string.backupfiletodropbox));
                    break;

                case 15:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.backupfailed), Toast.LENGTH_LONG).show();
                    break;

                case 16:
                    // Sent when DropboxClientFactory has no client to give, meaning the stored
                    // Dropbox sign-in must be renewed.
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.dropbox)+" "+
                            getResources().getString(R.string.accountverificationexpired), Toast.LENGTH_SHORT).show();
                    break;

                case 17:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.query_failed), Toast.LENGTH_LONG).show();
                    break;

                case 18:
                    // Integer percentage in msg.obj for the download bar used by the Dropbox,
                    // OneDrive and Box downloads.
                    showProgressDialog2("",getResources().getString(R.string.downloadbackupfile)+"...",(int)msg.obj);
                    break;

                case 27:
                    // The Dropbox listing found at least one backup. Cases 25 and 35 open the Box
                    // and OneDrive lists the same way.
                    hideProgressDialog();
                    hideProgressDialog2();
                    showDropBoxRestoreList();
                    break;

                case 28:
                    hideProgressDialog();
                    hideProgressDialog2();
                    // msg.obj holds the row position as an Integer. The cast to int selects
                    // ArrayList.remove(int), so the row is removed by index rather than by object.
                    // The adapter then redraws, and the dialog closes when the list becomes empty.
                    // Cases 30 and 32 do the same for Box and OneDrive.
                    dropbox_filelist.remove(((int)msg.obj));
                    if (drobpoxListAdapter != null) {
                        drobpoxListAdapter.notifyDataSetChanged();
                    }
                    if (dropbox_filelist.size() == 0){
                        if (dropbox_filelist_dialog != null ){
                            if (dropbox_filelist_dialog.isShowing()){
                                dropbox_filelist_dialog.cancel();
                            }
                        }
                    }
                    Toast.makeText(backupDataActivity, getResources().getString(R.string.backupfiledeletesuccessfully), Toast.LENGTH_SHORT).show();
                    break;
                case 29:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(backupDataActivity, getResources().getString(R.string.backupfiledeletefailed), Toast.LENGTH_SHORT).show();
                    break;

                case 20:
                    hideProgressDialog();
                    hideProgressDialog2();
                    showTips(getResources().getString(R.string.restoresuccessful),getResources().getString(R.string.successfullyrestoredfromdropboxdata));
                    break;

                case 21:
                    // Google Drive download percentage, posted by CustomProgressListener.
                    showProgressDialog2("",getResources().getString(R.string.downloadbackupfile),(int)msg.obj);
                    break;

                case 22:
                    // Unzip percentage. UnzipRestoreMethod posts 0 here right after 45 has closed
                    // and nulled both dialogs, so the bar starts from a freshly built dialog.
                    showProgressDialog2("",getResources().getString(R.string.unzipfiles)+"...",(int)msg.obj);
                    break;

                case 23:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.startuploadingbackupfileinthebackground)+"... ("+(String)msg.obj+")", Toast.LENGTH_LONG).show();
                    break;

                case 25:
                    hideProgressDialog();
                    hideProgressDialog2();
                    showBoxRestoreList();
                    break;

                case 26:
                    // Shared "query failed" result for the Box, OneDrive and Dropbox listings:
                    // nothing matched or the request failed.
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.query_failed), Toast.LENGTH_LONG).show();
                    break;
                case 30:
                    hideProgressDialog();
                    hideProgressDialog2();
                    restore_box_filelist.remove(((int)msg.obj));
                    if (boxListAdapter != null) {
                        boxListAdapter.notifyDataSetChanged();
                    }
                    if (restore_box_filelist.size() == 0){
                        if (box_filelist_dialog != null ){
                            if (box_filelist_dialog.isShowing()){
                                box_filelist_dialog.cancel();
                            }
                        }
                    }
                    Toast.makeText(backupDataActivity, getResources().getString(R.string.backupfiledeletesuccessfully), Toast.LENGTH_SHORT).show();
                    break;
                case 31:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(backupDataActivity, getResources().getString(R.string.backupfiledeletefailed), Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    // Box sign-in finished. The flag is stored here on the UI thread, together
                    // with showing the login name passed in msg.obj.
                    editor.putBoolean("is_signin_box", true);
                    editor.commit();
                    box_button.setText(getResources().getText(R.string.signout));
                    box_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.red));
                    box_textview.setText((String) msg.obj);
                    Toast.makeText(context, getResources().getString(R.string.box)+" "+
                            getResources().getString(R.string.signinsuccessful), Toast.LENGTH_LONG).show();
                    break;
                case 201:
                    box_button.setText(getResources().getText(R.string.signin));
                    box_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.dragclick));
                    box_textview.setText(getResources().getString(R.string.box));
                    break;

                case 300:
                    // A download finished. The message code picks the runNum passed to
                    // UnzipRestoreMethod, and runNum picks the success message: 300 Dropbox → 3 →
                    // 20, 301 OneDrive → 4 → 34, 302 local file → 5 → 46, 303 Box → 1 → 2000.
                    // Google Drive calls UnzipRestoreMethod(2) directly and ends in 9.
                    UnzipRestoreMethod(3);
                    break;

                case 301:
                    UnzipRestoreMethod(4);
                    break;

                case 302:
                    UnzipRestoreMethod(5);
                    break;

                case 303:
                    UnzipRestoreMethod(1);
                    break;

                case 32:
                    hideProgressDialog();
                    hideProgressDialog2();
                    onedrive_Restore_FileList.remove(((int)msg.obj));
                    if (onedriveListAdapter != null) {
                        onedriveListAdapter.notifyDataSetChanged();
                    }
                    if (onedrive_Restore_FileList.size() == 0){
                        if (onedrive_filelist_dialog != null ){
                            if (onedrive_filelist_dialog.isShowing()){
                                onedrive_filelist_dialog.cancel();
                            }
                        }
                    }
                    Toast.makeText(backupDataActivity, getResources().getString(R.string.backupfiledeletesuccessfully), Toast.LENGTH_SHORT).show();
                    break;
                case 33:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(backupDataActivity, getResources().getString(R.string.backupfiledeletefailed), Toast.LENGTH_SHORT).show();
                    break;
                case 34:
                    hideProgressDialog();
                    hideProgressDialog2();
                    showTips(getResources().getString(R.string.restoresuccessful),getResources().getString(R.string.successfullyrestoredfromonedrivedata));
                    break;
                case 35:
                    hideProgressDialog();
                    hideProgressDialog2();
                    showOnedriveRestoreList();
                    break;
                case 36:
                    hideProgressDialog();
                    hideProgressDialog2();
                    // Sent when the OneDrive request could not be built. Case 37 is the matching
                    // Box message, sent when the session has no user.
                    Toast.makeText(context, getResources().getString(R.string.oneDrive)+" "+
                            getResources().getString(R.string.accountverificationexpired), Toast.LENGTH_LONG).show();
                    break;
                case 37:
                    hideProgressDialog();
                    hideProgressDialog2();
                    Toast.makeText(context, getResources().getString(R.string.box)+" "+
                            getResources().getString(R.string.accountverificationexpired), Toast.LENGTH_LONG).show();
                    break;
                case 38:
                    hideProgressDialog();
                    hideProgressDialog2();
                    // Shows the text of an exception's getLocalizedMessage as given.
                    Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 43:
                    hideProgressDialog();
                    hideProgressDialog2();
                    File file = new File(root_downloads+"TopScanner_backup.zip");
                    if (file.exists()){
                        file.delete();
                    }
                    Toast.makeText(context, getResources().getString(R.string.backupsuccessful), Toast.LENGTH_LONG).show();
                    break;
                case 44:
                    // msg.obj must be a Long: the running byte count of the local copy, formatted
                    // by Util.FormetFileSize on the spinner.
                    showProgressDialog(null, getResources().getString(R.string.downloadbackupfile)+"..."+ Util.FormetFileSize((Long)msg.obj));
                    break;
                case 45:
                    // Closes both dialogs and nulls them, so the next showProgressDialog2 builds a
                    // new bar.
                    hideProgressDialog();
                    hideProgressDialog2();
                    break;
                case 46:
                    hideProgressDialog();
                    hideProgressDialog2();
                    showTips(getResources().getString(R.string.restoresuccessful),getResources().getString(R.string.successfullyrestoreddata));
                    break;
                case 400:
                    // Spinner text for the two unzip modes: 400 while local data is cleared (mode
                    // 2), 401 while merged data is rescanned (mode 1).
                    showProgressDialog("",getResources().getString(R.string.clearalllocaldata));
                    break;
                case 401:
                    hideProgressDialog();
                    hideProgressDialog2();
                    showProgressDialog("",getResources().getString(R.string.mergeddataprocessing));
                    break;
                case 2000:
                    hideProgressDialog();
                    hideProgressDialog2();
                    showTips(getResources().getString(R.string.restoresuccessful),getResources().getString(R.string.successfullyrestoredfromboxdata));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showBoxRestoreList() {

        // Builds the Box result dialog over restore_box_filelist. A new adapter is created on each
        // call and kept in boxListAdapter, so case 30 can refresh it after a delete. The Cancel
        // button dismisses through the box_filelist_dialog field.
        View boxlistfile_view = getLayoutInflater().inflate(R.layout.restore_file_listview, null);
        ListView  backupdata_googledriverzipfile_listview = (ListView) boxlistfile_view.findViewById(R.id.backupdata_googledriverzipfile_listview);
        boxListAdapter = new BoxListAdapter(backupDataActivity);
        backupdata_googledriverzipfile_listview.setAdapter(boxListAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.restore))
                .setView(boxlistfile_view)
                .setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        box_filelist_dialog.dismiss();
                    }
                });
        box_filelist_dialog = builder.create();
        box_filelist_dialog.setCanceledOnTouchOutside(false);
        if (!backupDataActivity.isFinishing()) {
            box_filelist_dialog.show();
        }
    }

    private void showDropBoxRestoreList(){
        // Same pattern for Dropbox. The adapter is kept for case 28, and the dialog is kept so it
        // can close on an empty list or a restore click.
        View dropboxlistfile_view = getLayoutInflater().inflate(R.layout.restore_file_listview, null);
        ListView  backupdata_googledriverzipfile_listview = (ListView) dropboxlistfile_view.findViewById(R.id.backupdata_googledriverzipfile_listview);
        drobpoxListAdapter = new DrobpoxListAdapter(backupDataActivity);
        backupdata_googledriverzipfile_listview.setAdapter(drobpoxListAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.restore))
                .setView(dropboxlistfile_view)
                .setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dropbox_filelist_dialog = builder.create();
        dropbox_filelist_dialog.setCanceledOnTouchOutside(false);
        if (!backupDataActivity.isFinishing()) {
            dropbox_filelist_dialog.show();
        }
    }

    private void showOnedriveRestoreList() {
        // Same pattern for OneDrive. Case 32 uses the stored adapter and dialog.
        View onedrivelistfile_view = getLayoutInflater().inflate(R.layout.restore_file_listview, null);
        ListView backupdata_googledriverzipfile_listview = (ListView) onedrivelistfile_view.findViewById(R.id.backupdata_googledriverzipfile_listview);
        onedriveListAdapter = new OnedriveListAdapter(backupDataActivity);
        backupdata_googledriverzipfile_listview.setAdapter(onedriveListAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.restore))
                .setView(onedrivelistfile_view)
                .setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        onedrive_filelist_dialog = builder.create();
        onedrive_filelist_dialog.setCanceledOnTouchOutside(false);
        if (!backupDataActivity.isFinishing()) {
            onedrive_filelist_dialog.show();
        }
    }

    /**
     * Rows for the Google Drive listing, one per entry of googledrive_filelist. Views are recycled
     * through the ListItemView holder stored as the row tag. Each bind sets new delete and restore
     * listeners that capture this row's position and file.
     */
    class BackupResultsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return googledrive_filelist.size();
        }

        @Override
        public  com.google.api.services.drive.model.File getItem(int i) {
            return googledrive_filelist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ListItemView listItemView;

            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = LayoutInflater.from(context).inflate(R.layout.backup_filedata_item, null);
                listItemView.backup_file_restore_imageview = (ImageView) convertView.findViewById(R.id.backup_file_restore_imageview);
                listItemView.backup_file_delete_imageview = (ImageView) convertView.findViewById(R.id.backup_file_delete_imageview);
                listItemView.backup_file_name_textview = (TextView) convertView.findViewById(R.id.backup_file_name_textview);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            final com.google.api.services.drive.model.File metadata = getItem(position);
            // Shows the name and the size formatted by Util.FormetFileSize. The size is among the
            // fields requested in the Drive list call.
            listItemView.backup_file_name_textview.setText(metadata.getName()+" ("+Util.FormetFileSize(metadata.getSize())+")");
            listItemView.backup_file_delete_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                            .setMessage(backupDataActivity.getResources().getString(R.string.deletedriverbackupfile_tips))
                            .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Deletion goes through deleteFile, which removes the file
                                    // from the list by object once the Drive call succeeds.
                                    deleteFile(backupResultsAdapter.getItem(position));
                                }
                            })
                            .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create();
                    if (!backupDataActivity.isFinishing()){
                        tips.show();
                    }
                }
            });

            listItemView.backup_file_restore_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 2 clears local data before unzipping, so it asks for confirmation
                    // first. Mode 1 restores straight away.
                    if (preferences.getInt("restore_document_setting_defulat", 1) == 2){
                        AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                                .setMessage(backupDataActivity.getResources().getString(R.string.restoredriverbackupfile_tips))
                                .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (googledriver_filelist_dialog != null ){
                                            if (googledriver_filelist_dialog.isShowing()){
                                                googledriver_filelist_dialog.cancel();
                                            }
                                        }
                                        dialog.cancel();
                                        // Needs the backup size plus 50 MiB of free external
                                        // storage; the SD card preference is not consulted here.
                                        // Example: a 120 MB backup with 160 MB free needs 170 MB,
                                        // so message 12 is sent and no download starts.
                                        if (metadata.getSize() + 50 * 1024 * 1024 > SDCardScanner.getAvailableExternalMemorySize()){
                                            //백업할려는 파일크기가 앱의 총 용량보다 클때
                                            Message message = new Message();
                                            message.what = 12;
                                            mHandler.sendMessage(message);
                                        }else {
                                            retrieveContents(backupResultsAdapter.getItem(position));
                                        }
                                    }
                                })
                                .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        if (!backupDataActivity.isFinishing()){
                            tips.show();
                        }

                    }else if (preferences.getInt("restore_document_setting_defulat", 1) == 1){
                        if (googledriver_filelist_dialog != null ){
                            if (googledriver_filelist_dialog.isShowing()){
                                googledriver_filelist_dialog.cancel();
                            }
                        }
                        if (metadata.getSize() + 50 * 1024 * 1024 > SDCardScanner.getAvailableExternalMemorySize()){
                            //백업할려는 파일크기가 앱의 총 용량보다 클때
                            Message message = new Message();
                            message.what = 12;
                            mHandler.sendMessage(message);
                        }else {
                            retrieveContents(backupResultsAdapter.getItem(position));
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * View holder. Its views are found once per inflated row, so rebinding a recycled row
         * skips findViewById.
         */
        public final class ListItemView{                //自定义控件集合
            public ImageView backup_file_restore_imageview;
            public ImageView backup_file_delete_imageview;
            public TextView backup_file_name_textview;
            public TextView backup_file_desc_textview;
        }
    }

    /**
     * Rows for the Dropbox listing. getItem returns null, and getView reads dropbox_filelist by
     * position directly.
     */
    class DrobpoxListAdapter extends BaseAdapter{
        public DrobpoxListAdapter(Context backupDataActivity) {
        }

        @Override
        public int getCount() {
            return dropbox_filelist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            final ListItemView listItemView;
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = LayoutInflater.from(backupDataActivity).inflate(R.layout.backup_filedata_item, null);
                listItemView.backup_file_restore_imageview = (ImageView) convertView.findViewById(R.id.backup_file_restore_imageview);
                listItemView.backup_file_delete_imageview = (ImageView) convertView.findViewById(R.id.backup_file_delete_imageview);
                listItemView.backup_file_name_textview = (TextView) convertView.findViewById(R.id.backup_file_name_textview);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            final Metadata metadata = dropbox_filelist.get(position);

            // Folders can match the name filter too. Only FileMetadata carries a size, so other
            // entries show the name alone.
            if (metadata instanceof FileMetadata){
                listItemView.backup_file_name_textview.setText(metadata.getName()+" ("+Util.FormetFileSize(((FileMetadata) metadata).getSize())+")");
            }else {
                listItemView.backup_file_name_textview.setText(metadata.getName());
            }

            listItemView.backup_file_delete_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                            .setMessage(backupDataActivity.getResources().getString(R.string.deletedriverbackupfile_tips))
                            .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                    showProgressDialog(null,getResources().getString(R.string.delete)+"...");

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Deletes by display path on a new thread. Success
                                                // posts 28 with the position so the handler removes
                                                // the same row; a DbxException posts 29.
                                                dbxClient.files().deleteV2(metadata.getPathDisplay());
                                                Message message = new Message();
                                                message.what = 28;
                                                message.obj = position;
                                                mHandler.sendMessage(message);
                                            } catch (DbxException e) {
                                                e.printStackTrace();
                                                Message message = new Message();
                                                message.what = 29;
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    }).start();

                                }
                            })
                            .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }

                            })
                            .create();
                    if (!backupDataActivity.isFinishing()){
                        tips.show();
                    }
                }
            });

            listItemView.backup_file_restore_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same mode rule as the Drive rows: mode 2 asks first, mode 1 goes ahead.
                    if (preferences.getInt("restore_document_setting_defulat", 1) == 2){
                        AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                                .setMessage(backupDataActivity.getResources().getString(R.string.restoredriverbackupfile_tips))
                                .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dropbox_filelist_dialog != null ){
                                            if (dropbox_filelist_dialog.isShowing()){
                                                dropbox_filelist_dialog.cancel();
                                            }
                                        }
                                        dialog.cancel();
                                        showProgressDialog2("",getResources().getString(R.string.downloadbackupfile),0);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                OutputStream out = null;
                                                InputStream inputStream = null;

                                                try {
                                                    // The download is opened before the size check
                                                    // because the size is read from the downloader's
                                                    // result. When space is short, downloader.close()
                                                    // ends the transfer and 12 is posted.
                                                    DbxDownloader<FileMetadata> downloader= dbxClient.files().download(metadata.getPathDisplay());
                                                    inputStream = downloader.getInputStream();
                                                    dropbox_backupfilesize = downloader.getResult().getSize();

                                                    if ((dropbox_backupfilesize + 50 * 1024 * 1024) <= SDCardScanner.getAvailableExternalMemorySize()){

                                                        // Any earlier zip in root_downloads is replaced, and
                                                        // the download is copied through a 1 MiB buffer.
                                                        File file = new File(root_downloads+"TopScanner_backup.zip");
                                                        if (file.exists()) {
                                                            file.delete();
                                                        }
                                                        out = new FileOutputStream(file);

                                                        int total = 0;
                                                        int count;
                                                        int progress;
                                                        int lastProgress = 0;
                                                        byte[] buffer = new byte[1024 * 1024];

                                                        while ((count = inputStream.read(buffer)) != -1){
                                                            out.write(buffer, 0, count);
                                                            total += count;
                                                            // The percentage is total × 100 / size and is posted
                                                            // as 18 only when it rises, which keeps the count to
                                                            // about a hundred messages. Example: 2,000,000 of
                                                            // 200,000,000 bytes gives 1.
                                                            progress = (int) ((total * 100f) / dropbox_backupfilesize);
                                                            if (progress > lastProgress){
                                                                Message message = new Message();
                                                                message.what = 18;
                                                                message.obj = progress;
                                                                mHandler.sendMessage(message);
                                                                lastProgress = progress;
                                                            }
                                                        }
                                                        out.flush();
                                                        out.close();
                                                        if (inputStream != null){
                                                            inputStream.close();
                                                        }
                                                        // Message 300 starts UnzipRestoreMethod(3) on the
                                                        // main thread once the file is flushed and closed.
                                                        Message message = new Message();
                                                        message.what = 300;
                                                        mHandler.sendMessage(message);
                                                    }else {
                                                        downloader.close();
                                                        Message message = new Message();
                                                        message.what = 12;
                                                        mHandler.sendMessage(message);
                                                    }
                                                } catch (DbxException e) {
                                                    e.printStackTrace();
                                                    Message message = new Message();
                                                    message.what = 17;
                                                    mHandler.sendMessage(message);
                                                }catch (final FileNotFoundException e){
                                                    e.printStackTrace();
                                                    if (inputStream != null){
                                                        try {
                                                            inputStream.close();
                                                        } catch (IOException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                    Message message = new Message();
                                                    message.what = 38;
                                                    message.obj = e.getLocalizedMessage();
                                                    mHandler.sendMessage(message);
                                                }catch (IOException e){
                                                    e.printStackTrace();
                                                    try {
                                                        if (out != null){
                                                            out.close();
                                                        }
                                                        if (inputStream != null){
                                                            inputStream.close();
                                                        }
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    e.printStackTrace();
                                                    Message message = new Message();
                                                    message.what = 38;
                                                    message.obj = e.getLocalizedMessage();
                                                    mHandler.sendMessage(message);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                })
                                .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        if (!backupDataActivity.isFinishing()){
                            tips.show();
                        }
                    }else if (preferences.getInt("restore_document_setting_defulat", 1) == 1){

                        if (dropbox_filelist_dialog != null ){
                            if (dropbox_filelist_dialog.isShowing()){
                                dropbox_filelist_dialog.cancel();
                            }
                        }
                        // Mode 1 path: the same download, without the confirmation dialog.
                        showProgressDialog2("",getResources().getString(R.string.downloadbackupfile),0);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                OutputStream out = null;
                                InputStream inputStream = null;

                                try {
                                    DbxDownloader<FileMetadata> downloader= dbxClient.files().download(metadata.getPathDisplay());
                                    inputStream = downloader.getInputStream();
                                    dropbox_backupfilesize = downloader.getResult().getSize();

                                    if ((dropbox_backupfilesize + 50 * 1024 * 1024) <= SDCardScanner.getAvailableExternalMemorySize()){

                                        File file = new File(root_downloads+"TopScanner_backup.zip");
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        out = new FileOutputStream(file);

                                        int total = 0;
                                        int count;
                                        int progress;
                                        int lastProgress = 0;
                                        byte[] buffer = new byte[1024 * 1024];

                                        while ((count = inputStream.read(buffer)) != -1){
                                            out.write(buffer, 0, count);
                                            total += count;
                                            progress = (int) ((total * 100f) / dropbox_backupfilesize);
                                            if (progress > lastProgress){
                                                Message message = new Message();
                                                message.what = 18;
                                                message.obj = progress;
                                                mHandler.sendMessage(message);
                                                lastProgress = progress;
                                            }
                                        }
                                        out.flush();
                                        out.close();
                                        if (inputStream != null){
                                            inputStream.close();
                                        }
                                        Message message = new Message();
                                        message.what = 300;
                                        mHandler.sendMessage(message);
                                    }else {
                                        downloader.close();
                                        Message message = new Message();
                                        message.what = 12;
                                        mHandler.sendMessage(message);
                                    }
                                } catch (DbxException e) {
                                    e.printStackTrace();
                                    Message message = new Message();
                                    message.what = 17;
                                    mHandler.sendMessage(message);
                                }catch (final FileNotFoundException e){
                                    e.printStackTrace();
                                    if (inputStream != null){
                                        try {
                                            inputStream.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    Message message = new Message();
                                    message.what = 38;
                                    message.obj = e.getLocalizedMessage();
                                    mHandler.sendMessage(message);
                                }catch (IOException e){
                                    e.printStackTrace();
                                    try {
                                        if (out != null){
                                            out.close();
                                        }
                                        if (inputStream != null){
                                            inputStream.close();
                                        }
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                    Message message = new Message();
                                    message.what = 38;
                                    message.obj = e.getLocalizedMessage();
                                    mHandler.sendMessage(message);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }

                }
            });
            return convertView;
        }

        final class ListItemView{                //自定义控件集合
            public ImageView backup_file_restore_imageview;
            public ImageView backup_file_delete_imageview;
            public TextView backup_file_name_textview;
        }
    }

    /**
     * Rows for the OneDrive listing, bound from onedrive_Restore_FileList by position. getItem
     * returns null.
     */
    class OnedriveListAdapter extends BaseAdapter{

        public OnedriveListAdapter(Context backupDataActivity) {
        }

        @Override
        public int getCount() {
            return onedrive_Restore_FileList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            final ListItemView listItemView;
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = LayoutInflater.from(backupDataActivity).inflate(R.layout.backup_filedata_item, null);
                listItemView.backup_file_restore_imageview = (ImageView) convertView.findViewById(R.id.backup_file_restore_imageview);
                listItemView.backup_file_delete_imageview = (ImageView) convertView.findViewById(R.id.backup_file_delete_imageview);
                listItemView.backup_file_name_textview = (TextView) convertView.findViewById(R.id.backup_file_name_textview);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            final Item item = onedrive_Restore_FileList.get(position);
            listItemView.backup_file_name_textview.setText(item.name+" ("+Util.FormetFileSize(item.size)+")");
            listItemView.backup_file_delete_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                            .setMessage(backupDataActivity.getResources().getString(R.string.deletedriverbackupfile_tips))
                            .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    showProgressDialog(null,getResources().getString(R.string.delete)+"...");

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The delete call is asynchronous. Its callback
                                                // posts 32 with the row position on success or 33 on
                                                // failure. An UnsupportedOperationException while
                                                // building the request posts 36.
                                                ICallback callback = new ICallback<Void>() {
                                                    @Override
                                                    public void success(final Void result) {
                                                        Message message = new Message();
                                                        message.what = 32;
                                                        message.obj = position;
                                                        mHandler.sendMessage(message);
                                                    }
                                                    @Override
                                                    public void failure(ClientException ex) {
                                                        Message message = new Message();
                                                        message.what = 33;
                                                        mHandler.sendMessage(message);
                                                    }
                                                };
                                                mapp.getOneDriveClient().getDrive().getItems(item.id).buildRequest().delete(callback);
                                            } catch (UnsupportedOperationException e) {
                                                e.printStackTrace();
                                                Message message = new Message();
                                                message.what = 36;
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    }).start();
                                }
                            })
                            .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }

                            })
                            .create();
                    if (!backupDataActivity.isFinishing()){
                        tips.show();
                    }
                }

            });

            listItemView.backup_file_restore_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (preferences.getInt("restore_document_setting_defulat", 1) == 2){
                        AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                                .setMessage(backupDataActivity.getResources().getString(R.string.restoredriverbackupfile_tips))
                                .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (onedrive_filelist_dialog != null ){
                                            if (onedrive_filelist_dialog.isShowing()){
                                                onedrive_filelist_dialog.cancel();
                                            }
                                        }
                                        dialog.cancel();

                                        // The bar appears before the space check, and message 12
                                        // closes it again if the check fails. Example: a 200 MB
                                        // backup with 230 MB free needs 250 MB and is refused.
                                        showProgressDialog2("",getResources().getString(R.string.downloadbackupfile),0);
                                        if (item.size + 50 * 1024 * 1024 > SDCardScanner.getAvailableExternalMemorySize()){
                                            //備份檔案大小太大
                                            Message message = new Message();
                                            message.what = 12;
                                            mHandler.sendMessage(message);
                                        }else {
                                            try {
                                                // Requests the item's content. The callback hands
                                                // the stream and the listed size to
                                                // Download_onedrivefile, which copies it on its own
                                                // thread. A failed request posts 17.
                                                mapp.getOneDriveClient().getDrive().getItems(item.id).getContent().buildRequest().get(new ICallback<InputStream>() {
                                                    @Override
                                                    public void success(final InputStream result) {
                                                        Download_onedrivefile(result, item.size);
                                                    }
                                                    @Override
                                                    public void failure(ClientException ex) {
                                                        Message msg2 = new Message();
                                                        msg2.what = 17;
                                                        mHandler.sendMessage(msg2);
                                                    }
                                                });
                                            } catch (UnsupportedOperationException e) {
                                                e.printStackTrace();
                                                Message message = new Message();
                                                message.what = 36;
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }

                                })
                                .create();
                        if (!backupDataActivity.isFinishing()){
                            tips.show();
                        }
                    }else if (preferences.getInt("restore_document_setting_defulat", 1) == 1){

                        if (onedrive_filelist_dialog != null ){
                            if (onedrive_filelist_dialog.isShowing()){
                                onedrive_filelist_dialog.cancel();
                            }
                        }

                        // Mode 1 path: the same steps without the confirmation dialog.
                        showProgressDialog2("",getResources().getString(R.string.downloadbackupfile),0);
                        if (item.size + 50 * 1024 * 1024 > SDCardScanner.getAvailableExternalMemorySize()){
                            //備份檔案大小太大
                            Message message = new Message();
                            message.what = 12;
                            mHandler.sendMessage(message);
                        }else {
                            try {
                                mapp.getOneDriveClient().getDrive().getItems(item.id).getContent().buildRequest().get(new ICallback<InputStream>() {
                                    @Override
                                    public void success(final InputStream result) {
                                        Download_onedrivefile(result, item.size);
                                    }
                                    @Override
                                    public void failure(ClientException ex) {
                                        Message msg = new Message();
                                        msg.what = 17;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            } catch (UnsupportedOperationException e) {
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 36;
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        final class ListItemView{                //自定义控件集合
            public ImageView backup_file_restore_imageview;
            public ImageView backup_file_delete_imageview;
            public TextView backup_file_name_textview;
        }
    }

    /**
     * Rows for the Box listing, bound from restore_box_filelist by position. getItem returns null.
     */
    class BoxListAdapter extends BaseAdapter{
        public BoxListAdapter(Context backupDataActivity) {
        }

        @Override
        public int getCount() {
            return restore_box_filelist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final ListItemView listItemView;
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = LayoutInflater.from(backupDataActivity).inflate(R.layout.backup_filedata_item, null);
                listItemView.backup_file_restore_imageview = (ImageView) convertView.findViewById(R.id.backup_file_restore_imageview);
                listItemView.backup_file_delete_imageview = (ImageView) convertView.findViewById(R.id.backup_file_delete_imageview);
                listItemView.backup_file_name_textview = (TextView) convertView.findViewById(R.id.backup_file_name_textview);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            final BoxFile boxfile = restore_box_filelist.get(i);
            listItemView.backup_file_name_textview.setText(boxfile.getName()+" ("+Util.FormetFileSize(boxfile.getSize())+")");
            listItemView.backup_file_delete_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                            .setMessage(backupDataActivity.getResources().getString(R.string.deletedriverbackupfile_tips))
                            .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    showProgressDialog("",getResources().getString(R.string.delete)+"...");
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Deletes by file id on a new thread with a fresh
                                            // BoxApiFile. It posts 30 with the position on success
                                            // and 31 on a BoxException.
                                            BoxApiFile fileApi = new BoxApiFile(session);
                                            try {
                                                fileApi.getDeleteRequest(boxfile.getId()).send();
                                                Message message = new Message();
                                                message.what = 30;
                                                message.obj = i;
                                                mHandler.sendMessage(message);
                                            } catch (BoxException e) {
                                                e.printStackTrace();
                                                Message message = new Message();
                                                message.what = 31;
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    }).start();
                                }
                            })
                            .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create();
                    if (!backupDataActivity.isFinishing()){
                        tips.show();
                    }
                }
            });

            listItemView.backup_file_restore_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (preferences.getInt("restore_document_setting_defulat", 1) == 2) {
                        AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                                .setMessage(backupDataActivity.getResources().getString(R.string.restoredriverbackupfile_tips))
                                .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (box_filelist_dialog != null ){
                                            if (box_filelist_dialog.isShowing()){
                                                box_filelist_dialog.cancel();
                                            }
                                        }
                                        dialog.cancel();
                                        // The space check runs before any network work: the file
                                        // size plus 50 MiB is compared with free external storage,
                                        // and failure posts 12.
                                        if (boxfile.getSize() + 50 * 1024 * 1024 > SDCardScanner.getAvailableExternalMemorySize()){
                                            Message msg1 = new Message();
                                            msg1.what = 12;
                                            mHandler.sendMessage(msg1);
                                        }else {
                                            showProgressDialog2("",getResources().getString(R.string.downloadbackupfile),0);

                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The old zip is removed and an empty file is
                                                    // created. The Box download request then writes into
                                                    // that file.
                                                    File file = new File(root_downloads+"TopScanner_backup.zip");
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                    try {
                                                        file.createNewFile();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }

                                                    BoxApiFile boxApiFile = new BoxApiFile(session);
                                                    try {
                                                        // The Box restore starts its unzip after send() returns.
                                                        // Message 303 is posted once the file is written.
                                                        BoxDownload boxDownload = boxApiFile.getDownloadRequest(file, boxfile.getId())
                                                                .setProgressListener(new ProgressListener() {
                                                                    @Override
                                                                    public void onProgressChanged(long numBytes, long totalBytes) {
                                                                        // Each callback posts 18 with numBytes × 100 /
                                                                        // totalBytes, even when the percentage has not
                                                                        // changed. Example: 5,000,000 of 20,000,000 gives
                                                                        // 25.
                                                                        final int progress = (int) ((numBytes * 100f) / totalBytes);
                                                                        Message message = new Message();
                                                                        message.what = 18;
                                                                        message.obj = progress;
                                                                        mHandler.sendMessage(message);
                                                                    }
                                                                })
                                                                .send();
                                                        Message message1 = new Message();
                                                        message1.what = 303;
                                                        mHandler.sendMessage(message1);
                                                    } catch (final BoxException e) {
                                                        e.printStackTrace();
                                                        Message message = new Message();
                                                        message.what = 38;
                                                        message.obj = e.getLocalizedMessage();
                                                        mHandler.sendMessage(message);

                                                    }catch (IOException e2) {
                                                        e2.printStackTrace();
                                                        Message message = new Message();
                                                        message.what = 38;
                                                        message.obj = e2.getLocalizedMessage();
                                                        mHandler.sendMessage(message);
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                })
                                .setNegativeButton(backupDataActivity.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        if (!backupDataActivity.isFinishing()) {
                            tips.show();
                        }

                    }else if (preferences.getInt("restore_document_setting_defulat", 1) == 1) {
                        if (box_filelist_dialog != null ){
                            if (box_filelist_dialog.isShowing()){
                                box_filelist_dialog.cancel();
                            }
                        }

                        // Mode 1 path: the same space check and download, without the confirmation
                        // dialog.
                        if (boxfile.getSize() + 50 * 1024 * 1024 > SDCardScanner.getAvailableExternalMemorySize()){
                            Message msg1 = new Message();
                            msg1.what = 12;
                            mHandler.sendMessage(msg1);
                        }else {
                            showProgressDialog2("",getResources().getString(R.string.downloadbackupfile),0);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    File file = new File(root_downloads+"TopScanner_backup.zip");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    BoxApiFile boxApiFile = new BoxApiFile(session);
                                    try {
                                        BoxDownload boxDownload = boxApiFile.getDownloadRequest(file, boxfile.getId())
                                                .setProgressListener(new ProgressListener() {
                                                    @Override
                                                    public void onProgressChanged(long numBytes, long totalBytes) {
                                                        final int progress = (int) ((numBytes * 100f) / totalBytes);
                                                        Message message = new Message();
                                                        message.what = 18;
                                                        message.obj = progress;
                                                        mHandler.sendMessage(message);
                                                    }
                                                })
                                                .send();
                                        Message message1 = new Message();
                                        message1.what = 303;
                                        mHandler.sendMessage(message1);
                                    } catch (final BoxException e) {
                                        e.printStackTrace();
                                        Message message = new Message();
                                        message.what = 38;
                                        message.obj = e.getLocalizedMessage();
                                        mHandler.sendMessage(message);

                                    }catch (IOException e2) {
                                        e2.printStackTrace();
                                        Message message = new Message();
                                        message.what = 38;
                                        message.obj = e2.getLocalizedMessage();
                                        mHandler.sendMessage(message);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            });
            return convertView;
        }

        final class ListItemView{                //自定义控件集合
            public ImageView backup_file_restore_imageview;
            public ImageView backup_file_delete_imageview;
            public TextView backup_file_name_textview;
        }
    }

    /**
     * Copies a OneDrive content stream into the fixed zip on a new thread, posting 18 as the
     * percentage rises and 301 when done. FileNotFoundException and unexpected exceptions map to
     * 17, and IOException maps to 38 with its message. The finally block closes both streams on
     * every exit, including the normal one where they were already closed.
     */
    private void Download_onedrivefile(final InputStream result, final long total) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                OutputStream out = null;
                try{
                    File file = new File(root_downloads+"TopScanner_backup.zip");
                    if (file.exists()) {
                        file.delete();
                    }
                    out = new FileOutputStream(file);

                    int count;
                    int sum = 0;
                    int progress;
                    int lastProgress = 0;
                    byte[] buffer = new byte[1024 * 1024];
                    while ((count = result.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        sum += count;
                        // The percentage uses float division: sum / total × 100. Example:
                        // 3,145,728 of 10,485,760 bytes gives 30.
                        progress = (int) (((float) sum / total) * 100);
                        if (progress > lastProgress){
                            Message message = new Message();
                            message.what = 18;
                            message.obj = progress;
                            mHandler.sendMessage(message);
                            lastProgress = progress;
                        }

                    }
                    out.flush();
                    out.close();
                    if (result != null) {
                        result.close();
                    }

                    // Message 301 starts UnzipRestoreMethod(4) on the main thread after both
                    // streams are closed.
                    Message message = new Message();
                    message.what = 301;
                    mHandler.sendMessage(message);

                } catch (final FileNotFoundException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 17;
                    mHandler.sendMessage(message);
                }catch (final IOException e2) {
                    e2.printStackTrace();
                    Message message = new Message();
                    message.what = 38;
                    message.obj = e2.getLocalizedMessage();
                    mHandler.sendMessage(message);
                }catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 17;
                    mHandler.sendMessage(message);
                }finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (result != null) {
                            result.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Unpacks the fixed zip, on a new thread, into the directory StorageUtils.getpath11 returns.
     * runNum only selects the final success message. Mode 2 clears files and tables before
     * unpacking, and mode 1 rescans the document, folder and tag paths into the database
     * afterwards.
     */
    private void UnzipRestoreMethod(final int runNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mode 2: message 400 shows the clearing spinner. Then root_Path goes through
                // FileOperator.deleteFile_not_download and five delete_All calls run on
                // datebaseUtil. This happens before the unzip, so the restored files are not
                // removed.
                if (preferences.getInt("restore_document_setting_defulat", 1) == 2){
                    Message message = new Message();
                    message.what = 400;
                    mHandler.sendMessage(message);
                    FileOperator.deleteFile_not_download(new File(root_Path));
                    datebaseUtil.delete_All_app_Document_table();
                    datebaseUtil.delete_All_app_folder_table();
                    datebaseUtil.delete_All_DocTags_table();
                    datebaseUtil.delete_All_File_text_table();
                    datebaseUtil.delete_All_Synchronize_table();
                }

                try {

                    // restore_file_length is the denominator for handler case 10. When the zip is
                    // missing, the previous value stays.
                    File file = new File(root_downloads+"TopScanner_backup.zip");
                    if (file.exists()) {
                        restore_file_length = file.length();
                    }

                    // Message 45 closes any open dialogs and nulls them, so 22 with 0 builds a
                    // fresh progress bar for the unzip.
                    Message message1 = new Message();
                    message1.what = 45;
                    mHandler.sendMessage(message1);
                    Message message = new Message();
                    message.what = 22;
                    message.obj = 0;
                    mHandler.sendMessage(message);

                    // FileToZip.UnZipFolder receives mHandler and the restore mode, and runs on
                    // this worker thread. The zip is deleted only after it returns without
                    // throwing.
                    FileToZip.UnZipFolder(root_downloads+"TopScanner_backup.zip",
                            StorageUtils.getpath11(backupDataActivity, mapp, preferences), mHandler, preferences.getInt("restore_document_setting_defulat", 1));
                    File file_temporary = new File(root_downloads+"TopScanner_backup.zip");
                    if (file_temporary.exists()){
                        file_temporary.delete();
                    }

                    // Mode 2 sets a boolean preference flag. Mode 1 shows the merge spinner with
                    // 401 and calls SDCardScanner.runQuerySDcardFile over the tag, document and
                    // folder roots with the database helper.
                    if (preferences.getInt("restore_document_setting_defulat", 1) == 2){
                        editor.putBoolean("newversion_4.5.1_initdata", true);
                        editor.commit();
                    }else if (preferences.getInt("restore_document_setting_defulat", 1) == 1) {
                        Message msg = new Message();
                        msg.what = 401;
                        mHandler.sendMessage(msg);
                        SDCardScanner.runQuerySDcardFile(root_Path_tag, root_Path3, root_Path4, datebaseUtil);
                    }

                    // runNum 1 Box → 2000, 2 Google Drive → 9, 3 Dropbox → 20, 4 OneDrive → 34, 5
                    // local → 46. Any other value leaves what at 0, which the handler treats as
                    // the Dropbox sign-out toast, so callers pass only 1 to 5.
                    Message msg = new Message();
                    if (runNum == 1){
                        msg.what = 2000;
                    }else if (runNum == 2){
                        msg.what = 9;
                    }else if (runNum == 3){
                        msg.what = 20;
                    }else if (runNum == 4){
                        msg.what = 34;
                    }else if (runNum == 5){
                        msg.what = 46;
                    }
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 13;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Google Drive download listener. Fractional progress becomes message 21. The unzip with
     * runNum 2 begins after executeMediaAndDownloadTo returns and the file is closed, not from
     * this callback.
     */
    class CustomProgressListener implements MediaHttpDownloaderProgressListener {
        @Override
        public void progressChanged(MediaHttpDownloader downloader) {
            // getProgress() is a fraction from 0 to 1; 0.375 becomes 37 after truncation.
            // MEDIA_COMPLETE posts nothing because retrieveContents starts the unzip itself.
            switch (downloader.getDownloadState()) {
                case MEDIA_IN_PROGRESS:
                    Message message = new Message();
                    message.what = 21;
                    message.obj = (int)(downloader.getProgress()*100);

                    mHandler.sendMessage(message);
                    break;
                case MEDIA_COMPLETE:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Byte length of the zip being unpacked, the denominator for handler case 10. Set by
     * restoreLocalFileMethod and UnzipRestoreMethod.
     */
    private long restore_file_length = 0;
    /**
     * Size of the Dropbox backup being downloaded. It is read from the downloader's result and
     * used for both the space check and the percentage.
     */
    private long dropbox_backupfilesize = 0;
    /**
     * Handles the three request codes launched here: 1 for Google sign-in, WRITE_REQUEST_CODE for
     * the create-document picker of a local backup, and 13 for the zip picker of a local restore.
     * A result other than RESULT_OK returns early without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The sign-in result is read from the returned intent. A successful task builds
                // the Drive client with the account, and a failed one shows the failure toast.
                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    Toast.makeText(context, getResources().getString(R.string.googledrive)+" "+
                            getResources().getString(R.string.signinsuccessful), Toast.LENGTH_SHORT).show();
                    initializeDriveClient(getAccountTask.getResult());
                }else {
                    Toast.makeText(context, getResources().getString(R.string.googledrive)+" "+
                            getResources().getString(R.string.signinfailed), Toast.LENGTH_SHORT).show();
                }

                break;

            case WRITE_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    return;
                }
                Uri uri = null;
                // Without data there is no Uri, so nothing is backed up.
                if (data != null) {
                    uri = data.getData();
                    alterDocument(uri);
                }
                break;

            case 13://restore

                if(resultCode != RESULT_OK){
                    return;
                }


                // Mode 2 asks before restoring because it clears local data. Mode 1 restores at
                // once.
                if (preferences.getInt("restore_document_setting_defulat", 1) == 2){
                    AlertDialog tips = new AlertDialog.Builder(backupDataActivity).setTitle(backupDataActivity.getResources().getString(R.string.warning))
                            .setMessage(backupDataActivity.getResources().getString(R.string.restoredriverbackupfile_tips))
                            .setPositiveButton(backupDataActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    restoreLocalFileMethod(data);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }

                            })
                            .create();
                    if (!backupDataActivity.isFinishing()){
                        tips.show();
                    }
                }else if (preferences.getInt("restore_document_setting_defulat", 1) == 1){
                    restoreLocalFileMethod(data);
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores from a picked zip. If no filesystem path can be resolved, the content stream is
     * copied into root_downloads and message 302 starts the unzip. If a path resolves,
     * restore_file_length comes from that file, which is copied into root_downloads before
     * message 302 starts the unzip.
     */
    private void restoreLocalFileMethod(final Intent data) {

        // A filesystem path is looked up first. When getRealFilePath returns null, the content
        // stream itself is copied.
        String filePath = getRealFilePath(backupDataActivity, data.getData());

        if (filePath == null){
            showProgressDialog(null, getResources().getString(R.string.processing));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    OutputStream out = null;

                    try {
                        // The stream is opened before the old zip is deleted. A Uri that cannot be
                        // opened therefore fails before anything in root_downloads changes.
                        // Failures here report a data error through code 13.
                        inputStream = backupDataActivity.getContentResolver().openInputStream(data.getData());
                        File file = new File(root_downloads + "TopScanner_backup.zip");

                        if (file.exists()){
                            file.delete();
                        }

                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[1024 * 1024];
                        int length;
                        long filesize = 0;

                        // Posts 44 with the cumulative byte count after every read of up to 1 MiB,
                        // so the spinner shows how much has been copied.
                        while ((length = inputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                            filesize += length;
                            Message message = new Message();
                            message.what = 44;
                            message.obj = filesize;
                            mHandler.sendMessage(message);
                        }
                        out.flush();
                        out.close();
                        inputStream.close();

                        // restore_file_length is read from the copy on disk, so the unzip
                        // percentage in case 10 has a denominator.
                        restore_file_length = file.length();

                        Message message = new Message();
                        message.what = 302;
                        mHandler.sendMessage(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if(out!= null) {
                            try {
                                out.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if(inputStream!= null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        Message message = new Message();
                        message.what = 13;
                        mHandler.sendMessage(message);
                    }
                }
            }).start();
        }else {
            // getRealFilePath is called again with the same Uri. A path that no longer exists gets
            // the data-error toast and no work starts.
            final File backupfile = new File(getRealFilePath(backupDataActivity, data.getData()));
            if (backupfile.exists()){
                showProgressDialog("",getResources().getString(R.string.processing));
                // Set on the main thread before the copy starts, from the picked file, which the
                // copy reproduces byte for byte.
                restore_file_length = backupfile.length();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File target = new File(root_downloads + "TopScanner_backup.zip");
                            // When the picked file already is the target zip, copying it onto
                            // itself is skipped. Comparing canonical paths makes relative segments
                            // and symbolic links compare equal.
                            if (!target.getCanonicalPath().equals(backupfile.getCanonicalPath())) {
                                Util.copy(backupfile, target);
                            }
                            Message message = new Message();
                            message.what = 302;
                            mHandler.sendMessage(message);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 13;
                            mHandler.sendMessage(message);
                        }
                    }
                }).start();
            }else {
                Toast.makeText(backupDataActivity, backupDataActivity.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns a Uri into a filesystem path when it can. Scheme-less and file Uris give their path,
     * content Uris give the DATA column from a query, and any other scheme returns null.
     * Exceptions are printed and also yield null.
     */
    public String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        try {
            if ( scheme == null )
                data = uri.getPath();
            else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
                data = uri.getPath();
            } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
                // A provider that has no DATA column, or returns no row, leaves data null, and the
                // caller then falls back to copying the stream.
                Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
                if ( null != cursor ) {
                    if ( cursor.moveToFirst() ) {
                        int index = cursor.getColumnIndex( ImageColumns.DATA );
                        if ( index > -1 ) {
                            data = cursor.getString( index );
                        }
                    }
                    cursor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Local backup after the create-document picker. On a worker it clears the temporary and
     * downloads directories and checks free space against root_Path plus 50 MiB. It then stores
     * the chosen Uri in mapp and starts BackUpZIPFileService; errors post 4.
     */
    private void alterDocument(final Uri uri) {
        showProgressDialog("",getResources().getString(R.string.processing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOperator.deleteFile(new File(root_temporary));
                    FileOperator.deleteFile(new File(root_downloads));
                    long sdcard_application_availableSpare;
                    if (preferences.getInt("SDCARD_PATH", 0) > 0 && sd_pathlist.size() > 1){
                        sdcard_application_availableSpare = SDCardScanner.getSdcardMemory(
                                sd_pathlist.get(preferences.getInt("SDCARD_PATH", 0)));
                    }else {
                        sdcard_application_availableSpare = SDCardScanner.getAvailableExternalMemorySize();
                    }
                    long mPastSize = Util.getDirFilesSize(root_Path);
                    long mFutureStudentSize = 50 * 1024 * 1024;
                    if ((mPastSize+mFutureStudentSize) > sdcard_application_availableSpare) {
                        Message message = new Message();
                        message.what = 12;
                        mHandler.sendMessage(message);
                    }else {
                        Message msg = new Message();
                        msg.what = 7;
                        mHandler.sendMessage(msg);
                        mapp.setFileUri(uri);
                        mapp.setServiceActivity(backupDataActivity);
                        startService(new Intent(context, BackUpZIPFileService.class));
                   }

                }catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 4;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Marks Google Drive as signed in on screen and in preferences, then builds the Drive client.
     * The client uses a GoogleAccountCredential limited to the Drive file scope and bound to the
     * account, wrapped by Drive.Builder with NetHttpTransport and GsonFactory. It is called after
     * interactive sign-in and from onResume, so the client is rebuilt on each resume while signed
     * in.
     */
    private void initializeDriveClient(GoogleSignInAccount signInAccount) {

        googledrive_textview.setText(signInAccount.getEmail());
        googledriver_button.setText(getResources().getString(R.string.signout));
        googledriver_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.red));

        editor.putBoolean("is_signin_googledriver", true);
        editor.commit();
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(signInAccount.getAccount());

        googleDriveService = new com.google.api.services.drive.Drive.Builder(
                new NetHttpTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName("TopScanner")
                .build();

        onDriveClientReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses both progress dialogs while the references are still set. The hide calls that
        // follow find them no longer showing and only clear the fields.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.progressDialog2 != null && this.progressDialog2.isShowing()) {
            this.progressDialog2.dismiss();
        }
        hideProgressDialog();
        hideProgressDialog2();
    }

    private void onDriveClientReady() {

    }

    /**
     * Reuses the last signed-in Google account when there is one. Otherwise it starts the sign-in
     * activity with request code 1, which onActivityResult handles.
     */
    protected void signIn_googledriver() {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount != null) {
            initializeDriveClient(signInAccount);
        } else {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                    .requestEmail()
                    .build();
            GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
            startActivityForResult(client.getSignInIntent(), 1);
        }
    }

    /**
     * Lists zip files in the user's Drive space on a new single-thread executor. The results are
     * filtered again by name and MIME type, and only TopScanner_backup zips are kept. 6 shows the
     * list, while an empty result, a failed request or no last signed-in account sends 5.
     */
    private void downloadGoogleDriverBakcupfile() {
        // The list is cleared on the caller's thread before the query starts.
        googledrive_filelist.clear();
        final GoogleSignInAccount googlesignAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googlesignAccount != null){
            // Runs the listing on a new single-thread executor. The first page holds the result;
            // each later page, fetched with the previous nextPageToken, is appended to the first
            // page's file list, so the returned FileList holds every page.
            Tasks.call(Executors.newSingleThreadExecutor(), new Callable<FileList>() {
                @Override
                public FileList call() throws Exception {
                    FileList files =  googleDriveService.files().list().setQ("mimeType='application/zip'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, mimeType, size, description, createdTime, modifiedTime)")
                            .execute();
                    for (FileList page = files; page.getNextPageToken() != null; ) {
                        page = googleDriveService.files().list().setQ("mimeType='application/zip'").setSpaces("drive")
                                .setFields("nextPageToken, files(id, name, mimeType, size, description, createdTime, modifiedTime)")
                                .setPageToken(page.getNextPageToken()).execute();
                        files.getFiles().addAll(page.getFiles());
                    }
                    return files;
                }
            }).addOnSuccessListener(fileList1 -> {
                // Listeners added without an executor run on the main thread. There the name and
                // MIME filter fills googledrive_filelist, and 6 or 5 is posted.
                for (com.google.api.services.drive.model.File allfile : fileList1.getFiles()) {
                    if (allfile.getName().contains("TopScanner_backup") && allfile.getMimeType().equals("application/zip")){
                        googledrive_filelist.add(allfile);
                    }
                }
                if (googledrive_filelist.size() == 0) {
                    Message message = new Message();
                    message.what = 5;
                    mHandler.sendMessage(message);
                }else {
                    Message message = new Message();
                    message.what = 6;
                    mHandler.sendMessage(message);
                }

            }).addOnFailureListener(new OnFailureListener(){

                @Override
                public void onFailure(@NonNull Exception e) {
                    Message message = new Message();
                    message.what = 5;
                    mHandler.sendMessage(message);

                }
            });
        }else {
            Message message = new Message();
            message.what = 5;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Deletes one Drive file on a new single-thread executor. On success it removes the same
     * object from googledrive_filelist on the main thread. An emptied list closes the list dialog
     * and posts 5; otherwise 7 closes the spinner and the adapter redraws. Failure posts 8.
     */
    private void deleteFile(final com.google.api.services.drive.model.File file) {
        showProgressDialog("",getResources().getString(R.string.delete)+"...");

        Tasks.call(Executors.newSingleThreadExecutor(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Void files =  googleDriveService.files().delete(file.getId()).execute();
                return files;
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                googledrive_filelist.remove(file);
                if (googledrive_filelist.size() == 0) {
                    if (!backupDataActivity.isFinishing()){
                        googledriver_filelist_dialog.dismiss();
                    }
                    Message message = new Message();
                    message.what = 5;
                    mHandler.sendMessage(message);
                }else {
                    Message message = new Message();
                    message.what = 7;
                    mHandler.sendMessage(message);
                    if (backupResultsAdapter != null){
                        backupResultsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Message message = new Message();
                message.what = 8;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Streams the Drive file into root_downloads on a worker thread. CustomProgressListener
     * reports the progress, and the unzip starts once the file is closed. Any exception is
     * reported as code 13.
     */
    private void retrieveContents(final com.google.api.services.drive.model.File fileMetadata) {

        showProgressDialog2("",getResources().getString(R.string.downloadbackupfile),0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(root_downloads+"TopScanner_backup.zip");
                    if (file.exists()) {
                        file.delete();
                    }
                    OutputStream outputstream = new FileOutputStream(file);
                    try {
                        Drive.Files.Get get = googleDriveService.files().get(fileMetadata.getId());
                        // The media downloader fetches in 12 MiB chunks, and
                        // CustomProgressListener posts 21 as the chunks arrive.
                        get.getMediaHttpDownloader().setChunkSize(12 * 1024 * 1024)
                                .setProgressListener(new CustomProgressListener());
                        get.executeMediaAndDownloadTo(outputstream);
                    } finally {
                        outputstream.close();
                    }
                    // UnzipRestoreMethod(2) is called from this worker and starts its own thread.
                    // The Drive success message is 9.
                    UnzipRestoreMethod(2);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    Message message = new Message();
                    message.what = 13;
                    mHandler.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * Lists Dropbox backups on the calling worker thread. If DropboxClientFactory has no client,
     * getClient throws IllegalStateException and 16 is posted. Otherwise the backup folder is
     * created when its path is not found, the folder listing is filtered by name into
     * dropbox_filelist, and 27 shows the list or 26 reports nothing found.
     */
    private void dropboxUploadBackupFileMethed() {

        boolean isdropboxclientnull;
        try {
            dbxClient = DropboxClientFactory.getClient();
            isdropboxclientnull = false;
        }catch (IllegalStateException e) {
            isdropboxclientnull = true;
        }

        if (!isdropboxclientnull){
            //判斷TopScanner資料夾是否存在，不存在則建立
            try {
                Metadata metadata = dbxClient.files().getMetadata("/"+"TopScanner");
            } catch (GetMetadataErrorException e) {
                // Only a not-found path error leads to folder creation. Other errors are printed
                // and the listing is still attempted.
                if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                    try {
                        dbxClient.files().createFolderV2("/"+"TopScanner");
                    } catch (CreateFolderErrorException e1) {
                        e1.printStackTrace();
                    } catch (DbxException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (DbxException e) {
                e.printStackTrace();
            }
            dropbox_filelist.clear();

            try {
                // Only the entries of the first listFolder result are scanned, and names are
                // matched by containing the backup prefix.
                ListFolderResult result = dbxClient.files().listFolder("/"+"TopScanner");
                for (int i = 0; i < result.getEntries().size(); i++) {
                    if (result.getEntries().get(i).getName().contains("TopScanner_backup")){
                        dropbox_filelist.add(result.getEntries().get(i));
                    }
                }
            } catch (DbxException e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 26;
                mHandler.sendMessage(message);
            }
            if (dropbox_filelist.size() > 0) {
                Message message = new Message();
                message.what = 27;
                mHandler.sendMessage(message);
            }else {
                Message message = new Message();
                message.what = 26;
                mHandler.sendMessage(message);
            }

        }else {
            Message message = new Message();
            message.what = 16;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Shows the indeterminate, non-cancelable spinner. With no dialog it creates one, and with a
     * showing dialog it updates the title and message. A dialog that exists but is hidden is shown
     * again with its old text.
     */
    private void showProgressDialog(String title,String message){
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog.show(backupDataActivity, title, message, true, false);
        } else if (this.progressDialog.isShowing()) {
            this.progressDialog.setTitle(title);
            this.progressDialog.setMessage(message);
        }
        this.progressDialog.show();
    }

    /**
     * Dismisses only when the dialog is showing and the activity is alive. It always drops the
     * reference, so the next show builds a fresh dialog.
     */
    private void hideProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing() && !backupDataActivity.isFinishing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * Horizontal bar from 0 to 100 that cannot be cancelled. The first call builds and shows the
     * dialog with the given title and message. Max and progress are applied only on later calls
     * while it is showing. Nothing is built once the activity is finishing.
     */
    private void showProgressDialog2(String title,String message,final int progress){
        if (this.progressDialog2 == null && !backupDataActivity.isFinishing()) {
            this.progressDialog2 = new ProgressDialog(backupDataActivity);
            this.progressDialog2.setTitle(title);
            this.progressDialog2.setMessage(message);
            this.progressDialog2.setIndeterminate(false);
            this.progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog2.setCancelable(false);
        } else if (this.progressDialog2 != null && this.progressDialog2.isShowing()) {
            this.progressDialog2.setTitle(title);
            this.progressDialog2.setMessage(message);
            this.progressDialog2.setMax(100);
            this.progressDialog2.setProgress(progress);
        }
        if (this.progressDialog2 != null && !backupDataActivity.isFinishing()){
            this.progressDialog2.show();
        }
    }

    /**
     * Same rule as hideProgressDialog: dismiss only while showing and alive, then always clear the
     * field.
     */
    private void hideProgressDialog2() {
        if (this.progressDialog2 != null && this.progressDialog2.isShowing() && !backupDataActivity.isFinishing()) {
            this.progressDialog2.dismiss();
        }
        this.progressDialog2 = null;
    }

    /**
     * Refreshes state each time the screen returns. That covers the notification-channel warning,
     * the Drive client, the Dropbox credential (where a finished PKCE sign-in is picked up), and
     * the OneDrive and Box button labels, set from their flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8, a channel the user has turned off (importance NONE) reveals the panel
        // with the settings button and shows a toast. A missing channel counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = manager.getNotificationChannel("SimpleScannerpro");
            if (mChannel != null && mChannel.getImportance() == NotificationManager.IMPORTANCE_NONE){
                enablecloudservice_relativelayout.setVisibility(View.VISIBLE);
                Toast.makeText(this, getResources().getString(R.string.cloudserviceturnedoff), Toast.LENGTH_SHORT).show();
            }else {
                enablecloudservice_relativelayout.setVisibility(View.GONE);
            }
        }
        if (preferences.getBoolean("is_signin_googledriver",false)) {
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
            if (signInAccount != null) {
                initializeDriveClient(signInAccount);
            }
        }
        // With no stored credential, a credential waiting from a just-finished PKCE flow is
        // serialised with toString(), saved and used. A stored credential is parsed back with
        // DbxCredential.Reader.readFully. Corrupt JSON throws IllegalStateException out of
        // onResume.
        String token = preferences.getString("dropbox_credential",null);
        if (token == null) {
            DbxCredential credential = Auth.getDbxCredential();
            if (credential != null) {
                preferences.edit().putString("dropbox_credential",credential.toString()).apply();
                initAndLoadData(credential);
            }
        }
        else {
            try {
                DbxCredential credential = DbxCredential.Reader.readFully(token);
                initAndLoadData(credential);
            } catch (JsonReadException e) {
                throw new IllegalStateException("Credential data corrupted: " + e.getMessage());
            }
        }

        if (preferences.getBoolean("is_signin_onedrive", false)){
            onedrive_button.setText(getResources().getString(R.string.signout));
            onedrive_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.red));
        }else {
            onedrive_button.setText(getResources().getString(R.string.signin));
            onedirve_textview.setText(getResources().getString(R.string.oneDrive));
            onedrive_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.dragclick));

        }
        if (preferences.getBoolean("is_signin_box", false)){
            box_button.setText(getResources().getString(R.string.signout));
            box_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.red));
            // The login name is shown only when the session already holds user info; otherwise the
            // label keeps its current text.
            if (session != null && session.getAuthInfo() != null && session.getAuthInfo().getUser() != null) {
                box_textview.setText(session.getAuthInfo().getUser().getLogin());
            }

        }else {
            box_button.setText(getResources().getString(R.string.signin));
            box_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.dragclick));
            box_textview.setText(getResources().getString(R.string.box));
        }
    }

    /**
     * Registers the credential with DropboxClientFactory before loadData runs, because the account
     * task is given DropboxClientFactory.getClient().
     */
    private void initAndLoadData(DbxCredential credential) {
        DropboxClientFactory.init(credential);
        loadData();
    }

    /**
     * Fetches the Dropbox account with GetCurrentAccountTask. On success it shows the e-mail and
     * the sign-out button and sets the flag. The sign-in toast appears only when the flag was not
     * already set, so ordinary resumes stay quiet. On error the saved credential and the flag are
     * cleared.
     */
    protected void loadData() {
        new GetCurrentAccountTask(DropboxClientFactory.getClient(), new GetCurrentAccountTask.Callback() {
            @Override
            public void onComplete(FullAccount result) {
                if (!preferences.getBoolean("is_signin_dropbox",false))
                    Toast.makeText(context, getResources().getString(R.string.dropbox)+" "+
                            getResources().getString(R.string.signinsuccessful), Toast.LENGTH_SHORT).show();
                dropbox_textview.setText(result.getEmail());
                dropbox_button.setText(getResources().getString(R.string.signout));
                dropbox_button.setTextColor(ContextCompat.getColor(backupDataActivity, R.color.red));
                editor.putBoolean("is_signin_dropbox", true);
                editor.commit();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context, "Dropbox " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                preferences.edit().putString("dropbox_credential",null).apply();
                editor.putBoolean("is_signin_dropbox", false);
                editor.commit();
            }
        }).execute();
    }


}
