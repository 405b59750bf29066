package com.renreria.OCRUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class OCRTools {

    /**
     * Writes the recognised or edited text to fileName (a page's .txt beside its image), replacing
     * what was there. A failed write is logged and left.
     */
    public static void writeSDFile(CharSequence str, String fileName) {
        File file = new File(fileName);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(str.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
