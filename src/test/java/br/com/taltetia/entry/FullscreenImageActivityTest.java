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

    private FullscreenImageActivity show(String picture) {
        Feed feed = new Feed();
        feed.setPicture(picture, null);
        return Robolectric.buildActivity(FullscreenImageActivity.class, new Intent().putExtra("Feed", feed)).setup().get();
    }

    @Test
    public void showsThePictureFetchedFromStorageAndCloses() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        Global.getStorage().getReference().child("images/feed/entry_post.png").putBytes(png.toByteArray());
        Db.idle();

        FullscreenImageActivity activity = show("entry_post.png");
        ImageView image = activity.findViewById(R.id.imgDisplay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLoading).getVisibility());
        assertTrue(Ui.waitFor(() -> image.getDrawable() != null));
        assertEquals(View.GONE, activity.findViewById(R.id.frameLoading).getVisibility());
        assertEquals(png.size(), new File(Global.getFilepathApp(activity), "entry_post.png").length());

        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingPictureHidesTheLoadingAndShowsNothing() {
        FullscreenImageActivity activity = show("entry_missing.png");
        Db.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.frameLoading).getVisibility());
        assertNull(((ImageView) activity.findViewById(R.id.imgDisplay)).getDrawable());
    }
}
