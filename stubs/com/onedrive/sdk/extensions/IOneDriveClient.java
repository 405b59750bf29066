// Stand-in for the OneDrive SDK (not served): a signed-in client. See OneDriveClient.
package com.onedrive.sdk.extensions;

public interface IOneDriveClient {
    Drive getDrive();
}
