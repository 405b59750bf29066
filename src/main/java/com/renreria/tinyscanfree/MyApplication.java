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
import android.net.Uri;
import com.renreria.tinyscanfree.MoreBacthProcess.MoreProcess_allImageprocessDao;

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
        // the scanning screens write into these, whichever is opened first (a share can open one)
        StorageUtils.makeFolder(this, this, StorageUtils.getpreferences(this));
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

    /** The screen width a screen measured (setDisplaywidth), else the one of the resources, as getDispalyheight. */
    public int getDisplaywidth() {
        return displaywidth > 0 ? displaywidth : getResources().getDisplayMetrics().widthPixels;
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

    /** The signed-in OneDrive client; without one the sign-in has expired (UnsupportedOperationException). */
    public IOneDriveClient getOneDriveClient() {
        if (oneDriveClient == null) {
            throw new UnsupportedOperationException("OneDrive: not signed in");
        }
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

    private com.welrodor.utils.DatebaseUtil_fax dateBaseUtil_fax;

    /** The fax tables of the app's database. */
    public com.welrodor.utils.DatebaseUtil_fax getDateBaseUtil_fax() {
        if (dateBaseUtil_fax == null) {
            dateBaseUtil_fax = new com.welrodor.utils.DatebaseUtil_fax(this);
        }
        return dateBaseUtil_fax;
    }

    /** 1 when a sign-in is to go on to the main screen; otherwise LoginActivity returns to its caller. */
    private int login_index;

    public int getLogin_index() {
        return login_index;
    }

    public void setLogin_index(int login_index) {
        this.login_index = login_index;
    }

    /** The cover page Activity_AddCoverPage made, for the send screen to pick up. */
    private com.welrodor.simpleapp.adpter.CoverPageDao coverPageDao;

    public com.welrodor.simpleapp.adpter.CoverPageDao getCoverPageDao() {
        return coverPageDao;
    }

    public void setCoverPageDao(com.welrodor.simpleapp.adpter.CoverPageDao coverPageDao) {
        this.coverPageDao = coverPageDao;
    }

    /** The recipient and page count of the fax being written, for its cover page. */
    private String recipient;
    private int totalpage;

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    /** The PDF to print, its name and page count, for MyPrintDocumentAdapter. */
    private String pdf_path, pdf_Name;
    private int pdf_pages;

    public String getPdf_path() {
        return pdf_path;
    }

    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }

    public String getPdf_Name() {
        return pdf_Name;
    }

    public void setPdf_Name(String pdf_Name) {
        this.pdf_Name = pdf_Name;
    }

    public int getPdf_pages() {
        return pdf_pages;
    }

    public void setPdf_pages(int pdf_pages) {
        this.pdf_pages = pdf_pages;
    }

    /**
     * The languages of cloud OCR as the language list shows them, "name - code". The first 24 (up
     * to "Turkish - tur") are those the OCR.space API reads; the rest go to the cloud recognizer.
     */
    public String[] cloudocrOptionalStr = {"Arabic - ara", "Bulgarian - bul", "Chinese (Simplified) - chs",
            "Chinese (Traditional) - cht", "Croatian - hrv", "Czech - cze", "Danish - dan", "Dutch - dut",
            "English - eng", "Finnish - fin", "French - fre", "German - ger", "Greek - gre", "Hungarian - hun",
            "Korean - kor", "Italian - ita", "Japanese - jpn", "Polish - pol", "Portuguese - por", "Russian - rus",
            "Slovenian - slv", "Spanish - spa", "Swedish - swe", "Turkish - tur", "Other languages"};

    /** The language code sent for each entry of cloudocrOptionalStr, at the same index. */
    public String[] cloudocrOptionalStr_code = {"ara", "bul", "chs", "cht", "hrv", "cze", "dan", "dut", "eng", "fin",
            "fre", "ger", "gre", "hun", "kor", "ita", "jpn", "pol", "por", "rus", "slv", "spa", "swe", "tur", "other"};

    /** The pages whose recognised text OCRTextActivity shows. */
    private ArrayList<String> ocrjpg_pathlist;

    public ArrayList<String> getOcrjpg_pathlist() {
        return ocrjpg_pathlist;
    }

    public void setOcrjpg_pathlist(ArrayList<String> ocrjpg_pathlist) {
        this.ocrjpg_pathlist = ocrjpg_pathlist;
    }

    /** How the pages are recognised: 0 on the device, 1 in the cloud. */
    private int ocr_type_local_cloud;

    public int getOcr_type_local_cloud() {
        return ocr_type_local_cloud;
    }

    public void setOcr_type_local_cloud(int ocr_type_local_cloud) {
        this.ocr_type_local_cloud = ocr_type_local_cloud;
    }

    /** Set while the page shown in OCRTextActivity is recognised again. */
    private boolean isOCRagain_currentpage;

    public boolean getIsOCRagain_currentpage() {
        return isOCRagain_currentpage;
    }

    public void setIsOCRagain_currentpage(boolean isOCRagain_currentpage) {
        this.isOCRagain_currentpage = isOCRagain_currentpage;
    }

    /** Set when the last OCR.space request could not reach its endpoint. */
    private boolean isocrapi_error;

    public boolean getIsocrapi_error() {
        return isocrapi_error;
    }

    public void setIsocrapi_error(boolean isocrapi_error) {
        this.isocrapi_error = isocrapi_error;
    }

    private int displaywidth, dispalyheight;

    public void setDisplaywidth(int displaywidth) {
        this.displaywidth = displaywidth;
    }

    /** The screen height a screen measured, else the one of the resources. */
    public int getDispalyheight() {
        return dispalyheight > 0 ? dispalyheight : getResources().getDisplayMetrics().heightPixels;
    }

    public void setDispalyheight(int dispalyheight) {
        this.dispalyheight = dispalyheight;
    }

    /** Main's tag list (all scans, ungrouped, then the tags by name); main_tag_select_index points into it. */
    private ArrayList<com.renreria.TagLayout.TagsDao> main_tagslist;

    public ArrayList<com.renreria.TagLayout.TagsDao> getMain_tagslist() {
        return main_tagslist;
    }

    public void setMain_tagslist(ArrayList<com.renreria.TagLayout.TagsDao> main_tagslist) {
        this.main_tagslist = main_tagslist;
    }

    /** The document folders (each ending in "/") handed to Activity_setTag. */
    private ArrayList<String> pathlist;

    public ArrayList<String> getPathlist() {
        return pathlist;
    }

    public void setPathlist(ArrayList<String> pathlist) {
        this.pathlist = pathlist;
    }

    /* The capture hand-over: the cameras, Activity_Detect and the batch screens pass these on. */

    /** The pages a camera took, for the batch screens. */
    private ArrayList<String> picturepath;

    public ArrayList<String> getPicturepath() {
        return picturepath;
    }

    public void setPicturepath(ArrayList<String> picturepath) {
        this.picturepath = picturepath;
    }

    /** The PDF the older batch screen imports; "" for none. */
    private String pdfPath = "";

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    /** The PDFs the batch screen imports. */
    private ArrayList<String> pdfPath_list = new ArrayList<>();

    public ArrayList<String> getPdfPath_list() {
        return pdfPath_list;
    }

    public void setPdfPath(ArrayList<String> pdfPath_list) {
        this.pdfPath_list = pdfPath_list;
    }

    /** The one picture Activity_Detect crops: its path (or null with only a Uri), its Uri. */
    private String photopath;

    private Uri photoUri;

    /** True when the picture is a retake at photodata_path. */
    private boolean photofrom;

    private String photodata_path;

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public boolean isPhotofrom() {
        return photofrom;
    }

    public void setPhotofrom(boolean photofrom) {
        this.photofrom = photofrom;
    }

    public String getPhotodata_path() {
        return photodata_path;
    }

    public void setPhotodata_path(String photodata_path) {
        this.photodata_path = photodata_path;
    }

    /** The picture Activity_Detect wrote and its crop points, for Activity_Process. */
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

    /** The list Activity_Camera_MoreImageEdit leaves for the camera, once. */
    private ArrayList<String> preview_picturelist;

    public ArrayList<String> getPreview_picturelist() {
        return preview_picturelist;
    }

    public void setPreview_picturelist(ArrayList<String> preview_picturelist) {
        this.preview_picturelist = preview_picturelist;
    }

    /** The pages a camera took in mode 3, to add to the batch. */
    private ArrayList<String> addpages_list_str;

    public ArrayList<String> getAddpages_list_str() {
        return addpages_list_str;
    }

    public void setAddpages_list_str(ArrayList<String> addpages_list_str) {
        this.addpages_list_str = addpages_list_str;
    }

    /** The batch pages Activity_Morecrop crops, and hands back. */
    private ArrayList<MoreProcess_allImageprocessDao> moreProcess_allImage_list;

    public ArrayList<MoreProcess_allImageprocessDao> getMoreProcess_allImage_list() {
        return moreProcess_allImage_list;
    }

    public void setMoreProcess_allImage_list(ArrayList<MoreProcess_allImageprocessDao> moreProcess_allImage_list) {
        this.moreProcess_allImage_list = moreProcess_allImage_list;
    }

    /**
     * What the camera is for: 0 a new document, 1 a retake from Activity_EditPhoto, 2 a retake of a
     * batch page, 3 pages added to the batch.
     */
    private int is_editphoto_retake_or_moreprocess_retake;

    public int getIs_editphoto_retake_or_moreprocess_retake() {
        return is_editphoto_retake_or_moreprocess_retake;
    }

    public void setIs_editphoto_retake_or_moreprocess_retake(int mode) {
        is_editphoto_retake_or_moreprocess_retake = mode;
    }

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

    /** The page size (preference "pagesize"), a digit of every page's file name. */
    private int sizeid = 1;

    public int getSizeid() {
        return sizeid;
    }

    public void setSizeid(int sizeid) {
        this.sizeid = sizeid;
    }

    /** The filter a new page gets. */
    private int processstype;

    public int getProcessstype() {
        return processstype;
    }

    public void setProcessstype(int processstype) {
        this.processstype = processstype;
    }

    /** The folder a new document is made in, or the document pages are added to; ends with "/". */
    private String savePath;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /** Set after a save, for the screen that shows the document. */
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

    /** Pages counted in a capture; each capture screen starts again at 0. */
    private int index_page_count;

    public void setIndex_page_count() {
        index_page_count = 0;
    }

    /** The largest page, in pixels. */
    public int getPictures_max() {
        return 8000000;
    }

    /** Pixels a page may have per megabyte of the heap, before the quality setting divides them. */
    public int maxperm = 130000;

    /** Threads that process batch pages at once. */
    public int getThreads() {
        return Runtime.getRuntime().availableProcessors();
    }

    public int getStateBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** The storage roots, as StorageUtils.get_initStorage_path gives them (the preference SDCARD_PATH indexes them). */
    public ArrayList<String> getSdcard_list() {
        return com.obrevio.tools.SDCardScanner.getExtSDCardPaths(this);
    }

    public boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the camera in use faces the user. */
    private boolean front;

    public boolean isFront() {
        return front;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    /** The turn, in degrees, of the last picture taken. */
    private int oritation;

    public int getOritation() {
        return oritation;
    }

    public void setOritation(int oritation) {
        this.oritation = oritation;
    }

    /** The size and turn of the last page the older batch screen cropped. */
    private Integer maxWidth, maxHeight;

    private int degree;

    public void setMaxWidth(Integer maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(Integer maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    /** Drops the hand-over of the picture just cropped. */
    public void clearphotodata() {
        photopath = null;
        photoUri = null;
        photodata_path = null;
    }

    public LruCache<String, BitmapDrawable> getmMemoryCache() {
        return mMemoryCache;
    }

    public void clearMemCache() {
        mMemoryCache.evictAll();
    }

    /** The page that Activity_EditPhoto shows; a retake or a crop from there overwrites it. */
    private String editphot_path = "";

    public String getEditphot_path() {
        return editphot_path;
    }

    public void setEditphot_path(String editphot_path) {
        this.editphot_path = editphot_path;
    }

    /** Who opened the signature pad, the screen it answers: 0 Activity_EditPhoto, 1 ImageSignActivity, 2 Activity_Process. */
    private int is_EditPhoto_or_ImageSign_or_process_jinruSignpage;

    public int getIs_EditPhoto_or_ImageSign_or_process_jinruSignpage() {
        return is_EditPhoto_or_ImageSign_or_process_jinruSignpage;
    }

    public void setIs_EditPhoto_or_ImageSign_or_process_jinruSignpage(int value) {
        is_EditPhoto_or_ImageSign_or_process_jinruSignpage = value;
    }

    /** The files the fax send screen sends, in order (a cover page goes in front). */
    public ArrayList<String> filePathList = new ArrayList<>();
    private boolean isSend_success;

    /** Whether a fax was just handed to the fax service, for the fax list to say so once. */
    public boolean getIsSend_success() {
        return isSend_success;
    }

    public void setIsSend_success(boolean isSend_success) {
        this.isSend_success = isSend_success;
    }

    /** Closes every screen that is open. */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /** Signs in to OneDrive and keeps the client; the callback is told how it went. */
    public void createOneDriveClient(Activity activity, final com.onedrive.sdk.concurrency.ICallback<IOneDriveClient> callback) {
        com.onedrive.sdk.extensions.OneDriveClient.login(activity, new com.onedrive.sdk.concurrency.ICallback<IOneDriveClient>() {
            @Override
            public void success(IOneDriveClient result) {
                oneDriveClient = result;
                callback.success(result);
            }

            @Override
            public void failure(com.onedrive.sdk.core.ClientException ex) {
                callback.failure(ex);
            }
        });
    }

    public void onedrive_signOut() {
        oneDriveClient = null;
        onedrive_islogin_init = false;
    }

    public void setOnedrive_islogin_init(boolean onedrive_islogin_init) {
        this.onedrive_islogin_init = onedrive_islogin_init;
    }

    /** The app key that the Dropbox sign-in names the app by. */
    public String getDropboxApikey() {
        return "topscannerapp01";
    }

    /** True when a network is connected; otherwise opens the Wi-Fi settings and gives false. */
    public boolean goToWifiSettingsIfDisconnected() {
        if (com.welrodor.utils.Utils.isConnectedInternet(this)) {
            return true;
        }
        startActivity(new android.content.Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }

    private boolean is_uploadBackupFile;

    /** Whether a backup is being made (one at a time). */
    public boolean getIs_uploadBackupFile() {
        return is_uploadBackupFile;
    }

    public void setIs_uploadBackUpFile(boolean is_uploadBackupFile) {
        this.is_uploadBackupFile = is_uploadBackupFile;
    }

    private android.net.Uri fileUri;

    /** The document a backup is written to; null sends it to the signed-in clouds. */
    public android.net.Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(android.net.Uri fileUri) {
        this.fileUri = fileUri;
    }

    /* The gallery (LocalAlbumActivity, LocalAlbumDetailActivity) */

    /** The device's image folders, read once and kept while the app runs. */
    private ArrayList<com.renreria.data.AlbumFolder> mAlbumFolders = new ArrayList<>();

    public ArrayList<com.renreria.data.AlbumFolder> getmAlbumFolders() {
        return mAlbumFolders;
    }

    public void setmAlbumFolders(ArrayList<com.renreria.data.AlbumFolder> mAlbumFolders) {
        this.mAlbumFolders = mAlbumFolders;
    }

    /** The images checked in the gallery, in the order they were checked, whatever their folder. */
    private final ArrayList<com.renreria.data.AlbumFile> checkditems = new ArrayList<>();

    public ArrayList<com.renreria.data.AlbumFile> getCheckditems() {
        return checkditems;
    }

    /** True when the batch screen's pages were picked in the gallery. */
    private boolean moreGallary;

    public void setMoreGallary(boolean moreGallary) {
        this.moreGallary = moreGallary;
    }

    /** Whether the manifest asks for access to all files (MANAGE_EXTERNAL_STORAGE): it doesn't. */
    public boolean is_exsit_MANAGE_EXTERNAL_STORAGE_xml = false;

    /** isPad() reads the screen's size class itself, the same test the callers make: there is nothing to keep. */
    public void setPad(boolean pad) {
    }

    /** Sets up the image loader the first time a screen asks. */
    public void initImageLoader(Context context) {
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                    com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
        }
    }

    private int collage_Displaywidth;

    /** The width in pixels of the collage's sheet on the screen. */
    public int getCollage_Displaywidth() {
        return collage_Displaywidth;
    }

    public void setCollage_Displaywidth(int collage_Displaywidth) {
        this.collage_Displaywidth = collage_Displaywidth;
    }
}
