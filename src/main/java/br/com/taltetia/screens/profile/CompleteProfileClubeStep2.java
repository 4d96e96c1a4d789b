/*
 * Second step of completing a club profile: an editable form of the club's apresentacao, three
 * champ/title/year rows, historico, three midia entries and profile_atleta, seeded from the Clube
 * of Global.thisUser. onCreate fills the inputs and records each starting value in a matching *Pre
 * string. saveAction, backAction and closeAction compare every input with its *Pre value to decide
 * whether anything was edited. Saving checks the year inputs, rebuilds Profile and Clube on a copy
 * of the global user and writes the collected keys under users/<uid>. After a successful write it
 * reads that node back into Global.thisUser and opens step three; back and close ask for
 * confirmation before dropping edits.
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

import br.com.taltetia.R;
import br.com.taltetia.model.Clube;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * Each handler takes a View so it fits the click-handler signature; none of them reads that
 * argument, which lets onBackPressed pass null.
 */
public class CompleteProfileClubeStep2 extends MainActivity {

    /**
     * Passed to Global.sendAnalyticsEvent together with the save event once a write has succeeded.
     */
    private static final String TAG = "ClubeStep2";

    /**
     * Root database reference set in onCreate; saveAction writes through it under users/<uid>.
     */
    private DatabaseReference mDatabase;
    private User saveUser;

    /**
     * Loading overlay, hidden once onCreate has filled the form and shown again while a save is
     * running.
     */
    private FrameLayout loading;

    /**
     * All fifteen inputs are read on every save and every change check, including any the sport
     * check in onCreate has hidden.
     */
    private EditText apresentacao, champ1, champ2, champ3, title1, title2, title3, year1, year2, year3, edit_historico, midia1, midia2, midia3, profile_atleta;

    /**
     * Starting text of each input, in the same order as the fields above. None is null once
     * onCreate returns, because a null or empty Clube value is stored as "", so String.equals
     * against getText().toString() reports no change for an untouched empty input.
     */
    private String apresentacaoPre, champ1Pre, champ2Pre, champ3Pre, title1Pre, title2Pre, title3Pre, year1Pre, year2Pre, year3Pre, historicoPre, midia1Pre, midia2Pre, midia3Pre, profile_atletaPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_clube2);

        // Called with the root view before anything else is bound.
        setupUI(findViewById(R.id.parent));

        mDatabase = Global.getDatabase().getReference();

        loading = (FrameLayout) findViewById(R.id.frameLoading);

        apresentacao = (EditText) findViewById(R.id.apresentacao);
        edit_historico = (EditText) findViewById(R.id.edit_historico);
        champ1 = (EditText) findViewById(R.id.champ1);
        title1 = (EditText) findViewById(R.id.title1);
        year1 = (EditText) findViewById(R.id.year1);
        champ2 = (EditText) findViewById(R.id.champ2);
        title2 = (EditText) findViewById(R.id.title2);
        year2 = (EditText) findViewById(R.id.year2);
        champ3 = (EditText) findViewById(R.id.champ3);
        title3 = (EditText) findViewById(R.id.title3);
        year3 = (EditText) findViewById(R.id.year3);
        midia1 = (EditText) findViewById(R.id.midia1);
        midia2 = (EditText) findViewById(R.id.midia2);
        midia3 = (EditText) findViewById(R.id.midia3);
        profile_atleta = (EditText) findViewById(R.id.profile_atleta);

        // Exact, case-sensitive match on the sport. Global.thisUser, its sport and its Clube are
        // used here and below with no null check, so they must be set before this activity starts.
        // Jiu-jitsu gets a different logo and historico text and has box_1 to box_3 hidden; any
        // other sport hides edit_historico instead.
        if(Global.thisUser.getSport().equals("Jiu-jitsu")) {
            ImageView logo_img = (ImageView) findViewById(R.id.logo_img);
            TextView text_historico = (TextView) findViewById(R.id.text_historico);
            LinearLayout box_1 = (LinearLayout) findViewById(R.id.box_1);
            LinearLayout box_2 = (LinearLayout) findViewById(R.id.box_2);
            LinearLayout box_3= (LinearLayout) findViewById(R.id.box_3);

            logo_img.setImageResource(R.drawable.academia);
            text_historico.setText(getResources().getString(R.string.historico_info_2));
            box_1.setVisibility(View.GONE);
            box_2.setVisibility(View.GONE);
            box_3.setVisibility(View.GONE);
        }else{
            edit_historico.setVisibility(View.GONE);
        }

        // apresentacao, edit_historico and profile_atleta use the "medium" font; the champ, title,
        // year and midia inputs use "din".
        apresentacao.setTypeface(Global.getFont(this, "medium"));
        edit_historico.setTypeface(Global.getFont(this, "medium"));
        champ1.setTypeface(Global.getFont(this, "din"));
        title1.setTypeface(Global.getFont(this, "din"));
        year1.setTypeface(Global.getFont(this, "din"));
        champ2.setTypeface(Global.getFont(this, "din"));
        title2.setTypeface(Global.getFont(this, "din"));
        year2.setTypeface(Global.getFont(this, "din"));
        champ3.setTypeface(Global.getFont(this, "din"));
        title3.setTypeface(Global.getFont(this, "din"));
        year3.setTypeface(Global.getFont(this, "din"));
        midia1.setTypeface(Global.getFont(this, "din"));
        midia2.setTypeface(Global.getFont(this, "din"));
        midia3.setTypeface(Global.getFont(this, "din"));
        profile_atleta.setTypeface(Global.getFont(this, "medium"));

        // Each block below fills one input and its *Pre value from the same Clube getter, and a
        // value that is null or of length 0 leaves the input untouched and sets the *Pre to "".
        // For example, a null letter leaves apresentacao as it was and apresentacaoPre as "", so
        // saving without typing counts as unchanged.
        if(Global.thisUser.getClube().getLetter() != null && Global.thisUser.getClube().getLetter().length() > 0) {
            apresentacao.setText(Global.thisUser.getClube().getLetter());
            apresentacaoPre = Global.thisUser.getClube().getLetter();
        }else apresentacaoPre = "";

        if(Global.thisUser.getClube().getProfile_required() != null && Global.thisUser.getClube().getProfile_required().length() > 0) {
            profile_atleta.setText(Global.thisUser.getClube().getProfile_required());
            profile_atletaPre = Global.thisUser.getClube().getProfile_required();
        }else profile_atletaPre = "";

        if(Global.thisUser.getClube().getHistorico() != null && Global.thisUser.getClube().getHistorico().length() > 0) {
            edit_historico.setText(Global.thisUser.getClube().getHistorico());
            historicoPre = Global.thisUser.getClube().getHistorico();
        }else historicoPre = "";

        if(Global.thisUser.getClube().getChamp1() != null && Global.thisUser.getClube().getChamp1().length() > 0) {
            champ1.setText(Global.thisUser.getClube().getChamp1());
            champ1Pre = Global.thisUser.getClube().getChamp1();
        }else champ1Pre = "";

        if(Global.thisUser.getClube().getChamp2() != null && Global.thisUser.getClube().getChamp2().length() > 0) {
            champ2.setText(Global.thisUser.getClube().getChamp2());
            champ2Pre = Global.thisUser.getClube().getChamp2();
        }else champ2Pre = "";

        if(Global.thisUser.getClube().getChamp3() != null && Global.thisUser.getClube().getChamp3().length() > 0) {
            champ3.setText(Global.thisUser.getClube().getChamp3());
            champ3Pre = Global.thisUser.getClube().getChamp3();
        }else champ3Pre = "";

        if(Global.thisUser.getClube().getTitle1() != null && Global.thisUser.getClube().getTitle1().length() > 0) {
            title1.setText(Global.thisUser.getClube().getTitle1());
            title1Pre = Global.thisUser.getClube().getTitle1();
        }else title1Pre = "";

        if(Global.thisUser.getClube().getTitle2() != null && Global.thisUser.getClube().getTitle2().length() > 0) {
            title2.setText(Global.thisUser.getClube().getTitle2());
            title2Pre = Global.thisUser.getClube().getTitle2();
        }else title2Pre = "";

        if(Global.thisUser.getClube().getTitle3() != null && Global.thisUser.getClube().getTitle3().length() > 0) {
            title3.setText(Global.thisUser.getClube().getTitle3());
            title3Pre = Global.thisUser.getClube().getTitle3();
        }else title3Pre = "";

        if(Global.thisUser.getClube().getYear1() != null && Global.thisUser.getClube().getYear1().length() > 0) {
            year1.setText(Global.thisUser.getClube().getYear1());
            year1Pre = Global.thisUser.getClube().getYear1();
        }else year1Pre = "";

        if(Global.thisUser.getClube().getYear2() != null && Global.thisUser.getClube().getYear2().length() > 0) {
            year2.setText(Global.thisUser.getClube().getYear2());
            year2Pre = Global.thisUser.getClube().getYear2();
        }else year2Pre = "";

        if(Global.thisUser.getClube().getYear3() != null && Global.thisUser.getClube().getYear3().length() > 0) {
            year3.setText(Global.thisUser.getClube().getYear3());
            year3Pre = Global.thisUser.getClube().getYear3();
        }else year3Pre = "";

        if(Global.thisUser.getClube().getMidia1() != null && Global.thisUser.getClube().getMidia1().length() > 0) {
            midia1.setText(Global.thisUser.getClube().getMidia1());
            midia1Pre = Global.thisUser.getClube().getMidia1();
        }else midia1Pre = "";

        if(Global.thisUser.getClube().getMidia2() != null && Global.thisUser.getClube().getMidia2().length() > 0) {
            midia2.setText(Global.thisUser.getClube().getMidia2());
            midia2Pre = Global.thisUser.getClube().getMidia2();
        }else midia2Pre = "";

        if(Global.thisUser.getClube().getMidia3() != null && Global.thisUser.getClube().getMidia3().length() > 0) {
            midia3.setText(Global.thisUser.getClube().getMidia3());
            midia3Pre = Global.thisUser.getClube().getMidia3();
        }else midia3Pre = "";

        // The overlay is hidden only after every input and baseline has been set.
        loading.setVisibility(View.GONE);
    }

    /**
     * Click handler for save. When all fifteen inputs still equal their *Pre values, nothing is
     * written and step three opens directly. Otherwise the years are checked and the edited Clube
     * is written.
     */
    public void saveAction(View view){

        // The && chain stops at the first input whose text differs from its baseline, so one edit
        // anywhere is enough to take the save path.
        if(
                apresentacaoPre.equals(apresentacao.getText().toString()) &&
                        champ1Pre.equals(champ1.getText().toString()) &&
                        champ2Pre.equals(champ2.getText().toString()) &&
                        champ3Pre.equals(champ3.getText().toString()) &&
                        title1Pre.equals(title1.getText().toString()) &&
                        title2Pre.equals(title2.getText().toString()) &&
                        title3Pre.equals(title3.getText().toString()) &&
                        year1Pre.equals(year1.getText().toString()) &&
                        year2Pre.equals(year2.getText().toString()) &&
                        year3Pre.equals(year3.getText().toString()) &&
                        historicoPre.equals(edit_historico.getText().toString()) &&
                        midia1Pre.equals(midia1.getText().toString()) &&
                        midia2Pre.equals(midia2.getText().toString()) &&
                        midia3Pre.equals(midia3.getText().toString()) &&
                        profile_atletaPre.equals(profile_atleta.getText().toString())
        ){
            // overridePendingTransition follows startActivity and finish so the left-slide pair
            // replaces the default transition.
            startActivity(new Intent(this, CompleteProfileClubeStep3.class));
            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }else{

            // A year is rejected only when it is non-empty and shorter than 4 characters: ""
            // passes, "199" fails, "1999" passes, and "19990" also passes, since no upper bound is
            // checked. The inputs are checked in the order year1, year2, year3. Only the first
            // failing one gets the toast and focus, and nothing is saved.
            if( (year1.getText().length() > 0) && (year1.getText().length() < 4) ) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.date_error).toString(), "top");
                year1.requestFocus();
            } else if( (year2.getText().length() > 0) && (year2.getText().length() < 4) ) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.date_error).toString(), "top");
                year2.requestFocus();
            } else if( (year3.getText().length() > 0) && (year3.getText().length() < 4) ) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.date_error).toString(), "top");
                year3.requestFocus();
            } else {

                // Shown before the asynchronous write starts. The success path hides it just
                // before leaving, and the failure listener hides it too.
                loading.setVisibility(View.VISIBLE);

                // Each setter below receives this map, and the same map is what updateChildren
                // sends, so only the keys the setters place in it are written.
                HashMap<String, Object> userUpdated = new HashMap<>();
                // This local variable hides the field of the same name and is a copy of
                // Global.thisUser, so the setters below leave the global user as it is when the
                // write fails.
                Parcel parcel = Parcel.obtain();
                // writeSerializable needs User to be Serializable. Reading starts at the current
                // data position, which sits at the end after the write, so it is rewound to 0
                // first. recycle hands the Parcel back once the copy has been read.
                parcel.writeSerializable(Global.thisUser);
                parcel.setDataPosition(0);
                User saveUser = (User) parcel.readSerializable();
                parcel.recycle();

                // The current time is stored negated, so a later save gets a smaller value: 1000
                // ms gives -1000 and 2000 ms gives -2000.
                saveUser.setLast_update((System.currentTimeMillis() * -1), userUpdated);

                // Every argument except the last is read from the global user's current profile,
                // and the last is passed as null. The arguments must stay in the Profile
                // constructor's parameter order.
                saveUser.setProfile(new Profile(
                        Global.thisUser.getProfile().getPosition(),
                        Global.thisUser.getProfile().getBirth(),
                        Global.thisUser.getProfile().getCountry(),
                        Global.thisUser.getProfile().getCountry_initials(),
                        Global.thisUser.getProfile().getState(),
                        Global.thisUser.getProfile().getState_initials(),
                        Global.thisUser.getProfile().getCity(),
                        Global.thisUser.getProfile().getHeight(),
                        Global.thisUser.getProfile().getWeight(),
                        Global.thisUser.getProfile().getTel_country(),
                        Global.thisUser.getProfile().getTel_ddd(),
                        Global.thisUser.getProfile().getTel(),
                        Global.thisUser.getProfile().getKnow_app(),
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
                        Global.thisUser.getProfile().getLuta_por(),
                        Global.thisUser.getProfile().getAcademia(),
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
                        Global.thisUser.getProfile().getResp_name(),
                        Global.thisUser.getProfile().getResp_cpf(),
                        Global.thisUser.getProfile().getResp_email(),
                        Global.thisUser.getProfile().getAtletaCufa(),
                        null
                ), userUpdated);

                // cnpj, cep, the address fields, site and obs come from the global user's Clube.
                // The other fifteen values are taken from the inputs as typed, in constructor
                // order, and the last argument is null. An empty input is sent as "", not as null.
                saveUser.setClube(new Clube(
                        Global.thisUser.getClube().getCnpj(),
                        Global.thisUser.getClube().getCep(),
                        Global.thisUser.getClube().getAddress(),
                        Global.thisUser.getClube().getNeighborhood(),
                        Global.thisUser.getClube().getAddress_number(),
                        Global.thisUser.getClube().getAddress_compl(),
                        Global.thisUser.getClube().getSite(),
                        apresentacao.getText().toString(),
                        champ1.getText().toString(),
                        title1.getText().toString(),
                        year1.getText().toString(),
                        champ2.getText().toString(),
                        title2.getText().toString(),
                        year2.getText().toString(),
                        champ3.getText().toString(),
                        title3.getText().toString(),
                        year3.getText().toString(),
                        edit_historico.getText().toString(),
                        midia1.getText().toString(),
                        midia2.getText().toString(),
                        midia3.getText().toString(),
                        profile_atleta.getText().toString(),
                        Global.thisUser.getClube().getObs(),
                        null
                ), userUpdated);

                // updateChildren writes only the keys in userUpdated under users/<uid> and leaves
                // the node's other children as they were. The uid is read from Global.thisUser,
                // which has not been changed at this point.
                mDatabase.child("users").child(Global.thisUser.getUid()).updateChildren(userUpdated)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // Once the write succeeds, the node is read one more time so that
                                // the global user becomes what the database now holds rather than
                                // the local copy.
                                Global.getDatabase().getReference().child("users").child(Global.thisUser.getUid())
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Analytics, replacing the global user and moving to
                                                // step three all happen only when the node exists.
                                                if (dataSnapshot.exists()) {

                                                    Global.sendAnalyticsEvent(getApplicationContext(), TAG, "save_complete_profile_clube_2", "button");

                                                    // From here on Global.thisUser holds the Profile and
                                                    // Clube as read back from the database.
                                                    Global.thisUser = dataSnapshot.getValue(User.class);

                                                    // Step three opens with the same left-slide pair as
                                                    // the unchanged path at the top of saveAction.
                                                    Intent intent = new Intent(CompleteProfileClubeStep2.this, CompleteProfileClubeStep3.class);
                                                    startActivity(intent);
                                                    loading.setVisibility(View.GONE);
                                                    finish();
                                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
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
                        // On a failed write the user stays on this screen with the form intact and
                        // can retry. Global.thisUser is unchanged, since the setters above changed
                        // only its copy.
                        e.printStackTrace();
                        loading.setVisibility(View.GONE);
                        Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                    }
                });
            }
        }
    }

    /**
     * Click handler for back, also reached from onBackPressed with a null view. Unchanged input
     * goes straight back to step one with a right-slide. Otherwise a confirmation dialog decides.
     */
    public void backAction(View view){
        if(
                apresentacaoPre.equals(apresentacao.getText().toString()) &&
                        champ1Pre.equals(champ1.getText().toString()) &&
                        champ2Pre.equals(champ2.getText().toString()) &&
                        champ3Pre.equals(champ3.getText().toString()) &&
                        title1Pre.equals(title1.getText().toString()) &&
                        title2Pre.equals(title2.getText().toString()) &&
                        title3Pre.equals(title3.getText().toString()) &&
                        year1Pre.equals(year1.getText().toString()) &&
                        year2Pre.equals(year2.getText().toString()) &&
                        year3Pre.equals(year3.getText().toString()) &&
                        historicoPre.equals(edit_historico.getText().toString()) &&
                        midia1Pre.equals(midia1.getText().toString()) &&
                        midia2Pre.equals(midia2.getText().toString()) &&
                        midia3Pre.equals(midia3.getText().toString()) &&
                        profile_atletaPre.equals(profile_atleta.getText().toString())
        ){
            // No write happens on this path, since nothing differs from what was loaded.
            startActivity(new Intent(this, CompleteProfileClubeStep1.class));
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }else {
            try {
                // Any exception while building or showing the dialog is caught and printed, which
                // leaves the user on this screen with the edits intact.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                // The string resource is wrapped in a font tag and parsed by Html.fromHtml so the
                // message text renders white.
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.edit_close_alert) + "</font>"));
                // No only dismisses the dialog and keeps the edits on screen.
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Yes drops the edits: nothing is written, and step one opens with the right-slide
                // pair.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CompleteProfileClubeStep2.this, CompleteProfileClubeStep1.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                // Button colors are set after show() because AlertDialog builds its buttons only
                // when shown, and getButton returns null before that.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click handler for close, with the same change check as backAction. Instead of opening step
     * one, it finishes this activity with the stay and slide_out_down animation pair.
     */
    public void closeAction(View view){
        if(
                apresentacaoPre.equals(apresentacao.getText().toString()) &&
                        champ1Pre.equals(champ1.getText().toString()) &&
                        champ2Pre.equals(champ2.getText().toString()) &&
                        champ3Pre.equals(champ3.getText().toString()) &&
                        title1Pre.equals(title1.getText().toString()) &&
                        title2Pre.equals(title2.getText().toString()) &&
                        title3Pre.equals(title3.getText().toString()) &&
                        year1Pre.equals(year1.getText().toString()) &&
                        year2Pre.equals(year2.getText().toString()) &&
                        year3Pre.equals(year3.getText().toString()) &&
                        historicoPre.equals(edit_historico.getText().toString()) &&
                        midia1Pre.equals(midia1.getText().toString()) &&
                        midia2Pre.equals(midia2.getText().toString()) &&
                        midia3Pre.equals(midia3.getText().toString()) &&
                        profile_atletaPre.equals(profile_atleta.getText().toString())
        ){
            // Leaving here returns to whatever activity lies beneath in the back stack, with no
            // save.
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        }else {
            try {
                // Same confirmation dialog as in backAction; only the Yes action differs.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.edit_close_alert) + "</font>"));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes finishes without saving, using the same animation pair as the
                        // unchanged path.
                        finish();
                        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back goes through backAction, so pressing back with unsaved edits prompts first
        // instead of simply leaving.
        backAction(null);
    }
}
