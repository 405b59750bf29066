// Stand-in for the OneDrive SDK (not served): told the result of a request. The stand-in answers on the
// calling thread before the request method returns. See extensions/OneDriveClient.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<T> {
    void success(T result);

    void failure(ClientException ex);
}
