/*
 * Lets the user type text, pick one of twelve colours, place the text as a sticker over a photo
 * named by the "image_path" intent extra, and burn it into that photo. onCreate starts an
 * AsyncTask that decodes the photo into mainImage, then at once opens the text dialog. Confirming
 * the dialog stores the text in shared preferences under "graffiti_text_str" and pushes it, with
 * the chosen colour, to the sticker view. The done button renders the sticker onto mainBitmap
 * through SaveTextStickerTask, whose result is handed to SaveImageTask. SaveImageTask writes the
 * JPEG, deletes PDF files beside it depending on the mode, and updates the sync-table rows cached
 * in current_document_folder_file_list. Which save path runs depends on the
 * "activity_process_or_editphoto_graffiti" preference and on is_changes, and
 * replace_or_createNew_File carries the replace-or-new choice from the tap to the background task.
 */
package com.renreria.GraffitiText;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_EditPhoto;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.xinlan.imageeditlibrary.editimage.utils.BitmapUtils;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the back and done buttons, as the TextWatcher for the hidden
 * tvTag field, and as the ChangeEditTag callback that the sticker view uses to reopen the text
 * dialog.
 */
public class GraffitiEditImage_text_Activity extends BaseActivity implements View.OnClickListener, TextWatcher, TextStickerView1.ChangeEditTag {

    /**
     * Absolute path of the photo being edited. In replace mode this file is overwritten; in
     * new-file mode the new JPEG goes into the same folder, and that folder is derived from
     * everything before the last '/'.
     */
    private String imagepath;

    /**
     * Kept so that loadImage can cancel an earlier load before starting another one, and so that
     * onDestroy can cancel a load that is still running.
     */
    private LoadImageTask mLoadImageTask;
    /**
     * Render task that draws the sticker into the bitmap; applyTextImage cancels any earlier
     * instance before starting a new one.
     */
    private SaveTextStickerTask mSaveTask;
    /**
     * Disk-and-database task started from SaveTextStickerTask.onPostResult once rendering has
     * finished; onDestroy cancels it.
     */
    private SaveImageTask mSaveImageTask;

    public ImageViewTouch mainImage;
    public TextStickerView1 mTextStickerView;

    /**
     * EditText created in code rather than inflated from a layout. It is handed to the sticker
     * view and watched by this activity, so each change to it reaches the sticker through
     * afterTextChanged.
     */
    public EditText tvTag;

    private Context context;
    private GraffitiEditImage_text_Activity mActivity;
    /**
     * The bitmap shown in mainImage. changeMainBitmap replaces it after loading and again after
     * rendering, and getMainBit hands it to the render task as input.
     */
    private Bitmap mainBitmap;

    /**
     * Index 1 to 12 of the selected colour swatch, turned into a colour by getDefulatColor. It is
     * persisted under "DEFULAT_text_COLOR", and onCreate reads it back with a default of 1.
     */
    private int defulatIndex_text_color;

    /**
     * Null whenever no progress dialog is up, because hideProgressDialog clears it every time;
     * showProgressDialog then builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Input field of the most recently inflated text dialog. It is reassigned on every
     * showEditText_text call, so colour taps and the OK button act on the dialog currently
     * showing.
     */
    private EditText graffiti_text_edittext;
    /**
     * increaseOpTimes increments this counter and clears isBeenSaved; a successful save sets
     * isBeenSaved to true and leaves the counter as it is.
     */
    protected int mOpTimes = 0;
    protected boolean isBeenSaved = false;
    /**
     * The twelve swatches are bound to the views of the latest dialog in showEditText_text.
     * setgraffiti_text_Animation dereferences them, and it is only reached from clicks on those
     * same views, so they are bound by the time it runs.
     */
    private TextView graffiti_text_defulatstlye_color1;
    private TextView graffiti_text_defulatstlye_color2;
    private TextView graffiti_text_defulatstlye_color3;
    private TextView graffiti_text_defulatstlye_color4;
    private TextView graffiti_text_defulatstlye_color5;
    private TextView graffiti_text_defulatstlye_color6;
    private TextView graffiti_text_defulatstlye_color7;
    private TextView graffiti_text_defulatstlye_color8;
    private TextView graffiti_text_defulatstlye_color9;
    private TextView graffiti_text_defulatstlye_color10;
    private TextView graffiti_text_defulatstlye_color11;
    private TextView graffiti_text_defulatstlye_color12;
    /**
     * One enlarging animation and one shrinking animation per swatch, all loaded in initView, so
     * each swatch has its own Animation instances.
     */
    private Animation animation_amplification1;
    private Animation animation_amplification2;
    private Animation animation_amplification3;
    private Animation animation_amplification4;
    private Animation animation_amplification5;
    private Animation animation_amplification6;
    private Animation animation_amplification7;
    private Animation animation_amplification8;
    private Animation animation_amplification9;
    private Animation animation_amplification10;
    private Animation animation_amplification11;
    private Animation animation_amplification12;
    private Animation animation_narrow1;
    private Animation animation_narrow2;
    private Animation animation_narrow3;
    private Animation animation_narrow4;
    private Animation animation_narrow5;
    private Animation animation_narrow6;
    private Animation animation_narrow7;
    private Animation animation_narrow8;
    private Animation animation_narrow9;
    private Animation animation_narrow10;
    private Animation animation_narrow11;
    private Animation animation_narrow12;
    private ImageView graffititext_activity_text_addtext_imageview;
    /**
     * Set in onCreate to 380 dp on pads or to the screen width on phones. The first pre-draw of
     * the dialog overwrites it with the width of the text field, and that value sizes the
     * swatches.
     */
    private int width;
    private ImageView graffititext_activity_text_back;
    private TextView graffititext_activity_text_done;

    /**
     * Recycled in onDestroy if it holds a bitmap that has not been recycled yet.
     */
    private Bitmap shouImageBitmap = null;
    private MyApplication mapp;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private DatebaseUtil datebaseUtil;
    /**
     * Becomes true once non-blank text is confirmed in the dialog, and delete_clearText sets it
     * back to false. It decides whether back shows a prompt and whether done saves or just
     * finishes.
     */
    private boolean is_changes = false;
    /**
     * Sync-table rows for the current folder, reloaded in every onResume. SaveImageTask reads this
     * list on its background thread to find the rows to update or delete and to work out the next
     * file name.
     */
    private ArrayList<DataBaseDao> current_document_folder_file_list;
    /**
     * 1 means overwrite the current file and 2 means write a new file.
     * saveImage_replacecurrentfile sets it; SaveImageTask and onSaveTaskDone read it.
     */
    private int replace_or_createNew_File = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=this;
        mActivity=this;
        preferences = StorageUtils.getpreferences(this);
        editor = preferences.edit();
        mapp = MyApplication.getApplication(context);
        datebaseUtil = mapp.getDateBaseUtil();
        mapp.mFirebaseAnalytics.logEvent("A_ImageGraffitiTextActivity", null);
        // On pads the working width is fixed at 380 dp converted to pixels. On phones it is the
        // full screen width and the orientation is locked to portrait.
        if(mapp.isPad()) {
            width = dip2px(380);
        }else {
            width = getResources().getDisplayMetrics().widthPixels;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The image loader is set up before the layout is inflated. The isInited check leaves an
        // already configured global instance untouched.
        checkInitImageLoader();
        setContentView(R.layout.activity_graffitieditimage_text);
        // Registers this activity in the list of activities kept by the application.
        MyApplication.activityList.add(this);
        // Restores the last picked colour, so the dialog opens with the swatch the user chose last
        // time.
        defulatIndex_text_color=preferences.getInt("DEFULAT_text_COLOR",1);
        Intent intent=getIntent();
        // loadImage only starts a background task; its onPostExecute runs later on the main thread
        // and uses mainImage, which initView binds first. showText then opens the dialog straight
        // away, prefilled with the stored text.
        if(intent!=null) {
            Bundle bundle = intent.getExtras();
            imagepath = (String) bundle.get("image_path");
            loadImage(imagepath);
            initView();
            showText();
        }else {
            finish();
        }

    }

    /**
     * Clears the change flag, so back leaves without a prompt and done finishes without saving.
     * The stored text in preferences is not touched.
     */
    public void delete_clearText(){
        is_changes = false;
    }


    /**
     * Guard that lets several screens call this without configuring the global loader twice.
     */
    protected void checkInitImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader();
        }
    }

    /**
     * Sets up the global image loader: three worker threads taking tasks in FIFO order, one size
     * per image in memory, memory entries capped at 480x800, and an unlimited disk cache named by
     * hash code.
     */
    private void initImageLoader() {
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(
                this);
        // The memory cache gets a fifth of the VM's maximum heap, cast to int. Example: a
        // 268435456-byte heap gives 268435456 / 5 = 53687091 bytes for the LRU cache.
        int memClass = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = memClass / 5;

        @SuppressWarnings("deprecation")
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).memoryCacheExtraOptions(480, 800)
                .defaultDisplayImageOptions(options)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(cacheSize))
                .diskCache(new UnlimitedDiskCache(cacheDir))

                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * A null or empty path shows a toast and finishes the activity without starting a task.
     * Otherwise any earlier load is cancelled, so only the newest request delivers a bitmap.
     */
    public void loadImage(String imagepath) {
        if(TextUtils.isEmpty(imagepath)){
            Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture),Toast.LENGTH_SHORT).show();
            finish();
        }else {
            if (mLoadImageTask!=null){
                mLoadImageTask.cancel(true);
            }
            mLoadImageTask= new LoadImageTask();
            mLoadImageTask.execute(imagepath);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the cached rows reflect changes made while another screen
        // was in front. The folder id comes from "folder_path_current_id", falling back to
        // Utils.main_parent_id.
        current_document_folder_file_list = datebaseUtil.getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", Utils.main_parent_id));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binds the photo view and the sticker view, wires the hidden EditText to the sticker view,
     * loads the swatch animations and sends back and done taps to onClick.
     */
    private void initView() {
        graffititext_activity_text_addtext_imageview= (ImageView) findViewById(R.id.graffititext_activity_text_addtext_imageview);
        graffititext_activity_text_addtext_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showText();
            }
        });
        mainImage = (ImageViewTouch) findViewById(R.id.graffititext_activity_text_edit_main_image);
        // The photo itself cannot be zoomed, while the sticker view can scale, so pinch gestures
        // resize the text rather than the image.
        mainImage.setScaleEnabled(false);
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "========addtext");
            }
        });
        mTextStickerView = (TextStickerView1) findViewById(R.id.graffititext_activity_text_edit_text_sticker_panel);
        mTextStickerView.setScaleEnabled(true);
        tvTag = (new EditText(context));
        // Registers this activity to receive changeEditText callbacks, hands the sticker view the
        // hidden tvTag field, and then listens to that field so its edits flow back through
        // afterTextChanged.
        mTextStickerView.setChangeEdit(GraffitiEditImage_text_Activity.this);
        mTextStickerView.setEditText(tvTag);
        tvTag.addTextChangedListener(GraffitiEditImage_text_Activity.this);
        mTextStickerView.setActivity(mActivity);

        graffititext_activity_text_back = (ImageView) findViewById(R.id.graffititext_activity_text_back);
        graffititext_activity_text_done = (TextView) findViewById(R.id.graffititext_activity_text_done);

        animation_amplification1 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification2 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification3 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification4 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification5= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification6 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification7= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification8 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification9= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification10 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification11= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_amplification12 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
        animation_narrow1= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow2 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow3 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow4 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow5= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow6 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow7= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow8 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow9= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow10 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow11= AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        animation_narrow12 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
        graffititext_activity_text_back.setOnClickListener(this::onClick);
        graffititext_activity_text_done.setOnClickListener(this::onClick);
    }



    /**
     * Moves the highlight from the current swatch to the tapped one. Example: with colour 3
     * selected, tapping swatch 7 shrinks swatch 3, brings swatch 7 to the front and enlarges it,
     * stores 7, and recolours the dialog text with color_7. Tapping the swatch that is already
     * selected does nothing. An index outside 1 to 12 would shrink the old swatch and change
     * nothing else.
     */
    private void setgraffiti_text_Animation(int index) {
        if (defulatIndex_text_color !=index){
                switch (defulatIndex_text_color) {
                    case 1:
                        graffiti_text_defulatstlye_color1.startAnimation(animation_narrow1);
                        break;
                    case 2:
                        graffiti_text_defulatstlye_color2.startAnimation(animation_narrow2);
                        break;
                    case 3:
                        graffiti_text_defulatstlye_color3.startAnimation(animation_narrow3);
                        break;
                    case 4:
                        graffiti_text_defulatstlye_color4.startAnimation(animation_narrow4);
                        break;
                    case 5:
                        graffiti_text_defulatstlye_color5.startAnimation(animation_narrow5);
                        break;
                    case 6:
                        graffiti_text_defulatstlye_color6.startAnimation(animation_narrow6);
                        break;
                    case 7:
                        graffiti_text_defulatstlye_color7.startAnimation(animation_narrow7);
                        break;
                    case 8:
                        graffiti_text_defulatstlye_color8.startAnimation(animation_narrow8);
                        break;
                    case 9:
                        graffiti_text_defulatstlye_color9.startAnimation(animation_narrow9);
                        break;
                    case 10:
                        graffiti_text_defulatstlye_color10.startAnimation(animation_narrow10);
                        break;
                    case 11:
                        graffiti_text_defulatstlye_color11.startAnimation(animation_narrow11);
                        break;
                    case 12:
                        graffiti_text_defulatstlye_color12.startAnimation(animation_narrow12);
                        break;
                    default:
                        break;
                }
                // The index is persisted with commit as soon as a swatch is tapped, so the colour
                // choice survives even if the dialog is then cancelled. Only the dialog text is
                // recoloured here; the sticker gets the colour in addTag when OK is pressed.
                switch (index) {
                    case 1:
                        graffiti_text_defulatstlye_color1.bringToFront();
                        graffiti_text_defulatstlye_color1.startAnimation(animation_amplification1);
                        defulatIndex_text_color =1;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 2:
                        graffiti_text_defulatstlye_color2.bringToFront();
                        graffiti_text_defulatstlye_color2.startAnimation(animation_amplification2);
                        defulatIndex_text_color=2;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 3:
                        graffiti_text_defulatstlye_color3.bringToFront();
                        graffiti_text_defulatstlye_color3.startAnimation(animation_amplification3);
                        defulatIndex_text_color=3;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 4:
                        graffiti_text_defulatstlye_color4.bringToFront();
                        graffiti_text_defulatstlye_color4.startAnimation(animation_amplification4);
                        defulatIndex_text_color=4;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 5:
                        graffiti_text_defulatstlye_color5.bringToFront();
                        graffiti_text_defulatstlye_color5.startAnimation(animation_amplification5);
                        defulatIndex_text_color=5;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 6:
                        graffiti_text_defulatstlye_color6.bringToFront();
                        graffiti_text_defulatstlye_color6.startAnimation(animation_amplification6);
                        defulatIndex_text_color=6;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 7:
                        graffiti_text_defulatstlye_color7.bringToFront();
                        graffiti_text_defulatstlye_color7.startAnimation(animation_amplification7);
                        defulatIndex_text_color=7;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 8:
                        graffiti_text_defulatstlye_color8.bringToFront();
                        graffiti_text_defulatstlye_color8.startAnimation(animation_amplification8);
                        defulatIndex_text_color=8;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 9:
                        graffiti_text_defulatstlye_color9.bringToFront();
                        graffiti_text_defulatstlye_color9.startAnimation(animation_amplification9);
                        defulatIndex_text_color=9;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 10:
                        graffiti_text_defulatstlye_color10.bringToFront();
                        graffiti_text_defulatstlye_color10.startAnimation(animation_amplification10);
                        defulatIndex_text_color=10;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 11:
                        graffiti_text_defulatstlye_color11.bringToFront();
                        graffiti_text_defulatstlye_color11.startAnimation(animation_amplification11);
                        defulatIndex_text_color=11;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                    case 12:
                        graffiti_text_defulatstlye_color12.bringToFront();
                        graffiti_text_defulatstlye_color12.startAnimation(animation_amplification12);
                        defulatIndex_text_color=12;
                        editor.putInt("DEFULAT_text_COLOR", index);
                        editor.commit();
                        graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
                        break;
                }
        }

    }

    /**
     * Opens the text dialog prefilled with the last confirmed text and the current colour. Both
     * branches pass the same stored string, since the empty case passes "" and the stored value is
     * then "" as well.
     */
    private void showText() {
            if (preferences.getString("graffiti_text_str", "").equals("")) {
                showEditText_text(null, "", getDefulatColor(defulatIndex_text_color));
            } else {
                showEditText_text(null,  preferences.getString("graffiti_text_str", ""), getDefulatColor(defulatIndex_text_color));
            }
    }

    /**
     * Builds and shows the text dialog: an input field, a row of twelve colour swatches sized
     * after the first layout pass, and Cancel and OK buttons. OK stores the cleaned text and
     * applies it to the sticker. Both callers shown pass a null rootview.
     */
    private void showEditText_text(View rootview, String text, final int color) {
        View dialog_graffiti_text_edittext = mActivity.getLayoutInflater().inflate(R.layout.graffiti_text_edittext_dialog, null);
        graffiti_text_edittext = (EditText) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_edittext);
        graffiti_text_edittext.setText(text);
        graffiti_text_edittext.setTextColor(color);
        // Turns the colour back into a swatch index; the first matching colour resource wins.
        // Callers pass getDefulatColor(index), so a valid index comes back unchanged. A stored
        // index such as 13 falls back to color_1 and is reset to 1 here. A colour matching no
        // resource leaves the index as it was.
        if(color==ContextCompat.getColor(mActivity, R.color.color_1)){
            defulatIndex_text_color=1;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_2)){
            defulatIndex_text_color=2;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_3)){
            defulatIndex_text_color=3;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_4)){
            defulatIndex_text_color=4;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_5)){
            defulatIndex_text_color=5;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_6)){
            defulatIndex_text_color=6;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_7)){
            defulatIndex_text_color=7;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_8)){
            defulatIndex_text_color=8;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_9)){
            defulatIndex_text_color=9;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_10)){
            defulatIndex_text_color=10;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_11)){
            defulatIndex_text_color=11;
        }else  if(color==ContextCompat.getColor(mActivity, R.color.color_12)){
            defulatIndex_text_color=12;
        }
        // Puts the caret after the prefilled text so typing continues at the end.
        graffiti_text_edittext.setSelection(graffiti_text_edittext.getText().toString().length());
        graffiti_text_edittext.requestFocus();
        // Swatch widths depend on the measured width of the field, which is only known once layout
        // has run, so the sizing waits for the first pre-draw. The listener removes itself so this
        // runs once per dialog. The swatch fields are looked up further down, before any drawing
        // happens.
        graffiti_text_edittext.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                graffiti_text_edittext.getViewTreeObserver().removeOnPreDrawListener(this);
                // Each swatch gets a twelfth of the field width plus one pixel. Example: a
                // 960-pixel field gives 960 / 12 + 1 = 81 pixels per swatch, so the row spans 972
                // pixels. The height is 30 dp, which is 60 pixels at density 2.
                width = graffiti_text_edittext.getWidth();

                // The first swatch is pinned to the left edge, and each later swatch is placed
                // RIGHT_OF the one before it, which chains the twelve into one row.
                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_1 = new RelativeLayout.LayoutParams(((width / 12) + 1), dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_1.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams_graffiti_text_defulatstlye_color_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                graffiti_text_defulatstlye_color1.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_1);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_2 = new RelativeLayout.LayoutParams(((width / 12) + 1), dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_2.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color1);
                layoutParams_graffiti_text_defulatstlye_color_2.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color2.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_2);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_3 = new RelativeLayout.LayoutParams(((width / 12) + 1), dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_3.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color2);
                layoutParams_graffiti_text_defulatstlye_color_3.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color3.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_3);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_4 = new RelativeLayout.LayoutParams(((width / 12) + 1), dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_4.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color3);
                layoutParams_graffiti_text_defulatstlye_color_4.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color4.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_4);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_5 = new RelativeLayout.LayoutParams((width / 12) + 1, dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_5.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color4);
                layoutParams_graffiti_text_defulatstlye_color_5.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color5.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_5);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_6 = new RelativeLayout.LayoutParams((width / 12) + 1, dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_6.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color5);
                layoutParams_graffiti_text_defulatstlye_color_6.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color6.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_6);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_7 = new RelativeLayout.LayoutParams((width / 12) + 1, dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_7.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color6);
                layoutParams_graffiti_text_defulatstlye_color_7.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color7.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_7);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_8 = new RelativeLayout.LayoutParams((width / 12) + 1, dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_8.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color7);
                layoutParams_graffiti_text_defulatstlye_color_8.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color8.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_8);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_9 = new RelativeLayout.LayoutParams((width / 12) + 1, dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_9.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color8);
                layoutParams_graffiti_text_defulatstlye_color_9.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color9.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_9);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_10 = new RelativeLayout.LayoutParams((width / 12) + 1, dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_10.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color9);
                layoutParams_graffiti_text_defulatstlye_color_10.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color10.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_10);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_11 = new RelativeLayout.LayoutParams((width / 12) + 1, dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_11.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color10);
                layoutParams_graffiti_text_defulatstlye_color_11.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color11.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_11);

                RelativeLayout.LayoutParams layoutParams_graffiti_text_defulatstlye_color_12 = new RelativeLayout.LayoutParams((width / 12) + 1, dip2px(30));
                layoutParams_graffiti_text_defulatstlye_color_12.addRule(RelativeLayout.RIGHT_OF, R.id.graffiti_text_defulatstlye_color11);
                layoutParams_graffiti_text_defulatstlye_color_12.addRule(RelativeLayout.CENTER_VERTICAL);
                graffiti_text_defulatstlye_color12.setLayoutParams(layoutParams_graffiti_text_defulatstlye_color_12);
                // Returning true lets this frame draw with the new layout parameters.
                return true;
            }
        });

        // Binds the swatch fields to this dialog's views, so the click handlers and
        // setgraffiti_text_Animation work on the dialog currently showing.
        graffiti_text_defulatstlye_color1 = (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color1);
        graffiti_text_defulatstlye_color2 = (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color2);
        graffiti_text_defulatstlye_color3 = (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color3);
        graffiti_text_defulatstlye_color4 = (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color4);
        graffiti_text_defulatstlye_color5= (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color5);
        graffiti_text_defulatstlye_color6 = (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color6);
        graffiti_text_defulatstlye_color7= (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color7);
        graffiti_text_defulatstlye_color8 = (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color8);
        graffiti_text_defulatstlye_color9= (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color9);
        graffiti_text_defulatstlye_color10 = (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color10);
        graffiti_text_defulatstlye_color11= (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color11);
        graffiti_text_defulatstlye_color12 = (TextView) dialog_graffiti_text_edittext.findViewById(R.id.graffiti_text_defulatstlye_color12);

        // Each swatch passes its own fixed index, 1 to 12, to setgraffiti_text_Animation.
        graffiti_text_defulatstlye_color1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(1);
            }
        });
        graffiti_text_defulatstlye_color2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(2);
            }
        });
        graffiti_text_defulatstlye_color3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(3);
            }
        });
        graffiti_text_defulatstlye_color4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(4);
            }
        });
        graffiti_text_defulatstlye_color5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(5);
            }
        });
        graffiti_text_defulatstlye_color6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(6);
            }
        });
        graffiti_text_defulatstlye_color7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(7);
            }
        });
        graffiti_text_defulatstlye_color8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(8);
            }
        });
        graffiti_text_defulatstlye_color9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(9);
            }
        });
        graffiti_text_defulatstlye_color10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(10);
            }
        });
        graffiti_text_defulatstlye_color11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(11);
            }
        });
        graffiti_text_defulatstlye_color12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setgraffiti_text_Animation(12);
            }
        });

        // Highlights the swatch for the current index when the dialog opens. No other swatch is
        // shrunk, because all of them start at their normal size.
        switch (defulatIndex_text_color) {
            case 1:
                graffiti_text_defulatstlye_color1.bringToFront();
                graffiti_text_defulatstlye_color1.startAnimation(animation_amplification1);
                break;
            case 2:
                graffiti_text_defulatstlye_color2.bringToFront();
                graffiti_text_defulatstlye_color2.startAnimation(animation_amplification2);
                break;
            case 3:
                graffiti_text_defulatstlye_color3.bringToFront();
                graffiti_text_defulatstlye_color3.startAnimation(animation_amplification3);
                break;
            case 4:
                graffiti_text_defulatstlye_color4.bringToFront();
                graffiti_text_defulatstlye_color4.startAnimation(animation_amplification4);
                break;
            case 5:
                graffiti_text_defulatstlye_color5.bringToFront();
                graffiti_text_defulatstlye_color5.startAnimation(animation_amplification5);
                break;
            case 6:
                graffiti_text_defulatstlye_color6.bringToFront();
                graffiti_text_defulatstlye_color6.startAnimation(animation_amplification6);
                break;
            case 7:
                graffiti_text_defulatstlye_color7.bringToFront();
                graffiti_text_defulatstlye_color7.startAnimation(animation_amplification7);
                break;
            case 8:
                graffiti_text_defulatstlye_color8.bringToFront();
                graffiti_text_defulatstlye_color8.startAnimation(animation_amplification8);
                break;
            case 9:
                graffiti_text_defulatstlye_color9.bringToFront();
                graffiti_text_defulatstlye_color9.startAnimation(animation_amplification9);
                break;
            case 10:
                graffiti_text_defulatstlye_color10.bringToFront();
                graffiti_text_defulatstlye_color10.startAnimation(animation_amplification10);
                break;
            case 11:
                graffiti_text_defulatstlye_color11.bringToFront();
                graffiti_text_defulatstlye_color11.startAnimation(animation_amplification11);
                break;
            case 12:
                graffiti_text_defulatstlye_color12.bringToFront();
                graffiti_text_defulatstlye_color12.startAnimation(animation_amplification12);
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(dialog_graffiti_text_edittext)
                .setNegativeButton(mActivity.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog. Typed text is dropped, while a
                                // swatch tapped during this dialog stays selected because it was
                                // already committed.
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(mActivity.getResources().getText(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed first. The input field is still readable
                                // afterwards because this class keeps a reference to it.
                                dialog.cancel();
                                // Input that is blank or whitespace-only is ignored: nothing is
                                // stored and is_changes keeps its value.
                                if (!graffiti_text_edittext.getText().toString().trim().equals("")) {
                                    // Rebuild the text line by line as laid out, dropping blank lines
                                    String newValue = "";
                                    // Works from layout lines, so text that wrapped on screen gets
                                    // a hard newline at each wrap point. Example: "  hi \n\n
                                    // there" gives "hi", "" and "there", which become "hi\nthere".
                                    // The separator is left out only after the last layout line,
                                    // so "a\n " ends as "a\n".
                                    for (int i = 0; i <graffiti_text_edittext.getLayout().getLineCount(); i++) {
                                        String line = graffiti_text_edittext.getText().toString().substring(graffiti_text_edittext.getLayout().getLineStart(i), graffiti_text_edittext.getLayout().getLineEnd
                                                (i)).trim();
                                        if (!"".equals(line)) {
                                            if (i == graffiti_text_edittext.getLayout().getLineCount() -1){
                                                newValue += line;
                                            }else {
                                                newValue += line + "\n";
                                            }
                                        }
                                    }
                                    // Stored under "graffiti_text_str", which addTag, showText and
                                    // changeEditText read back.
                                    editor.putString("graffiti_text_str", newValue);
                                    editor.commit();

                                    // Both branches apply the text with addTag. The null-rootview
                                    // branch also sets the one-time usage counter to 1 the first
                                    // time text is confirmed.
                                    if(rootview!=null) {
                                        addTag();
                                    }else {
                                        addTag();
                                        if(preferences.getInt("graffititext_activity_textlayout_click_count",0)==0) {
                                            editor.putInt("graffititext_activity_textlayout_click_count", 1);
                                            editor.commit();
                                        }
                                    }
                                    // Marks the photo as edited, which makes back show a prompt
                                    // and lets done save.
                                    is_changes = true;
                                }

                            }
                        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // A dialog attached to the window of a finishing activity can fail with a bad-token error,
        // so it is shown only while the activity is still live.
        if (!mActivity.isFinishing()){
            dialog.show();
        }
        // The keyboard is requested for the input field whether or not the dialog was shown.
        Utils.showKeyboard(graffiti_text_edittext);
    }


    /**
     * Applies the current swatch colour and then the stored text to the sticker view. The
     * preferences are the single source of the text, so this always shows the last confirmed
     * value.
     */
    private void addTag() {
        mTextStickerView.setTextColor(getDefulatColor(defulatIndex_text_color));
        {
            mTextStickerView.setText(preferences.getString("graffiti_text_str","") );
        }
    }

    /**
     * Records the mode before starting work, so that SaveImageTask and onSaveTaskDone read the
     * right choice. Only exceptions thrown while starting the render are caught here; they hide
     * the progress dialog and show the message. Failures inside the background tasks are reported
     * elsewhere.
     */
    private void saveImage_replacecurrentfile(int replace_or_createNew_File){
        this.replace_or_createNew_File = replace_or_createNew_File;
        showProgressDialog("", context.getResources().getString(R.string.processing));
        try {
            applyTextImage();
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
            Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Cancels any render still in progress and starts a new one on the current bitmap returned by
     * getMainBit.
     */
    public void applyTextImage() {
        if (null != mSaveTask) {
            mSaveTask.cancel(true);
        }

        mSaveTask = new SaveTextStickerTask(this);
        mSaveTask.execute(getMainBit());
    }

    /**
     * Draws the text sticker onto the image using the image view's matrix.
     */
    private final class SaveTextStickerTask extends StickerTask_text {

        public SaveTextStickerTask(
                GraffitiEditImage_text_Activity activity) {
            super(activity);
        }

        /**
         * Reads the translation and scale entries from the nine values of the matrix; the
         * translation is truncated to whole pixels. Example: scale 0.5 with translation (40.7,
         * 120.2) shifts the canvas by (40, 120) and then halves it. The sticker is drawn with its
         * own position, scale and angle. save and restore keep the transform from reaching later
         * drawing on the same canvas. Only the translation and scale entries are applied.
         */
        @Override
        public void handleImage(Canvas canvas, Matrix m) {
            float[] f = new float[9];
            m.getValues(f);
            int dx = (int) f[Matrix.MTRANS_X];
            int dy = (int) f[Matrix.MTRANS_Y];
            float scale_x = f[Matrix.MSCALE_X];
            float scale_y = f[Matrix.MSCALE_Y];
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale_x, scale_y);

            mTextStickerView.drawText(canvas, mTextStickerView.layout_x,
                    mTextStickerView.layout_y, mTextStickerView.mScale,
                    mTextStickerView.mRotateAngle);

            canvas.restore();
        }

        @Override
        public void onPostResult(Bitmap result) {
            // The sticker overlay is cleared and reset before the bitmap is swapped, so the text,
            // now part of the image, is not also shown on top of it.
            mTextStickerView.clearTextContent();
            mTextStickerView.resetView();
            // SaveImageTask is given mainBitmap. That is the rendered result unless the result is
            // null, which changeMainBitmap ignores, leaving the previous bitmap to be saved.
            changeMainBitmap(result, true);
            mSaveImageTask = new SaveImageTask();
            mSaveImageTask.execute(mainBitmap);
        }

    }

    /**
     * Decodes the photo off the main thread and shows it through changeMainBitmap.
     */
    private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            // The full decode is used only to read the width and height. It is recycled at once,
            // and getSampledBitmap decodes the file again using those sizes. If the first decode
            // fails, the task returns null, which changeMainBitmap ignores, so the view stays
            // empty.
            Bitmap rawBitmap = BitmapTools.getSDCardImg(params[0]);

            if (null != rawBitmap) {
                int rawWidth = rawBitmap.getWidth();
                int rawHeight = rawBitmap.getHeight();

                rawBitmap.recycle();
                rawBitmap = null;

                bitmap = BitmapUtils.getSampledBitmap(params[0], rawWidth,
                        rawHeight);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            changeMainBitmap(result, false);
        }

    }

    /**
     * Writes the rendered bitmap to disk and updates the sync table on a background thread,
     * returning whether the file write succeeded. onPostExecute then hides the progress dialog and
     * either finishes the activity or shows the save_error toast.
     */
    private final class SaveImageTask extends AsyncTask<Bitmap,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // With no path there is nowhere to write, so the task returns false, which leads to
            // the save_error toast.
            if (TextUtils.isEmpty(imagepath)){
                return false;
            }

            // Replace mode overwrites the original file. The extra bookkeeping below runs only
            // when "activity_process_or_editphoto_graffiti" is 0; otherwise only the write
            // happens.
            if (replace_or_createNew_File==1) {
                boolean result = BitmapTools.saveBitmap(params[0], imagepath);
                if (preferences.getInt("activity_process_or_editphoto_graffiti", -1) == 0) {
                    if (imagepath != null) {
                        // The folder is everything before the last '/'. Example: "/a/b/img.jpg"
                        // gives "/a/b".
                        File file = new File(imagepath.substring(0, imagepath.lastIndexOf("/")));
                        if (file.exists()) {
                            // Deletes every entry in that folder whose name contains ".pdf" in any
                            // letter case, emptying directories recursively through clearFile.
                            MyFilter filter = new MyFilter(".pdf");
                            File[] existfiles = file.listFiles(filter);
                            if (existfiles != null) {
                                for (File file_i : existfiles) {
                                    clearFile(file_i);
                                }
                            }
                        }
                    }
                    mapp.setUpdate(true);
                    DataBaseDao dao;
                    // Walks the cached rows. The row whose path equals imagepath is marked for
                    // upload again, with a fresh modified time and the length of the rewritten
                    // file. The row for the document PDF is deleted, its path built from
                    // "folder_path". Example: "/s/Docs/Trip" gives "/s/Docs/Trip/Trip.pdf".
                    for (int i = 0; i < current_document_folder_file_list.size(); i++) {
                        if (imagepath.equals(current_document_folder_file_list.get(i).getFilepath())) {
                            dao = current_document_folder_file_list.get(i);
                            dao.setIsUpload(1);
                            dao.setIsUpload_success(0);
                            dao.setLastModifiDate((new Date()).getTime());
                            File file_document = new File(imagepath);
                            dao.setFile_length(file_document.length());
                            datebaseUtil.update_Synchronize_table(dao);
                        } else if ((preferences.getString("folder_path", "") + "/" + preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/") + 1) + ".pdf").equals(current_document_folder_file_list.get(i).getFilepath())) {
                            datebaseUtil.delete_Synchronize_table(current_document_folder_file_list.get(i));
                        }
                    }
                    // Updates the modified date of the containing document so listings see the
                    // change.
                    Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id), datebaseUtil);
                }
                return result;
            }else if (replace_or_createNew_File==2){
                List<String> list = new ArrayList<>();
                // Only file names matching Utils.pattern count as numbered pages.
                for (DataBaseDao dataBaseDao: current_document_folder_file_list){
                    if (dataBaseDao.getFile_name().matches(Utils.pattern)){
                        list.add(dataBaseDao.getFile_name());
                    }
                }
                // With no matching names nothing is written, and control falls through to return
                // false.
                if (list.size()>0){
                    Collections.sort(list, Util.comparator3);
                    // After sorting with Util.comparator3, the number is read from the last name,
                    // from index 15 up to the four-character extension, and incremented. Example:
                    // "007" there gives 8.
                    int int_num = Integer.parseInt(list.get(list.size() - 1).substring(15, list.get(list.size()-1).length()-4)) + 1;
                    // The first 14 characters of the first sorted name become the prefix of the
                    // new name, followed by mapp.getSizeid() and the padded number.
                    String name_page_num = list.get(0).substring(0,14);
                    String checkname = null;
                    String savefilename = "";
                    // Pads the number to three digits: 8 becomes "008", 42 becomes "042", and 130
                    // stays "130". Whatever Util.checkNameExsit returns is used as the final name.
                    if (int_num < 10){
                        savefilename = name_page_num.substring(0,14) + mapp.getSizeid() + "00" + int_num + ".jpg";
                        checkname = Util.checkNameExsit(list, savefilename);
                        savefilename = checkname;
                    }else if (int_num >= 10 && int_num < 100){
                        savefilename = name_page_num.substring(0,14) + mapp.getSizeid() + "0" + int_num + ".jpg";
                        checkname = Util.checkNameExsit(list, savefilename);
                        savefilename = checkname;
                    }else {
                        savefilename = name_page_num.substring(0,14) + mapp.getSizeid() + int_num + ".jpg";
                        checkname = Util.checkNameExsit(list, savefilename);
                        savefilename = checkname;
                    }

                    // The new file goes into the same folder as the original photo.
                    String newImagePath = imagepath.substring(0, imagepath.lastIndexOf("/")) + "/" + savefilename;
                    File file_newImagePath = new File(newImagePath);
                    boolean result = BitmapTools.saveBitmap(params[0], newImagePath);

                    if (imagepath != null) {
                        File file = new File(imagepath.substring(0, imagepath.lastIndexOf("/")));
                        if (file.exists()) {
                            MyFilter filter = new MyFilter(".pdf");
                            File[] existfiles = file.listFiles(filter);
                            if (existfiles != null) {
                                for (File file_i : existfiles) {
                                    clearFile(file_i);
                                }
                            }
                        }
                    }
                    // New sync-table row for the written file: marked for upload, not deleted,
                    // with every cloud id empty and placed under the current folder id.
                    DataBaseDao dataBase = new DataBaseDao();
                    dataBase.setUpload_success_date("");
                    dataBase.setIsUpload_success(0);
                    dataBase.setIsUpload(1);
                    dataBase.setOnedriveId("");
                    dataBase.setDropboxId("");
                    dataBase.setOnenoteId("");
                    dataBase.setEnvrnoteId("");
                    dataBase.setBoxId("");
                    dataBase.setDriveId("");
                    dataBase.setIsDelete(0);
                    dataBase.setDocumentName(preferences.getString("folder_name", ""));
                    dataBase.setFilepath(file_newImagePath.getPath());
                    dataBase.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                    // The length is read after saveBitmap has run, so it reflects the file just
                    // written; if the write failed, the File has no content to measure.
                    dataBase.setFile_length(file_newImagePath.length());
                    dataBase.setFile_name(file_newImagePath.getName());
                    dataBase.setFile_show_name("");
                    dataBase.setCredteDate((new Date()).getTime());
                    dataBase.setLastModifiDate((new Date()).getTime());
                    datebaseUtil.insert_Synchronize_table(dataBase);

                    try {
                        // When "is_open_reset_photo" is on (the default), the hidden original kept
                        // for resetting is copied to match the new name. Example: "/a/b/img.jpg"
                        // has its copy "/a/b/.original_img.jpg" copied to "/a/b/.original_<new
                        // name>". A failed copy is only logged, and the save result is unaffected.
                        if (preferences.getBoolean("is_open_reset_photo", true)) {
                            File file2 = new File(imagepath.substring(0, imagepath.lastIndexOf("/")) + "/.original_" + imagepath.substring(imagepath.lastIndexOf("/") + 1, imagepath.length()));
                            String newImagePathreset = imagepath.substring(0, imagepath.lastIndexOf("/")) + "/.original_" + savefilename;
                            File file3 = new File(newImagePathreset);
                            Util.copy(file2, file3);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Flags the application that files were both updated and added.
                    mapp.setUpdate(true);
                    mapp.setAdd(true);
                    // The document PDF row is removed here too, matching the PDF files deleted
                    // from disk above.
                    for (int i = 0; i < current_document_folder_file_list.size(); i++) {
                        if ((preferences.getString("folder_path", "") + "/" + preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/") + 1) + ".pdf").equals(current_document_folder_file_list.get(i).getFilepath())) {
                            datebaseUtil.delete_Synchronize_table(current_document_folder_file_list.get(i));
                        }
                    }
                    Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id), datebaseUtil);
                    return result;
                }
            }
            // Reached for a mode other than 1 or 2, or when no numbered page names were found.
            return false;
        }

        /**
         * Both cancel callbacks hide the progress dialog, so a cancelled save does not leave it on
         * screen.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgressDialog();
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A successful write marks the work as saved and closes the screen through onSaveTaskDone;
         * a failed one keeps the screen open with an error toast.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();

            if (result) {
                resetOpTimes();
                onSaveTaskDone();
            } else {
                Toast.makeText(context, R.string.save_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }



    /**
     * The first call creates the dialog as indeterminate and not cancelable, so back cannot
     * dismiss it. A later call while it is showing updates its title and message instead of
     * stacking a second dialog.
     */
    private void showProgressDialog(String action, String text) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog
                    .show(mActivity, action, text, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(action);
            progressDialog.setMessage(text);
        }

        progressDialog.show();
    }

    /**
     * Dismisses only while the activity is not finishing, then always drops the reference so the
     * next show builds a new dialog.
     */
    private void hideProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            if (!mActivity.isFinishing()){
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    /**
     * Registered only on tvTag, so every edit the sticker view makes to that field is trimmed and
     * written back as the sticker text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        mTextStickerView.setText(text);
    }

    /**
     * Callback from the sticker view, registered with setChangeEdit. It reopens the text dialog
     * exactly as showText does.
     */
    @Override
    public void changeEditText() {
        if (preferences.getString("graffiti_text_str", "").equals("")) {
            showEditText_text(null, "", getDefulatColor(defulatIndex_text_color));
        } else {
            showEditText_text(null,  preferences.getString("graffiti_text_str", ""), getDefulatColor(defulatIndex_text_color));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Cancels the load and save-image tasks so their callbacks do not touch this activity after it
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != shouImageBitmap && !shouImageBitmap.isRecycled()) {
            shouImageBitmap.recycle();
            shouImageBitmap = null;
        }
        if (null != mLoadImageTask) {
            mLoadImageTask.cancel(true);
        }
        if (null != mSaveImageTask) {
            mSaveImageTask.cancel(true);
        }

    }

    /**
     * Consumes the back key so it goes through the same unsaved-changes handling as the on-screen
     * back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showOnBackMethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps swatch indices 1 to 12 to the colour resources color_1 to color_12. Any other index,
     * such as 0 or 13, falls back to color_1.
     */
    private int getDefulatColor(int index){
        switch (index){
            case 1:
                return ContextCompat.getColor(context, R.color.color_1);
            case 2:
                return ContextCompat.getColor(context, R.color.color_2);
            case 3:
                return ContextCompat.getColor(context, R.color.color_3);
            case 4:
                return ContextCompat.getColor(context, R.color.color_4);
            case 5:
                return  ContextCompat.getColor(context, R.color.color_5);
            case 6:
                return  ContextCompat.getColor(context, R.color.color_6);
            case 7:
                return  ContextCompat.getColor(context, R.color.color_7);
            case 8:
                return  ContextCompat.getColor(context, R.color.color_8);
            case 9:
                return  ContextCompat.getColor(context, R.color.color_9);
            case 10:
                return  ContextCompat.getColor(context, R.color.color_10);
            case 11:
                return  ContextCompat.getColor(context, R.color.color_11);
            case 12:
                return  ContextCompat.getColor(context, R.color.color_12);

            default:
                return  ContextCompat.getColor(context, R.color.color_1);
        }
    }

    /**
     * With unconfirmed changes it defers to Utils.showBackTips. Otherwise it leaves at once, first
     * resetting the flow preference from 1 to -1; a value of 0 is left as it is.
     */
    private void showOnBackMethod(){
        if (is_changes){
            Utils.showBackTips(mActivity);
        }else {
            if (preferences.getInt("activity_process_or_editphoto_graffiti", -1) == 1) {
                editor.putInt("activity_process_or_editphoto_graffiti", -1);
                editor.commit();
            }
            finish();
        }
    }

    /**
     * Back goes through showOnBackMethod. Done branches on
     * "activity_process_or_editphoto_graffiti", and for any value other than 0 or 1 a done tap
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.graffititext_activity_text_back:
                showOnBackMethod();
                break;
            case R.id.graffititext_activity_text_done:
                // Flow 0 with changes asks whether to replace or create. Flow 0 without changes
                // simply finishes.
                if (preferences.getInt("activity_process_or_editphoto_graffiti",-1)==0){
                    if (is_changes){
                        // The position of each item decides the mode: index 0 replaces the current
                        // file (mode 1) and index 1 creates a new one (mode 2), so reordering the
                        // items changes which save runs.
                        String[] items = {mActivity.getResources().getString(R.string.replacecurrentfile), mActivity.getResources().getString(R.string.createnewfile)};
                        AlertDialog choiceDlg = new AlertDialog.Builder(mActivity)
                                .setTitle(mActivity.getResources().getString(R.string.selectadonemethod))
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0: {
                                                dialog.dismiss();
                                                saveImage_replacecurrentfile(1);
                                                break;
                                            }
                                            case 1: {

                                                dialog.dismiss();
                                                saveImage_replacecurrentfile(2);
                                                break;
                                            }
                                        }
                                    }
                                }).create();
                        choiceDlg.setCanceledOnTouchOutside(true);
                        choiceDlg.show();
                    }else {
                        finish();
                    }
                }else   if (preferences.getInt("activity_process_or_editphoto_graffiti",-1)==1){
                    if (is_changes){
                        saveImage_replacecurrentfile(1);
                    }else {
                        if (preferences.getInt("activity_process_or_editphoto_graffiti", -1) == 1) {
                            editor.putInt("activity_process_or_editphoto_graffiti", -1);
                            editor.commit();
                        }
                        finish();
                    }
                }
                break;
        }
    }


    /**
     * Deletes a file, or a directory together with everything inside it, depth first.
     */
    public void clearFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file_i : files) {
                    clearFile(file_i);
                }
            }
        }
        // Children go first because File.delete removes only empty directories. A false return
        // from delete is ignored.
        file.delete();
    }



    /**
     * Converts dp to pixels.
     */
    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. Example: 30 dp at density
        // 2.0 gives 60.5, which becomes 60; 380 dp at 3.0 gives 1140.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }



    /**
     * Null bitmaps are ignored, which leaves the current image in place when a load or render
     * produced nothing. The needPushStack argument is not read.
     */
    public void changeMainBitmap(final Bitmap bitmap,
                                 final boolean needPushStack) {
        if (null == bitmap)
            return;

        // Compares references, so passing the bitmap already shown does not reset the view. A new
        // bitmap is shown fitted to the screen.
        if (null == mainBitmap || mainBitmap != bitmap) {
            mainBitmap = bitmap;
            mainImage.setImageBitmap(mainBitmap);
            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }
    }
    /**
     * Called after a successful save; it sets isBeenSaved and leaves mOpTimes unchanged.
     */
    public void resetOpTimes() {
        isBeenSaved = true;
    }
    /**
     * Only new-file mode sets result code 1, with an intent naming Activity_EditPhoto, before
     * finishing. Replace mode finishes without setting a result.
     */
    protected void onSaveTaskDone() {
        hideProgressDialog();
        if (replace_or_createNew_File==2){
            setResult(1, new Intent(mActivity, Activity_EditPhoto.class));
        }
        finish();
    }



    /**
     * Counts one more edit and marks the work as unsaved.
     */
    public void increaseOpTimes() {
        mOpTimes++;
        isBeenSaved = false;
    }

    /**
     * Returns null until the first successful load has gone through changeMainBitmap.
     */
    public Bitmap getMainBit() {
        return mainBitmap;
    }

    /**
     * Accepts names containing the given text anywhere, ignoring letter case. With ".pdf", both
     * "Scan.PDF" and "a.pdf.bak" match.
     */
    class MyFilter implements FilenameFilter {
        private String name;
        public MyFilter(String name) {
            this.name = name.toLowerCase();
        }
        public boolean accept(File dir, String name) {
            return name.toLowerCase().contains(this.name);
        }
    }
}
