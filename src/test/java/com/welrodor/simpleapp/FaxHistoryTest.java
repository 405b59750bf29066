/*
 * Seeds the fax database with three faxes, a cover page row, a receipt file and a folder, then
 * opens the fax list through Main's menu. One test follows the list through sorting both ways,
 * first-page thumbnails, reopening a fax to send again, sharing it, deleting it together with its
 * cover and receipt, and deleting a folder with its fax. The shared DatebaseUtil_fax and
 * preferences are read and written both by the test and by the screens, so each step depends on
 * the one before it.
 */
package com.welrodor.simpleapp;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.db.MyDbHelper;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.FileProviderRoots;
import com.renreria.tinyscanfree.MainThread;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.welrodor.simpleapp.adpter.CoverPageDao;
import com.welrodor.simpleapp.adpter.FaxInfoDao;
import com.welrodor.utils.DatebaseUtil_fax;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fax list, opened from Main's menu: its order, each fax's first page, a fax opened to send again, shared and deleted, a folder deleted. */
@RunWith(RobolectricTestRunner.class)
public class FaxHistoryTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = StorageUtils.getpreferences(app);
    private final DatebaseUtil_fax faxes = app.getDateBaseUtil_fax();

    @Rule
    public final FileProviderRoots fileProviderRoots = new FileProviderRoots();

    /**
     * Builds a fax row with two pages and inserts it, then returns the object so its values can be
     * changed and updated later. The fax id is the date string's hash masked to its low 16 bits,
     * which gives a value from 0 to 65535.
     */
    private FaxInfoDao fax(String date, int status, String recipient, String code, String number, String path, Integer folder) {
        FaxInfoDao fax = new FaxInfoDao();
        fax.setDate(date);
        fax.setStatus(status);
        fax.setRecipient(recipient);
        fax.setTittle(code);
        fax.setNumber(number);
        fax.setFaxid(String.valueOf(date.hashCode() & 0xffff));
        fax.setPath(path);
        fax.setPages(2);
        fax.setFolderID(folder);
        faxes.insertFaxInfoData(fax);
        return fax;
    }

    /**
     * Each list item, folder rows included, is read as a FaxInfoDao, and its recipient field is
     * used as the row's name.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((FaxInfoDao) list.getItemAtPosition(i)).getRecipient());
        }
        return names;
    }

    /** The height of the picture the second row shows: a PDF's first page is drawn 200x300. */
    private static int thumbnailHeight(ListView list) {
        // findViewWithTag compares tags with equals, so the boxed Integer 1 matches the second
        // row's ImageView.
        return ((BitmapDrawable) ((ImageView) list.findViewWithTag(1)).getDrawable()).getBitmap().getHeight();
    }

    private static void longPress(ListView list, int position, int item) {
        // Calls the long-click listener directly with a null view and with the position as id,
        // then picks a dialog item: 0 shares, 1 deletes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void theListIsSortedAFaxIsOpenedSharedAndDeletedAndAFolderDeleted() throws Exception {
        String pdf = FaxSendTest.twoPagePdf();
        StorageUtils.makeFolder_fax(app, app, preferences);
        File coverJpg = new File(StorageUtils.getpath_fax_coverpage(app, app, preferences), "cover.jpg");
        // The cover file only needs to exist and contain one byte, so that its path can be stored
        // and deleted.
        Files.write(coverJpg.toPath(), new byte[]{1});
        CoverPageDao cover = new CoverPageDao();
        cover.setCoverpage_path(coverJpg.getPath());
        long coverId = faxes.insertCoverPageData(cover);
        // Paths are joined with "*" and end with a trailing "*", so this fax lists the cover image
        // and then the PDF.
        FaxInfoDao ann = fax("2026-01-02 10:00:00", 4, "Ann", "44", "2079460018", coverJpg.getPath() + "*" + pdf + "*", 0);
        ann.setCoverpageID((int) coverId);
        faxes.updateFaxInfoData(ann);
        // The receipt is named from the fax id, an underscore, the country code "44" and the
        // number, for example "<faxid>_442079460018.jpg"; deleting the fax must remove it.
        File receipt = new File(StorageUtils.getpath_fax_receipt(app, app, preferences) + ann.getFaxid() + "_442079460018.jpg");
        assertTrue(receipt.createNewFile());
        fax("2026-01-03 10:00:00", 2, "Bob", "1", "(555) 010-0100", pdf + "*", 0);
        ContentValues folder = new ContentValues();
        folder.put("credtedate", "2026-01-01 09:00:00");
        folder.put("name", "Taxes");
        MyDbHelper helper = new MyDbHelper(app);
        // The folder is inserted straight into the FaxFolder table, and its new row id places the
        // third fax inside that folder.
        int folderId = (int) helper.getWritableDatabase().insert("FaxFolder", null, folder);
        helper.close();
        fax("2026-01-01 10:00:00", 4, "Cy", "1", "5550100200", pdf + "*", folderId);

        Activity_Main home = Robolectric.buildActivity(Activity_Main.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.main_menu_fax);
        // The fax list is built from the intent that the menu click started, as it would be opened
        // from Main.
        ActivityController<Activity_FaxMain> controller = Robolectric.buildActivity(Activity_FaxMain.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity_FaxMain main = controller.get();
        ListView list = main.findViewById(R.id.faxhistory_listview);
        // With the default sort the folder comes first and then the two loose faxes, newest first;
        // Cy's fax sits inside the folder and is not listed.
        assertEquals(List.of("Taxes", "Bob", "Ann"), names(list));
        // a fax row shows its first page, drawn off the main thread
        MainThread.waitFor("the first page", 5_000, () -> thumbnailHeight(list) == 300);
        preferences.edit().putBoolean("setting_mainpagesort", false).commit();
        // Pausing and resuming makes the screen re-read the sort preference, and with it set to
        // false the order becomes the two faxes and then the folder.
        controller.pause().resume();
        assertEquals(List.of("Bob", "Ann", "Taxes"), names(list));

        // In the new order position 1 is the fax with the cover page, and its FaxInfoDao travels
        // to the send screen under the "POSITION" extra.
        list.performItemClick(null, 1, 1);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ann.getUuid(), ((FaxInfoDao) again.getSerializableExtra("POSITION")).getUuid());
        Activity_Sendto send = Robolectric.buildActivity(Activity_Sendto.class, again).setup().get();
        assertEquals("2079460018", ((TextView) send.findViewById(R.id.sendto_number_edittext)).getText().toString());
        assertEquals("United Kingdom +44", ((TextView) send.findViewById(R.id.sendto_countrynumber_textview)).getText().toString());
        // Because the fax already has a cover page, the add-cover row is hidden, and the
        // "*"-joined path is split into the two file paths.
        assertEquals(View.GONE, send.findViewById(R.id.sendto_addcoverpage_linearlayout).getVisibility());
        assertEquals(List.of(coverJpg.getPath(), pdf), app.filePathList);

        longPress(list, 1, 0);
        // The share goes through a chooser whose EXTRA_INTENT is a SEND_MULTIPLE intent carrying
        // both files.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, ((List<?>) share.getExtras().get(Intent.EXTRA_STREAM)).size());

        longPress(list, 1, 1);
        // Deleting the fax removes its cover page row and its receipt file along with it.
        MainThread.confirm();
        assertEquals(List.of("Bob", "Taxes"), names(list));
        assertTrue(faxes.getAllSenderCoverPage().isEmpty());
        assertFalse(receipt.exists());

        // Position 1 is now the folder; deleting it also deletes the fax inside it, leaving one
        // fax row in the database.
        longPress(list, 1, 1);
        MainThread.confirm();
        assertEquals(List.of("Bob"), names(list));
        assertTrue(faxes.getAllFolderDataList().isEmpty());
        assertEquals(1, faxes.getAllFaxInfoData().size());
    }
}
