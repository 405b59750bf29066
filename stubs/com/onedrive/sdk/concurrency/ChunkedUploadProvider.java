// Stand-in for the OneDrive SDK (not served): writes an upload into the local "cloud" folder (see
// extensions/OneDriveClient) chunk by chunk, creating the folders on its path, and reports each chunk as
// progress. An existing item is only overwritten with "@name.conflictBehavior" = "replace". The upload is
// done, and the callback answered, before upload() returns.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.options.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Supplier;

public class ChunkedUploadProvider<T> {
    private final File target;
    private final InputStream in;
    private final int size;
    private final Supplier<T> result;

    public ChunkedUploadProvider(File target, InputStream in, int size, Supplier<T> result) {
        this.target = target;
        this.in = in;
        this.size = size;
        this.result = result;
    }

    /** config: the chunk size in bytes, then the retries per chunk (a local write has none to make). */
    public void upload(List<Option> options, IProgressCallback<T> callback, int... config) {
        boolean replace = false;
        for (Option option : options) {
            replace |= "@name.conflictBehavior".equals(option.getName()) && "replace".equals(option.getValue());
        }
        if (target.exists() && !replace) {
            callback.failure(new ClientException("nameAlreadyExists: " + target.getName(), null));
            return;
        }
        byte[] chunk = new byte[config.length > 0 ? config[0] : 320 * 1024];
        long done = 0;
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.readNBytes(chunk, 0, chunk.length)) > 0) {
                out.write(chunk, 0, n);
                done += n;
                callback.progress(done, size);
            }
        } catch (IOException e) {
            callback.failure(new ClientException("upload failed: " + e.getMessage(), e));
            return;
        }
        if (done != size) {
            target.delete();
            callback.failure(new ClientException("uploaded " + done + " bytes of " + size, null));
            return;
        }
        callback.success(result.get());
    }
}
