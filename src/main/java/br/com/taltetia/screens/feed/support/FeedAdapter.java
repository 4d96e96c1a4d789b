/*
 * Feeds a RecyclerView with posts: a non-null Feed in the list becomes a feed row, and a null
 * entry becomes a loading row. FeedViewHolder.initFeed fills a row from a Feed and the User at the
 * same index. It shows profile and post pictures from app storage, or first downloads them through
 * Firebase Storage and Ion, then displays them with Universal Image Loader. Taps on the profile,
 * picture, play, like and comment buttons and on links inside the text go to the Callback given
 * through setCallback. All holders share the adapter-level fields ctx, imageLoader, isLike,
 * isComment and expandables, and expandables keeps expanded posts open across rebinds.
 */
package br.com.taltetia.screens.feed.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Feed;
import br.com.taltetia.model.User;
import br.com.taltetia.utils.CustomFontTextViewLatoBlack;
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
import java.util.HashMap;

/**
 * Keeps the lists it is given rather than copies, so a caller that changes feedList or userList
 * must notify the adapter itself.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FeedAdapter";

    /**
     * Receives user actions from rows. onProfile comes from the profile row and
     * showImageFullscreen from a tap on the picture of a post without video. playFeedVideo gets
     * the download URL resolved for the post's video, and onLikePost gets true to like or false to
     * unlike. onCommentPost comes from the comment button and onLinkPost from a link inside the
     * post text.
     */
    public interface Callback {
        void onProfile(User user);
        void showImageFullscreen(Feed feed);
        void playFeedVideo(String url);
        void onLikePost(Feed feed, Boolean like);
        void onCommentPost(Feed feed);
        void onLinkPost(String url);
    }

    /**
     * Both are filled by the FeedViewHolder constructor, so they stay null until the first feed
     * row is created; binding code relies on that order.
     */
    private ImageLoader        imageLoader;
    private Context            ctx;
    private Callback           callback;

    /**
     * These are parallel lists: onBindViewHolder reads userList at the same position as feedList,
     * so userList must reach every bound feed position. A null entry in feedList marks a loading
     * row, and no user is read for it.
     */
    private ArrayList<Feed>            feedList = new ArrayList<>();
    private ArrayList<User>            userList = new ArrayList<>();
    /**
     * Its uid is compared against the keys of each post's likes and comments maps to decide
     * whether those buttons show as filled.
     */
    private User                       authUser;

    /**
     * Returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int                  VIEW_TYPE_FEED          = 0;
    private final int                  VIEW_TYPE_LOADING       = 1;

    /**
     * These are shared by every holder rather than kept per row. initFeed recomputes both before
     * it sets the button icons, and the like listener recomputes isLike at tap time, so a value
     * left by another row does not decide the icon or the action.
     */
    private boolean                    isLike                  = false;
    private boolean                    isComment               = false;

    /**
     * Keyed by post uid. An entry is added when the show-more button is tapped and is never
     * removed here, so a post expanded once stays fully shown whenever a holder is rebound to it.
     */
    private HashMap<String, Boolean> expandables = new HashMap<>();

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Sets only the data. setCallback must be called before rows receive taps on the profile,
     * picture, like, comment or links, because those listeners call the callback without checking
     * for null.
     */
    public FeedAdapter(ArrayList<Feed> feedList, User authUser, ArrayList<User> userList) {
        this.feedList = feedList;
        this.authUser = authUser;
        this.userList = userList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two view types returned by getItemViewType arrive here. The feed row is
        // inflated against parent so its layout params apply; the loading row is inflated without
        // a parent.
        if (viewType == VIEW_TYPE_FEED) {
            View      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false);
            return new FeedViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, null);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data, so only feed rows are bound; the user at the same position
        // is handed in for the profile callback.
        if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).initFeed(feedList.get(position), userList.get(position));
        }
    }

    @Override
    public int getItemCount() {
       // A null list reads as an empty feed.
       if (feedList == null) return 0;
       return feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry at position 3 makes row 3 a loading row; any Feed object makes it a feed
        // row.
        return (feedList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_FEED;
    }

    /**
     * Holds only the inflated loading layout; nothing is bound to it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up its child views on every bind instead of caching them, and writes into the
     * adapter's shared fields.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        View                        mView;

        public FeedViewHolder(View view) {
            super(view);
            mView = view;

            // Every holder created here re-points the adapter's ctx and calls init on the shared
            // ImageLoader singleton, and both must be in place before initFeed uses them.
            ctx = view.getContext();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }

        /**
         * First resets what a recycled row may carry over from its last post by hiding the
         * show-more and play buttons. It then fills text, online status, pictures, counters and
         * button icons, and last attaches listeners that capture this feed and user.
         */
        public void initFeed(Feed feed, User user) {
            LinearLayout                  linearUserProfile = mView.findViewById(R.id.linearUserProfile);
            CircleImageView profile_image   = mView.findViewById(R.id.profile_image);
            FrameLayout                   online_status     = mView.findViewById(R.id.online_status);
            AVLoadingIndicatorView loading_picture  = mView.findViewById(R.id.loading_picture);
            CustomFontTextViewLatoHeavy user_name = mView.findViewById(R.id.user_name);
            CustomFontTextViewLatoRegular modalidade        = mView.findViewById(R.id.modalidade);
            CustomFontTextViewLatoRegular date              = mView.findViewById(R.id.date);
            CustomFontTextViewLatoMedium  text_post  = mView.findViewById(R.id.text_post);
            Button  btn_show    = mView.findViewById(R.id.btn_show);
            ImageView  img_post  = mView.findViewById(R.id.img_post);
            ImageButton btn_play     = mView.findViewById(R.id.btn_play);
            AVLoadingIndicatorView loading_picture_post  = mView.findViewById(R.id.loading_picture_post);
            CustomFontTextViewLatoBlack            qtd_likes  = mView.findViewById(R.id.qtd_likes);
            CustomFontTextViewLatoBlack            qtd_comments  = mView.findViewById(R.id.qtd_comments);
            ImageButton btn_like     = mView.findViewById(R.id.btn_like);
            ImageButton   btn_comment = mView.findViewById(R.id.btn_comment);

            btn_show.setVisibility(View.GONE);
            btn_play.setVisibility(View.GONE);
            user_name.setText(feed.getNickname());

            // Athletes get the modalidade_feed prefix. Other user types get the club prefix,
            // except the one account whose id is matched below, which shows its modalidade with no
            // prefix.
            String modalidade_text = "";
            if (feed.getType_user().equals("atleta")) {
                modalidade_text = ctx.getResources().getString(R.string.modalidade_feed) + " " + feed.getModalidade();
            } else {
                if (feed.getId_user().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                    modalidade_text = feed.getModalidade();
                } else {
                    modalidade_text = ctx.getResources().getString(R.string.modalidade_feed_clube) + " " + feed.getModalidade();
                }
            }
            modalidade.setText(modalidade_text);
            // The date is negated before formatting; a stored -1500 reaches getTimeAgo as 1500.
            date.setText(Global.getTimeAgo(feed.getDate() * -1, ctx));

            // Only posts longer than 190 characters can collapse. A 250-character post shows 5
            // lines and the show-more button unless its uid is already in expandables; then it
            // shows in full with no ellipsis.
            if (feed.getPost().length() > 190) {
                // Ver se o post foi expandido anteriormente
                if (expandables.size() > 0) {
                    // Checked against null because entries are only ever stored as true.
                    if (expandables.get(feed.getUid()) != null) {
                        btn_show.setVisibility(View.GONE);
                        text_post.setMaxLines(Integer.MAX_VALUE);
                        text_post.setEllipsize(null);
                    } else {
                        btn_show.setVisibility(View.VISIBLE);
                        text_post.setMaxLines(5);
                    }
                } else {
                    btn_show.setVisibility(View.VISIBLE);
                    text_post.setMaxLines(5);
                }
            }

            text_post.setText(feed.getPost());
            // Reads the text back from the view so that the spans it carries, not the raw post,
            // are inspected; text that is not a Spannable is left as set.
            CharSequence sequence = text_post.getText();
            if (sequence instanceof Spannable) {
                int                     end = sequence.length();
                Spannable               spannable = (Spannable) sequence;
                URLSpan[]               urlSpans = spannable.getSpans(0, end, URLSpan.class);
                // Rebuilds the text without its auto-linked URLSpans and puts each link back as a
                // LinkSpan over the same range, so a tap on a link in a post goes to
                // Callback.onLinkPost instead of the default URLSpan handling.
                SpannableStringBuilder  ssb = new SpannableStringBuilder(sequence);
                ssb.clearSpans();

                for (URLSpan urlSpan : urlSpans) {
                    LinkSpan myURLSpan = new LinkSpan(urlSpan.getURL());
                    // Each LinkSpan covers exactly the start and end of the URLSpan it replaces.
                    ssb.setSpan(myURLSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                text_post.setText(ssb);
            }

            // An empty post hides the text view, and a non-empty one makes it visible again, since
            // a recycled row may have hidden it.
            if (feed.getPost().length() == 0) {
                text_post.setVisibility(View.GONE);
            } else {
                text_post.setVisibility(View.VISIBLE);
            }

            // Only the value 1 shows the online indicator; INVISIBLE keeps its space in the
            // layout.
            if (feed.getOnline() == 1) {
                online_status.setVisibility(View.VISIBLE);
            } else {
                online_status.setVisibility(View.INVISIBLE);
            }

            // Hidden first so a spinner left from the row's previous post goes away; it is shown
            // again only if a profile download starts below.
            loading_picture.setVisibility(View.GONE);
            // The post this holder shows now; a late download for an earlier one is dropped.
            mView.setTag(feed);
            // Shared by the profile and post pictures and by their download callbacks: cached in
            // memory and on disk, scaled exactly to the target view and decoded as RGB_565.
            DisplayImageOptions          options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Profile pictures are looked up in this order. A local file over 2000 bytes is
            // displayed, and a local file of 2000 bytes or fewer gets the default drawable for the
            // user type. With no local file, a Firebase Storage download into the path from
            // getImagePath starts. A null path or an empty picture name falls back to the default
            // drawable.
            if (feed.getUser_picture().length() > 0) {
                File                file = new File(Global.getFilepathApp(ctx) + File.separator + feed.getUser_picture());
                if (file.exists()) {
                    if (file.length() > 2000) {
                        imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                    } else {
                        if (feed.getType_user().equals("atleta")) {
                            profile_image.setImageResource(R.drawable.take_pic);
                        } else {
                            profile_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                } else {
                    // Recuperar do armazenamento do Firebase
                    String          filePath = Global.getImagePath(ctx, feed.getUser_picture());
                    // With no path to write the download to, the default picture for the user type
                    // is set instead.
                    if (filePath != null) {
                        loading_picture.setVisibility(View.VISIBLE);
                        // The download takes two async steps. Firebase resolves the storage
                        // reference to a download URL, then Ion writes that URL to filePath, so a
                        // later bind finds the file on disk and skips the download. If the URL
                        // cannot be resolved, the default picture is shown.
                        Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + feed.getUser_picture()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(final Uri uri) {
                                // These callbacks update the views captured at bind time, so
                                // they skip a holder rebound to another post meanwhile.
                                Ion.with(ctx)
                                        .load(String.valueOf(uri))
                                        .write(new File(filePath))
                                        .setCallback(new FutureCallback<File>() {
                                            @Override
                                            public void onCompleted(Exception e, File file) {
                                                if (mView.getTag() != feed) return;
                                                // Demonstrar imagem na tela
                                                if (file != null) {
                                                    imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                                                }
                                                loading_picture.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (mView.getTag() != feed) return;
                                if (feed.getType_user().equals("atleta")) {
                                    profile_image.setImageResource(R.drawable.take_pic);
                                } else {
                                    profile_image.setImageResource(R.drawable.take_pic_clube);
                                }
                                loading_picture.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Escrever foto default
                        if (feed.getType_user().equals("atleta")) {
                            profile_image.setImageResource(R.drawable.take_pic);
                        } else {
                            profile_image.setImageResource(R.drawable.take_pic_clube);
                        }
                    }
                }
            } else {
                // Escrever foto default
                if (feed.getType_user().equals("atleta")) {
                    profile_image.setImageResource(R.drawable.take_pic);
                } else {
                    profile_image.setImageResource(R.drawable.take_pic_clube);
                }
            }

            loading_picture_post.setVisibility(View.GONE);
            // The post picture follows the same lookup as the profile picture, with two
            // differences. A local file of 2000 bytes or fewer sets nothing on img_post and leaves
            // the play button hidden. No default drawable is set when getImagePath returns null.
            if (feed.getPicture().length() > 0) {
                img_post.setVisibility(View.VISIBLE);
                File file = new File(Global.getFilepathApp(ctx) + File.separator + feed.getPicture());
                if (file.exists()) {
                    if (file.length() > 2000) {
                        imageLoader.displayImage(Uri.fromFile(file).toString(), img_post, options);

                        // The play button appears only after a picture is shown or its download
                        // has ended, and only when the post names a video.
                        if (feed.getVideo().length() > 0) {
                            btn_play.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Recuperar do armazenamento do Firebase
                    String          filePath = Global.getImagePath(ctx, feed.getPicture());
                    if (filePath != null) {
                        loading_picture_post.setVisibility(View.VISIBLE);
                        // Uses the feed bucket prefix instead of the profile one. On both success
                        // and failure the spinner is cleared and video posts get the play button,
                        // so a failed thumbnail still leaves the video playable.
                        Global.getStorage().getReferenceFromUrl(Global.storageBucketImagesFeed + feed.getPicture()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(final Uri uri) {
                                Ion.with(ctx)
                                        .load(String.valueOf(uri))
                                        .write(new File(filePath))
                                        .setCallback(new FutureCallback<File>() {
                                            @Override
                                            public void onCompleted(Exception e, File file) {
                                                if (mView.getTag() != feed) return;
                                                // Demonstrar imagem na tela
                                                if (file != null) {
                                                    imageLoader.displayImage(Uri.fromFile(file).toString(), img_post, options);
                                                }
                                                loading_picture_post.setVisibility(View.GONE);

                                                if (feed.getVideo().length() > 0) {
                                                    btn_play.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (mView.getTag() != feed) return;
                                loading_picture_post.setVisibility(View.GONE);

                                if (feed.getVideo().length() > 0) {
                                    btn_play.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }

                // Video posts get no full-screen listener, and one set earlier on a recycled
                // img_post is removed.
                if (feed.getVideo().length() == 0) {
                    img_post.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.showImageFullscreen(feed);
                        }
                    });
                } else {
                    img_post.setOnClickListener(null);
                }
            } else {
                // With no picture the whole image area is hidden, and the play button stays hidden
                // as set at the top of the bind.
                img_post.setVisibility(View.GONE);
            }

            // The like count is the number of keys in the likes map, so three user uids show 3.
            // isLike ends true only if one key equals authUser's uid. A null map counts as zero
            // and not liked.
            if (feed.getLikes() != null) {
                if (feed.getLikes().size() > 0) {
                    qtd_likes.setText(feed.getLikes().size() + "");
                } else {
                    qtd_likes.setText("0");
                    isLike = false;
                }

                for (String uid_user : feed.getLikes().keySet()) {
                    if (uid_user.equals(authUser.getUid())) {
                        isLike = true;
                        break;
                    } else {
                        isLike = false;
                    }
                }
            } else {
                qtd_likes.setText("0");
                isLike = false;
            }

            // Unlike likes, the comment count sums the map's values: values 2 and 3 show 5.
            // isComment marks whether authUser's uid is one of the keys.
            if (feed.getComments() != null) {
                if (feed.getComments().size() > 0) {
                    int qtd_comments_total = 0;
                    for (Integer qtd : feed.getComments().values()) {
                        qtd_comments_total += qtd;
                    }
                    qtd_comments.setText(qtd_comments_total + "");
                } else {
                    qtd_comments.setText("0");
                    isComment = false;
                }

                for (String uid_user : feed.getComments().keySet()) {
                    if (uid_user.equals(authUser.getUid())) {
                        isComment = true;
                        break;
                    } else {
                        isComment = false;
                    }
                }
            } else {
                qtd_comments.setText("0");
                isComment = false;
            }

            // Icons are chosen from the freshly computed flags, so a recycled row does not keep
            // the previous post's filled state.
            if (isLike) {
                btn_like.setImageResource(R.drawable.btn_like_fill);
            } else {
                btn_like.setImageResource(R.drawable.btn_like);
            }

            if (isComment) {
                btn_comment.setImageResource(R.drawable.btn_comment_fill);
            } else {
                btn_comment.setImageResource(R.drawable.btn_comment);
            }

            // Passes the User bound at this position, not one looked up from the feed.
            linearUserProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onProfile(user);
                }
            });

            // Expands in place and records the uid in expandables so rebinding keeps the post
            // open. This happens only once a callback is set, though the callback itself is not
            // called.
            btn_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        btn_show.setVisibility(View.GONE);
                        text_post.setMaxLines(Integer.MAX_VALUE);
                        text_post.setEllipsize(null);
                        expandables.put(feed.getUid(), true);
                    }
                }
            });

            // The video URL is resolved from Firebase Storage only on tap; if that fails, a toast
            // shows at the top instead of calling the callback.
            btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        Global.getStorage().getReferenceFromUrl(Global.storageBucketVideosFeed + feed.getVideo()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                callback.playFeedVideo(uri.toString());
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Global.makeToast(ctx, ctx.getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                            }
                        });
                    }
                }
            });

            // Decides from the feed's likes map at tap time, not from the icon: if authUser's uid
            // is a key the post is unliked (false), otherwise liked (true). This listener changes
            // neither the map nor the icon, so the row changes only when it is rebound.
            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isLike = false;

                    if (feed.getLikes() != null) {
                        for (String uid_user : feed.getLikes().keySet()) {
                            if (uid_user.equals(authUser.getUid())) {
                                isLike = true;
                                break;
                            }
                        }
                    }

                    if (isLike) {
                        callback.onLikePost(feed, false);
                    } else {
                        callback.onLikePost(feed, true);
                    }
                }
            });

            // Called on every tap, whether or not authUser has commented.
            btn_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onCommentPost(feed);
                }
            });
        }
    }

    /**
     * Replaces URLSpan in post text so link taps go through the adapter's callback. It reads the
     * callback field at tap time, so a callback set after binding is still used.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            callback.onLinkPost(url);
        }
    }
}
