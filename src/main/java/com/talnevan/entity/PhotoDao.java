/*
 * Mutable holder for one list item with photo data (path, size, name, id, position, original path,
 * note and UI flags). It can also carry a NativeAd from the Google Mobile Ads SDK, with
 * isNativeAds marking such items. Setters store values unchecked, and toString prints every field
 * except id and loading_status.
 */
package com.talnevan.entity;

import com.google.android.gms.ads.nativead.NativeAd;

public class PhotoDao {
    private String path;
    private boolean isCheck;
    /**
     * A String here, unlike the long dates in the other holders, so it must be parsed before it
     * can be compared as a time.
     */
    private String lastModifiedDate;
    /**
     * Starts at 0, and toString prints it in quotes like a String.
     */
    private long length;
    private String jpgname;
    private int id;
    /**
     * index starts at 0 explicitly and id by default, so 0 in either cannot show whether it was
     * set.
     */
    private int index=0;
    private String original_image_path;
    /**
     * Starts as an empty string, not null, so getNote returns non-null until setNote(null) is
     * called.
     */
    private String note = ""; //备注
    private boolean isshowNoteRelativelayout; //显示备注内容
    /**
     * Package-private, so classes in com.talnevan.entity can read it without the getter.
     */
    boolean isNativeAds = false;//是否是Google广告
    /**
     * Public and also exposed through accessors; nothing here keeps it in step with isNativeAds,
     * so a caller can set one without the other.
     */
    public NativeAd unifiedNativeAd;

    public String getJpgname() {
        return jpgname;
    }

    public void setJpgname(String jpgname) {
        this.jpgname = jpgname;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @return 图片的文字描述
     */
    @Override
    public String toString() {
        return "PhotoDao{" +
                "path='" + path + '\'' +
                ", isCheck=" + isCheck +
                ", lastModifiedDate='" + lastModifiedDate + '\'' +
                ", length='" + length + '\'' +
                ", jpgname='" + jpgname + '\'' +
                ", index=" + index +
                ", original_image_path='" + original_image_path + '\'' +
                ", note='" + note + '\'' +
                ", isshowNoteRelativelayout=" + isshowNoteRelativelayout +
                ", isNativeAds=" + isNativeAds +
                ", unifiedNativeAd=" + unifiedNativeAd +
                '}';
    }

    /**
     * Boolean accessors in this class use getIs names instead of the is prefix, except isCheck and
     * isLoading_status.
     */
    public boolean getIsshowNoteRelativelayout() {

        return isshowNoteRelativelayout;
    }

    public void setIsshowNoteRelativelayout( boolean isshowNoteRelativelayout) {
        this.isshowNoteRelativelayout = isshowNoteRelativelayout;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOriginal_image_path() {
        return original_image_path;
    }

    public void setOriginal_image_path(String original_image_path) {
        this.original_image_path = original_image_path;
    }

    public boolean getIsNativeAds() {
        return isNativeAds;
    }

    public void setIsNativeAds( boolean isNativeAds) {
        this.isNativeAds = isNativeAds;
    }

    public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Pairs with isCheck, so the bean property for the isCheck field is named check.
     */
    public void setCheck(boolean check) {
        this.isCheck = check;
    }

    /** Whether the page's tile shows its progress bar. */
    private boolean loading_status;

    /**
     * Returns false for a new instance.
     */
    public boolean isLoading_status() {
        return loading_status;
    }
}
