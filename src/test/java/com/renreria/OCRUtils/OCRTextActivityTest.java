/*
 * Each test makes JPEG pages through OcrPages, optionally writes a .txt of text beside each, and
 * hands them to the application with mode 0 (device) or 1 (cloud) before building the result
 * screen, as open does. The tests then press the screen's buttons and dialog entries. They check
 * the text files, clipboard, share intents and toasts, and the preferences the screen writes, such
 * as the free cloud page count, language code and endpoint. Cloud tests start the ocrSpace rule's
 * server only when they need replies and store its key under space_ocr_api. Recognition runs off
 * the main thread, so OcrPages.waitFor runs the main looper until a condition holds.
 */
package com.renreria.OCRUtils;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.FileProviderRoots;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result screen, opened on pages with their text as the recognising screens open it
 * (mapp.setOcrjpg_pathlist, setOcr_type_local_cloud): edit and save, copy, share, recognise again,
 * choose the cloud language and endpoint; and the batch recognition of all pages it starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCRTextActivityTest {
    /**
     * The application the screen reads its page list and mode from.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Preferences the screen reads keys from and writes counters to; Robolectric gives each test a
     * fresh application, so they start empty.
     */
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);
    /**
     * No server runs until a test calls start; after() stops it only if one was started.
     */
    @Rule
    public final OcrPages.Server ocrSpace = new OcrPages.Server();
    /**
     * Needed by the share test, which opens the shared .txt's Uri through the content resolver.
     */
    @Rule
    public final FileProviderRoots fileProviderRoots = new FileProviderRoots();

    /** The result screen on pages showing words, each with its text already recognised as text. */
    private ActivityController<OCRTextActivity> open(int localOrCloud, String text, String... words) throws Exception {
        // One page per words argument, in order, so pages.get(i) shows words[i].
        ArrayList<String> pages = OcrPages.make(words);
        // With text null no .txt is written beside the pages.
        if (text != null) {
            for (String page : pages) {
                // The .txt takes the page's path with the extension swapped, so page.jpg gets
                // page.txt, the name OcrPages.text reads back.
                OCRTools.writeSDFile(text, page.substring(0, page.lastIndexOf('.')) + ".txt");
            }
        }
        // The list and mode are set before building, because setup runs onCreate and the screen
        // reads them there.
        app.setOcrjpg_pathlist(pages);
        app.setOcr_type_local_cloud(localOrCloud);
        // Returns the controller rather than the activity, so a test can pause and resume the
        // screen.
        return Robolectric.buildActivity(OCRTextActivity.class).setup();
    }

    /**
     * The result EditText's current content, which the waits and assertions poll.
     */
    private static String shown(OCRTextActivity screen) {
        return ((EditText) screen.findViewById(R.id.ocrtextactivity_result_editview)).getText().toString();
    }

    private static View dialogView(int id) {
        // Robolectric tracks the latest shown dialog, so this finds views in whichever dialog the
        // last click opened.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The soft keyboard comes up over the lower part of the window, as a tap in the text brings it. */
    private static void showKeyboard(OCRTextActivity screen) {
        View decor = screen.getWindow().getDecorView();
        // Makes the decor half again as tall, for example 800 to 1200, and fires a global layout,
        // so any listener the screen registered sees the change a keyboard causes.
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() * 3 / 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void editedTextIsSaved() throws Exception {
        // The .txt starts as HELO; the edit replaces it, and save must write HELLO over it and
        // finish the screen.
        OCRTextActivity screen = open(0, "HELO", "HELLO").get();
        String page = app.getOcrjpg_pathlist().get(0);
        showKeyboard(screen);
        ((EditText) screen.findViewById(R.id.ocrtextactivity_result_editview)).setText("HELLO");
        // The keyboard comes up first, as a tap in the text would bring it, before saving.
        screen.findViewById(R.id.ocrtextactivity_save).performClick();
        assertEquals("HELLO", OcrPages.text(page));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTextIsCopied() throws Exception {
        OCRTextActivity screen = open(0, "COPY ME", "COPY ME").get();
        screen.findViewById(R.id.ocrtext_activity_copylayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The shown text is the file's text plus a newline, so the clip holds "COPY ME\n".
        assertEquals("COPY ME\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copiedtoclipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTextIsSharedAsTextAndAsATxtFile() throws Exception {
        OCRTextActivity screen = open(0, "SHARE ME", "SHARE ME").get();
        // Share opens a dialog; one entry sends the text itself, the other a .txt file.
        screen.findViewById(R.id.ocrtextactivity_share).performClick();
        dialogView(R.id.sharedialog_ocr_text_textview).performClick();
        // The started Intent is a chooser; EXTRA_INTENT inside it carries the actual send.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("SHARE ME\n", send.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.ocrtextactivity_share).performClick();
        dialogView(R.id.sharedialog_ocr_txt_textview).performClick();
        send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The file holds the .txt's bytes, with no trailing newline, unlike the text extra above.
        try (InputStream in = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals("SHARE ME", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void theCurrentPageIsRecognisedAgain() throws Exception {
        // The page image shows NEW WORDS while its saved text is OLD, so only a real recognition
        // can put NEW WORDS on screen.
        ActivityController<OCRTextActivity> controller = open(0, "OLD", "NEW WORDS");
        OCRTextActivity screen = controller.get();
        screen.findViewById(R.id.ocrtext_activity_ocragainlayout).performClick();
        Intent again = shadowOf(screen).getNextStartedActivity();
        // The flag is already set when the crop screen is built from the started Intent.
        assertTrue(app.getIsOCRagain_currentpage());
        // Paused as the crop screen would cover it; the resume below must bring in the new text.
        controller.pause();
        Recognize_crop_image_Activity crop = Robolectric.buildActivity(Recognize_crop_image_Activity.class, again).setup().get();
        crop.findViewById(R.id.recognize_crop_image_activity_recognize).performClick();
        // Recognition is asynchronous, and the crop screen finishes once it has a result.
        OcrPages.waitFor(crop::isFinishing);
        controller.resume();
        assertTrue(shown(screen), shown(screen).contains("NEW WORDS"));
    }

    @Test
    public void allPagesAreRecognisedAgainInTheCloudAndCharged() throws Exception {
        ocrSpace.start();
        // The key the started server accepts; commit makes it visible before the screen reads it.
        preferences.edit().putString("space_ocr_api", OcrPages.Server.KEY).commit();
        OCRTextActivity screen = open(1, "OLD", "PAGE ONE", "PAGE TWO", "PAGE THREE").get();
        screen.findViewById(R.id.ocrtext_activity_ocragainlayout).performClick();
        // Chooses all pages rather than only the current one.
        dialogView(R.id.ocrtextactiivty_copydialog_allpages_textview).performClick();
        // Waits on the first page's text on screen; the other two are then checked on disk.
        OcrPages.waitFor(() -> shown(screen).contains("PAGE ONE"));
        ArrayList<String> pages = app.getOcrjpg_pathlist();
        assertTrue(OcrPages.text(pages.get(1)).contains("PAGE TWO"));
        assertTrue(OcrPages.text(pages.get(2)).contains("PAGE THREE"));
        // With no stored count the fallback here is 3; three cloud pages bring it to 0, and the
        // toast names the three pages consumed.
        assertEquals(0, preferences.getInt("currnetOCR_free_page", 3));
        assertEquals(app.getString(R.string.consume) + " 3 " + app.getString(R.string.pages), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorReplyKeepsThePagesTextAndShowsTheError() throws Exception {
        ocrSpace.start();
        // no space_ocr_api: the code sends its default, an empty key, which the API refuses
        OCRTextActivity screen = open(1, "OLD", "PAGE ONE", "PAGE TWO").get();
        screen.findViewById(R.id.ocrtext_activity_ocragainlayout).performClick();
        dialogView(R.id.ocrtextactiivty_copydialog_allpages_textview).performClick();
        String error = app.getString(R.string.processingerrorpleasetryagain);
        OcrPages.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // A refused request leaves each .txt as it was, so both still read OLD.
        assertEquals("OLD", OcrPages.text(app.getOcrjpg_pathlist().get(0)));
        assertEquals("OLD", OcrPages.text(app.getOcrjpg_pathlist().get(1)));
    }

    @Test
    public void allPagesAreRecognisedAgainOnTheDeviceWhenTheLastPageIsGone() throws Exception {
        OCRTextActivity screen = open(0, "OLD", "PAGE ONE", "PAGE TWO").get();
        // Page two's image is removed before the batch, yet page one must still be recognised.
        assertTrue(new File(app.getOcrjpg_pathlist().get(1)).delete());
        screen.findViewById(R.id.ocrtext_activity_ocragainlayout).performClick();
        dialogView(R.id.ocrtextactiivty_copydialog_allpages_textview).performClick();
        OcrPages.waitFor(() -> shown(screen).contains("PAGE ONE"));
        // The last dialog shown must be dismissed once the batch ends despite the missing file.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPageWhoseImageCannotBeReadKeepsItsPlaceInThePreview() throws Exception {
        ArrayList<String> pages = OcrPages.make("PAGE ONE", "PAGE TWO", "PAGE THREE");
        // Truncates page two to zero bytes, so the file exists but holds no image to decode.
        new FileOutputStream(pages.get(1)).close();
        app.setOcrjpg_pathlist(pages);
        app.setOcr_type_local_cloud(0);
        OCRTextActivity screen = Robolectric.buildActivity(OCRTextActivity.class).setup().get();
        TextView shownPages = screen.findViewById(R.id.ocrtextactivity_pages_textview);
        // Waits until the counter text has a slash, then expects page 1 of 3, so the unreadable
        // page still counts.
        OcrPages.waitFor(() -> shownPages.getText().toString().contains("/"));
        assertEquals(app.getString(R.string.page_cas) + " 1/3", shownPages.getText().toString());
    }

    @Test
    public void moreCloudPagesThanAreFreeLeadToThePaywall() throws Exception {
        // Two free pages stored against the three the batch needs.
        preferences.edit().putInt("currnetOCR_free_page", 2).commit();
        OCRTextActivity screen = open(1, "OLD", "PAGE ONE", "PAGE TWO", "PAGE THREE").get();
        screen.findViewById(R.id.ocrtext_activity_ocragainlayout).performClick();
        dialogView(R.id.ocrtextactiivty_copydialog_allpages_textview).performClick();
        // Instead of recognising, the screen starts the SupportUs activity.
        assertEquals(SupportUs_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCloudLanguageIsChosen() throws Exception {
        OCRTextActivity screen = open(1, "TEXT", "TEXT").get();
        screen.findViewById(R.id.ocrtext_language_select).performClick();
        ListView languages = (ListView) dialogView(R.id.show_cloudocr_language_listivew);
        // Walks the language list until the entry named "German - ger"; the loop relies on that
        // entry being present.
        int german = 0;
        while (!((CloudOCRLanguageDao) languages.getItemAtPosition(german)).getCountry_name().equals("German - ger")) {
            german++;
        }
        languages.performItemClick(null, german, german);
        // The choice is handled through the main looper, so it is drained before the results are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing German stores code "ger", shows it upper-cased on the button and switches the
        // endpoint text to Europe.
        assertEquals("ger", preferences.getString("cloudocrlanguag_code", ""));
        assertEquals("GER", ((TextView) screen.findViewById(R.id.ocrtext_language_select)).getText().toString());
        assertEquals("Europe", ((TextView) screen.findViewById(R.id.ocrtext_cloudserviceendpoint_textview)).getText().toString());
    }

    @Test
    public void theEndpointRegionIsChosen() throws Exception {
        OCRTextActivity screen = open(1, "TEXT", "TEXT").get();
        TextView endpoint = screen.findViewById(R.id.ocrtext_cloudserviceendpoint_textview);
        // USA shows before any region is chosen.
        assertEquals("USA", endpoint.getText().toString());
        endpoint.performClick();
        // Item 2 of the region dialog is Asia, which is both stored and shown.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("Asia", preferences.getString("user_setting_endpoint_code", ""));
        assertEquals("Asia", endpoint.getText().toString());
    }
}
