package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.taltetia.R;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep3;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep4;

@RunWith(RobolectricTestRunner.class)
public class AtletaStep3Test {

    @Test
    public void savesTheStatisticsFightRecordAndInjury() throws Exception {
        Fx.user("atleta", "Jiu-jitsu", "lesao", "não");
        CompleteProfileAtletaStep3 screen = Fx.start(CompleteProfileAtletaStep3.class);
        Fx.type(screen, R.id.total_lutas, "20");
        Fx.type(screen, R.id.vitorias, "15");
        Fx.type(screen, R.id.v_finalizacaoEdit, "9");
        Fx.type(screen, R.id.derrotas, "5");
        Fx.type(screen, R.id.d_decisaoEdit, "4");
        Fx.type(screen, R.id.d_semresultadoEdit, "1");
        Fx.tap(screen, R.id.radioYes);
        Fx.type(screen, R.id.detalhe_lesao, "Joelho, 2019");
        Fx.type(screen, R.id.detalhe_habilidades, "Guarda");

        Fx.press(screen, R.string.complete_save);

        assertEquals("20", Fx.profile("total_lutas"));
        assertEquals("15", Fx.profile("vitorias"));
        assertEquals("9", Fx.profile("v_finalizacao"));
        assertEquals("5", Fx.profile("derrotas"));
        assertEquals("4", Fx.profile("d_decisao"));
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
        Fx.type(screen, R.id.tempo_medio, "80");
        Fx.type(screen, R.id.distancia_media, "10,5");
        Fx.type(screen, R.id.velocidade_media, "31");
        Fx.type(screen, R.id.alcance_salto, "27");
        Fx.press(screen, R.string.complete_save);
        assertEquals(screen.getString(R.string.salto_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        Fx.type(screen, R.id.alcance_salto, "275");
        Fx.press(screen, R.string.complete_save);

        assertEquals("80", Fx.profile("tempo_medio"));
        assertEquals("10,5", Fx.profile("distancia_media"));
        assertEquals("31", Fx.profile("velocidade_media"));
        assertEquals("2,75", Fx.profile("alcance_salto"));
    }
}
