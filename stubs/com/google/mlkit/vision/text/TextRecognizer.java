// Stand-in for ML Kit text recognition (the served artifacts lack the calls made and need Google's
// services): recognises the text for real with Debian's tesseract (tesseract-ocr, tesseract-ocr-eng),
// run on a temporary copy of the image: `tesseract <file> stdout`. As ML Kit does, recognitions run one
// at a time, in the order asked, on one worker thread that all recognisers share (off the main thread).
// The task completes with tesseract's output, trimmed, or fails with its error output.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextRecognizer {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "text-recognition");
        thread.setDaemon(true);
        return thread;
    });

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> result = new TaskCompletionSource<>();
        WORKER.execute(() -> {
            try {
                result.setResult(new Text(tesseract(image.getFileBytes())));
            } catch (Exception e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    /**
     * The text tesseract reads in the image file's bytes, trimmed; fails with tesseract's error
     * output (not a member of ML Kit: the OCR.space replacement server recognises with it too).
     */
    public static String tesseract(byte[] image) throws Exception {
        File input = File.createTempFile("ocr", ".img");
        File errors = File.createTempFile("ocr", ".err");
        try {
            Files.write(input.toPath(), image);
            Process tesseract = new ProcessBuilder("tesseract", input.getPath(), "stdout")
                    .redirectError(errors).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) {
                throw new Exception(new String(Files.readAllBytes(errors.toPath()), StandardCharsets.UTF_8).trim());
            }
            return text.trim();
        } finally {
            input.delete();
            errors.delete();
        }
    }
}
