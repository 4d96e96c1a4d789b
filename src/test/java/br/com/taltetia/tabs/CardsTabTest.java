/*
 * Robolectric tests of the main screen's cards tab, run against the Db fixture, the Ui helpers and
 * the Push rule that catches outgoing notifications. Each test resets Db, makes the signed-in user
 * with me, seeds user records whose last_update sets their order, and only then opens the tab with
 * cardsTab or cardsTabUntil, so the first page is read from the seeded data. Rows are found again
 * by the name text they show, and follow clicks are followed by Db.idle so that the database paths
 * and the pushes can be checked after the writes land.
 */
package br.com.taltetia.tabs;

import static br.com.taltetia.Db.get;
import static br.com.taltetia.Db.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import br.com.taltetia.Db;
import br.com.taltetia.Push;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

/** The cards tab of the main screen: athlete cards by last_update, paged; follow and unfollow from a card. */
@RunWith(RobolectricTestRunner.class)
public class CardsTabTest {

    /**
     * uid that the last test signs in as, so the screen treats it as the account that sees every
     * sport and opens a chat on follow.
     */
    private static final String SPECIAL = "AROIoa0IQjNYU2w51bCOH1USjq42";
    /**
     * Collects the notifications sent during a test; expect checks one by token and text, and poll
     * waits up to the given milliseconds and returns null if none came.
     */
    @Rule
    public final Push push = new Push();

    @Before
    public void setUp() {
        // A fresh database per test keeps records from an earlier test out of the card list;
        // Global.thisUser is set afterwards by each test through me.
        Db.reset();
    }

    /**
     * more must hold key and value pairs in turn, like the defaults it is appended to; the record
     * Db.user writes becomes Global.thisUser.
     */
    private static void me(String uid, String type, Object... more) {
        List<Object> data = new ArrayList<>(Arrays.asList("name", "Ana", "nickname", "Ana", "type_user", type, "sport", "Futebol"));
        data.addAll(Arrays.asList(more));
        Global.thisUser = Db.user(uid, data.toArray());
    }

    /**
     * Cards show the nickname, here equal to the uid, so names() returns uids such as "a1" rather
     * than "Nome a1"; the token "tok-" plus uid lets push assertions tell the recipient.
     */
    private static void athlete(String uid, String sport, long lastUpdate) {
        Db.user(uid, "name", "Nome " + uid, "nickname", uid, "type_user", "atleta", "sport", sport,
                "token", "tok-" + uid, "last_update", lastUpdate);
    }

    /** The main screen on the cards tab, once its first page arrived. */
    private static TalteTiaActivity cardsTab() {
        // Tab index 3 is the cards tab; the 2000 ms idle lets the first page arrive, and
        // cardsTabUntil stops 10 ms short of it to step through what follows.
        TalteTiaActivity activity = Ui.main();
        Ui.tab(activity, 3);
        Ui.idleFor(2000);
        return activity;
    }

    private static RecyclerView list(TalteTiaActivity activity) {
        return activity.findViewById(R.id.btncard_view);
    }

    /**
     * A row without a btncard_name view is recorded as "loading", so a loading row left at the end
     * of the list makes an equality check fail.
     */
    private static List<String> names(TalteTiaActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : Ui.rows(list(activity))) {
            TextView name = row.findViewById(R.id.btncard_name);
            names.add(name == null ? "loading" : name.getText().toString());
        }
        return names;
    }

    /**
     * Matches on the shown name text, and fails the test with an AssertionError when no bound row
     * shows it.
     */
    private static View card(TalteTiaActivity activity, String name) {
        for (View row : Ui.rows(list(activity))) {
            if (name.equals(Ui.text(row, R.id.btncard_name))) return row;
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * The Robolectric shadow of the button's drawable gives the resource it was made from, which
     * tells btn_follow from btn_following.
     */
    private static int followImage(View card) {
        return shadowOf(((ImageButton) card.findViewById(R.id.btncard_follow_following)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The same button both follows and unfollows; Db.idle lets the resulting writes and listeners
     * finish before the caller reads paths.
     */
    private static void follow(TalteTiaActivity activity, String name) {
        card(activity, name).findViewById(R.id.btncard_follow_following).performClick();
        Db.idle();
    }

    /**
     * Worked order: me -50, n1 -45, a2 -40, c1 -35, a1 -30; only a2 then a1 are expected, because
     * the club c1, the record n1 without a name and the user's own card are left out, and cards
     * run by ascending last_update.
     */
    @Test
    public void listsAthleteCardsAndFollowsOne() throws Exception {
        me("me", "atleta", "last_update", -50L);
        athlete("a1", "Voleibol", -30L);
        athlete("a2", "Futebol", -40L);
        Db.user("c1", "name", "Clube", "nickname", "c1", "type_user", "clube", "sport", "Futebol", "last_update", -35L);
        Db.user("n1", "nickname", "n1", "type_user", "atleta", "sport", "Futebol", "last_update", -45L);
        TalteTiaActivity activity = cardsTab();

        assertEquals(Arrays.asList("a2", "a1"), names(activity));
        // The shimmer placeholder beside the list must be hidden once the first page is shown.
        assertEquals(View.GONE, ((View) list(activity).getParent()).findViewById(R.id.shimmer_view_container).getVisibility());
        View a1 = card(activity, "a1");
        assertEquals("Voleibol", Ui.text(a1, R.id.btncard_sport));
        assertEquals(R.drawable.btn_follow, followImage(a1));

        // Following writes both sides of the link and a received request on a1's side, and with no
        // chat between them none is created.
        follow(activity, "a1");
        assertEquals(true, get("users/me/following/a1").getValue());
        assertEquals(true, get("users/a1/followers/me").getValue());
        assertEquals("received", get("friend_request/a1/me/request_type").getValue());
        assertFalse(get("chats/me/a1").exists());
        a1 = card(activity, "a1");
        // The card is looked up again after the follow, since the click rebinds it with the new
        // follower count and button image.
        assertEquals("1", Ui.text(a1, R.id.btncard_followers));
        assertEquals(R.drawable.btn_following, followImage(a1));
        assertEquals(View.VISIBLE, a1.findViewById(R.id.btncard_follow_following).getVisibility());

        // The message is the user's name, the follow text and an escaped emoji, sent to a1's
        // token.
        push.expect("tok-a1", activity.getString(R.string.notification_title_follow),
                "Ana " + activity.getString(R.string.notification_message_follow) + " \uD83D\uDC4D");
    }

    /**
     * 35 athletes a10 to a44 get last_update -90 to -56; the first page shows 29 of them, a10 to
     * a38, and a drag must bring in the other six in the same order.
     */
    @Test
    public void athleteScrollsToTheNextPageByLastUpdate() throws Exception {
        me("me", "atleta");
        List<String> expected = new ArrayList<>();
        for (int i = 10; i < 45; i++) {
            athlete("a" + i, "Basquete", i - 100L);
            expected.add("a" + i);
        }
        // A user record without uid on the second page is passed over, as on the first.
        Db.put("users/nouid", map("name", "Sem uid", "nickname", "nouid", "type_user", "atleta", "sport", "Basquete", "last_update", -57L));
        // The record without a uid has last_update -57, the same as a43, so it falls on the second
        // page and must be skipped there.
        TalteTiaActivity activity = cardsTab();
        assertEquals(expected.subList(0, 29), names(activity));

        drag(list(activity));
        assertEquals(expected, names(activity));
    }

    /** Drags the list upwards with a finger, as to see what is below its last row. */
    private static void drag(View list) {
        // A 400-pixel upward drag, from y 800 to y 400 within 100 ms, scrolls the list down;
        // Db.idle lets the next page load.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 800, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 400, 0));
        Db.idle();
    }

    @Test
    public void clubSeesAthletesOfItsSportPagingOnItsOwn() throws Exception {
        // a10 to a39 play Voleibol and a40 to a44 play Futebol, the club's sport, so the first 30
        // by last_update hold no card for the club and it must keep paging until it finds the
        // five.
        me("me", "clube");
        List<String> expected = new ArrayList<>();
        for (int i = 10; i < 45; i++) {
            athlete("a" + i, i < 40 ? "Voleibol" : "Futebol", i - 100L);
            if (i >= 40) expected.add("a" + i);
        }
        assertEquals(expected, names(cardsTab()));
    }

    /** The main screen on the cards tab, its first page due; runs queued work one task at a time until done holds (500 tasks at most). */
    private static TalteTiaActivity cardsTabUntil(Predicate<TalteTiaActivity> done) {
        TalteTiaActivity activity = Ui.main();
        Ui.tab(activity, 3);
        // 1990 ms is just short of cardsTab's wait, so the loop below sees the end of the first
        // load one task at a time.
        Ui.idleFor(1990);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop stops when done holds, when the main looper has no scheduled task (next time
        // zero), or after 500 tasks, so a page requested over and over cannot hang the test.
        for (int i = 0; i < 500 && !done.test(activity) && !looper.getNextScheduledTaskTime().isZero(); i++) looper.runOneTask();
        return activity;
    }

    @Test
    public void clubPagesPastAFullPageWithoutAthletes() throws Exception {
        // a0 at -100, thirty clubs c10 to c39 at -90 to -61, then a1 at -50: a whole page holds no
        // athlete, and the club must still get past it to a1.
        me("me", "clube");
        athlete("a0", "Futebol", -100L);
        for (int i = 10; i < 40; i++) {
            Db.user("c" + i, "name", "Clube " + i, "nickname", "c" + i, "type_user", "clube", "sport", "Futebol", "last_update", i - 100L);
        }
        athlete("a1", "Futebol", -50L);
        // Step by step, so a page asked for again and again ends the test too.
        assertEquals(Arrays.asList("a0", "a1"), names(cardsTabUntil(activity -> false)));
    }

    @Test
    public void aScrollWhileTheClubsOwnPageLoadsStartsNoSecondLoad() throws Exception {
        // 28 Voleibol athletes at -190 to -163 come before the three Futebol ones, so the club's
        // own paging is still running when the first row appears; the drag then must not add
        // duplicate cards.
        me("me", "clube");
        for (int i = 10; i < 38; i++) athlete("v" + i, "Voleibol", i - 200L);
        athlete("a0", "Futebol", -150L);
        athlete("a1", "Futebol", -140L);
        athlete("a2", "Futebol", -130L);
        // The first page is in and the club's next page is on its way when the user drags.
        TalteTiaActivity activity = cardsTabUntil(shown -> list(shown).getAdapter().getItemCount() > 0);
        drag(list(activity));
        assertEquals(Arrays.asList("a0", "a1", "a2"), names(activity));
    }

    /** Lays the list out again at its size, here and now. */
    private static void relayout(RecyclerView list) {
        // Measuring and laying out at the current size makes RecyclerView bind and recycle rows
        // now, not on a later frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    @Test
    public void aRecycledRowShowsNoProfileTextOfAnEarlierCard() {
        // Six cards p0 to p5 carry position, height and city, while n at -10 has no profile; rows
        // 0 to 5 are bound first so that row 6 comes after them and must show dashes, not their
        // text.
        me("me", "atleta");
        for (int i = 0; i < 6; i++) {
            Db.user("p" + i, "name", "Nome p" + i, "nickname", "p" + i, "type_user", "atleta", "sport", "Futebol",
                    "last_update", i - 100L, "profile", map("position", "Goleiro", "height", "1,80", "city", "Recife"));
        }
        athlete("n", "Futebol", -10L);
        RecyclerView list = list(cardsTab());
        for (int i = 0; i < 6; i++) Ui.row(list, i);
        View card = Ui.row(list, 6);
        assertEquals("n", Ui.text(card, R.id.btncard_name));
        assertEquals("-", Ui.text(card, R.id.btncard_position));
        assertEquals("- / -", Ui.text(card, R.id.btncard_measure));
        assertEquals("-", Ui.text(card, R.id.btncard_location));
    }

    @Test
    public void aPictureStillDownloadingStaysOffItsRowOnceTheRowShowsAnotherCard() throws Exception {
        me("me", "atleta");
        Db.user("a0", "name", "Nome a0", "nickname", "a0", "type_user", "atleta", "sport", "Futebol", "last_update", -100L,
                "btn_card", map("picture", "a0.jpg", "category", 0));
        // 3000 zero bytes stored as a0's picture, so its download has a known length to wait for.
        File stored = Db.stored("images/users/a0.jpg");
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(new byte[3000]);
        }
        for (int i = 1; i < 8; i++) athlete("a" + i, "Futebol", i - 100L);
        TalteTiaActivity activity = cardsTab();
        RecyclerView list = list(activity);
        // Row 0 binds a0 and asks for its picture; the row is scrolled away and given to a later
        // card before that download is done.
        relayout(list);
        // The row view is kept so it can be followed after the list hands it to another position.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.avi).getVisibility());
        // Scrolls one position at a time, at most seven, until the kept row shows a position past
        // 0, that is another card.
        for (int i = 1; i < 8 && list.getChildAdapterPosition(row) <= 0; i++) {
            list.scrollToPosition(i);
            relayout(list);
        }
        assertTrue(list.getChildAdapterPosition(row) > 0);

        // The picture is saved under the app's file path as a0.jpg; once it reaches 3000 bytes the
        // sleep and idle let its completion run on the main thread.
        File saved = new File(Global.getFilepathApp(activity), "a0.jpg");
        assertTrue(Ui.waitFor(() -> saved.length() == 3000));
        Thread.sleep(300);
        Db.idle();
        // The row now belongs to another card, so it must keep the plain avatar and not show a0's
        // picture.
        assertEquals(View.VISIBLE, row.findViewById(R.id.avatar_picture).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.picture).getVisibility());
    }

    @Test
    public void followWithAChatSendsNoRequestAndUnfollowDeletes() throws Exception {
        // me already follows a1, a1 already lists me as follower with a received request, and me
        // has a chat with a2.
        me("me", "atleta", "following", map("a1", true));
        athlete("a1", "Futebol", -30L);
        athlete("a2", "Futebol", -40L);
        Db.put("users/a1/followers/me", true);
        Db.put("friend_request/a1/me/request_type", "received");
        Db.put("chats/me/a2", map("seen", true, "time_stamp", 5L));
        TalteTiaActivity activity = cardsTab();
        assertEquals(R.drawable.btn_following, followImage(card(activity, "a1")));

        // With a chat already open, following a2 writes the follower but no friend request, and
        // still pushes to a2.
        follow(activity, "a2");
        assertEquals(true, get("users/a2/followers/me").getValue());
        assertFalse(get("friend_request/a2").exists());
        assertEquals("tok-a2", push.poll(5000).token);

        // A second click on a1 unfollows: following, followers and the request are deleted, the
        // count drops to 0, and no push follows within 500 ms.
        follow(activity, "a1");
        assertFalse(get("users/me/following/a1").exists());
        assertFalse(get("users/a1/followers").exists());
        assertFalse(get("friend_request/a1").exists());
        assertEquals("0", Ui.text(card(activity, "a1"), R.id.btncard_followers));
        assertEquals(R.drawable.btn_follow, followImage(card(activity, "a1")));
        assertNull(push.poll(500));
    }

    @Test
    public void specialAccountSeesEverySportAndOpensAChatOnFollow() throws Exception {
        // The user's sport is Futebol yet a Jiu-jitsu athlete is listed and followed, and no
        // friend request is written.
        me(SPECIAL, "clube");
        athlete("a1", "Jiu-jitsu", -30L);
        TalteTiaActivity activity = cardsTab();
        follow(activity, "a1");

        assertEquals(true, get("users/" + SPECIAL + "/following/a1").getValue());
        assertFalse(get("friend_request/a1").exists());
        String text = activity.getString(R.string.auto_message_chat);
        // The message written under the sender's side is read back by its key from the receiver's
        // side; both chat entries start unseen, and the conversation date is stored as a negative
        // number.
        DataSnapshot sent = get("messages/" + SPECIAL + "/a1").getChildren().iterator().next();
        assertEquals(text, sent.child("message").getValue());
        assertEquals(SPECIAL, sent.child("from").getValue());
        assertTrue(sent.child("time").getValue() instanceof Long);
        assertEquals(text, get("messages/a1/" + SPECIAL + "/" + sent.getKey() + "/message").getValue());
        assertEquals(false, get("chats/a1/" + SPECIAL + "/seen").getValue());
        assertEquals(false, get("chats/" + SPECIAL + "/a1/seen").getValue());
        assertEquals(text, get("user_messages/a1/" + SPECIAL + "/message").getValue());
        assertTrue((Long) get("user_messages/" + SPECIAL + "/a1/date").getValue() < 0);
        assertEquals("tok-a1", push.poll(5000).token);
    }
}
