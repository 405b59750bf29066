// Stand-in for the OneDrive SDK (not served): a callback that is also told the bytes uploaded so far.
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<T> extends ICallback<T> {
    void progress(long current, long max);
}
