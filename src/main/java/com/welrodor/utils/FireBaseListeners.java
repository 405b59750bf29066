package com.welrodor.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The database listeners a screen adds while it is shown, kept so that it can take them all off
 * again when it pauses.
 */
public class FireBaseListeners {
    private final ArrayList<DatabaseReference> refs = new ArrayList<>();
    private final ArrayList<ValueEventListener> listeners = new ArrayList<>();

    public void add(DatabaseReference ref, ValueEventListener listener) {
        ref.addValueEventListener(listener);
        refs.add(ref);
        listeners.add(listener);
    }

    public void removeAll() {
        for (int i = 0; i < refs.size(); i++) {
            refs.get(i).removeEventListener(listeners.get(i));
        }
        refs.clear();
        listeners.clear();
    }
}
