package com.garleDex.dropbox;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Maps a Uri to the local file it names.
 */
public class UriHelpers {

    /**
     * The file of a file: Uri, or of a content: Uri whose provider tells its path; null for any
     * other Uri.
     */
    public static File getFileForUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        return new File(path);
                    }
                }
            } catch (IllegalArgumentException | SecurityException e) {
                // the provider has no path column or does not let us read it
            }
        }
        return null;
    }
}
