/*
 * Robolectric tests for the athlete profile screen, MainProfileAtletaActivity, opened as if from
 * the card screen with "from" set to "btncard". Athletes are built with the Cards helper. Files
 * are planted beforehand: a video in the fake storage under videos/users, and cached images in the
 * app folder given by Global.getFilepathApp. The tests check that the sport decides which rows
 * show and that the play button on the third page starts the player or shows a toast. They also
 * check that two open screens keep their own athletes, and that a lookup finishing after the
 * screen is destroyed only shows a toast.
 */
package br.com.taltetia.btncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.MainProfileAtletaActivity;
import br.com.taltetia.screens.profile.VideoPlayerActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class MainProfileAtletaTest {

    /**
     * Launch intent with the athlete under "User" and the caller tag "btncard".
     */
    private Activity open(User athlete) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProfileAtletaActivity.class)
                .putExtra("User", athlete).putExtra("from", "btncard");
        return Ui.start(MainProfileAtletaActivity.class, intent);
    }

    /**
     * Moves the pager to page index 2 without animation and lets pending database work finish.
     * Only then does it look up and click that page's play button.
     */
    private void pressPlay(Activity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager_main_profile)).setCurrentItem(2, false);
        Db.idle();
        activity.findViewById(R.id.play_video).performClick();
    }

    @Test
    public void showsAboutSportAndPlaysTheStorageVideo() throws IOException {
        User athlete = Cards.user("a1", "atleta", "Futebol");
        // Genre "M" must be shown as "Masculino"; atletaCufa "sim" makes the cufa text visible.
        Cards.set(athlete, "name", "João Silva", "genre", "M");
        Cards.set(athlete.getProfile(), "position", "Goleiro", "gols_marcados", "12", "atletaCufa", "sim",
                "video", "a1.mp4", "video_thumb", "a1_video.jpg");
        // Puts a1.mp4 into storage under videos/users, the name the profile's video field gives.
        Cards.write(Db.stored("videos/users/a1.mp4"), 10);
        // Caches the video thumbnail in the app folder with size 3000. Compare size 100, used for
        // the thumbnails that end up showing the placeholder.
        Cards.write(new File(Global.getFilepathApp(RuntimeEnvironment.getApplication()), "a1_video.jpg"), 3000);
        Activity activity = open(athlete);

        TabLayout tabs = activity.findViewById(R.id.tabs_main_profile);
        // A football athlete gets three tabs, and the third is titled "Vídeo".
        assertEquals(3, tabs.getTabCount());
        assertEquals("Vídeo", tabs.getTabAt(2).getText());
        assertEquals("João Silva", Ui.text(activity, R.id.btncard_name));
        assertEquals("Masculino", Ui.text(activity, R.id.btncard_genre));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cufaText).getVisibility());
        // For football the fight row is hidden, goals read "12 gols", and reach and victories are
        // hidden. The jiu-jitsu test below checks the opposite choices.
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_luta_por).getVisibility());

        assertEquals("12 gols", Ui.text(activity, R.id.btncard_gols));
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_envergadura).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_vitorias).getVisibility());

        pressPlay(activity);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets a local file path that ends in the storage object's path,
        // videos/users/a1.mp4.
        assertTrue(player.getStringExtra("path").endsWith("firebasestorage/taltetia.appspot.com/videos/users/a1.mp4"));
    }

    @Test
    public void jiuJitsuAthleteWithoutVideoGetsRecordRowsAndTheNoVideoMessage() {
        // No video field is set for a2, so pressing play has nothing to start.
        Activity activity = open(Cards.user("a2", "atleta", "Jiu-jitsu"));

        // Jiu-jitsu renames the season title to "Cartel" and the reach title to "Alcance". It also
        // hides shoes and shows victories and the fight row.
        assertEquals("Cartel", Ui.text(activity, R.id.title_temporada));
        assertEquals("Alcance", Ui.text(activity, R.id.title_alcance_ataque));
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_shoes).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btncard_vitorias).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btncard_luta_por).getVisibility());

        pressPlay(activity);
        // No player intent is started; a toast tells the user there is no video.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Este atleta ainda não tem vídeo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoOpenProfilesEachKeepTheirOwnAthlete() throws IOException {
        User first = Cards.set(Cards.user("a1", "atleta", "Futebol"), "name", "Primeiro");
        Cards.set(first.getProfile(), "video", "a1.mp4");
        Cards.write(Db.stored("videos/users/a1.mp4"), 10);
        // The first screen is kept, and a second one is opened on another athlete and never
        // touched again. If the screen kept its athlete in shared static state, this second open
        // would overwrite what the first one plays and shows.
        Activity activity = open(first);
        open(Cards.set(Cards.user("a2", "atleta", "Futebol"), "name", "Segundo"));

        pressPlay(activity);
        // The first screen must still play a1's video and, back on page 0, still show "Primeiro".
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("path").endsWith("videos/users/a1.mp4"));
        ((ViewPager) activity.findViewById(R.id.viewpager_main_profile)).setCurrentItem(0, false);
        // Idle lets the page-0 content settle before its name view is read.
        Db.idle();
        assertEquals("Primeiro", Ui.text(activity, R.id.btncard_name));
    }

    @Test
    public void aSmallCachedThumbnailShowsThePlaceholder() throws IOException {
        User athlete = Cards.user("a4", "atleta", "Futebol");
        // Card picture a4.jpg is looked up as the cached file a4_thumb.jpg, planted here with size
        // 100.
        Cards.set(athlete.getBtn_card(), "picture", "a4.jpg");
        Cards.write(new File(Global.getFilepathApp(RuntimeEnvironment.getApplication()), "a4_thumb.jpg"), 100);
        Activity activity = open(athlete);

        // With that small cached thumbnail, aviPicture is hidden and temp_picture is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.aviPicture).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.temp_picture).getVisibility());
    }

    @Test
    public void aThumbnailLookupFailingAfterTheScreenClosedOnlyShowsAToast() {
        User athlete = Cards.user("a3", "atleta", "Futebol");
        // The profile names a video and a thumbnail for a3, but nothing is planted for either.
        Cards.set(athlete.getProfile(), "video", "a3.mp4", "video_thumb", "a3_video.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProfileAtletaActivity.class)
                .putExtra("User", athlete).putExtra("from", "btncard");
        // Built with the controller instead of Ui.start so the test can drive the lifecycle down
        // to destroy.
        ActivityController<MainProfileAtletaActivity> screen = Robolectric.buildActivity(MainProfileAtletaActivity.class, intent).setup();
        // Settles the first page's loading before moving to the video page, which starts the
        // thumbnail lookup.
        Db.idle();
        ((ViewPager) screen.get().findViewById(R.id.viewpager_main_profile)).setCurrentItem(2, false);
        // The screen is destroyed before the lookup result is delivered; the next idle delivers it
        // to a destroyed screen.
        screen.pause().stop().destroy();
        Db.idle();
        // The test passes only if the late result is handled without throwing and its only visible
        // effect is the failure toast.
        assertEquals(screen.get().getString(R.string.alerta_falha_firebase), ShadowToast.getTextOfLatestToast());
    }
}
