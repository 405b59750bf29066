/*
 * Tests the paywall screen, SupportUs_Activity, under Robolectric. The first test checks that the
 * Pro button on Main's ad tile starts the paywall. The second checks that both plans are listed
 * and that a purchase which cannot go through ends in a failure toast, with the app still unpaid.
 * The third checks that a subscription stored in preferences is withdrawn once the screen's queued
 * work has run. The state these tests share and check is the MyApplication paid flag, read through
 * getIsBuyGoogleAds, and the GOOGLE_IAP preference. Idling the main looper is the step that lets
 * the screen's posted work finish before the asserts.
 */
package com.renreria.tinyscanfree;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adpter.GridAdapter;
import com.studio.topscanner.R;
import com.talnevan.entity.Photo_info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The paywall, reached from a Pro tile, with the billing library and no Play Store. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void aProTileOpensThePaywall() {
        // the ad tile of the main screen; its "Pro" button leads to the paywall
        Photo_info tile = new Photo_info();
        // The tile is flagged as an ad so the adapter gives it the ad layout, which holds the
        // remove_nativeads button.
        tile.setIsNativeAds(true);
        // A stub ad: a fixed headline, no call to action, media content built from a method
        // reference that creates a new VideoController, and a destroy that does nothing.
        tile.setUnifiedNativeAd(new NativeAd() {
            public String getHeadline() { return "Ad"; }
            public String getCallToAction() { return null; }
            public MediaContent getMediaContent() { return VideoController::new; }
            public void destroy() { }
        });
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        GridView grid = main.findViewById(R.id.main_gridview);
        // The adapter is built by hand over a one-tile list and asked for position 0, with the
        // grid as parent, so the button's listener can be reached without the grid being laid out.
        View view = new GridAdapter(main, Collections.singletonList(tile), new ArrayList<>()).getView(0, null, grid);
        view.findViewById(R.id.remove_nativeads).performClick();
        // The paywall is identified by the class name in the component of the intent Main started.
        assertEquals(SupportUs_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlansShowAndBuyingWithoutAPlayStoreLeavesTheAppUnpaid() {
        SupportUs_Activity paywall = Robolectric.buildActivity(SupportUs_Activity.class).setup().get();
        // Running the main looper's queued tasks lets the plan list become visible before its
        // labels are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.subscriptionplan_linearlayout).getVisibility());
        assertEquals(app.getString(R.string.oneyearpremium), ((TextView) paywall.findViewById(R.id.supportus_iap_buy_textview1)).getText().toString());
        assertEquals(app.getString(R.string.onemouthpremium), ((TextView) paywall.findViewById(R.id.supportus_iap_buy_textview2)).getText().toString());

        // The first plan row is the one-year plan, the label checked above.
        paywall.findViewById(R.id.supportus_iap_buy_LinearLayout1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast shows the string the screen uses for a failed price or purchase, and the paid
        // flag is still false.
        assertEquals(app.getString(R.string.priceforfailure), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getIsBuyGoogleAds());
    }

    @Test
    public void aSubscriptionPlayNoLongerOwnsIsWithdrawn() {
        // The paid flag and a stored plan are set before the screen is built, so its setup shows
        // the stored plan as the user's own.
        app.setIsBuyGoogleAds(true);
        StorageUtils.getpreferences(app).edit().putBoolean("GOOGLE_IAP", true).putString("GOOGLE_IAP_subscriptionplan", "topscanner_20201023_oneyear").commit();
        SupportUs_Activity paywall = Robolectric.buildActivity(SupportUs_Activity.class).setup().get();
        assertEquals(app.getString(R.string.oneyearpremium), ((TextView) paywall.findViewById(R.id.yoursubscriptionplan_textview)).getText().toString());

        // Once the queued work runs, the screen clears the app flag and the stored GOOGLE_IAP, and
        // shows the plan list again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getIsBuyGoogleAds());
        assertFalse(StorageUtils.getpreferences(app).getBoolean("GOOGLE_IAP", true));
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.subscriptionplan_linearlayout).getVisibility());
    }
}
