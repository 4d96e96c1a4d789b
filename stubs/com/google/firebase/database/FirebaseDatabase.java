// Stand-in for the Firebase Realtime Database (its SDK and servers can't be had here): one
// in-memory JSON tree per process. A write changes the tree at once; the events it causes and the
// completion of its Task are posted to the main thread, as Firebase delivers them, never run inside
// the write call. Listeners belong to the running application: those of an earlier one are dropped.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final List<Query.Registration> registrations = new ArrayList<>();
    private static Object root;
    private static long lastPushTime;
    private static long pushCount;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Object application() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    static String[] split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments.toArray(new String[0]);
    }

    static String join(String parent, String child) {
        return (parent + "/" + String.join("/", split(child))).replaceAll("^/+|/+$", "");
    }

    static Object lookup(Object node, String[] segments) {
        for (String s : segments) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(Mapping.KEYS);
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) map.remove(segments[i]);
        else map.put(segments[i], child);
        return map.isEmpty() ? null : map;
    }

    /** A key that sorts after every key made before it: 8 characters of time, then 12 of a counter. */
    static synchronized String pushKey() {
        // The last 12 characters come from one counter for the whole process, whereas Firebase's
        // push IDs carry random characters that are stepped up by one within the same millisecond.
        long time = lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime);
        long count = ++pushCount;
        char[] key = new char[20];
        for (int i = 19; i >= 0; i--) {
            long n = i < 8 ? time : count;
            key[i] = PUSH_CHARS.charAt((int) (n % 64));
            if (i < 8) time /= 64;
            else count /= 64;
        }
        return new String(key);
    }

    static synchronized Object read(Query query) {
        return query.result(root);
    }

    static synchronized void register(Query.Registration registration) {
        registrations.add(registration);
        registration.start(root);
    }

    static synchronized void unregister(String path, Object listener) {
        for (Query.Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.query.path.equals(path)) {
                r.on = false;
                registrations.remove(r);
            }
        }
    }

    /** Writes each value at its path (from the root) in one step; a null value deletes. */
    static Task<Void> write(final DatabaseReference ref, Map<String, Object> values, final DatabaseReference.CompletionListener listener) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // A bad key, or a write holding both a path and one of its ancestors, fails only the
        // returned Task and the listener here. Firebase instead throws DatabaseException from the
        // setValue or updateChildren call itself.
        String failure = apply(values);
        final DatabaseError error = failure == null ? null : new DatabaseError(failure);
        post(() -> {
            if (error == null) source.setResult(null);
            else source.setException(error.toException());
            if (listener != null) listener.onComplete(error, ref);
        });
        return source.getTask();
    }

    private static synchronized String apply(Map<String, Object> values) {
        long now = System.currentTimeMillis();
        Map<String, Object> paths = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) paths.put(join("", e.getKey()), e.getValue());
        Object next = root;
        try {
            for (Map.Entry<String, Object> e : paths.entrySet()) {
                String[] segments = split(e.getKey());
                for (int i = 0; i < segments.length; i++) {
                    Mapping.checkKey(segments[i]);
                    String ancestor = String.join("/", java.util.Arrays.copyOf(segments, i));
                    if (paths.containsKey(ancestor)) {
                        throw new DatabaseException("O caminho '" + ancestor + "' contém outro caminho da mesma escrita");
                    }
                }
                next = put(next, segments, 0, Mapping.store(e.getValue(), now));
            }
        } catch (DatabaseException e) {
            return e.getMessage();
        }
        Object before = root;
        root = next;
        Object app = application();
        for (Query.Registration r : new ArrayList<>(registrations)) {
            if (r.app != app) {
                r.on = false;
                registrations.remove(r);
            } else {
                r.update(before, next);
            }
        }
        return null;
    }
}
