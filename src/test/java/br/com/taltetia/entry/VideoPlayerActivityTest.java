/*
 * Starts VideoPlayerActivity with a "path" string extra. Through the VideoView shadow, it checks
 * that entry_video receives exactly that path and is started without any user input. It then
 * checks that a back press finishes the activity.
 */
package br.com.taltetia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.profile.VideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsTheGivenPathAndClosesOnBack() {
        Intent intent = new Intent().putExtra("path", "https://media.example/intro_video.mp4");
        VideoPlayerActivity activity = Ui.start(VideoPlayerActivity.class, intent);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.entry_video));
        assertEquals("https://media.example/intro_video.mp4", video.getVideoPath());
        // START is the state recorded once start() has been called on the view, so playback must
        // begin on launch.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
