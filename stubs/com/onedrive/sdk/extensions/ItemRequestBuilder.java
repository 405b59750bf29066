// Stand-in for the OneDrive SDK (not served): the requests on one item of the local "cloud" folder (see
// OneDriveClient): its children, its content, deleting it, and an upload session for it. buildRequest() gives
// the request itself; each request answers its callback before it returns.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ChunkedUploadProvider;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemRequestBuilder {
    private final File root;
    private final String path;

    ItemRequestBuilder(File root, String path) {
        this.root = root;
        this.path = path;
    }

    private File file() {
        return new File(root, path);
    }

    public ItemRequestBuilder getItemWithPath(String relativePath) {
        return new ItemRequestBuilder(root, path.isEmpty() ? relativePath : path + "/" + relativePath);
    }

    public ItemRequestBuilder buildRequest() {
        return this;
    }

    /**
     * Only a file can be deleted here: a folder, even an empty one, reports failure, whereas
     * OneDrive deletes a folder along with its contents.
     */
    public void delete(ICallback<Void> callback) {
        if (file().isFile() && file().delete()) {
            callback.success(null);
        } else {
            callback.failure(new ClientException("cannot delete " + path, null));
        }
    }

    public Children getChildren() {
        return new Children();
    }

    public Content getContent() {
        return new Content();
    }

    /**
     * The descriptor is ignored, so nothing set on it reaches the session.
     */
    public CreateSession getCreateSession(ChunkedUploadSessionDescriptor descriptor) {
        return new CreateSession();
    }

    private Item item(File file) {
        Item item = new Item();
        item.id = root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
        item.name = file.getName();
        item.size = file.length();
        return item;
    }

    public class Children {
        public Children buildRequest() {
            return this;
        }

        public void get(ICallback<IItemCollectionPage> callback) {
            File[] files = file().listFiles();
            if (files == null) {
                callback.failure(new ClientException("itemNotFound: " + path, null));
                return;
            }
            Arrays.sort(files);
            List<Item> items = new ArrayList<>();
            for (File file : files) {
                items.add(item(file));
            }
            callback.success(() -> items);
        }
    }

    public class Content {
        public Content buildRequest() {
            return this;
        }

        public void get(ICallback<InputStream> callback) {
            InputStream in;
            try {
                in = new FileInputStream(file());
            } catch (IOException e) {
                callback.failure(new ClientException("itemNotFound: " + path, e));
                return;
            }
            callback.success(in);
        }
    }

    public class CreateSession {
        public CreateSession buildRequest() {
            return this;
        }

        public UploadSession post() {
            return new UploadSession();
        }
    }

    public class UploadSession {
        /**
         * The client argument is ignored here, whereas the SDK sends the chunks through it.
         */
        public <T> ChunkedUploadProvider<T> createUploadProvider(IOneDriveClient client, InputStream in, int size,
                                                                 Class<T> type) {
            File target = file();
            return new ChunkedUploadProvider<>(target, in, size, () -> type.cast(item(target)));
        }
    }
}
