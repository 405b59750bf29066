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
import com.obrevio.tools.BitmapTools;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.welrodor.simpleapp.Activity_IapCredits;
import com.welrodor.simpleapp.LoginActivity;
import com.welrodor.simpleapp.adpter.FaxReceiptDao;
import com.welrodor.simpleapp.notification.AlamrReceiver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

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
        return com.obrevio.tools.Utils.getDate_str1();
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
        com.obrevio.tools.Utils.closeKeyBoard(activity, editText);
    }

    /** Tells that a password reset link was sent. */
    public static void resetPassword(Activity activity, String title, String message) {
        com.obrevio.tools.Utils.showTips(activity, title, message);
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

    /** Now, as written at the head of a fax's credit history entry. */
    public static String getstring1() {
        return getstring();
    }

    /** How fax rows keep their dates. */
    public static String getDate_new231(Date date) {
        return com.obrevio.tools.Utils.getDate33(date);
    }

    /** The date a fax row keeps (as getDate_new231 writes it); the epoch for one it can't read. */
    public static Date getStringToDate_new231(String date) {
        return com.obrevio.tools.Utils.stringToDate(date);
    }

    /** A time on a fax receipt, with its time zone. */
    public static String dateToString_faxreceipt(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).format(date);
    }

    /** A duration in seconds as hours:minutes:seconds. */
    public static String getTotalTime(long seconds, Context context) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String getGUID() {
        return com.obrevio.tools.Utils.getUUID();
    }

    /** The digits of a fax number as typed, without the spaces, brackets and dashes of its formatting. */
    public static String getRealNumber(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    public static long getFileSize(File file) {
        return com.obrevio.tools.Util.getFileSize(file);
    }

    /** Asks the user to sign in; OK opens the sign-in screen, which returns to the caller. */
    public static void showdengluDialogTip(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {
                    MyApplication.getApplication(activity).setLogin_index(0);
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null).show();
    }

    /** Tells that the credits are not enough; OK opens the credits screen. */
    public static void showpurchaseDialogTip(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok),
                        (dialog, which) -> activity.startActivity(new Intent(activity, Activity_IapCredits.class)))
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null).show();
    }

    /** Shows how a fax went. */
    public static void showresult(Activity activity, String title, String message, int type) {
        com.obrevio.tools.Utils.showTips(activity, title, message);
    }

    /**
     * Draws a fax's receipt as a JPEG in rootpath, named by the fax id and number as the fax list
     * looks for it; bysimplefax adds the app's name at the foot. Returns its path, or "" when it
     * could not be written.
     */
    public static String initFaxReceiptImage(FaxReceiptDao receipt, Activity activity, boolean bysimplefax, String rootpath) {
        String[] labels = activity.getResources().getStringArray(R.array.fax_receipt_labels);
        String[] values = {receipt.getFaxID(), "+" + receipt.getFaxnumber(), receipt.getFaxPages(), receipt.getFaxStatus(),
                receipt.getFaxCost(), receipt.getRequestTimer(), receipt.getCompletedTimer(), receipt.getDurationTime(),
                receipt.getFaxErrorMsg()};
        Bitmap bitmap = Bitmap.createBitmap(800, 140 + 50 * (values.length + 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(44);
        canvas.drawText(activity.getResources().getString(R.string.faxreceipt), 40, 80, paint);
        paint.setTextSize(26);
        for (int i = 0; i < values.length; i++) {
            canvas.drawText(labels[i] + ": " + values[i], 40, 150 + 50 * i, paint);
        }
        if (bysimplefax) {
            canvas.drawText(activity.getResources().getString(R.string.fax_receipt_sentby,
                    activity.getResources().getString(R.string.app_name)), 40, 150 + 50 * values.length, paint);
        }
        new File(rootpath).mkdirs();
        String path = rootpath + receipt.getFaxID() + "_" + receipt.getFaxnumber() + ".jpg";
        return BitmapTools.saveBitmap(bitmap, path) ? path : "";
    }

    /**
     * The date (yyyy-MM-dd) of the Date header a web site answers with; null when it can't be had. The
     * fax server's, when the setting names one: its clock is the one the check-ins count by.
     */
    public static String getWebsiteDatetime(String webUrl) {
        String server = HttpUtils.faxServer();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server != null ? server : webUrl).openConnection();
            connection.setRequestMethod("HEAD");
            long date = connection.getHeaderFieldDate("Date", 0);
            connection.disconnect();
            return date == 0 ? null : com.obrevio.tools.Utils.getDate_str2(new Date(date));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Arms the check-in reminder for the time kept in enrncredits_notification_time; AlamrReceiver gets it. */
    public static void setAlamrDateTime(Context context) {
        long time = Long.parseLong(StorageUtils.getpreferences(context).getString("enrncredits_notification_time", "0"));
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlamrReceiver.class).setAction("shownotification"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, operation);
    }

    /** Arms the check-in reminder for the next remind_hours:remind_minutes, today or tomorrow. */
    public static void setNitifatime(SharedPreferences preferences, Activity activity) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preferences.getString("remind_hours", "10")));
        calendar.set(Calendar.MINUTE, Integer.parseInt(preferences.getString("remind_minutes", "00")));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        preferences.edit().putString("enrncredits_notification_time", calendar.getTimeInMillis() + "").commit();
        setAlamrDateTime(activity);
    }

    /** After the reminder time changed: re-arms the reminder when it is on. */
    public static void setNitifatimeCheck(SharedPreferences preferences, Activity activity) {
        if (preferences.getBoolean("setting_notifications_checkin", false)) {
            setNitifatime(preferences, activity);
        }
    }

    /** The number of pages of a PDF file; 0 when it can't be read. */
    public static int getPdfPages(String path) {
        try {
            com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(path);
            int pages = reader.getNumberOfPages();
            reader.close();
            return pages;
        } catch (Exception e) {
            return 0;
        }
    }
}
