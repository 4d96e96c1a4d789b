/*
 * Robolectric tests of the main screen's chat tab, index 4, whose MainChatFragment holds
 * MessagesFragment and RequestFragment as child fragments. Conversations come from
 * user_messages/me ordered by date, unread counts from messages/me/friend, and requests from
 * friend_request/me; the tests seed these paths, open the tab and read back rows, the request tab
 * title, the tab bar badge and the paths written by taps. setUp makes an athlete the signed-in
 * user, some tests replace it, and Db.idle after each tap or write lets listeners run before
 * assertions.
 */
package br.com.taltetia.tabs;

import static br.com.taltetia.Db.get;
import static br.com.taltetia.Db.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import br.com.navigationtabbar.NavigationTabBar;
import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.chat.ChatActivity;
import br.com.taltetia.screens.chat.MainChatFragment;
import br.com.taltetia.screens.chat.MessagesFragment;
import br.com.taltetia.screens.chat.RequestFragment;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

/** The chat tab of the main screen: conversations with unread counts, friend requests accepted or denied. */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTest {

    @Before
    public void setUp() {
        // The signed-in athlete is rebuilt for every test after the reset; a test that changes the
        // user type writes Global.thisUser again before opening the screen.
        Db.reset();
        Global.thisUser = Db.user("me", "name", "Ana", "nickname", "Ana", "type_user", "atleta", "sport", "Futebol");
    }

    private static void friend(String uid, String nickname) {
        // No name is given, so the rows show the nickname; online is set to 1 on every friend.
        Db.user(uid, "nickname", nickname, "type_user", "atleta", "sport", "Futebol", "online", 1);
    }

    /**
     * Only messages from the friend with seen false count as unread; messages from me or already
     * seen do not.
     */
    private static void message(String friend, String key, String from, boolean seen) {
        Db.put("messages/me/" + friend + "/" + key, map("message", "m", "seen", seen, "type", "text", "time", 1L, "from", from));
    }

    /**
     * Returns the first fragment of the type in the manager, or fails the test.
     */
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Messages and requests live in MainChatFragment's child manager, so they are looked up there,
     * not in the activity's.
     */
    private static Fragment chatTab(TalteTiaActivity activity, Class<? extends Fragment> tab) {
        MainChatFragment chat = fragment(activity.getSupportFragmentManager(), MainChatFragment.class);
        return tab == MainChatFragment.class ? chat : fragment(chat.getChildFragmentManager(), tab);
    }

    private static RecyclerView list(TalteTiaActivity activity, Class<? extends Fragment> tab) {
        return chatTab(activity, tab).getView().findViewById(R.id.listUsers);
    }

    private static List<View> rows(TalteTiaActivity activity, Class<? extends Fragment> tab) {
        return Ui.rows(list(activity, tab));
    }

    private static void request(String uid, String nickname) {
        friend(uid, nickname);
        Db.put("friend_request/me/" + uid + "/request_type", "received");
    }

    /**
     * Tab 1 of tabs_chat is the requests list; the idle lets it fill before callers read rows.
     */
    private static TabLayout requestsTab(TalteTiaActivity activity) {
        Ui.tab(activity, 4);
        TabLayout tabs = activity.findViewById(R.id.tabs_chat);
        tabs.getTabAt(1).select();
        Db.idle();
        return tabs;
    }

    /** Types into the chat tab's search box and submits it, as the keyboard's search key does. */
    private static void search(TalteTiaActivity activity, String text) {
        // Nothing is idled here, so each caller decides when the search results are read.
        EditText box = chatTab(activity, MainChatFragment.class).getView().findViewById(R.id.search_text);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            TextView text = row.findViewById(id);
            // A hidden view counts as "", so a conversation with no unread counter compares as
            // empty.
            texts.add(text.isShown() ? text.getText().toString() : "");
        }
        return texts;
    }

    private static String badge(TalteTiaActivity activity) throws Exception {
        // Model 4 is the chat tab; badgeTitle is read by reflection, and "" stands for a badge
        // that is not shown.
        NavigationTabBar.Model model = ((NavigationTabBar) activity.findViewById(R.id.tabs_indicator)).getModels().get(4);
        Field title = NavigationTabBar.Model.class.getDeclaredField("badgeTitle");
        title.setAccessible(true);
        return model.isBadgeShowed() ? (String) title.get(model) : "";
    }

    @Test
    public void listsConversationsWithUnreadCountsAndAnswersRequests() throws Exception {
        // Worked counts: f1 has k1 and k2 unread from f1, k3 from me and k4 seen, so 2; f2 has
        // eleven unread k10 to k20, shown as "10+"; the badge 15 is 2 + 11 + 2 requests.
        friend("f1", "Bia");
        friend("f2", "Caio");
        Db.put("user_messages/me/f1", map("date", -200L, "message", "Oi"));
        Db.put("user_messages/me/f2", map("date", -100L, "message", "Tchau"));
        message("f1", "k1", "f1", false);
        message("f1", "k2", "f1", false);
        message("f1", "k3", "me", false);
        message("f1", "k4", "f1", true);
        for (int i = 10; i < 21; i++) message("f2", "k" + i, "f2", false);
        friend("r1", "Rui");
        friend("r2", "Rita");
        Db.put("friend_request/me/r1/request_type", "received");
        Db.put("friend_request/me/r2/request_type", "received");
        TalteTiaActivity activity = Ui.main();
        Ui.tab(activity, 4);

        List<View> conversations = rows(activity, MessagesFragment.class);
        // Bia's date -200 comes before Caio's -100, so conversations are ordered by ascending
        // date.
        assertEquals(Arrays.asList("Bia", "Caio"), texts(conversations, R.id.friend_name));
        assertEquals(Arrays.asList("Oi", "Tchau"), texts(conversations, R.id.message));
        assertEquals(Arrays.asList("2", "10+"), texts(conversations, R.id.amount_not_read));
        assertEquals("15", badge(activity));
        TabLayout tabs = activity.findViewById(R.id.tabs_chat);
        assertEquals(activity.getString(R.string.request) + " (2)", tabs.getTabAt(1).getText().toString());

        // A tap on a conversation starts ChatActivity with the friend passed as the serializable
        // "Friend" extra.
        conversations.get(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("f1", ((User) chat.getSerializableExtra("Friend")).getUid());

        tabs.getTabAt(1).select();
        Db.idle();
        List<View> requests = rows(activity, RequestFragment.class);
        // Rui's row is found by its name, since the order of the two requests is not asserted.
        requests.get(texts(requests, R.id.friend_name).indexOf("Rui")).findViewById(R.id.accept).performClick();
        Db.idle();
        // Accepting writes chats on both sides, the init_chat message on both sides and a date
        // below -200, which puts Rui ahead of Bia; the request is removed.
        assertEquals(true, get("chats/me/r1/seen").getValue());
        assertTrue(get("chats/r1/me/time_stamp").getValue() instanceof Long);
        assertEquals(activity.getString(R.string.init_chat), get("user_messages/me/r1/message").getValue());
        assertEquals(activity.getString(R.string.init_chat), get("user_messages/r1/me/message").getValue());
        assertTrue((Long) get("user_messages/me/r1/date").getValue() < -200L);
        assertFalse(get("friend_request/me/r1").exists());
        requests = rows(activity, RequestFragment.class);
        assertEquals(Arrays.asList("Rita"), texts(requests, R.id.friend_name));
        assertEquals(activity.getString(R.string.request) + " (1)", tabs.getTabAt(1).getText().toString());

        // Denying removes the last request and writes no chat or conversation for r2.
        requests.get(0).findViewById(R.id.deny).performClick();
        Db.idle();
        assertFalse(get("friend_request/me").exists());
        assertFalse(get("chats/me/r2").exists());
        assertFalse(get("user_messages/me/r2").exists());
        assertEquals(0, rows(activity, RequestFragment.class).size());
        assertEquals(activity.getString(R.string.request) + " (0)", tabs.getTabAt(1).getText().toString());

        // Leaving the tab and coming back reloads the conversations: Rui, Bia, Caio, and the badge
        // 13 is 2 + 11 with no requests left.
        Ui.tab(activity, 0);
        Ui.tab(activity, 4);
        tabs.getTabAt(0).select();
        Db.idle();
        conversations = rows(activity, MessagesFragment.class);
        assertEquals(Arrays.asList("Rui", "Bia", "Caio"), texts(conversations, R.id.friend_name));
        assertEquals(activity.getString(R.string.init_chat), texts(conversations, R.id.message).get(0));
        assertEquals("13", badge(activity));
    }

    @Test
    public void aTapOnAnAnswerBeforeTheListIsRedrawnDoesNothing() {
        request("r1", "Rui");
        request("r2", "Rita");
        TalteTiaActivity activity = Ui.main();
        requestsTab(activity);
        // The rows are taken before the first deny; after it, clicks on the old second row, deny
        // and then accept, must change nothing.
        List<View> requests = rows(activity, RequestFragment.class);
        requests.get(0).findViewById(R.id.deny).performClick();
        Db.idle();
        requests.get(1).findViewById(R.id.deny).performClick();
        requests.get(1).findViewById(R.id.accept).performClick();
        Db.idle();

        assertEquals(1, get("friend_request/me").getChildrenCount());
        assertFalse(get("chats/me").exists());
        assertEquals(1, rows(activity, RequestFragment.class).size());
    }

    @Test
    public void scrollingRightAfterASearchOfRequests() {
        // Twenty requests r10 to r29 plus Xavier; the list is laid out at 1000 by 400 so only some
        // rows are bound, then searched and scrolled both ways before any idle.
        for (int i = 10; i < 30; i++) request("r" + i, "Rui " + i);
        request("x", "Xavier");
        TalteTiaActivity activity = Ui.main();
        TabLayout tabs = requestsTab(activity);
        RecyclerView list = list(activity, RequestFragment.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        search(activity, "xav");
        list.scrollBy(0, 3000);
        list.scrollBy(0, -3000);
        Db.idle();
        assertEquals(Arrays.asList("Xavier"), texts(rows(activity, RequestFragment.class), R.id.friend_name));
        assertEquals(activity.getString(R.string.request) + " (1)", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void theLastRequestWithdrawnAfterASearchLeavesNoCount() throws Exception {
        request("r1", "Rui");
        TalteTiaActivity activity = Ui.main();
        TabLayout tabs = requestsTab(activity);
        // The search narrows the list to Rui; the badge still counts the one request.
        search(activity, "ru");
        Db.idle();
        assertEquals(Arrays.asList("Rui"), texts(rows(activity, RequestFragment.class), R.id.friend_name));
        assertEquals("1", badge(activity));

        // Removing the request while a search is active must empty the list, reset the title to 0
        // and hide the badge.
        Db.put("friend_request/me/r1/request_type", null);
        assertEquals(0, rows(activity, RequestFragment.class).size());
        assertEquals(activity.getString(R.string.request) + " (0)", tabs.getTabAt(1).getText().toString());
        assertEquals("", badge(activity));
    }

    @Test
    public void aClosedRequestTabNoLongerFollowsRequests() {
        request("r1", "Rui");
        // Built by hand rather than with Ui.main, so the screen can be paused, stopped and
        // destroyed below.
        ActivityController<TalteTiaActivity> screen = Robolectric.buildActivity(TalteTiaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalteTiaActivity.class)).setup();
        Db.idle();
        requestsTab(screen.get());
        RecyclerView.Adapter<?> requests = list(screen.get(), RequestFragment.class).getAdapter();
        assertEquals(1, requests.getItemCount());

        // After the screen is destroyed a new request must not reach the old adapter, so its count
        // stays 1.
        screen.pause().stop().destroy();
        request("r2", "Rita");
        assertEquals(1, requests.getItemCount());
    }

    @Test
    public void rowsReusedBeforeAPictureArrivesKeepTheirOwnPicture() throws Exception {
        request("r1", "Rita");
        friend("f1", "Bia");
        Db.put("user_messages/me/f1", map("date", -200L, "message", "Oi"));
        // Rita's request, Bia's conversation and a club whose picture download fails give each
        // list an entry to swap with.
        clubWithAFailingPicture("c1");
        TalteTiaActivity activity = Ui.main();
        requestsTab(activity);
        // Downloads wait until each row shows its first user again.
        CountDownLatch held = new CountDownLatch(1);
        // A task posted to Ion's server thread blocks it on the latch, so picture downloads wait
        // while rows are swapped.
        Ion.getDefault(activity).getHttpClient().getServer().post(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        View request;
        View conversation;
        // Each list's only row shows c1 and then its first user again; the countDown in finally
        // frees the downloads even if a swap fails.
        try {
            swap(activity, RequestFragment.class, "friend_request/me/", "r1", "c1", map("request_type", "received"));
            request = swap(activity, RequestFragment.class, "friend_request/me/", "c1", "r1", map("request_type", "received"));
            swap(activity, MessagesFragment.class, "user_messages/me/", "f1", "c1", map("date", -100L, "message", "Oi"));
            conversation = swap(activity, MessagesFragment.class, "user_messages/me/", "c1", "f1", map("date", -100L, "message", "Oi"));
        } finally {
            held.countDown();
        }
        // Fifty rounds of 20 ms sleep and idle let the held downloads fail and their callbacks run
        // on the main thread.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Db.idle();
        }
        for (View row : new View[]{request, conversation}) {
            ImageView picture = row.findViewById(R.id.friend_profile_image);
            // Both rows must keep take_pic, not take the outcome of the club's download.
            assertEquals(R.drawable.take_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    /** A club whose thumbnail is in storage, in a folder the device lacks, so its download fails. */
    private static void clubWithAFailingPicture(String uid) throws Exception {
        // System.nanoTime gives each call a new folder name, so the thumbnail's local copy does
        // not exist yet.
        String folder = "chat" + System.nanoTime();
        File stored = Db.stored("images/users/" + folder + "/azul_thumb.jpg");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[3000]);
        // The card holds the picture as azul.jpg, while storage holds azul_thumb.jpg in the same
        // folder.
        Db.user(uid, "nickname", "Clube Azul", "type_user", "clube", "online", 1, "btn_card", map("picture", folder + "/azul.jpg"));
    }

    /** One entry of the tab's list replaced by another in a single write; returns the one row drawn. */
    private static View swap(TalteTiaActivity activity, Class<? extends Fragment> tab, String path, String from, String to, Object entry) {
        // One updateChildren deletes the old entry with null and writes the new one, so the list
        // sees both changes together.
        Db.root().updateChildren(map(path + from, null, path + to, entry));
        Db.idle();
        // The conversations list is refreshed by leaving the tab and coming back, as in the first
        // test.
        if (tab == MessagesFragment.class) {
            Ui.tab(activity, 0);
            Ui.tab(activity, 4);
        }
        List<View> rows = rows(activity, tab);
        Db.idle();
        // Exactly one row must be drawn, so the returned view is the one that showed both entries
        // in turn.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void anUnpaidClubGetsThePlansNoticeInsteadOfAConversation() {
        friend("f1", "Bia");
        Db.put("user_messages/me/f1", map("date", -200L, "message", "Oi"));
        // The user becomes a club with no ativo flag, before the screen is opened.
        Global.thisUser = Db.user("me", "nickname", "Ana", "type_user", "clube", "sport", "Futebol");
        TalteTiaActivity activity = Ui.main();
        Ui.tab(activity, 4);
        // Earlier started activities are cleared, so the null check below covers only the tap.
        shadowOf(activity).clearNextStartedActivities();

        rows(activity, MessagesFragment.class).get(0).performClick();
        Db.idle();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The notice is the unpaid-club text followed by the site's base URL and plans path.
        assertEquals(activity.getString(R.string.alert_btnchat_clube_nao_pago) + " " + Global.siteBaseUrl + Global.sitePlanos,
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The positive button opens WebviewActivity with PATH "planos".
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Db.idle();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("planos", site.getStringExtra("PATH"));

        // With ativo 1 and a new screen, the same tap opens ChatActivity with f1 as the friend.
        Global.thisUser = Db.user("me", "type_user", "clube", "ativo", 1);
        activity = Ui.main();
        Ui.tab(activity, 4);
        shadowOf(activity).clearNextStartedActivities();
        rows(activity, MessagesFragment.class).get(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("f1", ((User) chat.getSerializableExtra("Friend")).getUid());
    }
}
