/*
 * A screen in the club profile flow that asks where the user heard of the app and takes an extra
 * note. The answer comes from a list read from the social.json asset or from a free-text field.
 * onCreate fills the answer label and note from Global.thisUser and keeps those values as
 * socialPre and obs_textPre. The conclude, back and close actions compare the current fields with
 * these values, and with any typed free text, to decide whether to save or to ask before
 * discarding. Saving sends one update to users/<uid>, reads that node back once, then replaces
 * Global.thisUser and closes.
 */
package br.com.taltetia.screens.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Clube;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.profile.support.RecyclerStringListViewAdapter;
import br.com.taltetia.screens.profile.support.StringList;
import br.com.taltetia.utils.CustomTypefaceSpan;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the adapter callback so that row taps in the list come back to
 * selectedItemStringRecyclerView.
 */
public class CompleteProfileClubeStep3 extends MainActivity implements RecyclerStringListViewAdapter.AdapterCallback {

    private static final String TAG = "ClubeStep3";
    private TextView selectedSocial;
    private RecyclerView list;
    private RecyclerStringListViewAdapter adapter;
    private ArrayList<StringList> socialList;
    private FrameLayout frameSelect;
    private LinearLayoutManager mLayoutManager;
    private EditText outroEdit;
    /**
     * socialPre is the answer loaded at start, or an empty string when there was none, and is the
     * baseline for change checks. selectSocial is the latest list pick, which reaches the label
     * only when closeSelect runs.
     */
    private String socialPre, selectSocial;
    /**
     * Index of the current pick in socialList. It stays 0 when no stored answer matches a list
     * entry, and selectKonwAction hands it to adapter.resetSelected.
     */
    private int selectSocialPosition;
    private DatabaseReference mDatabase;
    /**
     * Held in a field because the copy is built in concluirAction but installed later, inside the
     * asynchronous read callback.
     */
    private User saveUser;
    private FrameLayout loading;
    private EditText obs_text;
    /**
     * The note loaded at start, or an empty string, used as the baseline for the note field in the
     * change checks.
     */
    private String obs_textPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_clube3);
        setupUI(findViewById(R.id.parent));
        mDatabase = Global.getDatabase().getReference();
        //declaro campos
        loading = findViewById(R.id.frameLoading);
        TextView text_know = findViewById(R.id.text_know);
        selectedSocial = findViewById(R.id.selectedKnow);
        outroEdit = findViewById(R.id.outroEdit);
        obs_text = findViewById(R.id.obs_text);
        frameSelect = findViewById(R.id.frameSelect);
        outroEdit.setTypeface(Global.getFont(this, "black"));
        obs_text.setTypeface(Global.getFont(this, "medium"));

        //seleciono logo conforme esporte (tema)
        if (Global.thisUser.getSport().equals("Jiu-jitsu")) {
            ImageView logo_img = findViewById(R.id.logo_img);
            logo_img.setImageResource(R.drawable.academia);
        }
        //seleciono onde conheceu o app
        if(Global.thisUser.getProfile().getKnow_app() != null && Global.thisUser.getProfile().getKnow_app().length()>0){
            selectedSocial.setText(Global.thisUser.getProfile().getKnow_app());
            socialPre = Global.thisUser.getProfile().getKnow_app();
        }
        else{
            socialPre = "";
        }
        if(Global.thisUser.getClube().getObs() != null && Global.thisUser.getClube().getObs().length()>0){
            obs_text.setText(Global.thisUser.getClube().getObs());
            obs_textPre = Global.thisUser.getClube().getObs();
        }
        else{
            obs_textPre = "";
        }


        //Ajusta cor da palavra destacada
        setCustomTextKnow(text_know);
        //Espero campo outro
        outroEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Typing in the free-text field clears the list answer, so only one of the two can
            // hold text. The focus check matters: selectKonwAction clears this field's focus, so
            // when closeSelect empties it with setText(""), the answer just placed in the label is
            // not wiped.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(getCurrentFocus() == outroEdit) {
                    selectedSocial.setText("");
                }
            }
        });

        //lista social.json sem sugestão de valor
        socialList = new ArrayList<>();

        // getData also sets selectSocial and selectSocialPosition to the stored answer when it
        // matches an entry, before the adapter is built.
        adapter = new RecyclerStringListViewAdapter(this, this, getData("social.json"));

        mLayoutManager = new LinearLayoutManager(this);
        list = findViewById(R.id.list);
        list.setLayoutManager(mLayoutManager);
        list.addItemDecoration(new Global.VerticalSpaceItemDecoration(20));
        list.setAdapter(adapter);


        // Hidden once setup ends; concluirAction shows it again while a save is in flight.
        loading.setVisibility(View.GONE);

    }

    /**
     * Builds part1 + " " + part2 + part3 and sets all three parts in the black typeface. The
     * middle span also gets the accent colour and includes the inserted space. Example: if part1
     * has 10 characters and app_name has 7, the coloured span covers indices 10 to 17 (the space
     * at 10, the name at 11–17), and part3 starts at 18.
     */
    private void setCustomTextKnow(TextView text_know){
        String part1 = getResources().getString(R.string.text_know_1);
        String part2 = getResources().getString(R.string.app_name);
        String part3 = getResources().getString(R.string.text_know_2);
        String completeString = part1+" "+part2+part3;
        SpannableStringBuilder builder = new SpannableStringBuilder(completeString);
        builder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this, "black")), 0, part1.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this, "black")), part1.length(), part1.length() + part2.length() + 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), part1.length(), part1.length() + part2.length() + 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this, "black")), part1.length() + part2.length() + 1, part1.length() + part2.length() + part3.length() + 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_know.setText(builder);
    }

    /**
     * Opens the selection overlay. Focus is cleared first so that later programmatic changes to
     * the free-text field are not treated as typing by the watcher.
     */
    public void selectKonwAction(View view) {
        outroEdit.clearFocus();
        adapter.resetSelected(selectSocialPosition);
        list.setVisibility(View.VISIBLE);
        frameSelect.setVisibility(View.VISIBLE);
    }

    /**
     * Only records the tap. The label does not change until closeSelect, so the user can tap
     * several rows and only the last one counts.
     */
    @Override
    public void selectedItemStringRecyclerView(String strItem, int position) {

        selectSocial = strItem;
        selectSocialPosition = position;

    }

    /**
     * Shows the last pick and empties the free text, keeping the two answers exclusive. It then
     * hides the overlay and scrolls the list back to the top, ready for the next opening.
     */
    public void closeSelect(View view) {
        selectedSocial.setText(selectSocial);
        outroEdit.setText("");
        frameSelect.setVisibility(View.GONE);
        mLayoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Appends every asset entry to socialList and returns that list. The entry equal to the stored
     * answer becomes the selection; with duplicate entries the last match wins. Example: entries
     * [A, B, C] with stored answer B give selectSocial = B and selectSocialPosition = 1.
     */
    public ArrayList<StringList> getData(String _file) {
        ArrayList<String> thisData = loadListJSON(_file);

        for (int i = 0; i < thisData.size(); i++) {
            socialList.add(new StringList(thisData.get(i)));
            if(Global.thisUser.getProfile().getKnow_app() != null && Global.thisUser.getProfile().getKnow_app().equals(thisData.get(i))){
                selectSocial = thisData.get(i);
                selectSocialPosition = i;
            }
        }

        return socialList;
    }

    /**
     * Expects a JSON array of objects and collects each object's "posicao" string in array order.
     * Malformed JSON is printed and yields null.
     */
    private ArrayList<String> loadListJSON(String _file) {

        String json = Global.loadJSONFromAsset(this, _file);
        try {
            JSONArray arr = new JSONArray(json);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getJSONObject(i).getString("posicao"));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void concluirAction(View view) {
        // Leaves without writing when neither the chosen answer nor the note differs from the
        // values loaded in onCreate. The free-text field is never prefilled, so any text in it is
        // a change.
        if(!socialPre.equals(selectedSocial.getText().toString()) || !obs_textPre.equals(obs_text.getText().toString()) || outroEdit.length() > 0){
            loading.setVisibility(View.VISIBLE);
            String know = "";
            // The label wins when it is not empty; otherwise the free text is used. If both are
            // blank, an empty string is saved.
            if(selectedSocial.getText().length() >0){ know = selectedSocial.getText().toString(); } else { know = outroEdit.getText().toString(); }

            // The setters below add path/value entries here, and updateChildren writes them all in
            // one atomic update.
            final HashMap<String,Object> childUpdates = new HashMap<>();

            // saveUser is a copy of Global.thisUser, so its setters leave the global user as it
            // is until the write succeeds.
            Parcel parcel = Parcel.obtain();
            parcel.writeSerializable(Global.thisUser);
            // Rewinds to the start so that the read returns the object just written; recycle then
            // returns the parcel to the pool.
            parcel.setDataPosition(0);
            saveUser = (User) parcel.readSerializable();
            parcel.recycle();
            // Stores the current time negated, so a later save gives a smaller value. For example,
            // 5000 ms becomes -5000.
            saveUser.setLast_update(System.currentTimeMillis() * -1, childUpdates);

            // Rebuilds the profile from the global user's values, with the answer chosen above as
            // the only new value; the last argument is passed as null.
            saveUser.setProfile(new Profile(Global.thisUser.getProfile().getPosition(), Global.thisUser.getProfile().getBirth(), Global.thisUser.getProfile().getCountry(), Global.thisUser.getProfile().getCountry_initials(), Global.thisUser.getProfile().getState(), Global.thisUser.getProfile().getState_initials(), Global.thisUser.getProfile().getCity(), Global.thisUser.getProfile().getHeight(), Global.thisUser.getProfile().getWeight(), Global.thisUser.getProfile().getTel_country(), Global.thisUser.getProfile().getTel_ddd(), Global.thisUser.getProfile().getTel(), know, Global.thisUser.getProfile().getTenis(), Global.thisUser.getProfile().getEnvergadura(), Global.thisUser.getProfile().getAlcance_ataque(), Global.thisUser.getProfile().getAlcance_bloqueio(), Global.thisUser.getProfile().getLado_dominante(), Global.thisUser.getProfile().getChuta_dois_pes(), Global.thisUser.getProfile().getPartidas_jogadas(), Global.thisUser.getProfile().getGols_marcados(), Global.thisUser.getProfile().getTempo_medio(), Global.thisUser.getProfile().getDistancia_media(), Global.thisUser.getProfile().getAlcance_salto(), Global.thisUser.getProfile().getVelocidade_media(), Global.thisUser.getProfile().getDetalhe_lesao(), Global.thisUser.getProfile().getDetalhe_habilidades(), Global.thisUser.getProfile().getLesao(), Global.thisUser.getProfile().getLuta_por(), Global.thisUser.getProfile().getAcademia(), Global.thisUser.getProfile().getCategoria(), Global.thisUser.getProfile().getFaixa(), Global.thisUser.getProfile().getKimono(), Global.thisUser.getProfile().getTotal_lutas(), Global.thisUser.getProfile().getVitorias(), Global.thisUser.getProfile().getV_nocaute(), Global.thisUser.getProfile().getV_finalizacao(), Global.thisUser.getProfile().getV_decisao(), Global.thisUser.getProfile().getDerrotas(), Global.thisUser.getProfile().getD_nocaute(), Global.thisUser.getProfile().getD_finalizacao(), Global.thisUser.getProfile().getD_decisao(), Global.thisUser.getProfile().getD_resultado(), Global.thisUser.getProfile().getDesqualificacao(), Global.thisUser.getProfile().getVideo(), Global.thisUser.getProfile().getVideo_thumb(), Global.thisUser.getProfile().getFacebook(), Global.thisUser.getProfile().getInstagram(), Global.thisUser.getProfile().getTwitter(), Global.thisUser.getProfile().getResp_name(), Global.thisUser.getProfile().getResp_cpf(), Global.thisUser.getProfile().getResp_email(), Global.thisUser.getProfile().getAtletaCufa(), null), childUpdates);
            
            // Rebuilds the club data in the same way, with the note field's text as the only new
            // value and null as the last argument.
            saveUser.setClube(new Clube(Global.thisUser.getClube().getCnpj(), Global.thisUser.getClube().getCep(), Global.thisUser.getClube().getAddress(), Global.thisUser.getClube().getNeighborhood(), Global.thisUser.getClube().getAddress_number(), Global.thisUser.getClube().getAddress_compl(), Global.thisUser.getClube().getSite(), Global.thisUser.getClube().getLetter(), Global.thisUser.getClube().getChamp1(), Global.thisUser.getClube().getTitle1(), Global.thisUser.getClube().getYear1(), Global.thisUser.getClube().getChamp2(), Global.thisUser.getClube().getTitle2(), Global.thisUser.getClube().getYear2(), Global.thisUser.getClube().getChamp3(), Global.thisUser.getClube().getTitle3(), Global.thisUser.getClube().getYear3(), Global.thisUser.getClube().getHistorico(), Global.thisUser.getClube().getMidia1(), Global.thisUser.getClube().getMidia2(), Global.thisUser.getClube().getMidia3(), Global.thisUser.getClube().getProfile_required(), obs_text.getText().toString(), null), childUpdates);

            mDatabase.child("users").child(Global.thisUser.getUid()).updateChildren(childUpdates)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // After a successful write, the node is read once. Only if it exists
                            // is the analytics event sent, the global user replaced and the screen
                            // closed.
                            Global.getDatabase().getReference()
                                    .child("users").child(Global.thisUser.getUid())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot snapshot) {
                                            if (snapshot.exists()) {
                                                Global.sendAnalyticsEvent(getApplicationContext(), TAG, "save_complete_profile_clube_3", "button");
                                                // The copy changed above becomes the global
                                                // user.
                                                Global.thisUser = saveUser;
                                                loading.setVisibility(View.GONE);
                                                finish();
                                                overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                    Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                }
            });
        }
        else{
            // Nothing changed, so the screen closes with the same slide-down animation as a
            // successful save, without writing.
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        }
    }

    /**
     * Uses the same change test as concluirAction. When something changed, "yes" discards the
     * edits and opens step 2, while "no" leaves the screen as it is. When nothing changed, it goes
     * to step 2 at once.
     */
    public void backAction(View view) {
        if(!socialPre.equals(selectedSocial.getText().toString()) || !obs_textPre.equals(obs_text.getText().toString()) || outroEdit.length() > 0){
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                // The message is wrapped in a white font tag and parsed as HTML so the text shows
                // in white inside the themed dialog.
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.edit_close_alert)+"</font>"));
                // Add the buttons
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent clubeStep = new Intent(CompleteProfileClubeStep3.this, CompleteProfileClubeStep2.class);
                        startActivity(clubeStep);
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The buttons are looked up after show(), because AlertDialog.getButton returns
                // null before the dialog is shown.
                Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorAccent));
                Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorAccent));

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Intent intent = new Intent(this, CompleteProfileClubeStep2.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    /**
     * Same flow as backAction, except that confirming only closes this screen with the slide-down
     * animation instead of opening step 2.
     */
    public void closeAction(View view) {
        if(!socialPre.equals(selectedSocial.getText().toString()) || !obs_textPre.equals(obs_text.getText().toString()) || outroEdit.length() > 0){
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.edit_close_alert)+"</font>"));
                // Add the buttons
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorAccent));
                Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorAccent));

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        }
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the on-screen back button, including the discard
        // prompt; the null view is not read there.
        backAction(null);
    }
}
