/*
 * Takes pictures on the old Camera API into a cache folder and passes their paths to the next
 * screen through the shared MyApplication object. onCreate clears that folder for modes 0 and 1,
 * hooks up the buttons and restores the saved flash mode. Each onResume opens the camera, sets its
 * parameters and attaches a new SurfaceView, and each onPause releases the camera again.
 * jpegCallback writes every picture taken, then either ends a retake or adds the picture to
 * picturepath. The save button routes that batch by mode and page count. The flash popup and the
 * picture flow share flash_state_mode and picturepath.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.FileOperator;
import com.obrevio.tools.tool;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.studio.topscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The phone camera, on the old Camera API (Activity_PadCamera is the tablet one, Activity_CameraPreview2
 * the camera2 one). It takes one page or a batch; what it hands on depends on
 * getIs_editphoto_retake_or_moreprocess_retake: 0 a new document (one page to Activity_Detect, more
 * to Activity_MoreProcess1), 1 a retake for Activity_EditPhoto and 2 for a batch page (one picture
 * at getPhotodata_path), 3 pages to add to the batch (getAddpages_list_str). A camera that does not
 * open ends the screen with result 1.
 */
public class Activity_CameraPreview extends BaseActivity {
    /**
     * Set in onCreate to the most recently created screen; it is not cleared here.
     */
    public static Activity_CameraPreview instance;
    private MyApplication mapp;
    private SharedPreferences preferences;
    private Camera mCamera;
    /**
     * Stays 0 unless onResume falls back to the last camera; setCameraParameters reads the
     * orientation of this id.
     */
    private int cameraId = 0;
    private File cacheLocation;
    /**
     * Batch page paths in the order they were taken; the last one is shown as the thumbnail.
     */
    private final ArrayList<String> picturepath = new ArrayList<>();
    /** Tells apart the pictures of a batch taken within one second. */
    private int possss_index = 0;
    /** 1 auto, 2 on, 3 off, 4 torch. */
    private int flash_state_mode;
    private FrameLayout previewlayout;
    private ImageView takepicture, light, batch_preview_imageview, batch_saveiamgeview;
    private TextView batch_number;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_preview);
        instance = this;
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(this);
        mapp.setIndex_page_count();
        preferences = StorageUtils.getpreferences(this);
        // Paired with unregisterReceiver in onDestroy; an "ExitApp" broadcast simply ends this
        // screen.
        registerReceiver(broadcastReceiver, new IntentFilter("ExitApp"));

        cacheLocation = new File(StorageUtils.getpath_temporary_picture(this, mapp, preferences));
        // The folder must exist before any picture is written into it.
        cacheLocation.mkdirs();
        // a new document or a retake for the page view starts with no pictures left over
        if (mapp.getIs_editphoto_retake_or_moreprocess_retake() <= 1) {
            // Modes 2 and 3 keep the pictures already in the folder, because they work on an
            // existing batch.
            FileOperator.deleteFile(cacheLocation);
        }

        previewlayout = findViewById(R.id.previewlayout);
        takepicture = findViewById(R.id.takepicture);
        light = findViewById(R.id.light);
        batch_number = findViewById(R.id.batch_number);
        batch_preview_imageview = findViewById(R.id.batch_preview_imageview);
        batch_saveiamgeview = findViewById(R.id.batch_saveiamgeview);
        takepicture.setOnClickListener(mlistener);
        light.setOnClickListener(mlistener);
        batch_preview_imageview.setOnClickListener(mlistener);
        batch_saveiamgeview.setOnClickListener(mlistener);
        findViewById(R.id.camera_cancel).setOnClickListener(mlistener);
        // The first run defaults to 3 (off).
        flash_state_mode = preferences.getInt("default_flash_state_mode", 3);
        // No camera is open yet, so only the icon is set here; setCameraParameters applies the
        // mode to the camera later.
        showFlashMode();
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    View.OnClickListener mlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.takepicture:
                    if (mCamera != null) {
                        // Stays disabled until jpegCallback turns it back on, so a second press
                        // cannot start a capture while one is still running.
                        takepicture.setEnabled(false);
                        mCamera.takePicture(null, null, jpegCallback);
                    }
                    break;
                case R.id.light:
                    showFlashPopup(v);
                    break;
                case R.id.batch_preview_imageview:
                    // Pages deleted in the edit screen come back through getPreview_picturelist in
                    // onResume.
                    mapp.setPicturepath(picturepath);
                    startActivity(new Intent(Activity_CameraPreview.this, Activity_Camera_MoreImageEdit.class));
                    break;
                case R.id.batch_saveiamgeview:
                    // isFastClick drops a double tap, and an empty batch has nothing to hand on.
                    if (tool.isFastClick() || picturepath.isEmpty()) {
                        return;
                    }
                    if (mapp.getIs_editphoto_retake_or_moreprocess_retake() == 3) {
                        // In mode 3 the pages go back to the screen that opened the camera when
                        // this one finishes.
                        mapp.setAddpages_list_str(picturepath);
                        finish();
                    } else if (picturepath.size() == 1) {
                        mapp.setPhotoUri(Uri.parse(picturepath.get(0)));
                        mapp.setPhotopath(picturepath.get(0));
                        mapp.setPhotofrom(false);
                        mapp.setIs_editphoto_clipping(false);
                        startActivity(new Intent(Activity_CameraPreview.this, Activity_Detect.class));
                    } else {
                        mapp.setPicturepath(picturepath);
                        Intent intent = new Intent(Activity_CameraPreview.this, Activity_MoreProcess1.class);
                        // With CLEAR_TOP, if Activity_MoreProcess1 is already in the task, the
                        // screens above it, this one included, are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case R.id.camera_cancel:
                    showOnBackMethod();
                    break;
                // The four popup rows map to modes 1 to 4.
                case R.id.preview_flashauto_relativelayout:
                    setFlashMode(1);
                    break;
                case R.id.preview_flashon_relativelayout:
                    setFlashMode(2);
                    break;
                case R.id.preview_flashoff_relativelayout:
                    setFlashMode(3);
                    break;
                case R.id.preview_flashtorch_relativelayout:
                    setFlashMode(4);
                    break;
            }
        }
    };

    /** The JPEG of a picture taken: one for a retake, else one more page of the batch. */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The old API stops the preview after a capture, so it is restarted below for a batch
            // page or after a failed write.
            camera.stopPreview();
            mapp.setPhotofrom(true);
            int mode = mapp.getIs_editphoto_retake_or_moreprocess_retake();
            String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            // The name is a 14-digit timestamp. Batch pages add possss_index, so two pages in the
            // same second become ...0.jpg and ...1.jpg. A retake adds nothing.
            File file = new File(cacheLocation, name + (mode == 1 || mode == 2 ? "" : String.valueOf(possss_index)) + ".jpg");
            try (FileOutputStream output = new FileOutputStream(file)) {
                output.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                // The partial file is deleted and the shutter and preview come back so the user
                // can try again; the page is not added.
                file.delete();
                takepicture.setEnabled(true);
                camera.startPreview();
                return;
            }
            takepicture.setEnabled(true);
            if (mode == 1 || mode == 2) {
                mapp.setPhotodata_path(file.getPath());
                mapp.setIs_editphoto_clipping(false);
                mapp.setIs_editphoto_clipping_on_idcardphoto(false);
                if (mode == 2) {
                    // Mode 2 returns to the batch screen, which reads getPhotodata_path.
                    finish();
                } else {
                    Intent intent = new Intent(Activity_CameraPreview.this, Activity_Detect.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                return;
            }
            // The index grows only when a batch page is saved.
            possss_index++;
            picturepath.add(file.getPath());
            showBatch();
            camera.startPreview();
        }
    };

    /** The count of pages taken and the last one, or nothing without pages. */
    private void showBatch() {
        // The count, the thumbnail and the save button are shown or hidden together.
        int visibility = picturepath.isEmpty() ? View.GONE : View.VISIBLE;
        batch_number.setVisibility(visibility);
        batch_preview_imageview.setVisibility(visibility);
        batch_saveiamgeview.setVisibility(visibility);
        batch_number.setText(String.valueOf(picturepath.size()));
        if (!picturepath.isEmpty()) {
            // A 100x100 thumbnail of the newest page.
            batch_preview_imageview.setImageBitmap(BitmapTools.getPhoto2(picturepath.get(picturepath.size() - 1), 100, 100));
        }
    }

    private void showOnBackMethod() {
        if (picturepath.isEmpty()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.discard)
                .setMessage(R.string.discardall)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK every page file is deleted before leaving; Cancel keeps them all.
                        for (String path : picturepath) {
                            new File(path).delete();
                        }
                        finish();
                    }
                }).show();
    }

    private void showFlashPopup(View anchor) {
        View view = getLayoutInflater().inflate(R.layout.camera_flash_popuwindow, null, false);
        for (int id : new int[]{R.id.preview_flashauto_relativelayout, R.id.preview_flashon_relativelayout,
                R.id.preview_flashoff_relativelayout, R.id.preview_flashtorch_relativelayout}) {
            view.findViewById(id).setOnClickListener(mlistener);
        }
        int[] radios = {R.id.preview_flashauto_radiobutton, R.id.preview_flashon_radiobutton,
                R.id.preview_flashoff_radiobutton, R.id.preview_flashtorch_radiobutton};
        ((RadioButton) view.findViewById(radios[flash_state_mode - 1])).setChecked(true);
        // Width is 70% of the screen, for example 1080 px gives 756. Making the popup focusable
        // lets a touch outside it dismiss it.
        popupWindow = new PopupWindow(view, getResources().getDisplayMetrics().widthPixels * 7 / 10, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Shown at the bottom left, raised by twice the button's height.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, anchor.getHeight() * 2);
    }

    /** Keeps the flash mode for the next time and gives it to the camera. */
    private void setFlashMode(int mode) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        flash_state_mode = mode;
        // commit writes the preference synchronously, so the next screen to open reads the new
        // mode.
        preferences.edit().putInt("default_flash_state_mode", mode).commit();
        showFlashMode();
    }

    private void showFlashMode() {
        int[] icons = {R.drawable.camera_flash_auto, R.drawable.camera_flash_on, R.drawable.camera_flash_off, R.drawable.camera_flash_torch};
        // The icon is set even with no camera open; mode 4 picks index 3, the torch icon.
        light.setImageResource(icons[flash_state_mode - 1]);
        if (mCamera == null) {
            return;
        }
        String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH};
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        // With no supported flash modes the button is hidden. INVISIBLE keeps its space in the
        // layout.
        light.setVisibility(supported == null ? View.INVISIBLE : View.VISIBLE);
        // A mode the camera does not support leaves its flash setting unchanged, though the icon
        // still shows the chosen mode.
        if (supported != null && supported.contains(modes[flash_state_mode - 1])) {
            parameters.setFlashMode(modes[flash_state_mode - 1]);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pages deleted in Activity_Camera_MoreImageEdit
        if (mapp.getPreview_picturelist() != null) {
            // The list is cleared in mapp so it is applied only once.
            picturepath.clear();
            picturepath.addAll(mapp.getPreview_picturelist());
            mapp.setPreview_picturelist(null);
        }
        showBatch();
        try {
            // Camera.open() returns null when there is no back-facing camera; the last camera id
            // is opened instead and marked as front.
            mCamera = Camera.open();
            if (mCamera == null) {
                cameraId = Camera.getNumberOfCameras() - 1;
                mCamera = Camera.open(cameraId);
                mapp.setFront(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A camera that is missing or already in use ends the screen with result 1.
            setResult(1, new Intent(this, Activity_Main.class));
            finish();
            return;
        }
        setCameraParameters();
        // A new SurfaceView is made on every resume, and the preview starts once its surface
        // exists; removeAllViews drops the previous one.
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    if (mCamera != null) {
                        mCamera.setPreviewDisplay(holder);
                        mCamera.startPreview();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        previewlayout.removeAllViews();
        previewlayout.addView(surfaceView);
        takepicture.setEnabled(true);
    }

    /** The largest JPEG, upright as the phone is held, continuous focus, the flash mode. */
    private void setCameraParameters() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation gives 0 to 3, so degrees is 0, 90, 180 or 270.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // For example, a back sensor at 90 with the display at 0 gives 90. A front sensor at 270
        // gives (360 - 270) % 360 = 90, which offsets the front camera's mirrored preview.
        int orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(orientation);
        mapp.setOritation(orientation);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        // The JPEG rotation for the front camera skips the mirror step, for example 270 + 0 = 270.
        parameters.setRotation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (info.orientation + degrees) % 360 : orientation);
        Camera.Size largest = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            // The largest picture size is chosen by pixel area.
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        if (largest != null) {
            parameters.setPictureSize(largest.width, largest.height);
        }
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(parameters);
        // Runs after setParameters, now that the camera is open, so the flash mode reaches the
        // camera.
        showFlashMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the camera here frees it for other apps. A null mCamera also makes the shutter
        // do nothing until onResume reopens it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same discard path as the cancel button, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showOnBackMethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
