/*
 * Shows one user's card in a flip view, lets the viewer share a rendered image of that card, and
 * decides whether tapping the card's complete-profile action opens the editor, a full profile
 * screen or an access popup. onCreate reads the user, a vertical value and the origin screen from
 * the intent, then builds a one-item list and its adapter. onResume swaps in Global.thisUser when
 * the card is the viewer's own, and may offer a rating prompt once a profile action has happened.
 * The share button turns the item's screenshot flag on, stacks every adapter view into one bitmap,
 * turns the flag off, writes the image to app storage and sends it through a chooser. The static
 * user set in onCreate is read later by onCompleteProfile and by the popup's OK handler.
 */
package br.com.taltetia.screens.profile;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.MainProfileAtletaActivity;
import br.com.taltetia.screens.btncard.MainProfileClubeActivity;
import br.com.taltetia.screens.btncard.support.BTNCardViewAdapter;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;
import br.com.flipview.FlipView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainBTNCardActivity extends MainActivity implements BTNCardViewAdapter.Callback {
    private static final String TAG = "Profile";
    /**
     * Static, so every instance of this activity shares it; it is overwritten on each onCreate.
     */
    private static User user;
    /**
     * Passed straight through to the adapter; it is 0 when the intent has no "screenY" extra.
     */
    private static int screenY;
    /**
     * Decides both the back icon and the exit animation; onCreate and backAction call equals on
     * it, so callers must supply the "from" extra.
     */
    private static String fromScreen;
    private FlipView btncardView;
    private ArrayList<User> btnCardList;
    private BTNCardViewAdapter mAdapter;
    /**
     * Becomes true only through onCompleteProfile, which makes the rating prompt in onResume
     * possible.
     */
    private Boolean editProfileAction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_btncard);

        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("User");
        screenY = intent.getIntExtra("screenY",0);
        fromScreen = intent.getStringExtra("from");

        ImageButton backBtn = findViewById(R.id.backBtn);
        ImageButton shareAction = findViewById(R.id.shareAction);
        btncardView = findViewById(R.id.btncard_view);
        // Any origin other than "main" shows a close icon, which pairs with the slide-down exit in
        // backAction.
        if(!fromScreen.equals("main")) {
            backBtn.setImageDrawable(getResources().getDrawable(R.drawable.close_white));
        }

        // The list always holds exactly one card, so index 0 is the displayed user everywhere in
        // this class.
        btnCardList = new ArrayList<>();
        btnCardList.add(user);
        Boolean ownProfile = false;
        // ownProfile tells the adapter whether the card belongs to the signed-in user.
        if(user.getUid().equals(Global.thisUser.getUid())){
            ownProfile = true;
        }
        mAdapter = new BTNCardViewAdapter(this, btnCardList, Global.thisUser, screenY, ownProfile,"profile");
        mAdapter.setCallback(this);
        btncardView.setAdapter(mAdapter);
        btncardView.peakNext(0);

        //screenshot
        shareAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set before getScreenShot builds fresh adapter views and is cleared
                // right after, so only the captured views see it set.
                btnCardList.get(0).setScreenshot(true);
                mAdapter.notifyDataSetChanged();
                Bitmap bitmap = getScreenShot();
                btnCardList.get(0).setScreenshot(false);
                mAdapter.notifyDataSetChanged();

                // store writes to the directory from Global.getImagePath with the base name
                // "screenshot", while the next line rebuilds the path from Global.getFilepathApp;
                // both must resolve to the same file for the share to find it.
                store(bitmap, "screenshot");
                File imageFile = new File(Global.getFilepathApp(getApplicationContext())+ File.separator + "screenshot" + File.separator + "screenshot.jpg");

                shareImage(imageFile);
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();

        // When the card is the viewer's own, it is replaced by the live Global.thisUser, so edits
        // made in EditProfileActivity appear on return.
        if(btnCardList.get(0).getUid().equals(Global.thisUser.getUid())){
            btnCardList.set(0, Global.thisUser);
            mAdapter.notifyDataSetChanged();
        }

        SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
        Boolean showedRating = settings.getBoolean("rating", false);
        // All three guards must pass: no stored "rating" flag, Global.showRating not yet set, and
        // a profile action already taken. Setting Global.showRating first keeps the dialog from
        // appearing again while that global stays true, even after "Not now"; only the Rate button
        // stores the lasting "rating" flag.
        if(!showedRating && !Global.showRating && editProfileAction){
            Global.showRating = true;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_rating);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.message_rating)+"</font>"));
                builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "rating", "event");
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("rating", true);
                        editor.commit();
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // The market: intent is launched only when at least one activity resolves
                        // it, so startActivity never gets an unhandled intent here.
                        if (getApplication().getPackageManager().queryIntentActivities(myAppLinkToMarket, 0).size() > 0) {
                            startActivity(myAppLinkToMarket);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // Dialog buttons exist only after show(), so tinting has to follow it.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCompleteProfile(User user) {

        // Set before any branch, so every tap counts toward the rating prompt, even one that ends
        // in a popup.
        editProfileAction = true;
        // Only the viewer's own card opens the editor; the other branches handle viewing someone
        // else's card.
        if(Global.thisUser.getUid().equals(this.user.getUid())) {
            startActivity(new Intent(MainBTNCardActivity.this, EditProfileActivity.class));
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }else {
            // Checks run in order: an athlete viewer always gets the unpaid popup with a site
            // link, a fixed uid goes straight to the full profile, and only then is the viewer's
            // active flag consulted.
            if(Global.thisUser.getType_user().equals("atleta")) {
                popupAccess(getResources().getString(R.string.alert_nao_pago_complete_profile_atleta), true);

            } else if(Global.thisUser.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")){

                if (this.user.getType_user().equals("atleta")) {
                    Intent intent = new Intent(MainBTNCardActivity.this, MainProfileAtletaActivity.class);
                    intent.putExtra("User", this.user);
                    intent.putExtra("from", "btncard");
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                }else if (this.user.getType_user().equals("clube")) {
                    Intent intent = new Intent(MainBTNCardActivity.this, MainProfileClubeActivity.class);
                    intent.putExtra("User", this.user);
                    intent.putExtra("from", "btncard");
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }

            } else if (Global.thisUser.getAtivo() != null) {

                // An active flag of 0 gets the same unpaid popup as a missing flag in the final
                // else.
                if(Global.thisUser.getAtivo() == 0) {

                    popupAccess(getResources().getString(R.string.alert_nao_pago_complete_profile_clube), true);

                } else {

                    SharedPreferences settings = getSharedPreferences("UserInfo", 0);
                    String paidStatus = settings.getString("paid_status", "");

                    // The first time an active viewer reaches this point, "paid_status" is stored
                    // and an informational popup is shown; its OK button then opens the profile
                    // because goToSite is false. Later taps skip the popup and open the profile
                    // directly.
                    if (!paidStatus.equals("showed_popup")) {

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("paid_status","showed_popup");
                        editor.apply();

                        popupAccess(getResources().getString(R.string.alert_pago_complete_profile), false);

                    } else {

                        // A profile whose type is neither "atleta" nor "clube" opens nothing.
                        if (this.user.getType_user().equals("atleta")) {
                            Intent intent = new Intent(MainBTNCardActivity.this, MainProfileAtletaActivity.class);
                            intent.putExtra("User", this.user);
                            intent.putExtra("from", "btncard");
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                        }else if (this.user.getType_user().equals("clube")) {
                            Intent intent = new Intent(MainBTNCardActivity.this, MainProfileClubeActivity.class);
                            intent.putExtra("User", this.user);
                            intent.putExtra("from", "btncard");
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                }

            } else {
                popupAccess(getResources().getString(R.string.alert_nao_pago_complete_profile_clube), true);
            }
        }
    }

    @Override
    public void onFollowProfile(String userID, String name, String image, Boolean follow, String type, int position) {

    }

    //region ScreenShot

    private Bitmap getScreenShot() {
        // Each item is inflated fresh (convertView null), measured at the flip view's width with
        // unbounded height, laid out and cached, then the bitmaps are stacked top to bottom.
        // Example: items 900 and 400 px tall give a 1300 px canvas, with the second drawn at y =
        // 900.
        int size = mAdapter.getCount();
        List<Bitmap> bitmaps = new ArrayList<>();
        View screenView;
        int totalHeight = 0;
        for (int i = 0; i < size; i++) {
            screenView = mAdapter.getView(i, null, btncardView);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(btncardView.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED);
            screenView.measure(widthSpec, heightSpec);
            screenView.layout(0, 0, screenView.getMeasuredWidth(), screenView.getMeasuredHeight());
            screenView.setDrawingCacheEnabled(true);
            screenView.buildDrawingCache();
            bitmaps.add(screenView.getDrawingCache());
            totalHeight += screenView.getMeasuredHeight();
        }
        // Width comes from getMeasuredWidth, while items were measured with getWidth; these agree
        // once the flip view has been laid out.
        Bitmap bigBitmap = Bitmap.createBitmap(btncardView.getMeasuredWidth(), totalHeight, Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bigBitmap);
        Paint paint = new Paint();
        int iHeight = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            bigCanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();
            // Each item bitmap is recycled once it is drawn, so only bigBitmap holds the pixels
            // afterwards.
            bmp.recycle();
        }

        return bigBitmap;
    }

    private void store(Bitmap bm, String filepath) {
        // The same argument names both the subdirectory lookup and the file's base name, so
        // "screenshot" gives a file named screenshot.jpg.
        final String dirPath = Global.getImagePath(getApplicationContext(), filepath);
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dirPath, filepath+".jpg");
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareImage(File file){
        // The authority string must match a FileProvider declared for the app, and the read grant
        // below lets the receiving app open the content URI.
        Uri uri = FileProvider.getUriForFile(this, "br.com.taltetia.fileprovider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        String shareSub= "";
        String shareBody="";
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The analytics event is sent only when the chooser starts; if no activity can take
            // it, a toast is shown instead.
            startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_btncard).toString()));
            Global.sendAnalyticsEvent(getApplicationContext(), TAG, "share_btncard","button");
        }catch(ActivityNotFoundException ex) {
            Global.makeToast(getApplicationContext(), getResources().getText(R.string.failed_share).toString(),"top");
        }
    }

    //endregion

    //region popup

    private void popupAccess(String message, Boolean goToSite) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
            builder.setTitle(R.string.app_name);
            // With goToSite true, the plans URL (siteBaseUrl followed by sitePlanos) is appended
            // to the message text.
            builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+message + (goToSite ? (" " + Global.siteBaseUrl + Global.sitePlanos) : "") +"</font>"));
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // OK opens the profile only for the informational popup; for the unpaid popups
                    // it just dismisses.
                    if (!goToSite) {

                        if (user.getType_user().equals("atleta")) {
                            Intent intent = new Intent(MainBTNCardActivity.this, MainProfileAtletaActivity.class);
                            intent.putExtra("User", user);
                            intent.putExtra("from", "btncard");
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }else if (user.getType_user().equals("clube")) {
                            Intent intent = new Intent(MainBTNCardActivity.this, MainProfileClubeActivity.class);
                            intent.putExtra("User", user);
                            intent.putExtra("from", "btncard");
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                }
            });
            if(goToSite) {
                builder.setPositiveButton(R.string.go_to_site, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MainBTNCardActivity.this, WebviewActivity.class);
                        // The web view receives only the plans path under the "PATH" extra.
                        intent.putExtra("PATH", Global.sitePlanos);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    }
                });
            }

            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            // The positive button exists only when goToSite is true, so it is tinted only then.
            if(goToSite) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //endregion

    //region user actions

    public void backAction(View v) {
        // RESULT_OK is returned on every exit, whatever happened on this screen.
        setResult(RESULT_OK);
        finish();
        // The exit animation mirrors how the screen was entered: sideways from main, downward
        // otherwise.
        if(fromScreen.equals("main")) {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }else{
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through backAction so it gets the same result and animation.
        backAction(null);
    }

    //endregion
}
