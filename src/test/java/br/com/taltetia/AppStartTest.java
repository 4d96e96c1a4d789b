/*
 * Starts the app the way the home screen does, by resolving the launcher activity from the package
 * manager's launch intent, while the Push rule runs its notification server. It collects the texts
 * the window shows in a depth-first walk and prints them. It then checks that the launcher is
 * InitialActivity, that the entry_register and entry_visitor texts are shown, and that clicking
 * the entry_member text starts LoginActivity.
 */
package br.com.taltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import br.com.taltetia.screens.common.InitialActivity;
import br.com.taltetia.screens.common.LoginActivity;

/** The start of the app: the push stand-in, then the launcher activity as the home screen starts it; prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A JUnit rule, so its server starts before each test and stops after it, with
     * Global.serverAddress pointing at that server's port.
     */
    @Rule
    public final Push push = new Push();

    @Test
    public void launcherShowsTheEntryScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Throws if the package has no launch intent or names a missing class; asSubclass rejects
        // a class that is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Ui.start(launcher, launch);

        // LinkedHashMap keeps the walk order for the printout; when a text appears twice, the map
        // keeps the later view.
        Map<String, View> shown = new LinkedHashMap<>();
        collectTexts(activity.getWindow().getDecorView(), shown);
        System.out.println("Started " + launcher.getSimpleName() + ", showing:\n  " + String.join("\n  ", shown.keySet()));

        assertEquals(InitialActivity.class, launcher);
        assertTrue(shown.containsKey(activity.getString(R.string.entry_register)));
        assertTrue(shown.containsKey(activity.getString(R.string.entry_visitor)));
        // The click goes to the view that holds the text itself. The shadow records the intent it
        // starts instead of launching it, so the next started activity can be checked.
        shown.get(activity.getString(R.string.entry_member)).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void collectTexts(View view, Map<String, View> shown) {
        // A view that is not VISIBLE cuts off its whole subtree, so nothing inside a hidden or
        // gone container counts as shown; empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.put(((TextView) view).getText().toString(), view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
