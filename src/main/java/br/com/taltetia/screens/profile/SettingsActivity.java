/*
 * Settings screen that styles an about label, keeps a notification switch in step with a stored
 * preference and the user's database token, opens the about, tutorial, terms, contacts and invite
 * screens, and logs out. The switch stores "Followers" as "true" or "false" text; turning it on
 * writes the current Firebase instance token under users/<uid>/token, and turning it off writes
 * "-1" there. Logout writes an online timestamp and the "-1" token in one update, and only after
 * that write succeeds does it sign out, clear "FirstAccess" and open InitialActivity.
 */
package br.com.taltetia.screens.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.taltetia.R;
import br.com.taltetia.screens.common.InitialActivity;
import br.com.taltetia.screens.common.TermsOfServiceActivity;
import br.com.taltetia.screens.common.TutorialActivity;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.utils.CustomTypefaceSpan;
import br.com.taltetia.utils.Global;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.suke.widget.SwitchButton;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "Settings";

    //region default actions

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		final TextView aboutText = findViewById(R.id.aboutText);
        SwitchButton switchFollowers = findViewById(R.id.switch_followers);

        String aboutString = getResources().getString(R.string.settings_about);
        String talteTiaString = getResources().getString(R.string.title_activity_taltetia);

        // The trailing space separates the two parts, and the span offsets count it. With an about
        // text of 5 chars and a name of 10, the first span covers 0–5 and the second font span and
        // the color span cover 5–16, that is the space plus the name.
        SpannableStringBuilder sb = new SpannableStringBuilder(aboutString + " ");
        sb.append(talteTiaString);
        sb.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this,"din")), 0, aboutString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new CustomTypefaceSpan("lato", Global.getFont(this,"din")), aboutString.length(), aboutString.length()+talteTiaString.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), aboutString.length(), aboutString.length()+talteTiaString.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutText.setText(sb);

        // Only the exact string "true" shows the switch on; a missing or any other value shows it
        // off.
        final SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String followers = settings.getString("Followers","");
        if(followers.equals("true")){
            // The checked state is set before the listener is attached, so restoring it writes
            // nothing to preferences or the database.
            switchFollowers.setChecked(true);
        }else{
            switchFollowers.setChecked(false);
        }

        switchFollowers.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                SharedPreferences.Editor editor = settings.edit();
                // Turning on fetches the token asynchronously; turning off writes "-1" at once.
                // The preference is committed right away in both cases, without waiting for the
                // database write.
                if(isChecked){
                    editor.putString("Followers","true");
                    updateToken();
                }else{
                    editor.putString("Followers","false");
                    Map childUpdates = new HashMap<>();
                    childUpdates.put(Global.thisUser.getUid() + "/token", "-1");
                    Global.getDatabase().getReference().child("users").updateChildren(childUpdates);
                }
                editor.commit();
            }
        });
	}

    private void updateToken(){
        // The listener is bound to this activity, so it is removed if the activity stops before
        // the token arrives, and nothing is written then; only the success path writes.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();

                Map childUpdates = new HashMap<>();
                // The key is relative to the "users" node, so it updates just that user's token
                // child.
                childUpdates.put(Global.thisUser.getUid() + "/token", newToken);
                Global.getDatabase().getReference().child("users").updateChildren(childUpdates);
            }
        });
    }
	
	//endregion

    //region user actions

    public void aboutAction(View v){
        Intent intent = new Intent(SettingsActivity.this, WebviewActivity.class);
        intent.putExtra("PATH", Global.siteSobre);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    public void tutorialAction(View v){
        Intent intent = new Intent(SettingsActivity.this, TutorialActivity.class);
        intent.putExtra("Profile",1);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    public void termsAction(View v){
        Intent intent = new Intent(SettingsActivity.this, TermsOfServiceActivity.class);
        intent.putExtra("screenAnim","horizontal");
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    public void contactsAction(View v){
        startActivity(new Intent(SettingsActivity.this, ContactsActivity.class));
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    public void inviteAction(View v){
        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "invite_friends", "button");
        // A mailto URI with no address leaves the recipient to the user, and ACTION_SENDTO limits
        // the chooser to apps that handle mailto.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.settings_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.settings_email_body));
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.contacts_choose_app_mail)));
    }

    public void logoutAction(View v){

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
            builder.setTitle(R.string.alerta_atencao);
            builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.message_logout_app)+"</font>"));
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(@NonNull DialogInterface dialog, int which) {

                    Map logoutUpdate = new HashMap<>();
                    // Both keys are full paths from the root, so one updateChildren call writes
                    // them together; ServerValue.TIMESTAMP is filled in by the server.
                    logoutUpdate.put("users/" + Global.thisUser.getUid() + "/online", ServerValue.TIMESTAMP);
                    logoutUpdate.put("users/" + Global.thisUser.getUid() + "/token", "-1");
                    Global.getDatabase().getReference().updateChildren(logoutUpdate).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Sign-out runs only after the token reset is stored; on failure the
                            // user stays signed in and sees a toast.
                            FirebaseAuth.getInstance().signOut();
                            Global.sendAnalyticsEvent(getApplicationContext(), TAG, "logout", "button");
                            SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
                            // "FirstAccess" is reset to an empty string, not removed.
                            editor.putString("FirstAccess", "");
                            editor.commit();
                            Intent intent = new Intent(SettingsActivity.this, InitialActivity.class);
                            // CLEAR_TOP drops any activities above an existing InitialActivity,
                            // and finish closes this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                            finish();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                            Global.makeToast(SettingsActivity.this, getResources().getText(R.string.alerta_falha_firebase).toString(),"top");
                        }
                    });
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // Buttons exist only after show(), so they are tinted afterwards.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region default actions

    public void backAction(View v) {
        // Closes settings with the right-slide exit; hardware back routes here too.
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        backAction(null);
    }

    //endregion
}
