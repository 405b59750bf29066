package com.renreria.adsUtils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The ads of the screens for users without a subscription (the callers check that): a banner in
 * the screen's ad layout, and an interstitial. The number is the screen's placement.
 */
public class AdsUtils {
    static final String AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    /** A banner in layout; the layout is hidden while no ad fills it. */
    public static void showAds(Activity activity, final RelativeLayout layout, int placement) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AD_UNIT);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                layout.setVisibility(View.GONE);
            }
        });
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** The banner of a screen whose ad layout folds away (the PDF view). */
    public static void showBannerAd_telescopicads(Activity activity, RelativeLayout layout, int placement) {
        showAds(activity, layout, placement);
    }

    public static void showInterstitial(final Activity activity, int placement) {
        InterstitialAd.load(activity, AD_UNIT, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.show(activity);
            }
        });
    }
}
