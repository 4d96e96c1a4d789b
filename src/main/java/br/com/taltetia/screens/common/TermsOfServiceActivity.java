package br.com.taltetia.screens.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import br.com.taltetia.R;

/**
 * Shows the terms of use. The "screenAnim" extra tells how the caller opened it, "vertical" or
 * "horizontal", and the screen closes the same way.
 */
public class TermsOfServiceActivity extends Activity {

    private boolean vertical;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity_terms);
        vertical = "vertical".equals(getIntent().getStringExtra("screenAnim"));
    }

    public void closeAction(View view) {
        finish();
        if (vertical)
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        else
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        closeAction(null);
    }
}
