package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import br.com.taltetia.R;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep1;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep2;

@RunWith(RobolectricTestRunner.class)
public class AtletaStep1Test {

    private CompleteProfileAtletaStep1 screen;

    @Before
    public void setUp() throws Exception {
        Fx.user("atleta", "Futebol", "name", "Joao", "nickname", "Jo", "email", "joao@exemplo.com.br");
        screen = Fx.start(CompleteProfileAtletaStep1.class);
    }

    @Test
    public void savesPersonalDataLocationAndHowTheUserKnewTheApp() {
        Fx.type(screen, R.id.name, "João Silva");
        Fx.type(screen, R.id.nickname, "Joãozinho");
        Fx.type(screen, R.id.dateEdit, "15032000");
        Fx.type(screen, R.id.telCountryEdit, "55");
        Fx.tap(screen, R.id.femininoText);
        Fx.tap(screen, R.id.selectedCountry);
        Fx.press(screen, R.string.complete_confirm);
        Fx.choose(screen, R.id.selectedState, R.id.listW, 4);
        Fx.choose(screen, R.id.selectedCity, R.id.listW, 5);
        // Closing the list without a tap leaves the answer empty.
        Fx.tap(screen, R.id.selectedKnow);
        Fx.press(screen, R.string.complete_confirm);
        assertEquals("", text(R.id.selectedKnow));
        Fx.choose(screen, R.id.selectedKnow, R.id.list, 3);

        Fx.press(screen, R.string.complete_save);

        assertEquals("João Silva", Fx.get("users/" + Fx.UID + "/name").getValue());
        assertEquals("Joãozinho", Fx.get("users/" + Fx.UID + "/nickname").getValue());
        assertEquals("F", Fx.get("users/" + Fx.UID + "/genre").getValue());
        assertEquals("15/03/2000", Fx.profile("birth"));
        assertEquals("+55", Fx.profile("tel_country"));
        assertEquals("Brasil", Fx.profile("country"));
        assertEquals("BR", Fx.profile("country_initials"));
        assertEquals("Bahia", Fx.profile("state"));
        assertEquals("BA", Fx.profile("state_initials"));
        assertEquals("Salvador", Fx.profile("city"));
        assertEquals("YouTube", Fx.profile("know_app"));
        assertEquals(CompleteProfileAtletaStep2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheGuardianFieldsOnlyUnder16() {
        View guardian = screen.findViewById(R.id.representante_legal);
        assertEquals(View.GONE, guardian.getVisibility());
        Fx.type(screen, R.id.dateEdit, yearsAgo(10));
        assertEquals(View.VISIBLE, guardian.getVisibility());
        Fx.type(screen, R.id.dateEdit, yearsAgo(20));
        assertEquals(View.GONE, guardian.getVisibility());
    }

    @Test
    public void refusesAnInvalidEmailOrAnIncompleteDate() {
        Fx.type(screen, R.id.email, "joao@");
        Fx.press(screen, R.string.complete_save);
        assertEquals(screen.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());

        Fx.type(screen, R.id.email, "joao@exemplo.com.br");
        Fx.type(screen, R.id.dateEdit, "1503");
        Fx.press(screen, R.string.complete_save);
        assertEquals(screen.getString(R.string.date_error), ShadowToast.getTextOfLatestToast());

        assertEquals("", Fx.profile("birth"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String yearsAgo(int years) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        return new SimpleDateFormat("ddMMyyyy").format(date.getTime());
    }
}
