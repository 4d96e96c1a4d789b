/*
 * Opening screen offering three ways in: register, log in as a member, or enter as a visitor. Each
 * action starts its activity with the same pair of transition animations.
 */
package br.com.taltetia.screens.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.taltetia.R;
import br.com.taltetia.screens.register.RegisterActivity;
import br.com.taltetia.utils.MainActivity;

public class InitialActivity extends MainActivity {

    private static final String TAG = "InitialActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
    }

    public void registerAction(View v){
        startActivity(new Intent (InitialActivity.this, RegisterActivity.class));
        // overridePendingTransition must follow startActivity to apply to that launch; this screen
        // is not finished, so Back returns to it.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    public void memberAction(View v){
        startActivity(new Intent (InitialActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    public void visitanteAction(View v){
        startActivity(new Intent (InitialActivity.this, VisitanteActivity.class));
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }
}
