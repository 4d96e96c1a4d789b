/*
 * Exercises the feed tab of TalteTiaActivity against users and posts written through Fx. The tests
 * cover row order and contents, and paging in steps of twenty as the list is scrolled to its end.
 * They also cover rebinding a row from a picture post to a video post, and removal of the tab's
 * database listeners when the activity is destroyed. Likes are checked too, where only a like on
 * someone else's post sends a notification, checked through the push rule's expect and poll.
 */
package br.com.taltetia.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import br.com.taltetia.Db;
import br.com.taltetia.Push;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.feed.MainFeedFragment;
import br.com.taltetia.screens.main.TalteTiaActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {

    @Rule
    public final Push push = new Push();

    @Before
    public void setUp() {
        // Every test starts from Fx.signIn, so the signed-in user is "me" named Rafa, and the
        // users azul and bia exist.
        Fx.signIn();
    }

    @Test
    public void postsAreListedNewestFirstWithTheirAuthors() {
        // The posts are 180 minutes, 5 minutes, two days and 1 minute old, so by date the order is
        // p4, p2, p1, p3. Author "gone" has no user record and p4 is not listed, leaving three
        // rows: Bia, Clube Azul, Rafa.
        Fx.post("p1", "azul", "Clube Antigo", "clube", 180, "Peneira sábado");
        Fx.post("p2", "bia", "Bia", "atleta", 5, "Treino hoje");
        Fx.post("p3", "me", "Rafa", "atleta", 2 * 24 * 60, "");
        Fx.post("p4", "gone", "Sumido", "atleta", 1, "Autor apagado");
        TalteTiaActivity activity = Fx.start();

        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(3, Fx.list(activity).getAdapter().getItemCount());
        View row = Fx.row(activity, 0);
        assertEquals("Bia", Ui.text(row, R.id.user_name));
        // The role line comes from the author's user record, not the post: bia's sport Voleibol
        // replaces the post's Futebol.
        assertEquals("Atleta de Voleibol", Ui.text(row, R.id.modalidade));
        assertEquals("há 5 min", Ui.text(row, R.id.date));
        assertEquals("Treino hoje", Ui.text(row, R.id.text_post));
        // bia's online value is a timestamp one minute old and hides the dot; azul's online value
        // of 1 shows it.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.online_status).getVisibility());
        row = Fx.row(activity, 1);
        // The current nickname from the user record replaces the post's Clube Antigo.
        assertEquals("Clube Azul", Ui.text(row, R.id.user_name));
        assertEquals("Clube de Futebol", Ui.text(row, R.id.modalidade));
        // 180 minutes is shown as whole hours: 3 h.
        assertEquals("há 3 h", Ui.text(row, R.id.date));
        assertEquals(View.VISIBLE, row.findViewById(R.id.online_status).getVisibility());
        row = Fx.row(activity, 2);
        assertEquals("Rafa", Ui.text(row, R.id.user_name));
        // An empty post text hides the text view instead of showing it blank.
        assertEquals(View.GONE, row.findViewById(R.id.text_post).getVisibility());
        // Listing also writes the author's current nickname and sport back into each stored post.
        assertEquals("Clube Azul", Db.get("feed/p1/nickname").getValue());
        assertEquals("Voleibol", Db.get("feed/p2/modalidade").getValue());
    }

    @Test
    public void olderPostsLoadAtTheBottomUntilAShortPage() {
        // p1 is newest at 1 minute and p22 oldest at 22 minutes; the first page shows twenty of
        // them.
        for (int i = 1; i <= 22; i++) Fx.post("p" + i, "azul", "Clube Azul", "clube", i, "Post " + i);
        TalteTiaActivity activity = Fx.start();
        RecyclerView list = Fx.list(activity);
        assertEquals(20, list.getAdapter().getItemCount());

        // Reaching the end loads the last two while Post 20 stays at index 19, so the boundary
        // post of the previous page is not repeated.
        bottom(list);
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals("Post 20", Ui.text(Fx.row(activity, 19), R.id.text_post));
        assertEquals("Post 22", Ui.text(Fx.row(activity, 21), R.id.text_post));

        // The second page held fewer than twenty posts, so another scroll to the end adds nothing,
        // not even a loading row.
        bottom(list);
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void aLastPageWithOnlyTheBoundaryPostLeavesNoLoadingRow() {
        for (int i = 1; i <= 20; i++) Fx.post("p" + i, "azul", "Clube Azul", "clube", i, "Post " + i);
        TalteTiaActivity activity = Fx.start();
        RecyclerView list = Fx.list(activity);

        // With exactly twenty posts, the next page can only hold the boundary post already shown.
        // The count must stay at twenty with no loading row left behind.
        bottom(list);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Post 20", Ui.text(Fx.row(activity, 19), R.id.text_post));
    }

    @Test
    public void aRowReboundFromAPictureToAVideoPostOpensNoPicture() {
        Fx.post("p1", "azul", "Clube Azul", "clube", 5, "Foto");
        Db.put("feed/p1/picture", "foto.jpg");
        Fx.post("p2", "bia", "Bia", "atleta", 10, "Vídeo");
        Db.put("feed/p2/picture", "video.jpg");
        Db.put("feed/p2/video", "video.mp4");
        TalteTiaActivity activity = Fx.start();
        RecyclerView list = Fx.list(activity);
        View row = Fx.row(activity, 0);
        // p1 at 5 minutes is row 0 and p2 at 10 minutes is row 1. This binds row 0's holder to p2,
        // so the same views go from a picture post to a video post.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        Db.idle();
        // Drops any launches recorded so far so only the click below is judged.
        shadowOf(activity).clearNextStartedActivities();

        row.findViewById(R.id.img_post).performClick();
        // Tapping the image of the rebound video row must start no picture screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFeedsDatabaseListenersGoWithTheScreen() throws Exception {
        Fx.post("p1", "azul", "Clube Azul", "clube", 60, "Peneira sábado");
        // The controller is kept so the test can pause, stop and destroy the activity itself.
        ActivityController<TalteTiaActivity> screen = Robolectric.buildActivity(TalteTiaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalteTiaActivity.class)).setup();
        Ui.idleFor(2000);
        assertEquals(1, Fx.list(screen.get()).getAdapter().getItemCount());
        assertTrue(feedListeners() > 0);

        // After destroy, no listener from a MainFeedFragment nested or anonymous class may remain
        // registered.
        screen.pause().stop().destroy();
        Db.idle();
        assertEquals(0, feedListeners());
    }

    /** Listeners of the feed tab that the database stand-in still holds. */
    private static int feedListeners() throws Exception {
        // Reads the static "registrations" list of the FirebaseDatabase class on the test
        // classpath by reflection; the field names used here must match that class.
        Field field = Class.forName("com.google.firebase.database.FirebaseDatabase").getDeclaredField("registrations");
        field.setAccessible(true);
        int n = 0;
        for (Object registration : (List<?>) field.get(null)) {
            Field listener = registration.getClass().getDeclaredField("listener");
            listener.setAccessible(true);
            // Counts only listeners whose class name begins with MainFeedFragment$, so listeners
            // of other screens are ignored.
            if (listener.get(registration).getClass().getName().startsWith(MainFeedFragment.class.getName() + "$")) n++;
        }
        return n;
    }

    private static void bottom(RecyclerView list) {
        // Scrolls toward the last adapter position to reach the end of the list, then idles long
        // enough for the next page to load.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Ui.idleFor(3000);
    }

    @Test
    public void aLikeIsWrittenAndNotifiedToThePostsAuthor() throws Exception {
        Fx.post("p1", "azul", "Clube Azul", "clube", 60, "Peneira sábado");
        TalteTiaActivity activity = Fx.start();
        Fx.row(activity, 0).findViewById(R.id.btn_like).performClick();
        Db.idle();

        // The like is stored as a map from the liker's uid to true under the post's likes.
        assertEquals(Db.map("me", true), Db.get("feed/p1/likes").getValue());
        // The post's author azul gets a push on token tok-azul, with an empty title and a body
        // naming Rafa.
        push.expect("tok-azul", "", "Rafa curtiu sua publicação \uD83D\uDC4D");
        View row = Fx.row(activity, 0);
        assertEquals("1", Ui.text(row, R.id.qtd_likes));
        // The like button switches to the filled drawable after liking.
        assertEquals(R.drawable.btn_like_fill, shadowOf(((ImageButton) row.findViewById(R.id.btn_like)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unlikingOrLikingOnesOwnPostNotifiesNobody() throws Exception {
        Fx.post("p1", "azul", "Clube Azul", "clube", 60, "Peneira sábado");
        Fx.post("p2", "me", "Rafa", "atleta", 90, "Meu treino");
        // p1 starts with two likes, one from me, so tapping its like button removes a like instead
        // of adding one.
        Db.put("feed/p1/likes", Db.map("me", true, "bia", true));
        TalteTiaActivity activity = Fx.start();
        assertEquals("2", Ui.text(Fx.row(activity, 0), R.id.qtd_likes));

        Fx.row(activity, 0).findViewById(R.id.btn_like).performClick();
        Db.idle();
        // Only me's entry is removed, leaving bia's, and the shown count drops from 2 to 1.
        assertEquals(Db.map("bia", true), Db.get("feed/p1/likes").getValue());
        assertEquals("1", Ui.text(Fx.row(activity, 0), R.id.qtd_likes));

        // Row 1 is p2, at 90 minutes after p1 at 60, and Rafa's own post; the like is stored even
        // though the liker is the author.
        Fx.row(activity, 1).findViewById(R.id.btn_like).performClick();
        Db.idle();
        assertEquals(true, Db.get("feed/p2/likes/me").getValue());
        assertEquals("1", Ui.text(Fx.row(activity, 1), R.id.qtd_likes));
        // Neither the unlike nor the like on one's own post may produce a push within one second.
        assertNull(push.poll(1000));
    }
}
