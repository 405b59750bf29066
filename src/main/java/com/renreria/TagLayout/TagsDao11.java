package com.renreria.TagLayout;

/** One tag of one document: the tag's name and that document's ".Tags/" folder. */
public class TagsDao11 {
    private String tagsName;
    private String tagPath;

    public String getTagsName() {
        return tagsName;
    }

    public void setTagsName(String tagsName) {
        this.tagsName = tagsName;
    }

    public String getTagPath() {
        return tagPath;
    }

    public void setTagPath(String tagPath) {
        this.tagPath = tagPath;
    }
}
