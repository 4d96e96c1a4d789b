// Stand-in for Firebase Realtime Database's Query (the Firebase SDK can't be had here): ordering,
// ranges, limits and listeners over the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each builder call copies the query, so a Query is never changed once made. result() applies the
 * order, range and limit to the in-memory tree. A Registration turns the difference between
 * successive results into events. Without an orderBy call, ranges here compare keys, where
 * Firebase would order by priority.
 */
public class Query {
    private static final String BY_KEY = "$key";
    final String path;
    private String orderBy;
    private Object start;
    private Object end;
    private boolean hasStart;
    private boolean hasEnd;
    private int limit;
    private boolean fromLast;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.limit = limit;
        q.fromLast = fromLast;
        return q;
    }

    /**
     * A second orderBy call replaces the first here, whereas Firebase throws when two orderBy
     * calls are combined.
     */
    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = FirebaseDatabase.join("", child);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        return q;
    }

    public Query startAt(double value) {
        Query q = copy();
        q.start = value;
        q.hasStart = true;
        return q;
    }

    public Query endAt(double value) {
        return endAt((Object) value);
    }

    public Query endAt(String value) {
        return endAt((Object) value);
    }

    private Query endAt(Object value) {
        Query q = copy();
        q.end = value;
        q.hasEnd = true;
        return q;
    }

    public Query equalTo(String value) {
        Query q = endAt(value);
        q.start = value;
        q.hasStart = true;
        return q;
    }

    /**
     * A limit of zero or less is accepted here, and zero means no limit in result(); Firebase
     * refuses a limit that is not positive.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromLast = true;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.register(new Registration(this, listener));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.register(new Registration(this, listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(path), FirebaseDatabase.read(this));
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    /** Removes the listener from every query of this location it was added to. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unregister(path, listener);
    }

    /** The data this query gives for the tree: the node itself, or its selected children in order. */
    Object result(Object root) {
        Object node = FirebaseDatabase.lookup(root, FirebaseDatabase.split(path));
        if (orderBy == null && !hasStart && !hasEnd && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> child = (Map.Entry<String, Object>) e;
            Object value = sortValue(child);
            if ((!hasStart || compare(value, start) >= 0) && (!hasEnd || compare(value, end) <= 0)) children.add(child);
        }
        if (orderBy != null && !orderBy.equals(BY_KEY)) {
            Collections.sort(children, (a, b) -> {
                int c = compare(sortValue(a), sortValue(b));
                return c != 0 ? c : Mapping.KEYS.compare(a.getKey(), b.getKey());
            });
        }
        if (limit > 0 && children.size() > limit) {
            children = fromLast ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) result.put(e.getKey(), e.getValue());
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        boolean byValue = orderBy != null && !orderBy.equals(BY_KEY);
        return byValue ? FirebaseDatabase.lookup(child.getValue(), FirebaseDatabase.split(orderBy)) : child.getKey();
    }

    /** Firebase value order: null, false, true, numbers, strings, objects; keys in key order. */
    private int compare(Object a, Object b) {
        if (orderBy == null || orderBy.equals(BY_KEY)) return Mapping.KEYS.compare(String.valueOf(a), String.valueOf(b));
        int rank = rank(a) - rank(b);
        if (rank != 0) return rank;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /** A listener added to this query; it keeps the data it was last told of. */
    static final class Registration {
        final Query query;
        final Object listener;
        final Object app = FirebaseDatabase.application();
        volatile boolean on = true;
        private Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void start(Object root) {
            last = query.result(root);
            fire(null, last);
        }

        void update(Object before, Object after) {
            String[] segments = FirebaseDatabase.split(query.path);
            if (FirebaseDatabase.lookup(before, segments) == FirebaseDatabase.lookup(after, segments)) return;
            Object now = query.result(after);
            if (Objects.equals(now, last)) return;
            Object old = last;
            last = now;
            fire(old, now);
        }

        private void fire(Object old, Object now) {
            DatabaseReference ref = new DatabaseReference(query.path);
            final List<Runnable> events = new ArrayList<>();
            if (listener instanceof ValueEventListener) {
                DataSnapshot snapshot = new DataSnapshot(ref, now);
                events.add(() -> ((ValueEventListener) listener).onDataChange(snapshot));
            } else {
                ChildEventListener l = (ChildEventListener) listener;
                Map<?, ?> before = old instanceof Map ? (Map<?, ?>) old : Collections.emptyMap();
                Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
                Map<Object, String> previous = new HashMap<>();
                String prev = null;
                for (Object key : after.keySet()) {
                    previous.put(key, prev);
                    prev = (String) key;
                }
                for (Map.Entry<?, ?> e : before.entrySet()) {
                    DataSnapshot s = new DataSnapshot(ref.child((String) e.getKey()), e.getValue());
                    if (!after.containsKey(e.getKey())) events.add(() -> l.onChildRemoved(s));
                }
                // These passes produce only added and changed events; onChildMoved, which Firebase
                // calls when a child's place in an ordered query changes, is never called here.
                for (int pass = 0; pass < 2; pass++) {
                    for (Map.Entry<?, ?> e : after.entrySet()) {
                        DataSnapshot s = new DataSnapshot(ref.child((String) e.getKey()), e.getValue());
                        String p = previous.get(e.getKey());
                        if (pass == 0 && !before.containsKey(e.getKey())) events.add(() -> l.onChildAdded(s, p));
                        if (pass == 1 && before.containsKey(e.getKey()) && !e.getValue().equals(before.get(e.getKey()))) {
                            events.add(() -> l.onChildChanged(s, p));
                        }
                    }
                }
            }
            FirebaseDatabase.post(() -> {
                for (Runnable event : events) {
                    if (on && app == FirebaseDatabase.application()) event.run();
                }
            });
        }
    }
}
