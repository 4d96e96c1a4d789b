/*
 * Lists users from a search as cells with a name and a round picture, hides the accept area of the
 * reused layout, and sends a tapped user to the FilterFragment. Each bind trims the user's picture
 * name and hands it to setUserImage. That method shows a local thumbnail when a large enough file
 * exists; otherwise it looks up a Firebase Storage download URL, downloads the thumbnail with Ion
 * and shows it through Universal Image Loader, with a placeholder chosen by user type as the
 * fallback. The picture name is kept as the image view's tag so that late download callbacks for a
 * recycled cell are dropped.
 */
package br.com.taltetia.screens.search.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.search.FilterFragment;
import br.com.taltetia.utils.CustomFontTextViewLatoHeavy;
import br.com.taltetia.utils.Global;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {
    private ArrayList<User> resultList;
    private static Fragment fragmentRef;
    private static final String TAG = "SearchResAdapter";
    /**
     * Set by every holder constructor from its item view; holders are created before they are
     * bound, so it is non-null when onBindViewHolder passes it to setUserImage.
     */
    private Context ctx;

    public SearchResultAdapter(final Fragment fragment, ArrayList<User> resultList) {
        this.fragmentRef = fragment;
        this.resultList = resultList;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_requests_cell, parent, false);
        return new ResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        final User user = resultList.get(position);
        holder.setName(user.getName());
        // Keeps the text before the first ".jpg", so "abc.jpg" becomes "abc" and setUserImage then
        // looks for "abc_thumb.jpg"; a name without ".jpg" passes through unchanged.
        String picture = user.getBtn_card().getPicture().split("\\.jpg")[0];
        holder.setUserImage(picture, user.getType_user(), ctx);
        // The listener captures this bind's user, so a recycled cell reports the user it shows
        // now; the stored fragment must be a FilterFragment or the cast fails on tap.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FilterFragment)fragmentRef).userClick(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            ctx = itemView.getContext();
            // Hidden once per holder; no bind shows it again.
            LinearLayout button_accept_rect = (LinearLayout) mView.findViewById(R.id.layout_accept);
            button_accept_rect.setVisibility(View.GONE);
        }

        public void setName(String name) {
            CustomFontTextViewLatoHeavy chatRequestName = (CustomFontTextViewLatoHeavy) mView.findViewById(R.id.friend_name);
            chatRequestName.setText(name);
        }

        public void setUserImage(final String picture, final String typeUser, final Context context) {
            final ImageLoader imageLoader = ImageLoader.getInstance();
            final CircleImageView userImageView = (CircleImageView) mView.findViewById(R.id.friend_profile_image);
            final AVLoadingIndicatorView loadingPicture = (AVLoadingIndicatorView) mView.findViewById(R.id.loading_picture);
            // Hidden at the start of every bind so that a spinner left by the previous user's
            // download disappears; stale callbacks return before touching it.
            loadingPicture.setVisibility(View.GONE);
            // The picture this cell shows now: a download or display still running for the user
            // it showed before must not land on it.
            userImageView.setTag(picture);
            // The tag guards the Storage and Ion callbacks, while this call separately stops a
            // pending Universal Image Loader display on this view. The displayImage calls below
            // need the ImageLoader singleton to have been initialised with a configuration.
            imageLoader.cancelDisplayTask(userImageView);
            // The options are shared by the local-file and downloaded-file branches, so both are
            // cached in memory and on disk and decoded as RGB_565.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565) //reduce memory
                    .build();
            // An empty name means the user has no picture, so it goes straight to the placeholder.
            if(picture.length() > 0) {
                final String pictureRef = picture + "_thumb.jpg";
                final File file = new File(Global.getFilepathApp(context) + File.separator + pictureRef);
                if (file.exists()) {
                    // Files of 2000 bytes or less are treated as unusable thumbnails
                    if (file.length() > 2000) {
                        imageLoader.displayImage(Uri.fromFile(file).toString(), userImageView, options);
                    } else if (typeUser.equals("atleta")) {
                        userImageView.setImageResource(R.drawable.take_pic);
                    } else {
                        userImageView.setImageResource(R.drawable.take_pic_clube);
                    }
                } else {
                    // No local file: a null path from Global.getImagePath gives the placeholder
                    // without a download; otherwise the spinner shows while the Storage URL is
                    // resolved.
                    final String filePath = Global.getImagePath(context, pictureRef);
                    if(filePath != null) {
                        loadingPicture.setVisibility(View.VISIBLE);
                        // Example: with picture "abc", the reference is Global.storageBucketImages
                        // followed by "abc_thumb.jpg", and Ion writes the download to filePath.
                        final StorageReference profileImageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages+pictureRef);
                        profileImageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                //Download the image and set for ImageView
                                Ion.with(context)
                                        .load(String.valueOf(uri))
                                        .write(new File(filePath))
                                        .setCallback(new FutureCallback<File>() {
                                            @Override
                                            public void onCompleted(Exception e, File downloaded) {
                                                // Drops the result when the cell has since been
                                                // bound to another picture, leaving the spinner and
                                                // the image to that newer bind.
                                                if (!picture.equals(userImageView.getTag())) return;
                                                // A failed or empty download shows the placeholder;
                                                // a good one is displayed from the written file
                                                // through ImageLoader with the same options.
                                                if (e != null || downloaded == null) {
                                                    if (typeUser.equals("atleta")) {
                                                        userImageView.setImageResource(R.drawable.take_pic);
                                                    } else {
                                                        userImageView.setImageResource(R.drawable.take_pic_clube);
                                                    }
                                                } else {
                                                    imageLoader.displayImage(Uri.fromFile(downloaded).toString(), userImageView, options);
                                                }
                                                loadingPicture.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                if (!picture.equals(userImageView.getTag())) return;
                                // Download URL lookup failed: show placeholder
                                if (typeUser.equals("atleta")) {
                                    userImageView.setImageResource(R.drawable.take_pic);
                                } else {
                                    userImageView.setImageResource(R.drawable.take_pic_clube);
                                }
                                loadingPicture.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        if (typeUser.equals("atleta")) {
                            userImageView.setImageResource(R.drawable.take_pic);
                        } else {
                            userImageView.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                }
            } else {
                if (typeUser.equals("atleta")) {
                    userImageView.setImageResource(R.drawable.take_pic);
                } else {
                    userImageView.setImageResource(R.drawable.take_pic_clube);
                }
            }
        }
    }

}
