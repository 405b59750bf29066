/*
 * Sends a Firebase password-reset email to the entered address after a connectivity check and an
 * email-format check, then shows a dialog naming that address. The reset task is not observed, so
 * the dialog appears as soon as the request is issued, before any reply.
 */
package com.welrodor.simpleapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrodor.utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

public class ResetPasswordActivity extends BaseActivity {
    private ResetPasswordActivity mActivity;
    private MyApplication mapp;
    private FirebaseAuth mAuth;
    private ImageView resetpassword_back;
    private EditText resetpassword_email_edittexte;
    private Button resetpassword_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(this);
        mActivity=this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_resetpassword);
        mAuth=FirebaseAuth.getInstance();

        resetpassword_back=(ImageView)findViewById(R.id.resetpassword_back);
        resetpassword_email_edittexte=(EditText)findViewById(R.id.resetpassword_email_edittexte);
        resetpassword_button=(Button)findViewById(R.id.resetpassword_button);

        resetpassword_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resetpassword_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnectedInternet(mActivity)) {
                    // A malformed address or a null mAuth both lead to the same invalid-email
                    // toast.
                    if (Utils.isEmail_new(resetpassword_email_edittexte.getText().toString().trim()) && mAuth!=null) {
                        mAuth.sendPasswordResetEmail(resetpassword_email_edittexte.getText().toString().trim());
                        Utils.resetPassword(mActivity, mActivity.getResources().getString(R.string.resetpassword), mActivity.getResources().getString(R.string.resetlink)+" "+resetpassword_email_edittexte.getText().toString().trim()+" , "+mActivity.getResources().getString(R.string.pleasepaycheck));
                    } else {
                        Toast.makeText(mActivity, getResources().getText(R.string.email1invalid), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
