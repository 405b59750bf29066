package com.renreria.tinyscanfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

/**
 * The passcode lock shown when the app starts or the user comes back to it with a passcode set: it closes only
 * when the passcode typed matches the stored one (preference "passcode").
 */
public class Activity_HomeBack extends AppCompatActivity {
    private SharedPreferences preferences;
    private EditText homeback_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeback);
        preferences = StorageUtils.getpreferences(this);
        homeback_edittext = findViewById(R.id.homeback_edittext);
        findViewById(R.id.homeback_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeback_edittext.getText().toString().equals(preferences.getString("passcode", ""))) {
                    finish();
                } else {
                    homeback_edittext.setText("");
                    Toast.makeText(Activity_HomeBack.this, R.string.password1, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Home press while the lock shows must not open a second lock over the first.
        MyApplication.getApplication(this).setHomePress(false);
    }

    /** Back leaves the app instead of uncovering the locked screen. */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
