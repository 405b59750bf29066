package com.obrevio.tools;

import java.io.File;
import java.util.Comparator;

/**
 * File helpers.
 */
public class Util {

    /** Size of a file in bytes, 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** Orders page names by their three-digit page number before ".jpg" (as Activity_MoreProcess does). */
    public static final Comparator<String> comparator3 = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return o1.substring(o1.length() - 7, o1.length() - 4).compareTo(o2.substring(o2.length() - 7, o2.length() - 4));
        }
    };

    /** A size for people: bytes, or KB, MB or GB with two decimals (1536 gives "1.50KB"). */
    public static String FormetFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.2fKB", size / 1024d);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.2fMB", size / (1024d * 1024));
        }
        return String.format(java.util.Locale.US, "%.2fGB", size / (1024d * 1024 * 1024));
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
