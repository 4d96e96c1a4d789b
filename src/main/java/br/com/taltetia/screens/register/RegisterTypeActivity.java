/*
 * Shows a registration screen where the user picks one of four user types (atleta, clube,
 * empresario, patrocinador), then saves that choice to the Firebase Realtime Database and moves on
 * to RegisterSelectedActivity. The screen can arrive with a preselected type in the TYPE extra and
 * a name in the NAME extra. Both the radio buttons and the label click handlers go through the
 * same four set* methods, which keep the radios, the label colors and typeRegister in step.
 * registerTypeAction then reads typeRegister and passes it, with the name, to the next screen.
 */
package br.com.taltetia.screens.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.taltetia.R;
import br.com.taltetia.model.BTNCard;
import br.com.taltetia.utils.CustomTypefaceSpan;
import br.com.taltetia.utils.Global;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;

public class RegisterTypeActivity extends Activity {

    private static final String TAG = "RegisterType";
    private RadioButton radioAtleta, radioClube, radioEmpresario, radioPatrocinador;
    private TextView atletaText, clubeText, empresarioText, patrocinadorText;
    /**
     * Holds one of the four type keys that the set* methods write; this is what gets saved and
     * passed on as TYPE.
     */
    private String typeRegister;
    private String name;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * Overlay shown while the database write is running and hidden again if the write fails.
     */
    private FrameLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_type);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = Global.getDatabase().getReference();
        setCustomText((TextView)findViewById(R.id.textWantToKnow));
        radioAtleta=findViewById(R.id.radioAtleta);
        radioClube=findViewById(R.id.radioClube);
        radioEmpresario=findViewById(R.id.radioEmpresario);
        radioPatrocinador=findViewById(R.id.radioPatrocinador);
        atletaText=findViewById(R.id.atletaText);
        clubeText=findViewById(R.id.clubeText);
        empresarioText=findViewById(R.id.empresarioText);
        patrocinadorText=findViewById(R.id.patrocinadorText);
        loading=findViewById(R.id.frameLoading);
        loading.setVisibility(View.GONE);
        // Without a TYPE extra, typeRegister stays atleta, but no set* method runs, so the radios
        // and label colors stay as the layout defines them.
        typeRegister= "atleta";
        Intent intent = getIntent();
        if (intent.hasExtra( "TYPE")) {
            typeRegister = intent.getExtras().getString("TYPE");
            // A TYPE value outside these four cases is still kept in typeRegister, but no radio is
            // checked for it.
            switch(typeRegister){
                case "atleta":
                    setAtleta();
                    break;
                case "empresario":
                    setEmpresario();
                    break;
                case "clube":
                    setClube();
                    break;
                case "patrocinador":
                    setPatrocinador();
                    break;
            }
        }
        if (intent.hasExtra( "NAME")) {
            name = intent.getExtras().getString("NAME");
        }
    }

    /**
     * Builds "part0 appName part2" with the app name in the black weight and the surrounding text
     * in semibold. For example, with part0 of length 10 and an app name of length 7, the black
     * span covers 10 to 19. That range takes in both spaces around the name, and the last semibold
     * span runs from 19 to the end.
     */
    private void setCustomText(TextView view) {
        String textWantToKnow1 = getResources().getString(R.string.register_who_0);
        String appName = getResources().getString(R.string.app_name);
        String textWantToKnow2 = getResources().getString(R.string.register_who_2);
        SpannableStringBuilder str = new SpannableStringBuilder(textWantToKnow1+" ");
        str.append(appName+" ");
        str.append(textWantToKnow2);
        str.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this, "semibold")), 0, textWantToKnow1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The +2 counts the two spaces appended after part0 and after the app name.
        str.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this, "black")), textWantToKnow1.length(), textWantToKnow1.length()+appName.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this, "semibold")), textWantToKnow1.length()+appName.length()+2, textWantToKnow1.length()+appName.length()+textWantToKnow2.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(str);
    }

    /**
     * These four selectAction* methods are click handlers for the label areas. They have the same
     * effect as tapping the matching radio.
     */
    public void selectActionAtleta(View view) {
        setAtleta();
    }

    public void selectActionClube(View view) {
        setClube();
    }

    public void selectActionEmpresario(View view) {
        setEmpresario();
    }

    public void selectActionPatrocinador(View view) {
        setPatrocinador();
    }

    /**
     * Acts only when the tapped radio ends up checked. The set* methods then uncheck the other
     * three themselves.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.radioAtleta:
                if (checked)
                    setAtleta();
                break;
            case R.id.radioClube:
                if (checked)
                    setClube();
                break;
            case R.id.radioEmpresario:
                if (checked)
                    setEmpresario();
                break;
            case R.id.radioPatrocinador:
                if (checked)
                    setPatrocinador();
                break;
        }
    }

    /**
     * Each set* method checks exactly one radio, unchecks the rest, colors only its own label with
     * colorAccent (the others white) and records its type key. Adding a fifth type means updating
     * all of them.
     */
    private void setAtleta(){
        radioAtleta.setChecked(true);
        radioClube.setChecked(false);
        radioEmpresario.setChecked(false);
        radioPatrocinador.setChecked(false);
        atletaText.setTextColor(getResources().getColor(R.color.colorAccent));
        clubeText.setTextColor(getResources().getColor(R.color.white));
        empresarioText.setTextColor(getResources().getColor(R.color.white));
        patrocinadorText.setTextColor(getResources().getColor(R.color.white));
        typeRegister= "atleta";
    }

    private void setClube(){
        radioAtleta.setChecked(false);
        radioClube.setChecked(true);
        radioEmpresario.setChecked(false);
        radioPatrocinador.setChecked(false);
        atletaText.setTextColor(getResources().getColor(R.color.white));
        clubeText.setTextColor(getResources().getColor(R.color.colorAccent));
        empresarioText.setTextColor(getResources().getColor(R.color.white));
        patrocinadorText.setTextColor(getResources().getColor(R.color.white));
        typeRegister= "clube";
    }
    private void setEmpresario(){
        radioAtleta.setChecked(false);
        radioClube.setChecked(false);
        radioEmpresario.setChecked(true);
        radioPatrocinador.setChecked(false);
        atletaText.setTextColor(getResources().getColor(R.color.white));
        clubeText.setTextColor(getResources().getColor(R.color.white));
        empresarioText.setTextColor(getResources().getColor(R.color.colorAccent));
        patrocinadorText.setTextColor(getResources().getColor(R.color.white));
        typeRegister= "empresario";
    }
    private void setPatrocinador(){
        radioAtleta.setChecked(false);
        radioClube.setChecked(false);
        radioEmpresario.setChecked(false);
        radioPatrocinador.setChecked(true);
        atletaText.setTextColor(getResources().getColor(R.color.white));
        clubeText.setTextColor(getResources().getColor(R.color.white));
        empresarioText.setTextColor(getResources().getColor(R.color.white));
        patrocinadorText.setTextColor(getResources().getColor(R.color.colorAccent));
        typeRegister= "patrocinador";
    }

    /**
     * Sends all the user fields in one updateChildren call under users/<uid>. Each Global.thisUser
     * setter is handed childUpdates to record its change. The overlay stays visible until one of
     * the two listeners runs.
     */
    public void registerTypeAction(View view){
        loading.setVisibility(View.VISIBLE);
        FirebaseUser currentUser = mAuth.getCurrentUser();
        HashMap<String, Object> childUpdates = new HashMap<>();
        Global.thisUser.setType_user(typeRegister, childUpdates);
        Global.thisUser.setToken(Global.getUserDeviceToken(this), childUpdates);
        Global.thisUser.setBtn_card(new BTNCard("",1, null), childUpdates);

        // Clube and patrocinador call setBtn_card a second time with 0 instead of the 1 used
        // above.
        if(typeRegister.equals("clube") || typeRegister.equals("patrocinador")){
            Global.thisUser.setBtn_card(new BTNCard("",0, null), childUpdates);
        }

        mDatabase.child("users").child(currentUser.getUid()).updateChildren(childUpdates)
        .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Runs only after the write succeeds, so the next screen always starts with the
                // saved type.
                Global.sendAnalyticsEvent(getApplicationContext(), TAG, "type_user_select", typeRegister);
                Intent intent = new Intent(RegisterTypeActivity.this, RegisterSelectedActivity.class);
                // NAME is forwarded as received and may be null if the NAME extra was absent.
                intent.putExtra("NAME", name);
                intent.putExtra("TYPE", typeRegister);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                // Finishing removes this screen from the back stack, so Back on the next screen
                // does not return here.
                finish();
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // Hiding the overlay lets the user press the button again to retry.
                loading.setVisibility(View.GONE);
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
            }
        });
    }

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

    /**
     * Replaces the normal back action with a confirmation dialog. "Yes" calls finishAffinity,
     * which closes this activity and those below it in the task. "No" only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
            builder.setTitle(R.string.alerta_atencao);
            builder.setMessage(Html.fromHtml(
                    "<font color='#ffffff'>" + getResources().getString(R.string.message_close_app)+"</font>"
            ));
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    finishAffinity();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            // Dialog buttons exist only after show(), which is why they are recolored here rather
            // than in the builder.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
