/*
 * Runs the Dropbox current-account request off the main thread, then reports to the callback on
 * the main thread. doInBackground keeps any DbxException in mException and returns null;
 * onPostExecute checks that field first, so a failure reaches onError, never onComplete.
 */
package com.garleDex.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Asks Dropbox for the signed-in account, off the main thread, and tells the callback on the main
 * thread.
 */
public class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Set only by doInBackground and read afterwards by onPostExecute; null means the request
     * succeeded.
     */
    private Exception mException;

    public interface Callback {
        void onComplete(FullAccount result);

        void onError(Exception e);
    }

    public GetCurrentAccountTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return mDbxClient.users().getCurrentAccount();
        } catch (DbxException e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FullAccount account) {
        super.onPostExecute(account);
        // The saved exception, not the null account, decides which callback runs.
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onComplete(account);
        }
    }
}
