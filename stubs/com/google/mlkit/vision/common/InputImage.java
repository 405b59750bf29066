// Stand-in for ML Kit (the served artifacts lack the calls made and need Google's services): an image to
// recognise, held as the bytes of its file (any format that tesseract reads, such as JPEG or PNG).
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputImage {
    private final byte[] bytes;

    private InputImage(byte[] bytes) {
        this.bytes = bytes;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new InputImage(out.toByteArray());
        }
    }

    /** The image file's bytes, for the stand-in recognizers (not a member of ML Kit). */
    public byte[] getFileBytes() {
        return bytes;
    }
}
