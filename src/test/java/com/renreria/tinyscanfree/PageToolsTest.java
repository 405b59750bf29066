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

/** J13–J16 from the page view: doodle, text and a drawn signature end up in the page images, and Synchronize_table follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageToolsTest {
    private final MyApplication app = Pages.app();

    @Before
    public void device() {
        Pages.device();
    }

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
        Pages.document("Memo", Pages.photo(800, 1100, Color.WHITE, "MEMO"));
        Activity_EditPhoto editPhoto = Pages.pageView("Memo", 0);
        String page = app.getEditphot_path();
        int red = ContextCompat.getColor(app, R.color.color_3);

        Pages.tap(editPhoto.findViewById(R.id.editphoto_graffiti));
        GraffitiEditImageActivity doodle = Pages.forResult(editPhoto, GraffitiEditImageActivity.class);
        Pages.waitFor(() -> doodle.mainImage.getDrawable() != null);
        Pages.tap(doodle.findViewById(R.id.defulatstlye_color3));
        Pages.stroke(doodle.findViewById(R.id.edit_custom_paint_view));
        Pages.tap(doodle.findViewById(R.id.graffititext_activity_done));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Pages.finished(doodle);
        assertTrue(Pages.pixelsOf(page, red) > 100);
        assertEquals(new File(page).length(), row(page).getFile_length());

        Pages.tap(editPhoto.findViewById(R.id.editphoto_addtext));
        GraffitiEditImage_text_Activity text = Pages.forResult(editPhoto, GraffitiEditImage_text_Activity.class);
        Pages.waitFor(() -> text.mainImage.getDrawable() != null);
        AlertDialog words = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) words.findViewById(R.id.graffiti_text_edittext)).setText("APPROVED");
        Pages.waitFor(() -> ((EditText) words.findViewById(R.id.graffiti_text_edittext)).getLayout() != null);
        words.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.tap(text.findViewById(R.id.graffititext_activity_text_done));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Pages.finished(text);
        ArrayList<String> pages = Activity_SelectFile.getPagePaths(new File(page).getParent(), Pages.preferences());
        assertEquals(2, pages.size());
        String newPage = pages.get(1);
        assertEquals(newPage, app.getEditphot_path());
        assertEquals(2, ((ViewPager) editPhoto.findViewById(R.id.editphoto_viewpager)).getAdapter().getCount());
        assertNotEquals(Pages.pixelsOf(page, Color.BLACK), Pages.pixelsOf(newPage, Color.BLACK));
        assertEquals(new File(newPage).length(), row(newPage).getFile_length());
    }

    @Test
    public void aDrawnSignatureIsPlacedOnThePage() throws Exception {
        Pages.document("Contract", Pages.photo(800, 1100, Color.WHITE, "SIGN HERE"));
        Activity_EditPhoto editPhoto = Pages.pageView("Contract", 0);
        String page = app.getEditphot_path();
        int red = ContextCompat.getColor(app, R.color.red);
        assertEquals(0, Pages.pixelsOf(page, red));

        // no signature yet: it is drawn first, in red and 40 wide
        Pages.tap(editPhoto.findViewById(R.id.editphoto_signature));
        SettingSignActivity pad = Pages.forResult(editPhoto, SettingSignActivity.class);
        Pages.tap(pad.findViewById(R.id.sign_color));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Pages.tap(pad.findViewById(R.id.sign_PaintWidth));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Pages.stroke(pad.findViewById(R.id.sign_view));
        Pages.tap(pad.findViewById(R.id.sign_done));
        Pages.finished(pad);

        ImageSignActivity sign = Pages.forResult(editPhoto, ImageSignActivity.class);
        sign.findViewById(R.id.imagesign_imageview).getViewTreeObserver().dispatchOnPreDraw();
        Pages.tap(sign.findViewById(R.id.imagesign_done));
        Pages.finished(sign);
        assertTrue(Pages.pixelsOf(page, red) > 100);
        assertEquals(new File(page).length(), row(page).getFile_length());
    }
}
