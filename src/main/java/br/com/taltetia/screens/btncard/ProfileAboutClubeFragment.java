/*
 * Fills a club profile card from the User stored in the fragment's arguments: name, birth date, an
 * address line built from the club's street parts and the profile's city and state, and a site and
 * social handles that become links opened through MainProfileClubeActivity.goToSite. It then picks
 * an avatar thumbnail from a cached file in the app folder, or downloads it from Firebase Storage
 * with Ion to the path Global.getImagePath gives. If neither works, it shows the temp_picture
 * placeholder. Every branch of the thumbnail logic, including the asynchronous callbacks, hides
 * the loading indicator.
 */
package br.com.taltetia.screens.btncard;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class ProfileAboutClubeFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = "AboutClube";
    /**
     * The user comes from the fragment's arguments, so each instance keeps its own; ctx is the
     * application context, taken again in onCreateView.
     */
    private User user;
    /**
     * Being static, this one field is shared by every instance of the fragment, so the download
     * callbacks below read whatever value it holds when they run.
     */
    private static Context ctx;

    /**
     * Puts the user into the arguments that onCreateView reads, also when the system recreates
     * the fragment.
     */
    public static ProfileAboutClubeFragment newInstance(Context context, User usr) {
        ProfileAboutClubeFragment fragment = new ProfileAboutClubeFragment();
        Bundle args = new Bundle();
        args.putSerializable("User", usr);
        fragment.setArguments(args);
        // This overwrites the context for all instances, not just the one being built.
        ctx = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment has to be created through newInstance, because the user is read only from
        // this argument key.
        user = (User) getArguments().getSerializable("User");
        ctx = getContext().getApplicationContext();
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_about_clube, container, false);

        // avatar_picture receives the thumbnail, temp_picture is the fallback image, and every
        // thumbnail branch below hides loading.
        final ImageView temp_picture = (ImageView) v.findViewById(R.id.temp_picture);
        final ImageView avatar_picture = (ImageView) v.findViewById(R.id.avatar_picture);
        final AVLoadingIndicatorView loading = (AVLoadingIndicatorView) v.findViewById(R.id.aviPicture);

        TextView tvName = (TextView) v.findViewById(R.id.btncard_name);
        TextView tvDate = (TextView) v.findViewById(R.id.btncard_date);
        TextView tvAddress = (TextView) v.findViewById(R.id.btncard_address);
        TextView tvSite = (TextView) v.findViewById(R.id.btncard_site);
        TextView tvFacebook = (TextView) v.findViewById(R.id.btncard_facebook);
        TextView tvInstagram = (TextView) v.findViewById(R.id.btncard_instagram);
        TextView tvTwitter = (TextView) v.findViewById(R.id.btncard_twitter);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Runs the loader init on every view creation, with the application context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        // Reused: first for the city and state text when the club has no street, later for the
        // file URI string handed to the image loader.
        String uri;

        // Each getter is used directly with length(), so these values are expected to be non-null;
        // an empty value leaves the layout's own text in place.
        if (user.getNickname().length() > 0) {

            tvName.setText(user.getNickname());
        }

        if (user.getProfile().getBirth().length() > 0) {

            tvDate.setText(user.getProfile().getBirth());
        }

        // With address "Rua A", number "10", complement "sala 2", city "Recife" and state "PE",
        // the text becomes "Rua A, 10 - sala 2 - Recife-PE"; the state is added only when a city
        // is present.
        if (user.getClube().getAddress().length() > 0) {

            String temp = user.getClube().getAddress();

            if (user.getClube().getAddress_number().length() > 0) {

                temp = temp + ", " + user.getClube().getAddress_number();
            }

            if (user.getClube().getAddress_compl().length() > 0) {

                temp = temp + " - " + user.getClube().getAddress_compl();
            }

            if (user.getProfile().getCity().length() > 0) {

                temp = temp + " - " + user.getProfile().getCity();

                if (user.getProfile().getState_initials().length() > 0) {

                    temp = temp + "-" + user.getProfile().getState_initials();
                }
            }

            tvAddress.setText(temp);

        } else {

            // Without a street the line is "City-ST", only the city, or an empty string, which
            // clears the view's text.
            if (user.getProfile().getCity().length() > 0) {

                uri = user.getProfile().getCity();

                if (user.getProfile().getState_initials().length() > 0) {

                    uri = uri + "-" + user.getProfile().getState_initials();
                }

            } else {

                uri = "";
            }

            tvAddress.setText(uri);
        }

        if (user.getClube().getSite().length() > 0) {

            tvSite.setText(user.getClube().getSite());

            // The listener reads the site again at click time, from this fragment's user.
            tvSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity must be a MainProfileClubeActivity, or the cast below
                    // throws a ClassCastException.
                    String link = user.getClube().getSite();

                    ((MainProfileClubeActivity)getActivity()).goToSite(link);
                }
            });
        }

        if (user.getProfile().getFacebook().length() > 0) {

            tvFacebook.setText(user.getProfile().getFacebook());

            tvFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String login = "";

                    // The handle is read again at click time and one leading "@" is dropped, so
                    // "@clube" opens facebook.com/clube.
                    if (user.getProfile().getFacebook().substring(0,1).equals("@")) {

                        login = user.getProfile().getFacebook().substring(1);

                    } else {

                        login = user.getProfile().getFacebook();
                    }

                    String link = "https://www.facebook.com/" + login;

                    ((MainProfileClubeActivity)getActivity()).goToSite(link);
                }
            });
        }

        if (user.getProfile().getInstagram().length() > 0) {

            tvInstagram.setText(user.getProfile().getInstagram());

            tvInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String login = "";

                    // Same handling as Facebook: "@clube" becomes instagram.com/clube.
                    if (user.getProfile().getInstagram().substring(0,1).equals("@")) {

                        login = user.getProfile().getInstagram().substring(1);

                    } else {

                        login = user.getProfile().getInstagram();
                    }

                    String link = "https://www.instagram.com/" + login;

                    ((MainProfileClubeActivity)getActivity()).goToSite(link);
                }
            });
        }

        if (user.getProfile().getTwitter().length() > 0) {

            tvTwitter.setText(user.getProfile().getTwitter());

            tvTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String login = "";

                    // Same handling again: "@clube" becomes twitter.com/clube.
                    if (user.getProfile().getTwitter().substring(0,1).equals("@")) {

                        login = user.getProfile().getTwitter().substring(1);

                    } else {

                        login = user.getProfile().getTwitter();
                    }

                    String link = "https://twitter.com/" + login;

                    ((MainProfileClubeActivity)getActivity()).goToSite(link);
                }
            });
        }

        // The placeholder starts hidden; only branches that cannot show a thumbnail make it
        // visible again.
        temp_picture.setVisibility(View.GONE);

        // Images are cached in memory and on disk, EXIF orientation is applied, they are scaled
        // exactly to the view, and RGB_565 uses two bytes per pixel with no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        if ((user.getBtn_card().getPicture() != null) &&
                (user.getBtn_card().getPicture().length() > 0)) {

            // split takes a regular expression; for "abc.jpg" pic_sp[0] is "abc", so the thumbnail
            // name is "abc_thumb.jpg". A name with no match stays whole in pic_sp[0].
            String pic_sp[] = user.getBtn_card().getPicture().split(".jpg");

            // A thumbnail already cached in the app's file directory is used first, with no
            // network access.
            File file = new File(Global.getFilepathApp(ctx) + File.separator + pic_sp[0] + "_thumb.jpg");
            if (file.exists()) {

                // A cached thumbnail of 2000 bytes or less is treated as unusable, so the
                // placeholder is shown instead.
                if (file.length() > 2000) {

                    uri = Uri.fromFile(file).toString();

                    imageLoader.displayImage(uri, avatar_picture, options);

                    loading.setVisibility(View.GONE);
                    temp_picture.setVisibility(View.GONE);
                } else {

                    loading.setVisibility(View.GONE);
                    temp_picture.setVisibility(View.VISIBLE);
                }

            } else {

                // With no cached file, getImagePath gives the place to write a download; null
                // leaves only the placeholder.
                String filePath = Global.getImagePath(ctx, pic_sp[0] + "_thumb.jpg");

                if (filePath != null) {

                    // The bucket prefix plus the thumbnail name forms the Storage URL, and
                    // getDownloadUrl resolves it asynchronously into a fetchable URL.
                    StorageReference storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + pic_sp[0] + "_thumb.jpg");
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(@NonNull Uri uri) {

                            // Ion writes the download to filePath; the callback then updates the
                            // views captured from this onCreateView call.
                            Ion.with(ctx)
                                    .load(String.valueOf(uri))
                                    .write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File file) {

                                            // A download error or a missing result file falls back
                                            // to the placeholder.
                                            if (e != null || file == null) {

                                                loading.setVisibility(View.GONE);
                                                temp_picture.setVisibility(View.VISIBLE);
                                                return;
                                            }

                                            // This local uri shadows both the outer String and the
                                            // listener's Uri parameter.
                                            String uri = Uri.fromFile(file).toString();

                                            imageLoader.displayImage(uri, avatar_picture, options);

                                            loading.setVisibility(View.GONE);
                                            temp_picture.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // If the download URL cannot be resolved, the placeholder is shown
                        // instead.
                        @Override
                        public void onFailure(@NonNull Exception exception) {

                            loading.setVisibility(View.GONE);
                            temp_picture.setVisibility(View.VISIBLE);
                        }
                    });

                } else {

                    loading.setVisibility(View.GONE);
                    temp_picture.setVisibility(View.VISIBLE);
                }
            }

        } else {

            loading.setVisibility(View.GONE);
            temp_picture.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
