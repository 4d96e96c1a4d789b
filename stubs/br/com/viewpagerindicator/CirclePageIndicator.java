// A stand-in for CirclePageIndicator of br.com.viewpagerindicator, which can't be had here (it is not
// served for androidx): one circle per page in a row, the current one filled as the pager moves.
package br.com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public int forcedMaxPageNumber;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private int page;
    private float pageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    /**
     * The library's indicator throws IllegalStateException for a pager without an adapter and
     * stops listening to the pager it had, but this one takes any pager and keeps listening to
     * earlier ones.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        page = viewPager.getCurrentItem();
        requestLayout();
    }

    private int count() {
        if (forcedMaxPageNumber > 0) return forcedMaxPageNumber;
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(count() * radius * 3 + getPaddingLeft() + getPaddingRight());
        int height = Math.round(radius * 2 + getPaddingTop() + getPaddingBottom() + strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float step = radius * 3;
        float left = (getWidth() - count * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, pagePaint);
            if (strokePaint.getStrokeWidth() > 0) canvas.drawCircle(left + i * step, y, radius, strokePaint);
        }
        if (count > 0) canvas.drawCircle(left + Math.min(page + pageOffset, count - 1) * step, y, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        page = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (pageOffset == 0) {
            page = position;
            invalidate();
        }
    }

    /**
     * The state is dropped here, whereas the library's indicator keeps it so that onPageSelected
     * moves the fill only when the pager is idle or in snap mode.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
