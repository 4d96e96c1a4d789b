/*
 * Shows the conversation list, one row per UserMessage, with null list entries drawn as loading
 * rows. Binding copies each UserMessage field into ChatViewHolder setters, which look up their
 * views by id on each call; clicking a row passes its UserMessage to the registered Callback.
 * setUserImage resolves the avatar in order: a local thumbnail file, then a Firebase Storage
 * download written by Ion, then a default drawable chosen by user type. It tags the image view
 * with the picture so late download results skip rows rebound since. The ctx field is adapter-wide
 * state, written by each ChatViewHolder constructor.
 */
package br.com.taltetia.screens.chat.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.UserMessage;
import br.com.taltetia.utils.CustomFontTextViewLatoHeavy;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MessagesAdapter";
    /**
     * A non-null item gets the message row and a null item gets the loading row.
     */
    private final int VIEW_TYPE_MESSAGE = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Kept by reference; null entries stand for loading rows.
     */
    private ArrayList<UserMessage> usersList;
    /**
     * Optional; while null, row clicks do nothing.
     */
    private Callback callback;
    /**
     * Null until the first ChatViewHolder is built, because only that constructor sets it;
     * setMessage and setUserImage read it.
     */
    private Context ctx;


    public MessagesAdapter(ArrayList<UserMessage> userList) {
        this.usersList = userList;
    }

    /**
     * The click listener reads this field when tapped, so a callback set after binding still
     * receives clicks.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void selectedUserChat(UserMessage userMessage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two this adapter produces.
        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == VIEW_TYPE_MESSAGE){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_users_cell, parent, false);
            viewHolder = new ChatViewHolder(v);
        }else{
            if(viewType == VIEW_TYPE_LOADING){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, null);
                viewHolder = new LoadingViewHolder(view);
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Loading rows have nothing to bind.
        if(viewHolder instanceof ChatViewHolder) {
            ChatViewHolder holder = (ChatViewHolder) viewHolder;
            // Final so the click listener reports the item bound at this time, not whatever later
            // occupies the position.
            final UserMessage userMessage = usersList.get(position);

            holder.setMessage(userMessage.getMessage());
            holder.setNotRead(userMessage.getAmountSeen());
            holder.setUserOnline(userMessage.getUserOnline());
            holder.setName(userMessage.getUserName());
            // Passes the adapter-wide ctx, which is the context of the last holder created.
            holder.setUserImage(userMessage.getPicture(), userMessage.getTypeUser(), this.ctx);
            holder.setToken(userMessage.getToken());

            // Each bind installs a new listener, replacing the one a recycled row still had.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.selectedUserChat(userMessage);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.usersList.size();
    }

    @Override
    public int getItemViewType(int position) {

        UserMessage userMessage = usersList.get(position);

        // Example: [a, b, null] gives types 0, 0, 1, so the trailing null draws a loading row.
        if(userMessage == null){
            return VIEW_TYPE_LOADING;
        }else{
            return VIEW_TYPE_MESSAGE;
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row root; every setter finds its child view through it on each call.
         */
        View mView;

        public ChatViewHolder (View itemView){
            super (itemView);
            mView = itemView;
            // Writes the shared adapter field, so every holder leaves it set to its own item
            // view's context.
            MessagesAdapter.this.ctx = itemView.getContext();
        }

        /**
         * message must be non-null; an empty string shows the init_chat string resource instead.
         */
        public void setMessage(String message){
            TextView message_text = mView.findViewById(R.id.message);
            if(message.length() > 0){
                message_text.setText(message);
            }else{
                message_text.setText(ctx.getResources().getString(R.string.init_chat));
            }
        }
        public void setName(String name){
            CustomFontTextViewLatoHeavy user_name = mView.findViewById(R.id.friend_name);
            user_name.setText(name);
        }
        public void setToken(String token) {
            CustomFontTextViewLatoHeavy user_token = mView.findViewById(R.id.friend_token);
            user_token.setText(token);
        }
        /**
         * Parameters are final because the download callbacks below read them after this method
         * returns.
         */
        public void setUserImage(final String picture, final String type_user, final Context context){
            ImageLoader imageLoader = ImageLoader.getInstance();
            final CircleImageView userImage = (CircleImageView) mView.findViewById(R.id.friend_profile_image);
            final AVLoadingIndicatorView loading_picture = (AVLoadingIndicatorView) mView.findViewById(R.id.loading_picture);

            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(MessagesAdapter.this.ctx);
            imageLoader.init(config);

            // Reset for recycled rows; it is shown again only when a download starts.
            loading_picture.setVisibility(View.GONE);
            // The picture this row is bound to now; a download started for an earlier binding
            // finds another one here and leaves the row alone.
            userImage.setTag(picture);

            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // picture must be non-null; an empty one goes straight to the default drawable.
            if(picture.length() > 0) {
                // No extension is removed here: "abc" becomes "abc_thumb.jpg" and "abc.jpg"
                // becomes "abc.jpg_thumb.jpg".
                String  file_name = picture + "_thumb.jpg";
                File file = new File(Global.getFilepathApp(context) + File.separator + file_name);
                if(file.exists()) {
                    // A file of 2000 bytes or less is not displayed; the default drawable is shown
                    // instead.
                    if (file.length() > 2000) {
                        imageLoader.displayImage(Uri.fromFile(file).toString(), userImage, options);
                    } else {
                        // A user type equal to "atleta" gets take_pic, and every other type gets
                        // take_pic_clube.
                        if (type_user.equals("atleta")) {
                            userImage.setImageResource(R.drawable.take_pic);
                        } else {
                            userImage.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                }else{

                    final String filePath = Global.getImagePath(context, file_name);

                    if (filePath != null) {

                        // While downloading, the row shows the indicator over the default
                        // drawable, so it never keeps a previous user's avatar.
                        loading_picture.setVisibility(View.VISIBLE);
                        if (type_user.equals("atleta")) {
                            userImage.setImageResource(R.drawable.take_pic);
                        } else {
                            userImage.setImageResource(R.drawable.take_pic_clube);
                        }

                        // First resolve the download URL, then let Ion write the bytes to
                        // filePath.
                        StorageReference storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + file_name);
                        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Ion.with(context)
                                        .load(String.valueOf(uri))
                                        .write(new File(filePath))
                                        .setCallback(new FutureCallback<File>() {
                                            // Completes asynchronously; a holder that was
                                            // recycled in the meantime is left alone.
                                            @Override
                                            public void onCompleted(Exception e, File file) {
                                                // Example: the row was bound to "abc", then rebound
                                                // to "xyz"; the tag now reads "xyz", so the "abc"
                                                // result stops here.
                                                if (!picture.equals(userImage.getTag())) return;

                                                // Download failed: fall back to the default picture
                                                if (e != null || file == null) {
                                                    if (type_user.equals("atleta")) {
                                                        userImage.setImageResource(R.drawable.take_pic);
                                                    } else {
                                                        userImage.setImageResource(R.drawable.take_pic_clube);
                                                    }
                                                    loading_picture.setVisibility(View.GONE);
                                                    return;
                                                }

                                                // Shown from the file Ion just wrote, using the same
                                                // options as the local-file branch.
                                                imageLoader.displayImage(Uri.fromFile(file).toString(), userImage, options);

                                                loading_picture.setVisibility(View.GONE);

                                            }
                                        });

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                // The same stale-row guard applies when resolving the URL fails.
                                if (!picture.equals(userImage.getTag())) return;
                                if (type_user.equals("atleta")) {
                                    userImage.setImageResource(R.drawable.take_pic);
                                } else {
                                    userImage.setImageResource(R.drawable.take_pic_clube);
                                }
                                loading_picture.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        // Without a target path no download is tried, and only the default
                        // drawable is set.
                        if (type_user.equals("atleta")) {
                            userImage.setImageResource(R.drawable.take_pic);
                        } else {
                            userImage.setImageResource(R.drawable.take_pic_clube);
                        }

                    }
                }
            }else{
                if (type_user.equals("atleta")) {
                    userImage.setImageResource(R.drawable.take_pic);
                } else {
                    userImage.setImageResource(R.drawable.take_pic_clube);
                }
            }
        }
        /**
         * Only "1" shows the online frame; any other value hides it with INVISIBLE, which keeps
         * its space in the layout, and a null value throws.
         */
        public void setUserOnline(String user_online) {

            FrameLayout frame_online = mView.findViewById(R.id.online_status);

            if (user_online.equals("1")) {
                frame_online.setVisibility(View.VISIBLE);
            } else {
                frame_online.setVisibility(View.INVISIBLE);
            }
        }
        /**
         * Zero or negative hides the badge. Example: 7 shows "7", 10 shows "10", and 11 or more
         * shows "10+".
         */
        public void setNotRead(int amount_seen) {
            FrameLayout frame_not_read = mView.findViewById(R.id.frame_not_read);
            CustomFontTextViewLatoHeavy amount_not_read = mView.findViewById(R.id.amount_not_read);

            if (amount_seen > 0) {
                frame_not_read.setVisibility(View.VISIBLE);
                if (amount_seen > 10) {
                    amount_not_read.setText("10+");
                } else {
                    amount_not_read.setText(String.valueOf(amount_seen));
                }
            } else {
                frame_not_read.setVisibility(View.GONE);
            }
        }
    }
}
