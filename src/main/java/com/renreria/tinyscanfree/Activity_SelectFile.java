/*
 * Lists the open document's page images in two interchangeable grids, rebuilt from the folder
 * itself each time by getPagePaths and showPages. Both grids share mlist, so a position from
 * either one reaches openPage, which passes the page to the editor through MyApplication. onResume
 * rebuilds the grids when MyApplication reports that a save happened. Renaming moves the folder
 * first and only then rewrites the database rows and prefs. The long picture is drawn on a worker
 * thread and opened from the UI thread.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.obrevio.tools.Android11PermissionsUtils;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.OCRUtils.SpaceOCRapiTools;
import com.renreria.PDFview.Anticounterfeit_PDFViewActivity;
import com.renreria.PDFview.CollageViewActivity1;
import com.renreria.PDFview.PDFViewActivity;
import com.renreria.GraffitiText.LongPictureActiivty;
import com.renreria.adpter.SelectFile_GridAdapter;
import com.renreria.adpter.SelectFile_RecyclerViewAdapater;
import com.renreria.camera2.Activity_CameraPreview2;
import com.studio.topscanner.R;
import com.talnevan.entity.Document_DataBaseDao;
import com.talnevan.entity.PhotoDao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The document view: the pages of the open document (prefs folder_name, folder_path,
 * folder_path_current_id). A page opens in Activity_EditPhoto; the menu adds pages with the
 * camera, shows the pages stitched into one long picture, recognises the text of its pages (in the
 * cloud or on the device), builds and shows the PDF, stamps it
 * against counterfeits, lays pages out on one sheet (collage), and switches between the two page
 * grids. After a save that made a new document (pref show_rename_edittext) it offers to rename it.
 */
public class Activity_SelectFile extends BaseActivity {
    private Activity_SelectFile mActivity;
    private MyApplication mapp;
    private SharedPreferences preferences;
    private DatebaseUtil datebaseUtil;
    private RecyclerView selectfile_recyclerview;
    private GridView selectfile_gridview;
    private SelectFile_GridAdapter gridAdapter;
    /**
     * Shared by both adapters and openPage, and cleared and refilled in place by showPages, so
     * grid positions always index it.
     */
    private final ArrayList<PhotoDao> mlist = new ArrayList<>();
    /**
     * Kept as a field so the UI-thread runnable of makeLongPicture can dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectfile);
        MyApplication.activityList.add(this);
        mActivity = this;
        mapp = MyApplication.getApplication(this);
        preferences = StorageUtils.getpreferences(this);
        datebaseUtil = mapp.getDateBaseUtil();
        setSupportActionBar(findViewById(R.id.selectfile_toolbar));
        selectfile_recyclerview = findViewById(R.id.selectfile_recyclerview);
        // Four columns on large screens and two otherwise, the same count as the GridView, so
        // switching the view mode keeps the layout.
        selectfile_recyclerview.setLayoutManager(new GridLayoutManager(this, mapp.isPad() ? 4 : 2));
        selectfile_gridview = findViewById(R.id.selectfile_gridview);
        selectfile_gridview.setNumColumns(mapp.isPad() ? 4 : 2);
        selectfile_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPage(position);
            }
        });
        // the grid shows 30 more pages each time it is scrolled to its end
        selectfile_gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible item reaches the end and pages remain unshown: with
                // 60 pages and count 30, items 24 to 29 visible gives 24+6 >= 30, so count becomes
                // 60. totalItemCount > 0 stops an empty grid, where 0+0 >= 0, from growing.
                if (gridAdapter != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && gridAdapter.count < mlist.size()) {
                    gridAdapter.count += 30;
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
        showPages();
        if (preferences.getBoolean("show_rename_edittext", false)) {
            // The flag is committed false before the dialog opens, so recreating the screen does
            // not offer the rename again.
            preferences.edit().putBoolean("show_rename_edittext", false).commit();
            showRenameDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a page was added, edited or retaken on the screens this one started (the PDF screens
        // clear isUpdate once they have built the PDF again)
        if (mapp.isUpdate() || mapp.isAdd()) {
            mapp.setAdd(false);
            // Empties the whole thumbnail cache, so no page shows a thumbnail cached before the
            // change.
            mapp.clearMemCache();
            showPages();
        }
    }

    /** The page images of a document folder, in page order, the last page first when the pref is_firstontop_or_lastontop is false. */
    public static ArrayList<String> getPagePaths(String folder_path, SharedPreferences preferences) {
        ArrayList<String> names = new ArrayList<>();
        String[] files = new File(folder_path).list();
        // list() gives null for a missing folder, which leaves the result empty.
        if (files != null) {
            for (String name : files) {
                if (name.matches(Utils.pattern)) {
                    names.add(name);
                }
            }
        }
        // comparator3 sets page order before the optional reversal; the default true keeps the
        // first page on top.
        Collections.sort(names, Util.comparator3);
        if (!preferences.getBoolean("is_firstontop_or_lastontop", true)) {
            Collections.reverse(names);
        }
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(folder_path + "/" + name);
        }
        return paths;
    }

    private void showPages() {
        String folder_path = preferences.getString("folder_path", "");
        getSupportActionBar().setTitle(preferences.getString("folder_name", ""));
        mlist.clear();
        int index = 0;
        for (String path : getPagePaths(folder_path, preferences)) {
            File page = new File(path);
            PhotoDao dao = new PhotoDao();
            // Id and index are both the position as displayed, so after reversal index 0 is the
            // last page.
            dao.setId(index);
            dao.setIndex(index++);
            dao.setPath(path);
            dao.setJpgname(page.getName());
            // The unedited copy is expected beside the page, under the same name with the prefix
            // ".original_".
            dao.setOriginal_image_path(folder_path + "/.original_" + page.getName());
            dao.setLength(page.length());
            // Locale.US keeps the digits ASCII whatever the device language.
            dao.setLastModifiedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(page.lastModified())));
            mlist.add(dao);
        }
        ArrayList<DataBaseDao> all_file_list = datebaseUtil.getAll_Synchronize_table();
        // Only this adapter gets the handler; its taps come back as message 4000 with the position
        // in arg1.
        selectfile_recyclerview.setAdapter(new SelectFile_RecyclerViewAdapater(this, mlist, all_file_list, handler));
        gridAdapter = new SelectFile_GridAdapter(this, mlist, all_file_list);
        selectfile_gridview.setAdapter(gridAdapter);
    }

    /**
     * Taps on the pages of the RecyclerView grid arrive as 4000 (a tap) and 4001 (a long press);
     * the choice of the recognition dialog as 106 (cloud) and 107 (on the device).
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A negative position and the long press 4001 fall through with nothing done.
            if (msg.what == 4000 && msg.arg1 >= 0) {
                openPage(msg.arg1);
            } else if (msg.what == 106 || msg.what == 107) {
                // pages that already have text are not recognised again; OCRTextActivity opens on all pages
                mapp.setOcr_type_local_cloud(msg.what == 106 ? 1 : 0);
                preferences.edit().putBoolean("is_OCRTEXT_allpages", false).commit();
                // Re-read from the folder rather than taken from mlist, in the same order; the
                // handler is passed on so the OCR tools can post back to it.
                ArrayList<String> paths = getPagePaths(preferences.getString("folder_path", ""), preferences);
                if (msg.what == 106) {
                    SpaceOCRapiTools.process_Batchpages(mActivity, preferences, paths, mapp,
                            StorageUtils.getpath_compressJpeg_Path(mActivity, mapp, preferences), this);
                } else {
                    SpaceOCRapiTools.google_local_ocr_only_supports_Latin(paths, mActivity, mapp, preferences, this);
                }
            }
        }
    };

    private void openPage(int position) {
        // The position is valid for either grid because both are built from mlist.
        mapp.setEditphot_path(mlist.get(position).getPath());
        startActivity(new Intent(this, Activity_EditPhoto.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.selectfile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.selectfile_menu_addpages:
                // the pages taken now go into this document
                preferences.edit().putBoolean("where", true).commit();
                mapp.setSavePath(preferences.getString("folder_path", ""));
                // Mode 0 keeps the camera from treating this capture as a retake.
                mapp.setIs_editphoto_retake_or_moreprocess_retake(0);
                startCamera(this, mapp, preferences);
                return true;
            case R.id.selectfile_menu_longpicture:
                makeLongPicture();
                return true;
            case R.id.selectfile_menu_ocr:
                // The recognition dialog is offered only when the document has pages.
                if (!mlist.isEmpty()) {
                    SpaceOCRapiTools.showCloudOCR_google_local_Dialog(handler, this);
                }
                return true;
            case R.id.selectfile_menu_pdf:
                startActivity(new Intent(this, PDFViewActivity.class));
                return true;
            case R.id.selectfile_menu_anticounterfeit:
                // a stamped copy saved as a new document goes beside this one
                preferences.edit().putString("folder_root_path", new File(preferences.getString("folder_path", "")).getParent() + "/").commit();
                startActivity(new Intent(this, Anticounterfeit_PDFViewActivity.class));
                return true;
            case R.id.selectfile_menu_collage:
                startActivity(new Intent(this, CollageViewActivity1.class));
                return true;
            case R.id.selectfile_menu_viewmode:
                // Both adapters are kept current by showPages, so switching needs no reload.
                boolean grid = selectfile_gridview.getVisibility() == View.VISIBLE;
                selectfile_gridview.setVisibility(grid ? View.GONE : View.VISIBLE);
                selectfile_recyclerview.setVisibility(grid ? View.VISIBLE : View.GONE);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Starts the camera the settings choose: the tablet camera, or on phones the camera2 or the older one. */
    public static void startCamera(Activity activity, MyApplication mapp, SharedPreferences preferences) {
        // the camera asks for no permission itself
        if (!Android11PermissionsUtils.isCheckPermission(activity, 0)) {
            // After asking, it returns without starting the camera; the caller must start it again
            // once permission is granted.
            Android11PermissionsUtils.requstPermisstion(activity, Android11PermissionsUtils.PERMISSION_camera);
            return;
        }
        Intent intent;
        // Tablets always get the tablet camera, whatever the new-camera setting says.
        if (mapp.isPad()) {
            intent = new Intent(activity, Activity_PadCamera.class);
        } else {
            intent = new Intent(activity, preferences.getBoolean("setting_isenable_new_camera", false)
                    ? Activity_CameraPreview2.class : Activity_CameraPreview.class);
        }
        activity.startActivity(intent);
    }

    private void showRenameDialog() {
        final EditText name = new EditText(this);
        name.setSingleLine();
        name.setText(preferences.getString("folder_name", ""));
        // Selecting the whole name lets typing replace it at once.
        name.selectAll();
        new AlertDialog.Builder(this).setTitle(R.string.rename).setView(name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces becomes empty and is refused.
                        rename(name.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Renames the document's folder, its App_document row and the Synchronize_table rows of its files. */
    private void rename(String newName) {
        File folder = new File(preferences.getString("folder_path", ""));
        File renamed = new File(folder.getParentFile(), newName);
        // An empty name, a "/" that would make a subfolder, a name already taken, or a failed move
        // each return before any row or pref changes, so the database follows only a completed
        // move.
        if (newName.isEmpty() || newName.contains("/") || renamed.exists() || !folder.renameTo(renamed)) {
            return;
        }
        String document_id = preferences.getString("folder_path_current_id", Utils.main_parent_id);
        Document_DataBaseDao document = datebaseUtil.get_currnet_app_Document_table(document_id);
        document.setDocumentName(newName);
        document.setDocment_path(renamed.getPath());
        document.setLastModifiDate(new Date().getTime());
        datebaseUtil.update_app_Document_table(document);
        for (DataBaseDao dao : datebaseUtil.getAll_Synchronize_table_parentID(document_id)) {
            dao.setDocumentName(newName);
            // Swaps the old folder prefix for the new one: /x/Doc/p1.jpg with the new name Notes
            // becomes /x/Notes + "/p1.jpg". Each stored path must start with the old folder path.
            dao.setFilepath(renamed.getPath() + dao.getFilepath().substring(folder.getPath().length()));
            datebaseUtil.update_Synchronize_table(dao);
        }
        // The prefs are written before showPages, which reads the new path and title from them.
        preferences.edit().putString("folder_name", newName).putString("folder_path", renamed.getPath()).commit();
        showPages();
    }

    /** Stitches the pages, one under another at the width of the first, into one JPEG and shows it in LongPictureActiivty. */
    private void makeLongPicture() {
        if (mlist.isEmpty()) {
            return;
        }
        // Not cancelable, so the user waits until the worker finishes.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
        // Paths are copied on the UI thread so the worker never reads mlist while showPages may be
        // clearing it.
        final ArrayList<String> paths = new ArrayList<>();
        for (PhotoDao dao : mlist) {
            paths.add(dao.getPath());
        }
        final File longimage = new File(StorageUtils.getpath_root_Path5_temporary_documents(this, mapp, preferences),
                preferences.getString("folder_name", "") + ".jpg");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Bitmap> pages = new ArrayList<>();
                int width = 0, height = 0;
                for (String path : paths) {
                    Bitmap page = BitmapTools.getPhoto2(path, 1080, 1080);
                    // A page that cannot be decoded is skipped rather than ending the stitch.
                    if (page == null) {
                        continue;
                    }
                    if (width == 0) {
                        // The width is fixed by the first readable page and capped at 1080.
                        width = Math.min(page.getWidth(), 1080);
                    }
                    // Keeps each page's aspect at the common width: a 540x800 page at width 1080
                    // gives 800*1080/540 = 1600. Math.max stops a very wide page from rounding to
                    // height 0.
                    page = Bitmap.createScaledBitmap(page, width, Math.max(1, page.getHeight() * width / page.getWidth()), true);
                    height += page.getHeight();
                    pages.add(page);
                }
                boolean written = false;
                if (!pages.isEmpty()) {
                    // One bitmap of the common width and the summed heights; the white fill shows
                    // under any transparent parts.
                    Bitmap stitched = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(stitched);
                    canvas.drawColor(Color.WHITE);
                    int top = 0;
                    for (Bitmap page : pages) {
                        canvas.drawBitmap(page, 0, top, null);
                        top += page.getHeight();
                        // Each page is freed as soon as it is drawn, so at most the stitched
                        // bitmap remains.
                        page.recycle();
                    }
                    longimage.getParentFile().mkdirs();
                    // written becomes true only when the save reports success; with no readable
                    // pages it stays false.
                    written = BitmapTools.saveBitmap(stitched, longimage.getPath());
                    stitched.recycle();
                }
                final boolean done = written;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed only while showing and the screen is not finishing, since the
                        // worker may outlive it.
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                        // A failed stitch only closes the dialog and opens no viewer.
                        if (done) {
                            Intent intent = new Intent(mActivity, LongPictureActiivty.class);
                            intent.putExtra("longimage_path", longimage.getPath());
                            startActivity(intent);
                        }
                    }
                });
            }
        }).start();
    }
}
