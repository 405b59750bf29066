/*
 * Builds and sends one fax from the image and PDF paths held in the application's shared
 * filePathList, showing each file with its page count, the total pages and the credits the send
 * will cost. onCreate builds the country list and seeds the number-history cache on the first run.
 * It then wires the views, loads any saved FaxInfoDao passed in the intent, and fills the header
 * and file list. onResume picks up a cover page handed over through the application object and
 * attaches Firebase listeners that keep the credit balance and account flags in SharedPreferences
 * current, with UI updates going through the handler. Pressing send runs the checks, fetches API
 * credentials from the backend (with a spare endpoint on failure), and calls sendfax on a worker
 * thread, which stores the record, deducts credits and returns to Activity_FaxMain. backMonth
 * saves the screen as a draft record instead.
 */
package com.welrodor.simpleapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.Purchase;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welrodor.simpleapp.adpter.CountryDao;
import com.welrodor.simpleapp.adpter.CoverPageDao;
import com.welrodor.simpleapp.adpter.FaxInfoDao;
import com.welrodor.simpleapp.adpter.SelectcountryAdapter;
import com.welrodor.utils.ACache;
import com.welrodor.utils.BaseInfoBean;
import com.welrodor.utils.FireBaseListeners;
import com.welrodor.utils.FireBaseUtils;
import com.welrodor.utils.GsonUtil;
import com.welrodor.utils.HttpUtils;
import com.welrodor.utils.PHAKeyInfoBean;
import com.welrodor.utils.Url;
import com.welrodor.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.phaxio.exceptions.ApiConnectionException;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.views.ListViewForScrollView;
import com.studio.topscanner.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressLint("HandlerLeak")
public class Activity_Sendto extends BaseActivity {

	/**
	 * Both context and mActivity point at this activity; they are set at the top of onCreate,
	 * before any listener, adapter or dialog uses them.
	 */
	private Context context;
	private Activity_Sendto mActivity;
	private EditText sendto_recipient_edittext;//收件人
	private EditText editText_Number;//传真号码
	/**
	 * Labels for the page total and the credits needed; showData, setPages, the country picker and
	 * handler message 103 rewrite them.
	 */
	private TextView sendto_totalpage,sendto_totalcredits;
	private MyApplication mapp;
	private Button enablecloudservice_button;
	private RelativeLayout enablecloudservice_relativelayout;
	private CoverPageDao coverPageDao;
	private FaxInfoDao faxInfoDao;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;//存储
	/**
	 * Index into the unsorted parallel arrays number11, country11 and imagedata, not into the
	 * sorted countrylist. Indices 0 and 1 price each page at 10 credits and every other index at
	 * 15. initView seeds it from the "new_defualtCurrenyIndex" preference; a loaded record, a
	 * history pick or the country picker can overwrite it.
	 */
	private int defualtCurrenyIndex=0;
	private TextView sendto_countrynumber_textview,country_code_textview;
	private NumberAdapter historyAdapter;
	private ImageView sendto_country_image,sendto_history_imageview;
	private LinearLayout sendto_getfreepage_linearlayout,sendto_addcoverpage_linearlayout,sendto_credits_linearlayout;
    private TextView sendto_credits_textview;
    /**
     * faxNumber, faxRecipient and faxNumber_title are copied from the incoming FaxInfoDao in
     * RunOnResumeMethods; the title holds the dialing code string, which is used to find the
     * country when the record has no stored country index.
     */
    private String faxNumber;
    private String faxRecipient;
    private String faxNumber_title;
    /**
     * Folder prefix for receipt images; sendfax appends faxid + "_" + title + number + ".jpg" to
     * it to find an old receipt to delete.
     */
    private String path_fax_receipt;
	/**
	 * ACache store that holds JSON arrays under "FAXINFODAOARRAY_LIST" (number history) and
	 * "PurchaseCredits_LIST".
	 */
	private ACache mCache;
    /**
     * totalpage, totalLength and totalCredits are all reset and recomputed by getfileList;
     * setPages and the country picker recompute totalCredits from totalpage alone.
     */
    private int totalpage=0;
    private long totalLength =0;
	private int totalCredits=0;
	private String faxFilePath="";//需要发送的所有文件的路径
    /**
     * Rebuilt by getfileList so it matches mapp.filePathList one to one and in the same order; a
     * list row position is therefore also the index of that path in filePathList.
     */
    private ArrayList<FileIterm> filelist=new ArrayList<Activity_Sendto.FileIterm>();
	/**
	 * number11, country11 and imagedata are parallel: the same index describes the same country,
	 * so entries must be added or removed at the same place in all three. Code "1" appears at 0
	 * and 1, and "7" at 32 and 48, which is why code lookups special-case those two values.
	 */
	private String[] number11=new String[]{"1","1","44","81","33","49","54","55","972","91","351","39","852","1787","61","86","43","32","45","30","353","352","31","47","40","34","27","46","41","506","64","420","7","1340","507","372","36","354","371","356","421","48","60","886","66","212","357","596","7","52"};
	private String[] country11=new String[]{"United States +1","Canada +1","United Kingdom +44","Japan +81","France +33","Germany +49","Argentina +54","Brazil +55","Israel +972","India +91","Portugal +351","Italy +39","Hong Kong +852","Puerto Rico +1787","Australia +61","China +86","Austria +43","Belgium +32","Denmark +45","Greece +30","Ireland +353","Luxembourg +352","Netherlands +31","Norway +47","Romania +40","Spain +34","South Africa +27","Sweden +46","Switzerland +41","Costa Rica +506","New Zealand +64","Czech Republic +420","Russian Federation +7","US Virgin +1340","Panama +507","Estonia +372","Hungary +36","Iceland +354","Latvia +371","Malta +356","Slovakia +421","Poland +48","Malaysia +60","Taiwan +886","Thailand +66","Morocco +212","Cyprus +357","Martinique +596","Kazakhstan +7","Mexico +52"};
	private Integer[] imagedata = {R.drawable.country_usa,
            R.drawable.country_canada,
            R.drawable.country_unitedkingdom,
            R.drawable.country_japan,
            R.drawable.country_france,
            R.drawable.country_germany,
            R.drawable.country_argentina,
            R.drawable.country_brazil,
            R.drawable.country_israel,
            R.drawable.country_india,
            R.drawable.country_portugal,
            R.drawable.country_italy,
            R.drawable.country_hongkong,
            R.drawable.country_puertorico,
            R.drawable.country_australia,
            R.drawable.country_china,//15
			R.drawable.country_austria,
            R.drawable.country_belgium,
            R.drawable.country_denmark,
            R.drawable.country_greece,
            R.drawable.country_ireland,
            R.drawable.country_luxembourg,
            R.drawable.country_netherlands,
            R.drawable.country_norway,
            R.drawable.country_romania,
            R.drawable.country_spain,
			R.drawable.country_southafrica,
            R.drawable.country_sweden,
            R.drawable.country_switzerland,
            R.drawable.country_costarica,
            R.drawable.country_newzealand,
            R.drawable.country_czechrepublic,
            R.drawable.country_russianfederation,
			R.drawable.country_usvirgin,
			R.drawable.country_panama,
			R.drawable.country_estonia,
            R.drawable.country_hungary,
            R.drawable.country_iceland,
            R.drawable.country_latvia,
            R.drawable.country_malta,
            R.drawable.country_slovakia,
            R.drawable.country_poland,
            R.drawable.country_malaysia,
            R.drawable.country_taiwan,
            R.drawable.country_thailand,
            R.drawable.country_morocco,
			R.drawable.country_cyprus,
			R.drawable.country_martinique,
            R.drawable.country_kazakhstan,
            R.drawable.country_mexico};
	/**
	 * allFaxinfoList holds every stored fax record sorted newest first; numberfaxinfoList keeps
	 * those that have a number and a status other than 3, and is used only to seed the history
	 * cache on the first run.
	 */
	private ArrayList<FaxInfoDao> allFaxinfoList=new ArrayList<FaxInfoDao>();
    private ArrayList<FaxInfoDao> numberfaxinfoList=new ArrayList<FaxInfoDao>();
    /**
     * Working copy of the cached number history, read by the history dialog and NumberAdapter;
     * faxInfoDaoArrayList22 holds just the record written by the latest send, passed on to
     * setAcacheListDates_FAX1.
     */
    private ArrayList<FaxInfoDao> faxInfoDaoArrayList11= new ArrayList<FaxInfoDao>();
    private ArrayList<FaxInfoDao> faxInfoDaoArrayList22= new ArrayList<FaxInfoDao>();//保存单个信息
	/**
	 * Countries sorted by display name for the picker; each CountryDao keeps its original array
	 * index in position so a pick can be mapped back to defualtCurrenyIndex.
	 */
	private ArrayList<CountryDao> countrylist=new ArrayList<>();
	private LinearLayout registerandsignin_linearlayout;
	private boolean isSave_FaxDao_Data=false;
	/**
	 * RunOnResumeMethods sets this false whenever the activity has an intent, and onCreate builds
	 * the file list only while it is false.
	 */
	private boolean isJInruThreadImage=false;
	private ListViewForScrollView sendto_filelist_listview;
	private ListAdapter adapter;
	ImageView sendtoback,gosendto;
	/**
	 * Reloaded from the database on every onResume; deleteCoverPageData searches it by uuid.
	 */
	private ArrayList<CoverPageDao> allCoverPageList=new ArrayList<CoverPageDao>();
	private ListView numberHistory_Listview;
	private ProgressDialog progressDialog;
	/**
	 * Collects the Firebase value listeners attached in onResume; onPause removes them all, so
	 * each resume attaches a fresh set instead of stacking duplicates.
	 */
	private FireBaseListeners firebaseListeners = new FireBaseListeners();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		mActivity=this;
		mapp= MyApplication.getApplication(Activity_Sendto.this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_sendto);
		// Builds one CountryDao per array index and stores that index as its position, because
		// sorting would otherwise lose the link to the parallel arrays.
		for(int i=0;i<country11.length;i++) {
			CountryDao countryDao=new CountryDao();
			countryDao.setPosition(i);
			countryDao.setCountryCode(number11[i]);
			countryDao.setCountryName(country11[i]);
			countryDao.setImage(imagedata[i]);
			countrylist.add(countryDao);
		}
		// Sorts by display name, e.g. "Argentina +54" comes before "Australia +61"; the dialing
		// codes stay reachable through each item's position.
		sortA_z(countrylist);
		preferences= StorageUtils.getpreferences(mActivity);
		editor=preferences.edit();
		StorageUtils.makeFolder_fax(mActivity,mapp,preferences);
		path_fax_receipt=StorageUtils.getpath_fax_receipt(mActivity, mapp, preferences);
		mCache= ACache.get(this);
		// The first run where this flag is unset seeds the number-history cache from the database.
		// Records are sorted newest first, status 3 records and those with an empty or null number
		// are skipped, and the list replaces the cache. Later runs only merge into the cache
		// through setAcacheListDates_FAX1.
		if (!preferences.getBoolean("new_user_1.0.6", false)) {//第一次使用时初始化faxinfo数据
			editor.putBoolean("new_user_1.0.6", true);
			editor.commit();
			allFaxinfoList.clear();
			allFaxinfoList.addAll(mapp.getDateBaseUtil_fax().getAllFaxInfoData());
			sortDate(allFaxinfoList);
			numberfaxinfoList.clear();
			for (int k = 0; k < allFaxinfoList.size(); k++) {
				if (allFaxinfoList.get(k).getStatus() == 3) {
					//Dont store
				}
				else{
					if (allFaxinfoList.get(k).getNumber() != null && !"".equals(allFaxinfoList.get(k).getNumber())) {
						numberfaxinfoList.add(allFaxinfoList.get(k));
					}
				}
			}
			setAcacheListDates_FAX(numberfaxinfoList);
		}
		// The order matters. initView fills the header from the saved preference,
		// RunOnResumeMethods loads the record and its paths, the block below overrides the country
		// with the record's, and showData runs last so credits are priced with the final country
		// index.
		initView();
		RunOnResumeMethods();
		// A stored country index string wins. Otherwise the dialing code in the title is mapped
		// back to an array index.
		if (faxInfoDao!=null) {
			if (faxInfoDao.getCountryIndex()!=null&&!faxInfoDao.getCountryIndex().equals("")) {
				defualtCurrenyIndex=Integer.valueOf(faxInfoDao.getCountryIndex());
			}else {
				// "1" is pinned to index 0 (United States) and "7" to 32 (Russian Federation). The
				// scan below keeps the last match, so without these cases it would pick Canada (1)
				// or Kazakhstan (48).
				if ("1".equals(faxNumber_title)) {
					defualtCurrenyIndex=0;
				}else if ("7".equals(faxNumber_title)) {
					defualtCurrenyIndex=32;
				}else {
					// For example, title "44" matches index 2 (United Kingdom). If nothing
					// matches, the index loaded from preferences in initView is kept.
					int defualtCurrenyIndex1=-1;
					for (int i = 0; i < number11.length; i++) {
						if (number11[i].equals(faxNumber_title)) {
							defualtCurrenyIndex1=i;
						}
					}
					if (defualtCurrenyIndex1!=-1) {
						defualtCurrenyIndex=defualtCurrenyIndex1;
					}
				}
			}
			country_code_textview.setText("+"+number11[defualtCurrenyIndex]);
			sendto_countrynumber_textview.setText(country11[defualtCurrenyIndex]);
			sendto_country_image.setImageResource(imagedata[defualtCurrenyIndex]);
			editText_Number.setText(faxNumber);
			editText_Number.setSelection(editText_Number.getText().toString().length());//EditText光标移到最后
			sendto_recipient_edittext.setText(faxRecipient);
			// A record with a nonzero cover page id already has its cover among the files, so the
			// add-cover row is hidden.
			if(faxInfoDao.getCoverpageID()!=null&&faxInfoDao.getCoverpageID()!=0){
				sendto_addcoverpage_linearlayout.setVisibility(View.GONE);
			}
		}
		// Fills the file list, page total and credit label from mapp.filePathList.
		if(!isJInruThreadImage){
			showData();
		}
		// When the stored account state is 2, an interstitial is shown on entry; the same
		// preference, read with a default of 1, gates sending in the gosendto handler.
		if (preferences.getInt("currnetuser_isable", 1)==2) {
			AdsUtils.showInterstitial(mActivity, 5);
		}
	}

	private void initView() {
		// The banner that links to notification settings starts hidden; onResume shows it on
		// Android O and later when the app's notification channel is blocked.
		enablecloudservice_relativelayout=(RelativeLayout)findViewById(R.id.enablecloudservice_relativelayout);
		enablecloudservice_button=(Button)findViewById(R.id.enablecloudservice_button);
		enablecloudservice_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system settings page for one notification channel of this package, so
				// the user can turn it back on.
				Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
				intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
				intent.putExtra("android.provider.extra.CHANNEL_ID", "SimpleScannerpro");
				startActivity(intent);
			}
		});
		enablecloudservice_relativelayout.setVisibility(View.GONE);
		registerandsignin_linearlayout=(LinearLayout)findViewById(R.id.registerandsignin_linearlayout);
		registerandsignin_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapp.setLogin_index(0);
				Intent intent = new Intent(mActivity, LoginActivity.class);
				// 开启一个新的Activity
				mActivity.startActivity(intent);
			}
		});
		sendto_country_image=(ImageView)findViewById(R.id.sendto_country_image);
		country_code_textview=(TextView)findViewById(R.id.country_code_textview);
		sendto_getfreepage_linearlayout=(LinearLayout)findViewById(R.id.sendto_getfreepage_linearlayout);
		sendto_getfreepage_linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The free-credits row and the credits row both open the credits purchase screen
				// only for a signed-in Firebase user; otherwise a sign-in prompt dialog is shown.
				if (FireBaseUtils.getCuurentUser()==null) {
					Utils.showdengluDialogTip(mActivity, mActivity.getResources().getString(R.string.tips), mActivity.getResources().getString(R.string.tipszhuceanddengluaccount));
				}else {
					Intent intent=new Intent(Activity_Sendto.this,Activity_IapCredits.class);
					startActivity(intent);
				}
			}
		});
		editText_Number=(EditText)findViewById(R.id.sendto_number_edittext);
		// While the country code is +1, the typed number is reformatted on every change. Spaces,
		// parentheses and hyphens are stripped and the digits regrouped: up to 3 digits stay as
		// they are, 4 to 6 become "(415) 55", 7 to 10 become "(415) 555-1234", and 11 or more are
		// left as plain digits.
		editText_Number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String CountryMobileNumber = s.toString();
				String Mobile = CountryMobileNumber.replace(" ", "");
				if (country_code_textview.getText().toString().equals("+1")) {
					String Mobilenumber = Mobile.replace("(", "").replace(")", "").replace("-", "");
					int textlength = Mobilenumber.length();
					StringBuilder sb = new StringBuilder();
					if (textlength <= 3) {
						sb.append(Mobilenumber);
					}
					else if (textlength < 4) {
						sb.append("(");
						sb.append(Mobilenumber.substring(0, textlength));
						sb.append(") ");
					}
					else if (textlength < 7) {
						sb.append("(");
						sb.append(Mobilenumber.substring(0, 3));
						sb.append(") ");
						sb.append(Mobilenumber.substring(3, textlength));
					}
					else if (textlength < 11) {
						sb.append("(");
						sb.append(Mobilenumber.substring(0, 3));
						sb.append(") ");
						sb.append(Mobilenumber.substring(3, 6));
						sb.append("-");
						sb.append(Mobilenumber.substring(6, textlength));
					}
					else {
						sb.append(Mobilenumber);
					}
					// setText is called only when the formatted text differs from the text typed.
					// Because setText fires onTextChanged again, the second pass sees identical
					// text and stops, which prevents endless recursion.
					if (sb.length() != 0 && !sb.toString().equals(CountryMobileNumber)) {
						if (editText_Number != null) { editText_Number.setText(sb); }
					}
					// Moves the cursor to the end of the reformatted text so typing continues
					// after the last digit.
					int position = sb.toString().length();
					if (textlength != 0) {
						if (editText_Number != null) {
							editText_Number.setSelection(position);
						}
					}
				}
				else {
					int textlength = Mobile.length();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sendto_history_imageview=(ImageView)findViewById(R.id.sendto_history_imageview);
		sendto_history_imageview.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
    			// Reloads the history from the cache each time; with no cache entry or an empty
    			// list, a toast is shown instead of the dialog.
    			faxInfoDaoArrayList11.clear();
    			if (getAcacheListDatas_FAX() != null) {
    				faxInfoDaoArrayList11 = getAcacheListDatas_FAX();
    			}
    			if (faxInfoDaoArrayList11.size()>0) {
					showNumberHistoryDialog();
				}else {
					Toast.makeText(mActivity, "No fax number record!", Toast.LENGTH_SHORT).show();
				}
            }
        });
		sendto_recipient_edittext=(EditText)findViewById(R.id.sendto_recipient_edittext);
		// Restores the last picked country before the header is filled further down in this
		// method.
		defualtCurrenyIndex=preferences.getInt("new_defualtCurrenyIndex", 0);
		sendto_addcoverpage_linearlayout=(LinearLayout)findViewById(R.id.sendto_addcoverpage_linearlayout);
		sendto_addcoverpage_linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current page total and trimmed recipient are handed to the cover page screen
				// through the application object; when this activity resumes, onResume picks up
				// the cover from mapp.getCoverPageDao().
				Intent mIntent=new Intent(mActivity, Activity_AddCoverPage.class);
				mapp.setTotalpage(totalpage);
				mapp.setRecipient(sendto_recipient_edittext.getText().toString().trim());
				startActivity(mIntent);
			}
		});
		sendto_credits_linearlayout=(LinearLayout)findViewById(R.id.sendto_credits_linearlayout);
		sendto_credits_textview=(TextView)findViewById(R.id.sendto_credits_textview);
		sendto_credits_linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FireBaseUtils.getCuurentUser()==null) {
					Utils.showdengluDialogTip(mActivity, mActivity.getResources().getString(R.string.tips), mActivity.getResources().getString(R.string.tipszhuceanddengluaccount));
				}else {
					Intent intent=new Intent(Activity_Sendto.this,Activity_IapCredits.class);
					startActivity(intent);
				}
			}
		});
		sendtoback=(ImageView)findViewById(R.id.sendtoback);
		gosendto=(ImageView)findViewById(R.id.gosendto);
		sendtoback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toolbar back arrow saves the same way the hardware back key does.
				backMonth();
			}
		});
		gosendto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.closeKeyBoard(mActivity, editText_Number);
				// Any row marked missing (file absent, empty, or a PDF with no readable pages)
				// blocks sending.
				boolean isdisappearfiles=false;
				for (int i = 0; i < filelist.size(); i++) {
					if (!filelist.get(i).getIsExsit()) {
						isdisappearfiles=true;
					}
				}
				// The stored account state defaults to 1. Any other value skips every send check
				// and instead runs the else branch at the end.
				if(preferences.getInt("currnetuser_isable", 1)==1){
					if (FireBaseUtils.getCuurentUser()==null) {
						Utils.showdengluDialogTip(mActivity, mActivity.getResources().getString(R.string.tips), mActivity.getResources().getString(R.string.tipszhuceanddengluaccount));
						return;
					}
					// Checks run in this order: signed-in user, network, non-empty number, all
					// files present, at least one page, enough credits, and fewer than 5 faxes
					// counted in "sendingfax_count". Only when all pass does start_sendFax run.
					if (Utils.isConnectedInternet(mActivity)) {//网络状态
						String faxnumber=editText_Number.getText().toString().trim();
						boolean isnumbernormal=true;
						if (faxnumber!=null&&!"".equals(faxnumber)) {
							isnumbernormal=true;
						}else {
							isnumbernormal=false;
						}
						if (!isdisappearfiles) {
							if (isnumbernormal) {
								if (totalpage>0) {
									// For example, 3 pages to index 2 (United Kingdom) need 3 × 15
									// = 45 credits; with 40 stored, the purchase dialog is shown
									// instead.
									if (preferences.getInt("currnetCredits_page", 0)>=totalCredits) {
										if (preferences.getInt("sendingfax_count", 0)<5) {
											start_sendFax();
										}else {
											Toast.makeText(context,
													context.getResources().getString(R.string.therearecurrently),
													Toast.LENGTH_LONG).show();
										}
									}else {
										Utils.showpurchaseDialogTip(mActivity, mActivity.getResources().getString(R.string.tips),
												mActivity.getResources().getString(R.string.yourcurrentcreditsnotenough));
									}
								}else {
									Toast.makeText(context,
											context.getResources().getString(R.string.noimagenopdf),
											Toast.LENGTH_LONG).show();
								}
							}else {
								Toast.makeText(context,
										context.getResources().getString(R.string.numberiserror),
										Toast.LENGTH_LONG).show();
							}
						}else {
							Toast.makeText(context,
									context.getResources().getString(R.string.somefilesdonotexist),
									Toast.LENGTH_LONG).show();
						}
					}else {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
					}
				}else {
					// For an account state other than 1: calls the Utils helper, writes 2 to the
					// user's enable node in Firebase, shows an account-data toast and an
					// interstitial.
					Utils.sdCard_download_text_exsit(mActivity, mapp, preferences);
					FireBaseUtils.getUser_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.accountdataerror), Toast.LENGTH_SHORT).show();
					AdsUtils.showInterstitial(mActivity, 5);
				}
			}
		});
		sendto_countrynumber_textview=(TextView)findViewById(R.id.sendto_countrynumber_textview);
		// The header is filled from the unsorted arrays using defualtCurrenyIndex as restored from
		// preferences above.
		sendto_countrynumber_textview.setText(country11[defualtCurrenyIndex]);
		country_code_textview.setText("+"+number11[defualtCurrenyIndex]);
		sendto_country_image.setImageResource(imagedata[defualtCurrenyIndex]);
		sendto_countrynumber_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNameFormat1();
			}
		});
		sendto_filelist_listview=(ListViewForScrollView)findViewById(R.id.sendto_filelist_listview);
		sendto_totalpage=(TextView)findViewById(R.id.sendto_totalpage);
		sendto_totalcredits=(TextView)findViewById(R.id.sendto_totalcredits);
		// A long press offers a single Delete item; choosing it opens a confirmation dialog that
		// does the actual removal.
		sendto_filelist_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				Dialog dialog=new AlertDialog.Builder(mActivity).
						setItems(new String[]{mActivity.getResources().getString(R.string.delete)},
								new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
								switch (which) {
								case 0:
									dialogInterface.dismiss();
									deleteFileorDocument(mActivity, mActivity.getResources().getString(R.string.areyousureyouwanttodeletefile), position);
									break;
								}
							}
						}).
						create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				return true;
			}
		});
		sendto_filelist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows marked as present open. The path is upper-cased and searched for
				// ".JPG", ".PNG" or ".PDF" anywhere in it, and images open in ShowImage_Activity.
				if (filelist.get(position).getIsExsit()) {
					String path=filelist.get(position).getPath();
					if (path.toUpperCase().contains(".JPG")||path.toUpperCase().contains(".PNG")) {
						editor.putInt("ShowImage_Activity", 1);
						editor.commit();
						Intent mintent = new Intent(Activity_Sendto.this, ShowImage_Activity.class);
						mintent.putExtra("IMAGEPATH", path);
						startActivity(mintent);
					}else if (path.toUpperCase().contains(".PDF")) {
						Intent intent2 = new Intent(Intent.ACTION_VIEW);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri uri = FileProvider.getUriForFile(context,
									getPackageName()+".fileprovider", new File(path));
							intent2.setDataAndType(uri, "application/pdf");
							intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						} else {
							intent2.setDataAndType(Uri.fromFile(new File(path)),
									"application/pdf");
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						startActivityForResult(Intent.createChooser(intent2,"Open in"), 3);
					}
				}else {
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.filenotexist), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * dialog显示历史发送的传真number，recipient
	 */
	private Dialog mDialog;
    /**
     * Any history dialog already showing is dismissed before the new one is built, so only one is
     * open at a time; the adapter is bound to the freshly reloaded cache list.
     */
    private void showNumberHistoryDialog() {

		faxInfoDaoArrayList11.clear();
		if (getAcacheListDatas_FAX() != null) {
			faxInfoDaoArrayList11 = getAcacheListDatas_FAX();
		}
		View mDialogView = getLayoutInflater().inflate(R.layout.list_listview, null);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
        numberHistory_Listview = (ListView) mDialogView.findViewById(R.id.main_list);
		historyAdapter = new NumberAdapter(faxInfoDaoArrayList11);
        numberHistory_Listview.setAdapter(historyAdapter);
		// Picking an entry restores its country using the same rules as onCreate: the stored index
		// first, then "1" to 0, "7" to 32, otherwise a scan of number11. It then restores the
		// number, with the cursor at the end, and the recipient.
		numberHistory_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (faxInfoDaoArrayList11.get(position)!=null) {
					if (faxInfoDaoArrayList11.get(position).getCountryIndex()!=null
							&&!faxInfoDaoArrayList11.get(position).getCountryIndex().equals("")) {
						defualtCurrenyIndex=Integer.valueOf(faxInfoDaoArrayList11.get(position).getCountryIndex());
					}else {
						if ("1".equals(faxInfoDaoArrayList11.get(position).getTittle())) {
							defualtCurrenyIndex=0;
						}else if ("7".equals(faxInfoDaoArrayList11.get(position).getTittle())) {
							defualtCurrenyIndex=32;
						}else {
							int defualtCurrenyIndex1=-1;
							for (int j = 0; j < number11.length; j++) {
								if (number11[j].equals(faxInfoDaoArrayList11.get(position).getTittle())) {
									defualtCurrenyIndex1=j;
								}
							}
							if (defualtCurrenyIndex1!=-1) {
								defualtCurrenyIndex=defualtCurrenyIndex1;
							}
						}
					}
					sendto_countrynumber_textview.setText(country11[defualtCurrenyIndex]);
					country_code_textview.setText("+"+number11[defualtCurrenyIndex]);
					sendto_country_image.setImageResource(imagedata[defualtCurrenyIndex]);
					editText_Number.setText(faxInfoDaoArrayList11.get(position).getNumber());
					editText_Number.setSelection(editText_Number.getText().toString().length());//EditText光标移到最后
					sendto_recipient_edittext.setText(faxInfoDaoArrayList11.get(position).getRecipient());//收件人
				}
			}
		});
		mDialog = null;
		mDialog = new AlertDialog.Builder(context)
				.setTitle(getString(R.string.history))
				.setView(mDialogView)
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.create();
		mDialog.show();
    }
	/**
	 * Rebuilds filelist and the totals from mapp.filePathList, binds a new adapter, and writes the
	 * labels; a total of 0 or 1 uses the singular "page" string.
	 */
	private void showData() {
		getfileList();
		adapter = new ListAdapter(filelist);
		sendto_filelist_listview.setAdapter(adapter);
        if (totalpage<=1) {
			sendto_totalpage.setText(context.getResources().getString(R.string.total)+" "+totalpage+" "+context.getResources().getString(R.string.page));
		}else {
			sendto_totalpage.setText(context.getResources().getString(R.string.total)+" "+totalpage+" "+context.getResources().getString(R.string.pages));
		}
        sendto_totalcredits.setText(context.getResources().getString(R.string.need)+" "+totalCredits+" "+context.getResources().getString(R.string.credits));
        // This color rule is shared with setPages, the country picker and handler message 103: the
        // label is dragclick when the stored balance covers totalCredits and red otherwise.
        if (preferences.getInt("currnetCredits_page", 0)>=totalCredits) {
            sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
        }else {
            sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
        }
	}
	/**
	 * Adapter over filelist. Rows are numbered from 1, show a PDF or JPG icon from the ispdf flag,
	 * and turn red when the file is marked missing.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<FileIterm> list;
		public ListAdapter(ArrayList<FileIterm> list) {
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public FileIterm getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		private class ViewHolder
		{
			ImageView filelist_type;
			TextView filelist_position,filelist_name,filelist_pages;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row
			// is inflated and tagged.
			if(convertView==null||convertView.getTag()==null){
				holder=new ViewHolder();
				convertView= LayoutInflater.from(context).inflate(R.layout.filelist_item, null);
				holder.filelist_type=(ImageView)convertView.findViewById(R.id.filelist_type);
				holder.filelist_position=(TextView)convertView.findViewById(R.id.filelist_position);
				holder.filelist_name=(TextView)convertView.findViewById(R.id.filelist_name);
				holder.filelist_pages=(TextView)convertView.findViewById(R.id.filelist_pages);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.filelist_position.setText(position+1+".");
			FileIterm item=getItem(position);
			if (item.isIspdf()) {
				holder.filelist_type.setImageResource(R.drawable.dialog_share_pdf);
			}else {
				holder.filelist_type.setImageResource(R.drawable.dialog_share_jpg);
			}
			holder.filelist_name.setText(item.getName());
			if (Integer.valueOf(item.getPages())<=1) {
				holder.filelist_pages.setText(item.getPages()+" "+Activity_Sendto.this.context.getResources().getString(R.string.page));
			}else {
				holder.filelist_pages.setText(item.getPages()+" "+Activity_Sendto.this.context.getResources().getString(R.string.pages));
			}
			if (item.getIsExsit()) {
				holder.filelist_position.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
				holder.filelist_name.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
				holder.filelist_pages.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
			}else {
				holder.filelist_position.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
				holder.filelist_name.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
				holder.filelist_pages.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
			}
			return convertView;
		}
	}
	/**
	 * Sorts newest first by comparing the parsed dates in milliseconds in reverse, e.g. a record
	 * from the 5th comes before one from the 3rd.
	 */
	private void sortDate(ArrayList<FaxInfoDao> faxlist) {
        Collections.sort(faxlist, new Comparator<FaxInfoDao>() {
            @Override
            public int compare(FaxInfoDao arg0, FaxInfoDao arg1) {
                long l1=Utils.getStringToDate_new231(arg0.getDate()).getTime();
                long l2=Utils.getStringToDate_new231(arg1.getDate()).getTime();
                Long a1=new Long(l1);
                Long a2=new Long(l2);
                return a2.compareTo(a1);
            }
        });
    }
	/**
	 * Replaces the whole number-history cache entry with the given list as JSON.
	 */
	private void setAcacheListDates_FAX(ArrayList<FaxInfoDao> faxlist) {
		mCache.remove("FAXINFODAOARRAY_LIST");
		mCache.put("FAXINFODAOARRAY_LIST", GsonUtil.getGson().toJson(faxlist));
	}

	/**
	 * On OK, chooses how to delete the row at position. Mode 1 removes only that file; mode 2 also
	 * removes entry 0, the cover page. A cover counts as present when coverPageDao was set in this
	 * session, or when the loaded record has a nonzero cover id. Deleting position 0 removes just
	 * that entry; deleting any other position while a cover is present also removes the cover.
	 */
	private void deleteFileorDocument(final Activity activity, String content, final int position) {
		Dialog alertDialog = new AlertDialog.Builder(activity)
				.setMessage(content)
				.setPositiveButton(activity.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (faxInfoDao==null) {
									if (coverPageDao==null) {
										deleteFile(1,position);
									}else {
										// With a cover added in this session, its database row is
										// deleted whichever file is removed.
										deleteCoverPageData(coverPageDao.getUuid());
										if (position==0) {
											deleteFile(1,position);
										}else{
											deleteFile(2,position);
										}
									}
								}else {
									if (coverPageDao==null) {
										if (faxInfoDao.getCoverpageID()==null||faxInfoDao.getCoverpageID()==0) {
											deleteFile(1,position);
										}else {
											if (position==0) {
												deleteFile(1,position);
											}else{
												deleteFile(2,position);
												// For a loaded record, the cover row is deleted from
												// the database only when a file other than the cover
												// itself is removed.
												deleteCoverPageData(faxInfoDao.getCoverpageID());
											}
										}
									}else {
										deleteCoverPageData(coverPageDao.getUuid());
										if (position==0) {
											deleteFile(1,position);
										}else{
											deleteFile(2,position);
										}
									}
									// After any deletion on a loaded record, its cover id is
									// cleared on the in-memory object; the database sees this when
									// backMonth or sendfax writes the record.
									faxInfoDao.setCoverpageID(null);
								}
							}
						})
				.setNegativeButton(activity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
		alertDialog.show();
	}
	/**
	 * 删除封面
	 * @param uuid
	 */
	private void deleteCoverPageData(int uuid) {
		for (int k = 0; k < allCoverPageList.size(); k++) {
			if (allCoverPageList.get(k).getUuid()==uuid) {
				mapp.getDateBaseUtil_fax().deleteCoverPageData(allCoverPageList.get(k));
			}
		}
	}

    /**
     * Removes the path of the tapped row from mapp.filePathList. The file on disk is deleted only
     * when it ends in JPG or PNG, so PDFs stay on disk. The list and totals are then rebuilt,
     * coverPageDao is cleared and the add-cover row is shown again. Mode 2 also removes the cover
     * at index 0.
     */
    private void deleteFile(int Data,int position) {
        if (Data==1) {
            for (int j = 0; j < mapp.filePathList.size(); j++) {
                if (filelist.get(position).getPath().equals(mapp.filePathList.get(j))) {
                    // Only the last three characters are compared, upper-cased; "scan.jpg" gives
                    // "JPG", while "scan.jpeg" gives "PEG" and does not count as an image here.
                    String checkjpg=mapp.filePathList.get(j).substring(mapp.filePathList.get(j).length()-3,mapp.filePathList.get(j).length());
                    if ("JPG".equals(checkjpg.toUpperCase())||"PNG".equals(checkjpg.toUpperCase())) {
                        File file = new File(mapp.filePathList.get(j));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    mapp.filePathList.remove(j);
                }
            }
            getfileList();
            adapter.notifyDataSetChanged();
            setPages();
            coverPageDao=null;
            sendto_addcoverpage_linearlayout.setVisibility(View.VISIBLE);
        }else if (Data==2) {
            for (int j = 0; j < mapp.filePathList.size(); j++) {
                if (filelist.get(position).getPath().equals(mapp.filePathList.get(j))) {
                    String checkjpg=mapp.filePathList.get(j).substring(mapp.filePathList.get(j).length()-3,mapp.filePathList.get(j).length());
                    if ("JPG".equals(checkjpg.toUpperCase())||"PNG".equals(checkjpg.toUpperCase())) {
                        File file = new File(mapp.filePathList.get(j));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    mapp.filePathList.remove(j);
                }
            }
            // 同时删除位于第一位的封面
            String checkjpg=mapp.filePathList.get(0).substring(mapp.filePathList.get(0).length()-3,mapp.filePathList.get(0).length());
            if ("JPG".equals(checkjpg.toUpperCase())||"PNG".equals(checkjpg.toUpperCase())) {
                File file = new File(mapp.filePathList.get(0));
                if (file.exists()) {
                    file.delete();
                }
            }
            mapp.filePathList.remove(0);
            getfileList();
            adapter.notifyDataSetChanged();
            setPages();
            coverPageDao=null;
            sendto_addcoverpage_linearlayout.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches every Firebase listener added in onResume so no callbacks arrive while paused;
		// onResume attaches them again.
		firebaseListeners.removeAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Saves the screen before leaving. With no loaded record and at least one file, a new draft
	 * record with status 3 and faxid "0" is inserted. A loaded record is updated while
	 * filePathList is non-empty and deleted once it is empty. Either way, the activity returns to
	 * Activity_FaxMain and finishes.
	 */
	private void backMonth() {
		isSave_FaxDao_Data=true;
		mCache= ACache.get(this);
		if (faxInfoDao==null&&filelist.size()>0) {//点击返回存储faxinfo数据
			FaxInfoDao faxInfoDao1=new FaxInfoDao();
			faxInfoDao1.setDate(Utils.getDate_new231(new Date()));
			faxInfoDao1.setPages(totalpage);
			faxInfoDao1.setCost(totalCredits);
			faxInfoDao1.setRecipient(sendto_recipient_edittext.getText().toString());
			faxInfoDao1.setStatus(3);
			faxInfoDao1.setPath(faxFilePath);
			faxInfoDao1.setNumber(editText_Number.getText().toString().trim());
			faxInfoDao1.setTittle(number11[defualtCurrenyIndex]);
			faxInfoDao1.setFaxid("0");
			faxInfoDao1.setCountryIndex(""+defualtCurrenyIndex);
			// The record is filed under the folder id stored in preferences, defaulting to 0.
			faxInfoDao1.setFolderID(preferences.getInt("folder_uuid", 0));
			//存入封面id
			if (coverPageDao!=null) {
				faxInfoDao1.setCoverpageID(coverPageDao.getUuid());
			}
			mapp.getDateBaseUtil_fax().insertFaxInfoData(faxInfoDao1);
		}else if (faxInfoDao!=null) {
			if (mapp.filePathList.size()!=0) {
				faxInfoDao.setPages(totalpage);
				faxInfoDao.setPath(faxFilePath);
				faxInfoDao.setCost(totalCredits);
				faxInfoDao.setNumber(editText_Number.getText().toString().trim());
				faxInfoDao.setTittle(number11[defualtCurrenyIndex]);
				faxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
				faxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
				faxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
				//存入封面id
				if (coverPageDao!=null) {
					faxInfoDao.setCoverpageID(coverPageDao.getUuid());
				}
				mapp.getDateBaseUtil_fax().updateFaxInfoData(faxInfoDao);
			}else {
				mapp.getDateBaseUtil_fax().deleteFaxInfoData(faxInfoDao, mCache);
			}
		}
		Intent intent=new Intent(mActivity,Activity_FaxMain.class);
		// CLEAR_TOP returns to an existing Activity_FaxMain instance on the back stack, removing
		// the activities above it, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 读取传入的faxinfo数据及其文件路径
	 */
	private void RunOnResumeMethods() {
		// Called only from onCreate. When extras are present, filePathList is replaced by the
		// loaded record's paths, and its number, recipient and dialing code are copied into fields
		// for the header.
		Intent intent=getIntent();
		if (intent!=null) {
			isJInruThreadImage=false;
			Bundle mBundle=intent.getExtras();
			if (mBundle!=null) {
				mapp.filePathList.clear();
				faxInfoDao=(FaxInfoDao) mBundle.getSerializable("POSITION");
				faxNumber_title=faxInfoDao.getTittle();
				faxNumber=faxInfoDao.getNumber();
				faxRecipient=faxInfoDao.getRecipient();
				String[] path = faxInfoDao.getPath().split("[*]");
				if (path.length>0) {
					for (int i = 0; i < path.length; i++) {
						if (!"".equals(path[i])) {
							mapp.filePathList.add(path[i]);
						}
					}
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O; a channel with IMPORTANCE_NONE is blocked,
        // so the banner and a toast ask the user to re-enable it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel("SimpleScannerpro");
            if (channel!=null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {//IMPORTANCE_NONE就是禁止通知
                enablecloudservice_relativelayout.setVisibility(View.VISIBLE);
                Toast.makeText(Activity_Sendto.this, getResources().getString(R.string.cloudserviceturnedoff),Toast.LENGTH_SHORT).show();
            } else {
                enablecloudservice_relativelayout.setVisibility(View.GONE);
            }
        }
		// Reloaded on every resume so deleteCoverPageData sees cover pages created on other
		// screens.
		allCoverPageList.clear();
		allCoverPageList.addAll(mapp.getDateBaseUtil_fax().getAllSenderCoverPage());
		// A cover handed over through the application object is inserted at index 0, the list and
		// totals are rebuilt, the add-cover row is hidden, and the handoff is cleared so the same
		// cover is not inserted again on the next resume.
		if (mapp.getCoverPageDao()!=null) {
			coverPageDao=mapp.getCoverPageDao();
			mapp.filePathList.add(0,coverPageDao.getCoverpage_path());
			getfileList();
			adapter.notifyDataSetChanged();
			setPages();
			sendto_addcoverpage_linearlayout.setVisibility(View.GONE);
			mapp.setCoverPageDao(null);
		}
        // Listeners are attached only for a signed-in user. They mirror credits, account state,
        // the free-credit flag and the email notification setting from Firebase into
        // SharedPreferences, where the send checks and labels read them.
        if (FireBaseUtils.getCuurentUser()!=null) {
            firebaseListeners.add(FireBaseUtils.getUserCredits_DatabaseReference().
                    child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    if (snapshot.getValue(Integer.class)!=null) {
                        int checkCredits = snapshot.getValue(Integer.class);//用户当前的点数
                        // The balance is posted as message 103 so the handler updates the credits
                        // label and the needed-credits color; it is also stored as
                        // "currnetCredits_page".
                        Message message=new Message();
                        message.what=103;
                        message.obj=checkCredits;
                        handler.sendMessage(message);
                        editor.putInt("currnetCredits_page", checkCredits);
                        editor.commit();
                    }
                }
                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.i("TAG", "Failed to read value.", error.toException());
                }
            });
            firebaseListeners.add(FireBaseUtils.getUser_enable_DatabaseReference().
                    child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    if (snapshot.getValue(Integer.class)!=null) {
                        int checkpaypalaccount = snapshot.getValue(Integer.class);//用户当前状态
                        editor.putInt("currnetuser_isable", checkpaypalaccount);
                        editor.commit();
                        // State 1 also resets "SDcard_download_text_isexis" to false and calls the
                        // Utils delete helper.
                        if (checkpaypalaccount==1) {
                            editor.putBoolean("SDcard_download_text_isexis", false);
                            editor.commit();
                            /*清除本地数据*/
                            Utils.delete_SDcard_download_text_isexis(mActivity, mapp, preferences);
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.i("TAG", "Failed to read value.", error.toException());
                }
            });
            firebaseListeners.add(FireBaseUtils.getUser_user_get_free_creits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot dataSnapshot) {
							if (dataSnapshot.getValue(Integer.class)!=null) {
								int value=dataSnapshot.getValue(Integer.class);
								editor.putInt("user_get_free_creits",value);
								editor.commit();
							}
						}

						@Override
						public void onCancelled(DatabaseError databaseError) {
							Log.i("TAG", "Failed to read value.", databaseError.toException());
						}
					});
            /**
             * 邮件提醒开关：1开启，2关闭，无数据时默认开启
             */
           firebaseListeners.add(FireBaseUtils.getUser_enable_mail_service_DatabaseReference().
                   child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
               @Override
               public void onDataChange(DataSnapshot snapshot) {
                   // This method is called once with the initial value and again
                   // whenever data at this location is updated.
                   if (snapshot.getValue(Integer.class)!=null) {
                       int checkuseremail = snapshot.getValue(Integer.class);
                       // 1 turns email notifications on and 2 off; any other number leaves the
                       // setting unchanged, and a missing value turns it on.
                       if (checkuseremail==1) {
                           editor.putBoolean("setting_EmailNotifications",true);
                           editor.commit();
                       }else if (checkuseremail==2) {
                           editor.putBoolean("setting_EmailNotifications",false);
                           editor.commit();
                       }
                   }else {
                       editor.putBoolean("setting_EmailNotifications",true);
                       editor.commit();
                   }
               }

               @Override
               public void onCancelled(DatabaseError error) {

               }
           });
        }
        // Shows the stored balance at once; the credits listener refreshes it when Firebase
        // reports a value.
        sendto_credits_textview.setText(preferences.getInt("currnetCredits_page", 0)+" "+context.getResources().getString(R.string.credits));

		if (preferences.getBoolean("isLogin", false)) {
			sendto_getfreepage_linearlayout.setVisibility(View.GONE);
		}
		// After a 2 second wait on a worker thread, the free-credits row is shown (98) only if the
		// offer was never marked shown and the free-credit flag is 0, and hidden (980) otherwise.
		// Views are changed through the handler on the main thread, and this result can override
		// the hide done just above for logged-in users.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!preferences.getBoolean("is_show_free15_credits", false)
						&&preferences.getInt("user_get_free_creits",0)==0) {
					Message message = new Message();
					message.what = 98;
					handler.sendMessage(message);
				}
				else {
					Message message = new Message();
					message.what = 980;
					handler.sendMessage(message);
				}
			}
		}).start();

        // When the Utils check returns true, the free credits are marked as taken in preferences
        // and, for a signed-in user, in Firebase.
        if (Utils.get_SDcard(mActivity, mapp, preferences)) {
			editor.putBoolean("is_show_free15_credits",true);
			editor.putInt("user_get_free_creits",1);
			editor.commit();
			if (FireBaseUtils.getCuurentUser() != null) {
				FireBaseUtils.getUser_user_get_free_creits_DatabaseReference()
						.child(FireBaseUtils.getCuurentUserUUID()).setValue(1);
			}
		}
		if (FireBaseUtils.getCuurentUser()==null) {
			registerandsignin_linearlayout.setVisibility(View.VISIBLE);
		}else {
			registerandsignin_linearlayout.setVisibility(View.GONE);
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 98:
					sendto_getfreepage_linearlayout.setVisibility(View.VISIBLE);
					break;
				case 980:
					sendto_getfreepage_linearlayout.setVisibility(View.GONE);
					break;
				case 99:
					hideProgressDialog();
					break;
				case 100:
					hideProgressDialog();
					Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 103:
					// obj carries the balance as a boxed Integer from the credits listener; the
					// cast unboxes it.
					sendto_credits_textview.setText((int)msg.obj+" "+context.getResources().getString(R.string.credits));
					if (preferences.getInt("currnetCredits_page", 0)>=totalCredits) {
						sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
					}else {
						sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
					}
					break;
				case 1000:
					hideProgressDialog();
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.unabletoconnecttotheserver), Toast.LENGTH_SHORT).show();
					break;
				case 77://data Display
                    hideProgressDialog();
                    showData();
                    break;
				case 78:
					hideProgressDialog();
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
					break;
			default:
				break;
			}
		}
	};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back saves and finishes through backMonth, and the key is still passed on to the
    	// superclass afterwards.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		backMonth();
    	}
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * 先获取发送所需的key和secret，再发送传真
	 */
	public void start_sendFax() {
		// The progress dialog stays up until a handler message hides it or the activity finishes.
		showProgressDialog("", mActivity.getResources().getString(R.string.sending)+"...");
		getPhaSendInfo();
	}

	//	获取传真发送所必需的key和secret
	private void getPhaSendInfo() {
		// POSTs the verification value, app type 8, the Firebase uid and the device id; the uid is
		// also kept in SPStaticUtils. On resultType 0 the returned secret and key are saved and
		// sendfax starts. Any other resultType goes to dealCode and then message 100 with the
		// server's error text, or 1000 when there is none. Unparseable JSON and a null body map to
		// 1000.
		String verificationValue = Utils.getGUID()+"_2topscanner";
		String fax_client_id = FireBaseUtils.getCuurentUserUUID();
		SPStaticUtils.put("currentuseruid", fax_client_id);
		PostRequest<String> postRequest = OkGo.<String>post(Url.getPHAKeyInfo)
				.headers(HttpUtils.httpHeaders())
				.params("database_verification_value", verificationValue)
				.params("appType", 8)
				.params("fax_client_id", fax_client_id)
				.params("device_id", DeviceUtils.getUniqueDeviceId());
		postRequest.execute(new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				// A transport failure on the main endpoint retries once on the spare endpoint,
				// which handles results the same way but reports its own transport failure as
				// message 1000.
				super.onError(response);
				/*备用接口调用*/
				getPhaSendInfo_spare();
			}

			@Override
			public void onSuccess(Response<String> response) {
				String body = response.body();
				try {
					// The TypeToken subclass captures the full generic type so Gson can fill
					// BaseInfoBean with PHAKeyInfoBean data instead of a raw map.
					Type type = new TypeToken<BaseInfoBean<PHAKeyInfoBean>>() {
					}.getType();
					BaseInfoBean<PHAKeyInfoBean> getinfo = new Gson().fromJson(body, type);
					if (getinfo != null && getinfo.getData() != null) {
						if (getinfo.getData().getResultType() == 0) {
							HttpUtils.savePhaxioInfo(getinfo.getData().getData_s(), getinfo.getData().getData_k());
							sendfax();
						}else {
							dealCode(getinfo.getData().getResultType());
							if (getinfo != null && getinfo.getData() != null && !StringUtils.isEmpty(getinfo.getData().getErrorMessage())) {
								Message message = new Message();
								message.what = 100;
								message.obj = getinfo.getData().getErrorMessage();
								handler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = 1000;
								handler.sendMessage(message);
							}
						}
					} else {
						Message message = new Message();
						message.what = 1000;
						handler.sendMessage(message);
					}
				} catch (Exception jsonException) {
					Message message = new Message();
					message.what = 1000;
					handler.sendMessage(message);
				}
			}
		});
	}

	//依据错误code来处理
	private void dealCode(int resultType) {
		// Only API_ERROR_CODE_1 has an effect here: it calls the Utils helper, sets the account
		// state to 2 in Firebase (when signed in) and in preferences, and shows an interstitial.
		// That state makes the next send attempt take the disabled branch.
		if (resultType==Url.API_ERROR_CODE_1) {
			Utils.sdCard_download_text_exsit(mActivity, mapp, preferences);
			if (FireBaseUtils.getCuurentUser()!=null) {
				FireBaseUtils.getUser_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
			}
			editor.putInt("currnetuser_isable", 2);
			editor.commit();
			AdsUtils.showInterstitial(mActivity, 5);
		}
	}

	/**
	 * Same request and result handling as getPhaSendInfo, sent to the spare URL.
	 */
	private void getPhaSendInfo_spare() {
		String verificationValue = Utils.getGUID()+"_2topscanner";
		String fax_client_id = FireBaseUtils.getCuurentUserUUID();
		SPStaticUtils.put("currentuseruid", fax_client_id);
		PostRequest<String> postRequest = OkGo.<String>post(Url.getSparePHAKeyInfo2)
				.headers(HttpUtils.httpHeaders())
				.params("database_verification_value", verificationValue)
				.params("appType", 8)
				.params("fax_client_id", fax_client_id)
				.params("device_id", DeviceUtils.getUniqueDeviceId());
		postRequest.execute(new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				Message message = new Message();
				message.what = 1000;
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(Response<String> response) {
				String body = response.body();
				try {
					Type type = new TypeToken<BaseInfoBean<PHAKeyInfoBean>>() {
					}.getType();
					BaseInfoBean<PHAKeyInfoBean> getinfo = new Gson().fromJson(body, type);
					if (getinfo != null && getinfo.getData() != null) {
						if (getinfo.getData().getResultType() == 0) {
							HttpUtils.savePhaxioInfo(getinfo.getData().getData_s(), getinfo.getData().getData_k());
							sendfax();
						}else {
							dealCode(getinfo.getData().getResultType());
							if (getinfo != null && getinfo.getData() != null && !StringUtils.isEmpty(getinfo.getData().getErrorMessage())) {
								Message message = new Message();
								message.what = 100;
								message.obj = getinfo.getData().getErrorMessage();
								handler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = 1000;
								handler.sendMessage(message);
							}
						}
					} else {
						Message message = new Message();
						message.what = 1000;
						handler.sendMessage(message);
					}
				} catch (Exception jsonException) {
					Message message = new Message();
					message.what = 1000;
					handler.sendMessage(message);
				}
			}
		});
	}

    public void sendfax() {
        // Runs on a worker thread because the fax API create call performs network I/O, which
        // Android forbids on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	if (faxInfoDao!=null) {
            		// When a loaded record already has a real fax id, its old receipt image, e.g.
            		// path_fax_receipt + "12345_44" + number + ".jpg", is deleted before sending
            		// again.
            		if (faxInfoDao.getFaxid()!=null&&!"".equals(faxInfoDao.getFaxid())&&!"0".equals(faxInfoDao.getFaxid())) {
            			File file1=new File(path_fax_receipt+faxInfoDao.getFaxid()+"_"+faxInfoDao.getTittle()+faxInfoDao.getNumber()+".jpg");
            			if (file1.exists()) {
            				file1.delete();
            			}
            			File file2=new File(path_fax_receipt+faxInfoDao.getFaxid()+"_"+faxInfoDao.getTittle()+faxInfoDao.getNumber()+".jpg");
            			if (file2.exists()) {
            				file2.delete();
            			}
                    }
            	}
                List<File> mfilelist=new ArrayList<File>();
                // With "setting_faxmachinepage" at its default "0", files are attached last to
                // first; any other value attaches them in list order. Paths whose file no longer
                // exists are left out.
                if ("0".equals(preferences.getString("setting_faxmachinepage", "0"))) {
                    for (int i = mapp.filePathList.size()-1; i >=0 ; i--) {
                        File file=new File(mapp.filePathList.get(i));
                        if (file.exists()) {
                            mfilelist.add(file);
                        }
                    }
                }else {
                    for (int i = 0; i <mapp.filePathList.size() ; i++) {
                        File file=new File(mapp.filePathList.get(i));
                        if (file.exists()) {
                            mfilelist.add(file);
                        }
                    }
                }
                List<String> numberlist=new ArrayList<String>();
                // The destination is "+" plus the dialing code of the chosen index plus
                // Utils.getRealNumber applied to the typed number.
                numberlist.add("+"+number11[defualtCurrenyIndex]+Utils.getRealNumber(editText_Number.getText().toString().trim()));
                int id=0;
                Map<String, Object> options = new HashMap<String, Object>();
                try {
                	options.put("to[]", numberlist);
                	options.put("file[]", mfilelist);
                    // An id of 0 means the API returned no fax id; the record is then stored with
                    // status 3 and faxid "0" instead of status 1 with the id.
                    id=HttpUtils.phaxioInfo().fax.create(options).getId();
					// With no loaded record, a new row is inserted; with a loaded record, that row
					// is updated. Either way the cover id is attached when a cover was added this
					// session, and the record is merged into the number-history cache.
					if (faxInfoDao==null&&filelist.size()>0) {
						FaxInfoDao faxInfoDao;
						if (id!=0) {
							faxInfoDao=new FaxInfoDao();
							faxInfoDao.setDate(Utils.getDate_new231(new Date()));
							faxInfoDao.setPages(totalpage);
							faxInfoDao.setCost(totalCredits);
							faxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
							faxInfoDao.setStatus(1);
							faxInfoDao.setPath(faxFilePath);
							faxInfoDao.setNumber(editText_Number.getText().toString().trim());
							faxInfoDao.setTittle(number11[defualtCurrenyIndex]);
							faxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
							faxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
							faxInfoDao.setFaxid(""+id);
						}else {
							faxInfoDao=new FaxInfoDao();
							faxInfoDao.setDate(Utils.getDate_new231(new Date()));
							faxInfoDao.setPages(totalpage);
							faxInfoDao.setCost(totalCredits);
							faxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
							faxInfoDao.setStatus(3);
							faxInfoDao.setPath(faxFilePath);
							faxInfoDao.setNumber(editText_Number.getText().toString().trim());
							faxInfoDao.setTittle(number11[defualtCurrenyIndex]);
							faxInfoDao.setFaxid("0");
							faxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
							faxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
						}
						//存入封面id
						if (coverPageDao!=null) {
							faxInfoDao.setCoverpageID(coverPageDao.getUuid());
						}
						mapp.getDateBaseUtil_fax().insertFaxInfoData(faxInfoDao);
						faxInfoDaoArrayList22.clear();
						faxInfoDaoArrayList22.add(faxInfoDao);
						setAcacheListDates_FAX1(faxInfoDaoArrayList22);
					}else if (faxInfoDao!=null){
						if (id!=0) {
							faxInfoDao.setStatus(1);
							faxInfoDao.setFaxid(""+id);
							faxInfoDao.setDate(Utils.getDate_new231(new Date()));
							faxInfoDao.setPages(totalpage);
							faxInfoDao.setCost(totalCredits);
							faxInfoDao.setPath(faxFilePath);
							faxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
							faxInfoDao.setNumber(editText_Number.getText().toString().trim());
							faxInfoDao.setTittle(number11[defualtCurrenyIndex]);
							faxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
							faxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
						}else {
							faxInfoDao.setStatus(3);
							faxInfoDao.setFaxid("0");
							faxInfoDao.setPath(faxFilePath);
							faxInfoDao.setDate(Utils.getDate_new231(new Date()));
							faxInfoDao.setPages(totalpage);
							faxInfoDao.setCost(totalCredits);
							faxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
							faxInfoDao.setNumber(editText_Number.getText().toString().trim());
							faxInfoDao.setTittle(number11[defualtCurrenyIndex]);
							faxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
							faxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
						}
						//存入封面id
						if (coverPageDao!=null) {
							faxInfoDao.setCoverpageID(coverPageDao.getUuid());
						}
						mapp.getDateBaseUtil_fax().updateFaxInfoData(faxInfoDao);
						faxInfoDaoArrayList22.clear();
						faxInfoDaoArrayList22.add(faxInfoDao);
						setAcacheListDates_FAX1(faxInfoDaoArrayList22);
					}
					// The fax id is reported to the backend only when it is nonzero.
					if(id!=0){
						sendFaxInfo(id+"");//向后台服务器提交传真id
					}
					// The cost is deducted from the stored balance, the new balance is written to
					// Firebase, and a history line is written; this runs whether or not id is
					// nonzero. For example, 45 credits spent from 100 leaves 55.
					editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0)-totalCredits);//扣除发送需要的点数
					editor.commit();
					FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getInt("currnetCredits_page", 0));//更新firebase中的数据
				 	FireBaseUtils.getUser_send_history_DatabaseReference()//发送历史保存到firebase
					  	.child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring1()+" Consume_1 ===="+totalCredits+" "+number11[defualtCurrenyIndex]+editText_Number.getText().toString().trim());
                    mapp.setIsSend_success(true);
                    Utils.uploadHistory(4, -totalCredits,
                            preferences.getInt("currnetCredits_page", 0),null,""+id);
                    Intent intent1=new Intent(mActivity,Activity_FaxMain.class);
		    		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(intent1);
		    		 finish();
                } catch (ApiConnectionException apiException) {
                	apiException.printStackTrace();
                    Message message = new Message();
                    message.what = 100;
                    message.obj = mActivity.getResources().getString(R.string.apiconnectlinktimedout);
                    handler.sendMessage(message);
                } catch (Exception e) {
                	e.printStackTrace();
                   Message message = new Message();
                   message.what = 100;
                   message.obj = e.getMessage();
                   handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Reports a sent fax to the backend with the device token, page count and price; responses and
     * errors are only logged.
     */
    private void sendFaxInfo(final String id) {
		String email=null;
    	if (FireBaseUtils.getCuurentUser()!=null) {
			email=FireBaseUtils.getCuurentUserEmail();
		}
		String th=SPStaticUtils.getString("EQUIPMENT_TOKEN");
    	// The email is sent only for a signed-in user whose "setting_EmailNotifications" is true;
    	// this read defaults to false, while the Firebase listener stores true when the server has
    	// no value.
    	if (preferences.getBoolean("setting_EmailNotifications", false)) {
		}else {
			email=null;
		}
		Log.i("TAG", "==========email==="+email);
		GetRequest<String> postRequest = OkGo.<String>get(Url.sendFax)
				.headers(HttpUtils.httpHeaders())
				.params("id", id)
				.params("device_token", th)
				.params("device_type", 2)
				.params("user_email", email)
				.params("localNumPage", totalpage)
				.params("localPrice", totalCredits)
				.params("appType", 8);
		postRequest.execute(new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				LogUtils.e(response.body());
			}

			@Override
			public void onSuccess(Response<String> response) {
				LogUtils.d(response.body());
			}
		});
	}

    /**
     * Merges new records into the cached history. Each one is appended unless a cached entry has
     * the same number, title and recipient. For example, sending again to "+44 2071234567" for
     * "Ann" adds no second entry. A record with a null number, title or recipient is always
     * appended. With no cache yet, the given list becomes the cache.
     */
    private void setAcacheListDates_FAX1(ArrayList<FaxInfoDao> faxlist) {
        if (getAcacheListDatas_FAX()!=null) {
            ArrayList<FaxInfoDao> faxInfoDaoArrayList1=getAcacheListDatas_FAX();
            faxInfoDaoArrayList11.clear();
            faxInfoDaoArrayList11.addAll(faxInfoDaoArrayList1);
            for (int i = 0; i < faxlist.size(); i++) {
                boolean isDuplicate =false;
                for (int j = 0; j < faxInfoDaoArrayList1.size(); j++) {
                    if (faxlist.get(i).getNumber()!=null&&faxlist.get(i).getTittle()!=null&&faxlist.get(i).getRecipient()!=null) {
                        if (faxlist.get(i).getNumber().equals(faxInfoDaoArrayList1.get(j).getNumber())
                                &&faxlist.get(i).getTittle().equals(faxInfoDaoArrayList1.get(j).getTittle())
                                &&faxlist.get(i).getRecipient().equals(faxInfoDaoArrayList1.get(j).getRecipient())) {//重复数据
                            isDuplicate=true;
                        }
                    }
                }
                if (!isDuplicate ) {
                    faxInfoDaoArrayList11.add(faxlist.get(i));
                }
            }
            mCache.remove("FAXINFODAOARRAY_LIST");
            mCache.put("FAXINFODAOARRAY_LIST", GsonUtil.getGson().toJson(faxInfoDaoArrayList11));
        }else {
            mCache.remove("FAXINFODAOARRAY_LIST");
            mCache.put("FAXINFODAOARRAY_LIST", GsonUtil.getGson().toJson(faxlist));
        }
    }
    /**
     * Returns null when nothing is stored under the key; callers treat null as an empty history.
     */
    private ArrayList<FaxInfoDao> getAcacheListDatas_FAX() {
        JSONArray asJSONArray = mCache.getAsJSONArray("FAXINFODAOARRAY_LIST");
        if (asJSONArray == null) {
            return null;
        }
        Type type = new TypeToken<ArrayList<FaxInfoDao>>() {
        }.getType();
        ArrayList<FaxInfoDao> faxlist = GsonUtil.getGson().fromJson(asJSONArray.toString(), type);
        return faxlist;
    }
	private void remove_returnbuylistdata(Purchase purchase) {//去掉已退款数据
		if (getAcacheListPurchaseDatas()!=null) {
			ArrayList<Purchase> purchaseDaoArrayList=getAcacheListPurchaseDatas();
			for (int i = purchaseDaoArrayList.size(); i >=0; i--) {
				purchaseDaoArrayList.remove(purchase);
			}
			mCache.remove("PurchaseCredits_LIST");
			mCache.put("PurchaseCredits_LIST", GsonUtil.getGson().toJson(purchaseDaoArrayList));
		}
	}

	/**
	 * Reads the cached purchase list the same way as the fax history, returning null when nothing
	 * is stored.
	 */
	private ArrayList<Purchase> getAcacheListPurchaseDatas() {
		JSONArray asJSONArray = mCache.getAsJSONArray("PurchaseCredits_LIST");
		if (asJSONArray == null) {
			return null;
		}
		Type type = new TypeToken<ArrayList<Purchase>>() {
		}.getType();
		ArrayList<Purchase> purchaseArrayList = GsonUtil.getGson().fromJson(asJSONArray.toString(), type);
		return purchaseArrayList;
	}

	/**
	 * Country picker. Items matching the current index are marked selected and the list scrolls to
	 * the current one. A pick stores the original array index in preferences, updates the header
	 * and reprices pages: for example, 4 pages cost 40 credits to Canada but 60 to Japan.
	 */
	public void showNameFormat1() {
		View mDialogView1 = getLayoutInflater().inflate(R.layout.copy_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(mDialogView1).setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel(); //点击cancel按钮对话框取消
            }
        });
		final Dialog showdialog = builder.create();
		showdialog.setCanceledOnTouchOutside(true);
		showdialog.show();
		for (int i = 0; i < countrylist.size(); i++) {
			if (countrylist.get(i).getPosition() == defualtCurrenyIndex) {
				countrylist.get(i).setSelect(true);
			} else {
				countrylist.get(i).setSelect(false);
			}
		}
        ListView messageList = (ListView) mDialogView1.findViewById(R.id.copy_list);
		messageList.setAdapter(new SelectcountryAdapter(context, countrylist));
		// The picker list is sorted, so the array index is converted to its row in countrylist
		// before scrolling.
		messageList.setSelection(getList_index(defualtCurrenyIndex));
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showdialog.dismiss();
				defualtCurrenyIndex = (countrylist.get(position).getPosition());
				editor.putInt("new_defualtCurrenyIndex", countrylist.get(position).getPosition());//返回国家位置
				editor.commit();
                sendto_countrynumber_textview.setText(country11[defualtCurrenyIndex]);
				country_code_textview.setText("+"+number11[defualtCurrenyIndex]);
				sendto_country_image.setImageResource(imagedata[defualtCurrenyIndex]);
				//更新点数
				if (defualtCurrenyIndex==0||defualtCurrenyIndex==1) {
					totalCredits =totalpage*10;
				}else {
					totalCredits =totalpage*15;
				}
				sendto_totalcredits.setText(context.getResources().getString(R.string.need)+" "+totalCredits+" "+context.getResources().getString(R.string.credits));
				if (preferences.getInt("currnetCredits_page", 0)>=totalCredits) {
					sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
				}else {
					sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
				}
				// Away from +1, the number is replaced by Utils.getRealNumber of the typed text,
				// which removes formatting left by the +1 watcher, and the generic hint is used;
				// +1 gets its own hint.
				if (!country_code_textview.getText().toString().equals("+1")) {
					String faxnmuber=editText_Number.getText().toString().trim();
					String realnumber=Utils.getRealNumber(faxnmuber);
					editText_Number.setText(realnumber);
					if (!StringUtils.isEmpty(realnumber)) {
						editText_Number.setSelection(realnumber.length());
					}
					editText_Number.setHint(getString(R.string.faxnumber));
				}else {
					editText_Number.setHint(getString(R.string.fax_number_hint));
				}
			}
		});
	}
	/**
	 * Returns the last row whose stored position matches, or -1 when none does.
	 */
	private int getList_index(int position) {
		int index = -1;
		for (int i = 0; i < countrylist.size(); i++) {
			if (countrylist.get(i).getPosition() == position){
				index = i;
			}
		}
		return index;
	}

	private void sortA_z(ArrayList<CountryDao> mList) {
		Collections.sort(mList, new Comparator<CountryDao>() {
			@Override
			public int compare(CountryDao arg0, CountryDao arg1) {
				// String.compareTo orders case-sensitively by character code, which suits these
				// names since each starts with a capital letter.
				return arg0.getCountryName().compareTo(arg1.getCountryName());
			}
		});
	}
    /**
     * Rebuilds filelist, totalpage, faxFilePath, totalLength and totalCredits from
     * mapp.filePathList. A file counts as present only if it exists with size above 0. JPG/PNG
     * count as 1 page; anything else is read as a PDF, and 0 readable pages marks it missing. For
     * example, [cover.jpg, doc.pdf with 3 pages] gives 4 pages and 40 credits at index 0.
     */
    private void getfileList() {
        filelist.clear();
        totalpage=0;
        faxFilePath="";
        totalLength =0;
        if (mapp.filePathList.size()>0) {
            for (int i = 0; i < mapp.filePathList.size(); i++) {
                FileIterm iterm=new FileIterm();
                iterm.setPath(mapp.filePathList.get(i));
                File file=new File(mapp.filePathList.get(i));
				try {
					if (file.exists()&&Utils.getFileSize(file)>0) {
						iterm.setIsExsit(true);
					}else {
						iterm.setIsExsit(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					iterm.setIsExsit(false);
				}
				try {
					totalLength +=Utils.getFileSize(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
                faxFilePath=faxFilePath+mapp.filePathList.get(i)+"*";//需要发送的所有文件的路径
                // The type is taken from the last three characters, upper-cased, so "a.png" and
                // "a.PNG" both count as images.
                String checkjpg=mapp.filePathList.get(i).substring(mapp.filePathList.get(i).length()-3,mapp.filePathList.get(i).length());
                if ("JPG".equals(checkjpg.toUpperCase())||"PNG".equals(checkjpg.toUpperCase())) {
                    totalpage=totalpage+1;
                    iterm.setIspdf(false);
                    iterm.setPages(1);
                }else {
                    iterm.setIspdf(true);
                    int pages=getPdfPages(mapp.filePathList.get(i));
					if (pages==0) {
						iterm.setIsExsit(false);
						iterm.setPages(0);
					}else {
						if (pages==1) {
							totalpage=totalpage+1;
							iterm.setPages(pages);
						}else {
							totalpage=totalpage+pages;
							iterm.setPages(pages);
						}
					}
                }
                // The display name is the text after the last '/'; a path with no '/' gives
                // lastIndexOf -1 and so keeps the whole path.
                int lastindex=mapp.filePathList.get(i).lastIndexOf("/");
                iterm.setName(mapp.filePathList.get(i).substring(lastindex+1, mapp.filePathList.get(i).length()));
                filelist.add(iterm);
            }
        }
        if (defualtCurrenyIndex == 0 || defualtCurrenyIndex == 1) {
            totalCredits =totalpage*10;
        } else {
            totalCredits = totalpage * 15;
        }
    }
    /**
     * Refreshes the page and credit labels and reprices from the current totalpage without
     * rebuilding the list; callers run getfileList first.
     */
    private void setPages(){
		if (totalpage<=1) {
			sendto_totalpage.setText(context.getResources().getString(R.string.total)+" "+totalpage+" "+context.getResources().getString(R.string.page));
		}else {
			sendto_totalpage.setText(context.getResources().getString(R.string.total)+" "+totalpage+" "+context.getResources().getString(R.string.pages));
		}
		if (defualtCurrenyIndex==0||defualtCurrenyIndex==1) {
			totalCredits =totalpage*10;
		}else {
			totalCredits =totalpage*15;
		}

		sendto_totalcredits.setText(context.getResources().getString(R.string.need)+" "+totalCredits+" "+context.getResources().getString(R.string.credits));
		if (preferences.getInt("currnetCredits_page", 0)>=totalCredits) {
			sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
		}else {
			sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
		}
	}

    /**
     * Opens the PDF with iText's PdfReader and returns its page count. Only an IOException maps to
     * 0, which getfileList treats as a missing file; other exceptions reach the caller.
     */
    private int getPdfPages(String path) {// path是将要读取的pdf的路径
        try {
        PdfReader reader0 = new PdfReader(path);
        Document doc;
        try {
            doc = new Document(reader0.getPageSize(1));
        } finally {
            reader0.close();
        }
        doc.open();
            PdfReader reader1 = new PdfReader(path);
            try {
                int pages = reader1.getNumberOfPages();// 得到该pdf文挡的页数
                if (pages!=0) {
                    doc.close();
                }
                return pages;
            } finally {
                reader1.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
	/**
	 * Row model for one file in filelist. isExsit defaults to true until getfileList checks the
	 * file, and pages holds that file's share of the total.
	 */
	public class FileIterm {
        private String name;
        private int pages;
        private String path;
        private boolean ispdf = false;
        private String modifyTime;
        private boolean isExsit =true;
		public boolean getIsExsit() {
        	return isExsit;
        }
		public void setIsExsit(boolean isExsit) {
			this.isExsit = isExsit;
		}
		public boolean isIspdf() {
			return ispdf;
		}
		public void setIspdf(boolean ispdf) {
			this.ispdf = ispdf;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getModifyTime() {
			return modifyTime;
		}
		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}
		public void setPages(int pages) {
			this.pages = pages;
		}
		public int getPages() {
			return pages;
		}
	}
	/**
	 * The dialog is created once, indeterminate and not cancelable, and reused afterwards; nothing
	 * is shown while the activity is finishing.
	 */
	public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            if (mActivity.isFinishing()) {
                return;
            }
            progressDialog = ProgressDialog.show(mActivity, title, message, true,false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }
    /**
     * Does nothing while the activity is finishing, and only dismisses a dialog that is showing.
     */
    public void hideProgressDialog() {
    	if (mActivity.isFinishing()) {
    		return;
    	}
        if (progressDialog != null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

	/**
	 * Adapter over the cached history. Each row shows the recipient, or a placeholder when it is
	 * empty or null, and "+" + title + " " + number, e.g. "+44 2071234567".
	 */
	class NumberAdapter extends BaseAdapter {
		private ArrayList<FaxInfoDao>list;
		public NumberAdapter(ArrayList<FaxInfoDao> list) {
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public FaxInfoDao getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		private class ViewHolder
		{
			TextView numberhistory_name,numberhistory_number;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null||convertView.getTag()==null){
				holder=new ViewHolder();
				convertView= LayoutInflater.from(mActivity).inflate(R.layout.numberhistory_item, null);
				holder.numberhistory_name=(TextView)convertView.findViewById(R.id.numberhistory_name);
				holder.numberhistory_number=(TextView)convertView.findViewById(R.id.numberhistory_number);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			if (!"".equals(list.get(position).getRecipient())&&list.get(position).getRecipient()!=null) {
                holder.numberhistory_name.setText(list.get(position).getRecipient());
			}else {
				holder.numberhistory_name.setText(mActivity.getResources().getString(R.string.norecipient));
			}
            holder.numberhistory_number.setText("+"+list.get(position).getTittle()+" "+list.get(position).getNumber());
            return convertView;
		}
	}
}
