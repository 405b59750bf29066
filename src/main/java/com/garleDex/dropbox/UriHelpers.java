package com.garleDex.dropbox;

import android.content.Context;
import android.net.Uri;

import com.obrevio.tools.Utils;

import java.io.File;

/**
 * Maps a Uri to the local file it names.
 */
public class UriHelpers {

    /** The file a Uri names, as Utils.getRealFilePath finds it; null when it names none. */
    public static File getFileForUri(Context context, Uri uri) {
        String path = Utils.getRealFilePath(context, uri);
        return path == null ? null : new File(path);
    }
}
