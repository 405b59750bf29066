package com.renreria.ActivityUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.renreria.tinyscanfree.MyApplication;

import java.io.File;

/**
 * The app's settings store and its storage folders. Every folder is under the app's own storage,
 * in the folder Storage_path_name.root_path0_name, and each getpath_ returns it with a trailing "/".
 */
public class StorageUtils {

    /** The one settings file of the app, "TopScanner" (the fax settings screen names it too). */
    public static SharedPreferences getpreferences(Context context) {
        return context.getSharedPreferences("TopScanner", Context.MODE_PRIVATE);
    }

    /** The app's own storage; Android 11 and later give the app no other. */
    public static File getPhone_AppPrivatePath(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static File getEnvironment_external() {
        return Environment.getExternalStorageDirectory();
    }

    public static boolean isAndroid11(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static String getpath_root_path(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getPhone_AppPrivatePath(context).getPath() + "/" + Storage_path_name.root_path0_name + "/";
    }

    /** The documents: one folder each, holding its page images. */
    public static String getpath_root_documents(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_path(context, mapp, preferences) + Storage_path_name.path1_documents + "/";
    }

    public static String getpath_root_folders(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_path(context, mapp, preferences) + Storage_path_name.path1_folders + "/";
    }

    /** Files brought in from outside (imported PDFs and ZIPs, a backup made for sharing). */
    public static String getpath_root_downloads(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_path(context, mapp, preferences) + Storage_path_name.path1_downloads + "/";
    }

    public static String getpath_root_tags(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_path(context, mapp, preferences) + Storage_path_name.path1_tags + "/";
    }

    /** The user's saved signature image. */
    public static String getpath_root_signpng(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_path(context, mapp, preferences) + Storage_path_name.path1_sign + "/";
    }

    /** Work files; a backup leaves them out. */
    public static String getpath_root_Path2_temporary(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_path(context, mapp, preferences) + Storage_path_name.path1_temporary + "/";
    }

    public static String getpath_root_Path5_temporary_documents(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_Path2_temporary(context, mapp, preferences) + "documents/";
    }

    public static String getpath_root_Path6_temporary_folders(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_Path2_temporary(context, mapp, preferences) + "folders/";
    }

    public static String getpath_root_Path8_temporary_pdfencrypt(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_Path2_temporary(context, mapp, preferences) + "pdf_Encrypt/";
    }

    public static String getpath_temporary_jpgtoPdf(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_Path2_temporary(context, mapp, preferences) + "jpgtoPdf/";
    }

    public static String getpath_temporary_picture(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_Path2_temporary(context, mapp, preferences) + "picture/";
    }

    public static String getpath_compressJpeg_Path(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_Path2_temporary(context, mapp, preferences) + "compressJpeg/";
    }

    public static String getpath_fax_coverpage(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_path(context, mapp, preferences) + Storage_path_name.path1_coverpage + "/";
    }

    /** Fax receipts; a backup leaves them out. */
    public static String getpath_fax_receipt(Context context, MyApplication mapp, SharedPreferences preferences) {
        return getpath_root_path(context, mapp, preferences) + Storage_path_name.path1_receipt + "/";
    }

    /** Makes the folders that the scanning screens write to. */
    public static void makeFolder(Context context, MyApplication mapp, SharedPreferences preferences) {
        for (String path : new String[]{getpath_root_documents(context, mapp, preferences),
                getpath_root_folders(context, mapp, preferences), getpath_root_downloads(context, mapp, preferences),
                getpath_root_tags(context, mapp, preferences), getpath_root_signpng(context, mapp, preferences),
                getpath_root_Path5_temporary_documents(context, mapp, preferences),
                getpath_root_Path6_temporary_folders(context, mapp, preferences),
                getpath_root_Path8_temporary_pdfencrypt(context, mapp, preferences),
                getpath_temporary_jpgtoPdf(context, mapp, preferences), getpath_temporary_picture(context, mapp, preferences),
                getpath_compressJpeg_Path(context, mapp, preferences)}) {
            new File(path).mkdirs();
        }
    }

    /** Makes the folders that the fax screens write to. */
    public static void makeFolder_fax(Context context, MyApplication mapp, SharedPreferences preferences) {
        new File(getpath_fax_coverpage(context, mapp, preferences)).mkdirs();
        new File(getpath_fax_receipt(context, mapp, preferences)).mkdirs();
    }

    /** The folder holding the app's root folder: a backup's entries ("TopScanner/...") unzip into it. */
    public static String getpath11(Context context, MyApplication mapp, SharedPreferences preferences) {
        File folder = getPhone_AppPrivatePath(context);
        try {
            // the unzip compares canonical paths with it
            return folder.getCanonicalPath();
        } catch (java.io.IOException e) {
            return folder.getPath();
        }
    }

    /** The storage roots (the preference SDCARD_PATH is an index into them). */
    public static java.util.ArrayList<String> get_initStorage_path(android.app.Activity activity) {
        return com.obrevio.tools.SDCardScanner.getExtSDCardPaths(activity);
    }
}
