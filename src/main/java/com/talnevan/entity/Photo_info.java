package com.talnevan.entity;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * One tile of the main screen: a folder, a document (its page images) or a native ad.
 */
public class Photo_info {
    private String name;
    private String showname;
    private String rotepath;
    private String time;
    private int image_num;
    private ArrayList<String> image_name = new ArrayList<>();
    private List<String> tagList;
    private boolean folder;
    private boolean check;
    private boolean isNativeAds;
    private NativeAd unifiedNativeAd;

    /** The document's or folder's database id. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    /** The folder that holds the document, ending in "/". */
    public String getRotepath() {
        return rotepath;
    }

    public void setRotepath(String rotepath) {
        this.rotepath = rotepath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Pages of a document, or entries of a folder. */
    public int getImage_num() {
        return image_num;
    }

    public void setImage_num(int image_num) {
        this.image_num = image_num;
    }

    /** Paths of the document's page images; the first is the thumbnail. */
    public ArrayList<String> getImage_name() {
        return image_name;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean getIsNativeAds() {
        return isNativeAds;
    }

    public void setIsNativeAds(boolean isNativeAds) {
        this.isNativeAds = isNativeAds;
    }

    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    private boolean is_current_doc;

    /** Whether this is the document open now. */
    public boolean getIs_current_doc() {
        return is_current_doc;
    }
}
