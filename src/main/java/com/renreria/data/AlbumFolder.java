package com.renreria.data;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

/** A folder of images on the device, or an ad that the gallery shows in a folder's place. */
public class AlbumFolder {
    private String name;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    private boolean isNativeAds;
    private NativeAd unifiedNativeAd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The folder's images; the screens change this list itself. */
    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public boolean getIsNativeAds() {
        return isNativeAds;
    }

    public void setIsNativeAds(boolean nativeAds) {
        isNativeAds = nativeAds;
    }

    public NativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(NativeAd nativeAd) {
        unifiedNativeAd = nativeAd;
    }
}
