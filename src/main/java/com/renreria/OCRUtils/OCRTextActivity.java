/*
 * Shows OCR text for a list of scanned page images next to a PDF preview built from those same
 * images, and lets the user edit, save, copy, share, export and re-run recognition. onCreate
 * copies the image list from the application object and starts a background thread that turns each
 * image into a one-page PDF and merges them; the thread then posts the merged path to the
 * main-thread handler, which loads it into the PDF view. Each page's text lives in a .txt file at
 * the image path with its extension swapped, and pageNumber ties the viewer page, the editor and
 * that file together. Keyboard show/hide events and the preview toggle (istop) both recompute the
 * layout, while shared preferences hold the cloud language, the chosen endpoint and a free-page
 * counter.
 */
package com.renreria.OCRUtils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tools.Utils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every button in the screen and as the PDF view's page-change,
 * load, page-error and error listener, so PDF navigation events come straight back into this
 * activity.
 */
public class OCRTextActivity extends BaseActivity implements View.OnClickListener,
        OnPageChangeListener,
        OnLoadCompleteListener,
        OnPageErrorListener,
        OnErrorListener {
    private ImageView ocrtextactivity_back, ocrtextactivity_share, ocrtextactivity_save, ocrtext_iamge_xia, ocrtext_pdfView_right_jiaotou, ocrtext_pdfView_left_jiaotou;
    private EditText ocrtextactivity_result_editview;
    private TextView ocrtextactivity_pages_textview, ocrtext_activity_showpages, ocrtext_pdfView_textview, ocrtext_language_select, ocrtext_cloudserviceendpoint_textview;
    private RelativeLayout ocrtext_pdfView_relativelayout;
    private PDFView ocrtext_pdfView;
    private LinearLayout ocrtext_edittext_linearlayout;
    private LinearLayout ocrtext_cloudserviceendpoint_linearlayout;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MyApplication mapp;
    /**
     * Copy of the application's OCR image list; entry i is PDF page i, and its text file is the
     * same path with everything from the last '.' replaced by ".txt", e.g. "/s/p1.jpg" becomes
     * "/s/p1.txt", so each path must contain a '.'.
     */
    private ArrayList<String> current_jpg_path;
    private OCRTextActivity mActivity;
    private Thread mThread;
    private ProgressBar ocrtext_pdfView_progressbar;
    /**
     * root_Path2 is joined to file names by plain concatenation, so the merged and temporary PDFs
     * land inside that directory only when it ends with a separator.
     */
    private String root_Path2, compressJpeg_Path;
    /**
     * Holds the text most recently read from a page's .txt file before it is put into the editor.
     */
    private String text = "";
    private LinearLayout ocrtext_activity_buttomlinearlayout;
    /**
     * When true the text panel sits just under the 56dp top bar and fills the height; when false
     * it is pushed below the PDF preview, which takes the upper half. It starts true and the 500
     * ms startup timer flips it to false.
     */
    private boolean istop = true;
    /**
     * Stays 0 when the system status-bar dimension cannot be found, so the layout math then
     * ignores the status bar.
     */
    private int status_bar_height = 0;
    private LinearLayout ocrtext_activity_ocragainlayout, ocrtext_activity_copylayout, ocrtext_activity_exportlayout;
    /**
     * Marks unsaved edits; set only by textWatcher and cleared in onPageChanged, and it decides
     * whether back prompts and whether save writes the file.
     */
    private boolean is_edittext_change = false;
    /**
     * Remembers whether the soft keyboard is up, so toggling the preview re-applies the matching
     * layout.
     */
    private boolean is_show_key = false;
    /**
     * Last keyboard height reported by the listener, in pixels, subtracted from the screen height
     * while the keyboard is up.
     */
    private int keyboardHeight = 0;
    /**
     * Bridges keyboard visibility to the two layout methods; the height arrives before
     * showKeylayout runs so the new value is used.
     */
    private KeyBordStateUtil.onKeyBordStateListener mOnKeyBordStateListener = new KeyBordStateUtil.onKeyBordStateListener() {
        @Override
        public void onSoftKeyBoardShow(int height) {
            keyboardHeight = height;
            showKeylayout();
        }

        @Override
        public void onSoftKeyBoardHide() {
            hideKeylayout();
        }
    };
    private KeyBordStateUtil keyBordStateUtil;
    private ScrollView ocrtext_scrollview;
    /**
     * Only onTextChanged matters; because the watcher is attached in showKeylayout and removed in
     * hideKeylayout, typing while the keyboard is up marks the page as changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            is_edittext_change = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Order matters here: preferences and paths are read before initView and createPDF, and
     * initView must run before createPDF because createPDF shows the progress bar. With no image
     * list in the application the activity finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView or the framework rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actiivty_ocrtext);
        MyApplication.activityList.add(this);
        mActivity = this;
        mapp = MyApplication.getApplication(mActivity);
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Looks up the platform's status bar height by resource name; a result of 0 means it was
        // not found and the field keeps 0.
        int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            status_bar_height = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        // The display size is stored on the application object, and every layout formula below
        // reads the height back from there.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mapp.setDisplaywidth(displayMetrics.widthPixels);
        mapp.setDispalyheight(displayMetrics.heightPixels);
        //analytics tracker
        mapp.mFirebaseAnalytics.logEvent("A_OCRTextActivity", null);
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();
        root_Path2 = StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences);
        compressJpeg_Path = StorageUtils.getpath_compressJpeg_Path(mActivity, mapp, preferences);
        initView();
        if (mapp.getOcrjpg_pathlist() != null) {
            current_jpg_path = new ArrayList<>();
            current_jpg_path.addAll(mapp.getOcrjpg_pathlist());
            // createPDF only starts the background work; the first page's text is read right after
            // on this thread, with pageNumber still 0.
            createPDF(current_jpg_path);
            text = ReadTxtFile(current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf(".")) + ".txt");
            ocrtextactivity_result_editview.setText(text);
            ocrtextactivity_result_editview.clearFocus();
            // The page arrows and the page label only make sense with more than one image, so a
            // single image hides all three.
            if (current_jpg_path.size() > 1) {
                ocrtext_pdfView_left_jiaotou.setVisibility(View.VISIBLE);
                ocrtext_pdfView_right_jiaotou.setVisibility(View.VISIBLE);
                ocrtextactivity_pages_textview.setVisibility(View.VISIBLE);
            } else {
                ocrtextactivity_pages_textview.setVisibility(View.GONE);
                ocrtext_pdfView_left_jiaotou.setVisibility(View.GONE);
                ocrtext_pdfView_right_jiaotou.setVisibility(View.GONE);
            }
            // The keyboard watcher is registered only when there is a page list; onDestroy checks
            // for null because of this.
            keyBordStateUtil = new KeyBordStateUtil(this);
            keyBordStateUtil.addOnKeyBordStateListener(mOnKeyBordStateListener);
            // After 500 ms the timer thread posts message 100, whose handler calls
            // show_pdf_priviewMethod and flips istop from true to false, so the split view with
            // the preview appears once the screen is up.
            task1 = new Timer();
            task1.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 100;
                    handler.sendMessage(message);
                }
            }, 500);
        } else {
            finish();
        }
    }


    /**
     * With the keyboard up the usable height is H = display height − 56dp bar − status bar −
     * keyboard − 84dp. Example at density 2, height 1920, status 50, keyboard 700: H = 1920 − 112
     * − 50 − 700 − 168 = 890. With istop the scroll view gets all 890; otherwise the preview and
     * scroll view get 445 each and the text panel starts at 445 + 112 = 557.
     */
    private void showKeylayout() {
        is_show_key = true;
        // The bottom action bar is hidden so the keyboard does not cover it.
        ocrtext_activity_buttomlinearlayout.setVisibility(View.GONE);
        // Attaching the watcher only now means setText calls made while the keyboard is hidden do
        // not count as edits.
        ocrtextactivity_result_editview.addTextChangedListener(textWatcher);
        if (istop) {
            RelativeLayout.LayoutParams edittext_relativeLayoutParams = new RelativeLayout.LayoutParams(ocrtext_edittext_linearlayout.getLayoutParams());
            edittext_relativeLayoutParams.setMargins(0, dip2px(56), 0, 0);
            ocrtext_edittext_linearlayout.setLayoutParams(edittext_relativeLayoutParams);
            LinearLayout.LayoutParams scrollviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (mapp.getDispalyheight() - dip2px(56) - status_bar_height - keyboardHeight - dip2px(84)));
            ocrtext_scrollview.setLayoutParams(scrollviewparams);
        } else {
            RelativeLayout.LayoutParams pdf_relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (mapp.getDispalyheight() - dip2px(56) - status_bar_height - keyboardHeight - dip2px(84)) / 2);
            pdf_relativeLayoutParams.setMargins(0, dip2px(56), 0, 0);
            ocrtext_pdfView_relativelayout.setLayoutParams(pdf_relativeLayoutParams);
            RelativeLayout.LayoutParams edittext_relativeLayoutParams = new RelativeLayout.LayoutParams(ocrtext_edittext_linearlayout.getLayoutParams());
            edittext_relativeLayoutParams.setMargins(0, (mapp.getDispalyheight() - dip2px(56) - status_bar_height - keyboardHeight - dip2px(84)) / 2 + dip2px(56), 0, 0);
            ocrtext_edittext_linearlayout.setLayoutParams(edittext_relativeLayoutParams);
            LinearLayout.LayoutParams scrollviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (mapp.getDispalyheight() - dip2px(56) - status_bar_height - keyboardHeight - dip2px(84)) / 2);
            ocrtext_scrollview.setLayoutParams(scrollviewparams);
        }
    }

    /**
     * Restores the resting layout: with istop the text panel spans from 56dp under the top to 56dp
     * above the bottom bar. Otherwise the preview height is (display − 112dp − status) / 2 − 42dp,
     * the same formula as initView; at density 2, 1920 and status 50 that is (1920 − 224 − 50) / 2
     * − 84 = 739, and the text panel starts at 739 + 112 = 851.
     */
    private void hideKeylayout() {
        is_show_key = false;
        ocrtext_activity_buttomlinearlayout.setVisibility(View.VISIBLE);
        ocrtextactivity_result_editview.removeTextChangedListener(textWatcher);
        if (istop) {
            RelativeLayout.LayoutParams edittext_relativeLayoutParams = new RelativeLayout.LayoutParams(ocrtext_edittext_linearlayout.getLayoutParams());
            edittext_relativeLayoutParams.setMargins(0, dip2px(56), 0, dip2px(56));
            ocrtext_edittext_linearlayout.setLayoutParams(edittext_relativeLayoutParams);
            LinearLayout.LayoutParams scrollviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ocrtext_scrollview.setLayoutParams(scrollviewparams);
        } else {
            RelativeLayout.LayoutParams pdf_relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (mapp.getDispalyheight() - dip2px(112) - status_bar_height) / 2 - dip2px(42));
            pdf_relativeLayoutParams.setMargins(0, dip2px(56), 0, 0);
            ocrtext_pdfView_relativelayout.setLayoutParams(pdf_relativeLayoutParams);
            RelativeLayout.LayoutParams edittext_relativeLayoutParams = new RelativeLayout.LayoutParams(ocrtext_edittext_linearlayout.getLayoutParams());
            edittext_relativeLayoutParams.setMargins(0, (mapp.getDispalyheight() - dip2px(112) - status_bar_height) / 2 - dip2px(42) + dip2px(56), 0, dip2px(56));
            ocrtext_edittext_linearlayout.setLayoutParams(edittext_relativeLayoutParams);
            LinearLayout.LayoutParams scrollviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ocrtext_scrollview.setLayoutParams(scrollviewparams);
        }
        // Dropping focus keeps the editor from pulling the keyboard back up right after it closed.
        ocrtextactivity_result_editview.clearFocus();
    }

    /**
     * Cancelling both timers and clearing the handler queue stops queued messages 100 and 102 from
     * touching views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyBordStateUtil != null) {
            keyBordStateUtil.removeOnKeyBordStateListener();
        }
        if (task != null) {
            task.cancel();
        }
        if (task1 != null) {
            task1.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds the views and applies the resting split layout for the preview once, before any
     * keyboard or toggle event. The cloud-only controls depend on the OCR type, where 0 hides the
     * endpoint row and blanks the language label and 1 shows both; any other value leaves the
     * layout defaults.
     */
    private void initView() {
        ocrtextactivity_back = (ImageView) findViewById(R.id.ocrtextactivity_back);
        ocrtextactivity_share = (ImageView) findViewById(R.id.ocrtextactivity_share);
        ocrtextactivity_save = (ImageView) findViewById(R.id.ocrtextactivity_save);
        ocrtextactivity_result_editview = (EditText) findViewById(R.id.ocrtextactivity_result_editview);
        ocrtextactivity_pages_textview = (TextView) findViewById(R.id.ocrtextactivity_pages_textview);
        ocrtext_pdfView_relativelayout = (RelativeLayout) findViewById(R.id.ocrtext_pdfView_relativelayout);
        ocrtext_pdfView_left_jiaotou = (ImageView) findViewById(R.id.ocrtext_pdfView_left_jiaotou);
        ocrtext_pdfView_right_jiaotou = (ImageView) findViewById(R.id.ocrtext_pdfView_right_jiaotou);
        ocrtext_pdfView = (PDFView) findViewById(R.id.ocrtext_pdfView);
        // Same preview height formula as the non-top branch of hideKeylayout, so the first frame
        // matches the resting split layout.
        RelativeLayout.LayoutParams pdf_relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (mapp.getDispalyheight() - dip2px(112) - status_bar_height) / 2 - dip2px(42));
        pdf_relativeLayoutParams.setMargins(0, dip2px(56), 0, 0);
        ocrtext_pdfView_relativelayout.setLayoutParams(pdf_relativeLayoutParams);
        ocrtext_scrollview = (ScrollView) findViewById(R.id.ocrtext_scrollview);
        ocrtext_activity_showpages = (TextView) findViewById(R.id.ocrtext_activity_showpages);
        ocrtext_pdfView_textview = (TextView) findViewById(R.id.ocrtext_pdfView_textview);
        ocrtext_pdfView_progressbar = (ProgressBar) findViewById(R.id.ocrtext_pdfView_progressbar);
        ocrtext_activity_showpages.setVisibility(View.GONE);
        ocrtext_pdfView_progressbar.setVisibility(View.GONE);
        ocrtext_pdfView_textview.setVisibility(View.VISIBLE);

        ocrtext_edittext_linearlayout = (LinearLayout) findViewById(R.id.ocrtext_edittext_linearlayout);
        ocrtext_iamge_xia = (ImageView) findViewById(R.id.ocrtext_iamge_xia);
        ocrtext_language_select = (TextView) findViewById(R.id.ocrtext_language_select);
        ocrtext_cloudserviceendpoint_linearlayout = (LinearLayout) findViewById(R.id.ocrtext_cloudserviceendpoint_linearlayout);
        ocrtext_cloudserviceendpoint_textview = (TextView) findViewById(R.id.ocrtext_cloudserviceendpoint_textview);
        ocrtext_cloudserviceendpoint_textview.setOnClickListener(mActivity);
        if (mapp.getOcr_type_local_cloud() == 0) {
            ocrtext_cloudserviceendpoint_linearlayout.setVisibility(View.GONE);
        } else if (mapp.getOcr_type_local_cloud() == 1) {
            ocrtext_cloudserviceendpoint_linearlayout.setVisibility(View.VISIBLE);
        }

        ocrtext_activity_buttomlinearlayout = (LinearLayout) findViewById(R.id.ocrtext_activity_buttomlinearlayout);
        ocrtext_activity_ocragainlayout = (LinearLayout) findViewById(R.id.ocrtext_activity_ocragainlayout);
        ocrtext_activity_copylayout = (LinearLayout) findViewById(R.id.ocrtext_activity_copylayout);
        ocrtext_activity_exportlayout = (LinearLayout) findViewById(R.id.ocrtext_activity_exportlayout);

        ocrtextactivity_back.setOnClickListener(mActivity);
        ocrtextactivity_save.setOnClickListener(mActivity);
        ocrtextactivity_share.setOnClickListener(mActivity);
        ocrtext_iamge_xia.setOnClickListener(mActivity);
        ocrtext_language_select.setOnClickListener(mActivity);
        ocrtext_activity_ocragainlayout.setOnClickListener(mActivity);
        ocrtext_activity_copylayout.setOnClickListener(mActivity);
        ocrtext_activity_exportlayout.setOnClickListener(mActivity);
        if (mapp.getOcr_type_local_cloud() == 0) {
            ocrtext_language_select.setText("");
            ocrtext_language_select.setEnabled(false);
        } else if (mapp.getOcr_type_local_cloud() == 1) {
            // Shows the stored cloud language code in capitals, e.g. the default "eng" becomes
            // "ENG".
            ocrtext_language_select.setText(preferences.getString("cloudocrlanguag_code", "eng").toUpperCase());
            ocrtext_language_select.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaving with pending edits goes through the discard prompt; otherwise the screen
            // closes at once.
            case R.id.ocrtextactivity_back:
                if (is_edittext_change) {
                    showBackTips();
                } else {
                    finish();
                }
                break;
            // Writes the editor text to the current page's .txt file only when an edit was
            // recorded, then finishes either way. For page 0 with image "/s/p1.jpg" the file
            // written is "/s/p1.txt".
            case R.id.ocrtextactivity_save:
                if (is_edittext_change) {
                    // 隐藏软键盘
                    ocrtextactivity_result_editview.clearFocus();
                    Utils.closeKeyBoard(mActivity, ocrtextactivity_result_editview);
                    String editstr = ocrtextactivity_result_editview.getText().toString();
                    String pathname = current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf(".")) + ".txt";
                    OCRTools.writeSDFile(editstr, pathname);
                }
                finish();
                break;
            // Share and export both go to the same helper with the page list, the current page,
            // the editor and the edit flag, so the helper can work on the current page or all
            // pages.
            case R.id.ocrtextactivity_share:
                Utils.closeKeyBoard(mActivity, ocrtextactivity_result_editview);
                SpaceOCRapiTools.showTxtOrTextDialog(getResources().getString(R.string.share), current_jpg_path, this, pageNumber, handler, ocrtextactivity_result_editview, compressJpeg_Path, 1, is_edittext_change);
                break;
            case R.id.ocrtext_iamge_xia:
                show_pdf_priviewMethod();
                break;
            case R.id.ocrtext_language_select:
                SpaceOCRapiTools.showCloudOCRlanguaglist(mapp, mActivity, preferences, ocrtext_language_select, handler, 4, null);
                break;
            // The region picker is offered only when the stored language maps to an index from 0
            // to 23, the range that also gets the three-region list. The preselected row is the
            // stored endpoint if there is one, otherwise the getCodeIndex default; a pick is
            // committed to preferences at once and shown on the label.
            case R.id.ocrtext_cloudserviceendpoint_textview: {
                int choiceitem = 0;
                if (SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23 && SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
                    if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
                        choiceitem = getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"));
                    } else {
                        // If the stored endpoint matches no entry, choiceitem keeps 0 and the
                        // first region is preselected.
                        for (int i = 0; i < apiEndPointstr.length; i++) {
                            if (preferences.getString("user_setting_endpoint_code", "").equals(apiEndPointstr[i])) {
                                choiceitem = i;
                            }
                        }
                    }
                    AlertDialog.Builder mapikeyendpointdialog = new AlertDialog.Builder(mActivity).setTitle(mActivity.getResources().getString(R.string.choosetheclosestendpoint)).setSingleChoiceItems(apiEndPointstr, choiceitem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            editor.putString("user_setting_endpoint_code", apiEndPointstr[which]);
                            editor.commit();
                            if (ocrtext_cloudserviceendpoint_textview != null) {
                                ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[which]);
                            }
                        }
                    }).setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog mendpointAlertDialog = mapikeyendpointdialog.create();
                    mendpointAlertDialog.show();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.automaticallyseletthebestglobalnode), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // A single page is re-recognised directly; with several pages the user picks current
            // page or all pages, and an empty list does nothing.
            case R.id.ocrtext_activity_ocragainlayout:
                if (current_jpg_path.size() == 1) {
                    OCRagainCurrnetPage();
                } else if (current_jpg_path.size() > 1) {
                    showcopydialog_currentpage_allpage(getResources().getString(R.string.ocragain));
                }
                break;
            // Same split as OCR again: one page copies the editor text, several pages ask first.
            case R.id.ocrtext_activity_copylayout:
                if (current_jpg_path.size() == 1) {
                    copyTextMethod(1);
                } else if (current_jpg_path.size() > 1) {
                    showcopydialog_currentpage_allpage(getResources().getString(R.string.copy));
                }
                break;
            case R.id.ocrtext_activity_exportlayout:
                // 隐藏软键盘
                Utils.closeKeyBoard(mActivity, ocrtextactivity_result_editview);
                SpaceOCRapiTools.showTxtOrTextDialog(getResources().getString(R.string.export), current_jpg_path, this, pageNumber, handler, ocrtextactivity_result_editview, compressJpeg_Path, 1, is_edittext_change);
                break;
        }
    }

    /**
     * Flips istop and re-applies whichever layout matches the current keyboard state, then swaps
     * the arrow icon and shows the label over the preview only in the top state.
     */
    private void show_pdf_priviewMethod() {
        if (!istop) {
            istop = true;
            if (is_show_key) {
                showKeylayout();
            } else {
                hideKeylayout();
            }
            ocrtext_pdfView_textview.setVisibility(View.VISIBLE);
            ocrtext_iamge_xia.setImageResource(R.mipmap.recognize_bottom_jiantou);
        } else {
            istop = false;
            if (is_show_key) {
                showKeylayout();
            } else {
                hideKeylayout();
            }
            ocrtext_iamge_xia.setImageResource(R.mipmap.recognize_top_jiantou);
            ocrtext_pdfView_textview.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a language code to an index into the three-region endpoint list: "eng" gives 0, the
     * listed European codes give 1, "ara", "chs", "cht", "kor" and "jpn" give 2, and any other
     * code falls back to 0. For example "ger" gives 1, which is "Europe". It is only used while
     * apiEndPointstr has three entries.
     */
    private int getCodeIndex(String code) {
        if ("eng".equals(code)) {
            return 0;
        } else if ("bul".equals(code) || "hrv".equals(code) || "cze".equals(code)
                || "dan".equals(code) || "dut".equals(code) || "fin".equals(code)
                || "fre".equals(code) || "ger".equals(code) || "gre".equals(code)
                || "hun".equals(code) || "ita".equals(code) || "pol".equals(code)
                || "por".equals(code) || "rus".equals(code) || "slv".equals(code)
                || "spa".equals(code) || "swe".equals(code) || "tur".equals(code)) {
            return 1;
        } else if (code.equals("ara") || "chs".equals(code) || "cht".equals(code)
                || "kor".equals(code) || "jpn".equals(code)) {
            return 2;
        }
        return 0;
    }

    /**
     * Confirming discards the edits by finishing without writing, and cancel keeps the user on the
     * screen. The dialog is shown only while the activity is not finishing, because showing it on
     * a closing window fails.
     */
    private void showBackTips() {
        AlertDialog add_picture = new AlertDialog.Builder(mActivity)
                .setMessage(getResources().getString(R.string.editsmadeduring))
                .setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        if (!mActivity.isFinishing()) {
            add_picture.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While edits are pending, the back key press is consumed and the discard prompt is shown
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && is_edittext_change) {
            showBackTips();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Type 1 copies the editor text, including unsaved edits. Any other type joins every page read
     * from its saved .txt file, so the current page's unsaved edits are not included. Each page
     * starts with the page label, its 1-based number, a newline and the result header, and pages
     * are separated by a blank line; two pages give "<label> 1\n<header>\n<text1>\n\n<label>
     * 2\n<header>\n<text2>".
     */
    private void copyTextMethod(int copytpye) {
        String clip = "";
        if (copytpye == 1) {
            clip = ocrtextactivity_result_editview.getText().toString();
        } else {
            for (int i = 0; i < current_jpg_path.size(); i++) {
                clip += getResources().getString(R.string.page_cas) + " " + (i + 1) + "\n" + getResources().getString(R.string.textrecognitionresult) + "\n" + ReadTxtFile(current_jpg_path.get(i).substring(0, current_jpg_path.get(i).lastIndexOf(".")) + ".txt");
                if (i != (current_jpg_path.size() - 1)) {
                    clip += "\n" + "\n";
                }
            }
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is created without a label and replaces whatever was on the clipboard.
        ClipData clipData = ClipData.newPlainText(null, clip);
        cmb.setPrimaryClip(clipData);
        Toast.makeText(mActivity, getResources().getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
    }

    //ocr current page again
    private void OCRagainCurrnetPage() {
        if (mapp.getOcr_type_local_cloud() == 1) {
            mapp.setOcr_type_local_cloud(1);
        } else if (mapp.getOcr_type_local_cloud() == 0) {
            mapp.setOcr_type_local_cloud(0);
        }
        // This flag tells onResume, on return from the crop screen, to reload the current page's
        // text from its file.
        mapp.setIsOCRagain_currentpage(true);
        Intent OCRAgainintent = new Intent(mActivity, Recognize_crop_image_Activity.class);
        // The crop screen gets a one-element list holding only the current page's image path.
        ArrayList<String> three_onepage_reocr_path = new ArrayList<>();
        three_onepage_reocr_path.clear();
        three_onepage_reocr_path.add(current_jpg_path.get(pageNumber));
        OCRAgainintent.putStringArrayListExtra("IMAGEPATH_list", three_onepage_reocr_path);
        startActivity(OCRAgainintent);
    }

    //ocr all page again
    private void OCRagainAllPage() {
        if (mapp.getOcr_type_local_cloud() == 1) {//cloudOCR
            //analytics tracker
            mapp.mFirebaseAnalytics.logEvent("A_OCRtextActivity_AllPage_cloud", null);
            mapp.setOcr_type_local_cloud(1);
            editor.putBoolean("is_OCRTEXT_allpages", true);
            editor.commit();
            SpaceOCRapiTools.process_Batchpages(mActivity, preferences, current_jpg_path, mapp, compressJpeg_Path, handler);
        } else if (mapp.getOcr_type_local_cloud() == 0) {//google local ocr
            //analytics tracker
            mapp.mFirebaseAnalytics.logEvent("A_OCRtextActivity_Allpage_googlelocal", null);
            mapp.setOcr_type_local_cloud(0);
            editor.putBoolean("is_OCRTEXT_allpages", true);
            editor.commit();
            SpaceOCRapiTools.google_local_ocr_only_supports_Latin(current_jpg_path, mActivity, mapp, preferences, handler);
        }
    }

    /**
     * Converts dp to pixels.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Endpoint names shown in the region picker and on the label: three regions when the language
     * index is from 0 to 23, otherwise only "Global". onResume fills it, and it is refilled on
     * handler messages 3 and 104.
     */
    private String[] apiEndPointstr;

    /**
     * Runs after onCreate and after returning from the crop screen or the helpers' screens. It
     * refreshes the endpoint label, reloads the current page's text after a single-page re-OCR,
     * and then charges any pending pages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23 && SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
            apiEndPointstr = new String[]{"USA", "Europe", "Asia"};
            // Without a user-chosen endpoint the label follows the language, e.g. "jpn" shows
            // "Asia". A stored choice is shown only if it matches one of the names, and otherwise
            // the label keeps its old text.
            if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
                ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"))]);
            } else {
                for (int i = 0; i < apiEndPointstr.length; i++) {
                    if (preferences.getString("user_setting_endpoint_code", "").equals(apiEndPointstr[i])) {
                        ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[i]);
                    }
                }
            }
        } else {
            apiEndPointstr = new String[]{"Global"};
            ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[0]);
        }
        if (mapp.getIsOCRagain_currentpage()) {
            mapp.setIsOCRagain_currentpage(false);
            text = ReadTxtFile(current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf(".")) + ".txt");
            ocrtextactivity_result_editview.setText(text);
            ocrtextactivity_result_editview.clearFocus();
        }
        ocrdatapage();
    }

    /**
     * Charges pending pages against the free counter, which defaults to 3, clamps the result at 0,
     * and shows a singular or plural notice unless ads were bought. For example, 3 free pages and
     * 5 pending gives −2, which is stored as 0, with the notice "5 pages". Resetting the pending
     * count to 0 ensures a batch is charged only once, even though this runs from both onResume
     * and message 3.
     */
    private void ocrdatapage() {
        if (preferences.getInt("each_ocr_number_pages", 0) > 0) {
            editor.putInt("currnetOCR_free_page", preferences.getInt("currnetOCR_free_page", 3) - preferences.getInt("each_ocr_number_pages", 0));
            editor.commit();
            if (preferences.getInt("currnetOCR_free_page", 3) < 0) {
                editor.putInt("currnetOCR_free_page", 0);
                editor.commit();
            }
            if (!mapp.getIsBuyGoogleAds()) {
                if ((preferences.getInt("each_ocr_number_pages", 0)) > 1) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.consume) + " " + preferences.getInt("each_ocr_number_pages", 0) + " " + getResources().getString(R.string.pages), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.consume) + " " + preferences.getInt("each_ocr_number_pages", 0) + " " + getResources().getString(R.string.page), Toast.LENGTH_SHORT).show();
                }
            }
            editor.putInt("each_ocr_number_pages", 0);// BY default value
            editor.commit();
        }
    }

    // is the current page or all page
    private void showcopydialog_currentpage_allpage(String title) {
        AlertDialog txtDialog;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.copy_current_or_allpage_dialog, null);
        TextView copy_textview = (TextView) view.findViewById(R.id.ocrtextactiivty_copydialog_copy_textview);
        TextView currentPage_textview = (TextView) view.findViewById(R.id.ocrtextactiivty_copydialog_currentpage_textview);
        TextView allpages_textview = (TextView) view.findViewById(R.id.ocrtextactiivty_copydialog_allpages_textview);
        txtDialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        copy_textview.setText(title);
        currentPage_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtDialog != null) {
                    txtDialog.cancel();
                }
                if (title.equals(getResources().getString(R.string.ocragain))) {
                    OCRagainCurrnetPage();
                } else if (title.equals(getResources().getString(R.string.copy))) {
                    copyTextMethod(1);
                }
            }
        });
        allpages_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtDialog != null) {
                    txtDialog.cancel();
                }
                if (title.equals(getResources().getString(R.string.ocragain))) {
                    OCRagainAllPage();
                } else if (title.equals(getResources().getString(R.string.copy))) {
                    copyTextMethod(2);
                }

            }
        });
        txtDialog.show();
    }

    /**
     * Reads the file line by line and appends "\n" after every line, so a file holding "a\nb"
     * comes back as "a\nb\n". A missing file shows a toast and returns "", and other read errors
     * return whatever was read so far. Bytes are decoded with the platform default charset, and
     * try-with-resources closes the stream.
     */
    private String ReadTxtFile(String strFilePath) {
        String path = strFilePath;
        String content = "";

        File file = new File(path);
        if (file.isDirectory()) {
            Log.d("TestFile", "The File doesn't not exist.");
        } else {
            try (InputStream instream = new FileInputStream(file)) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    content += line + "\n";
                }
            } catch (FileNotFoundException e) {
                Toast.makeText(mActivity, "The File doesn't not exist.", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 0-based index shared by the PDF view, current_jpg_path and the text file being edited; only
     * onPageChanged moves it.
     */
    private int pageNumber = 0;

    private long pdf_length = 0;

    /**
     * Built during construction on the main thread, so messages sent from the timer threads and
     * the PDF thread run their cases on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj carries the merged PDF path from createPDF's thread.
                case 0://pdf path
                    ocrtext_pdfView_progressbar.setVisibility(View.GONE);
                    displayFromUri((String) msg.obj);
                    break;
                // obj must be an Integer copy type, with the same meaning as copyTextMethod's
                // argument.
                case 2:
                    copyTextMethod((Integer) msg.obj);
                    break;
                // Reloads the current page's text and applies the same endpoint-label rule as
                // onResume, then charges pending pages, so after a batch run the editor shows the
                // new result.
                case 3:
                    text = ReadTxtFile(current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf(".")) + ".txt");
                    ocrtextactivity_result_editview.setText(text);
                    ocrtextactivity_result_editview.clearFocus();
                    if (SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23 && SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
                        apiEndPointstr = new String[]{"USA", "Europe", "Asia"};
                        if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
                            ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"))]);
                        } else {
                            for (int i = 0; i < apiEndPointstr.length; i++) {
                                if (preferences.getString("user_setting_endpoint_code", "").equals(apiEndPointstr[i])) {
                                    ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[i]);
                                }
                            }
                        }
                    } else {
                        apiEndPointstr = new String[]{"Global"};
                        ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[0]);
                    }
                    ocrdatapage();
                    break;
                case 100:// 展示当前
                    show_pdf_priviewMethod();
                    break;
                // Hides the page indicator; goneView sends this 2 seconds after the last scroll or
                // page change.
                case 102:
                    ocrtext_activity_showpages.setVisibility(View.GONE);
                    break;
                // Only refreshes the endpoint label, using the same rule as onResume, without
                // touching the text or the page count.
                case 104:
                    if (SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23 && SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
                        apiEndPointstr = new String[]{"USA", "Europe", "Asia"};
                        if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
                            ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"))]);
                        } else {
                            for (int i = 0; i < apiEndPointstr.length; i++) {
                                if (preferences.getString("user_setting_endpoint_code", "").equals(apiEndPointstr[i])) {
                                    ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[i]);
                                }
                            }
                        }
                    } else {
                        apiEndPointstr = new String[]{"Global"};
                        ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[0]);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Timer that hides the page indicator; goneView replaces it on every page event.
     */
    private Timer task;
    /**
     * One-shot startup timer that posts message 100 after 500 ms.
     */
    private Timer task1;

    /**
     * Deletes depth-first, children before the directory itself, because File.delete does not
     * remove a non-empty directory. listFiles returns null on an I/O error, in which case only the
     * delete of this entry is tried, and delete results are ignored.
     */
    public void clearFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File file1 : files) {
                    clearFile(file1);
                }
            }
        }
        file.delete();
    }

    /**
     * First removes every entry ending in ".pdf" from root_Path2, or creates that directory with
     * mkdir, which makes only the last path level. A background thread then converts each image to
     * a one-page temporary PDF sized by its name, appends it to the merged file, deletes it, and
     * finally posts the merged path as message 0. With an empty list the thread writes nothing and
     * sends no message.
     */
    public void createPDF(ArrayList<String> pathstrlist) {
        File pdffileDir = new File(root_Path2);
        if (pdffileDir.exists()) {
            File[] files = pdffileDir.listFiles(new MyFilter(".pdf"));
            if (null != files) {
                for (File file1 : files) {
                    clearFile(file1);
                }
            }
        } else {
            pdffileDir.mkdir();
        }
        ocrtext_pdfView_progressbar.setVisibility(View.VISIBLE);
        mThread = new Thread(new Runnable() {
            // Kept on the runnable so the finally block can reach the writer created for the
            // current image.
            private PdfWriter writer;

            @Override
            public void run() {
                // The merged name is the last segment of the "folder_path" preference plus
                // "_ocr.pdf". For "/docs/Scan1" that is root_Path2 + "Scan1_ocr.pdf"; with no '/'
                // the whole value is used, and an empty value gives "_ocr.pdf".
                File pdffileName = new File(root_Path2 + preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/") + 1, preferences.getString("folder_path", "").length()) + "_ocr.pdf");
                if (pdffileName.exists()) {
                    pdffileName.delete();
                }
                if (pathstrlist.size() > 0) {
                    Rectangle rec = PageSize.A4;
                    Document pdfdocument = new Document();
                    PdfCopy pdfcopy = null;
                    try {
                        // PdfCopy appends finished pages from other PDFs, so each image is first
                        // laid out in its own document and then copied in.
                        pdfcopy = new PdfCopy(pdfdocument, new FileOutputStream(pdffileName));
                        pdfdocument.open();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < pathstrlist.size(); i++) {
                        File comporesspdffile = new File(pathstrlist.get(i));
                        // Images whose path contains "activity_image_process.jpg" always get A4.
                        // Any other file name must have a digit at index 14, which selects 0 A4, 1
                        // LETTER, 2 LEGAL, 3 A3, 4 A5, 5 a custom size, or A4 for other digits. A
                        // non-digit there, or a name shorter than 15 characters, throws an
                        // unchecked exception that is not caught and ends the thread.
                        if (comporesspdffile.getPath().contains("activity_image_process.jpg")) {
                            rec = PageSize.A4;
                        } else {
                            int temp = Integer.parseInt(comporesspdffile.getName().substring(14, 15));
                            switch (temp) {
                                case 0:
                                    rec = PageSize.A4;
                                    break;
                                case 1:
                                    rec = PageSize.LETTER;
                                    break;
                                case 2:
                                    rec = PageSize.LEGAL;
                                    break;
                                case 3:
                                    rec = PageSize.A3;
                                    break;
                                case 4:
                                    rec = PageSize.A5;
                                    break;
                                case 5:
                                    // Custom page in points, 241 wide by 156 high, so the page is
                                    // landscape.
                                    float m_height = 156.0f;
                                    float m_width = 241.0f;
                                    rec = new Rectangle(m_width, m_height);
                                    break;
                                default:
                                    rec = PageSize.A4;
                                    break;
                            }
                        }
                        // Each image gets its own document with its chosen page size, so pages in
                        // the merged file can differ in size.
                        Document onejpgdocument = new Document(rec);
                        try {
                            // The temporary file is root_Path2 + image file name + ".pdf", e.g.
                            // "p1.jpg.pdf"; the reader below rebuilds the same path.
                            writer = PdfWriter.getInstance(onejpgdocument, new FileOutputStream(root_Path2 + comporesspdffile.getName() + ".pdf"));
                            onejpgdocument.open();
                            FileInputStream tempstream = new FileInputStream(comporesspdffile);
                            android.graphics.Bitmap temptu = BitmapFactory.decodeStream(tempstream);
                            tempstream.close();
                            Image imageone = null;
                            if (temptu != null) {
                                imageone = Image.getInstance(comporesspdffile.getPath());
                            } else {
                                imageone = Image.getInstance(comporesspdffile.getPath());
                            }
                            // shrink the image only when it does not fit the page
                            if (imageone.getWidth() >= onejpgdocument.getPageSize().getWidth() || imageone.getHeight() >= onejpgdocument.getPageSize().getHeight()) {
                                imageone.scaleToFit(onejpgdocument.getPageSize());
                            }
                            // Centres the image on the page. On A4 (595 × 842 pt), an image scaled
                            // to 595 × 421 sits at x = 0 and y = (842 − 421) / 2 = 210.5.
                            imageone.setAbsolutePosition((onejpgdocument.getPageSize().getWidth() - imageone.getScaledWidth()) / 2, (onejpgdocument.getPageSize().getHeight() - imageone.getScaledHeight()) / 2);
                            onejpgdocument.add(imageone);
                        } catch (DocumentException de) {
                            System.err.println(de.getMessage());
                        } catch (IOException ioe) {
                            System.err.println(ioe.getMessage());
                        } finally {
                            if (writer != null) {
                                // A page whose image failed is kept as a blank page, so page
                                // indices still match the image list.
                                writer.setPageEmpty(false);
                                // The per-image document is closed once it has been opened.
                                if (writer.getPageNumber() != 0) {
                                    try {
                                        onejpgdocument.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Appends the temporary one-page PDF to the merged document and then
                        // deletes it, so only the merged file remains in root_Path2.
                        try {
                            PdfReader reader = new PdfReader(root_Path2 + comporesspdffile.getName() + ".pdf");
                            pdfcopy.addDocument(reader);
                            reader.close();
                            File mfile = new File(root_Path2 + comporesspdffile.getName() + ".pdf");
                            mfile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                    }
                    // Closing finishes writing the merged file before its path is posted, so the
                    // viewer never opens a half-written PDF.
                    try {
                        pdfdocument.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 0;
                    message.obj = pdffileName.getPath();
                    handler.sendMessage(message);
                }
            }
        });
        mThread.start();
    }

    /**
     * Accepts names ending with the given suffix; the match is case-sensitive, so ".PDF" is not
     * matched by ".pdf".
     */
    public class MyFilter implements FilenameFilter {
        String name;

        public MyFilter(String name) {
            this.name = name;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (name.endsWith(this.name)) {
                return true;
            } else {
                return false;
            }
        }
    }


    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onError(Throwable t) {
        t.getLocalizedMessage();
    }

    @Override
    public void onPageError(int page, Throwable t) {
        t.getLocalizedMessage();
    }

    /**
     * Opens the merged PDF at pageNumber, so a reload keeps the page the user was on. Pages swipe
     * horizontally with spacing 15, and any scroll shows the page indicator and restarts its
     * 2-second hide timer.
     */
    private void displayFromUri(String path) {
        File testfile = new File(path);
        pdf_length = testfile.length();
        ocrtext_pdfView.fromFile(testfile)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .swipeHorizontal(true)
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        ocrtext_activity_showpages.setVisibility(View.VISIBLE);
                        goneView();
                    }
                }).spacing(15)
                .onPageError(this)
                .onError(this)
                .load();
    }

    /**
     * The old page's edits are written before pageNumber moves; doing it after would save page 1's
     * text into page 2's file. Example: editing page 0 and swiping to page 1 writes page 0's .txt
     * file, sets pageNumber to 1, shows "2/N" and loads page 1's text.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        if (is_edittext_change) {
            // The flag is cleared before the write, so the next page starts with no pending edits.
            is_edittext_change = false;
            String editstr = ocrtextactivity_result_editview.getText().toString();
            String pathname = current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf(".")) + ".txt";
            OCRTools.writeSDFile(editstr, pathname);
        }
        pageNumber = page;
        ocrtext_activity_showpages.setVisibility(View.VISIBLE);
        ocrtext_activity_showpages.setText((pageNumber + 1) + "/" + pageCount);
        ocrtextactivity_pages_textview.setText(getResources().getString(R.string.page_cas) + " " + (pageNumber + 1) + "/" + pageCount);
        text = ReadTxtFile(current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf(".")) + ".txt");
        ocrtextactivity_result_editview.setText(text);
        ocrtextactivity_result_editview.clearFocus();
        goneView();
    }

    /**
     * Acts as a debounce: any pending hide timer is cancelled and a new one posts message 102
     * after 2 seconds, so the indicator disappears 2 seconds after the last scroll or page change.
     */
    private void goneView() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        task = new Timer();
        task.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 102;
                handler.sendMessage(message);
            }
        }, 2000);
    }
}
