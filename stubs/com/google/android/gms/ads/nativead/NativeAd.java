// Stand-in for Google Mobile Ads (not served here): a loaded native ad. The stand-in AdLoader never fills
// one, so nothing here creates it.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {
    public abstract String getHeadline();

    public String getBody() {
        return null;
    }

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
