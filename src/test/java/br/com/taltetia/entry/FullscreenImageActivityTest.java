/*
 * Drives FullscreenImageActivity with a Feed whose picture name is passed in the "Feed" intent
 * extra. One test stores a generated PNG at images/feed/<name> through Global's storage. It then
 * checks that the loading frame shows before the lifecycle starts and is gone once the ImageView
 * holds a drawable, that a local copy of the same byte length is written under
 * Global.getFilepathApp, and that the close button finishes the activity. The other test uses a
 * name with nothing stored and expects the loading frame hidden and no image.
 */
package br.com.taltetia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.Feed;
import br.com.taltetia.screens.feed.FullscreenImageActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImageActivityTest {

    /**
     * Returns an unstarted controller so each test can decide how far to run the activity
     * lifecycle.
     */
    private ActivityController<FullscreenImageActivity> show(String picture) {
        Feed feed = new Feed();
        feed.setPicture(picture, null);
        return Robolectric.buildActivity(FullscreenImageActivity.class, new Intent().putExtra("Feed", feed));
    }

    @Test
    public void showsThePictureFetchedFromStorageAndCloses() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64x48 image encoded as PNG; only its encoded byte count is compared later,
        // against the local file length.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        Global.getStorage().getReference().child("images/feed/entry_post.png").putBytes(png.toByteArray());
        Db.idle();

        // setup() in steps: its later steps run the fetch, which may be done before they return.
        ActivityController<FullscreenImageActivity> screen = show("entry_post.png").create();
        FullscreenImageActivity activity = screen.get();
        ImageView image = activity.findViewById(R.id.imgDisplay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLoading).getVisibility());
        screen.start().postCreate(null).resume().visible().topActivityResumed(true);
        // The assertion fails if the wait reports false, meaning no drawable was set in time.
        assertTrue(Ui.waitFor(() -> image.getDrawable() != null));
        assertEquals(View.GONE, activity.findViewById(R.id.frameLoading).getVisibility());
        // The copy written to the app folder must have exactly png.size() bytes, the same as the
        // uploaded data.
        assertEquals(png.size(), new File(Global.getFilepathApp(activity), "entry_post.png").length());

        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingPictureHidesTheLoadingAndShowsNothing() {
        FullscreenImageActivity activity = show("entry_missing.png").setup().get();
        Db.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.frameLoading).getVisibility());
        assertNull(((ImageView) activity.findViewById(R.id.imgDisplay)).getDrawable());
    }
}
