/*
 * Each test saves a one-page document, opens it in the page view and starts an editing screen from
 * there. PageScreens.forResult starts that screen from the intent the page view sent, and
 * PageScreens.finished waits for it to finish and hands its result back to the page view. Each
 * test then checks the page images on disk by counting pixels near a colour. It also checks that
 * the page's Synchronize_table row holds the new file length.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garleDex.DataBaseDao;
import com.renreria.GraffitiText.GraffitiEditImageActivity;
import com.renreria.GraffitiText.GraffitiEditImage_text_Activity;
import com.studio.topscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the page view: doodle, text and a drawn signature end up in the page images, and Synchronize_table follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageToolsTest {
    private final MyApplication app = PageScreens.app();

    @Before
    public void device() {
        PageScreens.device();
    }

    /**
     * Returns the first Synchronize_table row whose file path equals the given one. Throwing when
     * there is none makes a missing row fail the test with the path named.
     */
    private DataBaseDao row(String path) {
        for (DataBaseDao dao : app.getDateBaseUtil().getAll_Synchronize_table()) {
            if (dao.getFilepath().equals(path)) {
                return dao;
            }
        }
        throw new AssertionError("no row for " + path);
    }

    @Test
    public void aDoodleReplacesThePageAndTextMakesANewOne() throws Exception {
        PageScreens.document("Memo", PageScreens.photo(800, 1100, Color.WHITE, "MEMO"));
        Activity_EditPhoto editPhoto = PageScreens.pageView("Memo", 0);
        // The path is captured before editing, so the later checks read the original page even
        // after the current path moves to a new page.
        String page = app.getEditphot_path();
        int red = ContextCompat.getColor(app, R.color.color_3);

        Pages.tap(editPhoto, R.id.editphoto_graffiti);
        GraffitiEditImageActivity doodle = PageScreens.forResult(editPhoto, GraffitiEditImageActivity.class);
        PageScreens.waitFor(() -> doodle.mainImage.getDrawable() != null);
        Pages.tap(doodle, R.id.defulatstlye_color3);
        PageScreens.stroke(doodle.findViewById(R.id.edit_custom_paint_view));
        Pages.tap(doodle, R.id.graffititext_activity_done);
        // The first item of the save dialog is the one the checks below expect to overwrite the
        // page at the same path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PageScreens.finished(doodle);
        // pixelsOf samples every second pixel in both directions, so more than 100 hits means
        // roughly 400 or more red pixels on the page.
        assertTrue(PageScreens.pixelsOf(page, red) > 100);
        // The row must hold the rewritten file's size, not the size saved by PageScreens.document.
        assertEquals(new File(page).length(), row(page).getFile_length());

        Pages.tap(editPhoto, R.id.editphoto_addtext);
        GraffitiEditImage_text_Activity text = PageScreens.forResult(editPhoto, GraffitiEditImage_text_Activity.class);
        PageScreens.waitFor(() -> text.mainImage.getDrawable() != null);
        AlertDialog words = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) words.findViewById(R.id.graffiti_text_edittext)).setText("APPROVED");
        PageScreens.waitFor(() -> ((EditText) words.findViewById(R.id.graffiti_text_edittext)).getLayout() != null);
        words.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.tap(text, R.id.graffititext_activity_text_done);
        // The second item is the one expected to keep the page and add a new one, making two pages
        // with the new one at index 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PageScreens.finished(text);
        ArrayList<String> pages = Activity_SelectFile.getPagePaths(new File(page).getParent(), PageScreens.preferences());
        assertEquals(2, pages.size());
        String newPage = pages.get(1);
        assertEquals(newPage, app.getEditphot_path());
        assertEquals(2, ((ViewPager) editPhoto.findViewById(R.id.editphoto_viewpager)).getAdapter().getCount());
        // Differing black counts show that the new page carries the typed text and the old one
        // does not.
        assertNotEquals(PageScreens.pixelsOf(page, Color.BLACK), PageScreens.pixelsOf(newPage, Color.BLACK));
        assertEquals(new File(newPage).length(), row(newPage).getFile_length());
    }

    @Test
    public void aDrawnSignatureIsPlacedOnThePage() throws Exception {
        PageScreens.document("Contract", PageScreens.photo(800, 1100, Color.WHITE, "SIGN HERE"));
        Activity_EditPhoto editPhoto = PageScreens.pageView("Contract", 0);
        String page = app.getEditphot_path();
        int red = ContextCompat.getColor(app, R.color.red);
        // Zero red pixels to start with means any red found later comes from the signature.
        assertEquals(0, PageScreens.pixelsOf(page, red));

        // no signature yet: it is drawn first, in red and 40 wide
        Pages.tap(editPhoto, R.id.editphoto_signature);
        SettingSignActivity pad = PageScreens.forResult(editPhoto, SettingSignActivity.class);
        Pages.tap(pad, R.id.sign_color);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Pages.tap(pad, R.id.sign_PaintWidth);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        PageScreens.stroke(pad.findViewById(R.id.sign_view));
        Pages.tap(pad, R.id.sign_done);
        PageScreens.finished(pad);

        // The signature pad's result alone makes the page view start the placing screen; forResult
        // checks that its class matches.
        ImageSignActivity sign = PageScreens.forResult(editPhoto, ImageSignActivity.class);
        // The pre-draw listeners are fired by hand before Done, so anything they set up on the
        // image view is in place.
        sign.findViewById(R.id.imagesign_imageview).getViewTreeObserver().dispatchOnPreDraw();
        Pages.tap(sign, R.id.imagesign_done);
        PageScreens.finished(sign);
        assertTrue(PageScreens.pixelsOf(page, red) > 100);
        assertEquals(new File(page).length(), row(page).getFile_length());
    }
}
