// Stand-in for ML Kit text recognition (the served artifacts lack the calls made and need Google's
// services): recognises the text for real with Debian's tesseract (tesseract-ocr, tesseract-ocr-eng),
// run on its own thread on a temporary copy of the image: `tesseract <file> stdout`. The task completes
// with tesseract's output, trimmed, or fails with its error output.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TextRecognizer {
    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> result = new TaskCompletionSource<>();
        new Thread(() -> {
            File input = null;
            File errors = null;
            try {
                input = File.createTempFile("ocr", ".img");
                errors = File.createTempFile("ocr", ".err");
                Files.write(input.toPath(), image.getFileBytes());
                Process tesseract = new ProcessBuilder("tesseract", input.getPath(), "stdout")
                        .redirectError(errors).start();
                String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (tesseract.waitFor() == 0) {
                    result.setResult(new Text(text.trim()));
                } else {
                    result.setException(new Exception(new String(Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8).trim()));
                }
            } catch (Exception e) {
                result.setException(e);
            } finally {
                if (input != null) {
                    input.delete();
                }
                if (errors != null) {
                    errors.delete();
                }
            }
        }).start();
        return result.getTask();
    }
}
