/*
 * Checks the second club profile step. A football club's presentation, titles, media link and
 * wanted athlete profile are stored under the user's clube node. For Jiu-jitsu the screen shows a
 * history field instead. A two-digit title year blocks saving until it is written with four
 * digits.
 */
package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.profile.CompleteProfileClubeStep2;
import br.com.taltetia.screens.profile.CompleteProfileClubeStep3;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class ClubeStep2Test {

    @Test
    public void savesPresentationAndTitlesRefusingAWrongYear() throws Exception {
        Fx.user("clube", "Futebol");
        CompleteProfileClubeStep2 screen = Fx.start(CompleteProfileClubeStep2.class);
        Ui.type(screen, R.id.apresentacao, "Clube formador da Baixada Santista.");
        Ui.type(screen, R.id.champ1, "Copa São Paulo");
        Ui.type(screen, R.id.title1, "Campeão");
        Ui.type(screen, R.id.year1, "2019");
        Ui.type(screen, R.id.champ2, "Paulista Sub-17");
        Ui.type(screen, R.id.title2, "Vice");
        // "21" has only two digits, so saving is refused with the date message and no next step
        // starts.
        Ui.type(screen, R.id.year2, "21");
        Fx.refused(screen, R.string.date_error);
        assertNull(shadowOf(screen).getNextStartedActivity());

        Ui.type(screen, R.id.year2, "2021");
        Ui.type(screen, R.id.midia1, "https://youtu.be/clube");
        Ui.type(screen, R.id.profile_atleta, "Meias de 15 a 17 anos");
        Ui.click(screen, R.string.complete_save);

        assertEquals("Clube formador da Baixada Santista.", Fx.read("clube/letter"));
        assertEquals("Copa São Paulo", Fx.read("clube/champ1"));
        assertEquals("Campeão", Fx.read("clube/title1"));
        assertEquals("2019", Fx.read("clube/year1"));
        assertEquals("Paulista Sub-17", Fx.read("clube/champ2"));
        assertEquals("2021", Fx.read("clube/year2"));
        assertEquals("https://youtu.be/clube", Fx.read("clube/midia1"));
        // The profile_atleta field is stored under the key profile_required.
        assertEquals("Meias de 15 a 17 anos", Fx.read("clube/profile_required"));
        // Global.thisUser carries the new year as well, so the in-memory user is refreshed along
        // with the stored one.
        assertEquals("2021", Global.thisUser.getClube().getYear2());
        assertEquals(CompleteProfileClubeStep3.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesTheHistoryOfAJiuJitsuAcademy() throws Exception {
        Fx.user("clube", "Jiu-jitsu");
        CompleteProfileClubeStep2 screen = Fx.start(CompleteProfileClubeStep2.class);
        // For Jiu-jitsu the label text becomes historico_info_2 and box_1 is hidden before any
        // input.
        assertEquals(screen.getString(R.string.historico_info_2), Ui.text(screen, R.id.text_historico));
        assertEquals(View.GONE, screen.findViewById(R.id.box_1).getVisibility());
        Ui.type(screen, R.id.edit_historico, "Fundada em 1998 pelo mestre Carlos.");
        Ui.click(screen, R.string.complete_save);
        assertEquals("Fundada em 1998 pelo mestre Carlos.", Fx.read("clube/historico"));
    }
}
