/*
 * Tests the last club step, which saves how the club learned of the app, plus notes, and then
 * finishes the screen. The answer comes from a picker row or from free text. The tests show that
 * free text overrides a seeded answer and is saved even when nothing was picked.
 */
package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.profile.CompleteProfileClubeStep3;

@RunWith(RobolectricTestRunner.class)
public class ClubeStep3Test {

    @Test
    public void savesTheChosenAnswerAndNotesAndCloses() throws Exception {
        Fx.user("clube", "Voleibol");
        CompleteProfileClubeStep3 screen = Fx.start(CompleteProfileClubeStep3.class);
        // Row 6 of the list is saved as "Clube ou academia".
        Fx.choose(screen, R.id.selectedKnow, R.id.list, 6);
        Ui.type(screen, R.id.obs_text, "Peneiras em março.");

        Ui.click(screen, R.string.complete_finish);

        assertEquals("Clube ou academia", Fx.profile("know_app"));
        assertEquals("Peneiras em março.", Fx.read("clube/obs"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void typingAnotherAnswerReplacesTheChosenOne() throws Exception {
        // The seeded Instagram answer plays an earlier choice, which the typed text must replace.
        Fx.user("clube", "Voleibol", "know_app", "Instagram");
        CompleteProfileClubeStep3 screen = Fx.start(CompleteProfileClubeStep3.class);
        Ui.type(screen, R.id.outroEdit, "Feira de esportes");

        Ui.click(screen, R.string.complete_finish);

        assertEquals("Feira de esportes", Fx.profile("know_app"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savesAnAnswerTypedOnlyAsFreeText() throws Exception {
        Fx.user("clube", "Voleibol");
        CompleteProfileClubeStep3 screen = Fx.start(CompleteProfileClubeStep3.class);
        Ui.type(screen, R.id.outroEdit, "Feira de esportes");

        Ui.click(screen, R.string.complete_finish);

        assertEquals("Feira de esportes", Fx.profile("know_app"));
        assertTrue(screen.isFinishing());
    }
}
