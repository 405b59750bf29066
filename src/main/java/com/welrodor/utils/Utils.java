package com.welrodor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;
import com.obrevio.tools.IAPBuy;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.obrevio.tools.BitmapTools;

/**
 * Helpers of the purchase and fax parts.
 */
public class Utils {

    /**
     * The refund check on every return to the app: asks the billing client for the subscriptions
     * still owned; IAPBuy withdraws the paid state when none is.
     */
    public static void QueryRefund(MyApplication mapp, Activity activity) {
        new IAPBuy(activity, mapp.getIap_mhandler()).quaryPurchaseDone_subs();
    }

    /** Now, as written at the head of a history entry. */
    public static String getstring() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Logs a change of the signed-in user's credits (type: 3 bought, 4 spent on a fax, 8 refunded
     * for a failed fax) with the balance after it.
     */
    public static void uploadHistory(int type, int credits, int balance, String orderId, String faxId) {
        FirebaseDatabase.getInstance().getReference("credits_history").child(FireBaseUtils.getCuurentUserUUID())
                .child(String.valueOf(System.currentTimeMillis()))
                .setValue(getstring() + " type " + type + " credits " + credits + " balance " + balance
                        + " orderID " + orderId + " faxID " + faxId);
    }

    /** Removes the mark that this device's fax account was disabled (kept where a reinstall leaves it). */
    public static void delete_SDcard_download_text_isexis(Activity activity, MyApplication mapp, SharedPreferences preferences) {
        new File(Environment.getExternalStorageDirectory(), "TopScanner/.download_text").delete();
    }

    /** Whether this device's fax account was marked disabled (the mark delete_SDcard_download_text_isexis removes). */
    public static boolean get_SDcard_download_text_isexis(Activity activity, MyApplication mapp, SharedPreferences preferences) {
        return new File(Environment.getExternalStorageDirectory(), "TopScanner/.download_text").exists();
    }

    /** Marks this device's fax account disabled. */
    public static void sdCard_download_text_exsit(Activity activity, MyApplication mapp, SharedPreferences preferences) {
        new File(Environment.getExternalStorageDirectory(), "TopScanner/.download_text").mkdirs();
    }

    /** Whether the 15 free credits were claimed on this device (Activity_IapCredits leaves this mark). */
    public static boolean get_SDcard(Activity activity, MyApplication mapp, SharedPreferences preferences) {
        return new File(StorageUtils.getpath_fax_coverpage(activity, mapp, preferences) + ".getfreecredit").exists();
    }

    public static boolean isEmail_new(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void closeKeyBoard(Activity activity, EditText editText) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Tells that a password reset link was sent. */
    public static void resetPassword(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), null).show();
    }

    /** Hands the files to the app with that package, when it is installed. */
    public static void findAndGotoApp1(Activity activity, String packageName, ArrayList<Uri> files) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(packageName).setType("application/pdf")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /** Whether the device has a connected network. */
    public static boolean isConnectedInternet(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Bitmap getSDCardImg(String imagePath) {
        return BitmapTools.getSDCardImg(imagePath);
    }
}
