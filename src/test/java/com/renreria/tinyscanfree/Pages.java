package com.renreria.tinyscanfree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;

import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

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

    /** A photo of a white page with lines of print, on a dark desk. */
    static byte[] photo() {
        Bitmap photo = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(PAGE[0], PAGE[1], PAGE[2], PAGE[3], paint);
        paint.setColor(Color.BLACK);
        for (int y = PAGE[1] + 60; y < PAGE[3] - 40; y += 50) {
            canvas.drawRect(PAGE[0] + 40, y, PAGE[2] - 40, y + 12, paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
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
        // the device: a back camera, held upright
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main).clickMenuItem(R.id.main_menu_scan);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Taps a view; a second later, as a tap within half a second of the last is dropped. */
    static void tap(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /** Answers yes to the dialog on the screen. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
