// Stand-in for Firebase Realtime Database (not served here): one JSON tree kept on the device, in the
// app's private file files/firebase_database.json. Value listeners get the value at their path on the
// main thread when added and again each time it changes; single-value listeners once.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the whole tree in memory, writes the full file on each set and then tells again each
 * listener whose path's value now prints differently; once a read or write of the file has failed,
 * every later notice goes to onCancelled instead of onDataChange.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Application app;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> paths = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private JSONObject root;
    private DatabaseError error;

    private FirebaseDatabase(Application app) {
        this.app = app;
        file = new File(app.getFilesDir(), "firebase_database.json");
        try {
            root = file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        } catch (IOException | JSONException e) {
            root = new JSONObject();
            error = new DatabaseError(e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    /**
     * The path is not checked here, unlike Firebase, which throws a DatabaseException for a path
     * containing '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
        }
        return node;
    }

    synchronized void set(String path, Object value) {
        List<String> before = new ArrayList<>();
        for (String p : paths) {
            before.add(String.valueOf(get(p)));
        }
        try {
            String[] keys = path.replaceAll("^/+|/+$", "").split("/+");
            JSONObject node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.opt(keys[i]) instanceof JSONObject)) {
                    node.put(keys[i], new JSONObject());
                }
                node = node.getJSONObject(keys[i]);
            }
            node.put(keys[keys.length - 1], value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            error = new DatabaseError(e);
        }
        for (int i = 0; i < paths.size(); i++) {
            if (!before.get(i).equals(String.valueOf(get(paths.get(i))))) {
                tell(paths.get(i), listeners.get(i));
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        paths.add(path);
        listeners.add(listener);
        tell(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (paths.get(i).equals(path) && listeners.get(i) == listener) {
                paths.remove(i);
                listeners.remove(i);
            }
        }
    }

    void tell(String path, ValueEventListener listener) {
        DatabaseError failed = error;
        Object value = get(path);
        main.post(() -> {
            if (failed != null) {
                listener.onCancelled(failed);
            } else {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
