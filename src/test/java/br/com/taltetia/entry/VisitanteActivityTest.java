/*
 * Checks the visitor intro screen: its first text line, the watch-video button launching
 * VideoPlayerActivity with the intro video URL in "path", the next button launching
 * TutorialActivity with "Profile" 0, and the back button finishing the screen.
 */
package br.com.taltetia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.common.TutorialActivity;
import br.com.taltetia.screens.common.VisitanteActivity;
import br.com.taltetia.screens.profile.VideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class VisitanteActivityTest {

    @Test
    public void introOpensTheVideoAndTheTutorial() {
        VisitanteActivity activity = Ui.start(VisitanteActivity.class, new Intent());
        assertEquals("Bem-vindo ao TalteTia, a rede social que conecta atletas, clubes e patrocinadores.",
                ((TextView) activity.findViewById(R.id.text_1)).getText().toString());

        Ui.click(activity, R.string.entry_watch_video);
        // Reading the next started activity takes it off the recorded list, so the following
        // click's launch is read on its own.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://media.example/intro_video.mp4", video.getStringExtra("path"));

        Ui.click(activity, R.string.entry_next);
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The -1 default makes an absent extra fail the check, since 0 is the profile value
        // expected here.
        assertEquals(0, tutorial.getIntExtra("Profile", -1));

        Ui.click(activity, R.string.entry_back);
        assertTrue(activity.isFinishing());
    }
}
