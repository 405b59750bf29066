package com.renreria.data;

import com.google.android.gms.ads.nativead.NativeAd;

/** An image on the device, or an ad that the gallery shows in an image's place. */
public class AlbumFile {
    private String path;
    private boolean isNativeAds;
    private NativeAd unifiedNativeAd;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
