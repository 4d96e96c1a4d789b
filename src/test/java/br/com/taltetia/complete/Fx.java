package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.Clube;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.Global;

/** The signed-in user as registration leaves it in the database stand-in, and its pickers. */
final class Fx {

    static final String UID = "uid-complete";

    private Fx() {
    }

    /**
     * Stores users/UID as registration leaves it (every profile and club field "") with the given
     * fields of User, Profile or Clube set, and makes it Global.thisUser.
     */
    static void user(String type, String sport, String... fields) throws Exception {
        // The database is cleared first, so no user left by an earlier test is seen.
        Db.reset();
        // Blanking the String fields to "" means an unset field reads back as "", not as a missing
        // value.
        Profile profile = blank(new Profile());
        Clube clube = blank(new Clube());
        Map<String, Object> data = Db.map("uid", UID, "type_user", type, "sport", sport, "provider", "email", "profile", profile);
        // Only a club user gets a clube child.
        if (type.equals("clube")) data.put("clube", clube);
        // Fields come in key and value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < fields.length; i += 2) {
            // A name is looked up in Profile first and then in Clube, so a name found in both is
            // set on the profile. Names in neither, such as "name" or "email", become top-level
            // user fields.
            Object owner = has(Profile.class, fields[i]) ? profile : has(Clube.class, fields[i]) ? clube : null;
            if (owner == null) data.put(fields[i], fields[i + 1]);
            else set(owner, fields[i], fields[i + 1]);
        }
        Db.put("users/" + UID, data);
        // The user is read back from what was stored rather than built directly.
        Global.thisUser = Db.get("users/" + UID).getValue(User.class);
    }

    private static <T> T blank(T model) throws Exception {
        for (Field f : model.getClass().getDeclaredFields()) {
            // Only String fields are blanked; fields of other types keep their defaults.
            if (f.getType() == String.class) set(model, f.getName(), "");
        }
        return model;
    }

    private static boolean has(Class<?> type, String name) {
        try {
            // getDeclaredField sees only fields declared on that class, not inherited ones.
            return type.getDeclaredField(name) != null;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    private static void set(Object owner, String name, String value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        // Needed because the model fields may be private.
        f.setAccessible(true);
        f.set(owner, value);
    }

    static Object read(String key) {
        return Db.get("users/" + UID + "/" + key).getValue();
    }

    static String profile(String key) {
        // Profile values are read as strings, so a non-string value throws ClassCastException.
        return (String) read("profile/" + key);
    }

    /** Starts the screen as its caller does: no extras. */
    static <T extends Activity> T start(Class<T> screen) {
        return Ui.start(screen, new Intent());
    }

    /** Saving is refused with this message. */
    static void refused(Activity screen, int message) {
        Ui.click(screen, R.string.complete_save);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the picker of the label, taps the row and closes the picker. */
    static void choose(Activity activity, int label, int list, int row) {
        Ui.tap(activity, label);
        // The tap is allowed to take effect before the picker is confirmed.
        Ui.row((RecyclerView) activity.findViewById(list), row).performClick();
        Db.idle();
        Ui.click(activity, R.string.complete_confirm);
    }
}
