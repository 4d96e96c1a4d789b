package br.com.taltetia.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.screens.main.TalteTiaActivity;

/** The main screen as LoginActivity opens it, its bottom tabs and the rows its lists show. */
final class Main {

    private Main() {
    }

    static TalteTiaActivity start() {
        TalteTiaActivity activity = Robolectric.buildActivity(TalteTiaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalteTiaActivity.class)).setup().get();
        Db.idle();
        return activity;
    }

    /** Taps the bottom bar on the icon of tab i (of 5). */
    static void tab(TalteTiaActivity activity, int i) {
        View bar = activity.findViewById(R.id.tabs_indicator);
        float x = bar.getWidth() * (i + 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        Db.idle();
    }

    static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The rows a list shows, laid out tall enough for all of them. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Drags a list upwards with a finger, as to see what is below its last row. */
    static void drag(View list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 800, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 400, 0));
        Db.idle();
    }
}
