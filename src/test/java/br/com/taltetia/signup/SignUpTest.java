/*
 * Sign-up tests that run from the entry screen's register choice to the done screen and on to
 * login. account sends the first screen, records the new uid and checks the node it creates;
 * chooseType picks athlete or club; finish saves the details and checks the verification. The uid
 * field is set by account and read by user to build database paths, so account must run before any
 * user lookup. open and pick drive the country, state and city pickers that share the list view
 * R.id.list.
 */
package br.com.taltetia.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.common.InitialActivity;
import br.com.taltetia.screens.common.LoginActivity;
import br.com.taltetia.screens.register.RegisterActivity;
import br.com.taltetia.screens.register.RegisterDoneActivity;
import br.com.taltetia.screens.register.RegisterSelectedActivity;
import br.com.taltetia.screens.register.RegisterTypeActivity;
import br.com.taltetia.utils.Global;

/** Sign-up from the entry screen's "register" choice to the login that follows the verification e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Set by account; user builds every database path from it.
     */
    private String uid;

    @Before
    public void setUp() {
        Steps.signedOut();
    }

    @Test
    public void athleteSignsUpWithSportAndGenderAndConfirmsTheEmail() {
        RegisterActivity register = registerScreen();
        Ui.type(register, R.id.nameEdit, "Ana Souza");
        // With the name alone the form is refused with register_null.
        Ui.click(register, R.string.register_action);
        assertEquals(register.getString(R.string.register_null), ShadowToast.getTextOfLatestToast());
        // An address with nothing after the @ is refused with email_not_valid, and no account is
        // created.
        Ui.type(register, R.id.emailEdit, "ana.souza@");
        Ui.type(register, R.id.passwordEdit, "segredo1");
        Ui.click(register, R.string.register_action);
        assertEquals(register.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The athlete type stores category 1 in btn_card; the club test below expects 0.
        RegisterSelectedActivity details = chooseType(account(register, "ana.souza@exemplo.com.br"), R.id.atletaText, "atleta", 1);
        // The name typed on the first screen is carried into the details form.
        assertEquals("Ana Souza", ((EditText) details.findViewById(R.id.firstEdit)).getText().toString());
        Ui.tap(details, R.id.femininoText);
        Ui.tap(details, R.id.jiujitsuText);
        // Gender and sport are chosen but the nickname is empty, so the form is refused and no
        // name is written.
        Ui.click(details, R.string.register_finish);
        assertEquals(details.getString(R.string.register_null), ShadowToast.getTextOfLatestToast());
        assertNull(Db.get(user("name")).getValue());

        Ui.type(details, R.id.secondEdit, "Aninha");
        RegisterDoneActivity done = finish(details);
        assertEquals("Aninha", Db.get(user("nickname")).getValue());
        assertEquals("Jiu-jitsu", Db.get(user("sport")).getValue());
        assertEquals("F", Db.get(user("genre")).getValue());
        // For Jiu-jitsu the position is stored as the jiujiteiro string.
        assertEquals(details.getString(R.string.jiujiteiro), Db.get(user("profile/position")).getValue());
        assertEquals("Ana Souza", Global.thisUser.getName());

        Ui.click(done, R.string.register_done_login);
        Steps.next(done, LoginActivity.class);
    }

    @Test
    public void clubPicksCountryStateAndCityFromListsShownOnce() {
        RegisterActivity register = registerScreen();
        Ui.type(register, R.id.nameEdit, "Praia Vôlei Clube");
        Ui.type(register, R.id.passwordEdit, "segredo2");
        RegisterSelectedActivity details = chooseType(account(register, "contato@praiavolei.com.br"), R.id.clubeText, "clube", 0);
        Ui.type(details, R.id.secondEdit, "Carlos Lima");
        Ui.tap(details, R.id.voleiText);

        // The country picker lists 249 rows; row 186 is Portugal, which hides the state section.
        assertEquals(249, open(details, R.id.selectedCountry));
        pick(details, 186);
        assertEquals("Portugal", Ui.text(details, R.id.selectedCountry));
        assertEquals(View.GONE, details.findViewById(R.id.layoutState).getVisibility());
        assertEquals(249, open(details, R.id.selectedCountry));
        // Row 0 is the country saved below as Brasil with initials BR, and it shows the state
        // section again.
        pick(details, 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutState).getVisibility());
        // Finishing without a state and a city is refused with register_state_city_null.
        Ui.click(details, R.string.register_finish);
        assertEquals(details.getString(R.string.register_state_city_null), ShadowToast.getTextOfLatestToast());

        // 27 states; row 24 is the one saved as São Paulo, whose picker lists 18 cities with
        // Santos at row 12.
        assertEquals(27, open(details, R.id.selectedState));
        pick(details, 24);
        assertEquals(18, open(details, R.id.selectedCity));
        pick(details, 12);
        // Picking the same state again keeps Santos as the city.
        assertEquals(27, open(details, R.id.selectedState));
        pick(details, 24);
        assertEquals("Santos", Ui.text(details, R.id.selectedCity));

        finish(details);
        // For a club the nickname is its name and the owner is the text typed in secondEdit.
        assertEquals("Praia Vôlei Clube", Db.get(user("nickname")).getValue());
        assertEquals("Carlos Lima", Db.get(user("owner")).getValue());
        assertEquals("Voleibol", Db.get(user("sport")).getValue());
        assertEquals("Brasil", Db.get(user("profile/country")).getValue());
        assertEquals("BR", Db.get(user("profile/country_initials")).getValue());
        assertEquals("São Paulo", Db.get(user("profile/state")).getValue());
        assertEquals("SP", Db.get(user("profile/state_initials")).getValue());
        assertEquals("Santos", Db.get(user("profile/city")).getValue());
        assertTrue(Db.get(user("clube")).exists());
        // A club gets a clube node and no genre.
        assertFalse(Db.get(user("genre")).exists());
    }

    private static RegisterActivity registerScreen() {
        InitialActivity entry = Ui.start(InitialActivity.class, new Intent());
        Ui.click(entry, R.string.entry_register);
        return Steps.next(entry, RegisterActivity.class);
    }

    /** Sends the first screen with this e-mail; the account and its node are made and the type choice opens. */
    private RegisterTypeActivity account(RegisterActivity register, String email) {
        Ui.type(register, R.id.emailEdit, email);
        Ui.click(register, R.string.register_action);
        // The uid is kept for user before any node is checked.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, Db.get(user("uid")).getValue());
        assertEquals(email, Db.get(user("email")).getValue());
        assertEquals("email", Db.get(user("provider")).getValue());
        // register_date is only required to be present, whatever its value.
        assertNotNull(Db.get(user("register_date")).getValue());
        assertEquals(uid, Global.thisUser.getUid());
        return Steps.next(register, RegisterTypeActivity.class);
    }

    private RegisterSelectedActivity chooseType(RegisterTypeActivity screen, int label, String type, int category) {
        Ui.tap(screen, label);
        Ui.click(screen, R.string.register_continue);
        assertEquals(type, Db.get(user("type_user")).getValue());
        assertEquals(category, ((Number) Db.get(user("btn_card/category")).getValue()).intValue());
        return Steps.next(screen, RegisterSelectedActivity.class);
    }

    /** Saves the details; the verification e-mail goes out and the done screen opens. */
    private RegisterDoneActivity finish(RegisterSelectedActivity details) {
        Ui.click(details, R.string.register_finish);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        // peekNextStartedActivity leaves the intent in place, so Steps.next below can still take
        // it; MODALIDADE must be false, and the default of true makes a missing extra fail.
        assertFalse(shadowOf(details).peekNextStartedActivity().getBooleanExtra("MODALIDADE", true));
        return Steps.next(details, RegisterDoneActivity.class);
    }

    private String user(String key) {
        return "users/" + uid + "/" + key;
    }

    /** Opens the picker of the label and tells how many rows it lists. */
    private static int open(Activity activity, int label) {
        Ui.tap(activity, label);
        // All pickers use the same R.id.list, so the count is that of the picker just opened.
        return ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    /** Taps a row of the open picker and confirms it. */
    private static void pick(Activity activity, int position) {
        Ui.row((RecyclerView) activity.findViewById(R.id.list), position).performClick();
        // idle runs between the row tap and the OK tap, so the choice is in place before it is
        // confirmed.
        Db.idle();
        Ui.click(activity, R.string.register_select_ok);
    }
}
