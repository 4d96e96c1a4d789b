package br.com.taltetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import br.com.taltetia.model.User;
import br.com.taltetia.utils.Global;

/** Fixtures in the database and storage stand-ins and reads back from them. */
public final class Db {

    private Db() {
    }

    public static DatabaseReference root() {
        return Global.getDatabase().getReference();
    }

    /**
     * Runs what is queued on the main looper, where database callbacks are delivered.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void reset() {
        root().removeValue();
        idle();
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Needs an even count with String keys. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    public static void put(String path, Object value) {
        root().child(path).setValue(value);
        idle();
    }

    public static DataSnapshot get(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // null when no value event arrived while idling, as when the read is cancelled.
        return result[0];
    }

    /** The file in which the storage stand-in keeps the object at that path of the app's bucket. */
    public static File stored(String path) {
        return new File(System.getProperty("java.io.tmpdir"), "firebasestorage/taltetia.appspot.com/" + path);
    }

    /** Stores users/<uid> with the given keys (an empty picture unless given) and returns it as the app reads it. */
    public static User user(String uid, Object... keysAndValues) {
        Map<String, Object> data = map(keysAndValues);
        data.put("uid", uid);
        // putIfAbsent keeps a btn_card the caller passed. Only a missing one gets picture "" and
        // category 0.
        data.putIfAbsent("btn_card", map("picture", "", "category", 0));
        put("users/" + uid, data);
        // Read back rather than built, so the User holds what the database mapping yields.
        return get("users/" + uid).getValue(User.class);
    }
}
