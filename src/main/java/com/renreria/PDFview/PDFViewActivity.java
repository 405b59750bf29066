/*
 * Builds a PDF from the page images in the folder named by the "folder_path" preference, shows it
 * in a PDFView, and handles sharing, printing, fax, page size, compression, watermark text and a
 * PDF password for it. createPDF and createPDF2 run on worker threads. They turn each image into a
 * one-page temporary PDF under root_Path2, append it to a PdfCopy, delete it, and post progress
 * and results to the main-thread handler as message codes. createPDF writes the stored document
 * into the image folder and records rows in the sync table. createPDF2 writes a view or share copy
 * under root_Path2 or root_Path6, shaped by the fields export_size, pdfview_pdf_defualt_page_size
 * and is_add_anticounterfeit_text. displayFromUri records cuurent_showpdf_path, and sharing,
 * printing and fax act on that file.
 */
package com.renreria.PDFview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.welrodor.simpleapp.Activity_Sendto;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.talnevan.entity.PopuDao;
import com.renreria.ActivityUtils.More_BottonSheetUtils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adpter.MoreListAdapter;
import com.renreria.adpter.More_RecyclerViewAdapater;
import com.renreria.adpter.MyPrintDocumentAdapter;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity listens to its own PDFView for page changes, load completion and errors. It is also
 * the click listener for the back button only; the title, share and more views use clickListener1.
 */
public class PDFViewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener,
        OnPageErrorListener, OnErrorListener, View.OnClickListener {
    private static final String TAG = "PDFViewActivity";
    /**
     * Holds this activity so anonymous listeners and worker runnables can reach it as a Context.
     * It is set first in onCreate, before anything else reads it.
     */
    private PDFViewActivity mActivity;
    private SharedPreferences preferences;
    /**
     * Every write in this class goes through this editor and is followed by commit(), which writes
     * synchronously, even when called from a worker thread.
     */
    private SharedPreferences.Editor editor;

    private MyApplication mapp;
    private DatebaseUtil datebaseUtil;
    /**
     * A snapshot of the sync table. It is loaded in onCreate and reloaded when each createPDF
     * build starts. Duplicate checks and update deletions both compare file paths against it.
     */
    private ArrayList<DataBaseDao> all_file_list;
    private Intent intent;
    /**
     * root_Path2 holds per-page temporary PDFs and the createPDF2 output. root_Path6 holds the
     * watermarked copy. root_Path8 holds encrypted copies. File names are appended to these
     * strings with no separator added, so each value must end with one for the files to land
     * inside the folder.
     */
    private String root_Path2, root_Path6, root_Path8;
    /**
     * The file the viewer last loaded. It is set only by displayFromUri, and share, print and fax
     * all act on it, so it may point at a compressed or watermarked copy rather than the stored
     * document.
     */
    private String cuurent_showpdf_path = "";
    /**
     * Compression choice for createPDF2. 0 embeds the original image file, 1 re-encodes as JPEG
     * quality 50, 2 as JPEG quality 10, and 3 uses the quality stored under
     * "selfdefinedsharepdfsize". This class only ever assigns 0 to 3.
     */
    private double export_size = 0;

    private ImageView pdfview_activity_back, pdfview_activity_more, pdfview_activity_share;
    private TextView pdfview_activity_showpages, pdfview_activity_title;
    /**
     * Zero-based page the viewer was last on. It is passed as defaultPage on every load, so
     * rebuilding the PDF reopens at the same page when that page still exists.
     */
    private int pageNumber = 0;
    /**
     * Timer that hides the page counter. goneView cancels and replaces it, so at most one pending
     * hide exists at a time.
     */
    private Timer task;
    private PDFView pdfView;
    /**
     * progressDialog is the indeterminate spinner used while loading or encrypting.
     * progressDialog2 is the horizontal 0–100 bar used while building. Each hide method nulls its
     * field, so the next show creates a fresh dialog.
     */
    private ProgressDialog progressDialog, progressDialog2;
    private RelativeLayout pdfview_relativelayout_ads;
    private PrintManager printManager;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Worker threads and the timer can therefore post here, and every UI change
     * in the cases below runs on the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // msg.obj is the path of the finished PDF. Both dialogs are closed, and the update
                // flag is cleared so RunOnResumeMethods opens the stored file next time instead of
                // rebuilding it. The file is then loaded into the viewer.
                case 3:// 生成PDFok
                    hideProgressDialog2();
                    hideProgressDialog();
                    mapp.setUpdate(false);
                    displayFromUri((String) msg.obj);
                    break;
                // msg.obj must be an int byte count. It is formatted by Util.FormetFileSize and
                // shown in brackets after the processing text.
                case 5:// processing,+文件大小
                    showProgressDialog("", mActivity.getResources().getString(R.string.processing) + "(" +
                            Util.FormetFileSize((int) msg.obj) + ")");
                    break;
                // msg.obj is the integer percentage from a build loop. The first call creates the
                // bar dialog, and later calls update the bar only while it is showing.
                case 66:
                    showProgressDialog2("", mActivity.getResources().getString(R.string.buildingpdf) + "  ...",
                            (int) msg.obj);
                    break;
                // Sent by the goneView timer two seconds after the last page change or scroll.
                case 102:// 页码隐藏
                    pdfview_activity_showpages.setVisibility(View.GONE);
                    break;
                // Encryption follows a build, so the progress bar is swapped for the spinner while
                // Util.doEncryptPdf runs on the worker thread.
                case 69:// encryption
                    hideProgressDialog2();
                    showProgressDialog("", mActivity.getResources().getString(R.string.pdfencryption) + "...");
                    break;
                // Encryption returned false. Both dialogs close and a toast reports it; nothing is
                // shared.
                case 300:
                    hideProgressDialog2();
                    hideProgressDialog();
                    Toast.makeText(mActivity,
                            mActivity.getResources().getString(R.string
                                    .pdffileencryptionerror), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 301:
                    hideProgressDialog2();
                    hideProgressDialog();
                    ArrayList<Uri> shareuris = new ArrayList<>();
                    if (Build.VERSION.SDK_INT >= 24) {
                        shareuris.add(FileProvider.getUriForFile(mActivity,
                                getPackageName() + ".fileprovider",
                                new File((String) msg.obj)));
                    } else {
                        shareuris.add(Uri.fromFile(new File((String) msg.obj)));
                    }

                    // The share label is the title bar text, which initView sets to folder_name +
                    // ".pdf".
                    String pdf_name = pdfview_activity_title.getText().toString();
                    Utils.showShareAppPopuWondows(mapp, mActivity, shareuris, pdf_name,
                            1, false,
                            false);

                    break;

                // The handler is passed to More_BottonSheetUtils in showBottonSheetDialog, and
                // this case routes the chosen item's label to the same dispatcher the tablet popup
                // uses.
                case 3002:// select the item by imageview in Bottom_Sheet_Dialog.
                    more_recyclerview_click_method((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapp, the preferences and the three root paths must be set before initView and
        // RunOnResumeMethods, because both read them immediately.
        super.onCreate(savedInstanceState);
        mActivity = this;

        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();

        mapp = MyApplication.getApplication(mActivity);
        datebaseUtil = mapp.getDateBaseUtil();
        // The first snapshot of the sync table; createPDF reloads it on its worker thread before
        // comparing.
        all_file_list = datebaseUtil.getAll_Synchronize_table();
        root_Path6 = StorageUtils.getpath_root_Path6_temporary_folders(mActivity,
                mapp, preferences);
        root_Path2 = StorageUtils.getpath_root_Path5_temporary_documents(mActivity,
                mapp, preferences);
        root_Path8 = StorageUtils.getpath_root_Path8_temporary_pdfencrypt(mActivity,
                mapp, preferences);

        // The tablet flag is stored in the application object. It also decides whether the "more"
        // button opens a popup window or a bottom sheet. Phones are locked to portrait.
        mapp.setPad(isPad());
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        }

        setContentView(R.layout.activity_pdfview);
        initView();

        // The first display or build happens here, once per activity creation.
        RunOnResumeMethods();
    }

    /**
     * Nothing is rebuilt or reloaded on resume; the PDF is only loaded from onCreate and from the
     * handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 1.If the PDF file already exists and the document is not marked for update,
     * the PDF file is displayed directly.
     * 2.Others need to create a PDF file.
     */
    private void RunOnResumeMethods() {
        // Looks for folder_path/folder_name.pdf. createPDF names its output after the last segment
        // of folder_path, so this check finds that file only when folder_name equals that segment.
        // For example, "/s/Trip" with name "Trip" gives "/s/Trip/Trip.pdf" both ways.
        File pdfFille = new File(preferences.getString("folder_path", "") + "/" +
                preferences.getString("folder_name","") + ".pdf");
        // The update flag forces a rebuild even when the file exists. Case 3 of the handler clears
        // the flag after a successful build.
        if (pdfFille.exists()&& !mapp.isUpdate()) {
            displayFromUri(pdfFille.getPath());
        } else {
            createPDF();
        }
    }

    /**
     * Rebuilds the stored document from the page images and adds sync rows. Old temporary PDFs in
     * root_Path2 and root_Path8 are cleared first. mkdir creates only the last path level and
     * returns false if the parent is missing.
     */
    public void createPDF() {// 删除临时文件夹里面的旧文件

        File file2 = new File(root_Path2);
        if (file2.exists()) {
            // MyFilter matches ".pdf" anywhere in the name, ignoring case, so a name such as
            // "x.PDF.tmp" is removed too.
            File[] files = file2.listFiles(new MyFilter(".pdf"));
            if (files != null) {
                for (File file : files) {
                    clearFile(file);
                }
            }

        } else {
            file2.mkdir();
        }

        File pdfencryption_file = new File(root_Path8);
        if (pdfencryption_file.exists()) {
            File[] pdf_encrpte_files = pdfencryption_file.listFiles(new MyFilter(".pdf"));
            if (pdf_encrpte_files != null) {
                for (File file : pdf_encrpte_files) {
                    clearFile(file);
                }
            }
        } else {
            pdfencryption_file.mkdir();
        }

        // The bar is shown on the main thread before the worker starts, so the first progress
        // message already finds a dialog to update.
        showProgressDialog2("", getResources().getString(R.string.buildingpdf) + "...", 0);

        // Only the most recently started build thread is kept here; starting another build does
        // not stop an earlier one.
        mThread = new Thread(new Runnable() {
            // Shared by every page in this run; the finally block reads whichever writer the
            // current page created.
            private PdfWriter writer;

            @Override
            public void run() {

                // The folder holding the page images; the merged PDF is written into the same
                // folder.
                File file = new File(preferences.getString("folder_path", ""));
                File[] cacheFiles = file.listFiles(new MyFilter(".pdf"));
                if (cacheFiles != null && cacheFiles.length > 0)// 删除旧的pdf
                {
                    // Deletes the first .pdf entry that listFiles returns. The target file is also
                    // removed below by its exact name, so a stale merged file does not survive
                    // under that name.
                    cacheFiles[0].delete();
                }

                // The output name is the last segment of folder_path plus ".pdf". For example,
                // "/s/Docs/Trip" gives "/s/Docs/Trip/Trip.pdf". With no "/", lastIndexOf gives -1,
                // the substring starts at 0, and the whole value is used.
                File finalfile_pdf = new File(preferences.getString("folder_path", "") + "/" +
                        preferences.getString("folder_path", "").substring(
                                preferences.getString("folder_path", "").lastIndexOf("/") + 1) + ".pdf");
                if (finalfile_pdf.exists()) {
                    finalfile_pdf.delete();
                }

                // list() returns null when the path is not a readable directory; that leaves the
                // name list empty and ends in the no-pages branch.
                String[] mFileNameList = file.list();
                List<String> mFileNames = new ArrayList<String>();

                //Collect the names.
                if (mFileNameList != null) {
                    for (int i = 0; i < mFileNameList.length; i++) {
                        // Only names matching Utils.pattern become pages; the merged PDF and any
                        // other files in the folder are skipped.
                        if (mFileNameList[i].matches(Utils.pattern)) {
                            mFileNames.add(mFileNameList[i]);
                        }
                    }
                }

                // 按拍照先后顺序排序
                Collections.sort(mFileNames, Util.comparator3);

                // When no page image is found, only the bar dialog is closed. No message 3 is
                // sent, so the viewer keeps whatever it showed.
                if (mFileNames.size() > 0) {
                    // Reloaded here so rows inserted by an earlier build in this activity count as
                    // existing.
                    all_file_list = datebaseUtil.getAll_Synchronize_table();

                    boolean timeflag;
                    for (int i = 0; i < mFileNames.size(); i++) {
                        timeflag = false;
                        // Adds a sync row for each page image whose path is not yet in
                        // all_file_list. That list is reloaded when each build starts, so
                        // duplicates are judged against that snapshot.
                        for (int x = 0; x < all_file_list.size(); x++) {
                            if ((preferences.getString("folder_path", "") + "/" + mFileNames.get(i)).equals
                                    (all_file_list.get(x).getFilepath())) {
                                timeflag = true;
                            }
                        }
                        if (!timeflag) {
                            // Each new row is marked for upload (isUpload 1, success 0), with
                            // every per-service id blank and the delete flag 0. It takes its
                            // parent id from "folder_path_current_id", falling back to
                            // Utils.main_parent_id, and its length and name from the image file.
                            // Both dates are the current time in milliseconds.
                            DataBaseDao item1 = new DataBaseDao();
                            item1.setUpload_success_date("");
                            item1.setIsUpload_success(0);
                            item1.setIsUpload(1);
                            item1.setOnedriveId("");
                            item1.setDropboxId("");
                            item1.setOnenoteId("");
                            item1.setEnvrnoteId("");
                            item1.setBoxId("");
                            item1.setDriveId("");
                            item1.setIsDelete(0);
                            item1.setDocumentName(preferences.getString("folder_name", ""));
                            item1.setFilepath(preferences.getString("folder_path", "") + "/"
                                    + mFileNames.get(i));

                            File pdffile = new File(preferences.getString("folder_path", "") + "/"
                                    + mFileNames.get(i));
                            item1.setFilepath(pdffile.getPath());
                            item1.setParents_id(preferences.getString("folder_path_current_id",
                                    Utils.main_parent_id));
                            item1.setFile_length(pdffile.length());
                            item1.setFile_name(pdffile.getName());
                            item1.setFile_show_name("");
                            item1.setCredteDate(new Date().getTime());
                            item1.setLastModifiDate(new Date().getTime());
                            datebaseUtil.insert_Synchronize_table(item1);
                        }
                    }
                    Rectangle pagesize = PageSize.A4;
                    // The master document receives whole pages through PdfCopy, and imported pages
                    // keep their own sizes, so this document needs no page size of its own.
                    Document document = new Document();
                    PdfCopy copy = null;
                    try {
                        // If the output stream or copy cannot be created, copy stays null and the
                        // build stops below. Rows already inserted for the images remain.
                        copy = new PdfCopy(document, new FileOutputStream(finalfile_pdf));
                        document.open();
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    // A worker thread cannot touch the dialog, so the hide is posted to the main
                    // thread.
                    if (copy == null) {
                        postHideProgressDialog2();
                        return;
                    }

                    // Used both as the loop bound and as the denominator of the progress
                    // percentage.
                    int total_item = mFileNames.size();
                    for (int i = 0; i < total_item; i++) {
                        Rectangle pagesize1;
                        // The character at index 14 of each image name is read as a size code. A
                        // name shorter than 15 characters or a non-digit there throws, and nothing
                        // in this thread catches it. For example, '3' gives A3, and '7' falls to
                        // the default, A4.
                        int pdfpagesizetype = Integer.parseInt(mFileNames.get(i).substring(14, 15));

                        // This code table (0 Letter, 1 A4, 2 Legal, 3 A3, 4 A5, 5 business card)
                        // differs from the menu index table createPDF2 uses for a chosen size.
                        switch (pdfpagesizetype) {
                            case 0://LETTER
                                pagesize1 = PageSize.LETTER;
                                break;
                            case 1://A4
                                pagesize1 = PageSize.A4;
                                break;
                            case 2://LEGAL
                                pagesize1 = PageSize.LEGAL;
                                break;
                            case 3://A3
                                pagesize1 = PageSize.A3;
                                break;
                            case 4://A5
                                pagesize1 = PageSize.A5;
                                break;
                            case 5://Businesscard
                                // iText units are points of 1/72 inch. 241 × 156 points is about
                                // 8.5 cm × 5.5 cm, which matches the business card entry in
                                // namestr_size.
                                pagesize1 = new Rectangle(241, 156);
                                break;
                            default:
                                pagesize1 = PageSize.A4;
                                break;
                        }

                        // A separate one-page document is made per image, so each page can have
                        // its own size before PdfCopy merges them.
                        Document document1 = new Document(pagesize1);
                        FileOutputStream pageOut = null;
                        try {
                            // The temporary page is named after the image plus ".pdf" in
                            // root_Path2. It is read back and deleted right after.
                            pageOut = new FileOutputStream(root_Path2 + mFileNames.get(i) + ".pdf");
                            writer = PdfWriter.getInstance(document1, pageOut);
                            document1.open();
                            // iText reads the image file directly here, with no re-encoding; this
                            // build has no compression step.
                            Image image = Image.getInstance(file.getPath() + "/" + mFileNames.get(i));
                            // An image smaller than the page in both dimensions keeps its natural
                            // size. Otherwise scaleToFit shrinks it, keeping the aspect ratio. For
                            // example, 1200×1600 on A4 (595×842 points) scales by 595/1200, to
                            // about 595×793.
                            if (image.getWidth() < document1.getPageSize().getWidth() &&
                                    image.getHeight() < document1.getPageSize().getHeight()) {

                            } else {
                                image.scaleToFit(document1.getPageSize());
                            }
                            // Centres the image by splitting the leftover space evenly. In the
                            // example above, x = (595 − 595)/2 = 0 and y = (842 − 793)/2 ≈ 24.
                            image.setAbsolutePosition((document1.getPageSize().getWidth()
                                    - image.getScaledWidth()) / 2, (document1.getPageSize()
                                    .getHeight() - image.getScaledHeight()) / 2);
                            // The image is added at the absolute position set above, so document
                            // margins play no part.
                            document1.add(image);
                        } catch (DocumentException de) {
                            System.err.println(de.getMessage());
                        } catch (IOException ioe) {
                            System.err.println(ioe.getMessage());
                        } finally {
                            // The page document is closed only when a page with content was
                            // written, whether or not adding the image succeeded. The same writer
                            // field is reused for every page in the loop. Otherwise only the page's
                            // output stream is closed.
                            if (writer != null && writer.getPageNumber() != 0
                                    && !writer.isPageEmpty()) {// 防止空白页
                                try {
                                    document1.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (pageOut != null) {
                                try {
                                    pageOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // If the page file is missing or unreadable, the exception is caught and
                        // the page is left out. The progress count still advances.
                        try {
                            // we create a reader for a certain document
                            PdfReader reader = new PdfReader(root_Path2 + mFileNames.get(i) + ".pdf");
                            // step 4: we add content
                            copy.addDocument(reader);
                            reader.close();

                            // 删除临时文件夹里单个的pdf
                            File clearfile = new File(root_Path2 + mFileNames.get(i) + ".pdf");
                            // The temporary page is removed as soon as its page has been copied,
                            // so root_Path2 holds at most one page file at a time during the loop.
                            clearfile.delete();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                        // 生成pdf进度百分比

                        Message msg_percentage = new Message();
                        msg_percentage.what = 66;
                        // For example, with 4 images the steps are 25, 50, 75 and 100. With 3
                        // images the first step is 33.33…, and the int cast sends 33; the last
                        // step is always 100.
                        float percentage66 = (i + 1) * 1.0F / total_item * 100.0F;
                        msg_percentage.obj = (int) percentage66;
                        handler.sendMessage(msg_percentage);

                    }
                    // step 5: we close the document
                    try {
                        // Closing the master document finishes the merged file. This must happen
                        // before its length is read for the sync row and before the viewer opens
                        // it.
                        document.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the update flag is set, every row for the merged PDF's path is replaced
                    // with one new row holding the current length. The scan uses the all_file_list
                    // snapshot taken when this build started, so rows inserted earlier in this run are not in
                    // it.
                    if (mapp.isUpdate()) {
                        //Delete old finalfile_pdf record from the local synchronization table of the sqlite.
                        for (int tt = 0; tt < all_file_list.size(); tt++) {
                            if (finalfile_pdf.getPath().equals(all_file_list.get(tt).getFilepath())) {
                                datebaseUtil.delete_Synchronize_table(all_file_list.get(tt));
                            }
                        }

                        //Add new finalfile_pdf to local_synchronization_table.
                        DataBaseDao item1 = new DataBaseDao();
                        item1.setUpload_success_date("");
                        item1.setIsUpload_success(0);
                        item1.setIsUpload(1);
                        item1.setOnedriveId("");
                        item1.setDropboxId("");
                        item1.setOnenoteId("");
                        item1.setEnvrnoteId("");
                        item1.setBoxId("");
                        item1.setDriveId("");
                        item1.setIsDelete(0);
                        item1.setDocumentName(preferences.getString("folder_name", ""));
                        item1.setFilepath(finalfile_pdf.getPath());

                        item1.setParents_id(preferences.getString("folder_path_current_id",
                                Utils.main_parent_id));
                        // Read after close, so the row holds the finished file's size.
                        item1.setFile_length(finalfile_pdf.length());
                        item1.setFile_name(finalfile_pdf.getName());
                        item1.setFile_show_name("");
                        item1.setCredteDate(new Date().getTime());
                        item1.setLastModifiDate(new Date().getTime());
                        datebaseUtil.insert_Synchronize_table(item1);
                    }

                    // This message is sent only when at least one page image was found. With none,
                    // the progress dialog opened before this thread started is closed instead.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = finalfile_pdf.getPath();
                    // Only the path travels in the message; the handler loads it on the main
                    // thread.
                    handler.sendMessage(msg);
                } else {
                    postHideProgressDialog2();
                }

            }
        });
        mThread.start();

    }

    /**
     * Rebuilds a copy of the document for viewing (clickmode 0) or for sharing (any other value),
     * applying export_size, the chosen page size and the watermark flag. Unlike createPDF, it
     * writes no sync rows and does not touch the stored PDF in the image folder.
     */
    public void createPDF2(int clickmode) {

        // root_Path6 is emptied completely, subfolders included through clearFile, because the
        // watermark files are written there.
        File file6 = new File(root_Path6);
        if (file6.exists()) {
            File[] files = file6.listFiles();
            if (files != null) {
                for (File file : files) {
                    clearFile(file);
                }
            }
        } else {
            file6.mkdir();
        }

        File file2 = new File(root_Path2);
        if (file2.exists()) {
            File[] files = file2.listFiles(new MyFilter(".pdf"));
            for (File file : files) {
                clearFile(file);
            }
        } else {
            file2.mkdir();
        }

        File pdfencryption_file = new File(root_Path8);
        if (pdfencryption_file.exists()) {
            File[] pdf_encrpte_files = pdfencryption_file.listFiles(new MyFilter(".pdf"));
            for (File file : pdf_encrpte_files) {
                clearFile(file);
            }
        } else {
            pdfencryption_file.mkdir();
        }


        // Shown before the thread starts, so progress messages from the loop find the bar already
        // created.
        showProgressDialog2("", mActivity.getResources().getString(R.string.buildingpdf) + "  ...", 0);

        // Replaces any previous mThread reference; an earlier build may still be running.
        mThread = new Thread(new Runnable() {
            private PdfWriter writer;

            @Override
            public void run() {
                File file = new File(preferences.getString("folder_path",""));
                // The copy goes to root_Path2 under the folder's last path segment. For example,
                // "/s/Trip" gives root_Path2 + "Trip.pdf". The stored document in the image folder
                // is left as it is.
                File finalfile_pdf = new File(root_Path2 + preferences.getString("folder_path",
                        "").substring(preferences.getString("folder_path",
                        "").lastIndexOf("/") + 1,
                        preferences.getString("folder_path","").length()) + ".pdf");
                if (finalfile_pdf.exists()) {
                    finalfile_pdf.delete();
                }
                // Same selection and ordering of page images as createPDF.
                String[] mFileNameList = file.list();
                List<String> mFileNames = new ArrayList<>();

                //Collect the names.
                if (mFileNameList != null) {
                    for (int i = 0; i < mFileNameList.length; i++) {
                        if (mFileNameList[i].matches(Utils.pattern)) {
                            mFileNames.add(mFileNameList[i]);
                        }
                    }
                }
                // Sort pictures in order of the shooting sequence.
                Collections.sort(mFileNames, Util.comparator3);

                // With no page images, only the bar is closed, and neither display nor share
                // happens.
                if (mFileNames.size() > 0) {
                    Rectangle pagesize = PageSize.A4;
                    Document document = new Document();
                    PdfCopy copy = null;
                    try {
                        // A failure here leaves copy null, and the build stops after posting the
                        // dialog hide.
                        copy = new PdfCopy(document, new FileOutputStream(finalfile_pdf));
                        document.open();
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    if (copy == null) {
                        postHideProgressDialog2();
                        return;
                    }

                    int total_item = mFileNames.size();
                    for (int i = 0; i < total_item; i++) {
                        Rectangle pagesize1;
                        Document document1;
                        // -1 means no size was chosen in showDefualtPagesize, so each page takes
                        // the size code from its own file name, as in createPDF.
                        if (pdfview_pdf_defualt_page_size == -1) {
                            // Same precondition as in createPDF: index 14 of the name must hold a
                            // digit, or the worker thread throws.
                            int pdfpagesizetype = Integer.parseInt(mFileNames.get(i).substring(14, 15));
                            switch (pdfpagesizetype) {
                                case 0://LETTER
                                    pagesize1 = PageSize.LETTER;
                                    break;
                                case 1://A4
                                    pagesize1 = PageSize.A4;
                                    break;
                                case 2://LEGAL
                                    pagesize1 = PageSize.LEGAL;
                                    break;
                                case 3://A3
                                    pagesize1 = PageSize.A3;
                                    break;
                                case 4://A5
                                    pagesize1 = PageSize.A5;
                                    break;
                                case 5://Businesscard
                                    pagesize1 = new Rectangle(241, 156);
                                    break;
                                default:
                                    pagesize1 = PageSize.A4;
                                    break;
                            }
                        } else {
                            // The index follows the order of namestr, so the entry picked in the
                            // dialog maps straight to a size. For example, index 3 (B4) gives
                            // PageSize.B4 for every page.
                            switch (pdfview_pdf_defualt_page_size) {
                                case 0://A3
                                    pagesize1 = PageSize.A3;
                                    break;
                                case 1://A4
                                    pagesize1 = PageSize.A4;
                                    break;
                                case 2://A5
                                    pagesize1 = PageSize.A5;
                                    break;
                                case 3://B4
                                    pagesize1 = PageSize.B4;
                                    break;
                                case 4://B5
                                    pagesize1 = PageSize.B5;
                                    break;
                                case 5://Letter
                                    pagesize1 = PageSize.LETTER;
                                    break;
                                case 6://Tabloid
                                    pagesize1 = PageSize.TABLOID;
                                    break;
                                case 7://Legal
                                    pagesize1 = PageSize.LEGAL;
                                    break;
                                case 8://Executive
                                    pagesize1 = PageSize.EXECUTIVE;
                                    break;
                                case 9://Postcard
                                    pagesize1 = PageSize.POSTCARD;
                                    break;
                                case 10://FLSA
                                    pagesize1 = PageSize.FLSA;
                                    break;
                                case 11://FLSE
                                    pagesize1 = PageSize.FLSE;
                                    break;
                                case 12://ARCH_A
                                    pagesize1 = PageSize.ARCH_A;
                                    break;
                                case 13://ARCH_B
                                    pagesize1 = PageSize.ARCH_B;
                                    break;
                                case 14://Businesscard
                                    pagesize1 = new Rectangle(241, 156);
                                    break;
                                default:
                                    pagesize1 = PageSize.A4;

                                    break;
                            }
                        }
                        // The last page size is used for the anti-counterfeit watermark.
                        pagesize = pagesize1;
                        // Each page document gets the resolved size. pagesize keeps the last one
                        // for the watermark step.
                        document1 = new Document(pagesize1);
                        FileOutputStream pageOut = null;
                        try {
                            // Same temporary naming in root_Path2 as createPDF. The output file
                            // there ends in the folder name, so the two do not collide unless an
                            // image shares that name.
                            pageOut = new FileOutputStream(root_Path2 + mFileNames.get(i) + ".pdf");
                            writer = PdfWriter.getInstance(document1, pageOut);
                            document1.open();
                            Image image;
                            // BitmapFactory returns null for files it cannot decode. The code
                            // below then falls back to letting iText read the file itself.
                            Bitmap  bitmap = BitmapFactory.decodeFile(file.getPath() + "/" +
                                    mFileNames.get(i));
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            // Compression happens by decoding and re-encoding as JPEG into memory
                            // before iText embeds the bytes. Quality 50 or 10 lowers the file size
                            // at the cost of detail.
                            if (bitmap != null) {
                                // The original image file is embedded unchanged.
                                if (export_size == 0) {
                                    image = Image.getInstance(file.getPath() + "/" + mFileNames.get(i));
                                } else if (export_size == 1) {
                                    // The decoded bitmap is re-encoded at JPEG quality 50.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                                    image = Image.getInstance(baos.toByteArray());
                                } else if (export_size == 2) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                                    image = Image.getInstance(baos.toByteArray());
                                } else if (export_size == 3) {
                                    // The custom quality is used only when it lies strictly
                                    // between 0 and 100. Otherwise the original file is embedded.
                                    // For example, a stored 30 gives JPEG quality 30.
                                    int value = preferences.getInt("selfdefinedsharepdfsize", 0);
                                    if (value > 0 && value < 100) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, preferences.getInt("selfdefinedsharepdfsize",
                                                0), baos);
                                        image = Image.getInstance(baos.toByteArray());
                                    } else {
                                        image = Image.getInstance(file.getPath() + "/" + mFileNames.get(i));
                                    }
                                } else {
                                    // Not reached, because export_size is only assigned 0 to 3 in
                                    // this class.
                                    image = null;
                                }
                            } else {
                                // Undecodable bitmaps skip compression entirely.
                                image = Image.getInstance(file.getPath() + "/" + mFileNames.get(i));
                            }

                            // Same fit-and-centre rule as createPDF, applied to the page size
                            // resolved above.
                            if (image.getWidth() < document1.getPageSize().getWidth() && image.getHeight() < document1
                                    .getPageSize().getHeight()) {
                            } else {
                                image.scaleToFit(document1.getPageSize());
                            }
                            image.setAbsolutePosition((document1.getPageSize().getWidth() -
                                            image.getScaledWidth()) / 2, (document1.getPageSize().getHeight() -
                                    image.getScaledHeight()) / 2);
                            document1.add(image);
                        } catch (DocumentException de) {
                            System.err.println(de.getMessage());
                        } catch (IOException ioe) {
                            System.err.println(ioe.getMessage());
                        } finally {
                            if (writer != null && writer.getPageNumber() != 0 && !writer
                                    .isPageEmpty()) {// 防止空白页
                                try {
                                    document1.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (pageOut != null) {
                                try {
                                    pageOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A page whose temporary file failed is left out, but progress still
                        // advances.
                        try {
                            // we create a reader for a certain document
                            PdfReader reader = new PdfReader(root_Path2 + mFileNames.get(i) + ".pdf");
                            // step 4: we add content
                            copy.addDocument(reader);
                            reader.close();

                            // 删除临时文件夹里单个的pdf
                            File clearfile = new File(root_Path2 + mFileNames.get(i) + ".pdf");
                            clearfile.delete();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                        // 生成pdf进度百分比

                        Message msg_percentage = new Message();
                        msg_percentage.what = 66;
                        // Same truncated percentage as createPDF; the last page sends 100.
                        float percentage66 = (i + 1) * 1.0F / total_item * 100.0F;
                        msg_percentage.obj = (int) percentage66;
                        handler.sendMessage(msg_percentage);
                    }

                    // step 5: we close the document
                    try {
                        // The merged copy must be closed before the watermark or encryption step
                        // reads it.
                        document.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The watermark is drawn only once, sized from the last page's dimensions,
                    // even when pages differ in size.
                    if (is_add_anticounterfeit_text) {
                        // Postcard and business card sizes are matched by exact width and height
                        // in points. Each gets its own pair of trailing arguments, and every other
                        // size uses 30 and 10.
                        if (pagesize.getWidth() == PageSize.POSTCARD.getWidth() && pagesize.getHeight() == PageSize
                                .POSTCARD.getHeight()) {
                            //POSTCARD
                            Util.setAnticounterfeit_bitmap((int) pagesize.getWidth(), (int) pagesize.getHeight(),
                                    mActivity, root_Path6, preferences
                                            .getString("anticounterfeit_text", ""), 20, 4);
                        } else if (pagesize.getWidth() == new Rectangle(241, 156).getWidth() && pagesize.getHeight
                                () == new Rectangle(241, 156).getHeight()) {
                            //Businesscard
                            Util.setAnticounterfeit_bitmap((int) pagesize.getWidth(), (int) pagesize.getHeight(),
                                    mActivity, root_Path6, preferences
                                            .getString("anticounterfeit_text", ""), 20, 3);
                        } else {
                            // The watermark text comes from the "anticounterfeit_text" preference
                            // that show_add_anticounterfeit_dialog stores.
                            Util.setAnticounterfeit_bitmap((int) pagesize.getWidth(), (int) pagesize.getHeight(),
                                    mActivity, root_Path6, preferences
                                            .getString("anticounterfeit_text", ""), 30, 10);
                        }
                        // Reads the merged copy and writes root_Path6 plus the title text, using a
                        // fixed PNG name inside root_Path6 as the mark. The title is folder_name +
                        // ".pdf", so the output is root_Path6 + folder_name + ".pdf".
                        Util.imageWaterMark(finalfile_pdf.getPath(), root_Path6 +
                                        pdfview_activity_title.getText().toString(),
                                root_Path6 + "TopScanner_anti_counterfeit.png");
                        // For viewing, the watermarked file, not the plain merged copy, is sent to
                        // the viewer.
                        if (clickmode == 0) {
                            Message msgout = new Message();
                            msgout.what = 3;
                            msgout.obj = root_Path6 + pdfview_activity_title.getText().toString();
                            handler.sendMessage(msgout);
                        } else {
                            //Whether the PDF file password is set in the phone.
                            if (!preferences.getString("setting_pdffilepassword_values", "")
                                    .equals("")) {
                                // The encrypted copy goes to root_Path8 under the folder name.
                                File anticounterfeit_encryption_file = new File(root_Path8 +
                                        preferences.getString("folder_name", "") + ".pdf");
                                //encryption.
                                Message msg_5 = new Message();
                                // Sent before encryption starts, so the dialog swap reaches the
                                // main thread while the work runs.
                                msg_5.what = 69;
                                handler.sendMessage(msg_5);
                                // Encrypts the watermarked file with the stored password. The
                                // returned flag decides between messages 300 and 301 and is saved
                                // under "setting_pdffilepassword_pdf_success".
                                boolean encrptionresult = Util.doEncryptPdf(root_Path6 +
                                                pdfview_activity_title.getText().toString(),
                                        anticounterfeit_encryption_file.getPath(), preferences
                                                .getString("setting_pdffilepassword_values", ""));

                                if (!encrptionresult) {
                                    editor.putBoolean("setting_pdffilepassword_pdf_success", false);
                                    editor.commit();

                                    Message msgout_encrption = new Message();
                                    msgout_encrption.what = 300;
                                    handler.sendMessage(msgout_encrption);
                                } else {
                                    editor.putBoolean("setting_pdffilepassword_pdf_success", true);
                                    editor.commit();

                                    Message msgout = new Message();
                                    msgout.what = 301;
                                    msgout.obj = anticounterfeit_encryption_file
                                            .getPath();
                                    handler.sendMessage(msgout);
                                }
                            } else {
                                // Without a password, the watermarked file is shared directly. The
                                // path built here equals the watermark output path because the
                                // title is folder_name + ".pdf".
                                Message msgout = new Message();
                                msgout.what = 301;
                                msgout.obj = root_Path6 + preferences.getString
                                        ("folder_name", "") + ".pdf";
                                handler.sendMessage(msgout);
                            }

                        }

                    } else {
                        // No watermark: the plain merged copy in root_Path2 is viewed, or shared
                        // after optional encryption.
                        if (clickmode == 0) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = finalfile_pdf.getPath();
                            handler.sendMessage(msg);
                        } else {
                            //Whether the PDF file password is set in the phone.
                            if (!preferences.getString("setting_pdffilepassword_values", "")
                                    .equals("")) {
                                // Same encryption target as the watermark branch: root_Path8 +
                                // folder_name + ".pdf".
                                File pdfencryption_file1 = new File(root_Path8 +
                                        preferences.getString("folder_name", "") + ".pdf");
                                //encryption.
                                Message msg_5 = new Message();
                                msg_5.what = 69;
                                handler.sendMessage(msg_5);
                                // Encrypts the plain merged copy. The result flag drives message
                                // 300 or 301 and the stored success preference.
                                boolean encrptionresult = Util.doEncryptPdf(finalfile_pdf.getPath(),
                                        pdfencryption_file1.getPath(), preferences
                                                .getString("setting_pdffilepassword_values", ""));

                                if (!encrptionresult) {
                                    editor.putBoolean("setting_pdffilepassword_pdf_success", false);
                                    editor.commit();

                                    Message msgout_encrption = new Message();
                                    msgout_encrption.what = 300;
                                    handler.sendMessage(msgout_encrption);
                                } else {
                                    editor.putBoolean("setting_pdffilepassword_pdf_success", true);
                                    editor.commit();

                                    Message msgout = new Message();
                                    msgout.what = 301;
                                    msgout.obj =
                                            pdfencryption_file1.getPath();
                                    handler.sendMessage(msgout);
                                }
                            } else {
                                // No password set, so the merged copy is shared as is.
                                Message msgout = new Message();
                                msgout.what = 301;
                                msgout.obj = finalfile_pdf.getPath();
                                handler.sendMessage(msgout);
                            }
                        }

                    }
                } else {
                    // No page images were found, so only the bar is closed.
                    postHideProgressDialog2();
                }

            }
        });
        mThread.start();

    }

    /*
     * To decide which way to deal with the URI which from the other apps.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        // Returns a filesystem path for a URI, or null when the URI is null, uses another scheme,
        // has no data column value, or the query throws.
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        try {
            // A URI without a scheme is treated as a plain path.
            if (scheme == null)
                data = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // Content URIs are resolved by asking the provider for the MediaStore DATA column
                // of the first row.
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA},
                        null,
                        null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex returns -1 when the provider lacks the column, which
                        // leaves data null.
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exceptions are printed and swallowed, so a failing lookup also yields null.
        return data;
    }

    /**
     * Whether the device has a large screen.
     */
    private boolean isPad() {
        // Masks out the size bucket. Buckets are ordered small < normal < large < xlarge, so both
        // large and xlarge screens count as tablets.
        return (mActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Init Methods.
     */
    private void initView() {
        // Ads appear only when getIsBuyGoogleAds() is false and the "times" preference is at least
        // 1. The visit counter below advances only in that case.
        pdfview_relativelayout_ads = (RelativeLayout) findViewById(R.id.pdfview_relativelayout_ads);
        if (!mapp.getIsBuyGoogleAds() && preferences.getInt("times", 0) >= 1) {
            // The counter picks the ad style. For example, counts 1, 4 and 7 give the telescopic
            // banner, and counts 0, 2, 3 and 5 give the other one.
            if (preferences.getLong("pdfviewactivity_times", 0) % 3 == 1) {
                AdsUtils.showBannerAd_telescopicads(mActivity, pdfview_relativelayout_ads, 2);
            } else {
                AdsUtils.showAds(mActivity, pdfview_relativelayout_ads, 5);
            }

            // Math.random() × 10 truncated gives 0 to 9, so the interstitial is requested on about
            // one visit in ten.
            if (5 == (int) (Math.random() * 10)) {
                AdsUtils.showInterstitial(mActivity, 5);
            }

            // The counter is incremented after it is read, so the next visit uses the next residue
            // mod 3.
            editor.putLong("pdfviewactivity_times", preferences.getLong("pdfviewactivity_times", 0) +
                            1);
            editor.commit();
        }

        pdfview_activity_back = (ImageView) findViewById(R.id.pdfview_activity_back);
        // Back is handled by the activity's own onClick; title, share and more use clickListener1.
        pdfview_activity_back.setOnClickListener(mActivity);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        // The viewer allows zooming up to five times.
        pdfView.setMaxZoom(5);
        pdfView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.beijing));
        pdfview_activity_showpages = (TextView) findViewById(R.id.pdfview_activity_showpages);

        pdfview_activity_title = (TextView) findViewById(R.id.pdfview_activity_title);
        pdfview_activity_title.setOnClickListener(clickListener1);
        // This text is reused later as a file name under root_Path6 and root_Path8 and as the
        // share label, so it decides those output names.
        pdfview_activity_title.setText(preferences.getString("folder_name", "") + ".pdf");
        pdfview_activity_more = (ImageView) findViewById(R.id.pdfview_activity_more);
        pdfview_activity_share = (ImageView) findViewById(R.id.pdfview_activity_share);
        pdfview_activity_share.setOnClickListener(clickListener1);
        pdfview_activity_more.setOnClickListener(clickListener1);
    }

    /**
     * Shares the file on screen, or first encrypts it when a password is stored. Encryption runs
     * on a background thread, and the result returns through handler codes 300 and 301.
     */
    private void shareDocumnetPDF1() {
        //Whether the shared PDF needs to be encrypted.
        if (!preferences.getString("setting_pdffilepassword_values", "").equals("")) {
            showProgressDialog("", mActivity.getResources().getString(R.string
                    .pdfencryption));
            // Encryption runs off the main thread. The spinner stays up until the handler's 300 or
            // 301 case closes it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The encrypted copy is written to root_Path8 under the title text, which
                    // already ends in ".pdf".
                    File pdfencryption_file = new File(root_Path8 + pdfview_activity_title.getText()
                            .toString());
                    // The source is cuurent_showpdf_path, so a compressed or watermarked view is
                    // what gets encrypted.
                    boolean encrptionresult = Util.doEncryptPdf(cuurent_showpdf_path, pdfencryption_file.
                                    getPath(),
                            preferences.getString("setting_pdffilepassword_values", ""));
                    if (!encrptionresult) {
                        editor.putBoolean("setting_pdffilepassword_pdf_success", false);
                        editor.commit();

                        Message msgout = new Message();
                        msgout.what = 300;
                        handler.sendMessage(msgout);
                    } else {
                        editor.putBoolean("setting_pdffilepassword_pdf_success", true);
                        editor.commit();

                        Message msgout = new Message();
                        msgout.what = 301;
                        msgout.obj = pdfencryption_file.getPath();
                        handler.sendMessage(msgout);
                    }
                }
            }).start();

        } else {
            // No password: the shown file is shared directly, with the same FileProvider rule for
            // API 24 and above as handler case 301.
            ArrayList<Uri> shareuris = new ArrayList<Uri>();
            if (Build.VERSION.SDK_INT >= 24) {
                shareuris.add(FileProvider.getUriForFile(mActivity,
                        getPackageName() + ".fileprovider",
                        new File(cuurent_showpdf_path)));
            } else {
                shareuris.add(Uri.fromFile(
                        new File(cuurent_showpdf_path)));
            }
            String pdf_name = pdfview_activity_title.getText().toString();
            Utils.showShareAppPopuWondows(mapp, mActivity, shareuris, pdf_name,
                    1, false,
                    false);
        }

    }

    /*
     *  Click handler for the share and more buttons.
     */
    private View.OnClickListener clickListener1 = new View.OnClickListener() {

        // Share and more are the only views wired here; any other id is ignored.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pdfview_activity_share:
                    // 1048576 is 1024 × 1024, so files over 1 MiB get a size choice. For example,
                    // a 3 MiB file with compression index 0 opens the dialog, while index 2 shares
                    // the already compressed view.
                    if (pdf_length > 1048576) {
                        if (defualt_fileCompression_index == 0) {
                            showPdfSzieSelectDailog(pdf_length);
                        } else {
                            shareDocumnetPDF1();
                        }
                    } else {
                        shareDocumnetPDF1();
                    }

                    break;
                case R.id.pdfview_activity_more:
                    // Tablets get a popup anchored at the top right; phones get the bottom sheet.
                    if (mapp.isPad()) {
                        initPopuptWindow2();
                        popupWindow.showAtLocation(v,
                                Gravity.TOP | Gravity.RIGHT, 0, 0);


                    } else {
                        showBottonSheetDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Offers original, medium and small sizes before sharing a large file. The parameter hides the
     * field of the same name, and the estimates come from Util.getFilesizeAbout. Picking an option
     * sets export_size but not the compression index, so the next share asks again.
     */
    protected void showPdfSzieSelectDailog(long pdf_length) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.pdffile_size_dialog, null);
        TextView originalsize_textview = (TextView) view
                .findViewById(R.id.filesize_originalsize);
        TextView medium_textview = (TextView) view
                .findViewById(R.id.filesize_medium);
        TextView small_textview = (TextView) view
                .findViewById(R.id.filesize_small);

        originalsize_textview.setText(getResources().getString(
                R.string.originalsize)
                + " (" + Util.FormetFileSize1(pdf_length) + ")");
        // The labels show estimated sizes for compression levels 1 and 2; the real size is known
        // only after the rebuild.
        medium_textview.setText(getResources().getString(R.string.medium)
                + " (about " + Util.FormetFileSize1(Util.getFilesizeAbout(pdf_length, 1)) + ")");
        small_textview.setText(getResources().getString(R.string.small) + " (about "
                + Util.FormetFileSize1(Util.getFilesizeAbout(pdf_length, 2)) + ")");
        // This dialog has no custom-quality row, so sharing from here uses export_size 0, 1 or 2
        // only.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(view).create();

        originalsize_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.cancel();
                }
                // With the original size, shareDocumnetPDF shares the shown file without a
                // rebuild.
                export_size = 0;
                shareDocumnetPDF();
            }


        });
        medium_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.cancel();
                }
                // Any non-zero choice makes shareDocumnetPDF call createPDF2(1), which rebuilds
                // with compression and then shares.
                export_size = 1;
                shareDocumnetPDF();
            }

        });
        small_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.cancel();
                }
                // Quality 10 JPEG re-encoding in createPDF2.
                export_size = 2;
                shareDocumnetPDF();
            }

        });
        dialog.show();
    }

    /**
     * export_size 0 shares the shown file, encrypting it first when a password is set. Any other
     * value rebuilds through createPDF2 in share mode, which applies its own encryption step.
     */
    private void shareDocumnetPDF() {
        if (export_size == 0) {
            if (!preferences.getString("setting_pdffilepassword_values", "").equals("")) {
                showProgressDialog("", mActivity.getResources().getString(R.string
                        .pdfencryption));
                // Encryption runs on a worker thread, and the handler closes the spinner when the
                // 300 or 301 message arrives.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        //Encrypt.
                        File pdfencryption_file = new File(root_Path8 + pdfview_activity_title
                                .getText().toString());
                        // The encrypted copy is named after the title text inside root_Path8.
                        boolean encrptionresult = Util.doEncryptPdf(cuurent_showpdf_path,
                                pdfencryption_file.getPath(),
                                preferences.getString("setting_pdffilepassword_values", ""));
                        if (!encrptionresult) {
                            editor.putBoolean("setting_pdffilepassword_pdf_success", false);
                            editor.commit();
                            Message msgout = new Message();
                            msgout.what = 300;
                            handler.sendMessage(msgout);
                        } else {
                            editor.putBoolean("setting_pdffilepassword_pdf_success", true);
                            editor.commit();

                            Message msgout = new Message();
                            msgout.what = 301;
                            msgout.obj = pdfencryption_file.getPath();
                            handler.sendMessage(msgout);
                        }
                    }
                }).start();

            } else {
                ArrayList<Uri> shareuris = new ArrayList<Uri>();

                if (Build.VERSION.SDK_INT >= 24) {
                    shareuris.add(FileProvider.getUriForFile(mActivity,
                            getPackageName() + ".fileprovider",
                            new File(cuurent_showpdf_path)));
                } else {
                    shareuris.add(Uri.fromFile(
                            new File(cuurent_showpdf_path)));
                }

                String pdf_name = pdfview_activity_title.getText().toString();
                Utils.showShareAppPopuWondows(mapp, mActivity, shareuris, pdf_name,
                        1, false,
                        false);
            }
        } else {
            // clickmode 1 sends the result to share (301) instead of to the viewer (3).
            createPDF2(1);
        }

    }

    /**
     * Fills the tablet popup with the same items as the bottom sheet and dispatches clicks by
     * comparing label text. Each label string must therefore be distinct.
     */
    private void initPopuptWindow2() {
        moreData.clear();
        moreData.add(new PopuDao(R.drawable.buttonseet_changepagesize,
                mActivity.getResources().getString(R.string.changepagesize), 0));
        moreData.add(new PopuDao(R.drawable.buttonseet_anticounterfeit,
                mActivity.getResources().getString(R.string.anticounterfeit), 0));
        // This entry alone passes 1 as the third PopuDao argument, whereas the other entries pass
        // 0.
        moreData.add(new PopuDao(R.drawable.buttonseet_filecompression,
                mActivity.getResources().getString(R.string.filecompression), 1));
        // One password entry toggles between "set" and "clear" according to whether a password is
        // stored, and the click dispatch below matches on whichever label is present.
        if (preferences.getString("setting_pdffilepassword_values", "").equals("")) {
            moreData.add(new PopuDao(R.drawable.buttonseet_password,
                    mActivity.getResources().getString(R.string.pdffilepassword), 0));
        } else {
            moreData.add(new PopuDao(R.drawable.buttonseet_password,
                    mActivity.getResources().getString(R.string.clearpdffilepassword), 0));
        }
        moreData.add(new PopuDao(R.drawable.buttonseet_fax,
                mActivity.getResources().getString(R.string.fax), 0));
        moreData.add(new PopuDao(R.drawable.buttonseet_print,
                mActivity.getResources().getString(R.string.print), 0));

        if (popupWindow != null) {// 如果窗口存在，则隐藏窗口，防止一个按钮按下后有效果，重复两次后就没效果、
            popupWindow.dismiss();
            popupWindow = null;
        }
        // 设置弹窗内的listview填充数据,布局等。
        View view1 = mActivity.getLayoutInflater().inflate(R.layout.more_listview_pad, null, false);
        // A fresh popup is built each time, so list data and listeners reflect the current
        // password state.
        popupWindow = new PopupWindow(mActivity);
        //Get the screen width and set the more window width according to the screen width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The width is a fraction of the screen width in pixels. For example, 1200 px in portrait
        // gives 480 px, and 1920 px in landscape gives 548 px.
        int pagewidth = outMetrics.widthPixels;
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mapp.isPad()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                popupWindow.setWidth(pagewidth * 2 / 5);
            } else {
                popupWindow.setWidth(pagewidth * 2 / 7);
            }
        } else {
            popupWindow.setWidth(pagewidth * 7 / 10);
        }
        // A non-null background is set alongside setOutsideTouchable; on older platform versions
        // an outside touch dismisses a PopupWindow only when it has a background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // setOutsideTouchable用于控制窗口触摸位置在PopupWindow外面的时候，是否dismiss该PopupWindow，默认是false
        popupWindow.setOutsideTouchable(true);
        // 给该PopupWindow设置一个获取焦点的功能
        popupWindow.setFocusable(true);
        // 为该PopupWindow加入布局
        popupWindow.setContentView(view1);
        // 设置弹窗外部可点击
        view1.setOnTouchListener(new View.OnTouchListener() {

            // A touch on the content closes the popup and drops the reference. Returning false
            // lets the touch continue to normal handling.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();

                }
                // The field is nulled even when the popup was not showing, so the next
                // initPopuptWindow2 starts clean.
                popupWindow = null;
                return false;
            }
        });
        // 设置Popuwindow设置里的listview条目的单击事件
        ListView listView = (ListView) view1.findViewById(R.id.more_listview);
        // The adapter reads moreData, which the bottom sheet also fills; the two never need it at
        // the same time because each rebuilds it first.
        listView.setAdapter(new MoreListAdapter(mActivity,moreData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
                // Labels are compared against resource strings, so a translation that gives two
                // items the same text would route both to the first matching branch.
                if (moreData.get(position).getName().toString()
                        .equals(mActivity.getResources().getString(R.string.pdffilepassword))) {
                    // 当是付费用户，或者是老用户时，第一次点击的是，不需要弹出赞助窗口。
                    if (!mapp.getIsBuyGoogleAds()
                            && preferences.getInt("newUser_3.0.1", -1) == 1) {
                        // A user without the purchase whose "newUser_3.0.1" value is 1 is sent to
                        // SupportUs_Activity instead of setting a password. When the key is unset,
                        // the default -1 lets the dialog open.
                        startActivity(new Intent(mActivity,
                                SupportUs_Activity.class));
                    } else {
                        setPassword();
                    }
                } else if (moreData.get(position).getName().toString()
                        .equals(mActivity.getResources().getString(R.string.clearpdffilepassword))) {
                    if (!mapp.getIsBuyGoogleAds()
                            && preferences.getInt("newUser_3.0.1", -1) == 1) {
                        startActivity(new Intent(mActivity,
                                SupportUs_Activity.class));
                    } else {
                        // Clears the stored password. The toast then reads the value back, which
                        // is now empty.
                        editor.putString("setting_pdffilepassword_values", "");
                        editor.commit();
                        Toast.makeText(
                                mActivity,
                                mActivity.getResources().getString(
                                        R.string.pdfpassword)
                                        + " : "
                                        + preferences
                                        .getString(
                                                "setting_pdffilepassword_values",
                                                ""),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (moreData.get(position).getName().toString()
                        .equals(mActivity.getResources().getString(R.string.print))) {
                    // The print adapter is built from mapp, so path, name and page count must be
                    // stored there before MyPrintDocumentAdapter is created.
                    mapp.setPdf_path(cuurent_showpdf_path);
                    // replace removes every ".pdf" in the name, not only the last one. For
                    // example, "a.pdf.pdf" becomes "a".
                    mapp.setPdf_Name(new File(cuurent_showpdf_path).getName().replace(".pdf", ""));
                    mapp.setPdf_pages(Util.getPdfPages(cuurent_showpdf_path));
                    try {
                        printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
                        MyPrintDocumentAdapter printDocumentAdapter = new MyPrintDocumentAdapter(mapp);
                        // Any exception while starting the print job is reduced to a short toast.
                        printManager.print(mapp.getPdf_Name(), printDocumentAdapter, null);
                    } catch (Exception exc) {
                        Toast.makeText(mActivity, "printing error.", Toast.LENGTH_SHORT).show();
                    }

                } else if (moreData.get(position).getName().toString()
                        .equals(mActivity.getResources().getString(R.string.anticounterfeit))) {
                    // Watermark text is available only after purchase. When it is already on, the
                    // user first chooses between editing and clearing.
                    if (!mapp.getIsBuyGoogleAds()) {
                        startActivity(new Intent(mActivity,
                                SupportUs_Activity.class));
                    } else {
                        if (is_add_anticounterfeit_text) {
                            show_anticounterfeit_select_edit_dialog();
                        } else {
                            show_add_anticounterfeit_dialog();
                        }
                    }
                } else if (moreData.get(position).getName().toString()
                        .equals(mActivity.getResources().getString(R.string.filecompression))) {
                    // Compression changes only take effect through a createPDF2(0) rebuild
                    // triggered from that dialog.
                    showFileCompressionDialog();
                } else if (moreData.get(position).getName().toString()
                        .equals(mActivity.getResources().getString(R.string.changepagesize))) {
                    showDefualtPagesize();
                } else if (moreData.get(position).getName().toString()
                        .equals(mActivity.getResources().getString(R.string.fax))) {
                    // The send screen reads mapp.filePathList, so the list is replaced with the
                    // single shown file before starting it.
                    mapp.filePathList.clear();
                    mapp.filePathList.add(cuurent_showpdf_path);
                    Intent intent = new Intent(mActivity, Activity_Sendto.class);
                    // CLEAR_TOP reuses an existing Activity_Sendto in the task instead of stacking
                    // a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

        });
        // A back key press on the popup's layout closes it.
        LinearLayout line = (LinearLayout) view1.findViewById(R.id.more_pop2_ll);
        line.setOnKeyListener(new View.OnKeyListener() {

            // 按返回键关闭弹窗
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The reference is dropped on every key event, whether or not it closed the popup.
                popupWindow = null;
                return false;
            }
        });

    }

    /**
     * Builds the same item list as the tablet popup and hands it, the handler and the file name to
     * More_BottonSheetUtils. A choice comes back through handler case 3002.
     */
    private void showBottonSheetDialog() {
        moreData.clear();
        moreData.add(new PopuDao(R.drawable.buttonseet_changepagesize,
                mActivity.getResources().getString(R.string.changepagesize), 0));
        moreData.add(new PopuDao(R.drawable.buttonseet_anticounterfeit,
                mActivity.getResources().getString(R.string.anticounterfeit), 0));
        moreData.add(new PopuDao(R.drawable.buttonseet_filecompression,
                mActivity.getResources().getString(R.string.filecompression), 1));
        if (preferences.getString("setting_pdffilepassword_values", "").equals("")) {
            moreData.add(new PopuDao(R.drawable.buttonseet_password,
                    mActivity.getResources().getString(R.string.pdffilepassword), 0));
        } else {
            moreData.add(new PopuDao(R.drawable.buttonseet_password,
                    mActivity.getResources().getString(R.string.clearpdffilepassword), 0));
        }
        moreData.add(new PopuDao(R.drawable.buttonseet_fax,
                mActivity.getResources().getString(R.string.fax), 0));
        moreData.add(new PopuDao(R.drawable.buttonseet_print,
                mActivity.getResources().getString(R.string.print), 0));

        // The returned dialog is kept so more_recyclerview_click_method can dismiss it before
        // acting.
        mBottomSheetDialog = new More_BottonSheetUtils(mActivity, moreData, handler,
                preferences.getString("folder_name", "") + ".pdf").showBottonSheetDialog();

    }

    /**
     * Phone counterpart of the popup list click. It closes the bottom sheet, then dispatches on
     * the label text with the same rules as initPopuptWindow2.
     */
    private void more_recyclerview_click_method(String name) {

        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
        mBottomSheetDialog = null;

        // Same gating as the popup: users without the purchase who have "newUser_3.0.1" equal to 1
        // go to SupportUs_Activity.
        if (name.equals(mActivity.getResources().getString(R.string.pdffilepassword))) {
            // 当是付费用户，或者是老用户时，第一次点击的是，不需要弹出赞助窗口。
            if (!mapp.getIsBuyGoogleAds()
                    && preferences.getInt("newUser_3.0.1", -1) == 1) {
                startActivity(new Intent(mActivity,
                        SupportUs_Activity.class));
            } else {
                setPassword();
            }
        } else if (name.equals(mActivity.getResources().getString(R.string.clearpdffilepassword))) {
            if (!mapp.getIsBuyGoogleAds()
                    && preferences.getInt("newUser_3.0.1", -1) == 1) {
                startActivity(new Intent(mActivity,
                        SupportUs_Activity.class));
            } else {
                // An empty string is the "no password" state that every share path checks for.
                editor.putString("setting_pdffilepassword_values", "");
                editor.commit();
                Toast.makeText(
                        mActivity,
                        mActivity.getResources().getString(
                                R.string.pdfpassword)
                                + " : "
                                + preferences
                                .getString(
                                        "setting_pdffilepassword_values",
                                        ""),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (name.equals(mActivity.getResources().getString(R.string.print))) {
            // mapp must hold path, name and page count before the print adapter is constructed
            // from it.
            mapp.setPdf_path(cuurent_showpdf_path);
            mapp.setPdf_Name(new File(cuurent_showpdf_path).getName().replace(".pdf", ""));
            mapp.setPdf_pages(Util.getPdfPages(cuurent_showpdf_path));
            try {
                printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);
                MyPrintDocumentAdapter printDocumentAdapter = new MyPrintDocumentAdapter(mapp);
                printManager.print(mapp.getPdf_Name(), printDocumentAdapter, null);
            } catch (Exception exc) {
                Toast.makeText(mActivity, "printing error.", Toast.LENGTH_SHORT).show();
            }
        } else if (name.equals(mActivity.getResources().getString(R.string.anticounterfeit))) {
            // The watermark requires the purchase; with it, an active watermark opens the
            // edit/clear choice first.
            if (!mapp.getIsBuyGoogleAds()) {
                startActivity(new Intent(mActivity,
                        SupportUs_Activity.class));
            } else {
                if (is_add_anticounterfeit_text) {
                    show_anticounterfeit_select_edit_dialog();
                } else {
                    show_add_anticounterfeit_dialog();
                }
            }
        } else if (name.equals(mActivity.getResources().getString(R.string.filecompression))) {
            showFileCompressionDialog();
        } else if (name.equals(mActivity.getResources().getString(R.string.changepagesize))) {
            showDefualtPagesize();
        } else if (name.equals(mActivity.getResources().getString(R.string.fax))) {
            //fax
            mapp.filePathList.clear();
            // The send screen receives only the file currently displayed, which may be a
            // compressed or watermarked copy.
            mapp.filePathList.add(cuurent_showpdf_path);

            Intent intent = new Intent(mActivity, Activity_Sendto.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * 编辑或清除防伪文字的对话框
     */
    private void show_anticounterfeit_select_edit_dialog() {
        // Lets the user either edit the watermark text or remove the watermark. Both choices close
        // this dialog first.
        View view = mActivity.getLayoutInflater().inflate(R.layout.anticounterfeit_edit_clear_dialog,
                null);
        final AlertDialog sizeDialog = new AlertDialog.Builder(mActivity).setView(view).create();

        TextView anticounterfeit_editcontent_textview = (TextView) view
                .findViewById(R
                        .id.anticounterfeit_editcontent_textview);
        TextView anticounterfeit_clearcontent_textview = (TextView) view.findViewById(R
                .id.anticounterfeit_clearcontent_textview);
        anticounterfeit_editcontent_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeDialog.dismiss();

                show_add_anticounterfeit_dialog();

            }
        });
        anticounterfeit_clearcontent_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeDialog.dismiss();
                // Turning the flag off and rebuilding for view shows the document without the
                // mark.
                is_add_anticounterfeit_text = false;
                // The rebuild also applies the current export_size and page size choices.
                createPDF2(0);
            }
        });
        sizeDialog.show();
    }


    /**
     * 只有一个编辑框的对话框，取消和确定
     */
    private void show_add_anticounterfeit_dialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout
                .rename_dialog, null);
        final EditText et = (EditText) view.findViewById(R.id.rename_edittext);
        et.setSelectAllOnFocus(true);
        // Pre-filled with the stored watermark text. Select-all on focus lets typing replace it at
        // once.
        et.setText(preferences.getString("anticounterfeit_text", ""));
        new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.addanticounterfeittext))
                .setView(view)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // Input that is blank after trimming closes the dialog and changes
                                // nothing, leaving the flag and stored text as they were.
                                if ("".equals(et.getText().toString().trim())) {

                                } else {
                                    // The trimmed text is stored before the flag is set and the
                                    // rebuild starts, because createPDF2 reads it from preferences
                                    // on its worker thread.
                                    editor.putString("anticounterfeit_text", et.getText().toString().trim());
                                    editor.commit();
                                    is_add_anticounterfeit_text = true;

                                    createPDF2(0);
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    //file compression option index
    private int defualt_fileCompression_index = 0;

    //File size selection.
    private void showFileCompressionDialog() {
        // The dialog opens for files over 1 MiB, or for smaller ones when a custom quality is
        // stored. A file of exactly 1048576 bytes matches neither test, so it gets the toast even
        // with a custom quality set.
        if (pdf_length > 1048576
                || (pdf_length < 1048576 && preferences.getInt("selfdefinedsharepdfsize", 0) != 0)) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.pdfview_pdffile_size_dialog, null);
            RelativeLayout originalsize_relativelayout = (RelativeLayout) view.findViewById(R
                    .id.filesize_originalsize_relativelayout);
            RelativeLayout medium_relativelayout = (RelativeLayout) view.findViewById(R
                    .id.filesize_medium_relativelayout);
            RelativeLayout small_relativelayout = (RelativeLayout) view.findViewById(R
                    .id.filesize_small_relativelayout);
            RelativeLayout selfdefinedsharesize_relativelayout = (RelativeLayout) view
                    .findViewById(R
                            .id.filesize_selfsize_relativelayout);
            ImageView filesize_originalsize_select_imageview = (ImageView) view.findViewById(R
                    .id
                    .filesize_originalsize_select_imageview);
            ImageView filesize_medium_select_imageview = (ImageView) view.findViewById(R
                    .id
                    .filesize_medium_select_imageview);
            ImageView filesize_small_select_imageview = (ImageView) view.findViewById(R
                    .id
                    .filesize_small_select_imageview);
            ImageView filesize_selfsize_select_imageview = (ImageView) view.findViewById(R
                    .id
                    .filesize_selfsize_select_imageview);
            // defualt_fileCompression_index, 0 to 3, marks the current choice. Any other value
            // leaves all four marks as the layout defines them.
            switch (defualt_fileCompression_index) {
                case 0:
                    filesize_originalsize_select_imageview.setVisibility(View.VISIBLE);
                    filesize_medium_select_imageview.setVisibility(View.GONE);
                    filesize_small_select_imageview.setVisibility(View.GONE);
                    filesize_selfsize_select_imageview.setVisibility(View.GONE);
                    break;
                case 1:
                    filesize_originalsize_select_imageview.setVisibility(View.GONE);
                    filesize_medium_select_imageview.setVisibility(View.VISIBLE);
                    filesize_small_select_imageview.setVisibility(View.GONE);
                    filesize_selfsize_select_imageview.setVisibility(View.GONE);
                    break;
                case 2:
                    filesize_originalsize_select_imageview.setVisibility(View.GONE);
                    filesize_medium_select_imageview.setVisibility(View.GONE);
                    filesize_small_select_imageview.setVisibility(View.VISIBLE);
                    filesize_selfsize_select_imageview.setVisibility(View.GONE);
                    break;
                case 3:
                    filesize_originalsize_select_imageview.setVisibility(View.GONE);
                    filesize_medium_select_imageview.setVisibility(View.GONE);
                    filesize_small_select_imageview.setVisibility(View.GONE);
                    filesize_selfsize_select_imageview.setVisibility(View.VISIBLE);
                    break;

            }
            TextView originalsize_textview = (TextView) view
                    .findViewById(R.id.filesize_originalsize);
            TextView medium_textview = (TextView) view
                    .findViewById(R.id.filesize_medium);
            TextView small_textview = (TextView) view
                    .findViewById(R.id.filesize_small);
            TextView selfsize_textview = (TextView) view
                    .findViewById(R.id.filesize_selfsize);
            // Medium and small are offered only above 1 MiB; below that, only original and custom
            // remain.
            if (pdf_length > 1048576) {
                medium_relativelayout.setVisibility(View.VISIBLE);
                small_relativelayout.setVisibility(View.VISIBLE);
            } else {
                medium_relativelayout.setVisibility(View.GONE);
                small_relativelayout.setVisibility(View.GONE);
            }

            originalsize_textview.setText(getResources().getString(R.string.originalsize) + " (" +
                    Util.FormetFileSize1(pdf_length) + ")");
            medium_textview.setText(getResources().getString(R.string.medium) + " (about " +
                    Util.FormetFileSize1(Util.getFilesizeAbout(pdf_length, 1)) + ")");
            small_textview.setText(getResources().getString(R.string.small) + " (about " + Util
                    .FormetFileSize1(Util.getFilesizeAbout(pdf_length, 2)) + ")");
            // The custom row appears only when a non-zero quality is stored.
            if (preferences.getInt("selfdefinedsharepdfsize", 0) != 0) {
                selfdefinedsharesize_relativelayout.setVisibility(View.VISIBLE);
                // The estimate is pdf_length × quality / 100 in long arithmetic. For example,
                // 4,000,000 bytes at 30 gives about 1,200,000.
                selfsize_textview.setText(getResources().getString(R.string.selfdefinedsharesize) +
                        " (about " + Util.FormetFileSize1((pdf_length * preferences.getInt
                        ("selfdefinedsharepdfsize", 0) / 100)) + ")");
            } else {
                selfdefinedsharesize_relativelayout.setVisibility(View.GONE);
            }
            // The shared dialog reference lets each row close it before acting.
            final AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(view).create();
            originalsize_relativelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    // The index is updated even when the choice is unchanged. A rebuild happens
                    // only when export_size actually differs, so picking the current option just
                    // closes the dialog.
                    defualt_fileCompression_index = 0;
                    // The rebuild is for viewing, so the compressed copy becomes
                    // cuurent_showpdf_path and is what later shares use.
                    if (export_size != 0) {
                        export_size = 0;
                        createPDF2(0);
                    }
                }
            });
            medium_relativelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    defualt_fileCompression_index = 1;
                    if (export_size != 1) {
                        export_size = 1;
                        createPDF2(0);
                    }
                }

            });
            small_relativelayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    defualt_fileCompression_index = 2;
                    if (export_size != 2) {
                        export_size = 2;
                        createPDF2(0);
                    }
                }
            });
            selfdefinedsharesize_relativelayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    defualt_fileCompression_index = 3;
                    if (export_size != 3) {
                        export_size = 3;
                        createPDF2(0);
                    }
                }
            });
            dialog.show();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string
                    .thefileisinthebeststate), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rows for the page size dialog; they are rebuilt from namestr each time the dialog opens.
     */
    private ArrayList<PageSizeDao> pagesize_list = new ArrayList<>();
    /**
     * The order here is the index order used by the chosen-size switch in createPDF2. Both must
     * change together.
     */
    private String[] namestr = {"A3", "A4", "A5", "B4", "B5", "Letter", "Tabloid", "Legal", "Executive",
            "Postcard", "FLSA", "FLSE", "ARCH_A", "ARCH_B", "Business Card"};
    /**
     * Display sizes, parallel to namestr by index.
     */
    private String[] namestr_size = {"29.7cm x 42.0cm", "21.0cm x 29.7cm", "14.8cm x 21.0cm", "25.0cm x 35.3cm",
            "17.6cm x 25cm", "21.6cm x 27.9cm", "27.9cm x 43.2cm", "21.6cm x 35.6cm", "18.4cm x 26.7cm",
            "10.0cm x 14.7cm", "21.6cm x 33.0cm", "22.9cm x 33.0cm", "23.0cm x 30.5cm",
            "30.5cm x 46.0cm", "8.5cm x 5.5cm"};
    /**
     * -1 means each page uses the size code in its image name; 0 to 14 forces one size for all
     * pages in createPDF2.
     */
    private int pdfview_pdf_defualt_page_size = -1;

    /**
     * Shows all fifteen sizes with the current one checked. On OK it rebuilds only if a different
     * index was picked.
     */
    private void showDefualtPagesize() {
        pagesize_list.clear();
        // 15 is the length of namestr and namestr_size; adding a size means changing the arrays,
        // this bound and the createPDF2 switch together.
        for (int i = 0; i < 15; i++) {
            PageSizeDao item;
            if (pdfview_pdf_defualt_page_size == i) {
                item = new PageSizeDao(namestr[i], namestr_size[i], true);
            } else {
                item = new PageSizeDao(namestr[i], namestr_size[i], false);
            }
            pagesize_list.add(item);
        }
        View view = mActivity.getLayoutInflater().inflate(R.layout
                .list_listview, null);
        // Kept in a field so the click listener and adapter refer to the same list view.
        pdfpagesize_listview = (ListView) view.findViewById(R.id.main_list);
        pdfpagesize_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checking a row unchecks every other row, so at most one row is checked at a
                // time.
                for (int i = 0; i < pagesize_list.size(); i++) {
                    if (i == position) {
                        pagesize_list.get(i).setIs_check(true);
                    } else {
                        pagesize_list.get(i).setIs_check(false);
                    }
                }
                // The adapter is assigned before the dialog shows, so this check only guards
                // against a click arriving earlier.
                if (pdfviewDefualtPage_ListAdater != null) {
                    pdfviewDefualtPage_ListAdater.notifyDataSetChanged();
                }

            }
        });
        // The adapter shares pagesize_list, so the check changes above appear after
        // notifyDataSetChanged.
        pdfviewDefualtPage_ListAdater = new PDFviewDefualtPage_ListAdater(pagesize_list, mActivity);
        pdfpagesize_listview.setAdapter(pdfviewDefualtPage_ListAdater);
        // Cancel only closes the dialog; pagesize_list is rebuilt from the stored index on the
        // next open, so unconfirmed checks are lost.
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getResources().getString(R.string.changepagesize))
                .setView(view)
                .setNegativeButton(mActivity.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mActivity.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // If no row is checked, for example when nothing was chosen while
                                // the index is -1, the flag stays false and nothing is rebuilt.
                                boolean is_need_change = false;
                                for (int i = 0; i < pagesize_list.size(); i++) {
                                    if (pagesize_list.get(i).isIs_check()) {
                                        // Picking the size already in use leaves the index alone
                                        // and skips the rebuild.
                                        if (pdfview_pdf_defualt_page_size == i) {
                                            is_need_change = false;
                                        } else {
                                            is_need_change = true;
                                            pdfview_pdf_defualt_page_size = i;
                                        }
                                    }
                                }

                                // The new size takes effect only for createPDF2 builds; createPDF
                                // still reads the size code from each name.
                                if (is_need_change) {
                                    createPDF2(0);
                                }
                            }
                        }).create();
        // Showing a dialog on a finishing activity fails, so the dialog is skipped then.
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Stores a PDF password after checking two matching entries. The stored value is then used for
     * every share until it is cleared.
     */
    private void setPassword() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.setpassword_dialog,
                null);
        final EditText edittext1 = (EditText) view
                .findViewById(R.id.setpassword_edittext1);
        final EditText edittext2 = (EditText) view
                .findViewById(R.id.setpassword_edittext2);
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.pdfpassword))
                .setView(view)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.closeKeyBoard(mActivity, edittext1);
                                // Both entries are compared after trimming, so leading or trailing
                                // spaces are ignored. Either entry being blank aborts with a
                                // toast.
                                if (edittext1.getText().toString().trim().equals("")
                                        || edittext2.getText().toString().trim().equals("")) {
                                    Toast.makeText(mActivity, getResources()
                                            .getString(R.string.passwordnotempty), Toast.LENGTH_SHORT)
                                            .show();
                                    dialog.dismiss();
                                } else {
                                    // Mismatched entries only show a toast; any password stored
                                    // earlier stays in place.
                                    if (!edittext1.getText().toString().trim()
                                            .equals(edittext2.getText().toString().trim())) {
                                        Toast.makeText(mActivity, getResources()
                                                        .getString(R.string.passworddonotmatch),
                                                Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    } else {
                                        // The trimmed value replaces any earlier password.
                                        editor
                                                .putString(
                                                        "setting_pdffilepassword_values",
                                                        edittext1
                                                                .getText()
                                                                .toString()
                                                                .trim());
                                        editor.commit();
                                        dialog.dismiss();
                                        Toast.makeText(
                                                mActivity,
                                                mActivity.getResources().getString(
                                                        R.string.pdfpassword)
                                                        + " : "
                                                        + preferences
                                                        .getString(
                                                                "setting_pdffilepassword_values",
                                                                ""),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Touching outside does not dismiss, so the dialog ends only through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Load failure for the whole file. The first failure hides share and more and rebuilds through
     * createPDF; later failures only show a toast.
     */
    @Override
    public void onError(Throwable t) {
        t.getLocalizedMessage();
        // Share and more are hidden so actions do not run on a file that failed to load.
        pdfview_activity_share.setVisibility(View.GONE);
        pdfview_activity_more.setVisibility(View.GONE);
        hideProgressDialog();
        // errorPoppp is shared with onPageError and never reset, so one rebuild is attempted per
        // activity instance in total.
        if (errorPoppp == 0) {
            errorPoppp++;
            createPDF();
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.fileloadingerror), Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Counts rebuilds triggered by load or page errors; it only ever goes from 0 to 1.
     */
    private int errorPoppp = 0;

    /**
     * Same recovery as onError, triggered by a single page failing to render.
     */
    @Override
    public void onPageError(int page, Throwable t) {
        t.getLocalizedMessage();
        pdfview_activity_share.setVisibility(View.GONE);
        pdfview_activity_more.setVisibility(View.GONE);

        hideProgressDialog();
        if (errorPoppp == 0) {
            errorPoppp++;
            createPDF();
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.fileloadingerror), Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the spinner that displayFromUri opened.
     */
    @Override
    public void loadComplete(int nbPages) {
        hideProgressDialog();
    }

    /**
     * Size of the displayed file in bytes. It is the base for the share threshold and the size
     * estimates.
     */
    private long pdf_length = 0;

    /**
     * Set display Methods.
     */
    private void displayFromUri(String pdf_path) {
        // The spinner stays up until loadComplete or an error callback hides it.
        showProgressDialog("", mActivity.getResources().getString(R.string
                .processing));
        // Every later share, print or fax acts on this path.
        cuurent_showpdf_path = pdf_path;
        // The length is refreshed only while the original size is selected. After a compressed
        // rebuild it still holds the uncompressed size, so estimates and the 1 MiB tests stay
        // based on the original.
        if (defualt_fileCompression_index == 0) {
            pdf_length = new File(pdf_path).length();
        }
        // The viewer reopens at pageNumber, renders annotations and reports page changes, load and
        // errors to this activity.
        pdfView.fromFile(new File(pdf_path))
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .onPageScroll(new OnPageScrollListener() {

                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        pdfview_activity_showpages.setVisibility(View.VISIBLE);
                        goneView();
                    }
                })
                .spacing(15) // in dp
                .onPageError(this)
                .onError(this).load();
    }

    /**
     * Page numbers are zero-based, so the counter shows page + 1. For example, page 0 of 5 reads
     * "1/5".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        pdfview_activity_showpages.setVisibility(View.VISIBLE);
        // The counter is shown on each change, and goneView schedules it to hide again.
        pdfview_activity_showpages.setText((page + 1) + "/" + pageCount);
        goneView();

    }

    /*
     * 设置实现定时延迟任务,点击pdf，触发隐藏页码
     */
    private void goneView() {
        //页码隐藏
        if (task != null) {
            // Each call cancels the pending hide, so the counter disappears two seconds after the
            // last change or scroll.
            task.cancel();
            task = null;
        }
        // A Timer runs its task on its own thread, which is why the hide goes through the handler
        // as message 102.
        task = new Timer();
        task.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 102;
                handler.sendMessage(msg);
            }
        }, 2000);
    }

    /*
     * 清除编辑的文件
     */
    public void clearFile(File file1) {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (file1.isDirectory()) {
            File[] files = file1.listFiles();
            for (File file : files) {
                clearFile(file);
            }
        }
        // Deletion failures are ignored because the boolean result is not checked.
        file1.delete();
    }

    /*
     * 实现按Back键盘back键实现返回功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches file names containing the given text, ignoring case. It is used with ".pdf" to find
     * PDFs in the temporary folders and the image folder.
     */
    class MyFilter implements FilenameFilter {
        private String name;

        public MyFilter(String s) {
            // Lowercased once here, so accept only has to lowercase the candidate name.
            name = s.toLowerCase();
        }

        @Override
        public boolean accept(File dir, String fileName) {
            // contains, not endsWith, so the extension may appear anywhere in the name.
            return fileName.toLowerCase().contains(name);
        }

    }

    /**
     * Handles the back button only; other views register their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pdfview_activity_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the spinner if needed, or updates its text while it is showing, then shows it. A
     * dialog that exists but is hidden keeps its old text.
     */
    private void showProgressDialog(String title, String message) {
        // ProgressDialog.show creates the dialog as indeterminate and not cancelable.
        if (progressDialog == null) {
            progressDialog = ProgressDialog
                    .show(mActivity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }

        // The later show() call is harmless when the dialog is already visible.
        progressDialog.show();
    }

    /**
     * Dismisses only while the activity is not finishing.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !mActivity.isFinishing()) {
            progressDialog.dismiss();
        }
        // The field is always nulled, so the next showProgressDialog creates a new dialog.
        progressDialog = null;
    }

    /**
     * The first call creates the bar with the given text but does not set a progress value. Later
     * calls while it is showing set the maximum to 100 and the progress to i.
     */
    private void showProgressDialog2(String title, String message, int i) {
        // Nothing is created while the activity is finishing, which keeps late messages from
        // opening a window on a closing activity.
        if (progressDialog2 == null && !mActivity.isFinishing()) {
            progressDialog2 = new ProgressDialog(mActivity);
            progressDialog2.setTitle(title);
            progressDialog2.setMessage(message);
            progressDialog2.setIndeterminate(false);
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // 设置是否可以取消
            progressDialog2.setCancelable(false);
        } else if (progressDialog2 != null && progressDialog2.isShowing()) {
            // Updates reach the dialog only while it is showing; a hidden dialog keeps its old
            // values.
            progressDialog2.setTitle(title);
            progressDialog2.setMessage(message);
            // The maximum is 100 because the build loops send whole percentages.
            progressDialog2.setMax(100);
            progressDialog2.setProgress(i);
        }

        // Re-shows the bar after creation or update, unless the activity is finishing.
        if (progressDialog2 != null && !mActivity.isFinishing()) {
            progressDialog2.show();
        }

    }

    /**
     * Same pattern as hideProgressDialog: dismiss if visible and not finishing, then always drop
     * the reference.
     */
    private void hideProgressDialog2() {
        if (progressDialog2 != null && progressDialog2.isShowing() && !mActivity.isFinishing()) {
            progressDialog2.dismiss();
        }
        progressDialog2 = null;
    }

    /**
     * Build threads call this instead of hideProgressDialog2 so the dismissal runs on the main
     * thread.
     */
    private void postHideProgressDialog2() {
        // post queues the runnable on the handler's main-thread looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog2();
            }
        });
    }

    /**
     * Created by initPopuptWindow2 and set to null whenever it is dismissed through a touch, key
     * or item click.
     */
    private PopupWindow popupWindow;
    private ListView pdfpagesize_listview;
    private PDFviewDefualtPage_ListAdater pdfviewDefualtPage_ListAdater;
    /**
     * Shared by the tablet popup and the phone bottom sheet; each clears and refills it before
     * showing.
     */
    private ArrayList<PopuDao> moreData = new ArrayList<PopuDao>();

    /**
     * Holds the build thread most recently started by createPDF or createPDF2.
     */
    private Thread mThread;
    // pdf add string
    private boolean is_add_anticounterfeit_text = false;

    /**
     * Bottomsheetdialog that displays the title bar item text information.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior<View> mDialogBehavior;
    private More_RecyclerViewAdapater more_RecyclerViewAdapater;

}
