package com.garleDex.dropbox;

import com.garleDex.Clouds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * A file of 8 MiB or more goes to Dropbox in an upload session, 8 MiB at a time (here a backup
 * of two pages of 9 MiB: start, one append, finish).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileTaskTest {
    @Rule
    public final Clouds clouds = new Clouds();

    @Test
    public void aLargeBackupGoesToDropboxInChunks() throws Exception {
        clouds.backedUp("Book", 9 << 20);
        File dropbox = clouds.backupIn("dropbox");
        File box = clouds.backupIn("box");
        assertTrue(box.length() > 16 << 20);
        Clouds.waitFor("the whole upload", () -> dropbox.length() == box.length());
        assertArrayEquals(Files.readAllBytes(box.toPath()), Files.readAllBytes(dropbox.toPath()));
    }
}
