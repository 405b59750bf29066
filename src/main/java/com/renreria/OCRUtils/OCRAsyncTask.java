/*
 * Runs one recognition request off the main thread. onPreExecute shows a progress dialog,
 * doInBackground posts the image as a form to one of three endpoints and saves the returned text,
 * and onPostExecute closes the dialog and passes the outcome to the IOCRCallBack. getRegion picks
 * the endpoint. MyApplication's isocrapi_error flag is shared with whoever reads it afterwards,
 * and it is cleared at the start of each run.
 */
package com.renreria.OCRUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

/**
 * Recognises one page with the OCR.space web API, as OCR_Batch_AsyncTask does for many: the crop
 * (or, with none, the page itself) goes to the endpoint of the chosen region, and the text is
 * written to the .txt beside the page. The callback hears true when text came back; false for an
 * error reply or no text, and false with MyApplication's isocrapi_error set when the endpoint
 * could not be reached, so that the caller offers another one.
 */
public class OCRAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * getRegion indexes this array as 0 USA, 1 Europe and 2 Asia, so the order must match the list
     * in getRegion.
     */
    private static final String[] endpoints = {"https://apipro1.ocr.space/parse/image",
            "https://apipro2.ocr.space/parse/image", "https://apipro3.ocr.space/parse/image"};
    private final Activity mActivity;
    private final MyApplication mapp;
    private final SharedPreferences preferences;
    private final String mApiKey, imagefilepath, crop_imagefilepath, mLanguage;
    private final boolean isOverlayRequired;
    private final IOCRCallBack mIOCRCallBack;
    private ProgressDialog progressDialog;

    public OCRAsyncTask(Activity activity, String apiKey, boolean isOverlayRequired, String imagefilepath,
                        String crop_imagefilepath, String language, IOCRCallBack mCallBack) {
        this.mActivity = activity;
        this.mapp = MyApplication.getApplication(activity);
        this.preferences = StorageUtils.getpreferences(activity);
        this.mApiKey = apiKey;
        this.isOverlayRequired = isOverlayRequired;
        this.imagefilepath = imagefilepath;
        this.crop_imagefilepath = crop_imagefilepath;
        this.mLanguage = language;
        this.mIOCRCallBack = mCallBack;
    }

    @Override
    protected void onPreExecute() {
        // The dialog names the language saved under cloudocrlanguag_country, not mLanguage; the
        // last two arguments make it indeterminate and not cancellable.
        progressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.processin) + " "
                + preferences.getString("cloudocrlanguag_country", "English - eng") + " ...", true, false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Cleared first so that an error from an earlier run does not reach this run's caller.
        mapp.setIsocrapi_error(false);
        HttpsURLConnection con = null;
        try {
            con = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(endpoints[getRegion()]).openConnection());
            con.setRequestMethod("POST");
            con.setConnectTimeout(10 * 1000);
            con.setDoOutput(true);
            String image = crop_imagefilepath.equals("") ? imagefilepath : crop_imagefilepath;
            // The body is a URL-encoded form with the image sent inline as a base64 JPEG data URI,
            // so a large page makes a large request.
            String body = "apikey=" + URLEncoder.encode(mApiKey, "UTF-8")
                    + "&isOverlayRequired=" + isOverlayRequired
                    + "&base64Image=" + URLEncoder.encode("data:image/jpg;base64," + OCR_Batch_AsyncTask.imageToBase64(image), "UTF-8")
                    + "&filetype=JPG&language=" + URLEncoder.encode(mLanguage, "UTF-8");
            try (OutputStream os = con.getOutputStream()) {
                // URLEncoder output holds only ASCII characters, so US_ASCII loses nothing.
                os.write(body.getBytes(StandardCharsets.US_ASCII));
            }
            JSONObject reply;
            try (InputStream in = con.getInputStream()) {
                reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A reply that the service marks as errored is a failure, but it leaves isocrapi_error
            // false.
            if (reply.optBoolean("IsErroredOnProcessing")) {
                return false;
            }
            String text = reply.getJSONArray("ParsedResults").getJSONObject(0).getString("ParsedText");
            if (text.equals("")) {
                return false;
            }
            // The .txt always takes the page's name, even when the crop was sent: /docs/p1.jpg
            // gives /docs/p1.txt.
            OCRTools.writeSDFile(text, imagefilepath.substring(0, imagefilepath.lastIndexOf(".")) + ".txt");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception lands here, whether from the connection, the JSON reply or the file
            // name, and each one sets isocrapi_error.
            mapp.setIsocrapi_error(true);
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 0 USA, 1 Europe, 2 Asia: the endpoint the user chose, else the one near the language's
     * speakers (USA for English and any other).
     */
    private int getRegion() {
        String endpoint = preferences.getString("user_setting_endpoint_code", "");
        if (!endpoint.equals("")) {
            // A saved name that is not in the list gives indexOf -1, which Math.max turns into 0,
            // the USA endpoint; "Asia" gives 2.
            return Math.max(0, Arrays.asList("USA", "Europe", "Asia").indexOf(endpoint));
        }
        // "ger" is in this list and goes to 1; "jpn" matches the next list and goes to 2; "eng"
        // matches neither and falls through to 0.
        if (Arrays.asList("bul", "hrv", "cze", "dan", "dut", "fin", "fre", "ger", "gre", "hun", "ita", "pol",
                "por", "rus", "slv", "spa", "swe", "tur").contains(mLanguage)) {
            return 1;
        }
        return Arrays.asList("ara", "chs", "cht", "kor", "jpn").contains(mLanguage) ? 2 : 0;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is left alone once the activity is finishing, but the callback runs either
        // way.
        if (progressDialog.isShowing() && !mActivity.isFinishing()) {
            progressDialog.dismiss();
        }
        mIOCRCallBack.getOCRCallBackResult(result);
    }
}
