/*
 * Shows a feed post's picture full screen, taking the Feed from the launching intent's "Feed"
 * extra. onCreate first looks for the picture in the app's file folder and shows a file found
 * there through Universal Image Loader. Otherwise it asks the storage from Global.getStorage() for
 * a download URL, Ion writes that URL's bytes to a local path, and the written file is shown. The
 * loading frame is visible only while that download runs, and the close button finishes the
 * activity.
 */
package br.com.taltetia.screens.feed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import br.com.taltetia.R;
import br.com.taltetia.model.Feed;
import br.com.taltetia.utils.Global;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class FullscreenImageActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_fullscreen);

        // The picture name in this Feed drives both the cache lookup and the storage path below;
        // an empty name leaves the image view blank.
        Feed feed = (Feed) getIntent().getSerializableExtra("Feed");

        ImageView imgDisplay = (ImageView) findViewById(R.id.imgDisplay);
        ImageButton btnClose = (ImageButton) findViewById(R.id.btnClose);
        final FrameLayout frameLoading = (FrameLayout) findViewById(R.id.frameLoading);

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // The loader is a process-wide singleton and must be initialised before any displayImage
        // call, so init runs here with the default configuration.
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // Images are cached in memory and on disk, rotated by their EXIF data, scaled exactly to
        // the view and decoded as RGB_565 at two bytes per pixel.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        if (feed.getPicture().length() > 0) {
            // The cache path is the app folder plus the bare picture name, e.g. folder/abc.jpg for
            // picture abc.jpg.
            File cachedFile = new File(Global.getFilepathApp(getApplicationContext()) + File.separator + feed.getPicture());
            if (cachedFile.exists()) {
                // A cached file of 2000 bytes or less is not displayed and no download starts, so
                // the view stays empty.
                if (cachedFile.length() > 2000L) {
                    imageLoader.displayImage(Uri.fromFile(cachedFile).toString(), imgDisplay, options);
                }
            } else {
                //Download Image
                final String filePathFeed = Global.getImagePath(getApplicationContext(), feed.getPicture());
                // A null path from Global.getImagePath skips the download, and the loading frame
                // is never shown.
                if (filePathFeed != null) {
                    frameLoading.setVisibility(View.VISIBLE);
                    // Two async steps: storage resolves the feed bucket prefix plus the picture
                    // name to a download URL, then Ion writes that URL's bytes to filePathFeed.
                    Global.getStorage().getReferenceFromUrl(Global.storageBucketImagesFeed + feed.getPicture()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            //Download file
                            Ion.with(getApplicationContext()).load(String.valueOf(uri)).write(new File(filePathFeed)).setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File result) {
                                    // Ion hands back a null file when the write fails; the loading
                                    // frame is hidden either way.
                                    if (result != null) {
                                        imageLoader.displayImage(Uri.fromFile(result).toString(), imgDisplay, options);
                                    }
                                    frameLoading.setVisibility(View.GONE);
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // If the URL cannot be resolved, only the loading frame is hidden and no
                        // image is shown.
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle any errors
                            frameLoading.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }
}
