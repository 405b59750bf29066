// Stand-in for OpenCV's Android loader (org.opencv.android is not in the served openpnp jar): loads the
// desktop natives that the served org.openpnp:opencv jar carries for this machine (Linux x86-64 or arm64).
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                Log.e("OpenCVLoader", "cannot load the OpenCV natives", e);
            }
        }
        return loaded;
    }
}
