package com.obrevio.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * File helpers.
 */
public class Util {

    /** Size of a file in bytes, 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** Orders page names (Utils.pattern) by their counter, the digits after the size digit. */
    public static final Comparator<String> comparator3 = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return Integer.compare(Integer.parseInt(o1.substring(15, o1.length() - 4)), Integer.parseInt(o2.substring(15, o2.length() - 4)));
        }
    };

    /** The page name, or while the list has it, the same name with the next counter. */
    public static String checkNameExsit(List<String> names, String name) {
        while (names.contains(name)) {
            int counter = Integer.parseInt(name.substring(15, name.length() - 4)) + 1;
            name = name.substring(0, 15) + String.format(Locale.US, "%03d", counter) + ".jpg";
        }
        return name;
    }

    public static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** A size for the user, to two decimals: "1.25MB". */
    public static String FormetFileSize(long size) {
        return formatSize(size, new DecimalFormat("0.00"));
    }

    /** A size for the user, in whole units: "1MB". */
    public static String FormetFileSize1(long size) {
        return formatSize(size, new DecimalFormat("0"));
    }

    private static String formatSize(long size, DecimalFormat format) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return format.format(value) + units[unit];
    }

    /** Bytes of all the files in a folder and the folders in it. */
    public static long getDirFilesSize(String path) {
        long size = 0;
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? getDirFilesSize(child.getPath()) : child.length();
            }
        }
        return size;
    }

    /** About how large a PDF of size bytes gets at level 1 (medium, JPEG 50) or 2 (small, JPEG 10). */
    public static long getFilesizeAbout(long size, int level) {
        return level == 1 ? size / 3 : size / 10;
    }

    /** The pages of a PDF, 0 when it can't be read. */
    public static int getPdfPages(String path) {
        return com.welrodor.utils.Utils.getPdfPages(path);
    }

    /** Writes the PDF src to dst encrypted (128-bit RC4), so that it opens only with the password; false when that fails. */
    public static boolean doEncryptPdf(String src, String dst, String password) {
        try (OutputStream out = new FileOutputStream(dst)) {
            com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(src);
            com.itextpdf.text.pdf.PdfStamper stamper = new com.itextpdf.text.pdf.PdfStamper(reader, out);
            stamper.setEncryption(password.getBytes(java.nio.charset.StandardCharsets.UTF_8), null,
                    com.itextpdf.text.pdf.PdfWriter.ALLOW_PRINTING, com.itextpdf.text.pdf.PdfWriter.STANDARD_ENCRYPTION_128);
            stamper.close();
            reader.close();
            return true;
        } catch (IOException | com.itextpdf.text.DocumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the PDF src to dst with the image png stretched over every page. */
    public static void imageWaterMark(String src, String dst, String png) {
        try (OutputStream out = new FileOutputStream(dst)) {
            com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(src);
            try {
                com.itextpdf.text.pdf.PdfStamper stamper = new com.itextpdf.text.pdf.PdfStamper(reader, out);
                com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(png);
                for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                    com.itextpdf.text.Rectangle page = reader.getPageSize(i);
                    image.scaleAbsolute(page.getWidth(), page.getHeight());
                    image.setAbsolutePosition(page.getLeft(), page.getBottom());
                    stamper.getOverContent(i).addImage(image);
                }
                stamper.close();
            } finally {
                reader.close();
            }
        } catch (IOException | com.itextpdf.text.DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes folder + "TopScanner_anti_counterfeit.png": a width x height image, clear but for the
     * text in translucent grey, repeated slantwise in the given number of lines, to lie over a PDF page.
     */
    public static void setAnticounterfeit_bitmap(int width, int height, android.content.Context context, String folder, String text, int textSize, int lines) {
        antiCounterfeitPng(width, height, folder, text, textSize, lines, android.graphics.Color.argb(96, 128, 128, 128));
    }

    /** The same image in solid grey, for the collage, which draws it translucent itself. */
    public static void setAnticounterfeit_bitmap11(int width, int height, android.content.Context context, String folder, String text, int textSize, int lines) {
        antiCounterfeitPng(width, height, folder, text, textSize, lines, android.graphics.Color.GRAY);
    }

    private static void antiCounterfeitPng(int width, int height, String folder, String text, int textSize, int lines, int color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        canvas.rotate(-30, width / 2f, height / 2f);
        // the lines cross the page's diagonal, so the turned text covers its corners too
        float diagonal = (float) Math.hypot(width, height);
        float lineStep = diagonal / lines;
        float textStep = Math.max(1, paint.measureText(text) + textSize * 2);
        for (float y = (height - diagonal + lineStep) / 2; y < (height + diagonal) / 2; y += lineStep) {
            for (float x = (width - diagonal) / 2; x < (width + diagonal) / 2; x += textStep) {
                canvas.drawText(text, x, y, paint);
            }
        }
        new File(folder).mkdirs();
        try (OutputStream out = new FileOutputStream(folder + "TopScanner_anti_counterfeit.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }
}
