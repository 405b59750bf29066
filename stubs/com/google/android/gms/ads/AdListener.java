// Stand-in for Google Mobile Ads (not served here): callbacks of banner and native ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
