// Stand-in for the Box Android SDK (not served): uploads, downloads, reads and deletes files in the local
// "cloud" folder (see models/BoxSession), reporting progress as the bytes are copied. An upload whose name is
// already in use in the folder fails, as on Box.
package com.box.androidsdk.content;

import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BoxApiFile {
    private final BoxSession session;

    public BoxApiFile(BoxSession session) {
        this.session = session;
    }

    public UploadRequest getUploadRequest(File file, String folderId) {
        return new UploadRequest(file, folderId);
    }

    public DownloadRequest getDownloadRequest(File target, String fileId) {
        return new DownloadRequest(target, fileId);
    }

    public BoxRequest<BoxFile> getInfoRequest(String fileId) {
        return () -> (BoxFile) session.item(file(fileId));
    }

    public BoxRequest<Void> getDeleteRequest(String fileId) {
        return () -> {
            // Removes the file from the local folder outright, whereas Box's own delete moves a
            // file to its trash, from which it can still be restored.
            if (!file(fileId).delete()) {
                throw new BoxException("cannot delete " + fileId);
            }
            return null;
        };
    }

    private File file(String id) throws BoxException {
        File file = session.find(id);
        if (!file.isFile()) {
            throw new BoxException("not a file: " + id);
        }
        return file;
    }

    public class UploadRequest implements BoxRequest<BoxFile> {
        private final File file;
        private final String folderId;
        private String fileName;
        private ProgressListener listener;

        UploadRequest(File file, String folderId) {
            this.file = file;
            this.folderId = folderId;
            this.fileName = file.getName();
        }

        public UploadRequest setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public UploadRequest setProgressListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public BoxFile send() throws BoxException {
            File target = BoxApiFolder.newItem(BoxApiFolder.folder(session, folderId), fileName);
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                copy(in, out, file.length(), listener);
            } catch (IOException e) {
                target.delete();
                throw new BoxException(e.getMessage(), e);
            }
            return (BoxFile) session.item(target);
        }
    }

    public class DownloadRequest {
        private final File target;
        private final String fileId;
        private ProgressListener listener;

        DownloadRequest(File target, String fileId) {
            this.target = target;
            this.fileId = fileId;
        }

        public DownloadRequest setProgressListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public BoxDownload send() throws BoxException, IOException {
            File source = file(fileId);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                copy(in, out, source.length(), listener);
            }
            return new BoxDownload();
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener)
            throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.onProgressChanged(done, total);
            }
        }
    }
}
