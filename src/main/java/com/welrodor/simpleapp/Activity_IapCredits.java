/*
 * Shows the user's credit balance and five credit packs, labels each pack with its store price,
 * and starts a purchase through IAPBuy when a pack is tapped. Results from IAPBuy and the database
 * listeners come back as messages to the handler, which updates the views on the main thread.
 * While the page is resumed, four database listeners copy the user's remote balance and flags into
 * SharedPreferences. initcredits reads those values and may write enable flags, and a one-time
 * button grants 15 free credits.
 */
package com.welrodor.simpleapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.obrevio.tools.IAPBuy;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welrodor.utils.AdsUtils;
import com.welrodor.utils.FireBaseListeners;
import com.welrodor.utils.FireBaseUtils;
import com.welrodor.utils.HttpUtils;
import com.welrodor.utils.Utils;
import com.welrodor.utils.WhiteUserInfoBean;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_EarnedCreditPage;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class Activity_IapCredits extends BaseActivity {

    /**
     * Product IDs at indexes 0 to 4. The handler matches price replies against these indexes, and
     * each pack button passes one of them to IAPBuy, so reordering the array changes both which
     * label gets a price and which product a button buys.
     */
    protected static final String[] SKU_credits = new String[]{"fax_1_20190808", "fax_2_20190808", "fax_3_20190808", "fax_4_20190808", "fax_5_20190808"};
    private RadioButton fivepricese;
    private ImageView back;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private RadioButton one;
    private RadioButton two;
    private RadioButton three;
    private RadioButton four;
    private Activity_IapCredits activity;
    private RadioButton iap_free_credits;
    private TextView tips_textview;
    private MyApplication mapp;
    private IAPBuy iapbuy;
    /**
     * Collects the listeners that onResume adds, so that onPause can detach all of them with one
     * removeAll call.
     */
    private FireBaseListeners firebaseListeners = new FireBaseListeners();

    /**
     * msg.what selects the action. 1111 carries an Integer balance for the credit text, 2222
     * carries a ProductDetails for one pack label, and 4444 shows the thanks toast and refreshes
     * the credits.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1111:
                    // msg.obj is the Integer posted by the balance listener, so 120 is shown as
                    // "120 " followed by the credits string.
                    credit.setText(msg.obj + " " + activity.getResources().getString(R.string.credits));
                    break;
                case 2222:
                    ProductDetails skuDetails = (ProductDetails) msg.obj;
                    // For example, a reply for SKU_credits[2] sets the third button to "600 " plus
                    // the creditsfor string plus the formatted price. A product ID that is not in
                    // the array leaves every label unchanged.
                    if (skuDetails.getProductId().equals(SKU_credits[0])){
                        one.setText("50 "+activity.getResources().getString(R.string.creditsfor)+" "+skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }else if (skuDetails.getProductId().equals(SKU_credits[1])){
                        two.setText("250 "+activity.getResources().getString(R.string.creditsfor)+" "+skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }else if (skuDetails.getProductId().equals(SKU_credits[2])){
                        three.setText("600 "+activity.getResources().getString(R.string.creditsfor)+" "+skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }else if (skuDetails.getProductId().equals(SKU_credits[3])){
                        four.setText("2000 "+activity.getResources().getString(R.string.creditsfor)+" "+skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }else if (skuDetails.getProductId().equals(SKU_credits[4])){
                        // The fifth product is labelled with 15 credits, fewer than the first
                        // pack's 50.
                        fivepricese.setText("15 "+activity.getResources().getString(R.string.creditsfor)+" "+skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                    break;
                case 4444:
                    Toast.makeText(activity,"Thanks for buying!",Toast.LENGTH_SHORT).show();
                    // initcredits re-reads the balance from preferences and runs the white-list
                    // check again.
                    initcredits();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private TextView credit;


    /**
     * Comma-joined user IDs. initcredits consults them only when nothing is stored under
     * WHITE_USER_LIST, and it matches with String.contains rather than splitting on the commas.
     */
    String local_white = "EXAMPLEUSERID0000000000000001,EXAMPLEUSERID0000000000000002,EXAMPLEUSERID0000000000000003,"
            + "EXAMPLEUSERID0000000000000004,EXAMPLEUSERID0000000000000005,EXAMPLEUSERID0000000000000006,"
            + "EXAMPLEUSERID0000000000000007,EXAMPLEUSERID0000000000000008,EXAMPLEUSERID0000000000000009,"
            + "EXAMPLEUSERID0000000000000010,EXAMPLEUSERID0000000000000011,EXAMPLEUSERID0000000000000012,"
            + "EXAMPLEUSERID0000000000000013,EXAMPLEUSERID0000000000000014,EXAMPLEUSERID0000000000000015,"
            + "EXAMPLEUSERID0000000000000016,EXAMPLEUSERID0000000000000017,EXAMPLEUSERID0000000000000018,"
            + "EXAMPLEUSERID0000000000000019";


    @Override
    protected void onCreate(Bundle savedInstanceState) {              //activity的生命周期
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_iapcredits);
        // Assigned before anything else uses it, because the handler and every listener reach
        // resources and preferences through this field.
        activity = this;
        mapp = MyApplication.getApplication(this);
        preferences = StorageUtils.getpreferences(activity);
        editor = preferences.edit();
        credit = findViewById(R.id.iapcredit);
        // Shows the cached balance straight away. The onResume listener later replaces it with the
        // database value.
        credit.setText(preferences.getInt("currnetCredits_page", 0)+" "+activity.getResources().getString(R.string.credits));


        one = findViewById(R.id.onepricese);
        two = findViewById(R.id.twopricese);
        three = findViewById(R.id.threepricese);
        four = findViewById(R.id.fourpricese);
        fivepricese = findViewById(R.id.fivepricese);
        iap_free_credits = findViewById(R.id.iap_free_credits);

        // The free-credit button is made visible only when it has not been dismissed and the claim
        // flag is still 0. With user_get_free_creits set to 1, the button keeps its layout
        // visibility.
        Boolean aBoolean = preferences.getBoolean("is_show_free15_credits", false);
        int user_get_free_creits = preferences.getInt("user_get_free_creits", 0);
        if (!aBoolean&&user_get_free_creits==0){
            iap_free_credits.setVisibility(View.VISIBLE);
        }

        HttpUtils.getWhiteUserInfo();
        iap_free_credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The claim flag is read again at tap time, since the onResume listener may have
                // updated it from the database after the button was shown.
                if (preferences.getInt("user_get_free_creits", 0) == 1){
                    Toast.makeText(Activity_IapCredits.this, "You have already received 15 credits!", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("is_show_free15_credits",true);
                    editor.commit();
                }else {
                    // The remote values are built from local preferences plus 15. A local balance
                    // of 30 becomes 45 in the database, and the local writes below bring
                    // preferences to the same numbers.
                    FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getInt("currnetCredits_page", 0) + 15);
                    FireBaseUtils.getUser_buyHistory_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring()+"ADDDDDDV ====" + 15);
                    FireBaseUtils.getUser_Total_buy_credits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getInt("Total_buy_credits", 0) + 15);
                    FireBaseUtils.getUser_user_get_free_creits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(1);

                    editor.putInt("Total_buy_credits", preferences.getInt("Total_buy_credits", 0) + 15);
                    editor.commit();
                    editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0) + 15);
                    editor.commit();
                    // Refreshes the text and runs the white-list check against the new balance.
                    initcredits();

                    // Only when external storage exists, creates the cover-page path and a
                    // companion path ending in ".getfreecredit". mkdirs is used for both, so both
                    // are directories.
                    if (com.obrevio.tools.Utils.isExistSDCard()) {
                        File getfreecredit = new File(StorageUtils.getpath_fax_coverpage(activity,mapp,preferences));
                        File flie_getfreecredit = new File(StorageUtils.getpath_fax_coverpage(activity,mapp,preferences)+".getfreecredit");
                        if (!getfreecredit.exists()){
                            getfreecredit.mkdirs();
                        }
                        if (!flie_getfreecredit.exists()){
                            flie_getfreecredit.mkdirs();
                        }
                    }

                    editor.putBoolean("is_show_free15_credits",true);
                    editor.putInt("user_get_free_creits", 1);
                    editor.commit();
                }
                // Both branches hide the button, store 4 under earnedcredit_page and open
                // Activity_EarnedCreditPage.
                iap_free_credits.setVisibility(View.GONE);
                editor.putInt("earnedcredit_page", 4);
                editor.commit();
                startActivity(new Intent(activity, Activity_EarnedCreditPage.class));
            }
        });

        tips_textview = findViewById(R.id.tips_textview);

        back = findViewById(R.id.iap_back); //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                            //返回键监听器
                backMethod();                                       //返回方法
            }
        });

        // iapbuy is assigned at the end of onCreate, after this listener is set, but it is only
        // read when the button is tapped.
        fivepricese.setOnClickListener(new View.OnClickListener() {    //活动中的按钮监听器
            @Override
            public void onClick(View v) {
                iapbuy.clickMethod_credits(SKU_credits[4]);
            }
        });



        one.setOnClickListener(new View.OnClickListener() {    //活动中的按钮监听器
            @Override
            public void onClick(View v) {
                iapbuy.clickMethod_credits(SKU_credits[0]);
            }
        });

        two.setOnClickListener(new View.OnClickListener() {    //活动中的按钮监听器
            @Override
            public void onClick(View v) {
                iapbuy.clickMethod_credits(SKU_credits[1]);

            }
        });

        three.setOnClickListener(new View.OnClickListener() {    //活动中的按钮监听器
            @Override
            public void onClick(View v) {
                iapbuy.clickMethod_credits(SKU_credits[2]);
            }
        });

        four.setOnClickListener(new View.OnClickListener() {    //活动中的按钮监听器
            @Override
            public void onClick(View v) {
                iapbuy.clickMethod_credits(SKU_credits[3]);
            }
        });


        // When currnetuser_isable is 2, an interstitial ad is shown on opening. The default value
        // is 1.
        int currnetuser_isable = preferences.getInt("currnetuser_isable", 1);
        if (currnetuser_isable==2){
            AdsUtils.showInterstitial(activity);
        }

        // IAPBuy receives this page and the handler, then queries prices and completed purchases
        // immediately.
        iapbuy = new IAPBuy(activity,handler);
        iapbuy.QueryPrice();
        iapbuy.quaryPurchaseDone_credits();

    }

    /**
     * Shared by the back icon and the hardware back key. When the application's local
     * error-purchase list is non-empty and iapbuy exists, it logs an analytics event and queries
     * purchases again, then finishes.
     */
    private void backMethod() {
        if (mapp.getLocal_errorpur_list().size()>0&&iapbuy!=null){
            mapp.mFirebaseAnalytics.logEvent("A_Local_errorpur_list", null);
            iapbuy.quaryPurchaseDone_credits();
        }
        finish();
    }

    /**
     * Uses the JSON list stored under WHITE_USER_LIST when it is present, otherwise local_white.
     * Only a user who is not listed, whose balance is at least 2250 and whose
     * currnetuser_more_creits_enable is 1 (the default) gets the database flags and local
     * currnetuser_isable set to 2. For example, a balance of 2300 does this, while 2249 does
     * nothing.
     */
    private void initcredits() {
        credit.setText(preferences.getInt("currnetCredits_page", 0)+" "+activity.getResources().getString(R.string.credits));

        String white_user_info = SPStaticUtils.getString("WHITE_USER_LIST");
        boolean empty = StringUtils.isEmpty(white_user_info);
        if (empty){
            // A substring test, so an ID contained inside a longer listed ID also counts as
            // listed.
            boolean contains = local_white.contains(FireBaseUtils.getCuurentUserUUID());
            if (!contains){
                if (preferences.getInt("currnetCredits_page", 0)>=2250&&preferences.getInt("currnetuser_more_creits_enable", 1)==1){
                    FireBaseUtils.getUser_more_creits_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(1);
                    FireBaseUtils.getUser_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
                    // Once this value is 2, later openings show the interstitial, and each
                    // onResume writes 2 to the database again.
                    editor.putInt("currnetuser_isable",2);
                    editor.commit();
                    Utils.sdCard_download_text_exsit(activity,mapp,preferences);
                }
            }
        }else {
            Type type = new TypeToken<List<WhiteUserInfoBean>>(){}.getType();
            List<WhiteUserInfoBean> userInfoBeans = new Gson().fromJson(white_user_info, type);
            // Counts exact ID matches. Any count above zero skips the writes, so duplicate entries
            // make no difference.
            int issame_white = 0 ;
            for (WhiteUserInfoBean userInfoBean : userInfoBeans){
                if (userInfoBean.getUserId().equals(FireBaseUtils.getCuurentUserUUID())){
                    issame_white ++;
                }
            }
            if (issame_white==0){
                if (preferences.getInt("currnetCredits_page", 0)>=2250&&preferences.getInt("currnetuser_more_creits_enable", 1)==1){
                    FireBaseUtils.getUser_more_creits_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(1);
                    FireBaseUtils.getUser_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
                    editor.putInt("currnetuser_isable",2);
                    editor.commit();
                    Utils.sdCard_download_text_exsit(activity,mapp,preferences);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is consumed by returning true, so the default handling does not run in
        // addition to backMethod's finish.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:

                backMethod();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume. A paused page stops receiving updates, and the next resume
        // registers a fresh set of listeners.
        firebaseListeners.removeAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every path is keyed by the signed-in user's UUID. With no user, nothing is mirrored and
        // the cached values stay as they are.
        if (FireBaseUtils.getCuurentUser()!=null){
            firebaseListeners.add(FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getValue returns null for a missing node, and unboxing null into the int
                    // would throw, hence the check first.
                    Integer value = dataSnapshot.getValue(Integer.class);
                    if (value!=null){
                        int shu = dataSnapshot.getValue(Integer.class);
                        Message msg = new Message();
                        msg.what = 1111;
                        msg.obj = shu;
                        // The balance reaches the text through the handler, while preferences are
                        // written directly in this callback.
                        handler.sendMessage(msg);
                        editor.putInt("currnetCredits_page", shu);
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.i("TAG", "Failed to read value.", error.toException());
                }
            });

            firebaseListeners.add(FireBaseUtils.getUser_Total_buy_credits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Integer value = dataSnapshot.getValue(Integer.class);
                    if (value!=null){
                        int shu = dataSnapshot.getValue(Integer.class);
                        editor.putInt("Total_buy_credits", shu);
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.i("TAG", "Failed to read value.", error.toException());
                }
            });

            // Writes 2 again on every resume while the local flag holds it, keeping the database
            // in step with local state.
            int user_isable = preferences.getInt("currnetuser_isable", 1);
            if (user_isable==2){
                FireBaseUtils.getUser_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
            }

            firebaseListeners.add(FireBaseUtils.getUser_more_creits_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue(Integer.class)!=null){
                        int shu = dataSnapshot.getValue(Integer.class);
                        editor.putInt("currnetuser_more_creits_enable",shu);
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.i("TAG", "Failed to read value.", error.toException());
                }
            });

            firebaseListeners.add(FireBaseUtils.getUser_user_get_free_creits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue(Integer.class)!=null){
                        int shu = dataSnapshot.getValue(Integer.class);
                        editor.putInt("user_get_free_creits",shu);
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.i("TAG", "Failed to read value.", error.toException());
                }
            });

        }
    }
}
