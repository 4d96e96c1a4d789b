/*
 * Exercises the fourth athlete profile step: social handles, the cufa answer, and the profile
 * video with its thumbnail, whose upload replaces the files already in the app's storage. Each
 * test seeds the user through Fx.user or complete, then opens the screen with Fx.start. Clips are
 * picked through video, which registers a media store entry and tells Robolectric's media shadows
 * the clip's duration, size and one frame. Results are read through Fx.profile and Db.stored.
 * Db.idle or Ui.waitFor lets queued work finish before anything is asserted.
 */
package br.com.taltetia.complete;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep4;
import br.com.taltetia.screens.profile.VideoPlayerActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class AtletaStep4Test {

    @Before
    public void setUp() {
        // Granting storage and camera permissions up front means any permission check the screen
        // makes succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void savesTheHandlesAndReplacesTheStoredVideoWithTheCompressedNewOne() throws Exception {
        // Puts an old video and thumbnail into storage under the names the seeded profile points
        // at, so the test can later confirm both were deleted.
        Global.getStorage().getReference().child("videos/users/complete_old.mp4").putBytes(new byte[]{1});
        Global.getStorage().getReference().child("images/users/complete_old_thumb.jpg").putBytes(new byte[]{2});
        Fx.user("atleta", "Futebol", "video", "complete_old.mp4", "video_thumb", "complete_old_thumb.jpg");
        CompleteProfileAtletaStep4 screen = Fx.start(CompleteProfileAtletaStep4.class);

        Ui.tap(screen, R.id.video_preview);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives a path ending in the old video's storage location, so the preview
        // plays the stored copy.
        assertTrue(player.getStringExtra("path").endsWith("firebasestorage/taltetia.appspot.com/videos/users/complete_old.mp4"));

        Ui.type(screen, R.id.facebook_text, "joao.silva");
        Ui.type(screen, R.id.instagram_text, "@joaosilva");
        Ui.type(screen, R.id.twitter_text, "@joao");
        Ui.tap(screen, R.id.radioCufa);
        // A Random seeded with 7 gives the same 150,000 bytes on every run. The byte-for-byte
        // comparison after upload checks the stored object against exactly these bytes.
        byte[] clip = new byte[150_000];
        new Random(7).nextBytes(clip);
        // A clip of 12,000 ms is under the 30-second limit tested below, so it is accepted and the
        // video frame becomes visible.
        File source = video(screen, "clip.mp4", "video/mp4", clip, 12_000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_video).getVisibility());

        Ui.click(screen, R.string.complete_finish);
        // The upload runs in the background. Ui.waitFor polls until the screen finishes, and only
        // then are stored values read.
        assertTrue(Ui.waitFor(screen::isFinishing));

        String video = Fx.profile("video");
        // The new name is TALTETIA_video_ followed by groups of eight, six and three digits joined
        // by underscores, then .mp4.
        assertTrue(video, video.matches("TALTETIA_video_\\d{8}_\\d{6}_\\d{3}\\.mp4"));
        String thumb = Fx.profile("video_thumb");
        // The thumbnail name is derived from the video name by swapping .mp4 for _thumb.jpg.
        assertEquals(video.replace(".mp4", "_thumb.jpg"), thumb);
        assertArrayEquals(clip, Files.readAllBytes(Db.stored("videos/users/" + video).toPath()));
        byte[] jpeg = Files.readAllBytes(Db.stored("images/users/" + thumb).toPath());
        // The bytes 0xFF 0xD8 open every JPEG, so the thumbnail was encoded as JPEG from the frame
        // registered in video.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertFalse(Db.stored("videos/users/complete_old.mp4").exists());
        assertFalse(Db.stored("images/users/complete_old_thumb.jpg").exists());
        // No file with the new video's name is left beside the picked source.
        assertFalse(new File(source.getParent(), video).exists());
        assertEquals("joao.silva", Fx.profile("facebook"));
        assertEquals("@joaosilva", Fx.profile("instagram"));
        assertEquals("@joao", Fx.profile("twitter"));
        assertEquals("sim", Fx.profile("atletaCufa"));
    }

    @Test
    public void refusesAVideoOver30SecondsOrNotMp4() throws Exception {
        Fx.user("atleta", "Voleibol");
        CompleteProfileAtletaStep4 screen = Fx.start(CompleteProfileAtletaStep4.class);

        // 31,000 ms is just over 30 seconds and raises the length toast. The .mov clip picked next
        // is short enough but has type video/quicktime, so it raises the type toast, and each
        // check is reached on its own.
        video(screen, "long.mp4", "video/mp4", new byte[]{0}, 31_000);
        assertEquals(screen.getString(R.string.video_length_error), ShadowToast.getTextOfLatestToast());
        video(screen, "clip.mov", "video/quicktime", new byte[]{0}, 10_000);
        assertEquals(screen.getString(R.string.video_type_error), ShadowToast.getTextOfLatestToast());
        // Neither rejected clip makes the video frame visible.
        assertEquals(View.GONE, screen.findViewById(R.id.frame_video).getVisibility());
    }

    @Test
    public void closingACompleteProfileCongratulatesOnlyOnce() throws Exception {
        // complete seeds every field of a complete footballer profile plus a video and thumbnail,
        // so closing asks the congratulation question.
        complete("video", "complete_done.mp4", "video_thumb", "complete_done_thumb.jpg");
        CompleteProfileAtletaStep4 screen = Fx.start(CompleteProfileAtletaStep4.class);
        screen.closeAction(null);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.alert_complete), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the negative button still finishes the screen. Db.idle lets pending work settle
        // before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Db.idle();
        assertTrue(screen.isFinishing());

        // Reopening the same profile finishes at once. One shown dialog across both runs means the
        // first close left state that stops a second alert.
        screen = Fx.start(CompleteProfileAtletaStep4.class);
        screen.closeAction(null);
        assertTrue(screen.isFinishing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void closingAProfileCompleteButForTheVideoClosesIt() throws Exception {
        // Null video and thumbnail leave the profile incomplete in those fields only, so closing
        // finishes without any dialog.
        complete("video", null, "video_thumb", null);
        CompleteProfileAtletaStep4 screen = Fx.start(CompleteProfileAtletaStep4.class);
        screen.closeAction(null);
        assertTrue(screen.isFinishing());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void savesTheFirstVideoOfAProfileThatNeverHadOne() throws Exception {
        // With no earlier video there is nothing to delete, and the first upload must still name
        // both files in the same pattern.
        Fx.user("atleta", "Futebol", "video", null, "video_thumb", null);
        CompleteProfileAtletaStep4 screen = Fx.start(CompleteProfileAtletaStep4.class);
        video(screen, "first.mp4", "video/mp4", new byte[1000], 10_000);

        Ui.click(screen, R.string.complete_finish);
        assertTrue(Ui.waitFor(screen::isFinishing));

        String video = Fx.profile("video");
        // The pattern is looser here because only the prefix, the suffix and the derived thumbnail
        // name matter.
        assertTrue(video, video.matches("TALTETIA_video_.*\\.mp4"));
        assertEquals(video.replace(".mp4", "_thumb.jpg"), Fx.profile("video_thumb"));
    }

    @Test
    public void playWaitsForTheStoredVideosAddress() throws Exception {
        // The video is missing from storage, so its address is never found.
        Fx.user("atleta", "Futebol", "video", "complete_gone.mp4", "video_thumb", "complete_gone_thumb.jpg");
        // A 3000-byte thumbnail in the app's file folder lets the preview frame show even though
        // storage holds no video.
        Files.write(new File(Global.getFilepathApp(RuntimeEnvironment.getApplication()), "complete_gone_thumb.jpg").toPath(), new byte[3000]);
        CompleteProfileAtletaStep4 screen = Fx.start(CompleteProfileAtletaStep4.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_video).getVisibility());

        Ui.tap(screen, R.id.video_preview);

        // With no download address found, tapping the preview starts no player.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void refusesACameraClipThePlayerCannotOpen() throws Exception {
        Fx.user("atleta", "Futebol");
        CompleteProfileAtletaStep4 screen = Fx.start(CompleteProfileAtletaStep4.class);
        // Registers an activity answering ACTION_VIDEO_CAPTURE in the default category, so the
        // capture intent has something to resolve to.
        ComponentName camera = new ComponentName("br.com.camera", "br.com.camera.Video");
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, filter);

        Ui.tap(screen, R.id.insert_video);
        // Item 0 of the picker dialog is the camera, and item 1 (used in video) is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        // No media info is registered for this URI with ShadowMediaPlayer, so the clip cannot be
        // opened and the screen shows the video error instead of the frame.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://br.com.camera/clip.mp4")));
        Db.idle();

        assertEquals(screen.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.frame_video).getVisibility());
    }

    /** Stores the user with every field that makes a footballer's profile complete, then the given ones. */
    private static void complete(String... more) throws Exception {
        // Pairs are key then value. Fx.user puts keys that are Profile or Clube fields into those
        // models and puts every other key on the user node.
        String[] fields = {"country", "Brasil", "state", "Bahia", "city", "Salvador", "birth", "15/03/2000",
                "tel", "912345678", "know_app", "Instagram", "position", "Meia", "height", "1,75", "weight", "70",
                "tenis", "40", "lado_dominante", "Destro", "partidas_jogadas", "30", "gols_marcados", "12",
                "tempo_medio", "80", "distancia_media", "10", "velocidade_media", "31", "lesao", "não",
                "detalhe_habilidades", "Drible", "facebook", "joao", "instagram", "@joao", "twitter", "@joao"};
        // The caller's pairs are appended after the base ones, so they are applied last and win on
        // a repeated key.
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        Fx.user("atleta", "Futebol", all);
    }

    /**
     * Picks a video from the gallery: a new entry of the media store with that name, type and
     * content, which the media framework reports as lasting durationMs.
     */
    private static File video(Activity screen, String name, String type, byte[] content, int durationMs) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, type);
        // The insert yields the content URI the screen will receive. The DATA column gives the
        // backing file path, which is then created and filled with content.
        Uri uri = screen.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = screen.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        // The player shadow is keyed by URI and reports durationMs. The retriever shadow is keyed
        // by file path and answers 320×240, the duration, and a frame at the midpoint in
        // microseconds (12,000 ms gives 6,000,000), computed in long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), durationMs * 1000L / 2, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        Ui.tap(screen, R.id.insert_video);
        // Item 1 chooses the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The first idle lets the chooser be started before it is read, and the second lets the
        // screen finish handling the returned URI.
        Db.idle();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        Db.idle();
        return file;
    }
}
