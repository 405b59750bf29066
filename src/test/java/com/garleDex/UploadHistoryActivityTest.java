/*
 * Seeds four sync-table rows straight into the application's database, builds the history screen
 * and reads the file path each list row shows. It checks the order by upload date, newest first,
 * and that the status-0 row with no date is left out. It also checks that the status-2 row shows
 * its time followed by the failed label.
 */
package com.garleDex;

import android.widget.ListView;
import android.widget.TextView;

import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The upload history lists the uploaded and failed rows, newest first. */
@RunWith(RobolectricTestRunner.class)
public class UploadHistoryActivityTest {

    /**
     * Inserts one sync row with only path, status and date set; in the assertions below, status 1
     * shows a plain time and 2 adds the failed label.
     */
    private static void add(DatebaseUtil db, String path, int isUpload_success, String date) {
        DataBaseDao row = new DataBaseDao();
        row.setFilepath(path);
        row.setIsUpload_success(isUpload_success);
        row.setUpload_success_date(date);
        db.insert_Synchronize_table(row);
    }

    @Test
    public void listsTheUploadedRowsNewestFirst() {
        // Rows go into the application's own database, which the screen reads when it is built
        // after them.
        DatebaseUtil db = MyApplication.getApplication(RuntimeEnvironment.getApplication()).getDateBaseUtil();
        add(db, "/s/A/1.jpg", 1, "2024-01-05 10:00:00");
        add(db, "/s/A/A.pdf", 2, "2024-03-01 09:00:00");
        add(db, "/s/B/1.jpg", 0, null);
        add(db, "/s/B/B.pdf", 1, "2024-02-10 08:00:00");

        UploadHistoryActivity history = Robolectric.buildActivity(UploadHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.uploadhistory_listview);
        List<String> paths = new ArrayList<>();
        // getView with a null convertView inflates a fresh row each time, so the text read belongs
        // to position i.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            paths.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.history_filepath_textview)).getText().toString());
        }
        // Dates order the rows as A.pdf, B.pdf, 1.jpg in that order; the status-0 row with a null
        // date does not appear.
        assertEquals(Arrays.asList("/s/A/A.pdf", "/s/B/B.pdf", "/s/A/1.jpg"), paths);
        // Position 0 is A.pdf, the status-2 row, so its time text carries " (failed)" with the
        // localised word.
        TextView failed = list.getAdapter().getView(0, null, list).findViewById(R.id.history_time_textview);
        assertEquals("2024-03-01 09:00:00 (" + history.getString(R.string.failed) + ")", failed.getText().toString());
    }
}
