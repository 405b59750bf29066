package com.obrevio.tools;

import java.io.File;

/**
 * File helpers.
 */
public class Util {

    /** Size of a file in bytes, 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }
}
