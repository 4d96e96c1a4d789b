// Stand-in for Firebase Realtime Database's DataSnapshot (the Firebase SDK can't be had here):
// the data of a location of the in-memory tree at one moment; children in the query's order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return Mapping.toJava(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapping.convert(node, valueType);
    }

    /**
     * Here neither child nor hasChild checks the path, whereas Firebase throws DatabaseException
     * for a path holding '.', '#', '$', '[' or ']'.
     */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.lookup(node, FirebaseDatabase.split(path)));
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.lookup(node, FirebaseDatabase.split(path)) != null;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
