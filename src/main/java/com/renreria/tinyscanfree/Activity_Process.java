/*
 * Shows a cropped document photo under seven filter modes, five of them with five intensity levels
 * each, plus rotation. It hands the image to the signature, graffiti, text and OCR screens, and
 * saves it as numbered JPEG pages with database rows. getImage decodes and crops the photo on a
 * worker thread, getImagebig filters the crop and caches each result by key, and every background
 * step reports to handler on the main thread through numbered messages. Listeners, workers and
 * handler share lastid, current_process_index, degree and is_signature_and_graffiti, which decide
 * what is shown and saved. Marks made in other screens come back through a temporary JPEG and
 * preference flags that onResume reads.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.obrevio.tools.tool;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.talnevan.entity.Document_DataBaseDao;
import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.ActivityUtils.Dip2px_px2dip_Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.GraffitiText.GraffitiEditImageActivity;
import com.renreria.GraffitiText.GraffitiEditImage_text_Activity;
import com.renreria.OCRUtils.OCRTextActivity;
import com.renreria.OCRUtils.SpaceOCRapiTools;
import com.renreria.PDFview.HorizontalListView;
import com.renreria.tinyscanfree.MoreBacthProcess.Process_SmallImage_dao;
import com.studio.topscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

import org.opencv.android.OpenCVLoader;

public class Activity_Process extends BaseActivity {
	/**
	 * Holds the image decoded from activity_image_process.jpg after the signature, graffiti or
	 * text screen returns. While is_signature_and_graffiti is true, this bitmap is shown and
	 * written to the temporary file. On save it is stored as an extra page beside the filtered
	 * one.
	 */
	private Bitmap saveBitmap_signature_or_graffiti;
	/**
	 * Set in onCreate. Message cases 100 and 101 use it to finish this screen, and many helpers
	 * receive it as their Activity or Context.
	 */
	public static Activity_Process instance;
	private Context context;
	/**
	 * Set to true by the worker threads in getImage, bw, grayScal and mgColor_process, and set
	 * back to false in message 111. While it is true, filter, intensity and rotate clicks are
	 * ignored, and save returns early.
	 */
	private boolean isRunning = false;
	/**
	 * Zero-based index (0..4) of the highlighted intensity button, used to put that button's plain
	 * icon back from mid when another button is chosen. It starts as lastid % 6 - 1, so key 6
	 * (gray) or 30 (auto) gives -1.
	 */
	private int oldid = 2;
	/**
	 * Plain icons for intensity buttons bw1..bw5 in that order; mid2 holds the highlighted
	 * versions in the same order, and both arrays are indexed by oldid.
	 */
	private int[] mid;
	private int[] mid2;
	/**
	 * Total rotation in degrees, kept at 0, 90, 180 or 270 by the modulo in process_rotate_meonth.
	 * getImagebig and the thumbnail builder rotate every fresh result by this amount, so switching
	 * filters keeps the orientation.
	 */
	private float degree = 0;
	/**
	 * Cache keys "1".."30", always looked up as name[lastid - 1], so lastid has to stay within
	 * 1..30. Example: key 10 is name[9], the string "10".
	 */
	private String[] name = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21",
			"22", "23", "24", "25", "26", "27", "28", "29", "30" };// 30 个项目
	/**
	 * Combined filter key. It is an intensity level 1..5 plus a mode offset: 0 for b/w1, 6 for
	 * color1, 12 for b/w2, 18 for color2 and 24 for photo. Key 6 is gray and key 30 is auto.
	 * Example: level 4 in color1 gives 4 + 6 = 10. Save writes this value to the "process"
	 * preference.
	 */
	private int lastid = 1;
	/**
	 * Selected mode as a thumbnail type index: 0 b/w1, 1 auto, 2 b/w2, 3 photo, 4 color1, 5
	 * color2, 6 gray. getImagebig combines it with lastid to pick the filter call, and the adapter
	 * highlights the thumbnail with this index.
	 */
	private int current_process_index = 0;
	/**
	 * Next page number in the folder being edited: the highest existing number plus one, as set by
	 * getImageName_ID, or 0. saveDocumentName_exsitfile uses it to name the marked copy.
	 */
	private int id2222 = 0;
	private Bitmap original_bitmap;// 原图
	/**
	 * Every filter reads this bitmap. While it is null, getImagebig leaves current_processBitmap
	 * as it was.
	 */
	private Bitmap crop_bitmap;// 裁剪后的图片
	/**
	 * Replaced from imageCache in message 111; this is the bitmap written by save and by
	 * WriteProcessImage when no marks exist.
	 */
	private Bitmap current_processBitmap;// 当前处理过后的图片
	private ImageViewTouch image;
	/**
	 * The thumbnails, activity_image_process.jpg and activity_image_process.txt are all named by
	 * appending directly to this path.
	 */
	private String compressJpeg_Path;// 处理图片的临时目录
	/**
	 * Filtered bitmaps keyed by name[lastid - 1]. Because soft references can be cleared by the
	 * collector, every lookup also checks get() != null and recomputes the bitmap when it is gone.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private LinearLayout bwlayout;
	private ImageView bw1, bw2, bw3, bw4, bw5, rotate;
	private ImageView process_fitler_imageview;
	/**
	 * Mode code from the "processid" preference: 0 color1, 1 photo, 2 b/w1, 3 gray, 5 color2, 6
	 * b/w2, 7 auto. Code 4 means "restore the last saved key"; initViewAndListener turns it into
	 * one of the other codes.
	 */
	private int id;
	/**
	 * Set in onResume when an edited image comes back. While it is true, filter, intensity and
	 * rotate clicks pass through show_clearmarks first, and save adds the marked image as another
	 * page.
	 */
	private boolean is_signature_and_graffiti = false;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Snapshot of the "where" preference taken in onCreate. True makes save add pages to the
	 * folder at mapp.getSavePath() or rewrite a retaken page. False creates a new document or
	 * rewrites a clipped page.
	 */
	private boolean where;
	private MyApplication mapp;
	private DatebaseUtil datebaseUtil;
	private ProgressBar process_progreebar;
	/**
	 * All sync-table rows, reloaded in every onResume. The save paths walk this list to refresh
	 * the edited page's row and delete the row of the folder's old pdf.
	 */
	private ArrayList<DataBaseDao> all_file_list;
	private HorizontalListView processphoto_activity_horizontalListView;
	private ProcessImageAdapter11 processAdapter;
	private RelativeLayout processphoto_activity_horizontalListView_relativelayout;
	private ImageView activity_process_photo_back;
	private ImageView activity_process_photo_signature;
	private ImageView activity_process_photo_graffiti;
	private ImageView activity_process_photo_addtext;
	private ImageView activity_process_photo_ocr;
	private ImageView oldimageview;
	/**
	 * Names of the current folder's pages that match Utils.pattern, sorted in getImageName_ID. It
	 * stays null when that method takes its else branch.
	 */
	private ArrayList<String> nameList;
	private ProgressDialog progressDialog = null;
	private ImageView process_save;

	static {
		// Loads OpenCV's native code once, when the class is loaded, before any instance filters
		// an image.
		OpenCVLoader.initDebug();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置窗口没有标题
		context = this;
		instance = this;
		MyApplication.activityList.add(this);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		mapp = MyApplication.getApplication(context);
		datebaseUtil = mapp.getDateBaseUtil();
		mapp.setIndex_page_count();
		// Phones are locked to portrait; on a tablet, as reported by mapp.isPad(), the orientation
		// is left free.
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_process_photo);
		preferences = StorageUtils.getpreferences(instance);
		editor = preferences.edit();
		where = preferences.getBoolean("where", false);

		// Has to run before getImage starts. The worker reads id, and getImagebig reads the view
		// size, lastid and current_process_index, all of which are set here.
		initViewAndListener();
		// The temporary folder is created before its path is used by the OCR cleanup, the
		// thumbnails and WriteProcessImage.
		StorageUtils.makeFolder(instance, mapp, preferences);
		compressJpeg_Path = StorageUtils.getpath_compressJpeg_Path(instance,
				mapp, preferences);

		// Both flags start at -1 so that onResume does not reload a leftover
		// activity_image_process.jpg. The signature, graffiti and text actions set them to 1 just
		// before leaving this screen.
		editor.putInt("activity_process_or_editphoto_signature", -1);
		editor.putInt("activity_process_or_editphoto_graffiti", -1);
		editor.commit();

		SpaceOCRapiTools.ClearJPGandOCRText(instance, mapp, preferences);

		// Any ExitApp broadcast finishes this screen through broadcastReceiver, including the
		// broadcasts this screen sends itself after a save. onDestroy unregisters the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitApp");
		this.registerReceiver(this.broadcastReceiver, intentFilter);

		// Returns at once; the decoding and first filter pass run on a worker thread that reports
		// through messages 111, 776 or 3.
		getImage();

		// Runs on the main thread while getImage's worker is still busy; it only reads the
		// database and preferences.
		getImageName_ID();

	}

	/**
	 * Computes id2222 by reading the current folder's rows, but only when saving into a folder or
	 * editing a clipped page. It keeps names that match Utils.pattern, sorts them with
	 * Util.comparator3 and parses the number that starts at index 15 of the last name and stops
	 * before its 4-character extension. Example: with a 14-character prefix, a one-character size
	 * id and a last page ending in 007.jpg, the substring is "007", which parses to 7, so id2222
	 * becomes 8.
	 */
	private void getImageName_ID() {
		if (preferences.getBoolean("where", false)
				|| mapp.getIs_editphoto_clipping()) {
			ArrayList<DataBaseDao> list = datebaseUtil
					.getAll_Synchronize_table_parentID(preferences.getString(
							"folder_path_current_id", Utils.main_parent_id));
			nameList = new ArrayList<String>();
			for (DataBaseDao dao : list) {
				String file_name = dao.getFile_name();
				if (file_name.matches(Utils.pattern)) {
					nameList.add(file_name);
				}
			}

			// With no matching page, id2222 keeps the value it already had.
			if (nameList.size() > 0) {
				Collections.sort(nameList, Util.comparator3);
				id2222 = Integer.parseInt(nameList.get(nameList.size() - 1)
						.substring(15,
								nameList.get(nameList.size() - 1).length() - 4)) + 1;
			}

		} else {
			id2222 = 0;
		}
	}

	/**
	 * Binds the toolbar, the filter list and the intensity buttons. It then turns the stored
	 * preferences into id, lastid, oldid and current_process_index, and highlights the matching
	 * button and shows or hides the intensity row to match.
	 */
	private void initViewAndListener() {
		mid = new int[] { R.drawable.yuan5, R.drawable.yuan4,
				R.drawable.yuan3, R.drawable.yuan2, R.drawable.yuan1 };
		mid2 = new int[] { R.drawable.yuan5_huan, R.drawable.yuan4_huan,
				R.drawable.yuan3_huan, R.drawable.yuan2_huan,
				R.drawable.yuan1_huan };
		activity_process_photo_back = (ImageView) findViewById(R.id.activity_process_photo_back);// 退出
		activity_process_photo_signature = (ImageView) findViewById(R.id.activity_process_photo_signature);// 签名
		activity_process_photo_graffiti = (ImageView) findViewById(R.id.activity_process_photo_graffiti);// 涂鸦
		activity_process_photo_addtext = (ImageView) findViewById(R.id.activity_process_photo_addtext);// 加字
		activity_process_photo_ocr = (ImageView) findViewById(R.id.activity_process_photo_ocr);// ocr

		// The long presses on the four tool buttons only show a label near the top of the screen.
		// Returning false leaves each long press unconsumed.
		activity_process_photo_signature
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Toast on = Toast.makeText(
								context,
								context.getResources().getString(
										R.string.signature), Toast.LENGTH_SHORT);
						// The toast is placed 56 dp below the top, converted to pixels for this
						// screen's density.
						on.setGravity(Gravity.TOP, 0, Dip2px_px2dip_Utils.dip2px(56, instance));
						on.show();

						return false;
					}
				});
		activity_process_photo_graffiti
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Toast on = Toast.makeText(
								context,
								context.getResources().getString(
										R.string.graffiti), Toast.LENGTH_SHORT);
						on.setGravity(Gravity.TOP, 0, Dip2px_px2dip_Utils.dip2px(56, instance));
						on.show();

						return false;
					}
				});
		activity_process_photo_addtext
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Toast on = Toast.makeText(
								context,
								context.getResources().getString(
										R.string.addtext), Toast.LENGTH_SHORT);
						on.setGravity(Gravity.TOP, 0, Dip2px_px2dip_Utils.dip2px(56, instance));
						on.show();
						return false;
					}
				});
		activity_process_photo_ocr
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Toast on = Toast
								.makeText(
										context,
										context.getResources().getString(
												R.string.recognizetext),
										Toast.LENGTH_SHORT);
						on.setGravity(Gravity.TOP, 0, Dip2px_px2dip_Utils.dip2px(56, instance));
						on.show();

						return false;
					}
				});
		// ID-card clipping hides signature, graffiti and text, while OCR stays available.
		if (mapp.getIs_editphoto_clipping_on_idcardphoto()) {
			activity_process_photo_signature.setVisibility(View.GONE);
			activity_process_photo_graffiti.setVisibility(View.GONE);
			activity_process_photo_addtext.setVisibility(View.GONE);
		} else {
			activity_process_photo_signature.setVisibility(View.VISIBLE);
			activity_process_photo_graffiti.setVisibility(View.VISIBLE);
			activity_process_photo_addtext.setVisibility(View.VISIBLE);
		}

		activity_process_photo_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		activity_process_photo_signature.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setImage_signature_Meonth();
			}
		});
		activity_process_photo_graffiti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setImage_graffiti_Meonth();
			}
		});
		activity_process_photo_addtext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setImage_addtext_Meonth();

			}
		});

		activity_process_photo_ocr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works on the temporary activity_image_process.jpg and passes handler along. The
				// handler's cases 10000 and 10001 open the OCR screen or rewrite that file.
				SpaceOCRapiTools.recognizeMonth(
						compressJpeg_Path + "activity_image_process.jpg",
						handler, instance, mapp, 0);

			}
		});
		bwlayout = (LinearLayout) findViewById(R.id.bwlayout);
		rotate = (ImageView) findViewById(R.id.process_rotate);
		rotate.setOnClickListener(mListener);

		image = (ImageViewTouch) findViewById(R.id.process_image);
		// FIT_IF_BIGGER only shrinks large images to fit, which is why getImagebig enlarges
		// results that are smaller than the view.
		image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		id = preferences.getInt("processid", 2);
		process_progreebar = (ProgressBar) findViewById(R.id.process_progreebar);
		// Mode 4 restores the key written by the last save and derives the mode from its range. 0
		// or 25..29 give photo, 6 gives gray, below 6 gives b/w1, 7..11 give color1, 13..17 give
		// b/w2, 30 gives auto, and anything else gives color2. Example: a saved 16 maps to id 6,
		// b/w2.
		if (id == 4) {
			lastid = preferences.getInt("process", 3);
			if ((lastid > 24 && lastid < 30) || lastid == 0) {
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
		} else {
			if (id == 0) {// color1
				lastid = 9;
			} else if (id == 1) {// 照片
				lastid = 27;
			} else if (id == 2) {// B/W1
				lastid = 3;
			} else if (id == 3) {// 灰度
				lastid = 6;
			} else if (id == 5) {// color2
				lastid = 21;
			} else if (id == 6) {// b/w2
				lastid = 15;
			} else if (id == 7) {// auto
				lastid = 30;

			}

		}
		processphoto_activity_horizontalListView_relativelayout=(RelativeLayout) findViewById(R.id.processphoto_activity_horizontalListView_relativelayout);
		processphoto_activity_horizontalListView = (HorizontalListView) findViewById(R.id.processphoto_activity_horizontalListView);
		process_fitler_imageview = (ImageView) findViewById(R.id.process_fitler_imageview);
		process_fitler_imageview.setOnClickListener(mListener);

		// Positions follow the order built in getProcess_small_image (b/w1, auto, b/w2, photo,
		// color1, color2, gray). They equal the type index when all seven thumbnails were written.
		// A click on the active mode, or any click while a worker runs, does nothing. When marks
		// exist, codes 7..13 run the same methods after the user confirms.
		processphoto_activity_horizontalListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0:
							if (!isRunning && current_process_index != 0) {
								if (is_signature_and_graffiti) {
									show_clearmarks(instance, 7);
								} else {
									process_bw1_Mothed();
								}
							}
							break;
						case 1:
							if (!isRunning && current_process_index != 1) {
								if (is_signature_and_graffiti) {
									show_clearmarks(instance, 8);
								} else {
									process_mgPhoto_methed();
								}
							}
							break;
						case 2:
							if (!isRunning && current_process_index != 2) {
								if (is_signature_and_graffiti) {
									show_clearmarks(instance, 9);
								} else {
									process_bw2_Mothed();
								}
							}
							break;
						case 3:

							if (!isRunning && current_process_index != 3) {
								if (is_signature_and_graffiti) {
									show_clearmarks(instance, 10);
								} else {
									process_process_photo_Mothed();
								}
							}
							break;
						case 4:
							if (!isRunning && current_process_index != 4) {
								if (is_signature_and_graffiti) {
									show_clearmarks(instance, 11);
								} else {
									process_color1_Mothed();
								}
							}
							break;
						case 5:
							if (!isRunning && current_process_index != 5) {
								if (is_signature_and_graffiti) {
									show_clearmarks(instance, 12);
								} else {
									process_color2_Mothed();
								}
							}
							break;
						case 6:
							if (!isRunning && current_process_index != 6) {
								if (is_signature_and_graffiti) {
									show_clearmarks(instance, 13);
								} else {
									process_process_gray_Mothed();
								}
							}
							break;

						default:
							break;
						}
					}
				});

		process_save = (ImageView) findViewById(R.id.process_save);
		process_save.setOnClickListener(mListener);
		// Save stays disabled and grey until message 111 first delivers a filtered bitmap.
		process_save.setClickable(false);
		process_save.setImageResource(R.mipmap.morecrop_done_hui);
		bw1 = (ImageView) bwlayout.findViewById(R.id.bw1);
		bw2 = (ImageView) bwlayout.findViewById(R.id.bw2);
		bw3 = (ImageView) bwlayout.findViewById(R.id.bw3);
		bw4 = (ImageView) bwlayout.findViewById(R.id.bw4);
		bw5 = (ImageView) bwlayout.findViewById(R.id.bw5);
		bw1.setOnClickListener(mListener2);
		bw2.setOnClickListener(mListener2);
		bw3.setOnClickListener(mListener2);
		bw4.setOnClickListener(mListener2);
		bw5.setOnClickListener(mListener2);
		// Both branches highlight the button for level lastid % 6. For keys 6 and 30 the remainder
		// is 0, so no button is highlighted.
		if (mapp.isPad()) {
			if (lastid % 6 == 1) {
				bw1.setImageResource(mid2[0]);
				oldimageview = bw1;
			} else if (lastid % 6 == 2) {
				bw2.setImageResource(mid2[1]);
				oldimageview = bw2;
			} else if (lastid % 6 == 3) {
				bw3.setImageResource(mid2[2]);
				oldimageview = bw3;
			} else if (lastid % 6 == 4) {
				bw4.setImageResource(mid2[3]);
				oldimageview = bw4;
			} else if (lastid % 6 == 5) {
				bw5.setImageResource(mid2[4]);
				oldimageview = bw5;
			}
		} else {
			if (lastid % 6 == 1) {
				bw1.setImageResource(mid2[0]);
				oldimageview = bw1;
			} else if (lastid % 6 == 2) {
				bw2.setImageResource(mid2[1]);
				oldimageview = bw2;
			} else if (lastid % 6 == 3) {
				bw3.setImageResource(mid2[2]);
				oldimageview = bw3;
			} else if (lastid % 6 == 4) {
				bw4.setImageResource(mid2[3]);
				oldimageview = bw4;
			} else if (lastid % 6 == 5) {
				bw5.setImageResource(mid2[4]);
				oldimageview = bw5;
			}
		}
		// Example: key 9 gives 9 % 6 - 1 = 2, the bw3 button. Keys 6 and 30 give -1, which the
		// guards in the process_*_Mothed methods skip.
		oldid = lastid % 6 - 1;

		// Gray and auto have no intensity levels, so the row is made INVISIBLE, which keeps its
		// space in the layout.
		if (id == 0) {// color1
			bwlayout.setVisibility(View.VISIBLE);
			current_process_index = 4;
		} else if (id == 1) {// 照片
			bwlayout.setVisibility(View.VISIBLE);
			current_process_index = 3;
		} else if (id == 2) {// B/W1
			bwlayout.setVisibility(View.VISIBLE);
			current_process_index = 0;
		} else if (id == 3) {// 灰度
			bwlayout.setVisibility(View.INVISIBLE);
			current_process_index = 6;
		} else if (id == 5) {// color2
			bwlayout.setVisibility(View.VISIBLE);
			current_process_index = 5;
		} else if (id == 6) {// b/w2
			bwlayout.setVisibility(View.VISIBLE);
			current_process_index = 2;
		} else if (id == 7) {// auto
			bwlayout.setVisibility(View.INVISIBLE);
			current_process_index = 1;
		}

	}

	/**
	 * Deletes the file, recursing into directories but skipping every entry whose path contains
	 * ".txt", so OCR text survives. A directory that still holds such entries is not removed,
	 * because File.delete returns false for a non-empty directory.
	 */
	public void clearFile(File file) {
		// 首先如果file是一个目录
		if (file.isDirectory()) {
			// 我们就要把他里面所有的文件都取出来
			File[] files = file.listFiles();
			if (files != null) {
				// 挨着遍历里面的文件
				for (File file2 : files) {
					String filepath = file2.getPath();
					if (!filepath.contains(".txt")) {
						// 递归调用本身，再一次判断
						// 如果这一次的file2不是目录，直接删除了
						clearFile(file2);
					}

				}
			}
		}
		file.delete();
	}

	/**
	 * Runs for handler case 10001. It empties the temporary folder except text files, or creates
	 * the folder when missing, and then rewrites activity_image_process.jpg from the image on
	 * screen.
	 */
	private void setOCRMeonth() {
		File file = new File(compressJpeg_Path);
		if (file.exists()) {
			File[] array = file.listFiles();
			if (array != null) {
				for (int i = 0; i < array.length; i++) {
					String filepath = array[i].getPath();
					if (!filepath.contains(".txt")) {
						clearFile(array[i]);
					}

				}
			}
		} else {
			file.mkdir();
		}
		WriteProcessImage();
	}

	/**
	 * Writes the current image first so the editor opens what is on screen. Setting the graffiti
	 * flag to 1 makes onResume reload the edited file when the user comes back.
	 */
	private void setImage_graffiti_Meonth() {
		WriteProcessImage();
		mapp.mFirebaseAnalytics.logEvent("A_graffiti_Activity_process", null);
		editor.putInt("activity_process_or_editphoto_graffiti", 1);
		editor.commit();
		Intent intent = new Intent(instance, GraffitiEditImageActivity.class);
		intent.putExtra("image_path", compressJpeg_Path
				+ "activity_image_process.jpg");
		startActivity(intent);

	}

	/**
	 * Text editing reuses the graffiti flag and the same analytics event, so onResume handles a
	 * returning text edit exactly like graffiti.
	 */
	private void setImage_addtext_Meonth() {
		WriteProcessImage();
		mapp.mFirebaseAnalytics.logEvent("A_graffiti_Activity_process", null);
		editor.putInt("activity_process_or_editphoto_graffiti", 1);
		editor.commit();
		Intent intent = new Intent(instance,
				GraffitiEditImage_text_Activity.class);
		intent.putExtra("image_path", compressJpeg_Path
				+ "activity_image_process.jpg");
		startActivity(intent);

	}

	/**
	 * Without a stored signature image the user first creates one. Value 2 in jinruSignpage makes
	 * onResume skip one reload, and onActivityResult with request 100 continues to
	 * ImageSignActivity once the image exists.
	 */
	private void setImage_signature_Meonth() {
		WriteProcessImage();
		mapp.mFirebaseAnalytics.logEvent("A_sign_Activity_process", null);
		boolean flag = new File(StorageUtils.getpath_root_signpng(instance,
				mapp, preferences)
				+ "simplescan_sign.png").exists();
		if (flag) {
			editor.putInt("activity_process_or_editphoto_signature", 1);
			editor.commit();
			Intent intent = new Intent(instance, ImageSignActivity.class);
			intent.putExtra("image_path", compressJpeg_Path
					+ "activity_image_process.jpg");
			startActivity(intent);
		} else {
			// 需要生成新的签名
			mapp.setIs_EditPhoto_or_ImageSign_or_process_jinruSignpage(2);
			startActivityForResult(new Intent(instance, SettingSignActivity.class), 100);
		}
	}

	/**
	 * Writes the image the user sees to activity_image_process.jpg at JPEG quality 90: the marked
	 * bitmap when one exists, otherwise the filtered one. The edit and OCR screens open that path.
	 * Exceptions are printed and not rethrown.
	 */
	private void WriteProcessImage() {
		BufferedOutputStream bos = null;
		File file = new File(compressJpeg_Path + "activity_image_process.jpg");
		if (file.exists()) {
			file.delete();
		}

		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			if (is_signature_and_graffiti) {
				if (saveBitmap_signature_or_graffiti != null) {
					saveBitmap_signature_or_graffiti.compress(
							Bitmap.CompressFormat.JPEG, 90, bos);

				} else {
					current_processBitmap.compress(Bitmap.CompressFormat.JPEG,
							90, bos);
				}
			} else {
				current_processBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
						bos);
			}
			bos.flush();
			bos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Request 100 returns from SettingSignActivity; if a signature file now exists, the flow moves
	 * on to ImageSignActivity. onResume runs after this method, sees jinruSignpage 2, resets it
	 * and skips its reload, so the flag set here takes effect only when ImageSignActivity returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:

			boolean flag = new File(StorageUtils.getpath_root_signpng(
					instance, mapp, preferences) + "simplescan_sign.png")
					.exists();
			if (flag) {
				editor.putInt("activity_process_or_editphoto_signature", 1);
				editor.commit();
				Intent intent1 = new Intent(instance, ImageSignActivity.class);
				intent1.putExtra("image_path", compressJpeg_Path
						+ "activity_image_process.jpg");
				startActivity(intent1);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rotates the shown bitmap 90 degrees further on a worker thread and keeps the running total
	 * in degree. Example: three clicks give 90, 180 and 270, and the fourth gives 360 % 360 = 0.
	 */
	private void process_rotate_meonth() {
		showProgressDialog("",
				getResources().getString(R.string.processing));
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					degree += 90;
					degree = degree % 360;
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					current_processBitmap = Bitmap.createBitmap(
							current_processBitmap, 0, 0,
							current_processBitmap.getWidth(),
							current_processBitmap.getHeight(), matrix, true);
					// The other cached filters still have the previous orientation, so they are
					// dropped and only the rotated result is stored under the current key.
					imageCache.clear();
					imageCache.put(name[lastid - 1],
							new SoftReference<Bitmap>(current_processBitmap));
					// Message 12 shows the rotated bitmap and closes the dialog. Message 776 then
					// rebuilds the thumbnails, which apply the new degree.
					Message message2 = new Message();
					message2.what = 12;
					handler.sendMessage(message2);

					Message message = new Message();
					message.what = 776;
					handler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Copies the mode index into the adapter so the highlighted thumbnail follows the selection.
	 * Before message 777 creates the adapter, this does nothing; 777 sets the index itself.
	 */
	private void Refresh_process_data() {
		if (processAdapter != null) {
			processAdapter.current_process_index = current_process_index;
			processAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Auto mode, key 30. A live cache entry is shown through message 111. Otherwise the spinner
	 * appears, the current drawable is re-set with its display matrix, and the filter runs on a
	 * worker thread.
	 */
	private void mgColor_process() {
		Matrix m = image.getDisplayMatrix();
		lastid = 30;
		if (imageCache.containsKey(name[lastid - 1])
				&& imageCache.get(name[lastid - 1]) != null
				&& imageCache.get(name[lastid - 1]).get() != null) {
			Message message = new Message();
			message.what = 111;
			handler.sendMessage(message);
		} else {
			process_progreebar.setVisibility(View.VISIBLE);
			image.setImageDrawable(image.getDrawable(), m, -1, -1);
			new Thread(new Runnable() {

				@Override
				public void run() {
					isRunning = true;
					getImagebig();
				}
			}).start();
		}

	}

	/**
	 * Auto has a single level, so the intensity row is hidden and the key is fixed at 30.
	 */
	private void process_mgPhoto_methed() {
		current_process_index = 1;
		bwlayout.setVisibility(View.INVISIBLE);
		lastid = 30;
		mgColor_process();
		Refresh_process_data();
	}

	/**
	 * Gray has a single level and the fixed key 6; grayScal either reuses the cache or recomputes
	 * the image.
	 */
	private void process_process_gray_Mothed() {
		current_process_index = 6;
		bwlayout.setVisibility(View.INVISIBLE);
		lastid = 6;
		grayScal();
		Refresh_process_data();
	}

	/**
	 * A mode switch resets the intensity to the middle level. The old button gets its plain icon
	 * back (guarded, because oldid is -1 after gray or auto), bw3 is highlighted, and lastid
	 * becomes 3 plus the mode offset, here 3 + 24 = 27.
	 */
	private void process_process_photo_Mothed() {
		current_process_index = 3;
		Matrix m = image.getDisplayMatrix();
		bwlayout.setVisibility(View.VISIBLE);
		if (oldid >= 0 && oldid < 5) {
			oldimageview.setImageResource(mid[oldid]);
		}
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		lastid = 27;
		image.setImageDrawable(image.getDrawable(), m, -1, -1);
		bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
		Refresh_process_data();
	}

	/**
	 * b/w2 at level 3: 3 + 12 = 15.
	 */
	private void process_bw2_Mothed() {
		Matrix m = image.getDisplayMatrix();
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 2;
		if (oldid >= 0 && oldid < 5) {
			oldimageview.setImageResource(mid[oldid]);
		}
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		lastid = 15;
		image.setImageDrawable(image.getDrawable(), m, -1, -1);
		bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASEY);
		Refresh_process_data();
	}

	/**
	 * b/w1 has no offset, so level 3 is key 3.
	 */
	private void process_bw1_Mothed() {
		Matrix m = image.getDisplayMatrix();
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 0;
		if (oldid >= 0 && oldid < 5) {
			oldimageview.setImageResource(mid[oldid]);
		}
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		lastid = 3;
		image.setImageDrawable(image.getDrawable(), m, -1, -1);
		bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
		Refresh_process_data();
	}

	/**
	 * color2 at level 3: 3 + 18 = 21.
	 */
	private void process_color2_Mothed() {
		Matrix m = image.getDisplayMatrix();
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 5;
		if (oldid >= 0 && oldid < 5) {
			oldimageview.setImageResource(mid[oldid]);
		}
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		lastid = 21;
		image.setImageDrawable(image.getDrawable(), m, -1, -1);
		bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASEY);
		Refresh_process_data();
	}

	/**
	 * color1 at level 3: 3 + 6 = 9.
	 */
	private void process_color1_Mothed() {
		Matrix m = image.getDisplayMatrix();
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 4;
		if (oldid >= 0 && oldid < 5) {
			oldimageview.setImageResource(mid[oldid]);
		}
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		lastid = 9;
		image.setImageDrawable(image.getDrawable(), m, -1, -1);
		bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
		Refresh_process_data();
	}

	OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// When marks exist, rotation waits for the user to confirm that they will be cleared
			// (code 6).
			case R.id.process_rotate:
				if (isRunning) {
					break;
				}
				if (is_signature_and_graffiti) {
					show_clearmarks(instance, 6);
				} else {
					process_rotate_meonth();
				}

				break;
			// Toggles the filter strip. When it opens, the intensity row is shown again only for
			// modes that have levels, meaning everything except auto (1) and gray (6).
			case R.id.process_fitler_imageview:
				if(processphoto_activity_horizontalListView_relativelayout.getVisibility()==View.VISIBLE){
					process_fitler_imageview.setImageResource(R.mipmap.process_filter);
					processphoto_activity_horizontalListView_relativelayout.setVisibility(View.GONE);
					bwlayout.setVisibility(View.GONE);
				}else{
					processphoto_activity_horizontalListView_relativelayout.setVisibility(View.VISIBLE);
					process_fitler_imageview.setImageResource(R.mipmap.process_filter_sel);
					if(current_process_index==1||current_process_index==6){
						bwlayout.setVisibility(View.INVISIBLE);
					}else{
						bwlayout.setVisibility(View.VISIBLE);
					}
				
				}
				
				break;
			case R.id.process_save:

				// The chosen key is written before anything else, so the next session can restore
				// it through mode 4. The early return for a running filter comes after that write.
				if (!tool.isFastClick()) {
					
					editor.putInt("process", lastid);
					editor.commit();
					process_progreebar.setVisibility(View.VISIBLE);
					if (isRunning) {
						return;
					}
					// Saving into an existing folder requires mounted external storage; without it
					// only a toast appears.
					if (where) {
						if (ExistSDCard()) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Uses the cached bitmap for the current key while it is still
									// alive, so the saved image is the last filter result.
									if (imageCache.containsKey(name[lastid - 1])
											&& imageCache.get(name[lastid - 1]) != null
											&& imageCache.get(name[lastid - 1])
													.get() != null) {
										current_processBitmap = imageCache.get(
												name[lastid - 1]).get();
									}
									// b编辑图片时点击重新拍摄修改图片保存路径
									if (mapp.getIs_editphoto_retake_or_moreprocess_retake() == 1) {
										if (!"".equals(mapp.getEditphot_path())) {
											// 删除原来的文件

											File file = new File(
													mapp.getEditphot_path());
											if (file.exists()) {
												file.delete();
											}
											OutputStream os = null;
											try {
												os = new BufferedOutputStream(
														new FileOutputStream(
																file));
												current_processBitmap
														.compress(
																Bitmap.CompressFormat.JPEG,
																90, os);
												os.flush();
												os.close();

												// 获取jpg文件路径
												String path = mapp
														.getEditphot_path()
														.substring(
																0,
																mapp.getEditphot_path()
																		.lastIndexOf(
																				"/"));
												// The OCR text of the temporary image becomes the
												// page's .txt sibling and replaces any older one.
												File oldfile = new File(mapp
														.getEditphot_path()
														.replace(".jpg", ".txt"));
												File old_process_file = new File(
														compressJpeg_Path
																+ "activity_image_process.txt");
												if (old_process_file.exists()) {
													if (oldfile.exists()) {
														oldfile.delete();
													}
													Util.copy(
															old_process_file,
															oldfile);
												}
												// 编辑图片时有签名或者涂颜色保存功能
												if (is_signature_and_graffiti
														&& saveBitmap_signature_or_graffiti != null) {
													// The marked image becomes another page, numbered
													// one above the highest existing page in the same
													// directory.
													File file12 = new File(path);
													List<String> fileList = new ArrayList<String>();
													String[] names = file12
															.list();
													if (names != null) {
														for (int i = 0; i < names.length; i++) {
															if (names[i]
																	.matches(Utils.pattern)) {
																fileList.add(names[i]);
															}
														}
													}
													if (fileList.size() > 0) {
														Collections.sort(
																fileList,
																Util.comparator3);
														// A local id2222 is computed here, and the field of
														// the same name is not changed. Example: a last page
														// number of 12 gives 13.
														int id2222 = Integer
																.parseInt(fileList
																		.get(fileList
																				.size() - 1)
																		.substring(
																				15,
																				fileList
																						.get(fileList
																								.size() - 1)
																						.length() - 4)) + 1;
														// Prefix: the first 14 characters of the first
														// sorted page name, so the new page shares the
														// document's existing prefix.
														String fineName1 = fileList
																.get(0)
																.substring(0,
																		14);
														String name;

														// Zero-pads the number to three digits: 7 gives
														// "007", 42 gives "042", and 123 stays "123".
														if ((id2222) < 10) {
															name = fineName1
																	.substring(
																			0,
																			14)
																	+ mapp.getSizeid()
																	+ "00"
																	+ (id2222)
																	+ ".jpg";
														} else if ((id2222) < 100) {
															name = fineName1
																	.substring(
																			0,
																			14)
																	+ mapp.getSizeid()
																	+ "0"
																	+ (id2222)
																	+ ".jpg";
														} else {
															name = fineName1
																	.substring(
																			0,
																			14)
																	+ mapp.getSizeid()
																	+ (id2222)
																	+ ".jpg";
														}

														String path2 = path
																+ "/"
																+ name;
														File file2_1 = new File(
																path2);
														try {
															os = new BufferedOutputStream(
																	new FileOutputStream(
																			file2_1));
															saveBitmap_signature_or_graffiti
																	.compress(
																			Bitmap.CompressFormat.JPEG,
																			90, os);
															os.flush();
															os.close();

															// New sync row marked as waiting for upload
															// (isUpload 1, isUpload_success 0), with empty cloud
															// ids, filed under the current folder id.
															DataBaseDao dao = new DataBaseDao();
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
															dao.setDocumentName(preferences.getString(
																	"folder_name",
																	""));// 取名字
															dao.setFilepath(file2_1
																	.getPath());// 文件路径
															dao.setParents_id(preferences
																	.getString(
																			"folder_path_current_id",
																			Utils.main_parent_id));
															dao.setFile_length(file2_1
																	.length());// 文件大小
															dao.setFile_name(file2_1
																	.getName());// 文件名
															dao.setFile_show_name("");
															dao.setCredteDate(new Date()
																	.getTime());
															dao.setLastModifiDate(new Date()
																	.getTime());
															datebaseUtil
																	.insert_Synchronize_table(dao);
														} catch (Exception e) {
															e.printStackTrace();
														}

														// 保存original
														String path3 = path
																+ "/.original_"
																+ name;
														// The unfiltered photo is kept beside the page as a
														// hidden ".original_" file at quality 100.
														File file2_2 = new File(
																path3);
														try {
															os = new BufferedOutputStream(
																	new FileOutputStream(
																			file2_2));
															if (original_bitmap != null
																	&& !original_bitmap
																			.isRecycled()) {
																original_bitmap
																		.compress(
																				Bitmap.CompressFormat.JPEG,
																				100,
																				os);
															}

															os.flush();
															os.close();

														} catch (FileNotFoundException e) {
															e.printStackTrace();
														} catch (IOException e) {
															e.printStackTrace();
														}

														File oldfile2 = new File(
																path2.replace(
																		".jpg",
																		".txt"));
														if (old_process_file
																.exists()) {
															if (oldfile2
																	.exists()) {
																oldfile2
																		.delete();
															}
															Util.copy(
																	old_process_file,
																	oldfile2);
														}
													}
													// Stores how many matching pages existed before the
													// new one was added, e.g. 1 when the folder had a
													// single page.
													editor.putInt(
															"folder_id_select",
															fileList.size());
													editor.commit();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											// Refreshes the edited page's row (waiting for upload,
											// new size, new date). It also deletes the row of the
											// folder's combined pdf, which is named after the
											// folder's last path segment: folder a/b gives
											// a/b/b.pdf.
											for (int i = 0; i < all_file_list
													.size(); i++) {
												if (file.getPath().equals(
														all_file_list
																.get(i)
																.getFilepath())) {
													DataBaseDao dao = all_file_list
															.get(i);
													dao.setIsUpload(1);// 等待上传
													dao.setIsUpload_success(0);// 等待上传
													dao.setLastModifiDate(new Date()
															.getTime());// 修改时间
													File file1 = new File(
															file.getPath());
													dao.setFile_length(file1
															.length());
													datebaseUtil
															.update_Synchronize_table(dao);
												} else {
													if ((preferences
															.getString(
																	"folder_path",
																	"")
															+ "/"
															+ preferences.getString(
																	"folder_path",
																	"")
																	.substring(
																			preferences
																					.getString(
																							"folder_path",
																							"")
																					.lastIndexOf(
																							"/") + 1)
															+ ".pdf").equals(
															all_file_list
																	.get(i)
																	.getFilepath())) {
														datebaseUtil
																.delete_Synchronize_table(all_file_list
																		.get(i));// 删除老的pdf文件
													}
												}
											}

											// The edited page's ".original_" file is rewritten
											// from original_bitmap, so it matches the newly saved
											// crop source.
											String path = mapp
													.getEditphot_path()
													.substring(
															0,
															mapp.getEditphot_path()
																	.lastIndexOf(
																			"/"));
											String name = mapp
													.getEditphot_path()
													.substring(
															mapp.getEditphot_path()
																	.lastIndexOf(
																			"/") + 1);
											File file1 = new File(path
													+ "/.original_" + name);
											if (file1.exists()) {
												file1.delete();
											}
											try {
												os = new BufferedOutputStream(
														new FileOutputStream(
																file1));
												if (original_bitmap != null
														&& !original_bitmap
																.isRecycled()) {
													original_bitmap
															.compress(
																	Bitmap.CompressFormat.JPEG,
																	100, os);
												}

												os.flush();
												os.close();

											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}

											// Removes old pdf files from the page's directory and
											// refreshes the document's modified date; message 22
											// then returns to Activity_EditPhoto.
											Utils.delete_Old_pdffile(mapp
													.getEditphot_path()
													.substring(
															0,
															mapp.getEditphot_path()
																	.lastIndexOf(
																			"/")));
											Utils.ChangeDocumentLastModifidate(
													preferences
															.getString(
																	"folder_path_current_id",
																	Utils.main_parent_id),
													datebaseUtil);

											Message message = new Message();
											message.what = 22;
											handler.sendMessage(message);

										}
									} else {

										// Adds the result to the folder at mapp.getSavePath() as
										// new pages numbered after the highest existing one. The
										// filtered image takes number + 1 and, when marked, the
										// marked image takes number + 2; Util.checkNameExsit
										// checks each name against the list.
										String path = mapp.getSavePath();

										File file = new File(path);
										List<String> fileList = new ArrayList<String>();
										String[] names = file.list();
										if (names != null) {
											for (int i = 0; i < names.length; i++) {
												if (names[i]
														.matches(Utils.pattern)) {
													fileList.add(names[i]);
												}
											}
										}
										// If no page matches Utils.pattern, nothing is written in
										// this block, and only the pdf cleanup and message 2
										// follow.
										if (fileList.size() > 0) {
											Collections.sort(fileList,
													Util.comparator3);
											int id2222 = Integer
													.parseInt(fileList.get(
															fileList.size() - 1)
															.substring(
																	15,
																	fileList.get(
																			fileList.size() - 1)
																			.length() - 4)) + 1;
											// Example: a last page number of 9 gives id2222 = 10
											// and id2223 = 11, so the names end in 010 and 011.
											int id2223 = Integer
													.parseInt(fileList.get(
															fileList.size() - 1)
															.substring(
																	15,
																	fileList.get(
																			fileList.size() - 1)
																			.length() - 4)) + 2;

											String fineName1 = fileList.get(0)
													.substring(0, 14);
											String name;

											if (id2222 < 10) {
												name = fineName1.substring(0,
														14) + mapp.getSizeid()
														+ "00" + id2222
														+ ".jpg";
											} else if (id2222 < 100) {
												name = fineName1.substring(0,
														14) + mapp.getSizeid()
														+ "0" + id2222 + ".jpg";
											} else {
												name = fineName1.substring(0,
														14) + mapp.getSizeid()
														+ id2222 + ".jpg";
											}

											name = Util
													.checkNameExsit(fileList, name);

											String name2;

											if (id2223 < 10) {
												name2 = fineName1.substring(0,
														14) + mapp.getSizeid()
														+ "00" + id2223
														+ ".jpg";
											} else if (id2223 < 100) {
												name2 = fineName1.substring(0,
														14) + mapp.getSizeid()
														+ "0" + id2223 + ".jpg";
											} else {
												name2 = fineName1.substring(0,
														14) + mapp.getSizeid()
														+ id2223 + ".jpg";
											}

											name2 = Util.checkNameExsit(
													fileList, name2);

											String path2 = path + "/" + name;
											String path3 = path + "/" + name2;
											File file2 = new File(path2);
											try {
												OutputStream os = new BufferedOutputStream(
														new FileOutputStream(
																file2));
												current_processBitmap
														.compress(
																Bitmap.CompressFormat.JPEG,
																90, os);
												os.flush();
												os.close();

												DataBaseDao dao = new DataBaseDao();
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
												dao.setDocumentName(preferences
														.getString(
																"folder_name",
																""));// 取名字
												dao.setFilepath(file2.getPath());// 文件路径
												dao.setParents_id(preferences
														.getString(
																"folder_path_current_id",
																Utils.main_parent_id));
												dao.setFile_length(file2
														.length());// 文件大小
												dao.setFile_name(file2
														.getName());// 文件名
												dao.setFile_show_name("");
												dao.setCredteDate(new Date()
														.getTime());
												dao.setLastModifiDate(new Date()
														.getTime());
												datebaseUtil
														.insert_Synchronize_table(dao);

												File oldfile1 = new File(
														path2.replace(".jpg",
																".txt"));
												File old_process_file = new File(
														compressJpeg_Path
																+ "activity_image_process.txt");
												if (old_process_file.exists()) {
													if (oldfile1.exists()) {
														oldfile1.delete();
													}
													Util.copy(old_process_file,
															oldfile1);
												}

												// 编辑图片时有签名或者涂颜色保存功能
												if (is_signature_and_graffiti
														&& saveBitmap_signature_or_graffiti != null) {
													// An existing file at the marked page's name is
													// deleted first, and the page gets its own row,
													// ".original_" file and .txt copy.
													File file3 = new File(path3);
													if (file3.exists()) {
														file3.delete();
													}
													try {
														os = new BufferedOutputStream(
																new FileOutputStream(
																		file3));
														saveBitmap_signature_or_graffiti
																.compress(
																		Bitmap.CompressFormat.JPEG,
																		90, os);
														os.flush();
														os.close();

														DataBaseDao dao2 = new DataBaseDao();
														dao2.setUpload_success_date("");
														dao2.setIsUpload_success(0);
														dao2.setIsUpload(1);
														dao2.setOnedriveId("");
														dao2.setDropboxId("");
														dao2.setOnenoteId("");
														dao2.setEnvrnoteId("");
														dao2.setBoxId("");
														dao2.setDriveId("");
														dao2.setIsDelete(0);
														dao2.setDocumentName(preferences
																.getString(
																		"folder_name",
																		""));// 取名字
														dao2.setFilepath(file3.getPath());// 文件路径
														dao2.setParents_id(preferences
																.getString(
																		"folder_path_current_id",
																		Utils.main_parent_id));
														dao2.setFile_length(file3.length());// 文件大小
														dao2.setFile_name(file3.getName());// 文件名
														dao2.setFile_show_name("");
														dao2.setCredteDate(new Date()
																.getTime());
														dao2.setLastModifiDate(new Date()
																.getTime());
														datebaseUtil
																.insert_Synchronize_table(dao2);
													} catch (Exception e) {
														e.printStackTrace();
													}

													// 保存original
													File file3_original = new File(
															path + "/.original_"
																	+ name2);
													if (file3_original.exists()) {
														file3_original.delete();
													}
													try {
														os = new BufferedOutputStream(
																new FileOutputStream(
																		file3_original));
														if (original_bitmap != null
																&& !original_bitmap
																		.isRecycled()) {
															original_bitmap
																	.compress(
																			Bitmap.CompressFormat.JPEG,
																			100, os);
														}
														os.flush();
														os.close();
													} catch (FileNotFoundException e) {
														e.printStackTrace();
													} catch (IOException e) {
														e.printStackTrace();
													}

													File oldfile2 = new File(
															path3.replace(
																	".jpg",
																	".txt"));
													if (old_process_file
															.exists()) {
														if (oldfile2.exists()) {
															oldfile2.delete();
														}
														Util.copy(
																old_process_file,
																oldfile2);
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											// The ".original_" file for the filtered page is
											// written here, after and outside the try block that
											// wrote the page itself.
											File file4 = new File(path
													+ "/.original_" + name);
											OutputStream os;
											try {
												os = new BufferedOutputStream(
														new FileOutputStream(file4));
												if (original_bitmap != null
														&& !original_bitmap
																.isRecycled()) {
													original_bitmap
															.compress(
																	Bitmap.CompressFormat.JPEG,
																	100, os);
												}

												os.flush();
												os.close();

											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}

										}

										// Old pdfs of the folder are removed, then message 2
										// returns to Activity_SelectFile.
										Utils.delete_Old_pdffile(path);
										Message message = new Message();
										message.what = 2;
										handler.sendMessage(message);

									}

								}
							}).start();

						} else {
							Toast toast = Toast
									.makeText(
											context,
											getResources().getString(
													R.string.sdcardnotready),
											Toast.LENGTH_SHORT);
							toast.show();
						}

					} else {

						// Not saving into a folder: either rewrite a clipped page that is being
						// edited, or create a whole new document.
						new Thread(new Runnable() {

							@Override
							public void run() {
								if (imageCache.containsKey(name[lastid - 1])
										&& imageCache.get(name[lastid - 1]) != null
										&& imageCache.get(name[lastid - 1])
												.get() != null) {
									current_processBitmap = imageCache.get(
											name[lastid - 1]).get();
								}
								// Clipping edit: saveDocumentName_exsitfile overwrites the page,
								// its row is refreshed, the folder's pdf row is dropped, and
								// message 101 returns to Activity_EditPhoto.
								if (mapp.getIs_editphoto_clipping()) {
									saveDocumentName_exsitfile(mapp
											.getEditphot_path());
									for (int i = 0; i < all_file_list.size(); i++) {
										if (mapp.getEditphot_path().equals(
												all_file_list.get(i)
														.getFilepath())) {
											DataBaseDao dao = all_file_list
													.get(i);
											dao.setIsUpload(1);// 等待上传
											dao.setIsUpload_success(0);// 等待上传
											dao.setLastModifiDate(new Date()
													.getTime());// 修改时间
											File file1 = new File(mapp
													.getEditphot_path());
											dao.setFile_length(file1.length());
											datebaseUtil
													.update_Synchronize_table(dao);
										} else {
											if ((preferences.getString(
													"folder_path", "")
													+ "/"
													+ preferences
															.getString(
																	"folder_path",
																	"")
															.substring(
																	preferences
																			.getString(
																					"folder_path",
																					"")
																			.lastIndexOf(
																					"/") + 1,
																	preferences
																			.getString(
																					"folder_path",
																					"")
																			.length())
													+ ".pdf").equals(
													all_file_list.get(i)
															.getFilepath())) {
												datebaseUtil
														.delete_Synchronize_table(all_file_list
																.get(i));// 删除老的pdf文件
											}
										}
									}

									Utils.delete_Old_pdffile(mapp
											.getEditphot_path().substring(0,
													mapp.getEditphot_path().lastIndexOf("/")));

									Message message = new Message();
									message.what = 101;
									handler.sendMessage(message);

								} else {

									// A new document folder is created with this image as page
									// 000; message 100 returns to Activity_SelectFile.
									saveDocumentName();

									Message message = new Message();
									message.what = 100;
									handler.sendMessage(message);

								}
							}
						}).start();
					}
				}
				break;

			}
		}
	};

	/**
	 * Receives the numbered results of the worker threads on the main thread, where views can be
	 * changed; the cases below map those numbers to screen updates and navigation.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Saving into a folder finished. The app is flagged for refresh, show_rename_edittext
			// is set to the opposite of the "where" preference, Activity_SelectFile comes to the
			// front, and ExitApp finishes this screen through broadcastReceiver.
			case 2:
				process_progreebar.setVisibility(View.GONE);
				isRunning = false;
				mapp.setUpdate(true);
				mapp.setAdd(true);
				if (!preferences.getBoolean("where", false)) {
					editor.putBoolean("show_rename_edittext", true);
					editor.commit();
				} else {
					editor.putBoolean("show_rename_edittext", false);
					editor.commit();
				}
				Intent intent_selectfile = new Intent(context, Activity_SelectFile.class);
				intent_selectfile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_selectfile);
				Intent exitintent3 = new Intent();
				exitintent3.setAction("ExitApp");
				sendBroadcast(exitintent3);
				break;
			// The retaken page was rewritten; the user goes back to Activity_EditPhoto and ExitApp
			// closes this screen.
			case 22:
				process_progreebar.setVisibility(View.GONE);
				isRunning = false;
				mapp.setUpdate(true);
				Intent intent21 = new Intent(context, Activity_EditPhoto.class);
				intent21.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent21);
				Intent exitintent2 = new Intent();
				exitintent2.setAction("ExitApp");
				sendBroadcast(exitintent2);
				break;
			// New document saved. If the tag index is above 1, the selected tag is written into
			// the folder's .Tags directory. The detect, process and camera screens are then
			// finished and Activity_SelectFile is brought to the front.
			case 100:
				process_progreebar.setVisibility(View.GONE);
				mapp.setUpdate(true);
				mapp.setAdd(true);
				if (!preferences.getBoolean("where", false)) {
					editor.putBoolean("show_rename_edittext", true);
					editor.commit();
					if (preferences.getInt("main_tag_select_index", 0) > 1) {// 添加文件到标签下
						if (mapp.getMain_tagslist() != null) {
							Utils.write_tag_text(preferences.getString(
									"folder_path", "") + "/.Tags/",
									mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0))
											.getTagsName());
						}
					}

				} else {
					editor.putBoolean("show_rename_edittext", false);
					editor.commit();
				}
				Intent exitintent = new Intent();
				exitintent.setAction("ExitApp");
				sendBroadcast(exitintent);
				if (!Activity_Detect.instance.isFinishing()) {
					Activity_Detect.instance.finish();
				}

				if (!Activity_Process.instance.isFinishing()) {
					Activity_Process.instance.finish();
				}
				if (Activity_CameraPreview.instance != null && !Activity_CameraPreview.instance.isFinishing()) {
					Activity_CameraPreview.instance.finish();
				}

				Intent intent2 = new Intent(context, Activity_SelectFile.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);

				finish();
				break;
			// Clipped page rewritten: the same screens are closed as in case 100, and the user
			// returns to Activity_EditPhoto.
			case 101:
				process_progreebar.setVisibility(View.GONE);
				mapp.setUpdate(true);
				Intent exitintent2x = new Intent();
				exitintent2x.setAction("ExitApp");
				sendBroadcast(exitintent2x);
				if (!Activity_Detect.instance.isFinishing()) {
					Activity_Detect.instance.finish();
				}
				if (!Activity_Process.instance.isFinishing()) {
					Activity_Process.instance.finish();

				}
				if (Activity_CameraPreview.instance != null && !Activity_CameraPreview.instance.isFinishing()) {
					Activity_CameraPreview.instance.finish();
				}
				Intent intent21x = new Intent(context, Activity_EditPhoto.class);
				intent21x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent21x);

				finish();
				break;
			case 200:
				Toast.makeText(context,
						getResources().getString(R.string.sdcardnotready),
						Toast.LENGTH_SHORT).show();
				break;
			// Shows the reloaded marked image, keeping the current zoom matrix.
			case 2001:
				process_progreebar.setVisibility(View.GONE);

				Matrix m = image.getDisplayMatrix();
				image.setImageBitmap(saveBitmap_signature_or_graffiti, m, -1,
						-1);
				break;
			// The photo could not be decoded: the dialog closes and an error toast appears.
			case 3:
				hideProgressDialog();
				Toast.makeText(
						instance,
						getResources().getString(R.string.dataerror),
						Toast.LENGTH_SHORT).show();
				break;
			// Rotation finished: the rotated bitmap is shown with the current matrix.
			case 12:
				hideProgressDialog();
				Matrix m2 = image.getDisplayMatrix();
				image.setImageBitmap(current_processBitmap, m2, -1, -1);
				break;
			// A filter result is ready. isRunning is cleared and save is enabled. The bitmap for
			// the current key is shown if the cache still holds it; otherwise the last computed
			// bitmap is shown.
			case 111:
				process_progreebar.setVisibility(View.GONE);
				hideProgressDialog();
				isRunning = false;
				process_save.setClickable(true);
				process_save.setImageResource(R.mipmap.morecrop_done);
				Matrix m1 = image.getDisplayMatrix();
				if (imageCache.containsKey(name[lastid - 1])
						&& imageCache.get(name[lastid - 1]) != null
						&& imageCache.get(name[lastid - 1]).get() != null) {

					current_processBitmap = imageCache.get(name[lastid - 1])
							.get();
				}
				image.setImageBitmap(current_processBitmap, m1, -1, -1);
				break;
			case 776:
				getProcess_small_image();
				break;

			// Replaces the contents of the list the adapter holds and clears the app memory cache.
			// The thumbnail file names are reused, so cached entries keyed by path would otherwise
			// show the old images. An empty result leaves the list unchanged.
			case 777:
				isrun_process_smallimage = false;
				ArrayList<Process_SmallImage_dao> small_list = (ArrayList<Process_SmallImage_dao>) msg.obj;
				if (small_list != null && small_list.size() > 0) {
					process_small_image_path_list.clear();
					process_small_image_path_list.addAll(small_list);
					mapp.clearMemCache();
					if (processAdapter == null) {
						processAdapter = new ProcessImageAdapter11(instance, process_small_image_path_list);
						processAdapter.current_process_index = current_process_index;
						processphoto_activity_horizontalListView.setAdapter(processAdapter);
					} else {
						processAdapter.current_process_index = current_process_index;
						processAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Sets OCR type 1, stores the temporary image as the only path to recognise, and opens
			// OCRTextActivity.
			case 10000:
				mapp.setOcr_type_local_cloud(1);
				ArrayList<String> list = new ArrayList<String>();
				list.add(compressJpeg_Path + "activity_image_process"
						+ ".jpg");
				mapp.setOcrjpg_pathlist(list);
				Intent intent = new Intent(instance,
						OCRTextActivity.class);

				startActivity(intent);
				break;
			case 10001:
				setOCRMeonth();

				break;

			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Overwrites the edited page at the given path with the filtered bitmap and refreshes its
	 * .txt. When marks exist and the folder has numbered pages, the marked image is added as a new
	 * page named from the current time, the size id and id2222. That page gets the edited page's
	 * ".original_" file and the OCR text. If storage is not mounted, message 200 is sent instead.
	 */
	private void saveDocumentName_exsitfile(String saveDocumentName_path) {
		if (ExistSDCard()) {
			File file = new File(saveDocumentName_path);
			if (file.exists()) {
				file.delete();
			}
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				current_processBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
						bos);
				bos.flush();
				bos.close();

				// 获取jpg文件路径
				String path = saveDocumentName_path.substring(0,
						saveDocumentName_path.lastIndexOf("/"));
				String fileName = "";
				
		            
				File oldfile = new File(saveDocumentName_path.replace(".jpg",
						".txt"));
				File old_process_file = new File(compressJpeg_Path
						+ "activity_image_process.txt");
				if (old_process_file.exists()) {
					if (oldfile.exists()) {
						oldfile.delete();
					}
					Util.copy(old_process_file, oldfile);
				}
				// 编辑图片时有签名或者涂颜色保存功能
				if (is_signature_and_graffiti
						&& saveBitmap_signature_or_graffiti != null) {
					if (nameList != null && nameList.size() > 0) {
						int id2222 = this.id2222;
						// The pattern yyyyMMddHHmmss always gives 14 characters, so substring(0,
						// 14) keeps the whole timestamp.
						Timestamp ts = new Timestamp(System.currentTimeMillis());
						SimpleDateFormat dateformat = new SimpleDateFormat(
								"yyyyMMddHHmmss", Locale.US);
						String parent = dateformat.format(ts);
						fileName = parent.substring(0, 14);
						String name;

						if ((id2222) < 10) {
							name = fileName.substring(0, 14)
									+ mapp.getSizeid() + "00" + (id2222)
									+ ".jpg";
						} else if ((id2222) < 100) {
							name = fileName.substring(0, 14)
									+ mapp.getSizeid() + "0" + (id2222)
									+ ".jpg";
						} else {
							name = fileName.substring(0, 14)
									+ mapp.getSizeid() + (id2222) + ".jpg";
						}
						// Util.checkNameExsit compares the name with the folder's page list before
						// anything is written.
						name = Util.checkNameExsit(nameList, name);
						String path2 = path + "/" + name;
						File file2_1 = new File(path2);
						OutputStream os;
						try {
							os = new BufferedOutputStream(
									new FileOutputStream(file2_1));
							saveBitmap_signature_or_graffiti.compress(
									Bitmap.CompressFormat.JPEG, 90, os);
							os.flush();
							DataBaseDao dao = new DataBaseDao();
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
							dao.setDocumentName(preferences.getString(
									"folder_name", ""));// 取名字
							dao.setFilepath(file2_1.getPath());// 文件路径
							dao.setParents_id(preferences.getString(
									"folder_path_current_id",
									Utils.main_parent_id));
							dao.setFile_length(file2_1.length());// 文件大小
							dao.setFile_name(file2_1.getName());// 文件名
							dao.setFile_show_name("");
							dao.setCredteDate(new Date().getTime());
							dao.setLastModifiDate(new Date().getTime());
							datebaseUtil.insert_Synchronize_table(dao);

							os.flush();
							os.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 保存original
						File file2_2 = new File(path + "/.original_" + name);
						if (file2_2.exists()) {
							file2_2.delete();
						}

						// The marked page reuses the edited page's ".original_" file, which is
						// copied only if it exists.
						File oldfile11 = new File(path
								+ "/.original_"
								+ saveDocumentName_path.substring(
										saveDocumentName_path.lastIndexOf("/") + 1,
										saveDocumentName_path.length()));
						if (oldfile11.exists()) {
							Util.copy(oldfile11, file2_2);
						}

						File oldfile2 = new File(
								path2.replace(".jpg", ".txt"));
						if (old_process_file.exists()) {
							if (oldfile2.exists()) {
								oldfile2.delete();
							}
							Util.copy(old_process_file, oldfile2);
						}
					}
					// Outside ID-card clipping, folder_id_select is set to the number of pages
					// read by getImageName_ID.
					if (!mapp.getIs_editphoto_clipping_on_idcardphoto()) {

						if (this.nameList != null && this.nameList.size() > 0) {
							editor.putInt("folder_id_select", nameList.size());
							editor.commit();
						}
					}

				}

				Utils.ChangeDocumentLastModifidate(
						preferences.getString("folder_path_current_id",
								Utils.main_parent_id), datebaseUtil);
				mapp.setUpdate(true);

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Message message = new Message();
			message.what = 200;
			handler.sendMessage(message);
		}

	}

	/**
	 * Creates a new document folder under mapp.getSavePath(), inserts its document row, and saves
	 * the filtered image as page 000. When marks exist, it also saves the marked image as page
	 * 001; each page gets a sync row, a .txt copy and a ".original_" file. The preferences then
	 * point at the new folder. If storage is not mounted, message 200 is sent.
	 */
	private void saveDocumentName() {
		if (ExistSDCard()) {
			String docname = Utils.getdocname(preferences.getInt(
					"seft_docname_index", 0));
			int findeIndex = 1;
			// If the name is taken, numbered variants are tried until findFile reports no entry:
			// "Doc" becomes "Doc(1)", then "Doc(2)" if that also exists.
			if (new File(mapp.getSavePath() + "/" + docname).exists()) {
				// 存在
				while (true) {
					if (findFile(docname + "(" + findeIndex + ")") == 1) {
						// 存在
						findeIndex++;
					} else {
						docname = docname + "(" + findeIndex + ")";
						break;
					}

				}

			}
			File file = new File(mapp.getSavePath() + "/" + docname);
			file.mkdirs();

			// 保存文件夹名字到数据库

			String id = Utils.getUUID();
			Document_DataBaseDao document_DataBaseDao = new Document_DataBaseDao();
			document_DataBaseDao.setDocument_id(id);
			document_DataBaseDao.setDocumentName(file.getName());
			document_DataBaseDao.setDocment_path(file.getPath());
			document_DataBaseDao.setCredteDate(new Date().getTime());
			document_DataBaseDao.setLastModifiDate(new Date().getTime());

			// The parent id is the last segment of the root path id: "a/b" gives "b". The new
			// document's path id is the root path id plus "/" plus the new UUID.
			String[] documentcurpaths = preferences.getString(
					"folder_root_path_id", Utils.main_parent_id).split("/");
			document_DataBaseDao.setParents_id(documentcurpaths.length > 0 ? documentcurpaths[documentcurpaths.length - 1]
							: "");
			document_DataBaseDao.setCurrent_path_id(preferences.getString(
					"folder_root_path_id", Utils.main_parent_id)
					+ "/"
					+ id);
			document_DataBaseDao.setIsDelete(0);
			// The selected tag, followed by "%", is stored only for a new document created from a
			// tag view with an index above 1; every other case stores an empty tag.
			if (!preferences.getBoolean("where", false)) {
				if (preferences.getInt("main_tag_select_index", 0) > 1) {// 添加文件到标签下
					if (mapp.getMain_tagslist() != null) {
						document_DataBaseDao
								.setTags(mapp.getMain_tagslist()
										.get(preferences.getInt(
												"main_tag_select_index", 0))
										.getTagsName() + "%");
					} else {
						document_DataBaseDao.setTags("");
					}
				} else {
					document_DataBaseDao.setTags("");
				}
			} else {// 插入到别外的文件夹里
				document_DataBaseDao.setTags("");
			}
			document_DataBaseDao.setPassword_lock("");
			datebaseUtil.insert_app_Document_table(document_DataBaseDao);

			Timestamp ts = new Timestamp(System.currentTimeMillis());
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.US);

			String parenr = dateformat.format(ts);
			// Page names are the 14-character timestamp, the size id, then 000 for the filtered
			// image and 001 for the marked one.
			String name000 = parenr.substring(0, 14) + mapp.getSizeid() + "000"
					+ ".jpg";
			String name000txt = parenr.substring(0, 14) + mapp.getSizeid()
					+ "000" + ".txt";
			String name001 = parenr.substring(0, 14) + mapp.getSizeid() + "001"
					+ ".jpg";
			String name001txt = parenr.substring(0, 14) + mapp.getSizeid()
					+ "001" + ".txt";
			File file1 = new File(file.getPath() + "/" + name000);
			File file2 = new File(file.getPath() + "/" + name000txt);
			File file3 = new File(file.getPath() + "/" + name001); 
			File file4 = new File(file.getPath() + "/" + name001txt);
			File oldflie = new File(compressJpeg_Path
					+ "activity_image_process.txt");

			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file1));
				current_processBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
						bos);
				bos.flush();
				bos.close();

				DataBaseDao dao = new DataBaseDao();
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
				dao.setDocumentName(file.getName());// 取名字
				dao.setFilepath(file1.getPath());// 文件路径
				dao.setParents_id(id);
				dao.setFile_length(file1.length());// 文件大小
				dao.setFile_name(file1.getName());// 文件名
				dao.setFile_show_name("");// 显示
				dao.setCredteDate(new Date().getTime());
				dao.setLastModifiDate(new Date().getTime());
				datebaseUtil.insert_Synchronize_table(dao);
				
				if (oldflie.exists()) {
					if (file2.exists()) {
						file2.delete();
					}
					Util.copy(oldflie, file2);
				}
				
				if (is_signature_and_graffiti
						&& saveBitmap_signature_or_graffiti != null) {
					bos = new BufferedOutputStream(new FileOutputStream(file3));
					saveBitmap_signature_or_graffiti.compress(
							Bitmap.CompressFormat.JPEG, 90, bos);
					bos.flush();
					bos.close();

					DataBaseDao dao2 = new DataBaseDao();
					dao2.setUpload_success_date("");
					dao2.setIsUpload_success(0);
					dao2.setIsUpload(1);
					dao2.setOnedriveId("");
					dao2.setDropboxId("");
					dao2.setOnenoteId("");
					dao2.setEnvrnoteId("");
					dao2.setBoxId("");
					dao2.setDriveId("");
					dao2.setIsDelete(0);
					dao2.setDocumentName(file.getName());// 取名字
					dao2.setFilepath(file3.getPath());// 文件路径
					dao2.setParents_id(id);
					dao2.setFile_length(file3.length());// 文件大小
					dao2.setFile_name(file3.getName());// 文件名
					dao2.setFile_show_name("");// 显示
					dao2.setCredteDate(new Date().getTime());
					dao2.setLastModifiDate(new Date().getTime());
					datebaseUtil.insert_Synchronize_table(dao2);

					if (oldflie.exists()) {
						if (file4.exists()) {
							file4.delete();
						}
						Util.copy(oldflie, file4);
					}
				}

				// Later steps read these keys to find the document just created, such as the tag
				// file written in message 100.
				editor.putString("folder_name", docname);
				editor.putString("folder_path", file.getPath());
				editor.putString("folder_path_current_id", id);
				editor.putString("document_root_path_id",
						document_DataBaseDao.getCurrent_path_id());
				editor.commit();
				editor.commit();
				mapp.setUpdate(true);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The ".original_" files for the new pages are written at quality 90 and are skipped
			// when original_bitmap is null or recycled.
			String path2 = file.getPath() + "/.original_" + name000;
			File file2_2 = new File(path2);
			OutputStream os;
			try {
				os = new BufferedOutputStream(new FileOutputStream(file2_2));
				if (original_bitmap != null && !original_bitmap.isRecycled()) {
					original_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}
				os.flush();
				os.close();

				if (is_signature_and_graffiti
						&& saveBitmap_signature_or_graffiti != null) {
					path2 = file.getPath() + "/.original_" + name001;
					file2_2 = new File(path2);
					os = new BufferedOutputStream(new FileOutputStream(file2_2));
					if (original_bitmap != null
							&& !original_bitmap.isRecycled()) {
						original_bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
								os);
					}
					os.flush();
					os.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Message message = new Message();
			message.what = 200;
			handler.sendMessage(message);
		}

	}

	/**
	 * Returns 1 when the save folder holds an entry with exactly this name, otherwise -1.
	 */
	private int findFile(String filename) {
		String path = mapp.getSavePath();
		File file = new File(path);
		String[] names = file.list();
		int mark = -1;
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(filename)) {
				mark = 1;
				break;
			}
		}
		return mark;
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED, which means mounted with read
	 * and write access.
	 */
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * Intensity buttons. A click on the button already highlighted is ignored, and clicks during a
	 * running filter job do nothing. When marks exist, codes 1..5 go through show_clearmarks
	 * first.
	 */
	OnClickListener mListener2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (oldimageview != v) {
				switch (v.getId()) {
				case R.id.bw1:
					if (!isRunning) {
						if (is_signature_and_graffiti) {
							show_clearmarks(instance, 1);
						} else {
							process_meonth_bw1_meonth();
						}
					}
					break;
				case R.id.bw2:
					if (!isRunning) {
						if (is_signature_and_graffiti) {
							show_clearmarks(instance, 2);
						} else {
							process_meonth_bw2_meonth();
						}
					}
					break;
				case R.id.bw3:
					if (!isRunning) {
						if (is_signature_and_graffiti) {
							show_clearmarks(instance, 3);
						} else {
							process_meonth_bw3_meonth();
						}
					}
					break;
				case R.id.bw4:
					if (!isRunning) {
						if (is_signature_and_graffiti) {
							show_clearmarks(instance, 4);
						} else {
							process_meonth_bw4_meonth();
						}
					}
					break;
				case R.id.bw5:
					if (!isRunning) {
						if (is_signature_and_graffiti) {
							show_clearmarks(instance, 5);
						} else {
							process_meonth_bw5_meonth();
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * Level 5: lastid is 5 plus the mode offset, e.g. 5 + 18 = 23 for color2. In auto or gray,
	 * lastid becomes 5 but no filter runs.
	 */
	private void process_meonth_bw5_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw5.setImageResource(mid2[4]);
		oldimageview = bw5;
		oldid = 4;
		lastid = 5;
		if (current_process_index == 0) {// "b/w1"
			lastid = 5;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2M);
		} else if (current_process_index == 4) {// "color1"
			lastid = 5 + 6;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2M);
		} else if (current_process_index == 2) {// "b/w2"
			lastid = 5 + 12;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2MY);
		} else if (current_process_index == 5) {// "color2"
			lastid = 5 + 18;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2MY);
		} else if (current_process_index == 3) {// "照片"
			lastid = 5 + 24;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2M);

		}

	}

	/**
	 * Level 4: 4 plus the mode offset, e.g. 4 + 12 = 16 for b/w2.
	 */
	private void process_meonth_bw4_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw4.setImageResource(mid2[3]);
		oldimageview = bw4;
		oldid = 3;
		lastid = 4;
		if (current_process_index == 0) {// "b/w1"
			lastid = 4;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1M);
		} else if (current_process_index == 4) {// "color1"
			lastid = 4 + 6;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1M);
		} else if (current_process_index == 2) {// "b/w2"
			lastid = 4 + 12;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1MY);
		} else if (current_process_index == 5) {// "color2"
			lastid = 4 + 18;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1MY);
		} else if (current_process_index == 3) {// "照片"
			lastid = 4 + 24;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1M);

		}
	}

	/**
	 * Level 3, the default each mode starts with: 3 plus the mode offset, e.g. 3 + 6 = 9 for
	 * color1.
	 */
	private void process_meonth_bw3_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		lastid = 3;
		if (current_process_index == 0) {// "b/w1"
			lastid = 3;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
		} else if (current_process_index == 4) {// "color1"
			lastid = 3 + 6;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
		} else if (current_process_index == 2) {// "b/w2"
			lastid = 3 + 12;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASEY);
		} else if (current_process_index == 5) {// "color2"
			lastid = 3 + 18;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASEY);
		} else if (current_process_index == 3) {// "照片"
			lastid = 3 + 24;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);

		}
	}

	/**
	 * Level 2: 2 plus the mode offset, e.g. 2 + 24 = 26 for photo.
	 */
	private void process_meonth_bw2_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw2.setImageResource(mid2[1]);
		oldimageview = bw2;
		oldid = 1;
		lastid = 2;
		if (current_process_index == 0) {// "b/w1"
			lastid = 2;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1);
		} else if (current_process_index == 4) {// "color1"
			lastid = 2 + 6;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1);
		} else if (current_process_index == 2) {// "b/w2"
			lastid = 2 + 12;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1Y);
		} else if (current_process_index == 5) {// "color2"
			lastid = 2 + 18;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1Y);
		} else if (current_process_index == 3) {// "照片"
			lastid = 2 + 24;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_1);

		}

	}

	/**
	 * Level 1: 1 plus the mode offset, e.g. 1 + 6 = 7 for color1.
	 */
	private void process_meonth_bw1_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw1.setImageResource(mid2[0]);
		oldimageview = bw1;
		oldid = 0;
		lastid = 1;
		if (current_process_index == 0) {// "b/w1"
			lastid = 1;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2);
		} else if (current_process_index == 4) {// "color1"
			lastid = 1 + 6;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2);
		} else if (current_process_index == 2) {// "b/w2"
			lastid = 1 + 12;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2Y);
		} else if (current_process_index == 5) {// "color2"
			lastid = 1 + 18;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2Y);
		} else if (current_process_index == 3) {// "照片"
			lastid = 1 + 24;
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_2);

		}
	}

	/**
	 * Shows the cached result for the current key through message 111, or runs getImagebig on a
	 * worker thread. getImagebig chooses the filter from lastid and current_process_index.
	 */
	public void bw(GPUImageWrapper.eBlurSize id) {
		if (imageCache.containsKey(name[lastid - 1])
				&& imageCache.get(name[lastid - 1]) != null
				&& imageCache.get(name[lastid - 1]).get() != null) {

			Message message = new Message();
			message.what = 111;
			handler.sendMessage(message);
		} else {

			process_progreebar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					isRunning = true;
					getImagebig();
				}

			}).start();

		}
	}

	/**
	 * Shows the dialog, then decodes mapp.getNowpath() on a worker thread and crops it. The first
	 * filter pass runs before message 776 starts the thumbnails, so the large image appears first.
	 * A failed decode sends message 3.
	 */
	public void getImage() {
		showProgressDialog("",
				getResources().getString(R.string.processing));
		new Thread(new Runnable() {

			@Override
			public void run() {
				isRunning = true;
				try {
					original_bitmap = BitmapFactory.decodeFile(mapp.getNowpath());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (original_bitmap != null) {
					
					// The crop uses the corner data stored in mapp.getNewData().
					crop_bitmap = CropPointDataUtils.getCropBitmap(
							original_bitmap, mapp.getNewData());
				
					
					// Every mode code except 4 runs a first filter pass; initViewAndListener has
					// already replaced 4 with another code.
					if (id == 0) {
						getImagebig();
					} else if (id == 5) {
						getImagebig();
					} else if (id == 2) {
						getImagebig();
					} else if (id == 6) {
						getImagebig();
					} else if (id == 3) {
						getImagebig();
					} else if (id == 1) {
						getImagebig();
					} else if (id == 7) {
						getImagebig();
					}
					
					
					Message message = new Message();
					message.what = 776;
					handler.sendMessage(message);
					
				} else {
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}

			}
		}).start();

	}

	/**
	 * Runs on a worker thread. It filters crop_bitmap according to lastid and
	 * current_process_index, enlarges small results, applies degree, caches the result under the
	 * current key and sends message 111. Exceptions thrown by a filter are printed, and the
	 * previous bitmap stays in place.
	 */
	public void getImagebig() {
		if (crop_bitmap != null) {
			try {
				// Keys 1, 7, 13, 19 and 25 are level 1 of each group. The mode then selects
				// adaptive threshold for b/w, document processing for color, or contrast then
				// brightness for photo. b/w2 and color2 use the Y blur variants; the following
				// groups repeat this for levels 2 to 5.
				if (lastid == 1 || lastid == 7 || lastid == 13 || lastid == 19
						|| lastid == 25) {
					if (current_process_index == 0) {// "b/w1"
						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2,
										crop_bitmap);

					} else if (current_process_index == 4) {// "color1"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2,
										crop_bitmap);

					} else if (current_process_index == 2) {// "b/w2"
						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2Y,
										crop_bitmap);

					} else if (current_process_index == 5) {// "color2"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2Y,
										crop_bitmap);
					} else if (current_process_index == 3) {// "照片"
						current_processBitmap = GPUImageWrapper.processContrast(
								context, GPUImageWrapper.eBlurSize.BLURSIZE_2,
								crop_bitmap);
						current_processBitmap = GPUImageWrapper
								.processBrightness(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2,
										current_processBitmap);
					}

				} else if (lastid == 2 || lastid == 8 || lastid == 14
						|| lastid == 20 || lastid == 26) {
					if (current_process_index == 0) {// "b/w1"

						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1,
										crop_bitmap);

					} else if (current_process_index == 4) {// "color1"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1,
										crop_bitmap);
					} else if (current_process_index == 2) {// "b/w2"
						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1Y,
										crop_bitmap);
					} else if (current_process_index == 5) {// "color2"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1Y,
										crop_bitmap);
					} else if (current_process_index == 3) {// "照片"
						current_processBitmap = GPUImageWrapper.processContrast(
								context, GPUImageWrapper.eBlurSize.BLURSIZE_1,
								crop_bitmap);
						current_processBitmap = GPUImageWrapper
								.processBrightness(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1,
										current_processBitmap);
					}

				} else if (lastid == 3 || lastid == 9 || lastid == 15
						|| lastid == 21 || lastid == 27) {
					if (current_process_index == 0) {// "b/w1"

						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
										crop_bitmap);

					} else if (current_process_index == 4) {// "color1"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
										crop_bitmap);
					} else if (current_process_index == 2) {// "b/w2"
						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,
										crop_bitmap);
					} else if (current_process_index == 5) {// "color2"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,
										crop_bitmap);
					} else if (current_process_index == 3) {// "照片"
						current_processBitmap = GPUImageWrapper.processContrast(
								context,
								GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
								crop_bitmap);
						current_processBitmap = GPUImageWrapper
								.processBrightness(
										context,
										GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
										current_processBitmap);
					}

				} else if (lastid == 4 || lastid == 10 || lastid == 16
						|| lastid == 22 || lastid == 28) {
					if (current_process_index == 0) {// "b/w1"

						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1M,
										crop_bitmap);
					} else if (current_process_index == 4) {// "color1"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1M,
										crop_bitmap);
					} else if (current_process_index == 2) {// "b/w2"
						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1MY,
										crop_bitmap);
					} else if (current_process_index == 5) {// "color2"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1MY,
										crop_bitmap);
					} else if (current_process_index == 3) {// "照片"
						current_processBitmap = GPUImageWrapper.processContrast(
								context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,
								crop_bitmap);
						current_processBitmap = GPUImageWrapper
								.processBrightness(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_1M,
										current_processBitmap);
					}
				} else if (lastid == 5 || lastid == 11 || lastid == 17
						|| lastid == 23 || lastid == 29) {
					if (current_process_index == 0) {// "b/w1"

						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2M,
										crop_bitmap);
					} else if (current_process_index == 4) {// "color1"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2M,
										crop_bitmap);
					} else if (current_process_index == 2) {// "b/w2"
						current_processBitmap = GPUImageWrapper
								.processFastAdaptiveThreshold(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2MY,
										crop_bitmap);
					} else if (current_process_index == 5) {// "color2"
						current_processBitmap = GPUImageWrapper
								.processFastDocument(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2MY,
										crop_bitmap);
					} else if (current_process_index == 3) {// "照片"
						current_processBitmap = GPUImageWrapper.processContrast(
								context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,
								crop_bitmap);
						current_processBitmap = GPUImageWrapper
								.processBrightness(context,
										GPUImageWrapper.eBlurSize.BLURSIZE_2M,
										current_processBitmap);
					}
				} else if (lastid == 30) {

					current_processBitmap = GPUImageWrapper.processContrast1(
							context,
							crop_bitmap);
					current_processBitmap = GPUImageWrapper
							.processBrightness1(context,
									current_processBitmap);

				} else {
					current_processBitmap = GPUImageWrapper
							.processLightGrayscale(context, crop_bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Results smaller than the view in both dimensions are enlarged to the view size. Example:
		// a 600x800 result in a 1080x1600 view becomes 1080x1600. Before layout the measured size
		// is 0, so nothing is enlarged.
		if (current_processBitmap != null) {// 小于屏幕的要放大
			int width = image.getMeasuredWidth();
			int height = image.getMeasuredHeight();
			int bitmapwidth = current_processBitmap.getWidth(); // 图片宽度
			int bitmapheighht = current_processBitmap.getHeight(); // 图片高度
			if ((bitmapwidth < width) && (bitmapheighht < height)) {
				current_processBitmap = BitmapTools.resizeImage2(
						current_processBitmap, width, height);

			}

		}

		// Fresh filter output is unrotated, so the accumulated degree is applied here to keep the
		// orientation the user chose.
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			if (current_processBitmap != null) {
				current_processBitmap = Bitmap.createBitmap(
						current_processBitmap, 0, 0,
						current_processBitmap.getWidth(),
						current_processBitmap.getHeight(), matrix, true);
			}

		}
		imageCache.put(name[lastid - 1], new SoftReference<Bitmap>(
				current_processBitmap));
		Message message = new Message();
		message.what = 111;
		handler.sendMessage(message);
	}

	/**
	 * Back finishes the screen directly and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;// 不执行父类点击事件

		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Finishes this screen when ExitApp arrives, which is how the save flows close it along with
	 * other screens.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent2) {
			// 接收广播后 关闭自己
			finish();
		}

	};

	/**
	 * Unregisters the ExitApp receiver, recycles all four bitmaps that are not recycled yet, and
	 * empties the cache.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.broadcastReceiver);
		if (saveBitmap_signature_or_graffiti != null
				&& !saveBitmap_signature_or_graffiti.isRecycled()) {
			saveBitmap_signature_or_graffiti.recycle();
		}
		saveBitmap_signature_or_graffiti = null;
		if (original_bitmap != null && !original_bitmap.isRecycled()) {
			original_bitmap.recycle();
		}

		original_bitmap = null;
		if (current_processBitmap != null && !current_processBitmap.isRecycled()) {
			current_processBitmap.recycle();
		}
		current_processBitmap = null;
		if (crop_bitmap != null && !crop_bitmap.isRecycled()) {
			crop_bitmap.recycle();
		}
		crop_bitmap = null;
		if (imageCache != null) {
			imageCache.clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reloads the sync rows, hides the spinner and, when a signature or graffiti flag is 1,
	 * decodes the edited temporary image on a worker thread and shows it through message 2001.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		all_file_list = datebaseUtil.getAll_Synchronize_table();
		process_progreebar.setVisibility(View.GONE);
		// Value 2 means the user has just returned from the signature setup, so it is reset and
		// this one reload is skipped.
		if (mapp.getIs_EditPhoto_or_ImageSign_or_process_jinruSignpage() == 2) {// 解决在未有签名情况下在setting页面取消
			mapp.setIs_EditPhoto_or_ImageSign_or_process_jinruSignpage(0);
		} else {
			if (preferences.getInt("activity_process_or_editphoto_signature",
					-1) == 1) {

				final File file = new File(compressJpeg_Path
						+ "activity_image_process.jpg");
				if (file.exists()) {
					if (file.length() > 0) {
						// Resetting the flag before decoding makes each edit reload only once,
						// even if onResume runs again.
						editor.putInt(
								"activity_process_or_editphoto_signature", -1);// 解决多次进入
						editor.commit();
						is_signature_and_graffiti = true;
						process_progreebar.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							@Override
							public void run() {

								try {
									saveBitmap_signature_or_graffiti = BitmapFactory
											.decodeFile(file.getPath());
									int useful_width;
									int userful_height;
									useful_width = image.getMeasuredWidth();
									userful_height = image.getMeasuredHeight();
									// Before layout the measured width is 0. The screen width is
									// used instead, and the height follows the bitmap's aspect
									// ratio. Example: 540x960 on a 1080-pixel-wide screen gives
									// 960 * 1080 / 540 = 1920; since 540 < 1080 and 960 < 1920,
									// the bitmap is enlarged to 1080x1920.
									if (useful_width == 0) {
										DisplayMetrics dm = new DisplayMetrics();
										getWindowManager().getDefaultDisplay()
												.getMetrics(dm);
										useful_width = dm.widthPixels;
										if (saveBitmap_signature_or_graffiti != null)
											userful_height = (saveBitmap_signature_or_graffiti
													.getHeight() * useful_width)
													/ saveBitmap_signature_or_graffiti
															.getWidth();

									}

									if (saveBitmap_signature_or_graffiti != null
											&& (saveBitmap_signature_or_graffiti
													.getWidth() < useful_width)
											&& (saveBitmap_signature_or_graffiti
													.getHeight() < userful_height)) {
										saveBitmap_signature_or_graffiti = BitmapTools
												.resizeImage2(
														saveBitmap_signature_or_graffiti,
														useful_width,
														userful_height);
									}

									if (saveBitmap_signature_or_graffiti != null) {
										Message message = new Message();
										message.what = 2001;
										handler.sendMessage(message);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).start();
					}
				}
			}

			// Graffiti and text edits return the same way as a signature and use the same decode,
			// enlargement and message 2001.
			if (preferences.getInt("activity_process_or_editphoto_graffiti", -1) == 1) {
				final File file = new File(compressJpeg_Path
						+ "activity_image_process.jpg");
				if (file.exists()) {
					if (file.length() > 0) {
						editor.putInt(
								"activity_process_or_editphoto_graffiti", -1);// 解决多次进入
						editor.commit();
						is_signature_and_graffiti = true;
						process_progreebar.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									saveBitmap_signature_or_graffiti = BitmapFactory
											.decodeFile(file.getPath());
									int useful_width;
									int userful_height;
									useful_width = image.getMeasuredWidth();
									userful_height = image.getMeasuredHeight();
									if (useful_width == 0) {
										DisplayMetrics dm = new DisplayMetrics();
										getWindowManager().getDefaultDisplay()
												.getMetrics(dm);
										useful_width = dm.widthPixels;
										if (saveBitmap_signature_or_graffiti != null)
											userful_height = (saveBitmap_signature_or_graffiti
													.getHeight() * useful_width)
													/ saveBitmap_signature_or_graffiti
															.getWidth();

									}

									if (saveBitmap_signature_or_graffiti != null
											&& (saveBitmap_signature_or_graffiti
													.getWidth() < useful_width)
											&& (saveBitmap_signature_or_graffiti
													.getHeight() < userful_height)) {
										saveBitmap_signature_or_graffiti = BitmapTools
												.resizeImage2(
														saveBitmap_signature_or_graffiti,
														useful_width,
														userful_height);
									}

									if (saveBitmap_signature_or_graffiti != null) {
										Message message = new Message();
										message.what = 2001;
										handler.sendMessage(message);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 利用上下文将图片转换成对应的背景资源
	@SuppressWarnings("deprecation")
	private BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Gray mode, key 6: a live cache entry is reused through message 111; otherwise the current
	 * drawable is re-set with its matrix and the filter runs on a worker thread.
	 */
	public void grayScal() {
		Matrix m = image.getDisplayMatrix();
		lastid = 6;
		if (imageCache.containsKey(name[lastid - 1])
				&& imageCache.get(name[lastid - 1]) != null
				&& imageCache.get(name[lastid - 1]).get() != null) {
			Message message = new Message();
			message.what = 111;
			handler.sendMessage(message);

		} else {

			process_progreebar.setVisibility(View.VISIBLE);
			image.setImageDrawable(image.getDrawable(), m, -1, -1);
			new Thread(new Runnable() {

				@Override
				public void run() {
					isRunning = true;

					getImagebig();

				}
			}).start();
		}

	}

	/**
	 * Builds one small preview per mode on a worker thread. It scales the crop, applies degree,
	 * clears the temporary folder, writes seven JPEGs at quality 95 with type indexes 0..6 and
	 * sends them in message 777. The flag prevents a second run until 777 arrives.
	 */
	private void getProcess_small_image(){
		if(!isrun_process_smallimage){
		isrun_process_smallimage=true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				  // Filled here and handed to the main thread with message 777.
				  ArrayList<Process_SmallImage_dao> process_small_image_path_list=new ArrayList<Process_SmallImage_dao>();
				  int resid=R.mipmap.process_mode_originalimage;
				  Bitmap small_bitmap=null;
				  if(crop_bitmap!=null){
					  // Previews come from a 400x600 copy of the crop. Without a crop, a bundled
					  // placeholder image is filtered instead.
					  small_bitmap=BitmapTools.resizeImage2(crop_bitmap, 400, 600);
				  }else{
					  small_bitmap=BitmapFactory.decodeResource(getResources(),
							  resid);
				  }
				  // The preview is rotated by the same total angle as the large image.
				  if (degree != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(degree);
						small_bitmap = Bitmap.createBitmap(
								small_bitmap, 0, 0,
								small_bitmap.getWidth(),
								small_bitmap.getHeight(), matrix, true);
				  }
				  
				   String desc="";
				   // This local shadows the field, so recycling each preview after it is written
				   // never touches the full-size result.
				   Bitmap current_processBitmap=null;
				   String current_photoname="";
				   // The folder is emptied with Utils.clearFile before the seven preview files are
				   // written.
				   File small_process_file1 = new File(compressJpeg_Path);
					if (small_process_file1.exists()) {
						File[] array = small_process_file1.listFiles();
						if (array != null) {
							for (int i = 0; i < array.length; i++) {
								Utils.clearFile(array[i]);
							}
						}
					} else {
						small_process_file1.mkdir();
					}		
				    desc=context.getResources().getString(R.string.bw)+"1";
				    if (small_bitmap != null) {
				    // b/w1 preview, type index 0, made with the base blur size.
				    current_processBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,small_bitmap);
					current_photoname = "123.jpg";
					if (current_processBitmap != null) {
						current_photoname = "process_bw1.jpg";
						String path2 = compressJpeg_Path + current_photoname;
						File file1 = new File(path2);
						if (file1.exists()) {
							file1.delete();
						}
						BufferedOutputStream os = null;
						try {
							os = new BufferedOutputStream(new FileOutputStream(
									file1)); 
							current_processBitmap.compress(
									Bitmap.CompressFormat.JPEG, 95, os); 

							os.flush();
							os.close();

							Process_SmallImage_dao process_SmallImage_dao =new   Process_SmallImage_dao(path2, desc,0);
							
							process_small_image_path_list.add(process_SmallImage_dao);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Each preview bitmap is recycled as soon as its file is written; only
							// the file path goes into the list.
							if (current_processBitmap != null
									&& !current_processBitmap.isRecycled()) {
								current_processBitmap.recycle();
							}

						}
					}
					current_processBitmap =null;
					desc=context.getResources().getString(R.string.auto);
					// Auto preview, type index 1: contrast then brightness.
					Bitmap Bitmap1 = GPUImageWrapper.processContrast1(context,
							small_bitmap);
					current_processBitmap = GPUImageWrapper.processBrightness1(
							context, Bitmap1);
					current_photoname = "123.jpg";
					if (current_processBitmap != null) {
						current_photoname = "process_auto.jpg";
						String path2 = compressJpeg_Path + current_photoname;
						File file1 = new File(path2);
						if (file1.exists()) {
							file1.delete();
						}
						BufferedOutputStream os = null;
						try {
							os = new BufferedOutputStream(new FileOutputStream(
									file1)); 
							current_processBitmap.compress(
									Bitmap.CompressFormat.JPEG, 95, os); 

							os.flush();
							os.close();

							Process_SmallImage_dao process_SmallImage_dao =new   Process_SmallImage_dao(path2, desc,1);
							
							process_small_image_path_list.add(process_SmallImage_dao);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (current_processBitmap != null
									&& !current_processBitmap.isRecycled()) {
								current_processBitmap.recycle();
							}

						}
					}
					current_processBitmap =null;
					desc=context.getResources().getString(R.string.bw)+"2";
					// b/w2 preview, type index 2, made with the Y base blur size.
					current_processBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,small_bitmap);
					current_photoname = "123.jpg";
					if (current_processBitmap != null) {
						current_photoname = "process_bw2.jpg";
						String path2 = compressJpeg_Path + current_photoname;
						File file1 = new File(path2);
						if (file1.exists()) {
							file1.delete();
						}
						BufferedOutputStream os = null;
						try {
							os = new BufferedOutputStream(new FileOutputStream(
									file1)); 
							current_processBitmap.compress(
									Bitmap.CompressFormat.JPEG, 95, os); 

							os.flush();
							os.close();

							Process_SmallImage_dao process_SmallImage_dao =new   Process_SmallImage_dao(path2, desc,2);
							
							process_small_image_path_list.add(process_SmallImage_dao);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (current_processBitmap != null
									&& !current_processBitmap.isRecycled()) {
								current_processBitmap.recycle();
							}

						}
					}
					
					current_processBitmap =null;
					desc=context.getResources().getString(R.string.photo);
					// Photo preview, type index 3: contrast then brightness at the base size.
					Bitmap photoBitmap = GPUImageWrapper.processContrast(context,
							GPUImageWrapper.eBlurSize.BLURSIZE_BASE, small_bitmap);
					current_processBitmap = GPUImageWrapper.processBrightness(context,
							GPUImageWrapper.eBlurSize.BLURSIZE_BASE, photoBitmap);
					current_photoname = "123.jpg";
					if (current_processBitmap != null) {
						current_photoname = "process_photo.jpg";
						String path2 = compressJpeg_Path + current_photoname;
						File file1 = new File(path2);
						if (file1.exists()) {
							file1.delete();
						}
						BufferedOutputStream os = null;
						try {
							os = new BufferedOutputStream(new FileOutputStream(
									file1)); 
							current_processBitmap.compress(
									Bitmap.CompressFormat.JPEG, 95, os); 

							os.flush();
							os.close();

							Process_SmallImage_dao process_SmallImage_dao =new   Process_SmallImage_dao(path2, desc,3);
							
							process_small_image_path_list.add(process_SmallImage_dao);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (current_processBitmap != null
									&& !current_processBitmap.isRecycled()) {
								current_processBitmap.recycle();
							}

						}
					}
					current_processBitmap =null;
					desc=context.getResources().getString(R.string.color)+"1";
					// color1 preview, type index 4: document processing at the base size.
					current_processBitmap = GPUImageWrapper.processFastDocument(
							context,
							GPUImageWrapper.eBlurSize.BLURSIZE_BASE, small_bitmap);
					current_photoname = "123.jpg";
					if (current_processBitmap != null) {
				
						current_photoname = "process_color1.jpg";
						String path2 = compressJpeg_Path
								+ current_photoname;
						File file1 = new File(path2);
						if (file1.exists()) {
							file1.delete();
						}
						BufferedOutputStream os =  null;
						try {
							os  = new BufferedOutputStream(
									new FileOutputStream(file1));
							current_processBitmap.compress(
									Bitmap.CompressFormat.JPEG, 95, os);
							os.flush();
							os.close();

							Process_SmallImage_dao process_SmallImage_dao =new   Process_SmallImage_dao(path2, desc,4);
							
							process_small_image_path_list.add(process_SmallImage_dao);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (current_processBitmap != null
									&& !current_processBitmap
											.isRecycled()) {
								current_processBitmap.recycle();
							}

						}

					}
					current_processBitmap =null;
					desc=context.getResources().getString(R.string.color)+"2";
					// color2 preview, type index 5: document processing with the Y base size.
					current_processBitmap = GPUImageWrapper.processFastDocument(
							context,
							GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,small_bitmap);
					current_photoname = "123.jpg";
					if (current_processBitmap != null) {
						
						current_photoname = "process_color2.jpg";
						String path2 = compressJpeg_Path
								+ current_photoname;
						File file1 = new File(path2);
						if (file1.exists()) {
							file1.delete();
						}
						BufferedOutputStream os = null;
						try {
							os = new BufferedOutputStream(
									new FileOutputStream(file1)); 
							current_processBitmap.compress(
									Bitmap.CompressFormat.JPEG, 95, os); 
							os.flush();
							os.close();

							Process_SmallImage_dao process_SmallImage_dao =new   Process_SmallImage_dao(path2, desc,5);
							
							process_small_image_path_list.add(process_SmallImage_dao);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (current_processBitmap != null
									&& !current_processBitmap
											.isRecycled()) {
								current_processBitmap.recycle();
							}

						}

					}
					current_processBitmap =null;
					desc=context.getResources().getString(R.string.gray);
					// Gray preview, type index 6, made with processGrayscale, while getImagebig
					// uses processLightGrayscale for key 6.
					current_processBitmap = GPUImageWrapper.processGrayscale(
							context, small_bitmap);
					current_photoname = "123.jpg";
					if (current_processBitmap != null) {
						current_photoname = "process_gray.jpg";
						String path2 = compressJpeg_Path
								+ current_photoname;
						File file1 = new File(path2);
						if (file1.exists()) {
							file1.delete();
						}
						BufferedOutputStream os  = null;
						try {
							os = new BufferedOutputStream(
									new FileOutputStream(file1));
							current_processBitmap.compress(
									Bitmap.CompressFormat.JPEG, 95, os);
							os.flush();
							os.close();
							Process_SmallImage_dao process_SmallImage_dao =new   Process_SmallImage_dao(path2, desc,6);
							
							process_small_image_path_list.add(process_SmallImage_dao);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (current_processBitmap != null
									&& !current_processBitmap.isRecycled()) {
								current_processBitmap.recycle();
							}

						}
					}
				    }
				    // The message is sent even with an empty list, which case 777 ignores, and the
				    // case also clears the running flag.
				    Message message = new Message();
					message.what = 777;
					message.obj = process_small_image_path_list;
					handler.sendMessage(message);
				
			}
		}).start();
		}
	}

	/**
	 * Fills the horizontal filter strip from the list that message 777 updates, and highlights the
	 * entry whose type index equals current_process_index.
	 */
	class ProcessImageAdapter11 extends BaseAdapter {
		private Context context; // 运行上下文
		private ArrayList<Process_SmallImage_dao> process_small_image_path_list; // 信息集合

		private LayoutInflater inflater; // 视图容器
		private MyApplication mapp;

		public int current_process_index = 0;

		/**
		 * Holds the same list object that message 777 fills, so notifyDataSetChanged
		 * picks up new entries.
		 */
		public ProcessImageAdapter11(Context context,
				ArrayList<Process_SmallImage_dao> process_small_image_path_list) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.process_small_image_path_list = process_small_image_path_list;
			mapp = MyApplication.getApplication(context);

		}

		@Override
		public int getCount() {
			return process_small_image_path_list.size();
		}

		@Override
		public Object getItem(int position) {
			return process_small_image_path_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated on every call. The image comes from the app memory cache when
		 * it is there; otherwise a background task loads it from the path.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.processimage_horizontal_listview_item, null);
			holder.processiamge_horizontal_listview_item_imageview = ((ImageView) convertView
					.findViewById(R.id.processiamge_horizontal_listview_item_imageview));
			holder.processiamge_horizontal_listview_item_relativelayout = (RelativeLayout)convertView.findViewById(R.id.processiamge_horizontal_listview_item_relativelayout); 
			holder.processiamge_horizontal_listview_item_name = ((TextView) convertView
					.findViewById(R.id.processiamge_horizontal_listview_item_name));
			holder.processiamge_horizontal_listview_item_progressbar = ((ProgressBar) convertView
					.findViewById(R.id.processiamge_horizontal_listview_item_progressbar));
			convertView.setTag(holder);
			holder.processiamge_horizontal_listview_item_progressbar
					.setVisibility(View.GONE);
			String imagePath = process_small_image_path_list.get(position)
					.getImage_path();
			// The memory cache is looked up by the file path. Case 777 clears it, so previews
			// rewritten under the same name are loaded again.
			if (mapp.getBitmapFromMemCache(imagePath) != null) {
				loadBitmap2(
						holder.processiamge_horizontal_listview_item_imageview,
						imagePath);
			} else {
				loadBitmap(
						process_small_image_path_list.get(position)
								.getImage_path(),
						holder.processiamge_horizontal_listview_item_imageview,
						imagePath);
			}

			holder.processiamge_horizontal_listview_item_name.setText(process_small_image_path_list
					.get(position).getProcess_type_name());
			if (process_small_image_path_list.get(position).getType_index() == current_process_index) {
				holder.processiamge_horizontal_listview_item_name.setBackgroundColor(context.getResources().getColor(R.color.dragclick));
				holder.processiamge_horizontal_listview_item_relativelayout.setBackgroundColor(context.getResources().getColor(R.color.dragclick));
			}else{
				holder.processiamge_horizontal_listview_item_name.setBackgroundColor(context.getResources().getColor(R.color.main_selectbackgroud1));
				holder.processiamge_horizontal_listview_item_relativelayout.setBackgroundColor(context.getResources().getColor(R.color.main_selectbackgroud1));
			}
			return convertView;
		}

		public final class ViewHolder {
			public ImageView processiamge_horizontal_listview_item_imageview;
			public RelativeLayout processiamge_horizontal_listview_item_relativelayout;
			public TextView processiamge_horizontal_listview_item_name;
			public ProgressBar processiamge_horizontal_listview_item_progressbar;

		}

		/**
		 * 异步加载图片
		 * 
		 * @param path
		 *            图片路径
		 * @param imageView
		 *            要填充的ImageView
		 * 
		 */
		public void loadBitmap(String path, ImageView imageView, String imagePath) {
			// Returns when the file is missing. Otherwise, if BitmapWorkerTask.cancelPotentialWork
			// allows it, a white 200x240 placeholder carrying the task is shown, and the task
			// decodes the path at 200x240.
			if (imagePath != null && path != null && imageView != null) {
				File file = new File(path);
				if (!file.exists()) {
					return;
				}
				if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
					final BitmapWorkerTask task = new BitmapWorkerTask(context,
							imageView, imagePath, 200, 240);
					// 加载图片的时候的提示背景图
					final Bitmap bitmap = BitmapTools
							.decodeBitmapFromResource(context.getResources(),
									R.drawable.white, 200, 240);
					BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(
							context.getResources(), bitmap, task);
					imageView.setImageDrawable(asyncDrawable);
					task.execute(path);
				}
			}
		}

		/**
		 * Shows the bitmap already held in the app memory cache for this path.
		 */
		public void loadBitmap2(ImageView imageView, String imagePath) {
			if (imagePath != null && imageView != null) {
				imageView.setImageDrawable(mapp.getBitmapFromMemCache(imagePath));
			}
		}

	}

	public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Creates a non-cancelable dialog the first time it is needed. Because hideProgressDialog
	 * clears the field, the next call after a hide creates a new dialog.
	 */
	private void showProgressDialog(String title, String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(instance, title, message, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
		progressDialog.show();

	}

	/**
	 * The dialog is dismissed only while the activity is not finishing, and the field is always
	 * set to null.
	 */
	private void hideProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing()) {

			if (!instance.isFinishing()) {
				progressDialog.dismiss();
			}
		}
		progressDialog = null;

	}
	
	/**
	 * Asks whether marks may be cleared. Clear recycles the marked bitmap, shows the filtered one
	 * and runs the action for pos: 1..5 intensity levels, 6 rotation, 7..13 the modes in preview
	 * order. Cancel keeps the marks and does nothing else.
	 */
	private void  show_clearmarks(Activity activity, final int pos){
		AlertDialog alert = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.clearmarks)).setMessage(activity.getResources().getString(R.string.themarkswillbeclearedifyoucontinue))
				.setPositiveButton(activity.getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						is_signature_and_graffiti = false;
						image.setImageBitmap(current_processBitmap, image.getDisplayMatrix(), -1, -1);
						if (saveBitmap_signature_or_graffiti != null && !saveBitmap_signature_or_graffiti.isRecycled()) {
							saveBitmap_signature_or_graffiti.recycle();
						}
						saveBitmap_signature_or_graffiti = null;
						switch(pos) {
						
						case 1:
							process_meonth_bw1_meonth();
						break;
						case 2:
							process_meonth_bw2_meonth();
							break;
						case 3:
							process_meonth_bw3_meonth();
							break;
						case 4:
							process_meonth_bw4_meonth();
							break;
						case 5:
							process_meonth_bw5_meonth();
							break;
						case 6:
							process_rotate_meonth();
							break;
						case 7:
							process_bw1_Mothed();
						break;
						case 8:
							process_mgPhoto_methed();
							break;
						case 9:
							process_bw2_Mothed();
							break;
						case 10:
							process_process_photo_Mothed();
							break;
						case 11:
							process_color1_Mothed();
							break;
						case 12:
							process_color2_Mothed();
							break;
						case 13:
							process_process_gray_Mothed();
							break;
						default:
							break;
						}
						
						
					}
				}).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// The dialog is shown only while the activity is not finishing.
		if (!activity.isFinishing()) {
			alert.show();
		}
	}
	private void show_clearmarks1(Activity activity){
		AlertDialog alert = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.clearmarks)).setMessage(activity.getResources().getString(R.string.themarkswillbeclearedifyoucontinue))
				.setPositiveButton(activity.getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						is_signature_and_graffiti = false;
						if (saveBitmap_signature_or_graffiti != null && !saveBitmap_signature_or_graffiti.isRecycled()) {
							saveBitmap_signature_or_graffiti.recycle();
						}
						saveBitmap_signature_or_graffiti = null;
						
					}
				}).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		if (!activity.isFinishing()) {
			alert.show();
		}
	}
	/**
	 * Prevents a second getProcess_small_image run from starting while one is in progress; message
	 * 777 clears it.
	 */
	private boolean isrun_process_smallimage=false;
	/**
	 * The list the preview adapter holds. Message 777 replaces its contents on the main thread.
	 */
	private ArrayList<Process_SmallImage_dao> process_small_image_path_list=new ArrayList<Process_SmallImage_dao>();
}
