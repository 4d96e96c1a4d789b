package br.com.taltetia.screens.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.chat.support.ChatTabsAdapter;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the Messages and Requests tabs with one shared search box; each tab keeps its own last
 * search text, and the chat badge shows unread messages plus pending requests.
 */
public class MainChatFragment extends Fragment {

    /**
     * Static, so the user passed to newInstance is shared by every instance and is not restored
     * from arguments when the system recreates the fragment.
     */
    private static User user;
    private ChatTabsAdapter adapter;
    private List<Fragment> tabFragments = new ArrayList<>();
    private int tabActive;
    private TabLayout tabLayout;
    private String searchRequests;
    private String searchMessages;
    private EditText search_text;
    private int totalMessage = 0;
    private int totalRequest = 0;
    private static final String TAG = "MainChat";

    public MainChatFragment() {
    }

    /**
     * The user goes into the static field rather than the fragment's arguments, so it must be set
     * before onCreateView runs.
     */
    public static MainChatFragment newInstance(User currentUser) {
        MainChatFragment fragment = new MainChatFragment();
        user = currentUser;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        search_text = (EditText)view.findViewById(R.id.search_text);

        search_text.setTypeface(Global.getFont(getActivity(),"regular"));

        // Position matters: index 0 is cast to MessagesFragment and index 1 to RequestFragment
        // throughout this class, so the add order here and in the adapter must stay the same.
        tabFragments.add(MessagesFragment.newInstance(this,user));
        tabFragments.add(RequestFragment.newInstance(this,user));
        adapter = new ChatTabsAdapter(getChildFragmentManager());
        adapter.add(tabFragments.get(0), getResources().getString(R.string.messages));
        adapter.add(tabFragments.get(1), getResources().getString(R.string.request));

        final ViewPager viewPager = (ViewPager)view.findViewById(R.id.viewpager_chat);
        viewPager.setAdapter(adapter);


        tabLayout = (TabLayout)view.findViewById(R.id.tabs_chat);
        tabLayout.setupWithViewPager(viewPager);
        // Must run after setupWithViewPager, because only then do the tab views whose text gets
        // the font exist.
        setCustomFont();

        setupUI(view.findViewById(R.id.parent));


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swapping the box text restores each tab's own query; a tab never searched shows
                // an empty box, since its saved text is still null.
                tabActive = tab.getPosition();
                if(tabActive==0){
                    search_text.setText(searchMessages);
                }else{
                    search_text.setText(searchRequests);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(tabActive==0){
                        // Both branches pass the box contents; an empty box sends "", which clears
                        // that tab's filter.
                        if(search_text.getText().length() > 0){
                            ((MessagesFragment) tabFragments.get(0)).searchText(search_text.getText().toString());
                        }else{
                            ((MessagesFragment) tabFragments.get(0)).searchText("");
                        }
                        searchMessages = search_text.getText().toString();
                    }else{
                        if(search_text.getText().length() > 0){
                            ((RequestFragment) tabFragments.get(1)).searchText(search_text.getText().toString());
                        }else{
                            ((RequestFragment) tabFragments.get(1)).searchText("");
                        }
                        searchRequests = search_text.getText().toString();
                    }
                    // Clearing focus and hiding the keyboard ends the search gesture; returning
                    // true consumes the action so the default handling does not run.
                    search_text.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Walks the TabLayout's internal view tree: child 0 holds one group per tab, and every
     * TextView inside gets the bold font and capitals. Tab text set later loses this styling, so
     * call it again after any setText on a tab.
     */
    private void setCustomFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Global.getFont(getActivity(),"black"));
                    ((TextView) tabViewChild).setAllCaps(true);
                }
            }
        }
    }

    public void loadMessages() {
        ((MessagesFragment)adapter.getItem(0)).loadMessages();
    }

    public void selectedUserChat(User user){
        ((TalteTiaActivity) getActivity()).goToChat(user);
    }

    /**
     * Stores the unread message count; the badge always shows the sum with the last request count,
     * so either setter alone keeps the other total.
     */
    public void unredChat(int count){
        totalMessage = count;
        // The cast and the activity lookup can fail once the fragment is detached; the error is
        // only printed and the badge keeps its old value.
        try {
            ((TalteTiaActivity) getActivity()).setBadgeChat(totalMessage + totalRequest);
        }catch ( Exception e ){
            e.printStackTrace();
        }
    }

    public void gotoSite(){
        ((TalteTiaActivity) getActivity()).goToPay();
    }

    /**
     * Recursively adds a touch listener to every view that is not an EditText, so touching outside
     * the search box hides the keyboard. Returning false lets the touch still reach the view.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * The tab title shows the count, for example 3 gives "<request> (3)". Restyling is needed
     * because setText replaces the styled tab text.
     */
    public void  setRequestCount(int count){
        totalRequest = count;
        try {
            ((TalteTiaActivity) getActivity()).setBadgeChat(totalMessage + totalRequest);
            String requestTab = getResources().getString(R.string.request) + " ("+count+")";
            tabLayout.getTabAt(1).setText(requestTab);
            setCustomFont();
        }catch ( Exception e ){
            e.printStackTrace();
        }
    }
}
