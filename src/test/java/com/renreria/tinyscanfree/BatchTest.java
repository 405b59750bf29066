/*
 * Robolectric tests, with native graphics so pixel values are real, that drive the batch path.
 * Activity_CameraPreview takes photos through its jpegCallback, Activity_Camera_MoreImageEdit
 * reviews them, and Activity_MoreProcess1 filters, rotates, crops, deletes, retakes, adds and
 * saves pages. The Pages, PageScreens and MainThread helpers supply the start intent, photos,
 * taps, the next started activity, dialog confirmation and polling waits. Pages.pages() gives the
 * page files that the assertions decode and compare. batch(n) is the shared start: it takes n
 * photos, saves them and returns the process screen once all n files exist and its progress dialog
 * is closed.
 */
package com.renreria.tinyscanfree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.renreria.PDFview.HorizontalListView;

import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.renreria.tinyscanfree.MoreBacthProcess.Activity_Morecrop;
import com.renreria.tinyscanfree.MoreBacthProcess.MoreProcessViewPager;
import com.studio.topscanner.R;
import com.talnevan.entity.Document_DataBaseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A batch of pages from the camera, reviewed, processed page by page in Activity_MoreProcess1 and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchTest {
    /**
     * The application holds the batch's picture paths and the database that the save writes to.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void threePagesReviewedWithOneDeletedGiveABatchOfTwo() {
        ActivityController<Activity_CameraPreview> camera = Robolectric.buildActivity(Activity_CameraPreview.class, Pages.scan()).setup();
        Activity_CameraPreview preview = camera.get();
        for (int i = 0; i < 3; i++) {
            // Each callback adds one page, so three calls bring the counter to 3.
            preview.jpegCallback.onPictureTaken(Pages.photo(), Camera.open());
        }
        assertEquals("3", ((TextView) preview.findViewById(R.id.batch_number)).getText().toString());

        // Tapping the thumbnail starts the review screen; Pages.next returns the intent that was
        // started, so the review is built from it.
        Pages.tap(preview, R.id.batch_preview_imageview);
        ActivityController<Activity_Camera_MoreImageEdit> reviewScreen = Robolectric.buildActivity(Activity_Camera_MoreImageEdit.class,
                Pages.next(preview, Activity_Camera_MoreImageEdit.class)).setup();
        Activity_Camera_MoreImageEdit review = reviewScreen.get();
        // Deleting asks for confirmation, and the page is removed only after it is accepted.
        Pages.tap(review, R.id.activity_camera_moreimageedit_delete);
        MainThread.confirm();
        Pages.tap(review, R.id.activity_camera_moreimageedit_back);
        // the closed review no longer listens for the app's exit
        reviewScreen.pause().stop().destroy();
        // Receivers are compared by identity, so this only passes if the review's own receiver was
        // unregistered when it was destroyed.
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() == review.broadcastReceiver));
        // The preview re-reads the batch when it resumes, which brings the counter down to 2.
        camera.pause().resume();
        assertEquals("2", ((TextView) preview.findViewById(R.id.batch_number)).getText().toString());

        Pages.tap(preview, R.id.batch_saveiamgeview);
        Intent batch = Pages.next(preview, Activity_MoreProcess1.class);
        // Saving hands the two remaining pages over through the application's picture path list.
        assertEquals(2, app.getPicturepath().size());
        Activity_MoreProcess1 process = Robolectric.buildActivity(Activity_MoreProcess1.class, batch).setup().get();
        TextView pages = process.findViewById(R.id.more_process_pages_textview);
        // Pages are written in the background, so the test polls until both files exist; the
        // indicator then shows page 1 of 2.
        Pages.waitFor(() -> Pages.pages().size() == 2);
        assertEquals("1/2", pages.getText().toString());
    }

    /** n pages taken with the phone camera, in the batch screen once it has processed them. */
    private ActivityController<Activity_MoreProcess1> batch(int n) {
        Activity_CameraPreview preview = Robolectric.buildActivity(Activity_CameraPreview.class, Pages.scan()).setup().get();
        for (int i = 0; i < n; i++) {
            preview.jpegCallback.onPictureTaken(Pages.photo(), Camera.open());
        }
        Pages.tap(preview, R.id.batch_saveiamgeview);
        ActivityController<Activity_MoreProcess1> batch = Robolectric.buildActivity(Activity_MoreProcess1.class,
                Pages.next(preview, Activity_MoreProcess1.class)).setup();
        // Also waits for the progress dialog to close, so no processing is still running when the
        // tests start.
        Pages.waitFor(() -> Pages.pages().size() == n && !ShadowDialog.getLatestDialog().isShowing());
        return batch;
    }

    /** Waits for the page being filtered. */
    private static void filtered(Activity_MoreProcess1 process) {
        // The progress bar is hidden once filtering of the page shown has finished.
        Pages.waitFor(() -> process.findViewById(R.id.more_process_progreebar).getVisibility() == View.GONE);
    }

    private static boolean isRed(int color) {
        // These ranges leave room for JPEG compression changing the colour a little.
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    /** Pages are made black and white first (the default filter): red and grey turn white. */
    @Test
    public void aBatchIsFilteredRotatedTrimmedAndSaved() throws Exception {
        Activity_MoreProcess1 process = batch(3).get();
        List<File> pages = Pages.pages();
        // Freshly processed pages have the default black-and-white filter, which turns the photo's
        // pixels white.
        assertEquals(Color.WHITE, Pages.colorOf(pages.get(0), 0));

        // greyscale, then the first colour filter, for the page shown
        HorizontalListView filters = process.findViewById(R.id.moreprocess1_activity_horizontalListView);
        // Position 6 of the filter list is greyscale and position 4 is the first colour filter;
        // the arguments are view, position and id.
        filters.performItemClick(filters, 6, 6);
        filtered(process);
        int grey = Pages.colorOf(pages.get(0), 0);
        // Red and blue within 4 of each other means grey, and the level must lie within 10 of
        // 0x36.
        assertEquals(Color.red(grey), Color.blue(grey), 4);
        assertEquals(Color.red(grey), 0x36, 10);
        filters.performItemClick(filters, 4, 4);
        filtered(process);
        // Only the page shown changes; page 1 keeps the default white.
        assertTrue(isRed(Pages.colorOf(pages.get(0), 0)));
        assertEquals(Color.WHITE, Pages.colorOf(pages.get(1), 0));
        // its strongest strength gives another page
        byte[] middle = Files.readAllBytes(pages.get(0).toPath());
        Pages.tap(process, R.id.bw5);
        filtered(process);
        // The file bytes before and after bw5 differ, so the strength was written to disk.
        assertFalse(Arrays.equals(middle, Files.readAllBytes(pages.get(0).toPath())));

        // the filter for all pages
        Pages.tap(process, R.id.moreprocess_all_imageprocess_applyallpagses_linearlayout);
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Applying to all carries the red filter over to the third page.
        assertTrue(isRed(Pages.colorOf(pages.get(2), 0)));

        Pages.tap(process, R.id.moreprocess_rotate_linearlayout);
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Bitmap rotated = BitmapFactory.decodeFile(pages.get(0).getPath());
        Bitmap upright = BitmapFactory.decodeFile(pages.get(1).getPath());
        // Rotation swaps the sides: the photos are the same size, so the rotated width equals the
        // unrotated page's height.
        assertEquals(upright.getHeight(), rotated.getWidth());

        Pages.tap(process, R.id.moreprocess_delete_linearlayout);
        MainThread.confirm();
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Deleting the shown page leaves the former second and third files, in order, and the
        // indicator returns to 1/2.
        assertEquals(pages.subList(1, 3), Pages.pages());
        assertEquals("1/2", ((TextView) process.findViewById(R.id.more_process_pages_textview)).getText().toString());

        Pages.tap(process, R.id.moreprocess_save_imageview);
        // The save ends by starting Activity_SelectFile.
        Pages.next(process, Activity_SelectFile.class);
        DatebaseUtil database = app.getDateBaseUtil();
        Document_DataBaseDao document = database.getAll_app_Document_table().get(0);
        // The document row points to the folder that holds the pages.
        assertEquals(pages.get(1).getParent(), document.getDocment_path());
        List<String> rows = new ArrayList<>();
        for (DataBaseDao row : database.getAll_Synchronize_table_parentID(document.getDocument_id())) {
            rows.add(row.getFilepath());
        }
        // One synchronize row per page is stored under the document id, in page order.
        assertEquals(Arrays.asList(pages.get(1).getPath(), pages.get(2).getPath()), rows);
    }

    /** A filter chosen again is written from its cached result, not left empty. */
    @Test
    public void aFilterChosenAgainKeepsThePage() throws Exception {
        Activity_MoreProcess1 process = batch(2).get();
        File page = Pages.pages().get(0);
        HorizontalListView filters = process.findViewById(R.id.moreprocess1_activity_horizontalListView);
        filters.performItemClick(filters, 6, 6);
        filtered(process);
        filters.performItemClick(filters, 4, 4);
        filtered(process);
        // Going back to greyscale must give the same grey pixel as the first time, not an empty
        // page.
        filters.performItemClick(filters, 6, 6);
        filtered(process);
        int grey = Pages.colorOf(page, 0);
        assertEquals(Color.red(grey), Color.blue(grey), 4);
        assertEquals(Color.red(grey), 0x36, 10);
    }

    /** The strength chosen for one page is the one that all pages get. */
    @Test
    public void allPagesGetTheChosenStrength() throws Exception {
        Activity_MoreProcess1 process = batch(2).get();
        List<File> pages = Pages.pages();
        HorizontalListView filters = process.findViewById(R.id.moreprocess1_activity_horizontalListView);
        filters.performItemClick(filters, 4, 4);
        filtered(process);
        Pages.tap(process, R.id.bw5);
        filtered(process);
        Pages.tap(process, R.id.moreprocess_all_imageprocess_applyallpagses_linearlayout);
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Identical bytes show the second page got the same filter and the same bw5 strength as
        // the first.
        assertArrayEquals(Files.readAllBytes(pages.get(0).toPath()), Files.readAllBytes(pages.get(1).toPath()));
    }

    /**
     * The first page made full page in Activity_Morecrop comes back with that quad; the second keeps the page found;
     * the third, deleted there, leaves the document.
     */
    @Test
    public void pagesCroppedInTheCropScreenAreProcessedWithTheirNewQuads() throws Exception {
        ActivityController<Activity_MoreProcess1> batch = batch(3);
        // The crop screen works on all pages of the batch and starts with its own progress dialog.
        Pages.tap(batch.get(), R.id.moreprocess_crop_linearlayout);
        Activity_Morecrop crop = PageScreens.next(batch.get(), Activity_Morecrop.class);
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Recrop makes the first page full page; the two right taps move to the third page, which
        // is then deleted.
        Pages.tap(crop, R.id.morecrop_recrop_linearlayout);
        Pages.tap(crop, R.id.more_crop_right_imageview);
        Pages.tap(crop, R.id.more_crop_right_imageview);
        Pages.tap(crop, R.id.morecrop_delete_linearlayout);
        MainThread.confirm();
        Pages.tap(crop, R.id.morecrop_save_imageview);
        // Saving from the crop screen finishes it, handing control back to the batch.
        assertTrue(crop.isFinishing());

        // Read before the batch resumes, to show later that the uncropped second page is written
        // again unchanged.
        byte[] second = Files.readAllBytes(Pages.pages().get(1).toPath());
        // On resume the batch reprocesses the pages with their new quads behind a dialog.
        batch.pause().resume();
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Bitmap whole = BitmapFactory.decodeFile(Pages.pages().get(0).getPath());
        Bitmap page = BitmapFactory.decodeFile(Pages.pages().get(1).getPath());
        // the whole photo against the page on it: 600 x 800 against 400 x 560, within the same memory budget
        assertEquals(Pages.WIDTH / (float) Pages.HEIGHT, whole.getWidth() / (float) whole.getHeight(), 0.02);
        // 600 / 400 gives the 1.5 width ratio; the full-page result also keeps the photo's WIDTH
        // to HEIGHT shape.
        assertEquals(1.5f, whole.getWidth() / (float) page.getWidth(), 0.05);
        assertArrayEquals(second, Files.readAllBytes(Pages.pages().get(1).toPath()));
        // The page deleted in the crop screen is gone from the batch.
        assertEquals(2, Pages.pages().size());
    }

    /** A page retaken (here sideways) replaces the first page; two pages added join the batch. */
    @Test
    public void aPageIsRetakenAndPagesAreAdded() throws Exception {
        ActivityController<Activity_MoreProcess1> batch = batch(2);
        Pages.tap(batch.get(), R.id.moreprocess_retake_linearlayout);
        Activity_CameraPreview retake = PageScreens.next(batch.get(), Activity_CameraPreview.class);
        retake.jpegCallback.onPictureTaken(Pages.photoSideways(), Camera.open());
        // A single retake photo finishes the camera at once, with no save tap.
        assertTrue(retake.isFinishing());
        batch.pause().resume();
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Bitmap sideways = BitmapFactory.decodeFile(Pages.pages().get(0).getPath());
        // Width greater than height shows the first page was replaced by the sideways photo.
        assertTrue(sideways.getWidth() > sideways.getHeight());

        MoreProcessViewPager pager = batch.get().findViewById(R.id.moreprocess_viewpager);
        // Index 2 is past both pages, on the item with the add-pages button; idling lets the pager
        // settle.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View add = pager.getChildAt(i).findViewById(R.id.moreprocess_item_addpages_imageview);
            // The pager keeps neighbouring items as children, so only the visible add button is
            // clicked.
            if (add.isShown()) {
                add.performClick();
            }
        }
        Activity_CameraPreview more = PageScreens.next(batch.get(), Activity_CameraPreview.class);
        more.jpegCallback.onPictureTaken(Pages.photo(), Camera.open());
        more.jpegCallback.onPictureTaken(Pages.photo(), Camera.open());
        Pages.tap(more, R.id.batch_saveiamgeview);
        // Saving the two added photos finishes the camera and returns to the batch.
        assertTrue(more.isFinishing());
        batch.pause().resume();
        Pages.waitFor(() -> Pages.pages().size() == 4 && !ShadowDialog.getLatestDialog().isShowing());
        // 2 + 2 gives 4 pages; the pager stays at index 2, which is the first added page, shown as
        // 3/4.
        assertEquals("3/4", ((TextView) batch.get().findViewById(R.id.more_process_pages_textview)).getText().toString());
    }
}
