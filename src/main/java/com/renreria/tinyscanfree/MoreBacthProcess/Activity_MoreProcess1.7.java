package com.renreria.tinyscanfree.MoreBacthProcess;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.Android11PermissionsUtils;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.camera2.Activity_CameraPreview2;
import com.renreria.tinyscanfree.Activity_CameraPreview;
import com.renreria.tinyscanfree.Activity_PadCamera;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Activity_MoreProcess1 extends BaseActivity {

    private ImageView more_process_left_imageview;
    private ImageView more_process_right_imageview;
    private TextView more_process_pages_textview;
    private ImageView oldimageview;
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private String path;

    private Activity_MoreProcess1 mActivity;
    private MyApplication mapp;
    private Bitmap bitmap2_crop_bb;
    private Bitmap bitmap2_currentprocess_bb;
    private File cacheLocation;
    private String compressJpeg_Path;
    private Context context;
    private int id;
    private boolean isRunning = false;
    /**
     * Holds the zero-based index of the highlighted strength dot, as set in RefreshView.
     */
    private int oldid = 2;
    private int curryid = 1;
    private ArrayList<String> all_makefolder_list = new ArrayList<>();
    /**
     * Process index 1 and 6 have no strength strip.
     */
    private int current_process_index = 0;
    private boolean is_showfilter_state = true;
    private float degree = 0.0F;
    private int id2222 = 0;
    private ArrayList<String> nameList = null;
    private DatebaseUtil datebaseUtil;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean istake = false;
    private int num = 1;
    /**
     * Holds page entries in display order. The last one is the add-page slot.
     */
    private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;

    private void show_pageselectMethod(int whichpage) {
        this.bitmap2_crop_bb = null;
        this.bitmap2_currentprocess_bb = null;
        // Cached bitmaps belong to the previous page. Clearing them first keeps a stale image from
        // being reused for this one.
        imageCache.clear();
        num = whichpage + 1;
        // The last list entry is the add-page slot, not a real page, so the editing tools are
        // switched off there.
        if (whichpage == current_imageprocessDao_list.size() - 1) {
            //最后一页,都不可操作,除了照片
            setAddpagesMode();
        } else {
            //设置旋转角度
            degree = current_imageprocessDao_list.get(whichpage).getDegree();
            moreprocess_retake_linearlayout.setEnabled(true);
            moreprocess_rotate_linearlayout.setEnabled(true);
            moreprocess_fitler_linearlayout.setEnabled(true);
            moreprocess_crop_linearlayout.setEnabled(true);
            moreprocess_delete_linearlayout.setEnabled(true);

            moreprocess_retake_imageview.setImageResource(R.mipmap.morecrop_retake);
            moreprocess_rotate_imageview.setImageResource(R.mipmap.morecrop_rotate);
            moreprocess_crop_imageview.setImageResource(R.mipmap.morecrop_crop);
            moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter);
            moreprocess_delete_imageview.setImageResource(R.mipmap.morecrop_delete);

            moreprocess_retake_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            moreprocess_rotate_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            moreprocess_fitler_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            moreprocess_crop_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            moreprocess_delete_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

            if (is_showfilter_state) {
                moreprocess_all_imageprocess_applyallpagses_linearlayout.setVisibility(View.VISIBLE);
                moreprocess1_activity_horizontalListView_relativelayout.setVisibility(View.VISIBLE);
                moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter_sel);
                if (current_process_index != 1
                        && current_process_index != 6) {
                    bwlayout.setVisibility(View.VISIBLE);
                } else {
                    bwlayout.setVisibility(View.INVISIBLE);
                }
            }
            // The counter leaves out the add-page slot. With 4 entries (3 pages plus the slot),
            // the second page shows "2/3".
            more_process_pages_textview.setText(num + "/" + (current_imageprocessDao_list.size() - 1));

            // In this branch the page is never the last entry, so the right arrow always has
            // somewhere to go, at least to the add-page slot.
            if (num == 1 && current_imageprocessDao_list.size() > 1) {
                more_process_left_imageview.setVisibility(View.GONE);
                more_process_right_imageview.setVisibility(View.VISIBLE);
            } else if (num == 1 && current_imageprocessDao_list.size() == 1) {
                more_process_left_imageview.setVisibility(View.GONE);
                more_process_right_imageview.setVisibility(View.GONE);
            } else if (num > 1 && current_imageprocessDao_list.size() > 1 && current_imageprocessDao_list.size() > num) {
                more_process_left_imageview.setVisibility(View.VISIBLE);
                more_process_right_imageview.setVisibility(View.VISIBLE);
            } else if (num > 1 && current_imageprocessDao_list.size() > 1 && current_imageprocessDao_list.size() == num) {
                more_process_left_imageview.setVisibility(View.VISIBLE);
                more_process_right_imageview.setVisibility(View.GONE);
            }

            if (current_imageprocessDao_list.size() > 0) {
                // Here num - 1 equals whichpage. The saved filter id of that page restores the
                // filter and strength selection.
                RefreshView(current_imageprocessDao_list.get(num - 1).getProcess_lastid());
                Log.i("TAG", "==========lastid====" + current_imageprocessDao_list.get(num - 1).getProcess_lastid());
            }

            // This runs after degree is restored above, so the thumbnail is built from the page's
            // cropped image with its saved rotation.
            Process_Smallimage_Utils.getProcess_small_image(mActivity,
                    current_imageprocessDao_list.get(whichpage).getCurrent_cropimage_imagepath(),
                    compressJpeg_Path,
                    whichpage,
                    degree,
                    handler);

        }
    }

    /**
     * This is shown for the add-page slot. Only the left arrow stays, since nothing follows the
     * slot, and every per-page tool is greyed out and disabled.
     */
    public void setAddpagesMode() {
        more_process_left_imageview.setVisibility(View.VISIBLE);
        more_process_right_imageview.setVisibility(View.GONE);
        moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter);
        moreprocess1_activity_horizontalListView_relativelayout.setVisibility(View.GONE);
        bwlayout.setVisibility(View.GONE);
        moreprocess_all_imageprocess_applyallpagses_linearlayout.setVisibility(View.GONE);

        moreprocess_retake_imageview.setImageResource(R.mipmap.morecrop_retake_hui);
        moreprocess_rotate_imageview.setImageResource(R.mipmap.morecrop_rotate_hui);
        moreprocess_crop_imageview.setImageResource(R.mipmap.morecrop_crop_hui);
        moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter_hui);
        moreprocess_delete_imageview.setImageResource(R.mipmap.morecrop_delete_hui);

        moreprocess_retake_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        moreprocess_rotate_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        moreprocess_fitler_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        moreprocess_crop_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        moreprocess_delete_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));

        moreprocess_retake_linearlayout.setEnabled(false);
        moreprocess_rotate_linearlayout.setEnabled(false);
        moreprocess_fitler_linearlayout.setEnabled(false);
        moreprocess_crop_linearlayout.setEnabled(false);
        moreprocess_delete_linearlayout.setEnabled(false);
    }

    private RelativeLayout moreprocess1_activity_horizontalListView_relativelayout;
    private ImageView moreprocess_retake_imageview;
    private TextView moreprocess_retake_textview;
    private LinearLayout moreprocess_retake_linearlayout;
    private ImageView moreprocess_rotate_imageview;
    private TextView moreprocess_rotate_textview;
    private LinearLayout moreprocess_rotate_linearlayout;
    private ImageView moreprocess_fitler_imageview;
    private TextView moreprocess_fitler_textview;
    private LinearLayout moreprocess_fitler_linearlayout;
    private ImageView moreprocess_crop_imageview;
    private TextView moreprocess_crop_textview;
    private LinearLayout moreprocess_crop_linearlayout;
    private ImageView moreprocess_delete_imageview;
    private TextView moreprocess_delete_textview;
    private LinearLayout moreprocess_delete_linearlayout;
    private LinearLayout moreprocess_all_imageprocess_applyallpagses_linearlayout;
    private LinearLayout bwlayout;
    private ImageView bw1, bw2, bw3, bw4, bw5;

    private void RefreshView(int lastid) {
        curryid = lastid;
        // Groups by lastid: 25-29 gives 1, exactly 6 gives 3, below 6 gives 2, 7-11 gives 0, 13-17
        // gives 6, exactly 30 gives 7. Anything else (12, 18-24, above 30) gives 5. No value
        // yields group 4.
        if ((lastid > 24) && (lastid < 30)) {
            id = 1;
        } else if (lastid == 6) {
            id = 3;
        } else if (lastid < 6) {
            id = 2;
        } else if (lastid > 6 && lastid < 12) {
            id = 0;
        } else if (lastid > 12 && lastid < 18) {
            id = 6;
        } else if (lastid == 30) {
            id = 7;
        } else {
            id = 5;
        }
        if (mapp.isPad()) {
            // The remainder picks which of the five strength dots is highlighted, 1 for bw1
            // through 5 for bw5. A multiple of 6 (such as 6, 12 or 30) matches no case, so the
            // dots and oldimageview keep their previous state.
            switch (lastid % 6) {
                case 1:
                    bw1.setImageResource(R.drawable.yuan5_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw1;
                    break;
                case 2:
                    bw2.setImageResource(R.drawable.yuan4_huan);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw2;
                    break;

                case 3:
                    bw3.setImageResource(R.drawable.yuan3_huan);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw3;
                    break;
                case 4:
                    bw4.setImageResource(R.drawable.yuan2_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw4;
                    break;

                case 5:
                    bw5.setImageResource(R.drawable.yuan1_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw1.setImageResource(R.drawable.yuan5);
                    oldimageview = bw5;
                    break;
            }
        } else {
            switch (lastid % 6) {
                case 1:
                    bw1.setImageResource(R.drawable.yuan5_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw1;
                    break;
                case 2:
                    bw2.setImageResource(R.drawable.yuan4_huan);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw2;
                    break;

                case 3:
                    bw3.setImageResource(R.drawable.yuan3_huan);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw3;
                    break;
                case 4:
                    bw4.setImageResource(R.drawable.yuan2_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw4;
                    break;

                case 5:
                    bw5.setImageResource(R.drawable.yuan1_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw1.setImageResource(R.drawable.yuan5);
                    oldimageview = bw5;
                    break;
            }
        }
        // This is the zero-based index of the highlighted dot. For example, lastid 27 gives 27 % 6
        // - 1 = 2 (bw3), and a multiple of 6 gives -1.
        oldid = lastid % 6 - 1;

        // map the filter group to its process index
        switch (id) {
            // For example, lastid 27 falls in group 1, so current_process_index becomes 3. The
            // strength strip reappears only while the filter list is shown.
            case 0:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 4;
                break;
            case 1:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 3;
                break;
            case 2:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 0;
                break;
            // Groups 3 and 7 have no strength levels. The strip is hidden but keeps its space
            // (INVISIBLE), and curryid is pinned to 6 or 30. This matches the check on index 1 and
            // 6 in show_pageselectMethod.
            case 3:
                bwlayout.setVisibility(View.INVISIBLE);
                this.curryid = 6;
                current_process_index = 6;
                break;
            case 5:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 5;
                break;
            case 6:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 2;
                break;
            case 7:
                bwlayout.setVisibility(View.INVISIBLE);
                this.curryid = 30;
                current_process_index = 1;
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Decides where the scanned pages go and sets id2222 from the names already present.
     */
    public void makefolder(String s1) {

        cacheLocation = new File(StorageUtils.getpath_temporary_picture(mActivity, mapp, preferences));
        path = mapp.getSavePath();

        String path2 = null;
        String replace = null;
        // When "where" is true, pages go straight into the save path and no new folder is made.
        // The numbering below then continues from existing names in the current folder.
        if (preferences.getBoolean("where", false)) {
            path = mapp.getSavePath();
        } else {
            String docname2 = Utils.getdocname(preferences.getInt("seft_docname_index", 0));


            if (s1 != null) {
                replace = s1.replace(".pdf", "");
                // An all-digit name exactly 14 characters long is not kept. A generated document
                // name from the saved index replaces it.
                if (replace.matches("[0-9]*") && replace.length() == 14) {
                    replace = Utils.getdocname(preferences.getInt("seft_docname_index", 0));
                }
                path2 = path + replace;
            } else {
                replace = docname2;
                path2 = path + replace;
            }
            File path_path = new File(path2);
            if (path_path.exists()) {
                int index = 1;
                // This picks the first suffix index, starting at 1, for which findFile returns -1.
                // For example, if "Doc" exists and findFile finds "Doc(1)" but not "Doc(2)", the
                // folder becomes "Doc(2)".
                while ((findFile(replace + "(" + index + ")")) != -1) {
                    index++;
                }
                path = path + replace + "(" + index + ")";
                // folder_path is saved without the trailing slash. The slash is added only to the
                // local path afterwards.
                editor.putString("folder_path", path);
                editor.putString("folder_name", replace + "(" + index + ")");
                path += "/";
            } else {
                path = path + replace;
                editor.putString("folder_path", path);
                editor.putString("folder_name", replace);
                path += "/";
            }
            // commit writes synchronously, so folder_path and folder_name are stored before the
            // folder is created.
            editor.commit();
            File filedoc = new File(path);
            filedoc.mkdirs();
            all_makefolder_list.add(path);
        }


        if (preferences.getBoolean("where", false)) {
            ArrayList<DataBaseDao> list = datebaseUtil.getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", Utils.main_parent_id));
            nameList = new ArrayList<String>();

            for (DataBaseDao data : list) {

                if (data.getFile_name().matches(Utils.pattern)) {
                    nameList.add(data.getFile_name());
                }
            }
            // With no matching names, id2222 keeps its previous value and is not reset to 0. Only
            // the branch where "where" is false clears it.
            if (nameList.size() > 0) {
                Collections.sort(nameList, Util.comparator3);

                // The text from index 15 up to the last four characters of the highest sorted name
                // must be a plain integer, or parseInt throws NumberFormatException. id2222
                // becomes that value plus one.
                id2222 = Integer.parseInt(nameList.get(nameList.size() - 1).substring(15, nameList.get(nameList.size() - 1).length() - 4)) + 1;
            }
        } else {
            id2222 = 0;
        }

    }

    private void retakemethod() {
        // Nothing is started while a page is still being processed.
        if (isRunning) {
            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
        } else {
            // The size check runs first, so get(num - 1) is reached only on a non-empty list. The
            // add-page slot cannot be retaken.
            if ((current_imageprocessDao_list == null) || (current_imageprocessDao_list.size() <= 0) || (current_imageprocessDao_list.get(num - 1).getIs_addpages())) {

                Toast.makeText(mActivity, getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
            } else {

                // Retake sets this flag to 2, while takePicture sets 3. The flag is set before the
                // camera screen starts.
                mapp.setIs_editphoto_retake_or_moreprocess_retake(2);
                Intent intent_retake;
                if (mapp.isPad()) {
                    intent_retake = new Intent(context, Activity_PadCamera.class);
                } else {
                    // Phones use the camera2 preview only when setting_isenable_new_camera is on.
                    // By default they use the older preview.
                    intent_retake = !preferences.getBoolean("setting_isenable_new_camera",false)?new Intent(context, Activity_CameraPreview.class):new Intent(context, Activity_CameraPreview2.class);
                }
                startActivity(intent_retake);
            }
        }

    }

    public void addpageMethod() {

        // Below API 23 permissions are granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Android11PermissionsUtils.isCheckPermission(context, 0)) {
                takePicture();
            } else {
                // Records that a capture was pending when permission was requested.
                istake = true;
                Android11PermissionsUtils.requstPermisstion(mActivity, Android11PermissionsUtils.PERMISSION_camera);
            }
        } else {
            takePicture();
        }

    }

    public void takePicture() {
        mapp.setIs_editphoto_retake_or_moreprocess_retake(3);
        Intent intent;
        if (mapp.isPad()) {
            intent = new Intent(mActivity, Activity_PadCamera.class);
        } else {
            intent = !preferences.getBoolean("setting_isenable_new_camera",false)?new Intent(mActivity, Activity_CameraPreview.class):new Intent(mActivity, Activity_CameraPreview2.class);
        }
        mActivity.startActivity(intent);
    }

}
