// Stand-in for the OneDrive SDK (not served): the signed-in drive, a folder on this machine (see OneDriveClient).
package com.onedrive.sdk.extensions;

import java.io.File;

public class Drive {
    private final File root;

    Drive(File root) {
        this.root = root;
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(root, "");
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(root, id);
    }
}
