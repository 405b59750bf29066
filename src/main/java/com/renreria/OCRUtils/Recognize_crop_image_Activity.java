/*
 * Lets the user mark a region on one scanned page and turns that region, or the whole page, into
 * text. The recognise button calls recognizeMethod, which may first write the crop to a JPEG on a
 * worker thread. The crop save and the ML Kit and Firebase recognizers report back to the main
 * thread as numbered messages on mHandler, while OCRAsyncTask reports through
 * getOCRCallBackResult. The route is chosen by the application's local/cloud mode and the stored
 * language: on-device ML Kit, the Firebase cloud recognizer, or OCRAsyncTask. A successful run
 * hands the page path to OCRTextActivity through the application object, unless the current page
 * is being recognised again, in which case the activity simply closes.
 */
package com.renreria.OCRUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.tools.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionCloudTextRecognizerOptions;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements IOCRCallBack so that OCRAsyncTask, started from message 3, can hand its outcome to
 * getOCRCallBackResult. The View.OnClickListener onClick does no work, because each control gets
 * its own anonymous listener in onCreate.
 */
public class Recognize_crop_image_Activity extends BaseActivity implements View.OnClickListener ,IOCRCallBack{

    /**
     * context and mActivity both hold this activity once onCreate has run, and they are used
     * interchangeably for toasts, dialogs and intents.
     */
    private Context context;
    private Recognize_crop_image_Activity mActivity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TextView recognize_crop_image_activity_language_textview, recognize_crop_image_activity_ocrpages_balane_textview;
    private ImageView recognize_crop_image_activity_recognize;
    private Toolbar recognize_cropimageactivity_toolbar;
    private CropImageView recognize_cropimageactivity_cropImageView;
    private ProgressDialog progressDialog, progressDialog1, progressDialog2;
    private Bitmap bitmap;
    private String compressJpeg_Path;
    /**
     * imagefilepath is the page loaded in onCreate. crop_imagefilepath stays empty until a crop or
     * a size-reduced copy is written, and every recognizer tests for the empty string to choose
     * between the whole page and that file.
     */
    private String imagefilepath, crop_imagefilepath = "";
    /**
     * Set to the .txt path beside the page just before OCRTextActivity is opened.
     */
    private String textDataPath;
    /**
     * Set to true by the crop window listener and never reset, so once the user has dragged the
     * frame, every later run saves a fresh crop first, including a retry from the endpoint dialog.
     */
    private boolean is_onCropWindowChanged = false;
    /**
     * Filled from the IMAGEPATH_list extra. Only a list of exactly one path loads a page, and
     * getOCRCallBackResult ignores callbacks when the list holds more than one.
     */
    private ArrayList<String> iamge_path_List = new ArrayList<>();
    private MyApplication mapp;

    /**
     * Main-thread dispatcher for the numbered outcomes: 1 crop saved, 2 failure, 3 start
     * OCRAsyncTask, 4 cloud recognizer text, 44 on-device text, 100 and 102 end a
     * horizontal-progress job, and 104 re-runs recognition. The save threads post here so that
     * dialogs, toasts and activity changes run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideProgressDialog2();
                    // obj carries the path written by saveCropImage. Storing it makes
                    // googlelocalOCR and CloudOCR read the crop instead of the whole page.
                    crop_imagefilepath = (String) msg.obj;
                    // The crop is recognised the way recognizeMethod recognises the whole page.
                    if (mapp.getOcr_type_local_cloud() == 0) {
                        googlelocalOCR();
                    } else {
                        showCloudOCR_yanzheng();
                    }
                    break;
                case 2:
                    hideProgressDialog2();
                    Toast.makeText(mActivity, getResources().getString(R.string.processingerrorpleasetryagain), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Case 3 needs a connection. The task gets the API key and the language code
                    // from preferences (defaults empty and "eng"), both the page path and the
                    // possibly empty crop path, and this activity as its callback.
                    if (Utils.isConnectedInternet(mActivity)){
                        OCRAsyncTask ocrAsyncTask = new OCRAsyncTask(mActivity,preferences.getString("space_ocr_api", ""),false,imagefilepath,crop_imagefilepath,preferences.getString("cloudocrlanguag_code", "eng"),mActivity);
                        ocrAsyncTask.execute();
                    }else{
                        Toast.makeText(context, getResources().getString(R.string.networkisnotconnected), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Case 4 is text from the Firebase cloud recognizer. Non-empty text raises the
                // session page counter and is written beside the page with the extension swapped,
                // e.g. /docs/page1.jpg becomes /docs/page1.txt. Null or empty text counts as a
                // failure.
                case 4:
                    hideProgressDialog2();
                    String str = (String) msg.obj;
                    if (str != null && !"".equals(str) ){
                        editor.putInt("each_ocr_number_pages",preferences.getInt("each_ocr_number_pages", 0)+1);
                        editor.commit();
                        OCRTools.writeSDFile(str, imagefilepath.substring(0,imagefilepath.lastIndexOf(".")) + ".txt");
                        // A repeated recognition of the current page only needs the new .txt, so
                        // the activity closes. Otherwise the single page path is handed to
                        // OCRTextActivity through the application object before it starts.
                        if (mapp.getIsOCRagain_currentpage()){
                            finish();
                        }else {
                            textDataPath = imagefilepath.substring(0,imagefilepath.lastIndexOf(".")) + ".txt";
                            ArrayList<String> pathList = new ArrayList<>();
                            pathList.add(imagefilepath);
                            mapp.setOcrjpg_pathlist(pathList);
                            Intent intent = new Intent(mActivity, OCRTextActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else{
                        // On failure, a repeat run still closes the activity, and the error toast
                        // is shown in both cases.
                        if (mapp.getIsOCRagain_currentpage()){
                            finish();
                        }
                        Toast.makeText(mActivity, getResources().getString(R.string.processingerrorpleasetryagain), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Case 44 is on-device text. It is saved like case 4 but leaves the page counter
                // alone, and before OCRTextActivity opens it sets the application's OCR mode back
                // to 0.
                case 44:
                    hideProgressDialog2();
                    String resultText = (String) msg.obj;
                    if (resultText != null && !"".equals(resultText) ){
                        OCRTools.writeSDFile(resultText, imagefilepath.substring(0,imagefilepath.lastIndexOf(".")) + ".txt");
                        if (mapp.getIsOCRagain_currentpage()){
                            finish();
                        }else {
                            textDataPath = imagefilepath.substring(0,imagefilepath.lastIndexOf(".")) + ".txt";
                            ArrayList<String> pathList = new ArrayList<>();
                            pathList.add(imagefilepath);
                            mapp.setOcrjpg_pathlist(pathList);
                            mapp.setOcr_type_local_cloud(0);
                            Intent intent = new Intent(mActivity, OCRTextActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else{
                        if (mapp.getIsOCRagain_currentpage()){
                            finish();
                        }
                        Toast.makeText(mActivity, getResources().getString(R.string.processingerrorpleasetryagain), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Case 100 closes the horizontal progress dialog and then closes or moves on to
                // OCRTextActivity the same way as the text cases, without writing a file here.
                case 100:
                    hideProgressDialog();
                    if (mapp.getIsOCRagain_currentpage()){
                        finish();
                    }else {
                        ArrayList<String> pathList = new ArrayList<>();
                        pathList.add(imagefilepath);
                        mapp.setOcrjpg_pathlist(pathList);
                        Intent intent = new Intent(mActivity, OCRTextActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 102:
                    hideProgressDialog();
                    Toast.makeText(mActivity, getResources().getString(R.string.processingerrorpleasetryagain), Toast.LENGTH_SHORT).show();
                    break;
                // Case 104 repeats the start of recognizeMethod: a changed crop is saved again,
                // otherwise the cloud check runs whatever the OCR mode is.
                case 104:
                    if (is_onCropWindowChanged){
                        saveCropImage();
                    }else {
                        showCloudOCR_yanzheng();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Preselected row of the endpoint dialog, recomputed each time showOCRApiAgainEndPointDialog
     * runs.
     */
    private int defuat_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes this early.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;
        context = this;
        MyApplication.activityList.add(this);
        // mapp is needed by nearly every later branch, so it is fetched before anything reads the
        // OCR mode or the pad flag.
        mapp = MyApplication.getApplication(context);
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.recognize_crop_image_activity);
        if (getIntent() == null) {
            finish();
        } else {
            iamge_path_List = getIntent().getStringArrayListExtra("IMAGEPATH_list");
        }
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();
        // saveCropImage and CloudOCR both write recognize_crop_image.jpg into this folder, so each
        // run replaces the previous copy.
        compressJpeg_Path = StorageUtils.getpath_compressJpeg_Path(mActivity, mapp, preferences);
        // each_ocr_number_pages restarts at 0 on every visit, so it counts only pages recognised
        // during this session.
        editor.putInt("each_ocr_number_pages",0);
        editor.commit();
        recognize_cropimageactivity_toolbar = findViewById(R.id.recognize_cropimageactivity_toolbar);
        // The toolbar serves as the action bar with an empty title and an up arrow, which
        // onOptionsItemSelected turns into finish.
        setSupportActionBar(recognize_cropimageactivity_toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recognize_crop_image_activity_language_textview = findViewById(R.id.recognize_crop_image_activity_language_textview);
        recognize_crop_image_activity_ocrpages_balane_textview = findViewById(R.id.recognize_crop_image_activity_ocrpages_balane_textview);
        // Shows the remaining free cloud pages, with a default of 3 when the key is absent. The
        // label is visible only when getIsBuyGoogleAds is false and the mode is 1, and tapping it
        // opens SupportUs_Activity.
        recognize_crop_image_activity_ocrpages_balane_textview.setText("" + preferences.getInt("currnetOCR_free_page",3));
        if (!mapp.getIsBuyGoogleAds()){
            if (mapp.getOcr_type_local_cloud() == 0) {
                recognize_crop_image_activity_ocrpages_balane_textview.setVisibility(View.GONE);
            }else if (mapp.getOcr_type_local_cloud()== 1){
                recognize_crop_image_activity_ocrpages_balane_textview.setVisibility(View.VISIBLE);
            }
        }else {
            recognize_crop_image_activity_ocrpages_balane_textview.setVisibility(View.GONE);
        }
        recognize_crop_image_activity_ocrpages_balane_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, SupportUs_Activity.class);
                startActivity(intent);
            }
        });
        recognize_crop_image_activity_recognize = findViewById(R.id.recognize_crop_image_activity_recognize);
        recognize_crop_image_activity_language_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language picker lives in SpaceOCRapiTools. It receives the preferences and
                // this screen's language label so it can store and show the choice.
                SpaceOCRapiTools.showCloudOCRlanguaglist(mapp, mActivity, preferences, recognize_crop_image_activity_language_textview,null,3,null);
            }
        });

        recognize_crop_image_activity_recognize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recognizeMethod();
            }
        });
        recognize_cropimageactivity_cropImageView = findViewById(R.id.recognize_cropimageactivity_cropImageView);
        recognize_cropimageactivity_cropImageView.setOnCropWindowChangedListener(new CropImageView.OnSetCropWindowChangeListener() {
            @Override
            public void onCropWindowChanged() {
                is_onCropWindowChanged = true;
            }
        });
        // With an empty list, the file-not-found toast appears; with more than one path, nothing
        // is loaded and no toast is shown.
        if (iamge_path_List.size() <= 1) {
            if (iamge_path_List.size() == 1) {
                imagefilepath = iamge_path_List.get(0).toString();
                bitmap = com.welrodor.utils.Utils.getSDCardImg(imagefilepath);
                if (bitmap != null){
                    recognize_cropimageactivity_cropImageView.setImageBitmap(bitmap);
                    // The drag hint appears while the counter is 0, 1 or 2, so only the first
                    // three successfully loaded pages show it.
                    if (preferences.getInt("show_tips_recognize_drag",0) <= 2){
                        editor.putInt("show_tips_recognize_drag",preferences.getInt("show_tips_recognize_drag",0)+1);
                        editor.commit();
                        Toast.makeText(mActivity, getResources().getString(R.string.youmaydragthemarqueeto), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, context.getResources().getString(R.string.filenotexist), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.filenotexist), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Entry point of the recognise flow. A changed crop is saved first, and message 1 then
     * recognises it: on the device in mode 0, else through the cloud check. Otherwise mode 0 runs
     * on-device recognition and mode 1 goes straight to the cloud check.
     */
    private void recognizeMethod() {
        mapp.mFirebaseAnalytics.logEvent("A_recognize_crop_image_recognize",null);
        if (is_onCropWindowChanged){
            saveCropImage();
        }else {
            if (mapp.getOcr_type_local_cloud() == 0) {
                googlelocalOCR();
            }else if (mapp.getOcr_type_local_cloud() == 1){
                showCloudOCR_yanzheng();
            }
        }
    }

    /**
     * Picks the crop file when one exists, else the full page, and passes its file URI to the ML
     * Kit recognizer. Without a connection, only a toast is shown.
     */
    private void googlelocalOCR() {
        if (com.welrodor.utils.Utils.isConnectedInternet(mActivity)){
            if (crop_imagefilepath.equals("")){
                google_local_ocr_only_supports_Latin(Uri.fromFile(new File(imagefilepath)));
            }else {
                google_local_ocr_only_supports_Latin(Uri.fromFile(new File(crop_imagefilepath)));
            }
        }else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The progress dialog appears only after the file has been decoded, so a decode IOException
     * posts message 2 with no dialog up. Success posts the full recognised text as message 44, and
     * recognizer failure posts 2.
     */
    private void google_local_ocr_only_supports_Latin(Uri fromFile) {
        InputImage image = null;
        try {
            image = InputImage.fromFilePath(mActivity, fromFile);
            TextRecognizer recognizer = TextRecognition.getClient();
            showProgressDialog2("", getResources().getString(R.string.processin) + "...");
            recognizer.process(image)
                    .addOnSuccessListener(new OnSuccessListener<Text>() {
                        @Override
                        public void onSuccess(Text visionText) {
                            mapp.mFirebaseAnalytics.logEvent("A_GoogleLocalOCR_count",null);
                            Message message = new Message();
                            message.what = 44;
                            message.obj = visionText.getText();
                            mHandler.sendMessage(message);
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    mapp.mFirebaseAnalytics.logEvent("A_GoogleLocalOCR_error",null);
                                    Message message = new Message();
                                    message.what = 2;
                                    mHandler.sendMessage(message);
                                }
                            });
        } catch (IOException e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Cloud recognition goes ahead when getIsBuyGoogleAds is true or at least one free page
     * remains (default 3); otherwise SupportUs_Activity opens. For example, with the flag false
     * and currnetOCR_free_page at 0, the support screen is shown.
     */
    private void showCloudOCR_yanzheng() {
        if ((preferences.getInt("currnetOCR_free_page", 3) >= 1 && !mapp.getIsBuyGoogleAds()) || mapp.getIsBuyGoogleAds()){
            CloudOCR();
        }else {
            Intent intent = new Intent(mActivity, SupportUs_Activity.class);
            startActivity(intent);
        }
    }

    /**
     * Accepts file names ending with the given suffix. CloudOCR passes ".jpg", so only JPEGs in
     * the compress folder are cleared there. The dir argument is ignored, and the parameter
     * shadows the field, hence this.name.
     */
    public class MyFilter implements FilenameFilter {
        String name;

        public MyFilter(String name) {
            this.name = name;
        }

        public boolean accept(File dir, String name) {
            if (name.endsWith(this.name)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the stored language code as the only hint for the Firebase cloud recognizer. The value
     * "other" drops the hints so the recognizer works without them. Text is posted as message 4,
     * while recognizer and file errors post 2.
     */
    private void google_ocr_cloud_api(Uri fromFile) {
        try {
            FirebaseVisionImage image = FirebaseVisionImage.fromFilePath(context, fromFile);
            FirebaseVisionCloudTextRecognizerOptions options = new FirebaseVisionCloudTextRecognizerOptions.Builder()
                    .setLanguageHints(Arrays.asList(preferences.getString("cloudocrlanguag_code","eng")))
                    .build();
            FirebaseVisionTextRecognizer detector = null;
            if (preferences.getString("cloudocrlanguag_code","eng").equals("other")){
                detector = FirebaseVision.getInstance()
                        .getCloudTextRecognizer();
            }else {
                detector = FirebaseVision.getInstance()
                        .getCloudTextRecognizer(options);
            }
            showProgressDialog2("", getResources().getString(R.string.processin) + "...");
            detector.processImage(image)
                    .addOnSuccessListener(
                            new OnSuccessListener<FirebaseVisionText>() {
                                @Override
                                public void onSuccess(FirebaseVisionText texts) {
                                    mapp.mFirebaseAnalytics.logEvent("A_GoogleOCR_count",null);
                                    Message message = new Message();
                                    message.what = 4;
                                    message.obj = texts.getText();
                                    mHandler.sendMessage(message);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    mapp.mFirebaseAnalytics.logEvent("A_GoogleOCR_error",null);
                                    Message message = new Message();
                                    message.what = 2;
                                    mHandler.sendMessage(message);
                                }
                            });
        }catch (IOException e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity, and the event still passes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a non-empty directory. A null
     * listFiles result skips the recursion, and the final delete is then attempted anyway.
     */
    public void clearFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    clearFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Cropping and JPEG encoding run on a worker thread behind progressDialog2. The thread empties
     * the compress folder, subfolders included, writes the crop, then posts message 1 with its
     * path, or message 2 on an exception or a missing or empty file.
     */
    private void saveCropImage(){
        showProgressDialog2("", getResources().getString(R.string.processin) + "...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File compressJpeg = new File(compressJpeg_Path);
                if (compressJpeg.exists()) {
                    File[] files = compressJpeg.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            clearFile(f);
                        }
                    }
                }else {
                    compressJpeg.mkdir();
                }
                try {
                    // The file name is appended straight to compressJpeg_Path, so that path has to
                    // end with a separator for the file to land inside the folder.
                    File cropfiledir = new File(compressJpeg_Path + "recognize_crop_image.jpg");
                    if (cropfiledir.exists()) {
                        cropfiledir.delete();
                    }
                    Bitmap cropBitmap = recognize_cropimageactivity_cropImageView.getCroppedImage();
                    if (cropBitmap != null) {
                        // Every recognizer reads the crop from this file.
                        compressImage(cropBitmap, cropfiledir);
                        // The length test is the real success check, because compressImage
                        // swallows its own write errors.
                        if (cropfiledir.exists() && cropfiledir.length() > 0) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = compressJpeg_Path + "recognize_crop_image.jpg";
                            mHandler.sendMessage(message);
                        }else {
                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Encodes at quality 95 first. While the bytes exceed the limit, the original bitmap is
     * re-encoded at 90, then 80, 70 and so on, each pass replacing the buffer rather than
     * recompressing the previous JPEG. For example, a result over the limit at 95 that fits at 90
     * is written at 90.
     */
    public static void compressImage(Bitmap bmFilePathName, File toFile) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmFilePathName.compress(Bitmap.CompressFormat.JPEG, 95, bos);// 质量压缩方法，第二个参数为压缩质量
        int options = 90;
        while (1.0f * bos.toByteArray().length > 5.190451E06F) { // 循环判断压缩后图片是否大于约4.95M,大于继续压缩
            bos.reset();// 重置bos即清空bos
            // 第二个参数值的范围0 到100;0代表用最强的压缩比（最低质量);
            // 100代表不进行压缩
            bmFilePathName.compress(Bitmap.CompressFormat.JPEG, options, bos);
            //　这里按options的质量压缩，把压缩后的数据存放到bos中
            options -= 10;// 每次都减少10
        }
        // try-with-resources closes the stream even when the write throws. The exception is only
        // printed.
        try (FileOutputStream fos = new FileOutputStream(toFile)) {
            fos.write(bos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Chooses the API by the stored language label's index: indices 0 to 23 go to OCRAsyncTask
     * through message 3, and any other value goes to the Firebase cloud recognizer. With no crop
     * yet, the page size is checked on a worker thread before message 3 is sent.
     */
    private void CloudOCR() {
        if (SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23
                && SpaceOCRapiTools.getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
            if (crop_imagefilepath.equals("")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File imagefilecheck = new File(imagefilepath);
                        // A missing page file still posts message 3, and the task receives the
                        // path as it is.
                        if (imagefilecheck.exists()) {
                            // A page over the limit is re-encoded from the bitmap decoded in
                            // onCreate into recognize_crop_image.jpg. That file then becomes
                            // crop_imagefilepath, so the task gets the smaller copy. Only .jpg
                            // files in the folder are removed beforehand.
                            if (imagefilecheck.length() * 1.0f > 5.190451E06F) {
                                File compressJpeg = new File(compressJpeg_Path);
                                if (compressJpeg.exists()) {
                                    File[] files = compressJpeg.listFiles(new MyFilter(".jpg"));
                                    if (files != null) {
                                        for (File f : files) {
                                            clearFile(f);
                                        }
                                    }
                                } else {
                                    compressJpeg.mkdir();
                                }
                                try {
                                    File file = new File(compressJpeg_Path + "recognize_crop_image.jpg");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // When bitmap is null or the written file is empty, no message
                                    // is posted and recognition does not start.
                                    if (bitmap!= null) {
                                        compressImage(bitmap, file);
                                        if (file.exists() && file.length() > 0) {
                                            crop_imagefilepath = compressJpeg_Path + "recognize_crop_image.jpg";
                                            Message message = new Message();
                                            message.what = 3;
                                            mHandler.sendMessage(message);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Message message = new Message();
                                message.what = 3;
                                mHandler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 3;
                            mHandler.sendMessage(message);
                        }
                    }
                }).start();
            }else {
                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
            }
        }else {
            // The Firebase path also needs a connection, and it prefers the crop over the page the
            // same way googlelocalOCR does.
            if (com.welrodor.utils.Utils.isConnectedInternet(mActivity)){
                if (crop_imagefilepath.equals("")){
                    google_ocr_cloud_api(Uri.fromFile(new File(imagefilepath)));
                }else {
                    google_ocr_cloud_api(Uri.fromFile(new File(crop_imagefilepath)));
                }
            }else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by OCRAsyncTask when it finishes, and it acts only for sessions with at most one
     * path. Success counts the page unless getIsBuyGoogleAds is true, then closes or opens
     * OCRTextActivity like the handler's text cases. This method does not write the .txt itself.
     */
    @Override
    public void getOCRCallBackResult(boolean ocrsucess) {
        if (iamge_path_List.size() <= 1){
            mapp.mFirebaseAnalytics.logEvent("A_SpaceOCR_count",null);
            if (ocrsucess){
                if (!mapp.getIsBuyGoogleAds()){
                    editor.putInt("each_ocr_number_pages",preferences.getInt("each_ocr_number_pages", 0)+1);
                    editor.commit();
                }
                if (mapp.getIsOCRagain_currentpage()){
                    finish();
                }else {
                    textDataPath = imagefilepath.substring(0,imagefilepath.lastIndexOf(".")) + ".txt";
                    ArrayList<String> pathList = new ArrayList<>();
                    pathList.add(imagefilepath);
                    mapp.setOcrjpg_pathlist(pathList);
                    Intent intent = new Intent(mActivity, OCRTextActivity.class);
                    startActivity(intent);
                    finish();
                }
            }else {
                // When the application's getIsocrapi_error flag is set, the endpoint failure toast
                // and the endpoint picker appear; otherwise only the generic error toast is shown.
                if (mapp.getIsocrapi_error()){
                    mapp.mFirebaseAnalytics.logEvent("A_spaceocrapi_endpoint_connection_failed",null);
                    Toast.makeText(mActivity, getResources().getString(R.string.thecurrentendpointconnectionfailed), Toast.LENGTH_LONG).show();
                    showOCRApiAgainEndPointDialog();
                }else {
                    Toast.makeText(mActivity, getResources().getString(R.string.processingerrorpleasetryagain), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Preselects the stored endpoint when there is one, e.g. "Europe" gives row 1. With none
     * stored, the row comes from the language code via getCodeIndex. Picking a row saves its label
     * under user_setting_endpoint_code and runs recognizeMethod again.
     */
    private void showOCRApiAgainEndPointDialog() {
        String[] listdata = new String[3];
        listdata[0] = "USA";
        listdata[1] = "Europe";
        listdata[2] = "Asia";
        defuat_index = 0;
        if (preferences.getString("user_setting_endpoint_code", "").equals("")){
            defuat_index = getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"));
        }else {
            // A stored label that matches none of the three rows leaves the preselection at 0.
            for (int i = 0; i < listdata.length; i++) {
                if (preferences.getString("user_setting_endpoint_code", "").equals(listdata[i])) {
                    defuat_index = i;
                }
            }
        }
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getResources().getString(R.string.choosetheclosestendpoint))
                .setSingleChoiceItems(listdata, defuat_index, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        editor.putString("user_setting_endpoint_code",listdata[which]);
                        editor.commit();
                        recognizeMethod();
                    }
                })
                .setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    /**
     * Maps a language code to a row of the endpoint list: "eng" and any unlisted code give 0, the
     * first list gives 1 and the second gives 2. For example, "fre" yields 1 and "jpn" yields 2.
     */
    private int getCodeIndex(String ocrlanguag_code) {
        if ("eng".equals(ocrlanguag_code)){
            return 0;
        }else if ("bul".equals(ocrlanguag_code)
                || "hrv".equals(ocrlanguag_code)
                || "cze".equals(ocrlanguag_code)
                || "dan".equals(ocrlanguag_code)
                || "dut".equals(ocrlanguag_code)
                || "fin".equals(ocrlanguag_code)
                || "fre".equals(ocrlanguag_code)
                || "ger".equals(ocrlanguag_code)
                || "gre".equals(ocrlanguag_code)
                || "hun".equals(ocrlanguag_code)
                || "ita".equals(ocrlanguag_code)
                || "pol".equals(ocrlanguag_code)
                || "por".equals(ocrlanguag_code)
                || "rus".equals(ocrlanguag_code)
                || "slv".equals(ocrlanguag_code)
                || "spa".equals(ocrlanguag_code)
                || "swe".equals(ocrlanguag_code)
                || "tur".equals(ocrlanguag_code)){
            return 1;
        }else if (ocrlanguag_code.equals("ara")
                || "chs".equals(ocrlanguag_code)
                || "cht".equals(ocrlanguag_code)
                || "kor".equals(ocrlanguag_code)
                || "jpn".equals(ocrlanguag_code)){
            return 2;
        }else {
            return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapp.getOcr_type_local_cloud() == 1){
            recognize_crop_image_activity_language_textview.setText(preferences.getString("cloudocrlanguag_code",  "eng").toUpperCase());
        }else if (mapp.getOcr_type_local_cloud() == 0){
            recognize_crop_image_activity_language_textview.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates a non-cancelable horizontal dialog without applying progress. Later
     * calls update the title, message, max of 100 and progress only while it is showing. Messages
     * 100 and 102 close it.
     */
    public void showProgressDialog(String title, String msg, int progress){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Lazily creates one indeterminate, non-cancelable dialog and reuses it. A dismissed instance
     * comes back with its old text, because title and message are updated only while it is
     * visible.
     */
    public void showProgressDialog1(String title, String msg){
        if (progressDialog1 == null) {
            progressDialog1 = ProgressDialog.show(context, title, msg,true, false);
        } else if (progressDialog1.isShowing()) {
            progressDialog1.setTitle(title);
            progressDialog1.setMessage(msg);
        }
        progressDialog1.show();
    }

    public void hideProgressDialog1() {
        if (progressDialog1 != null && progressDialog1.isShowing()) {
            progressDialog1.dismiss();
        }
    }

    /**
     * Same reuse pattern as showProgressDialog1, for the dialog that covers crop saving and both
     * Google recognizers. Messages 1, 2, 4 and 44 hide it.
     */
    public void showProgressDialog2(String title, String msg){
        if (progressDialog2 == null) {
            progressDialog2 = ProgressDialog.show(context, title, msg,true, false);
        } else if (progressDialog2.isShowing()) {
            progressDialog2.setTitle(title);
            progressDialog2.setMessage(msg);
        }
        progressDialog2.show();
    }

    /**
     * The isShowing check keeps a hide harmless when the dialog was never shown, as when message 2
     * follows a decode error.
     */
    public void hideProgressDialog2() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }
}
