/*
 * Tests of the main screen's search tab, run under Robolectric. Each test seeds users with Db,
 * then open sets Global.thisUser, starts the main screen and keeps the search fragment's root view
 * in tab. It then sets filters by taps and typing, taps the search button and compares the sorted
 * names of the result rows. The static lastUpdate counter is decremented for every seeded user, so
 * each one gets a distinct last_update lower than the one before, and setUp resets it together
 * with the database. Every view lookup goes through tab, so open must run before any helper that
 * reads the screen.
 */
package br.com.taltetia.search;

import static br.com.taltetia.Db.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.screens.profile.ProfileActivity;
import br.com.taltetia.screens.search.MainSearchFragment;
import br.com.taltetia.utils.Global;

import com.nostra13.universalimageloader.core.ImageLoader;

/** The search tab of the main screen: the filters over the users of the database, a result's profile, the unpaid club's notice. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    /** Each new user's last_update, lower than the one before: users made first come last in the search's order. */
    private static long lastUpdate;
    /**
     * The activity of the latest open; it is reassigned on every call, so a test can open the
     * screen several times.
     */
    private TalteTiaActivity activity;
    /**
     * Root view of the MainSearchFragment found by open; it keeps its earlier value if no such
     * fragment is among the manager's fragments.
     */
    private View tab;

    @Before
    public void setUp() {
        Db.reset();
        // Because athlete pre-decrements the counter, the first user of each test gets -1, the
        // next -2, and so on.
        lastUpdate = 0;
    }

    @Test
    public void filtersKeepTheAthleteMatchingEveryCriterionAndItOpensItsProfile() {
        // The searching user meets every filter too, yet only hit is expected, so the user's own
        // profile never appears in the results.
        User me = athlete("me", "Futebol", "M", "Goleiro", 20, "Brasil", "São Paulo", "Campinas");
        // hit differs from me only in the letter case of sport and genre, so those comparisons
        // must ignore case for it to be found.
        athlete("hit", "futebol", "m", "Goleiro", 20, "Brasil", "São Paulo", "Campinas");
        // This club matches every value but its type_user is clube, and the expected result leaves
        // it out: only athletes are listed.
        Db.user("club", "type_user", "clube", "name", "club", "sport", "Futebol", "genre", "M", "last_update", --lastUpdate,
                "profile", Db.map("position", "Goleiro", "birth", birth(20), "country", "Brasil", "state", "São Paulo", "city", "Campinas"));
        // Each of the next six differs from hit in exactly one criterion: sport, genre, position,
        // age (30 falls outside 18 to 25), state or city.
        athlete("volei", "Voleibol", "M", "Goleiro", 20, "Brasil", "São Paulo", "Campinas");
        athlete("female", "Futebol", "F", "Goleiro", 20, "Brasil", "São Paulo", "Campinas");
        athlete("zagueiro", "Futebol", "M", "Zagueiro", 20, "Brasil", "São Paulo", "Campinas");
        athlete("older", "Futebol", "M", "Goleiro", 30, "Brasil", "São Paulo", "Campinas");
        athlete("rio", "Futebol", "M", "Goleiro", 20, "Brasil", "Rio de Janeiro", "Campinas");
        athlete("bauru", "Futebol", "M", "Goleiro", 20, "Brasil", "São Paulo", "Bauru");
        open(me);

        // Opening the position picker before a sport is chosen shows the position error.
        click(R.id.linear_position);
        assertEquals(View.VISIBLE, view(R.id.error_position).getVisibility());
        click(R.id.linear_modalidade);
        click(R.id.radio_futebol);
        click(R.id.linear_genre);
        click(R.id.radio_m);
        click(R.id.linear_position);
        // After a sport and a genre are chosen, the same picker opens without the error.
        assertEquals(View.GONE, view(R.id.error_position).getVisibility());
        pick(R.id.list_position, "Goleiro");
        click(R.id.linear_age);
        type(R.id.age_1, "18");
        type(R.id.age_2, "25");
        click(R.id.linear_local);
        place(R.id.linearCountry, "Brasil");
        place(R.id.linearState, "São Paulo");
        place(R.id.linearCity, "Campinas");
        click(R.id.search_btn);
        assertEquals(Arrays.asList("hit"), results());

        // The tapped row starts ProfileActivity with the tapped user under "User" and the
        // searching user under "MainUser".
        row(0).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("hit", ((User) profile.getSerializableExtra("User")).getUid());
        assertEquals("me", ((User) profile.getSerializableExtra("MainUser")).getUid());
    }

    @Test
    public void ageNeedsTheMinimumFirstAndBoundsAreInclusiveInEitherOrder() {
        User me = athlete("me", "Futebol", "M", "Goleiro", 40, "Brasil", "", "");
        // Makes a17, a18, a25 and a26, two on each side of both bounds used below.
        for (int age : new int[] {17, 18, 25, 26}) athlete("a" + age, "Futebol", "M", "Goleiro", age, "Brasil", "", "");
        open(me);
        click(R.id.linear_age);
        EditText min = (EditText) view(R.id.age_1);

        // A maximum typed while the minimum is empty is refused: a toast appears, the field is
        // cleared and focus moves to the minimum.
        type(R.id.age_2, "20");
        assertEquals(activity.getString(R.string.filter_age_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) view(R.id.age_2)).getText().toString());
        assertTrue(min.hasFocus());

        // Minimum 25 and maximum 18 are given in reverse order, yet the search still keeps 18 and
        // 25 as inclusive bounds and drops 17 and 26.
        type(R.id.age_1, "25");
        type(R.id.age_2, "18");
        click(R.id.search_btn);
        assertEquals(Arrays.asList("a18", "a25"), results());

        // Reopening the age section keeps the 25 typed earlier, so clearing the maximum leaves a
        // search for ages of 25 and up.
        click(R.id.linear_age);
        type(R.id.age_2, "");
        click(R.id.search_btn);
        assertEquals(Arrays.asList("a25", "a26"), results());
    }

    @Test
    public void anAthleteWithNoBirthDateYetIsLeftOutOfAnAgeSearch() {
        User me = athlete("me", "Futebol", "M", "Goleiro", 40, "Brasil", "", "");
        athlete("a20", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        // This athlete has an empty birth string and no genre, and a minimum age alone is enough
        // to drop it.
        Db.user("new", "type_user", "atleta", "name", "new", "sport", "Futebol", "last_update", --lastUpdate,
                "profile", Db.map("position", "", "birth", "", "country", "", "state", "", "city", ""));
        open(me);
        click(R.id.linear_age);
        type(R.id.age_1, "18");
        click(R.id.search_btn);
        assertEquals(Arrays.asList("a20"), results());
    }

    @Test
    public void anotherCountryHidesStateAndCityAndKeepsItsOwnAthletes() {
        User me = athlete("me", "Futebol", "M", "Goleiro", 20, "Alemanha", "", "");
        // The lowercase country still matches the chosen one.
        athlete("berlim", "Futebol", "M", "Goleiro", 20, "alemanha", "", "");
        athlete("buenos", "Futebol", "M", "Goleiro", 20, "Argentina", "", "");
        open(me);
        click(R.id.linear_local);
        place(R.id.linearCountry, "Alemanha");
        // A country other than Brasil hides the state picker.
        assertEquals(View.GONE, view(R.id.linearState).getVisibility());
        click(R.id.search_btn);
        // The athlete from Argentina is dropped.
        assertEquals(Arrays.asList("berlim"), results());
    }

    @Test
    public void aMatchPastTheFirstPageOfUsersIsFound() {
        User me = athlete("me", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        // The 35 volleyball athletes made afterwards get lower last_update values and so come
        // before it in the search's order, leaving the only football match behind all of them.
        athlete("last", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        for (int i = 0; i < 35; i++) athlete("v" + i, "Voleibol", "M", "Goleiro", 20, "Brasil", "", "");
        open(me);
        click(R.id.radio_futebol);
        click(R.id.search_btn);
        assertEquals(Arrays.asList("last"), results());
    }

    @Test
    public void aPositionGoesWithTheSportItWasPickedUnder() {
        User me = athlete("me", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        athlete("goleiro", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        athlete("zagueiro", "Futebol", "M", "Zagueiro", 20, "Brasil", "", "");
        athlete("levantador", "Voleibol", "M", "Levantador", 20, "Brasil", "", "");
        open(me);
        click(R.id.radio_futebol);
        click(R.id.linear_position);
        pick(R.id.list_position, "Goleiro");
        click(R.id.linear_modalidade);
        // Switching the sport to Voleibol drops the Goleiro picked under Futebol: the volleyball
        // setter is found even though its position is not Goleiro.
        click(R.id.radio_volei);
        click(R.id.search_btn);
        assertEquals(Arrays.asList("levantador"), results());

        click(R.id.linear_modalidade);
        click(R.id.radio_futebol);
        click(R.id.linear_position);
        pick(R.id.list_position, "Goleiro");
        // Tapping the sport that is already chosen ends with no filter at all: every athlete but
        // me comes back, so sport and position are both gone.
        click(R.id.linear_modalidade);
        click(R.id.radio_futebol);
        click(R.id.search_btn);
        assertEquals(Arrays.asList("goleiro", "levantador", "zagueiro"), results());
    }

    @Test
    public void aRowTappedAfterAnotherRowsRadioIsChosen() {
        User me = athlete("me", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        athlete("goleiro", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        athlete("zagueiro", "Futebol", "M", "Zagueiro", 20, "Brasil", "", "");
        open(me);
        click(R.id.radio_futebol);
        click(R.id.linear_position);
        pick(R.id.list_position, "Goleiro");
        // This taps the radio inside Zagueiro's row directly instead of the row, then Goleiro's
        // row again; only goleiro is expected, so the second tap must choose Goleiro rather than
        // clear it.
        positionRow("Zagueiro").findViewById(R.id.radio_cell).performClick();
        // performClick is called here without the click helper, so idle is run by hand.
        idle();
        pick(R.id.list_position, "Goleiro");
        click(R.id.linear_modalidade);
        click(R.id.search_btn);
        assertEquals(Arrays.asList("goleiro"), results());
    }

    @Test
    public void aNewCountryOrStateDropsThePlacesChosenUnderTheOldOne() {
        User me = athlete("me", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        athlete("berlim", "Futebol", "M", "Goleiro", 20, "Alemanha", "", "");
        athlete("campinas", "Futebol", "M", "Goleiro", 20, "Brasil", "São Paulo", "Campinas");
        athlete("niteroi", "Futebol", "M", "Goleiro", 20, "Brasil", "Rio de Janeiro", "Niterói");
        open(me);
        click(R.id.linear_local);
        place(R.id.linearCountry, "Brasil");
        place(R.id.linearState, "São Paulo");
        place(R.id.linearCity, "Campinas");
        // Picking another state drops Campinas; only niteroi is expected, so no city filter
        // remains.
        place(R.id.linearState, "Rio de Janeiro");
        click(R.id.search_btn);
        assertEquals(Arrays.asList("niteroi"), results());

        // Brazilian profiles stay whatever country is chosen.
        click(R.id.linear_local);
        // A new country likewise drops the state Rio de Janeiro, or niteroi alone would be found.
        place(R.id.linearCountry, "Alemanha");
        click(R.id.search_btn);
        assertEquals(Arrays.asList("berlim", "campinas", "niteroi"), results());
    }

    @Test
    public void aLateAnswerForAnEarlierResultLeavesTheRecycledCellAlone() throws Exception {
        // The nanoTime suffix gives file names and image cache keys that no earlier test can have
        // produced.
        String photo = "search" + System.nanoTime();
        User me = athlete("me", "Futebol", "M", "Goleiro", 20, "Brasil", "", "");
        // 45 athletes share one picture whose thumbnail is written to storage below; being made
        // before ana, they come after her in the order.
        for (int i = 0; i < 45; i++) {
            Db.user("f" + i, "type_user", "atleta", "name", "f" + i, "last_update", --lastUpdate,
                    "btn_card", Db.map("picture", photo + ".jpg", "category", 0), "profile", Db.map("country", "Brasil"));
        }
        // ana is made last, so she comes first (position 0), and her picture has no file in
        // storage.
        Db.user("ana", "type_user", "atleta", "name", "ana", "last_update", --lastUpdate,
                "btn_card", Db.map("picture", "missing" + photo + ".jpg", "category", 0), "profile", Db.map("country", "Brasil"));
        open(me);
        BufferedImage noise = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) noise.setRGB(x, y, (int) (Math.random() * 0xffffff));
        // The thumbnail is saved under the app file path as the picture name with _thumb appended.
        ImageIO.write(noise, "png", new File(Global.getFilepathApp(activity), photo + "_thumb.jpg"));
        click(R.id.search_btn);
        RecyclerView list = (RecyclerView) view(R.id.list_result);
        // The test waits until the image loader's memory cache holds a key containing the photo
        // name, that is, until a stored thumbnail has been loaded.
        assertTrue(Ui.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.contains(photo))));
        // Scrolling to the end makes the list recycle the first rows' cells.
        list.scrollBy(0, 1000000);
        idle();

        // Back to ana's row, whose photo (not in storage) is looked up, and away again before the answer comes.
        list.scrollBy(0, -1000000);
        RecyclerView.ViewHolder cell = list.findViewHolderForAdapterPosition(0);
        assertEquals("ana", Ui.text(cell.itemView, R.id.friend_name));
        // The same holder is rebound to an f user while ana's lookup is still pending.
        list.scrollBy(0, 1000000);
        assertTrue(Ui.text(cell.itemView, R.id.friend_name).startsWith("f"));
        ImageView image = cell.itemView.findViewById(R.id.friend_profile_image);
        // The drawable is taken before idle; it must still be the same object afterwards, so ana's
        // late answer does not replace the f user's image.
        Drawable shown = image.getDrawable();
        idle();
        assertSame(shown, image.getDrawable());
    }

    @Test
    public void onlyAnUnpaidClubIsToldToPay() {
        open(athlete("athlete", "Futebol", "M", "Goleiro", 20, "Brasil", "", ""));
        open(Db.user("paid", "type_user", "clube", "ativo", 1, "last_update", --lastUpdate));
        // The count covers every dialog shown since the test began, so 0 here means neither the
        // athlete nor the paid club got the notice.
        assertEquals(0, notices());

        open(Db.user("unpaid", "type_user", "clube", "ativo", 0, "last_update", --lastUpdate));
        assertEquals(1, notices());
    }

    /** The dialogs shown so far that tell to subscribe a plan. */
    private long notices() {
        String notice = activity.getString(R.string.search_alert_clube_nao_pago);
        // startsWith lets the message carry more text after the notice string and still count.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> ((TextView) dialog.findViewById(android.R.id.message))
                .getText().toString().startsWith(notice)).count();
    }

    private static User athlete(String uid, String sport, String genre, String position, int age,
                                String country, String state, String city) {
        // The pre-decrement gives each athlete a last_update one lower than the previous user's.
        return Db.user(uid, "type_user", "atleta", "name", uid, "sport", sport, "genre", genre, "last_update", --lastUpdate,
                "profile", Db.map("position", position, "birth", birth(age), "country", country, "state", state, "city", city));
    }

    /** The birth date of someone who turned that age yesterday. */
    private static String birth(int age) {
        Calendar date = Calendar.getInstance();
        // Going back one day before the years puts the birthday one day in the past, so the
        // computed age is exactly age, never age minus 1.
        date.add(Calendar.DAY_OF_YEAR, -1);
        date.add(Calendar.YEAR, -age);
        // Locale.US keeps the digits ASCII in the dd/MM/yyyy form.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date.getTime());
    }

    /** Starts the main screen as login leaves it and taps the search icon of its tab bar. */
    private void open(User me) {
        // Set before Ui.main so the screen starts as this user.
        Global.thisUser = me;
        activity = Ui.main();
        // Tab index 1 is the one whose MainSearchFragment is then looked for.
        Ui.tab(activity, 1);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainSearchFragment) tab = fragment.getView();
        }
    }

    private View view(int id) {
        return tab.findViewById(id);
    }

    private void click(int id) {
        // Every tap is followed by idle before the next view is read.
        view(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        // The field takes focus before its text changes, as when a user types; the age test checks
        // where focus goes afterwards.
        view(id).requestFocus();
        ((EditText) view(id)).setText(text);
        idle();
    }

    /** Opens a place picker, taps the row of that name and confirms. */
    private void place(int picker, String name) {
        click(picker);
        pick(R.id.listW, name);
        click(R.id.confirm);
    }

    private void pick(int listId, String text) {
        RecyclerView list = (RecyclerView) view(listId);
        // Rows are walked by adapter count and the first one whose text matches is clicked; if
        // none matches, an AssertionError is thrown.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Ui.row(list, i);
            if (TextUtils.equals(text, shown(row))) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static CharSequence shown(View row) {
        TextView value = row.findViewById(R.id.enter_value);
        // A row's text comes from enter_value if the row has one, otherwise from text_cell.
        return (value != null ? value : (TextView) row.findViewById(R.id.text_cell)).getText();
    }

    private View positionRow(String text) {
        RecyclerView list = (RecyclerView) view(R.id.list_position);
        // The row is returned without being clicked, so a test can tap a child view such as its
        // radio.
        for (View row : Ui.rows(list)) {
            if (TextUtils.equals(text, shown(row))) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private View row(int position) {
        return Ui.row((RecyclerView) view(R.id.list_result), position);
    }

    private List<String> results() {
        // A hidden loading frame shows the search has finished before the rows are read.
        assertEquals(View.GONE, view(R.id.frameLoading).getVisibility());
        List<String> names = new ArrayList<>();
        int count = ((RecyclerView) view(R.id.list_result)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) names.add(Ui.text(row(i), R.id.friend_name));
        // Natural ordering makes the assertions independent of the display order.
        names.sort(null);
        return names;
    }
}
