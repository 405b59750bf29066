/*
 * Sets up Firebase Remote Config with a one-day minimum fetch interval and XML defaults, stores
 * the instance on the application, and later copies one boolean flag from it into shared
 * preferences. initFirebaseConfig has to run first, because getBackgroundConfiguration_Value
 * fetches through the instance it stored on the application.
 */
package com.renreria.ActivityUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

public class FirebaseConfigUtils {
    private Context context;
    private MyApplication mapp;
    /**
     * Serves as both the Remote Config parameter name and the preference key, so the stored flag
     * mirrors the remote value under the same name.
     */
    public static final String main_exsit_app_chayeads = "main_exsit_app_chayeads";

    public FirebaseConfigUtils(Context context) {
        this.context = context;
        mapp = MyApplication.getApplication(context);
    }

    public void initFirebaseConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 86400 seconds is one day; fetches within that window return the cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(86400).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        int mXmlDefaultsHandle = R.xml.remote_config_defaults;
        mFirebaseRemoteConfig.setDefaultsAsync(mXmlDefaultsHandle);

        if (mapp != null) {
            mapp.setmFirebaseRemoteConfig(mFirebaseRemoteConfig);
        }
    }


    public void getBackgroundConfiguration_Value(MyApplication application, Activity activity) {
        SharedPreferences sharedPreferences = StorageUtils.getpreferences(activity);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        application.getmFirebaseRemoteConfig().fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // On failure nothing is written and the preference keeps its previous
                        // value. On success, commit writes to disk synchronously inside this
                        // main-thread callback.
                        if (task.isSuccessful()) {
                            Log.i("TAG", "===33311======" + mapp.getmFirebaseRemoteConfig().getBoolean(main_exsit_app_chayeads));
                            mEditor.putBoolean(main_exsit_app_chayeads, mapp.getmFirebaseRemoteConfig().getBoolean(main_exsit_app_chayeads));
                            mEditor.commit();
                        }
                    }
                });


    }
}
