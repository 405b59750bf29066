// Stand-in for OpenCV's Android loader (org.opencv.android is not in the served openpnp jar): told whether the
// OpenCV natives are ready. See OpenCVLoader.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
