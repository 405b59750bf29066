/*
 * Signs a user in with email and password, creates an account, or signs in with a Google account
 * whose ID token is exchanged for a Firebase credential. Each of the three actions shows a
 * progress dialog and, when its task completes, posts message 1 to mHandler to hide it. None of
 * them navigates on its own. Navigation, result code 999 and preference updates happen only in the
 * auth state listener, which is added in onStart and removed in onStop. Preferences hold the login
 * flag and current uid, and several values are also written to Realtime Database nodes under a
 * child named by that uid.
 */
package com.welrodor.simpleapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrodor.utils.Utils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

public class LoginActivity extends BaseActivity {
    private ActionCodeSettings actionCodeSettings;
    /**
     * Preferences come from StorageUtils, and one editor is reused for every write. Each batch of
     * puts ends with commit, which writes synchronously, so later reads in the same callback see
     * the new values.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private LoginActivity mActivity;
    private MyApplication mapp;
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private GoogleSignInClient googleSignInClient;
    /**
     * References to four top-level database nodes; every write below targets the child named by
     * the current user's uid.
     */
    private DatabaseReference myRef, myRef3, myRef1, myRef6;
    private ImageView loginback;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private ProgressDialog progressDialog;
    private TextView resetpassword_textview;
    /**
     * Created as a field, so it is built during activity construction on the main thread, and
     * dismissal runs there. Only what == 1 is acted on; other values are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                if(msg.what==1)
                {
                    hideProgressDialog();
                }
        }
    };


    // [START declare_auth]
    private FirebaseAuth mAuth;
    // [END declare_auth]
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        this.context = LoginActivity.this;
        mapp = MyApplication.getApplication(this);
        mActivity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);

        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();
        resetpassword_textview=(TextView)findViewById(R.id.resetpassword_textview);
        resetpassword_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,ResetPasswordActivity.class));
            }
        });

        FirebaseDatabase db = FirebaseDatabase.getInstance();
        myRef = db.getReference("credits");
        myRef3 = db.getReference("user_isfirstcheckin");
        myRef1 = db.getReference("user_enable");
        myRef6 = db.getReference("user_get_free_creits");


        mAuth = FirebaseAuth.getInstance();
        // Runs on each auth state change while registered. With no user it only logs. With a user
        // it records the login, may push flags to the database, and in every such case finishes
        // the activity.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // 用户登录了
                    if (!preferences.getBoolean("isLogin", false)) {
                         if(preferences.getInt("isfirst_checkin",1)!=1)
                         {
                             myRef3.child(user.getUid()).setValue(preferences.getInt("isfirst_checkin",1));
                         }
                        editor.putBoolean("isLogin", true);
                        editor.putString("currentuseruid", user.getUid());
                        editor.commit();
                        setResult(999);
                    } else {
                        // Already logged in: when the stored uid differs from the signed-in one,
                        // both credit counters are reset to 0 before the new uid is stored.
                        if (preferences.getString("currentuseruid", "").equals(user.getUid())) {
                        } else {
                            editor.putInt("currnetCredits_page", 0);
                            editor.putInt("Total_buy_credits", 0);
                        }

                        editor.putString("currentuseruid", user.getUid());
                        editor.commit();

                        // A login index of 1 opens the main activity; any other value returns 999
                        // to the caller instead.
                        if (mapp.getLogin_index() == 1) {
                            Intent intent0 = new Intent(LoginActivity.this, Activity_Main.class);
                            startActivity(intent0);
                        } else {
                            setResult(999);
                        }
                    }


                    // Both checks below read currentuseruid, which was committed in either branch
                    // above, so their database writes go to the signed-in user's node.
                    if (Utils.get_SDcard_download_text_isexis(mActivity, mapp, preferences)) {
                        editor.putInt("currnetuser_isable", 2);
                        editor.commit();
                        myRef1.child(preferences.getString("currentuseruid", "")).setValue(2);
                    }
                    // When this check passes, the free-credits flags are set locally and the
                    // user's node under user_get_free_creits is set to 1.
                    if (Utils.get_SDcard(mActivity, mapp, preferences)) {
                        editor.putBoolean("is_show_free15_credits", true);
                        editor.putInt("user_get_free_creits", 1);
                        editor.commit();
                        myRef6.child(preferences.getString("currentuseruid", "")).setValue(1);
                    }
                    // Finishing here closes the screen for any signed-in state, including one
                    // already present when onStart adds the listener.
                    finish();
                } else {
                    // 用户没登录
                    Log.i("TAGGG", "onAuthStateChanged:signed_out");
                }

            }
        };


        loginback = (ImageView) findViewById(R.id.loginback);
        loginback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        Button bLogin = (Button) findViewById(R.id.loginbutton1);
        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: connectivity, then email format, then a non-empty trimmed
                // password. The first check that fails shows its toast, and no request is sent.
                Utils.closeKeyBoard(mActivity, mEmailView);
                if (Utils.isConnectedInternet(mActivity)) {
                    if (Utils.isEmail_new(mEmailView.getText().toString().trim())) {
                        if (mPasswordView.getText().toString().trim() != null && !"".equals(mPasswordView.getText().toString().trim())) {
                            showProgressDialog("", mActivity.getResources().getString(R.string.login));
                            // Both fields are trimmed before sending, so a password typed as " abc
                            // " is sent as "abc".
                            mAuth.signInWithEmailAndPassword(mEmailView.getText().toString().trim(), mPasswordView.getText().toString().trim())
                                    .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {
                                            // The dialog is hidden whether or not sign-in
                                            // succeeded; moving on after success is left to the
                                            // auth state listener.
                                            Message msg = new Message();
                                            msg.what = 1;
                                            mHandler.sendMessage(msg);
                                            if (task.isSuccessful()) {
                                                Toast.makeText(LoginActivity.this, mActivity.getResources().getString(R.string.loginsuccess), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(LoginActivity.this, mActivity.getResources().getString(R.string.invalidloginparameters).toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).addOnFailureListener(mActivity, new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            // The failure path also posts the hide message.
                                            // hideProgressDialog tolerates a null dialog, so a
                                            // second message after the first has no effect.
                                            Message msg = new Message();
                                            msg.what = 1;
                                            mHandler.sendMessage(msg);
                                        }
                                    });
                        } else {
                            Toast.makeText(context, getResources().getText(R.string.password1), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, getResources().getText(R.string.email1invalid), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        Button bRegister = (Button) findViewById(R.id.loginbutton2);
        bRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.closeKeyBoard(mActivity, mEmailView);
                if (Utils.isConnectedInternet(mActivity)) {
                    if (Utils.isEmail_new(mEmailView.getText().toString().trim())) {
                        // Same validation chain as login. A successful account creation also signs
                        // the new user in, which triggers the auth state listener.
                        if (mPasswordView.getText().toString().trim() != null && !"".equals(mPasswordView.getText().toString().trim())) {
                            showProgressDialog("", mActivity.getResources().getString(R.string.signup) + "...");
                            mAuth.createUserWithEmailAndPassword(mEmailView.getText().toString().trim(), mPasswordView.getText().toString().trim()).addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                    if (task.isSuccessful()) {
                                        Toast.makeText(LoginActivity.this, mActivity.getResources().getString(R.string.registrationaccountissuccessful), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(LoginActivity.this, mActivity.getResources().getString(R.string.invalidloginparameters).toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(context, getResources().getText(R.string.password1), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, getResources().getText(R.string.email1invalid), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Starts the Google flow; the result comes back in onActivityResult under request code
        // 10000.
        Button button_googleaccount = (Button) findViewById(R.id.loginbutton_googleaccount);
        button_googleaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /**
     * Launches the Google account picker with request code 10000, the value onActivityResult
     * matches. When offline, a toast is shown and nothing is started.
     */
    private void signIn() {
        if (Utils.isConnectedInternet(mActivity)) {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 10000);
        } else {
            Toast.makeText(mActivity, getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result or a failed one hides any open dialog and shows a failure toast. On
            // success, the account is handed to firebaseAuthWithGoogle.
            if (result != null && result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
            } else {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                Toast.makeText(this, mActivity.getResources().getString(R.string.googleaccountloginfailed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the dialog only once the picker has returned, then trades the account's ID token for a
     * Firebase credential. The access token argument is null, so only the ID token is used.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        showProgressDialog("", mActivity.getResources().getString(R.string.action_sign_in_short) + "...");
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        if (task.isSuccessful()) {
                            Toast.makeText(LoginActivity.this, mActivity.getResources().getString(R.string.googleaccountloginsuccessful), Toast.LENGTH_SHORT).show();

                        } else {
                            // A failed task carries its exception, and its text is shown as the
                            // toast.
                            Toast.makeText(LoginActivity.this, task.getException().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Adding the listener here makes it fire at once with the current user, so an already
     * signed-in user is passed on as soon as the screen starts. onStop removes it, so it does not
     * run while the screen is hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 检查用户是否登录了
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Builds an indeterminate, non-cancelable dialog on first use. If one exists and is showing,
     * only its title and message change. An existing dialog that is not showing keeps its old text
     * and is shown again.
     */
    private void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Dismisses also while the activity is finishing. The field is cleared in every case, so the
        // next show builds a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
