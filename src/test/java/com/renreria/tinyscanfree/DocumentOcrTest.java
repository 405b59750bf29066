package com.renreria.tinyscanfree;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.OCRUtils.OCRTextActivity;
import com.studio.topscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import space.ocr.OCRSpaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All the pages of a document are recognised from its document view, on the device and in the cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentOcrTest {
    private final SharedPreferences preferences = StorageUtils.getpreferences(PageScreens.app());

    /** The document view's recognition entry, answered with the choice given: each page's text, after OCRTextActivity shows two pages, opened on the first page's text. */
    private static String[] recognise(Activity_SelectFile selectFile, int choice, ArrayList<String> pages) throws Exception {
        shadowOf(selectFile).clickMenuItem(R.id.selectfile_menu_ocr);
        Pages.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(choice));
        PageScreens.waitFor(() -> shadowOf(selectFile).peekNextStartedActivity() != null);
        TextView shown = PageScreens.next(selectFile, OCRTextActivity.class).findViewById(R.id.ocrtextactivity_pages_textview);
        PageScreens.waitFor(() -> shown.getText().toString().endsWith(" 1/2"));
        String firstShown = ((TextView) shown.getRootView().findViewById(R.id.ocrtextactivity_result_editview)).getText().toString();
        String[] texts = new String[pages.size()];
        for (int i = 0; i < texts.length; i++) {
            File txt = new File(pages.get(i).replace(".jpg", ".txt"));
            texts[i] = new String(Files.readAllBytes(txt.toPath()));
            // taken away, so that the next recognition has the page to do again
            assertTrue(txt.delete());
        }
        // the results screen opens once every page is done, on the first page's text
        assertEquals(texts[0].trim(), firstShown.trim());
        return texts;
    }

    @Test
    public void theDocumentsPagesAreRecognisedOnTheDeviceAndInTheCloud() throws Exception {
        PageScreens.device();
        // the first page has more to read, so it is recognised last if pages don't finish in the order asked
        String folder = PageScreens.document("Notes", PageScreens.photo(4800, 3200, Color.WHITE, "FIRST PAGE"),
                PageScreens.photo(1200, 800, Color.WHITE, "SECOND PAGE"));
        Activity_SelectFile selectFile = PageScreens.open("Notes");
        ArrayList<String> pages = Activity_SelectFile.getPagePaths(folder, preferences);
        String[] texts = recognise(selectFile, R.id.googlelocal_ocr_relativelayout, pages);
        assertTrue(texts[0], texts[0].contains("FIRST PAGE"));
        assertTrue(texts[1], texts[1].contains("SECOND PAGE"));
        assertEquals(3, preferences.getInt("currnetOCR_free_page", 3));

        OCRSpaceServer server = OCRSpaceServer.start("document-key");
        try {
            preferences.edit().putString("space_ocr_api", "document-key").commit();
            texts = recognise(selectFile, R.id.cloudocr_textview, pages);
        } finally {
            server.stop();
        }
        assertTrue(texts[0], texts[0].contains("FIRST PAGE"));
        assertTrue(texts[1], texts[1].contains("SECOND PAGE"));
        assertEquals(1, preferences.getInt("currnetOCR_free_page", 3));
    }
}
