package com.renreria.tinyscanfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.camera2.Activity_CameraPreview2;

import com.renreria.views.CropImageView3;
import com.studio.topscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page taken with the camera Main chooses goes to the crop screen, which finds the page on
 * the photo; its crop points reach Activity_Process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void onePageFromThePhoneCameraIsCroppedAndHandedToProcess() {
        Intent camera = Pages.scan();
        Activity_CameraPreview preview = Robolectric.buildActivity(Activity_CameraPreview.class, camera).setup().get();
        preview.jpegCallback.onPictureTaken(Pages.photo(), Camera.open());
        Pages.tap(preview, R.id.batch_saveiamgeview);

        Activity_Detect detect = PageScreens.next(preview, Activity_Detect.class);
        LinearLayout shown = detect.findViewById(R.id.detect_image_layout);
        Pages.waitFor(() -> shown.getChildCount() == 1);
        CropImageView3 quad = (CropImageView3) shown.getChildAt(0);
        // the quad is shown on the photo made to fit the screen
        float scale = quad.getMeasuredWidth() / (float) Pages.WIDTH;
        int[] found = quad.getPoint();
        int[] page = {Pages.PAGE[0], Pages.PAGE[1], Pages.PAGE[2], Pages.PAGE[1], Pages.PAGE[2], Pages.PAGE[3], Pages.PAGE[0], Pages.PAGE[3]};
        for (int i = 0; i < 8; i++) {
            assertEquals("point " + i, page[i], found[i] / scale, 12);
        }

        Pages.tap(detect, R.id.detect_full);
        Pages.tap(detect, R.id.detect_save);
        Pages.next(detect, Activity_Process.class);
        // the points are on the picture the crop screen wrote for Activity_Process, the photo within the memory budget
        BitmapFactory.Options picture = new BitmapFactory.Options();
        picture.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(app.getNowpath(), picture);
        int[] full = app.getNewData();
        int[] whole = {0, 0, picture.outWidth, 0, picture.outWidth, picture.outHeight, 0, picture.outHeight};
        for (int i = 0; i < 8; i++) {
            assertEquals("point " + i, whole[i], full[i], 3);
        }
    }

    /** A picture the phone camera cannot write, its folder gone: no page is added for it. */
    @Test
    public void aPictureThatCannotBeWrittenAddsNoPage() {
        Activity_CameraPreview preview = Robolectric.buildActivity(Activity_CameraPreview.class, Pages.scan()).setup().get();
        File folder = new File(StorageUtils.getpath_temporary_picture(app, app, StorageUtils.getpreferences(app)));
        for (File file : folder.listFiles()) {
            file.delete();
        }
        assertTrue(folder.delete());
        preview.jpegCallback.onPictureTaken(Pages.photo(), Camera.open());
        assertEquals(View.GONE, preview.findViewById(R.id.batch_saveiamgeview).getVisibility());
    }

    /** Corners the edge finder gives the other way round, from the bottom right, come out from the top left, clockwise. */
    @Test
    public void cornersFoundTheOtherWayRoundAreOrdered() {
        // on the finder's 250-wide scale: the page from (20, 30) to (230, 300)
        int[] found = {230, 300, 20, 300, 20, 30, 230, 30};
        assertArrayEquals(new int[]{20, 30, 230, 30, 230, 300, 20, 300}, CropPointDataUtils.getCropData(250, 400, found));
    }

    /** On a tablet Main chooses Activity_PadCamera; its one page goes to the crop screen; its cancel discards the page. */
    @Test
    @Config(qualifiers = "xlarge")
    public void onePageFromTheTabletCameraGoesToTheCropScreen() throws IOException {
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
        Activity_PadCamera pad = Robolectric.buildActivity(Activity_PadCamera.class, Pages.scan()).setup().get();
        byte[] photo = Pages.photo();
        pad.jpegCallback.onPictureTaken(photo, Camera.open());
        Pages.waitFor(() -> pad.findViewById(R.id.batch_saveiamgeview).getVisibility() == View.VISIBLE);
        Pages.tap(pad, R.id.batch_saveiamgeview);
        Pages.next(pad, Activity_Detect.class);
        assertArrayEquals(photo, Files.readAllBytes(new File(app.getPhotopath()).toPath()));
        // back in the tablet camera, its cancel: "Discard all pages?" OK deletes the shot and closes the screen
        Pages.tap(pad, R.id.camera_cancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        MainThread.waitFor("the tablet camera to close", 10_000, pad::isFinishing);
    }

    /** With the new camera chosen in the settings, Main starts the camera2 screen, which shoots with the back camera. */
    @Test
    public void onePageFromTheCamera2ScreenGoesToTheCropScreen() throws IOException {
        // the device: camera "0" on the back, camera "1", with a flash, on the front
        CameraManager manager = app.getSystemService(CameraManager.class);
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_FRONT);
            shadowOf(manager).addCamera(String.valueOf(1 - facing), characteristics);
        }
        StorageUtils.getpreferences(app).edit().putBoolean("setting_isenable_new_camera", true).commit();
        Activity_CameraPreview2 preview = Robolectric.buildActivity(Activity_CameraPreview2.class, Pages.scan()).setup().get();
        TextureView texture = preview.findViewById(R.id.textureView);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 600, 800);
        // the back camera is open and its preview runs: without a flash, it hides the flash button
        Pages.waitFor(() -> preview.findViewById(R.id.light).getVisibility() == View.INVISIBLE);
        Pages.tap(preview, R.id.takepicture);
        byte[] photo = Pages.photo();
        preview.onPicture(new JpegImage(photo));
        Pages.waitFor(() -> preview.findViewById(R.id.batch_saveiamgeview).getVisibility() == View.VISIBLE);
        Pages.tap(preview, R.id.batch_saveiamgeview);
        Pages.next(preview, Activity_Detect.class);
        assertArrayEquals(photo, Files.readAllBytes(new File(app.getPhotopath()).toPath()));
    }

    /** A camera the device cannot open: the phone camera ends with 1, and Main says so. */
    @Test
    @Config(shadows = BrokenCamera.class)
    public void aCameraThatCannotOpenReturnsItsFailureToMain() {
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        Intent camera = Pages.scan(main);
        Activity_CameraPreview preview = Robolectric.buildActivity(Activity_CameraPreview.class, camera).setup().get();
        assertTrue(preview.isFinishing());
        shadowOf(main).receiveResult(camera, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(app.getString(R.string.cameraunavailable), ShadowToast.getTextOfLatestToast());
    }

    /** The camera service refuses the camera. */
    @Implements(Camera.class)
    public static class BrokenCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A JPEG as the camera2 image reader hands it on. */
    private static class JpegImage extends Image {
        private final byte[] jpeg;

        JpegImage(byte[] jpeg) {
            this.jpeg = jpeg;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return Pages.WIDTH;
        }

        @Override
        public int getHeight() {
            return Pages.HEIGHT;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(jpeg);
                }
            }};
        }

        @Override
        public void close() {
        }
    }
}
