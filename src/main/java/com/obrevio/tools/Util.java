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
import java.util.Comparator;

/**
 * File helpers.
 */
public class Util {

    /** Size of a file in bytes, 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** The counter of a page name (time, size digit, counter, ".jpg"). */
    private static int pageCounter(String name) {
        return Integer.parseInt(name.substring(15, name.length() - 4));
    }

    /** Orders page names by their counter, so the last page of a document sorts last. */
    public static final Comparator<String> comparator3 = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            int byCounter = Integer.compare(pageCounter(a), pageCounter(b));
            return byCounter != 0 ? byCounter : a.compareTo(b);
        }
    };

    /** The page name, with its counter raised until no name in names has it. */
    public static String checkNameExsit(List<String> names, String name) {
        while (names.contains(name)) {
            int counter = pageCounter(name) + 1;
            name = name.substring(0, 15) + (counter < 10 ? "00" : counter < 100 ? "0" : "") + counter + ".jpg";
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
}
