package com.renreria.tinyscanfree;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.studio.topscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** J4, J7–J8: a batch of pages from the camera, reviewed, processed page by page in Activity_MoreProcess1 and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void threePagesReviewedWithOneDeletedGiveABatchOfTwo() {
        ActivityController<Activity_CameraPreview> camera = Robolectric.buildActivity(Activity_CameraPreview.class, Pages.scan()).setup();
        Activity_CameraPreview preview = camera.get();
        for (int i = 0; i < 3; i++) {
            preview.jpegCallback.onPictureTaken(Pages.photo(), Camera.open());
        }
        assertEquals("3", ((TextView) preview.findViewById(R.id.batch_number)).getText().toString());

        Pages.tap(preview, R.id.batch_preview_imageview);
        Activity_Camera_MoreImageEdit review = Robolectric.buildActivity(Activity_Camera_MoreImageEdit.class,
                Pages.next(preview, Activity_Camera_MoreImageEdit.class)).setup().get();
        Pages.tap(review, R.id.activity_camera_moreimageedit_delete);
        Pages.confirm();
        Pages.tap(review, R.id.activity_camera_moreimageedit_back);
        camera.pause().resume();
        assertEquals("2", ((TextView) preview.findViewById(R.id.batch_number)).getText().toString());

        Pages.tap(preview, R.id.batch_saveiamgeview);
        Intent batch = Pages.next(preview, Activity_MoreProcess1.class);
        assertEquals(2, app.getPicturepath().size());
        Activity_MoreProcess1 process = Robolectric.buildActivity(Activity_MoreProcess1.class, batch).setup().get();
        TextView pages = process.findViewById(R.id.more_process_pages_textview);
        Pages.waitFor(() -> Pages.pages().size() == 2);
        assertEquals("1/2", pages.getText().toString());
    }
}
