package com.renreria.data;

import android.os.AsyncTask;

import java.util.ArrayList;

/** Reads the device's images off the main thread and hands the folders to the screen. */
public class MediaReadTask extends AsyncTask<Void, Void, ArrayList<AlbumFolder>> {

    public interface Callback {
        /** On the main thread: the folders read, and the checked files the task was given. */
        void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles);
    }

    private final ArrayList<AlbumFile> checkedFiles;
    private final MediaReader mediaReader;
    private final Callback callback;

    /**
     * mediaType is a MediaStore.Files.FileColumns.MEDIA_TYPE_* value; the app imports images only, so images are
     * read whatever it is (the screens pass MEDIA_TYPE_NONE).
     */
    public MediaReadTask(int mediaType, ArrayList<AlbumFile> checkedFiles, MediaReader mediaReader, Callback callback) {
        this.checkedFiles = checkedFiles;
        this.mediaReader = mediaReader;
        this.callback = callback;
    }

    @Override
    protected ArrayList<AlbumFolder> doInBackground(Void... params) {
        return mediaReader.getAllImage();
    }

    @Override
    protected void onPostExecute(ArrayList<AlbumFolder> albumFolders) {
        callback.onScanCallback(albumFolders, checkedFiles);
    }
}
