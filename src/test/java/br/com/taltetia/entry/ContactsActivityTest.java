/*
 * Checks where each contact button leads by reading the next started activity that Robolectric
 * records. Without the social apps installed, each link is a web address, mail goes through a
 * chooser wrapping a SENDTO intent, and WhatsApp starts nothing. Installing the apps, or an
 * activity for https links, switches the buttons to their app link forms.
 */
package br.com.taltetia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.profile.ContactsActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own screen.
     */
    private ContactsActivity activity = Ui.start(ContactsActivity.class, new Intent());

    private Intent open(int button) {
        Ui.click(activity, button);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void withoutTheAppsEachLinkOpensTheWeb() {
        assertEquals("https://www.exampleclub.example", open(R.string.entry_contacts_site).getDataString());
        // The mail button starts a chooser, and the real SENDTO intent is carried as its
        // EXTRA_INTENT.
        Intent mail = open(R.string.entry_contacts_mail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contato@taltetia.com.br", mail.getData().getSchemeSpecificPart());
        assertEquals("Contato pelo app TalteTia", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.facebook.com/exampleclubpage", open(R.string.entry_contacts_facebook).getDataString());
        Intent instagram = open(R.string.entry_contacts_instagram);
        assertEquals("http://instagram.com/_u/example_club_official", instagram.getDataString());
        // Instagram keeps a web URI but pins the Instagram package.
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("https://twitter.com/@ExampleClub", open(R.string.entry_contacts_twitter).getDataString());
        // With nothing to open the link, the WhatsApp button starts no activity.
        assertNull(open(R.string.entry_contacts_whatsapp));
    }

    @Test
    public void withTheAppsTheLinksOpenInThem() {
        // Installing these packages is enough for the Facebook and Twitter buttons to switch to
        // the app link forms asserted below.
        install("com.facebook.katana", 3002850);
        install("com.twitter.android", 1);
        // WhatsApp is registered as an activity that handles https VIEW intents, and that is what
        // lets its button start a link.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(whatsapp, filter);

        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/exampleclubpage",
                open(R.string.entry_contacts_facebook).getDataString());
        Intent twitter = open(R.string.entry_contacts_twitter);
        assertEquals("twitter://user?user_id=1234567890", twitter.getDataString());
        // Masking with the flag checks that NEW_TASK is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, twitter.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("https://api.whatsapp.com/send?phone=5511900000000", open(R.string.entry_contacts_whatsapp).getDataString());
    }
}
