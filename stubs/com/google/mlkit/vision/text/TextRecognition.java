// Stand-in for ML Kit text recognition (see TextRecognizer): hands out the recognizer.
package com.google.mlkit.vision.text;

public class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient() {
        return new TextRecognizer();
    }
}
