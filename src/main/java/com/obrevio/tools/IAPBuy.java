/*
 * Runs in-app purchasing through the Play Billing library for two product groups: four
 * subscription plans and five consumable credit packs. Subscription plans drive an entitlement
 * kept in the GOOGLE_IAP preference and mirrored by mapp.setIsBuyGoogleAds, and credit packs add
 * to credit counters in preferences and Firebase. initConnectionGoogleData creates the
 * BillingClient shared through MyApplication, and a successful setup re-reads owned purchases.
 * QueryPrice and QueryPrice_subs cache the product details, offer tokens and prices that
 * clickMethod_credits and clickMethod_sub need before they can launch a flow. Completed flows come
 * back through purchasesUpdatedListener to handlePurchase, which extends the local end date and
 * acknowledges subscriptions or consumes credit packs. Each token is then checked on a background
 * thread by getURLContent or getURLContent_subs, which can switch the entitlement off or take
 * credits back.
 */
package com.obrevio.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.welrodor.utils.ACache;
import com.welrodor.utils.FireBaseUtils;
import com.welrodor.utils.GsonUtil;
import com.welrodor.utils.Utils;
import com.google.common.collect.ImmutableList;
import com.google.gson.reflect.TypeToken;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPBuy {
    /**
     * Preferences from StorageUtils that hold the entitlement keys, the subscription end date and
     * plan, the credit counters and the cached prices. Values are written through meditor and
     * committed before they are read back here, because several steps read a counter right after
     * changing it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Application object that holds state shared by every instance of this class: the
     * BillingClient, the connection and price-success flags, the cached product details, the offer
     * tokens, the UI Handler and the list of order ids whose consume failed.
     */
    private final MyApplication mapp;
    private Activity mActivity;
    /**
     * One editor is reused by every method and callback, including the verification threads. Each
     * block commits right after its puts, so later reads through sharedPreferences see the new
     * values.
     */
    private SharedPreferences.Editor meditor;
    /**
     * Working reference that each method reloads from mapp before a billing call. When mapp holds
     * no client yet, initConnectionGoogleData builds one first, so the client stored in mapp is
     * always the one that gets used.
     */
    private BillingClient billingClient22;
    /**
     * Index order carries meaning. handlePurchase adds one month for index 0, six months for index
     * 1 and one year for indexes 2 and 3. Both subscription paths send verification account ids
     * 33, 34, 35 and 60 in that order, and clickMethod_sub picks the four offer tokens on mapp by
     * the same index.
     */
    protected static final String[] SKU_sub = {"topscanner_20181227_3", "topscanner_20181227_2", "topscanner_2018_12_27_oneyear", "topscanner_20201023_oneyear"};
    /**
     * Index order carries meaning. Consuming index 0 to 4 adds 50, 250, 600, 2000 and 15 credits,
     * and getURLContent receives account ids 29, 30, 31, 32 and 28 in the same order. It uses the
     * id to subtract exactly that pack size when the server rejects the purchase.
     */
    protected static final String[] SKU_credits = {"fax_1_20190808", "fax_2_20190808", "fax_3_20190808", "fax_4_20190808", "fax_5_20190808"};

    /**
     * Must run before any other method, since it fills mCache, mapp, the preferences and the
     * editor that every method dereferences. The handler is stored on the application, so every
     * callback looks it up through mapp.getIap_mhandler() when it fires and null-checks it each
     * time.
     */
    public IAPBuy(Activity mActivity, Handler mhandler) {
        this.mActivity = mActivity;
        mCache = ACache.get(mActivity);
        mapp = MyApplication.getApplication(mActivity);
        sharedPreferences = StorageUtils.getpreferences(mActivity);
        meditor = sharedPreferences.edit();
        mapp.setIap_mhandler(mhandler);
    }

    /**
     * Builds a client with pending purchases enabled and purchasesUpdatedListener attached, then
     * starts the connection. startConnection returns at once and the outcome arrives later in
     * billingClientStateListener. Callers that come here because mapp had no client go on at once
     * with the new client, before setup has reported back.
     */
    public void initConnectionGoogleData() {
        // Initialize the BillingClient.
        BillingClient billingClient = BillingClient.newBuilder(mActivity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        billingClient.startConnection(billingClientStateListener);
        // Storing the client on mapp lets every instance and later call share it. Nothing here
        // ends a client that was stored earlier.
        mapp.setBillingClient(billingClient);

    }

    /**
     * Handles connection outcomes. A successful setup reloads owned purchases. A failed setup or a
     * repeated disconnect clears the local subscription state, so the entitlement stays off while
     * Play Billing is unreachable.
     */
    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mapp.setisConnection(true);
                // Subscriptions are queried on every successful setup. Credit purchases are
                // queried only with a signed-in Firebase user, because granting credits writes to
                // nodes keyed by FireBaseUtils.getCuurentUserUUID().
                quaryPurchaseDone_subs();
                if (FireBaseUtils.getCuurentUser() != null) {
                    quaryPurchaseDone_credits();
                }
            } else {
                // Failure path: the stored end date becomes 0, GOOGLE_IAP becomes false and the
                // application flag is cleared, the same reset that quaryPurchaseDone_subs applies
                // when nothing is owned.
                mapp.setisConnection(false);
                meditor.putLong("GOOGLE_IAP_subscriptionenddate", 0);
                meditor.putBoolean("GOOGLE_IAP", false);
                meditor.commit();
                mapp.setIsBuyGoogleAds(false);

            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Every disconnect is logged as an analytics event before the reconnect decision is
            // made.
            mapp.mFirebaseAnalytics.logEvent("A_onBillingServiceDisconnected", null);
            // At most one reconnect per flag state. The first disconnect sets the
            // Play_Connection_times flag and restarts the connection with this same listener. A
            // disconnect that arrives while the flag is already true clears the entitlement
            // exactly like a failed setup.
            if (!mapp.getPlay_Connection_times()) {
                mapp.setPlay_Connection_times(true);
                if (mapp.getBillingClient() != null) {
                    mapp.getBillingClient().startConnection(billingClientStateListener);
                }
            } else {
                mapp.setisConnection(false);
                meditor.putLong("GOOGLE_IAP_subscriptionenddate", 0);
                meditor.putBoolean("GOOGLE_IAP", false);
                meditor.commit();
                mapp.setIsBuyGoogleAds(false);
            }
        }
    };


    /**
     * Receives the results of launched purchase flows and of purchases that Play reports later.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

            // Only an OK code with a non-null list is acted on. Cancellations and errors grant
            // nothing and change no stored state.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    // Each purchase is handled on its own, so a list that mixes a subscription and
                    // a credit pack takes both paths in handlePurchase.
                    handlePurchase(purchase);
                }
            } else {
                int code = billingResult.getResponseCode();
            }
        }
    };


    /**
     * Grants what a completed purchase buys. For a subscription it moves the stored end date
     * forward, turns the entitlement on, notifies the UI, starts server verification and
     * acknowledges the purchase. For a credit pack it hands the purchase to
     * Consume_purchase_return. A pending purchase changes nothing here and is handled once its
     * state moves to purchased.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            for (String product : purchase.getProducts()) {
                if (product.equals(SKU_sub[0]) || product.equals(SKU_sub[1]) || product.equals(SKU_sub[2]) || product.equals(SKU_sub[3])) {
                    // Picks the base that the plan length is added to. If the stored end date is
                    // later than mapp.getSubsenddate(), the owned purchase time recorded by
                    // quaryPurchaseDone_subs, the new period stacks on the stored end. Otherwise
                    // it starts at this purchase's own time. Example: SKU_sub[1] bought at time P,
                    // with a stored end no later than that value, gives an end of P plus six
                    // months.
                    if (sharedPreferences.getLong("GOOGLE_IAP_subscriptionenddate", 0) > mapp.getSubsenddate()) {
                        if (product.equals(SKU_sub[3])) {
                            // gc is a shared field that each branch replaces.
                            // GregorianCalendar.add clamps the day, so an end on the 31st plus one
                            // month lands on the last day of a shorter month.
                            gc = new GregorianCalendar();
                            gc.setTimeInMillis(sharedPreferences.getLong("GOOGLE_IAP_subscriptionenddate", 0));
                            gc.add(GregorianCalendar.YEAR, 1);
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", gc.getTimeInMillis());
                            meditor.putString("GOOGLE_IAP_subscriptionplan", SKU_sub[3]);
                        } else if (product.equals(SKU_sub[2])) {
                            gc = new GregorianCalendar();
                            gc.setTimeInMillis(sharedPreferences.getLong("GOOGLE_IAP_subscriptionenddate", 0));
                            gc.add(GregorianCalendar.YEAR, 1);
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", gc.getTimeInMillis());
                            meditor.putString("GOOGLE_IAP_subscriptionplan", SKU_sub[2]);
                        } else if (product.equals(SKU_sub[1])) {
                            gc = new GregorianCalendar();
                            gc.setTimeInMillis(sharedPreferences.getLong("GOOGLE_IAP_subscriptionenddate", 0));
                            gc.add(GregorianCalendar.MONTH, 6);
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", gc.getTimeInMillis());
                            meditor.putString("GOOGLE_IAP_subscriptionplan", SKU_sub[1]);
                        } else if (product.equals(SKU_sub[0])) {
                            gc = new GregorianCalendar();
                            gc.setTimeInMillis(sharedPreferences.getLong("GOOGLE_IAP_subscriptionenddate", 0));
                            gc.add(GregorianCalendar.MONTH, 1);
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", gc.getTimeInMillis());
                            meditor.putString("GOOGLE_IAP_subscriptionplan", SKU_sub[0]);
                        }
                    } else {
                        // Second set of branches: the same plan lengths, but counted from
                        // purchase.getPurchaseTime() rather than from the stored end date.
                        if (product.equals(SKU_sub[3])) {
                            gc = new GregorianCalendar();
                            gc.setTimeInMillis(purchase.getPurchaseTime());
                            gc.add(GregorianCalendar.YEAR, 1);
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", gc.getTimeInMillis());
                            meditor.putString("GOOGLE_IAP_subscriptionplan", SKU_sub[3]);
                        } else if (product.equals(SKU_sub[2])) {
                            gc = new GregorianCalendar();
                            gc.setTimeInMillis(purchase.getPurchaseTime());
                            gc.add(GregorianCalendar.YEAR, 1);
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", gc.getTimeInMillis());
                            meditor.putString("GOOGLE_IAP_subscriptionplan", SKU_sub[2]);
                        } else if (product.equals(SKU_sub[1])) {
                            gc = new GregorianCalendar();
                            gc.setTimeInMillis(purchase.getPurchaseTime());
                            gc.add(GregorianCalendar.MONTH, 6);
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", gc.getTimeInMillis());
                            meditor.putString("GOOGLE_IAP_subscriptionplan", SKU_sub[1]);
                        } else if (product.equals(SKU_sub[0])) {
                            gc = new GregorianCalendar();
                            gc.setTimeInMillis(purchase.getPurchaseTime());
                            gc.add(GregorianCalendar.MONTH, 1);
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", gc.getTimeInMillis());
                            meditor.putString("GOOGLE_IAP_subscriptionplan", SKU_sub[0]);
                        }
                    }
                    // The entitlement is switched on locally before the server has answered.
                    // getURLContent_subs may later replace the end date with the server expiry or
                    // switch GOOGLE_IAP back off.
                    meditor.putBoolean("GOOGLE_IAP_isAutoRenewEnabled", true);
                    meditor.commit();
                    mapp.setIsBuyGoogleAds(true);
                    meditor.putBoolean("GOOGLE_IAP", true);
                    meditor.commit();

                    // Two handler messages, 10022 and then 10020, are queued in that order and
                    // delivered on the handler's own thread, so the UI reacts only after both
                    // commits above.
                    if (mapp.getIap_mhandler() != null) {
                        Message msg = new Message();
                        msg.what = 10022;
                        mapp.getIap_mhandler().sendMessage(msg);
                    }
                    if (mapp.getIap_mhandler() != null) {
                        Message msg = new Message();
                        msg.what = 10020;
                        mapp.getIap_mhandler().sendMessage(msg);
                    }
                    // Starts background verification of this purchase's token with the plan's
                    // account id: 33, 34, 35 or 60 for indexes 0 to 3.
                    if (product.equals(SKU_sub[0])) {
                        getURLContent_subs(purchase.getPurchaseToken(), 33);
                    } else if (product.equals(SKU_sub[1])) {
                        getURLContent_subs(purchase.getPurchaseToken(), 34);
                    } else if (product.equals(SKU_sub[2])) {
                        getURLContent_subs(purchase.getPurchaseToken(), 35);
                    } else if (product.equals(SKU_sub[3])) {
                        getURLContent_subs(purchase.getPurchaseToken(), 60);
                    }
                } else if (product.equals(SKU_credits[0]) || product.equals(SKU_credits[1]) || product.equals(SKU_credits[2]) || product.equals(SKU_credits[3]) || product.equals(SKU_credits[4])) {
                    // Clearing isRun_quaryPurchasedone_credits before consuming means that a
                    // failed consume triggers one new quaryPurchaseDone_credits run instead of
                    // being recorded in the error list right away.
                    mapp.setisRun_quaryPurchasedone_credits(false);
                    Consume_purchase_return(purchase);
                }
                // Only subscription products are acknowledged here, because credit products go
                // through consume instead. Purchases already acknowledged are skipped, so a
                // purchase that Play reports again is not acknowledged twice.
                if (product.equals(SKU_sub[0]) || product.equals(SKU_sub[1]) || product.equals(SKU_sub[2]) || product.equals(SKU_sub[3])) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // When mapp has no client, a new one is built and used at once, while its
                        // connection may still be in setup.
                        if (mapp.getBillingClient() != null) {
                            billingClient22 = mapp.getBillingClient();
                        } else {
                            initConnectionGoogleData();
                            billingClient22 = mapp.getBillingClient();
                        }
                        billingClient22.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        // The acknowledgement outcome is only logged as an
                                        // analytics event whose name contains the response code.
                                        // No retry follows.
                                        mapp.mFirebaseAnalytics.logEvent("A_billingResult_1== " + billingResult.getResponseCode(), null);

                                    }
                                });
                    }
                }
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Here you can confirm to the user that they've started the pending
            // purchase, and to complete it, they should follow instructions that
            // are given to them. You can also choose to remind the user in the
            // future to complete the purchase if you detect that it is still
            // pending.
        }
    }


    /**
     * Scratch list that setAcacheListPurchaseDatas uses to rebuild the cached array. It is cleared
     * before each use, so it carries no entries from one call to the next.
     */
    ArrayList<Purchase> faxpurchaselist11 = new ArrayList<>();
    /**
     * ACache disk cache. The key PurchaseCredits_LIST holds a JSON array of every credit purchase
     * whose consume succeeded.
     */
    private ACache mCache;

    /**
     * Turns the cached JSON array back into Purchase objects with Gson. It returns null rather
     * than an empty list when the key is absent, and setAcacheListPurchaseDatas branches on that
     * null.
     */
    private ArrayList<Purchase> getAcacheListPurchaseDatas() {
        ArrayList<Purchase> ImageLabellist = new ArrayList<>();
        JSONArray jsonarray = mCache.getAsJSONArray("PurchaseCredits_LIST");
        if (jsonarray == null) return null;
        // The anonymous TypeToken subclass keeps the generic ArrayList<Purchase> type so that Gson
        // can rebuild the list elements.
        Type type = new TypeToken<ArrayList<Purchase>>() {
        }.getType();
        ImageLabellist = GsonUtil.getGson().fromJson(jsonarray.toString(), type);
        return ImageLabellist;
    }


    /**
     * Appends one consumed purchase to the cached list and rewrites the whole entry. The getter
     * runs twice, once for the null test and once for the data. Entries are never compared, so a
     * purchase consumed twice is stored twice. When mCache is null nothing is written.
     */
    private void setAcacheListPurchaseDatas(Purchase purchase11) {
        ArrayList<Purchase> undoLabelList;
        if (getAcacheListPurchaseDatas() != null) {
            undoLabelList = getAcacheListPurchaseDatas();
            faxpurchaselist11.clear();
            faxpurchaselist11.addAll(undoLabelList);
            faxpurchaselist11.add(purchase11);
            if (mCache != null) {
                mCache.remove("PurchaseCredits_LIST");
                mCache.put("PurchaseCredits_LIST", GsonUtil.getGson().toJson(faxpurchaselist11));
            }
        } else {
            undoLabelList = new ArrayList<>();
            undoLabelList.add(purchase11);
            if (mCache != null) {
                mCache.remove("PurchaseCredits_LIST");
                mCache.put("PurchaseCredits_LIST", GsonUtil.getGson().toJson(undoLabelList));
            }
        }
    }


    /**
     * Queries owned credit purchases and consumes them. The isRun_quaryPurchasedone_credits flag
     * keeps a failed consume from triggering this query again and again.
     */
    public void quaryPurchaseDone_credits() {
        if (mapp.getBillingClient() != null) {
            billingClient22 = mapp.getBillingClient();
        } else {
            initConnectionGoogleData();
            billingClient22 = mapp.getBillingClient();
        }
        // The flag is set to true before querying, so a consume failure reached through this path
        // is recorded instead of querying again. Example: handlePurchase clears the flag and the
        // consume fails, so this method runs and sets the flag to true. If that second consume
        // also fails, the failure branch clears the flag and stores the order id, and the cycle
        // ends.
        mapp.setisRun_quaryPurchasedone_credits(true);
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // Lists owned in-app purchases and consumes every credit product among them again, so a
        // pack whose earlier consume failed or never ran is granted at the next successful setup.
        billingClient22.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        int code = billingResult.getResponseCode();
                        if (code == BillingClient.BillingResponseCode.OK) {
                            if (purchases != null && purchases.size() > 0) {
                                for (int i = 0; i < purchases.size(); i++) {
                                    Purchase purchase11 = purchases.get(i);
                                    for (String product : purchase11.getProducts()) {
                                        if (product.equals(SKU_credits[0]) || product.equals(SKU_credits[1]) || product.equals(SKU_credits[2]) || product.equals(SKU_credits[3]) || product.equals(SKU_credits[4])) {
                                            Consume_purchase_return(purchase11);
                                        }
                                    }

                                }
                            } else {
                                // An OK answer with no owned purchases empties the local error
                                // list. A non-OK answer leaves both the list and the flag as they
                                // are.
                                mapp.getLocal_errorpur_list().clear();
                            }

                        }
                    }
                }
        );
    }

    /**
     * Consumes each credit product of the purchase and grants credits only once Play confirms the
     * consume. After granting, it notifies the UI, writes Firebase history, uploads a history
     * record, adds the purchase to the local cache and starts server verification, which can take
     * the credits back.
     */
    private void Consume_purchase_return(Purchase purchase11) {
        for (String product : purchase11.getProducts()) {
            if (purchase11 != null) {
                if (product.equals(SKU_credits[0]) || product.equals(SKU_credits[1]) || product.equals(SKU_credits[2]) || product.equals(SKU_credits[3]) || product.equals(SKU_credits[4])) {

                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase11.getPurchaseToken())
                                    .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                            int code = billingResult.getResponseCode();
                            if (code == BillingClient.BillingResponseCode.OK) {
                                // Walks the products of the consumed purchase. Each credit product
                                // found adds its own pack size and runs the notification, history,
                                // cache and verification steps below once.
                                for (String jproduct : purchase11.getProducts()) {
                                    if (jproduct.equals(SKU_credits[0])) {
                                        // Same pattern for each pack: add the pack size to both
                                        // the lifetime total and the current balance, commit, then
                                        // push the new balance, a buy-history entry with the order
                                        // id and the new total to the signed-in user's nodes.
                                        // Example: a balance of 10 with SKU_credits[1] becomes
                                        // 260, and Total_buy_credits grows by 250.
                                        meditor.putBoolean("is_puriapcredit", true);
                                        meditor.putInt("Total_buy_credits", sharedPreferences.getInt("Total_buy_credits", 0) + 50);

                                        meditor.putInt("currnetCredits_page", sharedPreferences.getInt("currnetCredits_page", 0) + 50);
                                        meditor.commit();
                                        // Firebase values are read back from preferences after the
                                        // commit, so the pushed balance is the one just stored.
                                        FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("currnetCredits_page", 0));
                                        FireBaseUtils.getUser_buyHistory_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring() + "ADDDD_1" +
                                                " ====50" +
                                                " orderID: " + purchase11.getOrderId());
                                        FireBaseUtils.getUser_Total_buy_credits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("Total_buy_credits", 0));
                                    } else if (jproduct.equals(SKU_credits[1])) {
                                        meditor.putBoolean("is_puriapcredit", true);
                                        meditor.putInt("Total_buy_credits", sharedPreferences.getInt("Total_buy_credits", 0) + 250);
                                        meditor.putInt("currnetCredits_page", sharedPreferences.getInt("currnetCredits_page", 0) + 250);
                                        meditor.commit();
                                        FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("currnetCredits_page", 0));
                                        FireBaseUtils.getUser_buyHistory_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring() + "ADDDD_1" +
                                                " ====250" +
                                                " orderID: " + purchase11.getOrderId());
                                        FireBaseUtils.getUser_Total_buy_credits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("Total_buy_credits", 0));
                                    } else if (jproduct.equals(SKU_credits[2])) {
                                        meditor.putBoolean("is_puriapcredit", true);
                                        meditor.putInt("Total_buy_credits", sharedPreferences.getInt("Total_buy_credits", 0) + 600);
                                        meditor.putInt("currnetCredits_page", sharedPreferences.getInt("currnetCredits_page", 0) + 600);
                                        meditor.commit();

                                        FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("currnetCredits_page", 0));
                                        FireBaseUtils.getUser_buyHistory_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring() + "ADDDD_1" +
                                                " ====600" +
                                                " orderID: " + purchase11.getOrderId());
                                        FireBaseUtils.getUser_Total_buy_credits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("Total_buy_credits", 0));

                                    } else if (jproduct.equals(SKU_credits[3])) {
                                        meditor.putBoolean("is_puriapcredit", true);
                                        meditor.putInt("Total_buy_credits", sharedPreferences.getInt("Total_buy_credits", 0) + 2000);
                                        meditor.putInt("currnetCredits_page", sharedPreferences.getInt("currnetCredits_page", 0) + 2000);
                                        meditor.commit();
                                        FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("currnetCredits_page", 0));
                                        FireBaseUtils.getUser_buyHistory_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring() + "ADDDD_1" +
                                                " ====2000" +
                                                " orderID: " + purchase11.getOrderId());
                                        FireBaseUtils.getUser_Total_buy_credits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("Total_buy_credits", 0));

                                    } else if (jproduct.equals(SKU_credits[4])) {
                                        meditor.putBoolean("is_puriapcredit", true);
                                        meditor.putInt("Total_buy_credits", sharedPreferences.getInt("Total_buy_credits", 0) + 15);
                                        meditor.putInt("currnetCredits_page", sharedPreferences.getInt("currnetCredits_page", 0) + 15);
                                        meditor.commit();
                                        FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("currnetCredits_page", 0));
                                        FireBaseUtils.getUser_buyHistory_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring() + "ADDDD_1" +
                                                " ====15" +
                                                " orderID: " + purchase11.getOrderId());
                                        FireBaseUtils.getUser_Total_buy_credits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("Total_buy_credits", 0));
                                    }
                                    // Message 4444 is sent after the new balance is committed. It
                                    // carries no object, so the receiver has to read
                                    // currnetCredits_page itself.
                                    if (mapp.getIap_mhandler() != null) {
                                        Message msg = new Message();
                                        msg.what = 4444;
                                        mapp.getIap_mhandler().sendMessage(msg);
                                    }


                                    // When the upper-cased order id does not contain "GPA.", a
                                    // line with the product and order id is also written to the
                                    // user's false-purchase node. The credits have already been
                                    // added at this point.
                                    if (!purchase11.getOrderId().toUpperCase().contains("GPA.")) {
                                        FireBaseUtils.getUser_buy_list_false_purchase_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring() +
                                                " " +
                                                jproduct +
                                                " orderID: " + purchase11.getOrderId());
                                    }

                                    // Works out the pack size again with the same mapping, for the
                                    // history upload. The upload receives that size and the
                                    // balance after the addition.
                                    int creds_num = 0;
                                    if (jproduct.equals(SKU_credits[0])) {
                                        creds_num = 50;
                                    } else if (jproduct.equals(SKU_credits[1])) {
                                        creds_num = 250;
                                    } else if (jproduct.equals(SKU_credits[2])) {
                                        creds_num = 600;
                                    } else if (jproduct.equals(SKU_credits[3])) {
                                        creds_num = 2000;
                                    } else if (jproduct.equals(SKU_credits[4])) {
                                        creds_num = 15;
                                    }
                                    if (jproduct.equals(SKU_credits[0]) || jproduct.equals(SKU_credits[1]) || jproduct.equals(SKU_credits[2]) || jproduct.equals(SKU_credits[3]) || jproduct.equals(SKU_credits[4])) {
                                        Utils.uploadHistory(3, creds_num, sharedPreferences.getInt("currnetCredits_page", 0), purchase11.getOrderId(), null);
                                    }
                                    if (jproduct.equals(SKU_credits[0]) || jproduct.equals(SKU_credits[1]) || jproduct.equals(SKU_credits[2]) || jproduct.equals(SKU_credits[3]) || jproduct.equals(SKU_credits[4])) {
                                        // The cache entry is written only after a successful
                                        // consume, so PurchaseCredits_LIST lists only purchases
                                        // that were granted.
                                        setAcacheListPurchaseDatas(purchase11);
                                    }
                                    // Verification account id per pack: 29, 30, 31, 32 and 28 for
                                    // indexes 0 to 4. getURLContent uses the same id to decide how
                                    // much to subtract when the server rejects the purchase.
                                    if (jproduct.equals(SKU_credits[0])) {
                                        getURLContent(purchase11.getPurchaseToken(), 29);
                                    } else if (jproduct.equals(SKU_credits[1])) {
                                        getURLContent(purchase11.getPurchaseToken(), 30);
                                    } else if (jproduct.equals(SKU_credits[2])) {
                                        getURLContent(purchase11.getPurchaseToken(), 31);
                                    } else if (jproduct.equals(SKU_credits[3])) {
                                        getURLContent(purchase11.getPurchaseToken(), 32);
                                    } else if (jproduct.equals(SKU_credits[4])) {
                                        getURLContent(purchase11.getPurchaseToken(), 28);
                                    }
                                }
                            } else {

                                // Consume failure. If the flag is false, the call came through
                                // handlePurchase, and owned purchases are queried again, which
                                // sets the flag and consumes once more. If the flag is true, the
                                // call came from that query: the flag is cleared and the order id
                                // is added to the local error list once.
                                if (!mapp.getisRun_quaryPurchasedone_credits()) {
                                    quaryPurchaseDone_credits();
                                } else {
                                    mapp.setisRun_quaryPurchasedone_credits(false);
                                    if (!mapp.getLocal_errorpur_list().contains(purchase11.getOrderId())) {
                                        mapp.addLocal_errorpur_list(purchase11.getOrderId());
                                    }

                                }

                            }
                        }

                    };
                    // The client is resolved only after the listener is built. The consume result
                    // arrives later on that listener.
                    if (mapp.getBillingClient() != null) {
                        billingClient22 = mapp.getBillingClient();
                    } else {
                        initConnectionGoogleData();
                        billingClient22 = mapp.getBillingClient();
                    }
                    billingClient22.consumeAsync(consumeParams, listener);
                }
            }
        }

    }

    /**
     * Overload that takes a single string and uses it as the purchase token. On a successful
     * consume it turns the entitlement off (GOOGLE_IAP false and the application flag false) and
     * leaves every credit counter alone.
     */
    private void Consume_purchase_return(String orderId) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(orderId)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    meditor.putBoolean("GOOGLE_IAP", false);
                    meditor.commit();
                    mapp.setIsBuyGoogleAds(false);
                }
            }
        };
        if (mapp.getBillingClient() != null) {
            billingClient22 = mapp.getBillingClient();
        } else {
            initConnectionGoogleData();
            billingClient22 = mapp.getBillingClient();
        }
        billingClient22.consumeAsync(consumeParams, listener);
    }


    /**
     * Launches the purchase flow for element 0 of the cached in-app list, whichever product the
     * last successful QueryPrice returned first. If that query never succeeded, a toast is shown
     * and nothing else happens.
     */
    public void IAP_Buy_lefttimepermit() {
        if (!mapp.isIs_price_failure_succes()) {
            Toast.makeText(mActivity, "price for failure", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mapp.getBillingClient() != null) {
            billingClient22 = mapp.getBillingClient();
        } else {
            initConnectionGoogleData();
            billingClient22 = mapp.getBillingClient();
        }
        // A flow starts only when this feature check returns OK and the in-app detail list exists.
        // Any other answer shows the not-supported toast.
        BillingResult billingResult = billingClient22.isFeatureSupported("bbb");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && mapp.getSkuDetailsList_inapp() != null) {
            ProductDetails skuDetails = null;
            if (mapp.getSkuDetailsList_inapp().size() > 0) {
                skuDetails = mapp.getSkuDetailsList_inapp().get(0);
            }

            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(skuDetails)
                                    .build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            billingClient22.launchBillingFlow(mActivity, billingFlowParams);

        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Verifies a credits purchase with the server.
     */
    public void getURLContent(String token, int account_id) {
        // The HTTPS request runs on a new thread so the caller never waits. All result handling
        // below, including preference writes and Firebase calls, therefore runs off the main
        // thread, and UI updates go only through the Handler.
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String path = "https://www.purchase-verify.example/ProductPurchase/getProductPurchaseState?token=" + token + "&account_id=" + account_id;
                        URL url = new URL(path);

                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("GET");
                        StringBuffer result = new StringBuffer();
                        // The response is read fully as UTF-8 lines, joined without separators and
                        // parsed as one JSON object.
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // optInt returns 0 when the key is missing or not numeric, so such a
                        // response takes the code 0 branch.
                        final int code = jsonObject.optInt("resultType_code");


                        final int finalCode = code;

                        if (finalCode == 0) {

                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_0_IAP", null);

                            // Code 0 for a credit account id: a stored currnetuser_isable of 2 is
                            // reset to 1, Utils.delete_SDcard_download_text_isexis runs, and two
                            // user nodes in Firebase are set to 2 and 1. Any other stored value
                            // leaves everything unchanged.
                            if (account_id == 29 || account_id == 30 || account_id == 31 || account_id == 32 || account_id == 28) {
                                if (sharedPreferences.getInt("currnetuser_isable", 1) == 2) {
                                    meditor.putInt("currnetuser_isable", 1);
                                    meditor.commit();
                                    Utils.delete_SDcard_download_text_isexis(mActivity, mapp, sharedPreferences);
                                    FireBaseUtils.getUser_more_creits_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
                                    FireBaseUtils.getUser_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(1);

                                }
                            }


                        } else if (finalCode == 1) {

                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_1_IAP", null);


                        } else if (finalCode == 3) {

                            // purchase rejected by the server: take back the credits that were added
                            if (account_id == 29 || account_id == 30 || account_id == 31 || account_id == 32 || account_id == 28) {
                                // Maps the account id back to the pack size that was added on
                                // consume. Example: account id 31 subtracts 600, so a balance of
                                // 700 becomes 100, while Total_buy_credits stays unchanged. The
                                // new balance goes to Firebase and to the UI as message 1111, with
                                // the balance as its obj.
                                int redu_num = 0;
                                if (account_id == 29) {
                                    redu_num = 50;
                                } else if (account_id == 30) {
                                    redu_num = 250;
                                } else if (account_id == 31) {
                                    redu_num = 600;
                                } else if (account_id == 32) {
                                    redu_num = 2000;
                                } else if (account_id == 28) {
                                    redu_num = 15;
                                }
                                meditor.putInt("currnetCredits_page", sharedPreferences.getInt("currnetCredits_page", 0) - redu_num);
                                meditor.commit();
                                FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(sharedPreferences.getInt("currnetCredits_page", 0));

                                FireBaseUtils.getUser_buy_list_false_purchase_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
                                if (mapp.getIap_mhandler() != null) {
                                    Message msg = new Message();
                                    msg.what = 1111;
                                    msg.obj = sharedPreferences.getInt("currnetCredits_page", 0);
                                    mapp.getIap_mhandler().sendMessage(msg);
                                }
                            }

                        }else {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_other_IAP", null);
                        }
                        // error_url_one3 is reset to 0 after every parsed response, whatever the
                        // code. It stays untouched when any exception is thrown first.
                        meditor.putInt("error_url_one3", 0);
                        meditor.commit();


                    } catch (MalformedURLException e) {
                        // Network and parse failures are only printed. No credits or flags change
                        // and no retry follows.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Starts buying the credit pack whose product id equals sku, found in the list that QueryPrice
     * cached. An unknown id shows the data-error toast. The result comes back through
     * purchasesUpdatedListener and then through handlePurchase to the consume step.
     */
    public void clickMethod_credits(String sku) {
        ProductDetails skuDetails = null;
        if (!mapp.isIs_price_failure_succes()) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.priceforfailure), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mapp.getBillingClient() != null) {
            billingClient22 = mapp.getBillingClient();
        } else {
            initConnectionGoogleData();
            billingClient22 = mapp.getBillingClient();
        }
        // The null check on billingClient22 covers the case where initConnectionGoogleData still
        // left mapp without a client. A failed check shows the not-supported toast.
        if (billingClient22 != null && billingClient22.isFeatureSupported("bbb").getResponseCode() == BillingClient.BillingResponseCode.OK && mapp.getSkuDetailsList_inapp() != null) {

            for (int a = 0; a < mapp.getSkuDetailsList_inapp().size(); a++) {
                if (sku.equals(mapp.getSkuDetailsList_inapp().get(a).getProductId())) {

                    skuDetails = mapp.getSkuDetailsList_inapp().get(a);

                    break;
                }
            }

            if (skuDetails != null) {
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetails)
                                        .build());

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                billingClient22.launchBillingFlow(mActivity, billingFlowParams);

            } else {

                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Starts a subscription purchase for sku. It needs QueryPrice_subs to have succeeded, because
     * both the product details and the preferred offer token come from what that query stored on
     * mapp.
     */
    public void clickMethod_sub(String sku) {
        ProductDetails skuDetails = null;
        String offerToken = null;
        if (!mapp.isIs_price_failure_succes_subs()) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.priceforfailure), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mapp.getBillingClient() != null) {
            billingClient22 = mapp.getBillingClient();
        } else {
            initConnectionGoogleData();
            billingClient22 = mapp.getBillingClient();
        }
        if (billingClient22 != null && billingClient22.isFeatureSupported("subscriptions").getResponseCode() == BillingClient.BillingResponseCode.OK && mapp.getSkuDetailsList_subs() != null) {
            for (int m = 0; m < mapp.getSkuDetailsList_subs().size(); m++) {
                if (sku.equals(mapp.getSkuDetailsList_subs().get(m).getProductId())) {
                    skuDetails = mapp.getSkuDetailsList_subs().get(m);
                    break;
                }

            }

            if (skuDetails != null) {
                // Offer token for plan index 0 to 3, read from mapp. QueryPrice_subs sets the
                // month and year tokens to a trial offer when it finds one.
                if (sku.equals(SKU_sub[0])) {
                    offerToken = mapp.getMonth_offertoken();
                } else if (sku.equals(SKU_sub[1])) {
                    offerToken = mapp.getMonth6_offertoken();
                } else if (sku.equals(SKU_sub[2])) {
                    offerToken = mapp.getYear_offertoken();
                } else if (sku.equals(SKU_sub[3])) {
                    offerToken = mapp.getYear1_offertoken();
                }

                if (offerToken == null) {
                    offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();//没有优先打折折扣，默认第一个；
                }
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetails).setOfferToken(offerToken)
                                        .build());

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                // The result comes back through purchasesUpdatedListener, where handlePurchase
                // extends the end date and acknowledges.
                billingClient22.launchBillingFlow(mActivity, billingFlowParams);


            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
            }


        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.thecurrentdevicedonenotsupport), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fetches details for all five credit products. On an OK, non-empty answer it replaces the
     * cached in-app list, sets the price-success flag that the credit purchase methods check, and
     * sends message 2222 once per returned credit product with its ProductDetails as obj. A failed
     * answer leaves the previous list and flag in place.
     */
    public void QueryPrice() {
        // Query the product details async
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_credits[0])
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_credits[1])
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_credits[2])
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_credits[3])
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_credits[4])
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).
                build();
        // If mapp has no client yet, the query goes to a freshly built client whose setup may not
        // have finished.
        if (mapp.getBillingClient() != null) {
            billingClient22 = mapp.getBillingClient();
        } else {
            initConnectionGoogleData();
            billingClient22 = mapp.getBillingClient();
        }
        billingClient22.queryProductDetailsAsync(productDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> outDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (outDetailsList != null && outDetailsList.size() > 0) {
                                // The whole list is replaced, so its order decides which product
                                // IAP_Buy_lefttimepermit buys.
                                mapp.setSkuDetailsList_inapp(outDetailsList);
                                mapp.setIs_price_failure_succes(true);
                                for (ProductDetails skuDetai : outDetailsList) {
                                    if (skuDetai.getProductId().equals(SKU_credits[0]) || skuDetai.getProductId().equals(SKU_credits[1]) || skuDetai.getProductId().equals(SKU_credits[2]) || skuDetai.getProductId().equals(SKU_credits[3]) || skuDetai.getProductId().equals(SKU_credits[4])) {
                                        if (mapp.getIap_mhandler() != null) {
                                            Message msg = new Message();
                                            msg.what = 2222;
                                            msg.obj = skuDetai;
                                            mapp.getIap_mhandler().sendMessage(msg);
                                        }
                                    }
                                }


                            }
                        }
                    }


                });

    }


    /**
     * Fetches the four subscription products, caches the list and sets the subscription
     * price-success flag. For each plan it stores an offer token on mapp, plus a formatted
     * recurring price and a trial label in preferences. Message 10011 is sent once, after all
     * products are processed.
     */
    public void QueryPrice_subs() {
        // Query the product details async
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_sub[0])
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_sub[1])
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_sub[2])
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_sub[3])
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());


        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).
                build();

        if (mapp.getBillingClient() != null) {
            billingClient22 = mapp.getBillingClient();
        } else {
            initConnectionGoogleData();
            billingClient22 = mapp.getBillingClient();
        }
        billingClient22.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    if (list != null && list.size() > 0) {
                        mapp.setSkuDetailsList_subs(list);
                        mapp.setIs_price_failure_succes_subs(true);
                        for (ProductDetails skuDetai : list) {
                            // Offers for this product. Each plan branch below derives the token,
                            // the price and the trial label from them.
                            List<ProductDetails.SubscriptionOfferDetails> offers =
                                    skuDetai.getSubscriptionOfferDetails();
                            if (skuDetai.getProductId().equals(SKU_sub[0])) {

                                // More than one offer is read as a trial being present. A
                                // finite-recurring phase priced at zero micros or formatted as
                                // "Free" supplies the month token and the trial label, and an
                                // infinite-recurring phase supplies the regular price. When
                                // several offers match, the last one processed wins.
                                if (offers.size() > 1) {//free trial
                                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                        List<ProductDetails.PricingPhase> phaseList = offer.getPricingPhases().getPricingPhaseList();
                                        for (int i = 0; i < phaseList.size(); i++) {
                                            ProductDetails.PricingPhase pricePhase = phaseList.get(i);
                                            if (pricePhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING) {//FREE
                                                if (pricePhase.getPriceAmountMicros() == 0 || pricePhase.getFormattedPrice().equals("Free")) {

                                                    mapp.setMonth_offertoken(offer.getOfferToken());


                                                    meditor.putString("month_offer_free_date", getapp_FreeDate(pricePhase.getBillingPeriod()));
                                                    meditor.commit();

                                                }

                                            } else if (pricePhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                                                priceSales_month = pricePhase.getFormattedPrice();
                                                meditor.putString("sub_priceSales_month", priceSales_month);
                                                meditor.commit();

                                            }

                                        }

                                    }
                                } else {//没有 free trial 只有一个

                                    // Single offer: its token is used, and the price is that of
                                    // its last pricing phase because each phase overwrites
                                    // priceSales_month. The trial label is then set to an empty
                                    // string.
                                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                        List<ProductDetails.PricingPhase> phaseList = offer.getPricingPhases().getPricingPhaseList();
                                        mapp.setMonth_offertoken(offer.getOfferToken());//没有打折的 变量，所以也应该在这里取
                                        for (ProductDetails.PricingPhase pricePhase : phaseList) {
                                            priceSales_month = pricePhase.getFormattedPrice();
                                            meditor.putString("sub_priceSales_month", priceSales_month);
                                            meditor.commit();
                                        }

                                    }
                                    meditor.putString("month_offer_free_date", "");
                                    meditor.commit();


                                }


                            } else if (skuDetai.getProductId().equals(SKU_sub[1])) {

                                // Six-month plan: no trial detection. Each offer overwrites the
                                // token, the stored price is the last phase of the last offer, and
                                // the trial label is always set empty.
                                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                    List<ProductDetails.PricingPhase> phaseList = offer.getPricingPhases().getPricingPhaseList();
                                    mapp.setMonth6_offertoken(offer.getOfferToken());//没有打折的 变量，所以也应该在这里取
                                    for (ProductDetails.PricingPhase pricePhase : phaseList) {

                                        priceSales_6month = pricePhase.getFormattedPrice();
                                    }
                                    meditor.putString("sub_priceSales_6month", priceSales_6month);
                                    meditor.commit();

                                }
                                meditor.putString("month6_offer_free_date", "");
                                meditor.commit();
                            } else if (skuDetai.getProductId().equals(SKU_sub[2])) {


                                // Unlike the month plan, the year token is taken from any
                                // finite-recurring phase, free or not, while the trial label is
                                // stored only for a free one.
                                if (offers.size() > 1) {//free trial

                                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                        List<ProductDetails.PricingPhase> phaseList = offer.getPricingPhases().getPricingPhaseList();
                                        for (int i = 0; i < phaseList.size(); i++) {
                                            ProductDetails.PricingPhase pricePhase = phaseList.get(i);
                                            if (pricePhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING) {//FREE
                                                mapp.setYear_offertoken(offer.getOfferToken());

                                                if (pricePhase.getPriceAmountMicros() == 0 || pricePhase.getFormattedPrice().equals("Free")) {

                                                    meditor.putString("year_offer_free_date", getapp_FreeDate(pricePhase.getBillingPeriod()));
                                                    meditor.commit();

                                                }

                                            }
                                            if (pricePhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                                                priceSales_year = pricePhase.getFormattedPrice();
                                                meditor.putString("sub_priceSales_year", priceSales_year);
                                                meditor.commit();

                                            }
                                        }
                                    }
                                } else {//没有 free trial 只有一个

                                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                        List<ProductDetails.PricingPhase> phaseList = offer.getPricingPhases().getPricingPhaseList();
                                        mapp.setYear_offertoken(offer.getOfferToken());//没有打折的 变量，所以也应该在这里取
                                        for (ProductDetails.PricingPhase pricePhase : phaseList) {
                                            priceSales_year = pricePhase.getFormattedPrice();
                                        }
                                        meditor.putString("sub_priceSales_year", priceSales_year);
                                        meditor.commit();

                                    }
                                    meditor.putString("year_offer_free_date", "");
                                    meditor.commit();


                                }

                            } else if (skuDetai.getProductId().equals(SKU_sub[3])) {


                                // Same rules as SKU_sub[2], applied to the year1 token, price and
                                // trial keys.
                                if (offers.size() > 1) {//free trial

                                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                        List<ProductDetails.PricingPhase> phaseList = offer.getPricingPhases().getPricingPhaseList();
                                        for (int i = 0; i < phaseList.size(); i++) {
                                            ProductDetails.PricingPhase pricePhase = phaseList.get(i);
                                            if (pricePhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING) {//FREE

                                                mapp.setYear1_offertoken(offer.getOfferToken());

                                                if (pricePhase.getPriceAmountMicros() == 0 || pricePhase.getFormattedPrice().equals("Free")) {
                                                    meditor.putString("year1_offer_free_date", getapp_FreeDate(pricePhase.getBillingPeriod()));
                                                    meditor.commit();
                                                }

                                            }
                                            if (pricePhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                                                priceSales_year1 = pricePhase.getFormattedPrice();
                                                meditor.putString("sub_priceSales_year1", priceSales_year1);
                                                meditor.commit();
                                            }
                                        }
                                    }
                                } else {//没有 free trial 只有一个

                                    for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                                        List<ProductDetails.PricingPhase> phaseList = offer.getPricingPhases().getPricingPhaseList();
                                        mapp.setYear1_offertoken(offer.getOfferToken());//没有打折的 变量，所以也应该在这里取
                                        for (ProductDetails.PricingPhase pricePhase : phaseList) {
                                            priceSales_year1 = pricePhase.getFormattedPrice();
                                        }
                                        meditor.putString("sub_priceSales_year1", priceSales_year1);
                                        meditor.commit();

                                    }
                                    meditor.putString("year1_offer_free_date", "");
                                    meditor.commit();


                                }
                            }


                        }
                        // Sent only for an OK, non-empty answer, after every product's prices and
                        // labels are committed, so the receiver can read them from preferences.
                        if (mapp.getIap_mhandler() != null) {
                            Message msg = new Message();
                            msg.what = 10011;
                            mapp.getIap_mhandler().sendMessage(msg);
                        }
                    }

                }

            }
        });
    }

    /**
     * Builds a label from a period string by dropping its first and last characters and adding a
     * unit chosen by the letter it contains. Examples: P7D gives "7-days", P1W "1-weeks", P3M
     * "3-month" and P1Y "1-year". A string with none of these letters also ends in "-days", and
     * one shorter than two characters makes substring throw.
     */
    private String getapp_FreeDate(String billingPeriod) {
        // billingPeriod e.g. P1D: P starts the period, Y: year, M: month, W: week, D: day
        String free_date;
        if (billingPeriod.toUpperCase().contains("D")) {
            free_date = billingPeriod.substring(1, billingPeriod.length() - 1) + "-days";
        } else if (billingPeriod.toUpperCase().contains("W")) {
            free_date = billingPeriod.substring(1, billingPeriod.length() - 1) + "-weeks";
        } else if (billingPeriod.toUpperCase().contains("M")) {
            free_date = billingPeriod.substring(1, billingPeriod.length() - 1) + "-month";
        } else if (billingPeriod.toUpperCase().contains("Y")) {
            free_date = billingPeriod.substring(1, billingPeriod.length() - 1) + "-year";
        } else {
            free_date = billingPeriod.substring(1, billingPeriod.length() - 1) + "-days";
        }
        return free_date;

    }


    /**
     * Calendar used by handlePurchase. It is replaced before each use, so no date carries over
     * between calls.
     */
    private GregorianCalendar gc;

    /**
     * Brings local subscription state in line with what Play reports as owned. For each owned plan
     * it records the purchase time through mapp.setSubsenddate, saves the plan, purchase time and
     * auto-renew flag, starts server verification and acknowledges when needed. The end date and
     * the entitlement itself are then set by getURLContent_subs.
     */
    public void quaryPurchaseDone_subs() {
        if (mapp.getBillingClient() != null) {
            billingClient22 = mapp.getBillingClient();
        } else {
            initConnectionGoogleData();
            billingClient22 = mapp.getBillingClient();
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient22.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        boolean check_state_error = false;
                        // Response code 0 is BillingResponseCode.OK. Example: an OK answer with
                        // one SKU_sub[2] purchase sets check_state_error and verifies with account
                        // id 35. An OK answer that lists only other products leaves the flag
                        // false, and the entitlement is cleared below.
                        if (billingResult.getResponseCode() == 0 && purchases != null && purchases.size() > 0) {
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase11 = purchases.get(i);
                                for (String a : purchase11.getProducts()) {

                                    if (a.equals(SKU_sub[0]) || a.equals(SKU_sub[1]) || a.equals(SKU_sub[2]) || a.equals(SKU_sub[3])) {
                                        check_state_error = true;
                                        // The chain only copies a into skuu_value, since a matched
                                        // exactly one plan. With several owned plans, each later
                                        // one overwrites the stored plan, the purchase time and
                                        // mapp's value.
                                        String skuu_value = "";
                                        if (a.equals(SKU_sub[3])) {
                                            skuu_value = SKU_sub[3];


                                        }
                                        if (a.equals(SKU_sub[2])) {
                                            skuu_value = SKU_sub[2];

                                        }
                                        if (a.equals(SKU_sub[0])) {
                                            skuu_value = SKU_sub[0];

                                        }
                                        if (a.equals(SKU_sub[1])) {
                                            skuu_value = SKU_sub[1];

                                        }

                                        mapp.setSubsenddate(purchase11.getPurchaseTime());
                                        meditor.putString("GOOGLE_IAP_subscriptionplan", skuu_value);
                                        meditor.putLong("GOOGLE_IAP_PurchaseTime", purchase11.getPurchaseTime());
                                        meditor.putBoolean("GOOGLE_IAP_isAutoRenewEnabled", purchase11.isAutoRenewing());
                                        meditor.commit();

                                        if (a.equals(SKU_sub[0])) {
                                            getURLContent_subs(purchase11.getPurchaseToken(), 33);
                                        } else if (a.equals(SKU_sub[1])) {
                                            getURLContent_subs(purchase11.getPurchaseToken(), 34);
                                        } else if (a.equals(SKU_sub[2])) {
                                            getURLContent_subs(purchase11.getPurchaseToken(), 35);
                                        } else if (a.equals(SKU_sub[3])) {
                                            getURLContent_subs(purchase11.getPurchaseToken(), 60);
                                        }


                                        // Acknowledges through billingClient22, the client
                                        // resolved at the top of this method. The outcome is not
                                        // examined.
                                        if (!purchase11.isAcknowledged()) {
                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                            .setPurchaseToken(purchase11.getPurchaseToken())
                                                            .build();
                                            billingClient22.acknowledgePurchase(acknowledgePurchaseParams,
                                                    new AcknowledgePurchaseResponseListener() {
                                                        @Override
                                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                                        }
                                                    });
                                        }

                                    }
                                }

                            }
                            if (!check_state_error) {
                                meditor.putLong("GOOGLE_IAP_subscriptionenddate", 0);
                                meditor.putBoolean("GOOGLE_IAP", false);
                                meditor.commit();
                                mapp.setIsBuyGoogleAds(false);
                            }


                        } else {

                            // Error or empty list: the entitlement is cleared and message 10020 is
                            // sent, so a missing subscription looks to the UI the same as a failed
                            // query.
                            meditor.putLong("GOOGLE_IAP_subscriptionenddate", 0);
                            meditor.putBoolean("GOOGLE_IAP", false);
                            meditor.commit();
                            mapp.setIsBuyGoogleAds(false);
                            if (mapp.getIap_mhandler() != null) {
                                Message msg = new Message();
                                msg.what = 10020;
                                mapp.getIap_mhandler().sendMessage(msg);
                            }

                        }
                    }
                }
        );
    }


    /**
     * Verifies a subscription token on a background thread. For type 0 it reads the
     * SubscriptionPurchase object: a non-zero expiryTimeMillis becomes the stored end date, and
     * expiryType decides whether GOOGLE_IAP is on. Types 1 and 3 switch it off, and any other type
     * is only logged. Network or parse failures change nothing.
     */
    public void getURLContent_subs(String token, int account_id) {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {

                        String path = "https://www.purchase-verify.example/getSubscriptionPurchaseDetailed_v2?token=" + token + "&account_id=" + account_id;

                        URL url = new URL(path);

                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("GET");
                        StringBuffer result = new StringBuffer();
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }

                        JSONObject jsonObject = new JSONObject(result.toString());

                        // optInt returns 0 for a missing or non-numeric type, which sends such a
                        // response down the type 0 branch. getJSONObject throws when
                        // SubscriptionPurchase is absent, and that ends in the catch with no
                        // change.
                        final int type = jsonObject.optInt("type");
                        if (type == 0) {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_0_sub_20210513", null);
                            JSONObject json = jsonObject.getJSONObject("SubscriptionPurchase");
                            int expiryType = 1;
                            if (json != null) {
                                String expiryTimeMillis = json.optString("expiryTimeMillis");
                                if (expiryTimeMillis != null) {
                                    // The end date is stored only when it is non-zero, so a zero
                                    // expiry keeps the value written by handlePurchase.
                                    long expiryAtMs = Long.valueOf(expiryTimeMillis);
                                    if (expiryAtMs != 0) {
                                        meditor.putLong("GOOGLE_IAP_subscriptionenddate", expiryAtMs);
                                        meditor.commit();
                                    }
                                }
                                String expiryTypeSub = json.optString("expiryType");
                                if (expiryTypeSub != null) {
                                    expiryType = Integer.valueOf(expiryTypeSub);

                                }
                            }
                            // Value 1 switches the entitlement on and any other value switches it
                            // off. Example: a positive expiryTimeMillis with expiryType 2 stores
                            // the end date yet turns GOOGLE_IAP off.
                            if (expiryType == 1) {
                                meditor.putBoolean("GOOGLE_IAP", true);
                                mapp.setIsBuyGoogleAds(true);
                                meditor.commit();
                            } else {
                                meditor.putBoolean("GOOGLE_IAP", false);
                                mapp.setIsBuyGoogleAds(false);
                                meditor.commit();
                            }


                        } else if (type == 1) {

                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_1_sub_20210513", null);
                            meditor.putBoolean("GOOGLE_IAP", false);
                            mapp.setIsBuyGoogleAds(false);
                            meditor.commit();

                        } else if (type == 3) {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_3_sub_20210513", null);
                            meditor.putBoolean("GOOGLE_IAP", false);
                            mapp.setIsBuyGoogleAds(false);
                            meditor.commit();

                        } else {
                            mapp.mFirebaseAnalytics.logEvent("A_URL_verification_other_sub_20210513", null);
                        }


                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Last prices seen by QueryPrice_subs, "N/A" until a response arrives. The lasting copies are
     * the sub_priceSales_* preferences.
     */
    private String priceSales_month = "N/A";
    private String priceSales_6month = "N/A";
    private String priceSales_year = "N/A";
    private String priceSales_year1 = "N/A";

    private TextView subs_dailog_textselect_tips;
    private TextView subs_dailog_continue_freetrial_textview;
    private TextView subs_dailog_button_textview;

    /**
     * Stores three dialog TextViews on this instance for later use. Nothing is read or shown at
     * this point.
     */
    public void setSubTips_Dialogview(TextView subs_dailog_textselect_tips, TextView subs_dailog_continue_freetrial_textview, TextView subs_dailog_button_textview) {
        this.subs_dailog_textselect_tips = subs_dailog_textselect_tips;
        this.subs_dailog_continue_freetrial_textview = subs_dailog_continue_freetrial_textview;
        this.subs_dailog_button_textview = subs_dailog_button_textview;
    }


}
