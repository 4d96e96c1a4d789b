/*
 * Binds a list of Comment objects to RecyclerView rows, each showing the author name, a role line,
 * a relative date, the comment text with its links rerouted, the author's profile picture and, on
 * the signed-in user's own comments, a delete button. Every row uses a CommentViewHolder, and
 * onBindViewHolder hands the comment at that position to initComment. Profile pictures come from
 * the app's file folder when present; otherwise they are fetched from storage and written with
 * Ion, and a placeholder for the user type fills in when there is none. Link taps and confirmed
 * deletions leave through the Callback that the host sets with setCallback.
 */
package br.com.taltetia.screens.feed.support;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Comment;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.CustomFontTextViewLatoHeavy;
import br.com.taltetia.utils.CustomFontTextViewLatoMedium;
import br.com.taltetia.utils.CustomFontTextViewLatoRegular;
import br.com.taltetia.utils.Global;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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

public class CommentAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CommentAdapter";

    private ArrayList<Comment> commentList;
    /**
     * Taken from each new holder's view and used for resources, file paths, Ion and the delete
     * dialog.
     */
    private Context ctx;
    private Callback callback;
    /**
     * The shared loader singleton, fetched and initialised again in every holder constructor.
     */
    private ImageLoader imageLoader;
    /**
     * Its uid is compared with each comment's author id to decide whether the delete button shows.
     */
    private User authUser;

    /**
     * A null list is allowed; getItemCount then reports zero rows.
     */
    public CommentAdapter(ArrayList<Comment> commentList, User authUser) {
        this.commentList = commentList;
        this.authUser = authUser;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);

        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever returns a CommentViewHolder, so this check passes for every
        // bound row.
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            commentViewHolder.initComment(commentList.get(position));
        }
    }

    @Override
    public int getItemCount() {

        if (commentList == null) {
            return 0;
        } else {
            return commentList.size();
        }
    }

    /**
     * deleteComment runs only after the user confirms in the dialog; onLinkPost receives the URL
     * of a tapped link.
     */
    public interface Callback {

        void deleteComment(Comment comment);

        void onLinkPost(String url);
    }

    /**
     * Stands in for a URLSpan so that a tap sends the link's URL to callback.onLinkPost instead of
     * the span's default handling.
     */
    private class LinkSpan extends ClickableSpan {

        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        public void onClick(View tv) {
            callback.onLinkPost(url);
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public CommentViewHolder(View v) {

            super(v);
            mView = v;
            ctx = v.getContext();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }

        public void initComment(final Comment comment) {

            final CircleImageView profile_image = mView.findViewById(R.id.profile_image);
            final AVLoadingIndicatorView loading_picture = mView.findViewById(R.id.loading_picture);
            CustomFontTextViewLatoHeavy user_name = mView.findViewById(R.id.user_name);
            CustomFontTextViewLatoRegular modalidade = mView.findViewById(R.id.modalidade);
            CustomFontTextViewLatoRegular date = mView.findViewById(R.id.date);
            CustomFontTextViewLatoMedium tv_comment = mView.findViewById(R.id.comment);
            ImageButton btn_delete = mView.findViewById(R.id.btn_delete);

            user_name.setText(comment.getNickname());

            // Role line: for type "atleta" it is the modalidade_feed string, a space and the
            // modalidade; for one fixed user id it is the bare modalidade; for anyone else it is
            // the modalidade_feed_clube string, a space and the modalidade. For example, an atleta
            // with modalidade X gets the modalidade_feed text followed by " X".
            String textModalidade = comment.getType_user().equals("atleta") ? ctx.getResources().getString(R.string.modalidade_feed) + " " + comment.getModalidade() : comment.getId_user().equals("AROIoa0IQjNYU2w51bCOH1USjq42") ? comment.getModalidade() : ctx.getResources().getString(R.string.modalidade_feed_clube) + " " + comment.getModalidade();

            modalidade.setText(textModalidade);

            date.setText(Global.getTimeAgo(comment.getDate(), ctx));

            tv_comment.setText(comment.getComment());
            // The text is read back from the view to find any URLSpans in it; links are rewritten
            // only when the view returns Spannable text, and otherwise the text stays as set.
            CharSequence text = tv_comment.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans drops every span, the original URLSpans included, so each link is
                // then re-added as a LinkSpan over the same start and end offsets.
                style.clearSpans();
                for (URLSpan urlSpan : urls) {
                    LinkSpan myURLSpan = new LinkSpan(urlSpan.getURL());
                    // With EXCLUSIVE_INCLUSIVE, text inserted right after a link would join it,
                    // while text inserted before it would not.
                    style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tv_comment.setText(style);
            }

            // Reset on every bind, because a recycled row may still show the spinner from an
            // earlier download.
            loading_picture.setVisibility(View.GONE);
            // The comment this holder shows now; a late download for an earlier one is dropped.
            mView.setTag(comment);

            // Same decoding options as the full-screen picture: memory and disk cache, EXIF
            // rotation, exact scaling and RGB_565.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Picture lookup order: an empty name gives the placeholder; a cached file over 2000
            // bytes is shown; a cached file of 2000 bytes or less gives the placeholder; no cached
            // file with a path starts a download; no path gives the placeholder.
            if (comment.getUser_picture().length() > 0) {

                File cachedFile = new File(Global.getFilepathApp(ctx) + File.separator + comment.getUser_picture());
                if (cachedFile.exists()) {
                    if (cachedFile.length() > 2000L) {
                        imageLoader.displayImage(Uri.fromFile(cachedFile).toString(), profile_image, options);
                    } else {
                        // Placeholder choice used in every branch: take_pic for type "atleta",
                        // take_pic_clube for any other type.
                        if (comment.getType_user().equals("atleta")) {
                            profile_image.setImageResource(R.drawable.take_pic);
                        } else {
                            profile_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                } else {
                    //Download profile picture
                    final String filePath = Global.getImagePath(ctx, comment.getUser_picture());
                    if (filePath != null) {
                        loading_picture.setVisibility(View.VISIBLE);
                        // Async download can finish after the holder is rebound to another
                        // comment; the tag check then leaves the reused view alone.
                        Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + comment.getUser_picture()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                //Download file
                                Ion.with(ctx).load(String.valueOf(uri)).write(new File(filePath)).setCallback(new FutureCallback<File>() {
                                    @Override
                                    public void onCompleted(Exception e, File result) {
                                        if (mView.getTag() != comment) return;
                                        // A null result means the write failed, and the placeholder
                                        // for the user type is shown.
                                        if (result != null) {
                                            imageLoader.displayImage(Uri.fromFile(result).toString(), profile_image, options);
                                        } else if (comment.getType_user().equals("atleta")) {
                                            profile_image.setImageResource(R.drawable.take_pic);
                                        } else {
                                            profile_image.setImageResource(R.drawable.take_pic_clube);
                                        }
                                        loading_picture.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // Same staleness check as on success, so a failed lookup for an
                                // earlier comment leaves the current row untouched.
                                if (mView.getTag() != comment) return;
                                // Handle any errors
                                if (comment.getType_user().equals("atleta")) {
                                    profile_image.setImageResource(R.drawable.take_pic);
                                } else {
                                    profile_image.setImageResource(R.drawable.take_pic_clube);
                                }
                                loading_picture.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        if (comment.getType_user().equals("atleta")) {
                            profile_image.setImageResource(R.drawable.take_pic);
                        } else {
                            profile_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                }
            } else {
                if (comment.getType_user().equals("atleta")) {
                    profile_image.setImageResource(R.drawable.take_pic);
                } else {
                    profile_image.setImageResource(R.drawable.take_pic_clube);
                }
            }

            // The visibility is set both ways because a recycled row may still carry the setting
            // from another comment.
            if (comment.getId_user().equals(authUser.getUid())) {
                btn_delete.setVisibility(View.VISIBLE);
            } else {
                btn_delete.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so a tap always refers to the comment this
            // row currently shows.
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.TalteTiaDialogTheme);
                        builder.setTitle(R.string.alerta_atencao);
                        // The message is wrapped in a font tag so that Html.fromHtml renders it in
                        // white.
                        builder.setMessage(Html.fromHtml("<font color='#ffffff'>" + ctx.getResources().getString(R.string.alert_delete_comment) + "</font>"));
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //Cancel
                            }
                        });
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion itself is left to the host; with no callback set,
                                // confirming does nothing.
                                if (callback != null) {
                                    callback.deleteComment(comment);
                                }
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                        // The dialog's buttons are fetched only after show(), once the dialog has
                        // built them, and then recoloured.
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ctx.getResources().getColor(R.color.colorAccent));
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ctx.getResources().getColor(R.color.colorAccent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
