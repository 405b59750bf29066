/*
 * Uploads one local file, named by a URI string, to Dropbox at the remote folder plus "/" plus
 * fileName, overwriting any file already there. doInBackground runs the upload off the main thread
 * and keeps any failure in mException; onPostExecute then passes the result or the error to the
 * Callback on the main thread. Files of 8 MiB or more go through an upload session: the first
 * chunk starts it, further chunks are appended, and the rest is sent when the session finishes.
 * Smaller files go up in one request, and both paths report byte counts through onProgressUpdate.
 */
package com.garleDex.dropbox;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {

    private final Context mContext;
    private final Callback mCallback;
    /**
     * Written by doInBackground on failure and read by onPostExecute, which AsyncTask always runs
     * afterwards.
     */
    private Exception mException;

    private String fileName;
    /**
     * 8L << 20 is 8 × 1,048,576 = 8,388,608 bytes; this is both the size of each chunk and the
     * threshold for using a session.
     */
    private static final long CHUNKED_UPLOAD_CHUNK_SIZE = 8L << 20; // 8MiB
    private final DbxClientV2 mDbxClient;


    public interface Callback {

        void onUploadComplete(FileMetadata result);

        void onError(Exception e);

        void onProgressUpdate(long a);
    }

    public UploadFileTask(String fileName, Context context, DbxClientV2 dbxClient, Callback callback) {
        this.mContext = context;
        this.mDbxClient = dbxClient;
        this.mCallback = callback;
        this.fileName=fileName;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result == null) {
            mCallback.onError(null);
        } else {
            mCallback.onUploadComplete(result);
        }
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        // params[0] is the local URI and params[1] the remote folder, so callers must pass both.
        String localUri = params[0];

        File localFile = UriHelpers.getFileForUri(mContext, Uri.parse(localUri));

        // Reports a running total: uploaded holds the bytes of chunks already finished, and
        // bytesWritten is the count within the current chunk, so 1 MiB into the second chunk
        // reports 9 MiB.
        IOUtil.ProgressListener listener = new IOUtil.ProgressListener() {

            long uploaded=0;
            @Override
            public void onProgress(long bytesWritten) {
                printProgress(uploaded+bytesWritten,localFile.length());
                // A callback equal to a full chunk marks the end of that chunk, so the base moves
                // forward one chunk.
                if (bytesWritten == CHUNKED_UPLOAD_CHUNK_SIZE){
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                }
            }
        };

        if (localFile != null) {
            String remoteFolderPath = params[1];

            try (InputStream inputStream = new FileInputStream(localFile)){
                // For a 20 MiB file: the start call sends 0–8 MiB; 20−8=12 > 8, so one append
                // brings start to 16; 4 is not > 8, so finish sends 4 MiB.
                if (localFile.length() >= CHUNKED_UPLOAD_CHUNK_SIZE) {
                    long start = 0;
                    inputStream.skip(start);
                    // The stream is read in order, so each uploadAndFinish picks up where the
                    // previous one stopped; the session id links the later calls.
                    String sessionId = mDbxClient.files().uploadSessionStart().uploadAndFinish(inputStream, CHUNKED_UPLOAD_CHUNK_SIZE,listener).getSessionId();
                    printProgress(CHUNKED_UPLOAD_CHUNK_SIZE,localFile.length());
                    // The cursor offset must equal the bytes the session already holds.
                    UploadSessionCursor cursor = new UploadSessionCursor(sessionId, CHUNKED_UPLOAD_CHUNK_SIZE);
                    start += CHUNKED_UPLOAD_CHUNK_SIZE;
                    while ((localFile.length() - start) > CHUNKED_UPLOAD_CHUNK_SIZE) {
                        mDbxClient.files().uploadSessionAppendV2(cursor).uploadAndFinish(inputStream, CHUNKED_UPLOAD_CHUNK_SIZE,listener);
                        start += CHUNKED_UPLOAD_CHUNK_SIZE;
                        printProgress(start,localFile.length());
                         cursor = new UploadSessionCursor(sessionId, start);
                    }
                    // Ranges from 0 to one full chunk; a file of exactly 8 MiB finishes with 0
                    // bytes.
                    long remaining = localFile.length() - start;
                    // The client-modified time is taken from the local file's last-modified time.
                    CommitInfo commitInfo = CommitInfo.newBuilder(remoteFolderPath + "/" + fileName)
                            .withMode(WriteMode.OVERWRITE)
                            .withClientModified(new Date(localFile.lastModified()))
                            .build();
                    FileMetadata metadata = mDbxClient.files().uploadSessionFinish(cursor, commitInfo)
                            .uploadAndFinish(inputStream, remaining,listener);
                    return metadata;
                } else {
                    // Here bytesWritten is already the total for the whole file, so it is
                    // forwarded unchanged.
                    FileMetadata metadata = mDbxClient.files().uploadBuilder(remoteFolderPath+ "/" + fileName)
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(inputStream, new IOUtil.ProgressListener() {
                                @Override
                                public void onProgress(long bytesWritten) {
                                    mCallback.onProgressUpdate(bytesWritten);
                                }
                            });
                    return metadata;
                }
            } catch (DbxException | IOException e) {
                // Execution falls through to return null, and onPostExecute then reports the
                // stored exception.
                mException = e;
            }
        }

        return null;
    }

    /**
     * Only value1 is forwarded; value2 does not reach the callback.
     */
    private void printProgress(long value1, long value2){
        long uploaded = value1;
        mCallback.onProgressUpdate(uploaded);
    }
}
