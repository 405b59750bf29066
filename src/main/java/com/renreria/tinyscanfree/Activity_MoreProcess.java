/*
 * Walks a batch of camera pictures, shared images or PDF pages through cropping, filtering and
 * saving into one document folder. onCreate loads the chosen filter from preferences into shared
 * app state. It then either imports shared content or a PDF on a background thread, or goes
 * straight to runMeth1. In manual mode, getCropImage prepares one page and detects its corners,
 * the handler shows it in a crop view, and drawprocess queues the adjusted corners for a worker
 * thread that crops, filters and saves while the user moves to the next page. skip_borderdetection
 * and autoCropprocess instead run all remaining pages without the crop view; every background
 * thread reports back through handler message codes, and code 12 ends the batch by opening
 * Activity_SelectFile.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.LibImgFun;
import com.obrevio.tools.Utils;
import com.garleDex.dropbox.UriHelpers;
import com.flurry.android.FlurryAgent;
import com.renreria.adpter.ProcessAdapter;
import com.renreria.db.MyDbHelper;
import com.renreria.views.CropImageView3;
import com.studio.topscanner.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

/**
 * Registers itself in mapp.activityList on creation and closes itself when the ExitApp broadcast
 * arrives, including the one it sends itself at the end of a batch.
 */
public class Activity_MoreProcess extends BaseActivity {

    private Context context;
    private MyApplication mapp;
    /**
     * Position in mapp.getPicturepath() of the page being cropped. Only handler message 11
     * advances it, and skip_borderdetection and autoCropprocess start from it, so pages already
     * queued through drawprocess are not processed twice.
     */
    private int index=0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Tracks which of the two corner layouts the crop view shows; the detect_full button flips it,
     * and each new page and each configuration change resets it to false with the full icon.
     */
    private boolean isfull=false;
    /**
     * Set on the preparation thread while getCropImage works on a page and cleared by the handler;
     * while it is true, both buttons ignore taps and getCropImage will not start a second
     * preparation.
     */
    private boolean isRunning=false;
    /**
     * True once the current page has been prepared without an IOException; it gates both buttons
     * and decides whether onConfigurationChanged rebuilds the crop view.
     */
    private boolean isSuccess=false;
    private TextView pagenum;
    private TextView select_skip;
    /**
     * Factor from the full-size nowBitmap to the bitmap shown in the crop view. Handler case 0
     * multiplies the corners by it and drawprocess divides them back, so both must see the same
     * value for one page.
     */
    private float scale1=1;
    /**
     * Whether the page worker from drawprocess is alive. It is set under the queue lock and
     * cleared by hasQueuedPage under the same lock when the queue runs dry, so a new worker starts
     * only when none is draining.
     */
    boolean isbigRunning=false;
    /**
     * Read by the page worker: when true, every finished page sends message 12, not only the page
     * with the last index.
     */
    boolean canfinish = false;
    /**
     * True only when makefolder created a new document folder; it decides whether Back deletes
     * that folder. It is volatile because the PDF import thread can set it while the UI thread
     * reads it.
     */
    private volatile boolean isNewFolder=false;
    /**
     * Working folder from Utils.makefolder for edge images, normalised page copies and cropped
     * pages before they are saved under their final names.
     */
    private File cacheLocation;
    /**
     * mThread runs page preparation and the batch loops and is the thread onDestroy interrupts;
     * pictureThread is the queue worker that drawprocess starts.
     */
    private Thread mThread,pictureThread;
    /**
     * Corner points handed to CropImageView3, rebuilt from data each time handler case 0 runs.
     */
    private Point left, right, bottom, top;
    /**
     * Eight ints, x then y for four corners in the order left, top, right, bottom. Handler case 0
     * and autoCropprocess both write into this one array.
     */
    private int[] data;
    /**
     * nowBitmap holds the normalised current page, bitmap its on-screen version, bm to bm4 the
     * edge-detection stages and pageImage the last rendered PDF page; onDestroy recycles whichever
     * are still live.
     */
    private Bitmap bitmap, bm, bm2, bm3,bm4,nowBitmap,pageImage,saveBitmap;
    private ImageView full,save_youjiantou;
    /**
     * Corners returned by LibImgFun.ImgFunInt for the current page, measured on the resized edge
     * image; null or eight zeros means no page outline was found.
     */
    private int[] srcData;
    /**
     * Document folder for saved pages. It starts as the default under external storage and is
     * replaced by makefolder, after which every save and the Back cleanup use it.
     */
    private String path = Environment.getExternalStorageDirectory()+"/TopScanner/Documents/";
    private MyDbHelper mDbHelper;
    private SQLiteDatabase db;
    private CropImageView3 mCropImage;
    /**
     * Rotation stored with each queued page; getCropImage and onConfigurationChanged reset it to
     * 0.
     */
    private int degree=0;
    private int id;
    private TextView select_process;
    /**
     * processName is indexed by process type 0 to 7 for the label. processName_copy leaves out
     * index 4 and backs the seven dialog rows, so rows 0 to 3 are types 0 to 3 and rows 4 to 6 are
     * types 5 to 7.
     */
    private String[] processName,processName_copy;
    private ArrayList<HashMap<String, Object>> mlist;
    private ArrayList<HashMap<String, Object>> mlist2;
    private LinearLayout detect_image_layout;
    private HashMap<String, Object> hm;
    /**
     * Pixel budget per unit of the large memory class before dividing by the image quality
     * preference; getRightSize shows the arithmetic with numbers.
     */
    private static int maxperm=130000;
    private Intent intent;
    private int p=0;
    /**
     * True when onCreate hands the start to an import thread. That thread's message 77 calls
     * runMeth1 later, so onCreate must not also call it.
     */
    private boolean isJInruThreadImage=false;
    /**
     * These four lists form one queue of pages waiting for drawprocess's worker. Entries at the
     * same position belong to the same page, so they must always be added and removed together,
     * while holding the lock on idlist.
     */
    private ArrayList<Integer> idlist,degreelist;
    private ArrayList<String> pathlist;
    private ArrayList<int[]> datalist;
    /**
     * Self reference used by the anonymous listeners and threads wherever an Activity is needed.
     */
    private Activity_MoreProcess activity_MoreProcess;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        activity_MoreProcess=this;
        // Shared app state holds the picture list, save path, process type, page size id and crop
        // data that this screen reads and writes.
        mapp= MyApplication.getApplication((Activity_MoreProcess)context);
        mapp.activityList.add(this);
        mDbHelper= MyDbHelper.getHelper(context);
        db=mDbHelper.getWritableDatabase();

        // Phones are locked to portrait while pads keep rotating, which is why several rotations
        // below are skipped or changed on pads.
        if(!mapp.isPad()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_morecrop);

        FlurryAgent.logEvent("6_Activity_MoreProcess");

        // Labels are indexed by process type; the digit suffix tells the two colour variants and
        // the two black-and-white variants apart.
        String string1 =activity_MoreProcess.getString(R.string.color)+"1";
        String string2 =activity_MoreProcess.getString(R.string.photo);
        String string3 =activity_MoreProcess.getString(R.string.bw)+"1";
        String string4 =activity_MoreProcess.getString(R.string.grayscale);
        String string5 =activity_MoreProcess.getString(R.string.lastfilter);
        String string6 =activity_MoreProcess.getString(R.string.color)+"2";
        String string7 =activity_MoreProcess.getString(R.string.bw)+"2";
        String string8=activity_MoreProcess.getString(R.string.auto);
        processName=new String [] {string1,string2,string3,string4,string5,string6,string7,string8
        };

        String string1_copy=activity_MoreProcess.getString(R.string.color)+"1";
        String string2_copy=activity_MoreProcess.getString(R.string.photo);
        String string3_copy=activity_MoreProcess.getString(R.string.bw)+"1";
        String string4_copy=activity_MoreProcess.getString(R.string.grayscale);
        String string6_copy=activity_MoreProcess.getString(R.string.color)+"2";
        String string7_copy=activity_MoreProcess.getString(R.string.bw)+"2";
        String string8_copy=activity_MoreProcess.getString(R.string.auto);

        processName_copy=new String [] {string1_copy,string2_copy,string3_copy,string4_copy,string6_copy,string7_copy,string8_copy};


        // The four queue lists exist before any tap can reach drawprocess, which locks on idlist.
        idlist=new ArrayList<Integer>();
        degreelist=new ArrayList<Integer>();
        pathlist=new ArrayList<String>();
        datalist=new ArrayList<int[]>();
        mlist=new ArrayList<HashMap<String,Object>>();
        // Settings come from the TopScanner preferences file; editor is reused later by the
        // handler when the batch ends.
        preferences = getSharedPreferences("TopScanner", Activity.MODE_PRIVATE);
        editor=preferences.edit();
        // Page size id, default 1, becomes part of every saved file name after the timestamp.
        id=preferences.getInt("pagesize", 1);
        mapp.setSizeid(id);
        // A stored processid other than 4 is used as it is, with 2 as the default when the key is
        // missing; processid 4 falls back to the older process value mapped below.
        if(preferences.getInt("processid", 2)!=4) {
            mapp.setProcessstype(preferences.getInt("processid", 2));
        } else {
            // Mapping of process to type: 25 to 29 or 0 give 1, 6 gives 3, 7 to 11 give 0, 13 to
            // 17 give 6, 30 gives 7, any other value of 6 or more gives 5, and the rest keep 2.
            // The values the filter dialog writes round-trip: 9 to 0, 27 to 1, 3 to 2, 6 to 3, 21
            // to 5, 15 to 6, 30 to 7.
            int process=preferences.getInt("process", 3);
            int processid=2;
            if((process>24 && process<30) || process==0){
                processid=1;
            }else if(process==6){
                processid=3;
            }else if (process>=6) {
                if (process>6 && process<12) {
                    processid=0;
                } else if (process>12 && process<18) {
                    processid=6;
                } else if (process==30) {
                    processid=7;
                }else{
                    processid=5;
                }
            }
            mapp.setProcessstype(processid);
        }

        data=new int[8];

        detect_image_layout= (LinearLayout) findViewById(R.id.detect_image_layout);
        pagenum=(TextView) findViewById(R.id.detect_pages);
        select_process=(TextView) findViewById(R.id.select_process);
        // The label comes from processName, which still holds the last-filter entry at index 4.
        select_process.setText(processName[mapp.getProcessstype()]);
        // The filter choice only changes mapp's process type and the preferences. It applies to
        // every page filtered afterwards, including pages still waiting in the queue, because the
        // worker reads the type when it reaches each page.
        select_process.setOnClickListener(new View.OnClickListener() {
            private AlertDialog mDialog;

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = activity_MoreProcess.getLayoutInflater();
                View layout = inflater.inflate(R.layout.process_dialog,null,false);

                // Closes a dialog left over from an earlier tap before building a new one.
                if(mDialog!=null&&mDialog.isShowing()){
                    mDialog.dismiss();
                }
                mDialog=null;
                mDialog = new AlertDialog.Builder(activity_MoreProcess)
                        .setTitle(getResources().getString(R.string.defaultprocess))
                        .setView(layout)
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .create();
                mDialog.show();
                // The row list is rebuilt on every open so the selected mark reflects the current
                // type.
                if(mlist2!=null){
                    mlist2.clear();
                }
                mlist2=new ArrayList<HashMap<String,Object>>();
                for (int i = 0; i < 7; i++) {
                    hm=new HashMap<String, Object>();
                    hm.put("name", processName_copy[i]);
                    // Types 5 to 7 sit one row earlier in the dialog because row 4 holds type 5;
                    // e.g. type 6 marks row 5, while types 0 to 3 mark their own row.
                    if(mapp.getProcessstype()==5||mapp.getProcessstype()==6||mapp.getProcessstype()==7){
                        if (i==mapp.getProcessstype()-1) {
                            hm.put("selected", true);
                        }else{
                            hm.put("selected", false);
                        }
                    }else{
                        if (i==mapp.getProcessstype()) {
                            hm.put("selected", true);
                        }else{
                            hm.put("selected", false);
                        }
                    }

                    mlist2.add(hm);
                }
                ListView process_list=(ListView) layout.findViewById(R.id.process_list);
                final ProcessAdapter adapter=new ProcessAdapter(activity_MoreProcess, mlist2);
                process_list.setAdapter(adapter);
                process_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Row to type mirrors the marking above: rows 4 to 6 store types 5 to 7,
                        // e.g. row 4 stores type 5, and the other rows store their own number.
                        select_process.setText(processName_copy[position]);
                        if(position==4||position==5||position==6){
                            mapp.setProcessstype(position+1);
                        }else{
                            mapp.setProcessstype(position);
                        }

                        // Clears every mark and then sets the tapped row, so exactly one row is
                        // selected when the adapter redraws.
                        for (int i = 0; i < 7; i++) {
                            mlist2.get(i).put("selected", false);
                        }
                        mlist2.get(position).put("selected", true);
                        editor=preferences.edit();
                        if(position==4||position==5||position==6){
                            editor.putInt("processid", position+1);
                        }else{
                            editor.putInt("processid", position);
                        }

                        // Also writes the matching legacy process value, which the mapping in
                        // onCreate turns back into the same type.
                        if (position==0) {
                            editor.putInt("process",9);
                        }else if (position==1) {
                            editor.putInt("process",27);
                        }else if (position==2) {
                            editor.putInt("process",3);
                        }else if (position==3) {
                            editor.putInt("process",6);
                        }else if (position==4) {
                            editor.putInt("process",21);
                        }else if (position==5) {
                            editor.putInt("process",15);
                        }else if (position==6) {
                            editor.putInt("process",30);
                        }
                        // commit writes synchronously, so the choice is stored before the dialog
                        // closes.
                        editor.commit();
                        adapter.notifyDataSetChanged();
                        mDialog.dismiss();
                    }
                });
            }
        });
        select_skip=(TextView)findViewById(R.id.select_skip);
        // Skip offers to process every remaining page without the crop view; without a picture
        // list only a toast appears.
        select_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("6_Skip_crop");
                if (mapp.getPicturepath() != null) {
                    selectProcess_autocrop_Dialog();
                } else {
                    Toast.makeText(activity_MoreProcess, "Data error!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Three entry paths: images or a PDF shared by another app, a PDF path left in mapp, or
        // pictures already set in mapp.
        intent = getIntent();
        if (intent != null) {
            if ((Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                    || Intent.ACTION_SEND.equals(intent.getAction())) && intent.getType() != null) {

                // SDCARD_PATH indexes mapp's storage list. A nonzero index is used only when more
                // than one storage is known, and then pages go to this app's files folder on that
                // storage.
                int sdCardNum = preferences.getInt("SDCARD_PATH", 0);
                String savePath = Environment.getExternalStorageDirectory() + "/TopScanner/Documents/";
                if (sdCardNum > 0) {
                    if (mapp.getSdcard_list().size() > 1) {
                        savePath = mapp.getSdcard_list().get(sdCardNum) + "/Android/data/com.studio.topscanner/files/TopScanner/Documents/";
                    }
                }
                mapp.setSavePath(savePath);
                isJInruThreadImage = true;
                // The dialog is shown only while the activity is not finishing; every import
                // result message dismisses it.
                if (!activity_MoreProcess.isFinishing()) {
                    progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processing));
                }

                // Import runs off the UI thread because it copies streams and renders PDFs; it
                // reports only through handler messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The MIME type picks the branch: image types fill mapp's picture list,
                        // PDF types are rendered page by page into saved images.
                        if (intent.getType().startsWith("image/")) {
                            // The list extra is read first; for a single send without a list, the
                            // one Uri is wrapped into a list so both cases share the loop.
                            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (imageUris == null && Intent.ACTION_SEND.equals(intent.getAction())) {
                                Uri singleUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                if (singleUri != null) {
                                    imageUris = new ArrayList<Uri>();
                                    imageUris.add(singleUri);
                                }
                            }
                            if (imageUris != null) {
                                ArrayList<String> pictureList = new ArrayList<String>();
                                for (int u = 0; u < imageUris.size(); u++) {
                                    if (imageUris.get(u) != null) {
                                        // Uris that resolve to a file path are used directly.
                                        // Others are copied into temporary/picture under external
                                        // storage, named by a 14-digit timestamp plus the loop
                                        // index, so several Uris copied in the same second still
                                        // get distinct files.
                                        if (Utils.getRealFilePath(activity_MoreProcess, imageUris.get(u)) != null) {
                                            pictureList.add(Utils.getRealFilePath(activity_MoreProcess, imageUris.get(u)));
                                        } else {
                                            FileOutputStream fileOutputStream = null;
                                            File file = null;
                                            InputStream inputStream = null;
                                            try {
                                                inputStream = context.getContentResolver().openInputStream(imageUris.get(u));
                                                java.sql.Timestamp currentTimeStamp=new java.sql.Timestamp(System.currentTimeMillis());
                                                SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                                                String timeStampString=format.format(currentTimeStamp);
                                                // file is set only after openInputStream succeeds,
                                                // so a Uri that cannot be opened leaves it null and
                                                // sends 78 for that item while the loop goes on with
                                                // the rest.
                                                file = new File(Environment.getExternalStorageDirectory()+"/TopScanner/temporary/picture/" + timeStampString + u + ".jpg");
                                                fileOutputStream = new FileOutputStream(file);
                                                // Copies in 1 MB chunks until read returns -1.
                                                byte[] buffer = new byte[1024 * 1024];
                                                int readBytes = 0;
                                                while ((readBytes = inputStream.read(buffer)) != -1) {
                                                    fileOutputStream.write(buffer, 0, readBytes);
                                                }
                                                fileOutputStream.flush();
                                                fileOutputStream.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (fileOutputStream != null) {
                                                    try {
                                                        fileOutputStream.close();
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            } finally {
                                                if (inputStream != null) {
                                                    try {
                                                        inputStream.close();
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                            if (file != null) {
                                                pictureList.add(file.getPath());
                                            } else {
                                                Message message = new Message();
                                                message.what = 78;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }
                                }

                                // Publishes the collected paths, which may be fewer than the Uris,
                                // before 77 starts runMeth1 on the UI thread.
                                mapp.setPicturepath(pictureList);
                                Message message = new Message();
                                message.what = 77;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 78;
                                handler.sendMessage(message);
                            }
                        } else if (intent.getType().startsWith("application/pdf")) {
                            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (uri != null) {
                                // A Uri that maps to a local file is rendered in place; otherwise
                                // the stream is first copied into temporary/PDF.
                                if (UriHelpers.getFileForUri(context,uri)!=null) {
                                    loadPDF_readImage(UriHelpers.getFileForUri(context,uri));
                                }else {

                                    FileOutputStream fileOutputStream = null;
                                    File file = null;
                                    InputStream inputStream = null;
                                    try {
                                        inputStream = context.getContentResolver().openInputStream(uri);
                                        java.sql.Timestamp currentTimeStamp = new java.sql.Timestamp(System.currentTimeMillis());
                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                                        String timeStampString = format.format(currentTimeStamp);
                                        // The folder is created before the output file is opened,
                                        // since FileOutputStream does not create missing folders.
                                        new File(Environment.getExternalStorageDirectory() + "/TopScanner/temporary/PDF/").mkdirs();
                                        file = new File(Environment.getExternalStorageDirectory() + "/TopScanner/temporary/PDF/" + timeStampString + ".pdf");
                                        fileOutputStream = new FileOutputStream(file);
                                        byte[] buffer = new byte[1024 * 1024];
                                        int readBytes = 0;
                                        while ((readBytes = inputStream.read(buffer)) != -1) {
                                            fileOutputStream.write(buffer, 0, readBytes);
                                        }
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (fileOutputStream != null) {
                                            try {
                                                fileOutputStream.close();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    } finally {
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                    loadPDF_readImage(file);

                                }

                            } else {
                                // A missing stream extra reports 79.
                                Message message = new Message();
                                message.what = 79;
                                handler.sendMessage(message);
                            }
                        }

                    }
                }).start();

            } else {
                // A non-empty pdfPath left in mapp asks for a PDF import; loadPDF_readImage clears
                // it again.
                if (!mapp.getPdfPath().equals("")) {
                    isJInruThreadImage = true;
                    if (!activity_MoreProcess.isFinishing()) {
                        progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processing));
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadPDF_readImage(new File(mapp.getPdfPath()));
                        }
                    }).start();

                } else {
                    isJInruThreadImage = false;
                }
            }
        }

        // Direct path: the pictures are already in mapp, so the page flow starts now.
        if (!isJInruThreadImage) {
            runMeth1();
        }
    }

    /**
     * Both choices start from index, so pages already queued through drawprocess are not processed
     * again.
     */
    private void selectProcess_autocrop_Dialog() {
        Dialog dialog = new AlertDialog.Builder(context).setItems(
                new String[] {
                        context.getResources()
                                .getString(R.string.skipcroppingpages),
                        context.getResources().getString(
                                R.string.autocropimage1) },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (which == 0) {
                            skip_borderdetection();
                        } else {
                            autoCropprocess();
                        }
                    }
                }
        ).create();
        if (!activity_MoreProcess.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Runs on a background thread. Each page becomes one saved image through
     * process_ImprotPDFMoenth, and message 12 goes out once after the last page.
     */
    private void loadPDF_readImage(File pdfFile) {
        PDDocument pdf = null;
        PDFRenderer renderer;
        try {
            pdf = PDDocument.load(pdfFile);
            // An encrypted file sends 80 and produces no pages and no folder.
            if(pdf.isEncrypted() == true) {
                Message message=new Message();
                message.what=80;
                handler.sendMessage(message);
            }else {
                int numberOfPages = pdf.getNumberOfPages();

                // The document folder is created only after the encryption check passes.
                makefolder();

                // PDF pages are saved unfiltered, and their database rows record process type 1.
                // Clearing pdfPath keeps the same file from being imported again on the next
                // start.
                mapp.setProcessstype(1);
                mapp.setPdfPath("");
                for (int i = 0; i < numberOfPages; i++) {
                    final int finalI = i + 1;
                    final int finalNumberOfPages = numberOfPages;
                    // Progress text is updated on the UI thread; a dialog is created if none is
                    // showing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processin) + " " + finalI + " " + getString(R.string.of) + " " + finalNumberOfPages);
                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.setMessage(getResources().getString(R.string.processin) + " " + finalI + " " + getString(R.string.of) + " " + finalNumberOfPages);
                                }
                            }
                        }
                    });
                    // Render scale is densityDpi / 72 in integer division plus 1; e.g. 480 dpi
                    // gives 6 + 1 = 7, so a 595 by 842 point page renders at 4165 by 5894 pixels
                    // before process_ImprotPDFMoenth shrinks it to the pixel budget.
                    renderer = new PDFRenderer(pdf);
                    pageImage = renderer.renderImage(i, getResources().getDisplayMetrics().densityDpi / 72 + 1, ImageType.RGB);

                    // A page that fails to render sends 79, but the loop continues with the next
                    // page and still ends with 12.
                    if (pageImage != null)
                        process_ImprotPDFMoenth(pageImage);
                    else {
                        Message message = new Message();
                        message.what = 79;
                        handler.sendMessage(message);
                    }
                }
                Message message = new Message();
                message.what = 12;
                handler.sendMessage(message);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Message message=new Message();
            message.what=79;
            handler.sendMessage(message);
        } finally {
            if (pdf != null) {
                try {
                    pdf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts dp to pixels rounding half up; e.g. 56 dp at density 3 gives 168 + 0.5, truncated
     * to 168.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Starts the page flow on the UI thread once mapp's picture list is set: creates the folder,
     * shows the page counter, wires both buttons and chooses manual or automatic cropping.
     */
    private void runMeth1() {

        if(mapp.getPicturepath()==null){
            finish();
        }

        // The document folder and cacheLocation must exist before any page is prepared, since
        // every later step writes into them.
        makefolder();

        if(pagenum!=null&&mapp.getPicturepath()!=null) {
            pagenum.setText(index+1+"/"+mapp.getPicturepath().size());
        }

        full=(ImageView) findViewById(R.id.detect_full);
        full.setOnClickListener(mListener);

        save_youjiantou=(ImageView) findViewById(R.id.detect_save);

        save_youjiantou.setOnClickListener(mListener);
        save_youjiantou.setTag(getString(R.string.next));

        // With is_auto_crop_process on, message 8 runs autoCropprocess at once; otherwise message
        // 7 starts getCropImage after 200 ms.
        if (preferences.getBoolean("is_auto_crop_process", false)) {
            Message message=new Message();
            message.what=8;
            handler.sendMessage(message);
        }else {
            Message message=new Message();
            message.what=7;
            handler.sendMessageDelayed(message,200);
        }
    }

    /**
     * Sets cacheLocation and path; runMeth1 and loadPDF_readImage call it before any page is
     * written.
     */
    public void makefolder(){
        cacheLocation = Utils.makefolder(preferences, mapp, activity_MoreProcess);
        path=mapp.getSavePath();
        // With the where preference on, pages go straight into the save path and isNewFolder stays
        // false, so Back never deletes it.
        if(preferences.getBoolean("where", false)){
            path=mapp.getSavePath();
        }else {
            SharedPreferences.Editor editor=preferences.edit();
            // The folder name comes from the name template picked by seft_docname_index.
            String docName = Utils.getdocname(preferences.getInt("seft_docname_index", 0));
            // path + docName needs the save path to end with a separator, as the one set in
            // onCreate does. On a clash, suffixes (1), (2) and so on are tried until findFile
            // reports the name absent; e.g. with Doc and Doc(1) present, Doc(2) is used.
            if (new File(path + docName).exists()) {
                int i = 1;
                while (true) {
                    String newfoldername = docName + "(" + i + ")";
                    if (findFile(newfoldername) == -1) {
                        break;
                    }
                    i++;
                }
                path = path + docName + "(" + i + ")";
                // folder_path and folder_name are stored so later screens can find the same
                // folder.
                editor.putString("folder_path", path);
                editor.putString("folder_name", docName + "(" + i + ")");
                editor.commit();
            } else {
                path = path + docName;
                editor.putString("folder_path", path);
                editor.putString("folder_name", docName);
                editor.commit();
            }

            // mkdirs also creates any missing parent folders.
            new File(path).mkdirs();
            isNewFolder=true;
        }
    }

    /**
     * Processes every page from index without corner detection: each page is decoded, turned by
     * its EXIF tag and shrunk by getRightSize, filtered by the current process type and saved by
     * save_skip_border_detection. Message 12 follows the loop.
     */
    private void skip_borderdetection(){
        mThread=new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = index; i < mapp.getPicturepath().size(); i++) {
                    final int finalI = i+1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processin) + " " + finalI + " " + getString(R.string.of) + " " + mapp.getPicturepath().size());
                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.setMessage(getResources().getString(R.string.processin) + " " + finalI + " " + getString(R.string.of) + " " + mapp.getPicturepath().size());
                                }
                            }
                        }
                    });
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = null;
                    try {
                        // A decode failure leaves bitmap null, and that page is skipped with no
                        // file or database row.
                        bitmap = decodeFromFile(new File(mapp.getPicturepath().get(i)), options);
                        bitmap = getRightSize(bitmap, getImageOrientation(mapp.getPicturepath().get(i)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (bitmap != null) {
                        // Filter by process type: 0 and 5 use processFastDocument, 2 and 6
                        // adaptive threshold, with BLURSIZE_BASE for 0 and 2 and BLURSIZE_BASEY
                        // for 5 and 6; 3 is grayscale; 1 and 7 run contrast then brightness. Type
                        // 4 matches no branch, so the page is saved unfiltered. The same chain
                        // appears in the page worker and in autoCropprocess, and the three must be
                        // kept in step.
                        if (mapp.getProcessstype()==0) {
                            bitmap=GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, bitmap);
                        } else if (mapp.getProcessstype()==2) {
                            bitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, bitmap);
                        } else if (mapp.getProcessstype()==3) {
                            bitmap = GPUImageWrapper.processGrayscale(context,bitmap);
                        } else if (mapp.getProcessstype()==5) {
                            bitmap=GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, bitmap);
                        } else if (mapp.getProcessstype()==6) {
                            bitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, bitmap);
                        } else if (mapp.getProcessstype()==1) {
                            bitmap = GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, bitmap);
                            bitmap = GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, bitmap);
                        } else if (mapp.getProcessstype()==7) {
                            bitmap = GPUImageWrapper.processContrast1(context, bitmap);

                            bitmap = GPUImageWrapper.processBrightness1(context, bitmap);
                        }

                        // The page index is passed so the database row can record the source
                        // picture path.
                        save_skip_border_detection(bitmap, i);

                        // Recycled right after saving, so only one page bitmap stays alive per
                        // iteration.
                        bitmap.recycle();
                    }
                }
                Message message=new Message();
                message.what=12;
                handler.sendMessage(message);
            }
        });
        mThread.start();

    }

    /**
     * Returns a copy turned by digree and, if needed, shrunk to a pixel budget of large memory
     * class × 130000 / image_qualtiy, capped by mapp.getPictures_max() unless the quality is 4.
     * E.g. class 256 and quality 8 give 4,160,000 pixels; a 4000 by 3000 picture of 12,000,000
     * pixels is scaled by sqrt(4160000 / 12000000) ≈ 0.589 to about 2355 by 1766.
     */
    public Bitmap getRightSize(Bitmap bitmap,int digree){
        Bitmap mybitmap;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int maxMeory = activityManager.getLargeMemoryClass();

        int needMemory=maxMeory*maxperm/preferences.getInt("image_qualtiy", 8);
        if(needMemory>mapp.getPictures_max()&&preferences.getInt("image_qualtiy", 8)!=4){
            needMemory=mapp.getPictures_max();
        }

        if (bitmap.getWidth()*bitmap.getHeight()<needMemory){
            Matrix matrix = new Matrix();
            // Pads skip the EXIF rotation and only get scaled.
            if (!mapp.isPad()) {
                matrix.postRotate(digree);
            }
            mybitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }else{
            // Scaling both sides by the square root scales the pixel count by the ratio itself.
            float sqrt = (float) Math.sqrt(needMemory*1.0/(bitmap.getWidth()*bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(sqrt, sqrt);
            if (!mapp.isPad()) {
                matrix.postRotate(digree);
            }
            mybitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return mybitmap;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the plain rotations,
     * and 0 for normal, any mirrored value, a missing tag or an unreadable file.
     */
    public int getImageOrientation(String imagePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Decodes a file through a stream that is closed again once decoding ends.
     */
    private Bitmap decodeFromFile(File file, BitmapFactory.Options options) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
    }

    /**
     * True while pages are queued. Otherwise clears isbigRunning under the queue lock.
     */
    private boolean hasQueuedPage() {
        synchronized (idlist) {
            if (idlist.isEmpty()) {
                isbigRunning = false;
                return false;
            }
            return true;
        }
    }

    // Orders file names by their three-digit page number before ".jpg"
    Comparator<String> comparator3 = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return o1.substring(o1.length() - 7, o1.length() - 4).compareTo(o2.substring(o2.length() - 7, o2.length() - 4));
        }
    };

    /**
     * Saves one uncropped page into path under the next page name and records it with the source
     * picture as startpath and flag false. When is_open_reset_photo is on, it also keeps a
     * quality-100 .original_ copy built from the source.
     */
    public void save_skip_border_detection(Bitmap bitmap,int i) {
        if (Utils.isExistSDCard()) {
            String path1 = path;
            File f = new File(path1);
            // Only names of 18 digits plus .jpg count as pages: a 14-digit timestamp, the page
            // size id and a 3-digit page number.
            String[] name2 = f.list();
            List<String> ll = new ArrayList<String>();
            if (name2 != null) {
                for (int v = 0; v < name2.length; v++) {
                    if (name2[v].matches("[0-9]{18}.jpg")) {
                        ll.add(name2[v]);
                    }
                }
            }
            String tName = "";
            // Next name: highest page number plus one, zero-padded to three digits, after the
            // first page's 14-digit prefix and the current size id; e.g. with pages 000 to 004
            // present and size id 1, the new name ends in 1005.jpg. An empty folder starts at 000
            // with the current timestamp.
            if (ll.size() > 0) {
                Collections.sort(ll, comparator3);
                String o = ll.get(ll.size() - 1);
                int o2 = Integer.parseInt(o.substring(15, 18)) + 1;
                String t1 = ll.get(0);
                if (o2 < 10) {
                    tName = t1.substring(0, 14) + mapp.getSizeid() + "00" + o2 + ".jpg";
                } else if (o2 < 100) {
                    tName = t1.substring(0, 14) + mapp.getSizeid() + "0" + o2 + ".jpg";
                } else {
                    tName = t1.substring(0, 14) + mapp.getSizeid() + o2 + ".jpg";
                }
            } else {
                java.sql.Timestamp currentTimeStamp=new java.sql.Timestamp(System.currentTimeMillis());
                SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String timeStampString=format.format(currentTimeStamp);
                tName = timeStampString.substring(0, 14) + mapp.getSizeid() + "000.jpg";
            }

            String imageName = path1 + "/" + tName;

            File file = new File(imageName);

            // The row is inserted before the file is written, so it exists even if the write below
            // fails.
            saveNameToDb(mapp.getPicturepath().get(i), imageName, mapp.getProcessstype(), false);

            try {
                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                // The page is stored at JPEG quality 90; the .original_ copy below uses 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            // The copy's name starts with a dot, so it also fails the page-name pattern above and
            // never affects numbering.
            if (preferences.getBoolean("is_open_reset_photo", true)) {
                String cropimageName = path1 + "/" + ".original_" + tName;
                File cropimagefile = new File(cropimageName);

                OutputStream cropoutputStream;
                Bitmap saveBitmap = null;
                BitmapFactory.Options options1 = new BitmapFactory.Options();
                try {
                    // The source picture is decoded again so the copy is the unfiltered page.
                    saveBitmap = decodeFromFile(new File(mapp.getPicturepath().get(i)), options1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same pixel budget as getRightSize, but here the mapp.getPictures_max() cap
                // applies at every quality.
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int maxMeory = activityManager.getLargeMemoryClass();
                int needMemory=maxMeory*maxperm/preferences.getInt("image_qualtiy", 8);
                if(needMemory>mapp.getPictures_max()){
                    needMemory=mapp.getPictures_max();
                }

                if (saveBitmap.getWidth()*saveBitmap.getHeight()<needMemory){

                }else{
                    float sqrt = (float) Math.sqrt(needMemory*1.0/(saveBitmap.getWidth()*saveBitmap.getHeight()));
                    Matrix matrix = new Matrix();
                    matrix.postScale(sqrt, sqrt);
                    saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
                }
                // Turned as in getCropImage rather than by EXIF: on pads by -getOritation() × 90,
                // with a further -180 for the front camera at orientations 1 and 3, e.g.
                // orientation 1 gives -270; on phones a landscape picture is turned 90 degrees to
                // portrait.
                if (mapp.isPad()) {
                    if (mapp.isFront()) {
                        Matrix matrix = new Matrix();
                        if(mapp.getOritation()==1||mapp.getOritation()==3){
                            matrix.postRotate(-mapp.getOritation()*90-180);
                        }else{
                            matrix.postRotate(-mapp.getOritation()*90);
                        }
                        saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
                    }else{
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-mapp.getOritation()*90);
                        saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
                    }

                } else {
                    if(saveBitmap!=null&&saveBitmap.getWidth()>saveBitmap.getHeight()){
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
                    }
                }
                // An extra half turn applies when mapp's device flag holds, on phones, when the
                // front camera is not in use.
                if (mapp.isAmazon()&&!mapp.isPad()&&!mapp.isFront()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.getWidth(), saveBitmap.getHeight(), matrix, true);
                }

                try {
                    cropoutputStream = new BufferedOutputStream(new FileOutputStream(cropimagefile));
                    saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, cropoutputStream);
                    cropoutputStream.flush();
                    cropoutputStream.close();
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally{
                    // The copy is recycled on every path once written.
                    if(saveBitmap!=null&&!saveBitmap.isRecycled()){
                        saveBitmap.recycle();
                    }
                }
            }
        } else {
            // Without external storage only a toast appears on the UI thread; nothing is written
            // or recorded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * detect_full swaps the crop view between mCropImage.initPoint and initPoint2 and changes its
     * icon; detect_save queues the page. Both act only once the page is prepared and no
     * preparation is running.
     */
    View.OnClickListener mListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detect_full:
                    if(!isRunning&&isSuccess){
                        if(isfull){
                            full.setImageResource(R.drawable.full);
                            mCropImage.initPoint2();
                            isfull=false;
                        }else{
                            full.setImageResource(R.drawable.fit);
                            mCropImage.initPoint();
                            isfull=true;
                        }
                    }
                    break;
                case R.id.detect_save:
                    if(!isRunning&&isSuccess){
                        drawprocess();
                    }else{
                        // A tap on next before the page is ready only shows this toast.
                        Toast.makeText(activity_MoreProcess, "Image is wrong!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Paints a touched view blue on press and clears it on release; returning false lets the
     * view's own click handling run too.
     */
    View.OnTouchListener mlistener2=new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                v.setBackgroundColor(Color.rgb(34, 94, 154));
            }else if(event.getAction()==MotionEvent.ACTION_UP){
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            return false;
        }
    };

    /**
     * Called on the UI thread from the next button: maps the crop view's corners back to nowBitmap
     * coordinates, queues them with the page, then either moves to the next page or waits for the
     * worker on the last one.
     */
    private void drawprocess(){
        int[] data = mCropImage.getPoint();
        // Dividing by scale1 undoes the display scaling: with scale1 0.54, a corner at (540, 756)
        // on screen becomes (1000, 1400) in nowBitmap.
        for (int i = 0; i < data.length; i++) {
            data[i] = (int) (data[i]/scale1);
        }
        // Crop limits, rotation and corners of the current page are also stored in mapp.
        ArrayList<Integer> max=mCropImage.getMax();
        mapp.setMaxWidth(max.get(0));
        mapp.setMaxHeight(max.get(1));
        mapp.setDegree(degree%360);
        mapp.setNewData(data);

        // The four lists are appended under the lock the worker uses, and datalist gets a clone so
        // the queued corners stay fixed.
        synchronized (idlist) {
        idlist.add(index);
        degreelist.add(degree%360);
        pathlist.add(mapp.getNowpath());
        datalist.add(data.clone());
        // The check and the set happen under the lock, and hasQueuedPage clears the flag under the
        // same lock, so a page added just as the worker finds the queue empty starts a new worker
        // rather than waiting forever.
        if(!isbigRunning){
            isbigRunning=true;
            pictureThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker takes each entry's crop points from datalist together with the
                    // entry.
                    while(idlist!=null&&hasQueuedPage()){
                        if(pictureThread!=null&&!pictureThread.isInterrupted()){
                            isbigRunning=true;
                            int id;
                            int degree;
                            String path;
                            int[] pagedata;
                            synchronized (idlist) {
                                id=idlist.get(0);
                                degree=degreelist.get(0);
                                path=pathlist.get(0);
                                pagedata=datalist.get(0);
                                idlist.remove(0);
                                degreelist.remove(0);
                                pathlist.remove(0);
                                datalist.remove(0);
                            }
                            // Crops the queued page file with its corners and rotation into a
                            // timestamped JPEG in cacheLocation; save later records that path as
                            // startpath.
                            java.sql.Timestamp currentTimeStamp=new java.sql.Timestamp(System.currentTimeMillis());
                            SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
                            String timeStampString=format.format(currentTimeStamp);
                            String newimagepath = cacheLocation.getPath() + "/" + timeStampString + ".jpg";
                            LibImgFun.Transfer(path, pagedata, newimagepath, degree);

                            Bitmap mybitmap = null;
                            Bitmap cropbitmap = null;
                            BitmapFactory.Options options1 = new BitmapFactory.Options();
                            try {
                                // The cropped result gets filtered; the uncropped normalised copy
                                // becomes the .original_ image in save.
                                mybitmap = decodeFromFile(new File(newimagepath), options1);
                                cropbitmap = decodeFromFile(new File(path), options1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The filter is read from mapp when the page is processed, so a dialog
                            // change also affects pages still waiting.
                            if (mybitmap != null) {
                                try {
                                    if (mapp.getProcessstype()==0) {
                                        mybitmap=GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, mybitmap);
                                    } else if (mapp.getProcessstype()==2) {
                                        mybitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, mybitmap);
                                    } else if (mapp.getProcessstype()==3) {
                                        mybitmap = GPUImageWrapper.processGrayscale(context,mybitmap);
                                    } else if (mapp.getProcessstype()==5) {
                                        mybitmap=GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, mybitmap);
                                    } else if (mapp.getProcessstype()==6) {
                                        mybitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, mybitmap);
                                    } else if (mapp.getProcessstype()==1) {
                                        mybitmap = GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, mybitmap);
                                        mybitmap = GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, mybitmap);
                                    } else if (mapp.getProcessstype()==7) {
                                        mybitmap = GPUImageWrapper.processContrast1(context, mybitmap);

                                        mybitmap = GPUImageWrapper.processBrightness1(context, mybitmap);
                                    }
                                    save(mybitmap, newimagepath, cropbitmap);
                                } catch (OutOfMemoryError outOfMemoryError) {
                                    outOfMemoryError.printStackTrace();
                                }
                                mybitmap.recycle();
                            }
                            // The page whose index is the last one ends the batch with 12, e.g.
                            // with five pictures when page 4 is done. Pages are queued in rising
                            // index order, so it is also the last one processed.
                            if(id == mapp.getPicturepath().size()-1 || canfinish){
                                Message msg=new Message();
                                msg.what=12;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                    if(idlist==null){
                        isbigRunning=false;
                    }
                }
            });
            pictureThread.start();
        }
        }
        // On the last page a progress dialog waits for the worker's message 12; before that,
        // message 11 advances index and prepares the next page while the worker runs in parallel.
        if(index==mapp.getPicturepath().size()-1){
            progressDialog= ProgressDialog.show(context, null, getResources().getString(R.string.processing));
        }else{
            Message message=new Message();
            message.what=11;
            handler.sendMessage(message);
        }

    }

    /**
     * Returns the angle at PS between the rays to PF and PT, in degrees, from the dot product over
     * the product of the lengths. E.g. PF (1,0), PS (0,0), PT (0,1) give cos 0 and 90 degrees. If
     * PF or PT equals PS the denominator is 0 and the result is NaN.
     */
    public double isRect(Point PF, Point PS, Point PT) {
        double cos, angle;
        int X1, X2, Y1, Y2;
        X1 = PF.x - PS.x;
        Y1 = PF.y - PS.y;
        X2 = PT.x - PS.x;
        Y2 = PT.y - PS.y;
        cos = (X1 * X2 + Y1 * Y2)
                / (Math.sqrt(X1 * X1 + Y1 * Y1) * Math.sqrt(X2 * X2 + Y2 * Y2));
        angle = Math.acos(cos) * 180 / Math.PI;
        return angle;
    }

    /**
     * Prepares the page at index on mThread: decode, shrink to the pixel budget, turn to portrait
     * or the capture orientation, detect corners on an edge image and save a normalised copy whose
     * path goes to mapp.setNowpath. Message 0 then builds the crop view. Nothing happens while
     * isRunning is set.
     */
    public void getCropImage() {
        if (!isRunning) {
            if (!activity_MoreProcess.isFinishing()) {
                progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processing));
            }
            // Each new page starts with the detected corners and no rotation.
            full.setImageResource(R.drawable.full);
            isfull = false;
            degree = 0;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    isRunning = true;
                    if (mThread != null && !mThread.isInterrupted()) {
                        try {
                            // Null options decode at full size; the shrink below always applies
                            // the mapp.getPictures_max() cap.
                            nowBitmap = decodeFromFile(new File(mapp.getPicturepath().get(index)), null);

                            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            int maxMeory = activityManager.getLargeMemoryClass();

                            int needMemory = maxMeory * maxperm / preferences.getInt("image_qualtiy", 8);
                            if (needMemory > mapp.getPictures_max()) {
                                needMemory = mapp.getPictures_max();
                            }

                            if (!(nowBitmap.getWidth() * nowBitmap.getHeight() < needMemory)) {
                                float sqrt = (float) Math.sqrt(needMemory * 1.0 / (nowBitmap.getWidth() * nowBitmap.getHeight()));
                                Matrix matrix = new Matrix();
                                matrix.postScale(sqrt, sqrt);
                                nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                            }
                            // Same orientation rules as for the .original_ copy in
                            // save_skip_border_detection; the EXIF tag is not read.
                            if (mapp.isPad()) {
                                if (mapp.isFront()) {
                                    Matrix matrix = new Matrix();
                                    if (mapp.getOritation() == 1 || mapp.getOritation() == 3) {
                                        matrix.postRotate(-mapp.getOritation() * 90 - 180);
                                    } else {
                                        matrix.postRotate(-mapp.getOritation() * 90);
                                    }
                                    nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                                } else {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(-mapp.getOritation() * 90);
                                    nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                                }
                            } else {
                                if (nowBitmap != null && nowBitmap.getWidth() > nowBitmap.getHeight()) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(90);
                                    nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                                }
                            }
                            if (mapp.isAmazon() && !mapp.isPad() && !mapp.isFront()) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(180);
                                nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                            }
                            mapp.clearphotodata();

                            Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis());
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                            String timeStampString = format.format(currentTimeStamp);
                            // Edge pipeline: resize, RGB closing with 4, sharpen with 4.0, Canny
                            // edge detection, written to a .temp JPEG that ImgFunInt reads and
                            // that is deleted afterwards.
                            File file = new File(cacheLocation.getPath() + "/" + timeStampString + ".temp");
                            OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
                            bm = BitmapTools.resizeImage(nowBitmap);
                            bm2 = GPUImageWrapper.processRGBClosing(context, 4, bm);
                            bm3 = GPUImageWrapper.processSharpen(context, 4.0f, bm2);
                            bm4 = GPUImageWrapper.processCannyEdgeDetection(context, bm3);
                            bm4.compress(Bitmap.CompressFormat.JPEG, 90, output);
                            output.flush();
                            output.close();

                            // The normalised bitmap is written to a copy in the cache folder, so
                            // the source picture stays untouched. The file that
                            // LibImgFun.Transfer later crops then has the same size and
                            // orientation as the coordinates shown in the crop view.
                            File img_temp = new File(cacheLocation.getPath() + "/" + timeStampString + "_" + index + ".jpg");
                            OutputStream fospd2 = new BufferedOutputStream(new FileOutputStream(img_temp));
                            nowBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fospd2);
                            fospd2.flush();
                            fospd2.close();

                            // Stages are recycled and nulled, so onDestroy does not recycle them a
                            // second time.
                            bm.recycle();
                            bm = null;
                            bm2.recycle();
                            bm2 = null;
                            bm3.recycle();
                            bm3 = null;
                            bm4.recycle();
                            bm4 = null;

                            // ImgFunInt returns corners in the edge image's coordinates; handler
                            // case 0 scales them by width / 250.
                            srcData = LibImgFun.ImgFunInt(file.getPath());

                            if (file.exists()) {
                                file.delete();
                            }
                            mapp.setNowpath(img_temp.getPath());
                            isSuccess = true;
                        } catch (Error e) {
                            e.printStackTrace();
                            finish();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            isSuccess = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                    // Message 0 goes out only while the thread has not been interrupted, as
                    // onDestroy does.
                    if (mThread != null && !mThread.isInterrupted()) {
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                }
            });
            mThread.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation, then deletes the folder created for this document, with its
        // files, before closing.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.discard))
                    .setMessage(getResources().getString(R.string.discardall))
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File file=new File(path);
                            // Files are deleted before the folder because File.delete does not
                            // remove a non-empty directory; when pages went into an existing
                            // folder, nothing is deleted.
                            if(isNewFolder&&file.exists()&&file.isDirectory()){
                                File[] list2=file.listFiles();
                                for (int j = 0; j < list2.length; j++) {
                                    list2[j].delete();
                                }
                            }
                            if(isNewFolder){
                                file.delete();
                            }
                            finish();
                        }
                    })
                    .create().show();
            // Returning true consumes Back, so the screen closes only through the dialog.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which happens when the screen ends before onResume ran.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Interrupting mThread keeps the preparation thread from sending message 0; pictureThread
        // is not interrupted here.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Each bitmap is recycled only if still live, since the preparation and save paths may
        // already have recycled it.
        if (nowBitmap != null && !nowBitmap.isRecycled()) {
            nowBitmap.recycle();
        }

        nowBitmap=null;
        if (pageImage != null && !pageImage.isRecycled()) {
            pageImage.recycle();
        }

        pageImage=null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        bitmap=null;
        if (saveBitmap != null && !saveBitmap.isRecycled()) {
            saveBitmap.recycle();
        }

        saveBitmap=null;
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }

        bm=null;
        if (bm2 != null && !bm2.isRecycled()) {
            bm2.recycle();
        }

        bm2=null;
        if (bm3 != null && !bm3.isRecycled()) {
            bm3.recycle();
        }

        bm3=null;
        if (bm4 != null && !bm4.isRecycled()) {
            bm4.recycle();
        }

        bm4=null;
        if (mCropImage!=null) {
            mCropImage.clear();
        }
        mCropImage=null;

        srcData=null;
        if(mlist!=null){
            mlist.clear();
        }
        mlist=null;
        left=null;
        right=null;
        bottom=null;
        top=null;
        data=null;
    }

    /**
     * Finishes the screen on the ExitApp broadcast, including the one handler case 12 sends.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reads the platform's internal status bar dimension through reflection; any failure returns
     * 0, which leaves the whole screen height for the crop view.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rebuilds the crop view for the new screen size by replaying message 0, which recomputes
     * scale1 and the corners from nowBitmap and srcData, so corners the user moved are reset and
     * rotation returns to 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(isSuccess){
            detect_image_layout.removeAllViewsInLayout();
            Message msg=new Message();
            msg.what=0;
            handler.sendMessage(msg);
        }
        degree=0;
        if(full!=null){
            full.setImageResource(R.drawable.full);
        }
        isfull=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Saves one rendered PDF page unfiltered: shrink to the pixel budget, take the next page name,
     * record it with the page file as both startpath and endpath and flag false, write it at
     * quality 90 and, when is_open_reset_photo is on, write the same bitmap at quality 100 as
     * .original_.
     */
    private void process_ImprotPDFMoenth(final Bitmap nowBitmap){
        Bitmap mybitmap = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int maxMeory = activityManager.getLargeMemoryClass();

        int needMemory=maxMeory*maxperm/preferences.getInt("image_qualtiy", 8);
        // Quality 4 skips the mapp.getPictures_max() cap, as in getRightSize.
        if(needMemory>mapp.getPictures_max()&&preferences.getInt("image_qualtiy", 8)!=4){
            needMemory=mapp.getPictures_max();
        }
        // Pages are never rotated here, unlike camera pictures.
        if (nowBitmap.getWidth()*nowBitmap.getHeight()<needMemory){
            Matrix matrix = new Matrix();
            mybitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
        }else{
            float sqrt = (float) Math.sqrt(needMemory*1.0/(nowBitmap.getWidth()*nowBitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(sqrt, sqrt);
            mybitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
        }

        // Same next-name rule as in save_skip_border_detection.
        String path1=path;
        File f = new File(path1);
        String[] name2 = f.list();
        List<String> ll = new ArrayList<String>();
        if (name2 != null) {
            for (int i = 0; i < name2.length; i++) {
                if (name2[i].matches("[0-9]{18}.jpg")) {
                    ll.add(name2[i]);
                }
            }
        }
        String tName="";
        if(ll.size()>0){
            Collections.sort(ll, comparator3);
            String o=ll.get(ll.size()-1);
            int o2=Integer.parseInt(o.substring(15, 18))+1;
            String t1=ll.get(0);
            if(o2<10){
                tName=t1.substring(0, 14)+mapp.getSizeid()+"00"+o2+".jpg";
            }else if(o2<100){
                tName=t1.substring(0, 14)+mapp.getSizeid()+"0"+o2+".jpg";
            }else {
                tName=t1.substring(0, 14)+mapp.getSizeid()+o2+".jpg";
            }
        } else {
            java.sql.Timestamp currentTimeStamp=new java.sql.Timestamp(System.currentTimeMillis());
            SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String timeStampString=format.format(currentTimeStamp);
            tName = timeStampString.substring(0, 14) + mapp.getSizeid() + "000.jpg";
        }

        // The name is worked out before the storage check; without storage nothing is written or
        // recorded.
        if (!Utils.isExistSDCard()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String imageName=path+"/"+tName;
            File file=new File(imageName);

            saveNameToDb(imageName, imageName, mapp.getProcessstype(), false);
            try {
                OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
                mybitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                output.flush();
                output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            if (preferences.getBoolean("is_open_reset_photo", true)) {
                String cropimageName = path + "/" + ".original_" + tName;
                File cropimagefile = new File(cropimageName);
                OutputStream cropoutputStream = null;
                try {
                    cropoutputStream = new BufferedOutputStream(new FileOutputStream(cropimagefile));
                    mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, cropoutputStream);
                    cropoutputStream.flush();
                    cropoutputStream.close();
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (mybitmap != null && !mybitmap.isRecycled()) {
                        mybitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * Saves a cropped and filtered page under the next page name and records it with the cropped
     * temporary file as startpath and flag true. bm, the uncropped source, becomes the .original_
     * copy and is recycled here; nowBitmap is left for the caller to recycle.
     */
    public void save(Bitmap nowBitmap,String oldimagePath,Bitmap bm) {
        if (Utils.isExistSDCard()) {
            String path1 = path;
            File f = new File(path1);
            String[] name2 = f.list();
            List<String> ll = new ArrayList<String>();
            if (name2 != null) {
                for (int i = 0; i < name2.length; i++) {
                    if (name2[i].matches("[0-9]{18}.jpg")) {
                        ll.add(name2[i]);
                    }
                }
            }
            String tName = "";
            if (ll.size() > 0) {
                Collections.sort(ll, comparator3);
                String o = ll.get(ll.size() - 1);
                int o2 = Integer.parseInt(o.substring(15, 18)) + 1;
                String t1 = ll.get(0);
                if (o2 < 10) {
                    tName = t1.substring(0, 14) + mapp.getSizeid() + "00" + o2 + ".jpg";
                } else if (o2 < 100) {
                    tName = t1.substring(0, 14) + mapp.getSizeid() + "0" + o2 + ".jpg";
                } else {
                    tName = t1.substring(0, 14) + mapp.getSizeid() + o2 + ".jpg";
                }
            } else {
                java.sql.Timestamp currentTimeStamp=new java.sql.Timestamp(System.currentTimeMillis());
                SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
                String timeStampString=format.format(currentTimeStamp);
                tName = timeStampString.substring(0, 14) + mapp.getSizeid() + "000.jpg";
            }

            String imageName = path1 + "/" + tName;
            File file = new File(imageName);

            // Unlike the other two save paths, this row records the cropped temporary file, not
            // the picture, as its start.
            saveNameToDb(oldimagePath, imageName, mapp.getProcessstype(), true);

            try {
                OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
                nowBitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                output.flush();
                output.close();
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (preferences.getBoolean("is_open_reset_photo", true)) {
                String cropimageName = path + "/" + ".original_" + tName;
                File cropimagefile = new File(cropimageName);
                OutputStream cropoutputStream = null;
                try {
                    cropoutputStream = new BufferedOutputStream(new FileOutputStream(cropimagefile));
                    // A null or recycled bm still leaves an empty .original_ file, because the
                    // stream is opened before the check.
                    if (bm!=null && !bm.isRecycled()) {
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, cropoutputStream);
                    }
                    cropoutputStream.flush();
                    cropoutputStream.close();
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally{
                    if(bm!=null&&!bm.isRecycled()){
                        bm.recycle();
                    }
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Inserts one PicturePath row per saved page: startpath is where the page came from, endpath
     * the saved file, processtype the filter used, and flag is true only for pages saved through
     * save after cropping. Nothing is inserted when the database is not open.
     */
    public void saveNameToDb(String tempPath, String path, int mode, boolean whetherReset) {
        ContentValues cv = new ContentValues();
        cv.put("startpath", tempPath);
        cv.put("endpath", path);
        cv.put("processtype", mode);
        cv.put("flag", whetherReset);
        if (db != null && db.isOpen()) {
            db.insert("PicturePath", null, cv);
        }
    }

    /**
     * Returns 1 if a direct entry of path is named newfoldername, otherwise -1. makefolder calls
     * it only after finding path + docName present, so path lists as a directory there.
     */
    private int findFile(String newfoldername) {
        File f = new File(path);
        String[] name2 = f.list();
        boolean isnewfoldername=false;
        for (int i = 0; i < name2.length; i++) {
            if(name2[i].equals(newfoldername)){
                isnewfoldername=true;
                break;
            }
        }

        if(isnewfoldername){
            return 1;
        }else{
            return -1;
        }
    }

    /**
     * Runs every page from index through the same detection as getCropImage but takes the detected
     * corners as final: each page is normalised, its corners found and scaled, cropped by Transfer
     * with no rotation, filtered and saved, with message 12 after the last page.
     */
    private void autoCropprocess() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mThread != null && !mThread.isInterrupted()) {
                    try {
                        for (int i = index; i < mapp.getPicturepath().size(); i++) {
                            final int finalI = i + 1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog == null) {
                                        progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.processin) + " " + finalI + " " + getString(R.string.of) + " " + mapp.getPicturepath().size());
                                    } else {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.setMessage(getResources().getString(R.string.processin) + " " + finalI + " " + getString(R.string.of) + " " + mapp.getPicturepath().size());
                                        }
                                    }
                                }
                            });
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            // Uses the nowBitmap field and the data array that the crop screen
                            // also uses.
                            nowBitmap = decodeFromFile(new File(mapp.getPicturepath().get(i)), options);

                            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            int maxMeory = activityManager.getLargeMemoryClass();

                            int needMemory = maxMeory * maxperm / preferences.getInt("image_qualtiy", 8);
                            if (needMemory > mapp.getPictures_max()) {
                                needMemory = mapp.getPictures_max();
                            }

                            if (nowBitmap.getWidth() * nowBitmap.getHeight() < needMemory) {

                            } else {
                                float sqrt = (float) Math.sqrt(needMemory * 1.0 / (nowBitmap.getWidth() * nowBitmap.getHeight()));
                                Matrix matrix = new Matrix();
                                matrix.postScale(sqrt, sqrt);
                                nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                            }
                            if (mapp.isPad()) {
                                if (mapp.isFront()) {
                                    Matrix matrix = new Matrix();
                                    if (mapp.getOritation() == 1 || mapp.getOritation() == 3) {
                                        matrix.postRotate(-mapp.getOritation() * 90 - 180);
                                    } else {
                                        matrix.postRotate(-mapp.getOritation() * 90);
                                    }
                                    nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                                } else {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(-mapp.getOritation() * 90);
                                    nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                                }

                            } else {
                                if (nowBitmap != null && nowBitmap.getWidth() > nowBitmap.getHeight()) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(90);
                                    nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                                }

                            }
                            if (mapp.isAmazon() && !mapp.isPad() && !mapp.isFront()) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(180);
                                nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
                            }
                            mapp.clearphotodata();

                            java.sql.Timestamp currentTimeStamp = new java.sql.Timestamp(System.currentTimeMillis());
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                            String timeStampString = format.format(currentTimeStamp);
                            File file = new File(cacheLocation.getPath() + "/" + timeStampString + ".temp");
                            FileOutputStream output = new FileOutputStream(file);
                            bm = BitmapTools.resizeImage(nowBitmap);
                            bm2 = GPUImageWrapper.processRGBClosing(context, 4, bm);
                            bm3 = GPUImageWrapper.processSharpen(context, 4.0f, bm2);
                            bm4 = GPUImageWrapper.processCannyEdgeDetection(context, bm3);
                            bm4.compress(Bitmap.CompressFormat.JPEG, 90, output);
                            output.flush();
                            output.close();

                            // Unlike getCropImage, the normalised bitmap is written back over the
                            // source picture's own file, so that file matches the detected corners
                            // and becomes the .original_ copy after cropping.
                            File img_temp = new File(mapp.getPicturepath().get(i));

                            FileOutputStream fospd2 = new FileOutputStream(img_temp);

                            nowBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fospd2);
                            fospd2.flush();
                            fospd2.close();

                            bm.recycle();
                            bm = null;
                            bm2.recycle();
                            bm2 = null;
                            bm3.recycle();
                            bm3 = null;
                            bm4.recycle();
                            bm4 = null;

                            int[] srcData = LibImgFun.ImgFunInt(file.getPath());

                            if (file.exists()) {
                                file.delete();
                            }

                            // A second-resolution timestamp names the cropped file in
                            // cacheLocation.
                            java.sql.Timestamp currentTimeStamp2 = new java.sql.Timestamp(System.currentTimeMillis());
                            SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
                            String timeStampString2 = format2.format(currentTimeStamp2);
                            String newimagepath = cacheLocation.getPath() + "/" + timeStampString2 + ".jpg";
                            Log.i("TAG", "========00=" + nowBitmap.getWidth() + " " + nowBitmap.getHeight());
                            // Corners are scaled by width / 250, e.g. a 2000-pixel-wide page gives
                            // factor 8 and a detected x of 30 becomes 240; missing or all-zero
                            // results fall back to the whole page.
                            if (nowBitmap != null) {

                                float oldwidth = (float) nowBitmap.getWidth();
                                float i2 = oldwidth / 250;
                                int width2 = nowBitmap.getWidth();
                                int height2 = nowBitmap.getHeight();
                                if (srcData == null) {
                                    data[0] = 0;
                                    data[1] = 0;
                                    data[2] = width2;
                                    data[3] = 0;
                                    data[4] = width2;
                                    data[5] = height2;
                                    data[6] = 0;
                                    data[7] = height2;
                                } else {
                                    if ((srcData[0] == 0
                                            && srcData[1] == 0 && srcData[2] == 0
                                            && srcData[3] == 0 && srcData[4] == 0
                                            && srcData[5] == 0 && srcData[6] == 0
                                            && srcData[7] == 0)) {
                                        data[0] = 0;
                                        data[1] = 0;
                                        data[2] = width2;
                                        data[3] = 0;
                                        data[4] = width2;
                                        data[5] = height2;
                                        data[6] = 0;
                                        data[7] = height2;
                                    } else {
                                        for (int u = 0; u < data.length; u++) {
                                            data[u] = (int) (srcData[u] * i2);
                                        }
                                    }
                                }

                            }
                            // Rotation 0, since the picture file was already turned upright above.
                            LibImgFun.Transfer(mapp.getPicturepath().get(i), data, newimagepath, 0);
                            Bitmap mybitmap = null;
                            Bitmap cropbitmap = null;
                            try {
                                mybitmap = decodeFromFile(new File(newimagepath), options);
                                cropbitmap = decodeFromFile(new File(mapp.getPicturepath().get(i)), options);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            if (mybitmap != null) {
                                try {
                                    if (mapp.getProcessstype() == 0) {
                                        mybitmap = GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, mybitmap);
                                    } else if (mapp.getProcessstype() == 2) {
                                        mybitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, mybitmap);
                                    } else if (mapp.getProcessstype() == 3) {
                                        mybitmap = GPUImageWrapper.processGrayscale(context, mybitmap);
                                    } else if (mapp.getProcessstype() == 5) {
                                        mybitmap = GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, mybitmap);
                                    } else if (mapp.getProcessstype() == 6) {
                                        mybitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, mybitmap);
                                    } else if (mapp.getProcessstype() == 1) {
                                        mybitmap = GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, mybitmap);
                                        mybitmap = GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, mybitmap);
                                    } else if (mapp.getProcessstype() == 7) {
                                        mybitmap = GPUImageWrapper.processContrast1(context, mybitmap);

                                        mybitmap = GPUImageWrapper.processBrightness1(context, mybitmap);
                                    }

                                    // save receives the cropped file path for startpath and the
                                    // normalised source as the .original_ image.
                                    save(mybitmap, newimagepath, cropbitmap);
                                } catch (OutOfMemoryError outOfMemoryError) {
                                    outOfMemoryError.printStackTrace();
                                }

                                mybitmap.recycle();
                            }
                        }
                        // Sent after the loop. An Error or unexpected exception closes the screen
                        // instead, and an IOException only logs and stops the loop.
                        Message message = new Message();
                        message.what = 12;
                        handler.sendMessage(message);
                    } catch (Error e) {
                        e.printStackTrace();
                        finish();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }
        });
        mThread.start();

    }

    /**
     * Created with the activity on the UI thread, so messages from every worker thread are handled
     * there. Codes: 0 show the prepared page, 2 report a bad image, 7 and 8 start manual or
     * automatic cropping, 11 next page, 12 end of batch, 77 imported pictures ready, 78 to 80
     * import errors.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    isRunning = false;
                    // Corners in nowBitmap coordinates: detected ones scaled by width / 250, e.g.
                    // width 2000 gives 8 and (30, 40) becomes (240, 320); no detection or all
                    // zeros gives the whole page from (0, 0) to (width, height).
                    if (nowBitmap != null) {
                        float oldwidth = (float) nowBitmap.getWidth();
                        float i2 = oldwidth / 250;
                        int width2 = nowBitmap.getWidth();
                        int height2 = nowBitmap.getHeight();
                        if (srcData == null) {
                            data[0] = 0;
                            data[1] = 0;
                            data[2] = width2;
                            data[3] = 0;
                            data[4] = width2;
                            data[5] = height2;
                            data[6] = 0;
                            data[7] = height2;
                        } else {
                            if ((srcData[0] == 0
                                    && srcData[1] == 0 && srcData[2] == 0
                                    && srcData[3] == 0 && srcData[4] == 0
                                    && srcData[5] == 0 && srcData[6] == 0
                                    && srcData[7] == 0)) {
                                data[0] = 0;
                                data[1] = 0;
                                data[2] = width2;
                                data[3] = 0;
                                data[4] = width2;
                                data[5] = height2;
                                data[6] = 0;
                                data[7] = height2;
                            } else {
                                for (int i = 0; i < data.length; i++) {
                                    data[i] = (int) (srcData[i] * i2);
                                }
                            }
                        }
                        left = new Point(data[0], data[1]);
                        top = new Point(data[2], data[3]);
                        right = new Point(data[4], data[5]);
                        bottom = new Point(data[6], data[7]);
                        // Fits the page into the screen minus a 56 dp bar and the status bar. E.g.
                        // 1080 by 1920 at density 3 with a 72-pixel status bar leaves 1080 by
                        // 1680; a 2000 by 2800 page first gets 1680 / 2800 = 0.6, but 2000 × 0.6 =
                        // 1200 exceeds 1080, so scale1 becomes 1080 / 2000 = 0.54.
                        if (context.getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT) {
                            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
                            float wight = localDisplayMetrics.widthPixels;
                            float height = localDisplayMetrics.heightPixels;
                            height = height - dip2px(56) - getStatusBarHeight();
                            if (nowBitmap.getHeight() > height | nowBitmap.getWidth() > wight) {
                                scale1 = (height - 0) / (float) nowBitmap.getHeight();
                                if (nowBitmap.getWidth() * scale1 > wight) {
                                    scale1 = (wight - 0) / (float) nowBitmap.getWidth();
                                }
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale1, scale1);
                                try {
                                    // The display copy is scaled by scale1, and data is scaled
                                    // with it so the points line up with the shown image.
                                    bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, Math.max(1, width2), Math.max(1, height2), matrix, true);
                                } catch (Exception e) {

                                }
                                for (int i = 0; i < data.length; i++) {
                                    data[i] = (int) (data[i] * scale1);
                                }
                                left = new Point(data[0], data[1]);
                                top = new Point(data[2], data[3]);
                                right = new Point(data[4], data[5]);
                                bottom = new Point(data[6], data[7]);
                                try {
                                    mCropImage = new CropImageView3(context, bitmap, left, top, right, bottom);
                                    detect_image_layout.removeAllViewsInLayout();
                                    detect_image_layout.addView(mCropImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The page fits unscaled, so scale1 is reset to 1.
                                scale1 = 1;
                                bitmap = nowBitmap;
                                try {
                                    mCropImage = new CropImageView3(context, bitmap, left, top, right, bottom);
                                    detect_image_layout.removeAllViewsInLayout();
                                    detect_image_layout.addView(mCropImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (context.getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) {
                            // Landscape applies the same fit with the screen's current sides.
                            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
                            float wight = localDisplayMetrics.widthPixels;
                            float height = localDisplayMetrics.heightPixels;
                            height = height - dip2px(56) - getStatusBarHeight();
                            if (nowBitmap.getHeight() > height | nowBitmap.getWidth() > wight) {
                                scale1 = (height - 0) / (float) nowBitmap.getHeight();
                                if (nowBitmap.getWidth() * scale1 > wight) {
                                    scale1 = (wight - 0) / (float) nowBitmap.getWidth();
                                }
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale1, scale1);
                                bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, width2, height2, matrix, true);
                                for (int i = 0; i < data.length; i++) {
                                    data[i] = (int) (data[i] * scale1);
                                }
                                left = new Point(data[0], data[1]);
                                top = new Point(data[2], data[3]);
                                right = new Point(data[4], data[5]);
                                bottom = new Point(data[6], data[7]);
                                try {
                                    mCropImage = new CropImageView3(context, bitmap, left, top, right, bottom);
                                    detect_image_layout.removeAllViewsInLayout();
                                    detect_image_layout.addView(mCropImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                scale1 = 1;
                                bitmap = nowBitmap;
                                try {
                                    mCropImage = new CropImageView3(context, bitmap, left, top, right, bottom);
                                    detect_image_layout.removeAllViewsInLayout();
                                    detect_image_layout.addView(mCropImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // On the last page the next button's icon changes, since its tap then ends the
                    // batch.
                    pagenum.setText((index + 1) + "/" + mapp.getPicturepath().size());
                    if (index == mapp.getPicturepath().size() - 1) {
                        save_youjiantou.setImageResource(R.drawable.moreimage_right_jiaotou);
                    }
                    break;
                // Reports the image as incorrect; with isSuccess false both buttons stay inactive.
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    isRunning = false;
                    isSuccess = false;
                    Toast toast = Toast.makeText(context, getResources().getString(R.string.imageisincorrext), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case 7:
                    getCropImage();
                    break;
                case 8:
                    autoCropprocess();
                    break;
                // index advances only here, after drawprocess has queued the current page.
                case 11:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    isRunning = false;
                    mThread = null;
                    index++;
                    getCropImage();
                    break;
                // Ends the batch: marks the document list for refresh, sets whether the next
                // screen shows a rename field (only for a new folder, where a selected tag above
                // index 1 is also written into .Tags), opens Activity_SelectFile and broadcasts
                // ExitApp, which also finishes this screen.
                case 12:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    isRunning = false;
                    mThread = null;
                    mapp.setUpdate(true);
                    mapp.setAdd(true);
                    if (!(preferences.getBoolean("where", false))) {
                        editor.putBoolean("show_rename_edittext", true);
                        editor.commit();
                        if (preferences.getInt("main_tag_select_index", 0) > 1) {
                            if (mapp.getMain_tagslist() != null) {
                                Utils.write_tag_text(path + "/.Tags/", mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0)).getTagsName());
                            }
                        }
                    } else {
                        editor.putBoolean("show_rename_edittext", false);
                        editor.commit();
                    }
                    Intent intent = new Intent(context, Activity_SelectFile.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Intent intent1 = new Intent();
                    intent1.setAction("ExitApp");
                    sendBroadcast(intent1);
                    break;
                // Import finished and the picture list is set, so the normal page flow starts.
                case 77:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    runMeth1();
                    break;
                // Codes 78 to 80 only dismiss the dialog and show a toast; they do not start the
                // page flow.
                case 78:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activity_MoreProcess, "Image is wrong!", Toast.LENGTH_SHORT).show();
                    break;
                case 79:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activity_MoreProcess, "PDF loading error\uff08File does not exist or file is encrypted\uff09", Toast.LENGTH_SHORT).show();
                    break;
                case 80:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activity_MoreProcess, "Error, PDF document is encrypted!", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // here.
            return false;
        }
    });

}
