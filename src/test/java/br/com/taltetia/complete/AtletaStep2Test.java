/*
 * Robolectric tests for the second step of the athlete profile form, CompleteProfileAtletaStep2,
 * which asks for measures and sport details. Each test stores an athlete of one sport through
 * Fx.user, starts the screen, fills fields and list pickers, and checks the stored profile with
 * Fx.profile. The sport decides what is saved. Football stores measures, position, side and goals;
 * jiu-jitsu stores reach, category, weight class, belt and kimono. A save starts step 3, and back
 * or close ask before unsaved edits are dropped.
 */
package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep1;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep2;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep3;

@RunWith(RobolectricTestRunner.class)
public class AtletaStep2Test {

    @Test
    public void savesTheFootballerMeasuresPositionAndSide() throws Exception {
        Fx.user("atleta", "Futebol");
        CompleteProfileAtletaStep2 screen = Fx.start(CompleteProfileAtletaStep2.class);
        // Height is typed in centimetres, "182", and stored in metres with a comma, "1,82". The
        // shoe size goes to the tenis field.
        Ui.type(screen, R.id.heightEdit, "182");
        Ui.type(screen, R.id.weightEdit, "76");
        Ui.type(screen, R.id.shoesFutEdit, "41");
        Ui.type(screen, R.id.partidas_jogadas, "30");
        Ui.type(screen, R.id.gols_marcados, "12");
        // Item 9 of the position list is Centroavante, item 1 of the side list is Canhoto, and
        // item 0 of the both-feet list is Sim.
        Fx.choose(screen, R.id.selectedPosition, R.id.list, 9);
        Fx.choose(screen, R.id.selectedLado, R.id.listL, 1);
        Fx.choose(screen, R.id.selectedJogaChuta, R.id.listC, 0);

        Ui.click(screen, R.string.complete_save);

        assertEquals("Centroavante", Fx.profile("position"));
        assertEquals("1,82", Fx.profile("height"));
        assertEquals("76", Fx.profile("weight"));
        assertEquals("41", Fx.profile("tenis"));
        assertEquals("Canhoto", Fx.profile("lado_dominante"));
        assertEquals("Sim", Fx.profile("chuta_dois_pes"));
        assertEquals("30", Fx.profile("partidas_jogadas"));
        assertEquals("12", Fx.profile("gols_marcados"));
        assertEquals(CompleteProfileAtletaStep3.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheSidePickersWithoutATapKeepsTheStoredAnswers() throws Exception {
        // Stored answers for side and both feet; opening each picker and confirming without a tap
        // must keep them.
        Fx.user("atleta", "Futebol", "lado_dominante", "Canhoto", "chuta_dois_pes", "Sim");
        CompleteProfileAtletaStep2 screen = Fx.start(CompleteProfileAtletaStep2.class);
        Ui.tap(screen, R.id.selectedLado);
        Ui.click(screen, R.string.complete_confirm);
        Ui.tap(screen, R.id.selectedJogaChuta);
        Ui.click(screen, R.string.complete_confirm);
        Ui.type(screen, R.id.heightEdit, "182");

        Ui.click(screen, R.string.complete_save);

        assertEquals("Canhoto", Fx.profile("lado_dominante"));
        assertEquals("Sim", Fx.profile("chuta_dois_pes"));
    }

    @Test
    public void savesTheJiuJitsuListsWithTheWeightClassAsWeight() throws Exception {
        // A stored position, which must survive the save unchanged.
        Fx.user("atleta", "Jiu-jitsu", "position", "Jiujiteiro");
        CompleteProfileAtletaStep2 screen = Fx.start(CompleteProfileAtletaStep2.class);
        // Reach uses the same centimetre-to-metre form: "175" becomes "1,75".
        Ui.type(screen, R.id.ataqueEdit, "175");
        Fx.choose(screen, R.id.selectedCategoria, R.id.listCat, 5);
        // The weight class picked from listP is stored in the weight field itself.
        Fx.choose(screen, R.id.selectedPeso, R.id.listP, 3);
        Fx.choose(screen, R.id.selectedFaixa, R.id.listF, 6);
        Fx.choose(screen, R.id.selectedKimono, R.id.listK, 11);

        Ui.click(screen, R.string.complete_save);

        assertEquals("Jiujiteiro", Fx.profile("position"));
        assertEquals("1,75", Fx.profile("alcance_ataque"));
        assertEquals("Adulto (18 anos ou mais)", Fx.profile("categoria"));
        assertEquals("Leve (até 76 kg)", Fx.profile("weight"));
        assertEquals("Roxa", Fx.profile("faixa"));
        assertEquals("A2", Fx.profile("kimono"));
    }

    @Test
    public void refusesAnIncompleteHeightOrWeight() throws Exception {
        Fx.user("atleta", "Voleibol");
        CompleteProfileAtletaStep2 screen = Fx.start(CompleteProfileAtletaStep2.class);
        // A two-digit height, "19", is refused with measure_height_error. After a valid height, a
        // one-digit weight, "8", is refused with measure_weight_error.
        Ui.type(screen, R.id.heightEdit, "19");
        Fx.refused(screen, R.string.measure_height_error);

        Ui.type(screen, R.id.heightEdit, "195");
        Ui.type(screen, R.id.weightEdit, "8");
        Fx.refused(screen, R.string.measure_weight_error);

        // Neither refusal stores a height or starts step 3.
        assertEquals("", Fx.profile("height"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backAndCloseAskBeforeDroppingChanges() throws Exception {
        Fx.user("atleta", "Basquete");
        CompleteProfileAtletaStep2 screen = Fx.start(CompleteProfileAtletaStep2.class);
        // An unsaved jump value makes close ask first; the negative answer keeps the screen open.
        Ui.type(screen, R.id.saltoEdit, "310");
        screen.closeAction(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Db.idle();
        assertFalse(screen.isFinishing());

        // With the field cleared again, back at once starts step 1 and finishes this screen.
        Ui.type(screen, R.id.saltoEdit, "");
        screen.onBackPressed();
        assertEquals(CompleteProfileAtletaStep1.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
