package br.com.taltetia.feed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;
import pushserver.PushServer;

/** The signed-in athlete, two other authors and their posts in the database stand-in; the main screen as login leaves it. */
final class Fx {

    private static final String ADDRESS = Global.serverAddress;

    private Fx() {
    }

    static void signIn() {
        Db.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Global.thisUser = Db.user("me", "nickname", "Rafa", "type_user", "atleta", "sport", "Futebol", "token", "tok-me", "online", 1L);
        Db.user("azul", "nickname", "Clube Azul", "type_user", "clube", "sport", "Futebol", "token", "tok-azul", "online", 1L);
        Db.user("bia", "nickname", "Bia", "type_user", "atleta", "sport", "Voleibol", "token", "tok-bia", "online", System.currentTimeMillis() - 60_000);
    }

    /**
     * Starts the push stand-in on a free port and points Global.serverAddress at it, so runs beside other
     * test processes on this machine don't collide; stop it with {@link #stop}.
     */
    static PushServer push() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Global.serverAddress = ADDRESS.replace(":" + URI.create(ADDRESS).getPort() + "/", ":" + port + "/");
        return PushServer.start(port);
    }

    static void stop(PushServer push) {
        push.stop();
        Global.serverAddress = ADDRESS;
    }

    static void post(String key, String author, String nickname, String type, long minutesAgo, String text) {
        Db.put("feed/" + key, Db.map("uid", key, "id_user", author, "type_user", type, "nickname", nickname,
                "modalidade", "Futebol", "date", minutesAgo * 60_000 - System.currentTimeMillis(), "post", text, "user_picture", "",
                "picture", "", "video", ""));
    }

    /** Opens the main screen and lets the feed tab's delayed first load run. */
    static TalteTiaActivity start() {
        TalteTiaActivity activity = Robolectric.buildActivity(TalteTiaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalteTiaActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    static RecyclerView list(TalteTiaActivity activity) {
        return activity.findViewById(R.id.feed_view);
    }

    static View row(TalteTiaActivity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        Db.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
