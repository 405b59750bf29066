package com.obrevio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garleDex.DataBaseDao;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;
import com.garleDex.DatebaseUtil;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adpter.ShareAppAdapter;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.talnevan.entity.Document_DataBaseDao;
import com.talnevan.entity.Folder_DataBaseDao;
import com.talnevan.entity.ShareAppDao;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

/**
 * Helpers shared by the screens: dates, the document tree's root id, page names, dialogs.
 */
public class Utils {

    /** Parent id of the folders and documents at the top of the tree. */
    public static final String main_parent_id = "0";

    /** Name of a page image: 14-digit time, page-size digit, 3-digit counter. */
    public static final String pattern = "[0-9]{18}\\.jpg";

    /** Now, as stored for an upload (yyyy-MM-dd HH:mm:ss). */
    public static String getDate_str1() {
        return getDate33(new Date());
    }

    /** Reads a date written by getDate_str1; an unreadable one is the epoch. */
    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    public static String getDate_str2(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Whether the file at filepath has been uploaded to a cloud, by the synchronize rows. */
    public static boolean isExsitCloud(String filepath, ArrayList<DataBaseDao> all_file_list) {
        for (DataBaseDao row : all_file_list) {
            if (filepath.equals(row.getFilepath()) && row.getIsUpload_success() == 1) {
                return true;
            }
        }
        return false;
    }

    public static void showTips(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static boolean isConnectedInternet(Context context) {
        return com.welrodor.utils.Utils.isConnectedInternet(context);
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard that editText brought up. */
    public static void closeKeyBoard(Activity activity, EditText editText) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The tags kept under a tag folder (the app's tag list, or a document's ".Tags/"): each tag is
     * a folder "." + name there, holding the text file tag.txt with the name.
     */
    public static ArrayList<String> read_tag_text(String tagPath) {
        ArrayList<String> tags = new ArrayList<>();
        File[] files = new File(tagPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.getName().startsWith(".")) {
                    tags.add(file.getName().substring(1));
                }
            }
        }
        return tags;
    }

    public static void write_tag_text(String tagPath, String name) {
        File tag = new File(tagPath + "." + name);
        tag.mkdirs();
        try (FileWriter writer = new FileWriter(new File(tag, "tag.txt"))) {
            writer.write(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Renames the tag oldName under tagPath, if it is there. */
    public static void rename_tag_text(String tagPath, String oldName, String newName) {
        File tag = new File(tagPath + "." + oldName);
        if (tag.exists()) {
            clearFile(tag);
            write_tag_text(tagPath, newName);
        }
    }

    /** The "%"-separated tags string without the whole tag tag_name: "work%home%" less "work" is "home%". */
    public static String removeTagEntry(String tags, String tag_name) {
        return ("%" + tags).replace("%" + tag_name + "%", "%").substring(1);
    }

    /** Deletes everything inside the folder path, the folder itself staying. */
    public static void delete_alltag_text(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                clearFile(file);
            }
        }
    }

    /** Whether the shared storage, where the app keeps its folders, is there to write to. */
    public static boolean isExistSDCard() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void clearFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                clearFile(child);
            }
        }
        file.delete();
    }

    /** The file a Uri names: its path for a file Uri, the media store's DATA for a content Uri, else null. */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** The name of a new document: "Doc" and the time (one style, whatever the index). */
    public static String getdocname(int index) {
        return "Doc " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date());
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Makes the scanning folders and gives the one new pictures wait in. */
    public static File makefolder(SharedPreferences preferences, MyApplication mapp, Activity activity) {
        StorageUtils.makeFolder(activity, mapp, preferences);
        return new File(StorageUtils.getpath_temporary_picture(activity, mapp, preferences));
    }

    /** Sets a document's last change to now. */
    public static void ChangeDocumentLastModifidate(String document_id, DatebaseUtil datebaseUtil) {
        Document_DataBaseDao document = datebaseUtil.get_currnet_app_Document_table(document_id);
        document.setLastModifiDate(new Date().getTime());
        datebaseUtil.update_app_Document_table(document);
    }

    /** Sets a folder's last change to now. */
    public static void ChangeFolderLastModifidate(String folder_id, DatebaseUtil datebaseUtil) {
        Folder_DataBaseDao folder = datebaseUtil.getcurrnt_app_Folder_table(folder_id);
        folder.setLastModifiDate(new Date().getTime());
        datebaseUtil.update_app_Folder_table(folder);
    }

    private static ProgressDialog progressDialog;

    /** One progress dialog for the screen that asks, until hideProgressDialog. */
    public static void showProgressDialog(Activity activity, String title, String message) {
        if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOwnerActivity(activity);
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
    }

    public static void hideProgressDialog(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** The text of a file (a page's OCR text or note), "" when there is none. */
    public static String ReadTxtFile(String path) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(line);
            }
        } catch (IOException e) {
            return "";
        }
        return text.toString();
    }

    /** Deletes the PDFs built from a document's pages, which are stale once a page changes. */
    public static void delete_Old_pdffile(String folder_path) {
        File[] pdfs = new File(folder_path).listFiles((dir, name) -> name.toLowerCase(Locale.US).endsWith(".pdf"));
        if (pdfs != null) {
            for (File pdf : pdfs) {
                pdf.delete();
            }
        }
    }

    /** Asked when an editor is left with unsaved changes: discard them and close, or stay. */
    public static void showBackTips(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.tips).setMessage(R.string.doyouwantsaveedits)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Lists the apps that take the files (type 1: PDFs, otherwise JPEG images), with a native ad
     * for users without a subscription, and sends the files to the one chosen. The two flags are
     * not used by this list.
     */
    public static void showShareAppPopuWondows(final MyApplication mapp, final Activity activity, ArrayList<Uri> uris, String title,
                                               int type, boolean flag1, boolean flag2) {
        final Intent send = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        send.setType(type == 1 ? "application/pdf" : "image/jpeg");
        if (uris.size() > 1) {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final List<ShareAppDao> apps = new ArrayList<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(send, 0)) {
            ShareAppDao dao = new ShareAppDao();
            dao.setResolveInfo(info);
            dao.setApp_Label(info.loadLabel(activity.getPackageManager()).toString());
            dao.setActivityInfo_icon(info.loadIcon(activity.getPackageManager()));
            apps.add(dao);
        }
        final ShareAppAdapter adapter = new ShareAppAdapter(activity, apps);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(list)
                .setNegativeButton(R.string.cancel, null).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                ShareAppDao dao = apps.get(position);
                if (!dao.getIsNativeAds()) {
                    dialog.dismiss();
                    send.setComponent(new ComponentName(dao.getResolveInfo().activityInfo.packageName, dao.getResolveInfo().activityInfo.name));
                    activity.startActivity(send);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                adapter.nativead_onDestroy();
            }
        });
        dialog.show();
        if (!mapp.getIsBuyGoogleAds()) {
            new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            if (!dialog.isShowing()) {
                                ad.destroy();
                                return;
                            }
                            ShareAppDao dao = new ShareAppDao();
                            dao.setIsNativeAds(true);
                            dao.setUnifiedNativeAd(ad);
                            apps.add(0, dao);
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .build().loadAd(new AdRequest.Builder().build());
        }
    }

    /** When a file or folder was made, as far as the file system tells (its last change). */
    public static long getFile_createTime(File file) {
        return file.lastModified();
    }

    /** Whether a folder inside a folder is a document: it holds no folder but its tag folder. */
    public static boolean bianli_folder1(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.getName().equals(".Tags")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A file's time as the PDF list shows it (yyyy-MM-dd HH:mm:ss), read back by getStringToDate33. */
    public static String getDate33(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static Date getStringToDate33(String date) {
        return stringToDate(date);
    }

    private static ProgressDialog progressDialog2;

    /** One bar of progress (0 to 100) for the screen that asks, until hideProgressDialog2. */
    public static void showProgressDialog2(Activity activity, String title, String message, int progress) {
        if (progressDialog2 == null || progressDialog2.getOwnerActivity() != activity) {
            progressDialog2 = new ProgressDialog(activity);
            progressDialog2.setOwnerActivity(activity);
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog2.setMax(100);
            progressDialog2.setCancelable(false);
        }
        progressDialog2.setTitle(title);
        progressDialog2.setMessage(message);
        progressDialog2.setProgress(progress);
        if (!activity.isFinishing()) {
            progressDialog2.show();
        }
    }

    public static void hideProgressDialog2(Activity activity) {
        if (progressDialog2 != null && progressDialog2.isShowing() && !activity.isFinishing()) {
            progressDialog2.dismiss();
        }
        progressDialog2 = null;
    }

    /** Lets the user pick one PDF; the screen gets it in onActivityResult under request code 11. */
    public static void launchPickerPDF(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, 11);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(activity, R.string.unabletopickfile, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
