package com.obrevio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.talnevan.entity.Document_DataBaseDao;
import com.talnevan.entity.Folder_DataBaseDao;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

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

    /** Deletes a file, or a folder with everything in it. */
    public static void clearFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                clearFile(child);
            }
        }
        file.delete();
    }

    /** The file a Uri names: its path for a file Uri, the media store's DATA for a content Uri, else null. */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** The name of a new document: "Doc" and the time (one style, whatever the index). */
    public static String getdocname(int index) {
        return "Doc " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date());
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Whether the storage the documents are kept on can be written. */
    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Makes the scanning folders and gives the one new pictures wait in. */
    public static File makefolder(SharedPreferences preferences, MyApplication mapp, Activity activity) {
        StorageUtils.makeFolder(activity, mapp, preferences);
        return new File(StorageUtils.getpath_temporary_picture(activity, mapp, preferences));
    }

    /** Sets a document's last change to now. */
    public static void ChangeDocumentLastModifidate(String document_id, DatebaseUtil datebaseUtil) {
        Document_DataBaseDao document = datebaseUtil.get_currnet_app_Document_table(document_id);
        document.setLastModifiDate(new Date().getTime());
        datebaseUtil.update_app_Document_table(document);
    }

    /** Sets a folder's last change to now. */
    public static void ChangeFolderLastModifidate(String folder_id, DatebaseUtil datebaseUtil) {
        Folder_DataBaseDao folder = datebaseUtil.getcurrnt_app_Folder_table(folder_id);
        folder.setLastModifiDate(new Date().getTime());
        datebaseUtil.update_app_Folder_table(folder);
    }

    private static ProgressDialog progressDialog;

    /** One progress dialog for the screen that asks, until hideProgressDialog. */
    public static void showProgressDialog(Activity activity, String title, String message) {
        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOwnerActivity(activity);
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
    }

    public static void hideProgressDialog(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
