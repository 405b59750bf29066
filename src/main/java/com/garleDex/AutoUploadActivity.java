package com.garleDex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;

/**
 * Auto-upload settings, read by BaseActivity and the uploaders: on (autoupload_onoff 1) or off
 * (2), which files (autoupload_filetype 3 all, 1 JPEG, 2 PDF) and over which network
 * (uploadover_netwoke 1 Wi-Fi, 2 any). Auto-upload is for subscribers: turning it on without a
 * subscription opens the paywall instead. The cloud accounts the uploads go to are signed in on the
 * backup screen.
 */
public class AutoUploadActivity extends BaseActivity {
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoupload);
        preferences = StorageUtils.getpreferences(this);
        final MyApplication mapp = MyApplication.getApplication(this);

        SwitchCompat autoupload_switch = findViewById(R.id.autoupload_switch);
        autoupload_switch.setChecked(preferences.getInt("autoupload_onoff", 2) == 1);
        autoupload_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked && !mapp.getIsBuyGoogleAds()) {
                    button.setChecked(false);
                    startActivity(new Intent(AutoUploadActivity.this, SupportUs_Activity.class));
                    return;
                }
                preferences.edit().putInt("autoupload_onoff", isChecked ? 1 : 2).commit();
            }
        });

        RadioGroup filetype = findViewById(R.id.autoupload_filetype_radiogroup);
        int type = preferences.getInt("autoupload_filetype", 3);
        filetype.check(type == 1 ? R.id.autoupload_filetype_jpg : type == 2 ? R.id.autoupload_filetype_pdf : R.id.autoupload_filetype_all);
        filetype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int type = checkedId == R.id.autoupload_filetype_jpg ? 1 : checkedId == R.id.autoupload_filetype_pdf ? 2 : 3;
                preferences.edit().putInt("autoupload_filetype", type).commit();
            }
        });

        RadioGroup network = findViewById(R.id.autoupload_network_radiogroup);
        network.check(preferences.getInt("uploadover_netwoke", 1) == 2 ? R.id.autoupload_network_any : R.id.autoupload_network_wifi);
        network.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.edit().putInt("uploadover_netwoke", checkedId == R.id.autoupload_network_any ? 2 : 1).commit();
            }
        });

        findViewById(R.id.autoupload_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AutoUploadActivity.this, UploadHistoryActivity.class));
            }
        });

        // An upload whose sign-in has expired sends the user here: the cloud accounts are signed in
        // on the backup screen.
        findViewById(R.id.autoupload_accounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AutoUploadActivity.this, BackupFileActivity.class));
            }
        });
    }
}
