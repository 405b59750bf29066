// Stand-in for the OneDrive SDK (not served). OneDrive's servers can't be had here, so the "cloud" is a folder
// on this machine: <system property topscanner.cloud.dir>/onedrive, or <app files dir>/cloud/onedrive when the
// property is unset. login() signs in a local test account at once and hands the client to the callback;
// the app keeps the client and drops it to sign out.
package com.onedrive.sdk.extensions;

import android.content.Context;

import com.onedrive.sdk.concurrency.ICallback;

import java.io.File;

public class OneDriveClient implements IOneDriveClient {
    private final Drive drive;

    public OneDriveClient(File rootFolder) {
        rootFolder.mkdirs();
        drive = new Drive(rootFolder);
    }

    public static void login(Context context, ICallback<IOneDriveClient> callback) {
        String dir = System.getProperty("topscanner.cloud.dir");
        File base = dir != null ? new File(dir) : new File(context.getFilesDir(), "cloud");
        callback.success(new OneDriveClient(new File(base, "onedrive")));
    }

    @Override
    public Drive getDrive() {
        return drive;
    }
}
