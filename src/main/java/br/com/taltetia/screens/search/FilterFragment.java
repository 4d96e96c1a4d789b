/*
 * Drives a filtered people search in which chips along a horizontal bar open panels for sport,
 * gender, position, age range and location. The choices are held in plain fields that makeFilter
 * reads as each result page arrives. getListUsers starts a search with the given text and reads
 * the Firebase "users" node ordered by last_update, 30 children at a time, with mLastUpdate as the
 * cursor. getMoreListUsers then chains pages until more than 30 matches have built up or the node
 * runs out, and scrolling near the end asks for more. The static fields set by newInstance and
 * setTypeSearch must be filled before a search, and reset() returns every filter, panel and paging
 * value to its start.
 */
package br.com.taltetia.screens.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.profile.support.StringList;
import br.com.taltetia.screens.register.support.WorldList;
import br.com.taltetia.screens.search.support.RecyclerPositionListViewAdapter;
import br.com.taltetia.screens.search.support.RecyclerWorldListFragmentViewAdapter;
import br.com.taltetia.screens.search.support.SearchResultAdapter;
import br.com.taltetia.utils.Global;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter choices live in instance fields, while the owning fragment, the excluded user and the
 * search type live in static fields that every instance reads and the latest newInstance or
 * setTypeSearch call replaces.
 */
public class FilterFragment extends Fragment {

    /**
     * Root reference taken from Global.getDatabase() in onCreateView; each query goes under its
     * "users" child.
     */
    private DatabaseReference mDatabase;
    /**
     * Paging cursor, the last_update of the last user scanned, which is passed to startAt for the
     * next page. It is 1 on a fresh view, after reset() and at the start of getListUsers.
     */
    private Long mLastUpdate;
    /**
     * Overlay shown by getListUsers and hidden when a page chain reaches its stopping branch.
     */
    private FrameLayout frameLoading;

    private static final String TAG = "Filter";
    /**
     * Set by newInstance and cast to MainSearchFragment for searchAction and goToProfile, so any
     * other fragment type throws ClassCastException on those actions.
     */
    private static Fragment fragmentRef;
    /**
     * Set by newInstance; every result page skips the child whose uid equals this user's uid.
     */
    private static User user;
    /**
     * Either "atleta" or "clube". Candidates whose type_user differs are dropped, and reset()
     * picks the visible chips from it. It is null until setTypeSearch runs, so a search compares
     * against null.
     */
    private static String typeSearch;

    /**
     * The arguments go into static fields rather than a Bundle, so a later call overwrites them
     * for every instance, including ones already shown.
     */
    public static FilterFragment newInstance(Fragment fRef, User u) {
        FilterFragment fragment = new FilterFragment();
        fragmentRef = fRef;
        user = u;
        return fragment;
    }
    /**
     * Only 0 maps to "atleta"; every other value, negatives included, maps to "clube".
     */
    public static void setTypeSearch(int type) {
        if (type == 0) {
            typeSearch = "atleta";
        } else {
            typeSearch = "clube";
        }
    }

    /**
     * Chip bar; reset() scrolls it back to the start.
     */
    private HorizontalScrollView horizontal_filter;
    private ImageButton search_btn;
    /**
     * Each chip opens its panel when tapped, and its background, text colour and arrow tint switch
     * between the plain and selected styles to show whether that filter is set.
     */
    private LinearLayout linear_modalidade, linear_genre, linear_position, linear_age, linear_local;
    private TextView text_modalidade, text_genre, text_position, text_age, text_local;
    private ImageView arrow_modalidade, arrow_genre, arrow_position, arrow_age, arrow_local;

    private LinearLayout filter_modalidade;
    private RadioButton radio_futebol, radio_volei, radio_basquete, radio_jiujitsu;
    private TextView text_futebol, text_volei, text_basquete, text_jiujitsu;
    /**
     * An empty value means no sport filter. Otherwise it holds one of "Futebol", "Voleibol",
     * "Basquete" or "Jiu-jitsu", compared case-insensitively with the candidate's sport. The
     * position chip shows its error panel while it is empty.
     */
    private String typeModalidade = "";

    private LinearLayout filter_genre;
    private RadioButton radio_m, radio_f;
    private TextView text_m, text_f;
    /**
     * Holds "", "M" or "F"; an empty value disables the gender test in makeFilter.
     */
    private String typeGenre = "";

    private LinearLayout filter_position;
    private RecyclerView list_position;
    private RecyclerPositionListViewAdapter adapterPosition;
    /**
     * Refilled in place by getData and handed to each new position adapter. onCreateView replaces
     * the initial instance once.
     */
    private ArrayList<StringList> positionList = new ArrayList<StringList>();
    private FrameLayout error_position;
    /**
     * An empty value means no position filter; it is only changed through
     * selectedPositionRecyclerView and the sport setters.
     */
    private String selectPosition = "";

    private LinearLayout filter_age;
    /**
     * age_1 is the minimum, or one end of the range. age_2 only keeps text while age_1 has some,
     * which the two watchers enforce.
     */
    private EditText age_1, age_2;

    private LinearLayout filter_local;
    private RecyclerView listW;
    private RecyclerWorldListFragmentViewAdapter adapterW;
    /**
     * Rows of the picker that is open. getDataW appends to it and the confirm handler empties it.
     */
    private ArrayList<WorldList> worldList;
    private FrameLayout frameSelect;
    private TextView textState, textCity, selectedCountry, selectedState, selectedCity;
    private LinearLayout linearState, linearCity;
    /**
     * Which picker is open: 0 for country, 1 for state, 2 for city. It routes both
     * selectedWorldListRecyclerView and the confirm switch.
     */
    private int typeSelect;
    /**
     * The country name is pending from the picker and becomes the filter once confirmed.
     * countrySigla is its code, and only "BR" reveals the state and city inputs.
     */
    private String country = "", countrySigla;
    /**
     * Row index of the chosen country, refreshed by getDataW and passed to resetSelected so
     * reopening the picker marks that row.
     */
    private int countryPos;
    /**
     * stateSigla selects which cities loadListJSONW keeps. lastState is the state at the last
     * confirm, so the city is cleared only when the state really changes.
     */
    private String state = "", stateSigla, lastState = "";
    private int statePos;
    /**
     * The city has a name and a row index but no code, since nothing is filtered below it.
     */
    private String city = "";
    private int cityPos;

    private LinearLayout filter_result;
    private RecyclerView list_result;
    private SearchResultAdapter mResultAdapter;
    /**
     * Backs the result adapter. A new search clears it, each page appends to it, and makeFilter
     * also uses it to reject uids already present.
     */
    private ArrayList<User> resultList = new ArrayList<User>();
    /**
     * Text of the current search, kept so the scroll listener can fetch more pages with the same
     * name filter.
     */
    private String searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_filter_search, container, false);

        // Runs first over the tree under R.id.parent, so touching any non-text view hides the soft
        // keyboard.
        setupUI(v.findViewById(R.id.parent));

        mDatabase = Global.getDatabase().getReference();
        // A fresh view starts paging from cursor value 1.
        mLastUpdate = 1l;

        frameLoading = (FrameLayout) v.findViewById(R.id.frameLoading);

        horizontal_filter = (HorizontalScrollView) v.findViewById(R.id.horizontal_filter);

        search_btn = (ImageButton) v.findViewById(R.id.search_btn);

        linear_modalidade = (LinearLayout) v.findViewById(R.id.linear_modalidade);
        linear_genre = (LinearLayout) v.findViewById(R.id.linear_genre);
        linear_position = (LinearLayout) v.findViewById(R.id.linear_position);
        linear_age = (LinearLayout) v.findViewById(R.id.linear_age);
        linear_local = (LinearLayout) v.findViewById(R.id.linear_local);

        text_modalidade = (TextView) v.findViewById(R.id.text_modalidade);
        text_genre = (TextView) v.findViewById(R.id.text_genre);
        text_position = (TextView) v.findViewById(R.id.text_position);
        text_age = (TextView) v.findViewById(R.id.text_age);
        text_local = (TextView) v.findViewById(R.id.text_local);

        arrow_modalidade = (ImageView) v.findViewById(R.id.arrow_modalidade);
        arrow_genre = (ImageView) v.findViewById(R.id.arrow_genre);
        arrow_position = (ImageView) v.findViewById(R.id.arrow_position);
        arrow_age = (ImageView) v.findViewById(R.id.arrow_age);
        arrow_local = (ImageView) v.findViewById(R.id.arrow_local);

        // Search is delegated to the owning fragment, which is expected to call back into
        // getListUsers with the text.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainSearchFragment) fragmentRef).searchAction();
            }
        });

        /**********************************************************
         * Attributes
         *********************************************************/

        // Modalidade
        filter_modalidade = (LinearLayout) v.findViewById(R.id.filter_modalidade);

        // Each sport has a row, a radio and a label. The row and the radio call the same setter,
        // so tapping either one toggles the sport identically.
        LinearLayout linear_futebol = (LinearLayout) v.findViewById(R.id.linear_futebol);
        radio_futebol = (RadioButton) v.findViewById(R.id.radio_futebol);
        text_futebol = (TextView) v.findViewById(R.id.text_futebol);

        LinearLayout linear_volei = (LinearLayout) v.findViewById(R.id.linear_volei);
        radio_volei = (RadioButton) v.findViewById(R.id.radio_volei);
        text_volei = (TextView) v.findViewById(R.id.text_volei);

        LinearLayout linear_basquete = (LinearLayout) v.findViewById(R.id.linear_basquete);
        radio_basquete = (RadioButton) v.findViewById(R.id.radio_basquete);
        text_basquete = (TextView) v.findViewById(R.id.text_basquete);

        LinearLayout linear_jiujitsu = (LinearLayout) v.findViewById(R.id.linear_jiujitsu);
        radio_jiujitsu = (RadioButton) v.findViewById(R.id.radio_jiujitsu);
        text_jiujitsu = (TextView) v.findViewById(R.id.text_jiujitsu);

        // The sport panel is the one open when the view first appears; the other panels start as
        // the layout defines them.
        filter_modalidade.setVisibility(View.VISIBLE);

        // The four sports repeat one pattern: the row and its radio share a setter, and the setter
        // sets all four radios itself instead of relying on a RadioGroup.
        linear_futebol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFutebol();
            }
        });
        radio_futebol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFutebol();
            }
        });
        linear_volei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVolei();
            }
        });
        radio_volei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVolei();
            }
        });
        linear_basquete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBasquete();
            }
        });
        radio_basquete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBasquete();
            }
        });
        linear_jiujitsu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setJiujitsu();
            }
        });
        radio_jiujitsu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setJiujitsu();
            }
        });

        // Genero
        filter_genre = (LinearLayout) v.findViewById(R.id.filter_genre);

        // Gender repeats the sport pattern with two options, handled by setM and setF.
        LinearLayout linear_m = (LinearLayout) v.findViewById(R.id.linear_m);
        radio_m = (RadioButton) v.findViewById(R.id.radio_m);
        text_m = (TextView) v.findViewById(R.id.text_m);

        LinearLayout linear_f = (LinearLayout) v.findViewById(R.id.linear_f);
        radio_f = (RadioButton) v.findViewById(R.id.radio_f);
        text_f = (TextView) v.findViewById(R.id.text_f);

        // As with the sports, the row and the radio both route to setM, so the checked state
        // always comes from typeGenre and not from the radio's own toggle.
        linear_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setM();
            }
        });
        radio_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setM();
            }
        });
        linear_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setF();
            }
        });
        radio_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setF();
            }
        });

        // Position
        filter_position = (LinearLayout) v.findViewById(R.id.filter_position);

        // No adapter is attached here; the sport setters and reset() attach a new one each time
        // the list content changes.
        list_position = (RecyclerView) v.findViewById(R.id.list_position);
        error_position = (FrameLayout) v.findViewById(R.id.error_position);

        // Replaces the list created at field initialisation, so getData and every later adapter
        // work on this instance.
        positionList = new ArrayList<StringList>();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        list_position.setLayoutManager(mLayoutManager);
        list_position.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));

        // Age
        filter_age = (LinearLayout) v.findViewById(R.id.filter_age);

        age_1 = (EditText) v.findViewById(R.id.age_1);
        age_2 = (EditText) v.findViewById(R.id.age_2);

        age_1.setTypeface(Global.getFont(getActivity(), "black"));
        age_2.setTypeface(Global.getFont(getActivity(), "black"));

        // The age chip's style follows age_1 alone, because age_2 cannot hold text while age_1 is
        // empty.
        age_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text in age_1 marks the age filter as set, matching makeFilter, which
                // applies age only when age_1 is non-empty.
                if (s.length() > 0) {
                    linear_age.setBackground(getResources().getDrawable(R.drawable.border_filter_selected));
                    text_age.setTextColor(getResources().getColor(R.color.colorAccent));
                    arrow_age.setColorFilter(ContextCompat.getColor(getContext(),
                            R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                } else {
                    // Clearing the minimum also clears the maximum, so a bare maximum never
                    // remains. This setText runs the age_2 watcher with empty text, which does
                    // nothing.
                    age_2.setText("");
                    linear_age.setBackground(getResources().getDrawable(R.drawable.border_filter));
                    text_age.setTextColor(getResources().getColor(R.color.white));
                    arrow_age.setColorFilter(ContextCompat.getColor(getContext(),
                            R.color.white), PorterDuff.Mode.MULTIPLY);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        age_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a maximum with no minimum is undone: age_2 is cleared, focus moves to
                // age_1 and a toast appears at the top. The setText("") re-enters this watcher
                // with length 0, so it stops there without looping.
                if (age_1.length() == 0 && s.length() > 0) {
                    age_2.setText("");
                    age_1.requestFocus();
                    Global.makeToast(getContext(),
                            getResources().getText(R.string.filter_age_error).toString(), "top");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Local
        filter_local = (LinearLayout) v.findViewById(R.id.filter_local);

        // The location panel holds three label rows, each with a clear button, plus one shared
        // overlay list (frameSelect with listW) that serves whichever picker is open.
        frameSelect = (FrameLayout) v.findViewById(R.id.frameSelect);
        textState = (TextView) v.findViewById(R.id.textState);
        textCity = (TextView) v.findViewById(R.id.textCity);
        LinearLayout linearCountry = (LinearLayout) v.findViewById(R.id.linearCountry);
        linearState = (LinearLayout) v.findViewById(R.id.linearState);
        linearCity = (LinearLayout) v.findViewById(R.id.linearCity);
        selectedCountry = (TextView) v.findViewById(R.id.selectedCountry);
        selectedState = (TextView) v.findViewById(R.id.selectedState);
        selectedCity = (TextView) v.findViewById(R.id.selectedCity);
        ImageButton confirm = (ImageButton) v.findViewById(R.id.confirm);
        final ImageButton clean_country = (ImageButton) v.findViewById(R.id.clean_country);
        final ImageButton clean_state = (ImageButton) v.findViewById(R.id.clean_state);
        final ImageButton clean_city = (ImageButton) v.findViewById(R.id.clean_city);

        // The adapter is built over this same instance. getDataW appends to it, and each picker
        // handler calls notifyDataSetChanged right after loading.
        worldList = new ArrayList<WorldList>();

        adapterW = new RecyclerWorldListFragmentViewAdapter(getActivity(), FilterFragment.this,
                worldList);

        final LinearLayoutManager mLayoutManagerW = new LinearLayoutManager(getContext());
        listW = (RecyclerView) v.findViewById(R.id.listW);
        listW.setLayoutManager(mLayoutManagerW);
        listW.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listW.setAdapter(adapterW);

        // Loading comes before resetSelected because getDataW recomputes countryPos when the
        // current country name is found in the file.
        linearCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeSelect = 0;
                getDataW("countries.json", typeSelect);
                adapterW.notifyDataSetChanged();
                adapterW.resetSelected(countryPos);
                listW.setVisibility(View.VISIBLE);
                frameSelect.setVisibility(View.VISIBLE);
            }
        });

        linearState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state picker opens only after a country has been confirmed, since
                // selectedCountry gets text only in the confirm handler.
                if (selectedCountry.getText().length() > 0) {
                    typeSelect = 1;
                    getDataW("states.json", typeSelect);
                    adapterW.notifyDataSetChanged();
                    adapterW.resetSelected(statePos);
                    listW.setVisibility(View.VISIBLE);
                    frameSelect.setVisibility(View.VISIBLE);
                }
            }
        });

        linearCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city picker needs a confirmed state, because loadListJSONW keeps only the
                // cities whose code equals stateSigla.
                if (selectedState.getText().length() > 0) {
                    typeSelect = 2;
                    getDataW("cities.json", typeSelect);
                    adapterW.notifyDataSetChanged();
                    adapterW.resetSelected(cityPos);
                    listW.setVisibility(View.VISIBLE);
                    frameSelect.setVisibility(View.VISIBLE);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the pending value stored by selectedWorldListRecyclerView to the label
                // of the picker that is open. Until this runs, a tap in the list changes only the
                // fields.
                switch (typeSelect) {
                    case 0:
                        // Picking a different country drops the chosen state and city, which
                        // belong to the country before. Re-confirming the same country keeps them.
                        if (!selectedCountry.getText().toString().equals(country)) {
                            state = "";
                            stateSigla = "";
                            statePos = 0;
                            selectedState.setText("");
                            lastState = "";

                            city = "";
                            cityPos = 0;
                            selectedCity.setText("");
                        }
                        selectedCountry.setText(country);

                        // The state and city rows, labels and clear buttons appear only for the
                        // code "BR"; every other country hides them.
                        if ("BR".equals(countrySigla)) {
                            textState.setVisibility(View.VISIBLE);
                            textCity.setVisibility(View.VISIBLE);
                            linearState.setVisibility(View.VISIBLE);
                            linearCity.setVisibility(View.VISIBLE);
                            clean_state.setVisibility(View.VISIBLE);
                            clean_city.setVisibility(View.VISIBLE);
                        } else {
                            textState.setVisibility(View.GONE);
                            textCity.setVisibility(View.GONE);
                            linearState.setVisibility(View.GONE);
                            linearCity.setVisibility(View.GONE);
                            clean_state.setVisibility(View.GONE);
                            clean_city.setVisibility(View.GONE);
                        }

                        // Confirming any country marks the location chip as set. Only
                        // clean_country and reset() return it to the plain style.
                        linear_local.setBackground(getResources()
                                .getDrawable(R.drawable.border_filter_selected));
                        text_local.setTextColor(getResources().getColor(R.color.colorAccent));
                        arrow_local.setColorFilter(ContextCompat.getColor(getContext(),
                                R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 1:
                        // The city is cleared only when the confirmed state differs from
                        // lastState. For example, confirming "A" after "" clears the city and
                        // stores "A", while confirming "A" again keeps the city.
                        selectedState.setText(state);

                        if (!lastState.equals(state)) {
                            lastState = state;
                            city = "";
                            cityPos = 0;
                            selectedCity.setText("");
                        }
                        break;
                    case 2:
                        selectedCity.setText(city);
                        break;
                }

                // After every confirm the overlay closes and worldList is emptied, so the next
                // picker starts from no rows. The list also scrolls back to its first row.
                frameSelect.setVisibility(View.GONE);
                worldList.clear();
                mLayoutManagerW.scrollToPositionWithOffset(0, 0);
            }
        });

        // Clearing the country clears all three levels and unmarks the location chip, because the
        // location filter in makeFilter is off while country is empty.
        clean_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                country = "";
                countrySigla = "";
                countryPos = 0;
                selectedCountry.setText("");

                state = "";
                stateSigla = "";
                statePos = 0;
                selectedState.setText("");
                lastState = "";

                city = "";
                cityPos = 0;
                selectedCity.setText("");

                linear_local.setBackground(getResources()
                        .getDrawable(R.drawable.border_filter));
                text_local.setTextColor(getResources().getColor(R.color.white));
                arrow_local.setColorFilter(ContextCompat.getColor(getContext(),
                        R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        });

        // Clearing the state also clears the city. The chip stays marked because the country still
        // filters.
        clean_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = "";
                stateSigla = "";
                statePos = 0;
                selectedState.setText("");
                lastState = "";

                city = "";
                cityPos = 0;
                selectedCity.setText("");
            }
        });

        // Clearing only the city leaves the state and country filters active.
        clean_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                city = "";
                cityPos = 0;
                selectedCity.setText("");
            }
        });

        // Result
        filter_result = (LinearLayout) v.findViewById(R.id.filter_result);

        list_result = (RecyclerView) v.findViewById(R.id.list_result);

        final LinearLayoutManager linearLayoutManagerResult = new LinearLayoutManager(getContext());
        // These are rendering settings only: a cache of 20 item views and a drawing cache.
        // Filtering and paging do not read them.
        list_result.setHasFixedSize(true);
        list_result.setLayoutManager(linearLayoutManagerResult);
        list_result.setItemViewCacheSize(20);
        list_result.setDrawingCacheEnabled(true);
        list_result.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        list_result.addItemDecoration(new Global.VerticalSpaceItemDecoration(0));

        resultList = new ArrayList<User>();
        mResultAdapter = new SearchResultAdapter(FilterFragment.this, resultList);
        list_result.setAdapter(mResultAdapter);

        // Scroll-driven paging. When the last visible row comes within visibleThreshold of the
        // end, it asks for one more page unless the end of the node was reached.
        list_result.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManagerResult.getItemCount();
                lastVisibleItem = linearLayoutManagerResult.findLastVisibleItemPosition();

                // With 40 rows and a threshold of 5, this fires once the last visible index
                // reaches 35. loading is set even when finalList blocks the fetch, so later
                // scrolls do nothing until a page chain sets it false again.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                    if (!finalList) {
                        getMoreListUsers(searchText, mLastUpdate);
                    }

                    loading = true;
                }
            }
        });

        /**********************************************************
         * Buttons
         *********************************************************/

        linear_modalidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each chip shows its own panel, hides the others along with the results, and
                // brings back the search button.
                filter_modalidade.setVisibility(View.VISIBLE);
                filter_genre.setVisibility(View.GONE);
                filter_position.setVisibility(View.GONE);
                error_position.setVisibility(View.GONE);
                filter_age.setVisibility(View.GONE);
                filter_local.setVisibility(View.GONE);
                filter_result.setVisibility(View.GONE);
                search_btn.setVisibility(View.VISIBLE);
            }
        });

        linear_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter_genre.setVisibility(View.VISIBLE);
                filter_modalidade.setVisibility(View.GONE);
                filter_position.setVisibility(View.GONE);
                error_position.setVisibility(View.GONE);
                filter_age.setVisibility(View.GONE);
                filter_local.setVisibility(View.GONE);
                filter_result.setVisibility(View.GONE);
                search_btn.setVisibility(View.VISIBLE);
            }
        });

        linear_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions are loaded per sport, so with no sport chosen the position panel shows
                // its error instead. The search button is hidden while this panel is open, and
                // searching goes through searchPositionRecyclerView.
                if (typeModalidade.length() == 0) {
                    error_position.setVisibility(View.VISIBLE);
                } else {
                    error_position.setVisibility(View.GONE);
                }

                filter_position.setVisibility(View.VISIBLE);
                filter_modalidade.setVisibility(View.GONE);
                filter_genre.setVisibility(View.GONE);
                filter_age.setVisibility(View.GONE);
                filter_local.setVisibility(View.GONE);
                filter_result.setVisibility(View.GONE);
                search_btn.setVisibility(View.GONE);
            }
        });

        linear_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter_age.setVisibility(View.VISIBLE);
                filter_modalidade.setVisibility(View.GONE);
                filter_genre.setVisibility(View.GONE);
                filter_position.setVisibility(View.GONE);
                error_position.setVisibility(View.GONE);
                filter_local.setVisibility(View.GONE);
                filter_result.setVisibility(View.GONE);
                search_btn.setVisibility(View.VISIBLE);
            }
        });

        linear_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter_local.setVisibility(View.VISIBLE);
                filter_modalidade.setVisibility(View.GONE);
                filter_genre.setVisibility(View.GONE);
                filter_position.setVisibility(View.GONE);
                error_position.setVisibility(View.GONE);
                filter_age.setVisibility(View.GONE);
                filter_result.setVisibility(View.GONE);
                search_btn.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }

    /**
     * Returns the chips, panels, every filter value and the paging state to their start, for use
     * before a new search type is shown.
     */
    public void reset() {
        // Each part runs in its own try, so an exception in one part, such as a null typeSearch or
        // views not yet inflated, is only printed and the later parts still run.
        try {
            // "atleta" shows all five chips; any other type shows only sport and location.
            if (typeSearch.equals("atleta")) {
                linear_modalidade.setVisibility(View.VISIBLE);
                linear_genre.setVisibility(View.VISIBLE);
                linear_position.setVisibility(View.VISIBLE);
                linear_age.setVisibility(View.VISIBLE);
                linear_local.setVisibility(View.VISIBLE);
            } else {
                linear_modalidade.setVisibility(View.VISIBLE);
                linear_genre.setVisibility(View.GONE);
                linear_position.setVisibility(View.GONE);
                linear_age.setVisibility(View.GONE);
                linear_local.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The sport panel opens first and the results are hidden, the same layout the view has
            // on creation.
            filter_modalidade.setVisibility(View.VISIBLE);
            filter_genre.setVisibility(View.GONE);
            filter_position.setVisibility(View.GONE);
            filter_age.setVisibility(View.GONE);
            filter_local.setVisibility(View.GONE);
            filter_result.setVisibility(View.GONE);
            search_btn.setVisibility(View.VISIBLE);

            // Scrolls the chip bar back so the first chip is visible.
            horizontal_filter.scrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            radio_futebol.setChecked(false);
            radio_volei.setChecked(false);
            radio_basquete.setChecked(false);
            radio_jiujitsu.setChecked(false);

            text_futebol.setTextColor(getResources().getColor(R.color.white));
            text_volei.setTextColor(getResources().getColor(R.color.white));
            text_basquete.setTextColor(getResources().getColor(R.color.white));
            text_jiujitsu.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_modalidade.setTextColor(getResources().getColor(R.color.white));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            // The sport is cleared after its radios and styles, and the position part below also
            // empties the position list that depended on it.
            typeModalidade = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            radio_m.setChecked(false);
            radio_f.setChecked(false);

            text_m.setTextColor(getResources().getColor(R.color.white));
            text_f.setTextColor(getResources().getColor(R.color.white));

            linear_genre.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_genre.setTextColor(getResources().getColor(R.color.white));
            arrow_genre.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            typeGenre = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The position list is emptied and a new adapter attached over it, so no positions of the
        // old sport remain.
        try {
            positionList.clear();
            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    positionList);
            list_position.setAdapter(adapterPosition);

            linear_position.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_position.setTextColor(getResources().getColor(R.color.white));
            arrow_position.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            selectPosition = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Clearing age_1 fires its watcher, which clears age_2 again and restores the plain
            // age chip style.
            age_1.setText("");
            age_2.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same clearing as clean_country, including the chip style.
            country = "";
            countrySigla = "";
            countryPos = 0;
            selectedCountry.setText("");

            stateSigla = "";
            state = "";
            statePos = 0;
            selectedState.setText("");
            lastState = "";

            city = "";
            cityPos = 0;
            selectedCity.setText("");

            linear_local.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_local.setTextColor(getResources().getColor(R.color.white));
            arrow_local.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The paging state is reset so the next getListUsers starts from cursor 1 with an
            // empty list and finalList false.
            filter_result.setVisibility(View.GONE);

            resultList.clear();
            searchText = "";
            finalList = false;
            mLastUpdate = 1l;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************
     * MODALIDADE
     *********************************************************/

    private void setFutebol() {
        // Toggle. Tapping the sport already chosen clears the sport and its position list and
        // choice; tapping a different one selects it, loads its positions and drops any earlier
        // position. For example, with "Voleibol" set, tapping football takes the else branch, sets
        // "Futebol" and reloads positions from futebol.json.
        if (typeModalidade.equals("Futebol")) {
            radio_futebol.setChecked(false);
            radio_volei.setChecked(false);
            radio_basquete.setChecked(false);
            radio_jiujitsu.setChecked(false);

            text_futebol.setTextColor(getResources().getColor(R.color.white));
            text_volei.setTextColor(getResources().getColor(R.color.white));
            text_basquete.setTextColor(getResources().getColor(R.color.white));
            text_jiujitsu.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_modalidade.setTextColor(getResources().getColor(R.color.white));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            typeModalidade = "";

            // Positions belong to a sport, so removing the sport leaves an empty list under a new
            // adapter and clears the position filter.
            positionList.clear();
            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    positionList);
            list_position.setAdapter(adapterPosition);

            linear_position.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_position.setTextColor(getResources().getColor(R.color.white));
            arrow_position.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            selectPosition = "";
        } else {
            radio_futebol.setChecked(true);
            radio_volei.setChecked(false);
            radio_basquete.setChecked(false);
            radio_jiujitsu.setChecked(false);

            text_futebol.setTextColor(getResources().getColor(R.color.colorAccent));
            text_volei.setTextColor(getResources().getColor(R.color.white));
            text_basquete.setTextColor(getResources().getColor(R.color.white));
            text_jiujitsu.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter_selected));
            text_modalidade.setTextColor(getResources().getColor(R.color.colorAccent));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

            // Stored with this spelling but compared case-insensitively with each candidate's
            // sport.
            typeModalidade = "Futebol";

            // getData refills positionList from the asset and returns that same list, and a new
            // adapter is attached each time.
            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    getData("futebol.json"));
            list_position.setAdapter(adapterPosition);
            // A newly chosen sport starts with no position, and this also returns the position
            // chip to its plain style.
            selectedPositionRecyclerView("");
        }
    }

    private void setVolei() {
        // Same toggle as setFutebol, with "Voleibol" and volei.json.
        if (typeModalidade.equals("Voleibol")) {
            radio_volei.setChecked(false);
            radio_futebol.setChecked(false);
            radio_basquete.setChecked(false);
            radio_jiujitsu.setChecked(false);

            text_volei.setTextColor(getResources().getColor(R.color.white));
            text_futebol.setTextColor(getResources().getColor(R.color.white));
            text_basquete.setTextColor(getResources().getColor(R.color.white));
            text_jiujitsu.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_modalidade.setTextColor(getResources().getColor(R.color.white));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            typeModalidade = "";

            positionList.clear();
            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    positionList);
            list_position.setAdapter(adapterPosition);

            linear_position.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_position.setTextColor(getResources().getColor(R.color.white));
            arrow_position.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            selectPosition = "";
        } else {
            radio_volei.setChecked(true);
            radio_futebol.setChecked(false);
            radio_basquete.setChecked(false);
            radio_jiujitsu.setChecked(false);

            text_volei.setTextColor(getResources().getColor(R.color.colorAccent));
            text_futebol.setTextColor(getResources().getColor(R.color.white));
            text_basquete.setTextColor(getResources().getColor(R.color.white));
            text_jiujitsu.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter_selected));
            text_modalidade.setTextColor(getResources().getColor(R.color.colorAccent));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

            typeModalidade = "Voleibol";

            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    getData("volei.json"));
            list_position.setAdapter(adapterPosition);
            selectedPositionRecyclerView("");
        }
    }

    private void setBasquete() {
        // Same toggle as setFutebol, with "Basquete" and basquete.json.
        if (typeModalidade.equals("Basquete")) {
            radio_volei.setChecked(false);
            radio_futebol.setChecked(false);
            radio_basquete.setChecked(false);
            radio_jiujitsu.setChecked(false);

            text_volei.setTextColor(getResources().getColor(R.color.white));
            text_futebol.setTextColor(getResources().getColor(R.color.white));
            text_basquete.setTextColor(getResources().getColor(R.color.white));
            text_jiujitsu.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_modalidade.setTextColor(getResources().getColor(R.color.white));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            typeModalidade = "";

            positionList.clear();
            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    positionList);
            list_position.setAdapter(adapterPosition);

            linear_position.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_position.setTextColor(getResources().getColor(R.color.white));
            arrow_position.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            selectPosition = "";
        } else {
            radio_basquete.setChecked(true);
            radio_volei.setChecked(false);
            radio_futebol.setChecked(false);
            radio_jiujitsu.setChecked(false);

            text_basquete.setTextColor(getResources().getColor(R.color.colorAccent));
            text_volei.setTextColor(getResources().getColor(R.color.white));
            text_futebol.setTextColor(getResources().getColor(R.color.white));
            text_jiujitsu.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter_selected));
            text_modalidade.setTextColor(getResources().getColor(R.color.colorAccent));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

            typeModalidade = "Basquete";

            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    getData("basquete.json"));
            list_position.setAdapter(adapterPosition);
            selectedPositionRecyclerView("");
        }
    }

    private void setJiujitsu() {
        // Same toggle as setFutebol with "Jiu-jitsu", except that getData builds its single
        // position from a string resource instead of reading a file.
        if (typeModalidade.equals("Jiu-jitsu")) {
            radio_volei.setChecked(false);
            radio_futebol.setChecked(false);
            radio_basquete.setChecked(false);
            radio_jiujitsu.setChecked(false);

            text_volei.setTextColor(getResources().getColor(R.color.white));
            text_futebol.setTextColor(getResources().getColor(R.color.white));
            text_basquete.setTextColor(getResources().getColor(R.color.white));
            text_jiujitsu.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_modalidade.setTextColor(getResources().getColor(R.color.white));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            typeModalidade = "";

            positionList.clear();
            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    positionList);
            list_position.setAdapter(adapterPosition);

            linear_position.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_position.setTextColor(getResources().getColor(R.color.white));
            arrow_position.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            selectPosition = "";
        } else {
            radio_jiujitsu.setChecked(true);
            radio_basquete.setChecked(false);
            radio_volei.setChecked(false);
            radio_futebol.setChecked(false);

            text_jiujitsu.setTextColor(getResources().getColor(R.color.colorAccent));
            text_basquete.setTextColor(getResources().getColor(R.color.white));
            text_volei.setTextColor(getResources().getColor(R.color.white));
            text_futebol.setTextColor(getResources().getColor(R.color.white));

            linear_modalidade.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter_selected));
            text_modalidade.setTextColor(getResources().getColor(R.color.colorAccent));
            arrow_modalidade.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

            typeModalidade = "Jiu-jitsu";

            adapterPosition = new RecyclerPositionListViewAdapter(getActivity(), FilterFragment.this,
                    getData("jiu-jitsu.json"));
            list_position.setAdapter(adapterPosition);
            selectedPositionRecyclerView("");
        }
    }

    /**********************************************************
     * GENERO
     *********************************************************/

    private void setM() {
        // Toggle: tapping "M" while it is set clears the gender filter; otherwise "M" replaces
        // whatever was set, "F" included.
        if (typeGenre.equals("M")) {
            radio_m.setChecked(false);
            radio_f.setChecked(false);

            text_m.setTextColor(getResources().getColor(R.color.white));
            text_f.setTextColor(getResources().getColor(R.color.white));

            linear_genre.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_genre.setTextColor(getResources().getColor(R.color.white));
            arrow_genre.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            typeGenre = "";
        } else {
            radio_m.setChecked(true);
            radio_f.setChecked(false);

            text_m.setTextColor(getResources().getColor(R.color.colorAccent));
            text_f.setTextColor(getResources().getColor(R.color.white));

            linear_genre.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter_selected));
            text_genre.setTextColor(getResources().getColor(R.color.colorAccent));
            arrow_genre.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

            typeGenre = "M";
        }
    }

    private void setF() {
        // Mirror of setM for "F".
        if (typeGenre.equals("F")) {
            radio_f.setChecked(false);
            radio_m.setChecked(false);

            text_f.setTextColor(getResources().getColor(R.color.white));
            text_m.setTextColor(getResources().getColor(R.color.white));

            linear_genre.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_genre.setTextColor(getResources().getColor(R.color.white));
            arrow_genre.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);

            typeGenre = "";
        } else {
            radio_f.setChecked(true);
            radio_m.setChecked(false);

            text_f.setTextColor(getResources().getColor(R.color.colorAccent));
            text_m.setTextColor(getResources().getColor(R.color.white));

            linear_genre.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter_selected));
            text_genre.setTextColor(getResources().getColor(R.color.colorAccent));
            arrow_genre.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

            typeGenre = "F";
        }
    }

    /**********************************************************
     * POSITION
     *********************************************************/

    public void selectedPositionRecyclerView(String p) {
        // The empty string clears the position filter and returns the chip to its plain style. The
        // sport setters call it that way, and any non-empty value marks the chip as set.
        selectPosition = p;

        if (selectPosition.length() == 0) {
            linear_position.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter));
            text_position.setTextColor(getResources().getColor(R.color.white));
            arrow_position.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.white), PorterDuff.Mode.MULTIPLY);
        } else {
            linear_position.setBackground(getResources()
                    .getDrawable(R.drawable.border_filter_selected));
            text_position.setTextColor(getResources().getColor(R.color.colorAccent));
            arrow_position.setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Search entry point for the position panel, where search_btn is hidden; it reaches the same
     * searchAction as the button.
     */
    public void searchPositionRecyclerView() {
        ((MainSearchFragment) fragmentRef).searchAction();
    }

    /**
     * Both branches clear positionList, fill it and append a blank entry last, then return the
     * field itself rather than a new list.
     */
    public ArrayList<StringList> getData(String file) {
        // Jiu-jitsu skips the asset and uses one entry from the string resource
        // R.string.jiujiteiro.
        if (!file.equals("jiu-jitsu.json")) {
            ArrayList<String> list = loadListJSON(file);
            positionList.clear();

            for (int i = 0; i < list.size(); i++) {
                positionList.add(new StringList(list.get(i)));
            }

            // The blank StringList always ends the list, after the positions read from the file.
            positionList.add(new StringList(""));

            return positionList;
        } else {
            positionList.clear();
            positionList.add(new StringList(getResources().getString(R.string.jiujiteiro)));
            positionList.add(new StringList(""));
            return positionList;
        }
    }

    /**
     * Expects a JSON array of objects, each with a "posicao" string. A parse error or a missing
     * key throws JSONException, so the whole call returns null and never a partial list.
     */
    private ArrayList<String> loadListJSON(String file) {
        String json = Global.loadJSONFromAsset(getActivity(), file);

        try {
            JSONArray obj = new JSONArray(json);
            ArrayList<String> listPositionTemp = new ArrayList<String>();

            for (int i = 0; i < obj.length(); i++) {
                JSONObject jsonObj = obj.getJSONObject(i);
                listPositionTemp.add(jsonObj.getString("posicao"));
            }

            return listPositionTemp;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**********************************************************
     * SELECT LOCAL
     *********************************************************/

    public void selectedWorldListRecyclerView(String sigla, String nome, int pos) {
        // Records the tapped row as pending for the picker that is open; labels change only when
        // confirm runs. A city keeps only its name and index.
        switch (typeSelect) {
            case 0:
                country = nome;
                countrySigla = sigla;
                countryPos = pos;
                break;
            case 1:
                state = nome;
                stateSigla = sigla;
                statePos = pos;
                break;
            case 2:
                city = nome;
                cityPos = pos;
                break;
        }
    }

    /**
     * Appends to worldList without clearing it first, relying on the confirm handler to have
     * emptied it. The return value is the same field.
     */
    private ArrayList<WorldList> getDataW(String file, int type) {
        ArrayList<String> list = loadListJSONW(file, type);

        for (int i = 0; i < list.size(); i++) {
            String line = list.get(i);
            // The asterisk is escaped because split takes a regular expression. A line
            // "sigla*nome" gives the code in values[0] and the name in values[1].
            String[] values = line.split("\\*");

            worldList.add(new WorldList(values[0], values[1]));

            // Finds the current choice again by name, so its code and row index match this file.
            // For example, a country equal to the name on the fourth line sets countryPos to 3,
            // which the click handler then passes to resetSelected.
            if (type == 0) {
                if (country.length() > 0 && country.equals(values[1])) {
                    country = values[1];
                    countrySigla = values[0];
                    countryPos = i;
                }
            } else if (type == 1) {
                if (state.length() > 0 && state.equals(values[1])) {
                    state = values[1];
                    stateSigla = values[0];
                    statePos = i;
                }
            } else if (type == 2) {
                if (city.length() > 0 && city.equals(values[1])) {
                    city = values[1];
                    cityPos = i;
                }
            }
        }

        return worldList;
    }

    /**
     * Builds one "sigla*nome" line per entry. Countries and states are all kept, and cities are
     * kept only when they belong to the chosen state.
     */
    private ArrayList<String> loadListJSONW(String file, int type) {
        String json = Global.loadJSONFromAsset(getActivity(), file);

        try {
            JSONArray obj = new JSONArray(json);
            ArrayList<String> listWorldTemp = new ArrayList<String>();

            for (int i = 0; i < obj.length(); i++) {
                JSONObject jsonObj = obj.getJSONObject(i);

                if (type == 0 || type == 1) {
                    listWorldTemp.add(jsonObj.getString("sigla") + "*" +
                            jsonObj.getString("nome"));
                } else if (type == 2) {
                    // In the city file "sigla" holds the parent state's code, so only cities whose
                    // code equals stateSigla pass. A type outside 0 to 2 yields an empty list.
                    if (jsonObj.getString("sigla").equals(stateSigla)) {
                        listWorldTemp.add(jsonObj.getString("sigla") + "*" +
                                jsonObj.getString("nome"));
                    }
                }
            }

            return listWorldTemp;

        } catch (JSONException e) {
            // A parse error or a missing key gives null instead of a partial list.
            e.printStackTrace();
            return null;
        }
    }

    /**********************************************************
     * LIST RESULT
     *********************************************************/

    private boolean loading;

    /**
     * usersByLoad is the page size given to limitToFirst, the cap on scanned children per page and
     * the result count that ends a chain. visibleThreshold is how many rows before the end trigger
     * another page.
     */
    private int lastVisibleItem, totalItemCount, usersByLoad = 30, visibleThreshold = 5;
    /**
     * Set when a page returns at most one child; it stops both the chained paging and the scroll
     * trigger until the next search.
     */
    private boolean finalList = false;

    /**
     * Starts a new search. It resets the paging state and the results, shows the loading overlay
     * and the result panel, and reads the first page.
     */
    public void getListUsers(final String search) {
        searchText = search;
        finalList = false;
        mLastUpdate = 1l;
        resultList.clear();

        // The existing adapter is kept and told the list was emptied; a new one is made only if
        // none exists.
        if (mResultAdapter != null) {
            mResultAdapter.notifyDataSetChanged();
        } else {
            mResultAdapter = new SearchResultAdapter(FilterFragment.this, resultList);
            list_result.setAdapter(mResultAdapter);
        }

        frameLoading.setVisibility(FrameLayout.VISIBLE);

        // Every filter panel is hidden and the search button removed while results are shown;
        // tapping a chip brings them back.
        filter_modalidade.setVisibility(View.GONE);
        filter_genre.setVisibility(View.GONE);
        filter_position.setVisibility(View.GONE);
        filter_age.setVisibility(View.GONE);
        filter_local.setVisibility(View.GONE);
        filter_result.setVisibility(View.VISIBLE);
        search_btn.setVisibility(View.GONE);

        // Reads the 30 users with the lowest last_update once, in ascending order; later pages
        // continue from mLastUpdate.
        mDatabase.child("users").orderByChild("last_update").limitToFirst(usersByLoad)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // cont counts children that have a uid, matched or not. With cont capped at
                    // usersByLoad, at most 30 scanned children can add a result.
                    int cont = 1;

                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        if (data.hasChild("uid")) {
                            User candidate = data.getValue(User.class);

                            if (candidate != null) {
                                // The candidate must not be the stored user and must have
                                // type_user equal to typeSearch. makeFilter runs last, so its
                                // filters run only for users of the right type.
                                if (!data.child("uid").getValue().equals(user.getUid()) &&
                                        candidate.getType_user() != null &&
                                        candidate.getType_user().equals(typeSearch) &&
                                        makeFilter(candidate, search) && cont <= usersByLoad) {
                                    resultList.add(candidate);
                                }

                                // mLastUpdate advances for every readable user, matched or not, so
                                // the next page starts after everything already scanned and not
                                // only after the last match.
                                mLastUpdate = candidate.getLast_update();
                            }

                            cont++;
                        }
                    }

                    // While results number 30 or fewer the chain goes on from the cursor. For
                    // example, 12 matches on the first page lead to getMoreListUsers, which keeps
                    // fetching until more than 30 have been collected or the end is reached.
                    if (resultList.size() <= usersByLoad) {
                        getMoreListUsers(search, mLastUpdate);
                    } else {
                        loading = false;
                        mResultAdapter.notifyDataSetChanged();
                        frameLoading.setVisibility(FrameLayout.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Fetches the next page starting at lastUpdate. The search text is passed on so recursive calls
     * filter in the same way.
     */
    public void getMoreListUsers(final String search, final Long lastUpdate) {
        // Because startAt is inclusive, each page begins with the user the previous page ended on,
        // which the cont check below skips.
        mDatabase.child("users").orderByChild("last_update").startAt(lastUpdate).limitToFirst(usersByLoad)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // One child means only the repeated anchor came back, so there is
                            // nothing new after it; the page is still processed before the chain
                            // stops.
                            if (dataSnapshot.getChildrenCount() <= 1l) {
                                finalList = true;
                            }

                            // Only children 2 to 30 may be added, so one page contributes at most
                            // 29 new users.
                            int cont = 1;

                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                if (data.hasChild("uid")) {
                                    User candidate = data.getValue(User.class);

                                    // cont > 1 skips the first child of every page, because
                                    // startAt(lastUpdate) is inclusive and that child is the one whose
                                    // last_update was stored as mLastUpdate by the previous page.
                                    if (!data.child("uid").getValue().equals(user.getUid()) &&
                                            cont > 1 && candidate.getType_user() != null &&
                                            candidate.getType_user().equals(typeSearch) &&
                                            makeFilter(candidate, search) && cont <= usersByLoad) {
                                        resultList.add(candidate);
                                    }

                                    // The cursor advances past every child that has a uid, whether
                                    // matched or not.
                                    mLastUpdate = candidate.getLast_update();
                                    cont++;
                                }
                            }

                            // In a chain started by getListUsers this repeats until more than 30
                            // results exist. From the scroll listener the list usually holds more
                            // already, so one page is read and then the adapter is refreshed, the
                            // overlay hidden and loading cleared.
                            if (resultList.size() <= usersByLoad && !finalList) {
                                getMoreListUsers(search, mLastUpdate);
                            } else {
                                loading = false;
                                mResultAdapter.notifyDataSetChanged();
                                frameLoading.setVisibility(FrameLayout.GONE);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
    }

    /**
     * Returns true only when the candidate passes every active filter. An empty filter value means
     * that test is skipped, except the profile test, which applies always.
     */
    private boolean makeFilter(User candidate, String name) {
        // A uid already present in resultList is rejected, so each user appears at most once per
        // search.
        for (int i = 0; i < resultList.size(); i++) {
            if (candidate.getUid().equals(resultList.get(i).getUid())) {
                return false;
            }
        }

        // Name match is a case-insensitive substring test, so "ana" matches "Mariana"; a candidate
        // without a name fails whenever text was given.
        if (name.length() > 0) {
            if (candidate.getName() == null) {
                return false;
            }

            if (!candidate.getName().toLowerCase().contains(name.toLowerCase())) {
                return false;
            }
        }

        // Sport and gender need exact equality, ignoring case, and a missing value fails the test.
        if (typeModalidade.length() > 0) {
            if (candidate.getSport() == null) {
                return false;
            }

            if (!candidate.getSport().toLowerCase().equals(typeModalidade.toLowerCase())) {
                return false;
            }
        }

        if (typeGenre.length() > 0) {
            if (candidate.getGenre() == null) {
                return false;
            }

            if (!candidate.getGenre().toLowerCase().equals(typeGenre.toLowerCase())) {
                return false;
            }
        }

        // A candidate without a profile is rejected even when no filter based on the profile is
        // active.
        if (candidate.getProfile() == null) {
            return false;
        }

        // The position must equal the chosen one, ignoring case.
        if (selectPosition.length() > 0) {
            if (!candidate.getProfile().getPosition().toLowerCase().equals(selectPosition.toLowerCase())) {
                return false;
            }
        }

        if (age_1.getText().toString().length() > 0) {
            // Sign-up stores an empty birth date until the profile is completed.
            if (candidate.getProfile().getBirth().length() == 0) {
                return false;
            }

            // The age is computed from the birth date only after the empty-birth check above, so
            // getAge receives a non-empty string.
            int age = getAge(candidate.getProfile().getBirth());

            // With both fields set the range is inclusive, and reversed bounds are swapped: 30 and
            // 20 accept ages 20 to 30. With only age_1, for example 18, any age of 18 or above
            // passes.
            if (age_2.getText().toString().length() > 0) {
                int age1 = Integer.parseInt(age_1.getText().toString());
                int age2 = Integer.parseInt(age_2.getText().toString());

                if (age1 > age2) {
                    age1 = Integer.parseInt(age_2.getText().toString());
                    age2 = Integer.parseInt(age_1.getText().toString());
                }

                if (age < age1 || age > age2) {
                    return false;
                }
            } else {
                if (age < Integer.parseInt(age_1.getText().toString())) {
                    return false;
                }
            }
        }

        // The location filter is on once a country is confirmed. Candidates whose stored country
        // is "brasil" (any case) or empty skip the country comparison and are checked only by
        // state and then city.
        if (country.length() > 0) {
            if (candidate.getProfile().getCountry().toLowerCase().equals("brasil") ||
                    candidate.getProfile().getCountry().length() == 0) {
                // The city is tested only inside the state test, so a city without a state never
                // filters, which matches the pickers, where the city needs a confirmed state.
                if (state.length() > 0) {
                    if (!candidate.getProfile().getState().toLowerCase()
                            .equals(state.toLowerCase())) {
                        return false;
                    }

                    if (city.length() > 0) {
                        if (!candidate.getProfile().getCity().toLowerCase()
                                .equals(city.toLowerCase())) {
                            return false;
                        }
                    }
                }
            } else {
                // For any other stored country the name must equal the chosen country, ignoring
                // case, before the same state and city tests apply; a different country fails.
                if (candidate.getProfile().getCountry().toLowerCase().equals(country.toLowerCase())) {
                    if (state.length() > 0) {
                        if (!candidate.getProfile().getState().toLowerCase().equals(state.toLowerCase())) {
                            return false;
                        }

                        if (city.length() > 0) {
                            if (!candidate.getProfile().getCity().toLowerCase().equals(city.toLowerCase())) {
                                return false;
                            }
                        }
                    }
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Called with a tapped result; opening the profile is left to the owning fragment.
     */
    public void userClick(User clicked) {
        ((MainSearchFragment) fragmentRef).goToProfile(clicked);
    }

    /**
     * Expects "day/month/year" with numeric parts and returns whole years completed by today.
     */
    private int getAge(String birth) {
        String[] temp = birth.split("/");
        int day = Integer.parseInt(temp[0]);
        int month = Integer.parseInt(temp[1]);
        int year = Integer.parseInt(temp[2]);

        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();

        // Calendar months count from zero, hence month - 1. Only YEAR and DAY_OF_YEAR are read
        // afterwards, so the time of day carried over from getInstance does not matter.
        dob.set(year, (month - 1), day);

        int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // A birthday not yet reached this year takes one off. With a year difference of 24, today
        // at day-of-year 60 and the birth at day-of-year 160, the result is 23.
        if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return age;
    }

    /**
     * Walks the view tree depth-first and gives every view except EditText a touch listener that
     * hides the soft keyboard. A listener set this way replaces any touch listener the view had.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // same view still work.
                    return false;
                }
            });
        }

        // Recursing into the children covers the whole subtree, including children of an
        // EditText's parent layout, while the EditText itself keeps the keyboard.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

}
