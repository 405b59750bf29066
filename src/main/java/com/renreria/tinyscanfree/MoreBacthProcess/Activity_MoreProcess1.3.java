package com.renreria.tinyscanfree.MoreBacthProcess;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.Window;
import com.obrevio.tools.Utils;
import com.garleDex.DatebaseUtil;
import com.renreria.ActivityUtils.Activity_Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Activity_MoreProcess1 extends BaseActivity {
    private MyApplication mapp;
    private String compressJpeg_Path, temporary_path;
    private Intent intent;
    private ArrayList<String> all_makefolder_list = new ArrayList<String>();
    private boolean isJInruThreadImage = false;
    private boolean intent_mu_pdf = false;
    private Context context;
    private Activity_MoreProcess1 mActivity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private DatebaseUtil datebaseUtil;

    /**
     * This receiver closes the activity when an "ExitApp" broadcast arrives. It is registered in
     * onCreate.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        mActivity = this;
        // Adding the activity to the shared list lets app-wide code reach it and finish it
        // together with the others.
        MyApplication.activityList.add(this);
        imageCache = new HashMap<>();
        mapp = MyApplication.getApplication(context);
        datebaseUtil = mapp.getDateBaseUtil();
        // The page index counter is reset in the application object before this batch is
        // processed.
        mapp.setIndex_page_count();
        // Phones are locked to portrait, while tablets keep the orientation from the system.
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_more_process_photo);
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();

        // The app-wide memory cache is cleared before new pages are loaded so bitmaps from earlier
        // work do not build up.
        mapp.clearMemCache();
        initViewAndListener();

        // The folder list starts empty for each creation of the activity.
        all_makefolder_list.clear();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, intentFilter);

        temporary_path = StorageUtils.getpath_root_Path2_temporary(mActivity, mapp, preferences);
        compressJpeg_Path = StorageUtils.getpath_compressJpeg_Path(mActivity, mapp, preferences);
        intent = getIntent();
        if ((intent != null)) {
            // A non-null type is required here because the worker thread calls
            // intent.getType().startsWith() without checking it again.
            if ((Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                    || Intent.ACTION_SEND.equals(intent.getAction())) && intent.getType() != null) {
                // Content shared from another app: copy images or PDFs into local files
                String savepath = StorageUtils.getpath_root_documents(mActivity, mapp, preferences);
                // The documents root is stored as the save path before any shared content is read,
                // so later steps write to it.
                mapp.setSavePath(savepath);
                // This is set before the thread starts so that the check at the end of onCreate
                // skips processdata(). The thread finishes after onCreate has returned.
                isJInruThreadImage = true;
                showProgressDialog("", getResources().getString(R.string.processing));
                // Copying and PDF loading run off the UI thread. Outcomes reach the UI only
                // through handler messages 77, 78, 79 and 788.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (intent.getType().startsWith("image/")) {
                            ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (imageUris != null) {
                                ArrayList<String> list = new ArrayList<>();
                                for (int i = 0; i < imageUris.size(); i++) {
                                    if ((imageUris.get(i) != null)) {
                                        // A URI with a resolvable real path is used directly with
                                        // no copy. Only unresolvable URIs are streamed into the
                                        // temporary picture folder.
                                        if (Utils.getRealFilePath(mActivity,(Uri) imageUris.get(i))!=null){
                                            list.add(Utils.getRealFilePath(mActivity,(Uri) imageUris.get(i)));
                                        }else {
                                            InputStream in = null;
                                            OutputStream out = null;
                                            File file = null;
                                            try {
                                                in = context.getContentResolver().openInputStream((Uri) imageUris.get(i));
                                                Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                                // The copy is named from the time to the second plus
                                                // the loop index. A yyyyMMddHHmmss stamp is 14
                                                // digits, so item 3 becomes those 14 digits followed
                                                // by "3.jpg". The index keeps files from the same
                                                // second distinct.
                                                String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived);
                                                file = new File(StorageUtils.getpath_temporary_picture(mActivity, mapp, preferences) + datetime_Received + i + ".jpg");
                                                out = new FileOutputStream(file);
                                                // The copy uses a 1,048,576-byte (1 MiB) buffer.
                                                // read() returns -1 only at end of stream, and each
                                                // pass writes just the len bytes actually read.
                                                byte[] buf = new byte[1048576];
                                                int len;
                                                while ((len = in.read(buf)) != -1) {
                                                    out.write(buf, 0, len);
                                                }
                                                out.flush();
                                                // The stream is closed on success here, and in the
                                                // catch block only if it was opened. The input
                                                // stream is not closed in this method.
                                                out.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (out != null) {
                                                    try {
                                                        out.close();
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                            // file stays null only if opening the stream or
                                            // building the path throws before the File is created.
                                            // In that case message 78 is sent and this URI is
                                            // skipped, but the loop goes on with the remaining
                                            // URIs.
                                            if (file != null) {
                                                list.add(file.getPath());
                                            } else {
                                                Message message = new Message();
                                                message.what = 78;
                                                handler.sendMessage(message);
                                            }

                                        }
                                    }
                                }
                                // The list holds only the URIs that produced a path, so it may be
                                // empty or shorter than imageUris. Message 77 is still sent after
                                // it is stored.
                                mapp.setPicturepath(list);
                                Message message = new Message();
                                message.what = 77;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 78;
                                handler.sendMessage(message);
                            }
                        } else if (intent.getType().startsWith("application/pdf")) {
                            if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
                                Uri imagepath = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                if (imagepath != null) {
                                    // On Android 11 and later the shared PDF is always copied into
                                    // the temporary folder. On older versions a resolvable real
                                    // path is read in place, and the stream is copied only when no
                                    // path can be resolved.
                                    if (StorageUtils.isAndroid11(mActivity)) {
                                        String name = null;
                                        if (Activity_Utils.getFileRealNameFromUri(mActivity, imagepath) != null) {
                                            // replace() removes every ".pdf" in the display name,
                                            // and getName() drops any directory part. So
                                            // "scan.pdf" becomes "scan" and "a.pdf.pdf" becomes
                                            // "a". A null display name leaves name null, and the
                                            // timestamp is used instead.
                                            name = new File(Activity_Utils.getFileRealNameFromUri(mActivity, imagepath).replace(".pdf", "")).getName();
                                        }
                                        InputStream in = null;
                                        OutputStream out = null;
                                        File file = null;
                                        try {
                                            in = context.getContentResolver().openInputStream(imagepath);
                                            Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                            String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived);
                                            // An empty or missing name falls back to the 14-digit
                                            // timestamp. Here there is no index, because only one
                                            // PDF is copied.
                                            if (name==null||name.equals("")){
                                                name =datetime_Received;
                                            }
                                            // The target folder is created first because
                                            // FileOutputStream does not create missing parent
                                            // directories.
                                            new File(StorageUtils.getpath_temporary_jpgtoPdf(mActivity, mapp, preferences)).mkdirs();
                                            file = new File(StorageUtils.getpath_temporary_jpgtoPdf(mActivity, mapp, preferences) + name + ".pdf");
                                            out = new FileOutputStream(file);
                                            byte[] buf = new byte[1048576];
                                            int len;
                                            while ((len = in.read(buf)) != -1) {
                                                out.write(buf, 0, len);
                                            }
                                            out.flush();
                                            out.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (out != null) {
                                                try {
                                                    out.close();
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                        loadPDF_readImage(file);
                                    } else {
                                        // The path is resolved twice, once for the null check and
                                        // once for use, so it must give the same result both
                                        // times.
                                        if (Utils.getRealFilePath(context, imagepath) != null) {
                                            loadPDF_readImage(new File(Utils.getRealFilePath(context, imagepath)));
                                        } else {
                                            String name = null;
                                            if (Activity_Utils.getFileRealNameFromUri(mActivity, imagepath) != null) {
                                                name = new File(Activity_Utils.getFileRealNameFromUri(mActivity, imagepath).replace(".pdf", "")).getName();
                                            }
                                            InputStream in = null;
                                            OutputStream out = null;
                                            File file=null;
                                            try {
                                                in = context.getContentResolver().openInputStream(imagepath);
                                                Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                                String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived);
                                                if (name==null||name.equals("")){
                                                    name =datetime_Received;
                                                }
                                                new File(StorageUtils.getpath_temporary_jpgtoPdf(mActivity, mapp, preferences)).mkdirs();
                                                file = new File(StorageUtils.getpath_temporary_jpgtoPdf(mActivity, mapp, preferences) + name + ".pdf");
                                                out = new FileOutputStream(file);
                                                byte[] buf = new byte[1048576];
                                                int len;
                                                while ((len = in.read(buf)) != -1) {
                                                    out.write(buf, 0, len);
                                                }
                                                out.flush();
                                                out.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (out != null) {
                                                    try {
                                                        out.close();
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                            loadPDF_readImage(file);
                                        }
                                    }
                                } else {
                                    // A single-PDF share with no EXTRA_STREAM sends message 79 and
                                    // loads nothing.
                                    Message message = new Message();
                                    message.what = 79;
                                    handler.sendMessage(message);
                                }

                            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.getType() != null) {
                                // The temporary documents folder is emptied before each multi-PDF
                                // share so files from an earlier share are not loaded with this
                                // batch. If the folder is missing, mkdir() creates only its last
                                // level.
                                File file_temporary = new File(StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences));
                                if (file_temporary.exists()) {
                                    File[] files = file_temporary.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            Utils.clearFile(file);
                                        }
                                    }
                                } else {
                                    file_temporary.mkdir();
                                }

                                ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                // If the share carries no URI list, no message is sent and no
                                // loader is started.
                                if (imageUris != null) {
                                    ArrayList<String> list = new ArrayList<>();
                                    for (int i = 0; i < imageUris.size(); i++) {
                                        if ((imageUris.get(i) != null)) {
                                            if (StorageUtils.isAndroid11(mActivity)) {
                                                String name = null;
                                                if (Activity_Utils.getFileRealNameFromUri(mActivity, (Uri) imageUris.get(i)) != null) {
                                                    name = new File(Activity_Utils.getFileRealNameFromUri(mActivity, (Uri) imageUris.get(i)).replace(".pdf", "")).getName();
                                                }
                                                InputStream in = null;
                                                OutputStream out = null;
                                                File file = null;
                                                try {
                                                    in = context.getContentResolver().openInputStream((Uri) imageUris.get(i));
                                                    Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                                    // The index is appended to the timestamp fallback so
                                                    // that unnamed PDFs shared in the same second get
                                                    // different file names.
                                                    String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived) + i;
                                                    if (name==null||name.equals("")){
                                                        name =datetime_Received;
                                                    }
                                                    file = new File(StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences) + name + ".pdf");
                                                    out = new FileOutputStream(file);
                                                    byte[] buf = new byte[1048576];
                                                    int len;
                                                    while ((len = in.read(buf)) != -1) {
                                                        out.write(buf, 0, len);
                                                    }
                                                    out.flush();
                                                    out.close();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if (out != null) {
                                                        try {
                                                            out.close();
                                                        } catch (IOException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                }
                                                if (file != null) {
                                                    list.add(file.getPath());
                                                } else {
                                                    Message message = new Message();
                                                    // A PDF in a multi share that could not be copied
                                                    // sends message 788. The remaining PDFs are still
                                                    // copied and loaded.
                                                    message.what = 788;
                                                    handler.sendMessage(message);
                                                }
                                            } else {
                                                if (Utils.getRealFilePath(mActivity, (Uri) imageUris.get(i)) != null) {
                                                    list.add(Utils.getRealFilePath(mActivity, (Uri) imageUris.get(i)));
                                                } else {
                                                    String name = null;
                                                    if (Activity_Utils.getFileRealNameFromUri(mActivity, (Uri) imageUris.get(i)) != null) {
                                                        name = new File(Activity_Utils.getFileRealNameFromUri(mActivity, (Uri) imageUris.get(i)).replace(".pdf", "")).getName();
                                                    }
                                                    InputStream in = null;
                                                    OutputStream out = null;
                                                    File file=null;
                                                    try {
                                                        in = context.getContentResolver().openInputStream((Uri) imageUris.get(i));
                                                        Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                                        String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived) + i;
                                                        if (name==null||name.equals("")){
                                                            name =datetime_Received;
                                                        }
                                                        file = new File(StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences) + name + ".pdf");
                                                        out = new FileOutputStream(file);
                                                        byte[] buf = new byte[1048576];
                                                        int len;
                                                        while ((len = in.read(buf)) != -1) {
                                                            out.write(buf, 0, len);
                                                        }
                                                        out.flush();
                                                        out.close();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        if (out != null) {
                                                            try {
                                                                out.close();
                                                            } catch (IOException e1) {
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    if (file != null) {
                                                        list.add(file.getPath());
                                                    } else {
                                                        Message message = new Message();
                                                        message.what = 788;
                                                        handler.sendMessage(message);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    intent_mu_pdf = true;
                                    mapp.setPdfPath(list);
                                    loadPDF_readImage_MultiplePdf();
                                }
                            }
                        } else {
                            Message message = new Message();
                            message.what = 788;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            } else {
                // PDFs already chosen inside the app
                if (mapp.getPdfPath_list().size() > 0) {
                    isJInruThreadImage = true;
                    showProgressDialog("", getResources().getString(R.string.processing));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapp.getPdfPath_list().size() == 1) {
                                loadPDF_readImage(new File((String) mapp.getPdfPath_list().get(0)));
                            } else {
                                // In-app multi-PDF runs clear intent_mu_pdf and commit "where" =
                                // false before loading. Shared multi-PDF runs set intent_mu_pdf to
                                // true instead, so the loader can tell the two sources apart.
                                // commit() writes synchronously, so the value is stored before
                                // loading starts.
                                intent_mu_pdf = false;
                                editor.putBoolean("where", false);
                                editor.commit();
                                loadPDF_readImage_MultiplePdf();
                            }
                        }
                    }).start();
                } else {
                    isJInruThreadImage = false;
                }
            }
        }
        // processdata() runs here only when no background thread was started. When a thread runs,
        // its results come back as handler messages, so calling processdata() here as well would
        // process the same input twice.
        if (!isJInruThreadImage) {
            processdata();
        }
    }

}
