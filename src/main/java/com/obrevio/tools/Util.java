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
}
