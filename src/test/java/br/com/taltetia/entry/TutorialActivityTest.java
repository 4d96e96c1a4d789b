/*
 * Starts TutorialActivity with an int "Profile" extra and checks how the screen varies by caller.
 * Profile 0 hides back and stores "true" for "Tutorial2" in the UserInfo preferences. It also
 * fills a ViewPager with fifteen pages of distinct visible text, moves the indicator's filled dot
 * with the page, and skip exits with trans_right_out. Profile 1 hides skip, and back exits with
 * trans_right_out. Profile 2 hides back, and skip exits with slide_out_down.
 */
package br.com.taltetia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.HashSet;
import java.util.Set;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.common.TutorialActivity;
import br.com.viewpagerindicator.CirclePageIndicator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TutorialActivityTest {

    private TutorialActivity start(int profile) {
        return Ui.start(TutorialActivity.class, new Intent().putExtra("Profile", profile));
    }

    @Test
    public void visitorSeesFifteenPagesAMovingIndicatorAndSkip() {
        TutorialActivity activity = start(0);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
        assertEquals("true", activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("Tutorial2", ""));

        ViewPager pager = activity.findViewById(R.id.tutorial);
        // Counts child views rather than the adapter, so all fifteen pages must exist as laid-out
        // views at once.
        assertEquals(15, pager.getChildCount());
        Set<CharSequence> texts = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) pager.getChildAt(i);
            for (int j = 0; j < cell.getChildCount(); j++) {
                // Every visible child of a page is cast to TextView. The set collapses repeated
                // text, so fifteen entries means no two pages share a visible text.
                if (cell.getChildAt(j).getVisibility() == View.VISIBLE) texts.add(((TextView) cell.getChildAt(j)).getText());
            }
        }
        assertEquals(15, texts.size());

        pager.setCurrentItem(4, false);
        Db.idle();
        CirclePageIndicator indicator = activity.findViewById(R.id.indicador);
        // The indicator is drawn onto an off-screen bitmap the size of its laid-out bounds so its
        // circle calls are recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Sixteen circles are expected in all: fifteen, then one more drawn last at index 15,
        // whose colour and x centre are checked.
        assertEquals(16, drawn.getCirclePaintHistoryCount());
        CirclePaintHistoryEvent fill = drawn.getDrawnCircle(15);
        assertEquals(0xFFEBBC28, fill.paint.getColor());
        // The last circle must share the x centre of circle 4, matching the page set above without
        // smooth scrolling.
        assertEquals(drawn.getDrawnCircle(4).centerX, fill.centerX, 0.01f);

        Ui.click(activity, R.string.entry_skip);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.trans_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backOrSkipFollowTheCaller() {
        TutorialActivity fromSettings = start(1);
        assertEquals(View.GONE, fromSettings.findViewById(R.id.btn_skip).getVisibility());
        Ui.click(fromSettings, R.string.entry_back);
        assertEquals(R.anim.trans_right_out, shadowOf(fromSettings).getPendingTransitionExitAnimationResourceId());

        TutorialActivity fromMain = start(2);
        assertEquals(View.GONE, fromMain.findViewById(R.id.btn_back).getVisibility());
        Ui.click(fromMain, R.string.entry_skip);
        assertTrue(fromMain.isFinishing());
        assertEquals(R.anim.slide_out_down, shadowOf(fromMain).getPendingTransitionExitAnimationResourceId());
    }
}
