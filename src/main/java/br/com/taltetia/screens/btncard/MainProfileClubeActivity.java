/*
 * Shows a club's profile as two swipeable tabs (about and sport) built from the User passed in the
 * launching intent. onCreate reads the extras, creates both fragments, attaches them through a
 * ProfileTabsAdapter to a ViewPager and its TabLayout, then restyles the tab labels. goToSite
 * opens a link in an external viewer, and backAction closes the screen with an animation chosen by
 * the "from" extra.
 */
package br.com.taltetia.screens.btncard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.support.ProfileTabsAdapter;
import br.com.taltetia.utils.Global;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainProfileClubeActivity extends AppCompatActivity {
    private static final String TAG = "MainProfileClube";
    /**
     * The shown profile's user and origin, read from this activity's own intent.
     */
    private User user;
    /**
     * Must be supplied as the "from" extra, since it is compared without a null check; "btncard"
     * selects the white back icon and the horizontal exit animation.
     */
    private String fromScreen;
    private TabLayout tabLayout;

    /**
     * Pages in adapter order: index 0 is the about tab, index 1 the sport tab.
     */
    private List<Fragment> tabFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_profile);

        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("User");
        fromScreen = intent.getStringExtra("from");

        tabFragments.add(ProfileAboutClubeFragment.newInstance(getApplicationContext(), user));
        tabFragments.add(ProfileSportClubeFragment.newInstance(user));
        ProfileTabsAdapter adapter = new ProfileTabsAdapter(getSupportFragmentManager());
        adapter.add(tabFragments.get(0), getResources().getString(R.string.clube_about));
        adapter.add(tabFragments.get(1), getResources().getString(R.string.clube_sport));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_main_profile);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs_main_profile);
        // Tabs are created here from the adapter's page titles, so setCustomFont must run
        // afterwards.
        tabLayout.setupWithViewPager(viewPager);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        if (fromScreen.equals("btncard")) {
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.backspace_white));
        }
        setCustomFont();
    }

    private void setCustomFont() {
        // Walks each tab view under the TabLayout's first child and gives every direct TextView
        // child the "black" font in upper case.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Global.getFont(this, "black"));
                    ((TextView) tabViewChild).setAllCaps(true);
                }
            }
        }
    }

    public void goToSite(String url) {
        String newUrl = url;
        if (!url.contains("http://") && !url.contains("https://")) {
            // Add a scheme when the link has none
            newUrl = "http://" + newUrl;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
        startActivity(i);
    }

    public void backAction(View view) {
        // Finishing first lets the following transition override apply to this exit; any origin
        // other than "btncard" slides the screen out downward.
        finish();
        if (!fromScreen.equals("btncard")) {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        backAction(null);
    }
}
