package com.renreria.tinyscanfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

/**
 * Turns the passcode off (Activity_ChangePass, request 1) once the current passcode is typed;
 * result 1 tells that it is off. A wrong passcode changes nothing.
 */
public class Activity_ClosePass extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpass);
        findViewById(R.id.setpass_new).setVisibility(View.GONE);
        findViewById(R.id.setpass_confirm).setVisibility(View.GONE);
        findViewById(R.id.setpass_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentPasscode(Activity_ClosePass.this)) {
                    StorageUtils.getpreferences(Activity_ClosePass.this).edit().remove("passcode").commit();
                    setResult(1);
                    finish();
                }
            }
        });
    }

    /** Whether the passcode typed is the stored one; if not, the field is cleared and the user told. */
    static boolean isCurrentPasscode(Activity activity) {
        EditText old = activity.findViewById(R.id.setpass_old);
        if (old.getText().toString().equals(StorageUtils.getpreferences(activity).getString("passcode", ""))) {
            return true;
        }
        old.setText("");
        Toast.makeText(activity, R.string.password1, Toast.LENGTH_SHORT).show();
        return false;
    }
}
