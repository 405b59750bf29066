/*
 * Settings screen that hosts PrefFragment_fax. onCreate adds the activity to
 * MyApplication.activityList and locks it to portrait when mapp.isPad() is false. It then inflates
 * the layout, attaches the fragment, and on API 33 and above may show a notification-permission
 * dialog once, using a counter kept in preferences. Both the back arrow and the back key finish
 * the screen.
 */
package com.welrodor.simpleapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obrevio.tools.Android11PermissionsUtils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

public class Activity_FaxSetting extends BaseActivity {
    private PrefFragment_fax prefFragment_fax;
    private ImageView settings_back;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MyApplication mapp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(context);
        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();
        if(!mapp.isPad()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.actiivty_setting_faxtitle);
        settings_back = (ImageView)findViewById(R.id.settings_back);
        settings_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_FaxSetting.this.finish();
            }
        });
        // On recreation the framework restores the earlier fragment, so it is added only on first
        // creation to avoid a duplicate.
        prefFragment_fax = new PrefFragment_fax();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.linearlayout_fragment, prefFragment_fax).commit();
        }

        //呈现通知栏权限
        if (Build.VERSION.SDK_INT >= 33 &&!Android11PermissionsUtils.isCheckPermission(context, 2)
                && preferences.getInt("notification_count_tips_permission",0)==0){
            // Raising the counter before showing the dialog makes the ==0 check fail from then on,
            // so the dialog appears at most once while the preference persists; commit writes
            // synchronously.
            editor.putInt("notification_count_tips_permission",preferences.getInt("notification_count_tips_permission",0)+1);
            editor.commit();
            Android11PermissionsUtils.showNotificationPermissionDialog(this, null, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



    }


}
