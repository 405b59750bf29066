/*
 * Checks two things: that the fax sender's details survive a save and prefill the cover page form,
 * and that saving a cover page draws it as an image. The saved cover page must also be stored as a
 * database row and handed on through the application object. The application's recipient, total
 * pages, cover page and fax database are the state shared between the screens and the checks.
 */
package com.welrodor.simpleapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.welrodor.simpleapp.adpter.CoverPageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sender's details (from the fax settings) and a cover page (from the send screen). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverPageTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Reads the text of the EditText with the given id; it throws ClassCastException if that id is
     * not an EditText.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSenderIsSavedAndFillsTheCoverPage() {
        Activity_SenderPage sender = Robolectric.buildActivity(Activity_SenderPage.class).setup().get();
        ((EditText) sender.findViewById(R.id.sender_name)).setText(" Ann Lee ");
        ((EditText) sender.findViewById(R.id.sender_phone)).setText("555 0100");
        ((EditText) sender.findViewById(R.id.sender_email)).setText("ann@example.com");
        ((EditText) sender.findViewById(R.id.sender_fax)).setText("555 0101");
        // Pressing back both saves and finishes the screen.
        sender.findViewById(R.id.sender_title_back).performClick();
        assertTrue(sender.isFinishing());
        // A newly built sender screen shows the name without the spaces typed around it, so the
        // saved value is trimmed.
        assertEquals("Ann Lee", text(Robolectric.buildActivity(Activity_SenderPage.class).setup().get(), R.id.sender_name));

        // The recipient set on the application object is what prefills the cover page's recipient
        // field.
        app.setRecipient("Bob");
        Activity_AddCoverPage cover = Robolectric.buildActivity(Activity_AddCoverPage.class).setup().get();
        assertEquals("Bob", text(cover, R.id.addcoverpage_recipient_name_edittext));
        assertEquals("Ann Lee", text(cover, R.id.addcoverpage_sendername_edittext));
        assertEquals("555 0100", text(cover, R.id.addcoverpage_senderphone_edittext));
        assertEquals("ann@example.com", text(cover, R.id.addcoverpage_senderemail_edittext));
        assertEquals("555 0101", text(cover, R.id.addcoverpage_senderfax_edittext));
    }

    @Test
    public void theCoverPageIsDrawnStoredAndHandedToTheSendScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the fax folders on the mounted storage, where the drawn cover page image is
        // written.
        StorageUtils.makeFolder_fax(app, app, StorageUtils.getpreferences(app));
        app.setRecipient("Bob");
        app.setTotalpage(3);
        Activity_AddCoverPage cover = Robolectric.buildActivity(Activity_AddCoverPage.class).setup().get();
        ((EditText) cover.findViewById(R.id.addcoverpage_recipient_subject_edittext)).setText("Contract");
        ((EditText) cover.findViewById(R.id.addcoverpage_comments_edittext)).setText("Please sign page 2.");
        cover.findViewById(R.id.addcoverpage_flags_relativelayout).performClick();
        // Choosing the first item in the flags dialog must store the "urgent" string checked
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Saving finishes the screen; the checks that follow read what it stored.
        cover.findViewById(R.id.addcoverpage_title_save).performClick();
        assertTrue(cover.isFinishing());

        CoverPageDao handed = app.getCoverPageDao();
        List<CoverPageDao> rows = app.getDateBaseUtil_fax().getAllSenderCoverPage();
        // Exactly one cover row must exist, and it must match the cover object handed to the
        // application by uuid and by image path.
        assertEquals(1, rows.size());
        CoverPageDao row = rows.get(0);
        assertEquals(handed.getUuid(), row.getUuid());
        assertEquals("Bob", row.getRecipientname());
        assertEquals("Contract", row.getSubject());
        assertEquals(app.getString(R.string.urgent), row.getFlags());
        assertEquals(handed.getCoverpage_path(), row.getCoverpage_path());

        Bitmap page = BitmapFactory.decodeFile(row.getCoverpage_path());
        // The image has a fixed size of 1190 x 1684 pixels.
        assertEquals(1190, page.getWidth());
        assertEquals(1684, page.getHeight());
        // A pixel near the corner with red above 240 is taken as blank white paper, and a dark
        // pixel at (600, 340) as the rule drawn under the title.
        assertTrue("white paper", Color.red(page.getPixel(5, 5)) > 240);
        assertTrue("the rule under the title", Color.red(page.getPixel(600, 340)) < 100);
    }
}
