package com.talnevan.entity;

/**
 * One page of the page view's pager: the page's image file.
 */
public class Photo_item {
    private final String path;

    public Photo_item(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
