// Stand-in for Firebase Auth (not served here): accounts are kept on the device, in the app's private
// SharedPreferences file "firebase_auth" (keys user:<email> -> uid, email:<uid>, password:<uid>,
// google:<account> -> uid, current -> uid of the signed-in user). Tasks come back completed; auth state
// listeners are called on the main thread when added and on each sign-in or sign-out.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Application app;
    private final SharedPreferences accounts;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseAuth(Application app) {
        this.app = app;
        accounts = app.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = accounts.getString("current", null);
        return uid == null ? null : new FirebaseUser(uid, accounts.getString("email:" + uid, null));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = "user:" + email.toLowerCase(Locale.ROOT);
        if (accounts.contains(key)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        accounts.edit().putString(key, uid).putString("email:" + uid, email).putString("password:" + uid, password).commit();
        return signIn(uid);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String uid = accounts.getString("user:" + email.toLowerCase(Locale.ROOT), null);
        if (uid == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!password.equals(accounts.getString("password:" + uid, null))) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signIn(uid);
    }

    /** A Google account is made on its first sign-in and found again by the account its token names. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String key = "google:" + credential.account;
        String uid = accounts.getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            accounts.edit().putString(key, uid).putString("email:" + uid, credential.email).commit();
        }
        return signIn(uid);
    }

    /** No mail can be sent from here: the address only has to belong to an account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.contains("user:" + email.toLowerCase(Locale.ROOT))) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        accounts.edit().remove("current").commit();
        listeners.forEach(this::tell);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(String uid) {
        accounts.edit().putString("current", uid).commit();
        listeners.forEach(this::tell);
        return Tasks.forResult(new AuthResult() {
        });
    }

    private void tell(AuthStateListener listener) {
        main.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
