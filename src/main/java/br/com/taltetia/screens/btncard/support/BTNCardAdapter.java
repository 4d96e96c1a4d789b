/*
 * Shows a list of User records as cards in a RecyclerView, where a null entry in the list becomes
 * a loading row instead of a card. When a card is bound, its text, counters and category art are
 * filled from the User. Its picture comes from a local file, or is first downloaded from Firebase
 * Storage with Ion and then shown through Universal Image Loader. The follow and complete-profile
 * buttons pass their data to a Callback set from outside. Holders write the shared fields ctx,
 * imageLoader, authUser and storageRef, so these hold whatever the most recent holder constructor
 * or bind stored.
 */
package br.com.taltetia.screens.btncard.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.CustomFontTextViewDIN;
import br.com.taltetia.utils.CustomFontTextViewLatoBlack;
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
import java.util.ArrayList;

/**
 * Chooses between two row layouts by checking whether the list entry is null, then binds only the
 * card rows.
 */
public class BTNCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = "CardAdapter";
    /**
     * Set by each CardViewHolder constructor from its item view, and then used for string
     * resources, file paths and Ion downloads during binds.
     */
    private Context ctx;
    /**
     * Read again from Global.thisUser on every bind, so the follow button always reflects the
     * signed-in user's current following map.
     */
    private User authUser;
    /**
     * The same list reference passed to the constructor is kept and read by position, so changes
     * the caller makes to that list are what the adapter shows.
     */
    private ArrayList<User> usersList;
    /**
     * Shared singleton loader, fetched and initialised in the CardViewHolder constructor before
     * any bind uses it.
     */
    private ImageLoader imageLoader;
    /**
     * Overwritten by each bind that starts a download; it is only needed while that bind sets up
     * its listeners.
     */
    private StorageReference storageRef;

    /**
     * Returned by getItemViewType for non-null entries; VIEW_TYPE_LOADING below is returned for
     * null entries.
     */
    private final int VIEW_TYPE_CARD = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /*
        Callback
     */
    private Callback callback;
    /**
     * Implemented by the screen that owns the list; the adapter itself performs no follow or
     * profile action.
     */
    public interface Callback {
        /**
         * following is the state known at bind time, and position is the adapter position captured
         * when the card was bound.
         */
        void onFollowProfile(String authUid, String followUid, String profileName, Boolean following, String token, int position);
        void onCompleteProfile(User user);
    }

    /**
     * With no callback set, both card buttons do nothing when tapped, and the follow button keeps
     * its look.
     */
    public void setCallback(Callback c) {
        this.callback = c;
    }

    /**
     * A null list is allowed and shows zero rows.
     */
    public BTNCardAdapter(ArrayList<User> data) {
        usersList = data ;
    }

    /**
     * Only 0 and 1 come from getItemViewType, so the final null return is never reached for this
     * adapter's own types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        if (viewType == VIEW_TYPE_CARD) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.btncard_item, parent, false);
            return new CardViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            // Inflated with a null parent, so layout parameters from the loading layout's root are
            // not applied.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, null);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading rows have nothing to fill, so only card holders are bound.
        if (holder instanceof CardViewHolder) {
            ((CardViewHolder) holder).initCard(usersList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        if (usersList == null) return 0;
        return usersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for the list [u1, u2, null], positions 0 and 1 get type 0 (card) and position 2
        // gets type 1, showing a spinner row.
        return usersList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_CARD;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        View mView;

        /**
         * Every new card holder stores its context in the adapter and calls init again on the
         * shared ImageLoader singleton with a default configuration.
         */
        public CardViewHolder(View view) {
            super(view);
            mView = view;
            ctx = view.getContext();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }

        /**
         * Fills one card in a fixed order: reset spinners and picture, text fields, picture,
         * counters, follow state, layout rows by user type, category art, and then click
         * listeners. Listeners are replaced on each bind, so a tap always reports the card and
         * position from the latest bind of this holder.
         */
        public void initCard(User card, final int position) {
            authUser = Global.thisUser;
            AVLoadingIndicatorView avi = (AVLoadingIndicatorView)mView.findViewById(R.id.avi);
            final AVLoadingIndicatorView aviFollow = (AVLoadingIndicatorView)mView.findViewById(R.id.aviFollow);
            final ImageButton btnFollow = (ImageButton) mView.findViewById(R.id.btncard_follow_following);
            CustomFontTextViewDIN position_name = (CustomFontTextViewDIN)mView.findViewById(R.id.btncard_position);
            CustomFontTextViewDIN athlete_location = (CustomFontTextViewDIN)mView.findViewById(R.id.btncard_location);
            CustomFontTextViewDIN athlete_birth = (CustomFontTextViewDIN)mView.findViewById(R.id.btncard_birth);
            CustomFontTextViewDIN clb_foundation = (CustomFontTextViewDIN)mView.findViewById(R.id.btncard_foundation);
            CustomFontTextViewDIN athlete_measure = (CustomFontTextViewDIN)mView.findViewById(R.id.btncard_measure);
            CustomFontTextViewDIN clb_location = (CustomFontTextViewDIN)mView.findViewById(R.id.btncard_city_state);
            CustomFontTextViewDIN profile_name = (CustomFontTextViewDIN)mView.findViewById(R.id.btncard_name);
            CustomFontTextViewLatoBlack profile_followers = (CustomFontTextViewLatoBlack)mView.findViewById(R.id.btncard_followers);
            CustomFontTextViewLatoBlack profile_following = (CustomFontTextViewLatoBlack)mView.findViewById(R.id.btncard_following);
            CustomFontTextViewDIN profile_sport = (CustomFontTextViewDIN)mView.findViewById(R.id.btncard_sport);
            final ImageButton btnCompleteProfile = (ImageButton)mView.findViewById(R.id.complete_profile);
            ImageView seloNivel = (ImageView) mView.findViewById(R.id.btncard_medal);
            ImageView sportIcon = (ImageView) mView.findViewById(R.id.btncard_sport_icon);
            ImageView imgCategory = (ImageView) mView.findViewById(R.id.btncard_category);
            final LinearLayout infos1 = (LinearLayout)mView.findViewById(R.id.infos_1);
            final LinearLayout infos2 = (LinearLayout)mView.findViewById(R.id.infos_2);
            final LinearLayout infos3 = (LinearLayout)mView.findViewById(R.id.infos_3);
            final LinearLayout infos4 = (LinearLayout)mView.findViewById(R.id.infos_4);
            final LinearLayout data1 = (LinearLayout)mView.findViewById(R.id.data_1);
            final LinearLayout data2 = (LinearLayout)mView.findViewById(R.id.data_2);
            final LinearLayout data3 = (LinearLayout)mView.findViewById(R.id.data_3);
            final LinearLayout data4 = (LinearLayout)mView.findViewById(R.id.data_4);

            final ImageView picCard = (ImageView) mView.findViewById(R.id.picture);
            final ImageView defaultPicCard = (ImageView) mView.findViewById(R.id.avatar_picture);

            // One-element array so the click listener can read the flag. It becomes true when
            // authUser's following map has any entry for this uid, whatever Boolean value that
            // entry holds.
            final Boolean[] finalFollowingCard = {false};

            // Resets the state left by an earlier follow tap on a reused holder: picture spinner
            // on, follow spinner off, button back.
            avi.setVisibility(View.VISIBLE);
            aviFollow.setVisibility(View.GONE);
            btnFollow.setVisibility(View.VISIBLE);

            // Clears the old image so a reused holder does not show the previous card's picture
            // while the new one loads.
            picCard.setImageResource(R.color.transparent);
            // The holder's view remembers its card, so a late download for an earlier card is
            // dropped.
            mView.setTag(card);

            String location_text = "";
            String measure_text = "";
            // With no profile, the text fields show "-", so a reused holder keeps none of the last
            // card's text.
            if (card.getProfile() != null) {
                // Example: height "1.80", weight "75", sport "Futebol" gives "1.80" plus the metre
                // string, " / ", "75" plus the kilogram string. For Jiu-jitsu the weight has no
                // unit appended. No height and no weight gives "- / -". getSport() is dereferenced
                // here, so it must be non-null whenever a weight is present.
                if (card.getProfile().getHeight() != null && card.getProfile().getHeight().length() > 0) {
                    measure_text = card.getProfile().getHeight() + ctx.getResources().getString(R.string.measure_height_m) + " / ";
                    if (card.getProfile().getWeight() != null && card.getProfile().getWeight().length() > 0) {
                        if (card.getSport().equals("Jiu-jitsu")) {
                            measure_text += card.getProfile().getWeight();
                        } else {
                            measure_text += card.getProfile().getWeight() + ctx.getResources().getString(R.string.measure_weight_kg);
                        }
                    } else {
                        measure_text += "-";
                    }
                } else {
                    if (card.getProfile().getWeight() != null && card.getProfile().getWeight().length() > 0) {
                        if (card.getSport().equals("Jiu-jitsu")) {
                            measure_text = "- / " + card.getProfile().getWeight();
                        } else {
                            measure_text = "- / " + card.getProfile().getWeight() + ctx.getResources().getString(R.string.measure_weight_kg);
                        }
                    } else {
                        measure_text = "- / " + "-";
                    }
                }

                // Example: city "Santos" and state "SP" give "Santos - SP"; only "SP" gives "SP";
                // neither gives "-".
                if (card.getProfile().getCity() != null) {
                    location_text = card.getProfile().getCity();
                    if (card.getProfile().getState_initials() != null) {
                        location_text += " - " + card.getProfile().getState_initials();
                    }
                } else {
                    if (card.getProfile().getState_initials() != null) {
                        location_text = card.getProfile().getState_initials();
                    } else {
                        location_text = "-";
                    }
                }
                // Covers an empty city string with no state, which would otherwise leave the field
                // blank.
                if (location_text.length() == 0) {
                    location_text = "-";
                }

                // A null or empty position both display as "-".
                if (card.getProfile().getPosition() != null) {
                    if (card.getProfile().getPosition().length() == 0) {
                        position_name.setText("-");
                    } else {
                        position_name.setText(card.getProfile().getPosition());
                    }
                } else {
                    position_name.setText("-");
                }

                // define athlete birth
                if (card.getProfile().getBirth() != null) {
                    if (card.getProfile().getBirth().length() == 0) {
                        if (card.getType_user().equals("atleta")) {
                            athlete_birth.setText("-");
                        } else {
                            clb_foundation.setText("-");
                        }
                    } else {
                        if (card.getType_user().equals("atleta")) {
                            athlete_birth.setText(card.getProfile().getBirth());
                        } else {
                            clb_foundation.setText(card.getProfile().getBirth());
                        }
                    }
                } else {
                    athlete_birth.setText("-");
                }

                // set measure and location
                if (card.getType_user().equals("atleta")) {
                    athlete_measure.setText(measure_text);
                    athlete_location.setText(location_text);
                } else {
                    clb_location.setText(location_text);
                }
            } else {
                // No profile at all: every text field is reset to a dash, including the fields the
                // current type hides.
                position_name.setText("-");
                athlete_birth.setText("-");
                clb_foundation.setText("-");
                athlete_measure.setText("- / -");
                athlete_location.setText("-");
                clb_location.setText("-");
            }

            // Cached in memory and on disk, rotated by EXIF data and decoded as RGB_565, which
            // uses 2 bytes per pixel instead of 4 for ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Picture order: no picture name shows the avatar; an existing local file is shown if
            // it is larger than 2000 bytes; with no local file, a non-null image path starts a
            // download; otherwise the avatar is shown.
            if (card.getBtn_card().getPicture() != null && card.getBtn_card().getPicture().length() > 0) {
                // Local copy looked up under Global.getFilepathApp(ctx), using the stored picture
                // name as the file name.
                File f = new File(Global.getFilepathApp(ctx) + File.separator + card.getBtn_card().getPicture());
                if (f.exists()) {
                    // very small files are treated as missing pictures
                    if (f.length() > 2000) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        // Bounds-only decode reads the width and height without loading pixels.
                        // Example: 600x800 is taller than wide, so CENTER_CROP is used; 800x600 or
                        // a square image uses FIT_START.
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);
                        if (bmOptions.outHeight > bmOptions.outWidth) { // image is vertical
                            picCard.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else { // image is horizontal
                            picCard.setScaleType(ImageView.ScaleType.FIT_START);
                        }
                        // The file is handed to ImageLoader as a file URI so it goes through the
                        // same caching options as other images.
                        imageLoader.displayImage(Uri.fromFile(f).toString(), picCard, options);
                        avi.setVisibility(View.GONE);
                        defaultPicCard.setVisibility(View.GONE);
                        picCard.setVisibility(View.VISIBLE);
                    } else {
                        // Picture file too small: the avatar is chosen by user type, and the
                        // picture spinner and image view are hidden.
                        if (card.getType_user().equals("atleta")) {
                            defaultPicCard.setImageResource(R.drawable.btncard_avatar);
                        } else {
                            defaultPicCard.setImageResource(R.drawable.btncard_avatar_clube);
                        }
                        avi.setVisibility(View.GONE);
                        picCard.setVisibility(View.GONE);
                        defaultPicCard.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Destination for the download; a null path skips the network and falls
                    // through to the avatar.
                    final String filePath = Global.getImagePath(ctx, card.getBtn_card().getPicture());
                    if (filePath != null) {
                        // Storage reference formed by appending the picture name to
                        // Global.storageBucketImages.
                        storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + card.getBtn_card().getPicture());
                        // These callbacks fire later and write into views captured now, so they
                        // return when the holder has been rebound to another card by then.
                        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // Second step after the URL resolves: Ion streams the URL into
                                // filePath and reports either the written file or null with an
                                // exception.
                                Ion.with(ctx)
                                        .load(String.valueOf(uri))
                                        .write(new File(filePath))
                                        .setCallback(new FutureCallback<File>() {
                                            @Override
                                            public void onCompleted(Exception e, File file) {
                                                if (mView.getTag() != card) return;
                                                // A null file means the download failed, so the card
                                                // falls back to the avatar for its user type.
                                                if (file != null) {
                                                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                                    bmOptions.inJustDecodeBounds = true;
                                                    BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                                                    // Same orientation rule as the local-file branch,
                                                    // applied to the freshly written file.
                                                    if (bmOptions.outHeight > bmOptions.outWidth) { // image is vertical
                                                        picCard.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    } else { // image is horizontal
                                                        picCard.setScaleType(ImageView.ScaleType.FIT_START);
                                                    }
                                                    imageLoader.displayImage(Uri.fromFile(file).toString(), picCard, options);
                                                    avi.setVisibility(View.GONE);
                                                    defaultPicCard.setVisibility(View.GONE);
                                                    picCard.setVisibility(View.VISIBLE);
                                                } else {
                                                    if (card.getType_user().equals("atleta")) {
                                                        defaultPicCard.setImageResource(R.drawable.btncard_avatar);
                                                    } else {
                                                        defaultPicCard.setImageResource(R.drawable.btncard_avatar_clube);
                                                    }
                                                    avi.setVisibility(View.GONE);
                                                    picCard.setVisibility(View.GONE);
                                                    defaultPicCard.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (mView.getTag() != card) return;
                                // Resolving the download URL failed, so the card shows the avatar
                                // and no download is attempted.
                                if (card.getType_user().equals("atleta")) {
                                    defaultPicCard.setImageResource(R.drawable.btncard_avatar);
                                } else {
                                    defaultPicCard.setImageResource(R.drawable.btncard_avatar_clube);
                                }
                                avi.setVisibility(View.GONE);
                                picCard.setVisibility(View.GONE);
                                defaultPicCard.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // No destination path: avatar shown at once, with no storage request.
                        if (card.getType_user().equals("atleta")) {
                            defaultPicCard.setImageResource(R.drawable.btncard_avatar);
                        } else {
                            defaultPicCard.setImageResource(R.drawable.btncard_avatar_clube);
                        }
                        avi.setVisibility(View.GONE);
                        picCard.setVisibility(View.GONE);
                        defaultPicCard.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Empty or null picture name: avatar by user type.
                if (card.getType_user().equals("atleta")) {
                    defaultPicCard.setImageResource(R.drawable.btncard_avatar);
                } else {
                    defaultPicCard.setImageResource(R.drawable.btncard_avatar_clube);
                }
                avi.setVisibility(View.GONE);
                picCard.setVisibility(View.GONE);
                defaultPicCard.setVisibility(View.VISIBLE);
            }

            // Counters show the sizes of the followers and following collections, and "0" when
            // either is null.
            profile_name.setText(card.getNickname());
            if (card.getFollowers() != null) {
                profile_followers.setText(String.valueOf(card.getFollowers().size()));
            } else {
                profile_followers.setText("0");
            }
            if (card.getFollowing() != null) {
                profile_following.setText(String.valueOf(card.getFollowing().size()));
            } else {
                profile_following.setText("0");
            }
            profile_sport.setText(card.getSport());

            // The icon is chosen from the same lookup that sets finalFollowingCard, so icon and
            // flag agree at bind time.
            if (authUser.getFollowing() != null) {
                Boolean following = authUser.getFollowing().get(card.getUid());
                if (following != null) {
                    finalFollowingCard[0] = true;
                    btnFollow.setImageResource(R.drawable.btn_following);
                } else {
                    btnFollow.setImageResource(R.drawable.btn_follow);
                }
            } else {
                btnFollow.setImageResource(R.drawable.btn_follow);
            }

            // Athletes show info and data rows 1 and 2; any other type shows rows 3 and 4. Every
            // one of the eight rows is set, so a reused holder keeps no layout from the last card.
            if (card.getType_user().equals("atleta")) {
                infos1.setVisibility(View.VISIBLE);
                infos2.setVisibility(View.VISIBLE);
                data1.setVisibility(View.VISIBLE);
                data2.setVisibility(View.VISIBLE);
                infos3.setVisibility(View.GONE);
                infos4.setVisibility(View.GONE);
                data3.setVisibility(View.GONE);
                data4.setVisibility(View.GONE);
            } else {
                infos1.setVisibility(View.GONE);
                infos2.setVisibility(View.GONE);
                data1.setVisibility(View.GONE);
                data2.setVisibility(View.GONE);
                infos3.setVisibility(View.VISIBLE);
                infos4.setVisibility(View.VISIBLE);
                data3.setVisibility(View.VISIBLE);
                data4.setVisibility(View.VISIBLE);
            }

            // Category 0 shows a sport icon and hides the medal; 1 to 4 show a medal and hide the
            // icon. Any other value changes none of these three views.
            switch(card.getBtn_card().getCategory()) {
                case 0:
                    imgCategory.setImageResource(R.drawable.btncard_club);
                    seloNivel.setVisibility(View.GONE);
                    sportIcon.setVisibility(View.VISIBLE);
                    // Only these four sport names have icons; any other sport hides the icon.
                    if (card.getSport().equals("Futebol")) {
                        sportIcon.setImageResource(R.drawable.btncard_futebol);
                    } else if (card.getSport().equals("Voleibol")) {
                        sportIcon.setImageResource(R.drawable.btncard_volei);
                    } else if (card.getSport().equals("Basquete")) {
                        sportIcon.setImageResource(R.drawable.btncard_basquete);
                    } else if (card.getSport().equals("Jiu-jitsu")) {
                        sportIcon.setImageResource(R.drawable.btncard_jiujitsu);
                    } else {
                        sportIcon.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    imgCategory.setImageResource(R.drawable.btncard_bronze);
                    seloNivel.setImageResource(R.drawable.btncard_medalha_bronze);
                    seloNivel.setVisibility(View.VISIBLE);
                    sportIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    imgCategory.setImageResource(R.drawable.btncard_prata);
                    seloNivel.setImageResource(R.drawable.btncard_medalha_prata);
                    seloNivel.setVisibility(View.VISIBLE);
                    sportIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    imgCategory.setImageResource(R.drawable.btncard_ouro);
                    seloNivel.setImageResource(R.drawable.btncard_medalha_ouro);
                    seloNivel.setVisibility(View.VISIBLE);
                    sportIcon.setVisibility(View.GONE);
                    break;
                case 4:
                    imgCategory.setImageResource(R.drawable.btncard_diamante);
                    seloNivel.setImageResource(R.drawable.btncard_medalha_platinum);
                    seloNivel.setVisibility(View.VISIBLE);
                    sportIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // A tap swaps the button for a spinner and sends the follow data to the callback. The
            // spinner stays until the holder is bound again, when the reset at the top of initCard
            // restores the button.
            btnFollow.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                btnFollow.setVisibility(View.GONE);
                                aviFollow.setVisibility(View.VISIBLE);

                                callback.onFollowProfile(authUser.getUid(),
                                        card.getUid(),
                                        card.getNickname(),
                                        finalFollowingCard[0],
                                        card.getToken(),
                                        position);
                            }
                        }
                    }
            );

            // Passes the whole bound User, so the callback gets every field of the card that was
            // tapped.
            btnCompleteProfile.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onCompleteProfile(card);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Loading rows are only inflated; onBindViewHolder never binds them.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
