/*
 * Selection and badges change at once here with no animation, where the library's NavigationTabBar
 * slides its pointer and animates its icons and badges.
 */
package br.com.navigationtabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the NavigationTabBar widget, which can't be had here: one icon per model in equal
 * cells. The selected icon is tinted with its model's colour and underlined in it; a tap selects
 * that page of the pager at once; a shown badge draws its title in a red disc over the icon's
 * corner. The pager's page changes are passed on to the listener given to setOnPageChangeListener.
 */
public class NavigationTabBar extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int index;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static class Model {
        private final Drawable icon;
        private final Drawable selectedIcon;
        private final int color;
        private String badgeTitle = "";
        private boolean badgeShowed;
        private View bar;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            selectedIcon = builder.selectedIcon.mutate();
            selectedIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        public void showBadge() {
            badgeShowed = true;
            redraw();
        }

        public void hideBadge() {
            badgeShowed = false;
            redraw();
        }

        public boolean isBadgeShowed() {
            return badgeShowed;
        }

        public void setBadgeTitle(String title) {
            badgeTitle = title;
            redraw();
        }

        /**
         * In this stub the update only sets the title and redraws, just as setBadgeTitle does; in
         * the library, the title change is animated.
         */
        public void updateBadgeTitle(String title) {
            setBadgeTitle(title);
        }

        private void redraw() {
            if (bar != null) bar.invalidate();
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private Drawable selectedIcon;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder selectedIcon(Drawable selectedIcon) {
                this.selectedIcon = selectedIcon;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }

    public void setModels(List<Model> models) {
        this.models = models;
        for (Model model : models) model.bar = this;
        invalidate();
    }

    public List<Model> getModels() {
        return models;
    }

    public void setViewPager(ViewPager pager, int index) {
        if (viewPager != pager) {
            if (viewPager != null) viewPager.removeOnPageChangeListener(this);
            viewPager = pager;
            pager.addOnPageChangeListener(this);
        }
        select(index);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        index = position;
        invalidate();
        if (viewPager != null) viewPager.setCurrentItem(position, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (models.isEmpty()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int position = (int) (event.getX() * models.size() / getWidth());
            select(Math.max(0, Math.min(models.size() - 1, position)));
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (models.isEmpty()) return;
        float cell = (float) getWidth() / models.size();
        int size = (int) Math.min(cell, getHeight()) * 2 / 3;
        int top = (getHeight() - size) / 2;
        float radius = size / 4f;
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            int left = (int) (cell * i + (cell - size) / 2);
            Drawable icon = i == index ? model.selectedIcon : model.icon;
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
            if (i == index) {
                paint.setColor(model.color);
                canvas.drawRect(left, top + size + 2, left + size, top + size + 6, paint);
            }
            if (model.badgeShowed) {
                paint.setColor(Color.rgb(211, 47, 47));
                canvas.drawCircle(left + size, top, radius, paint);
                paint.setColor(Color.WHITE);
                paint.setTextSize(radius * 1.2f);
                canvas.drawText(model.badgeTitle, left + size, top + radius * 0.4f, paint);
            }
        }
    }
}
