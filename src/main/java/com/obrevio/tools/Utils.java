package com.obrevio.tools;

import android.app.Activity;
import android.app.AlertDialog;

import com.garleDex.DataBaseDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dates, the document tree's root id, page names, dialogs.
 */
public class Utils {

    /** Parent id of the folders and documents at the top of the tree. */
    public static final String main_parent_id = "0";

    /** Name of a page image: 14-digit time, page-size digit, 3-digit counter. */
    public static final String pattern = "[0-9]{18}\\.jpg";

    /** Now, as stored for an upload (yyyy-MM-dd HH:mm:ss). */
    public static String getDate_str1() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Reads a date written by getDate_str1; an unreadable one is the epoch. */
    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    public static String getDate_str2(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Whether the file at filepath has been uploaded to a cloud, by the synchronize rows. */
    public static boolean isExsitCloud(String filepath, ArrayList<DataBaseDao> all_file_list) {
        for (DataBaseDao row : all_file_list) {
            if (filepath.equals(row.getFilepath()) && row.getIsUpload_success() == 1) {
                return true;
            }
        }
        return false;
    }

    public static void showTips(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void clearFile(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                clearFile(child);
            }
        }
        file.delete();
    }

    /** When a file or folder was made, as far as the file system tells (its last change). */
    public static long getFile_createTime(java.io.File file) {
        return file.lastModified();
    }

    /** A new id for a document, folder or tag row. */
    public static String getUUID() {
        return java.util.UUID.randomUUID().toString();
    }

    /** Whether the shared storage is there to be written. */
    public static boolean isExistSDCard() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /** Deletes a document's tag folder (path/.Tags), so that the document folder can go. */
    public static void delete_alltag_text(String path) {
        clearFile(new java.io.File(path, ".Tags"));
    }

    /** Whether a folder inside a folder is a document: it holds no folder but its tag folder. */
    public static boolean bianli_folder1(String path) {
        java.io.File[] children = new java.io.File(path).listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                if (child.isDirectory() && !child.getName().equals(".Tags")) {
                    return false;
                }
            }
        }
        return true;
    }
}
