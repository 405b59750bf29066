/*
 * Tests the page-processing screen, Activity_Process, on a photo that PageScreens shares into the
 * app and crops, with native graphics so that filters really change pixels. The first test applies
 * every filter in turn, then a grey filter and a turn, saves, and checks the new document on disk,
 * in the database, in the document view and on Main. The second runs on-device text recognition
 * through the crop screen into OCRTextActivity. The third comes back from the doodle screen and
 * switches filter, then checks that the shown bitmap can still be drawn. The idle helper keeps
 * every step in order: the next filter or button is used only once the last one is done.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garleDex.DataBaseDao;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.GraffitiText.GraffitiEditImageActivity;
import com.renreria.OCRUtils.OCRTextActivity;
import com.renreria.OCRUtils.Recognize_crop_image_Activity;
import com.renreria.PDFview.HorizontalListView;
import com.studio.topscanner.R;
import com.talnevan.entity.Document_DataBaseDao;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page is filtered, turned and saved as a new document, which the document view and Main show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessPageTest {
    private final MyApplication app = PageScreens.app();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);

    @Before
    public void device() {
        PageScreens.device();
    }

    /**
     * A filter run counts as finished only when the progress bar is gone and save can be clicked
     * again, so each step starts from the previous step's result.
     */
    private static void idle(Activity_Process process) throws InterruptedException {
        View progress = process.findViewById(R.id.process_progreebar);
        PageScreens.waitFor(() -> progress.getVisibility() == View.GONE && process.findViewById(R.id.process_save).isClickable());
    }

    @Test
    public void aFilteredTurnedPageIsSavedAsANewDocument() throws Exception {
        // A landscape photo, 1200 by 800, so the turn below can be seen as portrait bounds.
        Activity_Process process = PageScreens.shareAndCrop(PageScreens.photo(1200, 800, Color.rgb(200, 40, 40), "PAGE"));
        HorizontalListView filters = process.findViewById(R.id.processphoto_activity_horizontalListView);
        // The filter strip is ready once its adapter holds all seven filters.
        PageScreens.waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getCount() == 7);
        // Every position from 0 to 6 is applied once, each one waited out before the next.
        for (int position : new int[]{1, 2, 3, 4, 5, 0, 6}) {
            filters.performItemClick(null, position, position);
            idle(process);
        }
        // colour 2 at the strongest setting, then grey, then a quarter turn
        filters.performItemClick(null, 5, 5);
        idle(process);
        process.findViewById(R.id.bw5).performClick();
        idle(process);
        filters.performItemClick(null, 6, 6);
        idle(process);
        process.findViewById(R.id.process_rotate).performClick();
        // The turn may show a dialog; the save tap waits until there is none or it has closed.
        PageScreens.waitFor(() -> ShadowAlertDialog.getLatestDialog() == null || !ShadowAlertDialog.getLatestDialog().isShowing());
        Pages.tap(process, R.id.process_save);
        PageScreens.waitFor(process::isFinishing);

        String folder_path = preferences.getString("folder_path", "");
        // The saved document lives under the documents root returned by StorageUtils.
        assertTrue(folder_path, folder_path.startsWith(StorageUtils.getpath_root_documents(app, app, preferences)));
        // Exactly one file in the folder matches the page pattern, and a non-empty copy named
        // .original_ plus that page's name is kept beside it.
        String[] pages = new File(folder_path).list((dir, name) -> name.matches(Utils.pattern));
        assertEquals(1, pages.length);
        String page = folder_path + "/" + pages[0];
        assertTrue(new File(folder_path, ".original_" + pages[0]).length() > 0);
        // grey, and turned from landscape to portrait
        int margin = PageScreens.pixel(page, 0.02f, 0.02f);
        // The margin pixel at 2% across and 2% down must have red within 8 of green, as a grey
        // pixel does.
        assertEquals(Color.red(margin), Color.green(margin), 8);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page, bounds);
        // Only the bounds are decoded; height greater than width shows the 1200 by 800 page was
        // turned to portrait.
        assertTrue(bounds.outHeight > bounds.outWidth);

        String id = preferences.getString("folder_path_current_id", "");
        // The document row for the current id must point at the same folder, and its one file row
        // at the saved page.
        Document_DataBaseDao document = app.getDateBaseUtil().get_currnet_app_Document_table(id);
        assertEquals(folder_path, document.getDocment_path());
        ArrayList<DataBaseDao> rows = app.getDateBaseUtil().getAll_Synchronize_table_parentID(id);
        assertEquals(1, rows.size());
        assertEquals(page, rows.get(0).getFilepath());

        // The process screen opens the document view, which shows the document's name as its title
        // and a single page.
        Activity_SelectFile selectFile = PageScreens.next(process, Activity_SelectFile.class);
        assertEquals(document.getDocumentName(), selectFile.getSupportActionBar().getTitle());
        assertEquals(1, ((RecyclerView) selectFile.findViewById(R.id.selectfile_recyclerview)).getAdapter().getItemCount());
        // a new document is offered a name
        assertNotNull(ShadowAlertDialog.getLatestDialog());

        // A fresh Main must list exactly this one document, named as in the database.
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        assertEquals(Arrays.asList(document.getDocumentName()), Activity_MainTest.tileNames(main));
    }

    @Test
    public void theRecognisedTextOfThePageIsShown() throws Exception {
        // A white page with dark text, for recognition to read.
        Activity_Process process = PageScreens.shareAndCrop(PageScreens.photo(1200, 800, Color.WHITE, "HELLO PAGE"));
        Pages.tap(process, R.id.activity_process_photo_ocr);
        // recognised on the device
        Pages.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.googlelocal_ocr_relativelayout));
        Recognize_crop_image_Activity recognize = PageScreens.next(process, Recognize_crop_image_Activity.class);
        Pages.tap(recognize, R.id.recognize_crop_image_activity_recognize);
        // The crop screen closes after recognising, then starts the screen that shows the text.
        PageScreens.waitFor(recognize::isFinishing);
        OCRTextActivity text = PageScreens.next(recognize, OCRTextActivity.class);
        String shown = ((EditText) text.findViewById(R.id.ocrtextactivity_result_editview)).getText().toString();
        assertTrue(shown, shown.contains("HELLO PAGE"));
        // no free cloud page is spent
        assertEquals(3, preferences.getInt("currnetOCR_free_page", 3));
    }

    @Test
    public void aDoodleClearedForAnotherFilterLeavesAPageToDraw() throws Exception {
        // A white landscape page; the filter strip must be ready before the doodle screen is
        // opened.
        Activity_Process process = PageScreens.shareAndCrop(PageScreens.photo(1200, 800, Color.WHITE, "PAGE"));
        HorizontalListView filters = process.findViewById(R.id.processphoto_activity_horizontalListView);
        PageScreens.waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getCount() == 7);
        Pages.tap(process, R.id.activity_process_photo_graffiti);
        GraffitiEditImageActivity doodle = PageScreens.next(process, GraffitiEditImageActivity.class);
        // Waits for the doodle screen to show the page before a stroke is drawn on it.
        PageScreens.waitFor(() -> doodle.mainImage.getDrawable() != null);
        PageScreens.stroke(doodle.findViewById(R.id.edit_custom_paint_view));
        Pages.tap(doodle, R.id.graffititext_activity_done);
        PageScreens.waitFor(doodle::isFinishing);
        // The doodle screen ran as its own Robolectric activity, so the return to the process
        // screen is simulated by resuming it directly, then waiting for it to settle.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(process);
        idle(process);

        // grey, and yes to clearing the doodle: until grey is ready the screen still draws a page
        filters.performItemClick(null, 6, 6);
        AlertDialog clear = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tasks are run one at a time only until the dialog closes, so the check below sees the
        // page the screen draws before grey is ready.
        while (clear.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ImageView page = process.findViewById(R.id.process_image);
        // The bitmap behind the shown page must not be recycled, or the screen could not draw it.
        assertFalse(((FastBitmapDrawable) page.getDrawable()).getBitmap().isRecycled());
    }
}
