/*
 * Shows the fax history screen: a list of sent faxes plus one synthesized row per folder, built by
 * initlist from the app database, with tap and long-press actions to send, share, delete and view
 * receipts, and a credits counter. While any fax row is in status 1, the main-thread handler
 * starts background poll passes that query the Phaxio API for each such fax and post numeric codes
 * back, so the handler can update records, refund credits on failure, show result dialogs and
 * reload the list. onResume attaches Firebase value listeners that mirror account values into
 * SharedPreferences, and onPause removes them and switches poll results to system notifications.
 * The static activity_Main reference, the shared preferences editor and the isClose flag are
 * shared by the UI thread, listeners and worker threads.
 */
package com.welrodor.simpleapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPStaticUtils;
import com.welrodor.simpleapp.adpter.CoverPageDao;
import com.welrodor.simpleapp.adpter.FaxInfoDao;
import com.welrodor.simpleapp.adpter.FaxReceiptDao;
import com.welrodor.simpleapp.adpter.FolderDao;
import com.welrodor.simpleapp.adpter.faxInfoAdapter;
import com.welrodor.utils.ACache;
import com.welrodor.utils.FireBaseListeners;
import com.welrodor.utils.FireBaseUtils;
import com.welrodor.utils.HttpUtils;
import com.welrodor.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.phaxio.exceptions.ApiConnectionException;
import com.phaxio.resources.Fax;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class Activity_FaxMain extends BaseActivity {
    private ImageView faxmian_settings, faxmain_back;
    private TextView textview_nodocument;
    private Context context;
    /**
     * Static handle to the live instance. Listeners, the handler and worker threads reach the
     * activity through it, and each onCreate overwrites it.
     */
    public static Activity_FaxMain activity_Main;
    private Activity_FaxMain mActivity;
    private MyApplication mapp;
    private ListView faxhistory_listview;
    private faxInfoAdapter faxInfoadapter;
    private String rootpath_faxreceipt;
    private LinearLayout main_credits_linearlayout;
    private TextView main_credits_textview;
    private ACache mCache;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Builder reused by showresult1; being static, it is shared by every instance of this
     * activity.
     */
    private static AlertDialog.Builder warnDialog;
    /**
     * False while the activity is in the foreground (reset in onResume) and true after onPause.
     * The poll thread raises a system notification for a finished fax only while it is true.
     */
    private boolean isRunNotifacition = false;
    /**
     * Folders read from the database by initlist; each one becomes a synthesized list row.
     */
    private ArrayList<FolderDao> folderList = new ArrayList<>();
    /**
     * Single progress dialog shared by the receipt lookup and handler codes 1000 to 1002.
     * hideProgressDialog nulls it, so the next showProgressDialog builds a fresh one.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds every Firebase listener added in onResume, so onPause can detach them with removeAll
     * before the next onResume adds them again.
     */
    private FireBaseListeners firebaseListeners = new FireBaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView runs, so this has to stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        context = this;
        mActivity = this;
        mapp = MyApplication.getApplication(this);
        // The static field is set before any listener that reads it is registered.
        activity_Main = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_faxmain);
        preferences = StorageUtils.getpreferences(context);
        // The editor is created once and reused everywhere, including on worker threads. Each
        // write in this class is followed by commit, which writes synchronously.
        editor = preferences.edit();
        // Receipt files are named by appending faxid_tittlenumber to this path directly, so it is
        // used as a plain prefix with no separator added.
        rootpath_faxreceipt = StorageUtils.getpath_fax_receipt(mActivity, mapp, preferences);
        // Cache handed to the list adapter and to every database delete of a fax record.
        mCache = ACache.get(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        faxmian_settings = findViewById(R.id.faxmian_settings);
        faxmian_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity_Main, Activity_FaxSetting.class));
            }
        });

        faxmain_back = findViewById(R.id.faxmain_back);
        faxmain_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        main_credits_linearlayout = findViewById(R.id.main_credits_linearlayout);
        main_credits_textview = findViewById(R.id.main_credits_textview);
        main_credits_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying credits needs a signed-in Firebase user. Without one, a sign-in or
                // register tip dialog is shown instead of the credits screen.
                if (FireBaseUtils.getCuurentUser() == null) {
                    Utils.showdengluDialogTip(activity_Main, activity_Main.getResources().getString(R.string.tips), activity_Main.getResources().getString(R.string.tipszhuceanddengluaccount));

                } else {
                    Intent intent = new Intent(activity_Main, Activity_IapCredits.class);
                    startActivity(intent);
                }
            }
        });
        textview_nodocument = findViewById(R.id.textview_nodocument);
        faxhistory_listview = findViewById(R.id.faxhistory_listview);

        // Long-press menu. Rows in status 1 (still sending) only get a toast. Status 2 (failed)
        // and 4 (successful) add a third receipt item, so the index passed to onClick is 0 share,
        // 1 delete, 2 receipt; other statuses get only share and delete.
        faxhistory_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (allFaxinfoList.get(position).getStatus() == 1) {
                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.sendingpleaselater), Toast.LENGTH_SHORT).show();
                } else {
                    String[] Faxreceipt;
                    if (allFaxinfoList.get(position).getStatus() == 4 || allFaxinfoList.get(position).getStatus() == 2) {
                        Faxreceipt = new String[]{activity_Main.getResources().getString(R.string.share), activity_Main.getResources().getString(R.string.delete), activity_Main.getResources().getString(R.string.faxreceipt)};
                    } else {
                        Faxreceipt = new String[]{activity_Main.getResources().getString(R.string.share), activity_Main.getResources().getString(R.string.delete)};
                    }
                    AlertDialog dialog = new AlertDialog.Builder(activity_Main).setItems(Faxreceipt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: // share Fax
                                    dialog.dismiss();
                                    shareFile(position, 0);
                                    break;
                                case 1: // delete  Fax
                                    dialog.dismiss();
                                    // Rows tagged "2" are folder rows synthesized by initlist, so
                                    // deleting one removes the folder and every fax in it. Any
                                    // other row is a single fax.
                                    if ("2".equals(allFaxinfoList.get(position).getFax_item_OR_folder_item())) {
                                        deleteAllFolderDocument(activity_Main, activity_Main.getResources().getString(R.string.areyousureyouwanttodeletedocument), position);
                                    } else {
                                        deleteFileorDocument(activity_Main, activity_Main.getResources().getString(R.string.areyousureyouwanttodeletedocument), position);
                                    }
                                    break;
                                case 2: // fax receipt
                                    // A receipt needs a usable fax id. Null, empty and "0" ids are
                                    // rejected with a toast, because the id is parsed as an
                                    // integer and sent to the API below.
                                    if (allFaxinfoList.get(position).getFaxid() != null && !"".equals(allFaxinfoList.get(position).getFaxid()) && !"0".equals(allFaxinfoList.get(position).getFaxid())) {
                                        // Receipt path is rootpath + faxid + "_" + tittle + number
                                        // + ".jpg". For example, id 123, tittle 44 and number
                                        // 2071234567 give 123_442071234567.jpg. The delete path
                                        // uses the same naming.
                                        File fileImage = new File(rootpath_faxreceipt + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".jpg");
                                        if (fileImage.exists()) {
                                            // Sets the ShowImage_Activity preference to 2 and
                                            // commits it before starting that activity, so the
                                            // value is in place when it starts.
                                            editor.putInt("ShowImage_Activity", 2);
                                            editor.commit();
                                            Intent intent = new Intent(Activity_FaxMain.this, ShowImage_Activity.class);
                                            intent.putExtra("IMAGEPATH", fileImage.getPath());
                                            startActivity(intent);
                                        } else {

                                            if (Utils.isConnectedInternet(activity_Main)) {
                                                // The progress dialog opened here is closed by
                                                // handler codes 100 to 103. The worker posts one of
                                                // them on each path through its try/catch.
                                                showProgressDialog("", activity_Main.getResources().getString(R.string.processin) + "...");
                                                final FaxInfoDao faxInfoItem = allFaxinfoList.get(position);
                                                // The API call is blocking network I/O, so it runs
                                                // on a plain thread. Dialog and toast updates come
                                                // back to the UI thread only through handler
                                                // messages.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Integer.valueOf throws NumberFormatException for a
                                                            // non-numeric id. That lands in the generic catch
                                                            // and is shown through code 103.
                                                            Fax fax1 = HttpUtils.phaxioInfo().fax.retrieve(Integer.valueOf(faxInfoItem.getFaxid()));
                                                            FaxReceiptDao faxReceiptDao = new FaxReceiptDao();
                                                            faxReceiptDao.setFaxID(faxInfoItem.getFaxid());
                                                            faxReceiptDao.setCompletedTimer(Utils.dateToString_faxreceipt(fax1.completedAt));
                                                            // Unlike createFaxReceipt, the error text comes from
                                                            // the stored record, and an empty string replaces
                                                            // null.
                                                            if (faxInfoItem.getErrormessage() != null) {
                                                                faxReceiptDao.setFaxErrorMsg(faxInfoItem.getErrormessage());
                                                            } else {
                                                                faxReceiptDao.setFaxErrorMsg("");
                                                            }

                                                            faxReceiptDao.setFaxnumber(faxInfoItem.getTittle() + faxInfoItem.getNumber());
                                                            // The singular label is used for 0 or 1 page, the
                                                            // plural from 2 pages up.
                                                            if (fax1.pageCount <= 1) {
                                                                faxReceiptDao.setFaxPages(fax1.pageCount + " " + context.getResources().getString(R.string.page));
                                                            } else {
                                                                faxReceiptDao.setFaxPages(fax1.pageCount + " " + context.getResources().getString(R.string.pages));
                                                            }

                                                            // Only statuses 2 and 4 reach here, because the
                                                            // receipt item exists only for them. A failed fax
                                                            // shows a cost of 0 credits; a successful one shows
                                                            // its stored cost.
                                                            if (faxInfoItem.getStatus() == 2) {
                                                                faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.failed));
                                                                faxReceiptDao.setFaxCost("0" + " " + context.getResources().getString(R.string.credits));
                                                            } else if (faxInfoItem.getStatus() == 4) {
                                                                faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.successful));
                                                                faxReceiptDao.setFaxCost(faxInfoItem.getCost() + " " + context.getResources().getString(R.string.credits));
                                                            }

                                                            faxReceiptDao.setRequestTimer(Utils.dateToString_faxreceipt(fax1.createdAt));
                                                            // Duration in whole seconds. For example, created at
                                                            // 1000000 ms and completed at 1095400 ms gives 95400
                                                            // / 1000 = 95 seconds; integer division drops the
                                                            // remaining 400 ms.
                                                            long selectFaxfile_time = (fax1.completedAt.getTime() - fax1.createdAt.getTime()) / 1000;
                                                            faxReceiptDao.setDurationTime(Utils.getTotalTime(selectFaxfile_time, context));
                                                            // Renders the receipt image under
                                                            // rootpath_faxreceipt and passes through
                                                            // setting_showfaxreceipt_bysimplefax (default true).
                                                            // A null or empty returned path is reported as code
                                                            // 101.
                                                            String iamgepath = Utils.initFaxReceiptImage(faxReceiptDao, activity_Main, preferences.getBoolean("setting_showfaxreceipt_bysimplefax", true), rootpath_faxreceipt);
                                                            if (null != iamgepath && !"".equals(iamgepath)) {
                                                                editor.putInt("ShowImage_Activity", 2);
                                                                editor.commit();
                                                                // The viewer is started from this worker thread;
                                                                // code 100 then only closes the progress dialog.
                                                                Intent intent = new Intent(Activity_FaxMain.this, ShowImage_Activity.class);
                                                                intent.putExtra("IMAGEPATH", iamgepath);
                                                                startActivity(intent);
                                                                Message message11 = new Message();
                                                                message11.what = 100;
                                                                handler.sendMessage(message11);
                                                            } else {
                                                                Message message11 = new Message();
                                                                message11.what = 101;
                                                                handler.sendMessage(message11);
                                                            }
                                                        } catch (ApiConnectionException e) {
                                                            e.printStackTrace();
                                                            Message message11 = new Message();
                                                            message11.what = 102;
                                                            handler.sendMessage(message11);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Message message11 = new Message();
                                                            message11.what = 103;
                                                            message11.obj = e.getMessage();
                                                            handler.sendMessage(message11);
                                                        }
                                                    }
                                                }).start();

                                            } else {
                                                Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    } else {
                                        Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.loadingfaxreceiptfailed), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return true;
            }
        });
        // A tap opens the send screen with the row as the POSITION extra, so the row is cast to
        // Serializable. The folder_uuid preference is reset to 0 first. Rows still in status 1 are
        // blocked with the same toast as on long press.
        faxhistory_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                if (allFaxinfoList.get(position).getStatus() == 1) {
                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.sendingpleaselater), Toast.LENGTH_SHORT).show();
                } else {
                    editor.putInt("folder_uuid", 0);
                    editor.commit();
                    Intent intent = new Intent(activity_Main, Activity_Sendto.class);
                    intent.putExtra("POSITION", (Serializable) allFaxinfoList.get(position));
                    startActivity(intent);
                }


            }
        });

        // An account whose enable flag was mirrored as 2 by the onResume listener is shown an
        // interstitial ad when this screen is created.
        if (preferences.getInt("currnetuser_isable", 1) == 2) {
            AdsUtils.showInterstitial(activity_Main, 5);
        }
    }

    /**
     * 分享
     */
    private void shareFile(int position, int type) {
        // Collects a URI for every non-empty file of the fax at position and, for type 0 only,
        // opens a share chooser for them as PDFs. Any other type collects the URIs and does
        // nothing more.
        ArrayList imageUris = new ArrayList();
        FaxInfoDao faxInfoDao = allFaxinfoList.get(position);
        if (null != faxInfoDao.getPath()) {
            // Several files of one fax are kept in one path string joined by '*'. The regex [*]
            // splits on the literal asterisk, because a bare * is not a valid pattern.
            String[] faxpath = faxInfoDao.getPath().split("[*]");
            if (faxpath.length > 0) {
                for (int j = 0; j < faxpath.length; j++) {
                    File file = new File(faxpath[j]);
                    // File.length() returns 0 for missing files as well as empty ones, so both
                    // kinds are skipped.
                    if (file.length() > 0) {
                        if (Build.VERSION.SDK_INT >= 24) {// Android 7.0 and above need a content URI
                            // The authority packageName + ".fileprovider" must match a declared
                            // FileProvider, or getUriForFile throws IllegalArgumentException.
                            Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file);
                            imageUris.add(uri);
                        } else {
                            Uri uri = Uri.fromFile(file);
                            imageUris.add(uri);
                        }
                    }
                }
                if (type == 0) {
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
                    share_intent.setType("application/pdf");//设置分享内容的类型
                    share_intent.putExtra(Intent.EXTRA_SUBJECT, "Fax_file");//添加分享内容标题
                    // If every file was skipped, the chooser still opens, with an empty stream
                    // list.
                    share_intent.putExtra(Intent.EXTRA_STREAM, imageUris);
                    share_intent = Intent.createChooser(share_intent, "Share");
                    startActivity(share_intent);
                }
            }
        }
    }

    // delete one fax entry together with its receipt files
    private void deleteFileorDocument(Activity activity, String text, final int position) {
        // Nothing is deleted until OK is pressed. The position captured when the dialog opened is
        // used as-is in the callback.
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // A coverpageID of 0 means no cover page. Otherwise every cover page whose
                        // uuid matches is deleted from the database, not only the first one.
                        if (allFaxinfoList.get(position).getCoverpageID() != 0) {
                            for (int i = 0; i < allCoverPageList.size(); i++) {
                                if (allCoverPageList.get(i).getUuid() == allFaxinfoList.get(position).getCoverpageID()) {
                                    mapp.getDateBaseUtil_fax().deleteCoverPageData(allCoverPageList.get(i));
                                }
                            }
                        }

                        // The receipt JPG and PDF use the same naming as the long-press receipt
                        // lookup; files that do not exist are skipped.
                        File filejpg = new File(rootpath_faxreceipt + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".jpg");
                        if (filejpg.exists()) {
                            filejpg.delete();
                        }
                        File filepdf = new File(rootpath_faxreceipt + allFaxinfoList.get(position).getFaxid() + "_" + allFaxinfoList.get(position).getTittle() + allFaxinfoList.get(position).getNumber() + ".pdf");
                        if (filepdf.exists()) {
                            filepdf.delete();
                        }

                        // The database and cache delete comes first, then the row is removed from
                        // the list the adapter holds, and notifyDataSetChanged must follow that
                        // removal so the list view matches its data.
                        mapp.getDateBaseUtil_fax().deleteFaxInfoData(allFaxinfoList.get(position), mCache);
                        allFaxinfoList.remove(position);
                        faxInfoadapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        })
                .create().show();
    }

    // delete a folder together with all faxes in it
    private void deleteAllFolderDocument(Activity activity, String text, final int position) {
        // Deletes a folder row: every fax returned for the folder's uuid, each fax's matching
        // cover pages, then the folder record and the row.
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<FaxInfoDao> folderdaolist = new ArrayList<>();
                        // Queries with the row's uuid, which initlist copied from the FolderDao
                        // when it built the row.
                        folderdaolist.addAll(mapp.getDateBaseUtil_fax().getAllFaxInfoData(allFaxinfoList.get(position).getUuid()));
                        for (int j = 0; j < folderdaolist.size(); j++) {
                            if (folderdaolist.get(j).getCoverpageID() != 0) {
                                for (int i = 0; i < allCoverPageList.size(); i++) {
                                    if (allCoverPageList.get(i).getUuid() == folderdaolist.get(j).getCoverpageID()) {
                                        mapp.getDateBaseUtil_fax().deleteCoverPageData(allCoverPageList.get(i));
                                    }
                                }
                            }
                            mapp.getDateBaseUtil_fax().deleteFaxInfoData(folderdaolist.get(j), mCache);
                        }
                        // deleteFolderData receives a fresh FolderDao that carries only the uuid
                        // taken from the row.
                        FolderDao folderDao = new FolderDao();
                        folderDao.setUuid(allFaxinfoList.get(position).getUuid());
                        mapp.getDateBaseUtil_fax().deleteFolderData(folderDao);

                        allFaxinfoList.remove(position);
                        faxInfoadapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        })
                .create().show();

    }

    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };
    /**
     * OpenCV loader callback. onResume calls it directly with SUCCESS after a successful
     * initDebug, and it runs only the base-class handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            super.onManagerConnected(status);
        }
    };

    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Callable from worker threads, because the toast is posted through runOnUiThread; it uses the
     * application context.
     */
    public void showToast(final String info) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rows shown by the list: top-level faxes (folder ID null or 0) sorted newest first, plus one
     * synthesized row per folder. The adapter holds this same list, so the code changes it in
     * place (clear, add, remove, set) and then notifies the adapter.
     */
    private ArrayList<FaxInfoDao> allFaxinfoList = new ArrayList<FaxInfoDao>();
    /**
     * Scratch list used only by handler code 33 to read the current database state of a failed
     * fax.
     */
    private ArrayList<FaxInfoDao> allFaxinfoList1 = new ArrayList<FaxInfoDao>();
    /**
     * Every fax, including those inside folders, reloaded by initlist; getFaxFileCount counts
     * folder contents from it.
     */
    private ArrayList<FaxInfoDao> allFaxinfoList2 = new ArrayList<FaxInfoDao>();
    /**
     * Sender cover pages, used to find the cover pages to delete along with a fax.
     */
    private ArrayList<CoverPageDao> allCoverPageList = new ArrayList<CoverPageDao>();

    @Override
    protected void onResume() {
        super.onResume();
        // addfaxpage is reset to false each time this screen returns to the foreground.
        editor.putBoolean("addfaxpage", false);
        editor.commit();
        // In the foreground again, so poll results show in-app dialogs only, not system
        // notifications.
        isRunNotifacition = false;
        if (FireBaseUtils.getCuurentUser() != null) {
            // Each listener below is keyed by the signed-in user's uuid and copies one account
            // value into preferences. onDataChange fires with the current value and again on each
            // change, and null values are ignored, so the preference keeps its previous value.
            firebaseListeners.add(FireBaseUtils.getUser_user_isfirstcheckin_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    if (dataSnapshot.getValue(Integer.class) != null) {
                        int value = dataSnapshot.getValue(Integer.class);
                        editor.putInt("isfirst_checkin", value);
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });

            // Credits are shown (handler code 5 sets the label) and cached as currnetCredits_page,
            // which onResume, initlist and the refund in code 33 read.
            firebaseListeners.add(FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    if (dataSnapshot.getValue(Integer.class) != null) {
                        int value = dataSnapshot.getValue(Integer.class);
                        Message message1 = new Message();
                        message1.what = 5;
                        message1.obj = value;
                        handler.sendMessage(message1);
                        Log.i("TAGGG", "value===========" + value);
                        editor.putInt("currnetCredits_page", value);
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.i("TAG", "Failed to read value.", error.toException());

                }
            });

            // The enable flag is mirrored into currnetuser_isable, where 2 triggers the
            // interstitial in onCreate. A value of 1 also clears SDcard_download_text_isexis and
            // calls Utils.delete_SDcard_download_text_isexis.
            firebaseListeners.add(FireBaseUtils.getUser_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    if (dataSnapshot.getValue(Integer.class) != null) {
                        int value = dataSnapshot.getValue(Integer.class);
                        editor.putInt("currnetuser_isable", value);
                        editor.commit();
                        if (value == 1) {
                            editor.putBoolean("SDcard_download_text_isexis", false);
                            editor.commit();
                            Utils.delete_SDcard_download_text_isexis(activity_Main, mapp, preferences);
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.i("TAG", "Failed to read value.", error.toException());

                }
            });

            // Mirrors the free-credits flag, the same key that writeSDcardFile sets to 1.
            firebaseListeners.add(FireBaseUtils.getUser_user_get_free_creits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    if (dataSnapshot.getValue(Integer.class) != null) {
                        int value = dataSnapshot.getValue(Integer.class);
                        editor.putInt("user_get_free_creits", value);
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.i("TAG", "Failed to read value.", error.toException());

                }
            });

            // The check-in date is stored as the string Firebase holds, under currentDate.
            firebaseListeners.add(FireBaseUtils.getUser_current_checkin_Date_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    if (dataSnapshot.getValue(String.class) != null) {
                        String value = dataSnapshot.getValue(String.class);
                        editor.putString("currentDate", value);
                        editor.commit();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.i("TAG", "Failed to read value.", error.toException());

                }
            });
        }


        // initDebug loads the OpenCV native library packaged with the app. On success the callback
        // is run by hand with SUCCESS instead of waiting for a manager connection.
        if (OpenCVLoader.initDebug()) {
            // Pre-load and initialize OpenCV
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        // Shows the cached credit count right away; the credits listener replaces it once Firebase
        // answers.
        main_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " ");

        // One-time upload. If the new_user_3.0 flag is unset and local credits are positive, the
        // local count is written to Firebase for a signed-in user, and the flag is set either way.
        // With no user signed in, the upload is therefore not retried on later resumes.
        if (!preferences.getBoolean("new_user_3.0", false) && preferences.getInt("currnetCredits_page", 0) > 0) {
            if (FireBaseUtils.getCuurentUser() != null) {
                FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getInt("currnetCredits_page", 0));
            }
            editor.putBoolean("new_user_3.0", true);
            editor.commit();
        }

        // Reloads the list through initlist on every resume.
        writeSDcardFile();
    }

    /**
     * Rebuilds the list, then, if Utils.get_SDcard returns true, records the free-credits offer
     * locally (is_show_free15_credits true, user_get_free_creits 1) and writes 1 to Firebase for a
     * signed-in user.
     */
    private void writeSDcardFile() {
        initlist();
        if (Utils.get_SDcard(mActivity, mapp, preferences)) {
            editor.putBoolean("is_show_free15_credits", true);
            editor.putInt("user_get_free_creits", 1);
            editor.commit();
            if (FireBaseUtils.getCuurentUser() != null) {
                FireBaseUtils.getUser_user_get_free_creits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(1);
            }
        }
    }

    /**
     * Rebuilds the display list from the database, updates the empty hint, stores the count of
     * faxes still sending and, when online, starts polling if any fax is in status 1 and no poll
     * chain is active.
     */
    public void initlist() {
        allFaxinfoList.clear();
        allFaxinfoList2.clear();
        // Two database reads: one becomes the display list, and the other keeps folder members for
        // counting.
        allFaxinfoList.addAll(mapp.getDateBaseUtil_fax().getAllFaxInfoData());
        allFaxinfoList2.addAll(mapp.getDateBaseUtil_fax().getAllFaxInfoData());
        // Walks backward so removing index j does not shift entries that are still to be visited.
        // Faxes with a non-zero folder ID appear only inside their folder.
        for (int j = allFaxinfoList.size() - 1; j >= 0; j--) {
            if (allFaxinfoList.get(j).getFolderID() != null && allFaxinfoList.get(j).getFolderID() != 0) {
                allFaxinfoList.remove(j);
            }
        }

        allCoverPageList.clear();
        allCoverPageList.addAll(mapp.getDateBaseUtil_fax().getAllSenderCoverPage());
        folderList.clear();
        folderList.addAll(mapp.getDateBaseUtil_fax().getAllFolderDataList());
        // Sorting happens before folder rows are added, so folder rows take no part in the date
        // order.
        sortDate(allFaxinfoList);
        // Folders are walked from last to first. With setting_mainpagesort on (default), each row
        // is inserted at index 0, so folders [A, B, C] end up at the top as A, B, C. With it off,
        // they are appended after the faxes as C, B, A.
        for (int i = folderList.size() - 1; i >= 0; i--) {
            FaxInfoDao faxInfoDao = new FaxInfoDao();
            faxInfoDao.setUuid(folderList.get(i).getUuid());
            // "2" marks a folder row. Fax rows carry null or "1", which the sending count and the
            // poll loop check.
            faxInfoDao.setFax_item_OR_folder_item("2");
            faxInfoDao.setRecipient(folderList.get(i).getName());
            faxInfoDao.setDate(folderList.get(i).getCredteDate());
            // A folder row's pages field holds the number of faxes in that folder.
            faxInfoDao.setPages(getFaxFileCount(folderList.get(i).getUuid()));
            if (preferences.getBoolean("setting_mainpagesort", true)) {
                allFaxinfoList.add(0, faxInfoDao);
            } else {
                allFaxinfoList.add(faxInfoDao);
            }
        }

        // The adapter is created once and keeps a reference to allFaxinfoList; later calls only
        // notify it.
        if (faxInfoadapter == null) {
            faxInfoadapter = new faxInfoAdapter(this, allFaxinfoList, faxhistory_listview, mapp, mCache);
            faxhistory_listview.setAdapter(faxInfoadapter);
        } else {
            faxInfoadapter.notifyDataSetChanged();
        }

        // The empty hint shows only when there are no rows, no folders and fewer than 10 cached
        // credits. With 10 or more credits, the empty list view stays visible.
        if (allFaxinfoList.size() <= 0 && folderList.size() <= 0 && preferences.getInt("currnetCredits_page", 0) < 10) {
            textview_nodocument.setVisibility(View.VISIBLE);
            faxhistory_listview.setVisibility(View.GONE);
        } else {
            textview_nodocument.setVisibility(View.GONE);
            faxhistory_listview.setVisibility(View.VISIBLE);
        }

        // Counts fax rows (not folder rows) in status 1. The count is stored as sendingfax_count,
        // and any non-zero count allows polling below.
        int sendingfaxcount = 0;
        boolean issendingfax = false;
        for (int j = 0; j < allFaxinfoList.size(); j++) {
            if (allFaxinfoList.get(j).getFax_item_OR_folder_item() == null || "1".equals(allFaxinfoList.get(j).getFax_item_OR_folder_item())) {
                if (allFaxinfoList.get(j).getStatus() == 1) {
                    sendingfaxcount++;
                    if (!issendingfax) {
                        issendingfax = true;
                    }
                }
            }
        }
        editor.putInt("sendingfax_count", sendingfaxcount);
        editor.commit();

        if (Utils.isConnectedInternet(activity_Main)) {
            // isClose is true while a poll pass runs or its follow-up message is queued, so a
            // resume during polling does not start a second poll chain.
            if (!isClose && issendingfax) {
                // getIsSend_success works as a one-shot flag on the application: it is cleared
                // here, so code 4 shows the sent-to-server dialog once.
                if (mapp.getIsSend_success()) {
                    mapp.setIsSend_success(false);
                    Message message1 = new Message();
                    message1.what = 4;
                    handler.sendMessage(message1);
                }

                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        } else {
            Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts faxes in allFaxinfoList2 whose folder ID equals folderID. Null folder IDs are skipped
     * before unboxing, which would otherwise throw NullPointerException. Example: folder IDs [3,
     * null, 3, 5] with folderID 3 give 2.
     */
    private int getFaxFileCount(int folderID) {
        int count = 0;
        for (int i = 0; i < allFaxinfoList2.size(); i++) {
            if (allFaxinfoList2.get(i).getFolderID() != null) {
                if (folderID == allFaxinfoList2.get(i).getFolderID()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The one success dialog showresult1 keeps track of; it is static, so a later call can dismiss
     * the previous one before showing a new one.
     */
    private static Dialog warnDialog11;

    /**
     * Shows a titled OK dialog for a fax that finished successfully (handler code 1). A previous
     * dialog of this kind is dismissed first unless the activity is finishing. Exceptions from
     * that dismiss are ignored, and the reference is cleared in finally, so the new dialog always
     * replaces it.
     */
    private void showresult1(Activity context, String title, String info) {
        warnDialog = new AlertDialog.Builder(context);
        warnDialog.setTitle(title).setMessage(info).setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        try {
            if (warnDialog11 != null && warnDialog11.isShowing()) {
                if (!context.isFinishing()) {
                    warnDialog11.dismiss();
                }
            }
        } catch (Exception e) {
        } finally {
            // 最后将dialog实例设为null
            warnDialog11 = null;
        }
        warnDialog11 = warnDialog.create();
        // The dialog can be closed only with its OK button, not by touching outside it.
        warnDialog11.setCanceledOnTouchOutside(false);
        // The dialog is not shown while the activity is finishing, because its window may no
        // longer be valid.
        if (!context.isFinishing()) {
            warnDialog11.show();

        }
    }


    /**
     * True from the start of a poll pass until the handler consumes its follow-up message (code 0
     * or 2). initlist reads it before starting a poll.
     */
    private boolean isClose = false;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages are handled there. Codes: 0 starts a poll pass, 1 and 3 show result dialogs, 2
     * reloads, 4 shows the sent notice, 5 sets the credits label, 11 and 33 record success and
     * failure, and 100 to 103 and 1000 to 1002 give progress and error feedback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isClose = false;
                    // The poll works on a shallow copy, so UI-thread changes to allFaxinfoList do
                    // not change the list the worker iterates, while the row objects themselves
                    // stay shared.
                    pollFaxinfoList = new ArrayList<FaxInfoDao>(allFaxinfoList);
                    new Thread(run).start();
                    break;
                case 1:
                    showresult1(activity_Main, activity_Main.getResources().getString(R.string.successful), (String) msg.obj + "\n" + activity_Main.getResources().getString(R.string.faxreceptionissuccessful));
                    break;
                case 2:
                    isClose = false;
                    // Reload after a fax finished. initlist starts a new poll pass only if some
                    // fax is still in status 1.
                    initlist();
                    break;
                case 3:
                    Utils.showresult(activity_Main, activity_Main.getResources().getString(R.string.failed), (String) msg.obj, 2);
                    break;
                case 4:
                    if (!activity_Main.isFinishing()) {
                        Utils.showresult(activity_Main, "", activity_Main.getResources().getString(R.string.thefaxwassenttotheserver), 2);
                    }

                    break;
                case 5:
                    // obj is the boxed Integer sent by the credits listener.
                    main_credits_textview.setText(((int) msg.obj) + " ");
                    break;
                case 11:
                    // Marks the fax successful. The shared row object is updated, written back by
                    // index when indexOf (which uses equals) finds it, and saved to the database.
                    FaxInfoDao faxInfoDao1 = (FaxInfoDao) msg.obj;
                    faxInfoDao1.setStatus(4);
                    faxInfoDao1.setErrormessage(null);
                    if (allFaxinfoList.indexOf(faxInfoDao1) >= 0) {
                        allFaxinfoList.set(allFaxinfoList.indexOf(faxInfoDao1), faxInfoDao1);
                    }
                    mapp.getDateBaseUtil_fax().updateFaxInfoData(faxInfoDao1);
                    if (null != faxInfoadapter) {
                        faxInfoadapter.notifyDataSetChanged();
                    }
                    break;
                case 33:
                    FaxInfoDao faxInfoDao = (FaxInfoDao) msg.obj;
                    // Failure path with refund. Before changing anything, it reloads all faxes
                    // from the database and checks whether this uuid is already stored with status
                    // 2. If so, the fax was already recorded as failed and no credits are returned
                    // again.
                    int position = allFaxinfoList.indexOf(faxInfoDao);
                    allFaxinfoList1.clear();
                    allFaxinfoList1.addAll(mapp.getDateBaseUtil_fax().getAllFaxInfoData());
                    boolean issent_success = false;
                    for (int j = 0; j < allFaxinfoList1.size(); j++) {
                        if (Objects.equals(faxInfoDao.getUuid(), allFaxinfoList1.get(j).getUuid())) {
                            if (allFaxinfoList1.get(j).getStatus() == 2) {
                                issent_success = true;
                            }
                        }
                    }

                    faxInfoDao.setStatus(2);
                    // The error text travels in the message's data bundle under error_message, not
                    // in obj.
                    faxInfoDao.setErrormessage(msg.getData().getString("error_message"));
                    if (position >= 0) {
                        allFaxinfoList.set(position, faxInfoDao);
                    }
                    mapp.getDateBaseUtil_fax().updateFaxInfoData(faxInfoDao);
                    if (null != faxInfoadapter) {
                        faxInfoadapter.notifyDataSetChanged();
                    }

                    if (!issent_success) {
                        // When the cost exceeds 15 credits per page or 750 in total, the account's
                        // enable flag in Firebase is set to 2. For example, 3 pages allow 45: a
                        // cost of 60 sets the flag, a cost of 40 does not. The refund below
                        // happens in both cases.
                        if (faxInfoDao.getCost() > faxInfoDao.getPages() * 15 || faxInfoDao.getCost() > (50 * 15)) {
                            FireBaseUtils.getUser_enable_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(2);
                        }
                        // Adds the cost back to the cached credits, e.g. 100 + 40 = 140. It then
                        // writes a rebate entry and the new total to Firebase, updates the label
                        // and uploads a history entry of type 8 with the same total.
                        editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0) + faxInfoDao.getCost());
                        editor.commit();
                        FireBaseUtils.getUser_Rebate_history_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(Utils.getstring1() + " Rebate " + "====" + faxInfoDao.getCost());
                        FireBaseUtils.getUserCredits_DatabaseReference().child(FireBaseUtils.getCuurentUserUUID()).setValue(preferences.getInt("currnetCredits_page", 0));
                        main_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " ");
                        Utils.uploadHistory(8, faxInfoDao.getCost(), preferences.getInt("currnetCredits_page", 0), null, faxInfoDao.getFaxid() + "");
                    }
                    break;
                // Codes 100 to 103 end the receipt lookup, and 100 also ends a poll pass that hit
                // an exception. Each one closes the progress dialog; 101 to 103 add a toast.
                case 100:
                    hideProgressDialog();
                    break;
                case 101:
                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.loadingfaxreceiptfailed), Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    break;
                case 102:
                    hideProgressDialog();
                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.currentnetworkerror), Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    hideProgressDialog();
                    Toast.makeText(activity_Main, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // 1001 closes the progress dialog and opens the send screen, 1002 shows it with
                // the text in obj appended, and 1000 closes it with a data-error toast.
                case 1001:
                    hideProgressDialog();
                    startActivity(new Intent(activity_Main, Activity_Sendto.class));
                    break;
                case 1002:
                    showProgressDialog("", activity_Main.getResources().getString(R.string.processin) + "...(" + (String) msg.obj + ")");
                    break;
                case 1000:
                    hideProgressDialog();
                    Toast.makeText(activity_Main, activity_Main.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                    break;
            }
            // Passed on to the base Handler after the switch, which does nothing for these codes.
            super.handleMessage(msg);
        }

    };

    /**
     * Last failure text built by the poll thread. Each failure message also carries its own copy
     * in the data bundle, and the handler reads that copy.
     */
    private String error_message = "";
    /**
     * Snapshot set by handler code 0 for the next poll pass.
     */
    private ArrayList<FaxInfoDao> pollFaxinfoList = new ArrayList<FaxInfoDao>();
    /**
     * One poll pass. For each fax row in status 1, it retrieves the fax from the Phaxio API.
     * "success" posts codes 11 and 1; "failure" posts 33 and 3; any other status leaves the fax
     * for a later pass. A finished fax also gets a receipt image built, and may raise a
     * notification.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            if (!isClose) {
                // Marks a pass as running; the flag stays true until the handler consumes this
                // pass's follow-up message.
                isClose = true;
                final ArrayList<FaxInfoDao> faxList = pollFaxinfoList;
                boolean issuccess = false;
                for (int i = 0; i < faxList.size(); i++) {
                    try {
                        if (faxList.get(i).getFax_item_OR_folder_item() == null || "1".equals(faxList.get(i).getFax_item_OR_folder_item())) {
                            if (faxList.get(i).getStatus() == 1) {
                                final Fax fax = HttpUtils.phaxioInfo().fax.retrieve(Integer.valueOf(faxList.get(i).getFaxid()));
                                if (fax.status.equals("success")) {
                                    issuccess = true;
                                    error_message = null;
                                    Message message = new Message();
                                    message.what = 11;
                                    message.obj = faxList.get(i);
                                    handler.sendMessage(message);

                                    Message message1 = new Message();
                                    message1.what = 1;
                                    message1.obj = "+" + faxList.get(i).getTittle() + " " + faxList.get(i).getNumber() + "\n" + faxList.get(i).getRecipient();
                                    handler.sendMessage(message1);
                                    // Success counter kept in preferences, incremented once per
                                    // fax seen finishing in a pass.
                                    editor.putInt("sendfax_successful_times", preferences.getInt("sendfax_successful_times", 0) + 1);
                                    editor.commit();
                                    // System notifications appear only while paused
                                    // (isRunNotifacition), with setting_notifications on (default
                                    // true), and when no EQUIPMENT_TOKEN is stored.
                                    if (preferences.getBoolean("setting_notifications", true) && isRunNotifacition) {
                                        if (SPStaticUtils.getString("EQUIPMENT_TOKEN") == null || "".equals(SPStaticUtils.getString("EQUIPMENT_TOKEN"))) {
                                            pendingIntentButton(activity_Main.getResources().getString(R.string.successful), faxList.get(i).getRecipient() + "  +" + faxList.get(i).getTittle() + " " + faxList.get(i).getNumber());
                                        }
                                    }

                                    createFaxReceipt(fax, faxList.get(i), 4, "");

                                } else if (fax.status.equals("failure")) {
                                    issuccess = true;
                                    // The error text is built from the first recipient only, as
                                    // errorType + " :  " + errorMessage.
                                    error_message = fax.recipients.get(0).errorType + " :  " + fax.recipients.get(0).errorMessage;
                                    Message message = new Message();
                                    message.what = 33;
                                    message.obj = faxList.get(i);
                                    message.getData().putString("error_message", error_message);
                                    handler.sendMessage(message);

                                    Message message2 = new Message();
                                    message2.what = 3;
                                    message2.obj = "+" + faxList.get(i).getTittle() + " " + faxList.get(i).getNumber() + "\n" + faxList.get(i).getRecipient() + "\n\n" + error_message;
                                    handler.sendMessage(message2);
                                    if (preferences.getBoolean("setting_notifications", true) && isRunNotifacition) {
                                        if (SPStaticUtils.getString("EQUIPMENT_TOKEN") == null || "".equals(SPStaticUtils.getString("EQUIPMENT_TOKEN"))) {
                                            pendingIntentButton(activity_Main.getResources().getString(R.string.failed) + "  +" + faxList.get(i).getTittle() + " " + faxList.get(i).getNumber(), error_message);
                                        }
                                    }

                                    createFaxReceipt(fax, faxList.get(i), 2, error_message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message3 = new Message();
                        message3.what = 100;
                        handler.sendMessage(message3);
                        // stop polling the remaining faxes after an error
                        break;
                    }
                }
                // If any fax finished, the list reloads after 2 seconds, and initlist restarts
                // polling if needed. Otherwise the handler starts another pass after 5 seconds.
                // Either message clears isClose when handled.
                if (issuccess) {
                    Message message1 = new Message();
                    message1.what = 2;
                    handler.sendMessageDelayed(message1, 2000);
                } else {
                    /* 延时执行 */
                    Message msg2 = new Message();
                    msg2.what = 0;
                    handler.sendMessageDelayed(msg2, 5000);
                }
            }
        }
    };

    /**
     * Builds receipt data for a fax that finished during polling and renders the image. Type 2
     * means failed (cost 0 credits) and type 4 successful (stored cost); any other type leaves
     * status and cost unset. It runs on the poll thread and ignores the returned image path.
     */
    private void createFaxReceipt(Fax fax1, FaxInfoDao faxInfoDao, int type, String errormessage) {
        FaxReceiptDao faxReceiptDao = new FaxReceiptDao();
        faxReceiptDao.setFaxID(faxInfoDao.getFaxid());
        faxReceiptDao.setCompletedTimer(Utils.dateToString_faxreceipt(fax1.completedAt));
        faxReceiptDao.setFaxErrorMsg(errormessage);
        faxReceiptDao.setFaxnumber(faxInfoDao.getTittle() + faxInfoDao.getNumber());
        if (fax1.pageCount <= 1) {
            faxReceiptDao.setFaxPages(fax1.pageCount + " " + context.getResources().getString(R.string.page));
        } else {
            faxReceiptDao.setFaxPages(fax1.pageCount + " " + context.getResources().getString(R.string.pages));
        }

        if (type == 2) {
            faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.failed));
            faxReceiptDao.setFaxCost("0" + " " + context.getResources().getString(R.string.credits));
        } else if (type == 4) {
            faxReceiptDao.setFaxStatus(context.getResources().getString(R.string.successful));
            faxReceiptDao.setFaxCost(faxInfoDao.getCost() + " " + context.getResources().getString(R.string.credits));
        }

        faxReceiptDao.setRequestTimer(Utils.dateToString_faxreceipt(fax1.createdAt));
        long selectFaxfile_time = (fax1.completedAt.getTime() - fax1.createdAt.getTime()) / 1000;
        faxReceiptDao.setDurationTime(Utils.getTotalTime(selectFaxfile_time, context));
        Utils.initFaxReceiptImage(faxReceiptDao, activity_Main, preferences.getBoolean("setting_showfaxreceipt_bysimplefax", true), rootpath_faxreceipt);
    }

    /**
     * Sorts newest first: the comparator compares dt2 with dt1, so a date parsed to 2000 ms sorts
     * before one parsed to 1000 ms. Both dates are parsed with Utils.getStringToDate_new231 on
     * every comparison.
     */
    private void sortDate(ArrayList<FaxInfoDao> list) {
        Collections.sort(list, new Comparator<FaxInfoDao>() {
            @Override
            public int compare(FaxInfoDao o1, FaxInfoDao o2) {
                long dt1 = Utils.getStringToDate_new231(o1.getDate()).getTime();
                long dt2 = Utils.getStringToDate_new231(o2.getDate()).getTime();
                return new Long(dt2).compareTo(new Long(dt1));
            }
        });
    }

    /**
     * Switches poll results to notifications and detaches every Firebase listener. Polling itself
     * keeps going through the handler's queued messages.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRunNotifacition = true;
        firebaseListeners.removeAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Incremented after each notification. It serves as both the PendingIntent request code and
     * the notification id, so each notification gets its own id and does not replace the previous
     * one.
     */
    private int requestCode = 0;

    /**
     * Posts a notification titled content with text summarytext that reopens this activity when
     * tapped and is removed on tap (auto-cancel).
     */
    public void pendingIntentButton(String content, String summarytext) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, Activity_FaxMain.class);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android releases.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Built for the channel id passed here; on releases with notification channels, a channel
        // with that id must exist for the notification to appear.
        Notification n = new NotificationCompat.Builder(this, "SimpleScannerpro")
                .setTicker(getResources().getString(R.string.app_name))
                .setContentTitle(content)
                .setContentText(summarytext)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.fax_notifaction_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setDefaults(Notification.DEFAULT_ALL).build();
        notificationManager.notify(requestCode, n);
        requestCode++;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the dialog (indeterminate, not cancelable) if none exists; otherwise it updates the
     * title and message if the dialog is showing. show() is called in both cases, so a repeated
     * call just refreshes the text.
     */
    private void showProgressDialog(String str, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity_Main, str, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(str);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Dismisses only when the dialog is showing and the activity is not finishing, but always
     * drops the reference, so the next showProgressDialog creates a new dialog.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!activity_Main.isFinishing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }
}
