/*
 * Shows a screen comparing the storage directory used before with the app-private directory used
 * now, each with the same root folder name appended. The earlier directory comes from the
 * preference "android11_ori_path", and the current one from StorageUtils. Both the toolbar up
 * arrow and the back key close the screen. Home-key monitoring and the resume flow come from
 * BaseActivity.
 */
package com.renreria.tinyscanfree;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.ActivityUtils.Storage_path_name;
import com.studio.topscanner.R;

public class Activity_android11Tips extends BaseActivity {
    private Activity_android11Tips mActivity;
    private MyApplication mapp;
    private TextView originalstoragedirectory_textview,curreentstoragedirectory_textview;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private androidx.appcompat.widget.Toolbar android11_activity_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView runs; the layout's toolbar
        // serves as the action bar instead of the window title.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        mActivity=Activity_android11Tips.this;
        mapp = MyApplication.getApplication(mActivity);
        // Only phones are locked to portrait; tablets keep free rotation.
        if (!mapp.isPad()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.android11_activity);
        MyApplication.activityList.add(this);

        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();

        //标题栏
        android11_activity_toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.android11_activity_toolbar);
        setSupportActionBar(android11_activity_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        originalstoragedirectory_textview=(TextView)findViewById(R.id.originalstoragedirectory_textview);
        curreentstoragedirectory_textview=(TextView)findViewById(R.id.curreentstoragedirectory_textview);

        // If the old path was never saved, the default "" makes this text start with "/" followed
        // directly by the folder name.
        originalstoragedirectory_textview.setText(preferences.getString("android11_ori_path","")+"/"+Storage_path_name.root_path0_name);
        curreentstoragedirectory_textview.setText(StorageUtils.getPhone_AppPrivatePath(mActivity).getPath()+"/"+Storage_path_name.root_path0_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // The up arrow enabled on the action bar arrives here with the id android.R.id.home.
        if (mi.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(mi);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            // Returning true consumes the back key, so the superclass does not also handle it
            // after finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
