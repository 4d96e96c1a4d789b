package br.com.taltetia.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;

import br.com.taltetia.Db;
import br.com.taltetia.utils.Global;

/** Taps and typing on the entry, sign-up and login screens, and the step to the screen they open. */
final class Steps {

    private Steps() {
    }

    /** An empty database, nobody signed in and no user loaded. */
    static void signedOut() {
        Db.reset();
        FirebaseAuth.getInstance().signOut();
        Global.thisUser = null;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Db.idle();
        return activity;
    }

    /** Starts the screen the last action opened, with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the button that shows this text. */
    static void click(Activity activity, int textRes) {
        View button = find(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull(activity.getString(textRes), button);
        button.performClick();
        Db.idle();
    }

    /** Taps the view, or the clickable row that holds it. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        Db.idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
