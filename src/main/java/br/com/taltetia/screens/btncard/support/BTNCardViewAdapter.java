/*
 * Turns a list of User records into card rows for a list view. Each getView call reuses or
 * inflates a row and caches its child views in a ViewHolder. It then fills the text, icons and
 * follow button from the user at that position. The card picture comes from a local file when one
 * exists and is large enough. Otherwise it is downloaded from Firebase Storage with Ion into a
 * local path and shown through Universal Image Loader, and the fallback paths show an avatar
 * chosen by user type. Button clicks are passed to an optional Callback registered with
 * setCallback.
 */
package br.com.taltetia.screens.btncard.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import java.util.List;

/**
 * Adapter whose item count follows cardsList. Rows are bound entirely in getView, and ViewHolder
 * instances are reused across rows through the row's tag.
 */
public class BTNCardViewAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources, app file paths and Ion requests, so it must outlive any
     * download still running.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list read by position in getView and again inside click and download callbacks at
     * the time they fire, not at bind time.
     */
    private List<User> cardsList;
    private ImageLoader imageLoader;
    /**
     * Stays null until setCallback is called; until then both button clicks do nothing.
     */
    private Callback callback;
    /**
     * Only compared against the fixed thresholds in getView to tighten text lines and margins.
     */
    private int screenHeight;
    /**
     * The viewing user: its following collection picks the follow-button image, and its uid is
     * sent with follow clicks.
     */
    private User authUser;
    /**
     * Unboxed in getView, so it must be non-null.
     */
    private Boolean isOwnProfile;

    /**
     * Overwritten by each row that needs a download; the in-flight request keeps its own reference
     * through the listeners.
     */
    private StorageReference storageRef;
    /**
     * Compared with equals in getView, so it must be non-null; only "profile" adjusts button and
     * medal margins.
     */
    private String fromScreen;

    /**
     * Receives button events from rows. onFollowProfile gets the viewer uid, the card uid, the
     * displayed name, whether the viewer already follows the card, the card's token and the row
     * position. onCompleteProfile gets the whole User at that position.
     */
    public interface Callback {
        void onFollowProfile(String authUid, String uid, String name, Boolean followingCard, String token, int position);
        void onCompleteProfile(User user);
    }

    /**
     * The list is stored by reference, not copied, so callers changing it must call
     * notifyDataSetChanged. The shared ImageLoader singleton is initialized here with a default
     * configuration before any row can be displayed.
     */
    public BTNCardViewAdapter(Context context, ArrayList<User> cardsList, User authUser, int screenHeight, Boolean isOwnProfile, String fromScreen) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.authUser = authUser;
        this.cardsList = cardsList;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.screenHeight = screenHeight;
        this.isOwnProfile = isOwnProfile;
        this.fromScreen = fromScreen;
    }

    /**
     * Can be called after rows are bound, because the click listeners read the field when clicked.
     */
    public void setCallback(final Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return cardsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the User, so callers must index cardsList
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids equal positions, so an id names a slot in the list rather than a particular user.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds one card. The order is: reset loading state, apply size-dependent layout, fill profile
     * text, start or show the picture, then set the holder's uid and follow state, visibility
     * groups, category art and listeners. Every view a branch can change is reset in some path, so
     * recycled rows do not leak values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Inflation and the findViewById lookups happen only for new rows; recycled rows get their
        // holder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.btncard_item, parent, false);

            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
            holder.avatar_picture = (ImageView) convertView.findViewById(R.id.avatar_picture);
            holder.loading = (AVLoadingIndicatorView) convertView.findViewById(R.id.avi);
            holder.aviFollow = (AVLoadingIndicatorView) convertView.findViewById(R.id.aviFollow);
            holder.btncard_name = (CustomFontTextViewDIN) convertView.findViewById(R.id.btncard_name);
            holder.btncard_follow_following = (ImageButton) convertView.findViewById(R.id.btncard_follow_following);
            holder.btncard_followers = (CustomFontTextViewLatoBlack) convertView.findViewById(R.id.btncard_followers);
            holder.btncard_following = (CustomFontTextViewLatoBlack) convertView.findViewById(R.id.btncard_following);
            holder.btncard_category = (ImageView) convertView.findViewById(R.id.btncard_category);
            holder.btncard_sport = (CustomFontTextViewDIN) convertView.findViewById(R.id.btncard_sport);
            holder.btncard_position = (CustomFontTextViewDIN) convertView.findViewById(R.id.btncard_position);
            holder.btncard_birth = (CustomFontTextViewDIN) convertView.findViewById(R.id.btncard_birth);
            holder.btncard_measure = (CustomFontTextViewDIN) convertView.findViewById(R.id.btncard_measure);
            holder.btncard_location = (CustomFontTextViewDIN) convertView.findViewById(R.id.btncard_location);
            holder.btncard_city_state = (CustomFontTextViewDIN) convertView.findViewById(R.id.btncard_city_state);
            holder.btncard_foundation = (CustomFontTextViewDIN) convertView.findViewById(R.id.btncard_foundation);
            holder.btncard_medal = (ImageView) convertView.findViewById(R.id.btncard_medal);
            holder.btncard_sport_icon = (ImageView) convertView.findViewById(R.id.btncard_sport_icon);
            holder.infos_1 = (LinearLayout) convertView.findViewById(R.id.infos_1);
            holder.infos_2 = (LinearLayout) convertView.findViewById(R.id.infos_2);
            holder.infos_3 = (LinearLayout) convertView.findViewById(R.id.infos_3);
            holder.infos_4 = (LinearLayout) convertView.findViewById(R.id.infos_4);
            holder.data_1 = (LinearLayout) convertView.findViewById(R.id.data_1);
            holder.data_2 = (LinearLayout) convertView.findViewById(R.id.data_2);
            holder.data_3 = (LinearLayout) convertView.findViewById(R.id.data_3);
            holder.data_4 = (LinearLayout) convertView.findViewById(R.id.data_4);
            holder.complete_profile = (ImageButton) convertView.findViewById(R.id.complete_profile);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These resets run on every bind. The loading spinner shows until a picture path finishes,
        // and the follow spinner started by a previous click is hidden again.
        holder.loading.setVisibility(View.VISIBLE);
        holder.aviFollow.setVisibility(View.GONE);
        holder.btncard_follow_following.setVisibility(View.VISIBLE);
        // Clears the previous card's bitmap so a recycled row shows nothing while the new picture
        // loads.
        holder.picture.setImageResource(R.color.transparent);

        // Below 1780 the position and location lines are capped at one line. The cap is never
        // lifted for taller screens, which only matters if screenHeight differed between rows.
        if (screenHeight < 1780) {
            holder.btncard_position.setMaxLines(1);
            holder.btncard_location.setMaxLines(1);
        }

        if(fromScreen.equals("profile")) {
            // These casts assume the layout places complete_profile and the medal in a FrameLayout
            // and infos_1 in a LinearLayout; another parent type would throw ClassCastException.
            FrameLayout.LayoutParams completeProfileParams = (FrameLayout.LayoutParams) holder.complete_profile.getLayoutParams();
            FrameLayout.LayoutParams medalParams = (FrameLayout.LayoutParams) holder.btncard_medal.getLayoutParams();
            LinearLayout.LayoutParams infos1Params = (LinearLayout.LayoutParams) holder.infos_1.getLayoutParams();
            // With screenHeight 800 or less, the button gets a 30px bottom margin, the medal a
            // 50px left margin and infos_1 no margins. Above 800, only the button margin changes,
            // to 60.
            if (screenHeight <= 800) {
                completeProfileParams.setMargins(0, 0, 0, 30);
                medalParams.setMargins(50, 0, 0, 0);
                infos1Params.setMargins(0, 0, 0, 0);
                holder.btncard_medal.setLayoutParams(medalParams);
                holder.infos_1.setLayoutParams(infos1Params);
            } else {
                completeProfileParams.setMargins(0, 0, 0, 60);
            }
            holder.complete_profile.setLayoutParams(completeProfileParams);
        }

        // INVISIBLE keeps the follow button's space in the layout while hiding it. Its width is
        // the btncard_text_marginRight dimension rounded to whole pixels, and its height wraps
        // content.
        holder.btncard_follow_following.setVisibility(View.INVISIBLE);
        holder.btncard_follow_following.setLayoutParams(new LinearLayout.LayoutParams(
                Math.round(context.getResources().getDimension(R.dimen.btncard_text_marginRight)), LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // isOwnProfile is fixed for the adapter, so every row either gets the edit image or keeps
        // the layout's default.
        if(isOwnProfile) {
            holder.complete_profile.setImageResource(R.drawable.editar_btncard);
        }

        // Profile text is filled only when a profile exists; without one, the text views show "-"
        // rather than whatever the recycled row last showed.
        if(cardsList.get(position).getProfile() != null) {
            // Builds "height / weight" with "-" for any part that is null or empty. For example,
            // no height and a weight of "75" gives "- / 75", plus the kg suffix unless the sport
            // is Jiu-jitsu.
            String measure = "-";
            if(cardsList.get(position).getProfile().getHeight() != null && cardsList.get(position).getProfile().getHeight().length() > 0) {
                measure = cardsList.get(position).getProfile().getHeight() + context.getResources().getString(R.string.measure_height_m) + " / ";
                if(cardsList.get(position).getProfile().getWeight() != null && cardsList.get(position).getProfile().getWeight().length() > 0) {
                    // For Jiu-jitsu the weight text is shown without the kg suffix. getSport is
                    // dereferenced here, so it must be non-null whenever a weight is present.
                    if(cardsList.get(position).getSport().equals("Jiu-jitsu")) {
                        measure += cardsList.get(position).getProfile().getWeight();
                    } else {
                        measure += cardsList.get(position).getProfile().getWeight() + context.getResources().getString(R.string.measure_weight_kg);
                    }
                } else {
                    measure += "-";
                }
            } else {
                if(cardsList.get(position).getProfile().getWeight() != null && cardsList.get(position).getProfile().getWeight().length() > 0) {
                    if(cardsList.get(position).getSport().equals("Jiu-jitsu")) {
                        measure = "- / " + cardsList.get(position).getProfile().getWeight();
                    } else {
                        measure = "- / " + cardsList.get(position).getProfile().getWeight() + context.getResources().getString(R.string.measure_weight_kg);
                    }
                } else {
                    measure = "- / " + "-";
                }
            }

            // Joins city and state initials with " - ". For example, city "" with state "SP" gives
            // " - SP", while city "" with no state gives "", which the next check turns into "-".
            String location = "-";
            if(cardsList.get(position).getProfile().getCity() != null) {
                location = cardsList.get(position).getProfile().getCity();
                if (cardsList.get(position).getProfile().getState_initials() != null) {
                    location = location + " - " + cardsList.get(position).getProfile().getState_initials();
                }
            } else if (cardsList.get(position).getProfile().getState_initials() != null) {
                location = cardsList.get(position).getProfile().getState_initials();
            }

            if(location.length() == 0) {
                location = "-";
            }

            if(cardsList.get(position).getProfile().getPosition() != null) {
                if(cardsList.get(position).getProfile().getPosition().length() == 0) {
                    holder.btncard_position.setText("-");
                } else {
                    holder.btncard_position.setText(cardsList.get(position).getProfile().getPosition());
                }
            } else {
                holder.btncard_position.setText("-");
            }

            // The birth value goes to btncard_birth for "atleta" users and to btncard_foundation
            // for all other types.
            if(cardsList.get(position).getProfile().getBirth() != null) {
                if (cardsList.get(position).getProfile().getBirth().length() == 0) {
                    if(cardsList.get(position).getType_user().equals("atleta")) {
                        holder.btncard_birth.setText("-");
                    } else {
                        holder.btncard_foundation.setText("-");
                    }
                } else {
                    if(cardsList.get(position).getType_user().equals("atleta")) {
                        holder.btncard_birth.setText(cardsList.get(position).getProfile().getBirth());
                    } else {
                        holder.btncard_foundation.setText(cardsList.get(position).getProfile().getBirth());
                    }
                }
            } else {
                holder.btncard_birth.setText("-");
            }

            // Athletes show the measure and location rows. Other types show only the city/state
            // row, and the computed measure goes unused.
            if(cardsList.get(position).getType_user().equals("atleta")) {
                holder.btncard_measure.setText(measure);
                holder.btncard_location.setText(location);
            } else {
                holder.btncard_city_state.setText(location);
            }
        } else {
            holder.btncard_position.setText("-");
            holder.btncard_birth.setText("-");
            holder.btncard_foundation.setText("-");
            holder.btncard_measure.setText("- / -");
            holder.btncard_location.setText("-");
            holder.btncard_city_state.setText("-");
        }

        // Built on each bind. It caches in memory and on disk, follows EXIF rotation, scales to
        // the view size, and decodes at 2 bytes per pixel with RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The picture value is used as a file name both in the app folder and after the storage
        // bucket prefix. Null or empty goes straight to the avatar branch at the end.
        if(cardsList.get(position).getBtn_card().getPicture() != null && cardsList.get(position).getBtn_card().getPicture().length() > 0) {
            final File file = new File(Global.getFilepathApp(context) + File.separator + cardsList.get(position).getBtn_card().getPicture());
            if (file.exists()) {
                // Cached files of 2000 bytes or less fall back to the avatar
                if(file.length() > 2000L) {
                    // inJustDecodeBounds reads only the image size without allocating pixels. A
                    // 600x800 image is taller than wide and gets CENTER_CROP, while 800x800 or
                    // 800x600 gets FIT_START.
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                    if (bmOptions.outHeight > bmOptions.outWidth) {
                        holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        holder.picture.setScaleType(ImageView.ScaleType.FIT_START);
                    }
                    imageLoader.displayImage(Uri.fromFile(file).toString(), holder.picture, options);
                    holder.loading.setVisibility(View.GONE);
                    holder.avatar_picture.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.VISIBLE);
                } else {
                    if(cardsList.get(position).getType_user().equals("atleta")) {
                        holder.avatar_picture.setImageResource(R.drawable.btncard_avatar);
                    } else {
                        holder.avatar_picture.setImageResource(R.drawable.btncard_avatar_clube);
                    }
                    holder.loading.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.GONE);
                    holder.avatar_picture.setVisibility(View.VISIBLE);
                }

            } else {
                // Used when nothing is cached locally. A null target path skips the download
                // entirely and shows the avatar.
                final String filePath = Global.getImagePath(context, cardsList.get(position).getBtn_card().getPicture());

                if (filePath != null) {
                    // getDownloadUrl resolves asynchronously, and either the success or the
                    // failure listener below handles the result.
                    storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages+cardsList.get(position).getBtn_card().getPicture());
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {
                            // The callbacks write into holder, which may already be bound to
                            // another card if the row was recycled before the download finished;
                            // they then return.
                            Ion.with(context)
                                .load(String.valueOf(downloadUrl))
                                .write(new File(filePath))
                                .setCallback(new FutureCallback<File>() {
                                    @Override
                                    public void onCompleted(Exception e, File file) {
                                        // Compares the uid now at this position with the uid the
                                        // row was last bound to. holder.uid is assigned later in
                                        // this same getView call, so it holds the current card's
                                        // uid by the time this runs.
                                        if(!cardsList.get(position).getUid().equals(holder.uid)) return;
                                        // A non-null file is what Ion wrote to filePath, and it is
                                        // measured and displayed like a cached file. A null file
                                        // falls back to the avatar.
                                        if(file != null) {
                                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                            bmOptions.inJustDecodeBounds = true;
                                            BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                                            if (bmOptions.outHeight > bmOptions.outWidth) {
                                                holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            } else {
                                                holder.picture.setScaleType(ImageView.ScaleType.FIT_START);
                                            }
                                            imageLoader.displayImage(Uri.fromFile(file).toString(), holder.picture, options);
                                            holder.loading.setVisibility(View.GONE);
                                            holder.avatar_picture.setVisibility(View.GONE);
                                            holder.picture.setVisibility(View.VISIBLE);
                                        } else {
                                            if(cardsList.get(position).getType_user().equals("atleta")) {
                                                holder.avatar_picture.setImageResource(R.drawable.btncard_avatar);
                                            } else {
                                                holder.avatar_picture.setImageResource(R.drawable.btncard_avatar_clube);
                                            }
                                            holder.loading.setVisibility(View.GONE);
                                            holder.picture.setVisibility(View.GONE);
                                            holder.avatar_picture.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // Same stale-row check as the download callback, so a failure for an
                            // old card cannot replace the avatar or picture of the card now in the
                            // row.
                            if(!cardsList.get(position).getUid().equals(holder.uid)) return;
                            if(cardsList.get(position).getType_user().equals("atleta")) {
                                holder.avatar_picture.setImageResource(R.drawable.btncard_avatar);
                            } else {
                                holder.avatar_picture.setImageResource(R.drawable.btncard_avatar_clube);
                            }
                            holder.loading.setVisibility(View.GONE);
                            holder.picture.setVisibility(View.GONE);
                            holder.avatar_picture.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    if(cardsList.get(position).getType_user().equals("atleta")) {
                        holder.avatar_picture.setImageResource(R.drawable.btncard_avatar);
                    } else {
                        holder.avatar_picture.setImageResource(R.drawable.btncard_avatar_clube);
                    }
                    holder.loading.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.GONE);
                    holder.avatar_picture.setVisibility(View.VISIBLE);
                }

            }
        } else {
            // No picture name at all: the avatar is chosen by user type, "atleta" getting the
            // athlete image and any other type the club image.
            if(cardsList.get(position).getType_user().equals("atleta")) {
                holder.avatar_picture.setImageResource(R.drawable.btncard_avatar);
            } else {
                holder.avatar_picture.setImageResource(R.drawable.btncard_avatar_clube);
            }
            holder.loading.setVisibility(View.GONE);
            holder.picture.setVisibility(View.GONE);
            holder.avatar_picture.setVisibility(View.VISIBLE);
        }

        // Holds the identity the row currently shows. The download callbacks and the follow click
        // both read it, instead of capturing the user at bind time.
        holder.uid = cardsList.get(position).getUid();
        holder.followingCard = false;
        holder.btncard_name.setText(cardsList.get(position).getNickname());
        // Counts are the sizes of the followers and following collections, and a null collection
        // shows "0".
        if(cardsList.get(position).getFollowers() != null) {
            holder.btncard_followers.setText(String.valueOf(cardsList.get(position).getFollowers().size()));
        } else {
            holder.btncard_followers.setText("0");
        }
        if(cardsList.get(position).getFollowing() != null) {
            holder.btncard_following.setText(String.valueOf(cardsList.get(position).getFollowing().size()));
        } else {
            holder.btncard_following.setText("0");
        }
        holder.btncard_sport.setText(cardsList.get(position).getSport());

        // A non-null lookup for this card's uid in the viewer's following collection means the
        // viewer already follows the card. That sets the "following" image and the followingCard
        // flag passed with the next click.
        if(authUser.getFollowing() != null) {
            if(authUser.getFollowing().get(cardsList.get(position).getUid()) != null) {
                holder.btncard_follow_following.setImageResource(R.drawable.btn_following);
                holder.followingCard = true;
            } else {
                holder.btncard_follow_following.setImageResource(R.drawable.btn_follow);
                holder.followingCard = false;
            }
        } else {
            holder.btncard_follow_following.setImageResource(R.drawable.btn_follow);
            holder.followingCard = false;
        }

        // "atleta" users show groups 1 and 2 and hide groups 3 and 4. Any other type gets the
        // reverse, so each bind sets all eight visibilities.
        if(cardsList.get(position).getType_user().equals("atleta")) {
            holder.infos_1.setVisibility(View.VISIBLE);
            holder.infos_2.setVisibility(View.VISIBLE);
            holder.data_1.setVisibility(View.VISIBLE);
            holder.data_2.setVisibility(View.VISIBLE);
            holder.infos_3.setVisibility(View.GONE);
            holder.infos_4.setVisibility(View.GONE);
            holder.data_3.setVisibility(View.GONE);
            holder.data_4.setVisibility(View.GONE);
        } else {
            holder.infos_1.setVisibility(View.GONE);
            holder.infos_2.setVisibility(View.GONE);
            holder.data_1.setVisibility(View.GONE);
            holder.data_2.setVisibility(View.GONE);
            holder.infos_3.setVisibility(View.VISIBLE);
            holder.infos_4.setVisibility(View.VISIBLE);
            holder.data_3.setVisibility(View.VISIBLE);
            holder.data_4.setVisibility(View.VISIBLE);
        }

        // Category 0 shows a sport icon instead of a medal, and 1 to 4 pick bronze, silver, gold
        // and diamond art with a matching medal. Any other value changes none of these three
        // views, so they keep whatever the recycled row last showed.
        switch (cardsList.get(position).getBtn_card().getCategory()) {
            case 0:
                holder.btncard_category.setImageResource(R.drawable.btncard_club);
                holder.btncard_medal.setVisibility(View.GONE);
                holder.btncard_sport_icon.setVisibility(View.VISIBLE);
                // Only the four listed sport names get an icon; any other sport hides it.
                if(cardsList.get(position).getSport().equals("Futebol")) {
                    holder.btncard_sport_icon.setImageResource(R.drawable.btncard_futebol);
                } else if(cardsList.get(position).getSport().equals("Voleibol")) {
                    holder.btncard_sport_icon.setImageResource(R.drawable.btncard_volei);
                } else if(cardsList.get(position).getSport().equals("Basquete")) {
                    holder.btncard_sport_icon.setImageResource(R.drawable.btncard_basquete);
                } else if(cardsList.get(position).getSport().equals("Jiu-jitsu")) {
                    holder.btncard_sport_icon.setImageResource(R.drawable.btncard_jiujitsu);
                } else {
                    holder.btncard_sport_icon.setVisibility(View.GONE);
                }
            break;
            case 1:
                holder.btncard_category.setImageResource(R.drawable.btncard_bronze);
                holder.btncard_medal.setImageResource(R.drawable.btncard_medalha_bronze);
                holder.btncard_medal.setVisibility(View.VISIBLE);
                holder.btncard_sport_icon.setVisibility(View.GONE);
            break;
            case 2:
                holder.btncard_category.setImageResource(R.drawable.btncard_prata);
                holder.btncard_medal.setImageResource(R.drawable.btncard_medalha_prata);
                holder.btncard_medal.setVisibility(View.VISIBLE);
                holder.btncard_sport_icon.setVisibility(View.GONE);
            break;
            case 3:
                holder.btncard_category.setImageResource(R.drawable.btncard_ouro);
                holder.btncard_medal.setImageResource(R.drawable.btncard_medalha_ouro);
                holder.btncard_medal.setVisibility(View.VISIBLE);
                holder.btncard_sport_icon.setVisibility(View.GONE);
            break;
            case 4:
                holder.btncard_category.setImageResource(R.drawable.btncard_diamante);
                holder.btncard_medal.setImageResource(R.drawable.btncard_medalha_platinum);
                holder.btncard_medal.setVisibility(View.VISIBLE);
                holder.btncard_sport_icon.setVisibility(View.GONE);
            break;
        }

        // On click, the button is hidden and the follow spinner shown until the next bind resets
        // them. The uid and followingCard are read from the holder at click time, while the token
        // comes from cardsList at the captured position.
        holder.btncard_follow_following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    holder.btncard_follow_following.setVisibility(View.GONE);
                    holder.aviFollow.setVisibility(View.VISIBLE);
                    callback.onFollowProfile(
                        authUser.getUid(),
                        holder.uid, holder.btncard_name.getText().toString(), holder.followingCard,
                        cardsList.get(position).getToken(),
                        position
                    );
                }
            }
        });

        // Passes the User found at the captured position when the button is clicked.
        holder.complete_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    callback.onCompleteProfile(cardsList.get(position));
                }
            }
        });

        // A true screenshot flag makes the button fully transparent but still clickable. A null
        // flag leaves the alpha from the recycled row.
        if(cardsList.get(position).getScreenshot() != null) {
            if(cardsList.get(position).getScreenshot()) {
                holder.complete_profile.setAlpha(0f);
            } else {
                holder.complete_profile.setAlpha(1f);
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views and the per-bind state used by the row's listeners and download
     * callbacks.
     */
    static class ViewHolder {
        /**
         * Uid of the card this row was last bound to; download callbacks compare against it to
         * ignore stale results.
         */
        String uid;
        /**
         * Whether the viewer follows this row's card, set on each bind and sent with the follow
         * click.
         */
        Boolean followingCard;

        ImageView picture;
        ImageView avatar_picture;
        AVLoadingIndicatorView loading;
        AVLoadingIndicatorView aviFollow;
        CustomFontTextViewDIN btncard_name;
        ImageButton btncard_follow_following;
        CustomFontTextViewLatoBlack btncard_followers;
        CustomFontTextViewLatoBlack btncard_following;
        ImageView btncard_category;
        CustomFontTextViewDIN btncard_sport;
        CustomFontTextViewDIN btncard_position;
        CustomFontTextViewDIN btncard_birth;
        CustomFontTextViewDIN btncard_measure;
        CustomFontTextViewDIN btncard_location;
        CustomFontTextViewDIN btncard_city_state;
        CustomFontTextViewDIN btncard_foundation;
        ImageView btncard_medal;
        ImageView btncard_sport_icon;
        LinearLayout infos_1;
        LinearLayout infos_2;
        LinearLayout infos_3;
        LinearLayout infos_4;
        LinearLayout data_1;
        LinearLayout data_2;
        LinearLayout data_3;
        LinearLayout data_4;
        ImageButton complete_profile;
    }
}
