/*
 * Shows the profile registration form for the profile type passed in the TYPE extra ("atleta",
 * "clube", "patrocinador" or "empresario"), and adapts hints, visible fields and the logo to that
 * type. For clube and patrocinador it adds a country, state and city picker. The select actions
 * fill the shared worldList from an asset JSON file, the adapter reports taps through
 * selectedItemRecyclerView, and closeSelect commits the pick to the labels and empties the list.
 * Gender and sport radio buttons keep genre and modalidade current, and the "Outra" option takes
 * its sport from a free-text field. registerDoneAction validates the form, writes the collected
 * fields under users/<uid> in Firebase, rereads that node into Global.thisUser, and then routes to
 * email verification, the main screen, a notice dialog or back to login.
 */
package br.com.taltetia.screens.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Clube;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.common.LoginActivity;
import br.com.taltetia.screens.common.TermsOfServiceActivity;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.screens.register.support.RecyclerWorldListViewAdapter;
import br.com.taltetia.screens.register.support.WorldList;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que representa a tela de cadastro dos perfis. <p>
 * No método OnCreate ele carrega os elementos da UI e descobre que tipo de perfil o usuário quer cadatrar e exibe
 * os campos adequados a ele e permitindo que o usuário faça o cadastro
 *
 */
public class RegisterSelectedActivity extends MainActivity implements RecyclerWorldListViewAdapter.AdapterCallback {
    /**
     * Passed as the source tag with every analytics event sent after a successful registration.
     */
    private static final String TAG = "RegisterSelected";

    /**
     * Profile type read from the TYPE extra; the code branches on the values "atleta", "clube",
     * "patrocinador" and "empresario" for the layout, for validation and for which fields are
     * saved.
     */
    private String typeRegister;

    /**
     * mAuth supplies the signed-in user whose uid keys the write, and mDatabase is the root
     * reference from which the users node is reached.
     */
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;

    /**
     * firstEdit always holds the name. secondEdit holds the nickname for atleta and the
     * responsible person for clube and patrocinador, and it is hidden for empresario.
     */
    private EditText firstEdit;
    private EditText secondEdit;

    /**
     * Either "M" or "F", kept in step with the gender radios by setM and setF, and saved only for
     * atleta and empresario.
     */
    private String genre;
    /**
     * Gender radios and their labels, recoloured together by setM and setF.
     */
    private RadioButton radioMasculino;
    private RadioButton radioFeminino;
    /**
     * Location row labels and containers, made visible for clube and patrocinador; closeSelect
     * hides the state and city rows again when a non-BR country is committed.
     */
    private TextView textCountry;
    private TextView textState;
    private TextView textCity;
    private LinearLayout layoutCountry;
    private LinearLayout layoutState;
    private LinearLayout layoutCity;
    private TextView masculinoText;
    private TextView femininoText;
    /**
     * Labels that show the committed country, state and city; their text is what validation checks
     * and what gets saved into the profile.
     */
    private TextView selectedCountry;
    private TextView selectedState;
    private TextView selectedCity;

    /**
     * Sport name that gets saved: either one of the fixed strings "Futebol", "Voleibol",
     * "Basquete" or "Jiu-jitsu", or the free text typed in outraEdit while isOutraSelected is
     * true.
     */
    private String modalidade;
    private boolean isOutraSelected;

    /**
     * Sport radios with their icons and labels; each of setFutebol through setOutra recolours all
     * of them together.
     */
    private RadioButton radioFutebol;
    private ImageView futebolImage;
    private TextView futebolText;
    private RadioButton radioVolei;
    private ImageView voleiImage;
    private TextView voleiText;
    private RadioButton radioBasquete;
    private ImageView basqueteImage;
    private TextView basqueteText;
    private RadioButton radioJiujitsu;
    private ImageView jiujitsuImage;
    private TextView jiujitsuText;
    private RadioButton radioOutra;
    private TextView outraText;
    private EditText outraEdit;

    /**
     * Full-screen loading overlay shown while the Firebase write and reread run; only the failure
     * path hides it again.
     */
    private FrameLayout loading;

    /**
     * Name from the NAME extra. It prefills firstEdit and is handed back to RegisterTypeActivity
     * when the user goes back; it stays null if the extra is absent.
     */
    private String name;

    /**
     * Overlay holding the location list; the select actions show it and closeSelect hides it.
     */
    private FrameLayout frameSelect;

    private RecyclerView list;
    private LinearLayoutManager mLayoutManager;
    private RecyclerWorldListViewAdapter adapter;
    /**
     * Location picker state. The name, sigla and position fields are updated on each tap in the
     * list through selectedItemRecyclerView. The on-screen labels change only in closeSelect, so a
     * tap is not committed until the overlay is closed.
     */
    private String state;
    private String stateSigla;
    private String city;
    /**
     * cityPos, countryPos and statePos hold the last tapped row of each list. They are handed to
     * adapter.resetSelected when that list is reopened so the same row is marked again, and they
     * start at 0.
     */
    private int cityPos;
    private String country;
    private int countryPos;
    private String countrySigla;
    private int statePos;
    /**
     * State name committed by the last close of the state list; closeSelect compares the new pick
     * against it to decide whether the city must be cleared.
     */
    private String lastState;
    /**
     * The same list instance is given to the adapter, so the visible rows change when getData
     * appends to it and notifyDataSetChanged is called.
     */
    private ArrayList<WorldList> worldList;
    /**
     * Which list is open: 0 for countries, 1 for states, 2 for cities. It picks the branch in
     * loadListJSON's filter, selectedItemRecyclerView and closeSelect.
     */
    private int typeSelect;

    /**
     * Método que carrega algusn layouts e atribui listeners aos campos de texto
     * @param savedInstanceState - caso a activity volte de uma parada
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_selected);
        setupUI(findViewById(R.id.parent));

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // Initialize Firebase Database
        mDatabase = Global.getDatabase().getReference();

        // TYPE decides the layout below; typeRegister keeps it for validation, for saving and for
        // the back navigation.
        Intent intent = getIntent();
        if (intent.hasExtra("TYPE")) {
            Bundle extras = intent.getExtras();
            typeRegister = extras.getString("TYPE");
        }

        ImageView logoRegister = (ImageView) findViewById(R.id.logoRegister);
        firstEdit = (EditText) findViewById(R.id.firstEdit);
        secondEdit = (EditText) findViewById(R.id.secondEdit);

        // Alterar a fonte
        firstEdit.setTypeface(Global.getFont(this, "black"));
        secondEdit.setTypeface(Global.getFont(this, "black"));

        TextView textGenre = (TextView) findViewById(R.id.textGenre);
        LinearLayout boxGenre = (LinearLayout) findViewById(R.id.boxGenre);
        radioMasculino = (RadioButton) findViewById(R.id.radioMasculino);
        radioFeminino = (RadioButton) findViewById(R.id.radioFeminino);
        masculinoText = (TextView) findViewById(R.id.masculinoText);
        femininoText = (TextView) findViewById(R.id.femininoText);
        textCountry = (TextView) findViewById(R.id.textCountry);
        textState = (TextView) findViewById(R.id.textState);
        textCity = (TextView) findViewById(R.id.textCity);
        layoutCountry = (LinearLayout) findViewById(R.id.layoutCountry);
        layoutState = (LinearLayout) findViewById(R.id.layoutState);
        layoutCity = (LinearLayout) findViewById(R.id.layoutCity);
        selectedCountry = (TextView) findViewById(R.id.selectedCountry);
        selectedState = (TextView) findViewById(R.id.selectedState);
        selectedCity = (TextView) findViewById(R.id.selectedCity);

        radioFutebol = (RadioButton) findViewById(R.id.radioFutebol);
        futebolImage = (ImageView) findViewById(R.id.futebolImage);
        futebolText = (TextView) findViewById(R.id.futebolText);
        radioVolei = (RadioButton) findViewById(R.id.radioVolei);
        voleiImage = (ImageView) findViewById(R.id.voleiImage);
        voleiText = (TextView) findViewById(R.id.voleiText);
        radioBasquete = (RadioButton) findViewById(R.id.radioBasquete);
        basqueteImage = (ImageView) findViewById(R.id.basqueteImage);
        basqueteText = (TextView) findViewById(R.id.basqueteText);
        radioJiujitsu = (RadioButton) findViewById(R.id.radioJiujitsu);
        jiujitsuImage = (ImageView) findViewById(R.id.jiujitsuImage);
        jiujitsuText = (TextView) findViewById(R.id.jiujitsuText);
        radioOutra = (RadioButton) findViewById(R.id.radioOutra);
        outraText = (TextView) findViewById(R.id.outraText);
        outraEdit = (EditText) findViewById(R.id.outraEdit);
        outraEdit.setTypeface(Global.getFont(this, "black"));

        frameSelect = (FrameLayout) findViewById(R.id.frameSelect);

        TextView textAgree = (TextView) findViewById(R.id.textAgree);
        // Initialize termos
        setAgreeText(textAgree);

        // Initialize states
        genre = "M";
        // These defaults hold until the user touches a radio. Submitting without picking anything
        // saves genre "M" and sport "Futebol", and the Outra text is ignored.
        modalidade = "Futebol";
        isOutraSelected = false;

        // A name passed in from another screen prefills the first field, so the user does not type
        // it again.
        if (intent.hasExtra("NAME")) {
            Bundle extras = intent.getExtras();
            name = extras.getString("NAME");
            firstEdit.setText(name);
        }

        // The "atleta" branch keeps the layout as inflated. The other branches swap the logo and
        // hints: clube and patrocinador hide the gender box and reveal the location rows, and
        // empresario hides the second field.
        switch (typeRegister) {
            case "atleta":

                break;
            case "clube":
                logoRegister.setImageDrawable(getResources().getDrawable(R.drawable.clube));
                firstEdit.setHint(R.string.register_hint_clube);
                secondEdit.setHint(R.string.register_hint_responsavel);
                secondEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                textGenre.setVisibility(View.GONE);
                boxGenre.setVisibility(View.GONE);
                // Localização
                textCountry.setVisibility(View.VISIBLE);
                textState.setVisibility(View.VISIBLE);
                textCity.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.VISIBLE);
                layoutState.setVisibility(View.VISIBLE);
                layoutCity.setVisibility(View.VISIBLE);
                break;
            case "patrocinador":
                logoRegister.setImageDrawable(getResources().getDrawable(R.drawable.patrocinador));
                firstEdit.setHint(R.string.register_hint_patrocinador);
                secondEdit.setHint(R.string.register_hint_responsavel);
                secondEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                textGenre.setVisibility(View.GONE);
                boxGenre.setVisibility(View.GONE);
                // Localização
                textCountry.setVisibility(View.VISIBLE);
                textState.setVisibility(View.VISIBLE);
                textCity.setVisibility(View.VISIBLE);
                layoutCountry.setVisibility(View.VISIBLE);
                layoutState.setVisibility(View.VISIBLE);
                layoutCity.setVisibility(View.VISIBLE);
                break;
            case "empresario":
                logoRegister.setImageDrawable(getResources().getDrawable(R.drawable.empresario));
                // With secondEdit hidden, the first field's keyboard action becomes Done instead
                // of moving to a next field.
                firstEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                secondEdit.setVisibility(View.GONE);
                break;
        }

        // list, adapter, worldList and mLayoutManager are created only here, for clube and
        // patrocinador. The select actions and closeSelect depend on them, so those methods must
        // not run for the other types.
        if (typeRegister.equals("clube") || typeRegister.equals("patrocinador")) {
            mLayoutManager = new LinearLayoutManager(this);
            list = (RecyclerView) findViewById(R.id.list);
            list.setLayoutManager(mLayoutManager);
            list.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));

            worldList = new ArrayList<>();

            adapter = new RecyclerWorldListViewAdapter(this,
                    this,
                    worldList);

            list.setAdapter(adapter);

            // Country defaults to Brasil with sigla BR, which matches the state and city rows made
            // visible above. selectedCountry stays empty, so validation still asks the user to
            // pick a country. lastState starts empty, so the first state chosen always counts as a
            // change.
            typeSelect = 0;
            country = "Brasil";
            countrySigla = "BR";
            lastState = "";
        }

        // The loading overlay starts hidden and is shown only after registerDoneAction passes
        // validation.
        loading = (FrameLayout) findViewById(R.id.frameLoading);
        loading.setVisibility(View.GONE);

        // Touching the Outra text box selects the Outra option first. Returning false lets the
        // EditText still handle the touch, so it gets focus and the cursor as usual.
        outraEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setOutra();
                return false;
            }
        });

        outraEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // modalidade follows the typed text only while Outra is selected. setOutra copies
                // the text in when the option is picked, so both paths keep it current.
                if (isOutraSelected) {
                    modalidade = charSequence.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Fills worldList from the asset file for the given list type and returns that same list. Each
     * entry comes from loadListJSON as "sigla*nome" and is split on the asterisk. For example,
     * sigla "AB" and nome "Name" arrive as "AB*Name" and become WorldList("AB", "Name"); any text
     * after a second asterisk is dropped. Entries are appended, not replaced, so the list must
     * have been emptied by closeSelect before the next call.
     */
    public ArrayList<WorldList> getData(String file, int type) {
        String[] parts;
        ArrayList<String> entries = loadListJSON(file, type);

        for (int i = 0; i < entries.size(); i++) {
            parts = entries.get(i).split("\\*");
            worldList.add(new WorldList(parts[0] , parts[1]));
        }

        // Callers here ignore the returned list and reach the rows through the adapter, which
        // holds the same instance.
        return worldList;
    }

    /**
     * Lê um arquivo JSON que está na pasta Assets e retorna os elementos de uma dada chave
     * @param file - nome do arquivo json (deve estar na pasta Assets do Android)
     * @param type - utilizado em outra função, pode ser 0 | 1 | 2
     * @return uma lista de Strings daquele campo específico do arquivo json
     */
    private ArrayList<String> loadListJSON(String file, int type){
        String json;
        ArrayList<String> list = null;
        // The asset text is parsed as a top-level JSON array of objects, each with string fields
        // sigla and nome. getString throws on a missing field, which lands in the catch below.
        json = Global.loadJSONFromAsset(this, file);
        try {
            JSONArray jsonArray = new JSONArray(json);
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Types 0 and 1 keep every object in the array. Type 2 keeps only objects whose
                // sigla equals stateSigla, so the city file is narrowed to the chosen state
                // through that shared code. Each kept object becomes sigla and nome joined by '*',
                // the form that getData splits.
                if (type == 0 || type == 1) {
                    list.add(obj.getString("sigla") + '*' + obj.getString("nome"));
                } else if (type == 2) {
                    if (obj.getString("sigla").equals(stateSigla)) {
                        list.add(obj.getString("sigla") + '*' + obj.getString("nome"));
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure returns null instead of a partial list.
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Prepara o campo dos termos para aceitá-los
     * @param text - texto que será modificado
     */
    private void setAgreeText(TextView text) {
        String texto;
        String intro;
        String agree1 = getResources().getString(R.string.register_terms_and_conditions);

        intro = getResources().getString(R.string.register_agree_1);
        texto = getResources().getString(R.string.register_agree_2);

        // The clickable span must cover only the terms text. It is set right after agree1 is
        // appended and before texto is appended, so the range runs from cs.length() -
        // agree1.length() to cs.length(). For example, if intro is 11 characters, the space makes
        // 12, and a 20-character agree1 gives a span of 12 to 32.
        SpannableStringBuilder cs = new SpannableStringBuilder(intro + " ");
        cs.append(agree1);
        // Tapping the span opens TermsOfServiceActivity with the vertical animation extra and a
        // slide-up transition, leaving this screen underneath.
        cs.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(RegisterSelectedActivity.this, TermsOfServiceActivity.class);
                i.putExtra("screenAnim","vertical");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            }
        }, cs.length() - agree1.length(), cs.length(), 0); // Link agree

        cs.append(texto);

        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(cs, TextView.BufferType.SPANNABLE);
    }

    /**
     * Método chamado por usuário clicando em males
     */
    public void selectActionMasculino(View v) {
        setM();
    }

    /**
     * Método chamado por usuário clicando em female
     */
    public void selectActionFeminino(View v) {
        setF();
    }

    /**
     * Loads all countries into the list, marks the previously tapped row again and shows the
     * overlay; the choice is committed later in closeSelect.
     */
    public void selectCountryAction(View v) {
        typeSelect = 0;
        getData("countries.json", typeSelect);
        adapter.notifyDataSetChanged();
        adapter.resetSelected(countryPos);

        frameSelect.setVisibility(View.VISIBLE);
    }

    public void selectStateAction(View v) {
        // The state list opens only after a country label is set; states.json is loaded without
        // any filter by country.
        if (selectedCountry.getText().length() > 0) {
            typeSelect = 1;
            getData("states.json", typeSelect);
            adapter.notifyDataSetChanged();
            adapter.resetSelected(statePos);

            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    public void selectCityAction(View v) {
        // Cities need both labels set, because type 2 filters cities.json by stateSigla, which is
        // set when a state is tapped.
        if (selectedCountry.getText().length() > 0 && selectedState.getText().length() > 0) {
            typeSelect = 2;
            getData("cities.json", typeSelect);
            adapter.notifyDataSetChanged();
            adapter.resetSelected(cityPos);

            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void selectedItemRecyclerView(String sigla, String name, int position) {
        switch (typeSelect) {
            case 0:
                country = name;
                countrySigla = sigla;
                countryPos = position;
                break;
            case 1:
                state = name;
                stateSigla = sigla;
                statePos = position;
                break;
            case 2:
                city = name;
                cityPos = position;
                break;
        }
    }

    public void closeSelect(View v) {
        // Commits the current pick to its label. It then hides the overlay, empties worldList and
        // scrolls back to the top, so the next list starts at its first row.
        switch (typeSelect) {
            case 0:
                selectedCountry.setText(country);
                // Only BR shows the state and city rows. For any other country they are hidden,
                // and registerDoneAction also skips its state and city check when countrySigla is
                // not BR.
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
                // A different state invalidates the city. Moving from one state to another clears
                // city, resets cityPos to 0 and blanks the city label, while reopening and closing
                // on the same state keeps the city.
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

        frameSelect.setVisibility(View.GONE);
        // Clearing here lets the next getData call start from an empty list, since getData only
        // appends.
        worldList.clear();
        mLayoutManager.scrollToPositionWithOffset(0,0);
    }

    public void selectActionFutebol(View v) {
        setFutebol();
    }

    public void selectActionVolei(View v) {
        setVolei();
    }

    public void selectActionBasquete(View v) {
        setBasquete();
    }

    public void selectActionJiujitsu(View v) {
        setJiujitsu();
    }

    public void selectActionOutra(View v) {
        setOutra();
    }

    /**
     * Routes radio taps by view id to the same helpers as the row click actions. Only a checked
     * state is acted on, so an event where the button reports unchecked changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.radioMasculino:
                if (checked) {
                    setM();
                }
                break;
            case R.id.radioFeminino:
                if (checked) {
                    setF();
                }
                break;
            case R.id.radioFutebol:
                if (checked) {
                    setFutebol();
                }
                break;
            case R.id.radioVolei:
                if (checked) {
                    setVolei();
                }
                break;
            case R.id.radioBasquete:
                if (checked) {
                    setBasquete();
                }
                break;
            case R.id.radioJiujitsu:
                if (checked) {
                    setJiujitsu();
                }
                break;
            case R.id.radioOutra:
                if (checked) {
                    setOutra();
                }
                break;
        }
    }

    /**
     * Auxiliar do método selectActionMasculino
     */
    private void setM() {
        // Checks male, unchecks female and gives the chosen label the accent colour while the
        // other turns white.
        radioMasculino.setChecked(true);
        radioFeminino.setChecked(false);
        masculinoText.setTextColor(getResources().getColor(R.color.colorAccent));
        femininoText.setTextColor(getResources().getColor(R.color.white));
        // Gênero para registar nome
        genre = "M";
    }

    /**
     * Auxiliar do método selectActionFeminino
     */
    private void setF() {
        radioMasculino.setChecked(false);
        radioFeminino.setChecked(true);
        masculinoText.setTextColor(getResources().getColor(R.color.white));
        femininoText.setTextColor(getResources().getColor(R.color.colorAccent));
        // Gênero para registar nome
        genre = "F";
    }

    /**
     * Each sport helper sets every radio's checked state and every icon and label colour
     * explicitly, so exactly one option shows as chosen whichever path called it. The chosen icon
     * is tinted with the accent colour through a MULTIPLY filter, and the others are tinted white.
     */
    private void setFutebol() {
        radioFutebol.setChecked(true);
        radioVolei.setChecked(false);
        radioBasquete.setChecked(false);
        radioJiujitsu.setChecked(false);
        radioOutra.setChecked(false);
        futebolImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        voleiImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        basqueteImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        jiujitsuImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        futebolText.setTextColor(getResources().getColor(R.color.colorAccent));
        voleiText.setTextColor(getResources().getColor(R.color.white));
        basqueteText.setTextColor(getResources().getColor(R.color.white));
        jiujitsuText.setTextColor(getResources().getColor(R.color.white));
        outraText.setTextColor(getResources().getColor(R.color.white));
        outraEdit.setTextColor(getResources().getColor(R.color.white));

        // These fixed strings are the ones registerDoneAction refuses as Outra text, so a typed
        // sport cannot duplicate a fixed option.
        modalidade = "Futebol";
        isOutraSelected = false;
    }

    private void setVolei() {
        radioFutebol.setChecked(false);
        radioVolei.setChecked(true);
        radioBasquete.setChecked(false);
        radioJiujitsu.setChecked(false);
        radioOutra.setChecked(false);
        futebolImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        voleiImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        basqueteImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        jiujitsuImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        futebolText.setTextColor(getResources().getColor(R.color.white));
        voleiText.setTextColor(getResources().getColor(R.color.colorAccent));
        basqueteText.setTextColor(getResources().getColor(R.color.white));
        jiujitsuText.setTextColor(getResources().getColor(R.color.white));
        outraText.setTextColor(getResources().getColor(R.color.white));
        outraEdit.setTextColor(getResources().getColor(R.color.white));

        modalidade = "Voleibol";
        isOutraSelected = false;
    }

    private void setBasquete() {
        radioFutebol.setChecked(false);
        radioVolei.setChecked(false);
        radioBasquete.setChecked(true);
        radioJiujitsu.setChecked(false);
        radioOutra.setChecked(false);
        futebolImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        voleiImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        basqueteImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        jiujitsuImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        futebolText.setTextColor(getResources().getColor(R.color.white));
        voleiText.setTextColor(getResources().getColor(R.color.white));
        basqueteText.setTextColor(getResources().getColor(R.color.colorAccent));
        jiujitsuText.setTextColor(getResources().getColor(R.color.white));
        outraText.setTextColor(getResources().getColor(R.color.white));
        outraEdit.setTextColor(getResources().getColor(R.color.white));

        modalidade = "Basquete";
        isOutraSelected = false;
    }

    private void setJiujitsu() {
        radioFutebol.setChecked(false);
        radioVolei.setChecked(false);
        radioBasquete.setChecked(false);
        radioJiujitsu.setChecked(true);
        radioOutra.setChecked(false);
        futebolImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        voleiImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        basqueteImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        jiujitsuImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        futebolText.setTextColor(getResources().getColor(R.color.white));
        voleiText.setTextColor(getResources().getColor(R.color.white));
        basqueteText.setTextColor(getResources().getColor(R.color.white));
        jiujitsuText.setTextColor(getResources().getColor(R.color.colorAccent));
        outraText.setTextColor(getResources().getColor(R.color.white));
        outraEdit.setTextColor(getResources().getColor(R.color.white));

        modalidade = "Jiu-jitsu";
        isOutraSelected = false;
    }

    /**
     * Outra has no icon; its label and text box take the accent colour instead, and every sport
     * icon is tinted white.
     */
    private void setOutra() {
        radioFutebol.setChecked(false);
        radioVolei.setChecked(false);
        radioBasquete.setChecked(false);
        radioJiujitsu.setChecked(false);
        radioOutra.setChecked(true);
        futebolImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        voleiImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        basqueteImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        jiujitsuImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
        futebolText.setTextColor(getResources().getColor(R.color.white));
        voleiText.setTextColor(getResources().getColor(R.color.white));
        basqueteText.setTextColor(getResources().getColor(R.color.white));
        jiujitsuText.setTextColor(getResources().getColor(R.color.white));
        outraText.setTextColor(getResources().getColor(R.color.colorAccent));
        outraEdit.setTextColor(getResources().getColor(R.color.colorAccent));

        // Copies whatever is already typed, so picking Outra after typing keeps the text. An empty
        // box leaves modalidade empty, which registerDoneAction rejects.
        modalidade = outraEdit.getText().toString();
        isOutraSelected = true;
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast: empty first field;
     * empty second field unless empresario; for clube and patrocinador, no country, or country BR
     * with state or city missing; for Outra, a sport that is empty or equal to a fixed option. For
     * example, a clube with country Brasil, a state and no city gets the state and city toast,
     * while one with a non-BR country passes without state or city.
     */
    public void registerDoneAction(View v) {
        if (firstEdit.getText().length() == 0) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.register_null).toString(), "top");
            firstEdit.requestFocus();
        } else if (!typeRegister.equals("empresario") && secondEdit.getText().length() == 0) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.register_null).toString(), "top");
            secondEdit.requestFocus();
        } else if ((typeRegister.equals("clube") || typeRegister.equals("patrocinador")) && selectedCountry.getText().length() == 0) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.register_country_null).toString(), "top");
        } else if ((typeRegister.equals("clube") || typeRegister.equals("patrocinador")) && (countrySigla.equals("BR") && (selectedState.getText().length() == 0 || selectedCity.getText().length() == 0))) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.register_state_city_null).toString(), "top");
        } else if (isOutraSelected && (modalidade.length() == 0 || modalidade.equals("Futebol") || modalidade.equals("Voleibol") || modalidade.equals("Basquete") || modalidade.equals("Jiu-jitsu"))) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.register_null).toString(), "top");
            outraEdit.requestFocus();
        } else {
            // From here the overlay stays up until the write fails or the screen moves on.
            loading.setVisibility(View.VISIBLE);

            // Every field is collected into one map and sent in a single updateChildren call,
            // which writes only the listed children of users/<uid> and leaves the node's other
            // children in place.
            final FirebaseUser fUser = mAuth.getCurrentUser();

            // Map to set values
            HashMap<String, Object> valuesSet = new HashMap<>();

            // For atleta the second field is the nickname. The profile's first value is the
            // jiujiteiro string only when the sport is Jiu-jitsu, and empty otherwise.
            if (typeRegister.equals("atleta")) {
                // Adiciona valores ao mapa para definir os campos
                Global.thisUser.setToken(Global.getUserDeviceToken(this), valuesSet);
                Global.thisUser.setName(firstEdit.getText().toString(), valuesSet);
                Global.thisUser.setNickname(secondEdit.getText().toString(), valuesSet);
                Global.thisUser.setSport(modalidade, valuesSet);
                Global.thisUser.setProfile(
                        new Profile(
                                (modalidade.equals("Jiu-jitsu") ? getResources().getString(R.string.jiujiteiro) : ""),
                                "", "", "", "", "", "",
                                "", "", "", "", "", "",
                                "", "", "", "", "", "",
                                "", "", "", "", "", "",
                                "", "", "", "", "", "",
                                "", "", "", "", "", "",
                                "", "", "", "", "", "",
                                "", "", "", "", "", "",
                                "", "", "", "", null
                        ), valuesSet
                );
            } else {
                // Adiciona valores ao mapa para definir os campos
                Global.thisUser.setToken(Global.getUserDeviceToken(this), valuesSet);
                Global.thisUser.setName(firstEdit.getText().toString(), valuesSet);
                // The other types have no nickname field, so the name is saved as the nickname
                // too.
                Global.thisUser.setNickname(firstEdit.getText().toString(), valuesSet);
                Global.thisUser.setSport(modalidade, valuesSet);
                if (typeRegister.equals("clube") || typeRegister.equals("patrocinador")) {
                    // clube and patrocinador also save the second field as owner, a profile
                    // carrying the country, state and city labels with their siglas, and an empty
                    // Clube object; empresario saves neither.
                    Global.thisUser.setOwner(secondEdit.getText().toString(), valuesSet);
                    Global.thisUser.setProfile(
                            new Profile(
                                    "", "",
                                    selectedCountry.getText().toString(), countrySigla,
                                    selectedState.getText().toString(), stateSigla,
                                    selectedCity.getText().toString(),
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", "", "", "", null
                            ), valuesSet
                    );
                    Global.thisUser.setClube(
                            new Clube(
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", "", "", "", "", null
                            ), valuesSet
                    );
                }
            }
            // Gender is saved only for the types whose layout keeps the gender box visible.
            if (typeRegister.equals("atleta") || typeRegister.equals("empresario")) {
                Global.thisUser.setGenre(genre, valuesSet);
            }

            // The path uses the uid of the current Firebase user, so a user must already be signed
            // in when this form is submitted.
            mDatabase.child("users").child(fUser.getUid()).updateChildren(valuesSet)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // After the write succeeds, the node is read back once, and
                            // Global.thisUser is replaced by the stored user, including fields
                            // this screen never set, such as provider.
                            Global.getDatabase().getReference().child("users").child(fUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Analytics and navigation run only when the node exists;
                                    // otherwise nothing further happens.
                                    if (dataSnapshot.exists()) {
                                        // Analytics - GENDER
                                        if (typeRegister.equals("atleta") || typeRegister.equals("empresario")) {
                                            Global.sendAnalyticsEvent(getApplicationContext(), TAG, "register_complete_genre", genre);
                                        }
                                        // Analytics - LOCATION
                                        if (typeRegister.equals("clube") || typeRegister.equals("patrocinador")) {
                                            Global.sendAnalyticsEvent(getApplicationContext(), TAG, "register_country", selectedCountry.getText().toString());
                                            Global.sendAnalyticsEvent(getApplicationContext(), TAG, "register_state", selectedState.getText().toString());
                                            Global.sendAnalyticsEvent(getApplicationContext(), TAG, "register_city", selectedCity.getText().toString());
                                        }
                                        // Analytics - SPORT
                                        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "register_complete_sport", modalidade);
                                        // Pega os dados do usuário do Firebase e salve em thisUser
                                        Global.thisUser = dataSnapshot.getValue(User.class);
                                        // Como é autenticação por e-mail (tem provider, logo o campo foi criado)
                                        if (Global.thisUser.getProvider().equals("email")) {
                                            // Email sign-ups always go through verification first,
                                            // whatever the profile type.
                                            sendEmailVerification(fUser);
                                        } else {
                                            // For other providers, patrocinador and empresario get
                                            // a notice and return to login. An Outra sport gets a
                                            // notice before the main screen, and the rest open the
                                            // main screen directly.
                                            if (typeRegister.equals("patrocinador") || typeRegister.equals("empresario")) {
                                                showAlertProfileCantLogin();
                                            } else {
                                                if (isOutraSelected) {
                                                    showAlertNoModalidade();
                                                } else {
                                                    Intent i = new Intent(RegisterSelectedActivity.this, TalteTiaActivity.class);
                                                    startActivity(i);
                                                    finish(); // close this activity
                                                }
                                            }
                                        }
                                    }
                                }
                                @Override public void onCancelled(DatabaseError databaseError) {}
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the overlay is hidden and a toast is shown, leaving the
                            // form filled in so the user can submit again.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                        }
                    });
        }
    }

    /**
     * Moves on to RegisterDoneActivity when the send completes, whether it succeeded or not, and
     * passes isOutraSelected as MODALIDADE. Registering the listener with this activity ties it to
     * the activity's lifecycle, so it is removed if the activity stops first.
     */
    private void sendEmailVerification(FirebaseUser user) {
        user.sendEmailVerification()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Intent i = new Intent(RegisterSelectedActivity.this,RegisterDoneActivity.class);
                        i.putExtra("MODALIDADE", isOutraSelected);
                        startActivity(i);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        finish(); // close this activity
                    }
                });
    }

    /**
     * Shows a notice about the custom sport and opens the main screen only when OK is pressed. The
     * message is wrapped in a white font tag and rendered through Html.fromHtml.
     */
    private void showAlertNoModalidade() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterSelectedActivity.this, R.style.TalteTiaDialogTheme);
            builder.setTitle(R.string.alerta_atencao);
            builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.alerta_message_modalidade) + "</font>"));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(RegisterSelectedActivity.this,TalteTiaActivity.class);
                    startActivity(i);
                    finish(); // close this activity
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
            // The button is fetched after show because the dialog's buttons exist only once it has
            // been shown.
            alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog pattern, but OK returns to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which
     * closes the activities above an existing LoginActivity in the task instead of stacking a new
     * one.
     */
    private void showAlertProfileCantLogin() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterSelectedActivity.this, R.style.TalteTiaDialogTheme);
            builder.setTitle(R.string.alerta_atencao);
            builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.alerta_message_type_user) + "</font>"));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish(); // close this activity
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
            alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to RegisterTypeActivity with the name and type, so that screen can show them again.
     * onBackPressed does the same, so the system back key takes this path instead of simply
     * finishing.
     */
    public void backAction(View v) {
        Intent i = new Intent(this, RegisterTypeActivity.class);
        i.putExtra("NAME", name);
        i.putExtra("TYPE", typeRegister);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * These three lifecycle overrides only delegate to the superclass and add no behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, RegisterTypeActivity.class);
        i.putExtra("NAME", name);
        i.putExtra("TYPE", typeRegister);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
