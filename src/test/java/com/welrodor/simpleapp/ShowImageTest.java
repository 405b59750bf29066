/*
 * Robolectric tests, run under native graphics, of ShowImage_Activity opened on a fax receipt.
 * receipt makes the fax folders and names a file in the receipt folder. showAndShare sets the
 * ShowImage_Activity preference to 2, starts the screen with the IMAGEPATH extra, and opens the
 * share choice from the more menu's popup. The first test shares a real JPEG and then prints it:
 * the print item makes the application record a PDF path and name, and MyPrintDocumentAdapter is
 * then driven as the print framework would drive it. The second test checks that an unreadable
 * image yields neither a PDF nor a share.
 */
package com.welrodor.simpleapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adpter.MyPrintDocumentAdapter;
import com.renreria.tinyscanfree.FileProviderRoots;
import com.renreria.tinyscanfree.MainThread;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fax receipt shown as the fax list opens it (extra IMAGEPATH, mode 2), shared and printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowImageTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Rule
    public final FileProviderRoots fileProviderRoots = new FileProviderRoots();

    /** The file of a receipt with this name, in the receipt folder. */
    private File receipt(String name) {
        SharedPreferences preferences = StorageUtils.getpreferences(app);
        // makeFolder_fax runs first so the receipt folder exists before a file is written into it.
        StorageUtils.makeFolder_fax(app, app, preferences);
        return new File(StorageUtils.getpath_fax_receipt(app, app, preferences), name);
    }

    /** Shows the receipt as the fax list opens it, and opens its share choice (PDF or JPEG). */
    private ShowImage_Activity showAndShare(File jpg) {
        // Written before the screen is built, with the mode the fax list uses.
        StorageUtils.getpreferences(app).edit().putInt("ShowImage_Activity", 2).commit();
        ShowImage_Activity show = Robolectric.buildActivity(ShowImage_Activity.class,
                new Intent(app, ShowImage_Activity.class).putExtra("IMAGEPATH", jpg.getPath())).setup().get();
        show.findViewById(R.id.edit_photo_more).performClick();
        // The more button opens a PopupWindow, and its share item opens the PDF or JPEG choice
        // dialog that the tests then click.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.main_more_share).performClick();
        return show;
    }

    @Test
    public void aReceiptIsShownSharedAndPrinted() throws Exception {
        File jpg = receipt("1234_15550100.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Native graphics mode makes compress write real JPEG data, so the screen can decode
            // and show it.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShowImage_Activity show = showAndShare(jpg);
        assertEquals(app.getString(R.string.faxreceipt), ((TextView) show.findViewById(R.id.edit_photo_title_textview)).getText().toString());
        assertNotNull(((android.widget.ImageView) show.findViewById(R.id.imageview1)).getDrawable());

        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.findViewById(R.id.fax_sharedialog_jpegimage_textview_linearlayout).performClick();
        // The started intent is a chooser, and the send intent itself sits in its EXTRA_INTENT.
        Intent send = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The receipt is shared through a FileProvider content URI, not a file path.
        assertEquals("content://com.studio.topscanner.fileprovider/files/TopScanner/receipt/1234_15550100.jpg", stream.toString());

        show.findViewById(R.id.edit_photo_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.main_more_print).performClick();
        // Printing prepares the PDF off the main thread, so this waits up to 5 s for the
        // application to record its path; the recorded name is the receipt's name without .jpg.
        MainThread.waitFor("the PDF to print", 5_000, () -> app.getPdf_path() != null);
        assertEquals("1234_15550100", app.getPdf_Name());

        // what the print framework asks of the adapter ShowImage_Activity hands it
        MyPrintDocumentAdapter adapter = new MyPrintDocumentAdapter(app);
        AtomicReference<PrintDocumentInfo> info = new AtomicReference<>();
        // Passes no old attributes and no extras. info is filled only if onLayout calls back
        // before it returns, and the test relies on that.
        adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                info.set(documentInfo);
            }
        }, null);
        assertEquals("1234_15550100", info.get().getName());
        assertEquals(1, info.get().getPageCount());
        File printed = new File(app.getCacheDir(), "printed.pdf");
        AtomicReference<PageRange[]> written = new AtomicReference<>();
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            // Asks for all pages; the callback keeps the ranges it is given, and the descriptor is
            // closed when the try block ends.
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    written.set(pages);
                }
            });
        }
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written.get());
        byte[] pdf = Files.readAllBytes(new File(app.getPdf_path()).toPath());
        // A PDF starts with the five bytes %PDF-, and the printed file must equal the prepared one
        // byte for byte.
        assertTrue(new String(pdf, 0, 5).equals("%PDF-"));
        assertArrayEquals(pdf, Files.readAllBytes(printed.toPath()));
    }

    @Test
    public void anUnreadableReceiptIsNotSharedAsAPdf() throws Exception {
        File jpg = receipt("1234_15550101.jpg");
        // Text bytes under a .jpg name, so decoding the file as an image fails.
        Files.write(jpg.toPath(), "not a picture".getBytes());
        ShowImage_Activity show = showAndShare(jpg);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fax_sharedialog_pdf_textview_linearlayout).performClick();
        // Waits until the latest dialog is no longer showing, then checks that no share started
        // and no PDF was left beside the receipt.
        MainThread.waitFor("the PDF to be written", 5_000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(show).getNextStartedActivity());
        assertFalse(new File(jpg.getParent(), "1234_15550101.pdf").exists());
    }
}
