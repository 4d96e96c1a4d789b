/*
 * Robolectric tests for the club profile screen, MainProfileClubeActivity. Clubs are built with
 * the Cards helper, their profile and club fields are filled, and the screen is started through
 * Ui.start. Link views are checked by clicking them and reading the data URI of the next started
 * intent, through openedLink. One test covers the two tabs, the joined address, how links are
 * formed and which championship rows show. The other opens two club screens and checks that the
 * first still opens its own links.
 */
package br.com.taltetia.btncard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.MainProfileClubeActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class MainProfileClubeTest {

    /**
     * Returns the data string of the intent started by clicking the view. If the click started
     * nothing, getNextStartedActivity returns null and this throws a NullPointerException.
     */
    static String openedLink(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsAboutAndSportTabsAndOpensLinks() {
        User club = Cards.user("c1", "clube", "Futebol");
        Cards.set(club.getProfile(), "birth", "01/02/1990", "city", "Recife", "state_initials", "PE", "instagram", "@clube");
        // Only the second championship slot is filled, with champ2 and year2, plus one media link.
        Cards.set(club.getClube(), "address", "Rua A", "address_number", "10", "site", "www.clube.com.br",
                "champ2", "Estadual", "year2", "2019", "midia1", "https://youtube.com/clube");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProfileClubeActivity.class)
                .putExtra("User", club).putExtra("from", "profile");
        Activity activity = Ui.start(MainProfileClubeActivity.class, intent);

        TabLayout tabs = activity.findViewById(R.id.tabs_main_profile);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sobre", tabs.getTabAt(0).getText());
        assertEquals("Esporte", tabs.getTabAt(1).getText());

        assertEquals("Apelido c1", Ui.text(activity, R.id.btncard_name));
        // Address, number, city and state initials are joined as "Rua A, 10 - Recife-PE", with no
        // spaces around the hyphen between city and state.
        assertEquals("Rua A, 10 - Recife-PE", Ui.text(activity, R.id.btncard_address));
        // The handle "@clube" loses its at sign and is appended to the Instagram web address.
        assertEquals("https://www.instagram.com/clube", openedLink(activity, R.id.btncard_instagram));
        assertEquals("http://www.clube.com.br", openedLink(activity, R.id.btncard_site));

        // Only slot 2 is filled, so info_2 is the only one shown; info_1, info_3 and line1 are
        // hidden. btncard_no_hisotry is hidden as well, since one entry exists.
        assertEquals(View.GONE, activity.findViewById(R.id.info_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info_3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btncard_no_hisotry).getVisibility());
        assertEquals("Campeonato: Estadual", Ui.text(activity, R.id.btncard_champ2));
        assertEquals("Ano: 2019", Ui.text(activity, R.id.btncard_year2));
        // A media link that already has a scheme is opened unchanged.
        assertEquals("https://youtube.com/clube", openedLink(activity, R.id.btncard_midia_1_text));
    }

    /**
     * Opens the club screen as if called from the card screen, with "from" set to "btncard".
     */
    private static Activity open(User club) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProfileClubeActivity.class)
                .putExtra("User", club).putExtra("from", "btncard");
        return Ui.start(MainProfileClubeActivity.class, intent);
    }

    /**
     * Builds a club whose picture, site and media link all come from its uid, so c1 and c2 can be
     * told apart by the links they open.
     */
    private static User club(String uid) {
        User club = Cards.user(uid, "clube", "Futebol");
        Cards.set(club.getBtn_card(), "picture", uid + ".jpg");
        Cards.set(club.getClube(), "site", "www." + uid + ".com.br", "midia1", "https://youtube.com/" + uid);
        return club;
    }

    @Test
    public void twoOpenClubProfilesEachOpenTheirOwnLinks() throws IOException {
        // Plants a cached thumbnail of size 100 for c1 only; picture c1.jpg is looked up as
        // c1_thumb.jpg.
        Cards.write(new File(Global.getFilepathApp(RuntimeEnvironment.getApplication()), "c1_thumb.jpg"), 100);
        Activity activity = open(club("c1"));
        // A cached thumbnail this small is not shown: the placeholder is.
        assertEquals(View.GONE, activity.findViewById(R.id.aviPicture).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.temp_picture).getVisibility());

        open(club("c2"));
        assertEquals("http://www.c1.com.br", openedLink(activity, R.id.btncard_site));
        assertEquals("https://youtube.com/c1", openedLink(activity, R.id.btncard_midia_1_text));
    }
}
