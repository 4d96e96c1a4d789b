/*
 * Login tests that run from the entry screen. Each test creates an e-mail account through
 * FirebaseAuth, signs it out, and writes its user node with Db, so the login starts signed out
 * with data as sign-up leaves it. loginScreen then taps the member choice, fills in e-mail and
 * password and taps login. The test asserts where the app goes next: main screen, refusal dialog
 * or the sign-up details step.
 */
package br.com.taltetia.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.common.InitialActivity;
import br.com.taltetia.screens.common.LoginActivity;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.screens.register.RegisterSelectedActivity;
import br.com.taltetia.utils.Global;

/** Login from the entry screen's "member" choice. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Steps.signedOut();
    }

    @Test
    public void memberLogsIntoTheMainScreenAfterAWrongPassword() {
        String uid = account("joao.lima@exemplo.com.br", "atleta");
        // A wrong password shows a toast, starts no activity and leaves Global.thisUser null.
        LoginActivity login = loginScreen("joao.lima@exemplo.com.br", "errada");
        assertEquals("Senha incorreta.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Global.thisUser);

        // The same login screen accepts the corrected password without reopening.
        Ui.type(login, R.id.passwordEdit, "segredo1");
        Ui.click(login, R.string.login_action);
        TalteTiaActivity main = Steps.next(login, TalteTiaActivity.class);
        assertEquals(uid, Global.thisUser.getUid());
        // The main screen shows the nickname, not the name.
        assertEquals("Joãozinho", Ui.text(main, R.id.user_name));
    }

    @Test
    public void patrocinadorIsToldItCannotEnterAndIsSignedOut() {
        account("marca@patrocinio.com.br", "patrocinador");
        LoginActivity login = loginScreen("marca@patrocinio.com.br", "segredo1");
        // A patrocinador account gets the type-user dialog, goes nowhere and ends signed out.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.alerta_message_type_user),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aSignUpStoppedAfterTheTypeChoiceGoesBackToItsDetailsStep() {
        String uid = account("bia.costa@exemplo.com.br", "atleta");
        // Removing sport leaves the node as it is just after the type choice, so login sends the
        // user to the details step with TYPE and NAME as extras.
        Db.put("users/" + uid + "/sport", null);
        LoginActivity login = loginScreen("bia.costa@exemplo.com.br", "segredo1");
        RegisterSelectedActivity details = Steps.next(login, RegisterSelectedActivity.class);
        assertEquals("atleta", details.getIntent().getStringExtra("TYPE"));
        assertEquals("João Lima", details.getIntent().getStringExtra("NAME"));
    }

    /** An e-mail account with password "segredo1" and its node as sign-up leaves it. */
    private static String account(String email, String type) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "segredo1");
        // getCurrentUser is read only after Db.idle.
        Db.idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Signing out here lets the login screen start with no current user.
        FirebaseAuth.getInstance().signOut();
        Db.user(uid, "email", email, "provider", "email", "type_user", type, "name", "João Lima",
                "nickname", "Joãozinho", "sport", "Futebol");
        return uid;
    }

    private static LoginActivity loginScreen(String email, String password) {
        InitialActivity entry = Ui.start(InitialActivity.class, new Intent());
        Ui.click(entry, R.string.entry_member);
        LoginActivity login = Steps.next(entry, LoginActivity.class);
        Ui.type(login, R.id.emailEdit, email);
        Ui.type(login, R.id.passwordEdit, password);
        Ui.click(login, R.string.login_action);
        // The result of the tap is left for the caller to check.
        return login;
    }
}
