/*
 * Lets the user place up to six page images from the current folder on one page-shaped canvas,
 * arrange them, and save the result as a new JPEG page in that folder. onCreate sizes the canvas
 * from the screen. initView wires the six SingleTouchView2 slots, the thumbnail strip and the
 * bottom bar. initData loads the folder's pages into mlist2_copy and fills the first one or two
 * slots. Background threads decode and render bitmaps and report back through the handler, whose
 * message codes drive slot filling, removal, edit selection and closing. Each PhotoDao check flag
 * is the shared record of which pages currently sit in a slot.
 */
package com.renreria.PDFview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.bumptech.glide.Glide;
import com.itextpdf.text.PageSize;
import com.talnevan.entity.PhotoDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener so the bottom-bar layouts, the back arrow and both done buttons
 * all share one onClick switch keyed on view id.
 */
public class CollageViewActivity1 extends BaseActivity implements View.OnClickListener {
    private static int maxperm = 130000;
    private CollageViewActivity1 mActivity;
    private String root_Path2, root_Path8;
    /**
     * Holds the six slots in fixed order, so index i is slot i + 1. Handler case 1004, the
     * free-slot search in onItemClick and the slot numbers passed to getPointF all depend on this
     * order, which initView sets.
     */
    private ArrayList<SingleTouchView2> view_list = new ArrayList<SingleTouchView2>();
    /**
     * Canvas size for the chosen page size. The done branch of onClick sets it in screen pixels,
     * and the save thread then multiplies both values by amplification_factor so they become the
     * output bitmap size.
     */
    private int view_width, view_height;
    private SingleTouchView2 singletouchView_one, singletouchView_two, singletouchView_three,
            singletouchView_four, singletouchView_five, singletouchView_six;
    /**
     * currentCliciPostion is the tapped thumbnail's index in mlist2_copy, and currentViewPostion
     * is the zero-based view_list index of the slot chosen for it. onItemClick sets both just
     * before its loading thread starts, and handler case 2 reads them when the decoded image
     * arrives.
     */
    private int currentCliciPostion = 0, currentViewPostion = 1;
    /**
     * Slot picked by onItemClick for the next image, or null when no slot is free; handler case 2
     * fills it.
     */
    private SingleTouchView2 linshi_view = null;
    /**
     * Pages of the current folder in display order. An entry's check flag is true while its image
     * occupies a slot. The adapter highlight, the back-key test and the done button all count
     * these flags.
     */
    private ArrayList<PhotoDao> mlist2_copy = new ArrayList<PhotoDao>();
    private HorizontalListView collageview_activity_horizontalListView;
    private SignatureImageAdapter signatureImageAdapter;
    /**
     * First holds every row of the table (read in onCreate), then only the current folder's rows
     * after initData. The save thread scans it to find the folder's PDF row.
     */
    private ArrayList<DataBaseDao> all_file_list;
    private DatebaseUtil datebaseUtil;
    private ImageView collageview_activity_back;
    private TextView collageview_activity_title, collageview_activity_done, collageview_activity_done1;
    private RelativeLayout collageview_activity_linearlayout1;
    private MyApplication mapp;
    /**
     * Orders pages by the number parsed from the file name between index 15 and the last four
     * characters, smallest first. Index 15 lines up with the counter because names built in
     * onClick are a 14-character prefix, then the getSizeid() value, then the counter, so this
     * holds only while getSizeid() is one character. The final branch runs only for equal numbers
     * and returns 0. Example: counters 3 and 12 sort as 3, 12.
     */
    Comparator<PhotoDao> comparator = new Comparator<PhotoDao>() {
        public int compare(PhotoDao s1, PhotoDao s2) {
            Long s1_pos = Long.parseLong((s1.getJpgname().substring(15, s1.getJpgname().length() - 4)));
            Long s2_pos = Long.parseLong((s2.getJpgname().substring(15, s2.getJpgname().length() - 4)));
            if (s2_pos > s1_pos)
                return -1;
            else if (s2_pos < s1_pos)
                return 1;
            else
                return (int) (s2_pos - s1_pos);
        }
    };
    /**
     * Same key as comparator but reversed, largest counter first. initData uses it when the
     * preference is_firstontop_or_lastontop is false.
     */
    Comparator<PhotoDao> comparator_lastontop = new Comparator<PhotoDao>() {
        public int compare(PhotoDao s1, PhotoDao s2) {
            Long s1_pos = Long.parseLong((s1.getJpgname().substring(15, s1.getJpgname().length() - 4)));
            Long s2_pos = Long.parseLong((s2.getJpgname().substring(15, s2.getJpgname().length() - 4)));
            if (s2_pos > s1_pos)
                return 1;
            else if (s2_pos < s1_pos)
                return -1;
            else
                return (int) (s2_pos - s1_pos);
        }
    };
    /**
     * Runs on the main thread and receives both thread results and slot events. what 0 closes
     * after a save, 1 fills the first slots at start, 2 fills one newly chosen slot, 1002 removes
     * a slot's image, and 1004 makes one slot the only editable one. The slots receive this
     * handler through setImageBitamp.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Save finished: the dialog is hidden and the application object is marked as
                // updated before the activity closes.
                case 0:
                    hideProgressDialog();
                    mapp.setUpdate(true);
                    finish();
                    break;
                case 1:
                    hideProgressDialog();
                    // msg.obj is the list built in initData: two bitmaps when the folder has more
                    // than one page, otherwise one. This size test must therefore match the one in
                    // initData. The first image becomes slot 1 and stays editable; the second goes
                    // to slot 2 without edit mode. Each page used is marked checked so the strip
                    // shows it highlighted.
                    if (mlist2_copy.size() > 1) {
                        singletouchView_one.setCenterPoint(getPointF(1));
                        singletouchView_one.setImageBitamp(((ArrayList<Bitmap>) msg.obj).get(0), handler);
                        singletouchView_one.setImage_path(mlist2_copy.get(0).getPath());
                        singletouchView_one.setEditable(true);
                        singletouchView_one.setPosition(1);
                        singletouchView_one.invalidate();
                        singletouchView_one.setVisibility(View.VISIBLE);
                        (mlist2_copy.get(0)).setCheck(true);
                        singletouchView_two.setCenterPoint(getPointF(2));
                        singletouchView_two.setImageBitamp(((ArrayList<Bitmap>) msg.obj).get(1), handler);
                        singletouchView_two.setImage_path(mlist2_copy.get(1).getPath());
                        singletouchView_two.setEditable(false);
                        singletouchView_two.setPosition(2);
                        singletouchView_two.invalidate();
                        singletouchView_two.setVisibility(View.VISIBLE);
                        (mlist2_copy.get(1)).setCheck(true);
                    } else {
                        singletouchView_one.setCenterPoint(getPointF(1));
                        singletouchView_one.setImageBitamp(((ArrayList<Bitmap>) msg.obj).get(0), handler);
                        singletouchView_one.setImage_path(mlist2_copy.get(0).getPath());
                        singletouchView_one.setEditable(true);
                        singletouchView_one.setPosition(1);
                        singletouchView_one.invalidate();
                        singletouchView_one.setVisibility(View.VISIBLE);
                        (mlist2_copy.get(0)).setCheck(true);
                    }
                    // Redraws the strip so the pages just placed show their highlight colour.
                    if (signatureImageAdapter != null) {
                        signatureImageAdapter.notifyDataSetChanged();
                    }
                    break;
                // One page chosen in onItemClick is ready; its slot and page index were stored in
                // linshi_view, currentViewPostion and currentCliciPostion before the thread
                // started.
                case 2:
                    hideProgressDialog();
                    if (linshi_view != null) {
                        // currentViewPostion is zero-based, hence + 1 for the one-based slot
                        // number. Example: with slots 1 and 2 visible and slot 3 free, j was 2, so
                        // the slot becomes 3 and is centred at getPointF(3) = (250, dip2px(144)).
                        linshi_view.setCenterPoint(getPointF(currentViewPostion + 1));
                        // The bitmap shown here is decoded from the path of the page at
                        // currentCliciPostion.
                        linshi_view.setImageBitamp(BitmapTools.getSDCardImg(mlist2_copy.get(currentCliciPostion).getPath()), handler);
                        linshi_view.setImage_path(mlist2_copy.get(currentCliciPostion).getPath());
                        // onItemClick cleared edit mode on every visible slot before loading, so
                        // after this line the new slot is the only editable one.
                        linshi_view.setEditable(true);
                        linshi_view.setPosition(currentViewPostion + 1);
                        linshi_view.invalidate();
                        linshi_view.setVisibility(View.VISIBLE);
                        (mlist2_copy.get(currentCliciPostion)).setCheck(true);
                    }
                    if (signatureImageAdapter != null) {
                        signatureImageAdapter.notifyDataSetChanged();
                    }
                    break;
                // msg.obj is a slot number from 1 to 6, the same value given to setPosition. Each
                // case finds the page by the slot's image path and unchecks it. It then hides the
                // slot only while the slot is both visible and editable.
                case 1002:
                    switch ((int) msg.obj) {
                        case 1:
                            image_path = singletouchView_one.getImage_path();
                            ps2 = -1;
                            // The loop has no break, so when the same path appears more than once
                            // the last matching index wins. ps2 stays -1 when no entry matches,
                            // and then nothing is unchecked.
                            for (int j = 0; j < mlist2_copy.size(); j++) {
                                if (mlist2_copy.get(j).getPath().equals(image_path)) {
                                    ps2 = j;
                                }
                            }
                            if (ps2 != -1) {
                                (mlist2_copy.get(ps2)).setCheck(false);
                            }
                            // Setting GONE also frees the slot for reuse, because onItemClick
                            // fills the first GONE slot in view_list order.
                            if (singletouchView_one.getVisibility() == View.VISIBLE) {
                                if (singletouchView_one.isEditable()) {
                                    singletouchView_one.setVisibility(View.GONE);
                                    singletouchView_one.invalidate();
                                }
                            }
                            break;
                        case 2:
                            image_path = singletouchView_two.getImage_path();
                            ps2 = -1;
                            for (int j = 0; j < mlist2_copy.size(); j++) {
                                if (mlist2_copy.get(j).getPath().equals(image_path)) {
                                    ps2 = j;
                                }
                            }
                            if (ps2 != -1) {
                                (mlist2_copy.get(ps2)).setCheck(false);
                            }
                            if (singletouchView_two.getVisibility() == View.VISIBLE) {
                                if (singletouchView_two.isEditable()) {
                                    singletouchView_two.setVisibility(View.GONE);
                                    singletouchView_two.invalidate();
                                }
                            }
                            break;
                        case 3:
                            image_path = singletouchView_three.getImage_path();
                            ps2 = -1;
                            for (int j = 0; j < mlist2_copy.size(); j++) {
                                if (mlist2_copy.get(j).getPath().equals(image_path)) {
                                    ps2 = j;
                                }
                            }
                            if (ps2 != -1) {
                                (mlist2_copy.get(ps2)).setCheck(false);
                            }
                            if (singletouchView_three.getVisibility() == View.VISIBLE) {
                                if (singletouchView_three.isEditable()) {
                                    singletouchView_three.setVisibility(View.GONE);
                                    singletouchView_three.invalidate();
                                }
                            }
                            break;
                        case 4:
                            image_path = singletouchView_four.getImage_path();
                            ps2 = -1;
                            for (int j = 0; j < mlist2_copy.size(); j++) {
                                if (mlist2_copy.get(j).getPath().equals(image_path)) {
                                    ps2 = j;
                                }
                            }
                            if (ps2 != -1) {
                                (mlist2_copy.get(ps2)).setCheck(false);
                            }
                            if (singletouchView_four.getVisibility() == View.VISIBLE) {
                                if (singletouchView_four.isEditable()) {
                                    singletouchView_four.setVisibility(View.GONE);
                                    singletouchView_four.invalidate();
                                }
                            }
                            break;
                        case 5:
                            image_path = singletouchView_five.getImage_path();
                            ps2 = -1;
                            for (int j = 0; j < mlist2_copy.size(); j++) {
                                if (mlist2_copy.get(j).getPath().equals(image_path)) {
                                    ps2 = j;
                                }
                            }
                            if (ps2 != -1) {
                                (mlist2_copy.get(ps2)).setCheck(false);
                            }
                            if (singletouchView_five.getVisibility() == View.VISIBLE) {
                                if (singletouchView_five.isEditable()) {
                                    singletouchView_five.setVisibility(View.GONE);
                                    singletouchView_five.invalidate();
                                }
                            }
                            break;
                        case 6:
                            image_path = singletouchView_six.getImage_path();
                            ps2 = -1;
                            for (int j = 0; j < mlist2_copy.size(); j++) {
                                if (mlist2_copy.get(j).getPath().equals(image_path)) {
                                    ps2 = j;
                                }
                            }
                            if (ps2 != -1) {
                                (mlist2_copy.get(ps2)).setCheck(false);
                            }
                            if (singletouchView_six.getVisibility() == View.VISIBLE) {
                                if (singletouchView_six.isEditable()) {
                                    singletouchView_six.setVisibility(View.GONE);
                                    singletouchView_six.invalidate();
                                }
                            }
                            break;
                    }
                    if (signatureImageAdapter != null) {
                        signatureImageAdapter.notifyDataSetChanged();
                    }
                    break;
                // msg.obj is again a slot number from 1 to 6. Slot n maps to view_list index n -
                // 1, which becomes editable, while every other visible slot loses edit mode, so at
                // most one slot is in edit mode. Example: msg.obj 3 turns on index 2 and turns off
                // indices 0, 1, 3, 4 and 5 wherever they are visible.
                case 1004:
                    switch ((int) msg.obj) {
                        case 1:
                            for (int i = 0; i < view_list.size(); i++) {
                                if (i == 0) {
                                    if (!(view_list.get(i)).isEditable()) {
                                        (view_list.get(i)).setEditable(true);
                                        (view_list.get(i)).invalidate();
                                    }
                                } else {
                                    if ((view_list.get(i)).getVisibility() == View.VISIBLE) {
                                        if ((view_list.get(i)).isEditable()) {
                                            (view_list.get(i)).setEditable(false);
                                            (view_list.get(i)).invalidate();
                                        }
                                    }
                                }
                            }
                            break;
                        case 2:
                            for (int i = 0; i < view_list.size(); i++) {
                                if (i == 1) {
                                    if (!(view_list.get(i)).isEditable()) {
                                        (view_list.get(i)).setEditable(true);
                                        (view_list.get(i)).invalidate();
                                    }
                                } else {
                                    if ((view_list.get(i)).getVisibility() == View.VISIBLE) {
                                        if ((view_list.get(i)).isEditable()) {
                                            (view_list.get(i)).setEditable(false);
                                            (view_list.get(i)).invalidate();
                                        }
                                    }
                                }
                            }
                            break;
                        case 3:
                            for (int i = 0; i < view_list.size(); i++) {
                                if (i == 2) {
                                    if (!(view_list.get(i)).isEditable()) {
                                        (view_list.get(i)).setEditable(true);
                                        (view_list.get(i)).invalidate();
                                    }
                                } else {
                                    if ((view_list.get(i)).getVisibility() == View.VISIBLE) {
                                        if ((view_list.get(i)).isEditable()) {
                                            (view_list.get(i)).setEditable(false);
                                            (view_list.get(i)).invalidate();
                                        }
                                    }
                                }
                            }
                            break;
                        case 4:
                            for (int i = 0; i < view_list.size(); i++) {
                                if (i == 3) {
                                    if (!(view_list.get(i)).isEditable()) {
                                        (view_list.get(i)).setEditable(true);
                                        (view_list.get(i)).invalidate();
                                    }
                                } else {
                                    if ((view_list.get(i)).getVisibility() == View.VISIBLE) {
                                        if ((view_list.get(i)).isEditable()) {
                                            (view_list.get(i)).setEditable(false);
                                            (view_list.get(i)).invalidate();
                                        }
                                    }
                                }
                            }
                            break;
                        case 5:
                            for (int i = 0; i < view_list.size(); i++) {
                                if (i == 4) {
                                    if (!(view_list.get(i)).isEditable()) {
                                        (view_list.get(i)).setEditable(true);
                                        (view_list.get(i)).invalidate();
                                    }
                                } else {
                                    if ((view_list.get(i)).getVisibility() == View.VISIBLE) {
                                        if ((view_list.get(i)).isEditable()) {
                                            (view_list.get(i)).setEditable(false);
                                            (view_list.get(i)).invalidate();
                                        }
                                    }
                                }
                            }
                            break;
                        case 6:
                            for (int i = 0; i < view_list.size(); i++) {
                                if (i == 5) {
                                    if (!(view_list.get(i)).isEditable()) {
                                        (view_list.get(i)).setEditable(true);
                                        (view_list.get(i)).invalidate();
                                    }
                                } else {
                                    if ((view_list.get(i)).getVisibility() == View.VISIBLE) {
                                        if ((view_list.get(i)).isEditable()) {
                                            (view_list.get(i)).setEditable(false);
                                            (view_list.get(i)).invalidate();
                                        }
                                    }
                                }
                            }
                            break;
                    }
                    break;

            }
        }

    };
    /**
     * Overlay covering the canvas that shows the watermark image while is_add_anticounterfeit_text
     * is true; initView hides it at start.
     */
    private ImageView collageview_activity_watermark_backgroud_imageview;
    private LinearLayout collageview_activity_button_linearlayout, activity_collage_addwatermarklayout;
    private TextView activity_collage_showwatermark_textview, activity_collage_showimagelist_textview;
    private LinearLayout activity_collage_showimagelist_layout, activity_collage_sizelayout;
    private RelativeLayout collageview_activity_horizontalListView_relativelayout;
    private ImageView activity_collage_size_imageview;
    /**
     * Layout params that showPage_size last applied to the canvas.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Ratio from canvas pixels to output pixels, recomputed on each save from the placed image
     * with the most pixels. Before mass_coefficient is applied it is never below 2.
     */
    private float amplification_factor = 2.0f;
    /**
     * Multiplier applied to amplification_factor after the minimum of 2 is enforced; at 1 it
     * leaves the factor unchanged.
     */
    private float mass_coefficient = 1f;
    private ProgressDialog progressDialog;
    /**
     * Both are taken once in onCreate. Writes use commit, which stores the value synchronously, so
     * the reads that follow see it.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Rows for the page-size picker, rebuilt each time the picker opens. The index of the checked
     * row is the value that gets stored.
     */
    private ArrayList<PageSizeDao> pagesize_list = new ArrayList<PageSizeDao>();
    private ListView pdfpagesize_listview;
    private PDFviewDefualtPage_ListAdater pdfviewDefualtPage_ListAdater;
    /**
     * namestr and namestr_size are index-aligned. Their indices 0 to 4 are the values stored under
     * collage_hebing_size_defualt_a4 and switched on in showPage_size, onClick and the watermark
     * dialog: 0 A3, 1 A4, 2 A5, 3 B4, 4 B5.
     */
    private String[] namestr = new String[]{"A3", "A4", "A5", "B4", "B5"};
    private String[] namestr_size = new String[]{"29.7cm x 42.0cm", "21.0cm x 29.7cm", "14.8cm x 21.0cm", "25.0cm x 35.3cm", "17.6cm x 25cm"};
    /**
     * True once a non-blank watermark text has been confirmed. showPage_size, the save thread and
     * mergeBitmap all read it.
     */
    private boolean is_add_anticounterfeit_text = false;
    /**
     * signbitemapN are the slot bitmaps taken from the views at save time, and bitmap_signN are
     * the copies resized to output scale. Both sets are recycled at the end of a successful save.
     */
    private Bitmap signbitemap1, signbitemap2, signbitemap3, signbitemap4, signbitemap5, signbitemap6;
    private Bitmap bitmap_sign1, bitmap_sign2, bitmap_sign3, bitmap_sign4, bitmap_sign5, bitmap_sign6;
    /**
     * Working values for handler case 1002: image_path is the slot's path and ps2 is the index of
     * the matching page.
     */
    private int ps2;
    private String image_path;

    /**
     * Reads preferences, the database and storage paths, fixes portrait orientation, sets the
     * layout, and stores the canvas width on the application object before building views and
     * loading pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();
        mapp = MyApplication.getApplication(mActivity);
        datebaseUtil = mapp.getDateBaseUtil();
        // The full table read here is replaced in initData by the current folder's rows.
        all_file_list = datebaseUtil.getAll_Synchronize_table();
        root_Path2 = StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences);
        // root_Path8 is the directory from which the watermark PNG is later loaded by the preview
        // and by mergeBitmap.
        root_Path8 = StorageUtils.getpath_root_Path8_temporary_pdfencrypt(mActivity, mapp, preferences);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_collage_view1);
        // The canvas width is chosen so that width × 1.42 still fits in the screen height minus
        // dip2px(168). Example: a 1080 × 1920 phone at density 3 gives dip2px(168) = 504. Since
        // 1080 × 1.42 = 1533.6 exceeds 1416, the width becomes (int)(1416 / 1.42) = 997.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a pad the shorter side is treated as the width whatever the orientation. Example:
        // 2560 × 1600 at density 2 starts from 1600. Since 1600 × 1.42 = 2272 exceeds 2560 − 336 =
        // 2224, the width becomes (int)(2224 / 1.42) = 1566.
        if (mapp.isPad()) {
            if (dm.widthPixels <= dm.heightPixels) {
                mapp.setCollage_Displaywidth(dm.widthPixels);
                if (dm.widthPixels * 1.42f > dm.heightPixels - dip2px(168)) {
                    mapp.setCollage_Displaywidth((int) ((dm.heightPixels - dip2px(168)) / 1.42f));
                }
            } else {
                mapp.setCollage_Displaywidth(dm.heightPixels);
                if (dm.heightPixels * 1.42f > dm.widthPixels - dip2px(168)) {
                    mapp.setCollage_Displaywidth((int) ((dm.widthPixels - dip2px(168)) / 1.42f));
                }
            }
        } else {
            mapp.setCollage_Displaywidth(dm.widthPixels);
            if (dm.widthPixels * 1.42f > dm.heightPixels - dip2px(168)) {
                mapp.setCollage_Displaywidth((int) ((dm.heightPixels - dip2px(168)) / 1.42f));
            }
        }
        // initView must run after the width is stored, since showPage_size reads it. It must also
        // run before initData, which sets the adapter on the strip that initView looks up.
        initView();
        initData();
    }

    /**
     * Rebuilds mlist2_copy from the database rows of the current folder id, keeping only file
     * names that match Utils.pattern. It sorts them by the stored order preference and starts a
     * thread that decodes the first one or two pages for handler case 1. With no matching page the
     * activity closes at once and nothing is loaded.
     */
    public void initData() {
        mlist2_copy.clear();
        all_file_list = datebaseUtil.getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", Utils.main_parent_id));
        for (int i = 0; i < all_file_list.size(); i++) {
            if (all_file_list.get(i).getFile_name().matches(Utils.pattern)) {
                // Entries start unchecked; only the handler sets the flag, once the page's image
                // is in a slot.
                PhotoDao sin = new PhotoDao();
                sin.setCheck(false);
                sin.setPath(all_file_list.get(i).getFilepath());
                sin.setJpgname(all_file_list.get(i).getFile_name());
                sin.setLastModifiedDate(Utils.getDate_str2(new Date(all_file_list.get(i).getLastModifiDate())));
                sin.setLength(all_file_list.get(i).getFile_length());
                mlist2_copy.add(sin);
            }
        }
        if (mlist2_copy.size() <= 0) {
            finish();
        } else {
            // The default true gives smallest counter first. The adapter reads the same preference
            // to number the thumbnails, so both stay in step.
            if (preferences.getBoolean("is_firstontop_or_lastontop", true)) {
                Collections.sort(mlist2_copy, comparator);
            } else {
                Collections.sort(mlist2_copy, comparator_lastontop);
            }
            signatureImageAdapter = new SignatureImageAdapter();
            collageview_activity_horizontalListView.setAdapter(signatureImageAdapter);
            // The dialog is shown before the thread starts, and handler case 1 dismisses it.
            showProgressDialog("", getResources().getString(R.string.processing));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
                    // Takes two pages when there are at least two, matching the size test in
                    // handler case 1. Example: with three pages, indices 0 and 1 are decoded here;
                    // the third can be added later by tapping its thumbnail.
                    if (mlist2_copy.size() > 1) {
                        list.add(BitmapTools.getSDCardImg(mlist2_copy.get(0).getPath()));
                        list.add(BitmapTools.getSDCardImg(mlist2_copy.get(1).getPath()));
                    } else {
                        list.add(BitmapTools.getSDCardImg(mlist2_copy.get(0).getPath()));
                    }
                    Message message = new Message();
                    message.obj = list;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Starting centre, in canvas pixels, for each one-based slot number; any other number gives
     * (0, 0). With display width 997 and density 3 the six slots sit at (498, 368), (498, 1022),
     * (250, 432), (747, 432), (250, 1082) and (747, 1082). The horizontal centre uses integer
     * division, so 997 / 2 gives 498.
     */
    private PointF getPointF(int position) {
        PointF point2 = new PointF();
        switch (position) {
            case 1:
                point2.set(mapp.getCollage_Displaywidth() / 2, dip2px(56) + 200);
                break;
            case 2:
                point2.set(mapp.getCollage_Displaywidth() / 2, dip2px(74) + 800);
                break;
            case 3:
                point2.set(250, dip2px(144));
                break;
            case 4:
                point2.set(mapp.getCollage_Displaywidth() - 250, dip2px(144));
                break;
            case 5:
                point2.set(250, dip2px(144) + 650);
                break;
            case 6:
                point2.set(mapp.getCollage_Displaywidth() - 250, dip2px(144) + 650);
                break;
        }
        return point2;
    }

    /**
     * Shows the done button that matches getIsBuyGoogleAds. Both ids lead to the same onClick
     * branch, which opens SupportUs_Activity when the flag is false and saves otherwise.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        // On a pad the width set in onCreate is kept. Otherwise the value set here replaces the
        // earlier one, while the canvas size set in initView keeps the earlier width until
        // showPage_size runs again.
        if (!mapp.isPad()) {
            mapp.setCollage_Displaywidth(dm2.widthPixels);
            if (dm2.widthPixels * 1.42f > dm2.heightPixels - dip2px(168)) {
                mapp.setCollage_Displaywidth((int) ((dm2.heightPixels - dip2px(168)) / 1.42f));
            }
        }
        if (!mapp.getIsBuyGoogleAds()) {
            collageview_activity_done.setVisibility(View.VISIBLE);
            collageview_activity_done1.setVisibility(View.GONE);
        } else {
            collageview_activity_done.setVisibility(View.GONE);
            collageview_activity_done1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the six slots, hides them all and puts them into view_list in slot order. It then
     * hooks the canvas touch, bottom-bar and strip listeners and sizes the canvas from the stored
     * page size. Slots become visible only through the handler.
     */
    private void initView() {
        collageview_activity_back = (ImageView) findViewById(R.id.collageview_activity_back);
        collageview_activity_title = (TextView) findViewById(R.id.collageview_activity_title);
        collageview_activity_done = (TextView) findViewById(R.id.collageview_activity_done);
        collageview_activity_done1 = (TextView) findViewById(R.id.collageview_activity_done1);
        collageview_activity_linearlayout1 = (RelativeLayout) findViewById(R.id.collageview_activity_linearlayout1);
        singletouchView_one = (SingleTouchView2) findViewById(R.id.singletouchView_one);
        singletouchView_two = (SingleTouchView2) findViewById(R.id.singletouchView_two);
        singletouchView_three = (SingleTouchView2) findViewById(R.id.singletouchView_three);
        singletouchView_four = (SingleTouchView2) findViewById(R.id.singletouchView_four);
        singletouchView_five = (SingleTouchView2) findViewById(R.id.singletouchView_five);
        singletouchView_six = (SingleTouchView2) findViewById(R.id.singletouchView_six);
        singletouchView_one.setVisibility(View.GONE);
        singletouchView_two.setVisibility(View.GONE);
        singletouchView_three.setVisibility(View.GONE);
        singletouchView_four.setVisibility(View.GONE);
        singletouchView_five.setVisibility(View.GONE);
        singletouchView_six.setVisibility(View.GONE);
        view_list.clear();
        view_list.add(singletouchView_one);
        view_list.add(singletouchView_two);
        view_list.add(singletouchView_three);
        view_list.add(singletouchView_four);
        view_list.add(singletouchView_five);
        view_list.add(singletouchView_six);
        // Any touch on the canvas background clears edit mode on every visible slot and hides the
        // picture strip if it is showing. Returning false leaves the event unconsumed.
        collageview_activity_linearlayout1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (singletouchView_one != null) {
                    if (singletouchView_one.getVisibility() == View.VISIBLE) {
                        singletouchView_one.setEditable(false);
                    }
                }
                if (singletouchView_two != null) {
                    if (singletouchView_two.getVisibility() == View.VISIBLE) {
                        singletouchView_two.setEditable(false);
                    }
                }
                if (singletouchView_three != null) {
                    if (singletouchView_three.getVisibility() == View.VISIBLE) {
                        singletouchView_three.setEditable(false);
                    }
                }
                if (singletouchView_four != null) {
                    if (singletouchView_four.getVisibility() == View.VISIBLE) {
                        singletouchView_four.setEditable(false);
                    }
                }
                if (singletouchView_five != null) {
                    if (singletouchView_five.getVisibility() == View.VISIBLE) {
                        singletouchView_five.setEditable(false);
                    }
                }
                if (singletouchView_six != null) {
                    if (singletouchView_six.getVisibility() == View.VISIBLE) {
                        singletouchView_six.setEditable(false);
                    }
                }
                // Checking visibility first keeps hidePictureList from relabelling and animating a
                // strip that is already hidden.
                if (collageview_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE) {
                    hidePictureList();
                }
                return false;
            }
        });
        collageview_activity_watermark_backgroud_imageview = (ImageView) findViewById(R.id.collageview_activity_watermark_backgroud_imageview);
        collageview_activity_watermark_backgroud_imageview.setVisibility(View.GONE);
        collageview_activity_button_linearlayout = (LinearLayout) findViewById(R.id.collageview_activity_button_linearlayout);
        activity_collage_addwatermarklayout = (LinearLayout) findViewById(R.id.activity_collage_addwatermarklayout);
        activity_collage_showwatermark_textview = (TextView) findViewById(R.id.activity_collage_showwatermark_textview);
        activity_collage_showimagelist_layout = (LinearLayout) findViewById(R.id.activity_collage_showimagelist_layout);
        activity_collage_sizelayout = (LinearLayout) findViewById(R.id.activity_collage_sizelayout);
        activity_collage_showimagelist_textview = (TextView) findViewById(R.id.activity_collage_showimagelist_textview);
        activity_collage_size_imageview = (ImageView) findViewById(R.id.activity_collage_size_imageview);
        activity_collage_addwatermarklayout.setOnClickListener(this);
        activity_collage_showimagelist_layout.setOnClickListener(this);
        activity_collage_sizelayout.setOnClickListener(this);
        collageview_activity_horizontalListView_relativelayout = (RelativeLayout) findViewById(R.id.collageview_activity_horizontalListView_relativelayout);
        collageview_activity_horizontalListView = (HorizontalListView) findViewById(R.id.collageview_activity_horizontalListView);
        // The default 1 selects A4 in namestr order.
        showPage_size(preferences.getInt("collage_hebing_size_defualt_a4", 1));
        // Tapping a thumbnail toggles its page. A placed page is removed from its slot; an
        // unplaced page is loaded into the first free slot. count1 counts placed pages before the
        // toggle, so a sixth page can still be added (count1 is 5), but a seventh is refused with
        // a toast.
        collageview_activity_horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String image_path;
                int j;
                int count1 = 0;
                for (int i = 0; i < mlist2_copy.size(); i++) {
                    if (mlist2_copy.get(i).isCheck()) {
                        count1++;
                    }
                }
                if (mlist2_copy.get(position).isCheck()) {
                    (mlist2_copy.get(position)).setCheck(false);
                    image_path = mlist2_copy.get(position).getPath();
                    // Hides the first visible slot whose path equals the page's path. The page's
                    // check flag was cleared just above, so the slot and the page become free
                    // together.
                    if (singletouchView_one.getVisibility() == View.VISIBLE && singletouchView_one.getImage_path().equals(image_path)) {
                        singletouchView_one.setVisibility(View.GONE);
                        singletouchView_one.invalidate();
                    } else if (singletouchView_two.getVisibility() == View.VISIBLE && singletouchView_two.getImage_path().equals(image_path)) {
                        singletouchView_two.setVisibility(View.GONE);
                        singletouchView_two.invalidate();
                    } else if (singletouchView_three.getVisibility() == View.VISIBLE && singletouchView_three.getImage_path().equals(image_path)) {
                        singletouchView_three.setVisibility(View.GONE);
                        singletouchView_three.invalidate();
                    } else if (singletouchView_four.getVisibility() == View.VISIBLE && singletouchView_four.getImage_path().equals(image_path)) {
                        singletouchView_four.setVisibility(View.GONE);
                        singletouchView_four.invalidate();
                    } else if (singletouchView_five.getVisibility() == View.VISIBLE && singletouchView_five.getImage_path().equals(image_path)) {
                        singletouchView_five.setVisibility(View.GONE);
                        singletouchView_five.invalidate();
                    } else if (singletouchView_six.getVisibility() == View.VISIBLE && singletouchView_six.getImage_path().equals(image_path)) {
                        singletouchView_six.setVisibility(View.GONE);
                        singletouchView_six.invalidate();
                    }
                } else {
                    // Edit mode is cleared on all visible slots first, so the slot filled in
                    // handler case 2 ends up the only editable one.
                    if (count1 < 6) {
                        for (int i = 0; i < view_list.size(); i++) {
                            if ((view_list.get(i)).getVisibility() == View.VISIBLE) {
                                (view_list.get(i)).setEditable(false);
                                (view_list.get(i)).invalidate();
                            }
                        }
                        linshi_view = null;
                        j = 1;
                        // Takes the first GONE slot in view_list order. j starts at 1 but is
                        // overwritten whenever a free slot is found. When linshi_view stays null,
                        // nothing is loaded and the strip is only refreshed.
                        for (int i = 0; i < view_list.size(); i++) {
                            if ((view_list.get(i)).getVisibility() == View.GONE) {
                                linshi_view = (view_list.get(i));
                                j = i;
                                break;
                            }
                        }
                        if (linshi_view != null) {
                            // The page's check flag is set only when handler case 2 runs, so
                            // count1 does not yet include a page whose image is still loading.
                            currentCliciPostion = position;
                            currentViewPostion = j;
                            showProgressDialog("", getResources().getString(R.string.processing));
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Decodes off the main thread and passes the bitmap as msg.obj
                                    // with what 2.
                                    Bitmap bitmap2 = BitmapTools.getSDCardImg(mlist2_copy.get(position).getPath());
                                    Message message = new Message();
                                    message.obj = bitmap2;
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            }).start();
                        }
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.addup6images), Toast.LENGTH_SHORT).show();
                    }
                }
                if (signatureImageAdapter != null) {
                    signatureImageAdapter.notifyDataSetChanged();
                }
            }
        });
        collageview_activity_back.setOnClickListener(this);
        collageview_activity_done.setOnClickListener(this);
        collageview_activity_done1.setOnClickListener(this);
    }

    /**
     * Creates the dialog on first use as indeterminate and not cancelable. Later calls replace the
     * title and message only while it is showing, then show it unless the activity is finishing,
     * so a dismissed dialog reappears with its previous text.
     */
    public void showProgressDialog(String title, String Message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mActivity, title, Message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(Message);
        }
        if (!mActivity.isFinishing()) {
            progressDialog.show();
        }

    }

    /**
     * Dismisses only a dialog that exists, is showing and belongs to an activity that is not
     * finishing; in every other case it does nothing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (!mActivity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Back with no placed page closes at once; with at least one placed page it asks first through
     * showBackTips. Returning true means the default back handling never runs for this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int count1 = 0;
            for (int i = 0; i < mlist2_copy.size(); i++) {
                if (mlist2_copy.get(i).isCheck()) {
                    count1++;
                }
            }
            if (count1 == 0) {
                finish();
            } else {
                showBackTips();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a dialog listing the five page sizes with the stored one pre-checked. Row taps only
     * move the single check mark. OK compares the checked row with the stored index, saves it when
     * different and resizes the canvas. Example: stored 1 (A4), the user taps row 0 and presses
     * OK, so 0 is committed and showPage_size(0) applies A3. Cancel discards the taps.
     */
    private void showDefualtPagesize() {
        pagesize_list.clear();
        for (int i = 0; i < 5; i++) {
            PageSizeDao sin;
            if (preferences.getInt("collage_hebing_size_defualt_a4", 1) == i) {
                sin = new PageSizeDao(namestr[i], namestr_size[i], true);
            } else {
                sin = new PageSizeDao(namestr[i], namestr_size[i], false);
            }
            pagesize_list.add(sin);
        }


        // The list view is inflated anew for each opening, so no selection carries over from an
        // earlier dialog.
        View contentView = mActivity.getLayoutInflater().inflate(R.layout.list_listview, null);
        pdfpagesize_listview = (ListView) contentView.findViewById(R.id.main_list);
        pdfpagesize_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                for (int i = 0; i < pagesize_list.size(); i++) {
                    if (i == position) {
                        pagesize_list.get(i).setIs_check(true);
                    } else {
                        pagesize_list.get(i).setIs_check(false);
                    }
                }
                if (pdfviewDefualtPage_ListAdater != null) {
                    pdfviewDefualtPage_ListAdater.notifyDataSetChanged();
                }

            }

        });
        pdfviewDefualtPage_ListAdater = new PDFviewDefualtPage_ListAdater(pagesize_list, mapp);
        pdfpagesize_listview.setAdapter(pdfviewDefualtPage_ListAdater);
        AlertDialog pageDialog = new AlertDialog.Builder(mActivity).setTitle(mActivity.getResources().getString(R.string.changepagesize)).setView(contentView).setNegativeButton(mActivity.getResources().getString(R.string.cancel), null).setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stays false when OK is pressed on the row already stored, so the canvas is left
                // as it is.
                boolean is_cahneg_size = false;
                for (int i = 0; i < pagesize_list.size(); i++) {
                    if (pagesize_list.get(i).isIs_check()) {
                        if (preferences.getInt("collage_hebing_size_defualt_a4", 1) == i) {
                            is_cahneg_size = false;
                        } else {
                            is_cahneg_size = true;
                            editor.putInt("collage_hebing_size_defualt_a4", i);
                            editor.commit();
                        }
                    }
                }
                if (is_cahneg_size) {
                    showPage_size(preferences.getInt("collage_hebing_size_defualt_a4", 1));
                }
            }
        }).create();
        // Skipped while the activity is finishing, because Android can refuse to add a dialog
        // window to a finishing activity.
        if (!mActivity.isFinishing()) {
            pageDialog.show();
        }
    }

    /**
     * Sizes the canvas to the display width and to a height in the same ratio as the iText page
     * size, computed in float before the int cast. Example: width 997 with A4 at 595 × 842 points
     * gives (int)(997 / 595 × 842) = 1410. An index outside 0 to 4 leaves the layout unchanged.
     * When a watermark is active, its dialog reopens so the image can be generated again for the
     * new shape.
     */
    private void showPage_size(int position) {
        switch (position) {
            case 0:
                params = new RelativeLayout.LayoutParams(mapp.getCollage_Displaywidth(), (int) (mapp.getCollage_Displaywidth() / PageSize.A3.getWidth() * PageSize.A3.getHeight()));
                collageview_activity_linearlayout1.setLayoutParams(params);
                activity_collage_size_imageview.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.collage_page_size_a3));
                break;
            case 1:
                params = new RelativeLayout.LayoutParams(mapp.getCollage_Displaywidth(), (int) (mapp.getCollage_Displaywidth() / PageSize.A4.getWidth() * PageSize.A4.getHeight()));
                collageview_activity_linearlayout1.setLayoutParams(params);
                activity_collage_size_imageview.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.collage_page_size_a4));
                break;
            case 2:
                params = new RelativeLayout.LayoutParams(mapp.getCollage_Displaywidth(), (int) (mapp.getCollage_Displaywidth() / PageSize.A5.getWidth() * PageSize.A5.getHeight()));
                collageview_activity_linearlayout1.setLayoutParams(params);
                activity_collage_size_imageview.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.collage_page_size_a5));
                break;
            case 3:
                params = new RelativeLayout.LayoutParams(mapp.getCollage_Displaywidth(), (int) (mapp.getCollage_Displaywidth() / PageSize.B4.getWidth() * PageSize.B4.getHeight()));
                collageview_activity_linearlayout1.setLayoutParams(params);
                activity_collage_size_imageview.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.collage_page_size_b4));
                break;
            case 4:
                params = new RelativeLayout.LayoutParams(mapp.getCollage_Displaywidth(), (int) (mapp.getCollage_Displaywidth() / PageSize.B5.getWidth() * PageSize.B5.getHeight()));
                collageview_activity_linearlayout1.setLayoutParams(params);
                activity_collage_size_imageview.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.collage_page_size_b5));
                break;
        }
        if (is_add_anticounterfeit_text) {
            show_add_anticounterfeit_dialog();
        }
    }

    /**
     * One handler for the watermark, picture-list and size layouts, the back arrow and both done
     * buttons, switched on view id.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.activity_collage_addwatermarklayout:
                // The same button toggles: with a watermark set it removes it, otherwise it asks
                // for the text.
                if (is_add_anticounterfeit_text) {
                    RemoveWatermark();
                } else {
                    show_add_anticounterfeit_dialog();
                }
                break;
            case R.id.activity_collage_showimagelist_layout:
                if (collageview_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE) {
                    hidePictureList();
                } else {
                    showPictureList();
                }
                break;
            case R.id.activity_collage_sizelayout:
                showDefualtPagesize();
                break;
            case R.id.collageview_activity_back:
                // Same rule as onKeyDown: leave directly when nothing is placed, otherwise confirm
                // first.
                int count2 = 0;
                for (int i = 0; i < mlist2_copy.size(); i++) {
                    if (mlist2_copy.get(i).isCheck()) {
                        count2++;
                    }
                }
                if (count2 == 0) {
                    finish();
                } else {
                    showBackTips();
                }
                break;
            case R.id.collageview_activity_done1:
            case R.id.collageview_activity_done:
                if (!mapp.getIsBuyGoogleAds()) {
                    Intent i = new Intent(mActivity, SupportUs_Activity.class);
                    startActivity(i);
                } else {
                    // Saving needs at least one placed page; otherwise a toast is shown and no
                    // thread starts.
                    int count = 0;
                    for (int i = 0; i < mlist2_copy.size(); i++) {
                        if (mlist2_copy.get(i).isCheck()) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        Toast.makeText(mActivity, getResources().getString(R.string.cannotbeempty), Toast.LENGTH_SHORT).show();
                    } else {
                        // Recomputes the canvas size in screen pixels with the same formulas as
                        // showPage_size. The thread scales view_width and view_height in place, so
                        // each save must start again from screen size. An index outside 0 to 4
                        // keeps the previous values.
                        switch (preferences.getInt("collage_hebing_size_defualt_a4", 1)) {
                            case 0:
                                view_width = mapp.getCollage_Displaywidth();
                                view_height = (int) (mapp.getCollage_Displaywidth() / PageSize.A3.getWidth() * PageSize.A3.getHeight());
                                break;
                            case 1:
                                view_width = mapp.getCollage_Displaywidth();
                                view_height = (int) (mapp.getCollage_Displaywidth() / PageSize.A4.getWidth() * PageSize.A4.getHeight());
                                break;
                            case 2:
                                view_width = mapp.getCollage_Displaywidth();
                                view_height = (int) (mapp.getCollage_Displaywidth() / PageSize.A5.getWidth() * PageSize.A5.getHeight());
                                break;
                            case 3:
                                view_width = mapp.getCollage_Displaywidth();
                                view_height = (int) (mapp.getCollage_Displaywidth() / PageSize.B4.getWidth() * PageSize.B4.getHeight());
                                break;
                            case 4:
                                view_width = mapp.getCollage_Displaywidth();
                                view_height = (int) (mapp.getCollage_Displaywidth() / PageSize.B5.getWidth() * PageSize.B5.getHeight());
                                break;
                        }
                        showProgressDialog("", mActivity.getResources().getString(R.string.processing));
                        // Renders the collage at output scale and writes it as a new page plus a
                        // full-quality copy. It then records the page in the database, removes the
                        // folder's PDF files and their row, and sends message 0. Any exception
                        // only hides the progress dialog, and the activity stays open.
                        new Thread(new Runnable() {

                            // Field of this Runnable; it is opened and closed within a single
                            // save.
                            OutputStream outputStream1;

                            @Override
                            public void run() {
                                try {
                                    // num_list always gets six entries in slot order, with 0 for a
                                    // hidden slot, so its index equals the slot index used by the
                                    // switch below.
                                    ArrayList<Integer> num_list = new ArrayList<Integer>();
                                    if (singletouchView_one.getVisibility() == View.VISIBLE) {
                                        signbitemap1 = singletouchView_one.getImageBitmap();
                                        num_list.add(signbitemap1.getWidth() * signbitemap1.getHeight());
                                    } else {
                                        num_list.add(0);
                                    }
                                    if (singletouchView_two.getVisibility() == View.VISIBLE) {
                                        signbitemap2 = singletouchView_two.getImageBitmap();
                                        num_list.add(signbitemap2.getWidth() * signbitemap2.getHeight());
                                    } else {
                                        num_list.add(0);
                                    }
                                    if (singletouchView_three.getVisibility() == View.VISIBLE) {
                                        signbitemap3 = singletouchView_three.getImageBitmap();
                                        num_list.add(signbitemap3.getWidth() * signbitemap3.getHeight());
                                    } else {
                                        num_list.add(0);
                                    }
                                    if (singletouchView_four.getVisibility() == View.VISIBLE) {
                                        signbitemap4 = singletouchView_four.getImageBitmap();
                                        num_list.add(signbitemap4.getWidth() * signbitemap4.getHeight());
                                    } else {
                                        num_list.add(0);
                                    }
                                    if (singletouchView_five.getVisibility() == View.VISIBLE) {
                                        signbitemap5 = singletouchView_five.getImageBitmap();
                                        num_list.add(signbitemap5.getWidth() * signbitemap5.getHeight());
                                    } else {
                                        num_list.add(0);
                                    }
                                    if (singletouchView_six.getVisibility() == View.VISIBLE) {
                                        signbitemap6 = singletouchView_six.getImageBitmap();
                                        num_list.add(signbitemap6.getWidth() * signbitemap6.getHeight());
                                    } else {
                                        num_list.add(0);
                                    }
                                    // The first slot with the most pixels sets the scale: its
                                    // bitmap width over the canvas width, raised to at least 2.
                                    // Example: a 2480-pixel-wide image on a 997-pixel canvas gives
                                    // about 2.49, so the output grows from 997 × 1410 to about
                                    // 2480 × 3507. A 1200-pixel-wide image gives 1.2, which is
                                    // raised to 2.
                                    int max = Collections.max(num_list);
                                    int position = -1;
                                    for (int i = 0; i < num_list.size(); i++) {
                                        if (max == num_list.get(i)) {
                                            position = i;
                                            break;
                                        }
                                    }
                                    switch (position) {
                                        case 0:
                                            if (signbitemap1 != null) {
                                                amplification_factor = signbitemap1.getWidth() * 1f / view_width;
                                                if (amplification_factor < 2f) {
                                                    amplification_factor = 2f;
                                                }
                                            } else {
                                                amplification_factor = 2f;
                                            }
                                            break;
                                        case 1:
                                            if (signbitemap2 != null) {
                                                amplification_factor = signbitemap2.getWidth() * 1f / view_width;
                                                if (amplification_factor < 2f) {
                                                    amplification_factor = 2f;
                                                }
                                            } else {
                                                amplification_factor = 2f;
                                            }
                                            break;
                                        case 2:
                                            if (signbitemap3 != null) {
                                                amplification_factor = signbitemap3.getWidth() * 1f / view_width;
                                                if (amplification_factor < 2f) {
                                                    amplification_factor = 2f;
                                                }
                                            } else {
                                                amplification_factor = 2f;
                                            }
                                            break;
                                        case 3:
                                            if (signbitemap4 != null) {
                                                amplification_factor = signbitemap4.getWidth() * 1f / view_width;
                                                if (amplification_factor < 2f) {
                                                    amplification_factor = 2f;
                                                }
                                            } else {
                                                amplification_factor = 2f;
                                            }
                                            break;
                                        case 4:
                                            if (signbitemap5 != null) {
                                                amplification_factor = signbitemap5.getWidth() * 1f / view_width;
                                                if (amplification_factor < 2f) {
                                                    amplification_factor = 2f;
                                                }
                                            } else {
                                                amplification_factor = 2f;
                                            }
                                            break;
                                        case 5:
                                            if (signbitemap6 != null) {
                                                amplification_factor = signbitemap6.getWidth() * 1f / view_width;
                                                if (amplification_factor < 2f) {
                                                    amplification_factor = 2f;
                                                }
                                            } else {
                                                amplification_factor = 2f;
                                            }
                                            break;
                                        default:
                                            amplification_factor = 2f;
                                            break;
                                    }
                                    amplification_factor = amplification_factor * mass_coefficient;
                                    // From here on, view_width and view_height are output pixels,
                                    // and the coordinate formulas below divide by the new
                                    // view_width.
                                    view_width = (int) (view_width * amplification_factor);
                                    view_height = (int) (view_height * amplification_factor);
                                    OutputStream outputStream2;
                                    Bitmap endBitmap;
                                    DataBaseDao dao;
                                    // Lists the folder on disk, not the database, to collect the
                                    // existing page names from which the new name is built.
                                    String folder_name = preferences.getString("folder_path", "");
                                    File file2 = new File(folder_name);
                                    String[] array = file2.list();
                                    List<String> list = new ArrayList<String>();
                                    if (array != null) {
                                        for (int i = 0; i < array.length; i++) {
                                            if (array[i].matches(Utils.pattern)) {
                                                list.add(array[i]);
                                            }
                                        }
                                    }
                                    // A page is produced only when the folder already holds at
                                    // least one matching name, because both the prefix and the
                                    // counter are taken from existing names.
                                    if (list.size() > 0) {
                                        Collections.sort(list, Util.comparator3);
                                        // The counter of the last name after sorting with
                                        // Util.comparator3, plus one, becomes the new counter,
                                        // padded to three digits. Example: 7 gives 008.jpg, 42
                                        // gives 043.jpg and 150 gives 151.jpg. From 1000 up the
                                        // counter simply grows to four digits. The prefix is the
                                        // first 14 characters of the first name, followed by
                                        // getSizeid().
                                        int max1 = Integer.parseInt((list.get(list.size() - 1).substring(15, (list.get(list.size() - 1)).length() - 4))) + 1;
                                        String filename_5 = list.get(0);
                                        if (max1 < 10) {
                                            filename_5 = filename_5.substring(0, 14) + mapp.getSizeid() + "00" + max1 + ".jpg";
                                        } else if (max1 < 100) {
                                            filename_5 = filename_5.substring(0, 14) + mapp.getSizeid() + "0" + max1 + ".jpg";
                                        } else {
                                            filename_5 = filename_5.substring(0, 14) + mapp.getSizeid() + max1 + ".jpg";
                                        }

                                        String imageloader_folder_name = preferences.getString("folder_path", "") + "/" + filename_5;
                                        File file31 = new File(imageloader_folder_name);

                                        // Blank output page at the scaled size. ARGB_8888 uses 4
                                        // bytes per pixel, so 2480 × 3507 needs about 34.8 MB
                                        // before the slot bitmaps are added.
                                        Bitmap gcBitmap = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(gcBitmap);
                                        // White fill, so areas no slot covers come out white in
                                        // the JPEG, which has no alpha channel.
                                        canvas.drawColor(Color.parseColor("#ffffff"));
                                        canvas.save();
                                        canvas.restore();
                                        // Each placed bitmap is resized to its slot's on-screen
                                        // size times the same factor, so it takes the same share
                                        // of the page as on the canvas.
                                        if (signbitemap1 != null) {
                                            bitmap_sign1 = BitmapTools.resizeImage2(signbitemap1, (int) (singletouchView_one.getViewWidth() * amplification_factor), (int) (singletouchView_one.getViewHeight() * amplification_factor));
                                        }
                                        if (signbitemap2 != null) {
                                            bitmap_sign2 = BitmapTools.resizeImage2(signbitemap2, (int) (singletouchView_two.getViewWidth() * amplification_factor), (int) (singletouchView_two.getViewHeight() * amplification_factor));
                                        }
                                        if (signbitemap3 != null) {
                                            bitmap_sign3 = BitmapTools.resizeImage2(signbitemap3, (int) (singletouchView_three.getViewWidth() * amplification_factor), (int) (singletouchView_three.getViewHeight() * amplification_factor));
                                        }
                                        if (signbitemap4 != null) {
                                            bitmap_sign4 = BitmapTools.resizeImage2(signbitemap4, (int) (singletouchView_four.getViewWidth() * amplification_factor), (int) (singletouchView_four.getViewHeight() * amplification_factor));
                                        }
                                        if (signbitemap5 != null) {
                                            bitmap_sign5 = BitmapTools.resizeImage2(signbitemap5, (int) (singletouchView_five.getViewWidth() * amplification_factor), (int) (singletouchView_five.getViewHeight() * amplification_factor));
                                        }
                                        if (signbitemap6 != null) {
                                            bitmap_sign6 = BitmapTools.resizeImage2(signbitemap6, (int) (singletouchView_six.getViewWidth() * amplification_factor), (int) (singletouchView_six.getViewHeight() * amplification_factor));
                                        }
                                        // Runs before mergeBitmap, which reads the watermark PNG
                                        // from root_Path8 when the same flag is set. The int cast
                                        // applies to the ratio before the multiplier, so the ratio
                                        // is truncated. Example: 2480 / 595 ≈ 4.17 becomes 4,
                                        // giving 120 for A4.
                                        if (is_add_anticounterfeit_text) {
                                            switch (preferences.getInt("collage_hebing_size_defualt_a4", 1)) {
                                                case 0:
                                                    Util.setAnticounterfeit_bitmap11(view_width, view_height, mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((view_width / PageSize.A3.getWidth())) * 40, 10);
                                                    break;
                                                case 1:
                                                    Util.setAnticounterfeit_bitmap11(view_width, view_height, mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((view_width / PageSize.A4.getWidth())) * 30, 10);
                                                    break;
                                                case 2:
                                                    Util.setAnticounterfeit_bitmap11(view_width, view_height, mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((view_width / PageSize.A5.getWidth())) * 22, 10);
                                                    break;
                                                case 3:
                                                    Util.setAnticounterfeit_bitmap11(view_width, view_height, mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((view_width / PageSize.B4.getWidth())) * 35, 10);
                                                    break;
                                                case 4:
                                                    Util.setAnticounterfeit_bitmap11(view_width, view_height, mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((view_width / PageSize.B5.getWidth())) * 25, 10);
                                                    break;
                                            }
                                        }
                                        // Each coordinate is a screen value times
                                        // gcBitmap.getWidth() times the factor, divided by
                                        // view_width. Because gcBitmap.getWidth() equals
                                        // view_width here, this reduces to the screen value times
                                        // the factor. Example: a slot whose left distance is 100
                                        // at factor 2.49 is drawn at about 249.
                                        Bitmap endBitmap2 = mergeBitmap(gcBitmap, bitmap_sign1, bitmap_sign2, bitmap_sign3, bitmap_sign4, bitmap_sign5, bitmap_sign6, (singletouchView_one.getLeft_distance() * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_one.gettop_distance() * 1.0f * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_one.getmCenterPoint().x * gcBitmap.getWidth() * 1f * amplification_factor) / view_width, (singletouchView_one.getmCenterPoint().y * 1f * gcBitmap.getWidth() * amplification_factor) / view_width,

                                                (singletouchView_two.getLeft_distance() * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_two.gettop_distance() * 1.0f * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_two.getmCenterPoint().x * gcBitmap.getWidth() * 1f * amplification_factor) / view_width, (singletouchView_two.getmCenterPoint().y * 1f * gcBitmap.getWidth() * amplification_factor) / view_width,

                                                (singletouchView_three.getLeft_distance() * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_three.gettop_distance() * 1.0f * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_three.getmCenterPoint().x * gcBitmap.getWidth() * 1f * amplification_factor) / view_width, (singletouchView_three.getmCenterPoint().y * 1f * gcBitmap.getWidth() * amplification_factor) / view_width,

                                                (singletouchView_four.getLeft_distance() * gcBitmap.getWidth() * amplification_factor) / view_width, (int) ((singletouchView_four.gettop_distance() * 1.0f * gcBitmap.getWidth() * amplification_factor) / view_width), (singletouchView_four.getmCenterPoint().x * gcBitmap.getWidth() * 1f * amplification_factor) / view_width, (singletouchView_four.getmCenterPoint().y * 1f * gcBitmap.getWidth() * amplification_factor) / view_width,

                                                (singletouchView_five.getLeft_distance() * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_five.gettop_distance() * 1.0f * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_five.getmCenterPoint().x * gcBitmap.getWidth() * 1f * amplification_factor) / view_width, (singletouchView_five.getmCenterPoint().y * 1f * gcBitmap.getWidth() * amplification_factor) / view_width,

                                                (singletouchView_six.getLeft_distance() * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_six.gettop_distance() * 1.0f * gcBitmap.getWidth() * amplification_factor) / view_width, (singletouchView_six.getmCenterPoint().x * gcBitmap.getWidth() * 1f * amplification_factor) / view_width, (singletouchView_six.getmCenterPoint().y * 1f * gcBitmap.getWidth() * amplification_factor) / view_width);
                                        // Caps the pixel count at mapp.getPictures_max(). When the
                                        // cap is reached or exceeded, both sides shrink by
                                        // sqrt(cap / pixels), so the area comes close to the cap
                                        // while the aspect ratio is kept. Example: with a cap of
                                        // 4,000,000, a 2480 × 3507 page (8,697,360 pixels) scales
                                        // by about 0.678 to roughly 1682 × 2378.
                                        float n1 = endBitmap2.getWidth() * endBitmap2.getHeight();
                                        if (n1 < mapp.getPictures_max()) {
                                            endBitmap = endBitmap2;
                                        } else {
                                            float scale = (float) (Math.sqrt(mapp.getPictures_max() / n1));
                                            Matrix matrix = new Matrix();
                                            matrix.postScale(scale, scale); // 长和宽放大缩小的比例
                                            endBitmap = Bitmap.createBitmap(endBitmap2, 0, 0, endBitmap2.getWidth(), endBitmap2.getHeight(), matrix, true);
                                        }
                                        // The visible page is written as JPEG at quality 90. The
                                        // finally block closes the stream even when compress or
                                        // flush throws, and the exception then reaches the outer
                                        // catch before any database row is written.
                                        outputStream1 = new BufferedOutputStream(
                                                new FileOutputStream(file31));
                                        try {
                                            endBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                                                    outputStream1);
                                            outputStream1.flush();
                                        } finally {
                                            outputStream1.close();
                                        }
                                        // New database row for the page: marked for upload but not
                                        // yet uploaded, with no remote ids and not deleted. Its
                                        // parent is the current folder id, and its length is read
                                        // from the file just written.
                                        dao = new DataBaseDao();
                                        dao.setUpload_success_date("");
                                        dao.setIsUpload_success(0);
                                        dao.setIsUpload(1);
                                        dao.setOnedriveId("");
                                        dao.setDropboxId("");
                                        dao.setOnenoteId("");
                                        dao.setEnvrnoteId("");
                                        dao.setBoxId("");
                                        dao.setDriveId("");
                                        dao.setIsDelete(0);
                                        dao.setDocumentName(preferences.getString("folder_name", ""));
                                        dao.setFilepath(file31.getPath());
                                        dao.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                                        dao.setFile_length(file31.length());
                                        dao.setFile_name(file31.getName());
                                        dao.setFile_show_name("");
                                        dao.setCredteDate(new Date().getTime());
                                        dao.setLastModifiDate(new Date().getTime());
                                        datebaseUtil.insert_Synchronize_table(dao);
                                        // A second copy, named with '.original_' in front, is
                                        // written at quality 100. Its errors are only printed, so
                                        // the save still completes without it.
                                        String path2 = preferences.getString("folder_path", "") + "/.original_" + filename_5;
                                        File file3 = new File(path2);
                                        try {
                                            outputStream2 = new BufferedOutputStream(
                                                    new FileOutputStream(file3));
                                            endBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                                    outputStream2);
                                            outputStream2.flush();
                                            outputStream2.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        mapp.getmMemoryCache().remove("select" + file31.getPath());
                                        // Recycles the output, the resized copies, the bitmaps
                                        // taken from the slots and the blank page before message 0
                                        // closes the activity.
                                        if (endBitmap != null && !endBitmap.isRecycled()) {
                                            endBitmap.recycle();
                                        }
                                        if (bitmap_sign1 != null && !bitmap_sign1.isRecycled()) {
                                            bitmap_sign1.recycle();
                                        }
                                        if (bitmap_sign2 != null && !bitmap_sign2.isRecycled()) {
                                            bitmap_sign2.recycle();
                                        }
                                        if (bitmap_sign3 != null && !bitmap_sign3.isRecycled()) {
                                            bitmap_sign3.recycle();
                                        }
                                        if (bitmap_sign4 != null && !bitmap_sign4.isRecycled()) {
                                            bitmap_sign4.recycle();
                                        }
                                        if (bitmap_sign5 != null && !bitmap_sign5.isRecycled()) {
                                            bitmap_sign5.recycle();
                                        }
                                        if (bitmap_sign6 != null && !bitmap_sign6.isRecycled()) {
                                            bitmap_sign6.recycle();
                                        }
                                        if (signbitemap1 != null && !signbitemap1.isRecycled()) {
                                            signbitemap1.recycle();
                                        }
                                        if (signbitemap2 != null && !signbitemap2.isRecycled()) {
                                            signbitemap2.recycle();
                                        }
                                        if (signbitemap3 != null && !signbitemap3.isRecycled()) {
                                            signbitemap3.recycle();
                                        }
                                        if (signbitemap4 != null && !signbitemap4.isRecycled()) {
                                            signbitemap4.recycle();
                                        }
                                        if (signbitemap5 != null && !signbitemap5.isRecycled()) {
                                            signbitemap5.recycle();
                                        }
                                        if (signbitemap6 != null && !signbitemap6.isRecycled()) {
                                            signbitemap6.recycle();
                                        }
                                        if (gcBitmap != null && !gcBitmap.isRecycled()) {
                                            gcBitmap.recycle();
                                        }
                                        // Deletes the database row whose path is the folder path
                                        // plus '/' plus the folder's last path segment plus
                                        // '.pdf'. Example: folder /x/Doc1 matches
                                        // /x/Doc1/Doc1.pdf. The rows searched are those read in
                                        // initData.
                                        for (int i = 0; i < all_file_list.size(); i++) {
                                            if ((preferences.getString("folder_path", "") + "/" + preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/") + 1) + ".pdf").equals(all_file_list.get(i).getFilepath())) {
                                                datebaseUtil.delete_Synchronize_table(all_file_list.get(i));
                                            }
                                        }
                                        // Then deletes from disk every entry in the folder whose
                                        // name contains '.pdf' in any case, recursing into
                                        // matching directories.
                                        folder_name = preferences.getString("folder_path", "");
                                        File file = new File(folder_name);
                                        if (file.exists()) {
                                            // listFiles returns null when the directory cannot be
                                            // read, hence the check.
                                            File[] files = file.listFiles(new MyFilter(".pdf"));
                                            if (files != null) {
                                                for (File pdf_file : files) {
                                                    clearFile(pdf_file);
                                                }

                                            }
                                        }
                                        // Updates the current folder's modified date in the
                                        // database; message 0 then marks the update and closes the
                                        // screen.
                                        Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id), datebaseUtil);
                                        Message message = new Message();
                                        message.what = 0;
                                        handler.sendMessage(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Posted to the main thread so the dialog is dismissed there.
                                    // No message 0 is sent in this case, so the screen stays open
                                    // with the slots as they were.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
                break;
        }
    }

    /**
     * The strip is made visible first so the slide-in has a view to animate; the label switches to
     * the hide text, so the same button closes it again.
     */
    private void showPictureList() {
        collageview_activity_horizontalListView_relativelayout.setVisibility(View.VISIBLE);
        activity_collage_showimagelist_textview.setText(getResources().getString(R.string.hidepicturelist));
        // slide the picture list in from below
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dip2px(72), Animation.ABSOLUTE, 0);
        anim.setDuration(500);
        anim.setFillAfter(false);
        collageview_activity_horizontalListView_relativelayout.startAnimation(anim);
    }

    /**
     * The label switches back to the show text, so the same button reopens the strip.
     */
    private void hidePictureList() {
        collageview_activity_horizontalListView_relativelayout.setVisibility(View.GONE);
        activity_collage_showimagelist_textview.setText(getResources().getString(R.string.showpicturelist));
        // slide the picture list out downwards
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dip2px(72));
        anim.setDuration(500);
        anim.setFillAfter(false);
        collageview_activity_horizontalListView_relativelayout.startAnimation(anim);
    }

    /**
     * Clearing the flag stops later saves and page-size changes from generating or drawing the
     * watermark. The stored text stays in preferences and prefills the dialog next time.
     */
    private void RemoveWatermark() {
        is_add_anticounterfeit_text = false;
        collageview_activity_watermark_backgroud_imageview.setVisibility(View.GONE);
        activity_collage_showwatermark_textview.setText(getResources().getString(R.string.addawatermark));

    }

    /**
     * Asks for the watermark text, prefilled from preferences and fully selected on focus. A blank
     * or whitespace-only entry changes nothing. Otherwise the trimmed text is stored and the flag
     * set. The watermark image is generated at canvas size for the current page size and shown
     * over the canvas through Glide.
     */
    private void show_add_anticounterfeit_dialog() {
        final View contentView = mActivity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
        final EditText et = (EditText) contentView.findViewById(R.id.rename_edittext);
        et.setSelectAllOnFocus(true);
        et.setText(preferences.getString("anticounterfeit_text", ""));
        new AlertDialog.Builder(mActivity).setTitle(getString(R.string.addanticounterfeittext)).setView(contentView).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!"".equals(et.getText().toString().trim())) {
                    editor.putString("anticounterfeit_text", et.getText().toString().trim());
                    editor.commit();
                    is_add_anticounterfeit_text = true;
                    // Uses screen-size dimensions; the save thread generates it again at output
                    // size. Example for A4 at width 997: 997 / 595 ≈ 1.68 truncates to 1, giving a
                    // multiplier result of 37.
                    switch (preferences.getInt("collage_hebing_size_defualt_a4", 1)) {
                        case 0:
                            int width1 = mapp.getCollage_Displaywidth();
                            Util.setAnticounterfeit_bitmap11(width1, (int) ((mapp.getCollage_Displaywidth() / PageSize.A3.getWidth()) * PageSize.A3.getHeight()), mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((width1 / PageSize.A3.getWidth())) * 45, 10);
                            break;
                        case 1:
                            int width2 = mapp.getCollage_Displaywidth();
                            Util.setAnticounterfeit_bitmap11(width2, (int) ((mapp.getCollage_Displaywidth() / PageSize.A4.getWidth()) * PageSize.A4.getHeight()), mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((width2 / PageSize.A4.getWidth())) * 37, 10);
                            break;
                        case 2:
                            int width3 = mapp.getCollage_Displaywidth();
                            Util.setAnticounterfeit_bitmap11(width3, (int) ((mapp.getCollage_Displaywidth() / PageSize.A5.getWidth()) * PageSize.A5.getHeight()), mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((width3 / PageSize.A5.getWidth())) * 22, 10);
                            break;
                        case 3:
                            int width4 = mapp.getCollage_Displaywidth();
                            Util.setAnticounterfeit_bitmap11(width4, (int) ((mapp.getCollage_Displaywidth() / PageSize.B4.getWidth()) * PageSize.B4.getHeight()), mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((width4 / PageSize.B4.getWidth())) * 45, 10);
                            break;
                        case 4:
                            int width5 = mapp.getCollage_Displaywidth();
                            Util.setAnticounterfeit_bitmap11(width5, (int) ((mapp.getCollage_Displaywidth() / PageSize.B5.getWidth()) * PageSize.B5.getHeight()), mActivity, root_Path8, preferences.getString("anticounterfeit_text", ""), (int) ((width5 / PageSize.B5.getWidth())) * 30, 10);
                            break;
                    }

                    collageview_activity_watermark_backgroud_imageview.setVisibility(View.VISIBLE);
                    // Loads the PNG from root_Path8 under the same name that mergeBitmap reads,
                    // after the generation call above.
                    Glide.with(mActivity).load(BitmapTools.getSDCardImg(root_Path8 + "TopScanner_anti_counterfeit.png")).into(collageview_activity_watermark_backgroud_imageview);
                    activity_collage_showwatermark_textview.setText(getResources().getString(R.string.removewatermark));

                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Confirms before leaving with pages placed. Back finishes without saving; Cancel keeps the
     * screen as it is.
     */
    private void showBackTips() {
        AlertDialog backDialog = new AlertDialog.Builder(mActivity).setTitle(getResources().getString(R.string.note)).setMessage(getResources().getString(R.string.modeficationwillbecleared)).setPositiveButton(mActivity.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                finish();
            }

        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        if (!mActivity.isFinishing()) {
            backDialog.show();
        }

    }

    /**
     * Feeds the thumbnail strip straight from mlist2_copy, so notifyDataSetChanged after any
     * check-flag change redraws the highlights.
     */
    class SignatureImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mlist2_copy.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist2_copy.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new item view on each call and fills its number, highlight and thumbnail from
         * the page at this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.horizontal_listview_item, null);
            holder.horizontal_listview__item_imageview = (ImageView) convertView.findViewById(R.id.horizontal_listview__item_imageview);
            holder.horizontal_listview__item_relativelayout = (RelativeLayout) convertView.findViewById(R.id.horizontal_listview__item_relativelayout);
            holder.horizontal_listview__item_pagepos = (TextView) convertView.findViewById(R.id.horizontal_listview__item_pagepos);
            convertView.setTag(holder);
            // A thumbnail already in the memory cache under 'collage' plus the path is set at
            // once; otherwise a BitmapWorkerTask loads it under that key.
            String cacheKey = "collage" + mlist2_copy.get(position).getPath();
            if (mapp.getBitmapFromMemCache(cacheKey) != null) {
                loadBitmap2(holder.horizontal_listview__item_imageview, cacheKey);
            } else {
                loadBitmap(mlist2_copy.get(position).getPath(), holder.horizontal_listview__item_imageview, cacheKey);
            }
            // Numbering follows the order preference: first-on-top counts up from 1, last-on-top
            // counts down. Example with 5 pages: position 0 shows 1 or 5, and position 4 shows 5
            // or 1, so a page keeps its number in either order.
            if (preferences.getBoolean("is_firstontop_or_lastontop", true)) {
                holder.horizontal_listview__item_pagepos.setText((position + 1) + "");
            } else {
                holder.horizontal_listview__item_pagepos.setText((mlist2_copy.size() - position) + "");
            }
            // Placed pages get the highlight colour on both the number and the background;
            // unplaced pages get a black background.
            if (mlist2_copy.get(position).isCheck()) {
                holder.horizontal_listview__item_pagepos.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
                holder.horizontal_listview__item_relativelayout.setBackgroundColor(getResources().getColor(R.color.dragclick));
            } else {
                holder.horizontal_listview__item_relativelayout.setBackgroundColor(getResources().getColor(R.color.black));
                holder.horizontal_listview__item_pagepos.setTextColor(ContextCompat.getColor(mActivity, R.color.item_docment_time));
            }
            return convertView;
        }

        /**
         * Starts an asynchronous load only when cancelPotentialWork allows it and the file exists.
         * Until the task finishes, the ImageView shows a 240 × 300 white placeholder bound to the
         * task. For a missing file nothing is set.
         */
        public void loadBitmap(String imagePath, ImageView imageView, String cacheKey) {
            if (BitmapWorkerTask.cancelPotentialWork(imagePath, imageView) && (new File(imagePath)).exists()) {
                final BitmapWorkerTask task = new BitmapWorkerTask(mActivity, imageView, cacheKey, 240, 300);
                final Bitmap defaultBitmap = BitmapTools.decodeBitmapFromResource(mActivity.getResources(), R.drawable.white, 240, 300);
                final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(mActivity.getResources(), defaultBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(imagePath);
            }
        }

        /**
         * Called only after a cache hit; the cache is looked up again here.
         */
        public void loadBitmap2(ImageView imageView, String cacheKey) {
            imageView.setImageDrawable(mapp.getBitmapFromMemCache(cacheKey));
        }

        /**
         * Holds the three child views of one strip item.
         */
        public final class ViewHolder {
            public ImageView horizontal_listview__item_imageview;
            public RelativeLayout horizontal_listview__item_relativelayout;
            public TextView horizontal_listview__item_pagepos;
        }
    }

    /**
     * Deletes depth first, children before their directory, since File.delete removes a directory
     * only when it is empty.
     */
    public void clearFile(File path) {
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (File file : files) {
                    clearFile(file);
                }
            }
        }
        path.delete();
    }

    /**
     * Accepts names that contain the given text in any case, not only names that end with it. With
     * '.pdf', both 'A.PDF' and 'a.pdf.bak' match.
     */
    class MyFilter implements FilenameFilter {

        private String name;

        public MyFilter(String name) {
            this.name = name.toLowerCase();
        }

        @Override
        public boolean accept(File dir, String s) {
            return s.toLowerCase().contains(name);
        }
    }

    /**
     * Composes the output: copies the background into a new bitmap of the same size and config,
     * draws each live placed bitmap in slot order so later slots cover earlier ones, and finally
     * draws the watermark if enabled. Returns null for a null or recycled background.
     */
    public Bitmap mergeBitmap(Bitmap backBitmap, Bitmap bitmap_sign1, Bitmap bitmap_sign2, Bitmap bitmap_sign3, Bitmap bitmap_sign4, Bitmap bitmap_sign5, Bitmap bitmap_sign6, float left1, float top1, float mcenter_x1, float mcenter_y1, float left2, float top2, float mcenter_x2, float mcenter_y2, float left3, float top3, float mcenter_x3, float mcenter_y3, float left4, float top4, float mcenter_x4, float mcenter_y4, float left5, float top5, float mcenter_x5, float mcenter_y5, float left6, float top6, float mcenter_x6, float mcenter_y6) {
        if (backBitmap == null || backBitmap.isRecycled()) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), backBitmap.getConfig());
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(backBitmap, new Matrix(), null);
        if (bitmap_sign1 != null && !bitmap_sign1.isRecycled()) {
            // A slot whose getIsZoom is true is drawn centred on its mapped centre point and
            // rotated by the slot's degree about that point. Otherwise it is drawn unrotated, with
            // its top-left corner at the mapped left and top distances.
            if (singletouchView_one.getIsZoom()) {
                Matrix matrix = new Matrix();
                matrix.setScale(singletouchView_one.getmScale(), singletouchView_one.getmScale());
                // Shifting by half the bitmap size places the bitmap's centre on the centre point.
                // Example: a 400 × 600 bitmap centred at (500, 700) gets its top-left corner at
                // (300, 400).
                matrix.setTranslate(mcenter_x1 - ((bitmap_sign1.getWidth() / 2) * 1.0f), mcenter_y1 - ((bitmap_sign1.getHeight() / 2) * 1.0f));
                matrix.postRotate(singletouchView_one.getmDegree(), mcenter_x1, mcenter_y1);
                cv.drawBitmap(bitmap_sign1, matrix, null);
            } else {
                cv.drawBitmap(bitmap_sign1, left1, top1, null);
            }
        }
        if (bitmap_sign2 != null && !bitmap_sign2.isRecycled()) {
            if (singletouchView_two.getIsZoom()) {
                Matrix matrix = new Matrix();
                matrix.setScale(singletouchView_two.getmScale(), singletouchView_two.getmScale());
                matrix.setTranslate(mcenter_x2 - ((bitmap_sign2.getWidth() / 2) * 1.0f), mcenter_y2 - ((bitmap_sign2.getHeight() / 2) * 1.0f));
                matrix.postRotate(singletouchView_two.getmDegree(), mcenter_x2, mcenter_y2);
                cv.drawBitmap(bitmap_sign2, matrix, null);
            } else {
                cv.drawBitmap(bitmap_sign2, left2, top2, null);
            }
        }
        if (bitmap_sign3 != null && !bitmap_sign3.isRecycled()) {
            if (singletouchView_three.getIsZoom()) {
                Matrix matrix = new Matrix();
                matrix.setScale(singletouchView_three.getmScale(), singletouchView_three.getmScale());
                matrix.setTranslate(mcenter_x3 - ((bitmap_sign3.getWidth() / 2) * 1.0f), mcenter_y3 - ((bitmap_sign3.getHeight() / 2) * 1.0f));
                matrix.postRotate(singletouchView_three.getmDegree(), mcenter_x3, mcenter_y3);
                cv.drawBitmap(bitmap_sign3, matrix, null);
            } else {
                cv.drawBitmap(bitmap_sign3, left3, top3, null);
            }
        }
        if (bitmap_sign4 != null && !bitmap_sign4.isRecycled()) {
            if (singletouchView_four.getIsZoom()) {
                Matrix matrix = new Matrix();
                matrix.setScale(singletouchView_four.getmScale(), singletouchView_four.getmScale());
                matrix.setTranslate(mcenter_x4 - ((bitmap_sign4.getWidth() / 2) * 1.0f), mcenter_y4 - ((bitmap_sign4.getHeight() / 2) * 1.0f));
                matrix.postRotate(singletouchView_four.getmDegree(), mcenter_x4, mcenter_y4);
                cv.drawBitmap(bitmap_sign4, matrix, null);
            } else {
                cv.drawBitmap(bitmap_sign4, left4, top4, null);
            }
        }
        if (bitmap_sign5 != null && !bitmap_sign5.isRecycled()) {
            if (singletouchView_five.getIsZoom()) {
                Matrix matrix = new Matrix();
                matrix.setScale(singletouchView_five.getmScale(), singletouchView_five.getmScale());
                matrix.setTranslate(mcenter_x5 - ((bitmap_sign5.getWidth() / 2) * 1.0f), mcenter_y5 - ((bitmap_sign5.getHeight() / 2) * 1.0f));
                matrix.postRotate(singletouchView_five.getmDegree(), mcenter_x5, mcenter_y5);
                cv.drawBitmap(bitmap_sign5, matrix, null);
            } else {
                cv.drawBitmap(bitmap_sign5, left5, top5, null);
            }
        }
        if (bitmap_sign6 != null && !bitmap_sign6.isRecycled()) {
            if (singletouchView_six.getIsZoom()) {
                Matrix matrix = new Matrix();
                matrix.setScale(singletouchView_six.getmScale(), singletouchView_six.getmScale());
                matrix.setTranslate(mcenter_x6 - ((bitmap_sign6.getWidth() / 2) * 1.0f), mcenter_y6 - ((bitmap_sign6.getHeight() / 2) * 1.0f));
                matrix.postRotate(singletouchView_six.getmDegree(), mcenter_x6, mcenter_y6);
                cv.drawBitmap(bitmap_sign6, matrix, null);
            } else {
                cv.drawBitmap(bitmap_sign6, left6, top6, null);
            }
        }
        // The watermark is drawn from the top-left corner at alpha 60 out of 255, roughly 24
        // percent opacity, over all slots.
        if (is_add_anticounterfeit_text) {
            Paint p = new Paint();
            p.setAlpha(60);// 透明度
            Bitmap bitmap_contact = BitmapTools.getSDCardImg(
                    root_Path8 + "TopScanner_anti_counterfeit.png");
            cv.drawBitmap(bitmap_contact, 0f, 0f, p);
        }
        return newBitmap;
    }

    /**
     * Converts dp to pixels, rounding to nearest. Example: at density 2.625, 72 dp gives (int)(189
     * + 0.5) = 189 and 168 dp gives 441.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
