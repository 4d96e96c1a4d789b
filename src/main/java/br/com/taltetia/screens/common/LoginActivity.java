package br.com.taltetia.screens.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.screens.register.RegisterSelectedActivity;
import br.com.taltetia.screens.register.RegisterTypeActivity;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Member login: signs in with e-mail and password, loads the member's node into Global.thisUser
 * and opens the main screen, or the type choice for an account that never picked one.
 * Patrocinador and empresario accounts are told they can't enter yet and are signed out.
 */
public class LoginActivity extends MainActivity {

    private EditText emailEdit;
    private EditText passwordEdit;
    private FrameLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupUI(findViewById(R.id.parent));
        emailEdit = findViewById(R.id.emailEdit);
        passwordEdit = findViewById(R.id.passwordEdit);
        loading = findViewById(R.id.frameLoading);
        loading.setVisibility(View.GONE);
    }

    public void loginAction(View v) {
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (email.length() == 0 || password.length() == 0) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.register_null).toString(), "top");
            return;
        }
        loading.setVisibility(View.VISIBLE);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        loadUser(authResult.getUser().getUid());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showError(e.getMessage());
                    }
                });
    }

    private void loadUser(String uid) {
        Global.getDatabase().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user == null) {
                    showError(getResources().getText(R.string.alerta_falha_firebase).toString());
                    return;
                }
                Global.thisUser = user;
                String type = user.getType_user();
                if (type == null) {
                    Intent intent = new Intent(LoginActivity.this, RegisterTypeActivity.class);
                    intent.putExtra("NAME", user.getName());
                    open(intent);
                } else if (type.equals("patrocinador") || type.equals("empresario")) {
                    showAlertProfileCantLogin();
                } else if (user.getSport() == null) {
                    // Sign-up stopped after the type choice: back to its details step.
                    Intent intent = new Intent(LoginActivity.this, RegisterSelectedActivity.class);
                    intent.putExtra("NAME", user.getName());
                    intent.putExtra("TYPE", type);
                    open(intent);
                } else {
                    open(new Intent(LoginActivity.this, TalteTiaActivity.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showError(getResources().getText(R.string.alerta_falha_firebase).toString());
            }
        });
    }

    private void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    private void showError(String message) {
        loading.setVisibility(View.GONE);
        Global.makeToast(getApplicationContext(), message, "top");
    }

    private void showAlertProfileCantLogin() {
        FirebaseAuth.getInstance().signOut();
        loading.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
        builder.setTitle(R.string.alerta_atencao);
        builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.alerta_message_type_user) + "</font>"));
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    }

    public void backAction(View v) {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        backAction(null);
    }
}
