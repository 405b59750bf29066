/*
 * Sharing into the app is checked the way another app would do it. Each test builds a send intent,
 * asks the package manager which activities accept it, and then starts the accepting screen with
 * that same intent made explicit. After the screen runs, the test reads what it left behind in the
 * shared application object, on disk and in its database tables: save paths, decoded page images
 * and synchronize rows. A test reads those only after polling until the screen has produced them.
 */
package com.renreria.tinyscanfree;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.garleDex.DataBaseDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.studio.topscanner.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Images and PDFs that other apps share go to the screens the manifest names for them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * The Robolectric application is the manifest's application class, so the cast fails at
     * construction if that class is not MyApplication.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    @Rule
    public final FileProviderRoots fileProviderRoots = new FileProviderRoots();

    /** The device: its storage is there. */
    @Before
    public void storage() {
        // Runs before each test, so every screen started below sees external storage reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A share as another app sends it, with the screens the system offers for it. */
    private static Intent share(String type, Uri... files) {
        // Builds a send intent from the given URIs. With one URI it is ACTION_SEND, and
        // EXTRA_STREAM holds that single URI. With two or more it is ACTION_SEND_MULTIPLE, and
        // EXTRA_STREAM holds an ArrayList; for example, two photo URIs give SEND_MULTIPLE with a
        // list of size 2. Called with no URIs, it throws ArrayIndexOutOfBoundsException at
        // files[0].
        Intent share = new Intent(files.length > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND).setType(type);
        if (files.length > 1) {
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(files)));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, files[0]);
        }
        return share;
    }

    /**
     * Returns the class names of the activities the package manager resolves for the intent, in
     * the order it returns them. It must be called before setClassName, because an explicit intent
     * resolves to its named class only and so would not test the manifest's filters.
     */
    private List<String> offered(Intent share) {
        List<String> screens = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(share, 0)) {
            screens.add(info.activityInfo.name);
        }
        return screens;
    }

    @Test
    public void anImageSharedGoesToTheCropScreen() throws IOException {
        // A single file URI of type image/jpeg must resolve to Activity_Detect alone.
        Intent share = share("image/jpeg", Uri.fromFile(Pages.photoFile("shared.jpg")));
        assertEquals(Arrays.asList(Activity_Detect.class.getName()), offered(share));
        // setClassName makes the same intent explicit, and setup() drives the activity through
        // create, start and resume.
        Activity_Detect detect = Robolectric.buildActivity(Activity_Detect.class, share.setClassName(app, Activity_Detect.class.getName())).setup().get();
        LinearLayout shown = detect.findViewById(R.id.detect_image_layout);
        // The detect layout gets its one child once the shared picture has been shown, so the test
        // polls for that before reading any state.
        Pages.waitFor(() -> shown.getChildCount() == 1);
        // The save path must be the documents root that StorageUtils derives from the app's
        // preferences.
        assertEquals(StorageUtils.getpath_root_documents(app, app, StorageUtils.getpreferences(app)), app.getSavePath());
        // A non-empty file at the current path shows that the shared picture was written out.
        assertTrue(new File(app.getNowpath()).length() > 0);
    }

    /** A photo whose EXIF says it was taken sideways, shared as content with no file path: the crop screen turns it upright. */
    @Test
    public void aSidewaysPhotoSharedAsContentIsTurnedUpright() throws IOException {
        File photo = Pages.photoFile("sideways.jpg");
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A FileProvider content URI under the app's ".fileprovider" authority exposes no file
        // path, so the screen can only read the photo through the content resolver.
        Intent share = share("image/jpeg", FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", photo));
        Activity_Detect detect = Robolectric.buildActivity(Activity_Detect.class, share.setClassName(app, Activity_Detect.class.getName())).setup().get();
        LinearLayout shown = detect.findViewById(R.id.detect_image_layout);
        Pages.waitFor(() -> shown.getChildCount() == 1);
        BitmapFactory.Options picture = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns null and fills only outWidth and
        // outHeight, which is all the orientation check needs.
        picture.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(app.getNowpath(), picture);
        // the 600 x 800 photo, turned a quarter, is wider than high
        assertTrue(picture.outWidth + " x " + picture.outHeight, picture.outWidth > picture.outHeight);
    }

    /** Two images, then a PDF of two pages (red, then blue), shared into the batch screen. */
    @Test
    public void imagesAndAPdfSharedBecomeBatchPages() throws IOException {
        Intent images = share("image/*", Uri.fromFile(Pages.photoFile("one.jpg")), Uri.fromFile(Pages.photoFile("two.jpg")));
        assertEquals(Arrays.asList(Activity_MoreProcess1.class.getName()), offered(images));
        Robolectric.buildActivity(Activity_MoreProcess1.class, images.setClassName(app, Activity_MoreProcess1.class.getName())).setup();
        // The batch screen imports the images asynchronously, so the test waits until two page
        // files exist.
        Pages.waitFor(() -> Pages.pages().size() == 2);

        // The PDF is written to the app's external files directory so that a plain file URI can
        // point at it.
        File pdf = new File(app.getExternalFilesDir(null), "Letters.pdf");
        try (PDDocument document = new PDDocument()) {
            // Each iteration adds one 300 x 400 page with a filled box, red first and then blue.
            // The box spans x 50 to 250 and, measured from the top, y 50 to 150, because PDF y
            // runs upward from the bottom. Its middle row therefore sits 100 down, a quarter of
            // the page height.
            for (float[] rgb : new float[][]{{1, 0, 0}, {0, 0, 1}}) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
                    content.addRect(50, 250, 200, 100);
                    content.fill();
                }
            }
            // save runs inside the try, so the document is closed only after the file is written.
            document.save(pdf);
        }
        Intent letters = share("application/pdf", Uri.fromFile(pdf));
        assertEquals(Arrays.asList(Activity_MoreProcess1.class.getName()), offered(letters));
        Activity_MoreProcess1 batch = Robolectric.buildActivity(Activity_MoreProcess1.class, letters.setClassName(app, Activity_MoreProcess1.class.getName())).setup().get();
        // The shared PDF must produce exactly one document row before the test moves on.
        Pages.waitFor(() -> app.getDateBaseUtil().getAll_app_Document_table().size() == 1);
        // Moves the batch screen on to Activity_SelectFile; the page files are read only after
        // this step.
        Pages.next(batch, Activity_SelectFile.class);

        List<File> pages = Pages.pages();
        // The pages are stored in a folder named after the PDF without its extension, so
        // "Letters.pdf" gives "Letters".
        assertEquals("Letters", pages.get(0).getParentFile().getName());
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            Bitmap page = BitmapFactory.decodeFile(pages.get(i).getPath());
            // the middle of the coloured box, 2/3 across and 1/4 down the page
            int color = page.getPixel(page.getWidth() / 2, page.getHeight() / 4);
            // A tolerance of 30 per channel allows for colour shifts from rendering and
            // compression while still telling red from blue.
            assertEquals(Color.red(colors[i]), Color.red(color), 30);
            assertEquals(Color.blue(colors[i]), Color.blue(color), 30);
        }
        List<String> rows = new ArrayList<>();
        for (DataBaseDao row : app.getDateBaseUtil().getAll_Synchronize_table()) {
            rows.add(row.getFile_name());
        }
        // The synchronize table must hold three rows in this order: the two page file names, then
        // a row named ".pdf".
        assertEquals(Arrays.asList(pages.get(0).getName(), pages.get(1).getName(), ".pdf"), rows);
    }
}
