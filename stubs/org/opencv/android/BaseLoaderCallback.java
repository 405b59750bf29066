// Stand-in for OpenCV's Android loader (org.opencv.android is not in the served openpnp jar): the default
// callback. OpenCVLoader.initDebug() has already loaded the natives, so nothing is left to do here.
package org.opencv.android;

import android.content.Context;

public class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
    }
}
