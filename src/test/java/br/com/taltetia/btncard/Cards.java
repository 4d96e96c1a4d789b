/*
 * Builds test users through reflection. blank sets every non-static String field declared on the
 * object's own class to "", then set writes named fields directly without going through setters,
 * so later pairs overwrite the blanks. write creates a zero-filled file of a given size, with its
 * parent folders, for storage checks.
 */
package br.com.taltetia.btncard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import br.com.taltetia.model.BTNCard;
import br.com.taltetia.model.Clube;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;

/** Test users as the screens get them: every text field "" unless a test sets it. */
final class Cards {

    static User user(String uid, String type, String sport) {
        return set(blank(new User()), "uid", uid, "type_user", type, "sport", sport, "nickname", "Apelido " + uid,
                "profile", blank(new Profile()), "clube", blank(new Clube()), "btn_card", new BTNCard("", 1, null));
    }

    static <T> T set(T object, Object... namesAndValues) {
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                // getDeclaredField sees only fields of the object's own class, not inherited ones;
                // an unknown name fails the test with an AssertionError.
                Field field = object.getClass().getDeclaredField((String) namesAndValues[i]);
                field.setAccessible(true);
                field.set(object, namesAndValues[i + 1]);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Example: write(file, 3000) creates a 3000-byte file of zeros.
            out.write(new byte[bytes]);
        }
    }

    private static <T> T blank(T object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) set(object, field.getName(), "");
        }
        return object;
    }
}
