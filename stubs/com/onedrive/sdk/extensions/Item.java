// Stand-in for the OneDrive SDK (not served): a file or folder in the local "cloud" folder. Its id is its
// path below the drive's root folder. See OneDriveClient.
package com.onedrive.sdk.extensions;

public class Item {
    public String id;
    public String name;
    public long size;
}
