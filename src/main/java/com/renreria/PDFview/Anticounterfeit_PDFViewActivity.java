/*
 * Shows a scanned document as a PDF preview, lets the user stamp it with anti-counterfeit text,
 * and then either shares the result or turns its pages back into stored images. A worker thread
 * merges the folder of page images named in the shared preferences: each image becomes a one-page
 * iText PDF, and the pages are copied into one file, which may be compressed and watermarked. The
 * merged path reaches the main thread through the handler, which loads it into the PDFView.
 * Workers and the UI exchange only handler message codes and the preference keys folder_path,
 * folder_name, folder_path_current_id and anticounterfeit_text, which must be set before the
 * activity starts. Finishing renders each PDF page with Pdfium, writes the pages as JPEGs into a
 * new or cleared folder, and records every file in the database.
 */
package com.renreria.PDFview;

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
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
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
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.talnevan.entity.Document_DataBaseDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own PDFView listener for page changes, load completion and errors. The page number
 * it tracks survives rebuilds because displayFromUri passes it back as the default page.
 */
public class Anticounterfeit_PDFViewActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnErrorListener {

    private Anticounterfeit_PDFViewActivity mActivity;
    private Intent intent;
    private RelativeLayout anticounterfeit_pdfview_relativelayout_ads;
    private ImageView anticounterfeit_pdfview_activity_back;// 返回
    private TextView anticounterfeit_pdfview_done_textview, anticounterfeit_pdfview_done_textview1;// 完成
    // pdfview
    private PDFView anticounterfeit_pdfView;
    /**
     * Last zero-based page reported by onPageChanged; reused as the default page when a rebuilt
     * PDF is loaded, so the viewer stays where the user was.
     */
    private int pageNumber = 0;
    private TextView anticounterfeit_pdfview_activity_showpages;// pdfview页数 1/9
    private LinearLayout anticounterfeit_activity_editcontent_linearlayout, anticounterfeit_activity_share_layout;
    private ImageView anticounterfeit_activity_share_pro;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MyApplication mapp;
    /**
     * Database rows whose parent id is the current document. createPDF reloads it before matching
     * image paths, and loadPDF_readImage scans it to remove the old merged-PDF row.
     */
    private ArrayList<DataBaseDao> all_file_list;
    private DatebaseUtil datebaseUtil;
    /**
     * Temporary directories taken from StorageUtils. root_Path6 receives the watermarked PDF and
     * its stamp image, root_Path2 the one-page and merged intermediates, and root_Path8 the
     * password-protected copy for sharing; each is emptied at the start of a build.
     */
    private String root_Path6;
    private String root_Path2;
    private String root_Path8;
    /**
     * PDF currently loaded in the viewer. Sharing and both done modes read this file, so after
     * createPDF2(0) they work on the watermarked copy in root_Path6.
     */
    private String cuurent_showpdf_path = "";

    /**
     * Most recent page bitmap rendered by Pdfium. process_ImprotPDFMoenth may already have
     * recycled it, which is why onDestroy checks isRecycled first.
     */
    private Bitmap pageImage;
    /**
     * progressDialog is an indeterminate spinner and progressDialog2 a horizontal 0 to 100 bar for
     * PDF building. Both fields are set to null when hidden, so the next show creates a new
     * dialog.
     */
    private ProgressDialog progressDialog, progressDialog2;
    private Thread mThread;

    /**
     * Created while the activity is being constructed on the main thread, so every message the
     * worker threads send is handled on the UI thread. Codes: 3 loads a built PDF; 5, 65, 66 and
     * 69 show progress; 300 and 301 report the encryption result and share; 102 hides the page
     * counter; 12 ends an import; 79 and 80 report errors.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    hideProgressDialog2();
                    hideProgressDialog();
                    // Clears the application-wide changed flag before showing the result, so a
                    // later visit can reuse the PDF on disk instead of rebuilding it.
                    mapp.setUpdate(false);
                    displayFromUri((String) msg.obj);
                    break;
                case 5:
                    // msg.obj must be an int byte count; Util.FormetFileSize formats it and the
                    // result is appended to the processing text.
                    showProgressDialog("", mActivity.getResources().getString(R.string.processing) + "(" + Util.FormetFileSize((int) msg.obj) + ")");
                    break;
                case 300:
                    hideProgressDialog2();
                    hideProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.pdffileencryptionerror), Toast.LENGTH_SHORT).show();
                    break;
                case 301:
                    hideProgressDialog2();
                    hideProgressDialog();
                    ArrayList<Uri> all_uriList = new ArrayList<>();
                    if (Build.VERSION.SDK_INT >= 24) {
                        all_uriList.add(FileProvider.getUriForFile(mActivity, getPackageName() + ".fileprovider", new File((String) msg.obj)));
                    } else {
                        all_uriList.add(Uri.fromFile(new File((String) msg.obj)));
                    }
                    // The share name is folder_name plus .pdf, whichever temporary directory holds
                    // the file.
                    String shareNameString = preferences.getString("folder_name", "") + ".pdf";
                    Utils.showShareAppPopuWondows(mapp, mActivity, all_uriList, shareNameString, 1, false, false);
                    break;
                case 102:
                    anticounterfeit_pdfview_activity_showpages.setVisibility(View.GONE);
                    break;
                case 12:
                    hideProgressDialog();
                    hideProgressDialog2();
                    // Marks the document as changed, so the next visit rebuilds the merged PDF
                    // rather than reusing the stored one.
                    mapp.setUpdate(true);
                    // obj is the mode passed to CheiFenPDFmethod. Mode 1 means makefolder created
                    // a new document folder, which gets the selected main tag's name written under
                    // its .Tags directory when the tag index is above 1 and the tag list exists.
                    if ((int) msg.obj == 1) {
                        if (preferences.getInt("main_tag_select_index", 0) > 1 && mapp.getMain_tagslist() != null) {
                            Utils.write_tag_text(cuurentRottpath + "/.Tags/", mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0)).getTagsName());
                        }
                    }
                    finish();
                    break;
                case 65:
                    showProgressDialog("", (String) msg.obj);
                    break;
                case 66:
                    // obj is the percentage of pages merged so far, sent by the building loops
                    // after each page.
                    showProgressDialog2("", mActivity.getResources().getString(R.string.buildingpdf) + "  ...", (int) msg.obj);
                    break;
                case 69:
                    hideProgressDialog2();
                    // Swaps the bar for a spinner while the encryption call runs, because that
                    // call reports no progress.
                    showProgressDialog("", mActivity.getResources().getString(R.string.pdfencryption) + "...");
                    break;
                case 80:
                    hideProgressDialog();
                    Toast.makeText(mActivity, "Error, PDF document is encrypted!", Toast.LENGTH_SHORT).show();
                    break;
                case 79:
                    hideProgressDialog();
                    Toast.makeText(mActivity, "PDF loading error（File does not exist or file is encrypted）", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private String cuurentRottpath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = Anticounterfeit_PDFViewActivity.this;
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();

        mapp = MyApplication.getApplication(mActivity);
        datebaseUtil = mapp.getDateBaseUtil();
        // Loaded before any build, so the image rows already recorded for this document are known.
        all_file_list = datebaseUtil.getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", Utils.main_parent_id));

        root_Path6 = StorageUtils.getpath_root_Path6_temporary_folders(mActivity, mapp, preferences);
        root_Path2 = StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences);
        root_Path8 = StorageUtils.getpath_root_Path8_temporary_pdfencrypt(mActivity, mapp, preferences);

        // Phones are locked to portrait; devices whose screen layout is large or bigger may
        // rotate.
        mapp.setPad(isPad());
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_anticounterfeit_pdfview);
        // initView must run before RunOnResumeMethods: every build path ends in displayFromUri,
        // which needs the PDFView and the page counter.
        initView();
        RunOnResumeMethods();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so a change to the purchase flag made while another
        // screen was in front shows up here without recreating the activity. Unpaid users get the
        // first done button and the pro badge on share; paid users get the second button and no
        // badge.
        if (!mapp.getIsBuyGoogleAds()) {
            anticounterfeit_pdfview_done_textview.setVisibility(View.VISIBLE);
            anticounterfeit_pdfview_done_textview1.setVisibility(View.GONE);
            anticounterfeit_activity_share_pro.setVisibility(View.VISIBLE);
        } else {
            anticounterfeit_pdfview_done_textview.setVisibility(View.GONE);
            anticounterfeit_pdfview_done_textview1.setVisibility(View.VISIBLE);
            anticounterfeit_activity_share_pro.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the first PDF to show. Saved anti-counterfeit text builds the watermarked copy at
     * once. Without text, the stored folder_path/folder_name.pdf is shown if it exists and the
     * document is not flagged as changed; otherwise the plain PDF is rebuilt. In both of those
     * cases the text dialog opens so the user can add a watermark.
     */
    private void RunOnResumeMethods() {
        if (!"".equals(preferences.getString("anticounterfeit_text", ""))) {
            createPDF2(0);
        } else {
            File file6 = new File(preferences.getString("folder_path", "") + "/" + preferences.getString("folder_name", "") + ".pdf");
            if (file6.exists() && !mapp.isUpdate()) {
                displayFromUri(file6.getPath());
            } else {
                createPDF();
            }
            show_add_anticounterfeit_dialog();
        }
    }

    /**
     * Rebuilds the plain merged PDF inside the document folder from its page images, updates the
     * database and sends code 3 so the main thread shows the result. The temporary directories are
     * emptied on the calling thread before the worker starts, and the worker sends code 66 after
     * each page.
     */
    public void createPDF() {
        File file_cache = new File(root_Path2);
        if (file_cache.exists()) {
            // MyFilter matches by substring, so every name containing .pdf in any letter case is
            // removed, not only names ending in it.
            File filepaths[] = file_cache.listFiles(new MyFilter(".pdf"));
            for (File file : filepaths) {
                clearFile(file);
            }
        } else {
            file_cache.mkdir();
        }

        File file_cache8 = new File(root_Path8);
        if (file_cache8.exists()) {
            File filepaths[] = file_cache8.listFiles(new MyFilter(".pdf"));
            for (File file : filepaths) {
                clearFile(file);
            }
        } else {
            file_cache8.mkdir();
        }

        // Shown before the thread starts; from then on the worker reaches it only through handler
        // messages or postHideProgressDialog2.
        showProgressDialog2("", mActivity.getResources().getString(R.string.buildingpdf) + "  ...", 0);
        mThread = new Thread(new Runnable() {
            private PdfWriter writer;

            @Override
            public void run() {
                // Deletes one PDF from the document folder, whichever listFiles returns first, and
                // then the merged file by its expected name.
                File file9 = new File(preferences.getString("folder_path", ""));
                File filepaths9[] = file9.listFiles(new MyFilter(".pdf"));
                if (filepaths9 != null && filepaths9.length > 0) {
                    filepaths9[0].delete();
                }
                // The merged file is named after the folder's last path segment: a folder_path
                // ending in /Scan(2) gives /Scan(2)/Scan(2).pdf inside it.
                File file = new File(preferences.getString("folder_path", "") + "/" + preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/") + 1, preferences.getString("folder_path", "").length()) + ".pdf");
                if (file.exists()) {
                    file.delete();
                }
                File f = new File(preferences.getString("folder_path", ""));
                String name[] = f.list();
                List<String> namelist = new ArrayList<String>();

                // f.list() gives null when folder_path is not a readable directory, which leaves
                // namelist empty and ends the worker with only the bar hidden.
                if (name != null) {
                    for (int i = 0; i < name.length; i++) {
                        if (name[i].matches(Utils.pattern)) {
                            namelist.add(name[i]);
                        }
                    }
                }

                // Only names matching Utils.pattern count as page images, and Util.comparator3
                // sets their page order.
                Collections.sort(namelist, Util.comparator3);
                if (namelist.size() > 0) {
                    // Reloaded on the worker so that images added since onCreate are compared with
                    // the current rows.
                    all_file_list = datebaseUtil.getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                    for (int i = 0; i < namelist.size(); i++) {
                        boolean isexist = false;
                        // An image with no row for its full path gets a new row under the current
                        // document id, so the database covers every page being merged.
                        for (int j = 0; j < all_file_list.size(); j++) {
                            if ((preferences.getString("folder_path", "") + "/" + namelist.get(i)).equals(all_file_list.get(j).getFilepath())) {
                                isexist = true;
                            }
                        }
                        if (!isexist) {
                            DataBaseDao pic_file_base = new DataBaseDao();
                            pic_file_base.setUpload_success_date("");
                            pic_file_base.setIsUpload_success(0);
                            pic_file_base.setIsUpload(1);
                            pic_file_base.setOnedriveId("");
                            pic_file_base.setDropboxId("");
                            pic_file_base.setOnenoteId("");
                            pic_file_base.setEnvrnoteId("");
                            pic_file_base.setBoxId("");
                            pic_file_base.setDriveId("");
                            pic_file_base.setIsDelete(0);
                            pic_file_base.setDocumentName(preferences.getString("folder_name", ""));
                            // The path is set twice; the value stored is the second one, from
                            // File.getPath.
                            pic_file_base.setFilepath(preferences.getString("folder_path", "") + "/" + namelist.get(i));
                            File file3 = new File(preferences.getString("folder_path", "") + "/" + namelist.get(i));
                            pic_file_base.setFilepath(file3.getPath());
                            pic_file_base.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                            pic_file_base.setFile_length(file3.length());
                            pic_file_base.setFile_name(file3.getName());
                            pic_file_base.setFile_show_name("");
                            pic_file_base.setCredteDate(new Date().getTime());
                            pic_file_base.setLastModifiDate(new Date().getTime());
                            datebaseUtil.insert_Synchronize_table(pic_file_base);
                        }
                    }
                    // Each image becomes its own one-page PDF in root_Path2, which PdfCopy then
                    // appends to the merged document, so pages can have different sizes.
                    Rectangle pagesize = PageSize.A4;
                    Document mDoc = new Document();
                    PdfCopy copy = null;
                    try {
                        copy = new PdfCopy(mDoc, new FileOutputStream(file));
                        mDoc.open();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    // When the output file can't be opened, the worker only hides the bar and
                    // nothing is displayed.
                    if (copy == null) {
                        postHideProgressDialog2();
                        return;
                    }
                    int size = namelist.size();
                    for (int i = 0; i < size; i++) {
                        String paperType = namelist.get(i);
                        // The page size comes from the character at index 14 of the image name,
                        // the one right after the 14-character timestamp that
                        // process_ImprotPDFMoenth writes. 0 gives Letter, 1 A4, 2 Legal, 3 A3, 4
                        // A5, 5 a 241 by 156 point card, and any other digit A4. Integer.parseInt
                        // requires that character to be a digit.
                        switch (Integer.parseInt(paperType.substring(14, 15))) {
                            case 0:
                                pagesize = PageSize.LETTER;
                                break;
                            case 1:
                                pagesize = PageSize.A4;
                                break;
                            case 2:
                                pagesize = PageSize.LEGAL;
                                break;
                            case 3:
                                pagesize = PageSize.A3;
                                break;
                            case 4:
                                pagesize = PageSize.A5;
                                break;
                            case 5:
                                pagesize = new Rectangle(241f, 156f);
                                break;
                            default:
                                pagesize = PageSize.A4;
                                break;
                        }
                        Document mDocument = new Document(pagesize);
                        FileOutputStream pageOut = null;
                        try {
                            pageOut = new FileOutputStream(root_Path2 + namelist.get(i) + ".pdf");
                            writer = PdfWriter.getInstance(mDocument, pageOut);
                            mDocument.open();
                            Image image = Image.getInstance(f.getPath() + "/" + namelist.get(i));
                            // An image larger than the page in either dimension is shrunk to fit
                            // while keeping its aspect ratio; a smaller one keeps its size.
                            if (image.getWidth() >= mDocument.getPageSize().getWidth() || image.getHeight() >= mDocument.getPageSize().getHeight()) {
                                image.scaleToFit(mDocument.getPageSize());
                            }
                            // Centres the image on the page: a 400 by 300 point image on A4 (595
                            // by 842) is placed at x 97.5, y 271.
                            image.setAbsolutePosition((mDocument.getPageSize().getWidth() - image.getScaledWidth()) / 2, (mDocument.getPageSize().getHeight() - image.getScaledHeight()) / 2);
                            mDocument.add(image);
                        } catch (DocumentException de) {
                            System.err.println(de.getMessage());
                        } catch (IOException ioe) {
                            System.err.println(ioe.getMessage());
                        } finally {
                            // The one-page temporary file is closed only when the writer reports a
                            // non-empty page; its output stream is closed in any case. The copy step
                            // below reads that file back and then deletes it.
                            if (writer != null) {
                                if (writer.getPageNumber() == 0) {
                                } else {
                                    if (!writer.isPageEmpty()) {
                                        try {
                                            mDocument.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (pageOut != null) {
                                try {
                                    pageOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        try {
                            // Reads the one-page file back, appends it to the merged PDF and
                            // deletes it, so root_Path2 keeps no per-page leftovers.
                            PdfReader reader = new PdfReader(root_Path2 + namelist.get(i) + ".pdf");
                            copy.addDocument(reader);
                            reader.close();
                            File file5 = new File(root_Path2 + namelist.get(i) + ".pdf");
                            file5.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                        Message msg66 = new Message();
                        msg66.what = 66;
                        // Percentage done after page i, truncated to an int: with 3 pages it sends
                        // 33, then 66, then 100.
                        msg66.obj = (int) ((i + 1) * 1.0f / size * 100);
                        handler.sendMessage(msg66);
                    }
                    try {
                        // Closing the merged document is what writes the finished file.
                        mDoc.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When the document is flagged as changed, any row for the merged path is
                    // replaced by a new row carrying the current length and dates.
                    if (mapp.isUpdate()) {
                        for (int i = 0; i < all_file_list.size(); i++) {
                            if (file.getPath().equals(all_file_list.get(i).getFilepath())) {
                                datebaseUtil.delete_Synchronize_table(all_file_list.get(i));
                            }
                        }
                        DataBaseDao pic_file_base = new DataBaseDao();
                        pic_file_base.setUpload_success_date("");
                        pic_file_base.setIsUpload_success(0);
                        pic_file_base.setIsUpload(1);
                        pic_file_base.setOnedriveId("");
                        pic_file_base.setDropboxId("");
                        pic_file_base.setOnenoteId("");
                        pic_file_base.setEnvrnoteId("");
                        pic_file_base.setBoxId("");
                        pic_file_base.setDriveId("");
                        pic_file_base.setIsDelete(0);
                        pic_file_base.setDocumentName(preferences.getString("folder_name", ""));
                        pic_file_base.setFilepath(file.getPath());
                        pic_file_base.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                        pic_file_base.setFile_length(file.length());
                        pic_file_base.setFile_name(file.getName());
                        pic_file_base.setFile_show_name("");
                        pic_file_base.setCredteDate(new Date().getTime());
                        pic_file_base.setLastModifiDate(new Date().getTime());
                        datebaseUtil.insert_Synchronize_table(pic_file_base);

                    }
                    // Hands the merged path to the main thread, which hides both dialogs and loads
                    // the file.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = file.getPath();
                    handler.sendMessage(msg);
                } else {
                    // With no page images the bar is simply hidden and the viewer stays as it was.
                    postHideProgressDialog2();
                }
            }
        });
        mThread.start();
    }

    /**
     * Builds the watermarked PDF. which 0 shows it in the viewer; any other value shares it,
     * encrypting it first when setting_pdffilepassword_values is set. Every page is A4 here, and
     * each image is recompressed according to export_size before merging.
     */
    public void createPDF2(int which) {
        File file_cache6 = new File(root_Path6);
        if (file_cache6.exists()) {
            // Unlike the other directories, root_Path6 is emptied completely, subdirectories
            // included, because it holds both the stamped PDF and the stamp image.
            File filepaths[] = file_cache6.listFiles();
            if (filepaths != null) {
                for (File file : filepaths) {
                    clearFile(file);
                }
            }
        } else {
            file_cache6.mkdir();
        }

        File file_cache = new File(root_Path2);
        if (file_cache.exists()) {
            File filepaths[] = file_cache.listFiles(new MyFilter(".pdf"));
            for (File file : filepaths) {
                clearFile(file);
            }
        } else {
            file_cache.mkdir();
        }

        File file_cache8 = new File(root_Path8);
        if (file_cache8.exists()) {
            File filepaths[] = file_cache8.listFiles(new MyFilter(".pdf"));
            for (File file : filepaths) {
                clearFile(file);
            }
        } else {
            file_cache8.mkdir();
        }

        showProgressDialog2("", mActivity.getResources().getString(R.string.buildingpdf) + "  ...", 0);
        mThread = new Thread(new Runnable() {
            private PdfWriter writer;

            @Override
            public void run() {
                String path = preferences.getString("folder_path", "");
                File f = new File(path);
                // The merged intermediate goes to root_Path2, named after the folder's last path
                // segment; it serves only as input to the watermark step.
                File file = new File(root_Path2 + preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/") + 1) + ".pdf");
                if (file.exists()) {
                    file.delete();
                }
                String name[] = f.list();
                List<String> namelist = new ArrayList<String>();
                if (name != null) {
                    for (int i = 0; i < name.length; i++) {
                        if (name[i].matches(Utils.pattern)) {
                            namelist.add(name[i]);
                        }
                    }
                }

                Collections.sort(namelist, Util.comparator3);
                if (namelist.size() > 0) {
                    Rectangle pagesize = PageSize.A4;
                    Document mDoc = new Document();
                    PdfCopy copy = null;
                    try {
                        copy = new PdfCopy(mDoc, new FileOutputStream(file));
                        mDoc.open();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    if (copy == null) {
                        postHideProgressDialog2();
                        return;
                    }
                    int size = namelist.size();

                    for (int i = 0; i < namelist.size(); i++) {
                        pagesize = PageSize.A4;
                        Document mDocument = new Document(pagesize);

                        FileOutputStream pageOut = null;
                        try {
                            pageOut = new FileOutputStream(root_Path2 + namelist.get(i) + ".pdf");
                            writer = PdfWriter.getInstance(mDocument, pageOut);
                            mDocument.open();
                            String filepath = f.getPath() + "/" + namelist.get(i);
                            File file1 = new File(filepath);
                            // Decoded only to be recompressed. When decoding fails, the original
                            // file is embedded unchanged.
                            Bitmap bitmap = BitmapFactory.decodeFile(file1.getPath());
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            Image image = null;
                            if (bitmap != null) {
                                // export_size sets the quality: 0 embeds the original file bytes,
                                // 1 JPEG quality 50, 2 quality 10, and 3 the
                                // selfdefinedsharepdfsize preference when it lies between 1 and
                                // 99, otherwise the original.
                                if (export_size == 0) {
                                    image = Image.getInstance(f.getPath() + "/" + namelist.get(i));
                                } else if (export_size == 1) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                                    image = Image.getInstance(out.toByteArray());
                                } else if (export_size == 2) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);
                                    image = Image.getInstance(out.toByteArray());
                                } else if (export_size == 3) {
                                    if (preferences.getInt("selfdefinedsharepdfsize", 0) > 0 && preferences.getInt("selfdefinedsharepdfsize", 0) < 100) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, preferences.getInt("selfdefinedsharepdfsize", 0), out);
                                        image = Image.getInstance(out.toByteArray());
                                    } else {
                                        image = Image.getInstance(f.getPath() + "/" + namelist.get(i));
                                    }
                                }
                            } else {
                                image = Image.getInstance(f.getPath() + "/" + namelist.get(i));
                            }

                            // The same fit-and-centre rule as createPDF, always against an A4
                            // page.
                            if (image.getWidth() >= mDocument.getPageSize().getWidth() || image.getHeight() >= mDocument.getPageSize().getHeight()) {
                                image.scaleToFit(mDocument.getPageSize());
                            }
                            image.setAbsolutePosition((mDocument.getPageSize().getWidth() - image.getScaledWidth()) / 2, (mDocument.getPageSize().getHeight() - image.getScaledHeight()) / 2);
                            mDocument.add(image);

                        } catch (DocumentException de) {
                            System.err.println(de.getMessage());
                        } catch (IOException ioe) {
                            System.err.println(ioe.getMessage());
                        } finally {
                            if (writer != null) {
                                if (writer.getPageNumber() == 0) {
                                } else {
                                    if (!writer.isPageEmpty()) {
                                        try {
                                            mDocument.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            if (pageOut != null) {
                                try {
                                    pageOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        try {
                            PdfReader reader = new PdfReader(root_Path2 + namelist.get(i) + ".pdf");
                            copy.addDocument(reader);
                            reader.close();
                            String pngpath = root_Path2 + namelist.get(i) + ".pdf";
                            File pdffile = new File(pngpath);
                            pdffile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }

                        Message msg66 = new Message();
                        msg66.what = 66;
                        msg66.obj = (int) ((i + 1) * 1.0f / size * 100);
                        handler.sendMessage(msg66);
                    }
                    try {
                        mDoc.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // pagesize was last set to A4 inside the loop, so
                    // Util.setAnticounterfeit_bitmap receives 595 by 842 points, root_Path6, the
                    // saved text and the fixed arguments 30 and 10; the next call reads a PNG from
                    // that same directory.
                    Util.setAnticounterfeit_bitmap((int) pagesize.getWidth(), (int) pagesize.getHeight(), mActivity, root_Path6, preferences.getString("anticounterfeit_text", ""), 30, 10);
                    // Takes the merged intermediate and the stamp PNG, with
                    // root_Path6/folder_name.pdf as the target; the later steps display or share
                    // that target path.
                    Util.imageWaterMark(file.getPath(), root_Path6 + preferences.getString("folder_name", "") + ".pdf", root_Path6 + "TopScanner_anti_counterfeit.png");

                    if (which == 0) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = root_Path6 + preferences.getString("folder_name", "") + ".pdf";
                        handler.sendMessage(msg);
                    } else {
                        // A non-empty password preference means the share copy is encrypted into
                        // root_Path8. The outcome is stored in setting_pdffilepassword_pdf_success
                        // and reported as code 300 on failure or 301 with the path on success.
                        if (!preferences.getString("setting_pdffilepassword_values", "").equals("")) {
                            String pdffilepath = root_Path8 + preferences.getString("folder_name", "") + ".pdf";

                            Message msg69 = new Message();
                            msg69.what = 69;
                            handler.sendMessage(msg69);
                            if (!Util.doEncryptPdf(root_Path6 + preferences.getString("folder_name", "") + ".pdf", pdffilepath, preferences.getString("setting_pdffilepassword_values", ""))) {
                                editor.putBoolean("setting_pdffilepassword_pdf_success", false);
                                editor.commit();
                                Message msg300 = new Message();
                                msg300.what = 300;
                                handler.sendMessage(msg300);
                            } else {
                                editor.putBoolean("setting_pdffilepassword_pdf_success", true);
                                editor.commit();
                                Message msg301 = new Message();
                                msg301.what = 301;
                                msg301.obj = pdffilepath;
                                handler.sendMessage(msg301);
                            }
                        } else {
                            // Without a password the watermarked file in root_Path6 is shared as
                            // it is.
                            Message msg301 = new Message();
                            msg301.what = 301;
                            msg301.obj = root_Path6 + preferences.getString("folder_name", "") + ".pdf";
                            handler.sendMessage(msg301);
                        }
                    }
                } else {
                    // With no page images only the bar is hidden.
                    postHideProgressDialog2();
                }
            }
        });
        mThread.start();
    }

    /**
     * Converts a URI into a filesystem path. A URI with no scheme or the file scheme gives its
     * path; a content URI gives the MediaStore DATA column of the first row. Any other scheme, a
     * missing row or column, or an exception during the query gives null.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        try {
            if (scheme == null) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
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
        return data;
    }

    private boolean isPad() {
        // Masks out the screen size bits and treats large and xlarge layouts as tablets.
        return (mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void initView() {
        anticounterfeit_pdfview_relativelayout_ads = (RelativeLayout) findViewById(R.id.anticounterfeit_pdfview_relativelayout_ads);
        // Ads appear only for users without the purchase flag, and only once the times preference
        // is at least 1. The interstitial then shows about one time in ten, when the random digit
        // from 0 to 9 equals 5.
        if (!mapp.getIsBuyGoogleAds()) {
            if (preferences.getInt("times", 0) >= 1) {
                AdsUtils.showAds(mActivity, anticounterfeit_pdfview_relativelayout_ads, 6);
                if ((int) (Math.random() * 10) == 5) {
                    AdsUtils.showInterstitial(mActivity, 6);
                }
            }
        }
        anticounterfeit_pdfview_activity_back = (ImageView) findViewById(R.id.anticounterfeit_pdfview_activity_back);
        anticounterfeit_pdfview_activity_back.setOnClickListener(clickListener1);
        anticounterfeit_pdfview_done_textview = (TextView) findViewById(R.id.anticounterfeit_pdfview_done_textview);
        anticounterfeit_pdfview_done_textview1 = (TextView) findViewById(R.id.anticounterfeit_pdfview_done_textview1);
        anticounterfeit_pdfview_done_textview.setOnClickListener(clickListener1);
        anticounterfeit_pdfview_done_textview1.setOnClickListener(clickListener1);
        anticounterfeit_activity_share_pro = (ImageView) findViewById(R.id.anticounterfeit_activity_share_pro);
        anticounterfeit_pdfView = (PDFView) findViewById(R.id.anticounterfeit_pdfView);
        // Allows zooming up to five times.
        anticounterfeit_pdfView.setMaxZoom(5);
        anticounterfeit_pdfView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.beijing));
        anticounterfeit_pdfview_activity_showpages = (TextView) findViewById(R.id.anticounterfeit_pdfview_activity_showpages);
        anticounterfeit_activity_editcontent_linearlayout = (LinearLayout) findViewById(R.id.anticounterfeit_activity_editcontent_linearlayout);
        anticounterfeit_activity_share_layout = (LinearLayout) findViewById(R.id.anticounterfeit_activity_share_layout);
        anticounterfeit_activity_editcontent_linearlayout.setOnClickListener(clickListener1);
        anticounterfeit_activity_share_layout.setOnClickListener(clickListener1);
    }

    // 点击事件
    private View.OnClickListener clickListener1 = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.anticounterfeit_pdfview_activity_back:
                    showBackTips();
                    break;
                case R.id.anticounterfeit_pdfview_done_textview:
                case R.id.anticounterfeit_pdfview_done_textview1:
                    // Unpaid users are sent to SupportUs_Activity instead. Paid users with no
                    // anti-counterfeit text just close; with text, they choose whether the pages
                    // go to a new document or replace the current one.
                    if (!mapp.getIsBuyGoogleAds()) {
                        intent = new Intent(mActivity, SupportUs_Activity.class);
                        startActivity(intent);
                    } else {
                        if ("".equals(preferences.getString("anticounterfeit_text", ""))) {
                            finish();
                        } else {
                            show_anticounterfeit_select_done_dialog();
                        }
                    }
                    break;
                case R.id.anticounterfeit_activity_editcontent_linearlayout:
                    show_add_anticounterfeit_dialog();
                    break;
                case R.id.anticounterfeit_activity_share_layout:
                    if (!mapp.getIsBuyGoogleAds()) {
                        intent = new Intent(mActivity, SupportUs_Activity.class);
                        startActivity(intent);
                    } else {
                        // Files above 1 MiB (1,048,576 bytes) first offer a size choice; smaller
                        // ones are shared with export_size as last set, which starts at 0.
                        File file12 = new File(cuurent_showpdf_path);
                        long filesize = file12.length();
                        if (filesize > 1024 * 1024) {
                            showPdfSzieSelectDailog(filesize);
                        } else {
                            shareDocumnetPDF();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Share quality chosen in showPdfSzieSelectDailog: 0 original, 1 medium, 2 small. createPDF2
     * also accepts 3 for the custom quality preference, and any nonzero value makes
     * shareDocumnetPDF rebuild the PDF.
     */
    private int export_size = 0;

    /**
     * Asks for confirmation with a warning that edits will be lost. Confirming finishes the
     * activity; the dialog is not shown once the activity is already finishing.
     */
    private void showBackTips() {
        AlertDialog Alertdialog = new AlertDialog.Builder(mActivity).setTitle(getResources().getString(R.string.note)).setMessage(getResources().getString(R.string.editswillbelost)).setPositiveButton(mActivity.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        if (!mActivity.isFinishing()) {
            Alertdialog.show();
        }
    }

    /**
     * Offers the two done modes, both using the PDF currently shown. Keep passes mode 1, which
     * makes a new document from its pages; delete passes mode 2, which replaces the current
     * document's pages. Both continue in CheiFenPDFmethod.
     */
    private void show_anticounterfeit_select_done_dialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.anticounterfeit_edit_clear_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setView(view).create();

        TextView anticounterfeit_editcontent_title = (TextView) view.findViewById(R.id.anticounterfeit_editcontent_title);
        anticounterfeit_editcontent_title.setText(getResources().getString(R.string.selectadonemethod));

        TextView anticounterfeit_editcontent_textview = (TextView) view.findViewById(R.id.anticounterfeit_editcontent_textview);
        anticounterfeit_editcontent_textview.setText(getResources().getString(R.string.doneandkeep));

        TextView anticounterfeit_clearcontent_textview = (TextView) view.findViewById(R.id.anticounterfeit_clearcontent_textview);
        anticounterfeit_clearcontent_textview.setText(getResources().getString(R.string.doneanddelete));

        anticounterfeit_editcontent_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                CheiFenPDFmethod(1);
            }
        });

        anticounterfeit_clearcontent_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                CheiFenPDFmethod(2);
            }
        });
        alertDialog.show();
    }

    /**
     * Accepts names that contain the given text anywhere, ignoring case: .pdf matches Scan.PDF and
     * also a.pdf.bak.
     */
    class MyFilter implements FilenameFilter {
        private String name;

        public MyFilter(String name) {
            this.name = name.toLowerCase();
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.toLowerCase().contains(name);
        }
    }

    /**
     * Runs on a worker thread. It counts the pages with PDFBox, prepares the target folder through
     * makefolder, renders each page with Pdfium and saves it through process_ImprotPDFMoenth, then
     * stores a copy of the source PDF in the folder and records it. Code 65 reports each page, 12
     * the end, and 79 any failure.
     */
    private void loadPDF_readImage(File file, final int i4) {
        try {
            PDDocument document = PDDocument.load(file);
            int pages = document.getNumberOfPages();
            // PDFBox is used only for the page count and is closed before rendering starts.
            document.close();
            makefolder(i4);
            for (int pageindex = 0; pageindex < pages; ) {
                Message msg = new Message();
                msg.what = 65;
                msg.obj = getResources().getString(R.string.processin) + " " + (pageindex + 1) + " " + getString(R.string.of) + " " + pages;
                handler.sendMessage(msg);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                int densityDpi = dm.densityDpi;
                // Render scale comes from screen density: at 480 dpi zoom is 6 and the factor
                // below is 7, so an A4 page of 595 by 842 points starts at 4165 by 5894 pixels.
                int zoom = densityDpi / 72;
                PdfiumCore pdfiumCore = new PdfiumCore(mActivity);
                // Each page opens its own descriptor and Pdfium document, and both are closed
                // after rendering, also when it fails.
                ParcelFileDescriptor parcelFileDescriptor = mActivity.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r");
                PdfDocument pdfDocument = null;
                try {
                pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor);
                pdfiumCore.openPage(pdfDocument, pageindex);
                int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageindex) * (zoom + 1);
                int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageindex) * (zoom + 1);
                // Both branches rescale so that width times height lands on getPictures_max,
                // shrinking large pages and enlarging small ones. For example, 4000 by 6000
                // against a maximum of 6,000,000 gives a factor of 2 and a result of 2000 by 3000.
                if (width * height > mapp.getPictures_max()) {
                    double multiple = Math.sqrt((width * height * 1.0) / (mapp.getPictures_max()));
                    double multiple1 = Math.sqrt((width * height * 1.0) / (mapp.getPictures_max()));
                    width = (int) (width / multiple);
                    height = (int) (height / multiple1);
                } else {
                    double multiple = Math.sqrt((width * height * 1.0) / (mapp.getPictures_max()));
                    double multiple1 = Math.sqrt((width * height * 1.0) / (mapp.getPictures_max()));
                    width = (int) (width / multiple);
                    height = (int) (height / multiple1);
                }

                pageImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(pdfDocument, pageImage, pageindex, 0, 0, width, height);
                } finally {
                    if (pdfDocument != null) {
                        pdfiumCore.closeDocument(pdfDocument);
                    }
                    parcelFileDescriptor.close();
                }

                // Each page is saved and recorded before the next one is rendered.
                if (pageImage != null) {
                    process_ImprotPDFMoenth(pageImage);
                } else {
                    Message msg79 = new Message();
                    msg79.what = 79;
                    handler.sendMessage(msg79);
                }

                pageindex++;
            }
            // Removes the row for the merged PDF at folder/last-segment.pdf and replaces that file
            // with a copy of the source PDF, then inserts a new row for it.
            for (int i = 0; i < all_file_list.size(); i++) {
                if ((cuurentRottpath + "/" + cuurentRottpath.substring(cuurentRottpath.lastIndexOf("/") + 1) + ".pdf").equals(all_file_list.get(i).getFilepath())) {
                    datebaseUtil.delete_Synchronize_table(all_file_list.get(i));
                }
            }
            File fp9 = new File(cuurentRottpath + "/" + cuurentRottpath.substring(cuurentRottpath.lastIndexOf("/") + 1) + ".pdf");
            if (fp9.exists()) {
                fp9.delete();
            }

            copy(file, fp9);

            DataBaseDao pic_file_base = new DataBaseDao();
            pic_file_base.setUpload_success_date("");
            pic_file_base.setIsUpload_success(0);
            pic_file_base.setIsUpload(1);
            pic_file_base.setOnedriveId("");
            pic_file_base.setDropboxId("");
            pic_file_base.setOnenoteId("");
            pic_file_base.setEnvrnoteId("");
            pic_file_base.setBoxId("");
            pic_file_base.setDriveId("");
            pic_file_base.setIsDelete(0);
            pic_file_base.setDocumentName(preferences.getString("folder_name", ""));
            pic_file_base.setFilepath(fp9.getPath());
            pic_file_base.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
            pic_file_base.setFile_length(fp9.length());
            pic_file_base.setFile_name(fp9.getName());
            pic_file_base.setFile_show_name("");
            pic_file_base.setCredteDate(new Date().getTime());
            pic_file_base.setLastModifiDate(new Date().getTime());
            datebaseUtil.insert_Synchronize_table(pic_file_base);
            // Updates the document's last-modified date in the database.
            Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id), datebaseUtil);

            Message message = new Message();
            message.what = 12;
            // Carries the mode, so the handler knows whether a new folder was made and needs the
            // tag.
            message.obj = i4;
            handler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
            Message msg79 = new Message();
            msg79.what = 79;
            handler.sendMessage(msg79);
        }
    }

    /**
     * Copies in 1024-byte chunks until read signals end of file.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Saves one rendered page as the next image in cuurentRottpath. The name continues the
     * folder's numbering, the bitmap is shrunk to the pixel limit when needed, the JPEG is
     * recorded in the database, and a quality-100 .original_ copy is written beside it.
     */
    private void process_ImprotPDFMoenth(Bitmap cameraBitmap) {
        if (Utils.isExistSDCard()) {
            String path = cuurentRottpath;
            String pic_name;
            File dest;
            File f = new File(path);
            String name[] = f.list();
            List<String> namelist = new ArrayList<String>();
            if (name != null) {
                for (int i = 0; i < name.length; i++) {
                    if (name[i].matches(Utils.pattern)) {
                        namelist.add(name[i]);
                    }
                }
            }
            // Names are a 14-character timestamp, a size id, a sequence number and .jpg. The next
            // name keeps the first image's timestamp and uses the last sequence plus one, padded
            // to 3 digits: after 007 comes 008, after 099 comes 100, and from 1000 on it has 4
            // digits.
            if (namelist.size() > 0) {
                Collections.sort(namelist, Util.comparator3);
                String last_pic_name = namelist.get(namelist.size() - 1);
                // The sequence sits between index 15 and the four-character .jpg suffix.
                String last_pic_numString = last_pic_name.substring(15, last_pic_name.length() - 4);
                int number = Integer.parseInt(last_pic_numString) + 1;
                String subString = namelist.get(0).substring(0, 14);
                if (number < 10) {
                    // The size id is the application's current one, so a new page can carry a
                    // different paper size than the pages already in the folder.
                    pic_name = subString.substring(0, 14) + mapp.getSizeid() + "00" + number + ".jpg";
                } else if (number < 100) {
                    pic_name = subString.substring(0, 14) + mapp.getSizeid() + "0" + number + ".jpg";
                } else {
                    pic_name = subString.substring(0, 14) + mapp.getSizeid() + number + ".jpg";
                }

                dest = new File(path + "/" + pic_name);
            } else {
                // An empty folder starts a new series from the current time formatted as
                // yyyyMMddHHmmss, with sequence 000.
                Timestamp ts = new Timestamp(System.currentTimeMillis());
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String now = format.format(ts);
                pic_name = now.substring(0, 14) + mapp.getSizeid() + "000.jpg";
                dest = new File(path + "/" + pic_name);
            }

            float pixels = cameraBitmap.getWidth() * cameraBitmap.getHeight();
            Bitmap resizedbitmap;
            Matrix matrix;
            // A bitmap at or above the pixel limit is scaled on both axes by the square root of
            // the limit over its pixel count: 8,000,000 pixels against a 2,000,000 limit gives
            // 0.5, halving width and height.
            if (pixels < mapp.getPictures_max()) {
                resizedbitmap = cameraBitmap;
            } else {
                float multiple = (float) Math.sqrt(mapp.getPictures_max() / pixels);
                matrix = new Matrix();
                matrix.postScale(multiple, multiple);
                resizedbitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight(), matrix, true);
            }

            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest));
                resizedbitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
                bos.close();

                DataBaseDao pic_file_base = new DataBaseDao();
                pic_file_base.setUpload_success_date("");
                pic_file_base.setIsUpload_success(0);
                pic_file_base.setIsUpload(1);
                pic_file_base.setOnedriveId("");
                pic_file_base.setDropboxId("");
                pic_file_base.setOnenoteId("");
                pic_file_base.setEnvrnoteId("");
                pic_file_base.setBoxId("");
                pic_file_base.setDriveId("");
                pic_file_base.setIsDelete(0);
                pic_file_base.setDocumentName(preferences.getString("folder_name", ""));
                pic_file_base.setFilepath(dest.getPath());
                pic_file_base.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                pic_file_base.setFile_length(dest.length());
                pic_file_base.setFile_name(dest.getName());
                pic_file_base.setFile_show_name("");
                pic_file_base.setCredteDate(new Date().getTime());
                pic_file_base.setLastModifiDate(new Date().getTime());
                datebaseUtil.insert_Synchronize_table(pic_file_base);
                Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id), datebaseUtil);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The .original_ copy is written from the same possibly resized bitmap, at quality 100
            // instead of 90.
            String original_pic_name = ".original_" + pic_name;
            String origrinalpicpath = path + "/" + original_pic_name;
            File originalfile = new File(origrinalpicpath);
            try {
                BufferedOutputStream boss1 = new BufferedOutputStream(new FileOutputStream(originalfile));
                resizedbitmap.compress(Bitmap.CompressFormat.JPEG, 100, boss1);
                boss1.flush();
                boss1.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // When no scaling happened, resizedbitmap is the passed bitmap itself, so this
                // also recycles pageImage.
                if (resizedbitmap != null && !resizedbitmap.isRecycled()) {
                    resizedbitmap.recycle();
                }
            }

        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets cuurentRottpath to the folder that receives the rendered pages. which 1 creates a new
     * document folder and database record and points the folder preferences at it. Any other value
     * reuses folder_path, deleting its image and PDF files and every database row under the
     * current document id.
     */
    public void makefolder(int which) {
        if (which == 1) {
            cuurentRottpath = preferences.getString("folder_root_path", "");
            String docname = Utils.getdocname(preferences.getInt("seft_docname_index", 0));
            // The root path and the name are joined without adding a separator.
            File file2 = new File(cuurentRottpath + docname);
            if (file2.exists()) {
                // Finds the first free suffix: with Doc and Doc(1) present, j stops at 2 and the
                // folder becomes Doc(2). findFile lists cuurentRottpath, which at this point is
                // still the root folder.
                int j = 1;
                while (true) {
                    int findFile = findFile(docname + "(" + j + ")");
                    if (findFile != -1) {
                        j++;
                    } else {
                        break;
                    }
                }
                cuurentRottpath = cuurentRottpath + docname + "(" + j + ")";
                editor.putString("folder_path", cuurentRottpath);
                editor.putString("folder_name", docname + "(" + j + ")");
            } else {
                cuurentRottpath = cuurentRottpath + docname;
                editor.putString("folder_path", cuurentRottpath);
                editor.putString("folder_name", docname);
            }
            editor.commit();
            File file = new File(cuurentRottpath);
            file.mkdirs();
            String Document_id = Utils.getUUID();
            Document_DataBaseDao document_DataBaseDao = new Document_DataBaseDao();
            document_DataBaseDao.setDocument_id(Document_id);
            document_DataBaseDao.setDocumentName(file.getName());
            document_DataBaseDao.setDocment_path(file.getPath());
            document_DataBaseDao.setCredteDate(new Date().getTime());
            document_DataBaseDao.setLastModifiDate(new Date().getTime());
            String root_path_id = preferences.getString("folder_root_path_id", Utils.main_parent_id);
            String documentrootpathidString = "";
            // The parent id is the last segment of folder_root_path_id, so a/b/c gives c; the
            // document's own path id appends the new UUID to the full root id.
            String temp_path_arr[] = root_path_id.split("/");
            if (temp_path_arr.length > 0) {
                documentrootpathidString = temp_path_arr[temp_path_arr.length - 1];
            }
            document_DataBaseDao.setParents_id(documentrootpathidString);
            document_DataBaseDao.setCurrent_path_id(preferences.getString("folder_root_path_id", Utils.main_parent_id) + "/" + Document_id);
            document_DataBaseDao.setIsDelete(0);
            // The selected main tag followed by % is stored only when the where flag is false and
            // a tag above index 1 is chosen with a tag list present.
            if (!preferences.getBoolean("where", false)) {
                if (preferences.getInt("main_tag_select_index", 0) > 1 && mapp.getMain_tagslist() != null) {
                    document_DataBaseDao.setTags(mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0)).getTagsName() + "%");
                } else {
                    document_DataBaseDao.setTags("");
                }
            } else {
                document_DataBaseDao.setTags("");
            }
            document_DataBaseDao.setPassword_lock("");
            datebaseUtil.insert_app_Document_table(document_DataBaseDao);
            // From here on these preferences point at the new document, so later database rows and
            // the handler use it.
            editor.putString("folder_path_current_id", document_DataBaseDao.getDocument_id());
            editor.putString("document_root_path_id", document_DataBaseDao.getCurrent_path_id());
            editor.commit();
        } else {
            cuurentRottpath = preferences.getString("folder_path", "");
            File file = new File(cuurentRottpath);
            File[] filepaths = file.listFiles();
            if (filepaths != null && filepaths.length > 0) {
                for (File file1 : filepaths) {
                    // Substring match, so every name containing .jpg or .pdf is removed, including
                    // .original_ copies.
                    if (file1 != null && (file1.getName().contains(".jpg") || file1.getName().contains(".pdf"))) {
                        file1.delete();
                    }
                }
            }
            // Clears the database rows to match, before the new pages are inserted.
            datebaseUtil.delete_Synchronize_table_paerntID(preferences.getString("folder_path_current_id", Utils.main_parent_id));
        }
    }

    /**
     * Returns 1 when the exact name appears in the listing of cuurentRottpath, otherwise -1.
     */
    private int findFile(String picname) {
        String[] list = new File(cuurentRottpath).list();
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(picname)) {
                return 1;
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pageImage may already be recycled by process_ImprotPDFMoenth, hence the check before
        // recycling.
        if (pageImage != null && !pageImage.isRecycled()) {
            pageImage.recycle();
        }
        pageImage = null;
    }

    /**
     * Shows the spinner and runs loadPDF_readImage on a new thread with the PDF currently shown.
     * Mode 1 makes a new document; mode 2 refills the current one.
     */
    private void CheiFenPDFmethod(final int index) {
        showProgressDialog("", getResources().getString(R.string.processing));
        new Thread(new Runnable() {

            @Override
            public void run() {
                String pdfFilePath = cuurent_showpdf_path;
                File filename = new File(pdfFilePath);
                loadPDF_readImage(filename, index);
            }
        }).start();
    }

    /**
     * Offers original, medium and small. The estimates come from Util.getFilesizeAbout with levels
     * 1 and 2, matching the export_size each choice sets before sharing.
     */
    protected void showPdfSzieSelectDailog(long filesize) {
        View layout = mActivity.getLayoutInflater().inflate(R.layout.pdffile_size_dialog, null);
        TextView filesize_originalsize = (TextView) layout.findViewById(R.id.filesize_originalsize);
        TextView filesize_medium = (TextView) layout.findViewById(R.id.filesize_medium);
        TextView filesize_small = (TextView) layout.findViewById(R.id.filesize_small);

        filesize_originalsize.setText(getResources().getString(R.string.originalsize) + " (" + Util.FormetFileSize1(filesize) + ")");
        filesize_medium.setText(getResources().getString(R.string.medium) + " (about " + Util.FormetFileSize1(Util.getFilesizeAbout(filesize, 1)) + ")");
        filesize_small.setText(getResources().getString(R.string.small) + " (about " + Util.FormetFileSize1(Util.getFilesizeAbout(filesize, 2)) + ")");

        final AlertDialog sizeDialog = new AlertDialog.Builder(mActivity).setView(layout).create();
        filesize_originalsize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeDialog != null) {
                    sizeDialog.cancel();
                }
                export_size = 0;
                shareDocumnetPDF();
            }
        });
        filesize_medium.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeDialog != null) {
                    sizeDialog.cancel();
                }
                export_size = 1;
                shareDocumnetPDF();
            }
        });
        filesize_small.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeDialog != null) {
                    sizeDialog.cancel();
                }
                export_size = 2;
                shareDocumnetPDF();
            }
        });
        sizeDialog.show();
    }

    /**
     * Original size shares the shown file directly, or, when a password is set, an encrypted copy
     * built in root_Path8 on a worker. Any other size rebuilds through createPDF2(1), which
     * applies the compression and then shares.
     */
    private void shareDocumnetPDF() {
        if (export_size == 0) {
            if (!preferences.getString("setting_pdffilepassword_values", "").equals("")) {
                showProgressDialog("", mActivity.getResources().getString(R.string.pdfencryption));
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String pdffilepath = root_Path8 + preferences.getString("folder_name", "") + ".pdf";
                        if (!Util.doEncryptPdf(cuurent_showpdf_path, pdffilepath, preferences.getString("setting_pdffilepassword_values", ""))) {
                            editor.putBoolean("setting_pdffilepassword_pdf_success", false);
                            editor.commit();
                            Message msg300 = new Message();
                            msg300.what = 300;
                            handler.sendMessage(msg300);
                        } else {
                            editor.putBoolean("setting_pdffilepassword_pdf_success", true);
                            editor.commit();
                            Message msg301 = new Message();
                            msg301.what = 301;
                            msg301.obj = pdffilepath;
                            handler.sendMessage(msg301);
                        }
                    }
                }).start();

            } else {
                ArrayList<Uri> all_uriList = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= 24) {
                    all_uriList.add(FileProvider.getUriForFile(mActivity, getPackageName() + ".fileprovider", new File(cuurent_showpdf_path)));
                } else {
                    all_uriList.add(Uri.fromFile(new File(cuurent_showpdf_path)));
                }
                String shareNameString = preferences.getString("folder_name", "") + ".pdf";
                Utils.showShareAppPopuWondows(mapp, mActivity, all_uriList, shareNameString, 1, false, false);
            }
        } else {
            createPDF2(1);
        }
    }

    /**
     * Edits the saved anti-counterfeit text. A non-blank entry is trimmed, saved, and starts a
     * watermarked rebuild for display; blank input or cancel changes nothing.
     */
    private void show_add_anticounterfeit_dialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
        final EditText et = (EditText) view.findViewById(R.id.rename_edittext);
        et.setSelectAllOnFocus(true);
        et.setText(preferences.getString("anticounterfeit_text", ""));

        AlertDialog add_anticounterfeit_dialog = new AlertDialog.Builder(mActivity).setTitle(getString(R.string.addanticounterfeittext)).setView(view).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!"".equals(et.getText().toString().trim())) {
                    editor.putString("anticounterfeit_text", et.getText().toString().trim());
                    editor.commit();
                    createPDF2(0);
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        add_anticounterfeit_dialog.show();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Saved so that a reload reopens on this page; the counter shows page + 1 out of the
        // total, e.g. 3/9 for index 2.
        pageNumber = page;
        anticounterfeit_pdfview_activity_showpages.setVisibility(View.VISIBLE);
        anticounterfeit_pdfview_activity_showpages.setText((page + 1) + "/" + pageCount);
        goneView();
    }

    @Override
    public void loadComplete(int nbPages) {
        // Closes only the spinner started by displayFromUri; the handler already hid the build
        // bar.
        hideProgressDialog();
    }

    /**
     * Timer that hides the page counter; goneView replaces it on every page change or scroll.
     */
    private Timer task;
    /**
     * Counts load errors; after the first one, load errors no longer start a rebuild.
     */
    private int errorPoppp = 0;

    /**
     * Records the path as the current PDF, then loads it at the saved page with 15 pixels between
     * pages. Scrolling and page changes show the counter and restart its hide timer.
     */
    private void displayFromUri(String uri) {
        showProgressDialog("", mActivity.getResources().getString(R.string.processing));
        cuurent_showpdf_path = uri;
        anticounterfeit_pdfView.fromFile(new File(uri)).defaultPage(pageNumber).onPageChange(this).enableAnnotationRendering(true).onLoad(this).onPageScroll(new OnPageScrollListener() {

            @Override
            public void onPageScrolled(int i, float v) {
                anticounterfeit_pdfview_activity_showpages.setVisibility(View.VISIBLE);
                goneView();
            }
        }).spacing(15).onPageError(this).onError(this).load();
    }

    @Override
    public void onError(Throwable t) {
        t.getLocalizedMessage();
        hideProgressDialog();
        if (errorPoppp == 0) {
            errorPoppp++;
            createPDF();
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.fileloadingerror), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPageError(int page, Throwable t) {
        t.getLocalizedMessage();
        hideProgressDialog();
        if (errorPoppp == 0) {
            errorPoppp++;
            createPDF();
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.fileloadingerror), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restarts a 2-second timer on every call. When it fires, code 102 hides the page counter on
     * the main thread, so the counter stays visible while pages keep changing.
     */
    private void goneView() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        task = new Timer();
        task.schedule(new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.what = 102;
                handler.sendMessage(msg);
            }
        }, 2000);
    }

    /**
     * Deletes depth-first, so each directory is empty before its own delete.
     */
    public void clearFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                clearFile(f);
            }
        }
        file.delete();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation as the back icon and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackTips();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the spinner when none exists. One that is showing gets the new title and text, while
     * one that exists but is hidden is shown again with its old text.
     */
    private void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!mActivity.isFinishing()) {
                progressDialog.dismiss();

            }
        }
        // The reference is cleared in every case, so the next show builds a new dialog.
        progressDialog = null;
    }

    /**
     * The bar is created and shown only while the activity is not finishing. Max and progress are
     * set only when an already showing bar is updated, so the first call just shows it.
     */
    private void showProgressDialog2(String title, String message, int progress) {
        if (progressDialog2 == null && !mActivity.isFinishing()) {

            progressDialog2 = new ProgressDialog(mActivity);
            progressDialog2.setTitle(title);
            progressDialog2.setMessage(message);
            progressDialog2.setIndeterminate(false);
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog2.setCancelable(false);
        } else if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.setTitle(title);
            progressDialog2.setMessage(message);
            progressDialog2.setMax(100);
            progressDialog2.setProgress(progress);
        }
        if (progressDialog2 != null && !mActivity.isFinishing()) {
            progressDialog2.show();
        }
    }

    private void hideProgressDialog2() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            if (!mActivity.isFinishing()) {
                progressDialog2.dismiss();
            }
        }
        progressDialog2 = null;
    }

    /**
     * Lets worker threads hide the bar by running hideProgressDialog2 on the handler's main
     * thread.
     */
    private void postHideProgressDialog2() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog2();
            }
        });
    }
}
