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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private Activity open(User athlete) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProfileAtletaActivity.class)
                .putExtra("User", athlete).putExtra("from", "btncard");
        return Ui.start(MainProfileAtletaActivity.class, intent);
    }

    private void pressPlay(Activity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager_main_profile)).setCurrentItem(2, false);
        Db.idle();
        activity.findViewById(R.id.play_video).performClick();
    }

    @Test
    public void showsAboutSportAndPlaysTheStorageVideo() throws IOException {
        User athlete = Cards.user("a1", "atleta", "Futebol");
        Cards.set(athlete, "name", "João Silva", "genre", "M");
        Cards.set(athlete.getProfile(), "position", "Goleiro", "gols_marcados", "12", "atletaCufa", "sim",
                "video", "a1.mp4", "video_thumb", "a1_video.jpg");
        Cards.write(Db.stored("videos/users/a1.mp4"), 10);
        Cards.write(new File(Global.getFilepathApp(RuntimeEnvironment.getApplication()), "a1_video.jpg"), 3000);
        Activity activity = open(athlete);

        TabLayout tabs = activity.findViewById(R.id.tabs_main_profile);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Vídeo", tabs.getTabAt(2).getText());
        assertEquals("João Silva", Ui.text(activity, R.id.btncard_name));
        assertEquals("Masculino", Ui.text(activity, R.id.btncard_genre));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cufaText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_luta_por).getVisibility());

        assertEquals("12 gols", Ui.text(activity, R.id.btncard_gols));
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_envergadura).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_vitorias).getVisibility());

        pressPlay(activity);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("path").endsWith("firebasestorage/taltetia.appspot.com/videos/users/a1.mp4"));
    }

    @Test
    public void jiuJitsuAthleteWithoutVideoGetsRecordRowsAndTheNoVideoMessage() {
        Activity activity = open(Cards.user("a2", "atleta", "Jiu-jitsu"));

        assertEquals("Cartel", Ui.text(activity, R.id.title_temporada));
        assertEquals("Alcance", Ui.text(activity, R.id.title_alcance_ataque));
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_shoes).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btncard_vitorias).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btncard_luta_por).getVisibility());

        pressPlay(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Este atleta ainda não tem vídeo.", ShadowToast.getTextOfLatestToast());
    }
}
