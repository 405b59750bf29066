/*
 * Each test seeds documents through Activity_MainTest.addDocument and tags some of them. A tagged
 * document gets a Tags field of the name plus %, a tag file in its .Tags folder, the name in the
 * root tag file and a Doc_Tags row. The test then opens the tag manager or the set-tag screen from
 * Main's menu and works its list, buttons and dialogs. It checks that these stores stay in step.
 * Choosing a tag in the manager filters Main's tiles, which are read after pausing and resuming
 * Main.
 */
package com.renreria.TagLayout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garleDex.DatebaseUtil;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.Activity_MainTest;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.talnevan.entity.DocTags_DataBaseDao;
import com.talnevan.entity.Document_DataBaseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tag manager and the tagging of documents, both opened from Main's menu. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final DatebaseUtil db = app.getDateBaseUtil();
    /**
     * Folder of the root tag file; each tag's Doc_Tags path is this root plus "." plus the name.
     */
    private final String root = StorageUtils.getpath_root_tags(app, app, StorageUtils.getpreferences(app));

    /** A document with one page (as Main's test adds it), tagged as Activity_setTag leaves it when tag is not null. */
    private String addDocument(String name, String tag) throws IOException {
        // Adds a one-page document at Main's top level, under Utils.main_parent_id.
        new Activity_MainTest().addDocument(name, Utils.main_parent_id);
        Document_DataBaseDao document = db.get_currnet_app_Document_table(name);
        if (tag != null) {
            // A single tag is stored as its name followed by %, so Work becomes "Work%".
            document.setTags(tag + "%");
            db.update_app_Document_table(document);
            // The tag goes both into the document's own .Tags folder and into the root list shared
            // by all documents.
            Utils.write_tag_text(document.getDocment_path() + "/.Tags/", tag);
            Utils.write_tag_text(root, tag);
            DocTags_DataBaseDao row = new DocTags_DataBaseDao();
            row.setTag_name(tag);
            row.setTag_path(root + "." + tag);
            // This row makes getDocTagsID return an id other than -1 for the name.
            db.insert_Doc_Tags_table(row);
        }
        return document.getDocment_path();
    }

    /**
     * Clicks the item on Main, then builds the screen from the Intent Main started, so any extras
     * Main adds come along.
     */
    private static <T extends Activity> T open(Activity_Main main, int menuItem, Class<T> screen) {
        shadowOf(main).clickMenuItem(menuItem);
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types into the latest dialog's field and presses OK. */
    private static void answer(String text) {
        // The rename dialog the last click opened; its positive button submits the field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.rename_edittext)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so work posted by OK finishes before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes the tag in row position of the tag manager's list, and confirms. */
    private static void delete(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.tags_listview_item_delete_imageview).performClick();
        // In this dialog the confirm action sits on the neutral button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list, so file contents compare regardless of their
        // order.
        Collections.sort(list);
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row reads as name, space, count, for example "Work 1".
            rows.add(((TextView) row.findViewById(R.id.tags_listview_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tags_listview_item_count)).getText());
        }
        return rows;
    }

    @Test
    public void addRenameDeleteAndChooseATag() throws IOException {
        String invoice = addDocument("Invoice", "Work");
        addDocument("Receipt", null);
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class).setup();
        Activity_Tags tags = open(main.get(), R.id.main_menu_tags, Activity_Tags.class);
        ListView list = tags.findViewById(R.id.tags_activity_listivew);
        // All scans (both documents) and Ungrouped (the untagged Receipt) come first, so real tags
        // start at position 2.
        assertEquals(Arrays.asList("All scans 2", "Ungrouped 1", "Work 1"), rows(list));

        // Adding Home puts it at position 2, ahead of Work, which moves to 3.
        tags.findViewById(R.id.tags_actiivty_addtag).performClick();
        answer("Home");
        assertEquals(Arrays.asList("Home", "Work"), sorted(Utils.read_tag_text(root)));
        assertNotEquals(-1, db.getDocTagsID("Home"));

        // After edit is pressed, a row click opens the rename dialog instead of choosing the tag.
        tags.findViewById(R.id.tags_activity_edittag).performClick();
        // Position 3 is Work; renaming it must update the root file, Invoice's tag file and Tags
        // field, and the Doc_Tags rows.
        list.performItemClick(null, 3, 0);
        answer("Office");
        assertEquals(Arrays.asList("Home", "Office"), sorted(Utils.read_tag_text(root)));
        assertEquals(Arrays.asList("Office"), Utils.read_tag_text(invoice + "/.Tags/"));
        assertEquals(-1, db.getDocTagsID("Work"));
        assertNotEquals(-1, db.getDocTagsID("Office"));
        assertEquals("Office%", db.get_currnet_app_Document_table("Invoice").getTags());

        // Position 2 is Home; deleting it leaves only Office in the root file and removes its
        // Doc_Tags row.
        delete(list, 2);
        assertEquals(Arrays.asList("Office"), Utils.read_tag_text(root));
        assertEquals(-1, db.getDocTagsID("Home"));

        // After back, a row click chooses a tag and closes the manager rather than editing.
        tags.findViewById(R.id.tags_activity_back).performClick();
        // Position 2 is now Office, the tag on Invoice.
        list.performItemClick(null, 2, 0);
        assertTrue(tags.isFinishing());
        // Main shows the filter only after a pause and resume, when it lists its tiles again.
        main.pause().resume();
        assertEquals(Arrays.asList("Invoice"), Activity_MainTest.tileNames(main.get()));
    }

    @Test
    public void theChosenTagStaysChosenWhenTagsAreAddedOrDeleted() throws IOException {
        addDocument("Invoice", "Work");
        addDocument("Receipt", "Tax");
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class).setup();
        Activity_Tags tags = open(main.get(), R.id.main_menu_tags, Activity_Tags.class);
        ((ListView) tags.findViewById(R.id.tags_activity_listivew)).performItemClick(null, 3, 0);
        // Tax sits at position 2 and Work at 3, so Work was chosen and Main shows only Invoice.
        main.pause().resume();
        assertEquals(Arrays.asList("Invoice"), Activity_MainTest.tileNames(main.get()));

        tags = open(main.get(), R.id.main_menu_tags, Activity_Tags.class);
        tags.findViewById(R.id.tags_actiivty_addtag).performClick();
        // Adding a tag must not change which tag Main filters by.
        answer("Apple");
        main.pause().resume();
        assertEquals(Arrays.asList("Invoice"), Activity_MainTest.tileNames(main.get()));

        tags = open(main.get(), R.id.main_menu_tags, Activity_Tags.class);
        ListView list = tags.findViewById(R.id.tags_activity_listivew);
        // Deletes the row at position 2; Main must still show only Invoice afterwards.
        delete(list, 2);
        main.pause().resume();
        assertEquals(Arrays.asList("Invoice"), Activity_MainTest.tileNames(main.get()));
    }

    @Test
    public void renamingATagLeavesATagThatContainsItsName() throws IOException {
        // Tax is a prefix of Taxes, and renaming Tax must leave Receipt's "Taxes%" as it is.
        addDocument("Invoice", "Tax");
        addDocument("Receipt", "Taxes");
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        Activity_Tags tags = open(main, R.id.main_menu_tags, Activity_Tags.class);
        tags.findViewById(R.id.tags_activity_edittag).performClick();
        ((ListView) tags.findViewById(R.id.tags_activity_listivew)).performItemClick(null, 2, 0);
        // Position 2 is Tax, listed ahead of Taxes; only Invoice's field becomes "Fee%".
        answer("Fee");
        assertEquals("Fee%", db.get_currnet_app_Document_table("Invoice").getTags());
        assertEquals("Taxes%", db.get_currnet_app_Document_table("Receipt").getTags());
    }

    @Test
    public void deletingATagLeavesATagThatEndsInItsName() throws IOException {
        // SalesTax ends in Tax; deleting Tax must leave Receipt's "SalesTax%" whole.
        addDocument("Invoice", "Tax");
        addDocument("Receipt", "SalesTax");
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        Activity_Tags tags = open(main, R.id.main_menu_tags, Activity_Tags.class);
        tags.findViewById(R.id.tags_activity_edittag).performClick();
        // Position 3 is Tax, listed after SalesTax at 2.
        delete(tags.findViewById(R.id.tags_activity_listivew), 3);
        // Removing a document's only tag leaves an empty Tags field, with no % left behind.
        assertEquals("", db.get_currnet_app_Document_table("Invoice").getTags());
        assertEquals("SalesTax%", db.get_currnet_app_Document_table("Receipt").getTags());
    }

    @Test
    public void theChosenTagStaysChosenWhenAnotherTagIsRenamed() throws IOException {
        addDocument("Invoice", "Work");
        addDocument("Receipt", "Tax");
        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class).setup();
        Activity_Tags tags = open(main.get(), R.id.main_menu_tags, Activity_Tags.class);
        ((ListView) tags.findViewById(R.id.tags_activity_listivew)).performItemClick(null, 3, 0);

        // Reopens the manager after Work was chosen; renaming position 2, Tax, to Zoo must leave
        // the filter on Work.
        tags = open(main.get(), R.id.main_menu_tags, Activity_Tags.class);
        tags.findViewById(R.id.tags_activity_edittag).performClick();
        ((ListView) tags.findViewById(R.id.tags_activity_listivew)).performItemClick(null, 2, 0);
        answer("Zoo");
        main.pause().resume();
        assertEquals(Arrays.asList("Invoice"), Activity_MainTest.tileNames(main.get()));
    }

    @Test
    public void twoDocumentsSelectedOnMainGetATag() throws IOException {
        String invoice = addDocument("Invoice", null);
        String receipt = addDocument("Receipt", null);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        GridView grid = main.findViewById(R.id.main_gridview);
        // Long-pressing grid positions 0 and 1 selects both documents for the set-tag screen.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        Activity_setTag setTag = open(main, R.id.main_menu_settag, Activity_setTag.class);

        ((EditText) setTag.findViewById(R.id.settag_activity_addtag_edittext)).setText("Work");
        // Adds the typed tag, and done then writes it to every selected document.
        setTag.findViewById(R.id.settag_activity_addtag_button).performClick();
        setTag.findViewById(R.id.settag_activity_done).performClick();
        for (String document : Arrays.asList(invoice, receipt)) {
            // Each selected document's .Tags folder holds only Work.
            assertEquals(Arrays.asList("Work"), Utils.read_tag_text(document + "/.Tags/"));
        }
        assertEquals("Work%", db.get_currnet_app_Document_table("Invoice").getTags());
        assertEquals("Work%", db.get_currnet_app_Document_table("Receipt").getTags());
        // The root file and the Doc_Tags table gain the new tag as well.
        assertEquals(Arrays.asList("Work"), Utils.read_tag_text(root));
        assertNotEquals(-1, db.getDocTagsID("Work"));
    }

    @Test
    public void anEmptyTagNameIsRefused() throws IOException {
        addDocument("Invoice", null);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        Activity_Tags tags = open(main, R.id.main_menu_tags, Activity_Tags.class);
        tags.findViewById(R.id.tags_actiivty_addtag).performClick();
        // A name of spaces counts as empty, so it is refused with a toast.
        answer("  ");
        assertEquals(app.getString(R.string.tagcannotbeempty), ShadowToast.getTextOfLatestToast());
        // Only All scans and Ungrouped remain, so no tag row was added.
        assertEquals(2, ((ListView) tags.findViewById(R.id.tags_activity_listivew)).getAdapter().getCount());

        GridView grid = main.findViewById(R.id.main_gridview);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Activity_setTag setTag = open(main, R.id.main_menu_settag, Activity_setTag.class);
        // Clears earlier toasts so the next assertion sees only the set-tag screen's.
        ShadowToast.reset();
        // Adding with the field left empty is refused the same way.
        setTag.findViewById(R.id.settag_activity_addtag_button).performClick();
        assertEquals(app.getString(R.string.tagcannotbeempty), ShadowToast.getTextOfLatestToast());
        setTag.findViewById(R.id.settag_activity_done).performClick();
        // Done after the refusal leaves the root tag file empty.
        assertEquals(0, Utils.read_tag_text(root).size());
    }
}
