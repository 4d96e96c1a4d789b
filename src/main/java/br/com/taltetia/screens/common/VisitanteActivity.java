/*
 * Shows a screen with two formatted paragraphs and three navigation actions. onCreate inflates the
 * layout and passes each TextView to a builder that joins two string resources around the app
 * name. The builder gives each of the three pieces its own CustomTypefaceSpan. The public View
 * methods play a video, move on to TutorialActivity, or close the screen, and the back key goes
 * through backAction so it gets the same exit animation.
 */
package br.com.taltetia.screens.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import br.com.taltetia.R;
import br.com.taltetia.screens.profile.VideoPlayerActivity;
import br.com.taltetia.utils.CustomTypefaceSpan;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;

public class VisitanteActivity extends MainActivity{

    private static final String TAG = "VisitanteActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitante);

        TextView tv_text_1 = findViewById(R.id.text_1);
        TextView tv_text_2 = findViewById(R.id.text_2);

        setCustomText(tv_text_1);
        setCustomText2(tv_text_2);


    }

    /**
     * The text is text_1, a space, the app name, then text_2. The space belongs to the middle
     * span, so the three span ranges touch without a gap. Example: lengths 10, 7 and 20 give spans
     * [0,10), [10,18) and [18,38), and 38 is the full builder length.
     */
    private void setCustomText(TextView textView){

        String text_1 = getResources().getString(R.string.visitante_text_1);
        String app_name = getResources().getString(R.string.app_name);
        String text_2 = getResources().getString(R.string.visitante_text_2);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text_1+" ");

        spannableStringBuilder.append(app_name);
        spannableStringBuilder.append(text_2);

        spannableStringBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this,"regular")),0,text_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this,"")),text_1.length(),text_1.length()+app_name.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this,"regular")),text_1.length()+app_name.length()+1,text_1.length()+app_name.length()+text_2.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableStringBuilder);
    }

    /**
     * Builds the same three spans as setCustomText, but here the space follows the app name, so
     * the middle span covers the name and its trailing space.
     */
    private void setCustomText2(TextView textView){

        String text_1 = getResources().getString(R.string.visitante_text_3);
        String app_name = getResources().getString(R.string.app_name);
        String text_2 = getResources().getString(R.string.visitante_text_4);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text_1);

        spannableStringBuilder.append(app_name+" ");
        spannableStringBuilder.append(text_2);

        spannableStringBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this,"regular")),0,text_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this,"")),text_1.length(),text_1.length()+app_name.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this,"regular")),text_1.length()+app_name.length()+1,text_1.length()+app_name.length()+text_2.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableStringBuilder);
    }

    public void moreAction(View view){
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", "https://media.example/intro_video.mp4");
        startActivity(intent);
    }

    /**
     * Passes Profile as 0 and slides the next screen in from the left; backAction uses the
     * matching right-hand animations.
     */
    public void nextAction(View view){
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("Profile", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    public void backAction(View view){
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Routes the hardware back key through backAction so finishing always plays the same exit
     * animation.
     */
    @Override
    public void onBackPressed(){
        backAction(null);
    }
}
