/*
 * Tests ChatActivity against the in-memory database. Each test resets it, signs "me" in as
 * Global.thisUser, and passes a "friend" user as the "Friend" extra. Messages live under
 * messages/<owner>/<other>/<key>: message() seeds them on my side, open() starts the screen
 * through Ui.start, texts() reads what the list shows and Db.get reads what was written. The Push
 * rule lets a test expect a notification for a token or poll for one that must not come.
 */
package br.com.taltetia.profilechat;

import static br.com.taltetia.Db.get;
import static br.com.taltetia.Db.idle;
import static br.com.taltetia.Db.map;
import static br.com.taltetia.Db.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import br.com.taltetia.Db;
import br.com.taltetia.Push;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.chat.ChatActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public final Push push = new Push();
    private User friend;

    @Before
    public void setUp() {
        Db.reset();
        // Both users are online; the friend's token "tok-friend" is where the send test expects
        // its notification.
        Global.thisUser = Db.user("me", "nickname", "Ana", "type_user", "atleta", "online", 1);
        friend = Db.user("friend", "nickname", "Clube Azul", "type_user", "clube", "token", "tok-friend", "online", 1);
    }

    private ChatActivity open() {
        return Ui.start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("Friend", friend));
    }

    private static void message(String key, String text, String from) {
        // Each seeded message is unseen, of type text and stamped 1000, on my side of the chat.
        put("messages/me/friend/" + key, map("message", text, "seen", false, "type", "text", "time", 1000L, "from", from));
    }

    /** The texts the list shows, in order. */
    private static String texts(ChatActivity activity) {
        StringBuilder texts = new StringBuilder();
        // Each row holds either message_mine or message_friend; the texts are joined with single
        // spaces, giving "" when the list is empty.
        for (View row : Ui.rows((RecyclerView) activity.findViewById(R.id.chat_messages))) {
            TextView text = row.findViewById(R.id.message_mine);
            if (text == null) text = row.findViewById(R.id.message_friend);
            texts.append(texts.length() > 0 ? " " : "").append(text.getText());
        }
        return texts.toString();
    }

    @Test
    public void sendWritesBothSidesAndNotifiesTheFriend() throws Exception {
        ChatActivity activity = open();
        EditText text = activity.findViewById(R.id.my_message);
        text.setText("Bom dia");
        activity.findViewById(R.id.send_message).performClick();
        idle();

        DataSnapshot mine = get("messages/me/friend");
        // A send writes exactly one message on my side, under a generated key.
        assertEquals(1, mine.getChildrenCount());
        DataSnapshot sent = mine.getChildren().iterator().next();
        assertEquals("Bom dia", sent.child("message").getValue());
        assertEquals("me", sent.child("from").getValue());
        assertEquals("text", sent.child("type").getValue());
        assertTrue(sent.child("time").getValue() instanceof Long);
        // The friend's copy uses the same key and starts unseen.
        DataSnapshot theirs = get("messages/friend/me/" + sent.getKey());
        assertEquals("Bom dia", theirs.child("message").getValue());
        assertEquals(false, theirs.child("seen").getValue());
        // The friend's chat entry is marked unseen and mine gets a time stamp.
        assertEquals(false, get("chats/friend/me/seen").getValue());
        assertTrue(get("chats/me/friend/time_stamp").getValue() instanceof Long);
        assertEquals("Bom dia", get("user_messages/me/friend/message").getValue());
        assertEquals("Bom dia", get("user_messages/friend/me/message").getValue());
        // Both sides of user_messages hold the text; the friend's date is stored as a negative
        // number.
        assertTrue((Long) get("user_messages/friend/me/date").getValue() < 0);
        // The input is cleared and the send button is enabled again.
        assertEquals("", text.getText().toString());
        assertTrue(activity.findViewById(R.id.send_message).isEnabled());
        assertEquals("Bom dia", texts(activity));

        // The notification body is my nickname, the mail message string, then two emoji.
        push.expect("tok-friend", activity.getString(R.string.notification_title_mail),
                "Ana " + activity.getString(R.string.notification_message_mail) + " \uD83D\uDCE9\uD83D\uDC4D");
    }

    @Test
    public void emptyMessageSendsNothing() throws Exception {
        ChatActivity activity = open();
        ImageButton send = activity.findViewById(R.id.send_message);
        send.performClick();
        idle();

        // An empty input writes nothing under messages, chats or user_messages.
        assertFalse(get("messages").exists());
        assertFalse(get("chats").exists());
        assertFalse(get("user_messages").exists());
        assertTrue(send.isEnabled());
        // No notification arrives within 300 ms.
        assertNull(push.poll(300));
    }

    @Test
    public void friendsMessageShowsLive() {
        ChatActivity activity = open();
        assertEquals("", texts(activity));
        message("k1", "Oi, tudo bem?", "friend");
        // A message written after opening appears without reopening the chat.
        assertEquals("Oi, tudo bem?", texts(activity));
    }

    @Test
    public void openingMarksTheFriendsMessagesSeen() {
        message("k1", "Oi", "friend");
        message("k2", "Treino amanhã?", "friend");
        // An unseen chat entry with a known time stamp, to check that opening changes seen only.
        put("chats/me/friend", map("seen", false, "time_stamp", 5000L));
        open();

        // Opening marks every friend's message seen and leaves its text as it was.
        assertEquals(true, get("messages/me/friend/k1/seen").getValue());
        assertEquals(true, get("messages/me/friend/k2/seen").getValue());
        assertEquals("Treino amanhã?", get("messages/me/friend/k2/message").getValue());
        assertEquals(true, get("chats/me/friend/seen").getValue());
        // The chat entry becomes seen and its time stamp stays 5000.
        assertEquals(5000L, get("chats/me/friend/time_stamp").getValue());
    }

    @Test
    public void aFailedPictureDownloadShowsThePlaceholder() throws Exception {
        // The thumbnail is in storage but its folder is not on the device, so the download cannot be written.
        String folder = "chat" + System.nanoTime();
        File stored = Db.stored("images/users/" + folder + "/azul_thumb.jpg");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[3000]);
        // The friend now has a picture whose thumbnail is in storage but cannot be saved on the
        // device.
        friend = Db.user("friend", "nickname", "Clube Azul", "type_user", "clube", "online", 1,
                "btn_card", map("picture", folder + "/azul.jpg", "category", 0));
        ChatActivity activity = open();

        // Waits until the loading spinner is no longer visible.
        assertTrue(Ui.waitFor(() -> activity.findViewById(R.id.loading_picture).getVisibility() != View.VISIBLE));
        ImageView picture = activity.findViewById(R.id.friend_profile_image);
        // A club friend falls back to the club placeholder take_pic_clube.
        assertEquals(R.drawable.take_pic_clube, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aChatEndedWithoutBackNoLongerMarksMessagesSeen() {
        // A fresh friend, so the chat path messages/me/verde holds nothing from the earlier setup.
        friend = Db.user("verde", "nickname", "Clube Verde", "type_user", "clube", "online", 1);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("Friend", friend)).setup();
        idle();
        // Ends the chat through the lifecycle without pressing back.
        chat.pause().stop().destroy();

        put("messages/me/verde/k1", map("message", "Oi", "seen", false, "type", "text", "time", 1000L, "from", "verde"));
        // A message arriving afterwards must stay unseen.
        assertEquals(false, get("messages/me/verde/k1/seen").getValue());
    }

    @Test
    public void pullingLoadsTheOlderTen() throws Exception {
        // Twenty-five messages, m01 to m25; even ones are mine and odd ones the friend's. The zero
        // padding keeps string order equal to number order, so m02 sorts before m10.
        for (int i = 1; i <= 25; i++) message(String.format("m%02d", i), "t" + i, i % 2 == 0 ? "me" : "friend");
        ChatActivity activity = open();
        // Only the newest ten are shown at first: t16 to t25.
        assertEquals("t16 t17 t18 t19 t20 t21 t22 t23 t24 t25", texts(activity));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.message_swipe_layout);
        // Reads SwipeRefreshLayout's private listener by reflection, so the test can fire a
        // refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        // After one pull the list must begin t7 through t17, so nine older messages, t7 to t15,
        // sit ahead of t16 with no second t16.
        assertTrue(texts(activity).startsWith("t7 t8 t9 t10 t11 t12 t13 t14 t15 t16 t17"));
        // The refresh indicator is turned off once loading is done.
        assertFalse(swipe.isRefreshing());

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        // A second pull reaches the oldest message, t1, and the list keeps its order.
        assertTrue(texts(activity).startsWith("t1 t2 t3 t4 t5 t6 t7 t8"));
    }
}
