/*
 * Tests ProfileActivity against the in-memory database and storage. Each test resets the database,
 * sets Global.thisUser and opens either another user's profile or its own through open(), which
 * passes both users as extras. tap() clicks a view and then idles the database, so writes and
 * listeners have finished before anything is asserted. club() builds club users on a shared base,
 * dialogs are read and answered through Robolectric's latest dialog, and pickPicture drives the
 * gallery chooser. The tests check the header, following and unfollowing, the conditions under
 * which chat between athletes and clubs is allowed, and uploading a club's picture.
 */
package br.com.taltetia.profilechat;

import static br.com.taltetia.Db.get;
import static br.com.taltetia.Db.idle;
import static br.com.taltetia.Db.map;
import static br.com.taltetia.Db.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import br.com.taltetia.Db;
import br.com.taltetia.Push;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.chat.ChatActivity;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.profile.ProfileActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public final Push push = new Push();
    private ProfileActivity activity;

    @Before
    public void setUp() {
        Db.reset();
    }

    private void open(User user) {
        // On one's own profile both extras are the same user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("MainUser", Global.thisUser).putExtra("User", user);
        activity = Ui.start(ProfileActivity.class, intent);
    }

    private String text(int id) {
        return Ui.text(activity, id);
    }

    private int drawable(int id) {
        // The resource id the view's drawable was created from, for comparing against R.drawable
        // ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void store(String name, int size) {
        // Uploads size zero bytes to images/users/<name> and idles, so the file exists before the
        // screen looks for it.
        Global.getStorage().getReference().child("images/users/" + name).putBytes(new byte[size]);
        idle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it is no longer showing, so an assertion can tell a
        // missing alert from a wrong message.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static User club(String uid, Object... more) {
        // Base pairs come first and the extra pairs follow: club("azul", "ativo", 1) is "Clube
        // azul", a football club in Santos, with ativo 1.
        Object[] kv = {"nickname", "Clube " + uid, "type_user", "clube", "sport", "Futebol", "profile", map("city", "Santos")};
        Object[] all = new Object[kv.length + more.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        return Db.user(uid, all);
    }

    @Test
    public void headerOfAnotherUsersProfile() throws Exception {
        // A unique name, so no thumbnail from an earlier run is already on the device.
        String picture = "joao" + System.nanoTime() + ".jpg";
        // The screen downloads the thumbnail: "joaoN.jpg" becomes "joaoN_thumb.jpg".
        String thumb = picture.replace(".jpg", "_thumb.jpg");
        store(thumb, 3000);
        Global.thisUser = Db.user("me", "nickname", "Ana", "type_user", "atleta", "following", map("friend", true));
        User friend = Db.user("friend", "nickname", "João", "type_user", "atleta", "sport", "Futebol",
                "profile", map("city", "Santos", "country", "Brasil"), "followers", map("a", true, "b", true),
                "following", map("c", true), "posts", 7, "btn_card", map("picture", picture, "category", 0));
        // The passed user has two followers and the record three; the count of 3 shows the header
        // reads the database.
        put("users/friend/followers/d", true);
        open(friend);

        assertEquals("João", text(R.id.user_name));
        // Type and sport make the uppercase line; city and country are joined with " | ".
        assertEquals("ATLETA DE FUTEBOL", text(R.id.modalidade));
        assertEquals("SANTOS | BRASIL", text(R.id.city_country));
        assertEquals("3", text(R.id.qtd_followers));
        assertEquals("1", text(R.id.qtd_following));
        assertEquals("7", text(R.id.qtd_posts));
        assertEquals(R.drawable.btn_profile_following, drawable(R.id.btn_follow));
        assertEquals(R.drawable.bg_profile_futebol, drawable(R.id.bg_profile));
        File local = new File(Global.getFilepathApp(activity), thumb);
        Ui.waitFor(() -> activity.findViewById(R.id.loading_picture).getVisibility() != View.VISIBLE);
        // The thumbnail was downloaded whole into the app's folder.
        assertEquals(3000, local.length());
        // Removes the stored file so storage is left as it was.
        Db.stored("images/users/" + thumb).delete();
    }

    @Test
    public void followThenUnfollow() throws Exception {
        Global.thisUser = Db.user("me", "nickname", "Ana", "type_user", "atleta");
        open(Db.user("friend", "nickname", "João", "type_user", "atleta", "sport", "Basquete", "token", "tok-friend",
                "profile", map("city", "Santos"), "followers", map("x", true)));
        // The friend is not followed yet.
        assertEquals(R.drawable.btn_profile_follow, drawable(R.id.btn_follow));

        tap(R.id.btn_follow);
        assertEquals(true, get("users/me/following/friend").getValue());
        assertEquals(true, get("users/friend/followers/me").getValue());
        // A follow writes both sides and a "received" request for the friend.
        assertEquals("received", get("friend_request/friend/me/request_type").getValue());
        // The follower count goes from 1 to 2 and the in-memory user now follows the friend.
        assertEquals("2", text(R.id.qtd_followers));
        assertEquals(R.drawable.btn_profile_following, drawable(R.id.btn_follow));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_follow).getVisibility());
        assertTrue(Global.thisUser.getFollowing().containsKey("friend"));
        // The friend's token gets the follow notification, which begins with my nickname.
        push.expect("tok-friend", activity.getString(R.string.notification_title_follow),
                "Ana " + activity.getString(R.string.notification_message_follow) + " \uD83D\uDC4D");

        tap(R.id.btn_follow);
        // Unfollowing removes both sides and the request.
        assertFalse(get("users/me/following/friend").exists());
        assertFalse(get("users/friend/followers/me").exists());
        assertFalse(get("friend_request/friend/me").exists());
        // The count drops back to 1.
        assertEquals("1", text(R.id.qtd_followers));
        assertEquals(R.drawable.btn_profile_follow, drawable(R.id.btn_follow));
        assertFalse(Global.thisUser.getFollowing().containsKey("friend"));
    }

    @Test
    public void followWithAChatAlreadyOpenSendsNoFriendRequest() {
        Global.thisUser = Db.user("me", "nickname", "Ana", "type_user", "atleta");
        // An existing chat between us must make the follow skip the friend request.
        put("chats/me/friend", map("seen", true, "time_stamp", 1L));
        open(Db.user("friend", "nickname", "João", "type_user", "atleta", "sport", "Futebol", "profile", map("city", "Santos")));
        tap(R.id.btn_follow);
        assertEquals(true, get("users/me/following/friend").getValue());
        assertFalse(get("friend_request").exists());
    }

    @Test
    public void chatWithAClubNotFollowedShowsTheAlert() {
        Global.thisUser = Db.user("me", "nickname", "Ana", "type_user", "atleta");
        open(club("azul", "ativo", 1));
        // An athlete sees CHAT on a club's profile.
        assertEquals("CHAT", text(R.id.text_btn_left));
        tap(R.id.layout_btncard);
        // Without following the club, the tap shows only the alert and starts no screen.
        assertEquals(activity.getString(R.string.alert_btnchat), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chatWithAFollowedClubWhenBothSidesPaid() {
        Global.thisUser = club("me", "ativo", 1, "following", map("azul", true));
        open(club("azul", "ativo", 1));

        tap(R.id.layout_btncard);
        assertEquals(activity.getString(R.string.alert_pago_btnchat), dialogMessage());
        // The paid-chat alert's negative button is the one that opens the chat with azul.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("azul", ((User) chat.getSerializableExtra("Friend")).getUid());

        tap(R.id.layout_btncard);
        // A second tap starts the chat again.
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A pending request from azul to me makes the tap ask me to accept it first, and no chat
        // starts.
        put("friend_request/azul/me/request_type", "received");
        tap(R.id.layout_btncard);
        assertEquals(activity.getString(R.string.alert_accept_request), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chatIsStoppedWhileEitherSideHasNotPaid() {
        Global.thisUser = club("me", "ativo", 0, "following", map("azul", true));
        open(club("azul", "ativo", 1));
        tap(R.id.layout_btncard);
        assertEquals(activity.getString(R.string.alert_btnchat_clube_nao_pago) + " " + Global.siteBaseUrl + Global.sitePlanos, dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(Global.sitePlanos, site.getStringExtra("PATH"));

        // Now an athlete following a club that has no ativo value gets the athlete's unpaid-club
        // alert.
        Global.thisUser = Db.user("me", "nickname", "Ana", "type_user", "atleta", "following", map("azul", true));
        open(club("azul"));
        tap(R.id.layout_btncard);
        assertEquals(activity.getString(R.string.alert_btnchat_atleta_clube_nao_pago), dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Its negative button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clubChangingItsPictureUploadsItAndItsThumbnail() throws Exception {
        String old = "old" + System.nanoTime() + ".jpg";
        store(old, 10);
        // An old picture and its thumbnail exist, so the upload must replace both.
        store(old.replace(".jpg", "_thumb.jpg"), 10);
        Global.thisUser = club("me", "btn_card", map("picture", old, "category", 0));
        // Granted in advance, so picking the photo does not stop on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        open(Global.thisUser);
        // The camera icon shows on one's own club profile.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_camera).getVisibility());

        pickPicture();

        String picture = (String) get("users/me/btn_card/picture").getValue();
        // A new file name is saved in the record and in memory.
        assertNotEquals(old, picture);
        assertEquals(picture, Global.thisUser.getBtn_card().getPicture());
        // delete returns true only for a file that exists, so these checks find the new picture
        // and thumbnail and then remove them.
        assertTrue(Db.stored("images/users/" + picture).delete());
        assertTrue(Db.stored("images/users/" + picture.replace(".jpg", "_thumb.jpg")).delete());
        // The old picture and thumbnail are gone from storage.
        assertFalse(Db.stored("images/users/" + old).exists());
        assertFalse(Db.stored("images/users/" + old.replace(".jpg", "_thumb.jpg")).exists());
        // The loading frame is hidden once the upload is done.
        assertEquals(View.GONE, activity.findViewById(R.id.frameLoading).getVisibility());
    }

    @Test
    public void clubWithoutAPictureSavesItsFirstOne() throws Exception {
        // A club with a card but no picture yet.
        Global.thisUser = club("me", "btn_card", map("category", 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        open(Global.thisUser);

        pickPicture();

        String picture = (String) get("users/me/btn_card/picture").getValue();
        // The first picture is saved in the record and in memory, and both files are in storage.
        assertEquals(picture, Global.thisUser.getBtn_card().getPicture());
        assertTrue(Db.stored("images/users/" + picture).delete());
        assertTrue(Db.stored("images/users/" + picture.replace(".jpg", "_thumb.jpg")).delete());
    }

    /** Picks a photo from the gallery as the profile picture. */
    private void pickPicture() throws Exception {
        tap(R.id.framePhoto);
        // Item 1 of the photo dialog asks for a picture from the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Takes the request the screen started for a result, so the answer can be sent back to it.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 × 30 JPEG, so the screen has an image to decode and upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the file as the chosen photo's URI, as the gallery would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }
}
