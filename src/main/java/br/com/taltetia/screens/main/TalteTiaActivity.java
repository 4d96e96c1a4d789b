/*
 * Runs the app's main screen: a five-page pager whose pages are switched from a tab bar, plus a
 * navigation drawer whose header shows the signed-in user's nickname, description, follower and
 * following counts and profile thumbnail. onCreate builds the views and chooses the starting tab
 * from SharedPreferences and any notification extra. It then calls initData at once if
 * Global.thisUser is already cached, or after loading the user record from the database. initData
 * creates the page fragments and starts presence, token, user-record and config syncing. Fragments
 * call the public methods back to navigate, post, or update the chat badge, and onDestroy removes
 * the two persistent database listeners.
 */
package br.com.taltetia.screens.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.taltetia.R;
import br.com.taltetia.model.Feed;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.MainBTNCardFragment;
import br.com.taltetia.screens.chat.ChatActivity;
import br.com.taltetia.screens.chat.MainChatFragment;
import br.com.taltetia.screens.common.LoginActivity;
import br.com.taltetia.screens.common.TutorialActivity;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.feed.CommentsActivity;
import br.com.taltetia.screens.feed.FullscreenImageActivity;
import br.com.taltetia.screens.feed.MainFeedFragment;
import br.com.taltetia.screens.feed.MainNewFeedFragment;
import br.com.taltetia.screens.main.support.CustomViewPager;
import br.com.taltetia.screens.profile.MainBTNCardActivity;
import br.com.taltetia.screens.profile.ProfileActivity;
import br.com.taltetia.screens.profile.SettingsActivity;
import br.com.taltetia.screens.profile.VideoPlayerActivity;
import br.com.taltetia.screens.search.MainSearchFragment;
import br.com.taltetia.utils.CustomFontTextViewLatoHeavy;
import br.com.taltetia.utils.CustomFontTextViewLatoRegular;
import br.com.taltetia.utils.CustomTypefaceSpan;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.Utility;
import br.com.navigationtabbar.NavigationTabBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.storage.StorageReference;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own drawer item listener; onCreate registers this instance on the NavigationView,
 * so onNavigationItemSelected receives every drawer tap.
 */
public class TalteTiaActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "Main";
    /**
     * Static flag that is true between onStart and onStop, so other classes can ask whether this
     * screen is visible without holding an instance.
     */
    public static boolean active = false;

    /**
     * Stays empty until initData adds five fragments in a fixed order: feed 0, search 1, new feed
     * 2, BTN card 3, chat 4. Every cast by index in the listeners, in onResume and in feedPosted
     * depends on that order, and TabAdapter reads this list directly.
     */
    private List<Fragment> mainFragments = new ArrayList<>();
    private ImageLoader imageLoader;

    /**
     * Request code passed to ProfileActivity; onActivityResult switches to the chat tab when the
     * activity started with it returns RESULT_OK.
     */
    private static final int REQUEST_PROFILE = 7000;
    private PagerAdapter viewTabAdapter;
    private NavigationTabBar navigationTabBar;

    private CustomViewPager viewPager;

    private CircleImageView profile_image;
    private AVLoadingIndicatorView loading_picture;
    private CircleImageView nav_profile_image;
    private AVLoadingIndicatorView nav_loading_picture;
    private CustomFontTextViewLatoHeavy nav_user;
    private CustomFontTextViewLatoHeavy followers_num;
    private CustomFontTextViewLatoHeavy following_num;

    /**
     * Reassigned each time a thumbnail download starts, in onCreate or onResume; only the latest
     * reference is kept.
     */
    private StorageReference storageRef;
    private DatabaseReference mDatabaseReference;
    /**
     * Kept together with mUserListener so onDestroy can detach that listener from the same node it
     * was attached to.
     */
    private DatabaseReference mUserReference;
    private ValueEventListener mUserListener;
    /**
     * Listener on the whole users node that re-arms the onDisconnect write; kept so onDestroy can
     * remove it.
     */
    private ValueEventListener mPresenceListener;

    /**
     * Guards that make each fragment's first-load call run once per activity instance, the first
     * time its page is reached.
     */
    private boolean loadedFeed = false;
    private boolean loadedBtnCards = false;
    private boolean loadedSearch = false;
    private int currentPage = 0;
    /**
     * False during the first onResume, which directly follows onCreate, so that call only flips it
     * to true; every later resume refreshes the header and the feeds.
     */
    private boolean loaded = false;


    /**
     * Set once the tab bar has scrolled to the chat page (index 4); from then on each user-record
     * update also reloads chat messages.
     */
    private boolean reachedChat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taltetia);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0);

        nav_profile_image = headerLayout.findViewById(R.id.profile_image);
        nav_loading_picture = headerLayout.findViewById(R.id.loading_picture);
        nav_user = headerLayout.findViewById(R.id.user_name);
        CustomFontTextViewLatoRegular nav_modalidade = headerLayout.findViewById(R.id.modalidade);
        Button btn_editar_perfil = headerLayout.findViewById(R.id.btn_editar_perfil);
        followers_num = headerLayout.findViewById(R.id.followers_num);
        following_num = headerLayout.findViewById(R.id.following_num);
        btn_editar_perfil.setTypeface(Global.getFont(this,"black"));

        Menu menu = navigationView.getMenu();
        Typeface typeface = Global.getFont(this, "black");
        // Styles every drawer item's title with the "black" font. Items at positions 2 and 3 also
        // get six leading spaces and grey text, while the rest get the dark colour. For example, a
        // title of length 5 becomes length 11 and both spans cover 0..11.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            if (i != 2 && i != 3) {
                SpannableString spannableString = new SpannableString(mi.getTitle());
                // The span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps it from
                // stretching over text inserted at either end.
                spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_btncard)), 0, spannableString.length(), 0);
                mi.setTitle(spannableString);
            } else {
                SpannableString spannableString = new SpannableString("      " + mi.getTitle());
                spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey)), 0, spannableString.length(), 0);
                mi.setTitle(spannableString);
            }
        }

        // Base reference for the users node. Paths elsewhere are built relative to it, such as uid
        // + "/token" or uid + "/btn_card/category".
        mDatabaseReference = Global.getDatabase().getReference().child("users");

        Intent intent = getIntent();
        // Crash reports get the user's id, name, email and type only when a cached user exists
        // here; otherwise the same keys are set after the record is loaded further down.
        if (Global.thisUser != null) {
            Crashlytics.setUserIdentifier(Global.thisUser.getUid());
            Crashlytics.setString("name", Global.thisUser.getName());
            Crashlytics.setString("email", Global.thisUser.getEmail());
            Crashlytics.setString("type", Global.thisUser.getType_user());

        }

        // Stores the notification type that opened the activity in the shared Global field; the
        // tab selection below reads it.
        if (intent.hasExtra("notification")) {
            Global.thisNotification = intent.getStringExtra("notification");
        }

        // Without a cached user the header stays unfilled; the profile is loaded further down.
        if (Global.thisUser != null) {
            // Only "atleta" users keep the BTN card and assessoria drawer entries; every other
            // type has both hidden.
            if (!Global.thisUser.getType_user().equals("atleta")) {
                menu.findItem(R.id.nav_btncard).setVisible(false);
                menu.findItem(R.id.nav_assessoria).setVisible(false);
            }
            nav_user.setText(Global.thisUser.getNickname());
            // For "atleta" the line is the feed prefix plus the sport. For the one uid compared
            // here it is the sport alone. For every other user it is the club prefix plus the
            // sport.
            String modalidade = Global.thisUser.getType_user().equals("atleta") ? getApplicationContext().getResources().getString(R.string.modalidade_feed) + " " + Global.thisUser.getSport() : ((Global.thisUser.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) ? Global.thisUser.getSport() : getApplicationContext().getResources().getString(R.string.modalidade_feed_clube) + " " + Global.thisUser.getSport());
            nav_modalidade.setText(modalidade);
            // The counts are the sizes of the followers and following collections, with a null
            // collection shown as 0.
            if (Global.thisUser.getFollowers() != null) {
                followers_num.setText(String.valueOf(Global.thisUser.getFollowers().size()));
            } else {
                followers_num.setText("0");
            }
            if (Global.thisUser.getFollowing() != null) {
                following_num.setText(String.valueOf(Global.thisUser.getFollowing().size()));
            } else {
                following_num.setText("0");
            }
        }

        // Shared singleton loader, initialised with the default configuration here and again in
        // onResume before each use.
        imageLoader = ImageLoader.getInstance();

        profile_image = findViewById(R.id.profile_image);
        loading_picture = findViewById(R.id.loading_picture);
        final FrameLayout frameMenu = findViewById(R.id.frameMenu);
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        imageLoader.init(config);
        loading_picture.setVisibility(View.GONE);
        nav_loading_picture.setVisibility(View.GONE);

        // Caches decoded thumbnails in memory and on disk, honours EXIF orientation, scales to the
        // view exactly, and decodes to RGB_565 at 2 bytes per pixel.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Chooses the thumbnail source: a usable local file, else a download from storage, else a
        // placeholder. The chain dereferences getBtn_card() without a null check, so a cached user
        // must carry a btn_card object.
        if (Global.thisUser != null && Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0) {
            // Derives the thumbnail name from the card picture name, for example "pic.jpg" becomes
            // "pic_thumb.jpg". split takes a regex, so the dot matches any character, and a name
            // without a match keeps its full text, as in "a.png" giving "a.png_thumb.jpg".
            String filename = Global.thisUser.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
            File mediaFile = new File(Global.getFilepathApp(getApplicationContext()) + File.separator + filename);
            if (mediaFile.exists()) {
                // A local file of 2000 bytes or less is not displayed. For example, a 1500-byte
                // file falls through to the placeholder, while a 2001-byte file is loaded into
                // both image views.
                if (mediaFile.length() > 2000) {
                    imageLoader.displayImage(Uri.fromFile(mediaFile).toString(), profile_image, options);
                    imageLoader.displayImage(Uri.fromFile(mediaFile).toString(), nav_profile_image, options);
                } else {
                    // Placeholder rule used on every fallback path: take_pic for "atleta" users
                    // and take_pic_clube for all other types, set on both the toolbar and the
                    // drawer image.
                    if (Global.thisUser.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                        nav_profile_image.setImageResource(R.drawable.take_pic);
                    } else {
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                        nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            } else {

                // A null destination path skips the download entirely and goes straight to the
                // placeholder below.
                final String filePath = Global.getImagePath(getApplicationContext(), filename);
                if (filePath != null) {
                    // Both spinners show while the download runs; each outcome in the callbacks
                    // below hides them again.
                    loading_picture.setVisibility(View.VISIBLE);
                    nav_loading_picture.setVisibility(View.VISIBLE);
                    // Builds a storage reference from the bucket URL plus the thumbnail name;
                    // getDownloadUrl then resolves it asynchronously to a fetchable URL.
                    storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + filename);
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Ion streams the resolved URL into filePath. The callback then
                            // displays the written file, or shows the placeholder when an
                            // exception is reported or no file is returned.
                            Ion.with(getApplicationContext())
                                    .load(String.valueOf(uri))
                                    .write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File result) {
                                            // Download failed: show the placeholder instead
                                            if (e != null || result == null) {
                                                if (Global.thisUser.getType_user().equals("atleta")) {
                                                    profile_image.setImageResource(R.drawable.take_pic);
                                                    nav_profile_image.setImageResource(R.drawable.take_pic);
                                                } else {
                                                    profile_image.setImageResource(R.drawable.take_pic_clube);
                                                    nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                                                }
                                                loading_picture.setVisibility(View.GONE);
                                                nav_loading_picture.setVisibility(View.GONE);
                                                return;
                                            }
                                            imageLoader.displayImage(Uri.fromFile(result).toString(), profile_image, options);
                                            imageLoader.displayImage(Uri.fromFile(result).toString(), nav_profile_image, options);
                                            loading_picture.setVisibility(View.GONE);
                                            nav_loading_picture.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // Reached when the download URL cannot be resolved, for example when no
                        // object exists under that name; the views get the placeholder and the
                        // spinners are hidden.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (Global.thisUser.getType_user().equals("atleta")) {
                                profile_image.setImageResource(R.drawable.take_pic);
                                nav_profile_image.setImageResource(R.drawable.take_pic);
                            } else {
                                profile_image.setImageResource(R.drawable.take_pic_clube);
                                nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                            }
                            loading_picture.setVisibility(View.GONE);
                            nav_loading_picture.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (Global.thisUser.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                        nav_profile_image.setImageResource(R.drawable.take_pic);
                    } else {
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                        nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            }
        } else if (Global.thisUser != null) {
            if (Global.thisUser.getType_user().equals("atleta")) {
                profile_image.setImageResource(R.drawable.take_pic);
                nav_profile_image.setImageResource(R.drawable.take_pic);
            } else {
                profile_image.setImageResource(R.drawable.take_pic_clube);
                nav_profile_image.setImageResource(R.drawable.take_pic_clube);
            }
        }

        // The toolbar frame opens the drawer; the drawer's items are handled in
        // onNavigationItemSelected.
        frameMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(navigationView);
            }
        });

        // Opens the user's own profile, passing the same user as both MainUser and User. It is
        // started for a result, so a RESULT_OK return switches to the chat tab.
        btn_editar_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "edit_profile", "button");
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(TalteTiaActivity.this, ProfileActivity.class);
                intent.putExtra("MainUser", Global.thisUser);
                intent.putExtra("User", Global.thisUser);
                startActivityForResult(intent, REQUEST_PROFILE);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });

        viewPager = findViewById(R.id.view_pager);
        // A limit of 5 exceeds the largest distance between five pages (4), so no page fragment is
        // torn down when moving between tabs.
        viewPager.setOffscreenPageLimit(5);
        viewTabAdapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewTabAdapter);
        // Passes false to the custom pager's paging switch; tab changes below are made through
        // navigationTabBar.setViewPager.
        viewPager.setPagingEnabled(false);
        // Triggers lazy first loads. The callbacks index mainFragments, so they depend on initData
        // having filled the list before the pager reports a page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The first scroll callback reporting page 0 starts the feed's server call once;
                // page 3 does the same for the BTN card page.
                if (i == 0 && !loadedFeed) {
                    loadedFeed = true;
                    MainFeedFragment frag = (MainFeedFragment) mainFragments.get(i);
                    frag.callServer();
                }
                if (i == 3 && !loadedBtnCards) {
                    loadedBtnCards = true;
                    MainBTNCardFragment frag = (MainBTNCardFragment) mainFragments.get(i);
                    frag.callServer();
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Search runs verifyAlert once, the first time page 1 is selected, rather than on
                // scroll like the other pages.
                if (i == 1 && !loadedSearch) {
                    loadedSearch = true;
                    MainSearchFragment frag = (MainSearchFragment) mainFragments.get(i);
                    frag.verifyAlert();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Five tab models in the same order as mainFragments: home, search, new feed, BTN card,
        // chat. Each uses one drawable for both states and the accent colour, and setBadgeChat
        // relies on chat being at index 4.
        navigationTabBar = findViewById(R.id.tabs_indicator);
        ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.menu_home),
                getResources().getColor(R.color.colorAccent))
                .selectedIcon(getResources().getDrawable(R.drawable.menu_home))
                .build()
        );
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.menu_search),
                getResources().getColor(R.color.colorAccent))
                .selectedIcon(getResources().getDrawable(R.drawable.menu_search))
                .build()
        );
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.menu_feed),
                getResources().getColor(R.color.colorAccent))
                .selectedIcon(getResources().getDrawable(R.drawable.menu_feed))
                .build()
        );
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.menu_btncard),
                getResources().getColor(R.color.colorAccent))
                .selectedIcon(getResources().getDrawable(R.drawable.menu_btncard))
                .build()
        );
        models.add(new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.menu_chat),
                getResources().getColor(R.color.colorAccent))
                .selectedIcon(getResources().getDrawable(R.drawable.menu_chat))
                .build()
        );

        navigationTabBar.setModels(models);


        // FirstAccess is empty on a first run and again after logout, which writes "". It is set
        // to "true" further down, after the starting tab has been chosen.
        SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String firstAccess = preferences.getString("FirstAccess", "");
        String followers = preferences.getString("Followers", "");

        // Starting tab: on a first access it is always 0. Otherwise a "chat" notification opens
        // tab 4, "follow" or no notification opens tab 0, and any other non-empty notification
        // value leaves setViewPager uncalled here. For example, FirstAccess "true" plus "chat"
        // opens the chat tab.
        if (firstAccess.length() > 0) {
            if (Global.thisNotification.length() > 0) {
                if (Global.thisNotification.equals("follow")) {
                    navigationTabBar.setViewPager(viewPager, 0);
                } else if (Global.thisNotification.equals("chat")) {
                    navigationTabBar.setViewPager(viewPager, 4);
                }
            } else {
                navigationTabBar.setViewPager(viewPager, 0);
            }
        } else {
            navigationTabBar.setViewPager(viewPager, 0);
        }

        // Writes "true" under Followers the first time it is found empty; nothing in this class
        // reads it back.
        if (followers.length() == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Followers", "true");
            editor.commit();
        }

        // Dismisses every notification this app has posted as soon as the main screen opens.
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        // Marked only after the tab choice above, so the first-run check reads the value from
        // before this launch.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FirstAccess", "true");
        editor.commit();

        // A second page listener, attached through the tab bar, separate from the one on the pager
        // above.
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // currentPage tracks the tab most recently scrolled to, and feedPosted reads it.
                currentPage = i;
                // Reaching the new-feed or chat tab clears all of the app's notifications again;
                // nMgr is captured from onCreate.
                if (i == 2 || i == 4) {
                    nMgr.cancelAll();
                }
                // Runs on every scroll callback reported at index 4, not just once, and also marks
                // the chat as reached for the user listener in initData.
                if (i == 4) {
                    reachedChat = true;
                    MainChatFragment frag = (MainChatFragment) mainFragments.get(4);
                    frag.loadMessages();
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Without a cached user, the auth user is reloaded, then the users record is read once,
        // and initData runs only if that record exists. With no signed-in auth user, nothing loads
        // and the pager stays empty.
        if (Global.thisUser == null) {
            final FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
            if (authUser != null) {
                authUser.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Starts in onComplete without checking task success, so the read happens
                        // whether or not the reload succeeded.
                        Global.getDatabase().getReference().child("users").child(authUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // Maps the snapshot onto the User model and replaces the
                                    // shared cached user before the crash keys and initData use
                                    // it.
                                    Global.thisUser = dataSnapshot.getValue(User.class);
                                    if (Global.thisUser != null) {
                                        Crashlytics.setUserIdentifier(Global.thisUser.getUid());
                                        Crashlytics.setString("name", Global.thisUser.getName());
                                        Crashlytics.setString("email", Global.thisUser.getEmail());
                                        Crashlytics.setString("type", Global.thisUser.getType_user());
                                    }
                                    initData();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                });
            }
        } else {
            // The cached user is already available, so page setup and syncing start straight away.
            initData();
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_btncard) {
            Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "btn_card", "button");
            btncard_action();
        } else if (id == R.id.nav_btnshop) {
            Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "btn_shop", "button");
            // The site URLs are Global fields that initData overwrites from the config node, so
            // before that read finishes they hold whatever Global starts with.
            goToSite(Global.siteShop);
        } else if (id == R.id.nav_btngame) {
            Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "btn_game", "button");
            goToSite(Global.siteGame);
        } else if (id == R.id.nav_contas) {
            return true;
        } else if (id == R.id.nav_free) {
            Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "free", "button");
            // Both the free and the premium entries open the same plans URL.
            goToSite(Global.sitePlanos);
        } else if (id == R.id.nav_pro) {
            Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "premium", "button");
            goToSite(Global.sitePlanos);
        } else if (id == R.id.nav_assessoria) {
            Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "assessoria", "button");
            goToSite(Global.siteAssessoria);
        } else if (id == R.id.nav_blog) {
            Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "blog", "button");
            goToSite(Global.siteBlog);
        } else if (id == R.id.nav_sair) {
            Global.sendAnalyticsEvent(getApplicationContext(), "Menu", "logout", "button");
            logout_action();
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Must run once per activity instance, after Global.thisUser is set. It fills the pages,
     * starts presence and token syncing, attaches the user listener, reads the config, and
     * schedules the popup or tutorial.
     */
    private void initData() {

        mainFragments.add(MainFeedFragment.newInstance(Global.thisUser));
        mainFragments.add(MainSearchFragment.newInstance(Global.thisUser));
        mainFragments.add(MainNewFeedFragment.newInstance(Global.thisUser));
        mainFragments.add(MainBTNCardFragment.newInstance(Global.thisUser));
        mainFragments.add(MainChatFragment.newInstance(Global.thisUser));

        // Tells the pager that getCount has gone from 0 to 5 so the pages are created.
        viewTabAdapter.notifyDataSetChanged();

        // Both calls read Global.thisUser, which is set at this point on either entry path.
        initialiseOnlinePresence();
        updateToken();

        // This is a persistent listener. It fires on every change to the user's record, not just
        // once, until onDestroy removes it.
        mUserReference = mDatabaseReference.child(Global.thisUser.getUid());
        // Persistent listener whose handle is stored for removal in onDestroy. It fires once with
        // the current record and again after every later change.
        mUserListener = mUserReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    User user = dataSnapshot.getValue(User.class);
                    // A follower-count change is detected by comparing the new snapshot with the
                    // cached user. The category is recomputed only when both lists are non-null,
                    // their sizes differ, and the user type is not "clube".
                    if (user.getFollowers() != null && Global.thisUser.getFollowers() != null) {
                        if (user.getFollowers().size() != Global.thisUser.getFollowers().size()) {
                            Map<String, Object> childUpdates = new HashMap<>();
                            if (!Global.thisUser.getType_user().equals("clube")) {
                                // Card category tier follows the follower count
                                if (user.getFollowers().size() < 50) {
                                    childUpdates.put(Global.thisUser.getUid() + "/btn_card/category", 1);
                                } else if (user.getFollowers().size() < 150) {
                                    childUpdates.put(Global.thisUser.getUid() + "/btn_card/category", 2);
                                } else if (user.getFollowers().size() < 500) {
                                    childUpdates.put(Global.thisUser.getUid() + "/btn_card/category", 3);
                                } else if (user.getFollowers().size() >= 500) {
                                    childUpdates.put(Global.thisUser.getUid() + "/btn_card/category", 4);
                                }

                                // The category write goes relative to the users node; success does
                                // nothing and failure is only printed.
                                mDatabaseReference.updateChildren(childUpdates)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                e.printStackTrace();
                                            }
                                        });
                            }
                        }
                    }

                    // Replaces the cached user after the comparison, so the next change is
                    // compared against this snapshot. onResume later reads it to refresh the
                    // header.
                    Global.thisUser = dataSnapshot.getValue(User.class);

                    // Chat messages are reloaded on record changes only after the chat tab has
                    // been reached at least once.
                    if (reachedChat) {
                        MainChatFragment frag = (MainChatFragment) mainFragments.get(4);
                        frag.loadMessages();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Reads the config node once and copies seven site URLs into Global. A missing child sets
        // its field to null.
        Global.getDatabase().getReference().child("config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Global.siteBaseUrl = dataSnapshot.child("site_base_url").getValue(String.class);
                    Global.siteShop = dataSnapshot.child("site_shop").getValue(String.class);
                    Global.siteGame = dataSnapshot.child("site_game").getValue(String.class);
                    Global.siteAssessoria = dataSnapshot.child("site_assessoria").getValue(String.class);
                    Global.siteBlog = dataSnapshot.child("site_blog").getValue(String.class);
                    Global.sitePlanos = dataSnapshot.child("site_planos").getValue(String.class);
                    Global.siteSobre = dataSnapshot.child("site_sobre").getValue(String.class);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Camera permission is checked only when Utility.checkPermissionWrite returns true; the
        // results arrive in onRequestPermissionsResult.
        if (Utility.checkPermissionWrite(this)) {
            permissionCamera();
        }

        SharedPreferences preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The flag is written with apply before the 3000 ms delay, so the popup shows at most once
        // even if the activity goes away before it appears.
        String v2popup = preferences.getString("v2_status", "");
        if (!v2popup.equals("showed_popup")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("v2_status", "showed_popup");
            editor.apply();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception while building or showing the dialog is printed and dropped,
                    // leaving the screen without the popup.
                    try {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(TalteTiaActivity.this, R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.alert_v2) + "</font>"));
                        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the popup's OK, the tutorial opens 1000 ms later with
                                // Profile 2, but only while Tutorial2 is still empty; that key is
                                // not written in this class.
                                if (getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("Tutorial2", "").length() <= 0) {
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent myIntent = new Intent(TalteTiaActivity.this, TutorialActivity.class);
                                            myIntent.putExtra("Profile", 2);
                                            startActivity(myIntent);
                                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                                        }
                                    }, 1000);
                                }
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // The button only exists once show() has run, so the colour is applied
                        // afterwards.
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);

        } else if (getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("Tutorial2", "").length() <= 0) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent myIntent = new Intent(TalteTiaActivity.this, TutorialActivity.class);
                    myIntent.putExtra("Profile", 2);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
            }, 2000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onDestroy() {
        // Detaches both persistent listeners. mUserReference is assigned right before
        // mUserListener, so the null check on the listener also covers the reference.
        super.onDestroy();
        if (mUserListener != null) {
            mUserReference.removeEventListener(mUserListener);
        }
        if (mPresenceListener != null) {
            mDatabaseReference.removeEventListener(mPresenceListener);
        }
    }


    /**
     * Delegates to Utility; called after the write check in initData and again when request 123 is
     * granted.
     */
    private void permissionCamera() {
        Utility.checkPermissionCamera(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 123: if granted, the camera check runs next; if denied, a permission dialog
        // appears. Request 456: a grant needs nothing, and a denial shows the camera dialog. Both
        // dialogs cannot be cancelled and their OK button only dismisses.
        switch (requestCode) {
            case 123:
                // An empty grantResults array is treated as a denial and shows the dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionCamera();
                } else {
                    try {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_falha_titulo);
                        builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.permission_denied) + "</font>"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                }
                        );
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 456:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    try {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_falha_titulo);
                        builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.permission_denied_camera) + "</font>"));
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                }
                        );
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;


        }

    }

    /**
     * Updates the chat tab's badge (model index 4). A count of 0 hides it. A positive count such
     * as 3 updates the shown title to "3", or sets it and shows the badge when hidden.
     */
    public void setBadgeChat(int count) {
        NavigationTabBar.Model model = navigationTabBar.getModels().get(4);
        if (count == 0) {
            navigationTabBar.getModels().get(4).hideBadge();
        } else {
            if (model.isBadgeShowed()) {
                model.updateBadgeTitle(String.valueOf(count));
            } else {
                model.setBadgeTitle(String.valueOf(count));
                model.showBadge();
            }
        }
    }

    /**
     * Has the public void (View) signature that a layout onClick attribute requires; it opens
     * settings with the left-slide transition.
     */
    public void setting_action(View v) {
        Intent intent = new Intent(TalteTiaActivity.this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Passes the default display's height in pixels as screenY, along with the user and "main" as
     * the origin.
     */
    private void btncard_action() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Intent intent = new Intent(TalteTiaActivity.this, MainBTNCardActivity.class);
        intent.putExtra("User", Global.thisUser);
        intent.putExtra("screenY", size.y);
        intent.putExtra("from", "main");
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }


    /**
     * Asks for confirmation, then writes a server timestamp to online and "-1" to token in one
     * multi-path update. Only after that write succeeds does it sign out, clear FirstAccess, start
     * LoginActivity with CLEAR_TOP and finish. On failure a toast appears and the user stays
     * signed in.
     */
    private void logout_action() {
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(TalteTiaActivity.this, R.style.TalteTiaDialogTheme);
            builder.setTitle(R.string.alerta_atencao);
            builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.message_logout_app) + "</font>"));
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Map<String, Object> childUpdates = new HashMap<>();
                    // These paths start at the database root, hence the "users/" prefix, unlike
                    // the writes made through mDatabaseReference.
                    childUpdates.put("users/" + Global.thisUser.getUid() + "/online", ServerValue.TIMESTAMP);
                    childUpdates.put("users/" + Global.thisUser.getUid() + "/token", "-1");
                    Global.getDatabase().getReference().updateChildren(childUpdates)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    FirebaseAuth.getInstance().signOut();
                                    Global.sendAnalyticsEvent(getApplicationContext(), TAG, "logout", "button");

                                    SharedPreferences.Editor editor = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
                                    // An empty FirstAccess makes the next onCreate treat the
                                    // launch as a first access, so it opens tab 0 whatever the
                                    // notification.
                                    editor.putString("FirstAccess", "");
                                    editor.commit();

                                    Intent intent = new Intent(TalteTiaActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                                    finish();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    e.printStackTrace();
                                    Global.makeToast(TalteTiaActivity.this, getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                                }
                            });
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens another user's profile without a result, so returning from it never switches tabs,
     * unlike goToProfile.
     */
    public void goToCompleteProfile(User user) {
        Intent intent = new Intent(TalteTiaActivity.this, ProfileActivity.class);
        intent.putExtra("MainUser", Global.thisUser);
        intent.putExtra("User", user);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Opens the chat screen with the given user passed under Friend.
     */
    public void goToChat(User friend){
        Intent intent = new Intent(TalteTiaActivity.this, ChatActivity.class);
        intent.putExtra("Friend", friend);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Opens the plans URL from Global in the web view with the slide-up transition.
     */
    public void goToPay(){
        Intent intent = new Intent(TalteTiaActivity.this, WebviewActivity.class);
        intent.putExtra("PATH", Global.sitePlanos);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * Shared by the drawer entries; the URL reaches WebviewActivity under PATH.
     */
    private void goToSite(String path){
        Intent intent = new Intent(TalteTiaActivity.this, WebviewActivity.class);
        intent.putExtra("PATH", path);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * Same launch as goToCompleteProfile: MainUser is the cached user, User is the one viewed, and
     * no result is requested.
     */
    public void goToSearchProfile(User user) {
        Intent intent = new Intent(TalteTiaActivity.this, ProfileActivity.class);
        intent.putExtra("MainUser", Global.thisUser);
        intent.putExtra("User", user);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Started for a result with REQUEST_PROFILE, so RESULT_OK from the profile screen moves the
     * pager to the chat tab.
     */
    public void goToProfile(User user) {
        Intent intent = new Intent(TalteTiaActivity.this, ProfileActivity.class);
        intent.putExtra("MainUser", Global.thisUser);
        intent.putExtra("User", user);
        startActivityForResult(intent, REQUEST_PROFILE);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Starts the video player with the given path and no custom transition.
     */
    public void playFeedVideo(String path) {
        Intent i = new Intent(TalteTiaActivity.this, VideoPlayerActivity.class);
        i.putExtra("path", path);
        startActivity(i);
    }

    /**
     * Passes the whole feed item to the fullscreen image screen.
     */
    public void showImageFullscreen(Feed feed) {
        Intent i = new Intent(TalteTiaActivity.this, FullscreenImageActivity.class);
        i.putExtra("Feed", feed);
        startActivity(i);
    }


    /**
     * Opens the comments screen for the feed item under the Feed extra.
     */
    public void goToComments(Feed feed){
        Intent i = new Intent(TalteTiaActivity.this, CommentsActivity.class);
        i.putExtra("Feed", feed);
        startActivity(i);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Called after a post: reloads the feed page (index 0), and if the last tab scrolled to was
     * the new-post page (2) it jumps back to home. For example, posting from tab 2 lands on tab 0.
     */
    public void feedPosted() {
        MainFeedFragment frag = (MainFeedFragment) mainFragments.get(0);
        frag.loadNewFeed();
        if (currentPage == 2) {
            navigationTabBar.setViewPager(viewPager, 0);
        }
    }


    /**
     * Passes the same URL under both PATH and FEED.
     */
    public void goToSiteFeed(String url) {
        Intent intent = new Intent(TalteTiaActivity.this, WebviewActivity.class);
        intent.putExtra("PATH", url);
        intent.putExtra("FEED", url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * Inner class that reads the outer mainFragments live, so its count is 0 before initData and 5
     * after notifyDataSetChanged.
     */
    public class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mainFragments.get(i);
        }

        @Override
        public int getCount() {
            return mainFragments.size();
        }
    }

    /**
     * Depends on Global.thisUser and the five fragments being present once loaded is true. It
     * refreshes the drawer header from the cached user, which the persistent listener keeps
     * current, then has the feed (0) and new-feed (2) pages update.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (loaded) {
            nav_user.setText(Global.thisUser.getNickname());
            if (Global.thisUser.getFollowers() != null) {
                followers_num.setText(String.valueOf(Global.thisUser.getFollowers().size()));
            } else {
                followers_num.setText("0");
            }
            if (Global.thisUser.getFollowing() != null) {
                following_num.setText(String.valueOf(Global.thisUser.getFollowing().size()));
            } else {
                following_num.setText("0");
            }
            // Re-initialises the shared loader with the default configuration before the thumbnail
            // is shown again.
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
            imageLoader.init(config);

            loading_picture.setVisibility(View.GONE);
            nav_loading_picture.setVisibility(View.GONE);

            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Same thumbnail rules as in onCreate (the 2000-byte minimum, download, placeholder),
            // but without the null check on the cached user.
            if (Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0) {
                String filename = Global.thisUser.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
                File mediaFile = new File(Global.getFilepathApp(getApplicationContext()) + File.separator + filename);
                if (mediaFile.exists()) {
                    if (mediaFile.length() > 2000) {
                        imageLoader.displayImage(Uri.fromFile(mediaFile).toString(), profile_image, options);
                        imageLoader.displayImage(Uri.fromFile(mediaFile).toString(), nav_profile_image, options);
                    } else {
                        if (Global.thisUser.getType_user().equals("atleta")) {
                            profile_image.setImageResource(R.drawable.take_pic);
                            nav_profile_image.setImageResource(R.drawable.take_pic);
                        } else {
                            profile_image.setImageResource(R.drawable.take_pic_clube);
                            nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                } else {
                    final String filePath = Global.getImagePath(getApplicationContext(), filename);
                    if (filePath != null) {
                        loading_picture.setVisibility(View.VISIBLE);
                        nav_loading_picture.setVisibility(View.VISIBLE);
                        storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + filename);
                        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Ion.with(getApplicationContext())
                                        .load(String.valueOf(uri))
                                        .write(new File(filePath))
                                        .setCallback(new FutureCallback<File>() {
                                            @Override
                                            public void onCompleted(Exception e, File result) {
                                                // Download failed: show the placeholder instead
                                                if (e != null || result == null) {
                                                    if (Global.thisUser.getType_user().equals("atleta")) {
                                                        profile_image.setImageResource(R.drawable.take_pic);
                                                        nav_profile_image.setImageResource(R.drawable.take_pic);
                                                    } else {
                                                        profile_image.setImageResource(R.drawable.take_pic_clube);
                                                        nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                                                    }
                                                    loading_picture.setVisibility(View.GONE);
                                                    nav_loading_picture.setVisibility(View.GONE);
                                                    return;
                                                }
                                                imageLoader.displayImage(Uri.fromFile(result).toString(), profile_image, options);
                                                imageLoader.displayImage(Uri.fromFile(result).toString(), nav_profile_image, options);
                                                loading_picture.setVisibility(View.GONE);
                                                nav_loading_picture.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (Global.thisUser.getType_user().equals("atleta")) {
                                    profile_image.setImageResource(R.drawable.take_pic);
                                    nav_profile_image.setImageResource(R.drawable.take_pic);
                                } else {
                                    profile_image.setImageResource(R.drawable.take_pic_clube);
                                    nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                                }
                                loading_picture.setVisibility(View.GONE);
                                nav_loading_picture.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        if (Global.thisUser.getType_user().equals("atleta")) {
                            profile_image.setImageResource(R.drawable.take_pic);
                            nav_profile_image.setImageResource(R.drawable.take_pic);
                        } else {
                            profile_image.setImageResource(R.drawable.take_pic_clube);
                            nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                }
            } else {
                if (Global.thisUser.getType_user().equals("atleta")) {
                    profile_image.setImageResource(R.drawable.take_pic);
                    nav_profile_image.setImageResource(R.drawable.take_pic);
                } else {
                    profile_image.setImageResource(R.drawable.take_pic_clube);
                    nav_profile_image.setImageResource(R.drawable.take_pic_clube);
                }
            }

            // Casts by index follow the order fixed in initData.
            MainFeedFragment frag = (MainFeedFragment) mainFragments.get(0);
            frag.onUpdate();
            MainNewFeedFragment frag2 = (MainNewFeedFragment) mainFragments.get(2);
            frag2.onUpdate();
        } else {
            loaded = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Media picker results are handled by the new-post fragment
        if ((requestCode == 222 || requestCode == 333 || requestCode == 444) && resultCode == Activity.RESULT_OK) {
            mainFragments.get(2).onActivityResult(requestCode, resultCode, data);
        }

        // A successful result from ProfileActivity opened with REQUEST_PROFILE switches to the chat
        // tab.
        if (requestCode == REQUEST_PROFILE && resultCode == Activity.RESULT_OK) {
            // Selects tab 4 through the tab bar, which also triggers its scroll listener and chat
            // loading.
            navigationTabBar.setViewPager(viewPager, 4);
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.message_close_app) + "</font>"));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // finishAffinity finishes this activity and every activity below it in the
                        // task with the same affinity.
                        finishAffinity();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets online to 1 now and attaches a listener to the whole users node. On its first callback
     * and on every later change under users, it re-registers an onDisconnect write of the server
     * timestamp to online, which the server applies when the connection drops.
     */
    private void initialiseOnlinePresence() {
        if (Global.thisUser != null) {
            mDatabaseReference.child(Global.thisUser.getUid()).child("online").setValue(1);
            mPresenceListener = mDatabaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    mDatabaseReference.child(Global.thisUser.getUid()).child("online").onDisconnect().setValue(ServerValue.TIMESTAMP);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }

    private void updateToken() {
        // Passing the activity scopes the success listener to it, so the task library drops the
        // callback when the activity stops. The device messaging token is stored under the user's
        // token field, which logout overwrites with "-1".
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(TalteTiaActivity.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String deviceToken = instanceIdResult.getToken();
                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put(Global.thisUser.getUid() + "/token", deviceToken);
                mDatabaseReference.updateChildren(childUpdates);
            }
        });
    }

}
