package com.renreria.ActivityUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.obrevio.tools.Utils;

import java.io.File;

/**
 * Helpers for files that come into the screens from outside.
 */
public class Activity_Utils {

    /** The name a shared file has where it comes from, or null when the Uri tells none. */
    public static String getFileRealNameFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return uri.getLastPathSegment();
    }

    /** Deletes a file, or a folder with its contents. */
    public static void deleteFile_consrc(File file) {
        Utils.clearFile(file);
    }

    /**
     * Copies a picked PDF into folder, off the main thread, as the one PDF the batch screen imports
     * (mapp.setPdfPath). The handler hears 1002 with the file's name while it copies, then 1001, or 1003
     * when the file can't be read.
     */
    public static void importpdf(final android.app.Activity activity, final Uri uri, final com.renreria.tinyscanfree.MyApplication mapp,
                                 final String folder, final android.os.Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = getFileRealNameFromUri(activity, uri);
                if (name != null) {
                    name = new File(name).getName();
                    if (name.isEmpty() || ".".equals(name) || "..".equals(name)) name = null;
                }
                File pdf = new File(folder, name == null ? "import.pdf" : name);
                handler.obtainMessage(1002, pdf.getName()).sendToTarget();
                try (java.io.InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    java.nio.file.Files.copy(in, pdf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    handler.sendEmptyMessage(1003);
                    return;
                }
                java.util.ArrayList<String> pdfs = new java.util.ArrayList<>();
                pdfs.add(pdf.getPath());
                mapp.setPdfPath(pdfs);
                handler.sendEmptyMessage(1001);
            }
        }).start();
    }
}
