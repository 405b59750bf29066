/*
 * Exercises DatebaseUtil on Robolectric's application context, as the screens use it. One test
 * inserts, reads (by id, parent and path), updates and deletes rows of the synchronize table;
 * another does the same for the document table. The last test checks that the upload queries
 * return only queued rows, with separate queries for JPEG and PDF paths. Each test opens a new
 * DatebaseUtil in open before it runs.
 */
package com.garleDex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.talnevan.entity.Document_DataBaseDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The database every document job rests on, used as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class DatebaseUtilTest {
    private DatebaseUtil db;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        db = new DatebaseUtil(context, context.getSharedPreferences("TopScanner", Context.MODE_PRIVATE));
    }

    /**
     * isUpload 1 marks a row as queued for upload; every row shares the parent doc1, so one parent
     * query finds them all.
     */
    private static DataBaseDao row(String path, int isUpload) {
        DataBaseDao row = new DataBaseDao();
        row.setDocumentName("Doc");
        row.setFilepath(path);
        row.setIsUpload(isUpload);
        row.setParents_id("doc1");
        return row;
    }

    @Test
    public void synchronizeRowsAreInsertedReadUpdatedAndDeleted() {
        // The insert returns the new row's id, cast to int for the lookup by id.
        long id = db.insert_Synchronize_table(row("/s/Doc/1.jpg", 0));
        DataBaseDao read = db.getAll_Synchronize_table((int) id);
        assertEquals("/s/Doc/1.jpg", read.getFilepath());
        assertEquals(1, db.getAll_Synchronize_table_parentID("doc1").size());

        read.setDropboxId("id:abc");
        read.setIsUpload_success(1);
        // The row as read back carries its id, which is then used to read it again and check the
        // update.
        db.update_Synchronize_table(read);
        assertEquals("id:abc", db.getAll_Synchronize_table((int) id).getDropboxId());
        assertEquals(1, db.getAll_Synchronize_table_filepath("/s/Doc/1.jpg").get(0).getIsUpload_success());

        db.delete_Synchronize_table(read);
        // Deleting the only row must leave the table empty.
        assertEquals(0, db.getAll_Synchronize_table().size());
    }

    @Test
    public void documentRowsAreInsertedReadUpdatedAndDeleted() {
        Document_DataBaseDao doc = new Document_DataBaseDao();
        doc.setDocument_id("d1");
        doc.setDocumentName("Invoice");
        doc.setDocment_path("/s/Invoice");
        doc.setParents_id("root");
        db.insert_app_Document_table(doc);
        assertEquals("Invoice", db.get_currnet_app_Document_table("d1").getDocumentName());
        assertEquals(1, db.getAll_app_Document_table_parentid("root").size());

        doc.setDocumentName("Receipt");
        db.update_app_Document_table(doc);
        // The first row is the renamed one, since it is the only row.
        assertEquals("Receipt", db.getAll_app_Document_table().get(0).getDocumentName());

        db.delete_app_Document_table(doc);
        assertEquals(0, db.getAll_app_Document_table().size());
    }

    @Test
    public void uploadQueriesReturnOnlyQueuedRowsOfTheirType() {
        // Two queued rows, one .jpg and one .pdf, plus an unqueued .jpg: the unqueued row must be
        // missing from all three results, and the type queries split the queued rows by extension.
        db.insert_Synchronize_table(row("/s/Doc/1.jpg", 1));
        db.insert_Synchronize_table(row("/s/Doc/Doc.pdf", 1));
        db.insert_Synchronize_table(row("/s/Doc/2.jpg", 0));

        ArrayList<DataBaseDao> all = db.getAll_Synchronize_table_isUpload();
        assertEquals(2, all.size());
        ArrayList<DataBaseDao> jpg = db.getAll_Synchronize_table_isUpload_jpg();
        assertEquals(1, jpg.size());
        assertEquals("/s/Doc/1.jpg", jpg.get(0).getFilepath());
        ArrayList<DataBaseDao> pdf = db.getAll_Synchronize_table_isUpload_pdf();
        assertEquals(1, pdf.size());
        assertEquals("/s/Doc/Doc.pdf", pdf.get(0).getFilepath());
    }
}
