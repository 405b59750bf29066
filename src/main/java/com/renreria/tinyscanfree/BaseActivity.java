/*
 * Base activity for the app's screens: it resets the resource configuration, registers itself in
 * MyApplication.activityList, and listens for system-dialog-close broadcasts to detect Home and
 * recent-apps presses. Such a press sets a shared home-press flag on MyApplication and runs an
 * auto-upload check. On the next onResume the flag triggers the app-open manager (when
 * getIsBuyGoogleAds() is false), a refund query and, if a password is set, Activity_HomeBack.
 * Auto-upload picks files by a preference, runs at most once per ten minutes, and starts either a
 * foreground service or a WorkManager job depending on SDK level.
 */
package com.renreria.tinyscanfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.garleDex.UploadFileService;
import com.garleDex.UploadFileWorker;
import com.welrodor.utils.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import java.util.ArrayList;
import java.util.Collections;

public class BaseActivity extends AppCompatActivity {
    private MyApplication mapp;
    private Context context;
    private DatebaseUtil datebaseUtil;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ConnectivityManager mConnectivityManager;
    /**
     * Each activity instance owns one receiver, registered in onCreate and unregistered in
     * onDestroy.
     */
    private HomeKeyEventBroadCastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resource = getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        // Replaces the current resource configuration with default values, so settings such as
        // font scale revert to defaults for this activity's resources.
        resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        context = BaseActivity.this;
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(context);
        // Clearing the shared flag on each new screen keeps a press seen by an earlier screen from
        // starting the return flow here.
        mapp.setHomePress(false);
        datebaseUtil = mapp.getDateBaseUtil();

        //保存
        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();

        receiver = new HomeKeyEventBroadCastReceiver();
        // This broadcast carries a "reason" extra, which the receiver reads to tell Home from
        // recent-apps.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set by the receiver when the app went to the background; it is handled once
        // here, then cleared.
        if (mapp.isHomePress()) {
            if (!mapp.getIsBuyGoogleAds()) {
                mapp.getAppOpenManager().onStart(context);
            }

            Utils.QueryRefund(mapp, this);

            mapp.setHomePress(false);
            if (preferences.getBoolean("isSetPass", false)) {
                Intent intent = new Intent(this, Activity_HomeBack.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        // Cleared again outside the branch so the flag is false after every resume.
        mapp.setHomePress(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The "autoupload_filetype" value selects the files: 3 (the default) takes all pending rows, 1
     * takes jpg and 2 takes pdf. Any other value leaves the list empty, so nothing is uploaded.
     */
    private void AutoUploadService() {
        //如果开启了自动上传
        ArrayList<DataBaseDao> dataBaseDaos_auto_upload = new ArrayList<>();
        dataBaseDaos_auto_upload.clear();
        if (preferences.getInt("autoupload_filetype", 3) == 3) {
            dataBaseDaos_auto_upload = datebaseUtil.getAll_Synchronize_table_isUpload();
        } else if (preferences.getInt("autoupload_filetype", 3) == 1) {
            dataBaseDaos_auto_upload = datebaseUtil.getAll_Synchronize_table_isUpload_jpg();
        } else if (preferences.getInt("autoupload_filetype", 3) == 2) {
            dataBaseDaos_auto_upload = datebaseUtil.getAll_Synchronize_table_isUpload_pdf();
        }
        // "autoupload_onoff" equal to 1 means enabled; the default 2 means off.
        if (preferences.getInt("autoupload_onoff", 2) == 1) {
            if (dataBaseDaos_auto_upload.size() > 0) {
                // Throttle of 600000 ms: a last start at time t with a press at t+5 min is
                // skipped, while t+11 min proceeds. The timestamp is written before the upload
                // starts.
                if ((System.currentTimeMillis() - preferences.getLong("is_startservice_time_or_end", 0)) > (60 * 1000 * 10)) {
                    if (mapp.getIsBuyGoogleAds()) {
                        editor.putLong("is_startservice_time_or_end", System.currentTimeMillis());
                        editor.commit();
                        startUploadService();
                    } else {
                        // When getIsBuyGoogleAds() is false but a subscription plan string is
                        // stored, auto-upload is switched off (set to 2) and a toast is shown.
                        if (!preferences.getString("GOOGLE_IAP_subscriptionplan", "").equals("")) {
                            editor.putInt("autoupload_onoff", 2);
                            editor.commit();
                            Toast.makeText(context, context.getResources().getString(R.string.currentsubnotuploadfailed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires at least one cloud sign-in flag and an active connection. An "uploadover_netwoke"
     * value of 1 (the default) also requires Wi-Fi, 2 accepts any network, and other values do
     * nothing. Nothing starts while any provider's uploading flag is set.
     */
    private void startUploadService() {
        if (preferences.getBoolean("is_signin_googledriver", false) || preferences.getBoolean("is_signin_dropbox", false) || preferences.getBoolean("is_signin_onedrive", false) || preferences.getBoolean("is_signin_box", false)) {
            mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            NetworkInfo WifiNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnected()) {
                if (preferences.getInt("uploadover_netwoke", 1) == 1) {
                    if (WifiNetInfo != null && WifiNetInfo.isConnected()) {
                        if (!mapp.getIs_googledriver_uploading() && !mapp.getIs_dropbox_uploading() && !mapp.getIs_onedrive_uploading() && !mapp.getIs_box_uploading()) {
                            // Passes this activity to the application before the upload starts.
                            mapp.setServiceActivity(BaseActivity.this);
                            // API 26 to 30 uses a foreground service; below 26 or from 31 on, a
                            // one-time WorkManager job is enqueued instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                //8.0以上的处理(目标版本30以下)
                                context.startForegroundService(new Intent(context, UploadFileService.class));
                            } else {
                                //8.0以下的处理(目标版本30以上)
                                WorkRequest uploadWorkRequest =
                                        new OneTimeWorkRequest.Builder(UploadFileWorker.class)
                                                .build();
                                WorkManager.getInstance(context).enqueue(uploadWorkRequest);
                            }
                        }
                    }
                } else if (preferences.getInt("uploadover_netwoke", 1) == 2) {
                    if (!mapp.getIs_googledriver_uploading() && !mapp.getIs_dropbox_uploading() && !mapp.getIs_onedrive_uploading() && !mapp.getIs_box_uploading()) {
                        mapp.setServiceActivity(BaseActivity.this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            //8.0以上的处理(目标版本30以下)
                            context.startForegroundService(new Intent(context, UploadFileService.class));
                        } else {
                            //8.0以下的处理(目标版本30以上)
                            WorkRequest uploadWorkRequest =
                                    new OneTimeWorkRequest.Builder(UploadFileWorker.class)
                                            .build();
                            WorkManager.getInstance(context).enqueue(uploadWorkRequest);
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        // removeAll with a singleton drops every entry of this instance, since subclasses such as
        // Activity_android11Tips add the same activity more than once.
        MyApplication.activityList.removeAll(Collections.singleton(this));
    }

    //广播接受者,监听按下Home键
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The reason extra may be absent, so it is checked for null before comparing.
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        //表示按了home键,程序到了后台
                        mapp.setHomePress(true);
                        AutoUploadService();
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        //表示长按home键,显示最近使用的程序列表
                        mapp.setHomePress(true);
                        AutoUploadService();
                    }
                }
            }
        }
    }

    /**
     * The current user is stored on MyApplication, so every screen sees the same value.
     */
    public String getCurrentUser() {
        return mapp.getCurrentUser();
    }

    public void setCurrentUser(String name) {
        mapp.setCurrentUser(name);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Both update methods are empty here and do nothing unless a subclass overrides them.
     */
    public void update() {
    }
    public void update2() {
    }
}
