// Stand-in for the Box Android SDK (not served): a file in the local "cloud" folder. See BoxSession.
package com.box.androidsdk.content.models;

public class BoxFile extends BoxItem {
    private final long size;

    public BoxFile(String id, String name, long size) {
        super(id, name);
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
