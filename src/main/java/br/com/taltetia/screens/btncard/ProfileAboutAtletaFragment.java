/*
 * Fills the athlete "about" tab from a User stored in the fragment arguments: name fields,
 * location, sport-specific rows, social links and an avatar thumbnail. Social links become
 * clickable only when set, and a click builds a profile URL that is opened through the host
 * MainProfileAtletaActivity's goToSite. If a local thumbnail file exists it is shown when larger
 * than 2000 bytes, otherwise the placeholder appears. If no local file exists, a download URL is
 * requested from remote storage, Ion writes the file to disk and Universal Image Loader displays
 * it. A static context, set in newInstance and again in onCreateView, is shared by all instances
 * and used by these loads.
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

import androidx.fragment.app.Fragment;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.Global;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class ProfileAboutAtletaFragment extends Fragment {
    private static final String TAG = "AboutAtleta";
    private User user;
    /**
     * Static, so every instance shares it and the most recent newInstance or onCreateView call
     * wins; the asynchronous image callbacks below read it when they run.
     */
    private static Context ctx;

    /**
     * The user goes into the fragment arguments, so each instance shows its own user, also when
     * the system recreates the fragment. The context is the application context, taken again in
     * onCreateView.
     */
    public static ProfileAboutAtletaFragment newInstance(Context context, User u) {
        ProfileAboutAtletaFragment fragment = new ProfileAboutAtletaFragment();
        Bundle args = new Bundle();
        args.putSerializable("User", u);
        fragment.setArguments(args);
        ctx = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are only set by newInstance, so the fragment must be built through it.
        user = (User) getArguments().getSerializable("User");
        ctx = getContext().getApplicationContext();
        View rootView = inflater.inflate(R.layout.fragment_about_atleta, container, false);

        final ImageView tempPicture = (ImageView) rootView.findViewById(R.id.temp_picture);
        final ImageView avatar = (ImageView) rootView.findViewById(R.id.avatar_picture);
        final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) rootView.findViewById(R.id.aviPicture);

        TextView nickname = (TextView) rootView.findViewById(R.id.btncard_nickname);
        TextView name = (TextView) rootView.findViewById(R.id.btncard_name);
        TextView gender = (TextView) rootView.findViewById(R.id.btncard_genre);
        TextView city = (TextView) rootView.findViewById(R.id.btncard_city);
        TextView state = (TextView) rootView.findViewById(R.id.btncard_state);
        TextView lutaPor = (TextView) rootView.findViewById(R.id.btncard_luta_por);
        TextView academia = (TextView) rootView.findViewById(R.id.btncard_academia);
        TextView country = (TextView) rootView.findViewById(R.id.btncard_country);
        TextView facebook = (TextView) rootView.findViewById(R.id.btncard_facebook);
        TextView instagram = (TextView) rootView.findViewById(R.id.btncard_instagram);
        TextView twitter = (TextView) rootView.findViewById(R.id.btncard_twitter);
        TextView isCUFA = (TextView) rootView.findViewById(R.id.cufaText);
        TextView title_btncard_luta_por = (TextView) rootView.findViewById(R.id.title_btncard_luta_por);
        TextView title_btncard_academia = (TextView) rootView.findViewById(R.id.title_btncard_academia);

        // ImageLoader is a process-wide singleton and must be initialised before displayImage is
        // called further down.
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

        // Nickname and name are read without a null check, so the User must carry both; an empty
        // value keeps the layout's default text.
        if (user.getNickname().length() > 0) {
            nickname.setText(user.getNickname());
        }
        if (user.getName().length() > 0) {
            name.setText(user.getName());
        }
        // Only "M" and "F" are translated to labels; null, empty or any other code leaves the
        // gender text as laid out.
        if (user.getGenre() != null) {
            if (user.getGenre().length() > 0) {
                if (user.getGenre().equals("M")) {
                    gender.setText(getResources().getString(R.string.register_genero_m));
                } else if (user.getGenre().equals("F")) {
                    gender.setText(getResources().getString(R.string.register_genero_f));
                }
            }
        }
        // getProfile must be non-null here; city, state and country are each set only when present
        // and non-empty.
        if (user.getProfile().getCity() != null) {
            if (user.getProfile().getCity().length() > 0) {
                city.setText(user.getProfile().getCity());
            }
        }
        if (user.getProfile().getState() != null) {
            if (user.getProfile().getState().length() > 0) {
                state.setText(user.getProfile().getState());
            }
        }
        if (user.getProfile().getCountry() != null) {
            if (user.getProfile().getCountry().length() > 0) {
                country.setText(user.getProfile().getCountry());
            }
        }
        // The CUFA badge is shown only for the sport "Futebol" with atletaCufa exactly "sim";
        // every other combination, including a null flag, hides it. getSport must be non-null.
        if (user.getSport().equals("Futebol")) {
            if (user.getProfile().getAtletaCufa() != null) {
                if (user.getProfile().getAtletaCufa().equals("sim")) {
                    isCUFA.setVisibility(View.VISIBLE);
                } else {
                    isCUFA.setVisibility(View.GONE);
                }
            } else {
                isCUFA.setVisibility(View.GONE);
            }
        } else {
            isCUFA.setVisibility(View.GONE);
        }
        // For "Jiu-jitsu" the fight-for and academy values are filled when non-empty; for other
        // sports both values and their titles are hidden.
        if (user.getSport().equals("Jiu-jitsu")) {
            if (user.getProfile().getLuta_por() != null) {
                if (user.getProfile().getLuta_por().length() > 0) {
                    lutaPor.setText(user.getProfile().getLuta_por());
                }
            }
            if (user.getProfile().getAcademia() != null) {
                if (user.getProfile().getAcademia().length() > 0) {
                    academia.setText(user.getProfile().getAcademia());
                }
            }
        } else {
            lutaPor.setVisibility(View.GONE);
            academia.setVisibility(View.GONE);
            title_btncard_luta_por.setVisibility(View.GONE);
            title_btncard_academia.setVisibility(View.GONE);
        }
        if (user.getProfile().getFacebook() != null) {
            if (user.getProfile().getFacebook().length() > 0) {
                facebook.setText(user.getProfile().getFacebook());
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String profile = user.getProfile().getFacebook().substring(0, 1).equals("@") ?
                                user.getProfile().getFacebook().substring(1) :
                                user.getProfile().getFacebook();
                        ((MainProfileAtletaActivity) getActivity()).goToSite("https://www.facebook.com/" + profile);
                    }
                });
            }
        }
        if (user.getProfile().getInstagram() != null) {
            if (user.getProfile().getInstagram().length() > 0) {
                instagram.setText(user.getProfile().getInstagram());
                instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String profile = user.getProfile().getInstagram().substring(0, 1).equals("@") ?
                                user.getProfile().getInstagram().substring(1) :
                                user.getProfile().getInstagram();
                        ((MainProfileAtletaActivity) getActivity()).goToSite("https://www.instagram.com/" + profile);
                    }
                });
            }
        }
        if (user.getProfile().getTwitter() != null) {
            if (user.getProfile().getTwitter().length() > 0) {
                twitter.setText(user.getProfile().getTwitter());
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String profile = user.getProfile().getTwitter().substring(0, 1).equals("@") ?
                                user.getProfile().getTwitter().substring(1) :
                                user.getProfile().getTwitter();
                        ((MainProfileAtletaActivity) getActivity()).goToSite("https://twitter.com/" + profile);
                    }
                });
            }
        }

        // Placeholder hidden to start; every branch below ends by hiding the loading indicator and
        // either showing or hiding the placeholder.
        tempPicture.setVisibility(View.GONE);
        // Caches decoded images in memory and on disk, applies EXIF orientation, scales exactly to
        // the view and decodes as RGB_565, 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        if (user.getBtn_card().getPicture() != null && user.getBtn_card().getPicture().length() > 0) {
            // split takes a regular expression, so the dot matches any character; for "abc.jpg"
            // the first part is "abc" and the thumbnail name becomes "abc_thumb.jpg", and a name
            // with no match is kept whole.
            String[] nameImage = user.getBtn_card().getPicture().split(".jpg");
            // The thumbnail is first looked up under the path from Global.getFilepathApp, before
            // any network access.
            File file = new File(Global.getFilepathApp(ctx) + File.separator + nameImage[0] + "_thumb.jpg");
            // A cached thumbnail of 2000 bytes or less is treated as unusable, so the placeholder
            // is shown instead.
            if (file.exists()) {
                if (file.length() > 2000) {
                    String uri = Uri.fromFile(file).toString();
                    imageLoader.displayImage(uri, avatar, options);
                    avi.setVisibility(View.GONE);
                    tempPicture.setVisibility(View.GONE);
                } else {
                    avi.setVisibility(View.GONE);
                    tempPicture.setVisibility(View.VISIBLE);
                }
            } else {
                // No local copy: Global.getImagePath supplies the path to write the download to,
                // and a null path means nothing is fetched and the placeholder shows.
                final String filePath = Global.getImagePath(ctx, nameImage[0] + "_thumb.jpg");
                if (filePath != null) {
                    // First asks storage for a download URL for the bucket path plus the thumbnail
                    // name; only on success is the file itself fetched.
                    Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + nameImage[0] + "_thumb.jpg")
                            .getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Ion writes the bytes to filePath, and its callback then shows the
                            // saved file the same way as a cached one; it uses the static context,
                            // not the fragment's.
                            Ion.with(ctx).load(String.valueOf(uri)).write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File result) {
                                            // Download failed: fall back to the placeholder picture
                                            if (result == null) {
                                                avi.setVisibility(View.GONE);
                                                tempPicture.setVisibility(View.VISIBLE);
                                                return;
                                            }
                                            // result is the written file, so the avatar is decoded
                                            // from disk rather than from the network stream.
                                            String uri = Uri.fromFile(result).toString();
                                            imageLoader.displayImage(uri, avatar, options);
                                            avi.setVisibility(View.GONE);
                                            tempPicture.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // No download URL could be obtained, so the placeholder is shown.
                            avi.setVisibility(View.GONE);
                            tempPicture.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    avi.setVisibility(View.GONE);
                    tempPicture.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The user has no card picture name at all, so only the placeholder is shown.
            avi.setVisibility(View.GONE);
            tempPicture.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

}
