package com.welrodor.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.firebase.database.FirebaseDatabase;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.IAPBuy;
import com.renreria.tinyscanfree.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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

    /** Whether the device has a connected network. */
    public static boolean isConnectedInternet(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Bitmap getSDCardImg(String imagePath) {
        return BitmapTools.getSDCardImg(imagePath);
    }
}
