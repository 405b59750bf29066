/*
 * Shows either the premium subscription offers or the user's current subscription status, built
 * from purchase and price data kept in shared preferences. onCreate finds the views, picks one of
 * two layouts with showSusLayout, then creates an IAPBuy bound to mHandler and asks it to query
 * subscription prices and past purchases. Results come back as handler messages that fill the
 * price and free-trial labels or rerun showSusLayout. Tapping the yearly or monthly row starts a
 * purchase of a fixed SKU_sub entry, and the contact link opens an email chooser limited to
 * mail-like apps.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tools.IAPBuy;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SupportUs_Activity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private ImageView supportus_back;

    private LinearLayout supportus_iap_buy_LinearLayout1;
    private LinearLayout supportus_iap_buy_LinearLayout2;
    private MyApplication mapp;
    private SupportUs_Activity mActivity;
    private TextView supportus_iap_buy_textview1;
    private TextView supportus_iap_buy_year_freetrial;
    private TextView supportus_iap_buy_textview2;
    private TextView supportus_iap_buy_month_freetrial;


    private LinearLayout subscriptionplan_linearlayout;
    private LinearLayout subscriptionplan_linearlayout1;

    private TextView yoursubscriptionplan_textview;
    private TextView renewedday_textview;
    private TextView automaticrenewal_textview;
    private IAPBuy iapBuy;
    private TextView contactus_textview;

    /**
     * Index order matters in two places: showSusLayout maps indexes 2 and 3 to the one-year label,
     * 0 to one-month and 1 to six-month, while onClick buys index 3 from the year row and index 0
     * from the month row, so reordering changes both the shown plan and what gets bought.
     */
    protected static final String[] SKU_sub = {"topscanner_20181227_3",
            "topscanner_20181227_2","topscanner_2018_12_27_oneyear","topscanner_20201023_oneyear"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView; calling it after content is
        // added throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        mActivity = this;
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();
        mapp = MyApplication.getApplication(context);
        // Phones are locked to portrait, and tablets keep whatever orientation the system gives
        // them.
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_supportus);
        MyApplication.activityList.add(this);

        // Order is required: showSusLayout and the handler write to views that initView looks up,
        // so the views must exist before IAPBuy can post any message.
        initView();
        showSusLayout();
        iapBuy = new IAPBuy(mActivity, mHandler);
        iapBuy.QueryPrice_subs();
        iapBuy.quaryPurchaseDone_subs();
    }

    private void showSusLayout() {
        // The purchase flag from MyApplication chooses the layout: true shows the status panel
        // (subscriptionplan_linearlayout1), false shows the buy panel.
        if(mapp.getIsBuyGoogleAds()){
            if(subscriptionplan_linearlayout!=null){
                subscriptionplan_linearlayout.setVisibility(View.GONE);
            }
            if(subscriptionplan_linearlayout1!=null){
                subscriptionplan_linearlayout1.setVisibility(View.VISIBLE);
            }


            // The stored plan id is compared with each SKU; if none matches, including the empty
            // default when the key is missing, the plan label keeps whatever text the layout gave
            // it.
            if(preferences.getString("GOOGLE_IAP_subscriptionplan", "").equals(SKU_sub[2])){
                yoursubscriptionplan_textview.setText(getResources().getString(R.string.oneyearpremium));
            }else if(preferences.getString("GOOGLE_IAP_subscriptionplan", "").equals(SKU_sub[3])){
                yoursubscriptionplan_textview.setText(getResources().getString(R.string.oneyearpremium));
            }else if(preferences.getString("GOOGLE_IAP_subscriptionplan", "").equals(SKU_sub[0])){
                yoursubscriptionplan_textview.setText(getResources().getString(R.string.onemouthpremium));
            }else if(preferences.getString("GOOGLE_IAP_subscriptionplan", "").equals(SKU_sub[1])){
                yoursubscriptionplan_textview.setText(getResources().getString(R.string.sixmouthpremium));
            }

            // A missing key reads as false, so the renewal label shows off until a renewing
            // purchase has been saved.
            if(preferences.getBoolean("GOOGLE_IAP_isAutoRenewEnabled", false)){
                automaticrenewal_textview.setText(getResources().getString(R.string.on));
            }else{
                automaticrenewal_textview.setText(getResources().getString(R.string.off));
            }

            // The end date is stored as epoch milliseconds; a missing key gives 0, which becomes
            // Date(0), the epoch instant, before formatting by Utils.getDate_str2.
            renewedday_textview.setText(Utils.getDate_str2(new Date(preferences.getLong("GOOGLE_IAP_subscriptionenddate", 0))));

        }else{
            if(subscriptionplan_linearlayout!=null){
                subscriptionplan_linearlayout.setVisibility(View.VISIBLE);
            }
            if(subscriptionplan_linearlayout1!=null){
                subscriptionplan_linearlayout1.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        supportus_back = findViewById(R.id.supportus_back);
        supportus_iap_buy_LinearLayout2 = findViewById(R.id.supportus_iap_buy_LinearLayout2);
        supportus_iap_buy_LinearLayout1 = findViewById(R.id.supportus_iap_buy_LinearLayout1);
        supportus_iap_buy_textview1 = findViewById(R.id.supportus_iap_buy_textview1);
        supportus_iap_buy_year_freetrial = findViewById(R.id.supportus_iap_buy_year_freetrial);
        supportus_iap_buy_textview2 = findViewById(R.id.supportus_iap_buy_textview2);
        supportus_iap_buy_month_freetrial = findViewById(R.id.supportus_iap_buy_month_freetrial);

        subscriptionplan_linearlayout = findViewById(R.id.subscriptionplan_linearlayout);
        subscriptionplan_linearlayout1 = findViewById(R.id.subscriptionplan_linearlayout1);
        yoursubscriptionplan_textview = findViewById(R.id.yoursubscriptionplan_textview);
        renewedday_textview = findViewById(R.id.renewedday_textview);
        automaticrenewal_textview = findViewById(R.id.automaticrenewal_textview);
        contactus_textview = findViewById(R.id.contactus_textview);
        // setFlags replaces every paint flag with just underline plus anti-alias; it does not add
        // to the existing flags.
        contactus_textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        contactus_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });

        // The back button and both buy rows share the activity's onClick, while the contact link
        // has its own listener.
        supportus_back.setOnClickListener(this);
        supportus_iap_buy_LinearLayout1.setOnClickListener(this);
        supportus_iap_buy_LinearLayout2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supportus_iap_buy_LinearLayout1:
                if (iapBuy != null) {
                    // The year row buys SKU_sub[3] and the month row SKU_sub[0]; the null check
                    // skips the purchase if no IAPBuy exists.
                    iapBuy.clickMethod_sub(SKU_sub[3]);
                }
                break;

            case R.id.supportus_iap_buy_LinearLayout2:
                if (iapBuy != null) {
                    iapBuy.clickMethod_sub(SKU_sub[0]);
                }
                break;

            case R.id.supportus_back:
                finish();
                break;

        }
    }

    /**
     * Shows str in a dialog whose single OK button just cancels it.
     */
    private void thankBuy(String str) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        AlertDialog dialog =
                builder.setMessage(str)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                }).create();
        dialog.show();
    }

    /**
     * Built without a Looper argument, the handler binds to the creating thread's looper, which
     * for an activity field is the main thread, so handleMessage may touch views directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Message codes drive the screen: 10022 shows a thank-you tip, 10020 rebuilds the
                // layout from the latest preferences, and 10011 fills the price and trial labels.
                case 10022:
                    Utils.showTips(mActivity, "", "Thank you for subscribing to premium! ");
                    break;

                case 10020:
                    showSusLayout();
                    break;

                case 10011:
                    // Example: with sub_priceSales_year1 set to 9.99 the label reads the one-year
                    // string followed by (9.99/Year); with the key missing it ends in (/Year).
                    supportus_iap_buy_textview1.setText(mActivity.getResources().getString(R.string.oneyearpremium)+ "(" +preferences.getString("sub_priceSales_year1", "") + "/"+"Year"+")");
                    supportus_iap_buy_textview2.setText(mActivity.getResources().getString(R.string.onemouthpremium)+"(" +preferences.getString("sub_priceSales_month", "") + "/"+"Month"+")");
                    // An empty or missing trial value hides the trial label; otherwise it shows
                    // the stored value followed by the free-trial string.
                    if(preferences.getString("month_offer_free_date", "").equals("")){
                        supportus_iap_buy_month_freetrial.setVisibility(View.GONE);
                    }else{
                        supportus_iap_buy_month_freetrial.setVisibility(View.VISIBLE);
                        supportus_iap_buy_month_freetrial.setText(preferences.getString("month_offer_free_date", "")+" "+getResources().getString(R.string.freetrial));
                    }

                    if(preferences.getString("year1_offer_free_date", "").equals("")){
                        supportus_iap_buy_year_freetrial.setVisibility(View.GONE);
                    }else{
                        supportus_iap_buy_year_freetrial.setVisibility(View.VISIBLE);
                        supportus_iap_buy_year_freetrial.setText(preferences.getString("year1_offer_free_date", "")+" "+getResources().getString(R.string.freetrial));
                    }

                    break;
            }

            // Runs after the switch for every message, so unknown codes only get the default
            // handling.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reads the versionName of this app's own package from the package manager, for the feedback
     * body.
     */
    public String getVersion() {
        PackageManager packageManager = mActivity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }
    /**
     * The email body lists device model, OS release and app version, one per line, and the subject
     * is a fixed string.
     */
    private void sendFeedback() {

        String mailString = "TopScanner Feedback";
        String TextString = "";
        String appinfomationsString = "";
        appinfomationsString = appinfomationsString + "Model : " + Build.MODEL + "\n";
        appinfomationsString = appinfomationsString + "Release : " + Build.VERSION.RELEASE + "\n";
        appinfomationsString = appinfomationsString + "App : " + getVersion() + "\n";
        TextString = appinfomationsString;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        String[] recipients = new String[]{"support@mail.example"};
        List<Intent> mailIntents = new ArrayList<>();

        // Lists every activity that accepts ACTION_SEND with the plain/text type, so non-mail
        // sharing apps are included and have to be filtered below.
        List<ResolveInfo> resInfo = mActivity.getPackageManager().queryIntentActivities(emailIntent, 0);
        if (!resInfo.isEmpty()) {
            // Offer only mail-like apps in the chooser
            for (ResolveInfo info : resInfo) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_SUBJECT, "TopScanner");
                // Names are lower-cased before matching, so the substring checks ignore case; each
                // match gets its own intent pinned by setPackage to that app, so the chooser
                // offers only those apps.
                if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                        info.activityInfo.name.toLowerCase().contains("mail") ||
                        info.activityInfo.packageName.toLowerCase().contains("inbox") ||
                        info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                        info.activityInfo.name.toLowerCase().contains("blue") ||
                        info.activityInfo.packageName.toLowerCase().contains("outlook")) {
                    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    intent.putExtra(Intent.EXTRA_SUBJECT, mailString);
                    intent.putExtra(Intent.EXTRA_TEXT, TextString);
                    intent.setPackage(info.activityInfo.packageName);
                    mailIntents.add(intent);
                }
            }

            if (mailIntents.size() > 0) {
                // The first match becomes the chooser's target and the rest go in
                // EXTRA_INITIAL_INTENTS; removing it first keeps it from appearing twice. Example:
                // three matches give one target plus two initial intents.
                Intent openInChooser = Intent.createChooser(mailIntents.remove(0), getString(R.string.sendfeedback));
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, mailIntents.toArray(new Parcelable[]{}));
                mActivity.startActivityForResult(openInChooser, 0x3);
            } else {
                // The toast appears only when send-capable apps exist but none match; if the query
                // returns nothing, the method does nothing at all.
                Toast.makeText(mActivity, "Can't find mail application", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
