package com.welrodor.utils;

import android.app.Activity;

/**
 * The interstitial of the fax screens, for users the code shows ads to: the app's own interstitial.
 */
public class AdsUtils {
    public static void showInterstitial(Activity activity) {
        com.renreria.adsUtils.AdsUtils.showInterstitial(activity, 0);
    }
}
