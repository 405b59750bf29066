package com.obrevio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garleDex.DataBaseDao;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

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

    public static boolean isConnectedInternet(Context context) {
        return com.welrodor.utils.Utils.isConnectedInternet(context);
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard that editText brought up. */
    public static void closeKeyBoard(Activity activity, EditText editText) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The tags kept under a tag folder (the app's tag list, or a document's ".Tags/"): each tag is
     * a folder "." + name there, holding the text file tag.txt with the name.
     */
    public static ArrayList<String> read_tag_text(String tagPath) {
        ArrayList<String> tags = new ArrayList<>();
        File[] files = new File(tagPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.getName().startsWith(".")) {
                    tags.add(file.getName().substring(1));
                }
            }
        }
        return tags;
    }

    public static void write_tag_text(String tagPath, String name) {
        File tag = new File(tagPath + "." + name);
        tag.mkdirs();
        try (FileWriter writer = new FileWriter(new File(tag, "tag.txt"))) {
            writer.write(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Renames the tag oldName under tagPath, if it is there. */
    public static void rename_tag_text(String tagPath, String oldName, String newName) {
        File tag = new File(tagPath + "." + oldName);
        if (tag.exists()) {
            delete_alltag_text(tag.getPath());
            tag.delete();
            write_tag_text(tagPath, newName);
        }
    }

    /** Deletes everything inside the folder path, the folder itself staying. */
    public static void delete_alltag_text(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delete_alltag_text(file.getPath());
                }
                file.delete();
            }
        }
    }

    /** Whether the shared storage, where the app keeps its folders, is there to write to. */
    public static boolean isExistSDCard() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void clearFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clearFile(child);
            }
        }
        file.delete();
    }

    /** When a file or folder was made, as far as the file system tells (its last change). */
    public static long getFile_createTime(File file) {
        return file.lastModified();
    }

    /** A new id for a document, folder or tag row. */
    public static String getUUID() {
        return java.util.UUID.randomUUID().toString();
    }

    /** Whether a folder inside a folder is a document: it holds no folder but its tag folder. */
    public static boolean bianli_folder1(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.getName().equals(".Tags")) {
                    return false;
                }
            }
        }
        return true;
    }
}
