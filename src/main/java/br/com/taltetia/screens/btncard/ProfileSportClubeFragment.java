/*
 * Builds the club section of a profile card from a User passed in through the fragment arguments.
 * onCreateView reads the User back and fills in, from user.getClube(), a presentation text, up to
 * three championship entries, a required-profile text and up to three media links. Three local
 * flags record which championship slots received any text. Once all slots are filled, those flags
 * decide which rows, separators and no-history text stay visible. Media links open through the
 * hosting MainProfileClubeActivity.
 */
package br.com.taltetia.screens.btncard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.taltetia.R;
import br.com.taltetia.model.User;

public class ProfileSportClubeFragment extends Fragment {
    private static final String TAG = "SportClube";

    /**
     * Read from the arguments Bundle in onCreateView, like the athlete fragment. The click
     * listeners below read it at click time, not at view creation.
     */
    private User user;

    /**
     * Uses the same "User" key that onCreateView reads, and the User must be Serializable.
     */
    public static ProfileSportClubeFragment newInstance(User _user) {
        ProfileSportClubeFragment fragment = new ProfileSportClubeFragment();
        Bundle args = new Bundle();
        args.putSerializable("User", _user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws if the fragment has no arguments, so instances must come from newInstance.
        user = (User) getArguments().getSerializable("User");

        View view = inflater.inflate(R.layout.fragment_sport_clube, container, false);

        TextView etText = view.findViewById(R.id.btncard_apresentacao);

        LinearLayout etMem1 = view.findViewById(R.id.info_1);
        LinearLayout etMem2 = view.findViewById(R.id.info_2);
        LinearLayout etMem3 = view.findViewById(R.id.info_3);
        FrameLayout etLin1 = view.findViewById(R.id.line1);
        FrameLayout etLin2 = view.findViewById(R.id.line2);

        TextView etNoHistory = view.findViewById(R.id.btncard_no_hisotry);
        TextView etChamp1 = view.findViewById(R.id.btncard_champ1);
        TextView etChamp2 = view.findViewById(R.id.btncard_champ2);
        TextView etChamp3 = view.findViewById(R.id.btncard_champ3);
        TextView etTitle1 = view.findViewById(R.id.btncard_title1);
        TextView etTitle2 = view.findViewById(R.id.btncard_title2);
        TextView etTitle3 = view.findViewById(R.id.btncard_title3);
        TextView etYear1 = view.findViewById(R.id.btncard_year1);
        TextView etYear2 = view.findViewById(R.id.btncard_year2);
        TextView etYear3 = view.findViewById(R.id.btncard_year3);

        TextView etInfoAtleta = view.findViewById(R.id.btncard_profile_search);

        TextView etMidia1 = view.findViewById(R.id.btncard_midia_1_text);
        TextView etMidia2 = view.findViewById(R.id.btncard_midia_2_text);
        TextView etMidia3 = view.findViewById(R.id.btncard_midia_3_text);

        // A slot counts as filled when any one of its championship, title or year strings is
        // non-empty.
        Boolean isFilled1 = false;
        Boolean isFilled2 = false;
        Boolean isFilled3 = false;

        // The clube getters are called without a null check, so each must return a non-null
        // string. Empty strings leave the layout's own text.
        if (user.getClube().getLetter().length() > 0) etText.setText(user.getClube().getLetter());

        // Each part is prefixed by its label and a space, so a champ1 of "X" shows the campeonato
        // text + " X".
        if (user.getClube().getChamp1().length() > 0) {
            isFilled1 = true;
            etChamp1.setText(String.format("%s %s", getResources().getString(R.string.campeonato), user.getClube().getChamp1()));
        }
        if (user.getClube().getTitle1().length() > 0) {
            isFilled1 = true;
            etTitle1.setText(String.format("%s %s", getResources().getString(R.string.campeonato_titulo), user.getClube().getTitle1()));
        }
        if (user.getClube().getYear1().length() > 0) {
            isFilled1 = true;
            etYear1.setText(String.format("%s %s", getResources().getString(R.string.campeonato_ano), user.getClube().getYear1()));
        }

        if (user.getClube().getChamp2().length() > 0) {
            isFilled2 = true;
            etChamp2.setText(String.format("%s %s", getResources().getString(R.string.campeonato), user.getClube().getChamp2()));
        }
        if (user.getClube().getTitle2().length() > 0) {
            isFilled2 = true;
            etTitle2.setText(String.format("%s %s", getResources().getString(R.string.campeonato_titulo), user.getClube().getTitle2()));
        }
        if (user.getClube().getYear2().length() > 0) {
            isFilled2 = true;
            etYear2.setText(String.format("%s %s", getResources().getString(R.string.campeonato_ano), user.getClube().getYear2()));
        }

        if (user.getClube().getChamp3().length() > 0) {
            isFilled3 = true;
            etChamp3.setText(String.format("%s %s", getResources().getString(R.string.campeonato), user.getClube().getChamp3()));
        }
        if (user.getClube().getTitle3().length() > 0) {
            isFilled3 = true;
            etTitle3.setText(String.format("%s %s", getResources().getString(R.string.campeonato_titulo), user.getClube().getTitle3()));
        }
        if (user.getClube().getYear3().length() > 0) {
            isFilled3 = true;
            etYear3.setText(String.format("%s %s", getResources().getString(R.string.campeonato_ano), user.getClube().getYear3()));
        }

        // After these checks, line1 is visible only when slot 1 and at least one of slots 2 or 3
        // are filled, and line2 only when slots 2 and 3 are both filled. For example, with slots 1
        // and 3 filled, line1 shows and line2 is hidden.
        if (!isFilled1) {
            etMem1.setVisibility(View.GONE);
            etLin1.setVisibility(View.GONE);
        }
        if (!isFilled2) {
            etMem2.setVisibility(View.GONE);
            etLin2.setVisibility(View.GONE);
        }
        if (!isFilled3) {
            etMem3.setVisibility(View.GONE);
            etLin2.setVisibility(View.GONE);
        }
        if (!isFilled2 && !isFilled3) {
            etLin1.setVisibility(View.GONE);
        }

        // The no-history view is hidden only for non-Jiu-jitsu users with at least one filled
        // slot. For Jiu-jitsu it always stays, showing historico when that is non-empty and the
        // layout text otherwise. Other sports with no filled slot show the layout text.
        if ((isFilled1 || isFilled2 || isFilled3) && !user.getSport().equals("Jiu-jitsu")) {
            etNoHistory.setVisibility(View.GONE);
        } else {
            if (user.getSport().equals("Jiu-jitsu") && user.getClube().getHistorico().length() > 0) {
                etNoHistory.setText(user.getClube().getHistorico());
            }
        }

        if (user.getClube().getProfile_required().length() > 0) etInfoAtleta.setText(user.getClube().getProfile_required());

        // A link gets its text and a click listener only when non-empty. The cast requires the
        // host activity to be a MainProfileClubeActivity, and the URL is read again from user when
        // the click happens.
        if (user.getClube().getMidia1().length() > 0) {
            etMidia1.setText(user.getClube().getMidia1());
            etMidia1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainProfileClubeActivity)getActivity()).goToSite(user.getClube().getMidia1());
                }
            });
        }

        if (user.getClube().getMidia2().length() > 0) {
            etMidia2.setText(user.getClube().getMidia2());
            etMidia2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainProfileClubeActivity)getActivity()).goToSite(user.getClube().getMidia2());
                }
            });
        };

        if (user.getClube().getMidia3().length() > 0) {
            etMidia3.setText(user.getClube().getMidia3());
            etMidia3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainProfileClubeActivity)getActivity()).goToSite(user.getClube().getMidia3());
                }
            });
        };


        return view;
    }

}
