package com.garleDex.onedriver;

import android.content.Context;

import com.onedrive.sdk.concurrency.ICallback;

/**
 * A OneDrive callback made by a screen; the screen says what success and failure do.
 */
public abstract class DefaultCallback<T> implements ICallback<T> {

    public DefaultCallback(Context context) {
    }
}
