/*
 * Renders one chat conversation in a RecyclerView, choosing a row layout per message by comparing
 * the sender id with the signed-in user's uid. Own messages show only text. A friend message shows
 * the friend's avatar only when it ends a run of consecutive friend messages. The avatar comes
 * from a local thumbnail file, or is downloaded from Firebase Storage with Ion and then shown
 * through the shared ImageLoader; when neither works, a default drawable chosen by the friend's
 * user type is shown. Every download reuses the single storageRef field.
 */
package br.com.taltetia.screens.chat.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Message;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.CustomFontTextViewLatoRegular;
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
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept, not copied, so binds read whatever the list holds at that moment.
     */
    private List<Message> mMessagesList;
    /**
     * Returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private final int VIEW_TYPE_FRIEND = 0;
    private final int VIEW_TYPE_MINE = 1;
    /**
     * user decides which rows are "mine"; friend supplies the uid, picture name and user type used
     * by avatar rows.
     */
    private User user, friend;
    /**
     * Overwritten each time a friend row starts a download, so it only ever refers to the most
     * recent request.
     */
    private StorageReference storageRef;
    private ImageLoader imageLoader;
    private Context context;



    public ChatAdapter(List<Message> friendlyMessages, User _user, User _friend, Context ctx) {
        this.mMessagesList = friendlyMessages;
        this.user = _user;
        this.friend = _friend;
        this.imageLoader = ImageLoader.getInstance();
        this.context = ctx;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == VIEW_TYPE_MINE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_mine_cell, null);
            return new RowChatMineViewHolder(view);
        } else {
            if(viewType == VIEW_TYPE_FRIEND){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_friend_cell, null);
                return new RowChatFriendViewHolder(view);
            }
        }

        // Not reached for types this adapter produces, since getItemViewType returns only 0 or 1.
        return null;

    }

    @Override
    public int getItemCount() {
        return mMessagesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with user uid "u1", a message from "u1" gives 1 (mine) and a message from any
        // other id gives 0 (friend).
        Message msg = mMessagesList.get(position);
        int retorno;

        // getFrom() is dereferenced here, so a message with a null sender throws.
        if(msg.getFrom().equals(this.user.getUid())){
            retorno = VIEW_TYPE_MINE;
        }else{
            retorno = VIEW_TYPE_FRIEND;
        }

        return retorno;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder class, which mirrors the view type chosen in getItemViewType.
        if(holder instanceof RowChatMineViewHolder){
            final RowChatMineViewHolder rowViewHolder = (RowChatMineViewHolder) holder;
            final Message message = mMessagesList.get(position);

            rowViewHolder.message_mine.setText(message.getMessage());

        }else{
            if(holder instanceof RowChatFriendViewHolder){
                final RowChatFriendViewHolder rowViewHolder = (RowChatFriendViewHolder) holder;
                final Message message = mMessagesList.get(position);

                boolean switchImage = false;

                //Verifica se proxima mensagem é do mesmo usuário
                int index_check = position + 1;
                // The avatar shows when this is the last item, or when the next message is not
                // from friend. Example: positions 3 and 4 from friend and 5 from user gives no
                // avatar on 3 and an avatar on 4.
                if(index_check < mMessagesList.size()){
                    Message msg = mMessagesList.get(index_check);
                    if(msg.getFrom().equals(this.friend.getUid())){
                        switchImage = false;
                    }else{
                        switchImage = true;
                    }
                }else{
                    switchImage = true;
                }

                if(switchImage){
                    // Visibility is set in both branches because recycled holders keep whatever
                    // state their last bind left.
                    rowViewHolder.frame_picture.setVisibility(View.VISIBLE);
                    rowViewHolder.loading_picture.setVisibility(View.VISIBLE);

                    // Clears the avatar a recycled holder may still show, before the new image is
                    // chosen.
                    rowViewHolder.friend_profile_image.setImageResource(R.color.transparent);
                    rowViewHolder.loading_picture.setVisibility(View.GONE);

                    // Same options for the file branch and the download branch: memory and disk
                    // cache, exact scaling and RGB_565 bitmaps.
                    final DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();


                    String file_name;

                    // A null or empty picture skips all file and network work and goes straight to
                    // the default drawable.
                    if(this.friend.getBtn_card().getPicture() != null && this.friend.getBtn_card().getPicture().length() > 0){

                        // Example: "abc.jpg" splits to "abc" and becomes "abc_thumb.jpg"; "abc"
                        // without the extension also becomes "abc_thumb.jpg".
                        if(this.friend.getBtn_card().getPicture().contains(".jpg")){
                            String remove_ext[] = this.friend.getBtn_card().getPicture().split(".jpg");
                            file_name = remove_ext[0] + "_thumb.jpg";
                        }else{
                            file_name = this.friend.getBtn_card().getPicture() + "_thumb.jpg";
                        }

                        // The thumbnail is looked up under the app's file directory, as given by
                        // Global.getFilepathApp.
                        File file = new File(Global.getFilepathApp(context) + File.separator + file_name);
                        if(file.exists()) {
                            // A file of 2000 bytes or less is not displayed; the default drawable
                            // is shown instead.
                            if (file.length() > 2000) {
                                imageLoader.displayImage(Uri.fromFile(file).toString(), rowViewHolder.friend_profile_image, options);
                            } else {
                                // A user type equal to "atleta" gets take_pic, and every other
                                // type gets take_pic_clube.
                                if (this.friend.getType_user().equals("atleta")) {
                                    rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic);
                                } else {
                                    rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                                }
                            }
                        }else{

                            // Target path for the download; when it is null, no request is made
                            // and the default drawable is shown.
                            final String filePath = Global.getImagePath(this.context, file_name);

                            if (filePath != null) {

                                rowViewHolder.loading_picture.setVisibility(View.VISIBLE);

                                // Two async steps: resolve the storage object's download URL, then
                                // have Ion write it to filePath.
                                storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + file_name);
                                storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        // Ion writes the bytes to filePath and reports the written
                                        // File, which is then displayed.
                                        Ion.with(context)
                                                .load(String.valueOf(uri))
                                                .write(new File(filePath))
                                                .setCallback(new FutureCallback<File>() {
                                                    @Override
                                                    public void onCompleted(Exception e, File file) {

                                                        // Download failed: fall back to the default picture
                                                        if (e != null || file == null) {
                                                            if (friend.getType_user().equals("atleta")) {
                                                                rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic);
                                                            } else {
                                                                rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                                                            }
                                                            rowViewHolder.loading_picture.setVisibility(View.GONE);
                                                            return;
                                                        }

                                                        // The callback captures rowViewHolder, so the image
                                                        // lands in the holder that started the download.
                                                        imageLoader.displayImage(Uri.fromFile(file).toString(), rowViewHolder.friend_profile_image, options);

                                                        rowViewHolder.loading_picture.setVisibility(View.GONE);

                                                    }
                                                });

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    // Failure to resolve the URL ends like a failed download:
                                    // default drawable and hidden indicator.
                                    @Override
                                    public void onFailure(Exception exception) {
                                        if (friend.getType_user().equals("atleta")) {
                                            rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic);
                                        } else {
                                            rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                                        }
                                        rowViewHolder.loading_picture.setVisibility(View.GONE);
                                    }
                                });

                            } else {
                                // No path and no download: only the default drawable is set, and
                                // the indicator stays as hidden earlier.
                                if (friend.getType_user().equals("atleta")) {
                                    rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic);
                                } else {
                                    rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                                }

                            }
                        }

                    }else{
                        if (this.friend.getType_user().equals("atleta")) {
                            rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic);
                        } else {
                            rowViewHolder.friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }

                }else{
                    // A friend message followed by another friend message hides the whole avatar
                    // frame.
                    rowViewHolder.frame_picture.setVisibility(View.GONE);
                }

                // Text is set in every friend case, after the avatar work has been started.
                rowViewHolder.message_friend.setText(message.getMessage());

            }
        }
    }


    /**
     * Holds the friend row's views, looked up once here and reused on every rebind.
     */
    public class RowChatFriendViewHolder extends RecyclerView.ViewHolder {

        CircleImageView friend_profile_image;
        CustomFontTextViewLatoRegular message_friend;
        AVLoadingIndicatorView loading_picture;
        FrameLayout frame_picture;

        public RowChatFriendViewHolder(View itemView) {
            super(itemView);

            frame_picture = (FrameLayout) itemView.findViewById(R.id.frame_picture);
            this.friend_profile_image = (CircleImageView) itemView.findViewById(R.id.friend_profile_image);
            this.loading_picture = (AVLoadingIndicatorView) itemView.findViewById(R.id.loading_picture);
            this.message_friend = (CustomFontTextViewLatoRegular) itemView.findViewById(R.id.message_friend);
        }
    }

    /**
     * Own-message rows only need the text view.
     */
    public class RowChatMineViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextViewLatoRegular message_mine;

        public RowChatMineViewHolder(View itemView) {
            super(itemView);
            this.message_mine = (CustomFontTextViewLatoRegular) itemView.findViewById(R.id.message_mine);
        }
    }
}
