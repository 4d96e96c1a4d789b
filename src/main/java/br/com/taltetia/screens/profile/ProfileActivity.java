/*
 * Renders one user's profile, passed in as the serialized "User" extra, and lets the signed-in
 * account held in Global.thisUser act on it. onCreate fills the header from the passed object and
 * picks the background and placeholder by user type and sport. When the picture thumbnail is not
 * on disk, it downloads it from Firebase Storage into a local file. The chat, card and
 * full-profile buttons run nested checks of follow state, the ativo flags and a one-time
 * SharedPreferences flag, then either open another screen or show a popupAccess dialog.
 * followAction and updateUserInfo keep the Realtime Database, the in-memory follow maps and the
 * counters in step. A picture change goes from camera or gallery through onActivityResult,
 * saveAction, uploadImageThumb and saveDatabase in that order, and hands state along in the bmap,
 * resizedBitmap, actualPictureName, actualPictureNameThumb and mCurrentPhotoPath fields.
 */
package br.com.taltetia.screens.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.MainProfileAtletaActivity;
import br.com.taltetia.screens.btncard.MainProfileClubeActivity;
import br.com.taltetia.screens.chat.ChatActivity;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.utils.CustomFontTextViewDIN;
import br.com.taltetia.utils.CustomFontTextViewLatoBlack;
import br.com.taltetia.utils.CustomFontTextViewLatoRegular;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.Utility;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends Activity {
    private static final String TAG = "ProfileUser";
    /**
     * Request code for the gallery chooser. onActivityResult checks 555 and 666 first and only
     * then this value and REQUEST_TAKE_PHOTO, so all four codes must stay distinct or a result
     * will land in the wrong branch.
     */
    private static final int REQUEST_PIC_PHOTO = 2;
    private static final int REQUEST_TAKE_PHOTO = 3;
    /**
     * Root reference of the Realtime Database. Every read and write in this class builds full
     * paths from it, such as "users/<uid>/following/<uid>", and no sub-reference is cached.
     */
    private DatabaseReference mDatabase;
    /**
     * Profile being shown. It starts as the intent extra and updateUserInfo replaces it with a
     * fresh database snapshot, so listeners that run later read the newest copy rather than the
     * one passed in.
     */
    private User user;
    /**
     * Absolute path of the last file made by createImageFile. The gallery branch and the
     * post-camera step both call createImageFile, and each call overwrites this path. Only the
     * camera branch reads it back, after onSaveInstanceState and onCreate have carried it across a
     * recreation.
     */
    private String mCurrentPhotoPath = "";
    private CircleImageView profile_image;
    private AVLoadingIndicatorView loading_picture;
    private AVLoadingIndicatorView loading_follow;
    private CustomFontTextViewLatoBlack qtd_followers;
    private CustomFontTextViewDIN user_name;
    private CustomFontTextViewLatoBlack qtd_following;
    private CustomFontTextViewLatoRegular city_country;
    /**
     * Tri-state follow flag. onCreate sets it to true or false whenever the profile is someone
     * else's, and leaves it null on the user's own profile. followAction treats null the same as
     * true and takes an unfollow path.
     */
    private Boolean isFollowing;
    /**
     * Shared storage reference. The thumbnail download sets it to a bucket URL, and saveAction and
     * uploadImageThumb reset it to the storage root. The delete calls in their callbacks resolve
     * old names against whatever the field holds when they run.
     */
    private StorageReference storageRef;
    /**
     * Full-size image from the camera or gallery. saveAction compresses it at JPEG quality 80 for
     * the main upload, so it must still be set when that method runs.
     */
    private Bitmap bmap;
    /**
     * Copy of bmap scaled to the screen width. It is saved to a local thumb file at quality 70,
     * uploaded as the thumb at quality 80 by uploadImageThumb, and shown in profile_image once
     * saveDatabase succeeds.
     */
    private Bitmap resizedBitmap;
    /**
     * Storage name of the picture waiting to be saved. An empty string means nothing is pending:
     * saveAction returns without doing anything, and saveDatabase resets the field to empty after
     * a successful write.
     */
    private String actualPictureName = "";
    private CustomFontTextViewLatoBlack qtd_posts;
    /**
     * Thumb name built from actualPictureName by adding "_thumb" before ".jpg". uploadImageThumb
     * uploads under this name.
     */
    private String actualPictureNameThumb;
    /**
     * Full-screen overlay shown while the upload chain runs. The failure listeners of both uploads
     * hide it, and saveDatabase hides it at the end whatever the outcome.
     */
    private FrameLayout loading;
    private ImageButton btn_follow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // A camera photo may come back to a new instance, which needs the path it was written to.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath", "");

        // The extra is cast to User and dereferenced all through onCreate with no null check, so
        // any caller must put a User under the key "User".
        user = (User) getIntent().getSerializableExtra("User");

        // Root reference kept for the button handlers, followAction and the save chain. All of
        // them write multi-path maps against it.
        mDatabase = Global.getDatabase().getReference();

        profile_image = findViewById(R.id.profile_image);
        loading_picture = findViewById(R.id.loading_picture);
        ImageView bg_profile = findViewById(R.id.bg_profile);
        user_name = findViewById(R.id.user_name);
        CustomFontTextViewLatoBlack modalidade = findViewById(R.id.modalidade);
        city_country = findViewById(R.id.city_country);
        qtd_followers = findViewById(R.id.qtd_followers);
        qtd_following = findViewById(R.id.qtd_following);
        qtd_posts = findViewById(R.id.qtd_posts);
        LinearLayout layout_btncard = findViewById(R.id.layout_btncard);
        LinearLayout layout_complete_profile = findViewById(R.id.layout_complete_profile);
        FrameLayout reviews = findViewById(R.id.reviews);
        btn_follow = findViewById(R.id.btn_follow);
        loading_follow = findViewById(R.id.loading_follow);
        ImageView img_btn_left = findViewById(R.id.img_btn_left);
        ImageView image_camera = findViewById(R.id.image_camera);
        CustomFontTextViewDIN text_btn_left = findViewById(R.id.text_btn_left);
        FrameLayout framePhoto = findViewById(R.id.framePhoto);
        loading = findViewById(R.id.frameLoading);

        // Both spinners start hidden. loading_picture is also hidden again on every exit of the
        // thumbnail download, and loading_follow in followAction's success callbacks.
        loading_follow.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);

        // The photo frame starts inert. Only two cases enable it: the user's own athlete profile
        // (to open the card editor) and the user's own profile when it is the hard-coded uid or a
        // club (to change the picture).
        framePhoto.setClickable(false);

        // On the user's own profile the follow button is hidden and isFollowing is never assigned,
        // so it stays null.
        if (user.getUid().equals(Global.thisUser.getUid())) {
            btn_follow.setVisibility(View.GONE);
            if (user.getType_user().equals("atleta")) {
                framePhoto.setClickable(true);
            }
        } else {
            if (Global.thisUser.getFollowing() != null) {
                // Follow state comes from the cached Global.thisUser following map, not from the
                // database. A present entry selects the "following" drawable, and a missing key
                // gives null, which becomes false below.
                isFollowing = Global.thisUser.getFollowing().get(user.getUid());
                if (isFollowing != null) {
                    btn_follow.setImageDrawable(getResources().getDrawable(R.drawable.btn_profile_following));
                } else {
                    isFollowing = false;
                    btn_follow.setImageDrawable(getResources().getDrawable(R.drawable.btn_profile_follow));
                }
            } else {
                isFollowing = false;
                btn_follow.setImageDrawable(getResources().getDrawable(R.drawable.btn_profile_follow));
            }
        }

        // The hard-coded uid and club profiles swap the left button to a chat icon and the
        // uppercased btn_chat label. Athlete profiles keep the button as it is. The hard-coded uid
        // also gets the generic background instead of the club one.
        if ((user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) || (user.getType_user().equals("clube"))) {
            if (user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                bg_profile.setImageDrawable(getResources().getDrawable(R.drawable.bg_profile_generic));
            } else {
                bg_profile.setImageDrawable(getResources().getDrawable(R.drawable.bg_profile_clube));
            }
            img_btn_left.setImageDrawable(getResources().getDrawable(R.drawable.profile_ic_chat));
            text_btn_left.setText(getResources().getString(R.string.btn_chat).toUpperCase());

            // Only the owner of a club or hard-coded-uid profile sees the camera badge and can tap
            // the photo; visitors never can.
            if (user.getUid().equals(Global.thisUser.getUid())) {
                image_camera.setVisibility(View.VISIBLE);
                framePhoto.setClickable(true);
            }
        } else {
            // Sport names are compared with case-sensitive equals. For example, "futebol" in lower
            // case or any unknown sport falls through to the generic background.
            if (user.getSport().equals("Futebol")) {
                bg_profile.setImageDrawable(getResources().getDrawable(R.drawable.bg_profile_futebol));
            } else if (user.getSport().equals("Basquete")) {
                bg_profile.setImageDrawable(getResources().getDrawable(R.drawable.bg_profile_basquete));
            } else if (user.getSport().equals("Voleibol")) {
                bg_profile.setImageDrawable(getResources().getDrawable(R.drawable.bg_profile_volei));
            } else if (user.getSport().equals("Jiu-jitsu")) {
                bg_profile.setImageDrawable(getResources().getDrawable(R.drawable.bg_profile_jiujistu));
            } else {
                bg_profile.setImageDrawable(getResources().getDrawable(R.drawable.bg_profile_generic));
            }
        }

        user_name.setText(user.getNickname());

        String modalidade_feed;
        // The subtitle is a type-specific prefix resource, a space, then the sport, all
        // uppercased. The hard-coded uid shows its sport field alone with no prefix.
        if (user.getType_user().equals("atleta")) {
            modalidade_feed = getResources().getString(R.string.modalidade_feed) + " " + user.getSport();
        } else {
            if (user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                modalidade_feed = user.getSport();
            } else {
                modalidade_feed = getResources().getString(R.string.modalidade_feed_clube) + " " + user.getSport();
            }
        }
        modalidade.setText(modalidade_feed.toUpperCase());

        // City and country are joined with " | " only when both are non-empty. For city "Lisbon"
        // and country "Portugal" the text is "LISBON | PORTUGAL". City alone gives "LISBON", an
        // empty or null city with a country gives "PORTUGAL", and neither gives an empty line.
        String city_country_str = "";
        if (user.getProfile().getCity() != null) {
            if (user.getProfile().getCity().length() > 0) {
                city_country_str = user.getProfile().getCity();
                if ((user.getProfile().getCountry() != null) && (user.getProfile().getCountry().length() > 0)) {
                    city_country_str = city_country_str + " | " + user.getProfile().getCountry();
                }
            } else {
                if ((user.getProfile().getCountry() != null) && (user.getProfile().getCountry().length() > 0)) {
                    city_country_str = city_country_str + user.getProfile().getCountry();
                }
            }
        } else {
            if ((user.getProfile().getCountry() != null) && (user.getProfile().getCountry().length() > 0)) {
                city_country_str = user.getProfile().getCountry();
            }
        }
        city_country.setText(city_country_str.toUpperCase());

        // get an instance of imageloader
        final ImageLoader imageLoader = ImageLoader.getInstance();

        // create default options and display image from uri function will handle everything for us
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Hidden again here. It becomes visible only if the thumbnail has to be fetched from
        // storage.
        loading_picture.setVisibility(View.GONE);

        // Images are cached in memory and on disk, rotated by their EXIF data and scaled exactly
        // to the view. RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Picture names map to a thumb name by the same rule the save chain uses. A stored picture
        // "abc.jpg" is looked up as "abc_thumb.jpg" in the app's image folder.
        if ((user.getBtn_card().getPicture() != null) && (user.getBtn_card().getPicture().length() > 0)) {
            String[] picture_name_split = user.getBtn_card().getPicture().split(".jpg");
            String picture_name_thumb = picture_name_split[0] + "_thumb.jpg";
            File imgFile = new File(Global.getFilepathApp(getApplicationContext()) + File.separator + picture_name_thumb);
            if (imgFile.exists()) {
                // A local thumb of 2000 bytes or less is treated as unusable and replaced by the
                // placeholder. Because the file exists, this branch never downloads it again.
                if (imgFile.length() > 2000) {
                    imageLoader.displayImage(Uri.fromFile(imgFile).toString(), profile_image, options);
                } else {
                    if (user.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                    } else {
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            } else {
                // With no local copy, Global.getImagePath supplies the target path. A null path
                // shows the placeholder straight away with no network call.
                final String filePath = Global.getImagePath(getApplicationContext(), picture_name_thumb);
                if (filePath != null) {
                    loading_picture.setVisibility(View.VISIBLE);

                    // Two async steps follow. Storage resolves the bucket path to a download URL,
                    // then Ion writes that URL into filePath. Showing the image from the written
                    // file means the next visit takes the local branch above.
                    storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + picture_name_thumb);
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Ion.with(getApplicationContext())
                                    .load(String.valueOf(uri))
                                    .write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File file) {
                                            // A failed download shows the placeholder for the
                                            // user's type.
                                            if (e != null || file == null) {
                                                if (user.getType_user().equals("atleta")) {
                                                    profile_image.setImageResource(R.drawable.take_pic);
                                                } else {
                                                    profile_image.setImageResource(R.drawable.take_pic_clube);
                                                }
                                                loading_picture.setVisibility(View.GONE);
                                                return;
                                            }
                                            imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                                            // The spinner is cleared on each of the three
                                            // outcomes: the successful write, a failed write, and
                                            // a failed URL lookup in onFailure below.
                                            loading_picture.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            if (user.getType_user().equals("atleta")) {
                                profile_image.setImageResource(R.drawable.take_pic);
                            } else {
                                profile_image.setImageResource(R.drawable.take_pic_clube);
                            }
                            loading_picture.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (user.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                    } else {
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            }
        } else {
            // A profile with no picture name gets the placeholder for its type: athletes get
            // take_pic and every other type gets take_pic_clube.
            if (user.getType_user().equals("atleta")) {
                profile_image.setImageResource(R.drawable.take_pic);
            } else {
                profile_image.setImageResource(R.drawable.take_pic_clube);
            }
        }

        // The counters start from the map sizes and post count in the passed object. For other
        // users' profiles updateUserInfo overwrites them once the database read returns.
        if (user.getFollowers() != null) {
            qtd_followers.setText(String.valueOf(user.getFollowers().size()));
        } else {
            qtd_followers.setText("0");
        }

        if (user.getFollowing() != null) {
            qtd_following.setText(String.valueOf(user.getFollowing().size()));
        } else {
            qtd_following.setText("0");
        }

        if (user.getPosts() != null) {
            qtd_posts.setText(String.valueOf(user.getPosts()));
        } else {
            qtd_posts.setText("0");
        }

        // Shows a one-button information dialog whose text depends on whether the profile is an
        // athlete's. Any exception while building or styling it is printed and the tap does
        // nothing more.
        reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.sendAnalyticsEvent(ProfileActivity.this, TAG, "reviews", "button");
                try {
                    //Instantiate builder variable
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.TalteTiaDialogTheme);

                    // set title
                    builder.setTitle(R.string.app_name);

                    // set dialog message
                    String msg;
                    if (user.getType_user().equals("atleta")) {
                        msg = getResources().getString(R.string.reviews_alert_atleta);
                    } else {
                        msg = getResources().getString(R.string.reviews_alert_clube);
                    }
                    // The message is wrapped in a white font tag and parsed by Html.fromHtml so it
                    // shows white on the dialog theme.
                    builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + msg + "</font>"));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    //Create dialog
                    final AlertDialog alert = builder.create();

                    //Show dialog
                    alert.show();

                    //Change color buttons text
                    Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // getButton returns the button only after show() has created the dialog, so
                    // the accent colour can only be applied here.
                    button.setTextColor(getResources().getColor(R.color.colorAccent));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The left button is a chat button for club profiles and a card button for everyone else.
        // Each branch records its own analytics label before deciding where to go.
        layout_btncard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getType_user().equals("clube")) {
                    Global.sendAnalyticsEvent(ProfileActivity.this, TAG, "btn_chat", "button");
                    if (user.getUid().equals(Global.thisUser.getUid())) {
                        // On the user's own club profile the button closes this screen with
                        // RESULT_OK and leaves it to the caller to act on that result.
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    } else {
                        // Chat with the hard-coded uid skips the follow and payment checks, but
                        // still reads friend_request/<their uid>/<my uid>. An existing entry shows
                        // alert_accept_request instead of opening the chat.
                        if (user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                            // entra direto
                            mDatabase.child("friend_request").child(user.getUid()).child(Global.thisUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // This snapshot test recurs in every chat path: a pending
                                    // request entry blocks the chat with a dialog, and no entry
                                    // opens ChatActivity with the profile as the "Friend" extra.
                                    if (dataSnapshot.exists()) {
                                        try {
                                            //Instantiate builder variable
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.TalteTiaDialogTheme);

                                            // set title
                                            builder.setTitle(R.string.app_name);

                                            // set dialog message
                                            String msg = "<font color='#ffffff'>" + getResources().getString(R.string.alert_accept_request) + "</font>";
                                            builder.setMessage(Html.fromHtml(msg));
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });

                                            //Create dialog
                                            final AlertDialog alert = builder.create();

                                            //Show dialog
                                            alert.show();

                                            //Change color buttons text
                                            Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                            button.setTextColor(getResources().getColor(R.color.colorAccent));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                                        intent.putExtra("Friend", user);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                    }
                                }

                                // A cancelled read is ignored, so the tap then has no visible
                                // effect.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        } else {
                            // Apart from the hard-coded uid, chat requires following the club;
                            // otherwise the alert_btnchat dialog at the end of this branch
                            // explains that.
                            if (isFollowing) {
                                // An athlete viewer is gated by the club's ativo flag. Null or 0
                                // shows the no-payment popup without a site link, and
                                // popupAccess's OK does nothing for that message. Any other value
                                // goes on to the friend_request check.
                                if (Global.thisUser.getType_user().equals("atleta")) {
                                    if (user.getAtivo() != null) {
                                        if (user.getAtivo() == 0) {
                                            popupAccess(getResources().getString(R.string.alert_btnchat_atleta_clube_nao_pago), false);
                                        } else {
                                            // The club has an active value, so the only thing left
                                            // to check is a pending request from this club for the
                                            // viewer.
                                            mDatabase.child("friend_request").child(user.getUid()).child(Global.thisUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        try {
                                                            //Instantiate builder variable
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.TalteTiaDialogTheme);

                                                            // set title
                                                            builder.setTitle(R.string.app_name);

                                                            // set dialog message
                                                            String msg = "<font color='#ffffff'>" + getResources().getString(R.string.alert_accept_request) + "</font>";
                                                            builder.setMessage(Html.fromHtml(msg));
                                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            });

                                                            //Create dialog
                                                            final AlertDialog alert = builder.create();

                                                            //Show dialog
                                                            alert.show();

                                                            //Change color buttons text
                                                            Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                            button.setTextColor(getResources().getColor(R.color.colorAccent));
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    } else {
                                                        Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                                                        intent.putExtra("Friend", user);
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });
                                        }
                                    } else {
                                        popupAccess(getResources().getString(R.string.alert_btnchat_atleta_clube_nao_pago), false);
                                    }
                                } else {
                                    // A club viewer's own ativo decides first. Null or 0 blocks
                                    // chat with a popup that links to the plans page, unless the
                                    // viewer is the hard-coded uid, which opens the chat directly
                                    // without the friend_request check.
                                    if (Global.thisUser.getAtivo() != null) {
                                        if (Global.thisUser.getAtivo() == 0) {
                                            // user clube nao pago
                                            if (Global.thisUser.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                                                // entra direto
                                                Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                                                intent.putExtra("Friend", user);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                            } else {
                                                popupAccess(getResources().getString(R.string.alert_btnchat_clube_nao_pago), true);
                                            }
                                        } else {
                                            // The viewer has an active value, so the target's flag
                                            // decides next. A target with 0 or null is reachable
                                            // only if it is the hard-coded uid; any other such
                                            // target gets the no-link popup.
                                            if (user.getAtivo() != null) {
                                                if (user.getAtivo() == 0) {
                                                    // dono nao pago
                                                    if (user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                                                        // entra direto
                                                        mDatabase.child("friend_request").child(user.getUid()).child(Global.thisUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.exists()) {
                                                                    try {
                                                                        //Instantiate builder variable
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.TalteTiaDialogTheme);

                                                                        // set title
                                                                        builder.setTitle(R.string.app_name);

                                                                        // set dialog message
                                                                        String msg = "<font color='#ffffff'>" + getResources().getString(R.string.alert_accept_request) + "</font>";
                                                                        builder.setMessage(Html.fromHtml(msg));
                                                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                            }
                                                                        });

                                                                        //Create dialog
                                                                        final AlertDialog alert = builder.create();

                                                                        //Show dialog
                                                                        alert.show();

                                                                        //Change color buttons text
                                                                        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                                        button.setTextColor(getResources().getColor(R.color.colorAccent));
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                } else {
                                                                    Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                                                                    intent.putExtra("Friend", user);
                                                                    startActivity(intent);
                                                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });
                                                    } else {
                                                        popupAccess(getResources().getString(R.string.alert_btnchat_atleta_clube_nao_pago), false);
                                                    }
                                                } else {
                                                    // tudo pago
                                                    SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
                                                    // The "paid_status" flag in the "UserInfo"
                                                    // preferences is shared with the complete-profile
                                                    // button. Whichever of the two paid paths runs first
                                                    // shows its popup once and sets the flag, and from
                                                    // then on both paths skip the popup.
                                                    if (!prefs.getString("paid_status", "").equals("showed_popup")) {
                                                        SharedPreferences.Editor editor = prefs.edit();
                                                        editor.putString("paid_status", "showed_popup");
                                                        editor.apply();
                                                        // popupAccess matches this exact message text and
                                                        // opens ChatActivity directly on OK. The first paid
                                                        // tap therefore reaches the chat without the
                                                        // friend_request check that later taps go through.
                                                        popupAccess(getResources().getString(R.string.alert_pago_btnchat), false);
                                                    } else {
                                                        // pagamento confirmado, entrando
                                                        mDatabase.child("friend_request").child(user.getUid()).child(Global.thisUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.exists()) {
                                                                    try {
                                                                        //Instantiate builder variable
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.TalteTiaDialogTheme);

                                                                        // set title
                                                                        builder.setTitle(R.string.app_name);

                                                                        // set dialog message
                                                                        String msg = "<font color='#ffffff'>" + getResources().getString(R.string.alert_accept_request) + "</font>";
                                                                        builder.setMessage(Html.fromHtml(msg));
                                                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                            }
                                                                        });

                                                                        //Create dialog
                                                                        final AlertDialog alert = builder.create();

                                                                        //Show dialog
                                                                        alert.show();

                                                                        //Change color buttons text
                                                                        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                                        button.setTextColor(getResources().getColor(R.color.colorAccent));
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                } else {
                                                                    Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                                                                    intent.putExtra("Friend", user);
                                                                    startActivity(intent);
                                                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });
                                                    }
                                                }
                                            } else {
                                                if (user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                                                    // entra direto
                                                    mDatabase.child("friend_request").child(user.getUid()).child(Global.thisUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if (dataSnapshot.exists()) {
                                                                try {
                                                                    //Instantiate builder variable
                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.TalteTiaDialogTheme);

                                                                    // set title
                                                                    builder.setTitle(R.string.app_name);

                                                                    // set dialog message
                                                                    String msg = "<font color='#ffffff'>" + getResources().getString(R.string.alert_accept_request) + "</font>";
                                                                    builder.setMessage(Html.fromHtml(msg));
                                                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    });

                                                                    //Create dialog
                                                                    final AlertDialog alert = builder.create();

                                                                    //Show dialog
                                                                    alert.show();

                                                                    //Change color buttons text
                                                                    Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                                    button.setTextColor(getResources().getColor(R.color.colorAccent));
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            } else {
                                                                Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                                                                intent.putExtra("Friend", user);
                                                                startActivity(intent);
                                                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                        }
                                                    });
                                                } else {
                                                    // The target has no ativo value and is not the
                                                    // hard-coded uid, so it is treated like an unpaid
                                                    // target.
                                                    popupAccess(getResources().getString(R.string.alert_btnchat_atleta_clube_nao_pago), false);
                                                }
                                            }
                                        }
                                    } else {
                                        // A club viewer with no ativo value is handled like one
                                        // with 0: the hard-coded uid goes straight to chat and any
                                        // other club gets the popup with a site link.
                                        if (Global.thisUser.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                                            // entra direto
                                            Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                                            intent.putExtra("Friend", user);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                        } else {
                                            popupAccess(getResources().getString(R.string.alert_btnchat_clube_nao_pago), true);
                                        }
                                    }
                                }
                            } else {
                                // Reached when the viewer does not follow the club. Following is
                                // the first gate for every club chat except with the hard-coded
                                // uid.
                                try {
                                    //Instantiate builder variable
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.TalteTiaDialogTheme);

                                    // set title
                                    builder.setTitle(R.string.app_name);

                                    // set dialog message
                                    String msg = "<font color='#ffffff'>" + getResources().getString(R.string.alert_btnchat) + "</font>";
                                    builder.setMessage(Html.fromHtml(msg));
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                                    //Create dialog
                                    final AlertDialog alert = builder.create();

                                    //Show dialog
                                    alert.show();

                                    //Change color buttons text
                                    Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                    button.setTextColor(getResources().getColor(R.color.colorAccent));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // The card screen receives the display height in pixels as "screenY", together
                    // with "from" set to "profile".
                    Global.sendAnalyticsEvent(ProfileActivity.this, TAG, "btn_card", "button");
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    if (user.getUid().equals(Global.thisUser.getUid())) {
                        // The user's own card opens with Global.thisUser for request 555. On
                        // RESULT_OK, onActivityResult refreshes the name, place and picture from
                        // Global.thisUser.
                        Intent intent = new Intent(ProfileActivity.this, MainBTNCardActivity.class);
                        intent.putExtra("User", Global.thisUser);
                        intent.putExtra("screenY", size.y);
                        intent.putExtra("from", "profile");
                        startActivityForResult(intent, 555);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    } else {
                        // Another user's card opens only for followers and returns no result.
                        // Non-followers see the alert_btncard dialog instead.
                        if (isFollowing) {
                            Intent intent = new Intent(ProfileActivity.this, MainBTNCardActivity.class);
                            intent.putExtra("User", user);
                            intent.putExtra("screenY", size.y);
                            intent.putExtra("from", "profile");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        } else {
                            try {
                                //Instantiate builder variable
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.TalteTiaDialogTheme);

                                // set title
                                builder.setTitle(R.string.app_name);

                                // set dialog message
                                String msg = "<font color='#ffffff'>" + getResources().getString(R.string.alert_btncard) + "</font>";
                                builder.setMessage(Html.fromHtml(msg));
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                //Create dialog
                                final AlertDialog alert = builder.create();

                                //Show dialog
                                alert.show();

                                //Change color buttons text
                                Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                button.setTextColor(getResources().getColor(R.color.colorAccent));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // The full-profile button opens the wizard on the user's own profile and, on someone
        // else's, a full-profile screen gated by viewer type and payment.
        layout_complete_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.sendAnalyticsEvent(ProfileActivity.this, TAG, "complete_profile", "button");
                // On the user's own profile the wizard for the account type starts under request
                // 666, whose result always refreshes name and place. A type other than "atleta" or
                // "clube" does nothing.
                if (user.getUid().equals(Global.thisUser.getUid())) {
                    if (Global.thisUser.getType_user().equals("atleta")) {
                        Intent intent = new Intent(ProfileActivity.this, CompleteProfileAtletaStep1.class);
                        startActivityForResult(intent, 666);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    } else if (Global.thisUser.getType_user().equals("clube")) {
                        Intent intent = new Intent(ProfileActivity.this, CompleteProfileClubeStep1.class);
                        startActivityForResult(intent, 666);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    }
                } else {
                    // An athlete viewer may open any club's full profile freely, but another
                    // athlete's profile only produces a popup that links to the plans page.
                    if (Global.thisUser.getType_user().equals("atleta")) {
                        if (user.getType_user().equals("clube")) {
                            Intent intent = new Intent(ProfileActivity.this, MainProfileClubeActivity.class);
                            intent.putExtra("User", user);
                            intent.putExtra("from", "profile");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        } else {
                            popupAccess(getResources().getString(R.string.alert_nao_pago_complete_profile_atleta), true);
                        }
                    } else if (Global.thisUser.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                        if (user.getType_user().equals("atleta")) {
                            Intent intent = new Intent(ProfileActivity.this, MainProfileAtletaActivity.class);
                            intent.putExtra("User", user);
                            intent.putExtra("from", "profile");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        } else if (user.getType_user().equals("clube")) {
                            Intent intent = new Intent(ProfileActivity.this, MainProfileClubeActivity.class);
                            intent.putExtra("User", user);
                            intent.putExtra("from", "profile");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        }
                    } else {
                        // Any other viewer, a club in practice, needs an ativo value that is
                        // neither null nor 0. The blocking message depends on the target's type,
                        // and both blocking messages carry the site link.
                        if (Global.thisUser.getAtivo() != null) {
                            if (Global.thisUser.getAtivo() == 0) {
                                if (user.getType_user().equals("atleta")) {
                                    popupAccess(getResources().getString(R.string.alert_nao_pago_complete_profile_clube), true);
                                } else {
                                    popupAccess(getResources().getString(R.string.alert_complete_profile_clube_nao_pago), true);
                                }
                            } else {
                                SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
                                if (!prefs.getString("paid_status", "").equals("showed_popup")) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("paid_status", "showed_popup");
                                    editor.apply();
                                    // The first paid tap shows alert_pago_complete_profile without
                                    // a link. Its text matches neither special case in
                                    // popupAccess, so OK opens the full profile for the target's
                                    // type and this tap still gets there.
                                    popupAccess(getResources().getString(R.string.alert_pago_complete_profile), false);
                                } else {
                                    if (user.getType_user().equals("atleta")) {
                                        Intent intent = new Intent(ProfileActivity.this, MainProfileAtletaActivity.class);
                                        intent.putExtra("User", user);
                                        intent.putExtra("from", "profile");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                                    } else if (user.getType_user().equals("clube")) {
                                        Intent intent = new Intent(ProfileActivity.this, MainProfileClubeActivity.class);
                                        intent.putExtra("User", user);
                                        intent.putExtra("from", "profile");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                                    }
                                }
                            }
                        } else {
                            if (user.getType_user().equals("atleta")) {
                                popupAccess(getResources().getString(R.string.alert_nao_pago_complete_profile_clube), true);
                            } else {
                                popupAccess(getResources().getString(R.string.alert_complete_profile_clube_nao_pago), true);
                            }
                        }
                    }
                }
            }
        });

        // Runs only when onCreate made the frame clickable. The owner of an athlete profile gets
        // the card editor under request 555; any other owner goes on to the picture chooser.
        framePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getType_user().equals("atleta")) {
                    if (user.getUid().equals(Global.thisUser.getUid())) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        Intent intent = new Intent(ProfileActivity.this, MainBTNCardActivity.class);
                        intent.putExtra("User", Global.thisUser);
                        intent.putExtra("screenY", size.y);
                        intent.putExtra("from", "profile");
                        startActivityForResult(intent, 555);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    }
                } else {
                    if (user.getUid().equals(Global.thisUser.getUid())) {
                        // Write permission is checked first, then camera permission in
                        // permissionCamera. A false check stops here; onRequestPermissionsResult
                        // resumes the flow for codes 123 and 456 when permission is granted.
                        if (Utility.checkPermissionWrite(ProfileActivity.this)) {
                            permissionCamera();
                        }
                    }
                }
            }
        });

        // Only other users' profiles are re-read from the database. The user's own profile keeps
        // the values from the passed extra.
        if (!user.getUid().equals(Global.thisUser.getUid())) {
            updateUserInfo(false);
        }
    }

    /**
     * Called from a view with the follow button as its argument. It shows the spinner, then
     * follows when isFollowing is false and unfollows when it is true or null. The UI changes only
     * after the database write succeeds.
     */
    public void followAction(View view) {
        loading_follow.setVisibility(View.VISIBLE);

        if (isFollowing != null) {
            if (!isFollowing) {
                // Both sides of the relation go into a single multi-path map. updateChildren
                // applies all paths together, so "following" and "followers" cannot end up half
                // written.
                final Map updatedFollowData = new HashMap();
                updatedFollowData.put("users/" + Global.thisUser.getUid() + "/following/" + user.getUid(), true);
                updatedFollowData.put("users/" + user.getUid() + "/followers/" + Global.thisUser.getUid(), true);

                // Before writing, the viewer's chats/<me>/<them> node is read. If no chat exists
                // yet and the viewer is not the hard-coded uid, a "received" friend request for
                // the target is added to the same atomic update.
                mDatabase.child("chats").child(Global.thisUser.getUid()).child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            if ((!Global.thisUser.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42"))) {
                                updatedFollowData.put("friend_request/" + user.getUid() + "/" + Global.thisUser.getUid() + "/request_type", "received");
                            }
                        }

                        // The write runs inside the read callback so the optional request entry is
                        // in the map first. A cancelled read writes nothing.
                        mDatabase.updateChildren(updatedFollowData)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Global.sendAnalyticsEvent(ProfileActivity.this, TAG, "follow", "button");
                                        // updateUserInfo(true) re-reads the target and caches it
                                        // in Global.otherUser. The local maps below are patched
                                        // straight away so that Global.thisUser's following map
                                        // matches the write without another fetch.
                                        updateUserInfo(true);
                                        isFollowing = true;
                                        btn_follow.setImageDrawable(getResources().getDrawable(R.drawable.btn_profile_following));
                                        btn_follow.setVisibility(View.VISIBLE);
                                        loading_follow.setVisibility(View.GONE);

                                        // A null followers or following map is replaced by a new
                                        // map that holds this single entry, so later size() calls
                                        // count 1 rather than 0.
                                        if (user.getFollowers() != null) {
                                            user.getFollowers().put(Global.thisUser.getUid(), true);
                                        } else {
                                            HashMap<String, Boolean> followers = new HashMap<>();
                                            followers.put(Global.thisUser.getUid(), true);
                                            user.setFollowers(followers);
                                        }
                                        if (Global.thisUser.getFollowing() != null) {
                                            Global.thisUser.getFollowing().put(user.getUid(), true);
                                        } else {
                                            HashMap<String, Boolean> following = new HashMap<>();
                                            following.put(user.getUid(), true);
                                            Global.thisUser.setFollowing(following);
                                        }

                                        // cria chat automatico
                                        if (Global.thisUser.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                                            // When the hard-coded uid follows someone, a welcome
                                            // chat is seeded on a background executor. One pushed
                                            // message is written under both users' message paths
                                            // together with chat and summary nodes.
                                            AsyncTask.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String senderRef = "messages/" + Global.thisUser.getUid() + "/" + user.getUid();
                                                    String receiverRef = "messages/" + user.getUid() + "/" + Global.thisUser.getUid();

                                                    // push() only generates a new unique key on the
                                                    // client. That key is reused under the sender and
                                                    // receiver paths, so both copies of the message
                                                    // share one id.
                                                    DatabaseReference userMessagePush = mDatabase.child("messages").child(Global.thisUser.getUid()).child(user.getUid()).push();
                                                    String pushId = userMessagePush.getKey();

                                                    Map messageMap = new HashMap();
                                                    messageMap.put("message", getResources().getString(R.string.auto_message_chat));
                                                    messageMap.put("seen", false);
                                                    messageMap.put("type", "text");
                                                    // ServerValue.TIMESTAMP is a placeholder that the
                                                    // server replaces with its own clock at write time.
                                                    messageMap.put("time", ServerValue.TIMESTAMP);
                                                    messageMap.put("from", Global.thisUser.getUid());

                                                    Map messageUserMap = new HashMap();
                                                    messageUserMap.put(senderRef + "/" + pushId, messageMap);
                                                    messageUserMap.put(receiverRef + "/" + pushId, messageMap);

                                                    Map updateMap = new HashMap();
                                                    updateMap.put("seen", false);
                                                    updateMap.put("time_stamp", ServerValue.TIMESTAMP);

                                                    Map updateMap2 = new HashMap();
                                                    updateMap2.put("seen", false);
                                                    updateMap2.put("time_stamp", ServerValue.TIMESTAMP);

                                                    // The summary "date" uses the device clock and is
                                                    // stored negated, so ordering by this field
                                                    // ascending lists the newest conversation first. For
                                                    // example, 1000 becomes -1000.
                                                    Long tsLong = System.currentTimeMillis();

                                                    Map updateMap3 = new HashMap();
                                                    updateMap3.put("date", tsLong * -1);
                                                    updateMap3.put("message", getResources().getText(R.string.auto_message_chat).toString());

                                                    messageUserMap.put("chats/" + user.getUid() + "/" + Global.thisUser.getUid(), updateMap);
                                                    messageUserMap.put("chats/" + Global.thisUser.getUid() + "/" + user.getUid(), updateMap2);
                                                    messageUserMap.put("user_messages/" + user.getUid() + "/" + Global.thisUser.getUid(), updateMap3);
                                                    messageUserMap.put("user_messages/" + Global.thisUser.getUid() + "/" + user.getUid(), updateMap3);

                                                    // One updateChildren call writes the two messages,
                                                    // two chat nodes and two summaries together. No
                                                    // listener is attached, so the outcome is not
                                                    // observed.
                                                    mDatabase.updateChildren(messageUserMap);
                                                }
                                            });
                                        }

                                        // A POST goes to Global.serverAddress with the target's
                                        // token appended to it. The form body carries a title and
                                        // a message made of the viewer's nickname, a resource
                                        // string and an escaped character. Both response callbacks
                                        // are empty.
                                        StringRequest sr = new StringRequest(Request.Method.POST, Global.serverAddress + user.getToken(), new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                            }
                                        }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("title", getResources().getString(R.string.notification_title_follow));
                                                params.put("message", Global.thisUser.getNickname() + " " + getResources().getString(R.string.notification_message_follow) + " \uD83D\uDC4D");
                                                return params;
                                            }
                                        };
                                        // Each successful follow creates a new Volley request
                                        // queue just for this one request.
                                        RequestQueue q = Volley.newRequestQueue(ProfileActivity.this);
                                        q.add(sr);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                                Global.makeToast(ProfileActivity.this, getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            } else {
                // Writing null to a path in updateChildren deletes it. Unfollow removes both
                // follow entries and any friend request in one update, whether or not a chat
                // exists.
                Map updatedFollowData = new HashMap();
                updatedFollowData.put("users/" + Global.thisUser.getUid() + "/following/" + user.getUid(), null);
                updatedFollowData.put("users/" + user.getUid() + "/followers/" + Global.thisUser.getUid(), null);
                updatedFollowData.put("friend_request/" + user.getUid() + "/" + Global.thisUser.getUid() + "/request_type", null);

                mDatabase.updateChildren(updatedFollowData)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Global.sendAnalyticsEvent(ProfileActivity.this, TAG, "unfollow", "button");
                                updateUserInfo(true);
                                isFollowing = false;
                                btn_follow.setImageDrawable(getResources().getDrawable(R.drawable.btn_profile_follow));
                                btn_follow.setVisibility(View.VISIBLE);
                                loading_follow.setVisibility(View.GONE);

                                // Unlike the follow path, a null map is simply left as it is,
                                // since there is nothing to remove.
                                if (user.getFollowers() != null) {
                                    user.getFollowers().remove(Global.thisUser.getUid());
                                }
                                if (Global.thisUser.getFollowing() != null) {
                                    Global.thisUser.getFollowing().remove(user.getUid());
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        Global.makeToast(ProfileActivity.this, getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                    }
                });
            }
        } else {
            // A null isFollowing only happens on the user's own profile, and it runs the same
            // three deletions and UI reset as the unfollow path above.
            Map updatedFollowData = new HashMap();
            updatedFollowData.put("users/" + Global.thisUser.getUid() + "/following/" + user.getUid(), null);
            updatedFollowData.put("users/" + user.getUid() + "/followers/" + Global.thisUser.getUid(), null);
            updatedFollowData.put("friend_request/" + user.getUid() + "/" + Global.thisUser.getUid() + "/request_type", null);

            mDatabase.updateChildren(updatedFollowData)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Global.sendAnalyticsEvent(ProfileActivity.this, TAG, "unfollow", "button");
                            updateUserInfo(true);
                            isFollowing = false;
                            btn_follow.setImageDrawable(getResources().getDrawable(R.drawable.btn_profile_follow));
                            btn_follow.setVisibility(View.VISIBLE);
                            loading_follow.setVisibility(View.GONE);

                            if (user.getFollowers() != null) {
                                user.getFollowers().remove(Global.thisUser.getUid());
                            }
                            if (Global.thisUser.getFollowing() != null) {
                                Global.thisUser.getFollowing().remove(user.getUid());
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Global.makeToast(ProfileActivity.this, getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                }
            });
        }
    }

    /**
     * Reads users/<uid> once and, if the node exists, replaces user and redraws the three
     * counters. With changed set, it also stores the fresh object in Global.otherUser under its
     * uid. A missing node or a cancelled read leaves the screen as it was.
     */
    private void updateUserInfo(final boolean changed) {
        mDatabase.child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // From here on every handler that reads user sees this snapshot, including its
                    // type and ativo flag, and no longer the intent extra.
                    user = dataSnapshot.getValue(User.class);
                    if (changed) {
                        Global.otherUser.put(user.getUid(), user);
                    }

                    if (user.getFollowers() != null) {
                        qtd_followers.setText(String.valueOf(user.getFollowers().size()));
                    } else {
                        qtd_followers.setText("0");
                    }

                    if (user.getFollowing() != null) {
                        qtd_following.setText(String.valueOf(user.getFollowing().size()));
                    } else {
                        qtd_following.setText("0");
                    }

                    if (user.getPosts() != null) {
                        qtd_posts.setText(String.valueOf(user.getPosts()));
                    } else {
                        qtd_posts.setText("0");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Saves the pending camera path so that a new instance can decode the captured photo; onCreate
     * reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Dispatches on the request code. 555 refreshes the header when the card editor returns
     * RESULT_OK, and 666 refreshes name and place for any result. The two photo codes resize the
     * chosen image, write its local thumb and start the upload chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                // These refreshes read Global.thisUser, not user, so they show whatever the
                // returning screen left in the global object.
                user_name.setText(Global.thisUser.getNickname());

                String city_country_str = "";
                if (Global.thisUser.getProfile().getCity() != null) {
                    if (Global.thisUser.getProfile().getCity().length() > 0) {
                        city_country_str = Global.thisUser.getProfile().getCity();
                        if ((Global.thisUser.getProfile().getCountry() != null) && (Global.thisUser.getProfile().getCountry().length() > 0)) {
                            city_country_str = city_country_str + " | " + Global.thisUser.getProfile().getCountry();
                        }
                    } else if ((Global.thisUser.getProfile().getCountry() != null) && (Global.thisUser.getProfile().getCountry().length() > 0)) {
                        city_country_str = Global.thisUser.getProfile().getCountry();
                    }
                } else {
                    if ((Global.thisUser.getProfile().getCountry() != null) && (Global.thisUser.getProfile().getCountry().length() > 0)) {
                        city_country_str = Global.thisUser.getProfile().getCountry();
                    }
                }
                city_country.setText(city_country_str.toUpperCase());

                // get an instance of imageloader
                final ImageLoader imageLoader = ImageLoader.getInstance();

                // create default options and display image from uri function will handle everything for us
                imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

                loading_picture.setVisibility(View.GONE);

                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                // Same thumbnail logic as in onCreate, applied to Global.thisUser. The placeholder
                // choice also follows the signed-in user's type here.
                if ((Global.thisUser.getBtn_card().getPicture() != null) && (Global.thisUser.getBtn_card().getPicture().length() > 0)) {
                    String[] picture_name_split = Global.thisUser.getBtn_card().getPicture().split(".jpg");
                    String picture_name_thumb = picture_name_split[0] + "_thumb.jpg";
                    File imgFile = new File(Global.getFilepathApp(getApplicationContext()) + File.separator + picture_name_thumb);
                    if (imgFile.exists()) {
                        if (imgFile.length() > 2000) {
                            imageLoader.displayImage(Uri.fromFile(imgFile).toString(), profile_image, options);
                        } else {
                            if (Global.thisUser.getType_user().equals("atleta")) {
                                profile_image.setImageResource(R.drawable.take_pic);
                            } else {
                                profile_image.setImageResource(R.drawable.take_pic_clube);
                            }
                        }
                    } else {
                        final String filePath = Global.getImagePath(getApplicationContext(), picture_name_thumb);
                        if (filePath != null) {
                            loading_picture.setVisibility(View.VISIBLE);

                            storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + picture_name_thumb);
                            storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    Ion.with(getApplicationContext())
                                            .load(String.valueOf(uri))
                                            .write(new File(filePath))
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    if (e != null || file == null) {
                                                        if (Global.thisUser.getType_user().equals("atleta")) {
                                                            profile_image.setImageResource(R.drawable.take_pic);
                                                        } else {
                                                            profile_image.setImageResource(R.drawable.take_pic_clube);
                                                        }
                                                        loading_picture.setVisibility(View.GONE);
                                                        return;
                                                    }
                                                    imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                                                    loading_picture.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    if (Global.thisUser.getType_user().equals("atleta")) {
                                        profile_image.setImageResource(R.drawable.take_pic);
                                    } else {
                                        profile_image.setImageResource(R.drawable.take_pic_clube);
                                    }
                                    loading_picture.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            if (Global.thisUser.getType_user().equals("atleta")) {
                                profile_image.setImageResource(R.drawable.take_pic);
                            } else {
                                profile_image.setImageResource(R.drawable.take_pic_clube);
                            }
                        }
                    }
                } else {
                    if (Global.thisUser.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                    } else {
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            }
        } else if (requestCode == 666) {
            user_name.setText(Global.thisUser.getNickname());

            String city_country_str = "";
            if (Global.thisUser.getProfile().getCity() != null) {
                if (Global.thisUser.getProfile().getCity().length() > 0) {
                    city_country_str = Global.thisUser.getProfile().getCity();
                    if ((Global.thisUser.getProfile().getCountry() != null) && (Global.thisUser.getProfile().getCountry().length() > 0)) {
                        city_country_str = city_country_str + " | " + Global.thisUser.getProfile().getCountry();
                    }
                } else if ((Global.thisUser.getProfile().getCountry() != null) && (Global.thisUser.getProfile().getCountry().length() > 0)) {
                    city_country_str = Global.thisUser.getProfile().getCountry();
                }
            } else {
                if ((Global.thisUser.getProfile().getCountry() != null) && (Global.thisUser.getProfile().getCountry().length() > 0)) {
                    city_country_str = Global.thisUser.getProfile().getCountry();
                }
            }
            city_country.setText(city_country_str.toUpperCase());
        } else {
            if (requestCode == REQUEST_PIC_PHOTO) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        File imageFile = null;
                        try {
                            // A new temp file is created only to obtain a unique name. The gallery
                            // image is read from the returned URI, never written to this file, and
                            // the call also moves mCurrentPhotoPath to it.
                            imageFile = createImageFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // The selected image is loaded at full size through the content
                            // resolver; an IOException skips the whole save.
                            bmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());

                            Display display = getWindowManager().getDefaultDisplay();
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            display.getMetrics(displayMetrics);
                            float w = displayMetrics.widthPixels;
                            float h;
                            if ((bmap.getWidth() == 0) || (bmap.getHeight() == 0)) {
                                h = w;
                            } else {
                                // Height keeps the aspect ratio at screen width. For a
                                // 1080-pixel-wide screen and a 4000x3000 image, h = 3000 * 1080 /
                                // 4000 = 810, giving 1080x810. A zero dimension would divide by
                                // zero, so a square of width w is used instead.
                                h = (bmap.getHeight() * w / bmap.getWidth());
                            }
                            resizedBitmap = Bitmap.createScaledBitmap(bmap, (int) w, (int) h, true); // resize this bitmap according to above logic.
                            String[] picture_name_split = imageFile.getName().split(".jpg");
                            String picture_name_thumb = picture_name_split[0] + "_thumb.jpg";
                            // The thumb is written to the same folder that onCreate searches, so
                            // the next visit finds it locally instead of downloading it.
                            storeImage(resizedBitmap, picture_name_thumb);
                            actualPictureName = imageFile.getName();
                            actualPictureNameThumb = picture_name_thumb;
                            // The names must be set before saveAction, which returns early on an
                            // empty actualPictureName.
                            saveAction();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                if (resultCode == RESULT_OK) {
                    // Decodes the photo the camera wrote to mCurrentPhotoPath, which may have been
                    // restored in onCreate. BitmapFactory returns null for an unreadable file.
                    bmap = bitmapDecodeFile(mCurrentPhotoPath);

                    Display display = getWindowManager().getDefaultDisplay();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                    float w = displayMetrics.widthPixels;
                    float h;
                    if ((bmap.getWidth() == 0) || (bmap.getHeight() == 0)) {
                        h = w;
                    } else {
                        h = (bmap.getHeight() * w / bmap.getWidth());
                    }
                    resizedBitmap = Bitmap.createScaledBitmap(bmap, (int) w, (int) h, true); // resize this bitmap according to above logic.

                    // The camera's original file is deleted once bmap holds it in memory. The
                    // full-size upload later compresses bmap, not the file.
                    File originalPic = new File(mCurrentPhotoPath);
                    if (originalPic.exists()) {
                        originalPic.delete();
                    }

                    // As in the gallery branch, a fresh temp file supplies a new unique storage
                    // name and also replaces mCurrentPhotoPath.
                    File imageFile = null;
                    try {
                        imageFile = createImageFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // String.split takes a regular expression, so ".jpg" means any one character
                    // followed by "jpg". For "TALTETIA_x123.jpg" the first piece is
                    // "TALTETIA_x123", and the thumb name becomes "TALTETIA_x123_thumb.jpg".
                    String[] picture_name_split = imageFile.getName().split(".jpg");
                    String picture_name_thumb = picture_name_split[0] + "_thumb.jpg";
                    storeImage(resizedBitmap, picture_name_thumb);
                    actualPictureName = imageFile.getName();
                    actualPictureNameThumb = picture_name_thumb;
                    saveAction();
                }
            }
        }
    }

    /**
     * Shows an information dialog. When site is true, the plans URL is appended to the text and a
     * go_to_site button is added. The OK button's action when site is false depends on which
     * message text was passed in.
     */
    private void popupAccess(String text, final Boolean site) {
        try {
            //Instantiate builder variable
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);

            // set title
            builder.setTitle(R.string.app_name);

            // set dialog message
            String msg = "<font color='#ffffff'>" + text;
            if (site) {
                // The URL is shown as text inside the message; the extra button opens it in
                // WebviewActivity.
                msg = msg + " " + Global.siteBaseUrl + Global.sitePlanos;
            }
            msg = msg + "</font>";
            builder.setMessage(Html.fromHtml(msg));
            // A local copy that the anonymous listener can read.
            String finalText = text;
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!site) {
                        // Routing is by string equality with resources. alert_pago_btnchat opens
                        // the chat, alert_btnchat_atleta_clube_nao_pago does nothing, and any
                        // other text opens the full-profile screen for user's type. Two of these
                        // resources with the same text would change which route is taken.
                        if (finalText.equals(getResources().getString(R.string.alert_pago_btnchat))) {
                            Intent intent = new Intent(ProfileActivity.this, ChatActivity.class);
                            intent.putExtra("Friend", user);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        } else if (finalText.equals(getResources().getString(R.string.alert_btnchat_atleta_clube_nao_pago))) {
                            // nothing to open for this message
                        } else {
                            if (user.getType_user().equals("atleta")) {
                                Intent intent = new Intent(ProfileActivity.this, MainProfileAtletaActivity.class);
                                intent.putExtra("User", user);
                                intent.putExtra("from", "profile");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                            } else if (user.getType_user().equals("clube")) {
                                Intent intent = new Intent(ProfileActivity.this, MainProfileClubeActivity.class);
                                intent.putExtra("User", user);
                                intent.putExtra("from", "profile");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                            }
                        }
                    }
                }
            });
            if (site) {
                // The positive button exists only when site is true, which is why its colour is
                // set further down only in that case.
                builder.setPositiveButton(R.string.go_to_site, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent siteIntent = new Intent(ProfileActivity.this, WebviewActivity.class);
                        siteIntent.putExtra("PATH", Global.sitePlanos);
                        startActivity(siteIntent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    }
                });
            }

            //Create dialog
            final AlertDialog alert = builder.create();

            //Show dialog
            alert.show();

            //Change color buttons text
            Button button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The negative button always exists here, because OK is registered with
            // setNegativeButton for every message.
            button.setTextColor(getResources().getColor(R.color.colorAccent));
            if (site) {
                button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Camera permission is the second gate after write permission. When it is already granted, the
     * source chooser opens at once.
     */
    private void permissionCamera() {
        if (Utility.checkPermissionCamera(this)) {
            chooseMethod();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 123 leads back to permissionCamera, so a grant then triggers the camera check. Code
        // 456 opens the chooser directly. An empty grantResults, as from an interrupted request,
        // counts as a denial.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Main Stuff
                    permissionCamera();
                } else {
                    try {
                        //Instantiate builder variable
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);

                        // set title
                        builder.setTitle(R.string.alerta_falha_titulo);

                        // set dialog message
                        String msg = "<font color='#ffffff'>" + getResources().getString(R.string.permission_denied) + "</font>";
                        builder.setMessage(Html.fromHtml(msg));
                        // Denial dialogs can only be closed with OK, and that button does nothing
                        // further.
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        //Create dialog
                        final AlertDialog alert = builder.create();

                        //Show dialog
                        alert.show();

                        //Change color buttons text
                        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        button.setTextColor(getResources().getColor(R.color.colorAccent));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case 456:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Main Stuff
                    chooseMethod();
                } else {
                    try {
                        //Instantiate builder variable
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);

                        // set title
                        builder.setTitle(R.string.alerta_falha_titulo);

                        // set dialog message
                        String msg = "<font color='#ffffff'>" + getResources().getString(R.string.permission_denied_camera) + "</font>";
                        builder.setMessage(Html.fromHtml(msg));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        //Create dialog
                        final AlertDialog alert = builder.create();

                        //Show dialog
                        alert.show();

                        //Change color buttons text
                        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        button.setTextColor(getResources().getColor(R.color.colorAccent));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Offers camera, gallery or cancel in a framework AlertDialog, not the androidx one used
     * elsewhere. The tapped item is identified by comparing its text with the resources, so
     * reordering the array keeps working.
     */
    private void chooseMethod() {
        Global.sendAnalyticsEvent(this, TAG, "change_picture", "button");
        final CharSequence[] items = {getResources().getText(R.string.personal_camera), getResources().getText(R.string.personal_gallery), getResources().getText(R.string.personal_cancel)};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ProfileActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getText(R.string.personal_add));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getText(R.string.personal_camera))) {
                    cameraIntent();
                } else if (items[item].equals(getResources().getText(R.string.personal_gallery))) {
                    galleryIntent();
                } else if (items[item].equals(getResources().getText(R.string.personal_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Starts the camera only if some activity can handle the intent and the target file was
     * created. Either failure returns silently. The photo lands in the file at mCurrentPhotoPath.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.d(TAG, ex.toString());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), "br.com.taltetia.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), REQUEST_PIC_PHOTO);
    }

    /**
     * Decodes at ARGB_8888, 4 bytes per pixel, at the file's full resolution with no sampling.
     */
    private Bitmap bitmapDecodeFile(String mCurrentPhotoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(mCurrentPhotoPath, options);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        // The name is "TALTETIA_" plus a millisecond timestamp. createTempFile adds random digits
        // before ".jpg", so two calls in the same millisecond still get distinct files.
        String imageFileName = "TALTETIA_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Side effect: every caller overwrites the shared camera path, not only cameraIntent.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Writes the bitmap as JPEG quality 70 under the given name in the app image folder. It
     * returns the bitmap on success and null if the folder cannot be made or writing fails; both
     * callers ignore the result.
     */
    private Bitmap storeImage(Bitmap image, String picture_name_thumb) {
        File pictureFile = getOutputMediaFile(picture_name_thumb);
        if (pictureFile == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
            return image;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the app image folder when it is missing and returns null only if mkdirs fails. The
     * name is appended with the platform separator.
     */
    private File getOutputMediaFile(String picture_name_thumb) {
        File mediaStorageDir = Global.getFilepathApp(getApplicationContext());
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + picture_name_thumb);
    }

    /**
     * First link of the save chain. It uploads bmap at quality 80 to
     * images/users/<actualPictureName>, then deletes the user's previous full picture and moves on
     * to uploadImageThumb whether or not that delete succeeds.
     */
    private void saveAction() {
        if (actualPictureName.length() > 0) {
            loading.setVisibility(View.VISIBLE);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] data = baos.toByteArray();

            storageRef = Global.getStorage().getReference();
            UploadTask uploadTask = storageRef.child("images/users/" + actualPictureName).putBytes(data);
            // A failed upload stops the chain: a toast is shown, the overlay hides, and neither
            // the database nor Global.thisUser changes.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                    loading.setVisibility(View.GONE);
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The old name still comes from Global.thisUser at this point, because
                    // saveDatabase updates it only at the end of the chain. Renaming earlier would
                    // lose the file to delete.
                    if (Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0) {
                        storageRef.child("images/users/" + Global.thisUser.getBtn_card().getPicture())
                                .delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                uploadImageThumb();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                uploadImageThumb();
                            }
                        });
                    } else {
                        uploadImageThumb();
                    }
                }
            });
        }
    }

    /**
     * Second link. It uploads resizedBitmap at quality 80 under actualPictureNameThumb, then
     * deletes the old thumb derived from the previous picture name, and calls saveDatabase after
     * the delete succeeds or fails.
     */
    private void uploadImageThumb() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] data = baos.toByteArray();

        storageRef = Global.getStorage().getReference();
        UploadTask uploadTask = storageRef.child("images/users/" + actualPictureNameThumb).putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                loading.setVisibility(View.GONE);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                if (Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0) {
                    // Rebuilds the old thumb name with the same rule used everywhere else. A
                    // previous picture "abc.jpg" leads to deleting "abc_thumb.jpg".
                    String[] picture_name_split = Global.thisUser.getBtn_card().getPicture().split(".jpg");
                    String picture_name_thumb = picture_name_split[0] + "_thumb.jpg";

                    storageRef.child("images/users/" + picture_name_thumb)
                            .delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            saveDatabase();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            saveDatabase();
                        }
                    });
                } else {
                    saveDatabase();
                }
            }
        });
    }

    /**
     * Last link. It writes only the new full picture name to users/<uid>/btn_card/picture; the
     * thumb name is never stored and is always derived from it.
     */
    private void saveDatabase() {
        Map updatePicture = new HashMap();
        updatePicture.put("users/" + Global.thisUser.getUid() + "/btn_card/picture", actualPictureName);
        mDatabase.updateChildren(updatePicture, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Global.makeToast(ProfileActivity.this, getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                } else {
                    // On success the cached Global.thisUser picks up the new name and
                    // actualPictureName is cleared, so a repeated saveAction does nothing. On
                    // failure the name stays set, and only a toast is shown.
                    Global.thisUser.getBtn_card().setPicture(actualPictureName, null);
                    actualPictureName = "";

                    // Shows the in-memory scaled bitmap without reloading the file, so the new
                    // picture appears straight away.
                    profile_image.setImageBitmap(resizedBitmap);
                }
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Bound from a view. It closes the screen without setResult, so a caller that used
     * startActivityForResult receives RESULT_CANCELED.
     */
    public void backAction(View view) {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Same exit and slide-out animation as backAction, so the system back key and the on-screen
     * button behave alike.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
