/*
 * Checks that TermsOfServiceActivity picks its closing transition from the "screenAnim" extra.
 * With "vertical" it closes through the close button, using stay to enter and slide_out_down to
 * exit. With "horizontal" it closes through a back press, using trans_right_in and
 * trans_right_out. Both cases must finish the activity.
 */
package br.com.taltetia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.common.TermsOfServiceActivity;

@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceActivityTest {

    private TermsOfServiceActivity start(String screenAnim) {
        return Ui.start(TermsOfServiceActivity.class, new Intent().putExtra("screenAnim", screenAnim));
    }

    @Test
    public void closesWithTheAnimationItsCallerAsked() {
        TermsOfServiceActivity fromRegister = start("vertical");
        Ui.click(fromRegister, R.string.entry_close);
        // The shadow holds the pending transition pair, so it is read after the close has been
        // triggered.
        ShadowActivity shadow = shadowOf(fromRegister);
        assertTrue(fromRegister.isFinishing());
        assertEquals(R.anim.stay, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_down, shadow.getPendingTransitionExitAnimationResourceId());

        TermsOfServiceActivity fromSettings = start("horizontal");
        fromSettings.onBackPressed();
        // A fresh shadow is taken for the second instance; the first shadow's recorded pair
        // belongs to the other activity.
        shadow = shadowOf(fromSettings);
        assertTrue(fromSettings.isFinishing());
        assertEquals(R.anim.trans_right_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.trans_right_out, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
