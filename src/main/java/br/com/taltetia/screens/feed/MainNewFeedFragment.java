/*
 * Lets the user write a feed post with text and an optional photo or short video, stores the media
 * in Firebase Storage and records the post in the Realtime Database. The camera and gallery
 * buttons set typeChoose and pass through permission checks to chooseMethod. The pickers' results
 * come back in onActivityResult, which fills the preview and the shared fields bmap, thumbnail,
 * actualPictureName and video. The post button reads those fields: a video is compressed and
 * uploaded, then saveThumb uploads its frame; a photo is uploaded as JPEG bytes; text alone needs
 * no upload. Every path that succeeds ends in saveToDatabase, which writes the entry and the post
 * counter together and resets the form. The header shows the profile thumbnail, from a local file
 * or downloaded from Storage, and onUpdate repeats that for Global.thisUser.
 */
package br.com.taltetia.screens.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.Utility;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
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
import java.util.concurrent.TimeUnit;

/**
 * The host must be a TalteTiaActivity, because a saved post calls its feedPosted, and newInstance
 * must run before the view is created so the static user is set.
 */
public class MainNewFeedFragment extends Fragment {

    private static final String TAG = "MainNewFeed";
    /**
     * Static, so every instance of this fragment shares it, and it holds whichever User the latest
     * newInstance call passed; onCreateView and the feed entry read it, while onUpdate and the
     * post counter use Global.thisUser.
     */
    private static User user;
    private EditText post_text;
    private TextView progress_upload;
    private FrameLayout frameLoading;
    private LinearLayout linearImg;
    private ImageView picture_post;
    private ImageButton btn_cancel_img;
    //firebase
    private DatabaseReference mDatabase;
    private StorageReference storageRef;

    //MEDIA MANAGER
    private static final int REQUEST_PIC_PHOTO = 222;
    /**
     * Request codes given to the host activity's startActivityForResult; onActivityResult switches
     * on them to tell a gallery image, a camera capture and a gallery video apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 333;
    private static final int REQUEST_PIC_VIDEO = 444;
    /**
     * Starts at 0. The camera buttons set 1, the gallery buttons 2, and a video choice in the
     * gallery dialog 3. chooseMethod treats any value other than 1 as gallery, and both the cancel
     * button and a saved post set it back to 1.
     */
    private int typeChoose = 0;
    /**
     * bmap is the unscaled picture that gets uploaded, resizedBitmap is the screen-wide copy used
     * for the preview and the local file, and thumbnail is the video frame that saveThumb uploads.
     */
    private Bitmap bmap,resizedBitmap,thumbnail;
    /**
     * mCurrentPhotoPath is overwritten by each createImageFile call. actualPictureName is the file
     * name under images/feed and is empty when no picture is attached. video is the mp4 name under
     * videos/feed and is empty when there is none. newVideoPath is where the compressor writes its
     * output.
     */
    private String mCurrentPhotoPath = "",actualPictureName = "",video = "",newVideoPath;
    private ImageLoader imageLoader;
    CircleImageView profile_image;
    /**
     * Profile thumbnail name derived from the card picture; it stays empty when the card has no
     * picture and is saved with each post as user_picture.
     */
    String user_image = "";
    /**
     * Content URI of the picked video, kept so the post button can resolve its file path again
     * when it compresses.
     */
    private Uri videoUri;
    AVLoadingIndicatorView loading_picture;

    /**
     * The user goes into the static field, not into the fragment's arguments, so the value lasts
     * only while the process lives and is replaced by the next call.
     */
    public static MainNewFeedFragment newInstance(User thisUser){
        MainNewFeedFragment fragment = new MainNewFeedFragment();
        user = thisUser;
        return fragment;
    }

    /**
     * Inflates the layout, sets up keyboard hiding, the Firebase references and all buttons, and
     * loads the profile thumbnail; every view field used later is assigned here, so onUpdate and
     * the result handlers depend on this having run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_feed,container,false);

        //esconde teclado quando clicar fora da caixa de texto
        setupUI(v.findViewById(R.id.top_view));

        // Both containers get the recursive touch handling from setupUI, so a tap outside the text
        // box closes the keyboard.
        setupUI(v.findViewById(R.id.linear_main));

        //referencia do database
        mDatabase = Global.getDatabase().getReference();
        //referencia para storage images
        storageRef = Global.getStorage().getReference();

        //Load Image
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a singleton, configured here with default settings before the first
        // displayImage call below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));

        profile_image = (CircleImageView) v.findViewById(R.id.profile_image);
        loading_picture = (AVLoadingIndicatorView) v.findViewById(R.id.loading_picture);
        //USER IMG
        if(user.getBtn_card().getPicture() != null && user.getBtn_card().getPicture().length() > 0){
            // Keeps the part before the first match of ".jpg" and appends _thumb.jpg, so abc.jpg
            // gives abc_thumb.jpg. split reads its argument as a regular expression, in which the
            // dot matches any character.
            String [] img_name = user.getBtn_card().getPicture().split(".jpg");
            user_image = img_name[0]+"_thumb.jpg";
        }
        // The spinner stays hidden unless a download from Storage starts below.
        loading_picture.setVisibility(View.GONE);

        // Cached in memory and on disk, honouring EXIF rotation, scaled exactly to the view and
        // decoded as RGB_565, which uses two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Picks the thumbnail source. A local file larger than 2000 bytes is shown directly, one
        // of 2000 bytes or less gets the placeholder, and a missing file is downloaded when
        // Global.getImagePath gives a target path. With no thumbnail name, the placeholder is
        // used.
        if(user_image.length() > 0){
            // The same app folder that storeImage writes post images into, through
            // Global.getFilepathApp.
            File file = new File(Global.getFilepathApp(getContext()) + File.separator+user_image);
            if(file.exists()){
                if(file.length() > 2000) {
                    imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                }else {
                    // The placeholder depends on type_user: exactly "atleta" gets take_pic and any
                    // other value gets take_pic_clube; every fallback below makes the same choice.
                    if(user.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                    }else {
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            }else {
                String filePath = Global.getImagePath(getContext(), user_image);
                if(filePath != null){
                    loading_picture.setVisibility(View.VISIBLE);
                    // Resolves a download URL from the bucket prefix plus the thumbnail name; if
                    // that fails, nothing is downloaded and the placeholder is shown.
                    Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + user_image).getDownloadUrl()
                            .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // Ion writes the download straight to filePath. A failed
                                    // download shows the placeholder for the user type.
                                    Ion.with(getContext())
                                            .load(String.valueOf(uri))
                                            .write(new File(filePath))
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    if(e != null || file == null) {
                                                        if(user.getType_user().equals("atleta")) {
                                                            profile_image.setImageResource(R.drawable.take_pic);
                                                        }else{
                                                            profile_image.setImageResource(R.drawable.take_pic_clube);
                                                        }
                                                    }else {
                                                        imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                                                    }
                                                    loading_picture.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    if(user.getType_user().equals("atleta")) {
                                        profile_image.setImageResource(R.drawable.take_pic);
                                    }else{
                                        profile_image.setImageResource(R.drawable.take_pic_clube);
                                    }
                                    loading_picture.setVisibility(View.GONE);
                                }
                            });

                }else{
                    if(user.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                    }else{
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            }
        }else{
            if(user.getType_user().equals("atleta")) {
                profile_image.setImageResource(R.drawable.take_pic);
            }else{
                profile_image.setImageResource(R.drawable.take_pic_clube);
            }
        }

        progress_upload = (TextView) v.findViewById(R.id.progress_upload);
        frameLoading = (FrameLayout) v.findViewById(R.id.frameLoading);

        linearImg = (LinearLayout) v.findViewById(R.id.linearImg);
        picture_post = (ImageView) v.findViewById(R.id.picture_post);

        //text
        post_text = (EditText) v.findViewById(R.id.post_text);
        post_text.setTypeface(Global.getFont(getActivity(),"regular"));

        //SHARE POST
        ImageButton btn_post = (ImageButton) v.findViewById(R.id.btn_post);
        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post needs text or a preview image, and an accepted video counts because its
                // frame is in picture_post. With neither, the tap does nothing. Otherwise the
                // loading overlay stays up until a failure handler or saveToDatabase's completion
                // hides it.
                if(post_text.length() > 0 || picture_post.getDrawable() != null) {
                    //Loading
                    frameLoading.setVisibility(View.VISIBLE);
                    // typeChoose is 1 for camera, 2 for gallery and 3 for gallery video. Only 3
                    // with an accepted video goes through compression and video upload. The others
                    // upload a still image or plain text.
                    if (typeChoose == 3 && video.length() > 0) { //video
                        if (video != null) {
                            // The processing label shows while compression runs, until upload
                            // progress replaces it with a percentage.
                            progress_upload.setText(getResources().getString(R.string.video_process));
                            // getPath turns the URI into a filesystem path. When the MediaStore
                            // gives no path, this is the text "Not found", which has no slash, so
                            // the loop below makes newVideoPath just the bare video name.
                            String videoUrl = getPath(getContext(), videoUri);
                            // Builds the compressed output path by keeping the source folder and
                            // swapping the last segment for the generated name. For example
                            // "/sdcard/DCIM/a.mp4" becomes
                            // "/sdcard/DCIM/TALTETIA_POST_video_<stamp>.mp4".
                            String[] parts = videoUrl.split("/");
                            // Reset first, because the loop appends to it and the field still
                            // holds the previous post's path.
                            newVideoPath = "";
                            for (int i = 0; i < parts.length; i++) {
                                if (i == parts.length - 1) {
                                    newVideoPath += video;
                                } else {
                                    newVideoPath += parts[i] + "/";
                                }
                            }
                            // Compress !
                            VideoCompress.compressVideoLow(videoUrl, newVideoPath, new VideoCompress.CompressListener() {
                                @Override
                                public void onStart() {
                                    Log.d(TAG, "INIT COMPRESS");
                                }

                                @Override
                                public void onSuccess() {
                                    // Runs after compressVideoLow has written newVideoPath, and
                                    // uploads that compressed file, not the original, to
                                    // videos/feed under the generated name with an explicit mp4
                                    // content type.
                                    Uri file = Uri.fromFile(new File(newVideoPath));
                                    StorageMetadata metadata = new StorageMetadata.Builder()
                                            .setContentType("video/mp4")
                                            .build();
                                    UploadTask uploadTask = storageRef.child("videos/feed/" + video).putFile(file, metadata);
                                    uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onProgress(UploadTask.TaskSnapshot snapshot) {
                                                    // Percentage of bytes sent, cut to an int: 512000 of
                                                    // 2048000 bytes gives 25.0, shown as 25%.
                                                    double progressTime = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                                                    int progressInt = (int) progressTime;
                                                    progress_upload.setText(progressInt + "%");
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {
                                                    // A failed video upload ends the chain: no thumbnail
                                                    // and no database entry are written, and the picked
                                                    // video stays selected.
                                                    exception.printStackTrace();
                                                    frameLoading.setVisibility(View.GONE);
                                                    Global.makeToast(getContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                                                }
                                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                    // The frame is uploaded only after the video is
                                                    // stored, and saveThumb then calls saveToDatabase,
                                                    // so an entry is written only when both files are in
                                                    // Storage.
                                                    saveThumb();
                                                }
                                            });

                                }

                                @Override
                                public void onFail() {
                                    // A failed compression hides the overlay and keeps the
                                    // selection, so the user can tap post again.
                                    frameLoading.setVisibility(View.GONE);
                                    Global.makeToast(getContext(), getResources().getText(R.string.video_convert_error).toString(), "top");
                                }

                                @Override
                                public void onProgress(float percent) {
                                    Log.d(TAG, "CONVERT: " + percent);
                                }
                            });
                        } else {
                            frameLoading.setVisibility(View.GONE);
                        }
                    } else {
                        // Camera and gallery images carry a generated name; without one, the post
                        // is text only and goes straight to the database.
                        if (actualPictureName.length() > 0) {
                            // Get the bitmap as JPEG bytes
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Compresses bmap, the unscaled bitmap, at JPEG quality 70; the
                            // screen-wide resizedBitmap is used only for the preview and the local
                            // copy.
                            bmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                            byte[] data = baos.toByteArray();

                            // Stored under images/feed with the same name that goes into the
                            // entry's picture field, so the file can be found from the entry.
                            UploadTask uploadTask = storageRef.child("images/feed/" + actualPictureName).putBytes(data);
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    exception.printStackTrace();
                                    // A failed upload keeps the picked image and the text, so the
                                    // post can be retried.
                                    Global.makeToast(getContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                                    //Loading
                                    frameLoading.setVisibility(View.GONE);
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    // The database write happens only after the bytes are in
                                    // Storage.
                                    saveToDatabase();
                                }
                            });
                        } else {
                            saveToDatabase();
                        }
                    }
                }
            }
        });

        //START BUTTONS MEDIA
        ImageView img_camera = (ImageView) v.findViewById(R.id.img_camera);
        ImageButton btn_camera = (ImageButton) v.findViewById(R.id.btn_camera);
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chooseMethod runs here only when both Utility checks return true. When a check
                // returns false, nothing more happens in this handler; onRequestPermissionsResult
                // continues the chain for request codes 123 and 456.
                typeChoose = 1;
                //Check permission of write to access the directory of the new picture
                if(Utility.checkPermissionWrite(getContext())){
                    permissionCamera();
                }
            }
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeChoose = 1;
                //Check permission of write to access the directory of the new picture
                if(Utility.checkPermissionWrite(getContext())){
                    permissionCamera();
                }
            }
        });

        ImageView img_gallery = (ImageView) v.findViewById(R.id.img_gallery);
        ImageButton btn_gallery = (ImageButton) v.findViewById(R.id.btn_gallery);
        img_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery goes through the same write and camera checks as the camera, because
                // chooseMethod is reached only through permissionCamera.
                typeChoose = 2;
                if(Utility.checkPermissionWrite(getContext())){
                    permissionCamera();
                }
            }
        });
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeChoose = 2;
                if(Utility.checkPermissionWrite(getContext())){
                    permissionCamera();
                }
            }
        });
        //END BUTTONS MEDIA

        btn_cancel_img = (ImageButton) v.findViewById(R.id.btn_cancel_img);
        btn_cancel_img.setVisibility(View.GONE);
        btn_cancel_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the picked media, so the next post sends text only, and sets typeChoose
                // back to 1, the same state saveToDatabase leaves. bmap, thumbnail and the local
                // image copy are left as they are.
                actualPictureName = "";
                video = "";
                typeChoose = 1;
                btn_cancel_img.setVisibility(View.GONE);
                picture_post.setImageDrawable(null);
                linearImg.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }

    /**
     * Repeats the profile thumbnail logic of onCreateView but reads Global.thisUser. It uses
     * loading_picture, profile_image and imageLoader, so it must run only after onCreateView has
     * assigned them.
     */
    public void onUpdate(){
        //USER IMG
        if(Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0){
            String [] img_name = Global.thisUser.getBtn_card().getPicture().split(".jpg");
            user_image = img_name[0]+"_thumb.jpg";
        }
        loading_picture.setVisibility(View.GONE);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Same choice as in onCreateView: a local file over 2000 bytes is shown, a smaller one
        // gets the placeholder, and a missing one is downloaded when a target path exists.
        if(user_image.length() > 0){
            File file = new File(Global.getFilepathApp(getContext()) + File.separator+user_image);
            if(file.exists()){
                if(file.length() > 2000) {
                    imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                }else {
                    if(Global.thisUser.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                    }else {
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            }else {
                String filePath = Global.getImagePath(getContext(), user_image);
                if(filePath != null){
                    loading_picture.setVisibility(View.VISIBLE);
                    Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + user_image).getDownloadUrl()
                            .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // Writes the download to filePath. An error or a null file
                                    // falls back to the placeholder, and the spinner is hidden in
                                    // both cases.
                                    Ion.with(getContext())
                                            .load(String.valueOf(uri))
                                            .write(new File(filePath))
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    if(e != null || file == null) {
                                                        if(Global.thisUser.getType_user().equals("atleta")) {
                                                            profile_image.setImageResource(R.drawable.take_pic);
                                                        }else{
                                                            profile_image.setImageResource(R.drawable.take_pic_clube);
                                                        }
                                                    }else {
                                                        imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                                                    }
                                                    loading_picture.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    if(Global.thisUser.getType_user().equals("atleta")) {
                                        profile_image.setImageResource(R.drawable.take_pic);
                                    }else{
                                        profile_image.setImageResource(R.drawable.take_pic_clube);
                                    }
                                    loading_picture.setVisibility(View.GONE);
                                }
                            });

                }else{
                    if(Global.thisUser.getType_user().equals("atleta")) {
                        profile_image.setImageResource(R.drawable.take_pic);
                    }else{
                        profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            }
        }else{
            if(Global.thisUser.getType_user().equals("atleta")) {
                profile_image.setImageResource(R.drawable.take_pic);
            }else{
                profile_image.setImageResource(R.drawable.take_pic_clube);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Second gate of the media flow: after the write check, it goes on to chooseMethod only when
     * the camera check returns true.
     */
    private void permissionCamera(){
        //Check Permission for Camera
        if(Utility.checkPermissionCamera(getContext())){
            chooseMethod();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For 123, a grant goes on to the camera check; for 456, a grant goes straight to
        // chooseMethod, so typeChoose still decides between camera and gallery. A denial,
        // including an empty result array, shows a dialog that cannot be cancelled and whose OK
        // button only closes it.
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Check Permission for Camera
                    permissionCamera();

                } else {

                    // Any exception while building or showing the dialog is printed and ignored.
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_falha_titulo);
                        // The message is wrapped in a white font tag and rendered through
                        // Html.fromHtml. The positive button is recoloured after show, because
                        // getButton returns the button only once the dialog exists.
                        builder.setMessage(Html.fromHtml(("<font color='#ffffff'>" + getResources().getString(R.string.permission_denied)+"</font>")));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // no nothing
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));

                    } catch (Exception e) {e.printStackTrace();}

                }
                return;
            }
            case 456: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Select a part of method
                    chooseMethod();
                } else {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_falha_titulo);
                        builder.setMessage(Html.fromHtml(("<font color='#ffffff'>" + getResources().getString(R.string.permission_denied_camera)+"</font>")));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // no nothing
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));

                    } catch (Exception e) {e.printStackTrace();}
                }
                return;
            }

        }

    }

    /**
     * Second step of a video post: uploads the frame taken in onActivityResult as JPEG quality 70
     * under actualPictureName, which shares the video's stem with a .jpg ending, then calls
     * saveToDatabase. On failure the overlay is hidden and no entry is written, though the video
     * is already in Storage.
     */
    private void saveThumb(){
        // Get the thumbnail as JPEG bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] data = baos.toByteArray();

        UploadTask uploadTask = storageRef.child("images/feed/"+actualPictureName).putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                exception.printStackTrace();
                Global.makeToast(getContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                //Loading
                frameLoading.setVisibility(View.GONE);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                saveToDatabase();
            }
        });
    }

    /**
     * Writes the post and the author's new post count in one updateChildren call, so both paths
     * change together or neither does. It runs only after any media is uploaded, and on success it
     * clears the form.
     */
    private void saveToDatabase(){
        // Metodo para gerar key alphanumerica
        String newFeedRef = mDatabase.child("feed").push().getKey();

        Long epoch = System.currentTimeMillis();
        // Stored negated, so a later post at 2000 ms becomes -2000 and comes before an earlier one
        // at 1000 ms, stored as -1000; ascending order on date runs from newest to oldest.
        epoch = epoch * -1;

        //save feed in database
        Map<String, Object> new_feed = new HashMap<>();
        new_feed.put("uid",newFeedRef); //id
        // Author fields come from the static user set in newInstance, while the counter below
        // comes from Global.thisUser.
        new_feed.put("id_user",user.getUid());//id
        new_feed.put("type_user", user.getType_user());
        new_feed.put("nickname",user.getNickname());
        new_feed.put("modalidade",user.getSport());
        new_feed.put("date",epoch);
        new_feed.put("post",post_text.getText().toString().length() > 0 ? post_text.getText().toString() : "");
        new_feed.put("user_picture", user_image);
        // A post without a picture or video has empty strings, not missing keys. For a video post,
        // picture holds the frame's file name.
        new_feed.put("picture",actualPictureName.length() > 0 ? actualPictureName : "");
        new_feed.put("video",video.length() > 0 ? video : "");

        //Realtime Database
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("feed/"+newFeedRef, new_feed);
        // The new count is the cached Global.thisUser.getPosts() plus one, or 1 when that is null;
        // it is worked out on the device from the cached number, so the cache decides the stored
        // value.
        childUpdates.put("users/"+Global.thisUser.getUid()+"/posts", (Global.thisUser.getPosts() != null ? (1L + Global.thisUser.getPosts()) : 1L));

        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference reference) {
                // A screen left while the post was saving has nothing left to update.
                if (getActivity() == null) return;
                if(error != null){
                    Global.makeToast(getContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                }else{
                    //SEND ANALYTCS DATA
                    Global.sendAnalyticsEvent(getContext(),TAG,"post_new_feed","button");

                    //UPDATE IND FEEDS
                    ((TalteTiaActivity) getActivity()).feedPosted();

                    //Clean data and reset
                    actualPictureName = "";
                    // Resets the same state as the cancel button, plus the text, so the next post
                    // starts empty; on error, every field stays as it was for a retry.
                    video = "";
                    post_text.setText("");
                    typeChoose = 1;
                    btn_cancel_img.setVisibility(View.GONE);
                    picture_post.setImageDrawable(null);
                    linearImg.setVisibility(View.VISIBLE);
                }
                //Loading
                frameLoading.setVisibility(View.GONE);
            }
        });
    }

    //Method to choose one part: 1 - Camera or 2 - Gallery
    private void chooseMethod(){
        //Select a part of method
            if(typeChoose == 1){
                //Call Camera
                cameraIntent();
            }else{
                //Call Gallery
                galleryIntent();
            }
    }

    //MEDIA METHODS
    private void cameraIntent() {
        // The capture starts only when some app resolves ACTION_IMAGE_CAPTURE and the target file
        // could be created; otherwise nothing happens and no message is shown.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {

            // Continue only if the File was successfully created
            File photoFile = null;
            try {
                // createImageFile also stores the absolute path in mCurrentPhotoPath, which the
                // REQUEST_TAKE_PHOTO branch reads after the camera returns; any other
                // createImageFile call in between would replace it.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.d(TAG, ex.toString());
            }

            if (photoFile != null) {
                // The camera app gets a content URI from FileProvider instead of a file path, and
                // the authority string must match a provider the app declares.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "br.com.taltetia.fileprovider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Launched from the activity, so the result goes to the activity's
                // onActivityResult; this fragment's handler runs only if the activity passes it
                // on, and it expects the plain request codes.
                getActivity().startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    //Ask whether to pick an image or a video from the gallery
    private void galleryIntent() {
        // The tapped entry is found by comparing its text with the same string resources. Only the
        // video choice sets typeChoose to 3; the image choice leaves the value the gallery button
        // set.
        final CharSequence[] items = {getResources().getText(R.string.select_image_gallery),
                getResources().getText(R.string.select_video_gallery),
                getResources().getText(R.string.personal_cancel)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getText(R.string.personal_gallery));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getText(R.string.select_image_gallery))) {
                    selectImage();
                } else if (items[item].equals(getResources().getText(R.string.select_video_gallery))) {
                    typeChoose = 3;
                    selectVideo();
                } else if (items[item].equals(getResources().getText(R.string.personal_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), REQUEST_PIC_PHOTO);
    }

    private void selectVideo(){
        // Picks from the MediaStore video collection; if getPath later finds no path for the
        // returned URI, it gives "Not found" and the mp4 check rejects the pick.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore. Video.Media. EXTERNAL_CONTENT_URI );
        intent.setType("video/*");
        getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), REQUEST_PIC_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turns each picker result into preview state. Images become bmap plus a screen-wide
        // preview and a local JPEG copy named through createImageFile; videos become a frame plus
        // generated names. A result other than RESULT_OK, or a gallery result without data, leaves
        // everything unchanged.
        File photoFile = null;
        switch (requestCode) {
            case REQUEST_PIC_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // Only the generated name of this temp file is used, for the local copy and
                    // for the upload; createTempFile creates the file in the external Pictures
                    // folder. If creation throws, photoFile stays null.
                    try {
                        // Create an image file name
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        //CHANGE VIEW
                        btn_cancel_img.setVisibility(View.VISIBLE);
                        linearImg.setVisibility(View.GONE);

                        // Loads the full-resolution picture and keeps it unscaled in bmap for the
                        // upload.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());
                        bmap = bitmap;

                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);

                        float widthPixels = outMetrics.widthPixels;

                        int new_width = (int) widthPixels;
                        int new_height;

                        // Scales to the screen width and keeps the aspect ratio: a 4000x3000
                        // picture on a 1080-pixel-wide screen gives 1080x810. A zero dimension
                        // falls back to a square as wide as the screen.
                        if (bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                            new_height = (int) (bitmap.getHeight() * widthPixels / bitmap.getWidth());
                        } else {
                            new_height = new_width;
                        }

                        // creates a scaled version of the bitmap
                        resizedBitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);

                        //SET BITMAP VIEW
                        picture_post.setImageBitmap(resizedBitmap);

                        //Save new image in local storage device
                        storeImage(resizedBitmap, photoFile.getName());

                        //SAVE IMAGE NAME
                        actualPictureName = photoFile.getName();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } break;
            case REQUEST_TAKE_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    //CHANGE VIEW
                    btn_cancel_img.setVisibility(View.VISIBLE);
                    linearImg.setVisibility(View.GONE);

                    // Decodes the photo the camera wrote to the path saved by createImageFile in
                    // cameraIntent. This must come before the createImageFile call below, which
                    // overwrites mCurrentPhotoPath.
                    bmap = bitmapDecodeFile(mCurrentPhotoPath);

                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);

                    float widthPixels = outMetrics.widthPixels;

                    int new_width = (int) widthPixels;
                    int new_height;

                    // Same screen-width scaling as the gallery branch.
                    if (bmap.getWidth() != 0 && bmap.getHeight() != 0) {
                        new_height = (int) (bmap.getHeight() * widthPixels / bmap.getWidth());
                    } else {
                        new_height = new_width;
                    }

                    // creates a scaled version of the bitmap
                    resizedBitmap = Bitmap.createScaledBitmap(bmap, new_width, new_height, true);

                    //SET BITMAP VIEW
                    picture_post.setImageBitmap(resizedBitmap);

                    //Delete the original file
                    File file = new File(mCurrentPhotoPath);
                    // The camera's full-size file is deleted once decoded. bmap still holds its
                    // pixels for the upload, and only the scaled copy stays on disk.
                    if (file.exists()) {
                        file.delete();
                    }

                    // A fresh generated name is needed because the camera file was just deleted;
                    // the scaled copy is written under this name into the app folder.
                    try {
                        // Create an image file name
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    //Save new image in local storage device
                    storeImage(resizedBitmap, photoFile.getName());

                    //SAVE IMAGE NAME
                    actualPictureName = photoFile.getName();
                }
            }
            break;
            case REQUEST_PIC_VIDEO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    btn_cancel_img.setVisibility(View.VISIBLE);
                    linearImg.setVisibility(View.GONE);

                    // Kept in the field so the post button can resolve the path again when it
                    // compresses.
                    videoUri = data.getData();
                    String file = getPath(getContext(), videoUri);
                    int timeInMillisec = 0;

                    try {
                        // MediaPlayer.create returns null when it cannot open the URI, so
                        // getDuration then throws, and the catch shows the error toast and
                        // returns; only the layout switch above has happened by then.
                        MediaPlayer mp = MediaPlayer.create(getContext(), videoUri);
                        timeInMillisec = mp.getDuration();
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Global.makeToast(getContext(), getResources().getText(R.string.video_error).toString(), "top");
                        return;
                    }

                    // Only a resolved path containing .mp4 is accepted.
                    if (file.contains(".mp4")) {
                        // A clip must last 30 seconds or less, counted in whole seconds. 30999 ms
                        // gives 0 h, 0 min and 30 s and passes; 31000 ms gives 31 s and fails;
                        // 90000 ms gives 1 min and fails even though seconds comes out as 30.
                        long hours = TimeUnit.MILLISECONDS.toHours(timeInMillisec);
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillisec);
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillisec));

                        if (hours <= 0 && minutes <= 0 && seconds <= 30) {
                            // The MINI_KIND frame is both the preview and the image that saveThumb
                            // later uploads.
                            thumbnail = ThumbnailUtils.createVideoThumbnail(file,
                                    MediaStore.Images.Thumbnails.MINI_KIND);
                            picture_post.setImageBitmap(thumbnail);
                            // One timestamp names both files, an .mp4 and a .jpg with the same
                            // stem, so the frame can be paired with its video.
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
                            video = "TALTETIA_POST_video_" + timeStamp + ".mp4";
                            actualPictureName = "TALTETIA_POST_video_" + timeStamp + ".jpg";
                        } else {
                            // A rejected clip leaves video and actualPictureName as they were,
                            // though the cancel button and the hidden media row have already
                            // changed.
                            Global.makeToast(getContext(), getResources().getText(R.string.video_length_error).toString(), "top");
                        }
                    } else {
                        Global.makeToast(getContext(), getResources().getText(R.string.video_type_error).toString(), "top");
                    }
                }
                break;
        }
    }

    /**
     * Decodes the whole file at full size as ARGB_8888, four bytes per pixel, with no sampling;
     * BitmapFactory returns null when the file cannot be decoded.
     */
    private Bitmap bitmapDecodeFile(String imagePath) {

        BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(imagePath, mBitmapOptions);
    }

    //Method to save image in folder on device
    private Bitmap storeImage(Bitmap image, String fileName) {
        // Writes the image as JPEG quality 70 into the app folder under fileName and returns the
        // same bitmap, or null when the folder cannot be made or the write fails. The callers here
        // ignore the result, so a failed local copy does not stop the post.
        File pictureFile = getOutputMediaFile(fileName);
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

    /** Create a File for saving an image or image thumbnail */
    private File getOutputMediaFile(String fileName) {
        // Creates the app folder on first use and returns null only when mkdirs fails. It does not
        // check whether fileName already exists, so an existing file with that name is
        // overwritten.
        File mediaStorageDir_app = Global.getFilepathApp(getContext());

        // Create the storage directory if it does not exist
        if (! mediaStorageDir_app.exists()){
            if (! mediaStorageDir_app.mkdirs()){
                return null;
            }
        }

        return new File(mediaStorageDir_app.getPath() + File.separator + fileName);
    }

    /**
     * createTempFile adds a generated string between prefix and suffix and creates an empty file,
     * so two calls in the same millisecond still get different names. The camera flow relies on
     * the mCurrentPhotoPath side effect.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        String imageFileName = "TALTETIA_POST_" + timeStamp;

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                this.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Reads the MediaStore DATA column of the first row for the URI. No cursor, no row or a null
     * value all give the literal "Not found", so callers always get a non-null string.
     */
    private String getPath(Context context, Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (result == null) {
            result = "Not found";
        }
        return result;
    }

    //Description: Method to hide keyboard
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            // Each view that is not an EditText gets a listener that hides the soft keyboard and
            // returns false, so the touch is still handled as usual. EditTexts are skipped so
            // tapping one keeps the keyboard up. Any touch listener the view already had is
            // replaced.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Walks the view tree depth-first when called, so views added later get no listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

}
