/*
 * Robolectric tests of the main screen, run against the in-memory database helpers in Db. Each
 * test signs a fresh athlete in through Main.signIn, which also writes a config whose site paths
 * differ from the Global defaults, and then starts the screen with Main.start or Main.screen. Tabs
 * are chosen with real touch events on the tab bar. Drawer items are reached by clicking the
 * avatar frame and then stepping the drawer's slide by hand in settle. Results are read from the
 * intents the activity started, from the database through Db.get, and from the view tree.
 */
package br.com.taltetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import br.com.taltetia.Db;
import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.MainBTNCardFragment;
import br.com.taltetia.screens.chat.MainChatFragment;
import br.com.taltetia.screens.common.LoginActivity;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.feed.MainFeedFragment;
import br.com.taltetia.screens.feed.MainNewFeedFragment;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.screens.profile.MainBTNCardActivity;
import br.com.taltetia.screens.search.MainSearchFragment;
import br.com.taltetia.utils.Global;
import br.com.navigationtabbar.NavigationTabBar;

/** The main screen: its tab bar and its drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainScreenTest {

    /**
     * Uid of the account signed in before each test; tests use it to read and write that account's
     * users/<uid> record.
     */
    private String uid;

    @Before
    public void signIn() {
        // Type "atleta" gives the athlete drawer; the club test signs in a second time as "clube".
        uid = Main.signIn("atleta");
    }

    @After
    public void restore() {
        // The drawer tests expect the config's new site paths while the screen runs, so this puts
        // back the defaults Main captured when the class loaded; later tests then start from them.
        Main.restoreSites();
    }

    @Test
    public void tabBarShowsFeedSearchNewPostCardsAndChat() {
        TalteTiaActivity activity = Main.start();
        // Indexed by tab position: 0 feed, 1 search, 2 new post, 3 cards, 4 chat.
        Class<?>[] pages = {MainFeedFragment.class, MainSearchFragment.class, MainNewFeedFragment.class,
                MainBTNCardFragment.class, MainChatFragment.class};
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Before any tap, the feed is the one visible page.
        assertEquals(MainFeedFragment.class, shown(activity).getClass());
        // Visits each of the five tabs once, starting from the far end and finishing back on the
        // feed.
        for (int tab : new int[]{4, 2, 1, 3, 0}) {
            tapTab(activity, tab);
            assertEquals(tab, pager.getCurrentItem());
            // Both the pager's index and the single fragment that shown finds visible must match
            // the tapped tab.
            assertEquals(pages[tab], shown(activity).getClass());
        }
    }

    @Test
    public void drawerOpensCardsAndTheSitesOfTheConfig() {
        TalteTiaActivity activity = Main.start();
        Intent cards = pick(activity, R.id.nav_btncard);
        // The cards item opens the cards screen for the signed-in user, marked as coming from
        // "main".
        assertEquals(MainBTNCardActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals(uid, ((User) cards.getSerializableExtra("User")).getUid());
        assertEquals("main", cards.getStringExtra("from"));
        // Zero is the default when the extra is missing, so a positive value shows a position was
        // passed.
        assertTrue(cards.getIntExtra("screenY", 0) > 0);

        int[] items = {R.id.nav_btnshop, R.id.nav_btngame, R.id.nav_free, R.id.nav_pro, R.id.nav_assessoria, R.id.nav_blog};
        // Parallel to items; free and pro both open "planos-novos", the config's site_planos
        // value.
        String[] paths = {"loja-nova", "jogo-novo", "planos-novos", "planos-novos", "assessoria-nova", "blog-novo"};
        for (int i = 0; i < items.length; i++) {
            Intent site = pick(activity, items[i]);
            assertEquals(WebviewActivity.class.getName(), site.getComponent().getClassName());
            assertEquals(paths[i], site.getStringExtra("PATH"));
            WebView web = Robolectric.buildActivity(WebviewActivity.class, site).setup().get().findViewById(R.id.webview);
            assertEquals("https://novo.exemplo/" + paths[i], shadowOf(web).getLastLoadedUrl());
        }
        // After a site is opened the drawer has closed again.
        assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));

        // The accounts item starts no screen, and the drawer is left open.
        assertNull(pick(activity, R.id.nav_contas));
        assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void clubDrawerHasNoCardsNorAdvisory() {
        // A second sign-in replaces the account and Global.thisUser with a club before the screen
        // starts.
        Main.signIn("clube");
        TalteTiaActivity activity = Main.start();
        // item returns null when no menu row with that id is in the navigation view, so these
        // items are absent for a club.
        assertNull(item(activity, R.id.nav_btncard));
        assertNull(item(activity, R.id.nav_assessoria));
        assertNotNull(item(activity, R.id.nav_blog));
    }

    @Test
    public void logoutFromTheDrawerClosesTheSessionAndGoesBackToLogin() {
        TalteTiaActivity activity = Main.start();
        Main.assertSession(uid, true);
        // The first logout tap only asks; nothing is started until the dialog is answered.
        assertNull(pick(activity, R.id.nav_sair));
        Main.answer(false);
        // Answering no keeps online at 1, the device token and the Firebase user.
        Main.assertSession(uid, true);

        pick(activity, R.id.nav_sair);
        Main.answer(true);
        // Answering yes writes the closing time and "-1", signs out and clears FirstAccess.
        Main.assertSession(uid, false);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with CLEAR_TOP and the main screen finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoUserInMemoryTheAccountsRecordIsLoaded() {
        // With no user in memory, the screen must load the record of the account that is signed
        // in.
        Global.thisUser = null;
        TalteTiaActivity activity = Main.start();
        assertEquals(uid, Global.thisUser.getUid());
        // The chat tab still opens once the user has been loaded.
        tapTab(activity, 4);
        assertEquals(MainChatFragment.class, shown(activity).getClass());
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsTheAccount() {
        ActivityController<TalteTiaActivity> screen = Main.screen();
        // Takes the screen through every lifecycle step to destroyed.
        screen.pause().stop().destroy();
        // The next account signs in; a change to the first one's record must not replace it.
        Global.thisUser = Db.user("next", "type_user", "atleta", "nickname", "Rui");
        Db.put("users/" + uid + "/nickname", "Lia Nova");
        // Global.thisUser must still be the next account after the first account's record changes.
        assertEquals("next", Global.thisUser.getUid());
    }

    @Test
    public void aPictureThatFailsToDownloadLeavesThePlaceholder() throws Exception {
        // Only the thumbnail exists in storage, under a folder made by unreachable.
        Db.put("users/" + uid + "/btn_card/picture", unreachable() + "/lia.jpg");
        // Reloads the user from its record so the screen sees the picture path.
        Global.thisUser = Db.get("users/" + uid).getValue(User.class);
        ActivityController<TalteTiaActivity> screen = Main.screen();
        assertPlaceholder(screen.get());

        Db.put("users/" + uid + "/btn_card/picture", unreachable() + "/lia.jpg");
        // The picture is written again and the screen paused and resumed, and the placeholder must
        // remain.
        screen.pause().resume();
        assertPlaceholder(screen.get());
    }

    /** A folder of storage that holds lia_thumb.jpg but is not on the device, so its download cannot be written. */
    private static String unreachable() throws Exception {
        // nanoTime makes the folder unique, so no file left by an earlier run shares the path.
        String folder = "main" + System.nanoTime();
        File stored = Db.stored("images/users/" + folder + "/lia_thumb.jpg");
        stored.getParentFile().mkdirs();
        // 3000 zero bytes; only the file's existence in storage matters.
        Files.write(stored.toPath(), new byte[3000]);
        return folder;
    }

    private static void assertPlaceholder(TalteTiaActivity activity) throws InterruptedException {
        // Waits until the spinner is gone; the profile image must then still be the take_pic
        // drawable.
        assertTrue(Ui.waitFor(() -> activity.findViewById(R.id.loading_picture).getVisibility() == View.GONE));
        ImageView image = activity.findViewById(R.id.profile_image);
        assertEquals(R.drawable.take_pic, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static Fragment shown(TalteTiaActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts as shown when its view is a direct child of the pager and its
            // user-visible hint is set; assertNull fails if two qualify.
            if (f.getView() != null && f.getView().getParent() == activity.findViewById(R.id.view_pager) && f.getUserVisibleHint()) {
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void tapTab(TalteTiaActivity activity, int tab) {
        NavigationTabBar bar = activity.findViewById(R.id.tabs_indicator);
        // The bar is split into five equal slots and the touch lands in the middle of one: width
        // 500, tab 2 gives 500 × 2.5 / 5 = 250.
        Main.touch(bar, bar.getWidth() * (tab + 0.5f) / 5);
    }

    private static DrawerLayout drawer(TalteTiaActivity activity) {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Opens the drawer with the avatar, taps the item and returns the screen it started, if any. */
    private static Intent pick(TalteTiaActivity activity, int id) {
        activity.findViewById(R.id.frameMenu).performClick();
        settle(activity);
        // The avatar must have opened the drawer before the item is clicked.
        assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
        item(activity, id).performClick();
        settle(activity);
        // Null when the item started no screen; the intent is taken off the shadow's queue, so
        // each call sees only newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Robolectric draws no frames, and the drawer slides only as it is drawn: this moves it on as frames would. */
    private static void settle(TalteTiaActivity activity) {
        // Thirty steps of 16 ms, about 480 ms, each followed by computeScroll to move the slide
        // on.
        for (int i = 0; i < 30; i++) {
            Ui.idleFor(16);
            drawer(activity).computeScroll();
        }
    }

    private static View item(TalteTiaActivity activity, int id) {
        // Depth-first search of the navigation view for the menu row whose item id matches; null
        // if none does.
        return Main.find(activity.findViewById(R.id.nav_view),
                v -> v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData().getItemId() == id);
    }
}
