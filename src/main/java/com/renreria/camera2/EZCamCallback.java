package com.renreria.camera2;

import android.media.Image;

/**
 * What EZCam tells the screen that uses it.
 */
public interface EZCamCallback {
    /** The camera is open and its session ready: the preview can start. */
    void onCameraReady();

    /** A picture was taken: a JPEG image, to be closed by the receiver. */
    void onPicture(Image image);

    void onError(String message);

    void onCameraDisconnected();
}
