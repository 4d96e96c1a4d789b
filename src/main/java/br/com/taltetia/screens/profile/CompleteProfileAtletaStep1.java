/*
 * Runs the first step of completing an athlete's profile: onCreate copies Global.thisUser into the
 * form and records each loaded value in a matching *Pre field. Country, state, city and "how did
 * you know" are picked in the frameSelect overlay, where typeSelect decides which list is shown,
 * the adapter callbacks store a pending choice and closeSelect writes it to the screen. getDataW
 * appends to worldList and closeSelect clears it, so each opening of the world picker must be
 * followed by a close, and a state must be committed before the city list can be filtered by
 * stateSigla. saveAction compares every field with its *Pre value and validates the input. It then
 * writes the changes under users/<uid>, and only after that write succeeds does it replace
 * Global.thisUser and open step 2. backAction runs the same comparison and asks for confirmation
 * before discarding edits.
 */
package br.com.taltetia.screens.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.profile.support.RecyclerStringListViewAdapter;
import br.com.taltetia.screens.profile.support.StringList;
import br.com.taltetia.screens.register.support.RecyclerWorldListViewAdapter;
import br.com.taltetia.screens.register.support.WorldList;
import br.com.taltetia.utils.CustomTypefaceSpan;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;
import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CompleteAtletaStep1 é o form inicial de dados do usuário atleta.
 */
public class CompleteProfileAtletaStep1 extends MainActivity implements RecyclerStringListViewAdapter.AdapterCallback,
        RecyclerWorldListViewAdapter.AdapterCallback {

    /**
     * Sent with the analytics event that is recorded after a successful save.
     */
    private static final String TAG = "AtletaStep1";
    /**
     * The rep_* fields hold the legal representative's data and are shown only when the computed
     * age is under 16, but saveAction always saves their text.
     */
    private EditText rep_name, rep_email, rep_cpf, name, nickname, email, lutaporEdit, academiaEdit,
            dateEdit, telCountryEdit, telDDDEdit, telEdit, outroEdit;
    /**
     * Backing list shared with adapterW: getDataW appends the entries for the picker being opened
     * and closeSelect clears them, so it only ever holds one picker's rows.
     */
    private ArrayList<WorldList> worldList;
    /**
     * Filled once by getData in onCreate and handed to adapter, so both refer to the same list.
     */
    private ArrayList<StringList> socialList;
    private LinearLayoutManager mLayoutManager, mLayoutManagerW;
    private RecyclerView list, listW;
    private FrameLayout frameSelect;
    private RadioButton radioMasculino, radioFeminino;
    private TextView masculinoText, femininoText, selectedCountry, selectedState, selectedCity, selectedSocial, textLutapor, textAcademia,
            textState, textCity;
    private RecyclerStringListViewAdapter adapter;
    private RecyclerWorldListViewAdapter adapterW;
    /**
     * The *Pre fields keep the values loaded in onCreate, with "" for missing ones so equals never
     * meets null. country, state, city and selectSocial hold the pending picker choice until
     * closeSelect shows it. lastState is the last committed state and is used to clear the city
     * when the state changes. stateSigla filters the city list.
     */
    private String selectSocial, city, state, country, genre, stateSigla, countrySigla, lastState,
            namePre, nicknamePre, emailPre, genrePre, countryPre, statePre, cityPre, socialPre,
            rep_namePre, rep_cpfPre, rep_emailPre, telCountryPre, telDDDPre, telPre, lutaporPre, academiaPre, datePre;
    private LinearLayout representante_legal, layoutState, layoutCity;
    /**
     * typeSelect is 0 for country, 1 for state, 2 for city and 3 for social. The *Pos fields
     * remember the chosen row in each list so it can be handed back to the adapter when the picker
     * reopens.
     */
    private int typeSelect, statePos, countryPos, cityPos, selectSocialPosition;
    private DatabaseReference mDatabase;
    private FrameLayout loading;
    /**
     * The copy of the user being saved; it becomes Global.thisUser only in the success listener.
     */
    private User saveUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_atleta1);

        setupUI(findViewById(R.id.parent));

        // Database root; saveAction writes below users/<uid> from here.
        mDatabase = Global.getDatabase().getReference();
        ImageView img = (ImageView) findViewById(R.id.img_complete_type);
        representante_legal = (LinearLayout) findViewById(R.id.representante_legal);
        rep_name = (EditText) findViewById(R.id.rep_name);
        rep_email = (EditText) findViewById(R.id.rep_email);
        rep_cpf = (EditText) findViewById(R.id.rep_cpf);
        name = (EditText) findViewById(R.id.name);
        nickname = (EditText) findViewById(R.id.nickname);
        email = (EditText) findViewById(R.id.email);
        lutaporEdit = (EditText) findViewById(R.id.lutaporEdit);
        textLutapor = (TextView) findViewById(R.id.textLutapor);
        academiaEdit = (EditText) findViewById(R.id.academiaEdit);
        textAcademia = (TextView) findViewById(R.id.textAcademia);
        dateEdit = (EditText) findViewById(R.id.dateEdit);
        telCountryEdit = (EditText) findViewById(R.id.telCountryEdit);
        telDDDEdit = (EditText) findViewById(R.id.telDDDEdit);
        telEdit = (EditText) findViewById(R.id.telEdit);
        radioMasculino = (RadioButton) findViewById(R.id.radioMasculino);
        radioFeminino = (RadioButton) findViewById(R.id.radioFeminino);
        masculinoText = (TextView) findViewById(R.id.masculinoText);
        femininoText = (TextView) findViewById(R.id.femininoText);
        textState = (TextView) findViewById(R.id.textState);
        textCity = (TextView) findViewById(R.id.textCity);
        layoutState = (LinearLayout) findViewById(R.id.layoutState);
        layoutCity = (LinearLayout) findViewById(R.id.layoutCity);
        selectedCountry = (TextView) findViewById(R.id.selectedCountry);
        selectedState = (TextView) findViewById(R.id.selectedState);
        selectedCity = (TextView) findViewById(R.id.selectedCity);
        TextView textKnow = (TextView) findViewById(R.id.text_know);
        selectedSocial = (TextView) findViewById(R.id.selectedKnow);
        outroEdit = (EditText) findViewById(R.id.outroEdit);
        frameSelect = (FrameLayout) findViewById(R.id.frameSelect);
        loading = (FrameLayout) findViewById(R.id.frameLoading);

        name.setTypeface(Global.getFont(this, "black"));
        nickname.setTypeface(Global.getFont(this, "black"));
        email.setTypeface(Global.getFont(this, "black"));
        dateEdit.setTypeface(Global.getFont(this, "black"));
        lutaporEdit.setTypeface(Global.getFont(this, "black"));
        academiaEdit.setTypeface(Global.getFont(this, "black"));
        telCountryEdit.setTypeface(Global.getFont(this, "black"));
        telDDDEdit.setTypeface(Global.getFont(this, "black"));
        telEdit.setTypeface(Global.getFont(this, "black"));
        outroEdit.setTypeface(Global.getFont(this, "black"));
        rep_name.setTypeface(Global.getFont(this, "black"));
        rep_email.setTypeface(Global.getFont(this, "black"));
        rep_cpf.setTypeface(Global.getFont(this, "black"));

        // The date mask produces ten characters with two slashes, which is the length the date
        // watcher and saveAction check and the format getAge splits on "/".
        MaskEditTextChangedListener date_listener = new MaskEditTextChangedListener("##/##/####", dateEdit);
        dateEdit.addTextChangedListener(date_listener);

        // The country dialling code is typed as "+" followed by up to four digits.
        MaskEditTextChangedListener phone_listener = new MaskEditTextChangedListener("+####", telCountryEdit);
        telCountryEdit.addTextChangedListener(phone_listener);

        // A complete CPF fills this mask with exactly 14 characters, which is the length
        // saveAction requires when the field is not empty.
        MaskEditTextChangedListener cpf_listener = new MaskEditTextChangedListener("###.###.###-##", rep_cpf);
        rep_cpf.addTextChangedListener(cpf_listener);

        //Esconde os campos do representante legal
        representante_legal.setVisibility(View.GONE);

        //Seleciona o icone do esporte
        if (Global.thisUser.getSport().equals("Futebol")) {
            // The sport string picks the header image, and only "Jiu-jitsu" also makes the lutapor
            // and academia fields visible; any other sport falls through to the generic athlete
            // image.
            img.setImageDrawable(this.getResources().getDrawable(R.drawable.atleta_futebol));

        } else if (Global.thisUser.getSport().equals("Voleibol")) {
            img.setImageDrawable(this.getResources().getDrawable(R.drawable.atleta_volei));

        } else if (Global.thisUser.getSport().equals("Basquete")) {
            img.setImageDrawable(this.getResources().getDrawable(R.drawable.atleta_basquete));

        } else if (Global.thisUser.getSport().equals("Jiu-jitsu")) {
            // Only this branch makes these four views visible, although both fields are still
            // loaded, compared and saved for every sport.
            lutaporEdit.setVisibility(View.VISIBLE);
            academiaEdit.setVisibility(View.VISIBLE);
            textLutapor.setVisibility(View.VISIBLE);
            textAcademia.setVisibility(View.VISIBLE);
            img.setImageDrawable(this.getResources().getDrawable(R.drawable.atleta_jiujitsu));

        } else {
            img.setImageDrawable(this.getResources().getDrawable(R.drawable.atleta));
        }

        //Carrega os dados do usuário Global.thisUser

        //nome
        if (Global.thisUser.getName() != null && Global.thisUser.getName().length() > 0) {
            // Each block below fills a field and sets its *Pre value to the same text, or to ""
            // when nothing is stored, so an untouched field compares equal in saveAction and
            // backAction.
            name.setText(Global.thisUser.getName());
            namePre = Global.thisUser.getName();
        } else {
            namePre = "";
        }

        //apelido
        if (Global.thisUser.getNickname() != null && Global.thisUser.getNickname().length() > 0) {
            nickname.setText(Global.thisUser.getNickname());
            nicknamePre = Global.thisUser.getNickname();
        } else {
            nicknamePre = "";
        }

        //email
        if (Global.thisUser.getEmail() != null && Global.thisUser.getEmail().length() > 0) {
            email.setText(Global.thisUser.getEmail());
            emailPre = Global.thisUser.getEmail();
        } else {
            emailPre = "";
        }

        //gênero
        if (Global.thisUser.getGenre() != null && Global.thisUser.getGenre().length() > 0) {
            // Any stored genre other than "M" selects female; setM and setF also set genre, which
            // the next line sets again to the stored value.
            if (Global.thisUser.getGenre().equals("M")) {
                setM();
            } else {
                setF();
            }
            genre = Global.thisUser.getGenre();
            genrePre = Global.thisUser.getGenre();
        } else {
            genre = "";
            genrePre = "";
        }

        //país
        if (Global.thisUser.getProfile().getCountry() != null) {
            // Country, state and city are tested only for null, and their siglas are kept for
            // closeSelect's "BR" check and for the Profile written on save.
            countryPre = Global.thisUser.getProfile().getCountry();
            selectedCountry.setText(Global.thisUser.getProfile().getCountry());
            countrySigla = Global.thisUser.getProfile().getCountry_initials();
        } else {
            countryPre = "";
        }

        //estado
        if (Global.thisUser.getProfile().getState() != null) {
            // lastState starts as the stored state, so picking the same state again in closeSelect
            // keeps the current city.
            lastState = Global.thisUser.getProfile().getState();
            statePre = Global.thisUser.getProfile().getState();
            selectedState.setText(Global.thisUser.getProfile().getState());
            stateSigla = Global.thisUser.getProfile().getState_initials();
        } else {
            lastState = "";
            statePre = "";
        }

        //cidade
        if (Global.thisUser.getProfile().getCity() != null) {
            cityPre = Global.thisUser.getProfile().getCity();
            selectedCity.setText(Global.thisUser.getProfile().getCity());
        } else {
            cityPre = "";
        }
        //lutapor
        if (Global.thisUser.getProfile().getLuta_por() != null) {
            // The fight fields are filled whenever the profile has them, whatever the sport.
            lutaporEdit.setText(Global.thisUser.getProfile().getLuta_por());
            lutaporPre = Global.thisUser.getProfile().getLuta_por();
        } else {
            lutaporPre = "";
        }
        //academia
        if (Global.thisUser.getProfile().getAcademia() != null) {
            academiaEdit.setText(Global.thisUser.getProfile().getAcademia());
            academiaPre = Global.thisUser.getProfile().getAcademia();
        } else {
            academiaPre = "";
        }

        //data de nascimento
        if (Global.thisUser.getProfile().getBirth() != null && Global.thisUser.getProfile().getBirth().length() > 0) {
            //teste se menor de 16 anos
            int age = getAge(Global.thisUser.getProfile().getBirth());
            // Under 16 shows the representative block and sends the next focus from the date to
            // rep_name. For example, if today's day of year is 60 and the birth day of year is 130
            // sixteen years back, getAge returns 16 − 1 = 15.
            if (age < 16) {
                //mostra os campos do representante legal
                representante_legal.setVisibility(View.VISIBLE);
                dateEdit.setNextFocusDownId(R.id.rep_name);
            }
            // The date watcher is added further down and also requires focus, so filling the date
            // here does not run it; the visibility above is set directly instead.
            dateEdit.setText(Global.thisUser.getProfile().getBirth());
            datePre = Global.thisUser.getProfile().getBirth();
        } else {
            datePre = "";
        }
        //nome representante legal
        if (Global.thisUser.getProfile().getResp_name() != null && Global.thisUser.getProfile().getResp_name().length() > 0) {
            rep_name.setText(Global.thisUser.getProfile().getResp_name());
            rep_namePre = Global.thisUser.getProfile().getResp_name();
        } else {
            rep_namePre = "";
        }
        //CPF representante legal
        if (Global.thisUser.getProfile().getResp_cpf() != null && Global.thisUser.getProfile().getResp_cpf().length() > 0) {
            rep_cpf.setText(Global.thisUser.getProfile().getResp_cpf());
            rep_cpfPre = Global.thisUser.getProfile().getResp_cpf();
        } else {
            rep_cpfPre = "";
        }

        //Email representante legal
        if (Global.thisUser.getProfile().getResp_email() != null && Global.thisUser.getProfile().getResp_email().length() > 0) {
            rep_email.setText(Global.thisUser.getProfile().getResp_email());
            rep_emailPre = Global.thisUser.getProfile().getResp_email();
        } else {
            rep_emailPre = "";
        }

        //Codigo do país
        if (Global.thisUser.getProfile().getTel_country() != null && Global.thisUser.getProfile().getTel_country().length() > 0) {
            telCountryEdit.setText(Global.thisUser.getProfile().getTel_country());
            telCountryPre = Global.thisUser.getProfile().getTel_country();
        } else {
            telCountryPre = "";
        }

        //DDD
        if (Global.thisUser.getProfile().getTel_ddd() != null && Global.thisUser.getProfile().getTel_ddd().length() > 0) {
            telDDDEdit.setText(Global.thisUser.getProfile().getTel_ddd());
            telDDDPre = Global.thisUser.getProfile().getTel_ddd();
        } else {
            telDDDPre = "";
        }

        //Telefone
        if (Global.thisUser.getProfile().getTel() != null && Global.thisUser.getProfile().getTel().length() > 0) {
            telEdit.setText(Global.thisUser.getProfile().getTel());
            telPre = Global.thisUser.getProfile().getTel();
        } else {
            telPre = "";
        }

        //Como conheceu o app
        if (Global.thisUser.getProfile().getKnow_app() != null && Global.thisUser.getProfile().getKnow_app().length() > 0) {
            // The stored know_app text goes into selectedSocial even if it was typed in outroEdit
            // originally, while outroEdit itself always starts empty.
            selectedSocial.setText(Global.thisUser.getProfile().getKnow_app());
            socialPre = Global.thisUser.getProfile().getKnow_app();
        } else {
            socialPre = "";
        }

        //Marca o textKnow personalizado
        setCustomTextKnow(textKnow);

        // This watcher decides whether the representative block is shown when the user types a
        // birth date.
        dateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check keeps programmatic setText calls from changing the visibility of
                // the representative block.
                if (CompleteProfileAtletaStep1.this.getCurrentFocus() == dateEdit) {
                    // Only a full ten-character date is evaluated, which also guarantees getAge
                    // three parts; a shorter date leaves the block as it was.
                    if (s.length() >= 10) {
                        //teste se menor de 16 anos
                        int age = getAge(s.toString());
                        if (age < 16) {
                            //mostra os campos do representante legal
                            representante_legal.setVisibility(View.VISIBLE);
                            dateEdit.setNextFocusDownId(R.id.rep_name);
                        } else {
                            //esconde os campos do representante legal
                            representante_legal.setVisibility(View.GONE);
                            // At 16 or older the block is hidden and focus skips to the phone
                            // code; any text already typed in the hidden fields stays and is still
                            // saved.
                            dateEdit.setNextFocusDownId(R.id.telCountryEdit);
                        }
                    }
                }
            }

        });

        //se a pessoa digitar Outro, limpa a seleção do recyclerview
        outroEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in outroEdit empties selectedSocial so saveAction uses the typed text.
                // The focus check stops closeSelect's outroEdit.setText("") from clearing the
                // social just chosen.
                if (CompleteProfileAtletaStep1.this.getCurrentFocus() == outroEdit)
                    selectedSocial.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // worldList starts empty; getDataW fills it when a country, state or city picker opens.
        worldList = new ArrayList<>();
        this.adapterW = new RecyclerWorldListViewAdapter(this, this, worldList);
        mLayoutManagerW = new LinearLayoutManager(this);
        this.listW = (RecyclerView) findViewById(R.id.listW);
        listW.setLayoutManager(mLayoutManagerW);
        // Adds 20 units of vertical spacing between rows.
        listW.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listW.setAdapter(adapterW);

        socialList = new ArrayList<>();
        // getData appends to socialList and returns it, so socialList must exist before this call
        // and the adapter shares it. The call also presets selectSocial and its position from the
        // stored know_app.
        this.adapter = new RecyclerStringListViewAdapter(this, this, getData("social.json"));
        mLayoutManager = new LinearLayoutManager(this);
        this.list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(mLayoutManager);
        list.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        list.setAdapter(adapter);

        // The loading overlay stays hidden until saveAction starts a write.
        loading.setVisibility(View.GONE);
    }


    /**
     * Marca o textKnow personalizado
     *
     * @param textView é o textview
     */
    private void setCustomTextKnow(TextView textView) {
        String text = getResources().getString(R.string.text_know_1);
        String app = getResources().getString(R.string.app_name);
        String text2 = getResources().getString(R.string.text_know_2);

        // Builds text + " " + app + text2, with no separator between app and text2.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text + " ");
        spannable.append(app);
        spannable.append(text2);

        // Covers characters 0 to text.length(), which is the first text without the added space.
        spannable.setSpan(
                new CustomTypefaceSpan("lato", Global.getFont(this, "black")),
                0,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Covers the space plus the app name. For example, with text of length 10 and app of
        // length 5 this span is 10..16, the space at 10 and the app at 11 to 15.
        spannable.setSpan(
                new CustomTypefaceSpan("lato", Global.getFont(this, "black")),
                text.length(),
                text.length() + app.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Gives the same range, the space and the app name, the accent color so the app name
        // stands out.
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                text.length(),
                text.length() + app.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Covers text2 from the end of the app name to the end of the builder. Continuing the
        // example with text2 of length 8, this is 16..24.
        spannable.setSpan(
                new CustomTypefaceSpan("lato", Global.getFont(this, "black")),
                text.length() + app.length() + 1,
                text.length() + app.length() + text2.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannable);
    }

    /**
     * Recebe uma data em string e calcula a idade da pessoa
     *
     * @param birth é a data de nascimento em string
     * @return a idade da pessoa
     */
    private int getAge(String birth) {
        // Expects "day/month/year". Fewer than three parts throws ArrayIndexOutOfBoundsException
        // and a non-numeric part throws NumberFormatException; callers guard only the length.
        String[] birthArray = birth.split("/");
        int dia = Integer.parseInt(birthArray[0]);
        int mes = Integer.parseInt(birthArray[1]);
        int ano = Integer.parseInt(birthArray[2]);

        Calendar cal = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        // Calendar months are zero-based, so month 1 becomes 0.
        dob.set(ano, mes - 1, dia);
        // Starts from the year difference and subtracts one if this year's day-of-year has not
        // reached the birth day-of-year. For example, birth on day 200 and today on day 150,
        // sixteen years later, gives 15.
        int age = cal.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (cal.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return age;
    }

    /**
     * Selecionou o sexo, vefirica qual foi
     *
     * @param view é a view do sexo
     */
    public void onRadioButtonClicked(View view) {
        // Reacts only to a button becoming checked; an unchecked click leaves genre as it is.
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radioFeminino:
                if (checked)
                    setF();
                break;
            case R.id.radioMasculino:
                if (checked)
                    setM();
                break;
        }
    }

    /**
     * Both radios are set by hand so exactly one is checked, and the chosen label gets the accent
     * color; genre is the value saveAction compares and writes.
     */
    private void setM() {
        radioMasculino.setChecked(true);
        radioFeminino.setChecked(false);
        masculinoText.setTextColor(getResources().getColor(R.color.colorAccent));
        femininoText.setTextColor(getResources().getColor(R.color.white));
        genre = "M";
    }

    /**
     * Mirror of setM for female: it unchecks the male radio, colors the female label and sets
     * genre to "F".
     */
    private void setF() {
        radioMasculino.setChecked(false);
        radioFeminino.setChecked(true);
        masculinoText.setTextColor(getResources().getColor(R.color.white));
        femininoText.setTextColor(getResources().getColor(R.color.colorAccent));
        genre = "F";
    }

    /**
     * Faz o select do sexo masculino
     *
     * @param view é a view do sexo masculino
     */
    public void selectActionMasculino(View view) {
        // Selects male through setM when the male option is tapped.
        setM();
    }

    /**
     * Faz o select do sexo feminino
     *
     * @param view é a view do sexo feminino
     */
    public void selectActionFeminino(View view) {
        // Selects female through setF when the female option is tapped.
        setF();
    }

    /**
     * Faz o select do país
     *
     * @param view é a view do país
     */
    public void selectCountryAction(View view) {
        // getDataW only appends and also presets the pending country from the stored profile; this
        // relies on closeSelect having emptied worldList after the last picker.
        typeSelect = 0;
        getDataW("countries.json", typeSelect);
        adapterW.notifyDataSetChanged();
        // Hands the adapter the remembered row countryPos.
        adapterW.resetSelected(countryPos);
        // Both lists live inside frameSelect; the social list is hidden and the world list shown
        // before the overlay appears.
        list.setVisibility(View.GONE);
        listW.setVisibility(View.VISIBLE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Faz o select do estado
     *
     * @param view é a view do estado
     */
    public void selectStateAction(View view) {
        // The state picker opens only once a country name is shown; states.json is not filtered by
        // country.
        if (selectedCountry.getText().length() > 0) {
            typeSelect = 1;
            getDataW("states.json", typeSelect);
            adapterW.notifyDataSetChanged();
            adapterW.resetSelected(statePos);
            list.setVisibility(View.GONE);
            listW.setVisibility(View.VISIBLE);
            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Faz o select da cidade
     *
     * @param view é a view da cidade
     */
    public void selectCityAction(View view) {
        // Opens only once a state is shown. The city list is filtered by stateSigla, which comes
        // from the stored profile or from the state picker's callback.
        if (selectedState.getText().length() > 0) {
            typeSelect = 2;
            getDataW("cities.json", typeSelect);
            adapterW.notifyDataSetChanged();
            adapterW.resetSelected(cityPos);
            list.setVisibility(View.GONE);
            listW.setVisibility(View.VISIBLE);
            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Faz o select como conheceu o app
     *
     * @param view é a view do konw
     */
    public void selectKonwAction(View view) {
        // Removes focus from outroEdit first so that closeSelect's outroEdit.setText("") does not
        // fire the outro watcher and wipe the social just selected.
        outroEdit.clearFocus();
        typeSelect = 3;
        // The social list was built once in onCreate, so nothing is reloaded here; only the
        // remembered row is passed back.
        adapter.resetSelected(selectSocialPosition);
        list.setVisibility(View.VISIBLE);
        listW.setVisibility(View.GONE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    @Override
    public void selectedItemRecyclerView(String sigla, String item, int pos) {
        // Stores only the pending choice for the open picker; the screen changes when closeSelect
        // runs. typeSelect 3 is handled by the string callback.
        switch (typeSelect) {
            case 0:
                country = item;
                countrySigla = sigla;
                countryPos = pos;
                break;
            case 1:
                state = item;
                stateSigla = sigla;
                statePos = pos;
                break;
            case 2:
                city = item;
                cityPos = pos;
                break;
        }
    }

    @Override
    public void selectedItemStringRecyclerView(String item, int pos) {
        // The pending social choice, shown by closeSelect when typeSelect is 3.
        selectSocial = item;
        selectSocialPosition = pos;
    }

    /**
     * Fecha a lista de seleção de itens
     *
     * @param view é a view de fechar
     */
    public void closeSelect(View view) {
        // Commits the pending choice of whichever picker is open.
        switch (typeSelect) {
            case 0:
                selectedCountry.setText(country);
                // Brazil shows the state and city rows and any other country hides them. Hidden
                // state and city keep their text and are still compared and saved.
                if (countrySigla.equals("BR")) {
                    textState.setVisibility(View.VISIBLE);
                    textCity.setVisibility(View.VISIBLE);
                    layoutState.setVisibility(View.VISIBLE);
                    layoutCity.setVisibility(View.VISIBLE);
                } else {
                    textState.setVisibility(View.GONE);
                    textCity.setVisibility(View.GONE);
                    layoutState.setVisibility(View.GONE);
                    layoutCity.setVisibility(View.GONE);
                }
                break;
            case 1:
                selectedState.setText(state);
                // A different state clears the city text, name and row. For example, going from
                // state A to B empties the city, while picking A again keeps it.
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
            case 3:
                selectedSocial.setText(selectSocial);
                // A chosen social replaces any typed "other" answer.
                outroEdit.setText("");
                break;
        }
        frameSelect.setVisibility(View.GONE);
        // Empties the world list so the next getDataW starts from zero rows.
        worldList.clear();
        // Resets both lists to the top so the next opening starts at the first row.
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        mLayoutManagerW.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Carrega a lista de mundo e prencher com o JSONAarray
     *
     * @param jsonFile Arquivo de JSON e nome
     * @return worldList com todos os dados do JSONArray
     */
    public ArrayList<WorldList> getDataW(String jsonFile, int type) {
        // Each entry comes back as "sigla*nome".
        ArrayList<String> list = loadListJSONW(jsonFile, type);

        for (int i = 0; i < list.size(); i++) {
            // The asterisk is escaped because split takes a regex. temp[0] is the sigla and
            // temp[1] the name; any further parts are ignored.
            String[] temp = list.get(i).split("\\*");
            worldList.add(new WorldList(temp[0], temp[1]));

            switch (type) {
                case 0:
                    // When the row matches the stored profile, the pending choice and its row
                    // index within this filtered list are preset, so closing without tapping keeps
                    // the stored value.
                    if (Global.thisUser.getProfile().getCountry() != null && Global.thisUser.getProfile().getCountry().equals(temp[1])) {
                        country = temp[1];
                        countrySigla = temp[0];
                        countryPos = i;
                    }
                    break;
                case 1:
                    if (Global.thisUser.getProfile().getState() != null && Global.thisUser.getProfile().getState().equals(temp[1])) {
                        state = temp[1];
                        stateSigla = temp[0];
                        statePos = i;
                    }
                    break;
                case 2:
                    if (Global.thisUser.getProfile().getCity() != null && Global.thisUser.getProfile().getCity().equals(temp[1])) {
                        city = temp[1];
                        cityPos = i;
                    }
                    break;
            }
        }

        // Callers ignore this return value and rely on the shared worldList already bound to
        // adapterW.
        return worldList;
    }

    /**
     * Carrega os mundos do jsonFile e separa conforme o type 0-Nação, 1-Estado,
     * 2-Cidade
     *
     * @param jsonFile Arquivo de JSON e nome
     * @return lista de "sigla*nome", ou null se o JSON for inválido
     */
    private ArrayList<String> loadListJSONW(String jsonFile, int type) {
        String json = null;
        // The asset text is read through Global and parsed as a JSON array.
        json = Global.loadJSONFromAsset(this, jsonFile);

        JSONArray obj = null;
        try {

            obj = new JSONArray(json);
            ArrayList<String> worldString = new ArrayList<>();

            for (int i = 0; i < obj.length(); i++) {
                JSONObject jo_inside = obj.getJSONObject(i);

                switch (type) {
                    case 0:
                        // Countries and states take every entry.
                        worldString.add(jo_inside.getString("sigla") + "*" + jo_inside.getString("nome"));
                        break;
                    case 1:
                        worldString.add(jo_inside.getString("sigla") + "*" + jo_inside.getString("nome"));
                        break;
                    case 2:
                        // Cities are kept only when their "sigla" equals stateSigla, so in
                        // cities.json that key holds the state's sigla. For example, with
                        // stateSigla X only X's cities are listed.
                        if (jo_inside.getString("sigla").equals(stateSigla))
                            worldString.add(jo_inside.getString("sigla") + "*" + jo_inside.getString("nome"));
                        break;
                }
            }

            return worldString;

        } catch (JSONException e) {
            // Any parse error or missing key drops the whole list, and the method returns null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Carrega a lista de socialList e prencher com o JSONAarray
     *
     * @param jsonFile Arquivo de JSON e nome
     * @return socialList com todos os dados do JSONArray
     */
    public ArrayList<StringList> getData(String jsonFile) {

        ArrayList<String> list = loadListJSON(jsonFile);

        for (int i = 0; i < list.size(); i++) {
            // The stored know_app is matched against each entry to preset selectSocial and its
            // row.
            socialList.add(new StringList(list.get(i)));
            if (Global.thisUser.getProfile().getKnow_app() != null && Global.thisUser.getProfile().getKnow_app().equals(list.get(i))) {
                selectSocial = list.get(i);
                selectSocialPosition = i;
            }
        }

        return socialList;
    }

    /**
     * Carrega os posições do jsonFile e separa
     *
     * @param jsonFile Arquivo de JSON e nome
     * @return lista de posições, ou null se o JSON for inválido
     */
    private ArrayList<String> loadListJSON(String jsonFile) {
        String json;
        json = Global.loadJSONFromAsset(this, jsonFile);

        JSONArray obj = null;
        try {

            obj = new JSONArray(json);
            ArrayList<String> posString = new ArrayList<>();

            for (int i = 0; i < obj.length(); i++) {
                JSONObject jo_inside = obj.getJSONObject(i);

                // Every object needs a "posicao" key; one missing key raises JSONException and the
                // whole list is lost.
                posString.add(jo_inside.getString("posicao"));
            }

            return posString;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Faz a validação dos dados e passa para o CompleteAtletaStep2
     *
     * @param view é a view do botão salvar
     */
    public void saveAction(View view) {
        // When nothing changed from the loaded values, the screen skips the database write and
        // goes on to step 2. This comparison checks the city twice. outroEdit is never prefilled,
        // so any text in it is a change.
        if (namePre.equals(name.getText().toString()) &&
                nicknamePre.equals(nickname.getText().toString()) &&
                emailPre.equals(email.getText().toString()) &&
                genrePre.equals(genre) &&
                countryPre.equals(selectedCountry.getText().toString()) &&
                statePre.equals(selectedState.getText().toString()) &&
                cityPre.equals(selectedCity.getText().toString()) &&
                lutaporPre.equals(lutaporEdit.getText().toString()) &&
                academiaPre.equals(academiaEdit.getText().toString()) &&
                cityPre.equals(selectedCity.getText().toString()) &&
                datePre.equals(dateEdit.getText().toString()) &&
                rep_namePre.equals(rep_name.getText().toString()) &&
                rep_cpfPre.equals(rep_cpf.getText().toString()) &&
                rep_emailPre.equals(rep_email.getText().toString()) &&
                telCountryPre.equals(telCountryEdit.getText().toString()) &&
                telDDDPre.equals(telDDDEdit.getText().toString()) &&
                telPre.equals(telEdit.getText().toString()) &&
                socialPre.equals(selectedSocial.getText().toString()) &&
                outroEdit.length() == 0
                )
        {

            // Nothing is written and Global.thisUser is left as loaded before moving on to step 2.
            Intent i = new Intent(CompleteProfileAtletaStep1.this, CompleteProfileAtletaStep2.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        } else if (name.length() == 0) {
            //se der erro aqui, o nome é nulo
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.name_error).toString(), "top");
            // The checks run in order, and the first failure shows a toast at the top and focuses
            // its field without saving.
            name.requestFocus();
        } else if (nickname.length() == 0) {
            //se der erro aqui, o nickname é nulo
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.nickname_error).toString(), "top");
            nickname.requestFocus();
        } else if (email.length() == 0) {
            //se der erro aqui, o e-mail é nulo
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.email_null).toString(), "top");
            // An empty email gets its own message before the format check.
            email.requestFocus();
        } else if (!Global.isEmailValid(email.getText().toString())) {
            //se der erro aqui, o e-mail não é valido
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.email_not_valid).toString(), "top");
            email.requestFocus();
        } else if (dateEdit.length() > 0 && dateEdit.length() < 10) {
            //se der erro aqui, a data não é completa
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.date_error).toString(), "top");
            // An empty date is accepted and only a partial one of 1 to 9 characters is rejected; a
            // full ten-character date is not checked further.
            dateEdit.requestFocus();
        } else if (rep_cpf.length() > 0 && rep_cpf.length() < 14) {
            //se der erro aqui, o cpf não é completa
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.cpf_not_valid).toString(), "top");
            // The CPF is optional, but a partial one, for example 13 characters, is rejected.
            rep_cpf.requestFocus();
        } else if (rep_email.length() > 0 && !Global.isEmailValid(rep_email.getText().toString())) {
            //se der erro aqui, o e-mail do represantate não é valido
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.email_not_valid).toString(), "top");
            // The representative's email is optional and is checked only when something was typed.
            rep_email.requestFocus();
        } else {
            String knowString;
            // A selected social wins, and the typed "other" text is used only when selectedSocial
            // is empty, which the outro watcher arranges while typing.
            if (selectedSocial.getText().length() > 0) {
                knowString = selectedSocial.getText().toString();
            } else {
                knowString = outroEdit.getText().toString();
            }

            // The loading overlay covers the form until either database listener hides it.
            loading.setVisibility(View.VISIBLE);
            HashMap<String, Object> updateUser = new HashMap<>();
            // saveUser is a copy of Global.thisUser, so the setters below leave the global user as
            // it is until the write succeeds. updateUser collects the changed paths for
            // updateChildren.
            Parcel parcel = Parcel.obtain();
            // Java serialization writes the whole object graph, including the profile, and
            // readSerializable builds new objects from it; recycle returns the parcel to its pool.
            parcel.writeSerializable(Global.thisUser);
            parcel.setDataPosition(0);
            saveUser = (User) parcel.readSerializable();
            parcel.recycle();
            Long timestamp = System.currentTimeMillis();
            saveUser.setName(name.getText().toString(), updateUser);
            saveUser.setNickname(nickname.getText().toString(), updateUser);
            saveUser.setEmail(email.getText().toString(), updateUser);
            saveUser.setGenre(genre, updateUser);
            // last_update is stored as the negated millisecond time, so 1000 becomes −1000.
            saveUser.setLast_update((timestamp * -1), updateUser);
            // A new Profile mixes form values with values carried over from the current profile.
            // Its arguments are positional, and two swapped arguments of the same type would still
            // compile, so the order must follow the Profile constructor.
            saveUser.setProfile(new Profile(
                            Global.thisUser.getProfile().getPosition(),
                            dateEdit.getText().toString(),
                            selectedCountry.getText().toString(),
                            countrySigla,
                            selectedState.getText().toString(),
                            stateSigla,
                            selectedCity.getText().toString(),
                            Global.thisUser.getProfile().getHeight(),
                            Global.thisUser.getProfile().getWeight(),
                            telCountryEdit.getText().toString(),
                            telDDDEdit.getText().toString(),
                            telEdit.getText().toString(),
                            knowString,
                            Global.thisUser.getProfile().getTenis(),
                            Global.thisUser.getProfile().getEnvergadura(),
                            Global.thisUser.getProfile().getAlcance_ataque(),
                            Global.thisUser.getProfile().getAlcance_bloqueio(),
                            Global.thisUser.getProfile().getLado_dominante(),
                            Global.thisUser.getProfile().getChuta_dois_pes(),
                            Global.thisUser.getProfile().getPartidas_jogadas(),
                            Global.thisUser.getProfile().getGols_marcados(),
                            Global.thisUser.getProfile().getTempo_medio(),
                            Global.thisUser.getProfile().getDistancia_media(),
                            Global.thisUser.getProfile().getAlcance_salto(),
                            Global.thisUser.getProfile().getVelocidade_media(),
                            Global.thisUser.getProfile().getDetalhe_lesao(),
                            Global.thisUser.getProfile().getDetalhe_habilidades(),
                            Global.thisUser.getProfile().getLesao(),
                            lutaporEdit.getText().toString(),
                            academiaEdit.getText().toString(),
                            Global.thisUser.getProfile().getCategoria(),
                            Global.thisUser.getProfile().getFaixa(),
                            Global.thisUser.getProfile().getKimono(),
                            Global.thisUser.getProfile().getTotal_lutas(),
                            Global.thisUser.getProfile().getVitorias(),
                            Global.thisUser.getProfile().getV_nocaute(),
                            Global.thisUser.getProfile().getV_finalizacao(),
                            Global.thisUser.getProfile().getV_decisao(),
                            Global.thisUser.getProfile().getDerrotas(),
                            Global.thisUser.getProfile().getD_nocaute(),
                            Global.thisUser.getProfile().getD_finalizacao(),
                            Global.thisUser.getProfile().getD_decisao(),
                            Global.thisUser.getProfile().getD_resultado(),
                            Global.thisUser.getProfile().getDesqualificacao(),
                            Global.thisUser.getProfile().getVideo(),
                            Global.thisUser.getProfile().getVideo_thumb(),
                            Global.thisUser.getProfile().getFacebook(),
                            Global.thisUser.getProfile().getInstagram(),
                            Global.thisUser.getProfile().getTwitter(),
                            rep_name.getText().toString(),
                            rep_cpf.getText().toString(),
                            rep_email.getText().toString(),
                            Global.thisUser.getProfile().getAtletaCufa(),
                            null
                    ),
                    updateUser);

            // updateChildren applies every path in updateUser below users/<uid> in one call, and
            // exactly one of the two listeners then runs.
            mDatabase
                    .child("users")
                    .child(Global.thisUser.getUid())
                    .updateChildren(updateUser)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Global.sendAnalyticsEvent(CompleteProfileAtletaStep1.this.getApplicationContext(), TAG, "save_complete_profile_atleta_1", "button");

                            // The copy replaces the global user only now, so step 2 sees the saved
                            // data.
                            Global.thisUser = saveUser;
                            Intent i = new Intent(CompleteProfileAtletaStep1.this, CompleteProfileAtletaStep2.class);
                            startActivity(i);
                            loading.setVisibility(View.GONE);
                            finish();
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // On failure Global.thisUser keeps its old data, the overlay is hidden
                            // and the form stays open so the user can save again.
                            e.printStackTrace();

                            loading.setVisibility(View.GONE);
                            Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                        }
                    });
        }
    }

    /**
     * Fecha a tela, perguntando antes se houver alterações não salvas
     *
     * @param view é a view do botão voltar
     */
    public void backAction(View view) {
        // The same comparison as saveAction without the repeated city check; with nothing changed
        // the screen closes at once with RESULT_OK.
        if (namePre.equals(name.getText().toString()) &&
                nicknamePre.equals(nickname.getText().toString()) &&
                emailPre.equals(email.getText().toString()) &&
                genrePre.equals(genre) &&
                countryPre.equals(selectedCountry.getText().toString()) &&
                statePre.equals(selectedState.getText().toString()) &&
                cityPre.equals(selectedCity.getText().toString()) &&
                lutaporPre.equals(lutaporEdit.getText().toString()) &&
                academiaPre.equals(academiaEdit.getText().toString()) &&
                datePre.equals(dateEdit.getText().toString()) &&
                rep_namePre.equals(rep_name.getText().toString()) &&
                rep_cpfPre.equals(rep_cpf.getText().toString()) &&
                rep_emailPre.equals(rep_email.getText().toString()) &&
                telCountryPre.equals(telCountryEdit.getText().toString()) &&
                telDDDPre.equals(telDDDEdit.getText().toString()) &&
                telPre.equals(telEdit.getText().toString()) &&
                socialPre.equals(selectedSocial.getText().toString()) &&
                outroEdit.length() == 0) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        } else {
            try {
                // Asks before discarding unsaved edits.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);

                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.edit_close_alert) + "</font>"));

                // "No" only dismisses the dialog and keeps the edits.
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // "Yes" discards the edits and closes with RESULT_OK, the same result as the
                // unchanged path.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                    }
                });

                AlertDialog alert = builder.create();

                alert.show();
                // getButton returns the buttons only once the dialog is shown, so the accent color
                // is applied after show().
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                // Any exception while building or showing the dialog is printed, and the screen
                // stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same check; backAction never uses its view, so null
        // is passed.
        backAction(null);
    }

}
