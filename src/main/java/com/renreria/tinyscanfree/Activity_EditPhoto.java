package com.renreria.tinyscanfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrevio.tools.Util;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.GraffitiText.GraffitiEditImageActivity;
import com.renreria.GraffitiText.GraffitiEditImage_text_Activity;
import com.renreria.OCRUtils.SpaceOCRapiTools;
import com.renreria.adpter.MyPageAdapter;
import com.studio.topscanner.R;
import com.talnevan.entity.Photo_item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The page view: the pages of the open document in a pager, starting at mapp.getEditphot_path().
 * Its tools work on the page shown: retake it with the camera, crop it again, doodle or write on
 * it, sign it, and recognise its text. Retake and crop come back here through Activity_Process.
 */
public class Activity_EditPhoto extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_GRAFFITI = 1, REQUEST_ADDTEXT = 2, REQUEST_SIGN = 3, REQUEST_SETTINGSIGN = 4;
    private MyApplication mapp;
    private SharedPreferences preferences;
    private ViewPager editphoto_viewpager;
    private TextView editphoto_title;
    private View editphoto_topbar, editphoto_bottombar;
    private MyPageAdapter adapter;
    private final ArrayList<Photo_item> mlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editphoto);
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(this);
        preferences = StorageUtils.getpreferences(this);
        editphoto_viewpager = findViewById(R.id.editphoto_viewpager);
        editphoto_title = findViewById(R.id.editphoto_title);
        editphoto_topbar = findViewById(R.id.editphoto_topbar);
        editphoto_bottombar = findViewById(R.id.editphoto_bottombar);
        for (int id : new int[]{R.id.editphoto_back, R.id.editphoto_retake, R.id.editphoto_crop, R.id.editphoto_graffiti,
                R.id.editphoto_addtext, R.id.editphoto_signature, R.id.editphoto_ocr}) {
            findViewById(id).setOnClickListener(this);
        }
        adapter = new MyPageAdapter(this, mlist, handler);
        editphoto_viewpager.setAdapter(adapter);
        editphoto_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mapp.setEditphot_path(mlist.get(position).getPath());
                showTitle();
            }
        });
        // a retake or a crop may just have rewritten the page
        forgetImage(mapp.getEditphot_path());
        showPages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the retake and crop started here are over
        mapp.setIs_editphoto_retake_or_moreprocess_retake(0);
        mapp.setIs_editphoto_clipping(false);
    }

    private void showPages() {
        mlist.clear();
        int position = 0;
        for (String path : Activity_SelectFile.getPagePaths(preferences.getString("folder_path", ""), preferences)) {
            if (path.equals(mapp.getEditphot_path())) {
                position = mlist.size();
            }
            mlist.add(new Photo_item(path));
        }
        if (mlist.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        editphoto_viewpager.setCurrentItem(position, false);
        mapp.setEditphot_path(mlist.get(position).getPath());
        showTitle();
    }

    private void showTitle() {
        editphoto_title.setText((editphoto_viewpager.getCurrentItem() + 1) + "/" + mlist.size());
    }

    /** Drops the cached pictures of a page, in this pager and in the document view. */
    private void forgetImage(String path) {
        mapp.getmMemoryCache().remove(path);
        mapp.getmMemoryCache().remove("main" + path);
    }

    /** 100: show the page's recognised text; 22: recognise the page; 104: a tap on the page shows or hides the bars. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    adapter.is_show_recoginze = true;
                    adapter.notifyDataSetChanged();
                    break;
                case 22:
                    SpaceOCRapiTools.recognizeMonth(mapp.getEditphot_path(), handler, Activity_EditPhoto.this, mapp, 1);
                    break;
                case 104:
                    int visibility = editphoto_topbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                    editphoto_topbar.setVisibility(visibility);
                    editphoto_bottombar.setVisibility(visibility);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        String path = mapp.getEditphot_path();
        SharedPreferences.Editor editor = preferences.edit();
        switch (v.getId()) {
            case R.id.editphoto_back:
                finish();
                break;
            case R.id.editphoto_retake:
                // Activity_Process writes the new picture over this page
                editor.putBoolean("where", true).commit();
                mapp.setIs_editphoto_retake_or_moreprocess_retake(1);
                Activity_SelectFile.startCamera(this, mapp, preferences);
                break;
            case R.id.editphoto_crop:
                // the page is cropped again from its original, and Activity_Process writes the result over it
                editor.putBoolean("where", false).commit();
                File original = new File(new File(path).getParent(), ".original_" + new File(path).getName());
                mapp.setPhotopath(original.length() > 0 ? original.getPath() : path);
                mapp.setPhotoUri(null);
                mapp.setPhotofrom(false);
                mapp.setIs_editphoto_clipping(true);
                mapp.setIs_editphoto_clipping_on_idcardphoto(false);
                startActivity(new Intent(this, Activity_Detect.class));
                break;
            case R.id.editphoto_graffiti:
                editor.putInt("activity_process_or_editphoto_graffiti", 0).commit();
                startActivityForResult(new Intent(this, GraffitiEditImageActivity.class).putExtra("image_path", path), REQUEST_GRAFFITI);
                break;
            case R.id.editphoto_addtext:
                editor.putInt("activity_process_or_editphoto_graffiti", 0).commit();
                startActivityForResult(new Intent(this, GraffitiEditImage_text_Activity.class).putExtra("image_path", path), REQUEST_ADDTEXT);
                break;
            case R.id.editphoto_signature:
                editor.putInt("activity_process_or_editphoto_signature", 0).commit();
                startSign();
                break;
            case R.id.editphoto_ocr:
                if (adapter.is_show_recoginze) {
                    adapter.is_show_recoginze = false;
                    adapter.notifyDataSetChanged();
                } else {
                    SpaceOCRapiTools.recognizeMonth(path, handler, this, mapp, 1);
                }
                break;
        }
    }

    /** Places the saved signature on the page, or first has one drawn. */
    private void startSign() {
        if (new File(StorageUtils.getpath_root_signpng(this, mapp, preferences) + "simplescan_sign.png").exists()) {
            startActivityForResult(new Intent(this, ImageSignActivity.class).putExtra("image_path", mapp.getEditphot_path()), REQUEST_SIGN);
        } else {
            mapp.setIs_EditPhoto_or_ImageSign_or_process_jinruSignpage(0);
            startActivityForResult(new Intent(this, SettingSignActivity.class), REQUEST_SETTINGSIGN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGSIGN) {
            if (resultCode == RESULT_OK) {
                startSign();
            }
            return;
        }
        // the page was rewritten, or (result 1) the edit was saved as a new last page
        forgetImage(mapp.getEditphot_path());
        mapp.setUpdate(true);
        if (resultCode == 1) {
            mapp.setEditphot_path(Collections.max(Activity_SelectFile.getPagePaths(preferences.getString("folder_path", ""), preferences),
                    (a, b) -> Util.comparator3.compare(new File(a).getName(), new File(b).getName())));
        }
        showPages();
    }
}
