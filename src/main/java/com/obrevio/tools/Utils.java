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

    /** Whether the shared storage, where the app keeps its folders, is there to write to. */
    public static boolean isExistSDCard() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }
}
