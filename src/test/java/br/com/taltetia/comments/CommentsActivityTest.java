/*
 * Robolectric tests for CommentsActivity, the comment list of a feed post. setUp resets the fake
 * database and seeds it with a viewer "me", a club author, the post feed/post1 and three comments
 * under comments/post1. The post's "comments" map holds one count per user id. Tests start the
 * screen with the post read back as a Feed, then act through the comment box, the delete dialog or
 * link spans. They wait with idle and check both the rows and the stored data. The Push rule
 * records notifications, so a test can expect one on the author's token or check that none came.
 */
package br.com.taltetia.comments;

import static br.com.taltetia.Db.get;
import static br.com.taltetia.Db.idle;
import static br.com.taltetia.Db.map;
import static br.com.taltetia.Db.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import br.com.taltetia.Db;
import br.com.taltetia.Push;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.Feed;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.feed.CommentsActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    /**
     * The link placed in the author's comment; the link test expects it to be passed to the web
     * view unchanged, as both PATH and FEED.
     */
    private static final String LINK = "https://www.example.com/peneira";

    @Rule
    public final Push push = new Push();

    /**
     * Stores a user through Db.user and returns it. The token is "tok-" plus the uid, which is the
     * value notifications are expected on.
     */
    private static User user(String uid, String nickname, String type) {
        return Db.user(uid, "nickname", nickname, "type_user", type, "sport", "Futebol", "online", 1L, "token", "tok-" + uid);
    }

    /**
     * Writes a comment under comments/post1 keyed by its id. type_user is "atleta" for "me" and
     * "clube" for any other uid, which decides the "Atleta de" or "Clube de" label on the row.
     */
    private static void comment(String id, String uid, String nickname, long date, String text) {
        put("comments/post1/" + id, map("id_comment", id, "id_user", uid, "nickname", nickname, "date", date, "comment", text,
                "type_user", uid.equals("me") ? "atleta" : "clube", "modalidade", "Futebol", "user_picture", ""));
    }

    @Before
    public void setUp() {
        // Clears the fake database so counts and comments from one test cannot leak into the next.
        Db.reset();
        // Every date is taken relative to now, so the rows read "há 2 h" and "há 5 min" whatever
        // the clock says.
        long now = System.currentTimeMillis();
        Global.thisUser = user("me", "Rafa", "atleta");
        user("author", "Clube Azul", "clube");
        // The post date is stored negated. The comments map starts with author at 1 and me at 2,
        // matching the seeded comments: c1 by the author, c2 and c3 by me.
        put("feed/post1", map("uid", "post1", "id_user", "author", "type_user", "clube", "nickname", "Clube Azul",
                "modalidade", "Futebol", "date", -now, "post", "Peneira sábado", "user_picture", "", "picture", "",
                "video", "", "comments", map("author", 1, "me", 2)));
        // c1 carries an old nickname, "Clube Antigo". The listing test checks that both its row
        // and the stored comment end up with the author's current nickname.
        comment("c1", "author", "Clube Antigo", now - 2 * 3600_000L, "Inscrições: " + LINK);
        comment("c2", "me", "Rafa", now - 5 * 60_000L, "Estarei lá!");
        comment("c3", "me", "Rafa", now - 60_000L, "Confirmado");
    }

    private CommentsActivity open() {
        // Reads the seeded post back and maps it to Feed, the object the screen expects under
        // "Feed".
        Feed feed = get("feed/post1").getValue(Feed.class);
        return Ui.start(CommentsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("Feed", feed));
    }

    private static List<View> rows(CommentsActivity activity) {
        return Ui.rows((RecyclerView) activity.findViewById(R.id.comments_messages));
    }

    /**
     * Types into the comment box and clicks send without waiting, so each caller decides when
     * pending writes finish.
     */
    private void send(CommentsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.my_comment)).setText(text);
        activity.findViewById(R.id.send_comment).performClick();
    }

    @Test
    public void listsThePostsCommentsWithTheirAuthorsAndTimes() {
        CommentsActivity activity = open();
        List<View> rows = rows(activity);
        // Three rows, oldest first: c1 by the author, then c2 and c3 by the viewer. The progress
        // view is hidden once they are bound.
        assertEquals(3, rows.size());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_recycler).getVisibility());
        assertEquals("Clube Azul", Ui.text(rows.get(0), R.id.user_name));
        assertEquals("Clube de Futebol", Ui.text(rows.get(0), R.id.modalidade));
        assertEquals("há 2 h", Ui.text(rows.get(0), R.id.date));
        // Only the viewer's own comments get a delete button: it is hidden on the author's row and
        // visible on c2.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.btn_delete).getVisibility());
        assertEquals("Atleta de Futebol", Ui.text(rows.get(1), R.id.modalidade));
        assertEquals("há 5 min", Ui.text(rows.get(1), R.id.date));
        assertEquals("Estarei lá!", Ui.text(rows.get(1), R.id.comment));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.btn_delete).getVisibility());
        assertEquals("Clube Azul", get("comments/post1/c1/nickname").getValue());
    }

    @Test
    public void aSentCommentIsWrittenCountedAndNotifiedToTheAuthor() throws Exception {
        CommentsActivity activity = open();
        send(activity, "Bora!");
        idle();

        // One comment more than seeded; it is found by its text because its key is generated.
        assertEquals(4, get("comments/post1").getChildrenCount());
        DataSnapshot sent = null;
        for (DataSnapshot child : get("comments/post1").getChildren()) {
            if ("Bora!".equals(child.child("comment").getValue())) sent = child;
        }
        // The new comment stores its own key as id_comment, and its date is a Long.
        assertEquals(sent.getKey(), sent.child("id_comment").getValue());
        assertEquals("me", sent.child("id_user").getValue());
        assertEquals("Rafa", sent.child("nickname").getValue());
        assertTrue(sent.child("date").getValue() instanceof Long);
        // Only the sender's count rises, from 2 to 3; counts come back from the database as Long.
        assertEquals(map("author", 1L, "me", 3L), get("feed/post1/comments").getValue());
        assertEquals(4, rows(activity).size());
        // After the write the box is cleared and the send button is enabled again.
        assertEquals("", ((EditText) activity.findViewById(R.id.my_comment)).getText().toString());
        assertTrue(activity.findViewById(R.id.send_comment).isEnabled());

        // The post author is notified on tok-author, with text naming the sender.
        push.expect("tok-author", "", "Rafa comentou sua publicação \uD83D\uDC4D");
    }

    @Test
    public void aSendKeepsOtherUsersCountsAndCountsFromAfterADelete() {
        CommentsActivity activity = open();
        // bia's count of 4 is written while the screen is open. The delete brings me from 2 to 1
        // and the send brings it back to 2; afterwards bia must still be 4 and author 1.
        put("feed/post1/comments/bia", 4);
        delete(activity, 1);
        send(activity, "Bora!");
        idle();
        assertEquals(map("author", 1L, "me", 2L, "bia", 4L), get("feed/post1/comments").getValue());
    }

    @Test
    public void aCommentAuthorWithNoPictureIsListed() {
        // A commenter whose card has no picture field; the row is still listed and the stored
        // user_picture stays as written.
        Db.user("bia", "nickname", "Bia", "type_user", "atleta", "sport", "Futebol", "btn_card", map("category", 0));
        comment("c4", "bia", "Bia", System.currentTimeMillis(), "Vou também");
        CommentsActivity activity = open();
        assertEquals(4, rows(activity).size());
        assertEquals("", get("comments/post1/c4/user_picture").getValue());
    }

    @Test
    public void aFailedDownloadOfOwnPictureShowsThePlaceholder() throws Exception {
        // A picture name unique to this run, so no thumbnail left from another run or test is
        // reused.
        String picture = "rafa" + System.nanoTime() + ".jpg";
        String thumb = picture.replace(".jpg", "_thumb.jpg");
        // Creates the storage folder and a 3000-byte thumbnail in it, so the download has a file
        // to fetch.
        Db.stored("images/users/" + thumb).getParentFile().mkdirs();
        Files.write(Db.stored("images/users/" + thumb).toPath(), new byte[3000]);
        // The local copy cannot be written: its path leads into a folder that does not exist.
        File local = new File(Global.getFilepathApp(RuntimeEnvironment.getApplication()), thumb);
        Files.createSymbolicLink(local.toPath(), Paths.get("/nonexistent", thumb));
        Global.thisUser = Db.user("me", "nickname", "Rafa", "type_user", "atleta", "sport", "Futebol",
                "btn_card", map("picture", picture, "category", 0));
        CommentsActivity activity = open();

        View bar = activity.findViewById(R.id.linear_comments);
        // The picture loads asynchronously, so the test polls with Ui.waitFor until the loading
        // view is gone before it checks the image.
        assertTrue(Ui.waitFor(() -> bar.findViewById(R.id.loading_picture).getVisibility() == View.GONE));
        ImageView image = bar.findViewById(R.id.profile_image);
        // The fallback is the take_pic drawable, identified by the resource id Robolectric
        // recorded when the drawable was created.
        assertEquals(R.drawable.take_pic, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Removes the stored thumbnail so it does not stay in storage after the test.
        Db.stored("images/users/" + thumb).delete();
    }

    @Test
    public void anEmptyCommentSendsNothing() throws Exception {
        CommentsActivity activity = open();
        // An empty comment writes nothing and leaves the counts at author 1 and me 2. Send stays
        // enabled, and a short poll of the push rule finds no notification.
        send(activity, "");
        idle();
        assertEquals(3, get("comments/post1").getChildrenCount());
        assertEquals(map("author", 1L, "me", 2L), get("feed/post1/comments").getValue());
        assertTrue(activity.findViewById(R.id.send_comment).isEnabled());
        assertEquals(null, push.poll(500));
    }

    /**
     * Clicks the delete button of the given row, confirms with the dialog's positive button and
     * waits for the writes.
     */
    private static void delete(CommentsActivity activity, int row) {
        rows(activity).get(row).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deletingOwnCommentsRemovesThemAndUpdatesTheCounts() {
        CommentsActivity activity = open();
        // Row 1 is c2. Once it is gone, c3 moves up to row 1, so the same index deletes c3 next.
        delete(activity, 1);
        assertFalse(get("comments/post1/c2").exists());
        assertEquals(1L, get("feed/post1/comments/me").getValue());
        assertEquals(2, rows(activity).size());

        delete(activity, 1);
        assertFalse(get("comments/post1/c3").exists());
        // When the viewer's count reaches zero, the key is removed from the map instead of being
        // kept at 0.
        assertEquals(map("author", 1L), get("feed/post1/comments").getValue());
        assertEquals(1, rows(activity).size());
    }

    @Test
    public void aLinkInACommentOpensTheWebPage() {
        CommentsActivity activity = open();
        TextView comment = rows(activity).get(0).findViewById(R.id.comment);
        Spanned text = (Spanned) comment.getText();
        // Fires the first clickable span in the author's comment, the span that the link text
        // became.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(comment);

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(LINK, web.getStringExtra("PATH"));
        assertEquals(LINK, web.getStringExtra("FEED"));
        // The web page opens with the slide_in_up enter animation.
        assertEquals(R.anim.slide_in_up, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void backIsHeldWhileAWriteIsPending() {
        CommentsActivity activity = open();
        // Sends without idling, so the write is still pending when back is pressed.
        send(activity, "Até sábado");
        activity.onBackPressed();
        // Back is ignored while the write is pending. After idle, the same press finishes the
        // screen with the trans_right_out exit animation.
        assertFalse(activity.isFinishing());

        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.trans_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
