/*
 * Robolectric tests for the card screen, MainBTNCardActivity. Each test builds users with the
 * Cards helper and sets Global.thisUser as the viewer. It then starts the screen with an intent
 * that carries the card's User, a fixed screenY of 1920 and a caller tag in "from". Buttons are
 * pressed through press, which clicks, waits on Db.idle and then reads the next intent the screen
 * asked to start, so navigation is checked as an intent. Global.thisUser is static state shared
 * across tests, so each test sets it before it opens a screen.
 */
package br.com.taltetia.btncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.MainProfileAtletaActivity;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.profile.EditProfileActivity;
import br.com.taltetia.screens.profile.MainBTNCardActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class MainBTNCardTest {

    /**
     * Builds the launch intent the card screen reads: the shown User under "User", a screen height
     * of 1920 and the caller tag. The tests switch that tag between "main" and "profile" to reach
     * different branches of the complete-profile button.
     */
    private Activity open(User card, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainBTNCardActivity.class)
                .putExtra("User", card).putExtra("screenY", 1920).putExtra("from", from);
        return Ui.start(MainBTNCardActivity.class, intent);
    }

    /**
     * Clicks the view, lets pending database work finish, then takes the next started intent from
     * the activity's shadow. getNextStartedActivity consumes each intent once and returns null
     * when nothing was started.
     */
    private static Intent press(Activity activity, View button) {
        button.performClick();
        Db.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent completeProfile(Activity activity) {
        return press(activity, activity.findViewById(R.id.complete_profile));
    }

    @Test
    public void showsTheCardAndSharesItAsAnImage() throws Exception {
        // The viewer and the shown card are the same user, opened from "main", so this is the
        // viewer's own card.
        User me = Cards.user("a1", "atleta", "Futebol");
        // Two follower entries; the screen must show their count, "2", not the map.
        HashMap<String, Boolean> followers = new HashMap<>();
        followers.put("f1", true);
        followers.put("f2", true);
        Cards.set(me, "followers", followers);
        // With category 3 set on the card, the medal view must be visible.
        Cards.set(me.getBtn_card(), "category", 3);
        // The screen joins height "1,80" and weight "75" as "1,80m / 75kg", and city and state
        // initials as "Recife - PE".
        Cards.set(me.getProfile(), "height", "1,80", "weight", "75", "city", "Recife", "state_initials", "PE");
        Global.thisUser = me;
        Activity activity = open(me, "main");

        assertEquals("Apelido a1", Ui.text(activity, R.id.btncard_name));
        assertEquals("2", Ui.text(activity, R.id.btncard_followers));
        assertEquals("1,80m / 75kg", Ui.text(activity, R.id.btncard_measure));
        assertEquals("Recife - PE", Ui.text(activity, R.id.btncard_location));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btncard_medal).getVisibility());

        // Android stops apps that target API 24+ from handing out file:// URIs.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            activity.findViewById(R.id.shareAction).performClick();
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        // The share action starts a chooser, so the real send intent is nested under EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Masks out the read-grant flag: the receiving app needs it to open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reads the shared image back through the content resolver; a width equal to the card
        // view's width shows the image is a render of that view.
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(image));
        assertEquals(activity.findViewById(R.id.btncard_view).getWidth(), shared.getWidth());
        // After the capture the complete-profile button must be fully opaque, with zero tolerance.
        assertEquals(1f, activity.findViewById(R.id.complete_profile).getAlpha(), 0f);
    }

    @Test
    public void completeProfileEditsOwnCardAndOpensOthersByViewer() {
        User athlete = Cards.user("a1", "atleta", "Futebol");
        Global.thisUser = athlete;
        // First case: the viewer opens their own card from "main", and the button starts
        // EditProfileActivity.
        assertEquals(EditProfileActivity.class.getName(), completeProfile(open(athlete, "main")).getComponent().getClassName());

        User other = Cards.user("a2", "atleta", "Futebol");
        // Second case: the viewer is still athlete a1, but the card belongs to a2 and is opened
        // from "profile". The click shows a dialog.
        Activity activity = open(other, "profile");
        completeProfile(activity);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button opens the web view at the "planos" path.
        Intent plans = press(activity, refused.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(WebviewActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("planos", plans.getStringExtra("PATH"));

        // Third case: the viewer becomes a club with "ativo" set to 1L, and the same a2 card is
        // opened again.
        Global.thisUser = Cards.set(Cards.user("c1", "clube", "Futebol"), "ativo", 1L);
        activity = open(other, "profile");
        completeProfile(activity);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog different from the athlete viewer's proves the active club gets its own notice.
        assertNotEquals(refused, notice);
        // The notice's negative button opens a2's athlete profile, with "btncard" passed as the
        // caller.
        Intent profile = press(activity, notice.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(MainProfileAtletaActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("a2", ((User) profile.getSerializableExtra("User")).getUid());
        assertEquals("btncard", profile.getStringExtra("from"));
        // A second press of the button on the same screen starts the athlete profile without any
        // dialog button being pressed.
        assertEquals(MainProfileAtletaActivity.class.getName(), completeProfile(activity).getComponent().getClassName());
    }
}
