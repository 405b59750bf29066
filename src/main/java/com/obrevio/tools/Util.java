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
}
