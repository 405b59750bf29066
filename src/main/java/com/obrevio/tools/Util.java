package com.obrevio.tools;

import java.io.File;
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
}
