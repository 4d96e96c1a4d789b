package br.com.taltetia.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import br.com.taltetia.Db;
import br.com.taltetia.Ui;
import br.com.taltetia.utils.Global;

/** The signed-out start of the entry, sign-up and login screens, and the step to the screen they open. */
final class Steps {

    private Steps() {
    }

    /** An empty database, nobody signed in and no user loaded. */
    static void signedOut() {
        // Global.thisUser is static and outlives a test, so it is cleared along with the database
        // and the sign-in.
        Db.reset();
        FirebaseAuth.getInstance().signOut();
        Global.thisUser = null;
    }

    /** Starts the screen the last action opened, with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The message names the screen that was expected, should nothing have been started.
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Ui.start(screen, intent);
    }
}
