// Stand-in for ML Kit text recognition (see TextRecognizer): the text recognised in an image.
package com.google.mlkit.vision.text;

public class Text {
    private final String text;

    Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
