/*
 * A contact screen whose buttons open the club site, a mail composer, and Facebook, Instagram,
 * Twitter and WhatsApp pages, each logging an analytics event under the tag "Contacts" first. The
 * social buttons prefer the installed app, and each falls back in its own way: a web URL for
 * Facebook, Instagram and Twitter, and no action for WhatsApp. The back button and system back
 * both finish with the same slide animation.
 */
package br.com.taltetia.screens.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.taltetia.R;
import br.com.taltetia.utils.Global;

public class ContactsActivity extends Activity {

    /**
     * Serves both as the web fallback and as the href inside the facewebmodal link built for newer
     * app versions.
     */
    private static String FACEBOOK_URL = "https://www.facebook.com/exampleclubpage";
    private static String FACEBOOK_PAGE_ID = "exampleclubpage";
    private static final String TAG = "Contacts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
    }

    public void siteAction(View view) {
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "taltetia_site", "button");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.exampleclub.example"));
        startActivity(browserIntent);
    }

    public void mailAction(View view) {
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "taltetia_mail", "button");
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The address and subject
        // come from string resources.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",getResources().getString(R.string.contacts_mail), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contacts_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.contacts_choose_app_mail)));
    }

    public void facebookAction(View view) {
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "taltetia_facebook", "button");

        PackageManager manager = getPackageManager();
        String url = null;
        try {
            PackageInfo info = manager.getPackageInfo("com.facebook.katana", 0);
            if (info.versionCode >= 3002850) { //newer versions of fb app
                url = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                url = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            url = FACEBOOK_URL; //normal web url
        }
        if(url == null) {
            url = FACEBOOK_URL;
        }
        try {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            facebookIntent.setData(Uri.parse(url));
            startActivity(facebookIntent);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_browser).toString(), "top");
        }
    }

    public void instagramAction(View view) {
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "taltetia_instagram", "button");

        Uri uri = Uri.parse("http://instagram.com/_u/example_club_official");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to the app's package makes startActivity throw
        // ActivityNotFoundException when the app is absent, which sends the flow to the plain
        // profile URL with no package set.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/example_club_official")));
        }
    }

    public void twitterAction(View view) {
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "taltetia_twitter", "button");

        Intent intent;
        try {
            // get the Twitter app if possible
            this.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1234567890"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            // no Twitter app, revert to browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/@ExampleClub"));
        }
        startActivity(intent);
    }

    public void whatsappAction(View view) {
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "taltetia_whatsapp", "button");

        PackageManager packageManager = this.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            String url = "https://api.whatsapp.com/send?phone="+getResources().getString(R.string.contacts_whatsapp);
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // Starts only when the app resolves the link; otherwise the tap does nothing and shows
            // no message.
            if (i.resolveActivity(packageManager) != null) {
                this.startActivity(i);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void backAction(View view) {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
