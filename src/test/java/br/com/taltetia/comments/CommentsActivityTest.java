package br.com.taltetia.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import br.com.taltetia.R;
import br.com.taltetia.model.Feed;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.feed.CommentsActivity;
import br.com.taltetia.utils.Global;
import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    private static final String LINK = "https://www.example.com/peneira";
    private PushServer push;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatabaseReference ref(String path) {
        return Global.getDatabase().getReference().child(path);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static void put(String path, Object value) {
        ref(path).setValue(value);
        idle();
    }

    private static DataSnapshot get(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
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

    private static User user(String uid, String nickname, String type) {
        put("users/" + uid, map("uid", uid, "nickname", nickname, "type_user", type, "sport", "Futebol", "online", 1L,
                "token", "tok-" + uid, "btn_card", map("picture", "", "category", 0)));
        return get("users/" + uid).getValue(User.class);
    }

    private static void comment(String id, String uid, String nickname, long date, String text) {
        put("comments/post1/" + id, map("id_comment", id, "id_user", uid, "nickname", nickname, "date", date, "comment", text,
                "type_user", uid.equals("me") ? "atleta" : "clube", "modalidade", "Futebol", "user_picture", ""));
    }

    @Before
    public void setUp() throws Exception {
        Global.getDatabase().getReference().removeValue();
        long now = System.currentTimeMillis();
        Global.thisUser = user("me", "Rafa", "atleta");
        user("author", "Clube Azul", "clube");
        put("feed/post1", map("uid", "post1", "id_user", "author", "type_user", "clube", "nickname", "Clube Azul",
                "modalidade", "Futebol", "date", -now, "post", "Peneira sábado", "user_picture", "", "picture", "",
                "video", "", "comments", map("author", 1, "me", 2)));
        comment("c1", "author", "Clube Antigo", now - 2 * 3600_000L, "Inscrições: " + LINK);
        comment("c2", "me", "Rafa", now - 5 * 60_000L, "Estarei lá!");
        comment("c3", "me", "Rafa", now - 60_000L, "Confirmado");
        push = PushServer.start(URI.create(Global.serverAddress).getPort());
    }

    @After
    public void tearDown() {
        push.stop();
    }

    private CommentsActivity open() {
        Feed feed = get("feed/post1").getValue(Feed.class);
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("Feed", feed)).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(CommentsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.comments_messages);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void send(CommentsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.my_comment)).setText(text);
        activity.findViewById(R.id.send_comment).performClick();
    }

    @Test
    public void listsThePostsCommentsWithTheirAuthorsAndTimes() {
        CommentsActivity activity = open();
        RecyclerView list = list(activity);
        assertEquals(3, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_recycler).getVisibility());
        assertEquals("Clube Azul", text(list, 0, R.id.user_name));
        assertEquals("Clube de Futebol", text(list, 0, R.id.modalidade));
        assertEquals("há 2 h", text(list, 0, R.id.date));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
        assertEquals("Atleta de Futebol", text(list, 1, R.id.modalidade));
        assertEquals("há 5 min", text(list, 1, R.id.date));
        assertEquals("Estarei lá!", text(list, 1, R.id.comment));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btn_delete).getVisibility());
        assertEquals("Clube Azul", get("comments/post1/c1/nickname").getValue());
    }

    @Test
    public void aSentCommentIsWrittenCountedAndNotifiedToTheAuthor() throws Exception {
        CommentsActivity activity = open();
        send(activity, "Bora!");
        idle();

        assertEquals(4, get("comments/post1").getChildrenCount());
        DataSnapshot sent = null;
        for (DataSnapshot child : get("comments/post1").getChildren()) {
            if ("Bora!".equals(child.child("comment").getValue())) sent = child;
        }
        assertEquals(sent.getKey(), sent.child("id_comment").getValue());
        assertEquals("me", sent.child("id_user").getValue());
        assertEquals("Rafa", sent.child("nickname").getValue());
        assertTrue(sent.child("date").getValue() instanceof Long);
        assertEquals(map("author", 1L, "me", 3L), get("feed/post1/comments").getValue());
        assertEquals(4, list(activity).getChildCount());
        assertEquals("", ((EditText) activity.findViewById(R.id.my_comment)).getText().toString());
        assertTrue(activity.findViewById(R.id.send_comment).isEnabled());

        PushServer.Notification notification = push.poll(5000);
        assertEquals("tok-author", notification.token);
        assertEquals("", notification.title);
        assertEquals("Rafa comentou sua publicação \uD83D\uDC4D", notification.message);
    }

    @Test
    public void anEmptyCommentSendsNothing() throws Exception {
        CommentsActivity activity = open();
        send(activity, "");
        idle();
        assertEquals(3, get("comments/post1").getChildrenCount());
        assertEquals(map("author", 1L, "me", 2L), get("feed/post1/comments").getValue());
        assertTrue(activity.findViewById(R.id.send_comment).isEnabled());
        assertEquals(null, push.poll(500));
    }

    private static void delete(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deletingOwnCommentsRemovesThemAndUpdatesTheCounts() {
        CommentsActivity activity = open();
        delete(list(activity), 1);
        assertFalse(get("comments/post1/c2").exists());
        assertEquals(1L, get("feed/post1/comments/me").getValue());
        RecyclerView list = list(activity);
        assertEquals(2, list.getChildCount());

        delete(list, 1);
        assertFalse(get("comments/post1/c3").exists());
        assertEquals(map("author", 1L), get("feed/post1/comments").getValue());
        assertEquals(1, list(activity).getChildCount());
    }

    @Test
    public void aLinkInACommentOpensTheWebPage() {
        CommentsActivity activity = open();
        TextView comment = list(activity).getChildAt(0).findViewById(R.id.comment);
        Spanned text = (Spanned) comment.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(comment);

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(LINK, web.getStringExtra("PATH"));
        assertEquals(LINK, web.getStringExtra("FEED"));
        assertEquals(R.anim.slide_in_up, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void backIsHeldWhileAWriteIsPending() {
        CommentsActivity activity = open();
        send(activity, "Até sábado");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.trans_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
