/*
 * Runs the second athlete profile step: it reads the sport of Global.thisUser to show only the
 * fields that apply, fills them from the stored profile, and remembers each starting value in a
 * field ending in Pre. Seven pickers share one overlay, frameSelect. Each select method records in
 * typeSelect which list is open, the adapter callback stores the tapped value and index, and
 * closeSelect copies that value into the visible label. saveAction compares every label and field
 * with its starting value and moves to step three without writing when nothing changed; otherwise
 * it checks lengths, builds a copy of the user with a new Profile, writes it to Firebase, and
 * swaps the copy into Global.thisUser once the write succeeds. backAction and closeAction make the
 * same comparison to decide whether to ask before discarding edits.
 */
package br.com.taltetia.screens.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.profile.support.RecyclerStringListViewAdapter;
import br.com.taltetia.screens.profile.support.StringList;
import br.com.taltetia.utils.CustomFontTextViewLatoBlack;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;
import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the AdapterCallback for all seven picker adapters, so every tap in any list arrives at
 * selectedItemStringRecyclerView, and typeSelect decides which picker it belongs to.
 */
public class CompleteProfileAtletaStep2 extends MainActivity implements RecyclerStringListViewAdapter.AdapterCallback{

    private static final String TAG = "AtletaStep2";

    private ImageView completeTypeImage;
    /**
     * Labels that show the chosen picker values. Their text, not the pending select fields, is
     * what saveAction compares and writes, so a choice counts only after closeSelect has copied it
     * here.
     */
    private TextView selectedPosition, selectedLado, selectedChuta, selectedPeso, selectedCategoria, selectedFaixa, selectedKimono;
    /**
     * Free-text inputs. Height, wingspan and the three reach fields get a "#,##" mask in onCreate,
     * and saveAction checks their lengths against that pattern.
     */
    private EditText heightEdit, weightEdit, shoesEdit, shoesFutEdit, envergaduraEdit, saltoEdit, ataqueEdit, bloqueioEdit, partidas_jogadas, gols_marcados;
    private LinearLayout saltoLinear, ataqueLinear, bloqueioLinear;
    private CustomFontTextViewLatoBlack saltoTitle, ataqueTitle, bloqueioTitle;
    /**
     * frameSelect is the overlay that holds every picker list, frameShoesFut is made visible only
     * for Futebol, and loading covers the screen while the Firebase write is in progress.
     */
    private FrameLayout frameSelect, frameShoesFut, loading;
    private DatabaseReference mDatabase;
    /**
     * Set by saveAction to a serialized copy of Global.thisUser. The success listener reads it, so
     * it must stay a field because the anonymous listener runs after saveAction returns.
     */
    private User saveUser;

    /**
     * Starting values, each set to "" when the profile has nothing. Because a hidden or empty
     * control also reads "", an untouched field compares equal, and only real edits make the three
     * exit methods treat the screen as changed.
     */
    private String positionPre, heightPre, weightPre, shoesPre, shoesFutPre, saltoPre, ataquePre, bloqueioPre, ladoPre, chutaPre, envergaduraPre,
            partidasPre, golsPre, categoriaPre, pesoPre, faixaPre, kimonoPre;

    //Position Call
    private RecyclerView list;
    /**
     * Stays null for Jiu-jitsu and for any sport with no position file, and selectPositionAction
     * checks that before using it.
     */
    private RecyclerStringListViewAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Shared by the three sport position files. getData adds to it and returns it, so it must be
     * created before getData is called.
     */
    private ArrayList<StringList> positionList;
    /**
     * Pending position choice and its index. getData sets them when the stored position matches a
     * list entry; otherwise the index stays 0 and the value stays null until the user taps an
     * entry.
     */
    private String selectPosition;
    private int positionPos;

    //Lado Call
    private RecyclerView listL;
    /**
     * Destro/Canhoto picker. getData's "Lado" branch never matches the profile, so ladoPos starts
     * at 0 and selectLado is preset from the profile in onCreate instead.
     */
    private RecyclerStringListViewAdapter adapterL;
    private LinearLayoutManager mLayoutManagerL;
    private ArrayList<StringList> ladoList;
    private String selectLado;
    private int ladoPos;

    //Chuta Call
    private RecyclerView listC;
    /**
     * Yes/No picker built from string resources. Like Lado, its index starts at 0 and its pending
     * value is preset in onCreate.
     */
    private RecyclerStringListViewAdapter adapterC;
    private LinearLayoutManager mLayoutManagerC;
    private ArrayList<StringList> chutaList;
    private String selectChuta;
    private int chutaPos;

    //Categoria Call
    private RecyclerView listCat;
    /**
     * Jiu-jitsu category picker. Its list is built for every sport, but its combo is hidden for
     * Futebol, Voleibol and Basquete.
     */
    private RecyclerStringListViewAdapter adapterCat;
    private LinearLayoutManager mLayoutManagerCat;
    private ArrayList<StringList> categoriaList;
    private String selectCategoria;
    private int categoriaPos;

    //Peso Call
    private RecyclerView listP;
    /**
     * Jiu-jitsu weight-class picker. It matches against the profile's weight field, which
     * Jiu-jitsu uses for the class name instead of a number.
     */
    private RecyclerStringListViewAdapter adapterP;
    private LinearLayoutManager mLayoutManagerP;
    private ArrayList<StringList> pesoList;
    private String selectPeso;
    private int pesoPos;

    //Faixa Call
    private RecyclerView listF;
    /**
     * Jiu-jitsu belt picker, matched against the profile's faixa value by getData.
     */
    private RecyclerStringListViewAdapter adapterF;
    private LinearLayoutManager mLayoutManagerF;
    private ArrayList<StringList> faixaList;
    private String selectFaixa;
    private int faixaPos;

    //Kimono Call
    private RecyclerView listK;
    /**
     * Jiu-jitsu kimono picker, matched against the profile's kimono value by getData.
     */
    private RecyclerStringListViewAdapter adapterK;
    private LinearLayoutManager mLayoutManagerK;
    private ArrayList<StringList> kimonoList;
    private String selectKimono;
    private int kimonoPos;

    /**
     * Identifies the open picker: 0 position, 1 lado, 2 chuta, 3 categoria, 4 peso, 5 faixa, 6
     * kimono. The callback and closeSelect both switch on it, so the numbers must match the select
     * methods that set them.
     */
    private int typeSelect;

    /**
     * Builds the screen in a fixed order: look up the views, adapt the layout to the sport, fill
     * the fields and snapshots from the profile, then build the picker lists. The lists come last
     * because getData reads the same profile values to find the starting indexes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_atleta2);

        setupUI(findViewById(R.id.parent));

        // Root database reference; saveAction writes under users/<uid> from here.
        mDatabase = Global.getDatabase().getReference();

        completeTypeImage = findViewById(R.id.img_complete_type);
        heightEdit = findViewById(R.id.heightEdit);
        weightEdit = findViewById(R.id.weightEdit);
        frameShoesFut = findViewById(R.id.frameShoesFut);
        shoesEdit = findViewById(R.id.shoesEdit);
        shoesFutEdit = findViewById(R.id.shoesFutEdit);
        envergaduraEdit = findViewById(R.id.envergaduraEdit);
        saltoLinear = findViewById(R.id.saltoLinear);
        ataqueLinear = findViewById(R.id.ataqueLinear);
        bloqueioLinear = findViewById(R.id.bloqueioLinear);
        saltoTitle = findViewById(R.id.saltoTitle);
        ataqueTitle = findViewById(R.id.ataqueTitle);
        bloqueioTitle = findViewById(R.id.bloqueioTitle);
        saltoEdit = findViewById(R.id.saltoEdit);
        ataqueEdit = findViewById(R.id.ataqueEdit);
        bloqueioEdit = findViewById(R.id.bloqueioEdit);
        partidas_jogadas = findViewById(R.id.partidas_jogadas);
        gols_marcados = findViewById(R.id.gols_marcados);

        //Static Spinners
        selectedPosition = findViewById(R.id.selectedPosition);
        selectedLado = findViewById(R.id.selectedLado);
        selectedChuta = findViewById(R.id.selectedJogaChuta);

        //JiuJitsu Spinners
        selectedCategoria = findViewById(R.id.selectedCategoria);
        selectedPeso = findViewById(R.id.selectedPeso);
        selectedFaixa = findViewById(R.id.selectedFaixa);
        selectedKimono = findViewById(R.id.selectedKimono);

        //Labels
        TextView pesoTitle = findViewById(R.id.peso_title);
        TextView tenisTitle = findViewById(R.id.tenis_title);
        TextView envergaduraTitle = findViewById(R.id.envergadura_title);
        TextView envergaduraM = findViewById(R.id.envergadura_m);
        TextView jogaChutaTitle = findViewById(R.id.title_joga_chuta);
        TextView partidasTitle = findViewById(R.id.title_partidas);
        TextView golsTitle = findViewById(R.id.title_gols);
        TextView weightKg = findViewById(R.id.weight_kg);

        //JiuJitsu Labels
        TextView categoriaTitle = findViewById(R.id.title_categoria);
        TextView pesoHeaderTitle = findViewById(R.id.title_peso);
        TextView faixaTitle = findViewById(R.id.title_faixa);
        TextView kimonoTitle = findViewById(R.id.title_kimono);

        //Layouts
        LinearLayout line1 = findViewById(R.id.line_1);
        LinearLayout envergaduraValue = findViewById(R.id.envergadura_value);
        LinearLayout alcanceLayout = findViewById(R.id.layout_alcance);
        LinearLayout comboJogaChuta = findViewById(R.id.combo_joga_chuta);

        //JiuJitsu Layouts
        LinearLayout comboCategoria = findViewById(R.id.combo_categoria);
        LinearLayout comboPeso = findViewById(R.id.combo_peso);
        LinearLayout comboFaixa = findViewById(R.id.combo_faixa);
        LinearLayout comboKimono = findViewById(R.id.combo_kimono);

        frameSelect = findViewById(R.id.frameSelect);
        loading = findViewById(R.id.frameLoading);

        heightEdit.setTypeface(Global.getFont(this, "black"));
        weightEdit.setTypeface(Global.getFont(this, "black"));
        shoesEdit.setTypeface(Global.getFont(this, "black"));
        shoesFutEdit.setTypeface(Global.getFont(this, "black"));
        envergaduraEdit.setTypeface(Global.getFont(this, "black"));
        saltoEdit.setTypeface(Global.getFont(this, "black"));
        ataqueEdit.setTypeface(Global.getFont(this, "black"));
        bloqueioEdit.setTypeface(Global.getFont(this, "black"));
        partidas_jogadas.setTypeface(Global.getFont(this, "black"));
        gols_marcados.setTypeface(Global.getFont(this, "black"));

        // With the "#,##" pattern a complete entry looks like 1,85, four characters, which is why
        // saveAction rejects any non-empty value shorter than four.
        MaskEditTextChangedListener maskHeight = new MaskEditTextChangedListener("#,##", heightEdit);
        heightEdit.addTextChangedListener(maskHeight);

        MaskEditTextChangedListener maskEnvergadura = new MaskEditTextChangedListener("#,##", envergaduraEdit);
        envergaduraEdit.addTextChangedListener(maskEnvergadura);

        MaskEditTextChangedListener maskSalto = new MaskEditTextChangedListener("#,##", saltoEdit);
        saltoEdit.addTextChangedListener(maskSalto);

        MaskEditTextChangedListener maskAtaque = new MaskEditTextChangedListener("#,##", ataqueEdit);
        ataqueEdit.addTextChangedListener(maskAtaque);

        MaskEditTextChangedListener maskBloqueio = new MaskEditTextChangedListener("#,##", bloqueioEdit);
        bloqueioEdit.addTextChangedListener(maskBloqueio);

        // Each sport branch only hides or shows views. Hidden fields still exist, so their text
        // still takes part in the change check and is still written into the new Profile.
        if(Global.thisUser.getSport().equals("Futebol")){
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta_futebol));
            // Football shows the separate shoe frame, hides the shared shoe field and the wingspan
            // and reach rows, and sends focus from weight to the football shoe field.
            frameShoesFut.setVisibility(View.VISIBLE); shoesEdit.setVisibility(View.GONE);
            envergaduraTitle.setVisibility(View.GONE); envergaduraEdit.setVisibility(View.GONE);
            envergaduraM.setVisibility(View.GONE); envergaduraValue.setVisibility(View.GONE);
            alcanceLayout.setVisibility(View.GONE);
            weightEdit.setNextFocusDownId(R.id.shoesFutEdit);

            comboCategoria.setVisibility(View.GONE); comboPeso.setVisibility(View.GONE);
            comboFaixa.setVisibility(View.GONE); comboKimono.setVisibility(View.GONE);
            categoriaTitle.setVisibility(View.GONE); pesoHeaderTitle.setVisibility(View.GONE);
            faixaTitle.setVisibility(View.GONE); kimonoTitle.setVisibility(View.GONE);
        }else if(Global.thisUser.getSport().equals("Voleibol")) {
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta_volei));
            frameShoesFut.setVisibility(View.GONE); jogaChutaTitle.setVisibility(View.GONE);
            partidasTitle.setVisibility(View.GONE); golsTitle.setVisibility(View.GONE);
            partidas_jogadas.setVisibility(View.GONE); gols_marcados.setVisibility(View.GONE);
            comboJogaChuta.setVisibility(View.GONE);
            weightEdit.setNextFocusDownId(R.id.shoesEdit);

            comboCategoria.setVisibility(View.GONE); comboPeso.setVisibility(View.GONE);
            comboFaixa.setVisibility(View.GONE); comboKimono.setVisibility(View.GONE);
            categoriaTitle.setVisibility(View.GONE); pesoHeaderTitle.setVisibility(View.GONE);
            faixaTitle.setVisibility(View.GONE); kimonoTitle.setVisibility(View.GONE);
        }else if(Global.thisUser.getSport().equals("Basquete")) {
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta_basquete));
            frameShoesFut.setVisibility(View.GONE); jogaChutaTitle.setVisibility(View.GONE);
            partidasTitle.setVisibility(View.GONE); golsTitle.setVisibility(View.GONE);
            partidas_jogadas.setVisibility(View.GONE); gols_marcados.setVisibility(View.GONE);
            comboJogaChuta.setVisibility(View.GONE);
            weightEdit.setNextFocusDownId(R.id.shoesEdit);
            saltoLinear.setVisibility(View.VISIBLE); ataqueLinear.setVisibility(View.GONE);
            bloqueioLinear.setVisibility(View.INVISIBLE); saltoEdit.setVisibility(View.VISIBLE);
            saltoTitle.setVisibility(View.VISIBLE); ataqueTitle.setVisibility(View.GONE);
            bloqueioTitle.setVisibility(View.GONE);

            comboCategoria.setVisibility(View.GONE); comboPeso.setVisibility(View.GONE);
            comboFaixa.setVisibility(View.GONE); comboKimono.setVisibility(View.GONE);
            categoriaTitle.setVisibility(View.GONE); pesoHeaderTitle.setVisibility(View.GONE);
            faixaTitle.setVisibility(View.GONE); kimonoTitle.setVisibility(View.GONE);
        }else if(Global.thisUser.getSport().equals("Jiu-jitsu")) {
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta_jiujitsu));
            frameShoesFut.setVisibility(View.GONE); shoesEdit.setVisibility(View.GONE);
            envergaduraTitle.setVisibility(View.GONE); envergaduraEdit.setVisibility(View.GONE);
            envergaduraM.setVisibility(View.GONE); envergaduraValue.setVisibility(View.GONE);
            tenisTitle.setVisibility(View.GONE); line1.setVisibility(View.GONE);
            pesoTitle.setVisibility(View.GONE); weightKg.setVisibility(View.GONE);
            weightEdit.setVisibility(View.GONE); shoesFutEdit.setVisibility(View.GONE);
            jogaChutaTitle.setVisibility(View.GONE); partidasTitle.setVisibility(View.GONE);
            golsTitle.setVisibility(View.GONE); partidas_jogadas.setVisibility(View.GONE);
            gols_marcados.setVisibility(View.GONE); comboJogaChuta.setVisibility(View.GONE);
            weightEdit.setNextFocusDownId(R.id.shoesEdit);
            saltoLinear.setVisibility(View.GONE); bloqueioLinear.setVisibility(View.INVISIBLE);
            saltoEdit.setVisibility(View.GONE); saltoTitle.setVisibility(View.GONE);
            bloqueioTitle.setVisibility(View.GONE); ataqueTitle.setText(getResources().getString(R.string.alcance));
        }else{
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta));
        }

        // Picker-backed values are checked only for null, while the typed fields below also
        // require a non-empty string, so an empty stored position still becomes positionPre "".
        if (Global.thisUser.getProfile().getPosition() != null) {
            positionPre = Global.thisUser.getProfile().getPosition();
            selectedPosition.setText(Global.thisUser.getProfile().getPosition());
        }else{
            positionPre = "";
        }

        if (Global.thisUser.getProfile().getHeight() != null && Global.thisUser.getProfile().getHeight().length() > 0) {
            heightEdit.setText(Global.thisUser.getProfile().getHeight());
            heightPre = Global.thisUser.getProfile().getHeight();
        }else{
            heightPre = "";
        }

        // Weight is skipped for Jiu-jitsu, so weightPre stays "" and matches the hidden, empty
        // weightEdit. The stored weight goes to the peso label further down instead.
        if (Global.thisUser.getProfile().getWeight() != null && Global.thisUser.getProfile().getWeight().length() > 0 && !Global.thisUser.getSport().equals("Jiu-jitsu")) {
            weightEdit.setText(Global.thisUser.getProfile().getWeight());
            weightPre = Global.thisUser.getProfile().getWeight();
        }else{
            weightPre = "";
        }

        // One stored tenis value fills both shoe fields and both snapshots, so whichever field is
        // hidden still compares equal and the visible one shows the value.
        if (Global.thisUser.getProfile().getTenis() != null && Global.thisUser.getProfile().getTenis().length() > 0) {
            shoesFutEdit.setText(Global.thisUser.getProfile().getTenis());
            shoesFutPre = Global.thisUser.getProfile().getTenis();
            shoesEdit.setText(Global.thisUser.getProfile().getTenis());
            shoesPre = Global.thisUser.getProfile().getTenis();
        }else{
            shoesFutPre = ""; shoesPre = "";
        }

        // selectLado is preset so that reopening and closing the picker without a tap writes back
        // the current value instead of null.
        if (Global.thisUser.getProfile().getLado_dominante() != null) {
            ladoPre = Global.thisUser.getProfile().getLado_dominante();
            selectLado = ladoPre;
            selectedLado.setText(Global.thisUser.getProfile().getLado_dominante());
        }else{
            ladoPre = "";
        }

        // selectChuta is preset the same way so that closing the picker without a tap keeps the
        // stored answer.
        if (Global.thisUser.getProfile().getChuta_dois_pes() != null) {
            chutaPre = Global.thisUser.getProfile().getChuta_dois_pes();
            selectChuta = chutaPre;
            selectedChuta.setText(Global.thisUser.getProfile().getChuta_dois_pes());
        }else{
            chutaPre = "";
        }

        if (Global.thisUser.getProfile().getEnvergadura() != null && Global.thisUser.getProfile().getEnvergadura().length() > 0) {
            envergaduraEdit.setText(Global.thisUser.getProfile().getEnvergadura());
            envergaduraPre = Global.thisUser.getProfile().getEnvergadura();
        }else{
            envergaduraPre = "";
        }

        if (Global.thisUser.getProfile().getAlcance_salto() != null && Global.thisUser.getProfile().getAlcance_salto().length() > 0) {
            saltoEdit.setText(Global.thisUser.getProfile().getAlcance_salto());
            saltoPre = Global.thisUser.getProfile().getAlcance_salto();
        }else{
            saltoPre = "";
        }

        if (Global.thisUser.getProfile().getAlcance_ataque() != null && Global.thisUser.getProfile().getAlcance_ataque().length() > 0) {
            ataqueEdit.setText(Global.thisUser.getProfile().getAlcance_ataque());
            ataquePre = Global.thisUser.getProfile().getAlcance_ataque();
        }else{
            ataquePre = "";
        }

        if (Global.thisUser.getProfile().getAlcance_bloqueio() != null && Global.thisUser.getProfile().getAlcance_bloqueio().length() > 0) {
            bloqueioEdit.setText(Global.thisUser.getProfile().getAlcance_bloqueio());
            bloqueioPre = Global.thisUser.getProfile().getAlcance_bloqueio();
        }else{
            bloqueioPre = "";
        }

        if (Global.thisUser.getProfile().getPartidas_jogadas() != null && Global.thisUser.getProfile().getPartidas_jogadas().length() > 0) {
            partidas_jogadas.setText(Global.thisUser.getProfile().getPartidas_jogadas());
            partidasPre = Global.thisUser.getProfile().getPartidas_jogadas();
        }else{
            partidasPre = "";
        }

        if (Global.thisUser.getProfile().getGols_marcados() != null && Global.thisUser.getProfile().getGols_marcados().length() > 0) {
            gols_marcados.setText(Global.thisUser.getProfile().getGols_marcados());
            golsPre = Global.thisUser.getProfile().getGols_marcados();
        }else{
            golsPre = "";
        }

        // Unlike Lado and Chuta, the pending selectCategoria is not set here. getData sets it only
        // when the stored value appears in the JSON list.
        if (Global.thisUser.getProfile().getCategoria() != null) {
            selectedCategoria.setText(Global.thisUser.getProfile().getCategoria());
            categoriaPre = Global.thisUser.getProfile().getCategoria();
        }else{
            categoriaPre = "";
        }

        // Only for Jiu-jitsu is the stored weight treated as a weight class and shown on the peso
        // label. For other sports pesoPre is "", matching the empty hidden label.
        if (Global.thisUser.getProfile().getWeight() != null && Global.thisUser.getProfile().getWeight().length() > 0 && Global.thisUser.getSport().equals("Jiu-jitsu")) {
            selectedPeso.setText(Global.thisUser.getProfile().getWeight());
            pesoPre = Global.thisUser.getProfile().getWeight();
        }else{
            pesoPre = "";
        }

        if (Global.thisUser.getProfile().getFaixa() != null) {
            selectedFaixa.setText(Global.thisUser.getProfile().getFaixa());
            faixaPre = Global.thisUser.getProfile().getFaixa();
        }else{
            faixaPre = "";
        }

        if (Global.thisUser.getProfile().getKimono() != null) {
            selectedKimono.setText(Global.thisUser.getProfile().getKimono());
            kimonoPre = Global.thisUser.getProfile().getKimono();
        }else{
            kimonoPre = "";
        }

        //List Call
        positionList = new ArrayList<>();
        // getData appends to positionList, so it must be created first. Jiu-jitsu gets no adapter
        // and a fixed label. Any sport outside these cases also leaves adapter null, and
        // selectPositionAction then does nothing.
        switch (Global.thisUser.getSport()){
            case "Futebol":
                adapter = new RecyclerStringListViewAdapter(this, this, getData("futebol.json")); break;
            case "Voleibol":
                adapter = new RecyclerStringListViewAdapter(this, this, getData("volei.json")); break;
            case "Basquete":
                adapter = new RecyclerStringListViewAdapter(this, this, getData("basquete.json")); break;
            case "Jiu-jitsu":
                adapter = null;
                selectedPosition.setText(getResources().getString(R.string.jiujiteiro)); break;
        }
        // list gets a null adapter for Jiu-jitsu and unknown sports. RecyclerView accepts that and
        // simply shows no rows.
        mLayoutManager = new LinearLayoutManager(this);
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(mLayoutManager);
        // Adds 20 units of vertical spacing between rows, as all seven lists do.
        list.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        list.setAdapter(adapter);

        //Lado List Call
        ladoList = new ArrayList<>();
        // Lado and Chuta entries come from string resources, so the saved text is the localized
        // label shown to the user.
        adapterL = new RecyclerStringListViewAdapter(this, this, getData("Lado"));
        mLayoutManagerL = new LinearLayoutManager(this);
        listL = (RecyclerView) findViewById(R.id.listL);
        listL.setLayoutManager(mLayoutManagerL);
        listL.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listL.setAdapter(adapterL);

        //Chuta List Call
        chutaList = new ArrayList<>();
        adapterC = new RecyclerStringListViewAdapter(this, this, getData("Chuta"));
        mLayoutManagerC = new LinearLayoutManager(this);
        listC = (RecyclerView) findViewById(R.id.listC);
        listC.setLayoutManager(mLayoutManagerC);
        listC.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listC.setAdapter(adapterC);

        //Categoria List Call
        categoriaList = new ArrayList<>();
        // The four Jiu-jitsu pickers are built whatever the sport, so their select methods never
        // meet a null adapter even when their combos are hidden.
        adapterCat = new RecyclerStringListViewAdapter(this, this, getData("jiujitsu_categoria.json"));
        mLayoutManagerCat = new LinearLayoutManager(this);
        listCat = (RecyclerView) findViewById(R.id.listCat);
        listCat.setLayoutManager(mLayoutManagerCat);
        listCat.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listCat.setAdapter(adapterCat);

        //Peso List Call
        pesoList = new ArrayList<>();
        adapterP = new RecyclerStringListViewAdapter(this, this, getData("jiujitsu_peso.json"));
        mLayoutManagerP = new LinearLayoutManager(this);
        listP = (RecyclerView) findViewById(R.id.listP);
        listP.setLayoutManager(mLayoutManagerP);
        listP.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listP.setAdapter(adapterP);

        //Faixa List Call
        faixaList = new ArrayList<>();
        adapterF = new RecyclerStringListViewAdapter(this, this, getData("jiujitsu_faixa.json"));
        mLayoutManagerF = new LinearLayoutManager(this);
        listF = (RecyclerView) findViewById(R.id.listF);
        listF.setLayoutManager(mLayoutManagerF);
        listF.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listF.setAdapter(adapterF);

        //Kimono List Call
        kimonoList = new ArrayList<>();
        adapterK = new RecyclerStringListViewAdapter(this, this, getData("jiujitsu_kimono.json"));
        mLayoutManagerK = new LinearLayoutManager(this);
        listK = (RecyclerView) findViewById(R.id.listK);
        listK.setLayoutManager(mLayoutManagerK);
        listK.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        listK.setAdapter(adapterK);

        // Hides the loading overlay only after every list is in place, so the pickers cannot be
        // opened half-built.
        loading.setVisibility(View.GONE);
        
    } //End on Create

    /**
     * Opens the position picker with the previous choice highlighted and every other list hidden.
     * For Jiu-jitsu, or a sport without a position list, it does nothing, since there is no
     * adapter.
     */
    public void selectPositionAction(View view){
        if(adapter != null) {
            typeSelect = 0;
            adapter.resetSelected(positionPos);
            list.setVisibility(View.VISIBLE);
            listCat.setVisibility(View.GONE); listP.setVisibility(View.GONE);
            listF.setVisibility(View.GONE); listK.setVisibility(View.GONE);
            listL.setVisibility(View.GONE);listC.setVisibility(View.GONE);
            frameSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the Lado picker, highlights ladoPos and hides the other six lists. Every select method
     * follows this pattern so that only one list is visible inside the shared overlay, and the
     * typeSelect it sets routes later taps to the right fields.
     */
    public void selectLadoAction(View view){
        typeSelect = 1;
        adapterL.resetSelected(ladoPos);
        listL.setVisibility(View.VISIBLE);
        listCat.setVisibility(View.GONE); listP.setVisibility(View.GONE);
        listF.setVisibility(View.GONE); listK.setVisibility(View.GONE);
        list.setVisibility(View.GONE);listC.setVisibility(View.GONE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the Yes/No picker as typeSelect 2, highlighting chutaPos.
     */
    public void selectJogaChutaAction(View view){
        typeSelect = 2;
        adapterC.resetSelected(chutaPos);
        listC.setVisibility(View.VISIBLE);
        listCat.setVisibility(View.GONE); listP.setVisibility(View.GONE);
        listF.setVisibility(View.GONE); listK.setVisibility(View.GONE);
        listL.setVisibility(View.GONE); list.setVisibility(View.GONE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the Jiu-jitsu category picker as typeSelect 3, highlighting categoriaPos, which
     * getData set from the stored category or left at 0.
     */
    public void selectCategoriaAction(View view){
        typeSelect = 3;
        adapterCat.resetSelected(categoriaPos);
        listCat.setVisibility(View.VISIBLE);
        listP.setVisibility(View.GONE); listF.setVisibility(View.GONE);
        listK.setVisibility(View.GONE); listC.setVisibility(View.GONE);
        listL.setVisibility(View.GONE); list.setVisibility(View.GONE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the weight-class picker as typeSelect 4, highlighting pesoPos.
     */
    public void selectPesoAction(View view){
        typeSelect = 4;
        adapterP.resetSelected(pesoPos);
        listP.setVisibility(View.VISIBLE);
        listF.setVisibility(View.GONE); listK.setVisibility(View.GONE);
        listCat.setVisibility(View.GONE); listC.setVisibility(View.GONE);
        listL.setVisibility(View.GONE); list.setVisibility(View.GONE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the belt picker as typeSelect 5, highlighting faixaPos.
     */
    public void selectFaixaAction(View view){
        typeSelect = 5;
        adapterF.resetSelected(faixaPos);
        listF.setVisibility(View.VISIBLE);
        listK.setVisibility(View.GONE); listP.setVisibility(View.GONE);
        listCat.setVisibility(View.GONE); listC.setVisibility(View.GONE);
        listL.setVisibility(View.GONE); list.setVisibility(View.GONE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the kimono picker as typeSelect 6, highlighting kimonoPos.
     */
    public void selectKimonoAction(View view){
        typeSelect = 6;
        adapterK.resetSelected(kimonoPos);
        listK.setVisibility(View.VISIBLE);
        listF.setVisibility(View.GONE); listP.setVisibility(View.GONE);
        listCat.setVisibility(View.GONE); listC.setVisibility(View.GONE);
        listL.setVisibility(View.GONE); list.setVisibility(View.GONE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Records a tap without touching any label; the label changes only in closeSelect. For
     * example, with the belt picker open (typeSelect 5), tapping the third row sets selectFaixa to
     * its text and faixaPos to 2. Any typeSelect outside 0 to 6 is ignored.
     */
    @Override
    public void selectedItemStringRecyclerView(String value, int position) {
        switch (typeSelect){
            case 0: selectPosition = value; positionPos = position; break;
            case 1: selectLado = value; ladoPos = position; break;
            case 2: selectChuta = value; chutaPos = position; break;
            case 3: selectCategoria = value; categoriaPos = position; break;
            case 4: selectPeso = value; pesoPos = position; break;
            case 5: selectFaixa = value; faixaPos = position; break;
            case 6: selectKimono = value; kimonoPos = position; break;
        }
    }

    /**
     * Commits the pending value of the open picker to its label and scrolls that list back to the
     * top for the next opening. Tapping several rows before closing keeps only the last one.
     */
    public void closeSelect(View view){
        switch (typeSelect){
            case 0: selectedPosition.setText(selectPosition); mLayoutManager.scrollToPositionWithOffset(0,0); break;
            case 1: selectedLado.setText(selectLado); mLayoutManagerL.scrollToPositionWithOffset(0,0); break;
            case 2: selectedChuta.setText(selectChuta); mLayoutManagerC.scrollToPositionWithOffset(0,0); break;
            case 3: selectedCategoria.setText(selectCategoria); mLayoutManagerCat.scrollToPositionWithOffset(0,0); break;
            case 4: selectedPeso.setText(selectPeso); mLayoutManagerP.scrollToPositionWithOffset(0,0); break;
            case 5: selectedFaixa.setText(selectFaixa); mLayoutManagerF.scrollToPositionWithOffset(0,0); break;
            case 6: selectedKimono.setText(selectKimono); mLayoutManagerK.scrollToPositionWithOffset(0,0); break;
        }

        frameSelect.setVisibility(View.GONE);
    }

    /**
     * Fills the list field that belongs to listName and returns that same list for the adapter.
     * For JSON-backed lists it also finds the entry equal to the stored profile value and records
     * its text and index, so the picker opens with it highlighted. For example, a stored position
     * equal to the third JSON entry gives positionPos 2. An unrecognized name returns null.
     */
    public ArrayList<StringList> getData(String listName) {
        ArrayList<String> itemsData;

        // All three sport files go into positionList, and onCreate calls getData with only one of
        // them, so the list holds a single sport's positions.
        if(listName.equals("futebol.json") || listName.equals("volei.json") || listName.equals("basquete.json")){
            itemsData = loadListJSON(listName);
            for(int i = 0; i < itemsData.size(); i++){
                StringList toAdd = new StringList(itemsData.get(i));
                positionList.add(toAdd);
                // The comparison is exact string equality, so a stored position with different
                // spelling or case matches nothing and positionPos stays 0.
                if(Global.thisUser.getProfile().getPosition()!= null && Global.thisUser.getProfile().getPosition().equals(itemsData.get(i))) {
                    selectPosition = itemsData.get(i);
                    positionPos = i;
                }
            }
            return positionList;
        }else if(listName.equals("Lado")){
            ladoList.add(new StringList(getResources().getString(R.string.destro)));
            ladoList.add(new StringList(getResources().getString(R.string.canhoto)));
            return ladoList;
        }else if(listName.equals("Chuta")){
            chutaList.add(new StringList(getResources().getString(R.string.yes)));
            chutaList.add(new StringList(getResources().getString(R.string.no)));
            return chutaList;
        }else if(listName.equals("jiujitsu_categoria.json")){
            itemsData = loadListJSON(listName);
            for(int i = 0; i < itemsData.size(); i++){
                StringList toAdd = new StringList(itemsData.get(i));
                categoriaList.add(toAdd);
                if(Global.thisUser.getProfile().getCategoria()!= null && Global.thisUser.getProfile().getCategoria().equals(itemsData.get(i))) {
                    selectCategoria = itemsData.get(i);
                    categoriaPos = i;
                }
            }
            return categoriaList;
        }else if(listName.equals("jiujitsu_peso.json")){
            itemsData = loadListJSON(listName);
            for(int i = 0; i < itemsData.size(); i++){
                StringList toAdd = new StringList(itemsData.get(i));
                pesoList.add(toAdd);
                if(Global.thisUser.getProfile().getWeight()!= null && Global.thisUser.getProfile().getWeight().equals(itemsData.get(i))) {
                    selectPeso = itemsData.get(i);
                    pesoPos = i;
                }
            }
            return pesoList;
        }else if(listName.equals("jiujitsu_faixa.json")){
            itemsData = loadListJSON(listName);
            for(int i = 0; i < itemsData.size(); i++){
                StringList toAdd = new StringList(itemsData.get(i));
                faixaList.add(toAdd);
                if(Global.thisUser.getProfile().getFaixa()!= null && Global.thisUser.getProfile().getFaixa().equals(itemsData.get(i))) {
                    selectFaixa = itemsData.get(i);
                    faixaPos = i;
                }
            }
            return faixaList;
        }else if(listName.equals("jiujitsu_kimono.json")){
            itemsData = loadListJSON(listName);
            for(int i = 0; i < itemsData.size(); i++){
                StringList toAdd = new StringList(itemsData.get(i));
                kimonoList.add(toAdd);
                if(Global.thisUser.getProfile().getKimono()!= null && Global.thisUser.getProfile().getKimono().equals(itemsData.get(i))) {
                    selectKimono = itemsData.get(i);
                    kimonoPos = i;
                }
            }
            return kimonoList;
        }

        // Reached only for names that no branch above handles.
        return null;
    }

    /**
     * Reads an asset file expected to hold a JSON array of objects, each with a "posicao" string.
     * The same key is read for the position files and for the Jiu-jitsu category, weight, belt and
     * kimono files. Returns the strings in file order, or null when parsing fails.
     */
    private ArrayList<String> loadListJSON(String file){
        String json = Global.loadJSONFromAsset(this, file);

        try {
            JSONArray obj = new JSONArray(json);
            ArrayList<String> listdata = new ArrayList<String>();

            for(int i = 0; i < obj.length(); i++) {
                // getJSONObject and getString throw JSONException for an element that is not an
                // object or lacks the key, so one bad entry makes the whole method return null
                // rather than a partial list.
                listdata.add(obj.getJSONObject(i).getString("posicao"));
            }

            return listdata;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Either moves on to step three untouched or validates, saves and then moves on. Validation
     * stops at the first failing field, shows a toast and focuses that field, so nothing is
     * written until every check passes.
     */
    public void saveAction(View view) {
        // All seventeen values are compared, including hidden ones, which stay equal to their ""
        // or stored snapshots. When every one matches, no write happens and the global user is
        // left as it is.
        if(positionPre.equals(selectedPosition.getText().toString()) && heightPre.equals(heightEdit.getText().toString()) &&
           weightPre.equals(weightEdit.getText().toString()) && shoesPre.equals(shoesEdit.getText().toString()) &&
           shoesFutPre.equals(shoesFutEdit.getText().toString()) && envergaduraPre.equals(envergaduraEdit.getText().toString()) &&
           saltoPre.equals(saltoEdit.getText().toString()) && ataquePre.equals(ataqueEdit.getText().toString()) &&
           bloqueioPre.equals(bloqueioEdit.getText().toString()) && partidasPre.equals(partidas_jogadas.getText().toString()) &&
           golsPre.equals(gols_marcados.getText().toString()) && ladoPre.equals(selectedLado.getText().toString()) && chutaPre.equals(selectedChuta.getText().toString())
                && categoriaPre.equals(selectedCategoria.getText().toString()) && pesoPre.equals(selectedPeso.getText().toString()) &&
                faixaPre.equals(selectedFaixa.getText().toString()) && kimonoPre.equals(selectedKimono.getText().toString())) {
            // The new screen is started before finishing this one, then the left-slide transition
            // is applied.
            startActivity(new Intent(CompleteProfileAtletaStep2.this, CompleteProfileAtletaStep3.class));
            CompleteProfileAtletaStep2.this.finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {

            // Empty height is allowed; a partial masked entry is not. For example, "1,8" (three
            // characters) is rejected and "1,85" passes.
            if(heightEdit.getText().length() > 0 && heightEdit.getText().toString().length() < 4){

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.measure_height_error).toString(), "top");
                heightEdit.requestFocus();
                return;

            }

            // Weight has no mask and only needs two characters. For example, "7" is rejected,
            // while "75" and an empty field pass.
            if(weightEdit.getText().length() > 0 && weightEdit.getText().length() < 2){

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.measure_weight_error).toString(), "top");
                weightEdit.requestFocus();
                return;

            }

            // Wingspan follows the same four-character rule as height because it uses the same
            // mask.
            if(envergaduraEdit.getText().length() > 0 && envergaduraEdit.getText().toString().length() < 4){

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.envergadura_error).toString(), "top");
                envergaduraEdit.requestFocus();
                return;

            }

            // Jump reach uses the same four-character rule as the other masked fields.
            if(saltoEdit.getText().length() > 0 && saltoEdit.getText().toString().length() < 4){

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.salto_error).toString(), "top");
                saltoEdit.requestFocus();
                return;

            }

            // Attack reach uses the same rule; for Jiu-jitsu this is the field relabelled as
            // reach.
            if(ataqueEdit.getText().length() > 0 && ataqueEdit.getText().toString().length() < 4){

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.ataque_error).toString(), "top");
                ataqueEdit.requestFocus();
                return;

            }

            // Block reach uses the same rule. It is checked even when the row is hidden, where it
            // is normally empty and passes.
            if(bloqueioEdit.getText().length() > 0 && bloqueioEdit.getText().toString().length() < 4){

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.bloqueio_error).toString(), "top");
                bloqueioEdit.requestFocus();
                return;

            }

            // Stays visible until one of the listeners hides it or the screen finishes.
            loading.setVisibility(View.VISIBLE);

            // Both setters below are given this map, and the whole map is then sent in a single
            // updateChildren call.
            final HashMap<String, Object> childUpdates = new HashMap<>();
            // saveUser is a copy of Global.thisUser, so the setters below leave the global user as
            // it is until the write is confirmed.
            Parcel parcel = Parcel.obtain();
            parcel.writeSerializable(Global.thisUser);
            parcel.setDataPosition(0);
            saveUser = (User) parcel.readSerializable();
            parcel.recycle();
            // The update time is stored negated, so a later save yields a smaller number: 1000 ms
            // becomes -1000.
            Long timeNow = System.currentTimeMillis();
            saveUser.setLast_update(timeNow*-1, childUpdates);
            // The new Profile takes this screen's fields from the controls and copies every other
            // field from the global profile. Weight comes from the peso label for Jiu-jitsu and
            // from weightEdit otherwise; shoes come from the football field for Futebol and from
            // the shared field otherwise. The last argument is passed as null.
            saveUser.setProfile(new Profile(
                    selectedPosition.getText().toString(),
                    Global.thisUser.getProfile().getBirth(),
                    Global.thisUser.getProfile().getCountry(),
                    Global.thisUser.getProfile().getCountry_initials(),
                    Global.thisUser.getProfile().getState(),
                    Global.thisUser.getProfile().getState_initials(),
                    Global.thisUser.getProfile().getCity(),
                    heightEdit.getText().toString(),
                    Global.thisUser.getSport().equals("Jiu-jitsu") ? selectedPeso.getText().toString() : weightEdit.getText().toString(),
                    Global.thisUser.getProfile().getTel_country(),
                    Global.thisUser.getProfile().getTel_ddd(),
                    Global.thisUser.getProfile().getTel(),
                    Global.thisUser.getProfile().getKnow_app(),
                    Global.thisUser.getSport().equals("Futebol") ? shoesFutEdit.getText().toString() : shoesEdit.getText().toString(),
                    envergaduraEdit.getText().toString(),
                    ataqueEdit.getText().toString(),
                    bloqueioEdit.getText().toString(),
                    selectedLado.getText().toString(),
                    selectedChuta.getText().toString(),
                    partidas_jogadas.getText().toString(),
                    gols_marcados.getText().toString(),
                    Global.thisUser.getProfile().getTempo_medio(),
                    Global.thisUser.getProfile().getDistancia_media(),
                    saltoEdit.getText().toString(),
                    Global.thisUser.getProfile().getVelocidade_media(),
                    Global.thisUser.getProfile().getDetalhe_lesao(),
                    Global.thisUser.getProfile().getDetalhe_habilidades(),
                    Global.thisUser.getProfile().getLesao(),
                    Global.thisUser.getProfile().getLuta_por(),
                    Global.thisUser.getProfile().getAcademia(),
                    selectedCategoria.getText().toString(),
                    selectedFaixa.getText().toString(),
                    selectedKimono.getText().toString(),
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
                    Global.thisUser.getProfile().getResp_name(),
                    Global.thisUser.getProfile().getResp_cpf(),
                    Global.thisUser.getProfile().getResp_email(),
                    Global.thisUser.getProfile().getAtletaCufa(),
                    null), childUpdates);

            // Writes under users/<uid> of the current user. The screen stays open with the loading
            // overlay until one of the two listeners runs.
            mDatabase.child("users").child(Global.thisUser.getUid()).updateChildren(childUpdates)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // The copy becomes the global user once the save is confirmed.
                            Global.thisUser = saveUser;
                            // Moves to step three only after the write is confirmed, hiding the
                            // overlay and finishing this screen.
                            Intent it = new Intent(CompleteProfileAtletaStep2.this, CompleteProfileAtletaStep3.class);
                            startActivity(it);
                            loading.setVisibility(View.GONE);
                            CompleteProfileAtletaStep2.this.finish();
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // On failure the global user keeps its old data because only the copy
                            // was changed, the overlay is hidden, and the user stays on this
                            // screen and can press save again.
                            e.printStackTrace();
                            loading.setVisibility(View.GONE);
                            Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                        }
                    });
        }
    }

    /**
     * Goes back to step one at once when nothing changed; otherwise it asks before dropping the
     * edits. It checks the same seventeen values as saveAction, only in a different order.
     */
    public void backAction(View view) {
        if(positionPre.equals(selectedPosition.getText().toString()) && heightPre.equals(heightEdit.getText().toString()) &&
           weightPre.equals(weightEdit.getText().toString()) && shoesPre.equals(shoesEdit.getText().toString()) &&
           shoesFutPre.equals(shoesFutEdit.getText().toString()) && envergaduraPre.equals(envergaduraEdit.getText().toString()) &&
           saltoPre.equals(saltoEdit.getText().toString()) && ataquePre.equals(ataqueEdit.getText().toString()) &&
           bloqueioPre.equals(bloqueioEdit.getText().toString()) && partidasPre.equals(partidas_jogadas.getText().toString()) &&
           golsPre.equals(gols_marcados.getText().toString()) && ladoPre.equals(selectedLado.getText().toString()) &&
                categoriaPre.equals(selectedCategoria.getText().toString()) && pesoPre.equals(selectedPeso.getText().toString()) &&
                faixaPre.equals(selectedFaixa.getText().toString()) && kimonoPre.equals(selectedKimono.getText().toString()) &&
                chutaPre.equals(selectedChuta.getText().toString())) {
            startActivity(new Intent(CompleteProfileAtletaStep2.this, CompleteProfileAtletaStep1.class));
            CompleteProfileAtletaStep2.this.finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } else {

            try {
                // A "no" answer only closes the dialog and keeps the edits; a "yes" answer leaves
                // for step one without saving.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                // The localized message is wrapped in an HTML font tag and parsed with
                // Html.fromHtml so it shows in white.
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.edit_close_alert) + "</font>"));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(CompleteProfileAtletaStep2.this, CompleteProfileAtletaStep1.class);
                        startActivity(it);
                        CompleteProfileAtletaStep2.this.finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
                // The buttons are recoloured after show(), since AlertDialog creates its buttons
                // only when it is shown.
                alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same change check and confirmation as backAction, but it ends the flow instead of going to
     * step one: it returns RESULT_OK to the caller and slides the screen down.
     */
    public void closeAction(View view){
        if(positionPre.equals(selectedPosition.getText().toString()) && heightPre.equals(heightEdit.getText().toString()) &&
           weightPre.equals(weightEdit.getText().toString()) && shoesPre.equals(shoesEdit.getText().toString()) &&
           shoesFutPre.equals(shoesFutEdit.getText().toString()) && envergaduraPre.equals(envergaduraEdit.getText().toString()) &&
           saltoPre.equals(saltoEdit.getText().toString()) && ataquePre.equals(ataqueEdit.getText().toString()) &&
           bloqueioPre.equals(bloqueioEdit.getText().toString()) && partidasPre.equals(partidas_jogadas.getText().toString()) &&
           golsPre.equals(gols_marcados.getText().toString()) && ladoPre.equals(selectedLado.getText().toString()) &&
                categoriaPre.equals(selectedCategoria.getText().toString()) && pesoPre.equals(selectedPeso.getText().toString()) &&
                faixaPre.equals(selectedFaixa.getText().toString()) && kimonoPre.equals(selectedKimono.getText().toString()) &&
                chutaPre.equals(selectedChuta.getText().toString())) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        } else {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.edit_close_alert) + "</font>"));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is still RESULT_OK when the user agrees to discard, so the
                        // caller cannot tell from the result whether edits were dropped.
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
                alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the system back button through backAction, so unsaved edits get the same confirmation.
     * The null view is never read.
     */
    @Override
    public void onBackPressed() {
        backAction(null);
    }

}
