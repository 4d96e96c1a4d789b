/*
 * Shows an athlete's video card with a styled headline, a preview thumbnail and a play button.
 * When the profile has a video, its Firebase Storage download URL is resolved asynchronously into
 * videoUriString. The preview comes from a cached file in the app folder, or is downloaded with
 * Ion to the path Global.getImagePath gives. The play button checks videoUriString only when
 * tapped. A tap before the URL resolves, or with no video at all, shows the no_video toast instead
 * of calling MainProfileAtletaActivity.playBTNVideo.
 */
package br.com.taltetia.screens.btncard;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.CustomTypefaceSpan;
import br.com.taltetia.utils.Global;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ProfileBTNVideoAtletaFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = "BTNVideoAtleta";
    /**
     * storageRef first holds the root reference, then is replaced by the thumbnail's reference;
     * storageRefDownload points at the video.
     */
    private StorageReference storageRef;
    private StorageReference storageRefDownload;
    /**
     * Stays empty until the download URL arrives, and the play button depends on that value.
     */
    private String videoUriString;
    /**
     * The user comes from the fragment's arguments, so each instance keeps its own; ctx is the
     * application context, taken again in onCreateView.
     */
    private User user;
    private static Context ctx;

    /**
     * Puts the user in the arguments and the context in the shared static field, as the club
     * fragment does.
     */
    public static ProfileBTNVideoAtletaFragment newInstance(Context context, User usr) {
        ProfileBTNVideoAtletaFragment fragment = new ProfileBTNVideoAtletaFragment();
        Bundle args = new Bundle();
        args.putSerializable("User", usr);
        fragment.setArguments(args);
        ctx = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        user = (User) getArguments().getSerializable("User");
        ctx = getContext().getApplicationContext();
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_btnvideo_atleta, container, false);

        TextView tv = (TextView) v.findViewById(R.id.confira_video_text);
        ImageButton btn_play = (ImageButton) v.findViewById(R.id.play_video);
        final ImageView video_preview = (ImageView) v.findViewById(R.id.video_preview);

        setCustomText(tv);

        // Each view creation starts with no playable URL until this view's own lookup succeeds.
        videoUriString = "";

        if ((user.getProfile().getVideo() != null) && (user.getProfile().getVideo().length()) > 0) {

            storageRef = Global.getStorage().getReference();
            storageRefDownload = Global.getStorage().getReferenceFromUrl(Global.storageBucketVideos + user.getProfile().getVideo());

            // Only success is handled; if resolving fails, videoUriString stays empty and a tap on
            // play shows the no_video toast.
            storageRefDownload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    videoUriString = uri.toString();
                }
            });

            final ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // The thumbnail file name is used exactly as stored in the profile, with no suffix
            // added.
            File file = new File(Global.getFilepathApp(ctx) + File.separator + user.getProfile().getVideo_thumb());
            if (file.exists()) {

                // A cached file of 2000 bytes or less is skipped and nothing is downloaded again,
                // so the preview keeps the layout's image.
                if (file.length() > 2000) {

                    imageLoader.displayImage(Uri.fromFile(file).toString(), video_preview, options);

                }

            } else {

                final String filePath = Global.getImagePath(ctx, user.getProfile().getVideo_thumb());

                if (filePath != null) {

                    storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + user.getProfile().getVideo_thumb());
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(@NonNull Uri uri) {

                            Ion.with(ctx)
                                    .load(String.valueOf(uri))
                                    .write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File file) {

                                            // On error the preview is left as it is, with no
                                            // message.
                                            if (e != null || file == null) {
                                                return;
                                            }

                                            imageLoader.displayImage(Uri.fromFile(file).toString(), video_preview, options);
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                            // A failed lookup of the thumbnail URL shows the Firebase failure text
                            // as a toast at the top.
                            Global.makeToast(ctx, ctx.getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                        }
                    });
                }
            }
        }

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a URL that contains "firebasestorage" counts as playable, so the empty
                // initial value fails this test.
                String playback = videoUriString.contains("firebasestorage") ? videoUriString : null;

                if (playback != null) {

                    ((MainProfileAtletaActivity) getActivity()).playBTNVideo(playback);

                } else {

                    Global.makeToast(ctx, getResources().getText(R.string.no_video).toString(), "top");
                }
            }
        });

        return v;
    }

    /**
     * Builds prima, a space, senar and terc as one string. With lengths 7, 5 and 4, the first span
     * covers 0 to 7 and the accent colour covers 7 to 13, that is the space plus senar. All three
     * parts get the "black" typeface.
     */
    private void setCustomText(TextView v) {

        String prima = getResources().getString(R.string.confira_video_text_1);
        String senar = getResources().getString(R.string.confira_video_text_2);
        String terc = getResources().getString(R.string.confira_video_text_3);

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(prima + " ");
        ssBuilder.append(senar);
        ssBuilder.append(terc);

        ssBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(getActivity(), "black")),
                0, prima.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(getActivity(), "black")),
                prima.length(), (prima.length()+senar.length()+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                prima.length(), (prima.length()+senar.length()+1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssBuilder.setSpan(new CustomTypefaceSpan("lato", Global.getFont(getActivity(), "black")),
                (prima.length()+senar.length()+1), (prima.length()+senar.length()+terc.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        v.setText(ssBuilder);
    }
}
