package com.renreria.tinyscanfree;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.obrevio.tools.Utils;
import com.obrevio.tools.tool;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the capture tests share: photographed pages, made here, and the way through the screens. Needs NATIVE graphics. */
final class Pages {
    private Pages() {
    }

    static final int WIDTH = 600, HEIGHT = 800;
    /** Where the page lies on the photo: left, top, right, bottom. */
    static final int[] PAGE = {100, 120, 500, 680};

    /** A photo of a white page on a dark desk: a red stamp and a grey box at its top, lines of print below. */
    static byte[] photo() {
        Bitmap photo = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(PAGE[0], PAGE[1], PAGE[2], PAGE[3], paint);
        paint.setColor(Color.RED);
        canvas.drawRect(onPage(0.1f, 0.05f, 0.45f, 0.3f), paint);
        paint.setColor(Color.rgb(128, 128, 128));
        canvas.drawRect(onPage(0.55f, 0.05f, 0.9f, 0.3f), paint);
        paint.setColor(Color.BLACK);
        for (float y = 0.4f; y < 0.95f; y += 0.1f) {
            canvas.drawRect(onPage(0.1f, y, 0.9f, y + 0.02f), paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** The photo, taken with the phone held sideways. */
    static byte[] photoSideways() {
        Bitmap photo = BitmapFactory.decodeByteArray(photo(), 0, photo().length);
        Matrix turn = new Matrix();
        turn.postRotate(90);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(photo, 0, 0, WIDTH, HEIGHT, turn, true).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    private static RectF onPage(float left, float top, float right, float bottom) {
        float width = PAGE[2] - PAGE[0], height = PAGE[3] - PAGE[1];
        return new RectF(PAGE[0] + left * width, PAGE[1] + top * height, PAGE[0] + right * width, PAGE[1] + bottom * height);
    }

    /** The colour of a page image at the middle of the red stamp (0) or of the grey box (1). */
    static int colorOf(File page, int box) {
        Bitmap bitmap = BitmapFactory.decodeFile(page.getPath());
        return bitmap.getPixel((int) (bitmap.getWidth() * (box == 0 ? 0.275f : 0.725f)), (int) (bitmap.getHeight() * 0.175f));
    }

    /** The photo as a file, as a gallery keeps it. */
    static File photoFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo());
        }
        return file;
    }

    /** Runs the main looper, a second at a time, until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The screen the activity started, which must be of the class given. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Scan, from Main's menu, with the camera allowed: the camera screen Main starts. */
    static Intent scan() {
        return scan(Robolectric.buildActivity(Activity_Main.class).setup().get());
    }

    static Intent scan(Activity_Main main) {
        backCamera();
        shadowOf(main).clickMenuItem(R.id.main_menu_scan);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The device's back camera, held upright, which the app may use. */
    static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * A user's tap, a second after the last one (the screens drop a tap within half a second of the
     * last; the last tap is static, so it may come from a test before), and what it posts run.
     */
    static void tap(View view) {
        tool.isFastClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** The processed pages of the document the batch screen makes, by name. */
    static List<File> pages() {
        File[] pages = new File(StorageUtils.getpreferences(RuntimeEnvironment.getApplication()).getString("folder_path", ""))
                .listFiles((dir, name) -> name.matches(Utils.pattern));
        List<File> sorted = pages == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(pages));
        Collections.sort(sorted);
        return sorted;
    }
}
