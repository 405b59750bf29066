package com.renreria.TagLayout;

import java.util.ArrayList;

/**
 * One entry of the tag list: the tag's name, how many documents carry it, and the ".Tags/" folder
 * of each of those documents.
 */
public class TagsDao {
    private String tagsName;
    private int tagsCount;
    private ArrayList<String> tagPathList;

    public String getTagsName() {
        return tagsName;
    }

    public void setTagsName(String tagsName) {
        this.tagsName = tagsName;
    }

    public int getTagsCount() {
        return tagsCount;
    }

    public void setTagsCount(int tagsCount) {
        this.tagsCount = tagsCount;
    }

    public ArrayList<String> getTagPathList() {
        return tagPathList;
    }

    public void setTagPathList(ArrayList<String> tagPathList) {
        this.tagPathList = tagPathList;
    }
}
