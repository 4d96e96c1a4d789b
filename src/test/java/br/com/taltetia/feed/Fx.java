/*
 * Shared fixtures for the feed tests. signIn calls Db.reset, grants storage and camera
 * permissions, and writes three users, keeping "me" in Global.thisUser. post writes one feed entry
 * under its key, start opens the main screen and idles, and list and row reach the feed
 * RecyclerView and its rows. signIn has to run before post and start, since it resets the data
 * they build on.
 */
package br.com.taltetia.feed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

/** The signed-in athlete, two other authors and their posts in the database stand-in; the main screen as login leaves it. */
final class Fx {

    private Fx() {
    }

    static void signIn() {
        Db.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // me and azul have online set to 1. bia's online is a timestamp one minute old, which the
        // feed tests expect to show as offline.
        Global.thisUser = Db.user("me", "nickname", "Rafa", "type_user", "atleta", "sport", "Futebol", "token", "tok-me", "online", 1L);
        Db.user("azul", "nickname", "Clube Azul", "type_user", "clube", "sport", "Futebol", "token", "tok-azul", "online", 1L);
        Db.user("bia", "nickname", "Bia", "type_user", "atleta", "sport", "Voleibol", "token", "tok-bia", "online", System.currentTimeMillis() - 60_000);
    }

    static void post(String key, String author, String nickname, String type, long minutesAgo, String text) {
        // date is minutesAgo in milliseconds minus the current time, a negative number that is
        // smaller for newer posts. For example, 5 minutes gives 300000 minus now, below the value
        // for 180 minutes. The entry's uid equals its key, and modalidade is always Futebol here.
        Db.put("feed/" + key, Db.map("uid", key, "id_user", author, "type_user", type, "nickname", nickname,
                "modalidade", "Futebol", "date", minutesAgo * 60_000 - System.currentTimeMillis(), "post", text, "user_picture", "",
                "picture", "", "video", ""));
    }

    /** Opens the main screen and lets the feed tab's delayed first load run. */
    static TalteTiaActivity start() {
        TalteTiaActivity activity = Ui.main();
        Ui.idleFor(2000);
        return activity;
    }

    static RecyclerView list(TalteTiaActivity activity) {
        return activity.findViewById(R.id.feed_view);
    }

    static View row(TalteTiaActivity activity, int position) {
        return Ui.row(list(activity), position);
    }
}
