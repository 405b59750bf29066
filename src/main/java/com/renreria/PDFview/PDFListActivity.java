/*
 * Lists the PDF files found under external storage so the user can tick several and send them on
 * for batch processing. It can also import a zip of PDFs, or a single picked PDF. A background
 * thread walks the storage tree into pdfDaosList, sorts it by the saved sort choice and posts
 * message 0. The main thread then caches that list, copies it into the shown and searchable lists
 * and refreshes the adapter. On create, the list cached by the previous scan is shown at once, so
 * the first scan runs without a progress dialog when a cache exists. Zip imports are copied and
 * extracted on worker threads that report through the same Handler, and the extracted PDF paths go
 * to Activity_MoreProcess1.
 */
package com.renreria.PDFview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tools.Android11PermissionsUtils;
import com.obrevio.tools.FileOperator;
import com.obrevio.tools.SDCardScanner;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.FileToZip;
import com.welrodor.utils.ACache;
import com.welrodor.utils.GsonUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.gson.reflect.TypeToken;
import com.renreria.ActivityUtils.Activity_Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.ActivityUtils.Storage_path_name;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;

/**
 * Implements Handler.Callback so worker threads report back through mHandler, and acts as the
 * click listener for the title-bar icons registered in initView.
 */
public class PDFListActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Self reference used by the inner classes and passed to helpers as the Context.
     */
    private PDFListActivity mActivity;
    private RelativeLayout pdflist_notstorage_relativelayout;
    private RadioButton pdflist_notstorage_importpdf_button1, pdflist_notstorage_importpdf_button;
    private RelativeLayout pdflist_needstorage_relativelayout;

    private SwipeRefreshLayout swipeLayout;
    private ImageView pdflist_showpdf_backgroud_imageview;
    private TextView pdflist_title_textview;
    private ImageView pdflist_imagesearch, pdflist_back;
    private ImageView pdflist_sortby;
    private RelativeLayout pdflist_search_relative;
    private EditText pdflist_search_text;
    private ImageView pdflist_search_text_delete;
    private RadioButton pdflist_importpdf_button;
    private ListView pdf_title_listview;
    private RelativeLayout pdf_list_adslayout;
    /**
     * Raw scan results. The worker thread writes them while a scan runs, and the main thread reads
     * them only after message 0 arrives, which is why sortbymethod refuses to touch them during a
     * scan.
     */
    private ArrayList<PDFDao> pdfDaosList = new ArrayList<PDFDao>();
    private PDFBaseAdapter pdfDaoListAdapter;
    /**
     * Backs the list view: either the current search result or the full list, plus the single
     * native-ad row that loading_NativeAds inserts. Positions from list clicks index into this
     * list.
     */
    private ArrayList<PDFDao> adapter_pdfDaosList = new ArrayList<>();
    /**
     * The full set of scanned items that getResults filters from. It is filled from pdfDaosList
     * after message 0 has stripped ad rows, or from the cache written the same way.
     */
    private ArrayList<PDFDao> search_pdfDaosList = new ArrayList<>();
    /**
     * Set when a scan thread starts and cleared only by handler messages 0 and 1. A second scan
     * request or a re-sort is ignored until the current scan reports back.
     */
    private boolean isRunQuaryDataThrend = false;
    private ACache mCache;
    /**
     * True while the search bar is open; the text watcher filters only in this state.
     */
    private boolean isSearch = false;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MyApplication mapp;
    /**
     * True when onCreate found no cached list. Scans then show a progress dialog with a running
     * count and skip reading page counts. False means the cached list is already visible, so the
     * scan fills in page counts quietly.
     */
    private boolean is_show_process = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        // Holds the sort choice, the ad counter, the tip flag and folder paths; writes through
        // editor use commit, which saves synchronously.
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();

        // Tablets keep free rotation; every other screen size is locked to portrait.
        mapp = MyApplication.getApplication(mActivity);
        mapp.setPad(isPad());
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_pdflist);
        // The disk cache holds the list from the previous scan under PDFDAOARRAY_LIST.
        mCache = ACache.get(this);
        initView();
        // With a cached list, the shown and searchable lists are filled at once and the later scan
        // runs without a dialog. Each getAcacheListDatas call parses the cache again, so the two
        // lists hold separate copies of the items until the first scan's message 0 replaces them
        // with shared ones.
        if (getAcacheListDatas() != null) {
            is_show_process = false;
            adapter_pdfDaosList.clear();
            search_pdfDaosList.clear();
            adapter_pdfDaosList.addAll(getAcacheListDatas());
            search_pdfDaosList.addAll(getAcacheListDatas());
            UpdateData();
        } else {
            is_show_process = true;
        }

        if (!mapp.getIsBuyGoogleAds()) {
            // The counter is incremented before the check, so the first interstitial comes on the
            // fourth visit, when the count is 4, and then at 9, 14 and so on.
            editor.putLong("chaye_ads_inout_position2_pdflist", preferences.getLong("chaye_ads_inout_position2_pdflist", 0) + 1);
            editor.commit();
            if (preferences.getLong("chaye_ads_inout_position2_pdflist", 0) % 5 == 4) {    // show an interstitial on every fifth visit
                AdsUtils.showInterstitial(mActivity, 4);
            }
            AdsUtils.showAds(mActivity, pdf_list_adslayout, 9);
        }

        // Mirrors the layout choice in initView. When StorageUtils.isAndroid11 holds and the
        // preference read here is still -1, the scan runs without checking the all-files
        // permission. Otherwise a missing permission starts no scan here, and onResume starts one
        // once access comes back granted.
        if (StorageUtils.isAndroid11(mActivity)) {
            if (preferences.getInt("newUser_4.6.6_159", -1) == -1) {
                queryData();
            } else {
                // If mapp's is_exsit_MANAGE_EXTERNAL_STORAGE_xml flag is false, nothing scans;
                // initView shows the layout with only the two import buttons instead.
                if (mapp.is_exsit_MANAGE_EXTERNAL_STORAGE_xml) {
                    if (Android11PermissionsUtils.getAndroid11_allaccessfiles_permission()) {
                        queryData();
                    } else {
                        // Makes onResume recheck the permission when the user comes back from the
                        // request that initView made.
                        isrequest_succes = true;
                    }
                }
            }
        } else {
            // Other devices scan straight away.
            queryData();
        }
    }

    /**
     * Set while a storage-permission request is outstanding, by onCreate or onRefresh, and read in
     * onResume.
     */
    private boolean isrequest_succes = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared once access is granted; until then every resume repeats the check
        // and the toast. queryData ignores calls while a scan is running.
        if (isrequest_succes) {
            if (Android11PermissionsUtils.getAndroid11_allaccessfiles_permission()) {
                isrequest_succes = false;
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.allowaccess), Toast.LENGTH_SHORT).show();
                queryData();
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.accessdenied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True for the large and xlarge screen-size buckets, the values at or above
     * SCREENLAYOUT_SIZE_LARGE once the size bits are masked out.
     */
    private boolean isPad() {
        return (mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Worker-thread body shared by queryData and onrefresh_method. It rebuilds pdfDaosList from
     * the external storage root, sorts it with the saved choice (default 2, newest first) and
     * posts message 0. With no storage present it posts message 1 instead. Either message clears
     * isRunQuaryDataThrend on the main thread.
     */
    private Runnable queryAdapterData = new Runnable() {
        @Override
        public void run() {
            if (Utils.isExistSDCard()) {
                File file = StorageUtils.getEnvironment_external();
                // Cleared here on the worker rather than by the callers, so each scan starts from
                // an empty list.
                pdfDaosList.clear();
                filePath(file);
                // A sort index outside 1 to 4 leaves the list in directory-walk order.
                if (preferences.getInt("defulat_sort_index", 2) == 1) {
                    Collections.sort(pdfDaosList, comparator_datesort_descending);
                } else if (preferences.getInt("defulat_sort_index", 2) == 2) {
                    Collections.sort(pdfDaosList, comparator_datesort_ascending);
                } else if (preferences.getInt("defulat_sort_index", 2) == 3) {
                    Collections.sort(pdfDaosList, comparator_filesort_az);
                } else if (preferences.getInt("defulat_sort_index", 2) == 4) {
                    Collections.sort(pdfDaosList, comparator_filesort_za);
                }
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Starts one scan at a time; a call while a scan is running does nothing. The progress dialog
     * and count reset happen only when no cached list was shown, and message 0 or 1 closes the
     * dialog.
     */
    public void queryData() {
        if (!isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true;
            if (is_show_process) {
                pdf_count = 0;
                Utils.showProgressDialog(mActivity, "", mActivity.getResources().getString(R.string.processin) + "...");
            }
            new Thread(queryAdapterData).start();
        }
    }


    /**
     * Number of PDFs accepted so far in the current scan, sent with each message 1000 for the
     * progress text.
     */
    private int pdf_count = 0;

    /**
     * Byte length of the zip being extracted. unpdfzipfile sets it, and message 10 uses it as the
     * denominator of its percentage.
     */
    private long restore_file_length = 0;

    /**
     * Depth-first walk that appends one PDFDao for each file whose name ends in .pdf, in any
     * letter case. Null, missing or non-directory inputs add nothing, and a null listFiles result,
     * as for an unreadable folder, is skipped. It only appends, so the caller clears pdfDaosList
     * first.
     */
    public void filePath(File input_file) {
        if (null != input_file) {
            if (input_file.exists()) {
                if (input_file.isDirectory()) {
                    File[] fileList = input_file.listFiles();
                    File temp_file = null;
                    if (null != fileList) {
                        for (int k = 0; k < fileList.length; k++) {
                            temp_file = fileList[k];
                            if (null != temp_file) {
                                if (temp_file.isDirectory()) {
                                    filePath(temp_file);
                                } else {
                                    // A zero-length file gets error code 1, which the import
                                    // button later treats as unusable. A size lookup that throws
                                    // records 0KB with error code 1.
                                    if (temp_file.getName().toLowerCase().endsWith(".pdf")) {
                                        PDFDao pdfdao = new PDFDao();
                                        pdfdao.setName(temp_file.getName());
                                        try {
                                            pdfdao.setFilesize(Util.FormetFileSize(temp_file.length()));
                                            if (temp_file.length() == 0) {
                                                pdfdao.setErrorcode("1");
                                            } else {
                                                pdfdao.setErrorcode("0");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            pdfdao.setFilesize("0KB");
                                            pdfdao.setErrorcode("1");
                                        }
                                        pdfdao.setPath(temp_file.getAbsolutePath());
                                        pdfdao.setLastModificationTime(Utils.getDate33(new Date(temp_file.lastModified())));
                                        // Page counts are read only when the cached list is
                                        // already on screen, so no progress dialog waits on them.
                                        if (!is_show_process) {
                                            pdfdao.setPdfpage(com.welrodor.utils.Utils.getPdfPages(temp_file.getPath()) + "");
                                        }
                                        // Files under the encrypted temporary folder, or under any
                                        // folder named Storage_path_name.root_path0_name, are left
                                        // out and not counted. Example: with 40 PDFs found and 3
                                        // of them under those folders, pdf_count ends at 37.
                                        if (!pdfdao.getPath().contains("/PDF Viewer/temporary/pdf_Encrypt/") && !pdfdao.getPath().contains("/" + Storage_path_name.root_path0_name + "/")) {
                                            pdfDaosList.add(pdfdao);
                                            pdf_count++;
                                            // Each accepted file posts message 1000, so the dialog
                                            // shows the running count, for example processing...
                                            // 12.
                                            if (is_show_process) {
                                                Message message = new Message();
                                                message.what = 1000;
                                                message.arg1 = pdf_count;
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds views and listeners, then chooses between the full list screen and the import-only
     * screen, using the same permission rules that onCreate uses for scanning.
     */
    private void initView() {
        pdflist_notstorage_relativelayout = (RelativeLayout) findViewById(R.id.pdflist_notstorage_relativelayout);
        pdflist_notstorage_importpdf_button1 = (RadioButton) findViewById(R.id.pdflist_notstorage_importpdf_button1);
        pdflist_notstorage_importpdf_button = (RadioButton) findViewById(R.id.pdflist_notstorage_importpdf_button);
        // Import-only screen: pick a single PDF. The documents root is committed to preferences
        // and then read back into mapp, so both hold the same folder.
        pdflist_notstorage_importpdf_button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapp.setIs_editphoto_retake_or_moreprocess_retake(0);
                editor.putBoolean("where", false);
                editor.putString("folder_root_path", StorageUtils.getpath_root_documents(mActivity, mapp, preferences));
                editor.commit();
                mapp.setSavePath(preferences.getString("folder_root_path", ""));
                Utils.launchPickerPDF(mActivity);
            }
        });

        pdflist_notstorage_importpdf_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free space below 524288000, as SDCardScanner reports it, only triggers a warning
                // that shows the amount; the zip picker still opens.
                if (524288000 > SDCardScanner.getAvailableExternalMemorySize()) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.phonestoragespace) + ":" + Util.FormetFileSize(SDCardScanner.getAvailableExternalMemorySize()), Toast.LENGTH_LONG).show();
                }
                // The result arrives in onActivityResult with request code 13.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/zip");
                try {
                    startActivityForResult(intent, 13);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.unabletopickfile), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pdflist_needstorage_relativelayout = (RelativeLayout) findViewById(R.id.pdflist_needstorage_relativelayout);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        pdflist_showpdf_backgroud_imageview = (ImageView) findViewById(R.id.pdflist_showpdf_backgroud_imageview);
        pdflist_showpdf_backgroud_imageview.setVisibility(View.VISIBLE);
        pdflist_title_textview = (TextView) findViewById(R.id.pdflist_title_textview);
        pdflist_imagesearch = (ImageView) findViewById(R.id.pdflist_imagesearch);
        pdflist_back = (ImageView) findViewById(R.id.pdflist_back);
        pdflist_sortby = (ImageView) findViewById(R.id.pdflist_sortby);
        pdflist_search_relative = (RelativeLayout) findViewById(R.id.pdflist_search_relative);
        pdflist_search_text = (EditText) findViewById(R.id.pdflist_search_text);
        pdflist_search_text_delete = (ImageView) findViewById(R.id.pdflist_search_text_delete);
        pdflist_importpdf_button = (RadioButton) findViewById(R.id.pdflist_importpdf_button);
        // Starts greyed and disabled. Every selection change and UpdateData keep its colour,
        // enabled state and count label in step.
        pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        pdflist_importpdf_button.setEnabled(false);
        // Sends the checked items on for batch processing. If any checked item has error code 1 or
        // its file is gone, nothing is sent and only a toast is shown; with nothing checked, a
        // different toast appears. On success the paths go to mapp and this screen finishes.
        pdflist_importpdf_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectPdfpath = new ArrayList<>();
                boolean is_nofile = false;
                for (int i = 0; i < adapter_pdfDaosList.size(); i++) {
                    if (adapter_pdfDaosList.get(i).isIscheck()) {
                        selectPdfpath.add(adapter_pdfDaosList.get(i).getPath());
                        File ifile = new File(adapter_pdfDaosList.get(i).getPath());
                        // Error code 1 marks a file that was empty, or whose size could not be
                        // read, when it was scanned.
                        if (adapter_pdfDaosList.get(i).getErrorcode().equals("1") || !ifile.exists()) {
                            is_nofile = true;
                        }
                    }
                }
                if (is_nofile) {
                    Toast.makeText(mActivity, getResources().getString(R.string.somefilesdonotexsit), Toast.LENGTH_SHORT).show();
                } else {
                    if (selectPdfpath.size() > 0) {
                        mapp.setPdfPath(selectPdfpath);
                        startActivity(new Intent(mActivity, Activity_MoreProcess1.class));
                        finish();
                    } else {
                        Toast.makeText(mActivity, getResources().getString(R.string.nofilesselected), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        pdf_title_listview = (ListView) findViewById(R.id.pdf_title_listview);
        // A tap toggles the row's check, then rebuilds adapter_pdfDaosList_select from scratch so
        // it lists exactly the checked rows in display order. The button label shows the count,
        // for example Import PDF(3).
        pdf_title_listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter_pdfDaosList.get(position).isIscheck()) {
                    adapter_pdfDaosList.get(position).setIscheck(false);
                } else {
                    adapter_pdfDaosList.get(position).setIscheck(true);
                }
                int check_pdf_length = 0;
                adapter_pdfDaosList_select.clear();
                for (int i = 0; i < adapter_pdfDaosList.size(); i++) {
                    if (adapter_pdfDaosList.get(i).isIscheck()) {
                        adapter_pdfDaosList_select.add(adapter_pdfDaosList.get(i));
                        check_pdf_length++;
                    }
                }
                if (check_pdf_length > 0) {
                    pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    pdflist_importpdf_button.setEnabled(true);
                    pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf) + "(" + check_pdf_length + ")");
                } else {
                    pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
                    pdflist_importpdf_button.setEnabled(false);
                    pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf));
                }
                if (pdfDaoListAdapter != null) {
                    pdfDaoListAdapter.notifyDataSetChanged();
                }
                // From a row tap, the multiple-files tip appears once nine files are checked. The
                // preference is cleared before the dialog opens, so it does not show again.
                if (check_pdf_length >= 9) {
                    if (preferences.getBoolean("Multiple_pdf_tips", true)) {
                        editor.putBoolean("Multiple_pdf_tips", false);
                        editor.commit();
                        showTips();
                    }
                }
            }
        });
        // The same toggle as a tap, but the tip threshold is five. Returning true consumes the
        // long press, so the tap listener does not also toggle the row back.
        pdf_title_listview.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter_pdfDaosList.get(position).isIscheck()) {
                    adapter_pdfDaosList.get(position).setIscheck(false);
                } else {
                    adapter_pdfDaosList.get(position).setIscheck(true);
                }
                int check_pdf_length = 0;
                adapter_pdfDaosList_select.clear();
                for (int i = 0; i < adapter_pdfDaosList.size(); i++) {
                    if (adapter_pdfDaosList.get(i).isIscheck()) {
                        adapter_pdfDaosList_select.add(adapter_pdfDaosList.get(i));
                        check_pdf_length++;
                    }
                }
                if (check_pdf_length > 0) {
                    pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    pdflist_importpdf_button.setEnabled(true);
                    pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf) + "(" + check_pdf_length + ")");
                } else {
                    pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
                    pdflist_importpdf_button.setEnabled(false);
                    pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf));
                }
                if (pdfDaoListAdapter != null) {
                    pdfDaoListAdapter.notifyDataSetChanged();
                }
                if (check_pdf_length >= 5) {
                    if (preferences.getBoolean("Multiple_pdf_tips", true)) {
                        editor.putBoolean("Multiple_pdf_tips", false);
                        editor.commit();
                        showTips();
                    }
                }
                return true;
            }
        });
        pdflist_imagesearch.setOnClickListener(mActivity);
        pdflist_back.setOnClickListener(mActivity);
        pdflist_search_text_delete.setOnClickListener(mActivity);
        pdflist_sortby.setOnClickListener(mActivity);
        // Filtering runs on every text change while search is open, including changes made in code
        // through setText.
        pdflist_search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text.
                if (s.toString().equals("")) {
                    pdflist_search_text_delete.setVisibility(View.INVISIBLE);
                } else {
                    pdflist_search_text_delete.setVisibility(View.VISIBLE);
                }
                if (isSearch) {
                    getResults(s.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pdf_list_adslayout = (RelativeLayout) findViewById(R.id.pdf_list_adslayout);

        // The same decision as onCreate's scan check. When mapp's flag is set but the permission
        // is missing, the request is made here, and onCreate marks isrequest_succes so that
        // onResume rechecks on return.
        if (StorageUtils.isAndroid11(mActivity)) {
            if (preferences.getInt("newUser_4.6.6_159", -1) == -1) {
                pdflist_notstorage_relativelayout.setVisibility(View.GONE);
                pdflist_imagesearch.setVisibility(View.VISIBLE);
                pdflist_sortby.setVisibility(View.VISIBLE);
                pdflist_needstorage_relativelayout.setVisibility(View.VISIBLE);
            } else {
                if (mapp.is_exsit_MANAGE_EXTERNAL_STORAGE_xml) {
                    if (Android11PermissionsUtils.getAndroid11_allaccessfiles_permission()) {
                        pdflist_notstorage_relativelayout.setVisibility(View.GONE);
                        pdflist_imagesearch.setVisibility(View.VISIBLE);
                        pdflist_sortby.setVisibility(View.VISIBLE);
                        pdflist_needstorage_relativelayout.setVisibility(View.VISIBLE);
                    } else {
                        Android11PermissionsUtils.requestAccessPdf_Permission(mapp, mActivity, 0);
                    }
                } else {
                    // Without that flag, the list, search and sort are hidden and only the
                    // import-only layout shows.
                    pdflist_notstorage_relativelayout.setVisibility(View.VISIBLE);
                    pdflist_imagesearch.setVisibility(View.GONE);
                    pdflist_sortby.setVisibility(View.GONE);
                    pdflist_needstorage_relativelayout.setVisibility(View.GONE);
                }
            }
        } else {
            pdflist_notstorage_relativelayout.setVisibility(View.GONE);
            pdflist_imagesearch.setVisibility(View.VISIBLE);
            pdflist_sortby.setVisibility(View.VISIBLE);
            pdflist_needstorage_relativelayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the shown list from search_pdfDaosList. An empty keyword restores every item;
     * otherwise only names containing the keyword, compared in lower case, are kept, so pdf
     * matches Report.PDF. Every item added is unchecked. adapter_pdfDaosList_select is left as it
     * was, so message 0 after a later scan re-checks those paths.
     */
    private void getResults(String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            adapter_pdfDaosList.clear();
            for (int i = 0; i < search_pdfDaosList.size(); i++) {
                search_pdfDaosList.get(i).setIscheck(false);
                adapter_pdfDaosList.add(search_pdfDaosList.get(i));
            }
            if (pdfDaoListAdapter != null) {
                pdfDaoListAdapter.notifyDataSetChanged();
            }

        } else {
            adapter_pdfDaosList.clear();
            for (int i = 0; i < search_pdfDaosList.size(); i++) {
                if (search_pdfDaosList.get(i).getName().toLowerCase().contains(keywords.toString().toLowerCase())) {
                    search_pdfDaosList.get(i).setIscheck(false);
                    adapter_pdfDaosList.add(search_pdfDaosList.get(i));
                }
            }
            if (pdfDaoListAdapter != null) {
                pdfDaoListAdapter.notifyDataSetChanged();
            }
        }
        // Filtering unchecks everything it shows, so the button goes back to its disabled state.
        pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        pdflist_importpdf_button.setEnabled(false);
        pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf));
    }

    /**
     * Handles the four title-bar controls registered in initView; the rows of the sort dialog get
     * their own listeners when the dialog is built.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pdflist_imagesearch://开启搜索
                // Opening search hides the title and the search and sort icons, and shows the
                // search bar and the back arrow.
                isSearch = true;
                pdflist_imagesearch.setVisibility(View.GONE);
                pdflist_sortby.setVisibility(View.GONE);
                pdflist_title_textview.setVisibility(View.GONE);
                pdflist_search_relative.setVisibility(View.VISIBLE);
                pdflist_back.setVisibility(View.VISIBLE);
                pdflist_search_text.requestFocus();
                break;
            case R.id.pdflist_back:
                // Back closes search first and leaves the screen only when search is not open, as
                // onKeyDown does.
                if (isSearch) {
                    CancelSearchMonth();
                } else {
                    finish();
                }
                break;
            case R.id.pdflist_search_text_delete://文本内容清除
                pdflist_search_text.setText("");
                break;
            case R.id.pdflist_sortby:
                // The sort dialog's views are inflated afresh on every tap and stored in fields,
                // replacing those of the previous dialog.
                View pdflist_sortbyview = mActivity.getLayoutInflater().inflate(R.layout.pdflist_sortbyview, null, false);
                pdflist_sortby_datecreated = (RelativeLayout) pdflist_sortbyview.findViewById(R.id.pdflist_sortby_datecreated);
                pdflist_sortby_datecreated1 = (RelativeLayout) pdflist_sortbyview.findViewById(R.id.pdflist_sortby_datecreated1);
                pdflist_sortby_title = (RelativeLayout) pdflist_sortbyview.findViewById(R.id.pdflist_sortby_title);
                pdflist_sortby_title1 = (RelativeLayout) pdflist_sortbyview.findViewById(R.id.pdflist_sortby_title1);

                pdflist_sortby_datecreated_imageview_select = (ImageView) pdflist_sortbyview.findViewById(R.id.pdflist_sortby_datecreated_imageview_select);
                pdflist_sortby_datecreated1_imageview_select = (ImageView) pdflist_sortbyview.findViewById(R.id.pdflist_sortby_datecreated1_imageview_select);
                pdflist_sortby_title_imageview_select = (ImageView) pdflist_sortbyview.findViewById(R.id.pdflist_sortby_title_imageview_select);
                pdflist_sortby_title1_imageview_select = (ImageView) pdflist_sortbyview.findViewById(R.id.pdflist_sortby_title1_imageview_select);

                // Only the row that matches the saved index gets its tick; an index outside 1 to 4
                // leaves the ticks as the layout sets them.
                if (preferences.getInt("defulat_sort_index", 2) == 1) {
                    pdflist_sortby_datecreated_imageview_select.setVisibility(View.VISIBLE);
                    pdflist_sortby_datecreated1_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_title_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_title1_imageview_select.setVisibility(View.GONE);
                } else if (preferences.getInt("defulat_sort_index", 2) == 2) {
                    pdflist_sortby_datecreated_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_datecreated1_imageview_select.setVisibility(View.VISIBLE);
                    pdflist_sortby_title_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_title1_imageview_select.setVisibility(View.GONE);
                } else if (preferences.getInt("defulat_sort_index", 2) == 3) {
                    pdflist_sortby_datecreated_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_datecreated1_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_title_imageview_select.setVisibility(View.VISIBLE);
                    pdflist_sortby_title1_imageview_select.setVisibility(View.GONE);
                } else if (preferences.getInt("defulat_sort_index", 2) == 4) {
                    pdflist_sortby_datecreated_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_datecreated1_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_title_imageview_select.setVisibility(View.GONE);
                    pdflist_sortby_title1_imageview_select.setVisibility(View.VISIBLE);
                }

                final AlertDialog meDialog = new AlertDialog.Builder(mActivity)
                        .setView(pdflist_sortbyview)
                        .create();
                // The dialog is skipped while the activity is finishing.
                if (!mActivity.isFinishing()) {
                    meDialog.show();
                }

                // Each option dismisses the dialog, commits its index and re-sorts, so any later
                // scan also reads the new choice. Index 1 is oldest first, 2 newest first, 3 names
                // A to Z and 4 names Z to A.
                pdflist_sortby_datecreated.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        meDialog.dismiss();
                        editor.putInt("defulat_sort_index", 1);
                        editor.commit();
                        sortbymethod();
                    }
                });

                pdflist_sortby_datecreated1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        meDialog.dismiss();
                        editor.putInt("defulat_sort_index", 2);
                        editor.commit();
                        sortbymethod();
                    }
                });

                pdflist_sortby_title.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        meDialog.dismiss();
                        editor.putInt("defulat_sort_index", 3);
                        editor.commit();
                        sortbymethod();
                    }
                });

                pdflist_sortby_title1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        meDialog.dismiss();
                        editor.putInt("defulat_sort_index", 4);
                        editor.commit();
                        sortbymethod();
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Re-sorts the last scan's results in place and reuses message 0 to re-cache and redisplay
     * them. During a scan it does nothing, since the worker is still filling pdfDaosList. That
     * scan reads the saved index after its walk, so the new choice still applies unless it has
     * already sorted.
     */
    private void sortbymethod() {
        if (isRunQuaryDataThrend) {
            return;
        }
        if (preferences.getInt("defulat_sort_index", 2) == 1) {
            Collections.sort(pdfDaosList, comparator_datesort_descending);
        } else if (preferences.getInt("defulat_sort_index", 2) == 2) {
            Collections.sort(pdfDaosList, comparator_datesort_ascending);
        } else if (preferences.getInt("defulat_sort_index", 2) == 3) {
            Collections.sort(pdfDaosList, comparator_filesort_az);
        } else if (preferences.getInt("defulat_sort_index", 2) == 4) {
            Collections.sort(pdfDaosList, comparator_filesort_za);
        }
        Message message = new Message();
        message.what = 0;
        mHandler.sendMessage(message);
    }


    /**
     * Rows and tick marks of the most recent sort dialog, reassigned each time the sort icon is
     * tapped.
     */
    private RelativeLayout pdflist_sortby_datecreated;
    private RelativeLayout pdflist_sortby_datecreated1;
    private RelativeLayout pdflist_sortby_title;
    private RelativeLayout pdflist_sortby_title1;

    private ImageView pdflist_sortby_datecreated_imageview_select;
    private ImageView pdflist_sortby_datecreated1_imageview_select;
    private ImageView pdflist_sortby_title_imageview_select;
    private ImageView pdflist_sortby_title1_imageview_select;

    /**
     * Orders by parsed modification time, newer items first: when arg1 is newer it returns 1,
     * placing arg0 after it. Example: times 10 and 20 sort as 20, 10. This is the default order,
     * index 2.
     */
    private Comparator<PDFDao> comparator_datesort_ascending = new Comparator<PDFDao>() {
        @Override
        public int compare(PDFDao arg0, PDFDao arg1) {
            // Times are parsed again from the stored text on every comparison. Equal times return
            // 0, and Collections.sort is stable, so those items keep their walk order.
            java.util.Date date3 = Utils.getStringToDate33(arg0.getLastModificationTime());
            java.util.Date date4 = Utils.getStringToDate33(arg1.getLastModificationTime());
            long t1 = date3.getTime();
            long t2 = date4.getTime();
            if (t2 > t1) {
                return 1;
            } else if (t2 < t1) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Orders older items first: a newer arg0 returns 1 and goes after. Example: times 10 and 20
     * sort as 10, 20. Used for index 1.
     */
    private Comparator<PDFDao> comparator_datesort_descending = new Comparator<PDFDao>() {

        @Override
        public int compare(PDFDao arg0, PDFDao arg1) {
            java.util.Date date3 = Utils.getStringToDate33(arg0.getLastModificationTime());
            java.util.Date date4 = Utils.getStringToDate33(arg1.getLastModificationTime());
            long t1 = date3.getTime();
            long t2 = date4.getTime();
            if (t1 > t2) {
                return 1;
            } else if (t1 < t2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Name order by String.compareTo, which compares UTF-16 code units, so capitals sort before
     * lower case: Zeta.pdf comes before alpha.pdf. Used for index 3.
     */
    private Comparator<PDFDao> comparator_filesort_az = new Comparator<PDFDao>() {

        @Override
        public int compare(PDFDao arg0, PDFDao arg1) {

            return arg0.getName().compareTo(arg1.getName());
        }
    };

    /**
     * The reverse of the name order, by swapping the arguments; used for index 4.
     */
    private Comparator<PDFDao> comparator_filesort_za = new Comparator<PDFDao>() {

        @Override
        public int compare(PDFDao arg0, PDFDao arg1) {

            return arg1.getName().compareTo(arg0.getName());
        }
    };

    /**
     * Pull-to-refresh entry point. Where all-files access is needed but missing, the spinner stops
     * at once and the request is made. isrequest_succes then makes onResume rescan after the user
     * returns with access granted.
     */
    @Override
    public void onRefresh() {

        if (StorageUtils.isAndroid11(mActivity)) {
            if (preferences.getInt("newUser_4.6.6_159", -1) == -1) {
                onrefresh_method();
            } else {
                if (Android11PermissionsUtils.getAndroid11_allaccessfiles_permission()) {
                    onrefresh_method();
                } else {
                    swipeLayout.setRefreshing(false);
                    isrequest_succes = true;
                    Android11PermissionsUtils.requestAccessPdf_Permission(mapp, mActivity, 0);
                }
            }
        } else {
            onrefresh_method();
        }
    }

    /**
     * Like queryData but never shows the progress dialog, since the swipe spinner already signals
     * work; message 0 or 1 stops the spinner. If a scan is already running, the spinner keeps
     * turning until that scan reports.
     */
    private void onrefresh_method() {
        if (!isRunQuaryDataThrend) {
            isRunQuaryDataThrend = true;
            pdf_count = 0;
            new Thread(queryAdapterData).start();
        }
    }

    /**
     * The text is cleared first, while isSearch is still true, so the watcher runs getResults with
     * an empty string and the full list comes back unchecked. Setting isSearch false before the
     * clear would leave the filtered list on screen.
     */
    private void CancelSearchMonth() {
        pdflist_search_text.setText("");
        pdflist_imagesearch.setVisibility(View.VISIBLE);
        pdflist_sortby.setVisibility(View.VISIBLE);
        pdflist_title_textview.setVisibility(View.VISIBLE);
        pdflist_search_relative.setVisibility(View.GONE);
        com.welrodor.utils.Utils.closeKeyBoard(mActivity, pdflist_search_text);
        isSearch = false;
    }

    public void clearFile(File file) {// 先清理文件及文件夹

        // Children are deleted before the folder itself, because File.delete fails on a directory
        // that still has entries.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file2 : files) {
                clearFile(file2);

            }

        }
        file.delete();// 删除文件和文件夹

    }

    /**
     * Runs on a new thread. It checks space, extracts the zip into the downloads root through
     * FileToZip, removes the temporary copy, collects the extracted PDFs into pdfpath_list and
     * posts 46. A space shortage posts 12 and any exception posts 13; all results come back
     * through mHandler.
     */
    private void unpdfzipfile(final String srcfile_path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(srcfile_path);
                    if (file.exists()) {
                        restore_file_length = file.length();
                    }
                    // Needs more free space than the zip's byte length plus 26214400, which is 25
                    // MiB. Example: a 100 MiB zip needs the reported free space to exceed 125 MiB.
                    if (restore_file_length + 26214400 > SDCardScanner.getAvailableExternalMemorySize()) {
                        Message msg = new Message();
                        msg.what = 12;
                        mHandler.sendMessage(msg);
                    } else {
                        // Message 45 closes any open dialogs, and message 22 with 0 opens the
                        // unzip dialog at zero percent. msg1.obj must be an Integer, because case
                        // 22 casts it to one.
                        Message msg = new Message();
                        msg.what = 45;
                        mHandler.sendMessage(msg);

                        Message msg1 = new Message();
                        msg1.what = 22;
                        msg1.obj = 0;
                        mHandler.sendMessage(msg1);

                        // mHandler is passed in so that the extraction can post its own progress
                        // messages.
                        FileToZip.UnpdfZipFolder(srcfile_path, StorageUtils.getpath_root_downloads(mActivity, mapp, preferences), mHandler);
                        File file1 = new File(srcfile_path);
                        if (file1.exists() && srcfile_path.equals(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences) + "Importmultiplepdfs.zip")) {
                            // Only the copy in the downloads root is deleted; a zip picked by its
                            // own path is kept.
                            file1.delete();
                        }
                        // Cleared before the walk because bianlipdffile only appends.
                        pdfpath_list.clear();
                        bianlipdffile(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences));
                        // If the archive held no non-empty PDF, the downloads root is passed to
                        // Activity_Utils.deleteFile_consrc, and message 46 then shows the
                        // not-found toast.
                        if (pdfpath_list.size() == 0) {
                            Activity_Utils.deleteFile_consrc(new File(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences)));
                        }
                        Message msg2 = new Message();
                        msg2.what = 46;
                        mHandler.sendMessage(msg2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 13;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Paths of the PDFs extracted by the last zip import, filled by bianlipdffile and handed to
     * mapp on message 46.
     */
    ArrayList<String> pdfpath_list = new ArrayList<>();

    /**
     * FilenameFilter that accepts names containing the given text, ignoring case; the text is
     * lower-cased once, in the constructor.
     */
    class MyFilter implements FilenameFilter {
        private String name;

        public MyFilter(String str) {
            name = str.toLowerCase();
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.toLowerCase().contains(name);
        }

    }

    /**
     * Recursively appends the paths of non-empty files ending in .pdf under the given path. A
     * zero-length file is passed back in as a path; since it is not a directory that call adds
     * nothing, so empty files are skipped.
     */
    public void bianlipdffile(String input_file) {
        File file = new File(input_file);
        if (null != file) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] fileList = file.listFiles();
                    File temp_file = null;
                    if (null != fileList) {
                        for (int k = 0; k < fileList.length; k++) {
                            temp_file = fileList[k];
                            if (null != temp_file) {
                                if (temp_file.isDirectory()) {
                                    bianlipdffile(temp_file.getPath());
                                } else {
                                    if (temp_file.length() > 0) {

                                        if (temp_file.getName().toLowerCase().endsWith(".pdf")) {
                                            pdfpath_list.add(temp_file.getPath());
                                        }
                                    } else {
                                        bianlipdffile(temp_file.getPath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Code 11 imports one picked PDF into the temporary folder through Activity_Utils.importpdf,
     * with mHandler for its reports. Code 13 handles a picked zip. A cancelled result returns at
     * once, and other codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 11:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // A result without a URI shows the data-error toast.
                if (data != null && data.getData() != null) {
                    Activity_Utils.importpdf(mActivity, data.getData(), mapp, StorageUtils.getpath_root_Path2_temporary(mActivity, mapp, preferences), mHandler);
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                }

                break;
            case 13:
                if (resultCode != RESULT_OK) {
                    return;
                }
                download_pdfzipdata(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Gets the zip into a readable file. When StorageUtils.isAndroid11 holds, or no real path can
     * be resolved from the URI, the stream is copied to Importmultiplepdfs.zip in the downloads
     * root on a worker thread, and message 302 later extracts that copy. Otherwise the zip is
     * extracted where it lies.
     */
    private void download_pdfzipdata(final Intent data) {
        if (StorageUtils.isAndroid11(mActivity)) {
            Utils.showProgressDialog(mActivity, null, getResources().getString(R.string.processing));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The downloads root is removed first, so leftovers from an earlier import
                    // cannot be collected again after extraction.
                    FileOperator.deleteFile(new File(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences)));
                    OutputStream os = null;
                    InputStream inputStream = null;
                    try {
                        inputStream = mActivity.getContentResolver().openInputStream(
                                data.getData());
                        // A fixed name for the copy; unpdfzipfile deletes a zip afterwards only
                        // when its path equals this one.
                        File file = new File(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences) + "Importmultiplepdfs.zip");
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        os = new FileOutputStream(file);
                        int len = -1;
                        long total = 0;
                        // Copies in chunks of up to 1 MiB and posts message 44 with the running
                        // byte total after each chunk, so the dialog shows the amount copied so
                        // far. total is autoboxed to Long, which case 44 casts back.
                        byte[] b = new byte[1024 * 1024];
                        while ((len = inputStream.read(b)) != -1) {
                            os.write(b, 0, len);
                            total += len;
                            Message msg = new Message();
                            msg.what = 44;
                            msg.obj = total;
                            mHandler.sendMessage(msg);
                        }
                        os.flush();
                        os.close();

                        // Extraction needs more free space than twice the zip's length plus 50
                        // MiB. Example: a 100 MiB zip needs more than 250 MiB free, else message
                        // 12 shows the no-space toast. Message 302 starts unpdfzipfile, which
                        // checks space again with its own smaller margin.
                        if (file.length() * 2 + 50 * 1024 * 1024 > SDCardScanner.getAvailableExternalMemorySize()) {
                            Message msg = new Message();
                            msg.what = 12;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 302;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (os != null) {
                                os.close();
                            }
                            Message msg = new Message();
                            msg.what = 43;
                            mHandler.sendMessage(msg);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).

                    start();
        } else {
            // The same copy as the branch above, for URIs that cannot be turned into a file path.
            if (Utils.getRealFilePath(mActivity, data.getData()) == null) {
                Utils.showProgressDialog(mActivity, null, getResources().getString(R.string.processing));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileOperator.deleteFile(new File(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences)));
                        OutputStream os = null;
                        InputStream inputStream = null;
                        try {
                            inputStream = mActivity.getContentResolver().openInputStream(
                                    data.getData());
                            File file = new File(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences) + "Importmultiplepdfs.zip");
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            os = new FileOutputStream(file);
                            int len = -1;
                            long total = 0;
                            byte[] b = new byte[1024 * 1024];
                            while ((len = inputStream.read(b)) != -1) {
                                os.write(b, 0, len);
                                total += len;
                                Message msg = new Message();
                                msg.what = 44;
                                msg.obj = total;
                                mHandler.sendMessage(msg);
                            }
                            os.flush();
                            os.close();

                            if (file.length() * 2 + 50 * 1024 * 1024 > SDCardScanner.getAvailableExternalMemorySize()) {
                                Message msg = new Message();
                                msg.what = 12;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 302;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                if (os != null) {
                                    os.close();
                                }
                                Message msg = new Message();
                                msg.what = 43;
                                mHandler.sendMessage(msg);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).

                        start();
            } else {
                // A resolvable path is extracted directly, without copying; a path that no longer
                // exists only shows the data-error toast.
                java.io.File zipfile = new java.io.File(Utils.getRealFilePath(mActivity, data.getData()));
                if (zipfile.exists()) {
                    Utils.showProgressDialog(mActivity, "", getResources().getString(R.string.processing));
                    unpdfzipfile(zipfile.getPath());
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the list cached by the previous scan, or null when nothing is stored under
     * PDFDAOARRAY_LIST; onCreate treats null as a first run and shows a progress dialog for the
     * scan.
     */
    private ArrayList<PDFDao> getAcacheListDatas() {
        JSONArray nowCacheData = mCache.getAsJSONArray("PDFDAOARRAY_LIST");
        if (nowCacheData == null) {
            return null;
        }
        Type type = new TypeToken<ArrayList<PDFDao>>() {
        }.getType();
        // Gson builds new PDFDao objects on every call.
        return GsonUtil.getGson().fromJson(nowCacheData.toString(), type);
    }

    /**
     * Removes native-ad rows from the given list itself, walking backwards so a removal does not
     * shift items not yet checked, then replaces the cached JSON. The caller's list loses its ad
     * rows as well.
     */
    private void setAcacheListDates(ArrayList<PDFDao> pdfDaos) {
        for (int i = pdfDaos.size() - 1; i >= 0; i--) {
            if (pdfDaos.get(i).getIsNativeAds()) {
                pdfDaos.remove(pdfDaos.get(i));
            }
        }
        mCache.remove("PDFDAOARRAY_LIST");
        mCache.put("PDFDAOARRAY_LIST", GsonUtil.getGson().toJson(pdfDaos));
    }

    /**
     * Created with this activity as its callback on the main thread, where activities are
     * constructed, so each message from the worker threads is handled on the thread that owns the
     * views.
     */
    private Handler mHandler = new Handler(this);

    /**
     * Single dispatcher for scan, import, copy and extraction reports. It returns false, so the
     * Handler's own handleMessage, which does nothing by default, also runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Scan or re-sort finished: stops the dialog and the spinner and frees the scan guard,
            // then caches pdfDaosList and copies it into the shown list.
            case 0: {
                Utils.hideProgressDialog(mActivity);
                swipeLayout.setRefreshing(false);
                isRunQuaryDataThrend = false;

                // Caching runs before the copy and strips any ad rows from pdfDaosList in place.
                setAcacheListDates(pdfDaosList);
                adapter_pdfDaosList.clear();
                adapter_pdfDaosList.addAll(pdfDaosList);
                // Re-checks items whose path matches an entry in adapter_pdfDaosList_select, so a
                // selection survives a rescan even though the scan built new objects. Example:
                // with a.pdf and c.pdf selected and a rescan finding a, b and c, rows a and c come
                // back checked.
                if (adapter_pdfDaosList_select.size() > 0) {
                    for (int i = 0; i < adapter_pdfDaosList_select.size(); i++) {
                        for (int j = 0; j < adapter_pdfDaosList.size(); j++) {
                            if (adapter_pdfDaosList_select.get(i).getPath().equals(adapter_pdfDaosList.get(j).getPath())) {
                                adapter_pdfDaosList.get(j).setIscheck(true);
                            }
                        }
                    }
                }

                // The search set is refreshed too; UpdateData then reapplies any open search
                // filter.
                search_pdfDaosList.clear();
                search_pdfDaosList.addAll(pdfDaosList);
                UpdateData();
            }
            break;
            case 1://sdcard unmounted
                Utils.hideProgressDialog(mActivity);
                swipeLayout.setRefreshing(false);
                isRunQuaryDataThrend = false;
                Toast.makeText(mActivity, getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
                break;
            // The zip copy failed. Both kinds of dialog are closed because either may be open.
            case 43:
                Utils.hideProgressDialog(mActivity);
                Utils.hideProgressDialog2(mActivity);
                Toast.makeText(mActivity, getResources().getString(R.string.datastreamwriteerror), Toast.LENGTH_SHORT).show();
                break;
            // Sent just before extraction starts, so the copy dialog is gone before the unzip
            // dialog opens.
            case 45:
                Utils.hideProgressDialog(mActivity);
                Utils.hideProgressDialog2(mActivity);
                break;
            // Extraction done. With PDFs found, they go to mapp, the batch screen opens and this
            // screen finishes; with none, only a toast is shown.
            case 46:
                Utils.hideProgressDialog(mActivity);
                Utils.hideProgressDialog2(mActivity);
                if (pdfpath_list.size() > 0) {
                    mapp.setPdfPath(pdfpath_list);
                    startActivity(new Intent(mActivity, Activity_MoreProcess1.class));
                    finish();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.pdffilenotfound), Toast.LENGTH_SHORT).show();
                }
                break;
            // The copy finished with enough space; extraction of the copy starts on its own
            // worker.
            case 302:
                unpdfzipfile(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences) + "Importmultiplepdfs.zip");
                break;
            case 12://we do not have more space on your phone
                Utils.hideProgressDialog(mActivity);
                Utils.hideProgressDialog2(mActivity);
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.thereisnotstoragespaceonyourphone), Toast.LENGTH_LONG).show();

                break;
            case 13://data is error
                Utils.hideProgressDialog(mActivity);
                Utils.hideProgressDialog2(mActivity);
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dataerror), Toast.LENGTH_LONG).show();
                break;
            // Unzip dialog with a percentage; obj must be an Integer.
            case 22: {
                int progress = (Integer) msg.obj;
                Utils.showProgressDialog2(mActivity, "", getResources().getString(R.string.unzipfiles) + "...", progress);
            }
            break;
            case 44: {
                long total = (Long) msg.obj;
                Utils.showProgressDialog(mActivity, null, getResources().getString(R.string.downloadpdfzipfile) + "..." + Util.FormetFileSize(total));
            }
            break;
            // Turns the bytes processed, with obj as a Long, into a percentage of
            // restore_file_length, capped at 100. Example: 30 MiB into a 60 MiB zip shows 50.
            case 10: {
                long progress = (Long) msg.obj;
                int showprogressint = (int) ((float) progress * 100 / restore_file_length);
                if (showprogressint <= 100) {
                    Utils.showProgressDialog2(mActivity, "", getResources().getString(R.string.unzipfiles) + "...", showprogressint);
                } else {
                    Utils.showProgressDialog2(mActivity, "", getResources().getString(R.string.unzipfiles) + "...", 100);
                }
                break;
            }
            // Closes the main progress dialog only.
            case 100: {
                Utils.hideProgressDialog(mActivity);
            }
            break;

            // Scan progress, with the count of PDFs accepted so far.
            case 1000: {
                Utils.showProgressDialog(mActivity, "", mActivity.getResources().getString(R.string.processin) + "... " + msg.arg1);
            }
            break;
            // Progress text that names the entry being processed, with obj as a String.
            case 1002: {
                String entry_name = (String) msg.obj;
                Utils.showProgressDialog(mActivity, "", mActivity.getResources().getString(R.string.processin) + "...(" + entry_name + ")");
            }
            break;
            case 1003: {
                Utils.hideProgressDialog(mActivity);

                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.filedataerror), Toast.LENGTH_SHORT).show();
            }
            break;
            // Opens the batch screen and finishes; this case stores no paths in mapp.
            case 1001: {
                Utils.hideProgressDialog(mActivity);
                startActivity(new Intent(mActivity, Activity_MoreProcess1.class));
                finish();
            }
            break;
        }
        return false;
    }

    /**
     * Refreshes the screen from adapter_pdfDaosList. It shows the placeholder image when the list
     * is empty, sets the import button from the checked count, requests a native ad and updates
     * the adapter, which is created once and afterwards only notified.
     */
    private void UpdateData() {
        if (adapter_pdfDaosList.size() > 0) {
            pdflist_showpdf_backgroud_imageview.setVisibility(View.GONE);
        } else {
            pdflist_showpdf_backgroud_imageview.setVisibility(View.VISIBLE);
        }
        int check_pdf_length = 0;
        for (int i = 0; i < adapter_pdfDaosList.size(); i++) {
            if (adapter_pdfDaosList.get(i).isIscheck()) {
                check_pdf_length++;
            }
        }
        if (check_pdf_length > 0) {
            pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            pdflist_importpdf_button.setEnabled(true);
            pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf) + "(" + check_pdf_length + ")");
        } else {
            pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
            pdflist_importpdf_button.setEnabled(false);
            pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf));
        }
        // The ad request can start before the adapter exists; its callback creates the adapter
        // itself if none exists when it runs.
        shownativeAds();
        if (pdfDaoListAdapter == null) {
            pdfDaoListAdapter = new PDFBaseAdapter(mActivity, adapter_pdfDaosList);
            pdf_title_listview.setAdapter(pdfDaoListAdapter);
        } else {
            pdfDaoListAdapter.notifyDataSetChanged();
        }
        // The check-image listener is set again on every call, replacing the previous one. It
        // toggles like a row tap, with the five-file tip threshold.
        pdfDaoListAdapter.setOnItemClickListener(new PDFBaseAdapter.OnItemClickListener() {
            @Override
            public void onClick_check_image(View view, int position) {

                if (adapter_pdfDaosList.get(position).isIscheck()) {
                    adapter_pdfDaosList.get(position).setIscheck(false);
                } else {
                    adapter_pdfDaosList.get(position).setIscheck(true);
                }
                int check_pdf_length = 0;
                adapter_pdfDaosList_select.clear();
                for (int i = 0; i < adapter_pdfDaosList.size(); i++) {
                    if (adapter_pdfDaosList.get(i).isIscheck()) {
                        adapter_pdfDaosList_select.add(adapter_pdfDaosList.get(i));
                        check_pdf_length++;
                    }
                }
                if (check_pdf_length > 0) {
                    pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    pdflist_importpdf_button.setEnabled(true);
                    pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf) + "(" + check_pdf_length + ")");
                } else {
                    pdflist_importpdf_button.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
                    pdflist_importpdf_button.setEnabled(false);
                    pdflist_importpdf_button.setText(getResources().getString(R.string.importpdf));
                }
                if (pdfDaoListAdapter != null) {
                    pdfDaoListAdapter.notifyDataSetChanged();
                }
                if (check_pdf_length >= 5) {
                    if (preferences.getBoolean("Multiple_pdf_tips", true)) {
                        editor.putBoolean("Multiple_pdf_tips", false);
                        editor.commit();
                        showTips();
                    }
                }
            }

        });
        // Setting the same text fires the text watcher, which reruns getResults so an open search
        // is reapplied to the new data. That also unchecks the shown rows and resets the button;
        // the cursor is then put back at the end.
        if (isSearch) {
            pdflist_search_text.setText(pdflist_search_text.getText().toString());
            pdflist_search_text.setSelection(pdflist_search_text.getText().toString().length());
        }

    }

    /**
     * Requests one native ad for position 2, or for position 1 when only one item is shown. An
     * empty list, or a user for whom getIsBuyGoogleAds is true, gets no request.
     */
    private void shownativeAds() {
        if (!mapp.getIsBuyGoogleAds()) {
            if (adapter_pdfDaosList.size() != 0) {
                if (adapter_pdfDaosList.size() >= 2) {
                    loading_NativeAds(2);
                } else {
                    loading_NativeAds(adapter_pdfDaosList.size());
                }
            }
        }
    }

    /**
     * The ad now shown in the list, kept so it can be destroyed when a newer one arrives.
     */
    private NativeAd loadedNativeAd;

    /**
     * Loads one native ad asynchronously, and each load replaces the previous ad row. Video starts
     * muted, only one image is requested and the AdChoices icon sits top-left. A failed load is
     * ignored and leaves the list as it is.
     */
    public void loading_NativeAds(final int postion) {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setRequestMultipleImages(false)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .setReturnUrlsForImageAssets(false)
                .build();

        AdLoader adLoader = new AdLoader.Builder(mActivity, "ca-app-pub-0000000000000000/0000000000")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        // The previous ad is destroyed before its reference is replaced, so its
                        // resources are released.
                        if (loadedNativeAd != null) {
                            loadedNativeAd.destroy();
                        }
                        loadedNativeAd = unifiedNativeAd;
                        // drop any previously inserted ad item before adding the new one
                        for (int i = adapter_pdfDaosList.size() - 1; i >= 0; i--) {
                            if (adapter_pdfDaosList.get(i).getIsNativeAds()) {
                                adapter_pdfDaosList.remove(adapter_pdfDaosList.get(i));
                            }
                        }
                        PDFDao pdfDao = new PDFDao();
                        pdfDao.setIsNativeAds(true);
                        pdfDao.setUnifiedNativeAd(unifiedNativeAd);
                        // The list may have shrunk since the request, for example through a
                        // search, so the ad is inserted only while postion is still a valid insert
                        // index. Example: requested at 2 with one row now shown, the old ad row is
                        // removed and no new one is added.
                        if (adapter_pdfDaosList.size() >= postion) {
                            adapter_pdfDaosList.add(postion, pdfDao);
                            if (pdfDaoListAdapter != null) {
                                pdfDaoListAdapter.notifyDataSetChanged();
                            } else {
                                pdfDaoListAdapter = new PDFBaseAdapter(mActivity, adapter_pdfDaosList);
                                pdf_title_listview.setAdapter(pdfDaoListAdapter);
                            }
                        }
                    }
                })
                .withNativeAdOptions(adOptions)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating: 11dp
     * at density 1.5 gives 16.5 + 0.5, so 17.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Back closes an open search instead of leaving, as the back arrow does; the key is always
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSearch) {
                CancelSearchMonth();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Checked rows as of the last toggle, kept across rescans and matched by path in message 0.
     */
    private ArrayList<PDFDao> adapter_pdfDaosList_select = new ArrayList<>();

    /**
     * Tip about importing many PDFs at once. Callers clear Multiple_pdf_tips before calling, so it
     * appears only once.
     */
    private void showTips() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(mActivity.getResources().getString(R.string.tips)).setMessage(mActivity.getResources().getString(R.string.imporingmultiplepdffilesmay)).setPositiveButton(mActivity.getResources().getString(R.string.igotit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        // Tapping outside the dialog, or its button, just closes the tip.
        dialog.setCanceledOnTouchOutside(true);
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Lets the adapter release its native ad when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pdfDaoListAdapter != null) {
            pdfDaoListAdapter.nativead_onDestroy();
        }
    }
}
