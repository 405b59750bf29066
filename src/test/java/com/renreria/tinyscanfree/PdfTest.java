/*
 * Tests the PDF screens with Robolectric's native graphics, so pages and PDFs are really drawn and
 * can be measured. Each test seeds a document named Report through PageScreens, opens its
 * Activity_SelectFile view, and reaches PDFViewActivity, the watermark screen or the collage
 * screen through that view's menu. The private helpers drive the more-menu dialog, the password
 * dialog, the share list, the watermark text dialog and touch drags, and idle the main looper
 * after each tap so posted callbacks run. Results are checked on disk with iText's PdfReader and
 * BitmapFactory, and in the app's database and preferences. The folder_path preference is what
 * links a document's pages, its built PDF and its rows. Slower work is awaited with Pages.waitFor
 * on a condition.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garleDex.DataBaseDao;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.renreria.ActivityUtils.StorageUtils;
import com.obrevio.tools.Utils;
import com.renreria.PDFview.Anticounterfeit_PDFViewActivity;
import com.renreria.PDFview.CollageViewActivity1;
import com.renreria.PDFview.PDFViewActivity;
import com.renreria.PDFview.SingleTouchView2;
import com.studio.topscanner.R;
import com.welrodor.simpleapp.Activity_Sendto;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The document's PDF, built from Activity_SelectFile, shown, resized, shared, protected, printed and faxed;
 * the paid watermark and collage screens, which stop an unpaid user at the paywall.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTest {
    private final MyApplication app = PageScreens.app();
    @Rule
    public final FileProviderRoots fileProviderRoots = new FileProviderRoots();

    @Before
    public void device() {
        // device is called before mailApp; the mail app is given the PDF MIME type, which is the
        // type shareToMail later expects on the intent it is sent.
        PageScreens.device();
        PageScreens.mailApp("application/pdf");
    }

    /** The document view of a two-page document. */
    private static Activity_SelectFile open(Bitmap... pages) throws Exception {
        // The document is stored under the name Report, and the same name opens its document view;
        // the pages passed in set its page count.
        PageScreens.document("Report", pages);
        return PageScreens.open("Report");
    }

    private static Activity_SelectFile open() throws Exception {
        // Two 800 by 1100 pages, red and blue, each with a label; the collage test later counts
        // these two colours on the sheet.
        return open(PageScreens.photo(800, 1100, RED, "ONE"), PageScreens.photo(800, 1100, BLUE, "TWO"));
    }

    /** The PDF of a two-page document, shown from its document view. */
    private static PDFViewActivity showPdf(Activity_SelectFile selectFile) {
        // The PDF menu item of the document view starts PDFViewActivity, which PageScreens.next
        // builds from the started intent.
        shadowOf(selectFile).clickMenuItem(R.id.selectfile_menu_pdf);
        PDFViewActivity pdf = PageScreens.next(selectFile, PDFViewActivity.class);
        TextView shown = pdf.findViewById(R.id.pdfview_activity_showpages);
        // The page counter reading 1/2 means the PDF is built and open on its first page, so
        // callers of this helper need a two-page document.
        Pages.waitFor(() -> "1/2".equals(shown.getText().toString()));
        return pdf;
    }

    private static PDFViewActivity showPdf() throws Exception {
        return showPdf(open());
    }

    /**
     * Red and blue are kept far apart so pixelsOf can count each page's area separately on a
     * collage sheet.
     */
    private static final int RED = Color.rgb(200, 40, 40), BLUE = Color.rgb(40, 40, 200);

    /** Chooses an entry of the screen's more menu. */
    private static void more(PDFViewActivity pdf, int name) {
        // The more button opens a dialog whose list of entries is matched by their shown text.
        pdf.findViewById(R.id.pdfview_activity_more).performClick();
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.more_recyclerview);
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null; the 1080 by 1920 bounds make room
        // for the entries to be bound.
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 1920);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder entry = entries.findViewHolderForAdapterPosition(i);
            // Entries are matched by the text they display against the string resource, so this
            // works whatever order the menu lists them in.
            if (((TextView) entry.itemView.findViewById(R.id.more_recycleview_name)).getText().toString().equals(pdf.getString(name))) {
                entry.itemView.performClick();
                // Idling after the click lets the entry's action run before the caller checks its
                // result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no bound entry shows the requested text.
        fail("no entry " + pdf.getString(name));
    }

    /** Taps a dialog's button. */
    private static void press(AlertDialog dialog, int button) {
        // The idle runs whatever the button's listener posts to the main looper.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the PDF password from the more menu, typed twice. */
    private static void password(PDFViewActivity pdf, String first, String second) {
        more(pdf, R.string.pdffilepassword);
        // The password dialog is taken to be the latest alert dialog, the one the menu entry just
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.setpassword_edittext1)).setText(first);
        ((EditText) dialog.findViewById(R.id.setpassword_edittext2)).setText(second);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Shares (a PDF over 1 MiB at the size chosen): picks the mail app in the share list that shows next, and checks that it is sent the file. */
    private void shareToMail(PDFViewActivity pdf, int size, File file) {
        // The latest dialog before sharing is kept so the wait below only accepts a dialog shown
        // after the tap, not a share list left from an earlier share.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        pdf.findViewById(R.id.pdfview_activity_share).performClick();
        // A size of 0 means no size dialog is expected; otherwise the chosen size option is
        // clicked in the dialog the share tap opened.
        if (size != 0) {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(size).performClick();
        }
        // The share list is recognised as a new alert dialog whose content view is a ListView;
        // building the file to share may take a while, hence the wait.
        Pages.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
        // The intent returned is checked for the PDF MIME type and for a stream URI equal to the
        // file's FileProvider URI under the package name plus .fileprovider, so the right file was
        // shared.
        Intent sent = PageScreens.sendToMail(pdf);
        assertEquals("application/pdf", sent.getType());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }


    private static Bitmap noise(int seed) {
        // 900 by 1200 is 1,080,000 pixels per page.
        int[] pixels = new int[900 * 1200];
        Random random = new Random(seed);
        for (int i = 0; i < pixels.length; i++) {
            // Every pixel is opaque, with a random 24-bit colour. The fixed seed makes each run
            // produce the same page, and different seeds give different pages.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, 900, 1200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void aPdfIsBuiltShownOnOtherPagesAndSharedSmaller() throws Exception {
        // as the screens that save pages leave it: the document changed
        app.setUpdate(true);
        // pages of grain, which JPEG can't shrink: the PDF is over 1 MiB
        PDFViewActivity pdf = showPdf(open(noise(1), noise(2)));
        // The built PDF sits in the document's folder, named after the document.
        String built = PageScreens.preferences().getString("folder_path", "") + "/Report.pdf";
        PdfReader reader = new PdfReader(built);
        assertEquals(2, reader.getNumberOfPages());
        // Page sizes are compared with a tolerance of one point.
        assertEquals(PageSize.A4.getWidth(), reader.getPageSize(2).getWidth(), 1);
        assertEquals(PageSize.A4.getHeight(), reader.getPageSize(2).getHeight(), 1);
        long length = new File(built).length();
        // 1048576 bytes is 1 MiB, the size above which sharing first asks for a smaller file.
        assertTrue(length > 1048576);
        DataBaseDao row = null;
        // The loop keeps the last row whose file path is the built PDF. If no row matches, row
        // stays null and the next line throws.
        for (DataBaseDao dao : app.getDateBaseUtil().getAll_Synchronize_table_parentID("Report-id")) {
            row = built.equals(dao.getFilepath()) ? dao : row;
        }
        assertEquals(length, row.getFile_length());
        assertFalse(app.isUpdate());

        // Letter pages
        more(pdf, R.string.changepagesize);
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = sizes.findViewById(R.id.main_list);
        // Item 5 of the size list is the one the asserts below expect to produce Letter pages.
        list.performItemClick(null, 5, 5);
        press(sizes, DialogInterface.BUTTON_POSITIVE);
        // The resized PDF is written to the temporary documents folder, not the document's folder.
        // The wait needs both the file and the progress dialog to be gone, so the reader opens a
        // finished file.
        File shown = new File(StorageUtils.getpath_root_Path5_temporary_documents(app, app, StorageUtils.getpreferences(app)), "Report.pdf");
        Pages.waitFor(() -> shown.exists() && !ShadowDialog.getLatestDialog().isShowing());
        reader = new PdfReader(shown.getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(PageSize.LETTER.getWidth(), reader.getPageSize(1).getWidth(), 1);
        assertEquals(PageSize.LETTER.getHeight(), reader.getPageSize(1).getHeight(), 1);

        // Sharing the resized file with the small size option writes over that same file, which
        // must still have two pages.
        shareToMail(pdf, R.id.filesize_small, shown);
        assertEquals(2, new PdfReader(shown.getPath()).getNumberOfPages());
        // For example, a 3,000,000-byte original needs the shared file under 1,500,000 bytes.
        assertTrue(shown.length() < length / 2);
    }

    /** A document whose pages were all removed, chosen as the main screen chooses one. */
    private static void chooseDocumentWithoutPages() throws IOException {
        // PageScreens.document with no pages gives the folder path. The folder is then created
        // empty, and the preferences are filled in as the main screen would fill them: name, path
        // and the Report-id id.
        String folder = PageScreens.document("Report");
        new File(folder).mkdirs();
        PageScreens.preferences().edit().putString("folder_name", "Report").putString("folder_path", folder).putString("folder_path_current_id", "Report-id").commit();
    }

    @Test
    public void theBuildOfADocumentWithoutPagesEnds() throws Exception {
        chooseDocumentWithoutPages();
        // The PDF screen is built with no intent, so it works only from the preferences set above.
        Robolectric.buildActivity(PDFViewActivity.class).setup();
        // The test passes once the latest dialog is no longer showing, meaning the build came to
        // an end.
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPasswordProtectsTheSharedPdfUntilItIsCleared() throws Exception {
        PDFViewActivity pdf = showPdf();
        // a paid user (set here: the app never sets it without a subscription)
        app.setIsBuyGoogleAds(true);
        // The second entry has an extra trailing space, yet the test expects the password to be
        // set, with "s3cret" opening the shared file.
        password(pdf, "s3cret", "s3cret ");

        // The protected copy is written to the temporary pdfencrypt folder, and that copy is what
        // gets shared.
        File shared = new File(StorageUtils.getpath_root_Path8_temporary_pdfencrypt(app, app, PageScreens.preferences()), "Report.pdf");
        shareToMail(pdf, 0, shared);
        // Opening without a password must throw BadPasswordException; if it opens, fail ends the
        // test.
        try {
            new PdfReader(shared.getPath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        assertEquals(2, new PdfReader(shared.getPath(), "s3cret".getBytes()).getNumberOfPages());

        // After the password is cleared, the plain PDF in the document's folder is what gets
        // shared.
        more(pdf, R.string.clearpdffilepassword);
        File plain = new File(PageScreens.preferences().getString("folder_path", ""), "Report.pdf");
        shareToMail(pdf, 0, plain);
        assertEquals(2, new PdfReader(plain.getPath()).getNumberOfPages());
    }

    @Test
    public void passwordsThatDifferAreNotKept() throws Exception {
        PDFViewActivity pdf = showPdf();
        app.setIsBuyGoogleAds(true);
        // These two passwords differ by more than whitespace.
        password(pdf, "s3cret", "secret");
        assertEquals(app.getString(R.string.passworddonotmatch), ShadowToast.getTextOfLatestToast());
        // Reading with a default of "" means a missing key and an empty stored password both pass.
        assertEquals("", PageScreens.preferences().getString("setting_pdffilepassword_values", ""));
    }

    @Test
    public void thePdfIsFaxed() throws Exception {
        PDFViewActivity pdf = showPdf();
        more(pdf, R.string.fax);
        Intent fax = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Activity_Sendto.class.getName(), fax.getComponent().getClassName());
        // Equality means FLAG_ACTIVITY_CLEAR_TOP is the only flag on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, fax.getFlags());
        // The fax screen receives the PDF through the application's filePathList, as a list of
        // exactly that one path.
        assertEquals(Collections.singletonList(PageScreens.preferences().getString("folder_path", "") + "/Report.pdf"), app.filePathList);
    }

    @Test
    public void thePdfIsPrinted() throws Exception {
        PDFViewActivity pdf = showPdf();
        more(pdf, R.string.print);
        // Printing leaves the PDF's path, name and page count on the application object.
        assertEquals(PageScreens.preferences().getString("folder_path", "") + "/Report.pdf", app.getPdf_path());
        assertEquals("Report", app.getPdf_Name());
        assertEquals(2, app.getPdf_pages());
        // A null latest toast means no toast appeared at any point in the test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidUserIsStoppedAtThePaywall() throws Exception {
        Activity_SelectFile selectFile = open();
        PDFViewActivity pdf = showPdf(selectFile);
        // Each paid feature is tried in turn, and each must start the paywall instead of doing its
        // work.
        more(pdf, R.string.anticounterfeit);
        PageScreens.next(pdf, SupportUs_Activity.class);
        // a new user (the start marked this install so) pays for the PDF password
        more(pdf, R.string.pdffilepassword);
        PageScreens.next(pdf, SupportUs_Activity.class);
        shadowOf(selectFile).clickMenuItem(R.id.selectfile_menu_anticounterfeit);
        Anticounterfeit_PDFViewActivity stamp = PageScreens.next(selectFile, Anticounterfeit_PDFViewActivity.class);
        Pages.tap(stamp, R.id.anticounterfeit_pdfview_done_textview);
        PageScreens.next(stamp, SupportUs_Activity.class);
        shadowOf(selectFile).clickMenuItem(R.id.selectfile_menu_collage);
        CollageViewActivity1 collage = PageScreens.next(selectFile, CollageViewActivity1.class);
        // The collage's second page view must be shown before done is tapped, so the paywall comes
        // from the done button and not from an early tap.
        Pages.waitFor(() -> collage.findViewById(R.id.singletouchView_two).getVisibility() == View.VISIBLE);
        Pages.tap(collage, R.id.collageview_activity_done);
        PageScreens.next(collage, SupportUs_Activity.class);
        // Exactly the two original pages still match the page file pattern, so nothing was saved
        // on the way to any of the paywalls.
        assertEquals(2, new File(PageScreens.preferences().getString("folder_path", "")).list((dir, name) -> name.matches(Utils.pattern)).length);
    }

    /** A screen of the document view's menu, for a user who pays (set here: the app never sets it without a subscription). */
    private <T extends Activity> T paidScreen(int entry, Class<T> screen) throws Exception {
        Activity_SelectFile selectFile = open();
        // The paid flag is set after the document view opens and before the menu item is clicked,
        // so the screen that starts sees a paying user.
        app.setIsBuyGoogleAds(true);
        shadowOf(selectFile).clickMenuItem(entry);
        return PageScreens.next(selectFile, screen);
    }

    @Test
    public void theWatermarkIsStampedOnEveryPageOfANewDocument() throws Exception {
        Anticounterfeit_PDFViewActivity stamp = paidScreen(R.id.selectfile_menu_anticounterfeit, Anticounterfeit_PDFViewActivity.class);
        String folder = PageScreens.preferences().getString("folder_path", "");
        TextView shown = stamp.findViewById(R.id.anticounterfeit_pdfview_activity_showpages);
        // Waits until the two-page preview is shown before the watermark is entered.
        Pages.waitFor(() -> "1/2".equals(shown.getText().toString()));
        watermark("COPY");
        // The stamped PDF is written to the temporary folders path; the wait needs it written and
        // the progress dialog closed.
        File stamped = new File(StorageUtils.getpath_root_Path6_temporary_folders(app, app, PageScreens.preferences()), "Report.pdf");
        Pages.waitFor(() -> stamped.exists() && !ShadowDialog.getLatestDialog().isShowing());

        // Done, followed by the option in the dialog it opens, saves the stamped pages as a new
        // document and closes the screen.
        Pages.tap(stamp, R.id.anticounterfeit_pdfview_done_textview1);
        Pages.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.anticounterfeit_editcontent_textview));
        Pages.waitFor(stamp::isFinishing);
        String copy = PageScreens.preferences().getString("folder_path", "");
        // folder_path now points to the new document, and the database holds two documents: the
        // original and the copy.
        assertNotEquals(folder, copy);
        assertEquals(2, app.getDateBaseUtil().getAll_app_Document_table().size());
        ArrayList<String> pages = Activity_SelectFile.getPagePaths(copy, PageScreens.preferences());
        assertEquals(2, pages.size());
        ArrayList<String> originals = Activity_SelectFile.getPagePaths(folder, PageScreens.preferences());
        for (int i = 0; i < 2; i++) {
            // the lower part of the paper: blank on the pages, under the text on the copies
            assertEquals(0, marks(originals.get(i), 0.15f, 0.6f, 0.85f, 0.85f));
            // marks counts sampled pixels, so more than 1000 sampled non-white pixels shows the
            // watermark text under the copy's content.
            assertTrue(marks(pages.get(i), 0.15f, 0.6f, 0.85f, 0.85f) > 1000);
        }
        // Three rows are expected under the new document's id, one more than its two pages.
        assertEquals(3, app.getDateBaseUtil().getAll_Synchronize_table_parentID(PageScreens.preferences().getString("folder_path_current_id", "")).size());
    }

    @Test
    public void theWatermarkScreenOfADocumentWithoutPagesEndsItsBuild() throws Exception {
        chooseDocumentWithoutPages();
        Robolectric.buildActivity(Anticounterfeit_PDFViewActivity.class).setup();
        // Every shown dialog is checked, not just the latest, because other dialogs may open after
        // the progress dialog.
        Pages.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void twoPagesAreLaidOutOnOneSheet() throws Exception {
        CollageViewActivity1 collage = paidScreen(R.id.selectfile_menu_collage, CollageViewActivity1.class);
        String folder = PageScreens.preferences().getString("folder_path", "");
        SingleTouchView2 two = collage.findViewById(R.id.singletouchView_two);
        Pages.waitFor(() -> two.getVisibility() == View.VISIBLE);

        // the second page is picked and moved down, then made larger by its corner
        PointF center = new PointF(two.getmCenterPoint().x, two.getmCenterPoint().y);
        // Dragging from the centre 100 pixels down picks the page, which the isEditable check
        // confirms.
        drag(two, center.x, center.y, center.x, center.y + 100);
        assertTrue(two.isEditable());
        // The bottom-right corner after the move. For example, a centre of (500, 800) and a 400 by
        // 600 view give right 700 and bottom 1200.
        float right = center.x + two.getViewWidth() / 2f, bottom = center.y + 100 + two.getViewHeight() / 2f;
        // The corner is dragged to 1.3 times its distance from the moved centre; with the example
        // above that is (760, 1290).
        drag(two, right, bottom, center.x + (right - center.x) * 1.3f, center.y + 100 + (bottom - center.y - 100) * 1.3f);
        assertTrue(two.getIsZoom());

        Pages.tap(collage, R.id.activity_collage_addwatermarklayout);
        watermark("COPY");
        Pages.tap(collage, R.id.collageview_activity_done1);
        Pages.waitFor(collage::isFinishing);

        ArrayList<String> pages = Activity_SelectFile.getPagePaths(folder, PageScreens.preferences());
        // The sheet is added to the document as a third page after the two originals.
        assertEquals(3, pages.size());
        String sheet = pages.get(2);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sheet, size);
        // Only the bounds are decoded; the sheet's height over width must match A4's, about 1.414,
        // within 0.01.
        assertEquals(PageSize.A4.getHeight() / PageSize.A4.getWidth(), size.outHeight / (float) size.outWidth, 0.01);
        int red = PageScreens.pixelsOf(sheet, RED), blue = PageScreens.pixelsOf(sheet, BLUE);
        // The enlarged blue page should cover about 1.3 × 1.3 = 1.69 times the red page's area, so
        // more than 1.4 times as many blue pixels is required.
        assertTrue(red > 0 && blue > 1.4 * red);
        // the sheet's left edge, where no page lies, has the watermark's text
        assertTrue(marks(sheet, 0, 0, 0.2f, 1) > 1000);
        // Three rows for Report-id: the two pages and the sheet.
        assertEquals(3, app.getDateBaseUtil().getAll_Synchronize_table_parentID("Report-id").size());
    }

    /** Enters the watermark's text in the dialog that asks for it. */
    private static void watermark(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, and the first one holding the rename text field is
        // taken as the watermark dialog and treated as an AlertDialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            EditText edit = shown.get(i).findViewById(R.id.rename_edittext);
            if (edit != null) {
                edit.setText(text);
                press((AlertDialog) shown.get(i), DialogInterface.BUTTON_POSITIVE);
                return;
            }
        }
        // Reached only when no shown dialog has that text field.
        fail("no text dialog");
    }

    /** The pixels of a part of an image (given in fractions of its width and height) that are not white. */
    private static int marks(String path, float left, float top, float right, float bottom) {
        Bitmap image = BitmapFactory.decodeFile(path);
        int marks = 0;
        // Every second row and column is sampled. For a 1000 by 1400 image with the bounds 0.15,
        // 0.6, 0.85, 0.85, x runs from 150 to 848 and y from 840 to 1188, which is 350 × 175 =
        // 61,250 samples at most.
        for (int y = (int) (top * image.getHeight()); y < bottom * image.getHeight(); y += 2) {
            for (int x = (int) (left * image.getWidth()); x < right * image.getWidth(); x += 2) {
                // Only the red channel is tested, so a pixel counts as a mark when its red is
                // under 235, whatever its other channels hold; the red and blue pages both count.
                if (Color.red(image.getPixel(x, y)) < 235) {
                    marks++;
                }
            }
        }
        return marks;
    }

    /** A finger on the view, moved from one point to another. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one down time. The five moves are 20 ms apart and the up comes at 120
        // ms, so the gesture is seen as one continuous drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Each move goes a fifth further along the line; from y 800 to 900 the moves go to
            // 820, 840, 860, 880 and 900.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        // The idle lets the view's handling of the gesture finish before the caller checks its
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
