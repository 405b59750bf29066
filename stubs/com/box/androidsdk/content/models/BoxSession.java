// Stand-in for the Box Android SDK (not served). Box's servers can't be had here, so the "cloud" is a folder
// on this machine: <system property topscanner.cloud.dir>/box, or <app files dir>/cloud/box when the property
// is unset. The root folder has the id "0"; every other item's id is its path below that folder.
// authenticate() signs in a local test account at once; the sign-in is kept in the app's shared preferences,
// so a new BoxSession(context) in a service sees it until logout().
package com.box.androidsdk.content.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.auth.BoxAuthentication;

import java.io.File;

public class BoxSession {
    public static final String TEST_LOGIN = "test@localhost";
    private static final String PREFS = "box_session";

    private final Context context;
    private BoxAuthentication.AuthListener listener;

    public BoxSession(Context context) {
        this.context = context;
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.listener = listener;
    }

    public void authenticate(Context context) {
        prefs().edit().putString("login", TEST_LOGIN).commit();
        if (listener != null) {
            listener.onAuthCreated(getAuthInfo());
        }
    }

    public void logout() {
        BoxAuthentication.BoxAuthenticationInfo info = getAuthInfo();
        prefs().edit().remove("login").commit();
        if (listener != null) {
            listener.onLoggedOut(info, null);
        }
    }

    public BoxUser getUser() {
        String login = prefs().getString("login", null);
        return login == null ? null : new BoxUser(login);
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        BoxUser user = getUser();
        return user == null ? null : new BoxAuthentication.BoxAuthenticationInfo(user);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The signed-in account's root folder on this machine. */
    public File getRootFolder() throws BoxException {
        if (getUser() == null) {
            throw new BoxException("not signed in");
        }
        String dir = System.getProperty("topscanner.cloud.dir");
        File root = new File(dir != null ? new File(dir) : new File(context.getFilesDir(), "cloud"), "box");
        root.mkdirs();
        return root;
    }

    /** The existing file or folder with this id. */
    public File find(String id) throws BoxException {
        File root = getRootFolder();
        if ("0".equals(id)) {
            return root;
        }
        File file = new File(root, id == null ? "" : id);
        if (id == null || id.isEmpty() || id.startsWith("/") || id.contains("..") || !file.exists()) {
            throw new BoxException("not_found: " + id);
        }
        return file;
    }

    /** The item for an existing file or folder below the root folder. */
    public BoxItem item(File file) throws BoxException {
        String id = getRootFolder().toURI().relativize(file.toURI()).getPath();
        if (id.endsWith("/")) {
            id = id.substring(0, id.length() - 1);
        }
        return file.isDirectory() ? new BoxFolder(id, file.getName()) : new BoxFile(id, file.getName(), file.length());
    }
}
