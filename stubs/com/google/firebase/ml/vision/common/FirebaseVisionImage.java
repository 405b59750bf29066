// Stand-in for Firebase ML Vision (not served here): an image to recognise, read as the ML Kit stand-in
// reads it.
package com.google.firebase.ml.vision.common;

import android.content.Context;
import android.net.Uri;

import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;

public class FirebaseVisionImage {
    private final InputImage image;

    private FirebaseVisionImage(InputImage image) {
        this.image = image;
    }

    public static FirebaseVisionImage fromFilePath(Context context, Uri uri) throws IOException {
        return new FirebaseVisionImage(InputImage.fromFilePath(context, uri));
    }

    /** The image for the stand-in recognizer (not a member of Firebase ML Vision). */
    public InputImage getInputImage() {
        return image;
    }
}
