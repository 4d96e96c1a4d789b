package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.taltetia.R;
import br.com.taltetia.screens.profile.CompleteProfileClubeStep2;
import br.com.taltetia.screens.profile.CompleteProfileClubeStep3;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class ClubeStep2Test {

    @Test
    public void savesPresentationAndTitlesRefusingAWrongYear() throws Exception {
        Fx.user("clube", "Futebol");
        CompleteProfileClubeStep2 screen = Fx.start(CompleteProfileClubeStep2.class);
        Fx.type(screen, R.id.apresentacao, "Clube formador da Baixada Santista.");
        Fx.type(screen, R.id.champ1, "Copa São Paulo");
        Fx.type(screen, R.id.title1, "Campeão");
        Fx.type(screen, R.id.year1, "2019");
        Fx.type(screen, R.id.champ2, "Paulista Sub-17");
        Fx.type(screen, R.id.title2, "Vice");
        Fx.type(screen, R.id.year2, "21");
        Fx.press(screen, R.string.complete_save);
        assertEquals(screen.getString(R.string.date_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        Fx.type(screen, R.id.year2, "2021");
        Fx.type(screen, R.id.midia1, "https://youtu.be/clube");
        Fx.type(screen, R.id.profile_atleta, "Meias de 15 a 17 anos");
        Fx.press(screen, R.string.complete_save);

        assertEquals("Clube formador da Baixada Santista.", clube("letter"));
        assertEquals("Copa São Paulo", clube("champ1"));
        assertEquals("Campeão", clube("title1"));
        assertEquals("2019", clube("year1"));
        assertEquals("Paulista Sub-17", clube("champ2"));
        assertEquals("2021", clube("year2"));
        assertEquals("https://youtu.be/clube", clube("midia1"));
        assertEquals("Meias de 15 a 17 anos", clube("profile_required"));
        assertEquals("2021", Global.thisUser.getClube().getYear2());
        assertEquals(CompleteProfileClubeStep3.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesTheHistoryOfAJiuJitsuAcademy() throws Exception {
        Fx.user("clube", "Jiu-jitsu");
        CompleteProfileClubeStep2 screen = Fx.start(CompleteProfileClubeStep2.class);
        assertEquals(screen.getString(R.string.historico_info_2), ((TextView) screen.findViewById(R.id.text_historico)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.box_1).getVisibility());
        Fx.type(screen, R.id.edit_historico, "Fundada em 1998 pelo mestre Carlos.");
        Fx.press(screen, R.string.complete_save);
        assertEquals("Fundada em 1998 pelo mestre Carlos.", clube("historico"));
    }

    private static Object clube(String key) {
        return Fx.get("users/" + Fx.UID + "/clube/" + key).getValue();
    }
}
