/*
 * Holds one row of the share list: either an app that can take the files, with its ResolveInfo,
 * label and icon, or, when isNativeAds is set, a NativeAd shown in that row's place. The fields
 * only have getters and setters, and nothing is computed or checked.
 */
package com.talnevan.entity;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * One row of the share list: an app that takes the files, or a native ad (isNativeAds).
 */
public class ShareAppDao {
    private ResolveInfo resolveInfo;
    private String app_Label;
    private Drawable activityInfo_icon;
    /**
     * isNativeAds starts false, so a row counts as an app row unless setIsNativeAds(true) is
     * called. An app row leaves unifiedNativeAd null.
     */
    private boolean isNativeAds = false;
    private NativeAd unifiedNativeAd;

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public String getApp_Label() {
        return app_Label;
    }

    public void setApp_Label(String app_Label) {
        this.app_Label = app_Label;
    }

    public Drawable getActivityInfo_icon() {
        return activityInfo_icon;
    }

    public void setActivityInfo_icon(Drawable activityInfo_icon) {
        this.activityInfo_icon = activityInfo_icon;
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
}
