/*
 * Lists the comments of one feed post, lets the signed-in user add comments and delete their own,
 * and shows that user's thumbnail next to the input. onCreate reads the post from the Intent into
 * the static feed field, fills the avatar, then calls loadComments. loadComments reads the
 * comments, then each author's user record, before adding rows to the adapter. Sending writes the
 * comment and this user's per-post count in one update, reloads the list and sends a notification
 * request for the post owner. deleteComment removes a comment and lowers the count, and canClose
 * blocks leaving while these writes are pending.
 */
package br.com.taltetia.screens.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.Comment;
import br.com.taltetia.model.Feed;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.screens.feed.support.CommentAdapter;
import br.com.taltetia.utils.Global;
import br.com.taltetia.utils.MainActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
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
import java.util.HashMap;
import java.util.Map;

public class CommentsActivity extends MainActivity implements CommentAdapter.Callback {

    private static final String TAG = "Comments";

    private CommentAdapter mAdapter;
    private RecyclerView mCommentsList;
    private LinearLayoutManager mLinearLayoutManager;
    private EditText my_comment;
    private ArrayList<Comment> commentList;

    /**
     * Static, so the post is shared by every instance of this class and outlives the activity; the
     * Firebase callbacks below read it whenever they run.
     */
    private static Feed feed;
    private ImageButton send_comment;
    private DatabaseReference mDatabase;
    private StorageReference storageRef;

    private AVLoadingIndicatorView progress_recycler;

    /**
     * Number of loaded comments written by the current user. It is rebuilt from zero on each
     * reload and used by deleteComment to compute the new per-user count.
     */
    private int qtd_comments = 0;
    /**
     * False while a send or delete is in flight; backAction does nothing until a callback sets it
     * back to true.
     */
    private Boolean canClose = true;

    /**
     * Thumbnail file name of the current user, stored with each new comment as user_picture; it
     * stays empty when the user has no picture.
     */
    private String comment_user_image = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        setupUI(findViewById(R.id.comments_messages));
        setupUI(findViewById(R.id.linear_comments));

        // The post arrives as a Serializable extra under Feed, and every database path below is
        // built from its uid.
        feed = (Feed) getIntent().getSerializableExtra("Feed");

        mDatabase = Global.getDatabase().getReference();

        commentList = new ArrayList<>();
        // setCallback(this) makes this activity the adapter's Callback, so delete and link actions
        // on a row come back here.
        mAdapter = new CommentAdapter(commentList, Global.thisUser);
        mAdapter.setCallback(this);
        mCommentsList = findViewById(R.id.comments_messages);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mCommentsList.setLayoutManager(mLinearLayoutManager);
        mCommentsList.setAdapter(mAdapter);
        // Item animations are switched off; the list is refreshed with notifyDataSetChanged once
        // per loaded comment.
        mCommentsList.setItemAnimator(null);

        progress_recycler = (AVLoadingIndicatorView) findViewById(R.id.progress_recycler);
        my_comment = findViewById(R.id.my_comment);
        send_comment = findViewById(R.id.send_comment);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        final CircleImageView profile_image = findViewById(R.id.profile_image);
        final AVLoadingIndicatorView loading_picture = (AVLoadingIndicatorView)findViewById(R.id.loading_picture);

        loading_picture.setVisibility(View.GONE);

        my_comment.setTypeface(Global.getFont(this, "medium"));

        // Options for the avatar: memory and disk cache, EXIF rotation, exact scaling and RGB_565,
        // which uses two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The thumbnail name is derived from the stored picture name, e.g. abc.jpg gives
        // abc_thumb.jpg. A local copy larger than 2000 bytes is shown. One that exists but is no
        // larger gets a placeholder, chosen by whether the user type is atleta.
        if(Global.thisUser.getBtn_card().getPicture() != null && Global.thisUser.getBtn_card().getPicture().length() > 0){
            comment_user_image = Global.thisUser.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
            File f = new File(Global.getFilepathApp(getApplicationContext()) + File.separator + comment_user_image);
            if(f.exists()){
                if(f.length() > 2000) imageLoader.displayImage(Uri.fromFile(f).toString(), profile_image, options);
                else if(Global.thisUser.getType_user().equals("atleta")) profile_image.setImageResource(R.drawable.take_pic);
                else profile_image.setImageResource(R.drawable.take_pic_clube);
            }else{
                // No local copy exists. When Global.getImagePath gives a target path, the download
                // URL is fetched from Firebase Storage, and Ion writes the file to that path
                // before it is displayed; without a path the placeholder is used.
                final String filePath = Global.getImagePath(getApplicationContext(), comment_user_image);
                if(filePath != null){
                    // The spinner is hidden again in each callback below: Ion success, Ion failure
                    // and URL failure.
                    loading_picture.setVisibility(View.VISIBLE);
                    storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + comment_user_image);

                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Ion.with(getApplicationContext())
                                    .load(String.valueOf(uri))
                                    .write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File file) {
                                            if(e != null || file == null){
                                                if(Global.thisUser.getType_user().equals("atleta")) profile_image.setImageResource(R.drawable.take_pic);
                                                else profile_image.setImageResource(R.drawable.take_pic_clube);
                                            }else imageLoader.displayImage(Uri.fromFile(file).toString(), profile_image, options);
                                            loading_picture.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            if(Global.thisUser.getType_user().equals("atleta")) profile_image.setImageResource(R.drawable.take_pic);
                            else profile_image.setImageResource(R.drawable.take_pic_clube);
                            loading_picture.setVisibility(View.GONE);
                        }
                    });
                }else{
                    if(Global.thisUser.getType_user().equals("atleta")) profile_image.setImageResource(R.drawable.take_pic);
                    else profile_image.setImageResource(R.drawable.take_pic_clube);
                }
            }
        }else{
            if(Global.thisUser.getType_user().equals("atleta")) profile_image.setImageResource(R.drawable.take_pic);
            else profile_image.setImageResource(R.drawable.take_pic_clube);
        }

        loadComments();

        //Comentário
        send_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String comment = my_comment.getText().toString();

                // Blank input does nothing. Otherwise the button is disabled and the field dimmed
                // while the write is pending.
                if(!TextUtils.isEmpty(comment)) {

                    send_comment.setEnabled(false);
                    my_comment.setAlpha((float) 0.5);
                    canClose = false;

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    String path1 = "comments/" + feed.getUid();
                    String path2 = "feed/" + feed.getUid() + "/comments";

                    // push() makes the new key on the client, so the id can be stored inside the
                    // comment before anything is written.
                    String id_comment = mDatabase.child("comments").child(feed.getUid()).push().getKey();

                    Map<String, Object> commentValues = new HashMap<>();
                    commentValues.put("type_user",Global.thisUser.getType_user());
                    commentValues.put("nickname",Global.thisUser.getNickname());
                    commentValues.put("modalidade",Global.thisUser.getSport());
                    commentValues.put("user_picture",comment_user_image);
                    commentValues.put("id_comment", id_comment);
                    commentValues.put("id_user", Global.thisUser.getUid());
                    // The server fills in the time on write, so loadComments orders comments by
                    // server time, not the device clock.
                    commentValues.put("date", ServerValue.TIMESTAMP);
                    commentValues.put("comment", comment);

                    // The local per-user count map is raised before the write: an existing entry
                    // of 2 becomes 3, and a missing entry or missing map starts at 1. The failure
                    // branch lowers it again.
                    if(feed.getComments() != null){
                        if(feed.getComments().get(Global.thisUser.getUid()) != null){
                            feed.getComments().put(Global.thisUser.getUid(), feed.getComments().get(Global.thisUser.getUid()) + 1);
                        }else feed.getComments().put(Global.thisUser.getUid(), 1);
                    }else{
                        HashMap<String, Integer> comments = new HashMap<>();
                        comments.put(Global.thisUser.getUid(), 1);
                        feed.setComments(comments, null);
                    }

                    // Both paths go in one updateChildren call, so the comment and the updated
                    // count are written together or not at all.
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(path1 + "/" + id_comment, commentValues);
                    // Only this user's count is written, so the other users' counts on the server
                    // stay as they are.
                    childUpdates.put(path2 + "/" + Global.thisUser.getUid(), feed.getComments().get(Global.thisUser.getUid()));

                    // Do a deep-path update
                    mDatabase.updateChildren(childUpdates, new com.google.firebase.database.DatabaseReference.CompletionListener(){
                        @Override
                        public void onComplete(DatabaseError firebaseError, DatabaseReference ref) {
                            if(firebaseError != null){
                                // On failure the local count goes back and the input is enabled
                                // again, so the user can resend or leave.
                                Global.makeToast(getApplicationContext(),getResources().getText(R.string.alerta_falha_firebase).toString(),"top");
                                feed.getComments().put(Global.thisUser.getUid(), feed.getComments().get(Global.thisUser.getUid()) - 1);
                                my_comment.setAlpha((float) 1.0);
                                send_comment.setEnabled(true);
                                canClose = true;
                            }else {
                                Global.sendAnalyticsEvent(getApplicationContext(), TAG, "send_post_comment", "button");
                                my_comment.setText("");
                                // The whole list is rebuilt from the server instead of appending
                                // the new comment, which also recounts qtd_comments from zero.
                                commentList.clear();
                                qtd_comments = 0;
                                my_comment.setAlpha((float) 1.0);
                                send_comment.setEnabled(true);
                                canClose = true;
                                loadComments();

                                // A user commenting on their own post triggers no notification.
                                // Otherwise the owner's user record is read for its token, which
                                // is appended to Global.serverAddress as the target of a form
                                // POST.
                                if (!feed.getId_user().equals(Global.thisUser.getUid())) {
                                    mDatabase.child("users").child(feed.getId_user()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                User user = dataSnapshot.getValue(User.class);

                                                // Both Volley listeners are empty, so the
                                                // notification's outcome is never shown and the
                                                // saved comment is unaffected either way.
                                                StringRequest sr = new StringRequest(Request.Method.POST, Global.serverAddress + user.getToken(), new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                    }
                                                }) {
                                                    @Override
                                                    protected Map<String, String> getParams() {
                                                        Map<String, String> params = new HashMap<>();
                                                        // The title is sent empty. The message is the
                                                        // sender's nickname followed by a string resource
                                                        // and a fixed escaped suffix.
                                                        params.put("title", "");
                                                        params.put("message", Global.thisUser.getNickname() + " " + getResources().getString(R.string.notification_message_comment_feed) + " \uD83D\uDC4D");
                                                        return params;
                                                    }
                                                };

                                                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                                                requestQueue.add(sr);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads comments/<post id> once, ordered by date. A child missing any of id_comment, id_user,
     * nickname or date is skipped. Each remaining child starts its own user read, and only
     * comments whose author record exists are added, in the order those reads complete. An empty
     * node or a cancelled read still calls fillCards, so the progress spinner is hidden.
     */
    private void loadComments(){

        if(mDatabase == null) mDatabase = Global.getDatabase().getReference();

        mDatabase.child("comments").child(feed.getUid()).orderByChild("date").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()){
                        if(dataSnapshot1.hasChild("id_comment") && dataSnapshot1.hasChild("id_user") && dataSnapshot1.hasChild("nickname") && dataSnapshot1.hasChild("date")) {
                            final Comment c = dataSnapshot1.getValue(Comment.class);

                            mDatabase.child("users").child(c.getId_user()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists()){
                                        User user = dataSnapshot.getValue(User.class);

                                        // The thumbnail name is derived as in onCreate; an author
                                        // with no picture is compared against an empty name.
                                        String picture = "";
                                        Boolean modify = false;

                                        if(user.getBtn_card().getPicture() != null && user.getBtn_card().getPicture().length() > 0){
                                            picture = user.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
                                        }

                                        // The sport, user type, nickname and thumbnail copied into
                                        // the comment are compared with the author's current
                                        // record. Any difference is applied to the comment, and
                                        // the whole comment is then written back once, so the next
                                        // load reads current values.
                                        if(!c.getModalidade().equals(user.getSport())){
                                            c.setModalidade(user.getSport(), null);
                                            modify = true;
                                        }
                                        if(!c.getType_user().equals(user.getType_user())){
                                            c.setType_user(user.getType_user(), null);
                                            modify = true;
                                        }
                                        if(!c.getNickname().equals(user.getNickname())){
                                            c.setNickname(user.getNickname(), null);
                                            modify = true;
                                        }
                                        if(!c.getUser_picture().equals(picture)){
                                            c.setUser_picture(picture, null);
                                            modify = true;
                                        }

                                        if(modify){
                                            mDatabase.child("comments").child(feed.getUid()).child(c.getId_comment()).setValue(c);
                                        }

                                        // Counts the current user's own comments for
                                        // deleteComment; e.g. three own comments leave
                                        // qtd_comments at 3.
                                        if(c.getId_user().equals(Global.thisUser.getUid())){
                                            qtd_comments++;
                                        }
                                        // fillCards runs once per added comment, so the list grows
                                        // on screen as each author read returns.
                                        commentList.add(c);
                                        fillCards();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    }
                }else{
                    fillCards();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                fillCards();
            }
        });
    }

    /**
     * Hides the spinner and tells the adapter its data changed. It is called once per loaded
     * comment and also when there is nothing to load.
     */
    private void fillCards(){
        progress_recycler.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    // Delete comment
    @Override
    public void deleteComment(final Comment c){

        // Blocks back navigation until the delete finishes or fails.
        canClose = false;

        // Reads the comment node first, then removes each of its fields with a separate
        // removeValue, so the node disappears when its last field goes.
        mDatabase.child("comments").child(feed.getUid()).child(c.getId_comment()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Global.sendAnalyticsEvent(getApplicationContext(), TAG, "delete_post_comment", "button");

                //remove every field of this comment
                for(DataSnapshot snap : dataSnapshot.getChildren()){
                    snap.getRef().removeValue();
                }

                Map<String, Object> childUpdatesFeed = new HashMap<>();
                // Derives the new per-user count from qtd_comments. A value of 3 writes 2, while 1
                // or 0 writes null, which deletes this user's entry under the post.
                if(qtd_comments > 1)  childUpdatesFeed.put("feed/" + feed.getUid() + "/comments/" + Global.thisUser.getUid(), qtd_comments - 1);
                else childUpdatesFeed.put("feed/" + feed.getUid() + "/comments/" + Global.thisUser.getUid(), null);

                mDatabase.updateChildren(childUpdatesFeed).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Global.sendAnalyticsEvent(getApplicationContext(), TAG, "delete_post_comment", "button");
                        // The local count map follows the server, so the next send counts from it.
                        if(feed.getComments() != null) feed.getComments().put(Global.thisUser.getUid(), qtd_comments - 1);
                        // qtd_comments is reset only after the line above has used its pre-delete
                        // value for the local map, matching what was written to the server.
                        commentList.clear();
                        qtd_comments = 0;
                        canClose = true;
                        loadComments();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        Global.makeToast(getApplicationContext(),getResources().getText(R.string.alerta_falha_firebase).toString(),"top");
                        canClose = true;
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read leaves the comment untouched and only releases the close lock.
                Global.makeToast(getApplicationContext(),getResources().getText(R.string.alerta_falha_firebase).toString(),"top");
                canClose = true;
            }
        });
    }

    /**
     * Both PATH and FEED carry the link, which puts WebviewActivity on the branch that opens only
     * http and https links as given, without the site base URL.
     */
    @Override
    public void onLinkPost(String link){

        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("PATH", link);
        intent.putExtra("FEED", link);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * Finishes only when canClose is true, so back presses are ignored while a send or delete is
     * pending.
     */
    public void backAction(View view){
        if(canClose){
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public void onBackPressed(){
        backAction(null);
    }
}
