// Stand-in for Firebase ML Vision (not served here): the cloud recognizer recognises on this machine,
// with the ML Kit stand-in (Debian's tesseract), and fails as it fails.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.mlkit.vision.text.TextRecognition;

public class FirebaseVisionTextRecognizer {
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return TextRecognition.getClient().process(image.getInputImage())
                .onSuccessTask(text -> Tasks.forResult(new FirebaseVisionText(text.getText())));
    }
}
