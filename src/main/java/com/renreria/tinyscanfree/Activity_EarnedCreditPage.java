/*
 * Shows a confirmation screen after credits are earned, picking its message from the integer
 * stored under "earnedcredit_page" in the preferences returned by StorageUtils. onCreate starts an
 * asynchronous native ad load, then shows a toast, an interstitial and a dialog for the stored
 * case. The dialog and the ad loader share the ad container fields and unifiedNativeAd11: building
 * the dialog assigns the container views, and the load callback fills them, so an ad that arrives
 * after the dialog is built still appears in it. onDestroy dismisses the dialog and releases the
 * held ad.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrodor.utils.AdsUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

public class Activity_EarnedCreditPage extends BaseActivity {

    /**
     * Source of the "earnedcredit_page" value that selects the message and dialog in onCreate.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    /**
     * Self reference used inside the anonymous listeners and callbacks below.
     */
    private Activity_EarnedCreditPage mActivity;
    private MyApplication mapp;
    private ImageView earnedcredit_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;

        mapp = MyApplication.getApplication(mActivity);
        // Phones are locked to portrait, while devices reported as pads keep the default
        // orientation.
        if (!mapp.isPad()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.actiivty_earnedcreditpage);

        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();

        earnedcredit_back = findViewById(R.id.earnedcredit_back);
        earnedcredit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Started before the dialog is built, but the result is delivered later through the
        // listener, so unifiedNativeAd11 is normally still null when it is passed to
        // show_checkin_dailog below.
        loading_NativeAds();

        // A missing key reads as 1 and gives the 5-credit message; 2 and 3 both give the 1-credit
        // message and 4 the 15-credit one. Any other value shows no toast, interstitial or dialog,
        // leaving only the layout and its back button.
        if (preferences.getInt("earnedcredit_page", 1) == 1){
            Toast.makeText(mActivity, "Earned 5 credit success!", Toast.LENGTH_SHORT).show();
            AdsUtils.showInterstitial(mActivity);
            show_checkin_dailog(unifiedNativeAd11,"Earned 5 credit success!");
        }else if (preferences.getInt("earnedcredit_page", 1) == 2){
            Toast.makeText(mActivity, "Earned 1 credit success!", Toast.LENGTH_SHORT).show();
            AdsUtils.showInterstitial(mActivity);
            show_checkin_dailog(unifiedNativeAd11,"Earned 1 credit success!");
        }else if (preferences.getInt("earnedcredit_page", 1) == 3){
            Toast.makeText(mActivity, "Earned 1 credit success!", Toast.LENGTH_SHORT).show();
            AdsUtils.showInterstitial(mActivity);
            show_checkin_dailog(unifiedNativeAd11,"Earned 1 credit success!");
        }else if (preferences.getInt("earnedcredit_page", 1) == 4){
            Toast.makeText(mActivity, "Add 15 credit success!", Toast.LENGTH_SHORT).show();
            AdsUtils.showInterstitial(mActivity);
            show_checkin_dailog(unifiedNativeAd11,"Add 15 credit success!");
        }

    }

    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still showing.
     */
    private Dialog check_viewdialog;
    /**
     * Builds the message dialog and stores its ad container views in fields, which is what lets
     * the ad load callback fill them later. The ad area starts hidden and becomes visible only for
     * a non-null ad; the remove icon stays hidden in every case.
     */
    private void show_checkin_dailog(NativeAd ad, String Msg) {
        View promptInputView = mActivity.getLayoutInflater().inflate(R.layout.native_checkin_ads_dialog, null);
        checkin_nativeads_relativelayout = (RelativeLayout) promptInputView.findViewById(R.id.checkin_nativeads_relativelayout);
        checkin_native_ads_unifiedNativeAdView = (NativeAdView) promptInputView.findViewById(R.id.checkin_native_ads_unifiedNativeAdView);
        MediaView mediaView =  promptInputView.findViewById(R.id.checkin_native_ads_media);

        TextView checkin_msg_textview = (TextView) promptInputView.findViewById(R.id.checkin_msg_textview);
        checkin_msg_textview.setText(Msg);

        ImageView checkin_remove_nativeads = (ImageView) promptInputView.findViewById(R.id.checkin_remove_nativeads);
        checkin_nativeads_relativelayout.setVisibility(View.GONE);
        checkin_remove_nativeads.setVisibility(View.GONE);

        // The media view is registered before any call to setNativeAd, whether here or in the load
        // callback, so the ad's media content has a view to render into.
        checkin_native_ads_unifiedNativeAdView.setMediaView(mediaView);


        if (ad != null) {
            checkin_nativeads_relativelayout.setVisibility(View.VISIBLE);
            checkin_native_ads_unifiedNativeAdView.setNativeAd(ad);

            VideoController vc = ad.getMediaContent().getVideoController();

                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
        } else {
            checkin_nativeads_relativelayout.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(promptInputView)
                .setNegativeButton(mActivity.getResources().getString(R.string.igotit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if (!mActivity.isFinishing()) {
                            finish();
                        }
                    }
                });
        check_viewdialog = builder.create();
        // Tapping outside cancels only the dialog, leaving the activity open on its layout with
        // the back button as the way out.
        check_viewdialog.setCanceledOnTouchOutside(true);

        // A finishing activity gets no dialog, since it is about to go away.
        if (!mActivity.isFinishing()) {
            check_viewdialog.show();
        }

    }

    private RelativeLayout checkin_nativeads_relativelayout;
    private NativeAdView checkin_native_ads_unifiedNativeAdView;
    private NativeAd unifiedNativeAd11;
    /**
     * Requests one native ad whose video starts muted, with a single image and the AdChoices icon
     * at the top left. Load failures are ignored, so the dialog simply keeps its ad area hidden.
     */
    public void loading_NativeAds() {
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setRequestMultipleImages(false).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).setReturnUrlsForImageAssets(false).build();

        AdLoader adLoader = new AdLoader.Builder(mActivity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")

                .forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                                // An ad arriving after the activity is destroyed is released at
                                // once instead of stored, because onDestroy has already run and
                                // would not free it.
                                if (mActivity.isDestroyed()) {
                                    unifiedNativeAd.destroy();
                                    return;
                                }
                                // Stored so onDestroy can release it, and so the field no longer
                                // holds null for later readers.
                                unifiedNativeAd11 = unifiedNativeAd;
                                // The dialog may already be showing; fill its ad view if so
                                if (checkin_nativeads_relativelayout == null || checkin_native_ads_unifiedNativeAdView == null) {
                                } else {
                                    checkin_nativeads_relativelayout.setVisibility(View.VISIBLE);
                                    checkin_native_ads_unifiedNativeAdView.setNativeAd(unifiedNativeAd);

                                    VideoController vc = unifiedNativeAd.getMediaContent().getVideoController();

                                    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                        @Override
                                        public void onVideoEnd() {
                                            super.onVideoEnd();
                                        }
                                    });
                                }
                            }
                        })
        .withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Failures are ignored
                    }
                })
        .withNativeAdOptions(adOptions)
                .build();

        // A plain request with no extra targeting; the listeners above handle both outcomes.
        adLoader.loadAd(new AdRequest.Builder().build()
        );
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity window goes away, and the stored ad is
        // destroyed because nothing else holds it once the activity ends.
        super.onDestroy();
        if (check_viewdialog != null && check_viewdialog.isShowing()) {
            check_viewdialog.dismiss();
        }
        if (unifiedNativeAd11 != null) {
            unifiedNativeAd11.destroy();
        }
    }

}
