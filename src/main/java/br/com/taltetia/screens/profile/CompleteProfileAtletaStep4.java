/*
 * Lets an athlete edit three social-network handles, a yes/no flag and a profile video of at most
 * 30 seconds, then saves them to the user's record in the Firebase Realtime Database. onCreate
 * fills the form from Global.thisUser and keeps each starting value in a *Pre field. The back,
 * close and conclude actions compare those fields with the current ones to tell whether anything
 * changed. A clip from the camera or gallery must pass an .mp4 path check and a length check
 * before it gets a new generated name in video. Saving runs as a chain of callbacks: compress the
 * clip, upload it, delete the old video, upload the thumbnail, delete the old thumbnail, write the
 * database, then showAlert, which closes the screen. Without a new clip the chain starts at the
 * database write.
 */
package br.com.taltetia.screens.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import br.com.taltetia.R;
import br.com.taltetia.model.Profile;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;
import br.com.taltetia.utils.Utility;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.vincent.videocompressor.VideoCompress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CompleteProfileAtletaStep4 extends MainActivity {

    /**
     * Log tag, also passed as the screen name in the analytics event sent after a successful save.
     */
    private static final String TAG = "AtletaStep4";

    /**
     * Current flag value, set to "sim" or "não" in onCreate; setCufa flips it together with
     * radioCufa.
     */
    private String cufa;
    private TextView progress_upload;
    private LinearLayout linearCufa;
    private ImageButton insert_video;
    private ImageView video_preview;
    /**
     * Frame grabbed from the accepted clip; saveThumb uploads it as JPEG, so it must be set before
     * a new video is saved.
     */
    private Bitmap thumbnail;
    private FrameLayout loading, frame_video;
    /**
     * Values loaded in onCreate; comparing them with video and cufa tells whether the clip or the
     * flag changed. videoPre is "" when no video is stored.
     */
    private String videoPre, cufaPre;
    /**
     * Local path of the compressed clip, built in concluirAction from the picked file's folder and
     * the generated name; the file there is deleted after the database write succeeds.
     */
    private String newVideoPath;
    private EditText facebook_text, instagram_text, twitter_text;
    /**
     * Starting handle texts, "" when the profile has none, so an untouched empty EditText compares
     * equal.
     */
    private String facebookPre, instagramPre, twitterPre;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 1;
    private static final int REQUEST_PIC_VIDEO = 2;
    /**
     * Base name of the chosen video, without extension. It equals videoPre while the stored video
     * is kept, stays null when there is none, and gets a new TALTETIA_video_ name when a clip is
     * accepted.
     */
    private String video;
    /**
     * File name of the picked clip split on dots; index 1 supplies the extension for the upload
     * path and the saved video name. concluirAction sets it before saveToDatabase reads it.
     */
    private String[] extension;
    /**
     * Content URI of the last clip returned by the camera or gallery.
     */
    private Uri videoUri ;
    /**
     * Playable location: either the storage download URL of the stored video or the content URI
     * string of a newly picked clip.
     */
    private String videoUriString;
    private RadioButton radioCufa;
    private StorageReference storageRef, storageRefDownload;
    private DatabaseReference mDatabase;
    /**
     * Copy of Global.thisUser edited in saveToDatabase; it replaces the global user only after the
     * write succeeds.
     */
    private User saveUser;

    /**
     * Builds the form from Global.thisUser and records the starting values used for change checks.
     * It also starts loading the stored video's URL and thumbnail in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_atleta4);

        setupUI(findViewById(R.id.parent));

        // Database root and storage root references shared by the whole save chain.
        mDatabase = Global.getDatabase().getReference();
        storageRef = Global.getStorage().getReference();

        ImageView img_complete_type = (ImageView) findViewById(R.id.img_complete_type);
        loading = (FrameLayout) findViewById(R.id.frameLoading);
        frame_video = (FrameLayout) findViewById(R.id.frame_video);

        insert_video = (ImageButton) findViewById(R.id.insert_video);
        video_preview = (ImageView) findViewById(R.id.video_preview);

        progress_upload = (TextView) findViewById(R.id.progress_upload);

        facebook_text = (EditText) findViewById(R.id.facebook_text);
        instagram_text = (EditText) findViewById(R.id.instagram_text);
        twitter_text = (EditText) findViewById(R.id.twitter_text);
        linearCufa = (LinearLayout) findViewById(R.id.linearCufa);

        radioCufa = (RadioButton) findViewById(R.id.radioCufa);

        facebook_text.setTypeface(Global.getFont(this, "black"));
        instagram_text.setTypeface(Global.getFont(this, "black"));
        twitter_text.setTypeface(Global.getFont(this, "black"));

        // The sport picks the header image. The flag row stays visible only for "Futebol" and is
        // hidden for every other sport, including any value not listed.
        if(Global.thisUser.getSport().equals("Futebol")){
            img_complete_type.setImageDrawable(getResources().getDrawable(R.drawable.atleta_futebol));
        }else if(Global.thisUser.getSport().equals("Voleibol")){
            img_complete_type.setImageDrawable(getResources().getDrawable(R.drawable.atleta_volei));
            linearCufa.setVisibility(View.GONE);
        }else if(Global.thisUser.getSport().equals("Basquete")){
            img_complete_type.setImageDrawable(getResources().getDrawable(R.drawable.atleta_basquete));
            linearCufa.setVisibility(View.GONE);
        }else if(Global.thisUser.getSport().equals("Jiu-jitsu")){
            img_complete_type.setImageDrawable(getResources().getDrawable(R.drawable.atleta_jiujitsu));
            linearCufa.setVisibility(View.GONE);
        }else{
            img_complete_type.setImageDrawable(getResources().getDrawable(R.drawable.atleta));
            linearCufa.setVisibility(View.GONE);
        }

        // A null handle and an empty handle both leave the field blank and set the starting value
        // to "", so either counts as unchanged.
        if(Global.thisUser.getProfile().getFacebook() != null && Global.thisUser.getProfile().getFacebook().length() > 0){
            facebook_text.setText(Global.thisUser.getProfile().getFacebook());
            facebookPre = Global.thisUser.getProfile().getFacebook();
        }else{
            facebookPre = "";
        }

        if(Global.thisUser.getProfile().getInstagram() != null && Global.thisUser.getProfile().getInstagram().length() > 0){
            instagram_text.setText(Global.thisUser.getProfile().getInstagram());
            instagramPre = Global.thisUser.getProfile().getInstagram();
        }else{
            instagramPre = "";
        }

        if(Global.thisUser.getProfile().getTwitter() != null && Global.thisUser.getProfile().getTwitter().length() > 0){
            twitter_text.setText(Global.thisUser.getProfile().getTwitter());
            twitterPre = Global.thisUser.getProfile().getTwitter();
        }else{
            twitterPre = "";
        }

        // A stored value other than "sim", or no value at all, is treated as "não".
        if(Global.thisUser.getProfile().getAtletaCufa() != null){
            if(Global.thisUser.getProfile().getAtletaCufa().equals("sim")){
                radioCufa.setChecked(true);
                cufaPre = "sim";
                cufa = "sim";
            }else{
                radioCufa.setChecked(false);
                cufaPre = "não";
                cufa = "não";
            }
        }else{
            radioCufa.setChecked(false);
            cufaPre = "não";
            cufa = "não";
        }

        // With a stored video, video and videoPre start equal, so leaving the clip alone counts as
        // no change.
        if(Global.thisUser.getProfile().getVideo() != null && Global.thisUser.getProfile().getVideo().length() > 0){

            video = Global.thisUser.getProfile().getVideo();
            videoPre = Global.thisUser.getProfile().getVideo();

            insert_video.setImageResource(R.drawable.change_video);

            // The stored name is appended to the videos bucket prefix from Global to form the
            // storage URL.
            storageRefDownload = Global.getStorage().getReferenceFromUrl(Global.storageBucketVideos+video);

            // The download URL arrives asynchronously; until it does, videoUriString stays null
            // and playVideoAction returns without playing. No failure listener is attached here.
            storageRefDownload.getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            videoUriString = uri.toString();

                        }
                    });

            // The loader is initialised here before any thumbnail is displayed from a local file.
            final ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Cached thumbnail location: the app folder from Global plus the stored thumbnail
            // name.
            File file = new File(Global.getFilepathApp(getApplicationContext()) + File.separator+ Global.thisUser.getProfile().getVideo_thumb());

            if (file.exists()) {
                // A cached file of 2000 bytes or less is not displayed, and this branch then does
                // not change the frame's visibility.
                if (file.length() > 2000) {

                    imageLoader.displayImage(Uri.fromFile(file).toString(), video_preview, options);
                    frame_video.setVisibility(View.VISIBLE);

                }
            } else {

                // With no cached file, Global.getImagePath gives the path to download into; a null
                // result hides the preview.
                final String filePath = Global.getImagePath(getApplicationContext(), Global.thisUser.getProfile().getVideo_thumb());

                if(filePath != null){
                    // The thumbnail's storage URL is built from the images bucket prefix and the
                    // stored thumbnail name.
                    StorageReference thumbRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages+Global.thisUser.getProfile().getVideo_thumb());

                    thumbRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            // Ion writes the downloaded thumbnail to filePath and the callback
                            // displays it; an error or a null file hides the preview frame
                            // instead.
                            Ion.with(getApplicationContext())
                                    .load(String.valueOf(uri))
                                    .write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File file) {

                                            if (e != null || file == null) {
                                                frame_video.setVisibility(View.GONE);
                                                return;
                                            }
                                            imageLoader.displayImage(Uri.fromFile(file).toString(), video_preview, options);
                                            frame_video.setVisibility(View.VISIBLE);

                                        }
                                    });

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Without a download URL for the thumbnail, the preview stays hidden.
                            frame_video.setVisibility(View.GONE);
                        }
                    });

                }else{
                    frame_video.setVisibility(View.GONE);
                }

            }

        }else{
            // With no stored video, videoPre is "" and video stays null.
            videoPre = "";
            frame_video.setVisibility(View.GONE);
        }

        // The spinner is hidden once setup is queued, without waiting for the URL or thumbnail
        // downloads to finish.
        loading.setVisibility(View.GONE);
    }

    /**
     * Tapping the radio button checks it on its own, so the button is first reset to match cufa
     * and setCufa then flips both. Example: with cufa "não" the tap checks it, it is reset to
     * unchecked, and setCufa checks it and sets "sim". With cufa "sim" the tap ends unchecked with
     * "não".
     */
    public void onRadioButtonClicked(View view) {
        switch(view.getId()){
            case R.id.radioCufa:
                radioCufa.setChecked(cufa.equals("sim"));
                setCufa();
                break;
        }
    }

    /**
     * Toggles the flag when the surrounding row is tapped instead of the button.
     */
    public void selectActionCufa(View view) {
        setCufa();
    }

    /**
     * Flips radioCufa and cufa together, using the button's current checked state as the source.
     */
    private void setCufa(){
        if(radioCufa.isChecked()){
            radioCufa.setChecked(false);
            cufa = "não";
        }else{
            radioCufa.setChecked(true);
            cufa = "sim";
        }
    }

    /**
     * Starts the add-video flow: the storage-write check and then the camera check from Utility
     * must pass before the source chooser opens. When a check returns false nothing more happens
     * here; the flow can resume in onRequestPermissionsResult.
     */
    public void insertVideoAction(View v){
        if(Utility.checkPermissionWrite(CompleteProfileAtletaStep4.this)){
            permissionCamera();
        }
    }

    private void permissionCamera() {
        if(Utility.checkPermissionCamera(CompleteProfileAtletaStep4.this)){
            chooseMethod();
        }
    }

    /**
     * Continues the add-video flow after a permission answer. A grant for code 123 goes back
     * through the camera check, and a grant for code 456 opens the chooser. A denial or an empty
     * result array shows a dialog whose OK button only closes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 456: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    chooseMethod();

                } else {

                    try {
                        // The denial message for this code is the camera one; the dialog cannot be
                        // cancelled by tapping outside.
                        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteProfileAtletaStep4.this, R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_falha_titulo);
                        builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.permission_denied_camera)+"</font>"));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                    }
                                });

                        AlertDialog alert11 = builder.create();

                        alert11.show();
                        // The button colour is set after show(), because getButton returns the
                        // button only once the dialog exists; any exception while building the
                        // dialog is printed and ignored.
                        Button pbutton = alert11
                                .getButton(DialogInterface.BUTTON_POSITIVE);
                        pbutton.setTextColor(getResources().getColor(R.color.colorAccent));

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                return;
            }

            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Write access is granted, so the camera check still has to pass before the
                    // chooser opens.
                    permissionCamera();

                } else {

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteProfileAtletaStep4.this, R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_falha_titulo);
                        builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.permission_denied)+"</font>"));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                    }
                                });

                        AlertDialog alert11 = builder.create();

                        alert11.show();
                        Button pbutton = alert11
                                .getButton(DialogInterface.BUTTON_POSITIVE);
                        pbutton.setTextColor(getResources().getColor(R.color.colorAccent));


                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
                return;
            }
        }
    }

    /**
     * Offers camera, gallery or cancel. The tapped item is matched by comparing its text with the
     * same string resources, so the three labels must differ.
     */
    private void chooseMethod(){
        final CharSequence[] items = {
                getResources().getText(R.string.video_camera),
                getResources().getText(R.string.personal_gallery),
                getResources().getText(R.string.personal_cancel)
        };

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(getResources().getText(R.string.personal_add));
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals(getResources().getText(R.string.video_camera))) {

                    dispatchTakeVideoIntent();

                } else if (items[which].equals(getResources().getText(R.string.personal_gallery))) {

                    galleryIntent();

                } else if (items[which].equals(getResources().getText(R.string.personal_cancel))) {
                    dialog.dismiss();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Starts the camera only when some app can handle video capture; otherwise the tap does
     * nothing.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Opens a chooser for picking a video; the result returns to onActivityResult with
     * REQUEST_PIC_VIDEO.
     */
    private void galleryIntent()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), REQUEST_PIC_VIDEO);
    }

    /**
     * Validates a clip from the camera or gallery. When it passes, the method shows its thumbnail
     * and gives it a new generated name in video. Results with other request codes, or not
     * RESULT_OK, are ignored. A rejection shows a toast and leaves video, thumbnail and the
     * preview as they were; videoUri and videoUriString are set before any check runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {

            videoUri = data.getData();
            videoUriString = videoUri.toString();

            // getPath returns "Not found" rather than null when the media store has no file path,
            // and that text then fails the .mp4 test below.
            String selectedVideoPath = getPath(getApplicationContext(), videoUri);

            // As in the gallery branch, a clip the player cannot open ends here with a video_error
            // toast and keeps the previous selection.
            MediaPlayer mp = MediaPlayer.create(CompleteProfileAtletaStep4.this, videoUri);
            if (mp == null) {
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.video_error).toString(), "top");
                return;
            }
            int duration = mp.getDuration();
            // The player is released right after the duration is read.
            mp.release();

            // Only a path containing ".mp4" is accepted; the test is on the path text, not on the
            // file's content.
            if(selectedVideoPath.contains(".mp4")) {

                // Any clip of one minute or more is rejected here; for example, 65,000 ms gives
                // toMinutes 1.
                if(TimeUnit.MILLISECONDS.toHours(duration) > 0 || TimeUnit.MILLISECONDS.toMinutes(duration) > 0) {

                    Global.makeToast(getApplicationContext(), getResources().getText(R.string.video_length_error).toString(), "top");

                }else{

                    final long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                    final long minutesPart = TimeUnit.MILLISECONDS.toMinutes(duration);
                    // With minutes known to be 0, secondsPart equals the whole seconds. 30,999 ms
                    // gives 30 and passes; 31,000 ms gives 31 and is rejected.
                    final long secondsPart = timeInSeconds - TimeUnit.MINUTES.toSeconds(minutesPart);

                    if(secondsPart > 30){

                        Global.makeToast(getApplicationContext(), getResources().getText(R.string.video_length_error).toString(), "top");

                    }else {

                        // The add button switches to its change image once a clip is accepted.
                        insert_video.setImageResource(R.drawable.change_video);

                        // The thumbnail is read from the file path, not from the URI.
                        thumbnail = ThumbnailUtils.createVideoThumbnail(selectedVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);

                        video_preview.setImageBitmap(thumbnail);
                        frame_video.setVisibility(View.VISIBLE);

                        // A fresh name from the current time down to milliseconds. Making video
                        // differ from videoPre is what sends concluirAction into the upload path.
                        video = "TALTETIA_video_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());

                    }

                }

            } else {

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.video_type_error).toString(), "top");

            }

        } else if (requestCode == REQUEST_PIC_VIDEO && resultCode == RESULT_OK) {
            // Same flow as the camera branch. Any media player failure is caught and reported.
            videoUri = data.getData();
            videoUriString = videoUri.toString();

            String selectedVideoPath = getPath(getApplicationContext(), videoUri);

            // Overwritten by the player's duration; if that step throws, the method returns before
            // this value is used.
            int timeInMillisec = 0;

            try {
                // MediaPlayer.create returns null for a clip it cannot open, and the getDuration
                // call then throws into the catch below.
                MediaPlayer mp = MediaPlayer.create(CompleteProfileAtletaStep4.this, videoUri);
                timeInMillisec = mp.getDuration();
                mp.release();

            }catch (Exception e){
                e.printStackTrace();
                Global.makeToast(getApplicationContext(), getResources().getText(R.string.video_error).toString(), "top");
                return;
            }

            // From here the checks match the camera branch: an .mp4 path, under one minute, and at
            // most 30 whole seconds.
            if(selectedVideoPath.contains(".mp4")) {

                if(TimeUnit.MILLISECONDS.toHours(timeInMillisec) > 0 || TimeUnit.MILLISECONDS.toMinutes(timeInMillisec) > 0) {

                    Global.makeToast(getApplicationContext(), getResources().getText(R.string.video_length_error).toString(), "top");

                }else{

                    final long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec);
                    final long minutesPart = TimeUnit.MILLISECONDS.toMinutes(timeInMillisec);
                    final long secondsPart = timeInSeconds - TimeUnit.MINUTES.toSeconds(minutesPart);

                    if(secondsPart > 30){

                        Global.makeToast(getApplicationContext(), getResources().getText(R.string.video_length_error).toString(), "top");

                    }else {

                        insert_video.setImageResource(R.drawable.change_video);

                        thumbnail = ThumbnailUtils.createVideoThumbnail(selectedVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);

                        video_preview.setImageBitmap(thumbnail);
                        frame_video.setVisibility(View.VISIBLE);

                        video = "TALTETIA_video_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());

                    }

                }

            } else {

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.video_type_error).toString(), "top");

            }
        }
    }

    /**
     * Resolves a content URI to a file path through the media store's DATA column. A null cursor,
     * no rows or a null column value all yield the text "Not found", so callers never receive
     * null.
     */
    private String getPath(Context context, Uri uri) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if(cursor != null){
            if ( cursor.moveToFirst() ) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }

        if(result == null) {
            result = "Not found";
        }

        return result;
    }

    /**
     * Opens VideoPlayerActivity with the clip's location in the "path" extra.
     */
    public void playVideoAction(View v){

        String videoUrl = "";

        // Nothing plays while the stored video's URL is still unknown.
        if(videoUriString == null) {
            return;
        }

        // A storage download URL is passed as it is; a picked clip is passed as its local file
        // path from getPath.
        if(videoUriString.contains("firebasestorage")) {
            videoUrl = videoUriString;
        }else{
            videoUrl = getPath(getApplicationContext(), videoUri);
        }

        if(videoUrl != null) {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("path", videoUrl);
            startActivity(intent);
        }
    }

    /**
     * Saves the screen. With no change it goes straight to showAlert. With a new clip it starts
     * the compress-and-upload chain; otherwise it writes only the database.
     */
    public void concluirAction(View v){

        // When no video exists and none was picked, video is null and this test is false even with
        // nothing changed; the second comparison in the else branch covers that case.
        if(videoPre.equals(video) &&
                facebookPre.equals(facebook_text.getText().toString()) &&
                instagramPre.equals(instagram_text.getText().toString()) &&
                twitterPre.equals(twitter_text.getText().toString()) &&
                cufaPre.equals(cufa)
                ) {

            showAlert();

        }else {

            // The spinner stays up through every asynchronous step; each failure callback and
            // showAlert hide it again.
            loading.setVisibility(View.VISIBLE);

            // A new clip is one whose name differs from videoPre and is not null. saveToDatabase
            // and its success callback repeat the same test.
            if(!videoPre.equals(video) && video != null){

                progress_upload.setText(getResources().getString(R.string.video_process));

                // The compression source is the file behind videoUri.
                final String videoPath = getPath(getApplicationContext(), videoUri);
                // The path is rebuilt with the same folders and the new base name. For example,
                // "/sdcard/DCIM/clip.mp4" becomes "/sdcard/DCIM/TALTETIA_video_<stamp>.mp4". The
                // leading empty piece from split restores the first "/".
                final String[] arrayVideo = videoPath.split("/");

                // newVideoPath is rebuilt from scratch on each save, so an earlier attempt's value
                // does not carry over.
                newVideoPath = "";

                for(int r = 0; r < arrayVideo.length; r++){
                    if(r == arrayVideo.length - 1){

                        // The last path piece is the file name; "clip.mp4" gives ["clip", "mp4"],
                        // so extension[1] is "mp4".
                        extension = arrayVideo[r].split("\\.");

                        newVideoPath = newVideoPath + video + "." + extension[1];

                    }else{
                        newVideoPath = newVideoPath + arrayVideo[r] + "/";
                    }
                }

                // Compresses the picked file into newVideoPath; the callbacks below run the rest
                // of the chain.
                VideoCompress.compressVideoLow(videoPath, newVideoPath, new VideoCompress.CompressListener() {

                    @Override
                    public void onStart() {
                        Log.d(TAG, "INIT COMPRESS");
                    }

                    @Override
                    public void onSuccess() {

                        // The compressed output is uploaded as a file URI with an explicit
                        // video/mp4 content type.
                        final Uri videoFile = Uri.fromFile(new File(newVideoPath));

                        StorageMetadata metadata = new StorageMetadata.Builder()
                                .setContentType("video/mp4")
                                .build();

                        // Uploads under videos/users/ with the new name and the original
                        // extension, for example videos/users/TALTETIA_video_<stamp>.mp4.
                        UploadTask uploadTask = storageRef.child("videos/users/"+video+"."+extension[1]).putFile(videoFile, metadata);

                        uploadTask
                                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                                        // Percentage truncated to a whole number: 2,500,000 of
                                        // 10,000,000 bytes gives 25.0, shown as "25%".
                                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                                        int currentprogress = (int) progress;

                                        progress_upload.setText(currentprogress+"%");

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {

                                exception.printStackTrace();

                                // An upload failure hides the spinner and leaves the screen open,
                                // with no database write.
                                loading.setVisibility(View.GONE);

                                Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");

                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                // The old video is deleted only after the new one is uploaded.
                                // saveThumb runs whether the delete succeeds or fails, so a
                                // missing old file does not stop the save.
                                if(Global.thisUser.getProfile().getVideo() != null && Global.thisUser.getProfile().getVideo().length() > 0) {

                                    storageRef.child("videos/users/"+Global.thisUser.getProfile().getVideo()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                            saveThumb();

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {

                                            saveThumb();

                                        }
                                    });

                                }else{

                                    // With no stored video name there is nothing to delete.
                                    saveThumb();

                                }

                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        // A compression failure ends the chain before any upload.
                        String error_text = getResources().getText(R.string.video_convert_error).toString();

                        loading.setVisibility(View.GONE);

                        Global.makeToast(getApplicationContext(), error_text, "top");
                    }

                    @Override
                    public void onProgress(float v) {
                        // Compression progress is only logged; the on-screen text keeps showing
                        // the processing message.
                        Log.d(TAG, "CONVERT: " + v);
                    }
                });

            }else{

                // No new clip: the database is written only when a handle or the flag changed;
                // otherwise the screen finishes through showAlert.
                if(facebookPre.equals(facebook_text.getText().toString()) &&
                        instagramPre.equals(instagram_text.getText().toString()) &&
                        twitterPre.equals(twitter_text.getText().toString()) &&
                        cufaPre.equals(cufa)
                        ) {

                    showAlert();

                }else {

                    saveToDatabase();

                }
            }
        }

    }

    /**
     * Uploads the new clip's thumbnail as JPEG at quality 80 to images/users/<video>_thumb.jpg,
     * then deletes the old thumbnail and calls saveToDatabase. In this method only the upload
     * failure stops the chain; the delete's outcome is ignored.
     */
    private void saveThumb(){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] b = baos.toByteArray();

        storageRef.child("images/users/"+video+"_thumb.jpg").putBytes(b).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {

                exception.printStackTrace();

                loading.setVisibility(View.GONE);

                Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // The old thumbnail is deleted only when a previous name exists, and either
                // outcome of the delete continues to the database write.
                if(Global.thisUser.getProfile().getVideo_thumb() != null && Global.thisUser.getProfile().getVideo_thumb().length() > 0) {

                    storageRef.child("images/users/"+Global.thisUser.getProfile().getVideo_thumb()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            saveToDatabase();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                            saveToDatabase();

                        }
                    });

                }else{

                    saveToDatabase();

                }

            }
        });


    }

    /**
     * Writes the profile to users/<uid>. The stored video and thumbnail names are kept unless a
     * new clip was uploaded, in which case the new names are used.
     */
    private void saveToDatabase(){

        HashMap<String, Object> userValues = new HashMap<>();

        String video_name = Global.thisUser.getProfile().getVideo();
        String video_thumb = Global.thisUser.getProfile().getVideo_thumb();

        // saveUser is a copy of Global.thisUser, so the setters below leave the global user as it
        // is until the write is confirmed.
        Parcel parcel = Parcel.obtain();
        parcel.writeSerializable(Global.thisUser);
        parcel.setDataPosition(0);
        saveUser = (User) parcel.readSerializable();
        parcel.recycle();

        if(!videoPre.equals(video) && this.video != null){
            // The new names follow the upload paths: "<video>.<ext>" under videos/users and
            // "<video>_thumb.jpg" under images/users.
            video_name = this.video+"."+extension[1];
            video_thumb = this.video+"_thumb.jpg";
        }

        Long timestamp = System.currentTimeMillis();

        // The update receives the negated current time in milliseconds; a time of 5000 becomes
        // -5000. The same map is handed to each setter and is what updateChildren sends.
        saveUser.setLast_update((timestamp*-1), userValues);

        // Every profile field is copied from the current global user except the video names, the
        // three handles and the flag, which come from this screen; the last argument is null.
        saveUser.setProfile(new Profile(
                Global.thisUser.getProfile().getPosition(),
                Global.thisUser.getProfile().getBirth(),
                Global.thisUser.getProfile().getCountry(),
                Global.thisUser.getProfile().getCountry_initials(),
                Global.thisUser.getProfile().getState(),
                Global.thisUser.getProfile().getState_initials(),
                Global.thisUser.getProfile().getCity(),
                Global.thisUser.getProfile().getHeight(),
                Global.thisUser.getProfile().getWeight(),
                Global.thisUser.getProfile().getTel_country(),
                Global.thisUser.getProfile().getTel_ddd(),
                Global.thisUser.getProfile().getTel(),
                Global.thisUser.getProfile().getKnow_app(),
                Global.thisUser.getProfile().getTenis(),
                Global.thisUser.getProfile().getEnvergadura(),
                Global.thisUser.getProfile().getAlcance_ataque(),
                Global.thisUser.getProfile().getAlcance_bloqueio(),
                Global.thisUser.getProfile().getLado_dominante(),
                Global.thisUser.getProfile().getChuta_dois_pes(),
                Global.thisUser.getProfile().getPartidas_jogadas(),
                Global.thisUser.getProfile().getGols_marcados(),
                Global.thisUser.getProfile().getTempo_medio(),
                Global.thisUser.getProfile().getDistancia_media(),
                Global.thisUser.getProfile().getAlcance_salto(),
                Global.thisUser.getProfile().getVelocidade_media(),
                Global.thisUser.getProfile().getDetalhe_lesao(),
                Global.thisUser.getProfile().getDetalhe_habilidades(),
                Global.thisUser.getProfile().getLesao(),
                Global.thisUser.getProfile().getLuta_por(),
                Global.thisUser.getProfile().getAcademia(),
                Global.thisUser.getProfile().getCategoria(),
                Global.thisUser.getProfile().getFaixa(),
                Global.thisUser.getProfile().getKimono(),
                Global.thisUser.getProfile().getTotal_lutas(),
                Global.thisUser.getProfile().getVitorias(),
                Global.thisUser.getProfile().getV_nocaute(),
                Global.thisUser.getProfile().getV_finalizacao(),
                Global.thisUser.getProfile().getV_decisao(),
                Global.thisUser.getProfile().getDerrotas(),
                Global.thisUser.getProfile().getD_nocaute(),
                Global.thisUser.getProfile().getD_finalizacao(),
                Global.thisUser.getProfile().getD_decisao(),
                Global.thisUser.getProfile().getD_resultado(),
                Global.thisUser.getProfile().getDesqualificacao(),
                video_name,
                video_thumb,
                facebook_text.getText().toString(),
                instagram_text.getText().toString(),
                twitter_text.getText().toString(),
                Global.thisUser.getProfile().getResp_name(),
                Global.thisUser.getProfile().getResp_cpf(),
                Global.thisUser.getProfile().getResp_email(),
                cufa,
                null
        ), userValues);

        // Only the keys collected in userValues are written under the user's node.
        mDatabase.child("users").child(Global.thisUser.getUid()).updateChildren(userValues)
        .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    // The analytics event is logged only after a successful write.
                    Global.sendAnalyticsEvent(getApplicationContext(), TAG, "save_complete_profile_atleta_4", "button");

                    // After a new clip is saved, the compressed local copy at newVideoPath is
                    // removed.
                    if(!videoPre.equals(video) && CompleteProfileAtletaStep4.this.video != null){
                        Uri videoFile = Uri.fromFile(new File(newVideoPath));
                        File fdelete = new File(videoFile.getPath());
                        if (fdelete.exists()) {
                            if (fdelete.delete()) {
                                Log.i(TAG, "file deleted");
                            }
                        }
                    }

                    // The global user is swapped only here, so a failed write leaves it as it was.
                    Global.thisUser = saveUser;

                    showAlert();

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {

                    exception.printStackTrace();

                    // On failure the spinner hides and the screen stays open, so the user can
                    // press conclude again.
                    loading.setVisibility(View.GONE);

                    Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");

                }
            });

    }

    /**
     * Closes the screen with RESULT_OK. When the global user's profile is complete, the completion
     * popup is shown first, but only the first time, as tracked in the UserInfo preferences; after
     * that the screen just closes.
     */
    private void showAlert(){

        // Complete means the shared fields are non-empty, the three handles and the video are
        // non-null and non-empty, and the fields for the user's sport are filled. A sport outside
        // the four listed never counts as complete.
        if(Global.thisUser.getProfile().getCountry().length() > 0 &&
                Global.thisUser.getProfile().getPosition().length() > 0 &&
                Global.thisUser.getProfile().getHeight().length() > 0 &&
                Global.thisUser.getProfile().getState().length() > 0 &&
                Global.thisUser.getProfile().getCity().length() > 0 &&
                Global.thisUser.getProfile().getBirth().length() > 0 &&
                Global.thisUser.getProfile().getTel().length() > 0 &&
                Global.thisUser.getProfile().getKnow_app().length() > 0 &&
                Global.thisUser.getProfile().getDetalhe_habilidades().length() > 0 &&
                Global.thisUser.getProfile().getLesao().length() > 0 &&
                Global.thisUser.getProfile().getFacebook() != null && Global.thisUser.getProfile().getFacebook().length() > 0 &&
                Global.thisUser.getProfile().getInstagram() != null && Global.thisUser.getProfile().getInstagram().length() > 0 &&
                Global.thisUser.getProfile().getTwitter() != null && Global.thisUser.getProfile().getTwitter().length() > 0 &&
                Global.thisUser.getProfile().getVideo() != null && Global.thisUser.getProfile().getVideo().length() > 0 &&
                Global.thisUser.getProfile().getLado_dominante().length() > 0 &&
                ((Global.thisUser.getSport().equals("Futebol") && (Global.thisUser.getProfile().getWeight().length() > 0 &&
                        Global.thisUser.getProfile().getTenis().length() > 0 &&
                        Global.thisUser.getProfile().getPartidas_jogadas().length() > 0 &&
                        Global.thisUser.getProfile().getGols_marcados().length() > 0 &&
                        Global.thisUser.getProfile().getTempo_medio().length() > 0 &&
                        Global.thisUser.getProfile().getDistancia_media().length() > 0 &&
                        Global.thisUser.getProfile().getVelocidade_media().length() > 0)) ||
                        (Global.thisUser.getSport().equals("Voleibol") && (Global.thisUser.getProfile().getWeight().length() > 0 &&
                                Global.thisUser.getProfile().getTenis().length() > 0 &&
                                Global.thisUser.getProfile().getEnvergadura().length() > 0 &&
                                Global.thisUser.getProfile().getAlcance_ataque().length() > 0 &&
                                Global.thisUser.getProfile().getAlcance_bloqueio().length() > 0)) ||
                        (Global.thisUser.getSport().equals("Basquete") && (Global.thisUser.getProfile().getWeight().length() > 0 &&
                                Global.thisUser.getProfile().getTenis().length() > 0 &&
                                Global.thisUser.getProfile().getEnvergadura().length() > 0 &&
                                Global.thisUser.getProfile().getAlcance_salto().length() > 0)) ||
                        (Global.thisUser.getSport().equals("Jiu-jitsu") && (Global.thisUser.getProfile().getLuta_por().length() > 0 &&
                                Global.thisUser.getProfile().getAcademia().length() > 0 &&
                                Global.thisUser.getProfile().getCategoria().length() > 0 &&
                                Global.thisUser.getProfile().getFaixa().length() > 0 &&
                                Global.thisUser.getProfile().getKimono().length() > 0 &&
                                Global.thisUser.getProfile().getTotal_lutas().length() > 0 &&
                                Global.thisUser.getProfile().getVitorias().length() > 0 &&
                                Global.thisUser.getProfile().getV_nocaute().length() > 0 &&
                                Global.thisUser.getProfile().getV_finalizacao().length() > 0 &&
                                Global.thisUser.getProfile().getV_decisao().length() > 0 &&
                                Global.thisUser.getProfile().getDerrotas().length() > 0 &&
                                Global.thisUser.getProfile().getD_nocaute().length() > 0 &&
                                Global.thisUser.getProfile().getD_finalizacao().length() > 0 &&
                                Global.thisUser.getProfile().getD_decisao().length() > 0 &&
                                Global.thisUser.getProfile().getD_resultado().length() > 0 &&
                                Global.thisUser.getProfile().getDesqualificacao().length() > 0 &&
                                Global.thisUser.getProfile().getAlcance_ataque().length() > 0
                        ))

        )){

            SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
            String complete_status = settings.getString("complete_status", "");

            // The flag is stored before the dialog is built, so any later call finishes directly.
            if(!complete_status.equals("showed_popup")) {

                SharedPreferences.Editor edit = settings.edit();
                edit.putString("complete_status", "showed_popup");
                edit.apply();

                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.alert_complete)+"</font>"));
                    // In this branch the screen finishes only when the dialog's OK button is
                    // tapped.
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            loading.setVisibility(View.GONE);

                            CompleteProfileAtletaStep4.this.setResult(RESULT_OK);
                            CompleteProfileAtletaStep4.this.finish();
                            CompleteProfileAtletaStep4.this.overridePendingTransition(R.anim.stay, R.anim.slide_out_down);

                        }
                    });

                    AlertDialog alert11 = builder.create();

                    alert11.show();

                    Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nbutton.setTextColor(getResources().getColor(R.color.colorAccent));

                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{
                // The popup was already shown once, so the screen closes right away.
                loading.setVisibility(View.GONE);

                CompleteProfileAtletaStep4.this.setResult(RESULT_OK);
                CompleteProfileAtletaStep4.this.finish();
                CompleteProfileAtletaStep4.this.overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
            }

        }else{

            // Incomplete profile: the screen closes without a popup.
            loading.setVisibility(View.GONE);

            CompleteProfileAtletaStep4.this.setResult(RESULT_OK);
            CompleteProfileAtletaStep4.this.finish();
            CompleteProfileAtletaStep4.this.overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        }

    }

    /**
     * Returns to CompleteProfileAtletaStep3 by starting it and finishing this screen. Unlike
     * concluirAction, a null video counts as unchanged here. With changes, a yes/no dialog asks
     * first, and yes leaves without saving.
     */
    public void backAction(View v){

        if((videoPre.equals(video) || video == null)
                && facebookPre.equals(facebook_text.getText().toString())
                && instagramPre.equals(instagram_text.getText().toString())
                && twitterPre.equals(twitter_text.getText().toString())
                && cufaPre.equals(cufa)){

            Intent intent = new Intent(this, CompleteProfileAtletaStep3.class);
            startActivity(intent);
            finish();
            this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        } else {

            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.edit_close_alert)+"</font>"));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent(CompleteProfileAtletaStep4.this, CompleteProfileAtletaStep3.class);
                        startActivity(intent);
                        finish();
                        CompleteProfileAtletaStep4.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

                    }
                });
                AlertDialog alert11 = builder.create();

                alert11.show();

                Button nbutton = alert11
                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorAccent));

                Button pbutton = alert11
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorAccent));

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * With no changes, the screen closes through showAlert, which may show the completion popup.
     * With changes, a dialog asks first, and yes finishes with RESULT_OK without saving.
     */
    public void closeAction(View v){

        if((videoPre.equals(video) || video == null)
                && facebookPre.equals(facebook_text.getText().toString())
                && instagramPre.equals(instagram_text.getText().toString())
                && twitterPre.equals(twitter_text.getText().toString())
                && cufaPre.equals(cufa)
        ){

            showAlert();

        }else{

            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TalteTiaDialogTheme);
                builder.setTitle(R.string.alerta_atencao);
                builder.setMessage(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.edit_close_alert)+"</font>"));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Leaving here discards the edits; nothing is written to storage or the
                        // database.
                        CompleteProfileAtletaStep4.this.setResult(RESULT_OK);
                        CompleteProfileAtletaStep4.this.finish();
                        CompleteProfileAtletaStep4.this.overridePendingTransition(R.anim.stay, R.anim.slide_out_down);

                    }
                });
                AlertDialog alert11 = builder.create();

                alert11.show();

                Button nbutton = alert11
                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorAccent));

                Button pbutton = alert11
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorAccent));

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * The system back key follows the same path as the back button; backAction never reads its
     * view argument.
     */
    @Override
    public void onBackPressed() {
        backAction(null);
    }
}
