/*
 * Runs cloud OCR over a list of JPEG page images on a background thread and writes each page's
 * recognized text to a .txt file beside its image. onPreExecute shows a horizontal progress
 * dialog. doInBackground may drop pages that already have non-empty text, then hands the rest to
 * sendPost. For each page, sendPost shrinks an oversized image into a scratch folder, picks a
 * regional endpoint, posts the image as a form-encoded request, parses the JSON reply, writes the
 * text and sends a Handler message that advances the dialog. onPostExecute dismisses the dialog
 * and passes the boolean outcome to the callback.
 */
package com.renreria.OCRUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welrodor.utils.Utils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: the execute arguments are ignored, and the result travels as Object, a Boolean
 * from doInBackground that onPostExecute unboxes.
 */
public class OCR_Batch_AsyncTask extends AsyncTask {
    private Activity mActivity;
    private ProgressDialog progressDialog;

    /**
     * Regional endpoints chosen per page in sendPost, by the saved endpoint setting first and by
     * language code otherwise.
     */
    String url_usa="https://apipro1.ocr.space/parse/image";
    String url_europe="https://apipro2.ocr.space/parse/image";
    String url_asia="https://apipro3.ocr.space/parse/image";

    private String compressJpeg_Path;
    private String mApiKey;
    private boolean isOverlayRequired = false;
    private String mLanguage;
    private IOCRCallBack mIOCRCallBack;
    private SharedPreferences preferences;
    /**
     * Application object shared with the rest of the app: it carries the error flag, the purchase
     * flag and the analytics instance used here.
     */
    private final MyApplication mapp;
    /**
     * Taken once in the constructor and reused for every counter commit made on the worker thread.
     */
    private final SharedPreferences.Editor editor;
    private ArrayList<String> jpgpath_list;


    public OCR_Batch_AsyncTask(
            Activity activity,
            String apiKey,
            boolean isOverlayRequired,
            ArrayList<String> jpg_filepathlist,
            String compressJpeg_Path,
            String language,
            IOCRCallBack mCallBack,
            SharedPreferences preferences) {
        this.mActivity = activity;
        this.mApiKey = apiKey;
        this.isOverlayRequired = isOverlayRequired;
        this.jpgpath_list = jpg_filepathlist;
        this.mLanguage = language;
        this.preferences = preferences;
        editor=preferences.edit();
        this.compressJpeg_Path = compressJpeg_Path;
        this.mIOCRCallBack = mCallBack;
        // Looked up from the activity at construction, so the task needs a live activity when it
        // is created.
        this.mapp=MyApplication.getApplication(activity);

    }

    @Override
    protected void onPreExecute() {
        // The label comes from a string resource plus the saved language text, which defaults to
        // "English - eng"; the dialog starts at 0.
        showProgressDialog("","" + mActivity.getResources().getString(R.string.processin) + " "  + preferences.getString("cloudocrlanguag_country", "English - eng") + " ...",0);
        super.onPreExecute();
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // Cleared first, so the flag only reflects a failure of this run.
            mapp.setIsocrapi_error(false);

            if(!preferences.getBoolean("is_OCRTEXT_allpages",false)){
                // skip pages that already have recognized text
                ArrayList<String> new_jpgpath_list=new ArrayList<>();
                for(String f_path:jpgpath_list){
                    // The extension is replaced to find the text file, e.g. "/x/page1.jpg" gives
                    // "/x/page1.txt". Each path must contain a dot, or substring throws and the
                    // catch below returns false.
                    String txt_file_path=f_path.substring(0,f_path.lastIndexOf("."))+".txt";
                    File txt_File = new File(txt_file_path);
                    // An empty .txt counts as not done, so pages whose earlier result was blank
                    // are sent again. If every page is skipped, sendPost gets an empty list and
                    // returns true without any request.
                    if(txt_File.exists() && txt_File.length() > 0L){
                    }else{
                        new_jpgpath_list.add(f_path);
                    }
                }

                return sendPost(mApiKey,isOverlayRequired, new_jpgpath_list, compressJpeg_Path, mLanguage);
            }else{
                return sendPost(mApiKey,isOverlayRequired, jpgpath_list, compressJpeg_Path, mLanguage);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "======ee===" +e.getLocalizedMessage() +" 33===="+e.getMessage());
            // Network, file and URL exceptions from sendPost end here: the shared error flag is
            // set and false is returned. JSON parse failures return false inside sendPost without
            // setting the flag.
            mapp.setIsocrapi_error(true);
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with everything under it, depth first, because a directory
     * must be empty before delete succeeds.
     */
    public void clearFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and then only the delete below is tried.
            if (files == null) {
            } else {
                for (File childFile : files) {
                    clearFile(childFile);
                }
            }
        }
        file.delete();
    }

    /**
     * Handles pages strictly in list order, one blocking request each. Returns true after the last
     * page, or false at the first unparsable reply, leaving later pages untouched.
     */
    private boolean sendPost(String apikey, boolean isOverlayRequired, ArrayList<String> jpg_filepathlist, String compressJpeg_Path, String language) throws Exception {
        String recogntext_crop_path="";
        for(int index=0;index< jpg_filepathlist.size();index++){
            // Reset for each page so a previous page's compressed copy is never uploaded for this
            // one.
            recogntext_crop_path="";
            File jpg_file =new File(jpg_filepathlist.get(index).toString());
            // images above the size limit are recompressed before upload
            if (!jpg_file.exists() || (((jpg_file.length() * 1.0f)) <= 5.190451E6f)) {
            } else {
                // The scratch folder is emptied of .jpg files or created. The compressed name is
                // appended directly, so compressJpeg_Path must end with a separator.
                File fjpeg = new File(compressJpeg_Path);
                if (fjpeg.exists()) {
                    File[] fs = fjpeg.listFiles((FilenameFilter) new MyFilter(".jpg"));
                    if (fs != null) {
                        for (File f : fs) {
                            clearFile(f);
                        }
                    }
                } else {
                    fjpeg.mkdir();
                }
                try {
                    File mCompressFile = new File(compressJpeg_Path + "recognize_crop_image.jpg");
                    if (mCompressFile.exists()) {
                        mCompressFile.delete();
                    }
                    Bitmap bitmap = Utils.getSDCardImg(jpg_filepathlist.get(index).toString());
                    if (bitmap != null) {
                        compressImage(bitmap, mCompressFile);
                        // If decoding or compression yields nothing, the path stays empty and the
                        // original file is uploaded instead.
                        if (mCompressFile.exists() && mCompressFile.length() > 0L) {
                            recogntext_crop_path = compressJpeg_Path + "recognize_crop_image.jpg";
                        } else {
                            recogntext_crop_path = "";
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    recogntext_crop_path = "";
                }
            }

            URL url;
            // A saved endpoint setting wins over the language. Any value other than USA, Europe or
            // Asia falls back to the USA URL.
            if(!preferences.getString("user_setting_endpoint_code","").equals("")){
            if(preferences.getString("user_setting_endpoint_code","").equals("USA")){
                url = new URL(url_usa);
            }else if(preferences.getString("user_setting_endpoint_code","").equals("Europe")){
                url = new URL(url_europe);
            }else if(preferences.getString("user_setting_endpoint_code","").equals("Asia")){
                url = new URL(url_asia);
            }else{
                url = new URL(url_usa);
            }
            }else if("eng".equals(language)){
                url = new URL(url_usa);
            }else if("bul".equals(language)||"hrv".equals(language)||"cze".equals(language)||"dan".equals(language)||"dut".equals(language)||"fin".equals(language)||"fre".equals(language)||"ger".equals(language)
                    ||"gre".equals(language)||"hun".equals(language)||"ita".equals(language)||"pol".equals(language)||"por".equals(language)||"rus".equals(language)||"slv".equals(language)
                    ||"spa".equals(language)||"swe".equals(language)||"tur".equals(language)){
                url = new URL(url_europe);
            }else if(language.equals("ara")||"chs".equals(language)||"cht".equals(language)||"kor".equals(language)||"jpn".equals(language)){
                url = new URL(url_asia);
            }else {
                url = new URL(url_usa);
            }


            // Wrapped by Firebase Performance so request timing is recorded. The cast to
            // HttpsURLConnection relies on every endpoint being https.
            HttpsURLConnection con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            con.setConnectTimeout(10 * 1000); // timeout 10 sec

            //create request
            JSONObject request = new JSONObject();
            request.put("apikey", apikey);
            request.put("isOverlayRequired", isOverlayRequired);
            // The upload is a data URI holding the base64 of either the compressed copy or the
            // original.
            if (recogntext_crop_path.equals("")) {
                request.put("base64Image", "data:image/jpg;base64," + imageToBase64(jpg_filepathlist.get(index).toString()));

            }else {
                request.put("base64Image", "data:image/jpg;base64," + imageToBase64(recogntext_crop_path));
            }
        // Engine 2 for the nine listed languages, engine 1 otherwise, e.g. "eng" gets 2 and "rus"
        // gets 1.
        if("dan".equals(language)||"dut".equals(language)||"eng".equals(language)||"fre".equals(language)||"ger".equals(language)||"ita".equals(language)||
                    "pol".equals(language)||"por".equals(language)||"spa".equals(language)) {
                request.put("OCREngine", 2);
            }else {
                request.put("OCREngine", 1);
            }
            request.put("filetype", "JPG");
            request.put("language", language);

            con.setDoOutput(true);
            StringBuffer response = new StringBuffer();
            try {
                // The body is the request's keys form-encoded by getPostDataString, not JSON text.
                try (DataOutputStream os = new DataOutputStream(con.getOutputStream())) {
                    os.writeBytes(getPostDataString(request));
                    os.flush();
                }

                // For an HTTP error status getInputStream throws, which propagates to
                // doInBackground as a failed run.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                }
            } finally {
                // Runs even when writing or reading throws, so the connection is released before
                // the exception leaves.
                con.disconnect();
            }
            String s = String.valueOf(response);
            //parse JOSN
            String parsedText="";
            try {
                if (isOverlayRequired) {
                    JSONObject jsonObject = new JSONObject(s);

                    // With overlay requested, text is rebuilt from
                    // ParsedResults[0].TextOverlay.Lines, one LineText per line, each ending in a
                    // newline.
                    JSONObject result = new JSONObject(jsonObject.getJSONArray("ParsedResults").getString(0).toString());
                    JSONObject textOverlay = result.getJSONObject("TextOverlay");
                    JSONArray lines = textOverlay.getJSONArray("Lines");
                    for (int index2 = 0; index2 < lines.length(); index2++) {
                        JSONObject words = new JSONObject(lines.getString(index2).toString());
                        String lineText = words.getString("LineText");
                        parsedText +=lineText+"\n";
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray lines = jsonObject.getJSONArray("ParsedResults");
                    for (int index2 = 0; index2 < lines.length(); index2++) {
                        // Each entry overwrites parsedText, so with several results only the last
                        // entry's ParsedText is kept.
                        parsedText = lines.getJSONObject(index2).getString("ParsedText");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Pages already handled keep their .txt files, and the remaining pages are not
                // sent.
                return false;
            }

            // A blank result still writes an empty .txt, which the skip check in doInBackground
            // treats as not yet recognized.
            if("".equals(jpg_filepathlist.get(index))||"".equals(parsedText)){
                OCRTools.writeSDFile("",jpg_filepathlist.get(index).toString().substring(0,jpg_filepathlist.get(index).toString().lastIndexOf("."))+".txt");
            }else{
                // The page counter only grows for non-empty results and only while
                // getIsBuyGoogleAds is false. commit writes synchronously, which is acceptable
                // here off the UI thread.
                if(!mapp.getIsBuyGoogleAds()) {
                    int each_ocr_number_pages = preferences.getInt("each_ocr_number_pages", 0);
                    each_ocr_number_pages += 1;
                    editor.putInt("each_ocr_number_pages", each_ocr_number_pages);
                    editor.commit();
                }
                OCRTools.writeSDFile(parsedText,jpg_filepathlist.get(index).toString().substring(0,jpg_filepathlist.get(index).toString().lastIndexOf("."))+".txt");
            }
            // Logged once per page sent, blank results included.
            mapp.mFirebaseAnalytics.logEvent("A_SpaceOCR_count",null);
            Message msg=new Message();
            msg.what=0;
            // Percent of pages finished, e.g. index 1 of 4 pages gives (2/4)*100 = 50.
            int process=(int)(((index+1)*1.0f/jpg_filepathlist.size())*100);
            msg.obj=process;
            handler.sendMessage(msg);
        }
        return true;
    }

    /**
     * Created with the no-argument constructor, so it delivers on the looper of the thread that
     * built the task. Construction must therefore happen on the UI thread for the dialog updates
     * to be legal.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==0){
                showProgressDialog("","" + mActivity.getResources().getString(R.string.processin)  + " " + preferences.getString("cloudocrlanguag_country", "English - eng") + " ...", (Integer) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries quality 95 first, then 90, 80, 70 and so on, recompressing into the reset buffer until
     * the JPEG fits under the size threshold. A failed write is only printed, leaving the file
     * missing or empty for the caller's check.
     */
    public static void compressImage(Bitmap bitmap, File imageFile) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int end = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
        while ((((float) bos.toByteArray().length) * 1.0f) > 5.190451E6f) {
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, end, bos);
            end -= 10;
        }
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            fos.write(bos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-sensitive suffix match, so names ending in ".JPG" are not accepted.
     */
    public class MyFilter implements FilenameFilter {
        String name;

        public MyFilter(String name) {
            this.name = name;
        }

        public boolean accept(File directory, String filename) {
            if (filename.endsWith(this.name)) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        hideProgressDialog();
        // Unboxes the Boolean that every path of doInBackground returns.
        mIOCRCallBack.getOCRCallBackResult((boolean) result);
    }


    /**
     * Joins the keys as key=value pairs separated by "&", both URL-encoded, e.g.
     * {"apikey":"k","filetype":"JPG"} becomes "apikey=k&filetype=JPG", in the order the JSONObject
     * iterates its keys.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Non-string values go through toString, so booleans become "true"/"false" and the
            // engine becomes "1" or "2".
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Reads the whole file into a buffer sized by available() and encodes it. Returns null for an
     * empty path or any read error. Because NO_WRAP is not set, the output has line breaks, which
     * URL encoding carries as %0A.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String base64 = null;
        FileInputStream mFileInputStream = null;
        try {
            mFileInputStream = new FileInputStream(path);
            byte[] buff = new byte[mFileInputStream.available()];
            mFileInputStream.read(buff);
            base64 = Base64.encodeToString(buff, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * The first call creates and shows the dialog without applying the progress value. Later calls
     * update title, message, a max of 100 and progress only while it is still showing.
     */
    public void showProgressDialog(String title, String msg, int process) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //特殊化滚动条风格
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(msg);
                progressDialog.setMax(100);
                progressDialog.setProgress(process);
            }
        }
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog was created or it is already gone.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
