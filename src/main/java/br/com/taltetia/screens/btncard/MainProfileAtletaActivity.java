/*
 * Shows an athlete's profile as three swipeable tabs (about, sport, video) built from the User
 * passed in the launching intent. onCreate reads the intent extras, creates the fragments, hands
 * them to a ProfileTabsAdapter behind a ViewPager, links the TabLayout to it and then restyles the
 * tab labels. The fragments call back into goToSite and playBTNVideo, which log an analytics event
 * and start another activity. The "from" extra decides both the back icon and which exit animation
 * backAction plays.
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
import br.com.taltetia.screens.profile.VideoPlayerActivity;
import br.com.taltetia.utils.Global;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainProfileAtletaActivity extends AppCompatActivity {
    private static final String TAG = "MainProfileAtleta";
    /**
     * The shown profile's user and origin, read from this activity's own intent.
     */
    private User user;
    /**
     * Origin screen: the value "btncard" selects the white back icon and the horizontal exit
     * animation, and any other value selects the slide-down one. It is compared without a null
     * check, so the launching intent must carry the "from" extra.
     */
    private String fromScreen;
    private TabLayout tabLayout;
    /**
     * Tab pages in the order they are added to the adapter, so index 0, 1 and 2 match the about,
     * sport and video tabs.
     */
    private List<Fragment> tabFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_profile);

        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("User");
        fromScreen = intent.getStringExtra("from");

        tabFragments.add(ProfileAboutAtletaFragment.newInstance(getApplicationContext(), user));
        tabFragments.add(ProfileSportAtletaFragment.newInstance(user));
        tabFragments.add(ProfileBTNVideoAtletaFragment.newInstance(getApplicationContext(), user));
        ProfileTabsAdapter adapter = new ProfileTabsAdapter(getSupportFragmentManager());
        adapter.add(tabFragments.get(0), getResources().getString(R.string.clube_about));
        adapter.add(tabFragments.get(1), getResources().getString(R.string.clube_sport));
        adapter.add(tabFragments.get(2), getResources().getString(R.string.btn_video));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_main_profile);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs_main_profile);
        // Creates one tab per adapter page, using the titles passed to adapter.add; setCustomFont
        // relies on these tab views already existing.
        tabLayout.setupWithViewPager(viewPager);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        if (fromScreen.equals("btncard")) {
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.backspace_white));
        }
        setCustomFont();
    }

    private void setCustomFont() {
        // The TabLayout's first child holds one view per tab; every TextView directly inside a tab
        // gets the "black" font and upper-case text.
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
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "link_social_profile", "button");
        String newUrl = url;
        if (!url.contains("http://") && !url.contains("https://")) {
            // Add a scheme when the link has none
            newUrl = "http://" + newUrl;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
        startActivity(i);
    }

    public void playBTNVideo(String videoPath) {
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "play_video_profile", "button");
        Intent videoIntent = new Intent(this, VideoPlayerActivity.class);
        videoIntent.putExtra("path", videoPath);
        startActivity(videoIntent);
    }

    public void backAction(View view) {
        // The transition override comes after finish so it applies to this activity's exit.
        finish();
        if (!fromScreen.equals("btncard")) {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the on-screen button, with no view passed.
        backAction(null);
    }
}
