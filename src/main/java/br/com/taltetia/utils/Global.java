/*
 * Shared app state and helpers reached through static members: the signed-in user and other loaded
 * users, notification and rating flags, the push-server address, and site and storage locations.
 * Fields are plain mutable statics, so whatever one screen or test assigns is what the next reader
 * sees; Push reassigns serverAddress for each test and restores it afterwards. The helpers cover
 * fonts, toasts, app files, JSON read from assets, email checks, the device token and relative
 * times. Typefaces are read from assets once per font file and then reused for the life of the
 * process.
 */
package br.com.taltetia.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import br.com.taltetia.R;
import br.com.taltetia.model.User;

public class Global {

    /**
     * Mutable and shared with every screen; tests assign it directly before opening a screen and
     * read it back after saving.
     */
    public static User thisUser;
    // Written on the main thread, read by MainBTNCardFragment on resume, also on the main thread.
    public static Map<String, User> otherUser = new ConcurrentHashMap<>();
    public static String thisNotification = "";
    public static boolean showRating;

    // The push-notification server; the device token is appended.
    public static String serverAddress = "http://127.0.0.1:8089/notify/";

    /**
     * The site values below are bare path segments without slashes, while this base ends in a
     * slash.
     */
    public static String siteBaseUrl = "https://www.taltetia.com.br/";
    public static String siteShop = "loja";
    public static String siteGame = "game";
    public static String siteAssessoria = "assessoria";
    public static String siteBlog = "blog";
    public static String sitePlanos = "planos";
    public static String siteSobre = "sobre";

    /**
     * Each storage folder URL ends in a slash, so a file name can be appended to it directly.
     */
    public static String storageBucketImages = "gs://taltetia.appspot.com/images/users/";
    public static String storageBucketVideos = "gs://taltetia.appspot.com/videos/users/";
    public static String storageBucketImagesFeed = "gs://taltetia.appspot.com/images/feed/";
    public static String storageBucketVideosFeed = "gs://taltetia.appspot.com/videos/feed/";

    /**
     * Keyed by asset file name rather than by style, so "heavy" and "" share one entry.
     */
    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    public static FirebaseStorage getStorage() {
        return FirebaseStorage.getInstance();
    }

    /** Styles "black", "din", "medium", "regular", "semibold", "heavy"; "" is the app name's face (Lato Heavy). */
    public static Typeface getFont(Context ctx, String style) {
        String file;
        // Example: "medium" maps to the Lato-Medium file; any unlisted style, "regular" among
        // them, falls to the default Lato-Regular. A null style throws, because switching on a
        // null String throws NullPointerException.
        switch (style) {
            case "black": file = "Lato-Black"; break;
            case "din": file = "DIN"; break;
            case "medium": file = "Lato-Medium"; break;
            case "semibold": file = "Lato-Semibold"; break;
            case "heavy": case "": file = "Lato-Heavy"; break;
            default: file = "Lato-Regular";
        }
        Typeface typeface = fonts.get(file);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + file + ".ttf");
            fonts.put(file, typeface);
        }
        return typeface;
    }

    /** Fragments may pass a null context once detached: nothing is shown then. */
    public static void makeToast(Context ctx, String text, String position) {
        if (ctx == null) return;
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
        // Gravity is TOP only when position is exactly "top"; any other value, null included,
        // gives BOTTOM. The toast keeps its default vertical offset.
        toast.setGravity(("top".equals(position) ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL, 0, toast.getYOffset());
        toast.show();
    }

    public static void sendAnalyticsEvent(Context ctx, String screen, String event, String label) {
        // Only writes the three values, joined by spaces, to the log under the "Analytics" tag.
        Log.i("Analytics", screen + " " + event + " " + label);
    }

    public static File getFilepathApp(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "images");
        // The result of mkdirs is not checked because it is false when the folder already exists;
        // getImagePath calls isDirectory instead.
        dir.mkdirs();
        return dir;
    }

    public static String getImagePath(Context ctx, String name) {
        File dir = getFilepathApp(ctx);
        // Returns null when the folder could not be made. Example: name "a.jpg" gives
        // <filesDir>/images/a.jpg.
        return dir.isDirectory() ? dir.getPath() + File.separator + name : null;
    }

    public static String loadJSONFromAsset(Context ctx, String file) {
        // try-with-resources closes the asset stream on every path. A missing file or a read error
        // returns null, so callers have to handle null.
        try (InputStream in = ctx.getAssets().open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream, then decodes
            // all the bytes at once as UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isEmailValid(String email) {
        // Matches against the platform's email pattern; a null argument throws from matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getUserDeviceToken(Context ctx) {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        // Does not wait for the task: getInstanceId runs asynchronously, so this returns null
        // until the task has completed successfully, and also when it has failed.
        return task.isSuccessful() ? task.getResult().getToken() : null;
    }

    public static String getTimeAgo(long time, Context ctx) {
        // A time in the future is clamped to 0 and shows as "now". Integer division truncates, so
        // 59,999 ms is 0 minutes.
        long minutes = Math.max(0, System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) return ctx.getString(R.string.time_ago_now);
        if (minutes < 60) return ctx.getString(R.string.time_ago_minutes, minutes);
        // Example: 150 minutes is under 1,440, so the hours string gets 150 / 60 = 2.
        if (minutes < 24 * 60) return ctx.getString(R.string.time_ago_hours, minutes / 60);
        // Example: 3,000 minutes is 2 days and uses the days string; anything from 1,440 to 2,879
        // minutes is 1 day and shows "yesterday".
        long days = minutes / (24 * 60);
        if (days == 1) return ctx.getString(R.string.time_ago_yesterday);
        if (days < 7) return ctx.getString(R.string.time_ago_days, days);
        // Seven days or more shows the absolute date as day/month/year, formatted with the
        // Brazilian Portuguese locale in the device's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR")).format(new Date(time));
    }

    /**
     * Adds the same space below every item, the last one included; height is in pixels, as for any
     * item offset.
     */
    public static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int height;

        public VerticalSpaceItemDecoration(int height) {
            this.height = height;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = height;
        }
    }
}
