/*
 * Lets the user review and adjust the four crop corners of each page in a batch of scanned images
 * before processing. onCreate takes the entry list from the application object, drops added pages,
 * and keeps two lists holding the same entry objects: a working list shown in the ViewPager and a
 * snapshot used as the baseline for change detection. getCropImage then decodes each page on a
 * thread pool, builds a CropImageView3 with screen-scaled corners and stores it on its entry;
 * workers report progress to the UI thread through handler messages. On save or back, entries
 * whose corners differ from the baseline get process state 2, and the working list is handed back
 * to the application object before the activity finishes.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.obrevio.tools.tool;
import com.garleDex.DatebaseUtil;
import com.renreria.ActivityUtils.Counter_Atomiclong;
import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.ActivityUtils.Dip2px_px2dip_Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.db.MyDbHelper;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.views.CropImageView3;
import com.studio.topscanner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_Morecrop extends BaseActivity {
    private Context context;
    private Bitmap pageImage;
    private File cacheLocation;
    private ImageView more_crop_left_imageview;
    private ImageView more_crop_right_imageview;
    private boolean intent_mu_pdf = false;
    private ImageView more_crop_photo_back;
    private TextView more_crop_pages_textview;
    private MoreProcessViewPager moreviewpager;
    /**
     * Working list backing the pager adapter. Pages are removed from it on delete, and worker
     * threads fill in each entry's crop view and corner points.
     */
    private ArrayList<MoreProcess_allImageprocessDao> moreProcess_allImage_list = new ArrayList<MoreProcess_allImageprocessDao>();
    /**
     * Baseline list filled from the same source as the working list, so both hold the same entry
     * objects. The corner points loadingCropData stores on an entry are therefore what
     * get_ischange later compares against. Deletes touch only the working list, so after a delete
     * the two lists' indexes no longer line up.
     */
    private ArrayList<MoreProcess_allImageprocessDao> moreProcess_allImage_list_copy = new ArrayList<MoreProcess_allImageprocessDao>();
    private LinearLayout morecrop_recrop_linearlayout, morecrop_delete_linearlayout;
    /**
     * Index of the page the pager shows, kept in step by onPageSelected and used by every toolbar
     * action.
     */
    private int current_numberpage = 0;
    private MoreCrop_ViewPager_Adapter adapter;
    private MyApplication mapp;
    private Activity_Morecrop activity_Morecrop;
    private ImageView morecrop_save_imageview, morecrop_recrop_imageview, morecrop_delete_imageview;
    private TextView morecrop_recrop_textview, morecrop_delete_textview;
    /**
     * Becomes true once any page has been deleted. Saving then always hands the list back, and
     * corners are matched to the baseline by image path instead of by index.
     */
    private boolean isdelete_data;
    private Thread mThread;
    /**
     * Created on first use by showProgressDialog2 and set back to null by hideProgressDialog2.
     */
    private ProgressDialog progressDialog2;
    private MyDbHelper mDbHelper;
    private SQLiteDatabase db;
    private SharedPreferences preferences;

    private DatebaseUtil datebaseUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        activity_Morecrop = this;
        mapp = MyApplication.getApplication(Activity_Morecrop.this);
        MyApplication.activityList.add(this);
        mDbHelper = MyDbHelper.getHelper(this);
        db = mDbHelper.getWritableDatabase();
        datebaseUtil = mapp.getDateBaseUtil();
        mapp.setIndex_page_count();
        // Phones are held in portrait; on a pad the screen may rotate, and loadingCropData sizes
        // bitmaps for whichever orientation is current.
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_more_crop);
        preferences = StorageUtils.getpreferences(context);
        moreviewpager = (MoreProcessViewPager) findViewById(R.id.moreviewpager);
        moreviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Keeps the shared index in step so the arrow, recrop and delete actions act on
                // the visible page.
                current_numberpage = pos;
                more_crop_pages_textview.setText((pos + 1) + "/" + moreProcess_allImage_list.size());
                // An entry with no crop view yet, still loading or never loaded, gets the grey
                // icon. The recrop handler ignores taps on such a page.
                if (moreProcess_allImage_list.get(pos).getCropImageView3() != null) {
                    // The icon shows the state a tap would switch to: when isfull is false the
                    // "full" icon is shown.
                    if (!moreProcess_allImage_list.get(pos).getIsfull()) {
                        morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_full);
                    } else {
                        morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_fit);
                    }
                } else {
                    morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_full_hui);
                }

                // Left arrow hides on the first page and right arrow on the last. Example with 3
                // pages: pos 0 shows only right, pos 1 shows both, pos 2 (size == pos + 1) shows
                // only left.
                if (pos == 0
                        && moreProcess_allImage_list.size() > 1) {
                    more_crop_left_imageview.setVisibility(View.GONE);
                    more_crop_right_imageview.setVisibility(View.VISIBLE);
                } else if (pos == 0 && moreProcess_allImage_list.size() == 1) {
                    more_crop_left_imageview.setVisibility(View.GONE);
                    more_crop_right_imageview.setVisibility(View.GONE);
                } else if (pos > 0
                        && moreProcess_allImage_list.size() > 1
                        && moreProcess_allImage_list.size() > (pos + 1)) {
                    more_crop_left_imageview.setVisibility(View.VISIBLE);
                    more_crop_right_imageview.setVisibility(View.VISIBLE);
                } else if (pos > 0
                        && moreProcess_allImage_list.size() > 1
                        && moreProcess_allImage_list.size() == (pos + 1)) {
                    more_crop_left_imageview.setVisibility(View.VISIBLE);
                    more_crop_right_imageview.setVisibility(View.GONE);
                }
            }
        });

        more_crop_photo_back = (ImageView) findViewById(R.id.more_crop_photo_back);
        more_crop_left_imageview = (ImageView) findViewById(R.id.more_crop_left_imageview);
        more_crop_right_imageview = (ImageView) findViewById(R.id.more_crop_right_imageview);
        more_crop_left_imageview.setOnClickListener(mListener);
        more_crop_right_imageview.setOnClickListener(mListener);
        more_crop_photo_back.setOnClickListener(mListener);
        moreProcess_allImage_list.clear();
        moreProcess_allImage_list_copy.clear();

        more_crop_pages_textview = (TextView) findViewById(R.id.more_crop_pages_textview);
        // runMeth1 binds the bottom toolbar views used below and finishes the activity if there is
        // no picture path. The isFinishing check stops setup from continuing in that case.
        runMeth1();
        if (isFinishing()) {
            return;
        }


        // A null list means no batch was handed to this screen, so there is nothing to crop.
        if (mapp.getMoreProcess_allImage_list() == null) {
            finish();
            return;
        }

        // Walks backwards so removing an added page does not shift entries still to be visited.
        // Entries are removed from the application object's list itself.
        for (int i = mapp.getMoreProcess_allImage_list().size() - 1; i >= 0; i--) {
            if (mapp.getMoreProcess_allImage_list().get(i).getIs_addpages()) {
                mapp.getMoreProcess_allImage_list().remove(i);
            }
        }

        // Both lists receive the same entry references. The application's field is then cleared,
        // so a list is only there again if this screen saves one.
        moreProcess_allImage_list.addAll(mapp.getMoreProcess_allImage_list());
        moreProcess_allImage_list_copy.addAll(mapp.getMoreProcess_allImage_list());
        mapp.setMoreProcess_allImage_list(null);
        // The stored preference is 1-based; the default of 1 opens the first page at index 0.
        current_numberpage = preferences.getInt("more_crop_defualt_position", 1) - 1;

        // The adapter receives the handler so its page views can post refresh and scroll-lock
        // messages, and receives the cache directory.
        adapter = new MoreCrop_ViewPager_Adapter(activity_Morecrop, moreProcess_allImage_list, handler, cacheLocation);
        moreviewpager.setAdapter(adapter);
        more_crop_pages_textview.setText((current_numberpage + 1) + "/" + moreProcess_allImage_list.size());
        moreviewpager.setCurrentItem(current_numberpage, false);
        // These icon and arrow rules repeat the ones in onPageSelected for the starting page,
        // because setCurrentItem does not call onPageSelected when the pager is already on that
        // index.
        if (!moreProcess_allImage_list.get(current_numberpage).getIsfull()) {
            morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_full);
        } else {
            morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_fit);
        }

        if (current_numberpage == 0
                && moreProcess_allImage_list.size() > 1) {
            more_crop_left_imageview.setVisibility(View.GONE);
            more_crop_right_imageview.setVisibility(View.VISIBLE);
        } else if (current_numberpage == 0 && moreProcess_allImage_list.size() == 1) {
            more_crop_left_imageview.setVisibility(View.GONE);
            more_crop_right_imageview.setVisibility(View.GONE);
        } else if (current_numberpage > 0
                && moreProcess_allImage_list.size() > 1
                && moreProcess_allImage_list.size() > (current_numberpage + 1)) {
            more_crop_left_imageview.setVisibility(View.VISIBLE);
            more_crop_right_imageview.setVisibility(View.VISIBLE);
        } else if (current_numberpage > 0
                && moreProcess_allImage_list.size() > 1
                && moreProcess_allImage_list.size() == (current_numberpage + 1)) {
            more_crop_left_imageview.setVisibility(View.VISIBLE);
            more_crop_right_imageview.setVisibility(View.GONE);

        }
        // Starts background loading after the adapter is set. Pages without a crop view are filled
        // in when message 779 refreshes the adapter.
        getCropImage();
        // Any "ExitApp" broadcast closes this screen. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, filter);

    }


    /**
     * Deletes depth-first, so each directory is already emptied when its own delete runs.
     */
    public void clearFile(File file) {
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (File file2 : files) {
                clearFile(file2);
            }
        }
        file.delete();
    }

    /**
     * fileCopy
     *
     * @param src 原文件
     * @param dst 文件输出目的地址
     * @throws IOException
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();

    }


    /**
     * One listener serves every toolbar and arrow view and dispatches on the view id.
     */
    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.more_crop_photo_back:
                    showBackMethod();


                    break;
                case R.id.more_crop_left_imageview:
                    // Moving left is skipped on the first page so the index never goes below 0.
                    if (current_numberpage - 1 >= 0) {
                        moreviewpager.setCurrentItem(current_numberpage - 1);
                    }
                    break;
                case R.id.more_crop_right_imageview:
                    // ViewPager clamps an item past the last page to the last page, so a tap on
                    // the final page keeps it in place.
                    if (moreProcess_allImage_list.size() >= (current_numberpage + 1)) {
                        moreviewpager.setCurrentItem(current_numberpage + 1);
                    }
                    break;
                case R.id.morecrop_save_imageview:

                    // Save runs only when isFastClick returns false, so repeated taps in quick
                    // succession do not save twice.
                    if (!tool.isFastClick()) {
                        save_morecrop_method();
                    }
                    break;
                case R.id.morecrop_recrop_linearlayout:
                    // Toggles the current page between two corner layouts. The isfull flag and the
                    // icon flip together: a page with isfull true gets initPoint2 and the flag
                    // cleared, otherwise initPoint and the flag set.
                    CropImageView3 cropImageView3 = moreProcess_allImage_list.get(current_numberpage).getCropImageView3();
                    if (cropImageView3 == null) {
                        break;
                    }


                    if (moreProcess_allImage_list.get(current_numberpage).getIsfull()) {
                        morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_full);
                        cropImageView3.initPoint2();
                        moreProcess_allImage_list.get(current_numberpage).setIsfull(false);
                    } else {
                        morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_fit);
                        cropImageView3.initPoint();
                        moreProcess_allImage_list.get(current_numberpage).setIsfull(true);
                    }

                    break;
                case R.id.morecrop_delete_linearlayout:
                    // Deleting asks for confirmation first. The removal, the adapter refresh and
                    // the label update all happen in the positive button.
                    Dialog dialog = new AlertDialog.Builder(activity_Morecrop)
                            .setMessage(getString(R.string.areyousuretodeletethispage))
                            .setPositiveButton(
                                    getResources().getString(R.string.delete),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                            if (moreProcess_allImage_list.size() > 0) {
                                                // Only the working list loses the entry; the
                                                // baseline keeps it, which is why saving matches
                                                // entries by original path once isdelete_data is
                                                // set.
                                                moreProcess_allImage_list.remove(current_numberpage);
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                                isdelete_data = true;
                                                // When the last remaining page is deleted the screen
                                                // finishes without handing any list back.
                                                if (moreProcess_allImage_list.size() == 0) {
                                                    finish();
                                                } else {
                                                    // The index stays the same, so the pager now shows
                                                    // the page that followed the deleted one.
                                                    moreviewpager
                                                            .setCurrentItem(current_numberpage);
                                                    more_crop_pages_textview.setText((current_numberpage + 1)
                                                            + "/" + moreProcess_allImage_list.size());
                                                    if (!moreProcess_allImage_list.get(current_numberpage).getIsfull()) {
                                                        morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_full);
                                                    } else {
                                                        morecrop_recrop_imageview.setImageResource(R.mipmap.morecrop_fit);
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(activity_Morecrop, getResources().getString(R.string.dataerror),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).setNegativeButton(
                                    getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    }).create();
                    // Showing a dialog on a finishing activity fails because its window is going
                    // away, so the dialog is skipped then.
                    if (!activity_Morecrop.isFinishing()) {
                        dialog.show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Created on the main thread while the activity is constructed, so it runs on the UI thread.
     * It receives messages from the loading workers, the crop views and the adapter: 13 reports a
     * missing file and closes the screen, 122 refreshes pages, 778 and 1004 update progress with
     * arg1 as a percentage, 779 ends loading, and 1000/1001 lock and unlock pager swiping.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 13:
                    Toast.makeText(activity_Morecrop, getResources().getString(R.string.filenotfound),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 122:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 778:
                    showProgressDialog2("", (String) msg.obj, msg.arg1);
                    break;
                case 779:
                    hideProgressDialog2();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1000:
                    moreviewpager.setScanScroll(false);
                    break;
                case 1001:
                    moreviewpager.setScanScroll(true);
                    break;
                case 1004:
                    showProgressDialog2("", (String) msg.obj, msg.arg1);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the save, recrop and delete controls and resolves the temporary picture directory that
     * the adapter and CropPointDataUtils use. It must run before onCreate touches
     * morecrop_recrop_imageview.
     */
    private void runMeth1() {
        if (mapp.getPicturepath() == null) {
            finish();
            return;
        }
        cacheLocation = new File(StorageUtils.getpath_temporary_picture(activity_Morecrop, mapp, preferences));
        morecrop_save_imageview = (ImageView) findViewById(R.id.morecrop_save_imageview);
        morecrop_save_imageview.setOnClickListener(mListener);
        morecrop_recrop_linearlayout = (LinearLayout) findViewById(R.id.morecrop_recrop_linearlayout);
        morecrop_delete_linearlayout = (LinearLayout) findViewById(R.id.morecrop_delete_linearlayout);

        morecrop_recrop_imageview = (ImageView) findViewById(R.id.morecrop_recrop_imageview);
        morecrop_recrop_textview = (TextView) findViewById(R.id.morecrop_recrop_textview);

        morecrop_delete_imageview = (ImageView) findViewById(R.id.morecrop_delete_imageview);
        morecrop_delete_textview = (TextView) findViewById(R.id.morecrop_delete_textview);

        morecrop_recrop_linearlayout.setOnClickListener(mListener);
        morecrop_delete_linearlayout.setOnClickListener(mListener);
    }


    /**
     * p holds eight ints as x,y pairs in the order left, top, right, bottom, matching the entry's
     * stored points. Any entry that was not auto-cropped always counts as changed. Otherwise the
     * first differing value makes the result true. Example: p = {10,20,30,40,50,60,70,80} against
     * stored {10,20,30,41,...} differs at index 3, so the result is true.
     */
    private boolean get_ischange(int p[], MoreProcess_allImageprocessDao processDao) {
        Log.i("TAG", "=============p=====");
        boolean ischange = false;
        if (!processDao.getIs_auto_crop()) {
            return true;
        }
        int[] d2 = new int[8];
        for (int i = 0; i < 8; i++) {

            switch (i) {
                case 0:
                    d2[i] = processDao.getLeft().x;
                    break;
                case 1:
                    d2[i] = processDao.getLeft().y;
                    break;
                case 2:
                    d2[i] = processDao.getTop().x;
                    break;
                case 3:
                    d2[i] = processDao.getTop().y;
                    break;
                case 4:
                    d2[i] = processDao.getRight().x;
                    break;
                case 5:
                    d2[i] = processDao.getRight().y;
                    break;
                case 6:
                    d2[i] = processDao.getBottom().x;
                    break;
                case 7:
                    d2[i] = processDao.getBottom().y;
                    break;

                default:
                    break;
            }
        }
        for (int i = 0; i < 8; i++) {
            if (p[i] != d2[i]) {
                ischange = true;
                break;
            }
        }

        Log.i("TAG", "=====d1==d2======" + Arrays.toString(p) + "  " + Arrays.toString(d2) + " " + processDao.getOriginal_imagepath() + " " + ischange);
        return ischange;
    }

    /**
     * The local copy starts from the field and is then reused as a scratch flag. The first pass
     * only decides whether anything changed; the second pass marks each changed entry with process
     * state 2.
     */
    private void save_morecrop_method() {
        boolean isdelete_data = this.isdelete_data;
        if (!isdelete_data) {
            // Stops at the first changed page. Pages with no crop view keep the previous false,
            // since the loop has already exited on any true.
            for (int i = 0; i < moreProcess_allImage_list.size(); i++) {
                if (!moreProcess_allImage_list.get(i).getIs_addpages() && moreProcess_allImage_list.get(i).getCropImageView3() != null) {
                    isdelete_data = get_ischange(moreProcess_allImage_list.get(i).getCropImageView3().getPoint(), moreProcess_allImage_list_copy.get(i));
                }
                if (isdelete_data) {
                    break;
                }
            }

        }

        if (isdelete_data) {
            // No deletes means working and baseline indexes still line up, so entry i is compared
            // with baseline entry i.
            if (!this.isdelete_data && isdelete_data) {
                for (int i = 0; i < moreProcess_allImage_list.size(); i++) {
                    // Reset for each entry so an earlier page's change does not mark later pages.
                    isdelete_data = false;
                    if (!moreProcess_allImage_list.get(i).getIs_addpages() && moreProcess_allImage_list.get(i).getCropImageView3() != null) {
                        isdelete_data = get_ischange(moreProcess_allImage_list.get(i).getCropImageView3().getPoint(), moreProcess_allImage_list_copy.get(i));
                    }
                    if (isdelete_data) {
                        moreProcess_allImage_list.get(i).setProcess_state(2);

                    }
                }

            } else if (this.isdelete_data && isdelete_data) {
                for (int i = 0; i < moreProcess_allImage_list.size(); i++) {
                    if (!moreProcess_allImage_list.get(i).getIs_addpages()) {
                        for (int j = 0; j < moreProcess_allImage_list_copy.size(); j++) {
                            if (!moreProcess_allImage_list_copy.get(j).getIs_addpages() && moreProcess_allImage_list.get(i).getOriginal_imagepath().equals(moreProcess_allImage_list_copy.get(j).getOriginal_imagepath())) {
                                isdelete_data = false;
                                if (!moreProcess_allImage_list.get(i).getIs_addpages() && moreProcess_allImage_list.get(i).getCropImageView3() != null) {
                                    isdelete_data = get_ischange(moreProcess_allImage_list.get(i).getCropImageView3().getPoint(), moreProcess_allImage_list_copy.get(j));
                                }
                                if (isdelete_data) {
                                    moreProcess_allImage_list.get(i).setProcess_state(2);

                                }
                            }
                        }
                    }

                }
            }
            // Handing the list back signals that changes were saved. Finishing without it leaves
            // the application's list null, as onCreate set it.
            mapp.setMoreProcess_allImage_list(moreProcess_allImage_list);
            finish();
        } else {
            finish();
        }
    }

    public void getCropImage() {

        // Pool size comes from the application settings. Tasks may finish in any order, and
        // progress is counted with a shared counter that is reset first.
        ExecutorService threadPool = Executors.newFixedThreadPool(mapp.getThreads());
        showProgressDialog2("", getResources().getString(R.string.processing), 0);
        Counter_Atomiclong.setCurrentValueinit();
        for (int i = 0; i < moreProcess_allImage_list.size(); i++) {
            final int index = i;

            threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // Added pages are skipped. A page that already has a crop view only gets this
                    // activity's handler rebound, so its messages reach the current screen.
                    if (!moreProcess_allImage_list.get(index).getIs_addpages()) {
                        if (moreProcess_allImage_list.get(index).getCropImageView3() == null) {
                            loadingCropData(index);
                        } else {
                            moreProcess_allImage_list.get(index).getCropImageView3().setHandler(handler);
                        }
                    }

                    Counter_Atomiclong.addOne();
                    Message handmsg = new Message();
                    handmsg.what = 778;
                    handmsg.obj = getResources().getString(R.string.processing);

                    // Percentage of finished tasks. Example: 2 of 5 done gives (2 / 5) * 100 = 40.
                    // Both values are read from the shared counter after this task's increment.
                    int j = (int) ((Counter_Atomiclong.getValue() * 1.0f / moreProcess_allImage_list.size()) * 100);
                    handmsg.arg1 = j;
                    handler.sendMessage(handmsg);
                    // The string comparison is the same as comparing the counter to the list size
                    // as numbers. If more than one task sees the final value,
                    // hideProgressDialog2's null check means a repeated 779 only refreshes the
                    // adapter again.
                    if ((Counter_Atomiclong.getValue() + "")
                            .equals(moreProcess_allImage_list.size() + "") || j == 100) {

                        Message handmsg2 = new Message();
                        handmsg2.what = 779;
                        handler.sendMessage(handmsg2);

                    }
                }
            });
        }
        // Stops new submissions only; queued tasks still run, and this method returns without
        // waiting for them.
        threadPool.shutdown();

    }

    /**
     * Runs on a pool thread. It decodes the full original image, gets eight corner values, scales
     * bitmap and corners to the available screen area, and stores the crop view, points and scale
     * on the entry.
     */
    private void loadingCropData(int position) {
        int[] p = null;
        Bitmap srcData_bit = null;
        try {
        	FileInputStream stream = new FileInputStream(new File(moreProcess_allImage_list.get(position).getOriginal_imagepath()));
            srcData_bit = BitmapFactory.decodeStream(stream);
            stream.close();
            if (srcData_bit != null) {
                // With the "is_auto_crop" preference off (default on), corners are computed from
                // the decoded bitmap. Otherwise the entry's stored source data is used.
                if(!preferences.getBoolean("is_auto_crop", true)){
                    p = CropPointDataUtils.getimageCrop_dada(activity_Morecrop, cacheLocation, srcData_bit, position);
                }else{
                    p = moreProcess_allImage_list.get(position).getSrcData();
                }
            }
        } catch (Exception e) {
            // A failed open or decode posts message 13, which shows a toast and closes the screen.
            // If the bitmap was decoded, processing below still runs.
            e.printStackTrace();
            Message handmsg = new Message();
            handmsg.what = 13;
            handler.sendMessage(handmsg);
        }

        if (srcData_bit != null) {

            int width = srcData_bit.getWidth();
            int height = srcData_bit.getHeight();
            // Converts the raw corner data into eight coordinates in full-bitmap pixels, ordered
            // as the four points below.
            int[] cropData = CropPointDataUtils.getCropData(width, height, p);
            Point point1 = new Point(cropData[0], cropData[1]);
            Point point2 = new Point(cropData[2], cropData[3]);
            Point point3 = new Point(cropData[4], cropData[5]);
            Point point4 = new Point(cropData[6], cropData[7]);

            if (activity_Morecrop.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics metric = new DisplayMetrics();
                activity_Morecrop.getWindowManager().getDefaultDisplay().getMetrics(metric);
                // The available area is the screen minus 42dp of width, and minus 112dp, the
                // status bar height and another 42dp of height.
                float screenWidth = metric.widthPixels - Dip2px_px2dip_Utils.dip2px(42, activity_Morecrop);
                float screenHeight = metric.heightPixels - Dip2px_px2dip_Utils.dip2px(112, activity_Morecrop) - mapp.getStateBarHeight() - Dip2px_px2dip_Utils.dip2px(42, activity_Morecrop);

                // scale the bitmap down to fit the available area
                if (srcData_bit.getHeight() > screenHeight || srcData_bit.getWidth() > screenWidth) {
                    // The height-based scale is tried first and replaced by the width-based one if
                    // the scaled width would not fit. Example: a 3000x2000 bitmap in a 1000x1500
                    // area gives 1500/2000 = 0.75, so width 2250 exceeds 1000, and the scale
                    // becomes 1000/3000 ≈ 0.333.
                    float heightScale = (screenHeight - 0) / srcData_bit.getHeight();
                    float width_c = width * heightScale;
                    if (width_c > screenWidth) {
                        heightScale = (screenWidth - 0) / srcData_bit.getWidth();
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(heightScale, heightScale);
                    try {
                        // Math.max(1, …) keeps the size passed to createBitmap above zero, which
                        // it requires.
                        srcData_bit = Bitmap.createBitmap(srcData_bit, 0, 0,
                                Math.max(1, width), Math.max(1, height), matrix,
                                true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Corners are scaled by the same factor and truncated to ints, so they match
                    // the displayed bitmap. The factor is stored on the entry so coordinates can
                    // be mapped back to the original.
                    for (int i = 0; i < 8; i++) {
                        cropData[i] = (int) (cropData[i] * heightScale);
                    }
                    point1 = new Point(cropData[0], cropData[1]);
                    point2 = new Point(cropData[2], cropData[3]);
                    point3 = new Point(cropData[4], cropData[5]);
                    point4 = new Point(cropData[6], cropData[7]);
                    CropImageView3 cropImg = new CropImageView3(activity_Morecrop, srcData_bit,
                            point1, point2, point3, point4);
                    cropImg.setHandler(handler);
                    MoreProcess_allImageprocessDao processDao = moreProcess_allImage_list.get(position);
                    // These scaled points become the baseline get_ischange compares against,
                    // because the baseline list holds this same entry object.
                    processDao.setLeft(point1);
                    processDao.setTop(point2);
                    processDao.setRight(point3);
                    processDao.setBottom(point4);
                    processDao.setCropImageView3(cropImg);
                    processDao.setScale(heightScale);
                    processDao.setIs_process_crop(true);
                    moreProcess_allImage_list.set(position, processDao);
                } else {
                    CropImageView3 cropImg = new CropImageView3(activity_Morecrop, srcData_bit,
                            point1, point2, point3, point4);
                    cropImg.setHandler(handler);
                    MoreProcess_allImageprocessDao processDao = moreProcess_allImage_list.get(position);
                    processDao.setLeft(point1);
                    processDao.setTop(point2);
                    processDao.setRight(point3);
                    processDao.setBottom(point4);
                    processDao.setCropImageView3(cropImg);
                    processDao.setScale(1);
                    processDao.setIs_process_crop(true);
                    moreProcess_allImage_list.set(position, processDao);
                }

            } else if (activity_Morecrop.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics metric = new DisplayMetrics();
                activity_Morecrop.getWindowManager().getDefaultDisplay().getMetrics(metric);
                float screenWidth = metric.widthPixels - Dip2px_px2dip_Utils.dip2px(42, activity_Morecrop);
                float screenHeight = metric.heightPixels - Dip2px_px2dip_Utils.dip2px(112, activity_Morecrop) - mapp.getStateBarHeight() - Dip2px_px2dip_Utils.dip2px(42, activity_Morecrop);

                if (srcData_bit.getHeight() > screenHeight || srcData_bit.getWidth() > screenWidth) {
                    float heightScale = (screenHeight - 0) / srcData_bit.getHeight();
                    float width_c = width * heightScale;
                    if (width_c > screenWidth) {
                        heightScale = (screenWidth - 0) / srcData_bit.getWidth();
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(heightScale, heightScale);
                    srcData_bit = Bitmap.createBitmap(srcData_bit, 0, 0, width, height, matrix,
                            true);

                    for (int i = 0; i < 8; i++) {
                        cropData[i] = (int) (cropData[i] * heightScale);
                    }
                    point1 = new Point(cropData[0], cropData[1]);
                    point2 = new Point(cropData[2], cropData[3]);
                    point3 = new Point(cropData[4], cropData[5]);
                    point4 = new Point(cropData[6], cropData[7]);
                    CropImageView3 cropImg = new CropImageView3(activity_Morecrop, srcData_bit,
                            point1, point2, point3, point4);
                    cropImg.setHandler(handler);
                    MoreProcess_allImageprocessDao processDao = moreProcess_allImage_list.get(position);
                    processDao.setLeft(point1);
                    processDao.setTop(point2);
                    processDao.setRight(point3);
                    processDao.setBottom(point4);
                    processDao.setCropImageView3(cropImg);
                    processDao.setScale(heightScale);
                    processDao.setIs_process_crop(true);
                    moreProcess_allImage_list.set(position, processDao);
                } else {
                    CropImageView3 cropImg = new CropImageView3(activity_Morecrop, srcData_bit,
                            point1, point2, point3, point4);
                    cropImg.setHandler(handler);
                    MoreProcess_allImageprocessDao processDao = moreProcess_allImage_list.get(position);
                    processDao.setLeft(point1);
                    processDao.setTop(point2);
                    processDao.setRight(point3);
                    processDao.setBottom(point4);
                    processDao.setCropImageView3(cropImg);
                    processDao.setScale(1);
                    processDao.setIs_process_crop(true);
                    moreProcess_allImage_list.set(position, processDao);
                }

            }


        }

    }






    /**
     * Accepts file names ending with the given suffix; the check is case-sensitive.
     */
    public class MyFilter implements FilenameFilter {

        String name;
        public MyFilter(String name) {
            this.name = name;
        }

        /**
         * The parameter shadows the field, so this.name is the suffix and name is the candidate
         * file name.
         */
        public boolean accept(File dir, String name) {
            if (name.endsWith(this.name)) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Decides whether leaving needs a prompt. Any delete, or any page whose corners differ from
     * the baseline, counts as a change. The result is kept in the is_change field because the
     * dialog's save button reads it later.
     */
    private void showBackMethod() {
        is_change = false;
        if (isdelete_data) {

            is_change = true;

        }
        if (!is_change) {
            for (int i = 0; i < moreProcess_allImage_list.size(); i++) {
                if (!moreProcess_allImage_list.get(i).getIs_addpages() && moreProcess_allImage_list.get(i).getCropImageView3() != null) {
                    is_change = get_ischange(moreProcess_allImage_list.get(i).getCropImageView3().getPoint(), moreProcess_allImage_list_copy.get(i));
                }
                if (is_change) {
                    break;
                }
            }

        }

        // Cancel keeps the user here, "no" leaves without handing the list back, and save marks
        // changed pages with state 2, hands the list back and leaves, the same as
        // save_morecrop_method.
        if (is_change) {
            AlertDialog ad = (new AlertDialog.Builder(context))
                    .setTitle(
                            getResources().getString(
                                    R.string.note))
                    .setMessage(
                            getResources()
                                    .getString(
                                            R.string.changesnotsavedyed))
                    .setNegativeButton(
                            getResources().getString(
                                    R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            })
                    .setNeutralButton(
                            getResources()
                                    .getString(
                                            R.string.no),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    finish();

                                }
                            })
                    .setPositiveButton(
                            getResources().getString(R.string.sav),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Same index-aligned comparison as saving when no page was
                                    // deleted; is_change is reset for each entry so only changed
                                    // pages are marked.
                                    if (!isdelete_data && is_change) {
                                        for (int i = 0; i < moreProcess_allImage_list.size(); i++) {
                                            is_change = false;
                                            if (!moreProcess_allImage_list.get(i).getIs_addpages() && moreProcess_allImage_list.get(i).getCropImageView3() != null) {
                                                is_change = get_ischange(moreProcess_allImage_list.get(i).getCropImageView3().getPoint(), moreProcess_allImage_list_copy.get(i));
                                            }
                                            if (is_change) {
                                                moreProcess_allImage_list.get(i).setProcess_state(2);

                                            }
                                        }

                                    } else if (isdelete_data && is_change) {
                                        // After deletes, pages are paired with their baseline
                                        // entries by original image path, as in
                                        // save_morecrop_method.
                                        for (int i = 0; i < moreProcess_allImage_list.size(); i++) {
                                            for (int j = 0; j < moreProcess_allImage_list_copy.size(); j++) {
                                                if (moreProcess_allImage_list.get(i).getOriginal_imagepath().equals(moreProcess_allImage_list_copy.get(j).getOriginal_imagepath())) {
                                                    is_change = false;
                                                    if (!moreProcess_allImage_list.get(i).getIs_addpages() && moreProcess_allImage_list.get(i).getCropImageView3() != null) {
                                                        is_change = get_ischange(moreProcess_allImage_list.get(i).getCropImageView3().getPoint(), moreProcess_allImage_list_copy.get(j));
                                                    }
                                                    if (is_change) {
                                                        moreProcess_allImage_list.get(i).setProcess_state(2);

                                                    }
                                                }
                                            }
                                        }
                                    }
                                    mapp.setMoreProcess_allImage_list(moreProcess_allImage_list);

                                    finish();
                                }

                            }).create();

            ad.show();
        } else {
            if (isdelete_data) {
                mapp.setMoreProcess_allImage_list(moreProcess_allImage_list);
            }
            finish();
        }

    }

    /**
     * The back key goes through the same change check as the back arrow. Returning true consumes
     * the key, so the activity does not close on its own.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showBackMethod();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared between showBackMethod and its dialog's save button.
     */
    private boolean is_change = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Android's unregisterReceiver throws if the receiver was never registered, which happens
        // when onCreate returned early before registering it.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = null;
        // A bitmap that is already recycled is skipped, and the field is cleared either way.
        if (pageImage != null && !pageImage.isRecycled()) {
            pageImage.recycle();
        }
        pageImage = null;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Every broadcast it receives closes the screen; it is registered only for "ExitApp".
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            finish();

        }
    };

    /**
     * The first call creates a horizontal, non-cancelable dialog without applying arg1;
     * getCropImage passes 0 then anyway. Later calls update title, message and progress only while
     * the dialog is showing. Nothing is shown once the activity is finishing.
     */
    private void showProgressDialog2(String t, String m,
                                     int arg1) {
        if ((progressDialog2 == null)
                && !activity_Morecrop.isFinishing()) {
            progressDialog2 = new ProgressDialog(activity_Morecrop);
            progressDialog2.setTitle(t);
            progressDialog2.setMessage(m);
            progressDialog2.setIndeterminate(false);
            progressDialog2
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog2.setCancelable(false);

        } else if (progressDialog2 != null
                && progressDialog2.isShowing()) {
            progressDialog2.setTitle(t);
            progressDialog2.setMessage(m);
            progressDialog2.setMax(100);
            progressDialog2.setProgress(arg1);
        }
        if ((progressDialog2 != null)
                && !activity_Morecrop.isFinishing())
            progressDialog2.show();
    }

    /**
     * The field is cleared even if the dialog was not showing, so the next show builds a fresh
     * dialog.
     */
    private void hideProgressDialog2() {
        if (progressDialog2 != null) {
            if (progressDialog2.isShowing()
                    && !activity_Morecrop.isFinishing()) {
                progressDialog2.dismiss();
            }
        }
        progressDialog2 = null;
    }

    private void save_skipcrop_morecrop() {
    }
}
