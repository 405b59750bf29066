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
}
