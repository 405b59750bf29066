/*
 * Provides a full-screen doodle editor over one image file. The path from the launching intent is
 * decoded off the main thread into mainImage, the user paints on a BrushDrawingView layered over
 * it, and on completion the strokes are merged into the bitmap and written back to disk. Brush
 * size, opacity, eraser size and one of twelve palette colours are held in fields and pushed to
 * the paint view through updatePaintView, with the colour index persisted in SharedPreferences.
 * Saving runs as a chain: saveImage_replacecurrentfile records whether to overwrite or add a file,
 * SaveTextStickerTask composites the strokes, its onPostResult launches SaveImageTask, and that
 * task's success path finishes the activity. SaveImageTask also edits the folder's synchronisation
 * rows using the list that onResume loads, and the stored preference
 * "activity_process_or_editphoto_graffiti" decides which branches save and which touch the
 * database.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.xinlan.imageeditlibrary.editimage.utils.BrushViewChangeListener;
import com.xinlan.imageeditlibrary.editimage.view.BrushDrawingView;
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
 * Acts as the click listener for every toolbar button and colour swatch, dispatching on view id,
 * and as the BrushViewChangeListener so that the start of any stroke marks the image as changed
 * and closes open settings panels.
 */
public class GraffitiEditImageActivity extends BaseActivity implements View.OnClickListener, BrushViewChangeListener {
	/**
	 * Set to this in onCreate; used as the Context for loading animations, building the Done
	 * dialog and showing the progress dialog.
	 */
	private GraffitiEditImageActivity mActivity;
	private ImageView graffititext_activity_back;
	private TextView graffititext_activity_done;
	
	private LinearLayout graffititext_activity_undolayout;
	private LinearLayout graffititext_activity_redolayout;
	private LinearLayout graffititext_activity_brushlayout;
	private LinearLayout graffititext_activity_eraserlayout;
	
	/**
	 * Sliding settings panels, one for brush size and opacity and one for eraser size; both start
	 * GONE, and the brush and eraser click handlers each close the other panel first, so at most
	 * one of them is left visible.
	 */
	private LinearLayout graffititext_activity_brush_linearlayout;
	private LinearLayout graffititext_activity_eraser_linearlayout;
	
	/**
	 * Brush size and eraser size bars feed their values directly into the matching fields; the
	 * opacity bar works in percent and is converted to an alpha value.
	 */
	private SeekBar graffititext_activity_brush_seekbar;
	private SeekBar graffititext_activity_eraser_seekbar;
	private SeekBar graffititext_activity_opacity_seekbar;
	
	private ImageView graffititext_activity_brush_imageview;
	private ImageView graffititext_activity_eraser_imageview;
	
	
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
	 * The twelve brush colour swatches; palette index n from 1 to 12 maps to the nth swatch in
	 * every switch and to R.color.color_n through getDefulatColor.
	 */
	private TextView defulatstlye_color1;
	private TextView defulatstlye_color2;
	private TextView defulatstlye_color3;
	private TextView defulatstlye_color4;
	private TextView defulatstlye_color5;
	private TextView defulatstlye_color6;
	private TextView defulatstlye_color7;
	private TextView defulatstlye_color8;
	private TextView defulatstlye_color9;
	private TextView defulatstlye_color10;
	private TextView defulatstlye_color11;
	private TextView defulatstlye_color12;
	
	/**
	 * One enlarge and one shrink Animation per swatch, loaded from the same two resources, so the
	 * swatch being shrunk and the one being enlarged never share an Animation object.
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

	/**
	 * Shows the base bitmap; changeMainBitmap replaces its content and fits it to the screen, and
	 * SaveTextStickerTask composites onto the bitmap held in mainBitmap.
	 */
	public ImageViewTouch mainImage;
	private Bitmap shouImageBitmap=null;
	/**
	 * 1-based palette index of the current brush colour, restored from "DEFULAT_brush_COLOR" in
	 * onCreate and rewritten and committed by setAnimation.
	 */
	private int defulatIndex_brush_color=1;
	private int defulatIndex_text_color=1;
	/**
	 * 图片操作次数
	 */
	protected int mOpTimes = 0;
	/**
	 * 用于保存图片的异步任务
	 */
	private SaveImageTask mSaveImageTask;
	private SaveTextStickerTask mSaveTask;
	/**
	 * Cleared by increaseOpTimes whenever changeMainBitmap records an undo step, and set by
	 * resetOpTimes once SaveImageTask reports success; mOpTimes is only raised, never reset, by
	 * the code here.
	 */
	protected boolean isBeenSaved = false;
	
	/**
	 * Built in initView with the undo and redo layouts; changeMainBitmap hands it base-bitmap
	 * swaps and onDestroy forwards to it.
	 */
	private RedoUndoController mRedoUndoController; //undo redo
	public BrushDrawingView mPaintView;

	/**
	 * Path of the edited file; SaveImageTask overwrites it in mode 1, and in both modes derives
	 * the containing folder from it.
	 */
	private String imagepath;
	private Context context;
	public boolean isEraser=false;
	/**
	 * Brush stroke size, alpha from 0 to 255, and eraser size; the seek bars are set from these in
	 * initView, and updatePaintView and updateEraserView hand them to the paint view.
	 */
	private int defulat_brush=12;
	private int defulat_opacity=255;
	private int defulat_eraser=25;

	private RelativeLayout.LayoutParams params_color1;
	private RelativeLayout.LayoutParams params_color2;
	private RelativeLayout.LayoutParams params_color3;
	private RelativeLayout.LayoutParams params_color4;
	private RelativeLayout.LayoutParams params_color5;
	private RelativeLayout.LayoutParams params_color6;
	private RelativeLayout.LayoutParams params_color7;
	private RelativeLayout.LayoutParams params_color8;
	private RelativeLayout.LayoutParams params_color9;
	private RelativeLayout.LayoutParams params_color10;
	private RelativeLayout.LayoutParams params_color11;
	private RelativeLayout.LayoutParams params_color12;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private MyApplication mapp;
	private Bitmap mainBitmap;
	private ProgressDialog progressDialog;
	/**
	 * Width budget in pixels for the colour row: 380 dp on tablets, the full screen width
	 * otherwise.
	 */
	private int width;
	/**
	 * Becomes true on the first stroke; while false, back and Done simply close without saving.
	 */
	private boolean is_changes=false;
	private DatebaseUtil datebaseUtil;
	/**
	 * Rows of the current document folder, reloaded on every onResume; SaveImageTask scans it to
	 * update or delete rows and to number a new file.
	 */
	private ArrayList<DataBaseDao> current_document_folder_file_list;
	/**
	 * 1：replace current file； 2：create a new file
	 */
	private int replace_or_createNew_File=1;
	private EditText graffiti_text_edittext;


	/**
	 * Sets up shared state before inflating the layout, then starts the image decode and builds
	 * the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView inflates the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
      mActivity= this;

		preferences = StorageUtils.getpreferences(context);
		editor = preferences.edit();
		mapp=MyApplication.getApplication(context);
		datebaseUtil=mapp.getDateBaseUtil();

      mapp.mFirebaseAnalytics.logEvent("A_ImageGraffitiTextActivity",null);

		// Tablets keep free rotation and size the colour row to a fixed 380 dp, which is 760 px at
		// density 2; phones use the full screen width and are locked to portrait.
		if (mapp.isPad()) {
			width = dip2px(380);
		} else {
			width = getResources().getDisplayMetrics().widthPixels;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        // checkInitImageLoader configures the image loader singleton only when it has not been
        // initialised yet.
        checkInitImageLoader();
		setContentView(R.layout.activity_graffitieditimage);

		// Registers this activity in the application's shared activity list.
		MyApplication.activityList.add(this);

		// Missing settings default to index 1; a stored value outside 1 to 12 highlights no swatch
		// in initView and falls back to color_1 in getDefulatColor.
		defulatIndex_brush_color=preferences.getInt("DEFULAT_brush_COLOR",1);
		defulatIndex_text_color=preferences.getInt("DEFULAT_text_COLOR",1);
		// loadImage only queues the decode; its onPostExecute runs later on the main thread, after
		// onCreate has returned, so initView has already assigned mainImage by then.
		// clickBrushMeonth then opens the brush panel as the starting tool.
		Intent intent = getIntent();
		if (intent != null) {
			final String path = (String) intent.getExtras().get("image_path");
			imagepath = path;
			loadImage(path);
			initView();
			clickBrushMeonth();
		} else {
			finish();
		}
	}
	/**
	 * 判断imageLoader是否已经初始化
	 */
	protected void checkInitImageLoader() {
		if (!ImageLoader.getInstance().isInited()) {
			initImageLoader();
		}
	}

	/**
	 * 初始化imageLoader
	 */
	private void initImageLoader() {

		File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(this);
		// The LRU memory cache gets a fifth of the maximum heap: with a 256 MB limit that is
		// 268435456 / 5 = 53687091 bytes, about 51 MB.
		final int MAXMEMONRY = (int) Runtime.getRuntime().maxMemory();
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
			   .build();

		// Images are cached at most 480 x 800 in memory and on disk, loaded by three threads in
		// first-in-first-out order, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800) // default = device screen dimensions
				.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(MAXMEMONRY / 5))
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(defaultDisplayImageOptions).build();

		ImageLoader.getInstance().init(config);
	}


	/**
	 * 载入图片
	 *
	 * @param path
	 */
	public void loadImage(String path) {
		// A null or empty path shows a toast and closes the activity, because every later step
		// needs a file.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Cancelling an earlier decode means its result is delivered to onCancelled instead of
		// onPostExecute, so it cannot replace the image requested by this call.
		if (mLoadImageTask != null) {
			mLoadImageTask.cancel(true);
		}

		mLoadImageTask = new LoadImageTask();
		mLoadImageTask.execute(path);
	}
	private LoadImageTask mLoadImageTask;
	/**
	 * 用于载入图片的异步任务
	 */
	private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Decodes the file in two passes: a full decode only to learn the pixel size, then a
		 * sampled decode requested at that size.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap resultBitmap = BitmapTools.getSDCardImg(params[0]);
			if(resultBitmap != null) {
			// The first bitmap is recycled as soon as its width and height are read; when the
			// first decode returns null the second pass is skipped and null is returned.
			int width = resultBitmap.getWidth();
			int height = resultBitmap.getHeight();
			resultBitmap.recycle();
			resultBitmap = BitmapUtils.getSampledBitmap(params[0],
				width,
				height);
			}
			return resultBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result){
			// changeMainBitmap returns at once on null, so an unreadable file leaves the view
			// empty; false keeps the initial image out of the undo history.
			changeMainBitmap(result, false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rows of the folder whose id is stored under "folder_path_current_id", falling back to
		// Utils.main_parent_id; reloaded on each resume so the list matches the database before
		// any save runs.
		current_document_folder_file_list = datebaseUtil.getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", Utils.main_parent_id));
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	private void initView() {

		mainImage = (ImageViewTouch) findViewById(R.id.edit_main_image);
		// Zoom is disabled, so the view's image matrix stays at the fit-to-screen placement that
		// SaveTextStickerTask later reads.
		mainImage.setScaleEnabled(false);  //不允许放大和缩小

		mPaintView = (BrushDrawingView) findViewById(R.id.edit_custom_paint_view);
		mPaintView.setBrushViewChangeListener(this);
		// Any touch on the paint view first closes an open settings panel; returning false leaves
		// the event unconsumed, so the paint view's own touch handling still draws.
		mPaintView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("TAG","=========ontouch=====1======"+mPaintView.getBrushDrawingMode()+" "+event.getAction());
				if (graffititext_activity_brush_linearlayout.getVisibility()== View.VISIBLE){
					hideBrush_linearlayout();
				}
				if (graffititext_activity_eraser_linearlayout.getVisibility()==View.VISIBLE){
					hideEraser_linearlayout();
				}
				return false;
			}
		});

		graffititext_activity_back=(ImageView)findViewById(R.id.graffititext_activity_back);
		graffititext_activity_done=(TextView)findViewById(R.id.graffititext_activity_done);
		// The controller receives the undo and redo layouts; their clicks are registered
		// afterwards with this activity and handled in onClick.
		mRedoUndoController = new RedoUndoController(this, (LinearLayout)findViewById(R.id.graffititext_activity_undolayout), (LinearLayout)findViewById(R.id.graffititext_activity_redolayout));

		graffititext_activity_brushlayout=(LinearLayout)findViewById(R.id.graffititext_activity_brushlayout);
		graffititext_activity_eraserlayout=(LinearLayout)findViewById(R.id.graffititext_activity_eraserlayout);

		graffititext_activity_undolayout=(LinearLayout)findViewById(R.id.graffititext_activity_undolayout);
		graffititext_activity_redolayout=(LinearLayout)findViewById(R.id.graffititext_activity_redolayout);

		graffititext_activity_brush_imageview=(ImageView)findViewById(R.id.graffititext_activity_brush_imageview);
		graffititext_activity_eraser_imageview=(ImageView)findViewById(R.id.graffititext_activity_eraser_imageview);

		graffititext_activity_brush_linearlayout=(LinearLayout)findViewById(R.id.graffititext_activity_brush_linearlayout);
		graffititext_activity_brush_linearlayout.setVisibility(View.GONE);
		// An empty click listener makes the panel clickable, so taps on its background are
		// consumed instead of passing to views behind it.
		graffititext_activity_brush_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		graffititext_activity_brush_seekbar=(SeekBar)findViewById(R.id.graffititext_activity_brush_seekbar);
		graffititext_activity_opacity_seekbar=(SeekBar) findViewById(R.id.graffititext_activity_opacity_seekbar);

		// The opacity bar works in percent, so 100 matches the default alpha of 255 held in
		// defulat_opacity.
		graffititext_activity_brush_seekbar.setProgress(defulat_brush);
		graffititext_activity_opacity_seekbar.setProgress(100);

		graffititext_activity_eraser_linearlayout=(LinearLayout)findViewById(R.id.graffititext_activity_eraser_linearlayout);
		graffititext_activity_eraser_linearlayout.setVisibility(View.GONE);
		graffititext_activity_eraser_seekbar=(SeekBar) findViewById(R.id.graffititext_activity_eraser_seekbar);
		graffititext_activity_eraser_seekbar.setProgress(defulat_eraser);

		graffititext_activity_brush_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				defulat_brush=progress;
				updatePaintView();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		graffititext_activity_opacity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Percent to alpha: progress 50 gives 0.5 * 255 = 127.5, truncated to 127; 100
				// gives 255 and 0 gives 0.
				defulat_opacity=(int)((double)progress/100*255);
				updatePaintView();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		graffititext_activity_eraser_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Eraser size changes go only through toggleEraserView, leaving brush colour, size
				// and opacity as they were.
				defulat_eraser=progress;
				toggleEraserView();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});


		defulatstlye_color1=(TextView)findViewById(R.id.defulatstlye_color1);
		defulatstlye_color2=(TextView)findViewById(R.id.defulatstlye_color2);
		defulatstlye_color3=(TextView)findViewById(R.id.defulatstlye_color3);
		defulatstlye_color4=(TextView)findViewById(R.id.defulatstlye_color4);
		defulatstlye_color5=(TextView)findViewById(R.id.defulatstlye_color5);
		defulatstlye_color6=(TextView)findViewById(R.id.defulatstlye_color6);
		defulatstlye_color7=(TextView)findViewById(R.id.defulatstlye_color7);
		defulatstlye_color8=(TextView)findViewById(R.id.defulatstlye_color8);
		defulatstlye_color9=(TextView)findViewById(R.id.defulatstlye_color9);
		defulatstlye_color10=(TextView)findViewById(R.id.defulatstlye_color10);
		defulatstlye_color11=(TextView)findViewById(R.id.defulatstlye_color11);
		defulatstlye_color12=(TextView)findViewById(R.id.defulatstlye_color12);

		animation_amplification1 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification2 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification3 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification4 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification5 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification6 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification7 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification8 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification9 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification10 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification11 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);
		animation_amplification12 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_amplification);

		animation_narrow1 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow2 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow3 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow4 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow5 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow6 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow7 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow8 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow9 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow10 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow11 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);
		animation_narrow12 = AnimationUtils.loadAnimation(mActivity, R.anim.style_color_narrow);


		// Each swatch is (width - 68 dp) / 12 + 1 pixels wide and 30 dp high. With width 1080 and
		// density 3, 68 dp is 204 px, so (1080 - 204) / 12 + 1 = 74; the extra pixel per swatch
		// makes the twelve widths total at least the available width despite integer division.
		params_color1=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color1.addRule(RelativeLayout.CENTER_VERTICAL);
		// The first swatch anchors at the parent's left edge and each later one is placed RIGHT_OF
		// its predecessor, so the row depends on this chain of ids staying in order.
		params_color1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		defulatstlye_color1.setLayoutParams(params_color1);

		params_color2=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color2.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color1);
		params_color2.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color2.setLayoutParams(params_color2);

		params_color3=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color3.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color2);
		params_color3.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color3.setLayoutParams(params_color3);

		params_color4=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color4.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color3);
		params_color4.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color4.setLayoutParams(params_color4);

		params_color5=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color5.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color4);
		params_color5.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color5.setLayoutParams(params_color5);

		params_color6=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color6.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color5);
		params_color6.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color6.setLayoutParams(params_color6);

		params_color7=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color7.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color6);
		params_color7.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color7.setLayoutParams(params_color7);

		params_color8=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color8.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color7);
		params_color8.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color8.setLayoutParams(params_color8);

		params_color9=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color9.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color8);
		params_color9.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color9.setLayoutParams(params_color9);

		params_color10=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color10.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color9);
		params_color10.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color10.setLayoutParams(params_color10);

		params_color11=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color11.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color10);
		params_color11.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color11.setLayoutParams(params_color11);

		params_color12=new RelativeLayout.LayoutParams((width-dip2px(68))/12+1, dip2px(30));
		params_color12.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_color11);
		params_color12.addRule(RelativeLayout.CENTER_VERTICAL);
		defulatstlye_color12.setLayoutParams(params_color12);

		// Highlights the stored brush colour at start-up; bringToFront keeps the enlarged swatch
		// drawn over its neighbours.
		switch (defulatIndex_brush_color){
			case 1:
				defulatstlye_color1.bringToFront();
				defulatstlye_color1.startAnimation(animation_amplification1);
				break;
			case 2:
				defulatstlye_color2.bringToFront();
				defulatstlye_color2.startAnimation(animation_amplification2);
				break;
			case 3:
				defulatstlye_color3.bringToFront();
				defulatstlye_color3.startAnimation(animation_amplification3);
				break;
			case 4:
				defulatstlye_color4.bringToFront();
				defulatstlye_color4.startAnimation(animation_amplification4);
				break;
			case 5:
				defulatstlye_color5.bringToFront();
				defulatstlye_color5.startAnimation(animation_amplification5);
				break;
			case 6:
				defulatstlye_color6.bringToFront();
				defulatstlye_color6.startAnimation(animation_amplification6);
				break;
			case 7:
				defulatstlye_color7.bringToFront();
				defulatstlye_color7.startAnimation(animation_amplification7);
				break;
			case 8:
				defulatstlye_color8.bringToFront();
				defulatstlye_color8.startAnimation(animation_amplification8);
				break;
			case 9:
				defulatstlye_color9.bringToFront();
				defulatstlye_color9.startAnimation(animation_amplification9);
				break;
			case 10:
				defulatstlye_color10.bringToFront();
				defulatstlye_color10.startAnimation(animation_amplification10);
				break;
			case 11:
				defulatstlye_color11.bringToFront();
				defulatstlye_color11.startAnimation(animation_amplification11);
				break;
			case 12:
				defulatstlye_color12.bringToFront();
				defulatstlye_color12.startAnimation(animation_amplification12);
				break;
		}


		// Every toolbar button and swatch shares this activity's onClick.
		graffititext_activity_back.setOnClickListener(GraffitiEditImageActivity.this);
		graffititext_activity_done.setOnClickListener(GraffitiEditImageActivity.this);
		graffititext_activity_brushlayout.setOnClickListener(GraffitiEditImageActivity.this);
		graffititext_activity_eraserlayout.setOnClickListener(GraffitiEditImageActivity.this);
		graffititext_activity_undolayout.setOnClickListener(GraffitiEditImageActivity.this);
		graffititext_activity_redolayout.setOnClickListener(GraffitiEditImageActivity.this);

		defulatstlye_color1.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color2.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color3.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color4.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color5.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color6.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color7.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color8.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color9.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color10.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color11.setOnClickListener(GraffitiEditImageActivity.this);
		defulatstlye_color12.setOnClickListener(GraffitiEditImageActivity.this);
		
		// Pushes the initial brush and eraser settings into the paint view once all views are
		// bound.
		updatePaintView();

	}
	/**
	 * Applies eraser size first, then the current colour, size and opacity, so every brush or
	 * opacity change also refreshes the eraser size; the null check guards calls made while
	 * mPaintView is unbound.
	 */
	private void updatePaintView(){
		updateEraserView();
		if (null != mPaintView) {
			mPaintView.setBrushColor(getDefulatColor(defulatIndex_brush_color));
			mPaintView.setBrushSize(defulat_brush);
			mPaintView.setOpacity(defulat_opacity);
			mPaintView.setBrushDrawingMode1(false);
		}
	}

	/**
	 * Sets the eraser size and then calls brushEraser on the paint view; does nothing while
	 * mPaintView is null.
	 */
	private void updateEraserView(){
		if (null != mPaintView) {
			mPaintView.setBrushEraserSize(defulat_eraser);
			mPaintView.brushEraser();
		}
	}


	/**
	 * Same pattern as setAnimation for the text palette: a repeated index does nothing, otherwise
	 * the old swatch shrinks, the new one enlarges and the index is committed under
	 * "DEFULAT_text_COLOR".
	 */
	private void setgraffiti_text_Animation(int index){
		if (defulatIndex_text_color!=index){
			switch (defulatIndex_text_color){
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
			}
			switch (index){
				case 1:
					graffiti_text_defulatstlye_color1.bringToFront();
					graffiti_text_defulatstlye_color1.startAnimation(animation_amplification1);
					defulatIndex_text_color=1;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;
				case 2:
					graffiti_text_defulatstlye_color2.bringToFront();
					graffiti_text_defulatstlye_color2.startAnimation(animation_amplification2);
					defulatIndex_text_color=2;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;
				case 3:
					graffiti_text_defulatstlye_color3.bringToFront();
					graffiti_text_defulatstlye_color3.startAnimation(animation_amplification3);
					defulatIndex_text_color=3;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;
				case 4:
					graffiti_text_defulatstlye_color4.bringToFront();
					graffiti_text_defulatstlye_color4.startAnimation(animation_amplification4);
					defulatIndex_text_color=4;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;

				case 5:
					graffiti_text_defulatstlye_color5.bringToFront();
					graffiti_text_defulatstlye_color5.startAnimation(animation_amplification5);
					defulatIndex_text_color=5;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;

				case 6:
					graffiti_text_defulatstlye_color6.bringToFront();
					graffiti_text_defulatstlye_color6.startAnimation(animation_amplification6);
					defulatIndex_text_color=6;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;

				case 7:
					graffiti_text_defulatstlye_color7.bringToFront();
					graffiti_text_defulatstlye_color7.startAnimation(animation_amplification7);
					defulatIndex_text_color=7;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;

				case 8:
					graffiti_text_defulatstlye_color8.bringToFront();
					graffiti_text_defulatstlye_color8.startAnimation(animation_amplification8);
					defulatIndex_text_color=8;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;

				case 9:
					graffiti_text_defulatstlye_color9.bringToFront();
					graffiti_text_defulatstlye_color9.startAnimation(animation_amplification9);
					defulatIndex_text_color=9;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;

				case 10:
					graffiti_text_defulatstlye_color10.bringToFront();
					graffiti_text_defulatstlye_color10.startAnimation(animation_amplification10);
					defulatIndex_text_color=10;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;

				case 11:
					graffiti_text_defulatstlye_color11.bringToFront();
					graffiti_text_defulatstlye_color11.startAnimation(animation_amplification11);
					defulatIndex_text_color=11;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;

				case 12:
					graffiti_text_defulatstlye_color12.bringToFront();
					graffiti_text_defulatstlye_color12.startAnimation(animation_amplification12);
					defulatIndex_text_color=12;
					editor.putInt("DEFULAT_text_COLOR",index);
					editor.commit();
					graffiti_text_edittext.setTextColor(getDefulatColor(defulatIndex_text_color));
					break;
			}
		}
	}

	/**
	 * The mode must be stored before the chain starts, because SaveImageTask reads
	 * replace_or_createNew_File later on its worker thread. The progress dialog stays up until the
	 * save chain hides it; an exception while starting hides it here and shows the exception
	 * message.
	 */
	private void saveImage_replacecurrentfile(int mreplace_or_createNew_File){
		replace_or_createNew_File=mreplace_or_createNew_File;
		showProgressDialog("",context.getResources().getString(R.string.processing));
		try {
        applyTextImage();
		} catch (Exception e) {
			e.printStackTrace();
			hideProgressDialog();
			Toast.makeText(context,e.getMessage().toString(),Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Cancels a still-running merge so only the newest one continues the chain, then merges the
	 * strokes into the current base bitmap from getMainBit.
	 */
	public void applyTextImage(){
		if (mSaveTask != null) {
			mSaveTask.cancel(true);
		}
		mSaveTask = new SaveTextStickerTask(this);
		Bitmap main_bit = getMainBit();
		mSaveTask.execute(main_bit);
	}

	@Override
	public void onViewAdd(BrushDrawingView view) {
		
	}

	@Override
	public void onViewRemoved(BrushDrawingView view) {
		
	}

	/**
	 * The first stroke marks the session as changed, which makes back show the leave prompt and
	 * makes Done save; open panels close so they do not cover the drawing.
	 */
	@Override
	public void onStartDrawing() {
		is_changes=true;
		if (graffititext_activity_eraser_linearlayout.getVisibility()==View.VISIBLE){
			hideEraser_linearlayout();
		}
		if ( graffititext_activity_brush_linearlayout.getVisibility()==View.VISIBLE){
			hideBrush_linearlayout();
		}
	}

	@Override
	public void onStopDrawing() {

	}

	/**
	 * Recycles the bitmap held in shouImageBitmap and cancels the load and write tasks, so their
	 * main-thread result callbacks do not run against a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shouImageBitmap!=null && !shouImageBitmap.isRecycled()){
			shouImageBitmap.recycle();
			shouImageBitmap=null;
		}
		if (mLoadImageTask != null) {
			mLoadImageTask.cancel(true);
		}
		if(null != mSaveImageTask){
			mSaveImageTask.cancel(true);
		}
		if(mRedoUndoController != null){
			mRedoUndoController.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// Back is consumed and handled like the on-screen back button, so unsaved strokes get the
		// same prompt; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			showOnBackMethod();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Slides the panel up from 164 dp below its place to its laid-out position over 500 ms;
	 * fill-after false leaves no transform once the animation ends.
	 */
	private void showBrush_linearlayout(){
		graffititext_activity_brush_linearlayout.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, dip2px(164), Animation.ABSOLUTE, 0.0f);
		animation.setDuration(500);// 设置动画持续时间
		animation.setFillAfter(false);
		graffititext_activity_brush_linearlayout.startAnimation(animation);
	}
	/**
	 * Starts a 500 ms slide downwards by 228 dp and sets the panel GONE in the same step.
	 */
	private void hideBrush_linearlayout(){
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, dip2px(228));
		animation.setDuration(500);// 设置动画持续时间
		animation.setFillAfter(false);
		graffititext_activity_brush_linearlayout.startAnimation(animation);
		graffititext_activity_brush_linearlayout.setVisibility(View.GONE);
	}

	/**
	 * Slides in from 64 dp below over 500 ms, then switches the paint view to erasing with the
	 * current eraser size.
	 */
	private void showEraser_linearlayout(){
		graffititext_activity_eraser_linearlayout.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, dip2px(64), Animation.ABSOLUTE, 0.0f);
		animation.setDuration(500);// 设置动画持续时间
		animation.setFillAfter(false);
		graffititext_activity_eraser_linearlayout.startAnimation(animation);
		toggleEraserView();
	}

	/**
	 * Sets isEraser and reapplies the eraser settings; called both when the eraser panel opens and
	 * on every eraser size change.
	 */
	private void toggleEraserView() {
		isEraser = true;
		updateEraserView();
	}

    /**
     * Starts a 500 ms slide downwards by 128 dp and sets the panel GONE in the same step.
     */
    private void hideEraser_linearlayout(){
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, dip2px(128));
		animation.setDuration(500);// 设置动画持续时间
		animation.setFillAfter(false);
		graffititext_activity_eraser_linearlayout.startAnimation(animation);
		graffititext_activity_eraser_linearlayout.setVisibility(View.GONE);
	}

	/**
	 * Rounds to the nearest pixel: 68 dp at density 2.625 is 178.5 + 0.5 = 179 px.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Maps palette index 1 to 12 to R.color.color_1 through color_12; any other value, such as 0
	 * or 13, yields color_1.
	 */
	private int getDefulatColor(int defulatIndexColos){
		int color=0;
		switch (defulatIndexColos){
			case 1:
				color=ContextCompat.getColor(context,R.color.color_1);
				break;
			case 2:
				color=ContextCompat.getColor(context,R.color.color_2);
				break;
			case 3:
				color=ContextCompat.getColor(context,R.color.color_3);
				break;
			case 4:
				color=ContextCompat.getColor(context,R.color.color_4);
				break;
			case 5:
				color=ContextCompat.getColor(context,R.color.color_5);
				break;
			case 6:
				color=ContextCompat.getColor(context,R.color.color_6);
				break;
			case 7:
				color=ContextCompat.getColor(context,R.color.color_7);
				break;
			case 8:
				color=ContextCompat.getColor(context,R.color.color_8);
				break;
			case 9:
				color=ContextCompat.getColor(context,R.color.color_9);
				break;
			case 10:
				color=ContextCompat.getColor(context,R.color.color_10);
				break;
			case 11:
				color=ContextCompat.getColor(context,R.color.color_11);
				break;
			case 12:
				color=ContextCompat.getColor(context,R.color.color_12);
				break;
			default:
				color=ContextCompat.getColor(context,R.color.color_1);
				break;
		}
		return color;
	}
	/**
	 * With unsaved strokes, leaving goes through Utils.showBackTips; otherwise the activity
	 * finishes at once, first resetting a stored mode of 1 back to -1, while a stored mode of 0 is
	 * left as it is.
	 */
	private void showOnBackMethod(){


		if (is_changes){
			Utils.showBackTips(mActivity);
		}else {
			if (preferences.getInt("activity_process_or_editphoto_graffiti",-1)==1){
				editor.putInt("activity_process_or_editphoto_graffiti", -1);
				editor.commit();
			}
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.graffititext_activity_back:
				showOnBackMethod();
				break;

			case R.id.graffititext_activity_done:

				// Mode 0 offers a choice between overwriting the file and adding a new one, mode 1
				// always overwrites, and any other stored value leaves Done with no effect;
				// without strokes, Done just closes.
				if (preferences.getInt("activity_process_or_editphoto_graffiti", -1) == 0) {
					if (is_changes) {
					String[] items = {mActivity.getResources().getString(R.string.replacecurrentfile), mActivity.getResources().getString(R.string.createnewfile)};
					Dialog dialog = new AlertDialog.Builder(mActivity).setTitle(mActivity.getResources().getString(R.string.selectadonemethod)).setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 maps to mode 1, replacing the current file, and item 1 to
							// mode 2, creating a new file; either way the dialog is dismissed
							// before the save starts.
							switch (which) {
								case 0:
									dialog.dismiss();
									saveImage_replacecurrentfile(1);
									break;
								case 1:
									dialog.dismiss();
									saveImage_replacecurrentfile(2);
									break;
							}
						}
					}).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}else {
					finish();
				}
				}else if(preferences.getInt("activity_process_or_editphoto_graffiti", -1) == 1){
					if (is_changes) {
						saveImage_replacecurrentfile(1);
					}else {
						if (preferences.getInt("activity_process_or_editphoto_graffiti",-1)==1){
							editor.putInt("activity_process_or_editphoto_graffiti", -1);
							editor.commit();
						}
						finish();
					}
				}
				break;

			case R.id.graffititext_activity_brushlayout:
				clickBrushMeonth();
				break;

			case R.id.graffititext_activity_eraserlayout:

				// Closes the brush panel and toggles the eraser panel; only opening it switches
				// the paint view to erasing.
				if (graffititext_activity_brush_linearlayout.getVisibility()==View.VISIBLE){
					hideBrush_linearlayout();
				}
				if (graffititext_activity_eraser_linearlayout.getVisibility()==View.VISIBLE){
					hideEraser_linearlayout();
				}else {
					showEraser_linearlayout();
				}
				// The selected state on the two tool icons marks the eraser as the active tool.
				graffititext_activity_brush_imageview.setSelected(false);
				graffititext_activity_eraser_imageview.setSelected(true);
				break;


			case R.id.graffititext_activity_undolayout:

				// Undo and redo act on the paint view's stroke history, not on the
				// RedoUndoController.
				mPaintView.undo();
				break;
			case R.id.graffititext_activity_redolayout:

				mPaintView.redo();
				break;
			// Each swatch passes its 1-based palette index to setAnimation.
			case R.id.defulatstlye_color1:
				setAnimation(1);
				break;
			case R.id.defulatstlye_color2:
				setAnimation(2);
				break;
			case R.id.defulatstlye_color3:
				setAnimation(3);
				break;
			case R.id.defulatstlye_color4:
				setAnimation(4);
				break;
			case R.id.defulatstlye_color5:
				setAnimation(5);
				break;
			case R.id.defulatstlye_color6:
				setAnimation(6);
				break;
			case R.id.defulatstlye_color7:
				setAnimation(7);
				break;
			case R.id.defulatstlye_color8:
				setAnimation(8);
				break;
			case R.id.defulatstlye_color9:
				setAnimation(9);
				break;
			case R.id.defulatstlye_color10:
				setAnimation(10);
				break;
			case R.id.defulatstlye_color11:
				setAnimation(11);
				break;
			case R.id.defulatstlye_color12:
				setAnimation(12);
				break;
		}
	}

	/**
	 * Closes the eraser panel, toggles the brush panel, and always reapplies colour, size and
	 * opacity through updatePaintView, even when the click closes the panel.
	 */
	private void clickBrushMeonth(){
		if (graffititext_activity_eraser_linearlayout.getVisibility()==View.VISIBLE){
			hideEraser_linearlayout();
		}
		if (graffititext_activity_brush_linearlayout.getVisibility()==View.VISIBLE){
			hideBrush_linearlayout();
		}else {
			showBrush_linearlayout();
		}
		updatePaintView();
		graffititext_activity_brush_imageview.setSelected(true);
		graffititext_activity_eraser_imageview.setSelected(false);
	}
	/**
	 * Selecting the current colour again does nothing. Otherwise the previous swatch shrinks, the
	 * new one is raised and enlarged, its index is committed under "DEFULAT_brush_COLOR" and the
	 * paint view gets the new colour; switching from 3 to 7 shrinks swatch 3 and grows swatch 7.
	 */
	private void setAnimation(int index){
		if (defulatIndex_brush_color!=index){
			switch (defulatIndex_brush_color){
				case 1:
					defulatstlye_color1.startAnimation(animation_narrow1);
					break;
				case 2:
					defulatstlye_color2.startAnimation(animation_narrow2);
					break;
				case 3:
					defulatstlye_color3.startAnimation(animation_narrow3);
					break;
				case 4:
					defulatstlye_color4.startAnimation(animation_narrow4);
					break;
				case 5:
					defulatstlye_color5.startAnimation(animation_narrow5);
					break;
				case 6:
					defulatstlye_color6.startAnimation(animation_narrow6);
					break;
				case 7:
					defulatstlye_color7.startAnimation(animation_narrow7);
					break;
				case 8:
					defulatstlye_color8.startAnimation(animation_narrow8);
					break;
				case 9:
					defulatstlye_color9.startAnimation(animation_narrow9);
					break;
				case 10:
					defulatstlye_color10.startAnimation(animation_narrow10);
					break;
				case 11:
					defulatstlye_color11.startAnimation(animation_narrow11);
					break;
				case 12:
					defulatstlye_color12.startAnimation(animation_narrow12);
					break;
			}
			switch (index){
				case 1:
					defulatstlye_color1.bringToFront();
					defulatstlye_color1.startAnimation(animation_amplification1);
					defulatIndex_brush_color=1;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;
				case 2:
					defulatstlye_color2.bringToFront();
					defulatstlye_color2.startAnimation(animation_amplification2);
					defulatIndex_brush_color=2;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;
				case 3:
					defulatstlye_color3.bringToFront();
					defulatstlye_color3.startAnimation(animation_amplification3);
					defulatIndex_brush_color=3;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;
				case 4:
					defulatstlye_color4.bringToFront();
					defulatstlye_color4.startAnimation(animation_amplification4);
					defulatIndex_brush_color=4;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;

				case 5:
					defulatstlye_color5.bringToFront();
					defulatstlye_color5.startAnimation(animation_amplification5);
					defulatIndex_brush_color=5;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;

				case 6:
					defulatstlye_color6.bringToFront();
					defulatstlye_color6.startAnimation(animation_amplification6);
					defulatIndex_brush_color=6;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;

				case 7:
					defulatstlye_color7.bringToFront();
					defulatstlye_color7.startAnimation(animation_amplification7);
					defulatIndex_brush_color=7;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;

				case 8:
					defulatstlye_color8.bringToFront();
					defulatstlye_color8.startAnimation(animation_amplification8);
					defulatIndex_brush_color=8;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;

				case 9:
					defulatstlye_color9.bringToFront();
					defulatstlye_color9.startAnimation(animation_amplification9);
					defulatIndex_brush_color=9;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;

				case 10:
					defulatstlye_color10.bringToFront();
					defulatstlye_color10.startAnimation(animation_amplification10);
					defulatIndex_brush_color=10;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;

				case 11:
					defulatstlye_color11.bringToFront();
					defulatstlye_color11.startAnimation(animation_amplification11);
					defulatIndex_brush_color=11;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;

				case 12:
					defulatstlye_color12.bringToFront();
					defulatstlye_color12.startAnimation(animation_amplification12);
					defulatIndex_brush_color=12;
					editor.putInt("DEFULAT_brush_COLOR",index);
					editor.commit();
					updatePaintView();
					break;
			}
		}
	}

	/**
	 * 改变底图
	 *
	 * @param newBit     新的底图
	 * @param needStroke 是否记录到撤销/重做
	 */
	public void changeMainBitmap(Bitmap newBit, boolean needStroke) {
		// A null bitmap is ignored and passing the current bitmap again changes nothing;
		// otherwise, when needStroke is true the old and new bitmaps go to the undo controller and
		// the operation count rises, before the view shows the new bitmap fitted to the screen.
		if (newBit == null) return;
		Bitmap oldMainBit = mainBitmap;
		if (oldMainBit == null || oldMainBit != newBit) {
			// 主要是图片切换回来时，不用再记录操作了
			if (needStroke) {
				mRedoUndoController.switchMainBit(oldMainBit, newBit);
				increaseOpTimes();
			}
			mainBitmap = newBit;
			mainImage.setImageBitmap(mainBitmap);
			mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		}
	}

	/**
	 * 重置op time
	 */
	public void resetOpTimes(){
		// Only marks the image as saved; mOpTimes keeps its count.
		isBeenSaved = true;
	}
	/**
	 * SaveImageTask回调
	 */
	protected void onSaveTaskDone() {
		// Clears the drawn strokes, returns result code 1 to the caller only when a new file was
		// created, and finishes. SaveImageTask has already hidden the dialog and dropped the
		// reference, so the call here finds it null and does nothing.
		hideProgressDialog();
		if(null != mPaintView){
			mPaintView.clearAll();
		}
		if (replace_or_createNew_File == 2) {
			Intent intent=new Intent(mActivity, Activity_EditPhoto.class);
			setResult(1, intent);
		}
		GraffitiEditImageActivity.this.finish();
	}
	/**
	 * op time自增
	 */
	public void increaseOpTimes() {
		// Called only from changeMainBitmap when an undo step is recorded.
		mOpTimes++;
		isBeenSaved = false;
	}
	public Bitmap getMainBit() {
		return mainBitmap;
	}
	/**
	 * Deletes depth-first: a directory's children are removed before the directory itself, because
	 * File.delete fails on a non-empty directory. Return values are ignored, so a failed delete
	 * goes unreported.
	 */
	public void clearFile(File file)
	{
		if(file.isDirectory()){
			File[] listFiles = file.listFiles();
			if(listFiles!=null){
				for(File childFile :listFiles){
					clearFile(childFile);
				}
			}
		}
		file.delete();
	}
	/**
	 * 保存当前生成图片到sdcard
	 *
	 */
	private final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean>{
		/**
		 * Writes the merged bitmap passed as params[0] and brings the database rows in line with
		 * the folder. It returns false for an empty path, for an unknown mode, and in mode 2 when
		 * no folder file name matches Utils.pattern; onPostExecute then shows save_error.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected Boolean doInBackground(Bitmap... params) {
			if (TextUtils.isEmpty(imagepath)) {
				return false;
			}
			if (replace_or_createNew_File == 1) {
				// Mode 1 overwrites the original file; the database work below runs only when the
				// stored editor mode is 0, and the returned result reflects only the write.
				boolean success = BitmapTools.saveBitmap(params[0], imagepath);
				if (preferences.getInt("activity_process_or_editphoto_graffiti", -1) == 0) { //need generate pdf
					if (imagepath != null) {
						// The folder is the path up to its last slash: "/docs/Trip/page.jpg" gives
						// "/docs/Trip". Every file in it whose name contains ".pdf" is then
						// deleted.
						File imageParentFile = new File(
								imagepath.substring(0, imagepath.lastIndexOf("/")));
						if (imageParentFile.exists()) {
							File[] pdfFileArray = imageParentFile.listFiles(
									new MyFilter(".pdf"));
							if (pdfFileArray != null) {
								for (int i = 0; i < pdfFileArray.length; i++) {
									clearFile(pdfFileArray[i]);
								}
							}
						}
					}
					// The row whose path equals the edited file is flagged for upload again, with
					// isUpload 1, isUpload_success 0, a fresh modification time and the new file
					// length.
					mapp.setUpdate(true);
					for (int i = 0; i < current_document_folder_file_list.size(); i++) {
						if (imagepath.equals(
								current_document_folder_file_list.get(i).getFilepath())) {
							DataBaseDao p1 = current_document_folder_file_list.get(i);
							p1.setIsUpload(1);
							p1.setIsUpload_success(0);
							p1.setLastModifiDate(new Date().getTime());
							p1.setFile_length(new File(imagepath).length());
							datebaseUtil.update_Synchronize_table(p1);
						} else if ((preferences.getString("folder_path", "") + "/"
								+ preferences.getString(
								"folder_path", "").substring(preferences
								.getString("folder_path", "")
								.lastIndexOf("/") + 1) + ".pdf").equals(
								current_document_folder_file_list.get(i).getFilepath())) {
							// The document PDF row is the one whose path is folder_path, a slash,
							// the last segment of folder_path and ".pdf": "/docs/Trip" gives
							// "/docs/Trip/Trip.pdf"; that row is removed.
							datebaseUtil.delete_Synchronize_table(
									current_document_folder_file_list.get(i));
						}
					}
					// Updates the parent document's last-modified date through
					// Utils.ChangeDocumentLastModifidate.
					Utils.ChangeDocumentLastModifidate(
							preferences.getString("folder_path_current_id", Utils.main_parent_id), datebaseUtil);
				}
				return success;
			} else if (replace_or_createNew_File == 2) {
				// Mode 2 collects the folder's file names that match Utils.pattern to derive the
				// next number; if none match, the branch is skipped and the task returns false.
				List<String> listName = new ArrayList<String>();
				for (DataBaseDao dataBaseDao : current_document_folder_file_list) {
					if (dataBaseDao.getFile_name().matches(Utils.pattern)) {
						listName.add(dataBaseDao.getFile_name());
					}
				}
				if (listName.size() > 0) {
					Collections.sort(listName, Util.comparator3);
					// After sorting with Util.comparator3, the last name supplies the number
					// between position 15 and the four-character extension: a name ending in
					// "012.jpg" gives 12, raised to 13 for the new file.
					int index = Integer.parseInt(listName.get(listName.size() - 1).substring(15,
							listName.get(listName.size() - 1).length() - 4));
					index++;
					// The first 14 characters of the first sorted name form the head, followed by
					// mapp.getSizeid() and the index padded to three digits: 7 becomes "007", 42
					// becomes "042", and 123 stays "123".
					String headName = listName.get(0).substring(0, 14);
					String newName = "";
					if (index < 10) {
						newName = headName.substring(0, 14) + mapp.getSizeid() + "00" + index + ".jpg";
					} else if (index < 100) {
						newName = headName.substring(0, 14) + mapp.getSizeid() + "0" + index + ".jpg";
					} else {
						newName = headName.substring(0, 14) + mapp.getSizeid() + index + ".jpg";
					}
					// Util.checkNameExsit receives the existing names and the candidate before the
					// new path is built in the same folder as the original.
					newName = Util.checkNameExsit(listName, newName);
					String newPathString = imagepath.substring(0, imagepath.lastIndexOf("/")) + "/"
							+ newName;
					File newFile = new File(newPathString);
					boolean success = BitmapTools.saveBitmap(params[0], newPathString);
					// As in mode 1, every file in the folder whose name contains ".pdf" is
					// deleted.
					if (imagepath != null) {
						File imageParentFile = new File(
								imagepath.substring(0, imagepath.lastIndexOf("/")));
						if (imageParentFile.exists()) {
							File[] pdfFileArray = imageParentFile.listFiles(
									new MyFilter(".pdf"));
							if (pdfFileArray != null) {
								for (int i = 0; i < pdfFileArray.length; i++) {
									clearFile(pdfFileArray[i]);
								}
							}
						}
					}
					// A new synchronisation row for the file: marked for upload and not yet
					// uploaded, every cloud id empty, placed under the current folder id, with
					// size and name read back from the file just written.
					DataBaseDao p=new DataBaseDao();
					p.setUpload_success_date("");
					p.setIsUpload_success(0);
					p.setIsUpload(1);
					p.setOnedriveId("");
					p.setDropboxId("");
					p.setOnenoteId("");
					p.setEnvrnoteId("");
					p.setBoxId("");
					p.setDriveId("");
					p.setIsDelete(0);
					p.setDocumentName(preferences.getString("folder_name",""));
					p.setFilepath(newFile.getPath());
					p.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
					p.setFile_length(newFile.length());
					p.setFile_name(newFile.getName());
					p.setFile_show_name("");
					p.setCredteDate(new Date().getTime());
					p.setLastModifiDate(new Date().getTime());
					datebaseUtil.insert_Synchronize_table(p);
					try {
						// When "is_open_reset_photo" is true, which is the default, the hidden
						// ".original_" copy of the source is duplicated under ".original_" plus
						// the new name; a copy failure is only logged and the save still reports
						// the write result.
						if (preferences.getBoolean("is_open_reset_photo", true)) {
							File fromImageFile = new File(imagepath.substring(0, imagepath.lastIndexOf("/")) + "/" + ".original_" + imagepath.substring(
									imagepath.lastIndexOf("/") + 1));
							String to_pathString =
									imagepath.substring(0, imagepath.lastIndexOf("/")) + "/" + ".original_" + newName;
							File toImageFile = new File(to_pathString);

							Util.copy(fromImageFile, toImageFile);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Raises the update and add flags on the application object, removes the
					// document PDF row as in mode 1 and updates the document's date.
					mapp.setUpdate(true);
					mapp.setAdd(true);
					for (int i = 0; i < current_document_folder_file_list.size(); i++) {
						if ((preferences.getString("folder_path", "") + "/"
								+ preferences.getString(
								"folder_path", "").substring(preferences
								.getString("folder_path", "")
								.lastIndexOf("/") + 1) + ".pdf").equals(
								current_document_folder_file_list.get(i).getFilepath())) {
							datebaseUtil.delete_Synchronize_table(
									current_document_folder_file_list.get(i));
						}
					}
					Utils.ChangeDocumentLastModifidate(
							preferences.getString("folder_path_current_id", Utils.main_parent_id), datebaseUtil);
					return success;
				}
			}
			// Reached for an unknown mode or when no folder file name matched the pattern.
			return false;
		}
		/**
		 * Success marks the image saved and closes the activity through onSaveTaskDone; failure
		 * shows save_error and leaves the activity open.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if (result) {
				resetOpTimes();
				onSaveTaskDone();
			} else {
				Toast.makeText(context, R.string.save_error, Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Both cancellation callbacks hide the dialog, because a cancelled task never reaches
		 * onPostExecute.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			hideProgressDialog();
		}
		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
			hideProgressDialog();
		}
	}
	/**
	 * Composites the paint view's bitmap onto the base image; handleImage does the drawing and
	 * onPostResult continues the save chain.
	 */
	private final class SaveTextStickerTask extends StickerTask_graffiti {
		public SaveTextStickerTask(GraffitiEditImageActivity activity) {
			super(activity);
		}
		@Override
		public void handleImage(Canvas canvas, Matrix m) {
			// Only translation and scale are read from the matrix, so any rotation or skew in it
			// is not applied: translate (40, 120) with scale 0.5 draws the strokes from (40, 120)
			// at half size.
			float[] f = new float[9];
			m.getValues(f);
			int x = (int) f[Matrix.MTRANS_X];
			int y = (int) f[Matrix.MTRANS_Y];
			float dx = f[Matrix.MSCALE_X];
			float dy = f[Matrix.MSCALE_Y];
			// save and restore bracket the transform so later drawing on the canvas is unaffected;
			// a null paint bitmap draws nothing.
			canvas.save();
			canvas.translate(x, y);
			canvas.scale(dx, dy);
			if(mPaintView.getPaintBit() != null){
				canvas.drawBitmap(mPaintView.getPaintBit(), 0, 0, null);
			}
			canvas.restore();
		}
		@Override
		public void onPostResult(Bitmap result) {
			// The composited bitmap becomes the base image and an undo step, SaveImageTask then
			// writes that same bitmap to disk, and the paint view is reset.
			changeMainBitmap(result, true);
			mSaveImageTask = new SaveImageTask();
			mSaveImageTask.execute(mainBitmap);
			mPaintView.reset();
		}
	}
	/**
	 * Matches names containing the given text anywhere, ignoring case: with ".pdf", both
	 * "Trip.PDF" and "a.pdf.tmp" pass.
	 */
	class MyFilter implements FilenameFilter {

		private String name;

		public MyFilter(String name) {
			this.name = name.toLowerCase();
		}

		@Override
		public boolean accept(File dir, String filename) {
			return  filename.toLowerCase().contains(name);
		}

	}
	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog(String mes1, String mes2) {
		// Creates the dialog only when none exists, and it is indeterminate and not cancelable by
		// the user; an already showing dialog just gets the new title and message.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(mActivity, mes1, mes2, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(mes1);
			progressDialog.setMessage(mes2);
		}
		progressDialog.show();
	}
	/**
	 * 隐藏进度对话框
	 */
	private void hideProgressDialog() {
		// Skips dismiss while the activity is finishing but always drops the reference, so the
		// next show builds a fresh dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			if (!mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
		}
		progressDialog = null;
	}
}
