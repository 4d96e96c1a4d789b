package br.com.taltetia.screens.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;

/**
 * First sign-up step: creates the e-mail account and its users/<uid> node, then goes on to the
 * choice of profile type with the name typed here.
 */
public class RegisterActivity extends MainActivity {

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private FrameLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupUI(findViewById(R.id.parent));
        nameEdit = findViewById(R.id.nameEdit);
        emailEdit = findViewById(R.id.emailEdit);
        passwordEdit = findViewById(R.id.passwordEdit);
        loading = findViewById(R.id.frameLoading);
        loading.setVisibility(View.GONE);
    }

    public void registerAction(View v) {
        final String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (name.length() == 0 || email.length() == 0 || password.length() == 0) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.register_null).toString(), "top");
        } else if (!Global.isEmailValid(email)) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.email_not_valid).toString(), "top");
            emailEdit.requestFocus();
        } else {
            loading.setVisibility(View.VISIBLE);
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            saveUser(authResult.getUser(), name);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            showError(e.getMessage());
                        }
                    });
        }
    }

    private void saveUser(FirebaseUser fUser, final String name) {
        final User user = new User();
        HashMap<String, Object> values = new HashMap<>();
        long now = System.currentTimeMillis();
        user.setUid(fUser.getUid(), values);
        user.setEmail(fUser.getEmail(), values);
        user.setProvider("email", values);
        user.setRegister_date(now, values);
        // Stored negated, as the profile screens do, so an ascending sort lists the newest first.
        user.setLast_update(now * -1, values);
        Global.getDatabase().getReference().child("users").child(fUser.getUid()).updateChildren(values)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Global.thisUser = user;
                        Intent intent = new Intent(RegisterActivity.this, RegisterTypeActivity.class);
                        intent.putExtra("NAME", name);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showError(getResources().getText(R.string.alerta_falha_firebase).toString());
                    }
                });
    }

    private void showError(String message) {
        loading.setVisibility(View.GONE);
        Global.makeToast(getApplicationContext(), message, "top");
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
