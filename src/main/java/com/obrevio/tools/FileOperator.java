package com.obrevio.tools;

import com.renreria.ActivityUtils.Storage_path_name;

import java.io.File;

/**
 * Empties the app's folders. The folder handed in stays, so that it can be written to next.
 */
public class FileOperator {

    /** Deletes everything in a folder, or the file itself. */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            Utils.delete_alltag_text(file.getPath());
        } else {
            file.delete();
        }
    }

    /** Deletes everything in a folder but its downloads folder (a restore reads its ZIP from there). */
    public static void deleteFile_not_download(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.getName().equals(Storage_path_name.path1_downloads)) {
                Utils.clearFile(child);
            }
        }
    }
}
