/*
 * Drives the third athlete profile step under Robolectric. Fx.user seeds the signed-in user with a
 * sport, Fx.start opens the screen, and Ui.type and Ui.tap fill its fields. Each saved value is
 * then read back through Fx.profile. The fight-sport test covers the record and injury fields, and
 * the football test covers the averages and the jump reach check.
 */
package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep3;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep4;

@RunWith(RobolectricTestRunner.class)
public class AtletaStep3Test {

    @Test
    public void savesTheStatisticsFightRecordAndInjury() throws Exception {
        // The extra pair seeds the profile's lesao as "não", so tapping the yes button must
        // overwrite it with "sim" on save.
        Fx.user("atleta", "Jiu-jitsu", "lesao", "não");
        CompleteProfileAtletaStep3 screen = Fx.start(CompleteProfileAtletaStep3.class);
        Ui.type(screen, R.id.total_lutas, "20");
        Ui.type(screen, R.id.vitorias, "15");
        Ui.type(screen, R.id.v_finalizacaoEdit, "9");
        Ui.type(screen, R.id.derrotas, "5");
        Ui.type(screen, R.id.d_decisaoEdit, "4");
        Ui.type(screen, R.id.d_semresultadoEdit, "1");
        Ui.tap(screen, R.id.radioYes);
        Ui.type(screen, R.id.detalhe_lesao, "Joelho, 2019");
        Ui.type(screen, R.id.detalhe_habilidades, "Guarda");

        Ui.click(screen, R.string.complete_save);

        assertEquals("20", Fx.profile("total_lutas"));
        assertEquals("15", Fx.profile("vitorias"));
        assertEquals("9", Fx.profile("v_finalizacao"));
        assertEquals("5", Fx.profile("derrotas"));
        assertEquals("4", Fx.profile("d_decisao"));
        // The value typed into d_semresultadoEdit is stored under d_resultado, a key that does not
        // match the view id.
        assertEquals("1", Fx.profile("d_resultado"));
        assertEquals("sim", Fx.profile("lesao"));
        assertEquals("Joelho, 2019", Fx.profile("detalhe_lesao"));
        assertEquals("Guarda", Fx.profile("detalhe_habilidades"));
        assertEquals(CompleteProfileAtletaStep4.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesTheFootballerAveragesAndRefusesAnIncompleteJumpReach() throws Exception {
        Fx.user("atleta", "Futebol");
        CompleteProfileAtletaStep3 screen = Fx.start(CompleteProfileAtletaStep3.class);
        Ui.type(screen, R.id.tempo_medio, "80");
        Ui.type(screen, R.id.distancia_media, "10,5");
        Ui.type(screen, R.id.velocidade_media, "31");
        Ui.type(screen, R.id.alcance_salto, "27");
        // Fx.refused clicks save and compares the latest toast. With "27" the save stops here, and
        // the null check below shows that no next step was started.
        Fx.refused(screen, R.string.salto_error);
        assertNull(shadowOf(screen).getNextStartedActivity());

        Ui.type(screen, R.id.alcance_salto, "275");
        Ui.click(screen, R.string.complete_save);

        assertEquals("80", Fx.profile("tempo_medio"));
        assertEquals("10,5", Fx.profile("distancia_media"));
        assertEquals("31", Fx.profile("velocidade_media"));
        // The typed "275" is stored with a comma before its last two digits, as "2,75".
        assertEquals("2,75", Fx.profile("alcance_salto"));
    }
}
