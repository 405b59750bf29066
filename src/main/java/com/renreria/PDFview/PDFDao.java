/*
 * Holds one entry of the PDF list: either a file's display strings together with its check state,
 * or a native ad when isNativeAds is true. Size, modification time and page count are kept as
 * already formatted strings, so PDFBaseAdapter shows them without converting them. toString prints
 * only the file fields.
 */
package com.renreria.PDFview;

import com.google.android.gms.ads.nativead.NativeAd;

public class PDFDao {
    private String path;
    private String name;
    private String filesize;
    private String lastModificationTime;
    /**
     * Stored as text; the adapter hides the page label when this is null and parses it as an
     * integer to choose between the singular and plural word.
     */
    private String pdfpage;
    /**
     * The adapter colours the title red when this equals "1".
     */
    private String errorcode;
    /**
     * Selection state drawn as the row's check icon; it starts unselected.
     */
    private boolean ischeck = false;
    /**
     * Package-private and false by default, so an entry is a file row unless it is flagged as an
     * ad.
     */
    boolean isNativeAds = false;

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public boolean getIsNativeAds() {
        return isNativeAds;
    }

    public void setIsNativeAds(boolean nativeAds) {
        isNativeAds = nativeAds;
    }

    public void setUnifiedNativeAd(NativeAd nativeAd) {
        unifiedNativeAd = nativeAd;
    }
    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }
    /**
     * Public and also reachable through the accessors above; it stays null unless
     * setUnifiedNativeAd is called, which ad entries need before the adapter binds them.
     */
    public NativeAd unifiedNativeAd;

    @Override
    public String toString() {
        return "PDFDao{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", filesize='" + filesize + '\'' +
                ", lastModificationTime='" + lastModificationTime + '\'' +
                ", pdfpage='" + pdfpage + '\'' +
                ", errorcode='" + errorcode + '\'' +
                '}';
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getLastModificationTime() {
        return lastModificationTime;
    }

    public void setLastModificationTime(String lastModificationTime) {
        this.lastModificationTime = lastModificationTime;
    }

    public String getPdfpage() {
        return pdfpage;
    }

    public void setPdfpage(String pdfpage) {
        this.pdfpage = pdfpage;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }


}
