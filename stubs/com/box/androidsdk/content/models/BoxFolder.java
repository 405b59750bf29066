// Stand-in for the Box Android SDK (not served): a folder in the local "cloud" folder. See BoxSession.
package com.box.androidsdk.content.models;

public class BoxFolder extends BoxItem {
    public BoxFolder(String id, String name) {
        super(id, name);
    }
}
