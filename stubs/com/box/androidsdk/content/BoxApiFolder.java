// Stand-in for the Box Android SDK (not served): lists and creates folders in the local "cloud" folder
// (see models/BoxSession). Creating a name that is already in use fails, as on Box.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxApiFolder {
    private final BoxSession session;

    public BoxApiFolder(BoxSession session) {
        this.session = session;
    }

    public BoxRequest<BoxIteratorItems> getItemsRequest(String folderId) {
        return () -> {
            File[] files = folder(session, folderId).listFiles();
            Arrays.sort(files);
            List<BoxItem> items = new ArrayList<>();
            for (File file : files) {
                items.add(session.item(file));
            }
            return new BoxIteratorItems(items);
        };
    }

    public BoxRequest<BoxFolder> getCreateRequest(String parentId, String name) {
        return () -> {
            File folder = newItem(folder(session, parentId), name);
            if (!folder.mkdir()) {
                throw new BoxException("cannot create folder " + name);
            }
            return (BoxFolder) session.item(folder);
        };
    }

    static File folder(BoxSession session, String id) throws BoxException {
        File folder = session.find(id);
        if (!folder.isDirectory()) {
            throw new BoxException("not a folder: " + id);
        }
        return folder;
    }

    /** Where a new item of this name goes; Box refuses a name that is taken or not a plain name. */
    static File newItem(File folder, String name) throws BoxException {
        if (name == null || name.isEmpty() || name.contains("/") || name.equals(".") || name.equals("..")) {
            throw new BoxException("bad name: " + name);
        }
        File file = new File(folder, name);
        if (file.exists()) {
            throw new BoxException("item_name_in_use: " + name);
        }
        return file;
    }
}
