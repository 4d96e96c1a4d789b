/*
 * Tests the settings screen, opened the way a user reaches it: sign an athlete in, start the main
 * screen, click its settings button, and build SettingsActivity from the intent that screen
 * started. Each test then works the follower switch, the links or logout, and reads back the
 * database, the UserInfo preferences and the screens started. The Global site fields are restored
 * after each test, since the config written at sign-in supplies the new paths the about link
 * expects.
 */
package br.com.taltetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.taltetia.Db;
import br.com.taltetia.Ui;
import br.com.taltetia.R;
import br.com.taltetia.screens.common.InitialActivity;
import br.com.taltetia.screens.common.TermsOfServiceActivity;
import br.com.taltetia.screens.common.TutorialActivity;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.screens.profile.ContactsActivity;
import br.com.taltetia.screens.profile.SettingsActivity;

/** Settings, opened with the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Uid of the signed-in account, for reading its users/<uid>/token.
     */
    private String uid;
    private SettingsActivity settings;

    @Before
    public void openFromTheMainScreen() {
        uid = Main.signIn("atleta");
        TalteTiaActivity main = Main.start();
        Ui.click(main, R.string.main_settings);
        // Also checks that the settings button really targets SettingsActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so whatever extras the main screen passed reach settings.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @After
    public void restore() {
        Main.restoreSites();
    }

    @Test
    public void followerSwitchWritesTheTokenOrMinusOne() {
        SwitchButton followers = settings.findViewById(R.id.switch_followers);
        // The switch starts on for this account.
        assertTrue(followers.isChecked());
        // A touch at the switch's centre toggles it. Off writes "-1" as the token and "false" to
        // Followers; back on writes this device's instance token and "true".
        Main.touch(followers, followers.getWidth() / 2f);
        assertEquals("-1", Db.get("users/" + uid + "/token").getValue());
        assertEquals("false", prefs());
        Main.touch(followers, followers.getWidth() / 2f);
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), Db.get("users/" + uid + "/token").getValue());
        assertEquals("true", prefs());
    }

    @Test
    public void linksOpenTutorialTermsContactsAndAbout() {
        Ui.click(settings, R.string.search_settings_tutorial);
        Intent tutorial = next(TutorialActivity.class);
        // Profile 1 marks the tutorial as opened from settings, where it shows back and hides
        // skip.
        assertEquals(1, tutorial.getIntExtra("Profile", 0));
        TutorialActivity shown = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btn_back).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.btn_skip).getVisibility());

        Ui.click(settings, R.string.register_terms_and_conditions);
        // Terms open with the "horizontal" screen animation.
        assertEquals("horizontal", next(TermsOfServiceActivity.class).getStringExtra("screenAnim"));
        Ui.click(settings, R.string.search_settings_contacts);
        next(ContactsActivity.class);

        // The about row is clicked by its view id rather than by text; it opens the config's
        // site_sobre path.
        settings.findViewById(R.id.aboutText).performClick();
        Intent about = next(WebviewActivity.class);
        assertEquals("sobre-novo", about.getStringExtra("PATH"));
        WebView web = Robolectric.buildActivity(WebviewActivity.class, about).setup().get().findViewById(R.id.webview);
        assertEquals("https://novo.exemplo/sobre-novo", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logoutClosesTheSessionAndReturnsToTheEntryScreen() {
        Ui.click(settings, R.string.search_settings_logout);
        // Answering no keeps the session open and starts nothing.
        Main.answer(false);
        Main.assertSession(uid, true);
        assertNull(shadowOf(settings).getNextStartedActivity());

        Ui.click(settings, R.string.search_settings_logout);
        Main.answer(true);
        Main.assertSession(uid, false);
        // Unlike the main screen's logout, a yes here returns to the entry screen, with CLEAR_TOP,
        // and settings finishes.
        Intent entry = next(InitialActivity.class);
        assertTrue((entry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
    }

    /**
     * Takes the next started intent off the shadow's queue and asserts its target, so successive
     * calls check successive starts.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The Followers value in UserInfo, or null if it was never written.
     */
    private String prefs() {
        return settings.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("Followers", null);
    }
}
