// Stand-in for Firebase ML Vision (not served here): options of the cloud recognizer. The language hints
// are taken and not used: tesseract reads with its English data, the only language installed.
package com.google.firebase.ml.vision.text;

import java.util.List;

public class FirebaseVisionCloudTextRecognizerOptions {
    private FirebaseVisionCloudTextRecognizerOptions() {
    }

    public static class Builder {
        public Builder setLanguageHints(List<String> hints) {
            return this;
        }

        public FirebaseVisionCloudTextRecognizerOptions build() {
            return new FirebaseVisionCloudTextRecognizerOptions();
        }
    }
}
