package br.com.taltetia.screens.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

import com.google.android.material.tabs.TabLayout;

/**
 * The search tab: a name box and a choice of athletes or clubs above the FilterFragment it hosts,
 * which runs the search and lists the results.
 */
public class MainSearchFragment extends Fragment {

    /**
     * Static, like the other main tabs: set by newInstance before onCreateView runs.
     */
    private static User user;
    private FilterFragment filterFragment;
    private EditText search_text;

    public MainSearchFragment() {
    }

    public static MainSearchFragment newInstance(User currentUser) {
        MainSearchFragment fragment = new MainSearchFragment();
        user = currentUser;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        search_text = (EditText)view.findViewById(R.id.search_text);
        search_text.setTypeface(Global.getFont(getActivity(),"regular"));

        // Athletes first: the filter's own layout starts with every athlete filter shown.
        FilterFragment.setTypeSearch(0);
        filterFragment = FilterFragment.newInstance(this, user);
        getChildFragmentManager().beginTransaction().replace(R.id.search_filter, filterFragment).commit();

        TabLayout tabLayout = (TabLayout)view.findViewById(R.id.tabs_search);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.search_athletes));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.search_clubs));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FilterFragment.setTypeSearch(tab.getPosition());
                filterFragment.reset();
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
                    searchAction();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    public void searchAction() {
        search_text.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
        filterFragment.getListUsers(search_text.getText().toString());
    }

    public void goToProfile(User user) {
        ((TalteTiaActivity) getActivity()).goToSearchProfile(user);
    }

    /**
     * A club that has not paid (ativo unset or 0, as ProfileActivity reads it) is told so, with
     * the plans link; nobody else sees anything.
     */
    public void verifyAlert() {
        User me = Global.thisUser;
        if (!"clube".equals(me.getType_user()) || (me.getAtivo() != null && me.getAtivo() != 0)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TalteTiaDialogTheme);
        builder.setTitle(R.string.app_name);
        builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.search_alert_clube_nao_pago)
                + " " + Global.siteBaseUrl + Global.sitePlanos + "</font>"));
        builder.setNegativeButton(R.string.ok, null);
        builder.setPositiveButton(R.string.go_to_site, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((TalteTiaActivity) getActivity()).goToPay();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    }
}
