// Stand-in for Firebase Realtime Database's DatabaseReference (the Firebase SDK can't be had here):
// a location in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.join(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.write(this, Collections.singletonMap(path, value), null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path under this location whose whole node gets the value; a null value deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return FirebaseDatabase.write(this, paths(update), null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        FirebaseDatabase.write(this, paths(update), listener);
    }

    private Map<String, Object> paths(Map<String, Object> update) {
        Map<String, Object> paths = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) paths.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        return paths;
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
