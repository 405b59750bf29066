/*
 * Opens the device camera, shows its live preview in a custom ViewGroup, and saves each shot as a
 * JPEG in a temporary picture folder, either one shot for the retake flows or several in a row for
 * multi-page capture. A single main-thread Handler drives the work. onResume opens the camera and
 * queues message 4, which builds the preview and focus overlay. jpegCallback writes the image on a
 * worker thread, then sends message 7 (single shot) or 6 (multi-page) back to the Handler. The
 * retake mode read from the shared application object picks the branch at capture time and again
 * when the done button hands the collected paths to the next screen. The flash choice lives in
 * flash_state_mode, is saved in preferences, and is applied to the camera again before every
 * capture.
 */
package com.renreria.tinyscanfree;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.RecyclingBitmapDrawable;
import com.obrevio.tools.Utils;
import com.obrevio.tools.tool;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.renreria.views.FocusView;
import com.studio.topscanner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Activity_PadCamera extends BaseActivity {
	private MyApplication myApplication;
	/**
	 * Camera index passed to Camera.getCameraInfo when computing display orientation; it changes
	 * from 0 only when getCameraInstance falls back to the last camera.
	 */
	private int cameraId = 0;
	private Camera mCamera;
	private Preview mPreview;
	private byte[] photodate;
	private static int maxperm = 130000;
	private FocusView focusview;
	private Bitmap nowBitmap;
	/**
	 * Set in onCreate from the screen height. Preview uses it as its measured height, so the
	 * preview fills the screen's short side in landscape.
	 */
	public int mcamerawidth;
	/**
	 * Screen width minus 100 px, used only to size strip thumbnails. For example, 1180 gives 107 x
	 * 80 px.
	 */
	public int mcameraheight;
	/**
	 * Holds 0 to 3 quarter turns of the UI relative to natualrotation, computed in handler case 0
	 * and used by jpegCallback to correct the saved orientation.
	 */
	private int oritation = 0;// 当拍照片后ui顺时针从一个方向旋转到另一个方向所需旋转的度数
	/**
	 * The previous oritation, kept so case 0 can turn the icons the short way round.
	 */
	private int oldrotation = 0;
	private Activity ac;
	private tool mtool;
	private FrameLayout fl;
	private PopupWindow popupWindow;
	private String[] processName;
	private String[] processName_copy;
	private ArrayList<HashMap<String, Object>> mlist2;
	private HashMap<String, Object> hm;
	public static Activity_PadCamera instance;
	/**
	 * Paths of saved multi-page shots, in capture order. The save thread adds to it through
	 * handler.post, so it only grows on the main thread. Its size decides whether back asks before
	 * discarding and where the done button goes.
	 */
	private ArrayList<String> listPath = new ArrayList<String>();
	private ImageView oldimg;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ImageView camera_cancel;
	private HorizontalScrollView scrollView;
	private ProgressBar preview_progreebar;
	private Context context;
	private int curryitem = 0;
	private ImageView light, batch_saveiamgeview;
	private RelativeLayout r1;
	private RelativeLayout preview_flashauto_relativelayout,preview_flashon_relativelayout,
	    preview_flashoff_relativelayout, preview_flashtorch_relativelayout;
	private RadioButton preview_flashauto_radiobutton, preview_flashon_radiobutton,
	    preview_flashoff_radiobutton, preview_flashtorch_radiobutton;
	/**
	 * Defaults to 3 from preferences. Every flash block maps 1 to 4 onto the camera modes "auto",
	 * "on", "off" and "torch", and leaves the flash alone when the camera does not list the mode.
	 */
	private int flash_state_mode;// 闪光灯 1:自动 2：开 3：关 4：手电筒
	private int selectitem = 0;
	private LinearLayout picturelay;
	private boolean isFinish = false;
	/**
	 * Multi-page save thread; cases 5, 6 and 101 set it back to null once its result is handled.
	 */
	private Thread mThread;
	private boolean cantake = true;
	public static final int TIME = 5000;
	private int clicknum = 0;
	/**
	 * One entry per pending tap-to-focus timeout. Each ACTION_UP in Preview adds one and each
	 * message 3 removes one, so the list is empty only after the last tap's timeout has fired.
	 */
	private ArrayList<Integer> clicktime;
	/**
	 * Display rotation captured in onCreate; case 0 measures later rotations against it.
	 */
	private int natualrotation;
	private TextView batch_number;
	private ImageView viewsee, batch_preview_imageview;// 多页处的右上角最后一张缩略图
	/**
	 * When false and no tap timeout is pending, takePicture runs an autofocus before shooting.
	 */
	private boolean hasFocus = false;// 聚焦是否成功
	/**
	 * Batch thumbnail bitmap; recycled before being replaced in case 6 and again in onDestroy.
	 */
	private Bitmap previre_bitmap = null;
	private ImageView takepicture;// 拍照
	private File cacheLocation;// 拍照后照片缓存路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which the platform
		// enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_preview);
		context = this;
		instance = this;
		ac = this;
		myApplication = MyApplication.getApplication(Activity_PadCamera.this);
		myApplication.setIndex_page_count();
		DisplayMetrics dm = new DisplayMetrics();
		Activity_PadCamera.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		// An "ExitApp" broadcast finishes this screen; the receiver is unregistered in onDestroy.
		intentFilter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, intentFilter);

		preferences = StorageUtils.getpreferences(context);
		natualrotation = getWindowManager().getDefaultDisplay().getRotation();// 自然方向旋转角度

		editor = preferences.edit();
		// The folder is created if it is missing. If it already exists and the retake mode is 0 or
		// 1, its files are cleared on a background thread so startup does not wait on disk work.
		cacheLocation = new File(StorageUtils.getpath_temporary_picture(instance,
		    myApplication, preferences));
		if (!cacheLocation.exists()) {
			// mkdir creates only the last path segment, so the parent folder must already exist.
			cacheLocation.mkdir();
		} else {
			if (myApplication.getIs_editphoto_retake_or_moreprocess_retake() == 0
			    || myApplication.getIs_editphoto_retake_or_moreprocess_retake() == 1) {
				new Thread(new Runnable() {
					public void run() {
						File[] files = cacheLocation.listFiles();
						if (files != null) {
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								Utils.clearFile(file);
							}
						}
					}
				}).start();
			}
		}

		fl = (FrameLayout) findViewById(R.id.previewlayout);
		processName = new String[] {
		    context.getString(R.string.color) + "1",
		    context.getString(R.string.photo),
		    context.getString(R.string.bw) + "1",
		    context.getString(R.string.grayscale),
		    context.getString(R.string.lastfilter),
		    context.getString(R.string.color) + "2",
		    context.getString(R.string.bw) + "2",
		    context.getString(R.string.auto),
		};
		processName_copy = new String[] {
		    context.getString(R.string.color) + "1",
		    context.getString(R.string.photo),
		    context.getString(R.string.bw) + "1",
		    context.getString(R.string.grayscale),
		    context.getString(R.string.color) + "2",
		    context.getString(R.string.bw) + "2",
		    context.getString(R.string.auto),
		};
		// A processid other than 4 becomes the process type directly. For 4, the type is derived
		// from "process": 0 or 25..29 gives 1, 6 gives 3, any other value below 6 gives 2, 7..11
		// gives 0, 13..17 gives 6, and everything else (12, 18..24, 30 and above) gives 5. Because
		// && binds tighter than ||, 0 matches the first branch. The default 3 yields 2, and 14
		// yields 6.
		if (preferences.getInt("processid", 2) != 4) {
			myApplication.setProcessstype(preferences.getInt("processid", 2));
		} else {
			int temp = preferences.getInt("process", 3);
			if (temp > 24 && temp < 30 || temp == 0) {
				temp = 1;
			} else if (temp == 6) {
				temp = 3;
			} else if (temp < 6) {
				temp = 2;
			} else if (temp > 6 && temp < 12) {
				temp = 0;
			} else if (temp > 12 && temp < 18) {
				temp = 6;
			} else {
				temp = 5;
			}
			myApplication.setProcessstype(temp);
		}

		picturelay = (LinearLayout) findViewById(R.id.cameraview);
		viewsee = (ImageView) findViewById(R.id.viewsee);
		camera_cancel = (ImageView) findViewById(R.id.camera_cancel);
		camera_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cancel icon behaves exactly like the back key.
				showOnBackMethod();
			}
		});
		// For example, a 1280 x 800 landscape screen gives a preview height of 800 and a thumbnail
		// base of 1180.
		mcamerawidth = dm.heightPixels;
		mcameraheight = dm.widthPixels - 100;
		scrollView = (HorizontalScrollView) findViewById(R.id.padcamerascro);
		preview_progreebar = (ProgressBar) findViewById(R.id.preview_progreebar);
		clicktime = new ArrayList<Integer>();
		light = (ImageView) findViewById(R.id.light);
		light.setOnClickListener(mlistener);
		//多页处的张数
		batch_number = (TextView) findViewById(R.id.batch_number);
		//多页处的最后一张缩略图
		batch_preview_imageview = (ImageView) findViewById(R.id.batch_preview_imageview);
		batch_saveiamgeview = (ImageView) findViewById(R.id.batch_saveiamgeview);
		batch_saveiamgeview.setOnClickListener(mlistener);
		r1 = (RelativeLayout) findViewById(R.id.preview_layout);
		// The icon shown reflects the saved mode; values outside 1..4 leave the layout's own
		// image.
		flash_state_mode = preferences.getInt("default_flash_state_mode", 3);
		if (flash_state_mode == 1) {
			// 设置成自动
			light.setImageResource(R.drawable.camera_flash_auto);
		} else if (flash_state_mode == 2) {
			// 设置成开
			light.setImageResource(R.drawable.camera_flash_on);
		} else if (flash_state_mode == 3) {
			// 设置成关
			light.setImageResource(R.drawable.camera_flash_off);
		} else if (flash_state_mode == 4) {
			// 设置成手电筒
			light.setImageResource(R.drawable.camera_flash_torch);
		}
		takepicture = (ImageView) findViewById(R.id.takepicture);
		// Capture stays disabled until message 4 has built the preview.
		takepicture.setEnabled(false);
		takepicture.setOnClickListener(mlistener);
		if (myApplication.isPad()) {
			// Only pads get an orientation watcher. On phones mtool stays null, and onResume and
			// onPause touch it only when isPad is true.
			mtool = new tool(this, handler);// 用于检测方向变化
		}
		// The loop stops at the first camera-flash feature and shows the icon. Features checked
		// before it hide the icon, but the match overrides that. With no match the icon ends
		// hidden; with an empty feature list its visibility is unchanged.
		FeatureInfo[] featureInfos = getPackageManager().getSystemAvailableFeatures();
		for (FeatureInfo featureInfo : featureInfos) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(featureInfo.name)) {// 含有闪光灯
				light.setVisibility(View.VISIBLE);
				break;
			} else {// 不含有闪光灯
				light.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, final Intent intent) {
			// Any matching broadcast closes the screen; the intent's contents are not read.
			finish();
		}
	};
	/**
	 * With no saved shots, the screen finishes at once. Otherwise a dialog asks first. On OK, a
	 * progress dialog is shown, every listed file that exists and is non-empty is deleted on a
	 * background thread, and message 775 then hides the progress and finishes on the main thread.
	 */
	private void showOnBackMethod() {
		if (listPath != null && listPath.size() > 0) {
			new AlertDialog.Builder(context)
			    .setTitle(getResources().getString(R.string.discard))
			    .setMessage(getResources().getString(R.string.discardall))
			    .setNegativeButton(getResources().getString(R.string.cancel), null)
			    .setNeutralButton(getResources().getString(R.string.ok),
			        new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProgressDialog(ac, "",
					    getResources().getString(R.string.processing));
					new Thread(new Runnable() {

						@Override
						public void run() {

							for (String pathtemp : listPath) {
								// 清理缓存图片
								if (pathtemp != null) {
									File file = new File(pathtemp);
									if (file.exists() && file.length() > 0) {
										file.delete();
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
	 * 控件的点击效果
	 */
	View.OnClickListener mlistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.takepicture :// 拍照
					try {
						// If starting the capture throws, the button is re-enabled so the user can
						// try again.
						takePicture();
					} catch (Exception e) {
						e.printStackTrace();
						takepicture.setEnabled(true);
					}
					break;
				case R.id.light :// 闪光灯的控制
					// Builds the flash popup, then anchors it top-right on pads (30 dp, 64 dp) or
					// bottom-left on phones (15 dp, 128 dp).
					show_cameraFlashPopuwindow(1);
					if(myApplication.isPad()) {
						popupWindow.showAtLocation(arg0, Gravity.TOP | Gravity.RIGHT,
						    dip2px(30), dip2px(64));
					}else{
						popupWindow.showAtLocation(arg0, Gravity.BOTTOM | Gravity.LEFT,
						    dip2px(15), dip2px(128));
					}
					break;
				case R.id.batch_saveiamgeview :// 完成拍照，进入处理界面
					// Fast repeated taps on done are ignored.
					if (tool.isFastClick()) {
						return;
					}
					// With no saved shots, done does nothing. In retake mode 3 the paths are
					// handed to the application object and the screen closes. One shot goes to
					// Activity_Detect with its path given as both URI and file path. Two or more
					// go to Activity_MoreProcess1 with CLEAR_TOP.
					if (listPath != null && listPath.size() > 0) {
						if(myApplication.getIs_editphoto_retake_or_moreprocess_retake()==3){//更多页
							myApplication.setAddpages_list_str(listPath);
							finish();
							
						}else{
							if (listPath.size() == 1) {
								String paths=listPath.get(0);
								myApplication.setPhotoUri(Uri.parse(listPath.get(0)));
								myApplication.setPhotopath(paths);
								myApplication.setPhotofrom(false);
								myApplication.setIs_editphoto_clipping(false);
								Intent intent = new Intent(context, Activity_Detect.class);
								startActivity(intent);
							} else {
								myApplication.setPicturepath(listPath);
								Intent intent = new Intent(context, Activity_MoreProcess1.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
						
					}
					break;
				case R.id.preview_flashauto_relativelayout :
					// Each flash row closes the popup and then checks its radio button.
					// onchangecheckListener applies the mode; a row that is already checked
					// returns without changing anything.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					popupWindow = null;
					if (preview_flashauto_radiobutton.isChecked() == true) {
						// 已是自动
						return;
					}
					preview_flashauto_radiobutton.setChecked(true);
					break;
				case R.id.preview_flashon_relativelayout :
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					popupWindow = null;
					if (preview_flashon_radiobutton.isChecked() == true) {
						// 已是开
						return;
					}
					preview_flashon_radiobutton.setChecked(true);
					break;
				case R.id.preview_flashoff_relativelayout :
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					popupWindow = null;
					if (preview_flashoff_radiobutton.isChecked() == true) {
						// 已是关
						return;
					}
					preview_flashoff_radiobutton.setChecked(true);
					break;
				case R.id.preview_flashtorch_relativelayout :
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					popupWindow = null;
					if (preview_flashtorch_radiobutton.isChecked() == true) {
						// 已是手电筒
						return;
					}
					preview_flashtorch_radiobutton.setChecked(true);
					break;
				default :
					break;
			}

		}
	};

	/**
	 * Updates the icon, saves the mode with a synchronous commit, stores it in flash_state_mode,
	 * then pushes it to the camera. For a value outside 1..4, only the last step runs, using the
	 * old mode.
	 */
	private void setCameraParameters(int camera_state_mode) {
		if (camera_state_mode == 1) {
			// 设置成自动
			light.setImageResource(R.drawable.camera_flash_auto);
			editor.putInt("default_flash_state_mode", 1);
			editor.commit();
			flash_state_mode = 1;
		} else if (camera_state_mode == 2) {
			// 设置成开
			light.setImageResource(R.drawable.camera_flash_on);
			editor.putInt("default_flash_state_mode", 2);
			editor.commit();
			flash_state_mode = 2;
		} else if (camera_state_mode == 3) {
			// 设置成关
			light.setImageResource(R.drawable.camera_flash_off);
			editor.putInt("default_flash_state_mode", 3);
			editor.commit();
			flash_state_mode = 3;
		} else if (camera_state_mode == 4) {
			// 设置成手电筒
			light.setImageResource(R.drawable.camera_flash_torch);
			editor.putInt("default_flash_state_mode", 4);
			editor.commit();
			flash_state_mode = 4;
		}
		setCameraflash();
	}

	/**
	 * Does nothing without an open camera. If the chosen mode is unsupported, the parameters are
	 * written back unchanged.
	 */
	private void setCameraflash() {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> list_flash = parameters.getSupportedFlashModes();
			if (list_flash != null) {
				if (flash_state_mode == 1) {
					// 设置成自动
					if (list_flash.contains("auto") == true) {
						parameters.setFlashMode("auto");
					}
				} else if (flash_state_mode == 2) {
					// 设置成开
					if (list_flash.contains("on") == true) {
						parameters.setFlashMode("on");
					}
				} else if (flash_state_mode == 3) {
					// 设置成关
					if (list_flash.contains("off") == true) {// 关
						parameters.setFlashMode("off");
					}
				} else if (flash_state_mode == 4) {
					// 设置成手电筒
					if (list_flash.contains("torch") == true) {
						parameters.setFlashMode("torch");
					}
				}
			}
			mCamera.setParameters(parameters);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception thrown by a case, including the super call, is caught and dropped, so
			// a failing case only skips its remaining steps.
			try {
				switch (msg.what) {
					case 0 : {// 旋转控制图标的方向
						oldrotation = oritation;
						// t is the current rotation minus the natural one, from -3 to 3. Negative
						// values are turned into quarter turns by adding 4: -1 becomes 3, -2
						// becomes 2, -3 becomes 1. For example, natural 1 and current 0 gives 3.
						int t = mtool.getRotation() - natualrotation;
						if (t == -1) {
							oritation = 3;
						} else if (t == -2) {
							oritation = 2;
						} else if (t == -3) {
							oritation = 1;
						} else
							oritation = t;
						/** 取得相对于自然方向的旋转角度 */
						float objectival = 0;
						// The target angle is the current angle minus (old - new) x 90. The 3-to-0
						// and 0-to-3 wraps use +90 and -90 so the icon turns one quarter instead
						// of three. Old 1 to new 2 adds 90; old 3 to new 0 adds 90 rather than
						// subtracting 270.
						if (oritation == 0) {
							if (oldrotation == 3) {
								objectival = takepicture.getRotation() + 90;
							} else {
								objectival = takepicture.getRotation() - (oldrotation - oritation) * 90;
							}

						} else if (oritation == 1) {
							objectival = takepicture.getRotation() - (oldrotation - oritation) * 90;

						} else if (oritation == 2) {
							objectival = takepicture.getRotation() - (oldrotation - oritation) * 90;

						} else if (oritation == 3) {
							if (oldrotation == 0) {
								objectival = takepicture.getRotation() - 90;
							} else {
								objectival = takepicture.getRotation() - (oldrotation - oritation) * 90;
							}
						}
						ObjectAnimator va1 = ObjectAnimator.ofFloat(takepicture, "rotation",
						    takepicture.getRotation(), objectival);
						// The flash icon starts from the capture button's angle, so both icons end
						// at the same rotation.
						ObjectAnimator va2 = ObjectAnimator.ofFloat(light, "rotation",
						    takepicture.getRotation(), objectival);
						if (va1 != null && va2 != null) {
							AnimatorSet animatorSet = new AnimatorSet();

							animatorSet.play(va1).with(va2);
							animatorSet.start();
						}
						break;
					}
					case 2 :
						// Sent 4000 ms after a focus-before-capture starts. It hides the focus
						// ring and returns to continuous-picture focus if the camera offers it.
						if (focusview != null) {
							focusview.setVisibility(View.INVISIBLE);
						}
						if (mCamera != null) {
							Camera.Parameters parameters = mCamera.getParameters();
							if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
							}
							mCamera.setParameters(parameters);
						}
						break;
					case 3 :
						// Tap-focus timeout, sent TIME ms after each tap. Each message removes one
						// entry. Only the last one re-enables capture, hides the ring, restores
						// continuous focus and clears hasFocus.
						if (clicktime == null) {
							break;
						}
						clicktime.remove(0);
						if (clicktime.isEmpty()) {
							takepicture.setEnabled(true);
							if (focusview != null) {
								focusview.setVisibility(View.INVISIBLE);
							}
							if (mCamera != null) {
								Camera.Parameters parameters = mCamera.getParameters();
								if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
									parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
								}
								mCamera.setParameters(parameters);

							}
							hasFocus = false;
						}
						break;
					case 4 :// 拍照预览（如果底层资源还没释放会导致初始化相机失败）
						if (mCamera != null) {
							// If onPause ran before this queued message arrived, the camera is
							// released instead of being wired to a new preview.
							if (isFinish) {
								mCamera.stopPreview();
								mCamera.setPreviewCallback(null);
								mCamera.release();
								mCamera = null;
								break;
							}
							// The Preview and the focus overlay are stacked in fl; onResume
							// removes them again before the next build.
							mPreview = new Preview(context, mCamera, mcamerawidth);
							fl.addView(mPreview);
							focusview = new FocusView(context);
							fl.addView(focusview);
							focusview.setVisibility(View.INVISIBLE);
							Camera.Parameters parameters = mCamera.getParameters();
							// The tap-to-focus listener is attached only when the camera supports
							// "auto" focus.
							if (parameters.getSupportedFocusModes().contains("auto")) {
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
								mCamera.setParameters(parameters);
								mPreview.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// A tap reapplies auto focus and the current flash mode,
										// then focuses. The result is stored in hasFocus, so a
										// later capture can skip its own focus step.
										try {
											Camera.Parameters parameters = mCamera.getParameters();
											if (parameters.getSupportedFocusModes().contains("auto")) {
												parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
											}
											List<String> list_flash = parameters.getSupportedFlashModes();
											if (list_flash != null) {
												if (flash_state_mode == 1) {
													// 设置成自动
													if (list_flash.contains("auto") == true) {
														parameters.setFlashMode("auto");
													}
												} else if (flash_state_mode == 2) {
													// 设置成开
													if (list_flash.contains("on") == true) {
														parameters.setFlashMode("on");
													}
												} else if (flash_state_mode == 3) {
													// 设置成关
													if (list_flash.contains("off") == true) {
														parameters.setFlashMode("off");
													}
												} else if (flash_state_mode == 4) {
													// 设置成手电筒
													if (list_flash.contains("torch") == true) {
														parameters.setFlashMode("torch");
													}
												}
											}
											mCamera.setParameters(parameters);
											mCamera.autoFocus(new Camera.AutoFocusCallback() {
												@Override
												public void onAutoFocus(boolean success, Camera camera) {
													hasFocus = success;
													focusview.setFocus(true, success);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
							// This local variable hides the field: it is the app's external cache
							// folder, not the picture folder. When it is null, deletion is
							// skipped.
							File cacheLocation = getExternalCacheDir();
							File[] files = cacheLocation != null ? cacheLocation.listFiles() : null;
							for (int i = 0; files != null && i < files.length; i++) {
								File file = files[i];
								file.delete();
							}
							// Enabling capture only here means the button stays disabled if no
							// camera could be opened.
							takepicture.setEnabled(true);
						}
						break;
					case 5 :// 取得照片之后离开预览界面去裁切界面
						// Clears the worker reference, resets the clipping flag and opens
						// Activity_Detect with CLEAR_TOP.
						preview_progreebar.setVisibility(View.GONE);
						mThread = null;
						myApplication.setIs_editphoto_clipping(false);
						Intent intent = new Intent(context, Activity_Detect.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case 6 :// 多 页
						// Sent 800 ms after a multi-page save. The path was posted to the queue
						// before this delayed message, so listPath already holds it when the save
						// succeeded. A failed save still reaches here, which restarts the preview
						// without changing the count.
						preview_progreebar.setVisibility(View.GONE);
						mThread = null;
						batch_number.setVisibility(View.VISIBLE);
						batch_number.setText(listPath.size() + "");
						batch_preview_imageview.setVisibility(View.VISIBLE);
						if (listPath.size() > 0) {
							if(previre_bitmap!=null&&!previre_bitmap.isRecycled()){
								previre_bitmap.recycle();
							}
							previre_bitmap = null;
							// The thumbnail is decoded at 100 x 100 from the newest path; the
							// previous bitmap is recycled first.
							previre_bitmap = BitmapTools.getPhoto(listPath.get(listPath.size() - 1), 100, 100);
							batch_preview_imageview.setImageBitmap(previre_bitmap);
						}
						batch_saveiamgeview.setVisibility(View.VISIBLE);
						// The preview was stopped in jpegCallback and restarts here for the next
						// page.
						mCamera.startPreview();
						takepicture.setEnabled(true);
						break;
					case 101 :// 在多页下取得照片之后存放到底部图片按钮上
						preview_progreebar.setVisibility(View.GONE);
							mThread = null;
							// Uses listPath entry curryitem - 1. It takes the memory-cache
							// drawable if there is one; otherwise it decodes a 600 x 800 version
							// of an existing file and caches it. It then shows that image in the
							// top-right view and adds a highlighted thumbnail to the strip.
							BitmapDrawable tempdrawable = myApplication
							    .getBitmapFromMemCache(listPath.get(curryitem - 1));
							if (tempdrawable == null) {// 缓存中没有
								if (new File(listPath.get(curryitem - 1)).exists() == true) {
									Bitmap newbitmap = BitmapTools.getPhoto2(listPath.get(curryitem - 1), 600, 800);// 得到缩小的bitmap
									if (Utils.hasHoneycomb()) {
										tempdrawable = new BitmapDrawable(Activity_PadCamera.this.context.getResources(),
										    newbitmap);
									} else {
										tempdrawable = new RecyclingBitmapDrawable(
										    Activity_PadCamera.this.context.getResources(), newbitmap);
									}
									// 加入到缓存中
									myApplication.addBitmapToMemoryCache(listPath.get(curryitem - 1), tempdrawable);
								}
							}
							viewsee.setVisibility(View.VISIBLE);// 右上角隐藏的按钮现出来
							viewsee.setImageDrawable(tempdrawable);// 右上角位置显示最新的照片

							View rl = LayoutInflater.from(Activity_PadCamera.this)
							    .inflate(R.layout.pictureitem, null);
							ImageView bt = (ImageView) rl.findViewById(R.id.mycamera_item_image);
							bt.setTag(curryitem - 1);
							selectitem = curryitem - 1;
							try {
								bt.setImageBitmap(getImageBitmap(listPath.get(curryitem - 1)));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							oldimg = bt;
							bt.setBackgroundResource(R.drawable.bgred);
							bt.setOnClickListener(new View.OnClickListener() {
								@SuppressWarnings("deprecation")
								public void onClick(View v) {
									// Thumbnail taps act only while cantake is false. They move
									// the red highlight and show the tapped photo, using the same
									// cache-or-decode steps.
									if(!cantake){
										if (oldimg.getTag() != v.getTag()) {
											v.setBackgroundResource(R.drawable.bgred);
											oldimg.setBackgroundResource(R.drawable.bg);
											selectitem = (Integer) v.getTag();
											oldimg = (ImageView) v;
											BitmapDrawable tempdrawable = myApplication
											    .getBitmapFromMemCache(listPath.get((Integer) v.getTag()));
											if (tempdrawable == null) {
												if (new File(listPath.get((Integer) v.getTag())).exists() == true) {
													Bitmap newbitmap = BitmapTools.getPhoto2(
													    listPath.get((Integer) v.getTag()), 600, 800);
													if (Utils.hasHoneycomb()) {
														tempdrawable = new BitmapDrawable(
														    Activity_PadCamera.this.context.getResources(), newbitmap);
													} else {
														tempdrawable = new RecyclingBitmapDrawable(
														    Activity_PadCamera.this.context.getResources(), newbitmap);
													}
													myApplication.addBitmapToMemoryCache(
													    listPath.get((Integer) v.getTag()), tempdrawable);
												}
											}
											viewsee.setImageDrawable(tempdrawable);
										}
									}
								}
							});
							// Thumbnails are mcameraheight/11 wide and 3/44 of it high. For
							// example, 1180 gives 107 x 80 px, each with a 10 px left margin.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mcameraheight / 11, mcameraheight
							    * 3 / 44);
							params.setMargins(10, 0, 0, 0);// 相对于左、上、右、下的边距
							picturelay.addView(bt, params);
							// The scroll is posted so it runs after the new thumbnail has been
							// laid out, reaching the true right edge.
							handler.post(new Runnable() {
								@Override
								public void run() {
									scrollView.fullScroll(View.FOCUS_RIGHT);
								}
							});
						break;
					case 7 :// 预览界面重拍
						preview_progreebar.setVisibility(View.GONE);
						// Retake flow after a single shot. Mode 2 closes back to the caller; any
						// other mode opens Activity_Detect. Both reset the clipping flags and
						// re-enable capture.
						if (myApplication.getIs_editphoto_retake_or_moreprocess_retake() == 2) {// 重拍按钮
							takepicture.setEnabled(true);
							preview_progreebar.setVisibility(View.GONE);
							myApplication.setIs_editphoto_clipping(false);
							myApplication.setIs_editphoto_clipping_on_idcardphoto(false);
							finish();

							break;
						}else{
							takepicture.setEnabled(true);
							preview_progreebar.setVisibility(View.GONE);
							myApplication.setIs_editphoto_clipping(false);
							myApplication.setIs_editphoto_clipping_on_idcardphoto(false);
							Intent intent1 = new Intent(context, Activity_Detect.class);
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent1);
						}
						break;
					case 775 :
						// Sent after the discard deletions finish.
						Utils.hideProgressDialog(ac);
						finish();
						break;
					default :
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
			}

		}
	};

	// 重写回调函数，实际上要写一个实现Camera.PictureCallback接口的类。
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			// The preview is stopped so the frame stays frozen while saving; capture stays
			// disabled until a handler case or the error path enables it.
			camera.stopPreview();
			takepicture.setEnabled(false);
			myApplication.setPhotofrom(true);
			// The display orientation, as set in surfaceChanged, is lowered by the UI's quarter
			// turns. For example, a display orientation of 90 with oritation 1 gives 0.
			myApplication.setOritation(-oritation * 90 + setCameraDisplayOrientation(ac, cameraId, camera));// 正好纠正方向;
			// The focus ring is hidden so it does not linger over the frozen frame.
			if (focusview != null) {
				focusview.setVisibility(View.INVISIBLE);
			}
			preview_progreebar.setVisibility(View.VISIBLE);
			// Retake modes 1 and 2 save one file named by timestamp to the second. On failure, the
			// preview and button are restored and message 7 is not sent. All other modes take the
			// multi-page branch.
			if ((myApplication.getIs_editphoto_retake_or_moreprocess_retake() == 2)
			    || myApplication.getIs_editphoto_retake_or_moreprocess_retake() == 1) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Timestamp t = new Timestamp(System.currentTimeMillis());
							final SimpleDateFormat sdf = new SimpleDateFormat(
							    "yyyyMMddHHmmss",
							    Locale.US);
							String name = sdf.format(t);
							File file = new File(cacheLocation.getPath() + "/" + name + ".jpg");// 产生的照片缓存路径+照片名
							FileOutputStream filecon = new FileOutputStream(file.getPath());
							// finally closes the stream whether or not the write succeeds.
							try {
								filecon.write(data);
								filecon.flush();
							} finally {
								filecon.close();
							}
							// The next screen reads the saved file's path from the application
							// object.
							myApplication.setPhotodata_path(file.getPath());
						} catch (Exception e) {
							e.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									preview_progreebar.setVisibility(View.GONE);
									if (mCamera != null) {
										mCamera.startPreview();
									}
									takepicture.setEnabled(true);
								}
							});
							return;
						}
						Message msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}).start();
			} else {
				mThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Timestamp t = new Timestamp(System.currentTimeMillis());
							final SimpleDateFormat sdf = new SimpleDateFormat(
							    "yyyyMMddHHmmss",
							    Locale.US);
							String name = sdf.format(t);
							// The counter is appended after the timestamp, so two shots in the
							// same second get different names, for example a name ending in 0 and
							// then in 1.
							File file = new File(cacheLocation.getPath() + "/" + name + "" + possss_index + ".jpg");// 产生的照片缓存路径+照片名
							FileOutputStream filecon = new FileOutputStream(file.getPath());
							try {
								filecon.write(data);
								filecon.flush();
							} finally {
								filecon.close();
							}
							// Increased only after a successful write.
							possss_index++;
							// The path is added on the main thread, which reads the list.
							final String savedPath = file.getPath();
							handler.post(new Runnable() {
								@Override
								public void run() {
									listPath.add(savedPath);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 6;
						// Message 6 is sent even after a failed save, so the preview always
						// restarts.
						handler.sendMessageDelayed(msg, 800);
					}
				});
				mThread.start();
			}
		}
	};
	/**
	 * Filename suffix for multi-page shots; it starts at 0 and is only ever increased.
	 */
	private int possss_index = 0;

	// 设置对焦与闪光灯后拍照，未聚焦时先自动对焦
	public void takePicture() {
		// Focus and flash are set again because taps and timeouts can switch the focus mode
		// between shots.
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.getSupportedFocusModes().contains("auto")) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			List<String> list_flash = parameters.getSupportedFlashModes();
			if (list_flash != null) {
				if (flash_state_mode == 1) {
					// 设置成自动
					if (list_flash.contains("auto") == true) {
						parameters.setFlashMode("auto");
					}
				} else if (flash_state_mode == 2) {
					// 设置成开
					if (list_flash.contains("on") == true) {
						parameters.setFlashMode("on");
					}
				} else if (flash_state_mode == 3) {
					// 设置成关
					if (list_flash.contains("off") == true) {
						parameters.setFlashMode("off");
					}
				} else if (flash_state_mode == 4) {
					// 设置成手电筒
					if (list_flash.contains("torch") == true) {
						parameters.setFlashMode("torch");
					}
				}
			}
			mCamera.setParameters(parameters);
			// Disabling the button before capture blocks a second shot while this one is in
			// progress.
			takepicture.setEnabled(false);
			// Focuses first only when no tap timeout is pending and the last focus did not
			// succeed. It centers and shows the ring, schedules message 2 after 4000 ms, and
			// shoots in the callback whatever the focus result. Otherwise it shoots at once.
			if (clicktime != null && clicktime.isEmpty() && !hasFocus) {
				focusview.setPosition(focusview.getWidth() / 2, focusview.getHeight() / 2);
				focusview.setFocus(false, false);
				focusview.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessageDelayed(msg, 4000);
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						clicknum++;
						focusview.setFocus(true, success);
						try {
							camera.takePicture(null, null, jpegCallback);
							clicknum = 0;
						} catch (Exception e) {
							e.printStackTrace();
							takepicture.setEnabled(true);
						}
					}
				});
			} else {
				mCamera.takePicture(null, null, jpegCallback);
			}
		} else {
			// With no camera, the button is simply re-enabled.
			takepicture.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared here so a queued message 4 builds the preview instead of releasing the camera.
		isFinish = false;
		if (myApplication.isPad()) {
			mtool.enable();// 获取控制图标旋转方向的角度
		}
		takepicture.setEnabled(false);
		if (fl != null) {
			fl.removeAllViews();
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
		// Restores the batch controls when shots from earlier survive the pause.
		if (listPath != null && listPath.size() > 0) {
			batch_preview_imageview.setVisibility(View.VISIBLE);
			batch_saveiamgeview.setVisibility(View.VISIBLE);
			batch_number.setVisibility(View.VISIBLE);
		}
		mCamera = getCameraInstance();
		Message msg2 = new Message();
		msg2.what = 4;
		handler.sendMessage(msg2);
		setCameraflash();
	}

	/**
	 * Camera.open() returns the first back-facing camera, or null if there is none. In that case
	 * the last camera index is tried and the app is marked as using the front camera. If opening
	 * throws, a result code is set, the screen finishes, and null is returned.
	 */
	public android.hardware.Camera getCameraInstance() {
		Camera c = null;
		try {
			c = android.hardware.Camera.open();
			if (c == null) {
				c = android.hardware.Camera.open(android.hardware.Camera.getNumberOfCameras() - 1); // attempt to get a Camera instance
				if (c != null) {
					cameraId = android.hardware.Camera.getNumberOfCameras() - 1;
					myApplication.setFront(true);
				}
			}
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			e.printStackTrace();
			// CAMERA_ERROR_UNKNOWN is used as the activity result code.
			setResult(Camera.CAMERA_ERROR_UNKNOWN, new Intent(context, Activity_Main.class));
			finish();
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set so a message 4 still in the queue releases the camera rather than using it.
		isFinish = true;
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			// Releasing on pause frees the camera for other apps; onResume opens it again.
			mCamera.release();
			mCamera = null;
		}
		if (myApplication.isPad()) {
			mtool.disable();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);//反注册广播接收者
		photodate = null;
		mPreview = null;
		focusview = null;
		mCamera = null;
		mtool = null;
		if (nowBitmap != null && !nowBitmap.isRecycled()) {
			nowBitmap.recycle();
		}
		nowBitmap = null;
		if (previre_bitmap != null && !previre_bitmap.isRecycled()) {
			previre_bitmap.recycle();
		}
		previre_bitmap = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed so saved shots are never dropped without the confirm dialog.
			showOnBackMethod();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 相机预览视图，负责SurfaceView的创建与相机参数的设置。
	class Preview extends ViewGroup implements SurfaceHolder.Callback {
		SurfaceView mSurfaceView;
		SurfaceHolder mHolder;
		List<Size> mSupportedPreviewSizes;
		Camera mCamera;
		int pictureheight;
		int picturewidth;
		MyApplication myApplication;
		int photosize = 0;
		/**
		 * Target height in pixels, passed in as mcamerawidth.
		 */
		int camerawidth;
		int previewwidth;
		int previewheight;

		Preview(Context context, Camera camera, int a) {
			super(context);
			mCamera = camera;
			camerawidth = a;
			myApplication = MyApplication.getApplication(context);
			mSurfaceView = new SurfaceView(context);
			addView(mSurfaceView);// 将SurfaceView添到ViewGroup中。
			mHolder = mSurfaceView.getHolder();// 使用SurfaceHolder来管理SurfaceView
			mHolder.addCallback(this);// 因为要使用callback，所以要实现SurfaceHolder.Callback接口。
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 仅在3.0之前的版本里面需要进行设置
			if (mCamera != null) {

				// Picture sizes are copied and sorted by ascending area, so the last entry is the
				// largest. For example, of 640x480 (307200) and 1920x1080 (2073600), 1920x1080 is
				// chosen. With no sizes, both stay 0 and onMeasure falls back.
				mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();// 大小，形状等都一致
				List<Size> tpptemp = new ArrayList<Size>();
				for (Size size : mCamera.getParameters().getSupportedPictureSizes()) {
					tpptemp.add(size);
				}
				if (tpptemp.size() > 0) {
					Collections.sort(tpptemp, comparator);
					picturewidth = tpptemp.get(tpptemp.size() - 1).width;
					pictureheight = tpptemp.get(tpptemp.size() - 1).height;
				}
			}
		}

		Comparator<Size> comparator = new Comparator<Size>() {
			public int compare(Size lhs, Size rhs) {
				// Orders sizes by pixel count; camera sizes are small enough that the int
				// difference does not overflow.
				return lhs.width * lhs.height - rhs.width * rhs.height;
			}
		};

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every touch event shows the ring in the center. Only ACTION_UP records a pending tap
			// and schedules its message 3 after TIME ms. Returning super's result lets the click
			// listener set in case 4 still fire.
			focusview.setPosition(focusview.getWidth() / 2, focusview.getHeight() / 2);
			focusview.setFocus(false, false);
			focusview.setVisibility(View.VISIBLE);
			if (event.getAction() == MotionEvent.ACTION_UP) {// 放开自动聚焦
				hasFocus = false;
				clicktime.add(0);
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessageDelayed(msg, TIME);
			}
			return super.onTouchEvent(event);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int wiheightMeasureSpecdthMeasure) {
			int width = widthMeasureSpec;
			int height = wiheightMeasureSpecdthMeasure;
			// Without a picture size, the incoming measure specs are used as they are. Otherwise
			// the height is camerawidth and the width follows the picture aspect: 800 with
			// 1920x1080 gives 800 x 1920 / 1080 = 1422.
			if (picturewidth == 0 || pictureheight == 0) {
			} else {
				height = camerawidth;
				width = height * picturewidth / pictureheight;
			}
			setMeasuredDimension(width, height);
			if (mSupportedPreviewSizes != null) {// 设置为与屏幕大小一样的分辨率
				// Picks a preview size for the measured box; it is stored for onLayout and
				// surfaceChanged.
				Size optimalPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
				previewwidth = optimalPreviewSize.width;
				previewheight = optimalPreviewSize.height;
			}
		}

		public void setCamera(Camera camera) {
			mCamera = camera;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Scales the SurfaceView to the preview's aspect ratio and centers it. For a 1422 x
			// 800 box and a 640x480 preview, 1422 x 480 exceeds 800 x 640, so the child is 640 x
			// 800 / 480 = 1066 wide and spans x from 178 to 1244.
			if (changed && getChildCount() > 0) {
				final View child = getChildAt(0);
				// 确保图像按照正确比例居中
				final int width = r - l;
				final int height = b - t;
				int previewwidth = this.previewwidth;
				int previewheight = this.previewheight;
				// Without a chosen preview size, the child simply fills the box.
				if (previewwidth == 0 || previewheight == 0) {
					previewwidth = width;
					previewheight = height;
				}
				// 按比例适应屏幕
				if (width * previewheight > height * previewwidth) {
					final int scaledChildWidth = previewwidth * height / previewheight;
					child.layout((width - scaledChildWidth) / 2, 0,
					    (width + scaledChildWidth) / 2, height);
				} else {
					final int scaledChildHeight = previewheight * width / previewwidth;
					child.layout(0, (height - scaledChildHeight) / 2, width,
					    (height + scaledChildHeight) / 2);
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// 该方法主要用来在surface创建后，对Camera相关的属性进行设置。
			try {
				// Only attaches the surface; the preview is started later in surfaceChanged. A
				// failure here is dropped silently.
				if (mCamera != null) {
					mCamera.setPreviewDisplay(holder);
				}
			} catch (Exception exception) {
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// The camera itself is released in onPause, not here.
			holder.removeCallback(this);
		}

		/**
		 * First pass: among sizes whose aspect ratio is within 0.1 of w/h, take the height closest
		 * to h. If none qualify, a second pass ignores the ratio. For 1422 x 800 (1.78), 1280x720
		 * wins over 640x480. The strict < keeps the first of equal candidates. Returns null only
		 * for a null list.
		 */
		private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
			final double ASPECT_TOLERANCE = 0.1;
			double targetRatio = (double) w / h;
			if (sizes == null)
				return null;

			Size optimalSize = null;
			double minDiff = Double.MAX_VALUE;

			int targetHeight = h;

			// 尝试找到完美匹配的
			for (Size size : sizes) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
					continue;
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}

			// 没有找到，放松标准
			if (optimalSize == null) {
				minDiff = Double.MAX_VALUE;
				for (Size size : sizes) {
					if (Math.abs(size.height - targetHeight) < minDiff) {
						optimalSize = size;
						minDiff = Math.abs(size.height - targetHeight);
					}
				}
			}
			return optimalSize;
		}

		// 由于设备方向旋转
		// 等原因，旋转相机将需要被重新启动，相机需要预览正确的尺寸大小。这些变化需要在surfaceChanged方法中处理。
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// 该方法主要用来在surface尺寸发生变化时，对其属性进行相应调整。
			if (mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();
				// Each size is applied only once it is known; zero means it was never chosen.
				if (previewwidth != 0 && previewheight != 0) {
					parameters.setPreviewSize(previewwidth, previewheight);
				}
				// Matches the focus overlay to the surface. This relies on focusview, which case 4
				// creates right after adding this view.
				focusview.setLayoutParams(new FrameLayout.LayoutParams(w, h));
				parameters.setPictureFormat(ImageFormat.JPEG);
				if (picturewidth != 0 && pictureheight != 0) {
					parameters.setPictureSize(picturewidth, pictureheight);
				}
				if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				// The display orientation is stored before the parameters are applied;
				// jpegCallback later stores an adjusted value.
				myApplication.setOritation(setCameraDisplayOrientation(ac, cameraId, mCamera));
				mCamera.setParameters(parameters);
				// The preview starts only after all parameters are applied.
				mCamera.startPreview();
			}
		}
	}

	private void show_cameraFlashPopuwindow(int type) {
		// Any earlier popup is closed first, so at most one flash popup exists.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		
		View convertView = null;
		// Only type 1 inflates a layout, and it is the only type passed in this class.
		if (type == 1) {
			convertView = ac.getLayoutInflater().inflate(
			    R.layout.camera_flash_popuwindow, null, false);
		} 
		popupWindow = new PopupWindow(ac);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int DisplayWidth = dm.widthPixels;
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width depends on device and orientation: pads use 2/5 of the screen in portrait and 2/7
		// in landscape, phones 7/10. A 1280 px landscape pad gives 365 px.
		if (type == 1) {
			if(myApplication.isPad()){
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					popupWindow.setWidth(DisplayWidth * 2 / 5);
				} else {
					popupWindow.setWidth(DisplayWidth * 2 / 7);
				}
			}else{
				popupWindow.setWidth(DisplayWidth * 7 / 10);
			}
		} else if (type == 2) {
			popupWindow.setWidth(DisplayWidth);
		} else if (type == 3) {
			if(myApplication.isPad()){
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					popupWindow.setWidth(DisplayWidth * 2 / 5);
				} else {
					popupWindow.setWidth(DisplayWidth * 2/ 7);
				}
			}else{
				popupWindow.setWidth(DisplayWidth * 7 / 10);
			}
		}

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Focusable lets the popup take key events, including the back key handled by r1's
		// listener below.
		popupWindow.setFocusable(true);
		popupWindow.setContentView(convertView);
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// A touch on the content closes the popup; returning false leaves the event
				// unconsumed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				popupWindow = null;
				return false;
			}
		});
		if (type == 1) {
			preview_flashauto_relativelayout = (RelativeLayout) convertView
			    .findViewById(R.id.preview_flashauto_relativelayout);
			preview_flashon_relativelayout = (RelativeLayout) convertView
			    .findViewById(R.id.preview_flashon_relativelayout);
			preview_flashoff_relativelayout = (RelativeLayout) convertView
			    .findViewById(R.id.preview_flashoff_relativelayout);
			preview_flashtorch_relativelayout = (RelativeLayout) convertView
			    .findViewById(R.id.preview_flashtorch_relativelayout);
			preview_flashauto_radiobutton = (RadioButton) convertView
			    .findViewById(R.id.preview_flashauto_radiobutton);
			preview_flashon_radiobutton = (RadioButton) convertView
			    .findViewById(R.id.preview_flashon_radiobutton);
			preview_flashoff_radiobutton = (RadioButton) convertView
			    .findViewById(R.id.preview_flashoff_radiobutton);
			preview_flashtorch_radiobutton = (RadioButton) convertView
			    .findViewById(R.id.preview_flashtorch_radiobutton);
			{
				preview_flashauto_relativelayout.setOnClickListener(mlistener);
				preview_flashon_relativelayout.setOnClickListener(mlistener);
				preview_flashoff_relativelayout.setOnClickListener(mlistener);
				preview_flashtorch_relativelayout.setOnClickListener(mlistener);
				// The radios are set before their listeners are attached, so this initial state
				// does not rewrite the saved mode.
				if (flash_state_mode == 1) {
					// 设置成自动
					preview_flashauto_radiobutton.setChecked(true);
					preview_flashon_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(false);
				} else if (flash_state_mode == 2) {
					// 设置成开
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashon_radiobutton.setChecked(true);
					preview_flashoff_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(false);
				} else if (flash_state_mode == 3) {
					// 设置关
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashon_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(true);
					preview_flashtorch_radiobutton.setChecked(false);
				} else if (flash_state_mode == 4) {
					// 设置成手电筒
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashon_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(true);
				}
				preview_flashauto_radiobutton.setOnCheckedChangeListener(onchangecheckListener);
				preview_flashon_radiobutton.setOnCheckedChangeListener(onchangecheckListener);
				preview_flashoff_radiobutton.setOnCheckedChangeListener(onchangecheckListener);
				preview_flashtorch_radiobutton.setOnCheckedChangeListener(onchangecheckListener);
			}
		}
		RelativeLayout r1 = (RelativeLayout) convertView
		    .findViewById(R.id.camera_flash_popu_relativelayout);
		// Back on key-down closes the popup. Any key event also drops the reference, so the next
		// open builds a new popup.
		r1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				}
				popupWindow = null;
				return false;
			}
		});
	}

	CompoundButton.OnCheckedChangeListener onchangecheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Checking one radio clears the other three and applies its mode. The clears arrive
			// here with isChecked false, so they only run the dismiss step below. A mode is
			// applied once per selection.
			if (buttonView.getId() == preview_flashauto_radiobutton.getId()) {
				if (isChecked == true) {
					preview_flashon_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(false);
					setCameraParameters(1);// 设置成自动
				}
			} else if (buttonView.getId() == preview_flashon_radiobutton.getId()) {
				if (isChecked) {
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(false);
					setCameraParameters(2);// 设置成开
				}
			} else if (buttonView.getId() == preview_flashoff_radiobutton.getId()) {
				if (isChecked) {
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashon_radiobutton.setChecked(false);
					preview_flashtorch_radiobutton.setChecked(false);
					setCameraParameters(3);// 设置成关
				}
			} else if (buttonView.getId() == preview_flashtorch_radiobutton.getId()) {
				if (isChecked) {
					preview_flashauto_radiobutton.setChecked(false);
					preview_flashon_radiobutton.setChecked(false);
					preview_flashoff_radiobutton.setChecked(false);
					setCameraParameters(4);// 设置成手电筒
				}
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	};

	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}

	private Bitmap getImageBitmap(String simagepathString) throws FileNotFoundException,
	    IOException {
		Bitmap mybit = null;
		final BitmapFactory.Options op = new BitmapFactory.Options();
		// The first decode reads only the dimensions. The sample size then comes from
		// BitmapTools.computeSampleSize with -1 and 480000, and the second decode loads the
		// pixels. Running out of memory returns null, and an unreadable file also yields null from
		// BitmapFactory.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(simagepathString, op);
		op.inSampleSize = BitmapTools.computeSampleSize(op, -1, 480000);
		op.inJustDecodeBounds = false;
		try {
			mybit = BitmapFactory.decodeFile(simagepathString, op);
		} catch (OutOfMemoryError e) {
		}
		return mybit;
	}

	// 获得到旋转角度
	public int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Converts the display's rotation constant to degrees before combining it with the sensor
		// mounting angle.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0 :
				degrees = 0;
				break;
			case Surface.ROTATION_90 :
				degrees = 90;
				break;
			case Surface.ROTATION_180 :
				degrees = 180;
				break;
			case Surface.ROTATION_270 :
				degrees = 270;
				break;
		}

		int result;
		// The front camera adds the display angle and then mirrors; the back camera subtracts it.
		// A back sensor at 90 with the display at 90 gives 0. A front sensor at 270 with the
		// display at 0 gives 270, then 90 after mirroring.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		// The computed angle is both applied to the preview and returned; callers store it on the
		// application object.
		camera.setDisplayOrientation(result);
		return result;
	}

	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		// loadInBackground runs the query on the calling thread. The cursor is moved to its first
		// row, and that row's DATA column is returned.
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

}
