package com.renreria.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Reads the device's images from the media store, one AlbumFolder for each folder that holds some. */
public class MediaReader {
    private final Context context;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private final boolean existingOnly;

    /**
     * selection, selectionArgs and sortOrder narrow and order the media store's rows (null: all images, newest
     * first); with existingOnly, rows whose file has gone since it was listed are left out.
     */
    public MediaReader(Context context, String selection, String[] selectionArgs, String sortOrder, boolean existingOnly) {
        this.context = context;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.existingOnly = existingOnly;
    }

    /** The folders in the order their first image comes; an empty list when the media store answers nothing. */
    public ArrayList<AlbumFolder> getAllImage() {
        LinkedHashMap<String, AlbumFolder> folders = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selectionArgs, sortOrder == null ? MediaStore.Images.Media.DATE_ADDED + " DESC" : sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || existingOnly && !new File(path).exists()) {
                    continue;
                }
                // a folder is known by its path (two can have the same name) and shown by its name
                String folderPath = new File(path).getParent();
                AlbumFolder folder = folders.get(folderPath);
                if (folder == null) {
                    folder = new AlbumFolder();
                    folder.setName(new File(folderPath).getName());
                    folders.put(folderPath, folder);
                }
                AlbumFile file = new AlbumFile();
                file.setPath(path);
                folder.getAlbumFiles().add(file);
            }
        }
        return new ArrayList<>(folders.values());
    }
}
