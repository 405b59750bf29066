// Stand-in for the Box Android SDK (not served): told how many bytes of an upload or download are copied.
package com.box.androidsdk.content.listeners;

public interface ProgressListener {
    void onProgressChanged(long numBytes, long totalBytes);
}
