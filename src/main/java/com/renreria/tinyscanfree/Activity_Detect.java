/*
 * Takes an image either shared in through a send intent or already named by a path on the
 * application object, and decodes and re-encodes it on a background thread. It then computes
 * starting corner points, scales the picture to fit the screen and shows it in a crop view whose
 * four corners the user can adjust. The background thread fills nowBitmap, srcData, bitmap, scale1
 * and mCropImage, then posts handler message 0 (show the view) or 3 (error toast) to the UI
 * thread. On save, the corners are divided by scale1 back into full-size pixel coordinates, stored
 * with setNewData, and Activity_Process is started, so the load must finish before saving does
 * anything.
 */
package com.renreria.tinyscanfree;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrevio.tools.Utils;
import com.obrevio.tools.tool;
import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.views.CropImageView3;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.opencv.android.OpenCVLoader;

public class Activity_Detect extends BaseActivity {

	private MyApplication mapp;
	private Context context;
	private ImageView full;
	private ImageView save;
	/**
	 * Bitmap actually shown in the crop view: a scaled copy of nowBitmap when it is larger than
	 * the available area, otherwise the same object.
	 */
	private Bitmap bitmap;
	private Bitmap bitmap_123;

	/**
	 * Full-resolution bitmap after getnewBitmap, which is given the rotation and the stored
	 * quality setting; its pixel space is the one returned on save.
	 */
	private Bitmap nowBitmap;
	/**
	 * Temporary picture folder; the re-encoded JPEG copy is written here and detection data is
	 * computed against it.
	 */
	private File cacheLocation;

	private CropImageView3 mCropImage;
	private LinearLayout detect_image_layout;
	private SharedPreferences preferences;
	private Editor editor;

	/**
	 * Corner data from getimageCrop_dada, turned into eight coordinates by getCropData using
	 * nowBitmap's size.
	 */
	private int[] srcData;
	/**
	 * One map per page size, built in onCreate with image, size label and a selected flag.
	 */
	private ArrayList<HashMap<String, Object>> mlist;
	private HashMap<String, Object> item;
	private int[] sizes;
	private String[] sizes2;

	public static Activity_Detect instance;
	private ProgressDialog progressDialog;

	private boolean isfull = false;
	/**
	 * Factor from nowBitmap pixels to displayed pixels; save divides by it. It keeps its last
	 * value (1.0 at start) when the image already fits.
	 */
	private float scale1 = (float) 1.0;
	private Point left, top, right, bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = Activity_Detect.this;
		MyApplication.activityList.add(Activity_Detect.this);
		instance = Activity_Detect.this;
		mapp = MyApplication.getApplication(context);
		mapp.setIndex_page_count();
		// Tablets may rotate; phones are held in portrait.
		if (!mapp.isPad()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_cropimage);
		preferences = StorageUtils.getpreferences(instance);
		editor = preferences.edit();
		cacheLocation = new File(
				StorageUtils.getpath_temporary_picture(instance, mapp, preferences));
		mlist = new ArrayList<HashMap<String, Object>>();
		// Stored page size index, default 1, which is "A4" in the arrays below.
		int sizeid = preferences.getInt("pagesize", 1);
		mapp.setSizeid(sizeid);

		sizes = new int[]{R.drawable.size_letter, R.drawable.size_a4, R.drawable.size_legal,
				R.drawable.size_a3, R.drawable.size_a5, R.drawable.size_business};
		sizes2 = new String[]{"Letter", "A4", "Legal", "A3", "A5", "Business Card"};
		// Six entries, matching the length of sizes and sizes2; only the index equal to the saved
		// size id is marked selected.
		for (int i = 0; i < 6; i++) {
			item = new HashMap<String, Object>();
			item.put("image", sizes[i]);
			item.put("size", sizes2[i]);
			if (i == mapp.getSizeid()) {
				item.put("selected", true);
			} else {
				item.put("selected", false);
			}
			mlist.add(item);
		}

		detect_image_layout = (LinearLayout) findViewById(R.id.detect_image_layout);
		full = (ImageView) findViewById(R.id.detect_full);
		full.setOnClickListener(mListener);
		save = (ImageView) findViewById(R.id.detect_save);
		save.setOnClickListener(mListener);

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			String type = intent.getType();

			// An image sent from another app replaces whatever photo the application object held.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith("image/")) {
					// The OpenCV native library is loaded on this entry path before detection
					// runs.
					OpenCVLoader.initDebug();
					String ref = StorageUtils.getpath_root_documents(instance, mapp, preferences);
					mapp.setSavePath(ref);
					Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

					if (imageUri != null) {
						// When the content Uri resolves to a real file the path is kept; otherwise
						// the path is cleared and getCropImage copies the stream into a temporary
						// file.
						if (Utils.getRealFilePath(instance, imageUri) != null) {
							mapp.setPhotoUri(imageUri);
							mapp.setPhotopath(Utils.getRealFilePath(instance, imageUri));
						} else {
							mapp.setPhotoUri(imageUri);
							mapp.setPhotopath(null);
						}
						// Photofrom false sends getCropImage down the shared/file branch instead
						// of the photodata path branch.
						mapp.setPhotofrom(false);
						mapp.setIs_editphoto_clipping(false);
					} else {
						Toast.makeText(instance, "Image is wrong!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		// An "ExitApp" broadcast finishes this screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);

		// Runs after the views and receiver exist, because its handler messages touch
		// detect_image_layout.
		getCropImage();

	}

	/**
	 * Rounds to the nearest pixel: at density 3.0, 42dp gives 126 + 0.5, truncated to 126.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Shows a blocking progress dialog, then does all decoding, file writing and corner detection
	 * off the UI thread; results reach the screen only through handler messages.
	 */
	public void getCropImage() {
		showProgressDialog("", this.getResources().getString(R.string.processing));
		new Thread(new Runnable() {
			public void run() {

				try {
					InputStream inputStream1 = null;
					// False means an image identified by file path or Uri; true means the file at
					// getPhotodata_path, which is decoded and then overwritten in place.
					if (!mapp.isPhotofrom()) {

						if (mapp.getPhotopath() != null || mapp.getPhotoUri() != null) {
							File f = null;
							if (mapp.getPhotopath() != null) {
								f = new File(mapp.getPhotopath());
							}
							int orientationOptions1 = 0;
							// A readable file path is decoded directly and its orientation is read
							// from that path.
							if (f != null && f.exists()) {
								File f1 = new File(mapp.getPhotopath());
								FileInputStream fis1 = new FileInputStream(f1);
								nowBitmap = BitmapFactory.decodeStream(fis1);
								fis1.close();
								orientationOptions1 = CropPointDataUtils.getImageOrientation(
										mapp.getPhotopath());

							} else {
								try {
									// copy the shared image into the temporary folder
									Uri imageUriphoto = mapp.getPhotoUri();
									OutputStream output = null;
									try {
										inputStream1 = context.getContentResolver()
												.openInputStream(imageUriphoto);
										Timestamp t1 = new Timestamp(System.currentTimeMillis());
										String timestamp1 = new SimpleDateFormat("yyyyMMddHHmmss",
												Locale.US).format(t1);
										String path = StorageUtils.getpath_temporary_picture(instance, mapp,
												preferences);
										// Copy named by a second-resolution timestamp, so two
										// copies within one second share a name.
										f = new File(path + timestamp1 + ".jpg");
										output = new FileOutputStream(f);
										byte[] buffer = new byte[1024 * 1024];
										int bytesRead = 0;
										while ((bytesRead = inputStream1.read(buffer)) != -1) {
											output.write(buffer, 0, bytesRead);
										}
										output.flush();
										output.close();

									} catch (Exception e) {
										e.printStackTrace();
										if (output != null)
											try {
												output.close();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										// Rethrown so the surrounding catch reports failure with
										// message 3.
										throw e;
									} finally {
										if (inputStream1 != null)
											try {
												inputStream1.close();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
									}
									// Orientation is read from the copied file through its
									// file path.
									orientationOptions1 = CropPointDataUtils.getImageOrientation(f.getPath());
									FileInputStream fis = new FileInputStream(f);
									nowBitmap = BitmapFactory.decodeStream(fis);
									fis.close();
								} catch (Exception e) {
									e.printStackTrace();
									Message message = new Message();
									message.what = 3;
									handler.sendMessage(message);
								}
							}
							// Passes the rotation read above and the "image_qualtiy" preference,
							// defaulting to 8.
							nowBitmap = CropPointDataUtils.getnewBitmap(instance, mapp, nowBitmap,
									orientationOptions1, preferences.getInt("image_qualtiy", 8));

							Timestamp t = new Timestamp(System.currentTimeMillis());
							String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(t);

							// Any existing file of the same timestamp name is deleted, then the
							// bitmap is written as JPEG at quality 90 and its path recorded with
							// setNowpath.
							File cacheLocationImgName = new File(
									cacheLocation.getPath() + "/" + timestamp + ".jpg");

							if (cacheLocationImgName.exists()) {
								cacheLocationImgName.delete();
							}

							OutputStream outStream = new BufferedOutputStream(
									new FileOutputStream(cacheLocationImgName));
							try {
								nowBitmap.compress(CompressFormat.JPEG, 90, outStream);
								outStream.flush();
							} finally {
								outStream.close();
							}
							mapp.setNowpath(cacheLocationImgName.getPath());
							// Detection runs on the processed bitmap, so the corner data is in
							// nowBitmap's coordinates.
							srcData = CropPointDataUtils.getimageCrop_dada(instance, cacheLocation,
									nowBitmap, 0);
						} else {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
					} else {
						try {
							String path1 = mapp.getPhotodata_path();
							nowBitmap = CropPointDataUtils.getnewBitmap(instance, mapp, path1,
									preferences.getInt("image_qualtiy", 8));

							// Corner data is computed before path1 is replaced by the re-encoded
							// JPEG.
							srcData = CropPointDataUtils.getimageCrop_dada(instance, cacheLocation,
									nowBitmap, 0);

							File f1 = new File(path1);
							if (f1.exists()) {
								f1.delete();
							}

							OutputStream outStream = new BufferedOutputStream(new FileOutputStream(f1));
							try {
								nowBitmap.compress(CompressFormat.JPEG, 90, outStream);
								outStream.flush();
							} finally {
								outStream.close();
							}
							mapp.setNowpath(f1.getPath());
						} catch (Exception e) {
							e.printStackTrace();

							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);

						}

					}
				} catch (Error error) {
					// Errors such as running out of memory while decoding close the screen instead
					// of continuing.
					error.printStackTrace();
					Activity_Detect.this.finish();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Always runs after the load, even after a failure; it builds the crop view on
				// this background thread, and message 0 then attaches it or shows the error toast
				// when no view exists.
				getcrop_mCropImage();
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		}).start();
	}

	private void getcrop_mCropImage() {
		if(nowBitmap != null){
			int width = nowBitmap.getWidth();
			int height = nowBitmap.getHeight();
			// Eight values read as x,y pairs in the order left, top, right, bottom.
			int[] data = CropPointDataUtils.getCropData(width, height,
					srcData);
			Point left = new Point(data[0], data[1]);
			Point top = new Point(data[2], data[3]);
			Point right = new Point(data[4], data[5]);
			Point bottom = new Point(data[6], data[7]);
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Usable area is the screen minus a 42dp margin in width, and two 56dp bars, the
				// status bar and 42dp in height.
				float maxWidth = dm.widthPixels - dip2px(42);
				float maxHeight = dm.heightPixels - dip2px(56) - dip2px(56) - mapp.getStateBarHeight() - dip2px(42);
				if (nowBitmap.getHeight() > maxHeight || nowBitmap.getWidth() > maxWidth) {
					// Height is tried first and width only if it still overflows. Example:
					// 4000x3000 with maxWidth 954 and maxHeight 1600 gives 1600/3000 = 0.533, but
					// 4000 × 0.533 = 2133 > 954, so the scale becomes 954/4000 = 0.2385.
					scale1 = (maxHeight - 0) / (float) nowBitmap.getHeight();
					if (nowBitmap.getWidth() * scale1 > maxWidth) {
						scale1 = (maxWidth - 0) / (float) nowBitmap.getWidth();
					}
					Matrix matrix1 = new Matrix();
					matrix1.postScale(scale1, scale1);
					try  {
						// Width and height are clamped to at least 1; if scaling throws, the main
						// screen is opened and this one finished.
						bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, Math.max(1,width),
								Math.max(1,height), matrix1, true);
					}catch (Exception e){
						e.printStackTrace();
						Intent intent = new Intent();
						intent.setClass(context, Activity_Main.class);
						startActivity(intent);
						finish();
					}
					// Corners are scaled by the same factor as the bitmap and truncated, so they
					// line up with the displayed image.
					for (int i = 0; i < 8; i++) {
						data[i] = (int) (data[i] * scale1);
					}
					left = new Point(data[0], data[1]);
					top = new Point(data[2], data[3]);
					right = new Point(data[4], data[5]);
					bottom = new Point(data[6], data[7]);

					mCropImage = new CropImageView3(context, bitmap, left, top, right,
							bottom);
				} else {
					// Image fits: shown unscaled and corners used as computed.
					bitmap = nowBitmap;
					mCropImage = new CropImageView3(context, bitmap, left, top, right,
							bottom);
				}
			} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				// Same sizing as the portrait branch, without the fallback to the main screen.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float maxWidth = dm.widthPixels - dip2px(42);
				float maxHeight = dm.heightPixels - dip2px(56) - dip2px(56) - mapp.getStateBarHeight() - dip2px(42);
				if (nowBitmap.getHeight() > maxHeight || nowBitmap.getWidth() > maxWidth) {
					scale1 = (maxHeight - 0) / (float) nowBitmap.getHeight();
					if (nowBitmap.getWidth() * scale1 > maxWidth) {
						scale1 = (maxWidth - 0) / (float) nowBitmap.getWidth();
					}
					Matrix matrix1 = new Matrix();
					matrix1.postScale(scale1, scale1);
					bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, width, height,
							matrix1, true);
					for (int i = 0; i < 8; i++) {
						data[i] = (int) (data[i] * scale1);
					}
					left = new Point(data[0], data[1]);
					top = new Point(data[2], data[3]);
					right = new Point(data[4], data[5]);
					bottom = new Point(data[6], data[7]);

					mCropImage = new CropImageView3(context, bitmap, left, top, right,
							bottom);
				} else {
					bitmap = nowBitmap;
					mCropImage = new CropImageView3(context, bitmap, left, top, right,
							bottom);
				}
			}
		}else {
			// No bitmap could be produced, so the error toast is requested.
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		}

	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Activity_Detect.this.finish();
		}
	};
	OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.detect_full:
					if (mCropImage != null) {
						// Alternates between initPoint and initPoint2 on each tap and swaps the
						// button icon; isfull records which was called last.
						if (isfull) {

							full.setImageResource(R.mipmap.morecrop_full);
							mCropImage.initPoint2();
							isfull = false;
						} else {
							full.setImageResource(R.mipmap.morecrop_fit);
							mCropImage.initPoint();
							isfull = true;
						}
					}
					break;
				case R.id.detect_save:
					// Ignores rapid repeated taps so Activity_Process is not started twice.
					if (tool.isFastClick()) {
						return;
					}
					if (mCropImage != null) {
						// Corners come back in displayed pixels; dividing by scale1 maps them to
						// nowBitmap pixels. With scale 0.5, a displayed y of 400 becomes 800.
						int[] srcData = mCropImage.getPoint();
						for (int i = 0; i < srcData.length; i++) {
							srcData[i] = (int) (srcData[i] / scale1);
						}
						Intent intentSave = new Intent(context, Activity_Process.class);
						// Corners are stored on the application object before the next screen
						// starts, so they are in place when it runs.
						mapp.setNewData(srcData);
						Activity_Detect.this.startActivity(intentSave);

					}
					break;
				default:
					break;
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 0 shows the crop view or an error, 3 shows an error, 7 reruns the whole load.
			switch (msg.what) {
				case 0:
					hideProgressDialog();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Clears any earlier crop view first, so repeated message 0 never adds the
					// view twice.
					detect_image_layout.removeAllViewsInLayout();
					if (mCropImage != null) {
						detect_image_layout.addView(mCropImage, params);
					} else {
						Toast.makeText(instance, getResources().getString(R.string.dataerror),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					hideProgressDialog();
					Toast.makeText(instance, getResources().getString(R.string.dataerror),
							Toast.LENGTH_SHORT).show();

					break;
				case 7:
					getCropImage();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back simply finishes this screen.
				finish();
				return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Unregister failures are ignored.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}

		// bitmap may be the same object as nowBitmap; the isRecycled check stops a second recycle.
		if (nowBitmap != null && !nowBitmap.isRecycled()) {
			nowBitmap.recycle();
		}
		nowBitmap = null;

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		if (mCropImage != null) {
			mCropImage.clear();
		}
		mCropImage = null;
		srcData = null;

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The existing crop view is re-added without rescaling, so scale1 and the displayed size
		// stay from the first load.
		detect_image_layout.removeAllViewsInLayout();
		Message message = new Message();
		message.what = 0;
		handler.sendMessage(message);
		// Reset so the next tap on the full button calls initPoint.
		isfull = false;
	}

	@Override
	protected void onPause() {
		super.onPause();


	}

	protected int getImageOrientation1(Uri selectedImage) {
		// Reads the MediaStore orientation column for the Uri; returns 0 when the query gives no
		// cursor.
		Cursor cursor = context.getContentResolver().query(selectedImage, new String[]{
				MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
		int rotation = 0;
		if (cursor != null) {
			cursor.getCount();

		}
		if (cursor != null) {
			cursor.moveToFirst();
			rotation = cursor.getInt(0);
			cursor.close();
		}
		return rotation;
	}

	private void showProgressDialog(String mesId, String hitId) {
		if (progressDialog == null) {
			// Created once, indeterminate and not cancelable; later calls update it only while it
			// is visible.
			progressDialog = ProgressDialog.show(instance, mesId, hitId, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(mesId);
			progressDialog.setMessage(hitId);
		}

		progressDialog.show();
	}

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Dismiss is skipped while the activity is finishing; the field is cleared either way,
			// so the next show creates a new dialog.
			if (!instance.isFinishing()) {
				progressDialog.dismiss();
			}
		}
		progressDialog = null;
	}

}
