// Stand-in for FlipView of br.com.flipview, which is not served for androidx: shows the adapter's
// cards one at a time and turns to the next or previous one on a horizontal swipe.
package br.com.flipview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {
    private ListAdapter adapter;
    private int current;
    private boolean swiping;
    private final GestureDetector swipes;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            show();
        }
    };

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                swiping = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                swiping |= Math.abs(dx) > Math.abs(dy);
                return swiping;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                int next = current + (vx < 0 ? 1 : -1);
                if (adapter != null && next >= 0 && next < adapter.getCount()) {
                    current = next;
                    show();
                }
                return true;
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        current = 0;
        show();
    }

    /** When a next card exists, slides the shown one a little to the left and back, 1 + repeats times. */
    public void peakNext(int repeats) {
        if (adapter == null || current + 1 >= adapter.getCount() || getChildCount() == 0) return;
        float shift = -48 * getResources().getDisplayMetrics().density;
        ObjectAnimator peek = ObjectAnimator.ofFloat(getChildAt(0), View.TRANSLATION_X, 0f, shift, 0f);
        peek.setDuration(700);
        peek.setRepeatCount(repeats);
        peek.start();
    }

    private void show() {
        View shown = getChildCount() > 0 ? getChildAt(0) : null;
        if (adapter == null || adapter.isEmpty()) {
            removeAllViews();
            return;
        }
        current = Math.min(current, adapter.getCount() - 1);
        View card = adapter.getView(current, shown, this);
        if (card != shown) {
            removeAllViews();
            addView(card);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        swipes.onTouchEvent(ev);
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) swipes.onTouchEvent(ev);
        return true;
    }
}
