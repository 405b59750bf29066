package com.renreria.tinyscanfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

/**
 * Turns the passcode on (Activity_ChangePass, request 2): the new passcode, typed twice, is stored
 * in the preference "passcode" that Activity_HomeBack checks, and result 1 tells that it is set.
 */
public class Activity_SetPass extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpass);
        findViewById(R.id.setpass_old).setVisibility(View.GONE);
        findViewById(R.id.setpass_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savePasscode(Activity_SetPass.this)) {
                    setResult(1);
                    finish();
                }
            }
        });
    }

    /** Stores the new passcode when it is not empty and typed the same twice; else says why not. */
    static boolean savePasscode(Activity activity) {
        String passcode = ((EditText) activity.findViewById(R.id.setpass_new)).getText().toString();
        String confirm = ((EditText) activity.findViewById(R.id.setpass_confirm)).getText().toString();
        if (passcode.isEmpty()) {
            Toast.makeText(activity, R.string.passwordnotempty, Toast.LENGTH_SHORT).show();
        } else if (!passcode.equals(confirm)) {
            Toast.makeText(activity, R.string.passworddonotmatch, Toast.LENGTH_SHORT).show();
        } else {
            StorageUtils.getpreferences(activity).edit().putString("passcode", passcode).commit();
            return true;
        }
        return false;
    }
}
