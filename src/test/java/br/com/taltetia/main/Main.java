package br.com.taltetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import br.com.taltetia.Db;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

/** The main screen as LoginActivity leaves it: a signed-in account, its users/<uid> record and the site config. */
final class Main {

    /**
     * Taken when the class is first used, before any test runs, so that restoreSites can put these
     * static globals back after each test.
     */
    private static final String[] SITES = {Global.siteBaseUrl, Global.siteShop, Global.siteGame, Global.siteAssessoria,
            Global.siteBlog, Global.sitePlanos, Global.siteSobre};
    private static int accounts;

    /** Signs a new account in, stores its user and config/*, and returns its uid. */
    static String signIn(String type) {
        // Clears the database first, so no record from an earlier test leaks into this one.
        Db.reset();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("conta" + ++accounts + "@exemplo.com", "segredo1");
        // Lets the account creation finish; without this, getCurrentUser below could still be
        // null.
        Db.idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Sets the user in memory as LoginActivity would, and writes the same record under
        // users/<uid>.
        Global.thisUser = Db.user(uid, "type_user", type, "nickname", "Lia", "sport", "Futebol", "name", "Lia Souza",
                "email", "lia@exemplo.com", "followers", Db.map("f1", true, "f2", true));
        // These values all differ from SITES, so a test can tell that the screens read this config
        // rather than the defaults.
        Db.put("config", Db.map("site_base_url", "https://novo.exemplo/", "site_shop", "loja-nova", "site_game", "jogo-novo",
                "site_assessoria", "assessoria-nova", "site_blog", "blog-novo", "site_planos", "planos-novos",
                "site_sobre", "sobre-novo"));
        return uid;
    }

    /** Starts the main screen for a returning user who has already seen the v2 notice and the tutorial. */
    static TalteTiaActivity start() {
        return screen().get();
    }

    /** As start, with the controller that pauses, resumes and ends the screen. */
    static ActivityController<TalteTiaActivity> screen() {
        // Committed synchronously before setup, because setup runs onCreate, which would otherwise
        // show the notice or the tutorial.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("v2_status", "showed_popup").putString("Tutorial2", "true").commit();
        ActivityController<TalteTiaActivity> screen = Robolectric.buildActivity(TalteTiaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalteTiaActivity.class)).setup();
        Db.idle();
        // getNextStartedActivity removes each intent it returns, so this empty loop drains the
        // queue. Tests then see only the screens they cause themselves.
        while (shadowOf(screen.get()).getNextStartedActivity() != null) {
            // the storage permission request
        }
        return screen;
    }

    static void restoreSites() {
        Global.siteBaseUrl = SITES[0];
        Global.siteShop = SITES[1];
        Global.siteGame = SITES[2];
        Global.siteAssessoria = SITES[3];
        Global.siteBlog = SITES[4];
        Global.sitePlanos = SITES[5];
        Global.siteSobre = SITES[6];
    }

    /** A finger put down and lifted at this x, halfway down the view; then half a second passes. */
    static void touch(View view, float x) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release uses the same place and down time, 50 ms later, so the view takes it as a
        // tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.idleFor(500);
    }

    /**
     * Depth-first, parent before children. Returns the first match, or null when nothing under the
     * view matches.
     */
    static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the logout question (the latest dialog) with yes or no. */
    static void answer(boolean yes) {
        // The latest dialog is assumed to be an androidx AlertDialog. Any other kind fails the
        // cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(yes ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        Db.idle();
    }

    /** The record shows the session open (online 1 and this device's token) or closed (a time and "-1"). */
    static void assertSession(String uid, boolean open) {
        Object online = Db.get("users/" + uid + "/online").getValue();
        String token = Db.get("users/" + uid + "/token").getValue(String.class);
        if (open) {
            assertEquals(1L, online);
            assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), token);
            assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        } else {
            // A closed session replaces the flag 1 with a millisecond time, which is always above
            // 10^12.
            assertTrue(String.valueOf(online), (Long) online > 1_000_000_000_000L);
            assertEquals("-1", token);
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            // Logging out leaves FirstAccess as an empty string, not absent.
            assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                    .getString("FirstAccess", null));
        }
    }
}
