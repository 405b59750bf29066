/*
 * Runs a document-capture camera screen on top of the EZCam wrapper. onCreate picks the camera and
 * loads the saved flash and processing preferences, onResume asks for the camera permission and
 * opens the camera into the TextureView, and onCameraReady starts the preview and applies the
 * flash mode. Each shutter press ends in onPicture, which saves the image on a worker thread into
 * the temporary picture folder and reports back to the main thread through the handler. In batch
 * mode the saved paths build up in picturepath, and the done button passes them on; in retake
 * modes 1 and 2 a single shot goes straight on. The retake mode stored in MyApplication decides
 * whether the folder is cleared, where photos go and how the screen exits.
 */
package com.renreria.camera2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CaptureRequest;
import android.media.ExifInterface;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.Utils;
import com.obrevio.tools.tool;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_Camera_MoreImageEdit;
import com.renreria.tinyscanfree.Activity_Detect;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Camera preview activity built on the camera2 API through the EZCam class.
 */
public class Activity_CameraPreview2 extends BaseActivity implements EZCamCallback {


	public static final int TIME = 5 * 1000;

	private MyApplication myApplication;

	private Context context;
	private ImageView camera_cancel;// 取消按钮

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private HashMap<String, Object> hm;
	private ArrayList<HashMap<String, Object>> mlist2;
	private String name;
	private ImageView takepicture;
	private File cacheLocation;
	private ArrayList<Integer> clicktime;
	private String[] processName;
	private String[] processName_copy;
	private TextureView textureView;

	/**
	 * Static reference to the latest created instance, set in onCreate; it is also passed as the
	 * activity to StorageUtils.getpath_temporary_picture.
	 */
	public static Activity_CameraPreview2 instance;
	/**
	 * Current flash choice: 1 auto, 2 on, 3 off, 4 torch. It is read from the
	 * default_flash_state_mode preference (3 when unset) and written back by setCameraParameters.
	 */
	private int flash_state_mode;

	private PopupWindow popupWindow;
	private Activity_CameraPreview2 mActivity;
	private static int maxperm = 130000;
	private boolean isFinish = false;// 页面是否已不在前台
	/**
	 * Paths of the pictures saved in batch mode, in shot order. The last entry supplies the
	 * thumbnail, the size is the count shown in batch_number, and the list is handed to the next
	 * screen or deleted on discard. Entries are only added on the main thread.
	 */
	private ArrayList<String> picturepath;
	/**
	 * Filled in onCreate from the display metrics with the two sides crossed: width gets
	 * heightPixels and height gets widthPixels.
	 */
	public static int width;// 本地的宽高
	public static int height;

	public int mcameraheight;
	public int mcamerawidth;
	private Thread mThread;
	private ImageView light;
	private RadioButton preview_flashauto_radiobutton;
	private RadioButton preview_flashon_radiobutton;
	private RadioButton preview_flashoff_radiobutton;
	private RadioButton preview_flashtorch_radiobutton;
	private RelativeLayout preview_flashauto_relativelayout;
	private RelativeLayout preview_flashon_relativelayout;
	private RelativeLayout preview_flashoff_relativelayout;
	private RelativeLayout preview_flashtorch_relativelayout;
	private boolean hasFocus = false;

	private TextView batch_number;

	private ImageView batch_preview_imageview;// 上一张预览图片

	private ImageView batch_saveiamgeview;// 完成按钮

	private int cameraId = 0;

	/**
	 * Thumbnail of the latest picture. The previous bitmap is recycled before a new one is
	 * decoded, and onDestroy recycles the last one.
	 */
	private Bitmap previre_bitmap = null;// 预览图
	private ProgressBar preview_progreebar;

	private int oritation = 0;
	private int oldrotation = 0;
	private int natualrotation;


	private tool mtool;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview2);
		MyApplication.activityList.add(this);
		context = this;
		mActivity = this;
		instance = this;
		myApplication = MyApplication.getApplication(this);
		picturepath = new ArrayList<String>();


		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		height = metric.widthPixels;
		width = metric.heightPixels;

		// Any broadcast with action ExitApp finishes this screen; the receiver is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);

		preferences = StorageUtils.getpreferences(context);

		natualrotation = this.getWindowManager().getDefaultDisplay()
				.getRotation();

		editor = preferences.edit();

		// Temporary folder that receives every capture made on this screen.
		cacheLocation = new File(StorageUtils.getpath_temporary_picture(instance, myApplication, preferences));

		// A missing folder is created. An existing one is emptied on a background thread only in
		// retake modes 0 and 1, so modes 2 and 3 keep earlier files in place.
		if (!cacheLocation.exists()) {
			cacheLocation.mkdir();
		} else if (myApplication.getIs_editphoto_retake_or_moreprocess_retake() == 0 || myApplication.getIs_editphoto_retake_or_moreprocess_retake() == 1) {
			// 清空临时图片目录
			new Thread(new Runnable() {
				@Override
				public void run() {
					File[] file = cacheLocation.listFiles();
					if (file != null)
						for (File f : file) {
							Utils.clearFile(f);
						}
				}
			}).start();
		}

		textureView = (TextureView) findViewById(R.id.textureView);
		preview_progreebar = (ProgressBar) findViewById(R.id.preview_progreebar);
		mcamerawidth = metric.widthPixels;
		mcameraheight = metric.heightPixels;

		clicktime = new ArrayList<>();

		// Filter names. processName has eight entries, including the last-used filter;
		// processName_copy holds the same list without it, seven entries.
		processName = new String[]{context.getString(R.string.color) + "1", context.getString(R.string.photo), context.getString(R.string.bw) + "1", context.getString(R.string.grayscale),
				context.getString(R.string.lastfilter), context.getString(R.string.color) + "2", context.getString(R.string.bw) + "2", context.getString(R.string.auto)};


		processName_copy = new String[]{context.getString(R.string.color) + "1", context.getString(R.string.photo), context.getString(R.string.bw) + "1", context.getString(R.string.grayscale), context.getString(R.string.color) + "2",
				context.getString(R.string.bw) + "2", context.getString(R.string.auto)};

		// A stored processid other than 4 is used directly (2 when unset). For 4, the finer
		// process preference (3 when unset) is folded into a filter id: 0 or 25 to 29 give 1, 6
		// gives 3, values below 6 give 2, 7 to 11 give 0, 13 to 17 give 6, and anything else (12,
		// 18 to 24, 30 and up) gives 5. For example, process 14 maps to 6 and process 12 maps to
		// 5.
		int processid = preferences.getInt("processid", 2);
		if (processid != 4) {
			myApplication.setProcessstype(preferences.getInt("processid", 2));
		} else {
			int process = preferences.getInt("process", 3);
			int imageprocessid = 0;
			if ((process > 24 && process < 30) || process == 0) {
				imageprocessid = 1;
			} else if (process == 6) {
				imageprocessid = 3;
			} else if (process < 6) {
				imageprocessid = 2;
			} else if (process > 6 && process < 12) {
				imageprocessid = 0;
			} else if (process > 12 && process < 18) {
				imageprocessid = 6;
			} else {
				imageprocessid = 5;
			}
			myApplication.setProcessstype(imageprocessid);
		}

		light = (ImageView) findViewById(R.id.light);
		light.setOnClickListener(mlistener);
		camera_cancel = (ImageView) findViewById(R.id.camera_cancel);
		camera_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOnBackMethod();
			}
		});
		batch_number = (TextView) findViewById(R.id.batch_number);
		batch_preview_imageview = (ImageView) findViewById(R.id.batch_preview_imageview);
		batch_preview_imageview.setOnClickListener(mlistener);
		batch_saveiamgeview = (ImageView) findViewById(R.id.batch_saveiamgeview);
		batch_saveiamgeview.setOnClickListener(mlistener);

		// The default 3 means flash off. The branches below pick an icon only for modes 1 to 4;
		// any other stored value keeps the layout's icon.
		flash_state_mode = preferences.getInt("default_flash_state_mode", 3);

		// 设置闪光灯图片
		if (flash_state_mode == 1) {
			light.setImageResource(R.drawable.camera_flash_auto);// 闪光为自动
		} else if (flash_state_mode == 2) {
			light.setImageResource(R.drawable.camera_flash_on);// 开启
		} else if (flash_state_mode == 3) {
			light.setImageResource(R.drawable.camera_flash_off);// 关闭
		} else if (flash_state_mode == 4) {
			light.setImageResource(R.drawable.camera_flash_torch);// 闪光为常亮
		}

		takepicture = (ImageView) findViewById(R.id.takepicture);
		takepicture.setOnClickListener(mlistener);

		// The tool helper is only created on pads, and onResume and onPause only touch it on pads.
		if (myApplication.isPad()) {

			mtool = new tool(context, handler);
		}
		// Index 1 of the camera list is used, so the second camera id reported by EZCam is
		// selected. The camera is only opened later, in onResume, once permission is granted.
		cam = new EZCam(this);
		cam.setCameraCallback(this);
		List<String> cams= cam.getCamerasList();
		String selectedCam =cams.get(1);
		cam.selectCamera(selectedCam);
	}

	/**
	 * Both back and cancel land here. With no pictures taken the screen closes at once. Otherwise
	 * a dialog asks before discarding; on OK a progress dialog shows while a worker thread deletes
	 * each listed file that exists and is non-empty, then sends message 775 so the main thread
	 * hides the dialog and finishes.
	 */
	private void showOnBackMethod() {
		if (picturepath != null && picturepath.size() > 0) {
			new AlertDialog.Builder(context)
					.setTitle(getResources().getString(R.string.discard))//设置对话框标题

					.setMessage(
							getResources().getString(R.string.discardall))//设置显示的内容

					.setNegativeButton(
							getResources().getString(R.string.cancel), null)

					.setNeutralButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {//添加确定按钮

								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 确定按钮的响应事件
									Utils.showProgressDialog(mActivity, "",
											getResources().getString(
													R.string.processing));

									new Thread(new Runnable() {
										@Override
										public void run() {

											for (String s : picturepath) {
												if (s != null) {
													File f = new File(s);
													if (f.exists()
															&& f.length() > 0) {
														f.delete();
													}
												}
											}
											Message msg = new Message();
											msg.what = 775;
											handler.sendMessage(msg);
										}
									}).start();

								}

							}).create().show();
		} else {
			finish();
		}
	}

	/**
	 * The four flash radio buttons are not grouped, so this listener keeps them exclusive by hand:
	 * checking one unchecks the other three and applies its mode through setCameraParameters.
	 * Those unchecks re-enter this listener with isChecked false, which changes no mode. Every
	 * call ends by dismissing and dropping the popup.
	 */
	CompoundButton.OnCheckedChangeListener onchangecheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if (buttonView.getId() == preview_flashauto_radiobutton.getId()) {
				if (isChecked) {
					preview_flashon_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(false);
					setCameraParameters(1);

				}
			} else if (buttonView.getId() == preview_flashon_radiobutton.getId()) {
				if (isChecked) {
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(false);
					setCameraParameters(2);
				}
			} else if (buttonView.getId() == preview_flashoff_radiobutton
					.getId()) {
				if (isChecked) {
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashon_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(false);
					setCameraParameters(3);
				}
			} else if (buttonView.getId() == preview_flashtorch_radiobutton
					.getId()) {
				if (isChecked) {
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashon_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(false);
					setCameraParameters(4);
				}
			}
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			popupWindow = null;
		}
	};
	private EZCam cam;


	/**
	 * Maps the chosen mode 1 to 4 to its icon and saves it with commit, so the next launch starts
	 * in the same mode. It then stores the mode in flash_state_mode and pushes it to the camera. A
	 * value outside 1 to 4 changes nothing but still calls setCameraflash.
	 */
	private void setCameraParameters(int i) {
		if (i == 1) {
			light.setImageResource(R.drawable.camera_flash_auto);// 闪光为自动
			editor.putInt("default_flash_state_mode", 1);
			editor.commit();
			flash_state_mode = 1;
		} else if (i == 2) {
			light.setImageResource(R.drawable.camera_flash_on);// 开启
			editor.putInt("default_flash_state_mode", 2);
			editor.commit();
			flash_state_mode = 2;
		} else if (i == 3) {
			light.setImageResource(R.drawable.camera_flash_off);// 关闭
			editor.putInt("default_flash_state_mode", 3);
			editor.commit();
			flash_state_mode = 3;
		} else if (i == 4) {
			light.setImageResource(R.drawable.camera_flash_torch);// 长亮
			editor.putInt("default_flash_state_mode", 4);
			editor.commit();
			flash_state_mode = 4;
		}
		setCameraflash();
	}

	/**
	 * Translates flash_state_mode into camera2 settings, and only does so when the camera reports
	 * flash support. Auto uses AE auto-flash, on uses AE always-flash, off keeps AE on with the
	 * flash off, and torch keeps AE on with FLASH_MODE_TORCH. In camera2, FLASH_MODE only takes
	 * effect while CONTROL_AE_MODE is ON or OFF, which is why torch pairs it with plain AE on.
	 */
	private void setCameraflash() {
		if(cam!=null&&cam.getSuportFlash()) {
			if (flash_state_mode == 1) {
				if(cam!=null) {
					cam.setCaptureSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
					cam.setCaptureSetting(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
				}
			} else if (flash_state_mode == 2) {
				if(cam!=null) {
					cam.setCaptureSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
					cam.setCaptureSetting(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
				}
			} else if (flash_state_mode == 3) {
				if(cam!=null) {
					cam.setCaptureSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
					cam.setCaptureSetting(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
				}
			} else if (flash_state_mode == 4) {
				if(cam!=null) {
					cam.setCaptureSetting(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
					cam.setCaptureSetting(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
				}
			}
			if(cam!=null)
				cam.startPreview();
		}
	}



	/**
	 * Converts dp to pixels using the display density. Adding 0.5 makes the int cast round to the
	 * nearest value: at density 2.0, 15dp gives 30.5 and becomes 30; at 2.625, 128dp gives 336.5
	 * and becomes 336.
	 */
	private int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Builds a fresh flash popup and throws away any previous one. The layout is only inflated for
	 * type 1, which is the type the flash icon passes in this class. Phones get 7/10 of the screen
	 * width (756 px on a screen 1080 px wide); pads get 2/5 in portrait and 2/7 in landscape; type
	 * 2 gets the full width. The caller places it with showAtLocation.
	 */
	private void show_cameraFlashPopuwindow(int type) {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		View v = null;
		if (type == 1) {
			v = mActivity.getLayoutInflater().inflate(
					R.layout.camera_flash_popuwindow, null, false);
		}

		popupWindow = new PopupWindow(mActivity);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		if (type == 1) {
			if (myApplication.isPad()) {
				if (getResources().getConfiguration().orientation == 1) {
					popupWindow.setWidth(width * 2 / 5);
				} else {
					popupWindow.setWidth(width * 2 / 7);
				}
			} else {
				popupWindow.setWidth(width * 7 / 10);
			}
		} else if (type ==2) {
			popupWindow.setWidth(width);
		}else if (type == 3) {

			if (myApplication.isPad()) {

				if (getResources().getConfiguration().orientation == 1) {
					popupWindow.setWidth(width * 2 / 5);
				} else {
					popupWindow.setWidth(width * 2 / 7);
				}
			} else {
				popupWindow.setWidth(width * 7 / 10);
			}
		}
		// An empty BitmapDrawable background, together with outside-touchable and focusable, lets
		// a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(v);// 设置内容

		// A touch on the content dismisses the popup and clears the reference; returning false
		// leaves the event unconsumed.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				popupWindow = null;
				return false;
			}
		});
		if (type == 1) {
			preview_flashauto_relativelayout = (RelativeLayout) v
					.findViewById(R.id.preview_flashauto_relativelayout);
			preview_flashon_relativelayout = (RelativeLayout) v
					.findViewById(R.id.preview_flashon_relativelayout);
			preview_flashoff_relativelayout = (RelativeLayout) v
					.findViewById(R.id.preview_flashoff_relativelayout);
			preview_flashtorch_relativelayout = (RelativeLayout) v
					.findViewById(R.id.preview_flashtorch_relativelayout);
			preview_flashauto_radiobutton = (RadioButton) v
					.findViewById(R.id.preview_flashauto_radiobutton);
			preview_flashon_radiobutton = (RadioButton) v
					.findViewById(R.id.preview_flashon_radiobutton);
			preview_flashoff_radiobutton = (RadioButton) v
					.findViewById(R.id.preview_flashoff_radiobutton);
			preview_flashtorch_radiobutton = (RadioButton) v
					.findViewById(R.id.preview_flashtorch_radiobutton);

			preview_flashauto_relativelayout.setOnClickListener(mlistener);
			preview_flashon_relativelayout.setOnClickListener(mlistener);
			preview_flashoff_relativelayout.setOnClickListener(mlistener);
			preview_flashtorch_relativelayout.setOnClickListener(mlistener);

			// The current mode is shown before the change listeners are attached, so these
			// setChecked calls do not trigger a mode change.
			if (flash_state_mode == 1) {
				preview_flashauto_radiobutton.setChecked(true);
				preview_flashon_radiobutton.setChecked(false);
				preview_flashoff_radiobutton.setChecked(false);
				preview_flashtorch_radiobutton.setChecked(false);
			} else if (flash_state_mode == 2) {
				preview_flashauto_radiobutton.setChecked(false);
				preview_flashon_radiobutton.setChecked(true);
				preview_flashoff_radiobutton.setChecked(false);
				preview_flashtorch_radiobutton.setChecked(false);
			} else if (flash_state_mode == 3) {
				preview_flashauto_radiobutton.setChecked(false);
				preview_flashon_radiobutton.setChecked(false);
				preview_flashoff_radiobutton.setChecked(true);
				preview_flashtorch_radiobutton.setChecked(false);
			} else if (flash_state_mode == 4) {
				preview_flashauto_radiobutton.setChecked(false);
				preview_flashon_radiobutton.setChecked(false);
				preview_flashoff_radiobutton.setChecked(false);
				preview_flashtorch_radiobutton.setChecked(true);
			}

			preview_flashauto_radiobutton
					.setOnCheckedChangeListener(onchangecheckListener);
			preview_flashon_radiobutton
					.setOnCheckedChangeListener(onchangecheckListener);
			preview_flashoff_radiobutton
					.setOnCheckedChangeListener(onchangecheckListener);
			preview_flashtorch_radiobutton
					.setOnCheckedChangeListener(onchangecheckListener);
		}
		((RelativeLayout) v
				.findViewById(R.id.camera_flash_popu_relativelayout))
				.setOnKeyListener(new View.OnKeyListener() {

					// The back key on the popup root dismisses it. Any key event clears the
					// popupWindow reference, and returning false leaves the key unconsumed.
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							if (popupWindow != null && popupWindow.isShowing())
								popupWindow.dismiss();
						}
						popupWindow = null;
						return false;
					}
				});

	}

	/**
	 * One click handler serves the shutter, the flash icon, the flash rows, the thumbnail and the
	 * done button.
	 */
	View.OnClickListener mlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Done button. Rapid repeat clicks are ignored, and so is a press with nothing
				// captured. In retake mode 3 the paths are handed back through
				// setAddpages_list_str and the screen closes. Otherwise one picture goes to
				// Activity_Detect as photo path and URI, and two or more go to
				// Activity_MoreProcess1 with CLEAR_TOP. The camera is closed before leaving.
				case R.id.batch_saveiamgeview:
					if (tool.isFastClick()) {
						return;
					}
					if (  (picturepath == null || picturepath.size() <= 0)) {
						return;
					}

					if (myApplication
							.getIs_editphoto_retake_or_moreprocess_retake() == 3) {
						myApplication.setAddpages_list_str(picturepath);
						finish();
						return;
					}

					if (picturepath.size() == 1) {


						if (cam != null)
							cam.close();

						String picuripath = picturepath.get(0);
						myApplication.setPhotoUri(Uri.parse(picturepath.get(0)));
						myApplication.setPhotopath(picuripath);
						myApplication.setPhotofrom(false);
						myApplication.setIs_editphoto_clipping(false);
						Intent intent = new Intent(context,
								Activity_Detect.class);
						startActivity(intent);
					} else {


						if (cam != null)
							cam.close();

						myApplication.setPicturepath(picturepath);
						Intent it = new Intent(context,
								Activity_MoreProcess1.class);// 跳到批处理页面
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
					break;
				case R.id.takepicture:

					// The captured image arrives later, in onPicture.
					if (cam != null)
						cam.takePicture();
					break;
				case R.id.light:

					// show_cameraFlashPopuwindow has to run first, because it creates popupWindow;
					// the popup is then placed 15dp from the left and 128dp from the bottom.
					show_cameraFlashPopuwindow(1);
					popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT,
							dip2px(15),
							dip2px(128));
					break;


				// The thumbnail opens the multi-image editor with the current list; the edited
				// list comes back through getPreview_picturelist in onResume.
				case R.id.batch_preview_imageview:


					myApplication.setPicturepath(picturepath);
					Intent intent = new Intent(context,
							Activity_Camera_MoreImageEdit.class);
					startActivity(intent);

					break;

				// Each flash row dismisses the popup and checks its radio button if it is not
				// already checked. That check fires onchangecheckListener, which applies the mode.
				case R.id.preview_flashoff_relativelayout:
					if (popupWindow != null && popupWindow.isShowing())
						popupWindow.dismiss();
					popupWindow = null;

					if (!preview_flashoff_radiobutton.isChecked()) {
						preview_flashoff_radiobutton.setChecked(true);
					}
					break;
				case R.id.preview_flashon_relativelayout:
					if (popupWindow != null && popupWindow.isShowing())
						popupWindow.dismiss();
					popupWindow = null;
					if (!preview_flashon_radiobutton.isChecked()) {
						preview_flashon_radiobutton.setChecked(true);
					}
					break;
				case R.id.preview_flashauto_relativelayout:
					if (popupWindow != null && popupWindow.isShowing())
						popupWindow.dismiss();
					popupWindow = null;
					if (!preview_flashauto_radiobutton.isChecked()) {
						preview_flashauto_radiobutton.setChecked(true);
					}
					break;
				case R.id.preview_flashtorch_relativelayout:
					if (popupWindow != null && popupWindow.isShowing())
						popupWindow.dismiss();
					popupWindow = null;
					if (!preview_flashtorch_radiobutton.isChecked()) {
						preview_flashtorch_radiobutton.setChecked(true);
					}
					break;


			}
		}
	};

	/**
	 * Counter appended to batch file names, so shots taken within the same second get distinct
	 * names. It only grows after a save that succeeded.
	 */
	private int possss_index = 0;



	/**
	 * Main-thread receiver for worker results: message 6 after a batch capture, 7 after a single
	 * retake capture, and 775 after discarded files are deleted. Any exception raised while
	 * handling one is swallowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Batch capture done: hides the progress bar, shows the count and the done
					// button, rebuilds the thumbnail from the newest path and restarts the
					// preview. After a failed save the list is unchanged, so the count stays the
					// same and the thumbnail is rebuilt from the same newest path.
					case 6:
						preview_progreebar.setVisibility(View.GONE);
						mThread = null;
						batch_number.setVisibility(View.VISIBLE);
						batch_number.setText(picturepath.size() + "");
						batch_preview_imageview.setVisibility(View.VISIBLE);
						if (picturepath.size() > 0) {

							if (previre_bitmap != null
									&& !previre_bitmap.isRecycled()) {
								previre_bitmap.recycle();
								previre_bitmap = null;
							}
							// The newest picture is decoded at a requested 100 by 100 and then
							// turned by its EXIF angle, so the thumbnail is upright. For example,
							// an EXIF orientation of ROTATE_90 rotates it by 90 degrees.
							previre_bitmap = BitmapTools.getPhoto2(
									picturepath.get(picturepath.size() - 1), 100,
									100);
							//旋转图片略缩图
							int picIndex = picturepath.size() - 1;
							String mPicturePath = picturepath.get(picIndex);
							int digree = getImageOrientation(mPicturePath);

							//图片的旋转角度不为0 则旋转略缩图
							if (digree != 0) {
								//设置图片照片旋转角度
								Matrix m = new Matrix();
								m.postRotate(digree);
								previre_bitmap = Bitmap.createBitmap(previre_bitmap, 0, 0, previre_bitmap.getWidth(), previre_bitmap.getHeight(), m, true);
							}
							batch_preview_imageview
									.setImageBitmap(previre_bitmap);
						}


						batch_saveiamgeview.setVisibility(View.VISIBLE);
						takepicture.setEnabled(true);
						if(cam!=null)
							cam.startPreview();
						break;


					// Single capture saved. In retake mode 2 the screen finishes, leaving the
					// saved path in setPhotodata_path; in any other mode that reaches here it
					// opens Activity_Detect with CLEAR_TOP. Either way the camera is closed and
					// both clipping flags are reset.
					case 7:
						preview_progreebar.setVisibility(View.GONE);
						if (myApplication
								.getIs_editphoto_retake_or_moreprocess_retake() == 2) {

							if (cam != null)
								cam.close();

							takepicture.setEnabled(true);
							preview_progreebar.setVisibility(View.GONE);
							myApplication.setIs_editphoto_clipping(false);
							myApplication.setIs_editphoto_clipping_on_idcardphoto(false);
							mActivity.finish();

						} else {


							if (cam != null)
								cam.close();

							takepicture.setEnabled(true);
							preview_progreebar.setVisibility(View.GONE);
							myApplication.setIs_editphoto_clipping(false);
							myApplication.setIs_editphoto_clipping_on_idcardphoto(false);
							Intent intent = new Intent(
									context, Activity_Detect.class);

							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
						light.setEnabled(true);
						break;
					case 775:
						Utils.hideProgressDialog(mActivity);
						mActivity.finish();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
			}
		}
	};


	/**
	 * Each resume reopens the camera, since onPause closes it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isFinish = false;
		if (myApplication.isPad()) {

			mtool.enable();
		}
		// This only runs when pictures existed before the resume. If the editor left a list in
		// getPreview_picturelist, that list replaces the local paths and the shared one is set to
		// null, so it is applied only once. An empty replacement hides the batch views.
		if (picturepath != null && picturepath.size() > 0) {
			batch_preview_imageview.setVisibility(View.VISIBLE);
			batch_saveiamgeview.setVisibility(View.VISIBLE);
			batch_number.setVisibility(View.VISIBLE);
			if (myApplication
					.getPreview_picturelist() != null) {
				picturepath.clear();
				picturepath.addAll(myApplication
						.getPreview_picturelist());

				myApplication.setPreview_picturelist(null);
				batch_number.setText(picturepath.size() + "");

				if (picturepath.size() > 0) {
					if (previre_bitmap != null
							&& !previre_bitmap.isRecycled()) {
						previre_bitmap.recycle();
						previre_bitmap = null;
					}
					previre_bitmap = BitmapTools.getPhoto2(
							picturepath
									.get(picturepath.size() - 1),
							100, 100);
					//旋转图片略缩图
					int picIndex = picturepath.size() - 1;
					String mPicturePath = picturepath.get(picIndex);
					int digree = getImageOrientation(mPicturePath);

					//图片的旋转角度不为0 则旋转略缩图
					if (digree != 0) {
						//设置图片照片旋转角度
						Matrix m = new Matrix();
						m.postRotate(digree);
						previre_bitmap = Bitmap.createBitmap(previre_bitmap, 0, 0, previre_bitmap.getWidth(), previre_bitmap.getHeight(), m, true);
					}
					batch_preview_imageview
							.setImageBitmap(previre_bitmap);
				} else {
					batch_preview_imageview
							.setVisibility(View.GONE);
					batch_saveiamgeview
							.setVisibility(View.GONE);
					batch_number.setVisibility(View.GONE);
				}
			}
		}
		// The camera is only opened once the CAMERA permission is granted. A denial is just
		// logged, and when a rationale would be shown the request simply continues.
		Dexter.withActivity(this)
				.withPermission(Manifest.permission.CAMERA)
				.withListener(new PermissionListener() {
					@Override
					public void onPermissionGranted(PermissionGrantedResponse response) {
						if (cam != null)
							cam.open(1, textureView);
					}

					@Override
					public void onPermissionDenied(PermissionDeniedResponse response) {
						Log.e("TAG","permission denied");
					}

					@Override
					public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
						token.continuePermissionRequest();
					}
				}).check();

	}

	/**
	 * Reads a file's EXIF orientation and returns the angle 90, 180 or 270. Normal, flipped or
	 * transposed orientations, a missing tag and an unreadable file all give 0.
	 */
	public int getImageOrientation(String imagePath){
		int digree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
			exif = null;
		}
		if(exif != null){
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(ori){
				case ExifInterface.ORIENTATION_ROTATE_90:
					digree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					digree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					digree = 270;
					break;
			}
		}
		return digree;
	}

	/**
	 * Legacy Camera API path. Camera.open() returns the first back-facing camera, or null when
	 * there is none; on null the last camera index is tried and recorded as front. Any exception
	 * sets result code 1, finishes the screen and returns null.
	 */
	public Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
			if (c == null) {
				c = Camera.open(Camera.getNumberOfCameras() - 1);
				if (c != null) {

					cameraId = (Camera.getNumberOfCameras() - 1);
					myApplication.setFront(true);
				}

			}

		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			e.printStackTrace();
			setResult(1, new Intent(context, Activity_Main.class));
			finish();
		}
		return c; // returns null if camera is unavailable
	}


	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};


	/**
	 * The back key is consumed here, so captured pictures are confirmed before they are discarded.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showOnBackMethod();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * isFinish marks the screen as out of the foreground. Closing the camera here releases it for
	 * other apps, and onResume opens it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isFinish = true;
		if (myApplication.isPad()) {

			mtool.disable();
		}
		if (cam != null)
			cam.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);

		mtool = null;
		if (previre_bitmap != null
				&& !previre_bitmap.isRecycled()) {
			previre_bitmap.recycle();
			previre_bitmap = null;
		}


		if (cam != null)
			cam.close();
	}


	/**
	 * Runs once EZCam reports the camera ready. It asks for high-quality aberration correction and
	 * starts the preview. The flash icon is shown, and the saved mode applied, only when flash is
	 * supported; otherwise the icon is hidden but still takes up its space.
	 */
	@Override
	public void onCameraReady() {
		cam.setCaptureSetting(CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE_HIGH_QUALITY);

		cam.startPreview();

		if (cam.getSuportFlash()) {
			light.setVisibility(View.VISIBLE);
			setCameraflash();
		}else{
			light.setVisibility(View.INVISIBLE);
		}
	}



	/**
	 * Each capture stops the preview and shows the progress bar while a worker thread writes the
	 * JPEG. Retake modes 1 and 2 save one file named by a yyyyMMddHHmmss timestamp and report with
	 * message 7. Every other mode appends possss_index to that name, for example NAME0.jpg and
	 * then NAME1.jpg, and reports with message 6.
	 */
	@Override
	public void onPicture(Image image) {
		cam.stopPreview();

		myApplication.setPhotofrom(true);
		preview_progreebar.setVisibility(View.VISIBLE);


		if (myApplication.getIs_editphoto_retake_or_moreprocess_retake() == 2||myApplication
				.getIs_editphoto_retake_or_moreprocess_retake()==1) {
			new Thread(
					new Runnable() {
						public void run() {
							try {
								Timestamp ts = new Timestamp(System.currentTimeMillis());
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmmss", Locale.US);
								name = sdf.format(ts);

								File savefile = new File(cacheLocation.getPath() + "/"
										+ name + ".jpg");
								EZCam.saveImage(image, savefile);

								// The saved path is stored in MyApplication.
								myApplication.setPhotodata_path(savefile.getPath());


							} catch (Exception e) {
								e.printStackTrace();
								// A failed save stays on this screen with the preview restarted.
								handler.post(new Runnable() {
									@Override
									public void run() {
										preview_progreebar.setVisibility(View.GONE);
										if (cam != null)
											cam.startPreview();
									}
								});
								return;
							}

							// Message 7 is sent only when the picture was saved.
							Message msg = new Message();
							msg.what = 7;
							handler.sendMessage(msg);
						}
					}).start();
		} else {

			// Kept in mThread until message 6 clears it.
			mThread = new Thread(new Runnable() {
				public void run() {
					try {
						Timestamp ts = new Timestamp(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss", Locale.US);
						name = sdf.format(ts);

						File savefile = new File(cacheLocation.getPath() + "/"
								+ name + possss_index + ".jpg");
						EZCam.saveImage(image, savefile);
						possss_index++;
						// The path is added on the main thread; message 6 then refreshes the
						// count and the thumbnail on the main thread.
						final String savedPath = savefile.getPath();
						handler.post(new Runnable() {
							@Override
							public void run() {
								picturepath.add(savedPath);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Also sent after a failed save, so the progress bar is cleared and the
					// preview restarts.
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
				}
			});
			mThread.start();


		}
	}

	/**
	 * Camera errors and disconnects get no handling on this screen.
	 */
	@Override
	public void onError(String message) {

	}

	@Override
	public void onCameraDisconnected() {

	}
}
