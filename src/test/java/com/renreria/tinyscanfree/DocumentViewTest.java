package com.renreria.tinyscanfree;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 (where = true) and the page view: pages are added to an open document and retaken from Activity_EditPhoto. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentViewTest {
    private final MyApplication app = Pages.app();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);

    @Before
    public void device() {
        Pages.device();
    }

    private int pages(Activity_SelectFile selectFile) {
        return ((RecyclerView) selectFile.findViewById(R.id.selectfile_recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void aPageIsAddedAndAnotherRetaken() throws Exception {
        String folder = Pages.document("Letter", Pages.photo(800, 1100, Color.WHITE, "ONE"));
        Activity_SelectFile selectFile = Pages.open("Letter");
        assertEquals(1, pages(selectFile));

        shadowOf(selectFile).clickMenuItem(R.id.selectfile_menu_addpages);
        assertTrue(preferences.getBoolean("where", false));
        Activity_CameraPreview camera = Pages.next(selectFile, Activity_CameraPreview.class);
        Pages.takePicture(camera, Pages.photo(1100, 800, Color.rgb(40, 40, 200), "TWO"));
        Activity_Process process = Pages.crop(Pages.next(camera, Activity_Detect.class));
        Pages.tap(process.findViewById(R.id.process_save));
        Pages.waitFor(process::isFinishing);
        Activity_SelectFile document = Pages.next(process, Activity_SelectFile.class);
        assertEquals(2, pages(document));
        assertEquals(2, app.getDateBaseUtil().getAll_Synchronize_table_parentID("Letter-id").size());

        // the first page opens in the page view, and is taken again
        ArrayList<String> paths = Activity_SelectFile.getPagePaths(folder, preferences);
        RecyclerView grid = document.findViewById(R.id.selectfile_recyclerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        Pages.waitFor(() -> shadowOf(document).peekNextStartedActivity() != null);
        Activity_EditPhoto editPhoto = Pages.next(document, Activity_EditPhoto.class);
        assertEquals(paths.get(0), app.getEditphot_path());
        byte[] before = Files.readAllBytes(Paths.get(paths.get(0)));
        editPhoto.findViewById(R.id.editphoto_retake).performClick();
        camera = Pages.next(editPhoto, Activity_CameraPreview.class);
        Pages.takePicture(camera, Pages.photo(1100, 800, Color.rgb(40, 160, 40), "NEW"));
        process = Pages.crop(Pages.next(camera, Activity_Detect.class));
        Pages.tap(process.findViewById(R.id.process_save));
        Pages.waitFor(process::isFinishing);
        Pages.next(process, Activity_EditPhoto.class);
        assertEquals(paths, Activity_SelectFile.getPagePaths(folder, preferences));
        assertFalse(Arrays.equals(before, Files.readAllBytes(Paths.get(paths.get(0)))));
    }
}
