/*
 * Robolectric tests of LoginActivity and the password reset screen it opens. submit builds a fresh
 * login screen, types an address and password, clicks the given button and runs the main looper,
 * so work the click posted has run before the checks. The asserted toasts show that loginbutton2
 * registers and loginbutton1 signs in. app.setLogin_index is set before a submit: after index 0 a
 * successful screen finishes with result 999, and after index 1 it starts Activity_Main. The
 * account's uid and credit counts end up in the shared preferences the fax screens read.
 */
package com.welrodor.simpleapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fax account, as the fax settings and send screens open LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);

    private LoginActivity submit(int button, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void registerSignOutAndSignInAgain() {
        app.setLogin_index(0);
        LoginActivity register = submit(R.id.loginbutton2, "ann@example.com", "secret1");
        assertEquals(app.getString(R.string.registrationaccountissuccessful), ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        assertEquals(999, shadowOf(register).getResultCode());
        assertTrue(preferences.getBoolean("isLogin", false));
        // The uid stored in preferences is Firebase's own uid for the new account, and signing in
        // again below must give the same one.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, preferences.getString("currentuseruid", ""));

        // Signs out so that the next submit signs in rather than finding a current user.
        FirebaseAuth.getInstance().signOut();
        app.setLogin_index(1);
        LoginActivity signIn = submit(R.id.loginbutton1, "ann@example.com", "secret1");
        assertEquals(app.getString(R.string.loginsuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity_Main.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // Registers first, so the address exists and the refusal comes from the password alone.
        submit(R.id.loginbutton2, "ann@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = submit(R.id.loginbutton1, "ann@example.com", "secret2");
        assertEquals(app.getString(R.string.invalidloginparameters), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused sign-in leaves the screen open and leaves no current user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void anotherAccountStartsItsCreditsAtZeroTheSameOneKeepsThem() {
        submit(R.id.loginbutton2, "ann@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        // Credits written while signed out; signing back into the same account must leave them as
        // they are.
        preferences.edit().putInt("currnetCredits_page", 30).putInt("Total_buy_credits", 40).commit();
        app.setLogin_index(0);
        LoginActivity login = submit(R.id.loginbutton1, "ann@example.com", "secret1");
        assertEquals(999, shadowOf(login).getResultCode());
        assertEquals(30, preferences.getInt("currnetCredits_page", 0));
        assertEquals(40, preferences.getInt("Total_buy_credits", 0));

        FirebaseAuth.getInstance().signOut();
        // Registering a new account resets both counts; the -1 defaults below show they were
        // written as 0 rather than simply missing.
        submit(R.id.loginbutton2, "bob@example.com", "secret3");
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), preferences.getString("currentuseruid", ""));
        assertEquals(0, preferences.getInt("currnetCredits_page", -1));
        assertEquals(0, preferences.getInt("Total_buy_credits", -1));
    }

    @Test
    public void aPasswordResetIsAskedForAnAddressNotForNone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.resetpassword_textview).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        EditText address = reset.findViewById(R.id.resetpassword_email_edittexte);

        // With an empty address the screen shows a toast and no dialog.
        reset.findViewById(R.id.resetpassword_button).performClick();
        assertEquals(app.getString(R.string.email1invalid), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An address with spaces around it is still accepted; the message is checked for the
        // address followed by " ,".
        address.setText(" ann@example.com ");
        reset.findViewById(R.id.resetpassword_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("ann@example.com ,"));
    }
}
