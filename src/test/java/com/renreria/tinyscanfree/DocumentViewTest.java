/*
 * Drives the document view, Activity_SelectFile, through Robolectric in five tests. A page is
 * added to an open document by going through the camera, crop and process screens, and a page is
 * retaken from the page view. Two pages are joined into one long picture and shared. A page's note
 * button is tapped twice. A new document is renamed along with its files and database rows. Each
 * test writes a document to disk with PageScreens.document, opens it with PageScreens.open, and
 * follows each started screen with PageScreens.next, so the screens run in the order the user
 * meets them.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.garleDex.DataBaseDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.GraffitiText.LongPictureActiivty;
import com.studio.topscanner.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page view: pages are added to an open document (where = true) and retaken from Activity_EditPhoto. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentViewTest {
    /**
     * The preferences are the ones the screens read, so a test can set flags such as
     * "show_rename_edittext" before opening a screen and read "where" or "folder_path" afterwards.
     */
    private final MyApplication app = PageScreens.app();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);
    /**
     * The long-picture test builds a FileProvider URI. The cached roots are cleared before and
     * after each test, so the URI is built against this test's storage folders rather than an
     * earlier test's.
     */
    @Rule
    public final FileProviderRoots fileProviderRoots = new FileProviderRoots();

    @Before
    public void device() {
        // Runs before every test, so each document is written and opened on the same prepared
        // device.
        PageScreens.device();
    }

    private int pages(Activity_SelectFile selectFile) {
        // Counts the adapter's items, not the grid's child views, so pages that have not been laid
        // out are still counted.
        return ((RecyclerView) selectFile.findViewById(R.id.selectfile_recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void aPageIsAddedAndAnotherRetaken() throws Exception {
        String folder = PageScreens.document("Letter", PageScreens.photo(800, 1100, Color.WHITE, "ONE"));
        Activity_SelectFile selectFile = PageScreens.open("Letter");
        assertEquals(1, pages(selectFile));

        // The "add pages" menu item must set "where" to true before the camera opens; that flag
        // marks the new page for the open document instead of a new one.
        shadowOf(selectFile).clickMenuItem(R.id.selectfile_menu_addpages);
        assertTrue(preferences.getBoolean("where", false));
        Activity_CameraPreview camera = PageScreens.next(selectFile, Activity_CameraPreview.class);
        PageScreens.takePicture(camera, PageScreens.photo(1100, 800, Color.rgb(40, 40, 200), "TWO"));
        Activity_Process process = PageScreens.crop(PageScreens.next(camera, Activity_Detect.class));
        Pages.tap(process, R.id.process_save);
        // Saving finishes Activity_Process, and only after it finishes can the next started screen
        // be taken.
        PageScreens.waitFor(process::isFinishing);
        Activity_SelectFile document = PageScreens.next(process, Activity_SelectFile.class);
        assertEquals(2, pages(document));
        // Both pages must have a row under the document's parent id, not just a file in the
        // folder.
        assertEquals(2, app.getDateBaseUtil().getAll_Synchronize_table_parentID("Letter-id").size());

        // the first page opens in the page view, and is taken again
        ArrayList<String> paths = Activity_SelectFile.getPagePaths(folder, preferences);
        // Opening page 0 stores that page's path in the application, and a retake writes to that
        // path.
        Activity_EditPhoto editPhoto = PageScreens.pageView(document, 0);
        assertEquals(paths.get(0), app.getEditphot_path());
        // The bytes are kept so the test can show that the retake overwrote this file.
        byte[] before = Files.readAllBytes(Paths.get(paths.get(0)));
        editPhoto.findViewById(R.id.editphoto_retake).performClick();
        camera = PageScreens.next(editPhoto, Activity_CameraPreview.class);
        PageScreens.takePicture(camera, PageScreens.photo(1100, 800, Color.rgb(40, 160, 40), "NEW"));
        process = PageScreens.crop(PageScreens.next(camera, Activity_Detect.class));
        Pages.tap(process, R.id.process_save);
        PageScreens.waitFor(process::isFinishing);
        PageScreens.next(process, Activity_EditPhoto.class);
        // The list of page paths is unchanged, so the retake neither added nor renamed a page; the
        // next line checks that the file's content changed.
        assertEquals(paths, Activity_SelectFile.getPagePaths(folder, preferences));
        assertFalse(Arrays.equals(before, Files.readAllBytes(Paths.get(paths.get(0)))));
    }

    @Test
    public void twoPagesMakeALongPictureThatIsShared() throws Exception {
        // The long picture stacks the pages top to bottom: width 800, height 1100 + 600 = 1700.
        PageScreens.document("Receipt", PageScreens.photo(800, 1100, Color.WHITE, "TOP"), PageScreens.photo(800, 600, Color.WHITE, "END"));
        Activity_SelectFile selectFile = PageScreens.open("Receipt");
        shadowOf(selectFile).clickMenuItem(R.id.selectfile_menu_longpicture);
        PageScreens.waitFor(() -> shadowOf(selectFile).peekNextStartedActivity() != null);
        LongPictureActiivty longPicture = PageScreens.next(selectFile, LongPictureActiivty.class);
        String path = longPicture.getIntent().getStringExtra("longimage_path");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the bounds are decoded, so the size is checked without loading the pixels.
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(800, bounds.outWidth);
        assertEquals(1700, bounds.outHeight);
        assertTrue(((ImageView) longPicture.findViewById(R.id.longpicture_activity_longphoto)).getDrawable() != null);

        // The share has an image/jpeg target, and the intent it sends must carry the FileProvider
        // URI of the long picture's file under the package name plus ".fileprovider".
        PageScreens.mailApp("image/jpeg");
        Pages.tap(longPicture, R.id.longpicture_activity_textview_right);
        Intent sent = PageScreens.sendToMail(longPicture);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(path)),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A page's note shown and hidden by two quick taps, before the grid lays out again. */
    @Test
    public void theNoteButtonTappedTwiceQuickly() throws Exception {
        String folder = PageScreens.document("Memo", PageScreens.photo(800, 1100, Color.WHITE, "MEMO"));
        // A ".note_" file written into the folder before opening gives the page a note, so its
        // note button is shown.
        Files.write(Paths.get(folder, ".note_202601011200001000.txt"), "call back".getBytes());
        Activity_SelectFile selectFile = PageScreens.open("Memo");
        RecyclerView grid = selectFile.findViewById(R.id.selectfile_recyclerview);
        // The grid is measured and laid out by hand so that child 0, the first page's cell, exists
        // to be tapped.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        View note = grid.getChildAt(0).findViewById(R.id.select_gridview_item_note_show_imageview);
        assertTrue(note.isShown());
        note.performClick();
        // Both taps land before the main looper runs anything they posted. Idling afterwards runs
        // that work, and the document must still show its one page.
        note.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages(selectFile));
    }

    @Test
    public void aNewDocumentIsRenamedWithItsFilesAndRows() throws Exception {
        String folder = PageScreens.document("Doc 2026-01-01 12.00.00", PageScreens.photo(800, 1100, Color.WHITE, "NAME"));
        // as Activity_Process leaves a new document
        preferences.edit().putBoolean("show_rename_edittext", true).commit();
        Activity_SelectFile selectFile = PageScreens.open("Doc 2026-01-01 12.00.00");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Lease");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by OK run before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The renamed folder is a sibling of the old one, named "Lease". After the rename, the
        // preference, the action bar title, the document row's path and each file row's name and
        // path must all point to it. The flag must also be cleared so the dialog does not show
        // again.
        File renamed = new File(new File(folder).getParent(), "Lease");
        assertEquals(renamed.getPath(), preferences.getString("folder_path", ""));
        assertEquals("Lease", selectFile.getSupportActionBar().getTitle());
        assertEquals(1, pages(selectFile));
        assertEquals(renamed.getPath(), app.getDateBaseUtil().get_currnet_app_Document_table("Doc 2026-01-01 12.00.00-id").getDocment_path());
        DataBaseDao row = app.getDateBaseUtil().getAll_Synchronize_table_parentID("Doc 2026-01-01 12.00.00-id").get(0);
        assertEquals("Lease", row.getDocumentName());
        assertTrue(new File(row.getFilepath()).exists());
        assertFalse(preferences.getBoolean("show_rename_edittext", true));
    }
}
