package com.renreria.tinyscanfree;

import android.os.Bundle;
import android.view.View;

import com.studio.topscanner.R;

/**
 * Changes the passcode (Activity_ChangePass, request 3): the current passcode, then the new one
 * typed twice. A wrong current passcode changes nothing.
 */
public class Activity_ResetPass extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpass);
        findViewById(R.id.setpass_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Activity_ClosePass.isCurrentPasscode(Activity_ResetPass.this)
                        && Activity_SetPass.savePasscode(Activity_ResetPass.this)) {
                    setResult(1);
                    finish();
                }
            }
        });
    }
}
