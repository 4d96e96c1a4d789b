/*
 * Shows pending requests from other users, each row with a nickname, a round picture and accept
 * and deny buttons. Binding reads each User from the list passed in. A click writes one multi-path
 * update to the Realtime Database root, keyed by the signed-in user and the row's user, then shows
 * a toast on error or logs an analytics event on success. The picture comes from a local thumbnail
 * file, or is first downloaded from storage into the app folder while a placeholder shows. The
 * context, database root and buttons live in adapter fields that every holder's creation sets and
 * every row shares.
 */
package br.com.taltetia.screens.chat.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.CustomFontTextViewLatoHeavy;
import br.com.taltetia.utils.Global;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder>{

    private static final String TAG = "RequestAdapter";

    /**
     * Set by each holder's constructor from its item view, so it is filled before any bind or
     * click reads it.
     */
    private Context ctx;
    private User user;
    /**
     * Reassigned by every new holder; each click listener is attached to the buttons found in its
     * own item view when that holder is built.
     */
    private ImageButton accept, deny;

    /**
     * Held as passed in, not copied; row positions index it directly, so counts and click
     * positions follow whatever the caller does to this list.
     */
    private ArrayList<User> requestList;

    /**
     * Fetched again in every onCreateViewHolder; both click handlers use it as the root for their
     * multi-path writes.
     */
    private DatabaseReference mRootReference;

    /**
     * user is the account whose requests are listed; its uid is the first key under friend_request
     * in both handlers.
     */
    public RequestAdapter(User user, ArrayList<User> requestList) {
        this.user = user;
        this.requestList = requestList;
    }

    @Override
    public RequestAdapter.RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewRequests = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_requests_cell, parent, false);

        mRootReference = Global.getDatabase().getReference();

        return new RequestAdapter.RequestViewHolder(viewRequests);
    }

    @Override
    public void onBindViewHolder(RequestAdapter.RequestViewHolder holder, int position) {
        // The picture name is cut at the first ".jpg", so "abc.jpg" becomes "abc", and
        // setUserImage later builds "abc_thumb.jpg" from it.
        User selectedUser = requestList.get(position);
        holder.setName(selectedUser.getNickname());
        holder.setUserImage(selectedUser.getBtn_card().getPicture().split("\\.jpg")[0], selectedUser.getType_user(), ctx);
    }

    @Override
    public int getItemCount() {
        return requestList.size();
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder{

        View mView;

        public RequestViewHolder(final View itemView) {
            super(itemView);
            mView = itemView;
            ctx = itemView.getContext();
            accept = (ImageButton) itemView.findViewById(R.id.accept);
            deny = (ImageButton) itemView.findViewById(R.id.deny);

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so a
                    // row that has moved still acts on its current user; NO_POSITION means the row
                    // is not laid out or is being removed, and the click is ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;

                    // Both chat entries start as seen and carry the TIMESTAMP placeholder, which
                    // the database replaces with its own clock on write.
                    Map infoTo = new HashMap();
                    infoTo.put("seen", true);
                    infoTo.put("time_stamp", ServerValue.TIMESTAMP);

                    Map infoFrom = new HashMap();
                    infoFrom.put("seen", true);
                    infoFrom.put("time_stamp", ServerValue.TIMESTAMP);

                    // The date is stored negated, so a send at 1000 ms is saved as -1000 and later
                    // messages get smaller values.
                    Long tsLong = System.currentTimeMillis();
                    // The same greeting map, the init_chat string of the current locale, is
                    // written under both users' message nodes.
                    Map msgUserInfo = new HashMap();
                    msgUserInfo.put("date", tsLong*-1);
                    msgUserInfo.put("message", ctx.getResources().getText(R.string.init_chat).toString());

                    // Keys are paths relative to the root, so one updateChildren call writes all
                    // six; a null value deletes that path, which removes this request and the
                    // update_search entry under the signed-in user.
                    final Map userMap = new HashMap();
                    userMap.put("chats/" + requestList.get(pos).getUid() + "/" + user.getUid(), infoTo);
                    userMap.put("chats/" + user.getUid() + "/" + requestList.get(pos).getUid(), infoFrom);
                    userMap.put("friend_request/" + user.getUid() + "/" + requestList.get(pos).getUid(), null);
                    userMap.put("friend_request/" + user.getUid() + "/update_search", null);
                    userMap.put("user_messages/" + user.getUid() + "/" + requestList.get(pos).getUid(), msgUserInfo);
                    userMap.put("user_messages/" + requestList.get(pos).getUid() + "/" + user.getUid(), msgUserInfo);

                    // The whole map is applied together or not at all; the listener runs once the
                    // server answers, with databaseError set on failure.
                    mRootReference.updateChildren(userMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError != null){
                                Global.makeToast(ctx, ctx.getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                            } else {
                                Global.sendAnalyticsEvent(ctx, TAG, "accept_friend_request", "button");
                            }
                        }
                    });
                }
            });

            deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;

                    // Deny only removes the request and the update_search entry; no chat or
                    // message nodes are created.
                    final Map userMap = new HashMap();
                    userMap.put("friend_request/" + user.getUid() + "/" + requestList.get(pos).getUid(), null);
                    userMap.put("friend_request/" + user.getUid() + "/update_search", null);

                    mRootReference.updateChildren(userMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError != null){
                                Global.makeToast(ctx, ctx.getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                            } else {
                                Global.sendAnalyticsEvent(ctx, TAG, "deny_friend_request", "button");
                            }
                        }
                    });
                }
            });
        }

        /**
         * Looks the text view up on every bind instead of keeping it in the holder.
         */
        public void setName(String name){
            CustomFontTextViewLatoHeavy userName = (CustomFontTextViewLatoHeavy) mView.findViewById(R.id.friend_name);
            userName.setText(name);
        }

        /**
         * userImage is the picture name without extension; userType "atleta" selects the take_pic
         * placeholder and any other value selects take_pic_clube.
         */
        public void setUserImage(final String userImage, final String userType, final Context context){

            final ImageLoader imageLoader = ImageLoader.getInstance();
            final CircleImageView user_image = (CircleImageView) mView.findViewById(R.id.friend_profile_image);
            final AVLoadingIndicatorView loading_picture = (AVLoadingIndicatorView) mView.findViewById(R.id.loading_picture);
            // Hidden first because a recycled row may still show the spinner from an earlier
            // download.
            loading_picture.setVisibility(View.GONE);
            // The picture this row is bound to now; a download started for an earlier binding
            // finds another one here and leaves the row alone.
            user_image.setTag(userImage);

            // Images are cached in memory and on disk, scaled to fit the view exactly and decoded
            // as RGB_565 at two bytes per pixel.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // An empty name skips all file and network work and goes straight to the placeholder.
            if (userImage.length() > 0){

                final String internalImageSmall = userImage + "_thumb.jpg";

                // The thumbnail is kept directly in the app's file folder under the same name it
                // has in the storage bucket.
                File folderImageSmall = new File(Global.getFilepathApp(context) + File.separator + internalImageSmall);

                Uri tryFile;

                if (folderImageSmall.exists()) {
                    tryFile = Uri.fromFile(folderImageSmall);
                    // Files of 2000 bytes or less are not decoded; the row gets the placeholder,
                    // as when no picture exists.
                    if (folderImageSmall.length() > 2000) {
                        imageLoader.displayImage(tryFile.toString(), user_image, options);
                    } else {
                        if (userType.equals("atleta")) {
                            user_image.setImageResource(R.drawable.take_pic);
                        } else {
                            user_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                } else {
                    // A null path from Global.getImagePath leaves the row on the placeholder with
                    // no download.
                    final String picPath = Global.getImagePath(context, internalImageSmall);
                    if (picPath != null) {
                        // Spinner and placeholder stay until one of the download callbacks
                        // replaces them.
                        loading_picture.setVisibility(View.VISIBLE);
                        if (userType.equals("atleta")) {
                            user_image.setImageResource(R.drawable.take_pic);
                        } else {
                            user_image.setImageResource(R.drawable.take_pic_clube);
                        }
                        // Two steps: resolve the download URL from storage, then write the file to
                        // picPath. A failure at either step shows the placeholder and hides the
                        // spinner, unless the row is bound to another picture by then.
                        Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + internalImageSmall).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // Ion saves the bytes at picPath, so the next bind of this picture
                                // finds the file and skips the download.
                                Ion.with(context).load(String.valueOf(uri)).write(new File(picPath)).setCallback(new FutureCallback<File>() {
                                    @Override
                                    public void onCompleted(Exception e, File picFile) {
                                        if (!userImage.equals(user_image.getTag())) return;
                                        // Download failed: show the placeholder instead
                                        if (e != null || picFile == null) {
                                            if (userType.equals("atleta")) {
                                                user_image.setImageResource(R.drawable.take_pic);
                                            } else {
                                                user_image.setImageResource(R.drawable.take_pic_clube);
                                            }
                                            loading_picture.setVisibility(View.GONE);
                                            return;
                                        }
                                        // The saved file goes through the image loader with the
                                        // same options as the local-file branch, so caching and
                                        // scaling match.
                                        Uri tryFile = Uri.fromFile(picFile);
                                        imageLoader.displayImage(tryFile.toString(), user_image, options);

                                        loading_picture.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                if (!userImage.equals(user_image.getTag())) return;
                                if (userType.equals("atleta")) {
                                    user_image.setImageResource(R.drawable.take_pic);
                                } else {
                                    user_image.setImageResource(R.drawable.take_pic_clube);
                                }
                                loading_picture.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        if (userType.equals("atleta")){
                            user_image.setImageResource(R.drawable.take_pic);
                        } else {
                            user_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                }
            } else {
                if (userType.equals("atleta")){
                    user_image.setImageResource(R.drawable.take_pic);
                } else {
                    user_image.setImageResource(R.drawable.take_pic_clube);
                }
            }
        }
    }
}
