package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.LruCache;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.android.billingclient.api.ProductDetails;
import com.garleDex.DatebaseUtil;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: state that the screens hand to each other, the one database of the app, the
 * thumbnail cache and the billing state.
 */
public class MyApplication extends Application {

    /** Every screen adds itself here when it is created. */
    public static ArrayList<Activity> activityList = new ArrayList<>();

    public static MyApplication getApplication(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The upload and backup notifications are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("SimpleScannerpro", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    private DatebaseUtil dateBaseUtil;

    public DatebaseUtil getDateBaseUtil() {
        if (dateBaseUtil == null) {
            dateBaseUtil = new DatebaseUtil(this, StorageUtils.getpreferences(this));
        }
        return dateBaseUtil;
    }

    private boolean isBuyGoogleAds;

    /** The paid state: false until IAPBuy finds and verifies a subscription. */
    public boolean getIsBuyGoogleAds() {
        return isBuyGoogleAds;
    }

    public void setIsBuyGoogleAds(boolean isBuyGoogleAds) {
        this.isBuyGoogleAds = isBuyGoogleAds;
    }

    private boolean homePress;

    public boolean isHomePress() {
        return homePress;
    }

    public void setHomePress(boolean homePress) {
        this.homePress = homePress;
    }

    private String currentUser;

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isPad() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int getDisplaywidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private boolean is_googledriver_uploading, is_dropbox_uploading, is_onedrive_uploading, is_box_uploading;

    public boolean getIs_googledriver_uploading() {
        return is_googledriver_uploading;
    }

    public void setIs_googledriver_uploading(boolean uploading) {
        is_googledriver_uploading = uploading;
    }

    public boolean getIs_dropbox_uploading() {
        return is_dropbox_uploading;
    }

    public void setIs_dropbox_uploading(boolean uploading) {
        is_dropbox_uploading = uploading;
    }

    public boolean getIs_onedrive_uploading() {
        return is_onedrive_uploading;
    }

    public void setIs_onedrive_uploading(boolean uploading) {
        is_onedrive_uploading = uploading;
    }

    public boolean getIs_box_uploading() {
        return is_box_uploading;
    }

    public void setIsbox_uploading(boolean uploading) {
        is_box_uploading = uploading;
    }

    private Activity serviceActivity;

    public Activity getServiceActivity() {
        return serviceActivity;
    }

    public void setServiceActivity(Activity serviceActivity) {
        this.serviceActivity = serviceActivity;
    }

    private IOneDriveClient oneDriveClient;

    public IOneDriveClient getOneDriveClient() {
        return oneDriveClient;
    }

    private boolean onedrive_islogin_init;

    public boolean getOnedrive_islogin_init() {
        return onedrive_islogin_init;
    }

    /** Thumbnails by key, an eighth of the memory the app may use. */
    private final LruCache<String, BitmapDrawable> mMemoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            return value.getBitmap().getByteCount() / 1024;
        }
    };

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, drawable);
        }
    }

    private BillingClient billingClient;

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    private Handler iap_mhandler;

    public Handler getIap_mhandler() {
        return iap_mhandler;
    }

    public void setIap_mhandler(Handler iap_mhandler) {
        this.iap_mhandler = iap_mhandler;
    }

    private boolean isConnection;

    public void setisConnection(boolean isConnection) {
        this.isConnection = isConnection;
    }

    private boolean play_Connection_times;

    public boolean getPlay_Connection_times() {
        return play_Connection_times;
    }

    public void setPlay_Connection_times(boolean play_Connection_times) {
        this.play_Connection_times = play_Connection_times;
    }

    private List<ProductDetails> skuDetailsList_inapp, skuDetailsList_subs;

    public List<ProductDetails> getSkuDetailsList_inapp() {
        return skuDetailsList_inapp;
    }

    public void setSkuDetailsList_inapp(List<ProductDetails> list) {
        skuDetailsList_inapp = list;
    }

    public List<ProductDetails> getSkuDetailsList_subs() {
        return skuDetailsList_subs;
    }

    public void setSkuDetailsList_subs(List<ProductDetails> list) {
        skuDetailsList_subs = list;
    }

    private boolean is_price_failure_succes, is_price_failure_succes_subs;

    public boolean isIs_price_failure_succes() {
        return is_price_failure_succes;
    }

    public void setIs_price_failure_succes(boolean succes) {
        is_price_failure_succes = succes;
    }

    public boolean isIs_price_failure_succes_subs() {
        return is_price_failure_succes_subs;
    }

    public void setIs_price_failure_succes_subs(boolean succes) {
        is_price_failure_succes_subs = succes;
    }

    private String month_offertoken, month6_offertoken, year_offertoken, year1_offertoken;

    public String getMonth_offertoken() {
        return month_offertoken;
    }

    public void setMonth_offertoken(String token) {
        month_offertoken = token;
    }

    public String getMonth6_offertoken() {
        return month6_offertoken;
    }

    public void setMonth6_offertoken(String token) {
        month6_offertoken = token;
    }

    public String getYear_offertoken() {
        return year_offertoken;
    }

    public void setYear_offertoken(String token) {
        year_offertoken = token;
    }

    public String getYear1_offertoken() {
        return year1_offertoken;
    }

    public void setYear1_offertoken(String token) {
        year1_offertoken = token;
    }

    private long subsenddate;

    public long getSubsenddate() {
        return subsenddate;
    }

    public void setSubsenddate(long subsenddate) {
        this.subsenddate = subsenddate;
    }

    private boolean isRun_quaryPurchasedone_credits;

    public boolean getisRun_quaryPurchasedone_credits() {
        return isRun_quaryPurchasedone_credits;
    }

    public void setisRun_quaryPurchasedone_credits(boolean run) {
        isRun_quaryPurchasedone_credits = run;
    }

    /** Order ids of credit purchases that could not be consumed. */
    private final ArrayList<String> local_errorpur_list = new ArrayList<>();

    public ArrayList<String> getLocal_errorpur_list() {
        return local_errorpur_list;
    }

    public void addLocal_errorpur_list(String orderId) {
        local_errorpur_list.add(orderId);
    }

    private final AppOpenManager appOpenManager = new AppOpenManager();

    public AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    /** Shows an app-open ad over the screen the user comes back to, when one loads. */
    public static class AppOpenManager {
        public void onStart(final Context context) {
            AppOpenAd.load(context, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            ad.show((Activity) context);
                        }
                    });
        }
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public FirebaseRemoteConfig getmFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    public void setmFirebaseRemoteConfig(FirebaseRemoteConfig mFirebaseRemoteConfig) {
        this.mFirebaseRemoteConfig = mFirebaseRemoteConfig;
    }

    /** The page that Activity_EditPhoto shows; a retake or a crop from there overwrites it. */
    private String editphot_path = "";

    public String getEditphot_path() {
        return editphot_path;
    }

    public void setEditphot_path(String editphot_path) {
        this.editphot_path = editphot_path;
    }

    /** Index of the page size (pref pagesize), the digit after the time in a page name. */
    private int sizeid = 1;

    public int getSizeid() {
        return sizeid;
    }

    public void setSizeid(int sizeid) {
        this.sizeid = sizeid;
    }

    /** update: a document's pages changed; add: pages were added to it. The document view reloads on either. */
    private boolean update, add;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    /** The folder a new document goes into, or, when pref where is true, the open document's folder. */
    private String savePath;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /** The photo that the crop screen wrote and the points of its crop quad, for Activity_Process. */
    private String nowpath;
    private int[] newData;

    public String getNowpath() {
        return nowpath;
    }

    public void setNowpath(String nowpath) {
        this.nowpath = nowpath;
    }

    public int[] getNewData() {
        return newData;
    }

    public void setNewData(int[] newData) {
        this.newData = newData;
    }

    /** Pages made since a capture screen opened. */
    private int index_page_count;

    public void setIndex_page_count() {
        index_page_count = 0;
    }

    /** Who opened the signature pad, the screen it answers: 0 Activity_EditPhoto, 1 ImageSignActivity, 2 Activity_Process. */
    private int is_EditPhoto_or_ImageSign_or_process_jinruSignpage;

    public int getIs_EditPhoto_or_ImageSign_or_process_jinruSignpage() {
        return is_EditPhoto_or_ImageSign_or_process_jinruSignpage;
    }

    public void setIs_EditPhoto_or_ImageSign_or_process_jinruSignpage(int value) {
        is_EditPhoto_or_ImageSign_or_process_jinruSignpage = value;
    }

    /** A crop started from Activity_EditPhoto overwrites the page it shows (on an ID-card photo, without the page tools). */
    private boolean is_editphoto_clipping, is_editphoto_clipping_on_idcardphoto;

    public boolean getIs_editphoto_clipping() {
        return is_editphoto_clipping;
    }

    public void setIs_editphoto_clipping(boolean clipping) {
        is_editphoto_clipping = clipping;
    }

    public boolean getIs_editphoto_clipping_on_idcardphoto() {
        return is_editphoto_clipping_on_idcardphoto;
    }

    public void setIs_editphoto_clipping_on_idcardphoto(boolean clipping) {
        is_editphoto_clipping_on_idcardphoto = clipping;
    }

    /** Why the camera runs: 0 new scan, 1 retake from Activity_EditPhoto, 2 retake in a batch, 3 add pages to a batch. */
    private int is_editphoto_retake_or_moreprocess_retake;

    public int getIs_editphoto_retake_or_moreprocess_retake() {
        return is_editphoto_retake_or_moreprocess_retake;
    }

    public void setIs_editphoto_retake_or_moreprocess_retake(int retake) {
        is_editphoto_retake_or_moreprocess_retake = retake;
    }

    /** The display rotation the camera took the picture in, and whether it was the front camera. */
    private int oritation;
    private boolean front;

    public int getOritation() {
        return oritation;
    }

    public void setOritation(int oritation) {
        this.oritation = oritation;
    }

    public boolean isFront() {
        return front;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    /** Pixels a page may have per MB of the large memory class, and the most pixels of a page. */
    public int maxperm = 130000;

    public int getPictures_max() {
        return 4000 * 3000;
    }

    public int getStateBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public LruCache<String, BitmapDrawable> getmMemoryCache() {
        return mMemoryCache;
    }

    public void clearMemCache() {
        mMemoryCache.evictAll();
    }
}
