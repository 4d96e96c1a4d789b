package br.com.taltetia.complete;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.com.taltetia.R;
import br.com.taltetia.model.Clube;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.Global;

/** The signed-in user in the database stand-in, and taps and typing on the screens. */
final class Fx {

    static final String UID = "uid-complete";

    private Fx() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DatabaseReference root() {
        return Global.getDatabase().getReference();
    }

    /**
     * Stores users/UID as registration leaves it (every profile and club field "") with the given
     * fields of User, Profile or Clube set, and makes it Global.thisUser.
     */
    static void user(String type, String sport, String... fields) throws Exception {
        root().removeValue();
        Profile profile = blank(new Profile());
        Clube clube = blank(new Clube());
        Map<String, Object> data = new HashMap<>();
        data.put("uid", UID);
        data.put("type_user", type);
        data.put("sport", sport);
        data.put("provider", "email");
        data.put("profile", profile);
        if (type.equals("clube")) data.put("clube", clube);
        for (int i = 0; i < fields.length; i += 2) {
            Object owner = has(Profile.class, fields[i]) ? profile : has(Clube.class, fields[i]) ? clube : null;
            if (owner == null) data.put(fields[i], fields[i + 1]);
            else set(owner, fields[i], fields[i + 1]);
        }
        root().child("users/" + UID).setValue(data);
        idle();
        Global.thisUser = get("users/" + UID).getValue(User.class);
    }

    private static <T> T blank(T model) throws Exception {
        for (Field f : model.getClass().getDeclaredFields()) {
            if (f.getType() == String.class) set(model, f.getName(), "");
        }
        return model;
    }

    private static boolean has(Class<?> type, String name) {
        try {
            return type.getDeclaredField(name) != null;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    private static void set(Object owner, String name, String value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static DataSnapshot get(String path) {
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
        return result[0];
    }

    static String profile(String key) {
        return get("users/" + UID + "/profile/" + key).getValue(String.class);
    }

    /** Starts the screen as its caller does: no extras. */
    static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        idle();
        return activity;
    }

    /** Focuses the field (as the activity tells it) and types the text into it. */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Taps the view, or the clickable row that holds it. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** Taps the button that shows this text. */
    static void press(Activity activity, int textRes) {
        View button = find(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull(activity.getString(textRes), button);
        button.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Idles the main looper until work posted back from other threads makes the condition true (10 s at most). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Opens the picker of the label, taps the row and closes the picker. */
    static void choose(Activity activity, int label, int list, int row) {
        tap(activity, label);
        pick(activity, list, row);
        press(activity, R.string.complete_confirm);
    }

    /** Taps a row of a picker list. */
    static void pick(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, row);
        row.itemView.performClick();
        idle();
    }
}
