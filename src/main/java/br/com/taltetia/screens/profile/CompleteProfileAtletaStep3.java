/*
 * Runs the third step of an athlete profile form. It shows or hides the performance and
 * fight-record fields depending on the sport in Global.thisUser, and fills them from the stored
 * profile. onCreate keeps each starting value in a matching *Pre field, and saveAction, backAction
 * and closeAction all compare those against the current inputs, so onCreate must run before any of
 * them. On a change, saveAction writes a rebuilt profile under users/<uid>, replaces
 * Global.thisUser only after the write succeeds, and moves on to Step4. Back and close ask before
 * discarding edits.
 */
package br.com.taltetia.screens.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.taltetia.R;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;
import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;

/**
 * Activity for this step; the form's state lives in the *Pre snapshot fields, the lesao flag and
 * the EditText contents, and the three action methods read all three.
 */
public class CompleteProfileAtletaStep3 extends MainActivity {

    // [START declare_database_ref]
    private DatabaseReference mDatabase;
    // [END declare_database_ref]

    private static final String TAG = "AtletaStep3";

    /**
     * Overlay shown while the database write is pending and hidden once it ends either way;
     * onCreate hides it when setup finishes.
     */
    private FrameLayout loading;

    /**
     * Copy of the current user that saveAction edits and then hands to Global.thisUser in
     * onSuccess; it is set only when a save actually goes to the database.
     */
    private User saveUser;

    /**
     * Each *Pre field holds the value the form started with, or "" when the profile had none, so
     * comparing it with an EditText's getText().toString() never meets null and an untouched empty
     * field counts as unchanged.
     */
    private String tempoMedioPre;
    private String distanciaMediaPre;
    private String alcanceSaltoPre;
    private String velocidadeMediaPre;
    private String totalLutasPre;
    private String vitoriasPre;
    private String vNocautePre;
    private String vFinalizacaoPre;
    private String vDecisaoPre;
    private String derrotasPre;
    private String dNocautePre;
    private String dFinalizacaoPre;
    private String dDecisaoPre;
    private String dSemResultadoPre;
    private String dDesqualificacaoPre;
    private String detalheLesaoPre;
    private String detalheHabilidadesPre;
    /**
     * Starting injury answer, compared with lesao to decide whether the yes/no choice was changed.
     */
    private String lesaoPre;
    /**
     * Current injury answer: "sim" after setYes, "não" after setNo, otherwise the stored value or
     * "" as set in onCreate.
     */
    private String lesao;

    /**
     * Only one of the pair is checked at a time; setYes and setNo set both states together.
     */
    private RadioButton radioYes;
    private RadioButton radioNo;

    /**
     * Labels next to the radio buttons whose colours show the chosen answer.
     */
    private TextView yesText;
    private TextView noText;

    /**
     * Physical performance inputs, hidden for Voleibol, Basquete and Jiu-jitsu.
     */
    private EditText tempo_medio;
    private EditText distancia_media;
    private EditText alcance_salto;
    private EditText velocidade_media;

    /**
     * Fight-record inputs, hidden for Futebol, Voleibol and Basquete.
     */
    private EditText total_lutas;
    private EditText vitorias;
    private EditText v_nocaute;
    private EditText v_finalizacao;
    private EditText v_decisao;
    private EditText derrotas;
    private EditText d_nocaute;
    private EditText d_finalizacao;
    private EditText d_decisao;
    private EditText d_desqualificacao;
    private EditText d_semresultado;

    /**
     * Free-text injury and skills details, shown for every sport.
     */
    private EditText detalhe_lesao;
    private EditText detalhe_habilidades;

    /**
     * Builds the screen, adjusts it to the sport, fills the inputs and snapshots their starting
     * values; the snapshot must be complete before any action method runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_atleta3);

        // The root view handed to setupUI, defined in the shared base activity.
        View parent = findViewById(R.id.parent);

        setupUI(parent);

        // [START initialize_database_ref]
        mDatabase = Global.getDatabase().getReference();
        // [END initialize_database_ref]

        ImageView completeTypeImage = (ImageView) findViewById(R.id.img_complete_type);

        // Looking these up once keeps the fields ready for the prefill, the comparisons and the
        // save.
        tempo_medio = (EditText)findViewById(R.id.tempo_medio);
        distancia_media = (EditText)findViewById(R.id.distancia_media);
        alcance_salto = (EditText)findViewById(R.id.alcance_salto);
        velocidade_media = (EditText)findViewById(R.id.velocidade_media);

        total_lutas = (EditText)findViewById(R.id.total_lutas);
        vitorias = (EditText)findViewById(R.id.vitorias);
        v_nocaute = (EditText)findViewById(R.id.v_nocauteEdit);
        v_finalizacao = (EditText)findViewById(R.id.v_finalizacaoEdit);
        v_decisao = (EditText)findViewById(R.id.v_decisaoEdit);
        derrotas = (EditText)findViewById(R.id.derrotas);
        d_nocaute = (EditText)findViewById(R.id.d_nocauteEdit);
        d_finalizacao = (EditText)findViewById(R.id.d_finalizacaoEdit);
        d_decisao = (EditText)findViewById(R.id.d_decisaoEdit);
        d_desqualificacao = (EditText)findViewById(R.id.d_desqualificacaoEdit);
        d_semresultado = (EditText)findViewById(R.id.d_semresultadoEdit);

        detalhe_lesao = (EditText)findViewById(R.id.detalhe_lesao);
        detalhe_habilidades = (EditText)findViewById(R.id.detalhe_habilidades);

        TextView title_tempo_medio = (TextView) findViewById(R.id.title_tempo_medio);
        TextView title_distancia_media = (TextView) findViewById(R.id.title_distancia_media);
        TextView title_alcance_salto = (TextView) findViewById(R.id.title_alcance_salto);
        TextView title_velocidade_media = (TextView) findViewById(R.id.title_velocidade_media);

        TextView title_total_lutas = (TextView) findViewById(R.id.title_total_lutas);
        TextView title_vitorias = (TextView) findViewById(R.id.title_vitorias);
        TextView title_derrotas = (TextView) findViewById(R.id.title_derrotas);

        // Row containers that the sport branches below hide together with their titles.
        LinearLayout layout_tempo_medio = (LinearLayout) findViewById(R.id.layout_tempo_medio);
        LinearLayout layout_distancia_media = (LinearLayout) findViewById(R.id.layout_distancia_media);
        LinearLayout layout_alcance_salto = (LinearLayout) findViewById(R.id.layout_alcance_salto);
        LinearLayout layout_velocidade_media = (LinearLayout) findViewById(R.id.layout_velocidade_media);

        LinearLayout layout_total_lutas = (LinearLayout) findViewById(R.id.layout_total_lutas);
        LinearLayout layout_vitorias = (LinearLayout) findViewById(R.id.layout_vitorias);
        LinearLayout layout_derrotas = (LinearLayout) findViewById(R.id.layout_derrotas);

        // Extra fight-record rows hidden whenever the fight fields are hidden.
        LinearLayout linear_v1 = (LinearLayout) findViewById(R.id.linear_v1);
        LinearLayout linear_v2 = (LinearLayout) findViewById(R.id.linear_v2);
        LinearLayout linear_v3 = (LinearLayout) findViewById(R.id.linear_v3);
        LinearLayout linear_v4 = (LinearLayout) findViewById(R.id.linear_v4);
        LinearLayout linear_v5 = (LinearLayout) findViewById(R.id.linear_v5);

        // The yes/no injury controls, driven only through setYes and setNo so that button states,
        // label colours and lesao stay in step.
        radioYes = (RadioButton) findViewById(R.id.radioYes);
        radioNo = (RadioButton) findViewById(R.id.radioNo);

        yesText = (TextView) findViewById(R.id.yesText);
        noText = (TextView) findViewById(R.id.noText);

        // Loading overlay, left visible until the end of onCreate.
        loading = (FrameLayout)findViewById(R.id.frameLoading);

        // Numeric inputs use the "black" font and the two detail boxes use "medium", both through
        // Global.getFont.
        tempo_medio.setTypeface(Global.getFont(this, "black"));
        distancia_media.setTypeface(Global.getFont(this, "black"));
        alcance_salto.setTypeface(Global.getFont(this, "black"));
        velocidade_media.setTypeface(Global.getFont(this, "black"));

        total_lutas.setTypeface(Global.getFont(this, "black"));
        vitorias.setTypeface(Global.getFont(this, "black"));
        v_nocaute.setTypeface(Global.getFont(this, "black"));
        v_finalizacao.setTypeface(Global.getFont(this, "black"));
        v_decisao.setTypeface(Global.getFont(this, "black"));
        derrotas.setTypeface(Global.getFont(this, "black"));
        d_nocaute.setTypeface(Global.getFont(this, "black"));
        d_finalizacao.setTypeface(Global.getFont(this, "black"));
        d_decisao.setTypeface(Global.getFont(this, "black"));
        d_desqualificacao.setTypeface(Global.getFont(this, "black"));
        d_semresultado.setTypeface(Global.getFont(this, "black"));

        detalhe_lesao.setTypeface(Global.getFont(this, "medium"));
        detalhe_habilidades.setTypeface(Global.getFont(this, "medium"));

        // The "#,##" mask on the jump reach is attached before the prefill further down, so a
        // stored value is set through the mask as well; a complete entry such as "2,85" is four
        // characters long, which the length check in saveAction relies on.
        MaskEditTextChangedListener alcanceMask = new MaskEditTextChangedListener("#,##",alcance_salto);
        alcance_salto.addTextChangedListener(alcanceMask);

        // Sport names are compared exactly and case-sensitively; Futebol keeps the physical fields
        // and hides every fight row.
        if (Global.thisUser.getSport().equals("Futebol")) {
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta_futebol));
            title_total_lutas.setVisibility(View.GONE);
            title_vitorias.setVisibility(View.GONE);
            title_derrotas.setVisibility(View.GONE);
            linear_v1.setVisibility(View.GONE);
            linear_v2.setVisibility(View.GONE);
            linear_v3.setVisibility(View.GONE);
            linear_v4.setVisibility(View.GONE);
            linear_v5.setVisibility(View.GONE);
            layout_total_lutas.setVisibility(View.GONE);
            layout_vitorias.setVisibility(View.GONE);
            layout_derrotas.setVisibility(View.GONE);
        } else if (Global.thisUser.getSport().equals("Voleibol")) {
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta_volei));
            layout_tempo_medio.setVisibility(View.GONE);
            layout_distancia_media.setVisibility(View.GONE);
            layout_alcance_salto.setVisibility(View.GONE);
            layout_velocidade_media.setVisibility(View.GONE);
            title_velocidade_media.setVisibility(View.GONE);
            title_alcance_salto.setVisibility(View.GONE);
            title_distancia_media.setVisibility(View.GONE);
            title_tempo_medio.setVisibility(View.GONE);
            title_total_lutas.setVisibility(View.GONE);
            title_vitorias.setVisibility(View.GONE);
            title_derrotas.setVisibility(View.GONE);
            linear_v1.setVisibility(View.GONE);
            linear_v2.setVisibility(View.GONE);
            linear_v3.setVisibility(View.GONE);
            linear_v4.setVisibility(View.GONE);
            linear_v5.setVisibility(View.GONE);
            layout_total_lutas.setVisibility(View.GONE);
            layout_vitorias.setVisibility(View.GONE);
            layout_derrotas.setVisibility(View.GONE);
        } else if (Global.thisUser.getSport().equals("Basquete")) {
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta_basquete));
            layout_tempo_medio.setVisibility(View.GONE);
            layout_distancia_media.setVisibility(View.GONE);
            layout_alcance_salto.setVisibility(View.GONE);
            layout_velocidade_media.setVisibility(View.GONE);
            title_velocidade_media.setVisibility(View.GONE);
            title_alcance_salto.setVisibility(View.GONE);
            title_distancia_media.setVisibility(View.GONE);
            title_tempo_medio.setVisibility(View.GONE);
            title_total_lutas.setVisibility(View.GONE);
            title_vitorias.setVisibility(View.GONE);
            title_derrotas.setVisibility(View.GONE);
            linear_v1.setVisibility(View.GONE);
            linear_v2.setVisibility(View.GONE);
            linear_v3.setVisibility(View.GONE);
            linear_v4.setVisibility(View.GONE);
            linear_v5.setVisibility(View.GONE);
            layout_total_lutas.setVisibility(View.GONE);
            layout_vitorias.setVisibility(View.GONE);
            layout_derrotas.setVisibility(View.GONE);
        } else if (Global.thisUser.getSport().equals("Jiu-jitsu")) {
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta_jiujitsu));
            layout_tempo_medio.setVisibility(View.GONE);
            layout_distancia_media.setVisibility(View.GONE);
            layout_alcance_salto.setVisibility(View.GONE);
            layout_velocidade_media.setVisibility(View.GONE);
            title_velocidade_media.setVisibility(View.GONE);
            title_alcance_salto.setVisibility(View.GONE);
            title_distancia_media.setVisibility(View.GONE);
            title_tempo_medio.setVisibility(View.GONE);
        } else {
            completeTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.atleta));
        }

        // Each block below follows one pattern: a non-empty stored value fills the input and
        // becomes the snapshot; a null or empty one leaves the input blank and sets the snapshot
        // to "".
        if (Global.thisUser.getProfile().getTempo_medio() != null && Global.thisUser.getProfile().getTempo_medio().length() > 0) {
            tempo_medio.setText(Global.thisUser.getProfile().getTempo_medio());
            tempoMedioPre = Global.thisUser.getProfile().getTempo_medio();
        } else {
            tempoMedioPre = "";
        }

        if (Global.thisUser.getProfile().getDistancia_media() != null && Global.thisUser.getProfile().getDistancia_media().length() > 0) {
            distancia_media.setText(Global.thisUser.getProfile().getDistancia_media());
            distanciaMediaPre = Global.thisUser.getProfile().getDistancia_media();
        } else {
            distanciaMediaPre = "";
        }

        if (Global.thisUser.getProfile().getAlcance_salto() != null && Global.thisUser.getProfile().getAlcance_salto().length() > 0) {
            alcance_salto.setText(Global.thisUser.getProfile().getAlcance_salto());
            alcanceSaltoPre = Global.thisUser.getProfile().getAlcance_salto();
        } else {
            alcanceSaltoPre = "";
        }

        if (Global.thisUser.getProfile().getVelocidade_media() != null && Global.thisUser.getProfile().getVelocidade_media().length() > 0) {
            velocidade_media.setText(Global.thisUser.getProfile().getVelocidade_media());
            velocidadeMediaPre = Global.thisUser.getProfile().getVelocidade_media();
        } else {
            velocidadeMediaPre = "";
        }

        if (Global.thisUser.getProfile().getTotal_lutas() != null && Global.thisUser.getProfile().getTotal_lutas().length() > 0) {
            total_lutas.setText(Global.thisUser.getProfile().getTotal_lutas());
            totalLutasPre = Global.thisUser.getProfile().getTotal_lutas();
        } else {
            totalLutasPre = "";
        }

        if (Global.thisUser.getProfile().getVitorias() != null && Global.thisUser.getProfile().getVitorias().length() > 0) {
            vitorias.setText(Global.thisUser.getProfile().getVitorias());
            vitoriasPre = Global.thisUser.getProfile().getVitorias();
        } else {
            vitoriasPre = "";
        }

        if (Global.thisUser.getProfile().getV_nocaute() != null && Global.thisUser.getProfile().getV_nocaute().length() > 0) {
            v_nocaute.setText(Global.thisUser.getProfile().getV_nocaute());
            vNocautePre = Global.thisUser.getProfile().getV_nocaute();
        } else {
            vNocautePre = "";
        }

        if (Global.thisUser.getProfile().getV_finalizacao() != null && Global.thisUser.getProfile().getV_finalizacao().length() > 0) {
            v_finalizacao.setText(Global.thisUser.getProfile().getV_finalizacao());
            vFinalizacaoPre = Global.thisUser.getProfile().getV_finalizacao();
        } else {
            vFinalizacaoPre = "";
        }

        if (Global.thisUser.getProfile().getDerrotas() != null && Global.thisUser.getProfile().getDerrotas().length() > 0) {
            derrotas.setText(Global.thisUser.getProfile().getDerrotas());
            derrotasPre = Global.thisUser.getProfile().getDerrotas();
        } else {
            derrotasPre = "";
        }

        if (Global.thisUser.getProfile().getD_nocaute() != null && Global.thisUser.getProfile().getD_nocaute().length() > 0) {
            d_nocaute.setText(Global.thisUser.getProfile().getD_nocaute());
            dNocautePre = Global.thisUser.getProfile().getD_nocaute();
        } else {
            dNocautePre = "";
        }

        if (Global.thisUser.getProfile().getD_finalizacao() != null && Global.thisUser.getProfile().getD_finalizacao().length() > 0) {
            d_finalizacao.setText(Global.thisUser.getProfile().getD_finalizacao());
            dFinalizacaoPre = Global.thisUser.getProfile().getD_finalizacao();
        } else {
            dFinalizacaoPre = "";
        }

        if (Global.thisUser.getProfile().getD_decisao() != null && Global.thisUser.getProfile().getD_decisao().length() > 0) {
            d_decisao.setText(Global.thisUser.getProfile().getD_decisao());
            dDecisaoPre = Global.thisUser.getProfile().getD_decisao();
        } else {
            dDecisaoPre = "";
        }

        // The disqualification losses come from getDesqualificacao and the no-result losses from
        // getD_resultado, so these two blocks pair field and getter by those names.
        if (Global.thisUser.getProfile().getDesqualificacao() != null && Global.thisUser.getProfile().getDesqualificacao().length() > 0) {
            d_desqualificacao.setText(Global.thisUser.getProfile().getDesqualificacao());
            dDesqualificacaoPre = Global.thisUser.getProfile().getDesqualificacao();
        } else {
            dDesqualificacaoPre = "";
        }

        if (Global.thisUser.getProfile().getD_resultado() != null && Global.thisUser.getProfile().getD_resultado().length() > 0) {
            d_semresultado.setText(Global.thisUser.getProfile().getD_resultado());
            dSemResultadoPre = Global.thisUser.getProfile().getD_resultado();
        } else {
            dSemResultadoPre = "";
        }

        // Block order does not matter, since each block touches only its own input and snapshot.
        if (Global.thisUser.getProfile().getV_decisao() != null && Global.thisUser.getProfile().getV_decisao().length() > 0) {
            v_decisao.setText(Global.thisUser.getProfile().getV_decisao());
            vDecisaoPre = Global.thisUser.getProfile().getV_decisao();
        } else {
            vDecisaoPre = "";
        }

        if (Global.thisUser.getProfile().getDetalhe_lesao() != null && Global.thisUser.getProfile().getDetalhe_lesao().length() > 0) {
            detalhe_lesao.setText(Global.thisUser.getProfile().getDetalhe_lesao());
            detalheLesaoPre = Global.thisUser.getProfile().getDetalhe_lesao();
        } else {
            detalheLesaoPre = "";
        }

        if (Global.thisUser.getProfile().getDetalhe_habilidades() != null && Global.thisUser.getProfile().getDetalhe_habilidades().length() > 0) {
            detalhe_habilidades.setText(Global.thisUser.getProfile().getDetalhe_habilidades());
            detalheHabilidadesPre = Global.thisUser.getProfile().getDetalhe_habilidades();
        } else {
            detalheHabilidadesPre = "";
        }

        // Only the exact value "sim" selects yes; any other non-empty value selects no.
        if (Global.thisUser.getProfile().getLesao() != null && Global.thisUser.getProfile().getLesao().length() > 0) {
            if (Global.thisUser.getProfile().getLesao().equals("sim")) {
                setYes();
            } else {
                setNo();
            }
            // setYes and setNo have just set lesao to "sim" or "não", and this line puts back the
            // raw stored value so that lesao equals lesaoPre until the user taps. For example, a
            // stored "nao" shows no, yet it only counts as a change once the user chooses an
            // answer.
            lesao = Global.thisUser.getProfile().getLesao();
            lesaoPre = Global.thisUser.getProfile().getLesao();
        } else {
            // With no stored answer neither button is set, and lesao and lesaoPre both stay ""
            // until a choice is made.
            lesao = "";
            lesaoPre = "";
        }

        // After each edit the text is parsed as a decimal with a comma taken as a dot, e.g. "12,5"
        // becomes 12.5. The result is not kept, and a failure such as "12,5,1" is only printed, so
        // the typed text stays as it is and saving is not blocked.
        tempo_medio.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Parsing needs non-null text; an empty string still reaches parseDouble and
                // throws, and that exception is caught here.
                if(s != null){
                    try{
                        Double.parseDouble(s.toString().replace(',', '.'));
                    } catch(NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

            }
        });

        // Same parse check as tempo_medio, applied to the average distance.
        distancia_media.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                if(s != null){
                    try{
                        Double.parseDouble(s.toString().replace(',', '.'));
                    } catch(NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Same parse check for the average speed; the masked jump reach has no such watcher.
        velocidade_media.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                if(s != null){
                    try{
                        Double.parseDouble(s.toString().replace(',', '.'));
                    } catch(NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Hiding the overlay last keeps it up while the fields are adjusted and filled.
        loading.setVisibility(View.GONE);
    }

    /**
     * Click handler with the public void (View) form that a layout onClick attribute needs; it
     * acts only when the clicked button ends up checked.
     */
    public void onRadioButtonClicked(View view) {

        // The cast assumes the view is a RadioButton; any other id falls through the switch and
        // does nothing.
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.radioYes:
                if (checked)
                    setYes();
                break;
            case R.id.radioNo:
                if (checked)
                    setNo();
                break;
        }
    }

    /**
     * Selects yes: it checks radioYes, unchecks radioNo, highlights the yes label with colorAccent
     * and sets lesao to "sim".
     */
    private void setYes(){
        radioYes.setChecked(true);
        radioNo.setChecked(false);

        yesText.setTextColor(getResources().getColor(R.color.colorAccent));
        noText.setTextColor(getResources().getColor(R.color.white));

        lesao = "sim";
    }

    /**
     * Mirror of setYes: it checks radioNo, highlights the no label and sets lesao to "não". That
     * value differs from "sim", so it is what saveAction compares against lesaoPre.
     */
    private void setNo(){
        radioYes.setChecked(false);
        radioNo.setChecked(true);

        yesText.setTextColor(getResources().getColor(R.color.white));
        noText.setTextColor(getResources().getColor(R.color.colorAccent));

        lesao = "não";
    }

    /**
     * Click handler that lets the label act like its radio button.
     */
    public void selectActionYes(View v){
        setYes();
    }

    public void selectActionNo(View v){
        setNo();
    }

    /**
     * Moves to Step4, saving first only if at least one input or the injury answer differs from
     * its snapshot; an unchanged form skips both the database and the validation.
     */
    public void saveAction(View v){
        // Any single difference makes the whole condition true; the comparison is exact, so adding
        // and then removing a character counts as no change.
        if (!tempoMedioPre.equals(tempo_medio.getText().toString()) ||
            !distanciaMediaPre.equals(distancia_media.getText().toString()) ||
            !alcanceSaltoPre.equals(alcance_salto.getText().toString()) ||
            !velocidadeMediaPre.equals(velocidade_media.getText().toString()) ||
            !totalLutasPre.equals(total_lutas.getText().toString()) ||
            !vitoriasPre.equals(vitorias.getText().toString()) ||
            !vNocautePre.equals(v_nocaute.getText().toString()) ||
            !vFinalizacaoPre.equals(v_finalizacao.getText().toString()) ||
            !vDecisaoPre.equals(v_decisao.getText().toString()) ||
            !derrotasPre.equals(derrotas.getText().toString()) ||
            !dNocautePre.equals(d_nocaute.getText().toString()) ||
            !dFinalizacaoPre.equals(d_finalizacao.getText().toString()) ||
            !dDecisaoPre.equals(d_decisao.getText().toString()) ||
            !dDesqualificacaoPre.equals(d_desqualificacao.getText().toString()) ||
            !dSemResultadoPre.equals(d_semresultado.getText().toString()) ||
            !detalheLesaoPre.equals(detalhe_lesao.getText().toString()) ||
            !detalheHabilidadesPre.equals(detalhe_habilidades.getText().toString()) ||
            !lesaoPre.equals(lesao)) {

            // A jump reach that is present but shorter than four characters is rejected with a
            // toast and focus, so nothing is written. For example, "2,8" (length 3) is refused,
            // while "2,85" or an empty field passes.
            if (alcance_salto.getText().length() > 0 && alcance_salto.getText().toString().length() < 4) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.salto_error).toString(), "top");
                alcance_salto.requestFocus();
            } else {
                // The overlay goes up before the write starts and comes down in both listeners.
                loading.setVisibility(View.VISIBLE);

                // userValues starts empty and is handed to each setter below and then to
                // updateChildren, so only what those setters put in it is sent.
                HashMap<String, Object> userValues = new HashMap<String, Object>();

                // saveUser is a copy of Global.thisUser, so the setters below leave the global user
                // as it is until the assignment in onSuccess.
                Parcel parcel = Parcel.obtain();
                // Writing the user into a Parcel as a Serializable and reading it back at position
                // 0 is what produces saveUser; the parcel is recycled once read.
                parcel.writeSerializable(Global.thisUser);
                parcel.setDataPosition(0);
                saveUser = (User) parcel.readSerializable();
                parcel.recycle();
                // The timestamp is stored negated, so 1000 ms becomes -1000 and later saves get
                // smaller values.
                Long tsLong = System.currentTimeMillis();
                saveUser.setLast_update(tsLong * -1, userValues);

                // The new Profile takes every field that this step does not edit from
                // Global.thisUser's current profile, and takes this step's inputs and lesao from
                // the form. The arguments are positional, so the order here must match the Profile
                // constructor exactly.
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

                        tempo_medio.getText().toString(),
                        distancia_media.getText().toString(),
                        alcance_salto.getText().toString(),
                        velocidade_media.getText().toString(),
                        detalhe_lesao.getText().toString(),
                        detalhe_habilidades.getText().toString(),
                        lesao,

                        Global.thisUser.getProfile().getLuta_por(),
                        Global.thisUser.getProfile().getAcademia(),
                        Global.thisUser.getProfile().getCategoria(),
                        Global.thisUser.getProfile().getFaixa(),
                        Global.thisUser.getProfile().getKimono(),

                        total_lutas.getText().toString(),
                        vitorias.getText().toString(),
                        v_nocaute.getText().toString(),
                        v_finalizacao.getText().toString(),
                        v_decisao.getText().toString(),
                        derrotas.getText().toString(),
                        d_nocaute.getText().toString(),
                        d_finalizacao.getText().toString(),
                        d_decisao.getText().toString(),
                        d_semresultado.getText().toString(),
                        d_desqualificacao.getText().toString(),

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
                ), userValues);

                // updateChildren writes only the keys in userValues under users/<uid>, so other
                // children of that node are left as they are.
                mDatabase.child("users").child(Global.thisUser.getUid()).updateChildren(userValues).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The analytics event is sent only after a successful write.
                        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "save_complete_profile_atleta_3", "button");

                        // The global user is replaced only here, so it always matches what was
                        // stored.
                        Global.thisUser = saveUser;

                        // Step4 is started, then the overlay is hidden and this activity finished
                        // with a left-slide transition.
                        Intent it = new Intent(CompleteProfileAtletaStep3.this, CompleteProfileAtletaStep4.class);
                        startActivity(it);

                        loading.setVisibility(View.GONE);
                        finish();
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the local user stays as it was, since the setters above changed
                        // only its copy.
                        e.printStackTrace();
                        // The overlay is hidden and a toast shown; the form keeps the user's edits
                        // so the save can be tried again.
                        loading.setVisibility(View.GONE);
                        Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                    }
                });
            }
        } else {
            // Nothing changed, so the flow moves to Step4 without a database call and with the
            // same transition as after a save.
            Intent it = new Intent(CompleteProfileAtletaStep3.this, CompleteProfileAtletaStep4.class);
            startActivity(it);

            finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }

    /**
     * Returns to Step2; if anything differs from the snapshots, it first asks whether to leave,
     * and only the positive answer navigates.
     */
    public void backAction(View v){
        // Uses the same field-by-field comparison as saveAction, so a field added to one check
        // must be added to all three.
        if (!tempoMedioPre.equals(tempo_medio.getText().toString()) ||
            !distanciaMediaPre.equals(distancia_media.getText().toString()) ||
            !alcanceSaltoPre.equals(alcance_salto.getText().toString()) ||
            !velocidadeMediaPre.equals(velocidade_media.getText().toString()) ||
            !totalLutasPre.equals(total_lutas.getText().toString()) ||
            !vitoriasPre.equals(vitorias.getText().toString()) ||
            !vNocautePre.equals(v_nocaute.getText().toString()) ||
            !vFinalizacaoPre.equals(v_finalizacao.getText().toString()) ||
            !vDecisaoPre.equals(v_decisao.getText().toString()) ||
            !derrotasPre.equals(derrotas.getText().toString()) ||
            !dNocautePre.equals(d_nocaute.getText().toString()) ||
            !dFinalizacaoPre.equals(d_finalizacao.getText().toString()) ||
            !dDecisaoPre.equals(d_decisao.getText().toString()) ||
            !dDesqualificacaoPre.equals(d_desqualificacao.getText().toString()) ||
            !dSemResultadoPre.equals(d_semresultado.getText().toString()) ||
            !detalheLesaoPre.equals(detalhe_lesao.getText().toString()) ||
            !detalheHabilidadesPre.equals(detalhe_habilidades.getText().toString()) ||
            !lesaoPre.equals(lesao)) {
            // Any exception while building or styling the dialog is only printed, and the user
            // stays on this screen.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);

                builder.setTitle(R.string.alerta_atencao);
                // The alert text is wrapped in a white font tag and passed through Html.fromHtml
                // so that it shows in that colour.
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.edit_close_alert) + "</font>"));

                // A null listener on the negative button just closes the dialog and keeps the
                // edits.
                builder.setNegativeButton(R.string.no, null);
                // On confirmation, Step2 is started and this activity finished with a right-slide
                // transition; unsaved edits are dropped.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(CompleteProfileAtletaStep3.this, CompleteProfileAtletaStep2.class);
                        startActivity(it);

                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                });

                // The dialog's buttons are only available after show(), so the accent colour is
                // applied after this call.
                AlertDialog alert = builder.create();
                alert.show();

                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorAccent));

                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorAccent));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no changes, the flow goes straight back to Step2.
            Intent it = new Intent(CompleteProfileAtletaStep3.this, CompleteProfileAtletaStep2.class);
            startActivity(it);

            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    /**
     * Closes the step with RESULT_OK, asking first when there are unsaved changes, in the same way
     * as backAction.
     */
    public void closeAction(View v){
        if (!tempoMedioPre.equals(tempo_medio.getText().toString()) ||
            !distanciaMediaPre.equals(distancia_media.getText().toString()) ||
            !alcanceSaltoPre.equals(alcance_salto.getText().toString()) ||
            !velocidadeMediaPre.equals(velocidade_media.getText().toString()) ||
            !totalLutasPre.equals(total_lutas.getText().toString()) ||
            !vitoriasPre.equals(vitorias.getText().toString()) ||
            !vNocautePre.equals(v_nocaute.getText().toString()) ||
            !vFinalizacaoPre.equals(v_finalizacao.getText().toString()) ||
            !vDecisaoPre.equals(v_decisao.getText().toString()) ||
            !derrotasPre.equals(derrotas.getText().toString()) ||
            !dNocautePre.equals(d_nocaute.getText().toString()) ||
            !dFinalizacaoPre.equals(d_finalizacao.getText().toString()) ||
            !dDecisaoPre.equals(d_decisao.getText().toString()) ||
            !dDesqualificacaoPre.equals(d_desqualificacao.getText().toString()) ||
            !dSemResultadoPre.equals(d_semresultado.getText().toString()) ||
            !detalheLesaoPre.equals(detalhe_lesao.getText().toString()) ||
            !detalheHabilidadesPre.equals(detalhe_habilidades.getText().toString()) ||
            !lesaoPre.equals(lesao)) {
            // Same confirmation dialog and message as backAction; only the confirming action is
            // different.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);

                builder.setTitle(R.string.alerta_atencao);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.edit_close_alert) + "</font>"));

                builder.setNegativeButton(R.string.no, null);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK is returned whether or not anything was saved, and the screen
                        // slides down while the one below stays still.
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition( R.anim.stay, R.anim.slide_out_down );
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorAccent));

                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorAccent));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no changes, the step closes at once with the same result and animation.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition( R.anim.stay, R.anim.slide_out_down );
        }
    }

    /**
     * The system back key follows backAction, so it goes to Step2 with the same confirmation; the
     * view argument is not used there, so null is passed.
     */
    @Override
    public void onBackPressed() {
        backAction(null);
    }
}
