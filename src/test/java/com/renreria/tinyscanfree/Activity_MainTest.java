/*
 * Robolectric tests that add folder and document rows to the app database, start the activity that
 * the package's launch intent resolves to, and read the names on its grid tiles. addDocument makes
 * a page folder on disk and inserts a document row under a parent id. launch checks that the
 * launcher entry is Activity_Main and builds it. tileNames renders each adapter position to read
 * its name, so the tests can check tile order, opening a folder and going back with Back.
 */
package com.renreria.tinyscanfree;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;
import com.talnevan.entity.Document_DataBaseDao;
import com.talnevan.entity.Folder_DataBaseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The start: the launcher of the manifest shows the folders and documents of the database. */
@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {
    /**
     * The same application object is used to reach the database in the helpers and the tests, so
     * rows added before launch are what the activity lists.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /** A document as the scanning screens save it: a folder of page images and its row. */
    public void addDocument(String name, String parentId) throws IOException {
        // The name is used as the row id, the display name and the folder name under the files
        // directory, so each call needs a distinct name.
        File folder = new File(app.getFilesDir(), "TopScanner/Documents/" + name);
        folder.mkdirs();
        // Gives the document one empty .jpg page file; createNewFile just returns false if the
        // file already exists.
        new File(folder, "202401011200001000.jpg").createNewFile();
        Document_DataBaseDao document = new Document_DataBaseDao();
        document.setDocument_id(name);
        document.setDocumentName(name);
        document.setDocment_path(folder.getPath());
        // The parent id places the row: Utils.main_parent_id puts it at the top level, and a
        // folder id puts it inside that folder.
        document.setParents_id(parentId);
        app.getDateBaseUtil().insert_app_Document_table(document);
    }

    private Activity_Main launch() {
        // The intent comes from the manifest's launcher entry, so the next assertion fails if any
        // other activity is the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Activity_Main.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so the grid is filled before
        // the tiles are read.
        return Robolectric.buildActivity(Activity_Main.class, launch).setup().get();
    }

    public static List<String> tileNames(Activity_Main main) {
        GridView grid = main.findViewById(R.id.main_gridview);
        List<String> names = new ArrayList<>();
        // getView with a null convertView inflates a new tile for each position, so the names come
        // from the adapter's data rather than from the tiles laid out on screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.griditem3_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void theLauncherShowsOneTileADocument() throws IOException {
        addDocument("Invoice", Utils.main_parent_id);
        addDocument("Receipt", Utils.main_parent_id);
        // The tiles appear in insertion order, Invoice then Receipt.
        assertEquals(Arrays.asList("Invoice", "Receipt"), tileNames(launch()));
    }

    @Test
    public void aFolderOpensInPlaceAndBackGoesUp() throws IOException {
        Folder_DataBaseDao folder = new Folder_DataBaseDao();
        folder.setFolder_id("f1");
        folder.setFolderName("Bills");
        folder.setParents_id(Utils.main_parent_id);
        app.getDateBaseUtil().insert_app_Folder_table(folder);
        addDocument("Invoice", "f1");
        addDocument("Receipt", Utils.main_parent_id);
        Activity_Main main = launch();
        // The folder tile comes first and Invoice is absent, because it belongs to f1, not to the
        // top level.
        assertEquals(Arrays.asList("Bills", "Receipt"), tileNames(main));

        GridView grid = main.findViewById(R.id.main_gridview);
        // Position 0 is the Bills tile; no view is needed to trigger the click.
        grid.performItemClick(null, 0, 0);
        // Only the folder's own document is listed; the stored id below is the root id and the
        // folder id joined by "/".
        assertEquals(Arrays.asList("Invoice"), tileNames(main));
        // new documents are saved into the open folder
        assertEquals(Utils.main_parent_id + "/f1", StorageUtils.getpreferences(main).getString("folder_root_path_id", null));

        // Inside a folder, Back returns the grid to the top-level listing instead of leaving the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("Bills", "Receipt"), tileNames(main));
    }
}
