// Stand-in for the Box Android SDK (not served): a file or folder in the local "cloud" folder. Its id is
// its path below the account's root folder, whose own id is "0". See BoxSession.
package com.box.androidsdk.content.models;

public class BoxItem {
    private final String id;
    private final String name;

    public BoxItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
