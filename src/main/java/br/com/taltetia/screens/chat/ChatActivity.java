/*
 * Runs a one-to-one chat between the signed-in user (Global.thisUser) and a friend passed in the
 * launching Intent, backed by Firebase Realtime Database. onCreate shows the friend's avatar from
 * a local thumbnail or fetches it from Firebase Storage, starts the message feed, marks the
 * conversation read and watches the friend's online value. Messages are kept in listMessages,
 * which the ChatAdapter shares, with their keys in listMessagesIds; loadMessages fills it with the
 * newest page and live arrivals, and loadMoreMessages inserts older pages at the top using itemPos
 * and mLastKey. Sending writes both users' copies in one multi-path update and then posts a
 * notification request. The four listeners kept in fields are removed in backAction and onDestroy.
 */
package br.com.taltetia.screens.chat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.taltetia.R;
import br.com.taltetia.model.Message;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.chat.support.ChatAdapter;
import br.com.taltetia.utils.CustomFontTextViewLatoHeavy;
import br.com.taltetia.utils.CustomFontTextViewLatoRegular;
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Every database path below is built from Global.thisUser's uid and the friend's uid, so both must
 * be set before this screen starts.
 */
public class ChatActivity extends MainActivity {


    private static final String TAG = "Chat";

    /**
     * Read only by loadMessages, which runs once from onCreate while this is still 1, so the first
     * window holds the last 10 messages; refreshes increment it, but loadMoreMessages pages by
     * mLastKey instead.
     */
    private int mCurrentPage = 1;

    private ChatAdapter mChatAdapter;
    /**
     * The same list object is handed to ChatAdapter, so adding to it and calling
     * notifyDataSetChanged is how the screen updates.
     */
    private List<Message> listMessages =  new ArrayList<>();
    /**
     * Keys of every message added, used only for membership tests in getMessageExist; after older
     * pages are inserted at the top, its order no longer matches listMessages.
     */
    private List<String> listMessagesIds =  new ArrayList<>();
    private RecyclerView mMessagesList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Page size for both the first load and each older page fetched on refresh.
     */
    private static final int TOTAL_ITEM_TO_LOAD = 10;
    private StorageReference storageRef;
    private User friend;
    private DatabaseReference mRootReference;
    private EditText my_message;
    private ImageButton send_message;
    private AVLoadingIndicatorView loading;
    /**
     * During the first load it counts kept messages, so the first kept one can be recorded; each
     * refresh resets it to 0, and loadMoreMessages then uses it as the insert index, placing an
     * older page at positions 0, 1, 2 and so on in order.
     */
    private int itemPos = 0;
    /**
     * Key of the oldest message shown; loadMoreMessages pages backwards from it and moves it to
     * the oldest key of each new page.
     */
    private String mLastKey = "";
    private String mPrevKey = "";
    /**
     * Set to the friend's nickname while this screen is open and put back to "@#$" in backAction;
     * it is public and static, so it can be read without an instance.
     */
    public static String nameChat = "@#$";
    /**
     * These four listeners are kept so backAction and onDestroy can detach them from the same
     * paths they were added on.
     */
    private ValueEventListener mReadListener;
    private ValueEventListener mReadChatListener;
    private ValueEventListener mOnlineListener;
    private ChildEventListener mLoadMessageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        setupUI(findViewById(R.id.chat_messages));
        setupUI(findViewById(R.id.linear_user));

        // Everything below dereferences friend, so the screen needs a User passed as the "Friend"
        // extra.
        friend = (User) getIntent().getSerializableExtra("Friend");
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final CircleImageView friend_profile_image = findViewById(R.id.friend_profile_image);
        final FrameLayout online_status = findViewById(R.id.online_status);
        final AVLoadingIndicatorView loading_picture =  findViewById(R.id.loading_picture);
        CustomFontTextViewLatoHeavy name_chat = findViewById(R.id.friend_name);
        CustomFontTextViewLatoRegular online = findViewById(R.id.online);
        my_message = findViewById(R.id.my_message);
        send_message = findViewById(R.id.send_message);

        loading = findViewById(R.id.progress_recycler);


        my_message.setTypeface(Global.getFont(this, "black"));
        loading_picture.setVisibility(View.GONE);
        friend_profile_image.setImageResource(R.color.transparent);
        name_chat.setText(friend.getNickname());
        nameChat = friend.getNickname();

        // Cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
        // instead of 4 for ARGB_8888.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        // Builds the thumbnail name from the picture name, e.g. "photo.jpg" becomes "photo" +
        // "_thumb.jpg" = "photo_thumb.jpg", and a name without the extension, "photo", becomes
        // "photo_thumb.jpg".
        if(friend.getBtn_card().getPicture() != null && friend.getBtn_card().getPicture().length() > 0){
            String change;
            if(friend.getBtn_card().getPicture().contains(".jpg")) {
                change = friend.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
            }else {
                change = friend.getBtn_card().getPicture() + "_thumb.jpg";
            }

            File imgFile = new  File(Global.getFilepathApp(getApplicationContext()) + File.separator + change);
            if(imgFile.exists()){
                // A local thumbnail of 2000 bytes or less is not displayed; the placeholder is
                // shown instead, chosen by whether type_user is "atleta".
                if(imgFile.length() > 2000) {
                    imageLoader.displayImage(Uri.fromFile(imgFile).toString(), friend_profile_image, options);
                }else{
                    if(friend.getType_user().equals("atleta")) {
                        friend_profile_image.setImageResource(R.drawable.take_pic);
                    }else{
                        friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }
            }else{
                // When Global.getImagePath returns null there is no target file, so the download
                // is skipped and the placeholder is shown.
                final String filePath  = Global.getImagePath(getApplicationContext(), change);
                if(filePath != null) {
                    loading_picture.setVisibility(View.VISIBLE);
                    // Resolves the thumbnail in Firebase Storage, asks for its download URL, and
                    // on success Ion writes the file to filePath, so the next visit finds it on
                    // disk and skips the network.
                    storageRef = Global.getStorage().getReferenceFromUrl(Global.storageBucketImages + change);
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Ion.with(getApplicationContext())
                                    .load(String.valueOf(uri))
                                    .write(new File(filePath))
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File result) {
                                            // Download failed: show the placeholder instead
                                            if (e != null || result == null) {
                                                if(friend.getType_user().equals("atleta")) {
                                                    friend_profile_image.setImageResource(R.drawable.take_pic);
                                                }else{
                                                    friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                                                }
                                                loading_picture.setVisibility(View.GONE);
                                                return;
                                            }
                                            imageLoader.displayImage(Uri.fromFile(result).toString(), friend_profile_image, options);
                                            loading_picture.setVisibility(View.GONE);

                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Covers a failed URL lookup, for example a thumbnail missing from the
                            // bucket; the spinner shown at the start of the download is hidden on
                            // every outcome.
                            if(friend.getType_user().equals("atleta")) {
                                friend_profile_image.setImageResource(R.drawable.take_pic);
                            }else{
                                friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                            }
                            loading_picture.setVisibility(View.GONE);
                        }
                    });

                }else{

                    if(friend.getType_user().equals("atleta")) {
                        friend_profile_image.setImageResource(R.drawable.take_pic);
                    }else{
                        friend_profile_image.setImageResource(R.drawable.take_pic_clube);
                    }
                }

            }

        }else{
            if(friend.getType_user().equals("atleta")) {
                friend_profile_image.setImageResource(R.drawable.take_pic);
            }else{
                friend_profile_image.setImageResource(R.drawable.take_pic_clube);
            }
        }


        mRootReference = Global.getDatabase().getReference();


        // Built before the list is attached and before loadMessages, so the first onChildAdded
        // already has an adapter to notify.
        mChatAdapter = new ChatAdapter(listMessages, Global.thisUser, friend, getApplicationContext());

        mMessagesList = findViewById(R.id.chat_messages);
        mSwipeRefreshLayout = findViewById(R.id.message_swipe_layout);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages, added last, at the bottom next to the
        // input box.
        mLinearLayoutManager.setStackFromEnd(true);
        mMessagesList.setLayoutManager(mLinearLayoutManager);
        mMessagesList.setAdapter(mChatAdapter);

        // Starts the paged feed first; setChatRead then adds its own listeners on the same
        // conversation.
        loadMessages();

        setChatRead();




        // The friend's "online" value is read as a string: "1" means online, and any other value
        // is parsed as epoch milliseconds of the last visit and shown as dd/MM/yyyy HH:mm in the
        // device's time zone; the node is expected to hold that value, since it is converted with
        // toString directly.
        mOnlineListener = mRootReference
                .child("users")
                .child(friend.getUid())
                .addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String online_s = dataSnapshot.child("online").getValue().toString();
                if(online_s.equals("1")){
                    online_status.setVisibility(View.VISIBLE);
                    online.setText(getResources().getString(R.string.online_users));
                }else{
                    Long online_l = Long.parseLong(online_s);
                    TimeZone tz = Calendar.getInstance().getTimeZone();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    sdf.setTimeZone(tz);
                    online.setText(getResources().getString(R.string.online_ago) + " " + sdf.format(new Date(online_l)));
                    online_status.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        send_message.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The button stays disabled and the input dimmed until the write completes, so one
                // tap cannot send a message twice; an empty message restores both at once.
                send_message.setEnabled(false);
                my_message.setAlpha((float) 0.5);

                final String message = my_message.getText().toString();

                if(!TextUtils.isEmpty(message)){

                    // The message is stored twice, under messages/me/friend and
                    // messages/friend/me, so each user reads the chat from their own branch.
                    String current_user_ref = "messages/" + Global.thisUser.getUid() + "/" + friend.getUid();
                    String chat_user_ref = "messages/" + friend.getUid() + "/" + Global.thisUser.getUid();

                    // push() only generates a new unique key on the client; nothing is written
                    // here, and the same key is reused for both copies so they share one id.
                    DatabaseReference user_message_push = mRootReference.child("messages").child(Global.thisUser.getUid())
                            .child(friend.getUid()).push();

                    String push_id = user_message_push.getKey();

                    Map messageMap = new HashMap();
                    messageMap.put("message", message);
                    messageMap.put("seen", false);
                    messageMap.put("type", "text");
                    // ServerValue.TIMESTAMP is replaced by the server's clock when the write
                    // lands, so both copies get the same time.
                    messageMap.put("time", ServerValue.TIMESTAMP);
                    messageMap.put("from", Global.thisUser.getUid());

                    Long now = System.currentTimeMillis();
                    Map connectMap = new HashMap();
                    // The date is stored negated so ascending order puts the newest conversation
                    // first, e.g. times 1000 and 2000 become -1000 and -2000, and -2000 sorts
                    // first.
                    connectMap.put("date", now * -1);
                    connectMap.put("message", message);

                    Map messageUserMap = new HashMap();
                    messageUserMap.put(current_user_ref + "/" + push_id, messageMap);
                    messageUserMap.put(chat_user_ref + "/" + push_id, messageMap);


                    // Both chat entries are set to unseen; the sender's own entry,
                    // chats/me/friend, is turned back to seen by the listener added in setChatRead
                    // while this screen is open.
                    Map chatMap = new HashMap();
                    chatMap.put("seen", false);
                    chatMap.put("time_stamp", ServerValue.TIMESTAMP);

                    Map chatUserMap = new HashMap();
                    chatUserMap.put("seen", false);
                    chatUserMap.put("time_stamp", ServerValue.TIMESTAMP);


                    messageUserMap.put("chats/" + friend.getUid() + "/" + Global.thisUser.getUid() , chatMap );
                    messageUserMap.put("chats/" + Global.thisUser.getUid() + "/" + friend.getUid() , chatUserMap );
                    messageUserMap.put("user_messages/" + Global.thisUser.getUid() + "/" + friend.getUid(), connectMap);
                    messageUserMap.put("user_messages/" + friend.getUid() + "/" + Global.thisUser.getUid(), connectMap );


                    // All the paths in messageUserMap go in one updateChildren call, which
                    // Firebase applies atomically, so either every copy and summary is written or
                    // none is.
                    mRootReference.updateChildren(messageUserMap, new DatabaseReference.CompletionListener(){
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // On failure only a toast is shown and the typed text is kept so it
                            // can be sent again.
                            if(databaseError != null){
                                Global.makeToast(getApplicationContext(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");

                            }else{
                                Global.sendAnalyticsEvent(getApplicationContext(), TAG, "send_message_chat", "button");
                                my_message.setText("");

                                // The friend's token is appended to Global.serverAddress to form
                                // the URL, and getParams sends title and message as form fields;
                                // the response and any error are ignored, so a failed notification
                                // never affects the already stored message.
                                StringRequest mRequest = new StringRequest(Request.Method.POST, Global.serverAddress + friend.getToken(), new  com.android.volley.Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {


                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("title",  getResources().getString(R.string.notification_title_mail));
                                        params.put("message", Global.thisUser.getNickname() + " " + getResources().getString(R.string.notification_message_mail) + " \uD83D\uDCE9\uD83D\uDC4D");
                                        return params;
                                    }
                                };

                                // A new RequestQueue is built for every sent message and stopped
                                // once its request has finished, so its threads end.
                                final RequestQueue mRequestQueue = Volley.newRequestQueue(getApplicationContext());
                                mRequestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
                                    @Override
                                    public void onRequestFinished(Request<String> request) {
                                        mRequestQueue.stop();
                                    }
                                });
                                mRequestQueue.add(mRequest);
                            }

                            // Reached after both success and failure, so the button always comes
                            // back once the database answers.
                            my_message.setAlpha((float) 1.0);
                            send_message.setEnabled(true);

                        }
                    });




                }else{
                    my_message.setAlpha((float) 1.0);
                    send_message.setEnabled(true);

                }

            }
        });


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resetting itemPos makes the next older page insert from position 0, above
                // everything already shown.
                itemPos = 0;

                mCurrentPage++;
                loadMoreMessages();

            }
        });

    }

    private void loadMessages() {

        // With no orderBy, the query orders by key, and Firebase push keys rise with creation
        // time, so limitToLast returns the newest messages.
        Query messageQuery = mRootReference.child("messages")
                .child(Global.thisUser.getUid())
                .child(friend.getUid())
                .limitToLast(mCurrentPage * TOTAL_ITEM_TO_LOAD);


        // A one-time read is needed only to hide the spinner for an empty conversation, because
        // onChildAdded never fires when there are no children.
        messageQuery.addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(!dataSnapshot.exists()){
                    loading.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Fires once per message in the window in ascending key order, then again for each new
        // message as it arrives; removals from the window are ignored, so the list only grows.
        mLoadMessageListener = messageQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String  prevKey) {

                loading.setVisibility(View.GONE);
                Message message  = dataSnapshot.getValue(Message.class);
                // Messages whose text equals the localized init_chat string are not shown, but the
                // adapter is still notified and the spinner still stops.
                if(!message.getMessage().equals(getResources().getText(R.string.init_chat).toString())) {
                    itemPos++;
                    // The first kept message is the oldest in the window, so its key becomes the
                    // starting point for loading older pages.
                    if (itemPos == 1) {
                        String messageId = dataSnapshot.getKey();
                        mLastKey = messageId;
                        mPrevKey = messageId;
                    }
                    listMessages.add(message);
                    listMessagesIds.add(dataSnapshot.getKey());
                }
                mChatAdapter.notifyDataSetChanged();
                // Jumps to the newest message after every addition, including live ones.
                mMessagesList.scrollToPosition(listMessages.size() - 1);
                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String  prevKey) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {


            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String  prevKey) {


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void loadMoreMessages() {

        final DatabaseReference rootReference = mRootReference.child("messages")
                .child(Global.thisUser.getUid()).child(friend.getUid());

        // endAt is inclusive, so with k16..k25 shown and mLastKey = k16 this returns k7..k16:
        // k7..k15 are inserted at positions 0..8, k16 is skipped as already present, and each
        // refresh adds at most 9 older messages.
        Query messageQuery = rootReference.orderByKey().endAt(mLastKey).limitToLast(TOTAL_ITEM_TO_LOAD);


        messageQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String  prevKey) {

                Message message  = dataSnapshot.getValue(Message.class);
                if(!message.getMessage().equals(getResources().getText(R.string.init_chat).toString())) {

                    String messageKey = dataSnapshot.getKey();

                    // The duplicate check keeps the message at mLastKey, returned again by the
                    // inclusive endAt, from appearing twice.
                    if (!getMessageExist(messageKey)) {
                        listMessages.add(itemPos++, message);
                        listMessagesIds.add(messageKey);
                    }


                    // When the returned key matches mPrevKey, mPrevKey advances to the current
                    // mLastKey.
                    if (mPrevKey.equals(messageKey)) {
                        mPrevKey = mLastKey;
                    }


                    // The first inserted message of a page is the oldest one, so mLastKey moves to
                    // it; if the page holds nothing new, itemPos stays 0 and mLastKey stays put,
                    // so further refreshes return the same key.
                    if (itemPos == 1) {
                        mLastKey = messageKey;
                    }
                }
                mChatAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                // Scrolling to position TOTAL_ITEM_TO_LOAD keeps the view near where the reader was
                // instead of jumping to the newly loaded top.
                mLinearLayoutManager.scrollToPositionWithOffset(TOTAL_ITEM_TO_LOAD, 0);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String  prevKey) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {


            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String  prevKey) {


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    private void setChatRead(){

        // On any change to the user's own copy of the conversation, every message in it is
        // rewritten with seen set to true, one updateChildren per message; the friend's copy is
        // not touched.
        mReadListener = mRootReference.child("messages").child(Global.thisUser.getUid()).child(friend.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for(DataSnapshot messageSnap : dataSnapshot.getChildren()) {
                    Message item = messageSnap.getValue(Message.class);
                    Map messageMap = new HashMap();
                    messageMap.put("message", item.getMessage());
                    messageMap.put("seen", true);
                    messageMap.put("type", item.getType());
                    // The stored time is copied back from the read value instead of
                    // ServerValue.TIMESTAMP, so marking a message seen does not change its time.
                    messageMap.put("time", item.getTime());
                    messageMap.put("from", item.getFrom());

                    Map userMap = new HashMap();
                    userMap.put("messages/" + Global.thisUser.getUid() + "/" + friend.getUid() + "/" + messageSnap.getKey(), messageMap);
                    mRootReference.updateChildren(userMap, new DatabaseReference.CompletionListener(){
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });



        mReadChatListener = mRootReference.child("chats").child(Global.thisUser.getUid()).child(friend.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // When the chat entry exists, it is rewritten as seen while keeping its
                // time_stamp, e.g. a stored 1500 is read as "1500" and written back as Long 1500;
                // the entry must have a time_stamp value.
                if(dataSnapshot.exists()) {

                    String time_stamp = dataSnapshot.child("time_stamp").getValue().toString();

                    Map chatMap = new HashMap();
                    chatMap.put("seen",  true);
                    chatMap.put("time_stamp", Long.valueOf(time_stamp));



                    Map userMap = new HashMap();
                    userMap.put("chats/" + Global.thisUser.getUid() + "/" + friend.getUid(), chatMap);

                    mRootReference.updateChildren(userMap, new DatabaseReference.CompletionListener(){
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                        }
                    });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Scans every key without stopping at the first match; an empty list returns false.
     */
    private boolean getMessageExist(String key){

        boolean exist = false;
        for(int m = 0; m < listMessagesIds.size(); m++){
            if(listMessagesIds.get(m).equals(key)){
                exist = true;
            }
        }

        return exist;
    }


    public void backAction(View view) {
        // Each listener is removed from the same path it was added on; the null checks cover
        // listeners that were never registered.
        if(mOnlineListener != null){
            mRootReference.child("users").child(friend.getUid()).removeEventListener(mOnlineListener);
        }

        if(mReadListener != null) {
            mRootReference.child("messages").child(Global.thisUser.getUid()).child(friend.getUid()).removeEventListener(mReadListener);
        }

        if(mReadChatListener != null) {
            mRootReference.child("chats").child(Global.thisUser.getUid()).child(friend.getUid()).removeEventListener(mReadChatListener);
        }

        if(mLoadMessageListener != null) {
            mRootReference.child("messages").child(Global.thisUser.getUid()).child(friend.getUid()).removeEventListener(mLoadMessageListener);
        }



        // Resets nameChat before finishing, so it no longer holds this friend's nickname once the
        // screen closes.
        nameChat = "@#$";
        finish();
        // Replaces the default exit transition with the right-side slide animations.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * A screen ended without backAction, e.g. recreated on rotation, removes its listeners here;
     * after backAction these removals find nothing left to remove.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike backAction, these calls have no null checks and rely on onCreate having assigned
        // every listener field.
        mRootReference.child("users").child(friend.getUid()).removeEventListener(mOnlineListener);
        mRootReference.child("messages").child(Global.thisUser.getUid()).child(friend.getUid()).removeEventListener(mReadListener);
        mRootReference.child("chats").child(Global.thisUser.getUid()).child(friend.getUid()).removeEventListener(mReadChatListener);
        mRootReference.child("messages").child(Global.thisUser.getUid()).child(friend.getUid()).removeEventListener(mLoadMessageListener);
    }

    @Override
    public void onBackPressed() {
        // The system back button goes through backAction, so it gets the same listener cleanup,
        // nameChat reset and exit animation as the on-screen back.
        backAction(null);
    }
}
