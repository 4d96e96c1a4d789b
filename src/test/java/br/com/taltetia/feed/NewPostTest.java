/*
 * Covers the new-post tab, index 2 of the main screen's pager, starting from a signed-in user and
 * one existing post p1. Helpers pick a gallery picture by answering the chooser the tab starts,
 * type and publish text, and find the feed entry other than p1. Tests check a picture post's
 * fields, its uploaded and local files, the post counter and the return to the feed tab. They also
 * check that empty text sends nothing, that a cancelled picture or video is left out, that a post
 * sent just before the screen is destroyed is still saved, and that a failed download of the
 * user's own picture shows the placeholder.
 */
package br.com.taltetia.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.feed.MainNewFeedFragment;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    /**
     * The File that Db.stored gives for images/feed; uploads are checked by decoding and listing
     * files in it.
     */
    private static final File BUCKET = Db.stored("images/feed");

    @Before
    public void setUp() {
        Fx.signIn();
        Fx.post("p1", "azul", "Clube Azul", "clube", 60, "Peneira sábado");
    }

    private static TalteTiaActivity newPostTab() {
        TalteTiaActivity activity = Fx.start();
        Ui.tab(activity, 2);
        return activity;
    }

    /** Picks a picture from the gallery as the tab asks for it; returns the chooser's title. */
    private static String pickPicture(TalteTiaActivity activity) {
        activity.findViewById(R.id.img_gallery).performClick();
        // The tab first asks for the media kind in a dialog; item 0 leads to the picture pick, and
        // item 1 to the video pick used in another test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Db.idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is a chooser whose EXTRA_INTENT holds the actual GET_CONTENT request
        // for images.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        // Answers the chooser with the picked content URI, as if the user had chosen that image.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        Db.idle();
        return chooser.intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    private static void publish(TalteTiaActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.post_text)).setText(text);
        activity.findViewById(R.id.btn_post).performClick();
        Db.idle();
    }

    private static DataSnapshot newest() {
        for (DataSnapshot child : Db.get("feed").getChildren()) {
            // Any entry other than p1 was created by the test; returns the first one, or null when
            // there is none.
            if (!child.getKey().equals("p1")) return child;
        }
        return null;
    }

    @Test
    public void aPostWithAGalleryPictureIsUploadedAndListedFirst() throws Exception {
        TalteTiaActivity activity = newPostTab();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The composer stays on tab 2 until publishing, after which the pager moves back to tab 0.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.select_image), pickPicture(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cancel_img).getVisibility());
        // With a picture attached, the cancel button shows and linearImg is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linearImg).getVisibility());
        publish(activity, "Golaço no treino");

        DataSnapshot post = newest();
        // The new post's uid equals its own generated key.
        assertEquals(post.getKey(), post.child("uid").getValue());
        assertEquals(Db.map("id_user", "me", "nickname", "Rafa", "type_user", "atleta", "modalidade", "Futebol",
                "post", "Golaço no treino", "user_picture", "", "video", ""), Db.map(
                "id_user", post.child("id_user").getValue(), "nickname", post.child("nickname").getValue(),
                "type_user", post.child("type_user").getValue(), "modalidade", post.child("modalidade").getValue(),
                "post", post.child("post").getValue(), "user_picture", post.child("user_picture").getValue(),
                "video", post.child("video").getValue()));
        // The date follows the negative ordering used by Fx.post, so the new post sorts first.
        assertTrue((Long) post.child("date").getValue() < 0);
        String picture = (String) post.child("picture").getValue();
        // The file name is TALTETIA_POST_, an eight-digit and a six-digit group, three or more
        // digits, then .jpg.
        assertTrue(picture, picture.matches("TALTETIA_POST_\\d{8}_\\d{6}_\\d{3}\\d*\\.jpg"));
        int picked = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), PICKED).getWidth();
        // The uploaded file keeps the picked bitmap's width, while the local copy is scaled to the
        // display width.
        assertEquals(picked, BitmapFactory.decodeFile(new File(BUCKET, picture).getPath()).getWidth());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                BitmapFactory.decodeFile(new File(Global.getFilepathApp(activity), picture).getPath()).getWidth());
        // The user's post counter becomes 1 after this first post.
        assertEquals(1L, Db.get("users/me/posts").getValue());

        assertEquals(0, pager.getCurrentItem());
        // The list now holds two rows with the new post above p1, dated agora.
        assertEquals(2, Fx.list(activity).getAdapter().getItemCount());
        View row = Fx.row(activity, 0);
        assertEquals("Golaço no treino", Ui.text(row, R.id.text_post));
        assertEquals("agora", Ui.text(row, R.id.date));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_post).getVisibility());
        // After publishing, the composer is cleared: empty text and no picture.
        assertEquals("", ((EditText) activity.findViewById(R.id.post_text)).getText().toString());
        assertNull(((ImageView) activity.findViewById(R.id.picture_post)).getDrawable());
    }

    @Test
    public void anEmptyPostSendsNothingAndACancelledPictureIsLeftOut() {
        TalteTiaActivity activity = newPostTab();
        // Publishing empty text leaves no loading frame and adds nothing, so feed still holds only
        // p1.
        publish(activity, "");
        assertEquals(View.GONE, activity.findViewById(R.id.frameLoading).getVisibility());
        assertEquals(1, Db.get("feed").getChildrenCount());

        pickPicture(activity);
        activity.findViewById(R.id.btn_cancel_img).performClick();
        // Counts stored files before publishing, with an absent folder counting as zero, so any
        // upload of the cancelled picture would change the count.
        int stored = BUCKET.exists() ? BUCKET.list().length : 0;
        publish(activity, "Só texto");
        assertEquals("", newest().child("picture").getValue());
        assertEquals(stored, BUCKET.exists() ? BUCKET.list().length : 0);
    }

    @Test
    public void aCancelledVideoPickLeavesATextPost() {
        TalteTiaActivity activity = newPostTab();
        activity.findViewById(R.id.img_gallery).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Db.idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data must attach no video.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        Db.idle();

        publish(activity, "Só texto");
        assertEquals("Só texto", newest().child("post").getValue());
        assertEquals("", newest().child("video").getValue());
        assertEquals(View.GONE, activity.findViewById(R.id.frameLoading).getVisibility());
    }

    @Test
    public void aPostStillSavingWhenTheScreenIsLeftIsKept() {
        // The controller is kept so the screen can be destroyed right after tapping post, before
        // the write has been let run.
        ActivityController<TalteTiaActivity> screen = Robolectric.buildActivity(TalteTiaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalteTiaActivity.class)).setup();
        Ui.idleFor(2000);
        Ui.tab(screen.get(), 2);
        ((EditText) screen.get().findViewById(R.id.post_text)).setText("Até logo");
        screen.get().findViewById(R.id.btn_post).performClick();
        // Destroying before Db.idle means the post write has to complete after the screen is gone.
        screen.pause().stop().destroy();
        Db.idle();
        assertEquals("Até logo", newest().child("post").getValue());
    }

    @Test
    public void aFailedDownloadOfOwnPictureShowsThePlaceholder() throws Exception {
        // nanoTime gives each run its own file name, so files from earlier runs do not affect this
        // one.
        String thumb = "rafa" + System.nanoTime() + "_thumb.jpg";
        Db.stored("images/users/" + thumb).getParentFile().mkdirs();
        // Stores 3000 bytes under images/users so there is data for the download to fetch.
        Files.write(Db.stored("images/users/" + thumb).toPath(), new byte[3000]);
        // The local copy cannot be written: its path leads into a folder that does not exist.
        File local = new File(Global.getFilepathApp(RuntimeEnvironment.getApplication()), thumb);
        Files.createSymbolicLink(local.toPath(), Paths.get("/nonexistent", thumb));
        // The user's btn_card picture is the name without _thumb, while the stored file carries
        // _thumb.
        Global.thisUser = Db.user("me", "nickname", "Rafa", "type_user", "atleta", "sport", "Futebol",
                "btn_card", Db.map("picture", thumb.replace("_thumb", ""), "category", 0));
        // A plain AppCompatActivity hosts the tab alone, outside the main screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainNewFeedFragment tab = MainNewFeedFragment.newInstance(Global.thisUser);
        // commitNow attaches the fragment at once, so its views exist before Db.idle and the
        // checks.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Db.idle();
        assertPlaceholder(host);

        // Recreates the link if the first attempt removed it, so the second attempt also cannot
        // write the local copy.
        if (!Files.isSymbolicLink(local.toPath())) Files.createSymbolicLink(local.toPath(), Paths.get("/nonexistent", thumb));
        // onUpdate runs the picture load again, and the placeholder must appear again.
        tab.onUpdate();
        Db.idle();
        assertPlaceholder(host);
        // Removes the stored file so it does not remain after the test.
        Db.stored("images/users/" + thumb).delete();
    }

    private static void assertPlaceholder(Activity host) throws Exception {
        // Waits for loading_picture to be hidden, then expects profile_image to show the take_pic
        // drawable.
        assertTrue(Ui.waitFor(() -> host.findViewById(R.id.loading_picture).getVisibility() == View.GONE));
        ImageView image = host.findViewById(R.id.profile_image);
        assertEquals(R.drawable.take_pic, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
