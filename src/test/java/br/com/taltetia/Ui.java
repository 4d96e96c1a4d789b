package br.com.taltetia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.taltetia.screens.main.TalteTiaActivity;

/** Starting screens, taps and typing on them, and the rows their lists show. */
public final class Ui {

    private Ui() {
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume. Idling then delivers work
        // posted during startup.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Db.idle();
        return activity;
    }

    /** The main screen as LoginActivity opens it. */
    public static TalteTiaActivity main() {
        return start(TalteTiaActivity.class, new Intent(RuntimeEnvironment.getApplication(), TalteTiaActivity.class));
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until work posted back from other threads makes the condition true (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Counts real time, not looper time: it sleeps 20 ms between checks and returns false
        // after 10 s instead of failing.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            Db.idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Taps the clickable view that shows this text or is described by it. */
    public static void click(Activity activity, int textRes) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull(activity.getString(textRes), view);
        view.performClick();
        Db.idle();
    }

    private static View find(View view, String text) {
        // TextViews match on their text, other views on their content description. The first
        // clickable match in depth-first order wins.
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (view.isClickable() && shown != null && text.contentEquals(shown)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view, or the clickable row that holds it. */
    public static void tap(Activity activity, int id) {
        // Starts at the view with that id and walks up to the first clickable parent, such as a
        // list row.
        View view = activity.findViewById(id);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        Db.idle();
    }

    /** Focuses the field (as the activity tells it) and types the text into it. */
    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        // The shadow is told as well, so getCurrentFocus returns the field.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the bottom bar of the main screen on the icon of tab i (of 5). */
    public static void tab(Activity activity, int i) {
        View bar = activity.findViewById(R.id.tabs_indicator);
        // Centre of tab i: a width of 1000 and i of 2 give x = 500.
        float x = bar.getWidth() * (i + 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        Db.idle();
    }

    /** The rows a list shows, laid out tall enough for all of them. */
    public static List<View> rows(RecyclerView list) {
        // An exact size of 1000 by 100000 pixels makes the list lay out every row, not only those
        // that fit a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row at that position, scrolled to. */
    public static View row(RecyclerView list, int position) {
        // Scrolling and then idling creates the holder. The assert fails when that position has no
        // row.
        list.scrollToPosition(position);
        Db.idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, row);
        return row.itemView;
    }
}
