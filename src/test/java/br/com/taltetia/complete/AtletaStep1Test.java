/*
 * Robolectric tests for the first step of the athlete profile form, CompleteProfileAtletaStep1.
 * setUp stores a football athlete with name, nickname and email through Fx.user and starts the
 * screen. Tests type into fields, pick from list dialogs with Fx.choose and press save. They read
 * the stored values back with Fx.read for user fields and Fx.profile for profile fields. A valid
 * save starts step 2; invalid input is refused with a message and stores nothing.
 */
package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep1;
import br.com.taltetia.screens.profile.CompleteProfileAtletaStep2;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class AtletaStep1Test {

    /**
     * The screen under test; setUp starts it, and the failed-save test replaces it with a fresh
     * instance.
     */
    private CompleteProfileAtletaStep1 screen;

    @Before
    public void setUp() throws Exception {
        Fx.user("atleta", "Futebol", "name", "Joao", "nickname", "Jo", "email", "joao@exemplo.com.br");
        screen = Fx.start(CompleteProfileAtletaStep1.class);
    }

    @Test
    public void savesPersonalDataLocationAndHowTheUserKnewTheApp() {
        Ui.type(screen, R.id.name, "João Silva");
        Ui.type(screen, R.id.nickname, "Joãozinho");
        // The date is typed as digits only, "15032000", and stored formatted as "15/03/2000".
        // Country code "55" is stored as "+55".
        Ui.type(screen, R.id.dateEdit, "15032000");
        Ui.type(screen, R.id.telCountryEdit, "55");
        Ui.tap(screen, R.id.femininoText);
        // Opening the country list and confirming straight away leaves Brasil, stored with the
        // initials BR.
        Ui.tap(screen, R.id.selectedCountry);
        Ui.click(screen, R.string.complete_confirm);
        // Item 4 of the state list and item 5 of the city list give Bahia, BA and Salvador; the
        // state is picked before the city.
        Fx.choose(screen, R.id.selectedState, R.id.listW, 4);
        Fx.choose(screen, R.id.selectedCity, R.id.listW, 5);
        // Closing the list without a tap leaves the answer empty.
        Ui.tap(screen, R.id.selectedKnow);
        Ui.click(screen, R.string.complete_confirm);
        assertEquals("", Ui.text(screen, R.id.selectedKnow));
        // Item 3 of the know-app list is stored as "YouTube".
        Fx.choose(screen, R.id.selectedKnow, R.id.list, 3);

        Ui.click(screen, R.string.complete_save);

        assertEquals("João Silva", Fx.read("name"));
        assertEquals("Joãozinho", Fx.read("nickname"));
        assertEquals("F", Fx.read("genre"));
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
        // The guardian block shows for a birth date 10 years back and hides again for 20 years
        // back. The dates are taken from today, so these ages hold on any day.
        Ui.type(screen, R.id.dateEdit, yearsAgo(10));
        assertEquals(View.VISIBLE, guardian.getVisibility());
        Ui.type(screen, R.id.dateEdit, yearsAgo(20));
        assertEquals(View.GONE, guardian.getVisibility());
    }

    @Test
    public void refusesAnInvalidEmailOrAnIncompleteDate() {
        // An address with nothing after the at sign is refused with email_not_valid. A date with
        // only day and month, "1503", is refused with date_error.
        Ui.type(screen, R.id.email, "joao@");
        Fx.refused(screen, R.string.email_not_valid);

        Ui.type(screen, R.id.email, "joao@exemplo.com.br");
        Ui.type(screen, R.id.dateEdit, "1503");
        Fx.refused(screen, R.string.date_error);

        // Neither refusal stores a birth date or starts step 2.
        assertEquals("", Fx.profile("birth"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFailedSaveKeepsTheStoredDataSoTheEditCanBeSavedLater() {
        // The database refuses a key with a dot, so this write fails.
        Global.thisUser.setUid("uid.complete", null);
        Ui.type(screen, R.id.name, "João Silva");
        // With a dotted uid the save fails and shows the failure toast.
        Ui.click(screen, R.string.complete_save);
        assertEquals(screen.getString(R.string.alerta_falha_firebase), ShadowToast.getTextOfLatestToast());

        // After the uid is restored and the screen restarted, the stored name "Joao" shows: the
        // failed save wrote nothing, and the same edit now saves.
        Global.thisUser.setUid(Fx.UID, null);
        screen = Fx.start(CompleteProfileAtletaStep1.class);
        assertEquals("Joao", Ui.text(screen, R.id.name));
        Ui.type(screen, R.id.name, "João Silva");
        Ui.click(screen, R.string.complete_save);
        assertEquals("João Silva", Fx.read("name"));
    }

    @Test
    public void savesAnAnswerTypedOnlyAsFreeText() {
        // Text typed in the free field is saved as know_app even though no list item was picked.
        Ui.type(screen, R.id.outroEdit, "Um amigo");
        Ui.click(screen, R.string.complete_save);
        assertEquals("Um amigo", Fx.profile("know_app"));
    }

    /**
     * Formats today minus the given number of years as ddMMyyyy digits, the form the date field
     * takes when typed.
     */
    private static String yearsAgo(int years) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        return new SimpleDateFormat("ddMMyyyy").format(date.getTime());
    }
}
