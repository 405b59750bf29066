/*
 * Tests the ways pages are imported. Gallery folders go through LocalAlbumActivity and
 * LocalAlbumDetailActivity. The system photo picker is used when reading images is refused. PDFs
 * come from the gallery's file browser or from PDFListActivity, which adds search, sorting,
 * multiple selection and a picked ZIP of PDFs. Before each test the storage is mounted with room
 * to spare and a FakeMediaProvider answers for the media store. Images are added as media rows
 * with files, and PDFs are written with the pdfbox PDDocument. Each import is judged by the next
 * screen it opens and the paths the application then holds: getPhotopath for one image,
 * getPicturepath for a batch of images, and getPdfPath_list for PDFs.
 */
package com.renreria.tinyscanfree;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.PDFview.PDFListActivity;
import com.renreria.data.AlbumFile;
import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.studio.topscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages imported from the device's gallery and from the PDF files on its storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {
    /**
     * Cast to MyApplication so the tests can read the paths an import leaves in it.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /** The device: its storage, with room to spare, and the media store that lists its images. */
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,048,576 blocks with 524,288 free and available for the storage root, so a
        // free-space check made against it sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Registers the fake provider under MediaStore.AUTHORITY, so every resolver insert, write
        // and query below reaches it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A photo as the camera app keeps it: a row in the media store and its file, in Pictures/folder. */
    private String addImage(String folder, String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The relative path puts the file under Pictures/folder. The gallery test expects its
        // folders to be listed by this folder name, for example "Trip".
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
        Uri image = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(image)) {
            out.write(Pages.photo());
        }
        // The DATA column holds the file's path on storage; it is returned so it can be compared
        // with the paths the app records.
        try (Cursor row = resolver.query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /** A PDF of one page on the device's storage, changed at the time given (seconds). */
    private static File addPdf(String path, long modified) throws IOException {
        // The path is relative to the external storage root. The parent folders are created so
        // that nested paths such as "Documents/Letters.pdf" can be written.
        File pdf = new File(Environment.getExternalStorageDirectory(), path);
        pdf.getParentFile().mkdirs();
        try (com.tom_roush.pdfbox.pdmodel.PDDocument document = new com.tom_roush.pdfbox.pdmodel.PDDocument()) {
            document.addPage(new com.tom_roush.pdfbox.pdmodel.PDPage());
            document.save(pdf);
        }
        // File.setLastModified takes milliseconds, so the seconds are multiplied: for example,
        // 1_700_000_300 becomes 1_700_000_300_000.
        pdf.setLastModified(modified * 1000);
        return pdf;
    }

    /** The entry of Main's menu, taken with the permissions the import asks for allowed. */
    private Intent fromMainMenu(int item) {
        // The permission is granted before Main is built, so the menu item starts the import
        // instead of asking. The started intent is returned for the test to build the screen from.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The texts a list's rows show in the view given. */
    private static List<String> rows(ListView list, int text) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView is called with no view to reuse, so every row is built fresh and rows beyond
            // the screen are read as well.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(text)).getText().toString());
        }
        return rows;
    }

    /** Checks the gallery's image at position as the user does, by tapping it; its path. */
    private static String check(GridView grid, int position) {
        // The tap goes on the cell's image view, where the app keeps the check. The item's path is
        // read afterwards from the adapter, not from the view.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageView).performClick();
        return ((AlbumFile) grid.getAdapter().getItem(position)).getPath();
    }

    @Test
    public void galleryFoldersAreListedAndCheckedImagesImported() throws IOException {
        addImage("Trip", "t1.jpg");
        addImage("Trip", "t2.jpg");
        addImage("Trip", "t3.jpg");
        // Three images in Trip and one in Receipts. The folder list must show Trip before
        // Receipts, with counts "3" and "1".
        addImage("Receipts", "r1.jpg");
        Intent gallery = fromMainMenu(R.id.main_menu_importimages);
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, gallery).setup().get();
        ListView folders = album.findViewById(R.id.local_album_list);
        Pages.waitFor(() -> folders.getAdapter() != null);
        assertEquals(Arrays.asList("Trip", "Receipts"), rows(folders, R.id.textview_title));
        assertEquals(Arrays.asList("3", "1"), rows(folders, R.id.textview_count));

        // one image checked: it goes to the crop screen
        folders.performItemClick(null, 0, 0);
        Intent open = Pages.next(album, LocalAlbumDetailActivity.class);
        LocalAlbumDetailActivity detail = Robolectric.buildActivity(LocalAlbumDetailActivity.class, open).setup().get();
        assertEquals("Trip", ((TextView) detail.findViewById(R.id.album_title)).getText().toString());
        GridView grid = detail.findViewById(R.id.gridview);
        // Checks position 1. With exactly one image checked, the import goes to Activity_Detect
        // with that image as the photo path.
        String first = check(grid, 1);
        assertTrue(first.endsWith("/Pictures/Trip/" + new File(first).getName()));
        assertTrue(detail.findViewById(R.id.albumimport_textview).isEnabled());
        Pages.tap(detail, R.id.albumimport_textview);
        Pages.next(detail, Activity_Detect.class);
        assertEquals(first, app.getPhotopath());

        // the checks are the app's: back in the folder the one is still checked, two more make a batch
        detail = Robolectric.buildActivity(LocalAlbumDetailActivity.class, open).setup().get();
        grid = detail.findViewById(R.id.gridview);
        assertEquals("Import(1)", ((TextView) detail.findViewById(R.id.albumimport_textview)).getText().toString());
        List<String> batch = Arrays.asList(first, check(grid, 0), check(grid, 2));
        Pages.tap(detail, R.id.albumimport_textview);
        Pages.next(detail, Activity_MoreProcess1.class);
        assertEquals(batch, app.getPicturepath());
        // Three distinct paths, so no image was counted twice.
        assertEquals(3, new java.util.HashSet<>(batch).size());
    }

    /** Reading images refused (Android 13 and later): two images picked in the system photo picker become a batch. */
    @Test
    public void imagesPickedWhenReadingImagesIsRefusedBecomeBatchPages() throws IOException {
        // No permission is granted here, so the menu asks. Both results are answered as denied,
        // which leads to the dialog offering the system photo picker.
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_menu_importimages);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Pages.tap(ShadowDialog.getLatestDialog().findViewById(R.id.readimagesdialog_photopicker_textview));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());

        // Two URIs in the ClipData, as a picker returns a multiple selection. The batch screen
        // must end up with two pages.
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(Pages.photoFile("one.jpg")));
        picked.addItem(new ClipData.Item(Uri.fromFile(Pages.photoFile("two.jpg"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
        Robolectric.buildActivity(Activity_MoreProcess1.class, Pages.next(main, Activity_MoreProcess1.class)).setup();
        Pages.waitFor(() -> Pages.pages().size() == 2);
    }

    @Test
    public void aPdfTappedInTheGallerysFileBrowserIsImported() throws IOException {
        File pdf = addPdf("Documents/Letters.pdf", 1_700_000_000L);
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, fromMainMenu(R.id.main_menu_importimages)).setup().get();
        // Switches the album from images to the file browser, then opens the "Documents" row by
        // its position in the list.
        Pages.tap(album, R.id.pdf_or_image);
        ListView files = album.findViewById(R.id.local_pdf_list);
        assertEquals(View.VISIBLE, files.getVisibility());
        files.performItemClick(null, rows(files, R.id.pdflist_name).indexOf("Documents"), 0);
        // Inside a folder, row 0 goes back up, so row 1 is the PDF. Tapping that PDF alone imports
        // it.
        assertEquals(Arrays.asList("Back to ../", "Letters.pdf"), rows(files, R.id.pdflist_name));
        files.performItemClick(null, 1, 0);
        Pages.next(album, Activity_MoreProcess1.class);
        assertEquals(Arrays.asList(pdf.getPath()), app.getPdfPath_list());
    }

    @Test
    public void pdfsOnStorageAreListedSearchedSortedAndImported() throws IOException {
        // Modification times run b, c, then A from newest to oldest, which fixes the default
        // order.
        File b = addPdf("Download/b.pdf", 1_700_000_300L);
        File a = addPdf("Documents/A.pdf", 1_700_000_100L);
        File c = addPdf("c.pdf", 1_700_000_200L);
        Intent list = fromMainMenu(R.id.main_menu_importpdf);
        PDFListActivity screen = Robolectric.buildActivity(PDFListActivity.class, list).setup().get();
        ListView pdfs = screen.findViewById(R.id.pdf_title_listview);
        // Waits for the list to be filled and for the latest dialog to be hidden, so the rows are
        // read only after loading ends.
        Pages.waitFor(() -> pdfs.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        // newest first
        assertEquals(Arrays.asList("b.pdf", "c.pdf", "A.pdf"), rows(pdfs, R.id.pdf_title));

        Pages.tap(screen, R.id.pdflist_imagesearch);
        TextView search = screen.findViewById(R.id.pdflist_search_text);
        // "B" finds "b.pdf", so the search matches without regard to case.
        search.setText("B");
        assertEquals(Arrays.asList("b.pdf"), rows(pdfs, R.id.pdf_title));
        // nothing found: an empty list, and nothing to import
        search.setText("invoice");
        assertEquals(0, pdfs.getAdapter().getCount());
        assertFalse(screen.findViewById(R.id.pdflist_importpdf_button).isEnabled());
        Pages.tap(screen, R.id.pdflist_back);
        assertEquals(3, pdfs.getAdapter().getCount());

        sortBy(screen, R.id.pdflist_sortby_title);
        assertEquals(Arrays.asList("A.pdf", "b.pdf", "c.pdf"), rows(pdfs, R.id.pdf_title));
        sortBy(screen, R.id.pdflist_sortby_title1);
        assertEquals(Arrays.asList("c.pdf", "b.pdf", "A.pdf"), rows(pdfs, R.id.pdf_title));
        // Sorting by date puts the oldest first: A at 100, c at 200, then b at 300.
        sortBy(screen, R.id.pdflist_sortby_datecreated);
        assertEquals(Arrays.asList("A.pdf", "c.pdf", "b.pdf"), rows(pdfs, R.id.pdf_title));

        // After the date sort, positions 0 and 2 are A and b. They are imported in that order.
        pdfs.performItemClick(null, 0, 0);
        pdfs.performItemClick(null, 2, 0);
        assertEquals("Import PDF(2)", ((TextView) screen.findViewById(R.id.pdflist_importpdf_button)).getText().toString());
        Pages.tap(screen, R.id.pdflist_importpdf_button);
        Pages.next(screen, Activity_MoreProcess1.class);
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), app.getPdfPath_list());
    }

    private static void sortBy(PDFListActivity screen, int order) {
        Pages.tap(screen, R.id.pdflist_sortby);
        // Taps the option in the sort dialog, then idles the main looper so the list is sorted
        // again before it is read.
        ShadowDialog.getLatestDialog().findViewById(order).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aZipOfPdfsIsUnzippedAndImported() throws IOException {
        File zip = new File(app.getExternalCacheDir(), "Statements.zip");
        File one = addPdf("one.pdf", 1_700_000_000L), two = addPdf("two.pdf", 1_700_000_000L);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File pdf : new File[]{one, two}) {
                // Each PDF is put under a folder inside the ZIP, so unzipping has to handle
                // entries with folder paths.
                out.putNextEntry(new ZipEntry("2024/" + pdf.getName()));
                out.write(Files.readAllBytes(pdf.toPath()));
            }
        }
        // the screen as it shows without access to all files: a PDF or a ZIP of PDFs is picked instead
        StorageUtils.getpreferences(app).edit().putInt("newUser_4.6.6_159", 1).commit();
        PDFListActivity screen = Robolectric.buildActivity(PDFListActivity.class, fromMainMenu(R.id.main_menu_importpdf)).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pdflist_notstorage_relativelayout).getVisibility());
        Pages.tap(screen, R.id.pdflist_notstorage_importpdf_button);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick returns the ZIP's file URI. The screen unzips it, finishes, and opens the batch
        // screen.
        shadowOf(screen).receiveResult(pick, PDFListActivity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));

        Pages.waitFor(screen::isFinishing);
        Pages.next(screen, Activity_MoreProcess1.class);
        List<String> imported = new ArrayList<>(app.getPdfPath_list());
        // Sorted by path so the checks do not depend on the order in which the entries were
        // extracted. The first PDF must also come out byte for byte the same.
        imported.sort(null);
        assertEquals(Arrays.asList("one.pdf", "two.pdf"), Arrays.asList(new File(imported.get(0)).getName(), new File(imported.get(1)).getName()));
        assertTrue(Arrays.equals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(imported.get(0)).toPath())));
    }
}
