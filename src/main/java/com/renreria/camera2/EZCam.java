/*
 * Runs one camera2 camera at a time: a preview on a TextureView plus JPEG pictures, with errors
 * and events reported through EZCamCallback. Calls go in this order: setCameraCallback,
 * selectCamera, open, and then startPreview once onCameraReady arrives. openCamera sizes both the
 * preview buffer and the ImageReader to the largest JPEG size and opens the device. onOpened
 * builds the session from the preview surface and the reader's surface. previewBuilder carries the
 * settings that both startPreview and takePicture build their requests from. close releases
 * everything that openCamera and the session created and clears the fields, so open can run again.
 */
package com.renreria.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * The camera2 camera of Activity_CameraPreview2: a preview on a TextureView and JPEG pictures, with
 * capture settings (flash, exposure) kept for the preview and the pictures alike.
 */
public class EZCam {
    private final Context context;
    private final CameraManager cameraManager;
    /**
     * Every camera, session and image callback is posted to this main-looper handler, so they all
     * run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set this before any other call: every failure path reports through it.
     */
    private EZCamCallback callback;
    private String cameraId;
    /**
     * Set by selectCamera, and still null if no camera was selected or the lookup failed;
     * getSuportFlash then reads false and largestJpegSize falls back.
     */
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    /**
     * Created for each new session, so settings given before the camera is open are not kept.
     */
    private CaptureRequest.Builder previewBuilder;
    private ImageReader imageReader;
    private Surface previewSurface;

    public EZCam(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void setCameraCallback(EZCamCallback callback) {
        this.callback = callback;
    }

    /** The camera ids at the index of their lens facing: 0 front, 1 back, 2 external (null where none). */
    public List<String> getCamerasList() {
        // The index is the LENS_FACING constant, and only the first id seen for each facing is
        // kept. For example, with back cameras "0" and "2", slot 1 holds "0".
        String[] byFacing = new String[3];
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && byFacing[facing] == null) {
                    byFacing[facing] = id;
                }
            }
        } catch (CameraAccessException e) {
            // On failure the list still holds the ids found before the exception.
            callback.onError(e.getMessage());
        }
        return Arrays.asList(byFacing);
    }

    public void selectCamera(String id) {
        cameraId = id;
        try {
            characteristics = cameraManager.getCameraCharacteristics(id);
        } catch (CameraAccessException | IllegalArgumentException e) {
            callback.onError(e.getMessage());
        }
    }

    public boolean getSuportFlash() {
        Boolean flash = characteristics == null ? null : characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return flash != null && flash;
    }

    /** Opens the selected camera onto the TextureView, once its surface is there; onCameraReady follows. */
    public void open(final int templateType, final TextureView textureView) {
        if (textureView.isAvailable()) {
            openCamera(templateType, textureView.getSurfaceTexture());
            return;
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera(templateType, surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void openCamera(final int templateType, SurfaceTexture surfaceTexture) {
        // Calls before selectCamera do nothing, and so does a second call once a device is held.
        if (cameraDevice != null || cameraId == null) {
            return;
        }
        Size size = largestJpegSize();
        // The preview buffer gets the picture size, for example 4032x3024, so the preview has the
        // same framing as the pictures.
        surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        previewSurface = new Surface(surfaceTexture);
        // With a limit of 2, at most two pictures can be held unclosed; the receiver of onPicture
        // must close each one.
        imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                callback.onPicture(reader.acquireLatestImage());
            }
        }, handler);
        try {
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // close() ran while the camera was opening: it is not kept.
                    if (imageReader == null) {
                        camera.close();
                        return;
                    }
                    cameraDevice = camera;
                    createSession(templateType);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // close also clears the session, reader and surface before the screen is told,
                    // so a later open starts afresh.
                    camera.close();
                    close();
                    callback.onCameraDisconnected();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    close();
                    callback.onError("camera error " + error);
                }
            }, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            callback.onError(e.getMessage());
        }
    }

    private Size largestJpegSize() {
        // A missing map or no JPEG sizes leaves largest null, and 1920x1080 is used.
        StreamConfigurationMap map = characteristics == null ? null : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size largest = null;
        if (map != null && map.getOutputSizes(ImageFormat.JPEG) != null) {
            for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                // The sizes are compared by pixel area. For example, 4000x3000 (12,000,000) wins
                // over 4032x2268 (9,144,576).
                if (largest == null || size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
        }
        return largest != null ? largest : new Size(1920, 1080);
    }

    private void createSession(int templateType) {
        try {
            previewBuilder = cameraDevice.createCaptureRequest(templateType);
            // Repeating preview requests target only the preview surface. The reader's surface is
            // still listed in the session, because a capture can only target surfaces configured
            // when the session was created.
            previewBuilder.addTarget(previewSurface);
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    // The session is stored before onCameraReady, so startPreview called from
                    // inside that callback already finds it.
                    session = captureSession;
                    callback.onCameraReady();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    callback.onError("the camera session could not be configured");
                }
            }, handler);
        } catch (CameraAccessException e) {
            callback.onError(e.getMessage());
        }
    }

    /** A setting for the preview and the pictures, such as the flash mode. */
    public <T> void setCaptureSetting(CaptureRequest.Key<T> key, T value) {
        // Before the camera is open, the setting is dropped. After that, it takes effect only at
        // the next startPreview or takePicture, because each one builds a snapshot of the builder.
        if (previewBuilder != null) {
            previewBuilder.set(key, value);
        }
    }

    public void startPreview() {
        try {
            if (session != null) {
                // A null session, before onConfigured or after close, makes this a no-op.
                session.setRepeatingRequest(previewBuilder.build(), null, handler);
            }
        } catch (CameraAccessException | IllegalStateException e) {
            callback.onError(e.getMessage());
        }
    }

    public void stopPreview() {
        try {
            if (session != null) {
                session.stopRepeating();
            }
        } catch (CameraAccessException | IllegalStateException e) {
            callback.onError(e.getMessage());
        }
    }

    /** Takes a picture with the preview's settings; onPicture follows. */
    public void takePicture() {
        if (session == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // Copies every key the preview request holds over the still-capture template, so a
            // flash mode or exposure given through setCaptureSetting also applies to the picture.
            for (CaptureRequest.Key key : previewBuilder.build().getKeys()) {
                builder.set(key, previewBuilder.get(key));
            }
            // The result goes only to the ImageReader, and arrives through onImageAvailable as
            // onPicture.
            session.capture(builder.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            callback.onError(e.getMessage());
        }
    }

    public void close() {
        // Nulling imageReader here also tells onOpened to close a device that finishes opening
        // after this call.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    /** Writes a JPEG image to file and closes the image. */
    public static void saveImage(Image image, File file) throws IOException {
        // A JPEG image has a single plane that holds the whole compressed file.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        } finally {
            // The image is closed even when the write fails, which frees its slot in the
            // ImageReader.
            image.close();
        }
    }
}
