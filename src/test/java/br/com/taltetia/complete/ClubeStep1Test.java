/*
 * Tests the first club profile step. setUp seeds one club user and opens the screen fresh for each
 * test. The first test fills identity, address, phone and location, then checks that saving stores
 * formatted values and replaces Global.thisUser with a newly read object. The second test walks
 * each validation and fixes every bad value before the next one, so only one error is active at a
 * time.
 */
package br.com.taltetia.complete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.profile.CompleteProfileClubeStep1;
import br.com.taltetia.screens.profile.CompleteProfileClubeStep2;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class ClubeStep1Test {

    private CompleteProfileClubeStep1 screen;

    @Before
    public void setUp() throws Exception {
        Fx.user("clube", "Futebol", "name", "Esporte Clube", "owner", "Maria Souza", "email", "contato@clube.com.br");
        screen = Fx.start(CompleteProfileClubeStep1.class);
    }

    @Test
    public void savesTheClubDataAndReadsTheUserBack() {
        // Keeping the old reference lets assertNotSame prove that saving reloads the user rather
        // than editing it in place.
        User before = Global.thisUser;
        Ui.type(screen, R.id.name, "Santos Praia FC");
        Ui.type(screen, R.id.cnpj, "12345678000199");
        Ui.type(screen, R.id.cep, "11060001");
        Ui.type(screen, R.id.date_fund, "14041912");
        Ui.type(screen, R.id.address, "Rua da Praia");
        Ui.type(screen, R.id.telCountryEdit, "55");
        Ui.type(screen, R.id.telDDDEdit, "13");
        Ui.type(screen, R.id.telEdit, "32571000");
        // Confirming without tapping a row accepts the picker's current country, which the
        // assertions show is Brasil.
        Ui.tap(screen, R.id.selectedCountry);
        Ui.click(screen, R.string.complete_confirm);
        // Rows 24 and 12 of the state and city lists give São Paulo (SP) and Santos, as asserted
        // below.
        Fx.choose(screen, R.id.selectedState, R.id.listW, 24);
        Fx.choose(screen, R.id.selectedCity, R.id.listW, 12);

        Ui.click(screen, R.string.complete_save);

        assertNotSame(before, Global.thisUser);
        assertEquals(Fx.UID, Global.thisUser.getUid());
        assertEquals("Santos Praia FC", Global.thisUser.getNickname());
        // Typed digits are stored with masks: the 14 CNPJ digits become 12.345.678/0001-99, the
        // CEP 11060-001, the date 14/04/1912, and the country code gains a leading plus.
        assertEquals("12.345.678/0001-99", Global.thisUser.getClube().getCnpj());
        assertEquals("11060-001", Fx.read("clube/cep"));
        assertEquals("Rua da Praia", Fx.read("clube/address"));
        assertEquals("14/04/1912", Fx.profile("birth"));
        assertEquals("+55", Fx.profile("tel_country"));
        assertEquals("Brasil", Fx.profile("country"));
        assertEquals("SP", Fx.profile("state_initials"));
        assertEquals("São Paulo", Fx.profile("state"));
        assertEquals("Santos", Fx.profile("city"));
        assertEquals(CompleteProfileClubeStep2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAnIncompleteCnpjCepOrDateAndAnInvalidEmail() {
        refuses(R.id.cnpj, "1234567", "12345678000199", R.string.cnpj_error);
        refuses(R.id.cep, "1106", "11060001", R.string.cep_error);
        refuses(R.id.date_fund, "1404", "14041912", R.string.date_error);
        // The seeded email is valid, so replacing it with one that has no domain is what triggers
        // the email message.
        refuses(R.id.email, "contato@", "contato@clube.com.br", R.string.email_not_valid);
        // Every refusal stops the save, so cnpj keeps the blank value registration left.
        assertEquals("", Fx.read("clube/cnpj"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Saving with the bad value shows the message; the good value is then left in the field. */
    private void refuses(int field, String bad, String good, int message) {
        Ui.type(screen, field, bad);
        Fx.refused(screen, message);
        Ui.type(screen, field, good);
    }
}
