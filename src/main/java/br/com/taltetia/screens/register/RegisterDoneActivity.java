package br.com.taltetia.screens.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.taltetia.R;
import br.com.taltetia.screens.common.LoginActivity;
import br.com.taltetia.utils.MainActivity;

/**
 * Last sign-up step: the account is made and its e-mail is to be confirmed; MODALIDADE adds the
 * note that the free-text sport is not served yet. The way on is the login.
 */
public class RegisterDoneActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_done);
        if (getIntent().getBooleanExtra("MODALIDADE", false)) {
            findViewById(R.id.modalidadeText).setVisibility(View.VISIBLE);
        }
    }

    public void loginAction(View v) {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }
}
