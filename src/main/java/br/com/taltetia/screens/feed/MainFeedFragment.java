/*
 * Shows a paged list of feed entries read from the Firebase Realtime Database "feed" node, each
 * paired with its author's record from "users". callServer loads the first page of feedByLoad
 * entries after a delay; reaching the bottom of the list appends the page that follows mLastFeed;
 * a swipe refresh inserts the entries at or below the date bound mFirstFeed at the top. Each shown
 * entry gets the author's current sport, type, nickname and thumbnail copied into it, and is
 * written back when any of these differ. Two child listeners per entry keep its comments, likes
 * and author online state current until onDestroyView removes them. Adapter callbacks either write
 * likes and send a push request or pass other actions to the host activity.
 */
package br.com.taltetia.screens.feed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.taltetia.R;
import br.com.taltetia.model.Feed;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.feed.support.FeedAdapter;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Serves as the adapter's callback, so taps on a row come back to the on... methods at the end.
 * Firebase Realtime Database delivers listener callbacks on the main thread by default, so every
 * list change and adapter notification below happens on the same thread as the RecyclerView.
 */
public class MainFeedFragment extends Fragment implements FeedAdapter.Callback{

    private static final String TAG = "MainFeed";

    /**
     * Root reference of the database; each loading method reads it again from Global if it is
     * still null.
     */
    private DatabaseReference mDatabase;
    /**
     * Static, so every instance of this fragment shares the argument of the latest newInstance
     * call. Its uid goes into like paths and its nickname into like notifications.
     */
    private static User user;
    private FeedAdapter mAdapter;
    /**
     * Date of the last complete entry read by loadFeed or loadMoreFeed. Results come in ascending
     * date order, so it ends up as the largest date seen and becomes the startAt bound of the next
     * page. It stays null until a first page has been read.
     */
    private Long mLastFeed;
    /**
     * Loading effect shown from onCreateView until fillCards hides it on the first author reply of
     * loadFeed.
     */
    private ShimmerFrameLayout shimeContainer;
    /**
     * Rows given to the adapter. It lines up index by index with userList, except for the null
     * loading row that loadMoreFeed keeps at its end while a page loads.
     */
    private ArrayList<Feed> feedList;
    /**
     * Author record for the entry at the same index of feedList; onUpdate depends on this pairing.
     */
    private ArrayList<User> userList;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set when the list reaches its end, and cleared when a loadMoreFeed page starts arriving or
     * turns out to have nothing new. One bottom reach therefore starts one page load, not one per
     * scroll state change.
     */
    private boolean mHasReachedBottomOnce = false;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Page size: the limit of the first-page and next-page queries and the cap on children taken
     * from a refresh.
     */
    private int feedByLoad = 20;

    /**
     * Upper date bound for loadNewFeed. It starts at 1, so only a date below 1 replaces it, and
     * every later entry with a smaller date lowers it again.
     */
    private Long mFirstFeed = new Long(1);
    /**
     * Set once a next-page query returns fewer than feedByLoad children. Nothing clears it, so
     * loadMoreFeed returns at once for the rest of this instance's life.
     */
    private boolean finalList = false;
    /**
     * True while a like write is pending; taps that arrive meanwhile are dropped, not queued.
     */
    private boolean isUpdatingLike = false;
    /**
     * Per-page flag: the first author reply of a loadMoreFeed page sets it after removing the
     * loading row, so later replies of the same page do not remove a real entry.
     */
    private Boolean itemRemoved = false;
    /**
     * Insertion index for the current refresh. It is reset to 0 per refresh and raised after each
     * insert, so new entries stack at the top in the order their author replies arrive.
     */
    private int pos = 0;
    /**
     * Child listeners added for the shown entries and their authors, with the place each listens
     * to; onDestroyView removes them.
     */
    private final Map<ChildEventListener, DatabaseReference> listeners = new HashMap<>();

    /**
     * Returns a fragment with no arguments bundle; the user lives only in the static field. A
     * fragment the system recreates in a fresh process therefore starts with user null.
     */
    public static MainFeedFragment newInstance(User user) {

        MainFeedFragment newFragment = new MainFeedFragment();
        MainFeedFragment.user = user;
        return newFragment;
    }

    /**
     * Builds the list screen: starts the shimmer, creates empty lists and an adapter over them,
     * and wires the scroll and refresh triggers. No data is requested here; the first page comes
     * only from callServer.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_feed, container, false);
        shimeContainer = (ShimmerFrameLayout) root.findViewById(R.id.shimmer_view_container);
        shimeContainer.startShimmer();

        // A fresh root reference each time the view is created.
        mDatabase = Global.getDatabase().getReference();
        // New, empty lists for each view. The adapter below is built over them, and every later
        // row change goes through these two lists followed by an adapter notification.
        feedList = new ArrayList<>();
        userList = new ArrayList<>();

        // user is the static field; if newInstance was never called in this process, the adapter
        // gets null.
        mAdapter = new FeedAdapter(feedList, user, userList);
        // Row actions come back to this fragment through the Callback methods below.
        mAdapter.setCallback(this);

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.feed_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.message_swipe_layout);
        // Vertical list; loadNewFeed later scrolls it back to the top through this manager.
        mLinearLayoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // With no item animator, the frequent notifyItemChanged and notifyDataSetChanged calls
        // from the live listeners redraw rows without a change animation.
        recyclerView.setItemAnimator(null);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once no more content lies below, that is, at the
                // bottom. The check runs on every scroll state change, so it can fire several
                // times per bottom reach; mHasReachedBottomOnce lets only the first one through
                // until the page arrives.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!MainFeedFragment.this.mHasReachedBottomOnce) {
                        MainFeedFragment.this.mHasReachedBottomOnce = true;
                        // The current mLastFeed is passed by value, so this page query starts at
                        // that date even if replies change the field afterwards.
                        MainFeedFragment.this.loadMoreFeed(mLastFeed);
                    }
                }
            }
        });

        // Pulling down calls loadNewFeed. It stops the spinner itself when a row is inserted, when
        // nothing new is found, or when the query is cancelled.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        MainFeedFragment.this.loadNewFeed();
                    }
                }
        );

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each listener is removed from the exact reference it was added to, and the map is then
        // cleared for a recreated view. Single-value reads still in flight are not tracked here
        // and can still call back after this.
        for (Map.Entry<ChildEventListener, DatabaseReference> entry : listeners.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
        listeners.clear();
    }

    /**
     * Starts the first page load two seconds later. new Handler() binds to the looper of the
     * calling thread, so this must be called from a thread with a looper, such as the main thread,
     * and loadFeed then runs on it.
     */
    public void callServer() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFeed();
            }
        }, 2000);

    }


    /**
     * Reads the first feedByLoad entries by ascending date, then reads each entry's author. Each
     * author reply appends the pair to the lists, may lower mFirstFeed, hides the shimmer and
     * attaches the two live listeners. mLastFeed is set during the loop, before any author reply
     * has arrived.
     */
    private void loadFeed() {

        if (mDatabase == null) {
            mDatabase = Global.getDatabase().getReference();
        }
        // limitToFirst on an ascending date order returns the feedByLoad smallest dates. Example
        // with feedByLoad 20 and 50 stored entries: the 20 lowest dates come back, lowest first.
        Query ref = mDatabase.child("feed").orderByChild("date")
                .limitToFirst(feedByLoad);
        // A single read: later additions to the feed node do not run this again; newer entries
        // arrive only through loadNewFeed.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // With no feed node or no children nothing happens, and the shimmer keeps running
                // because fillCards is only reached from an author reply.
                if (dataSnapshot.exists()) {

                    // i counts every child from 1, complete or not. The query returns at most
                    // feedByLoad children, so the cap check below holds for each of them.
                    int i = 1;
                    // Children come in the ascending date order of the query.
                    for (DataSnapshot child : dataSnapshot.getChildren()) {

                        // An entry missing any of uid, id_user, nickname or date is skipped: it is
                        // not shown, not looked up, and not used for mLastFeed.
                        if (child.hasChild("uid") && child.hasChild("id_user") && child.hasChild("nickname") && child.hasChild("date")) {

                            // f is captured by the reply and listener callbacks below, and all of
                            // them change this one object.
                            final Feed f = child.getValue(Feed.class);
                            if (i <= feedByLoad) {

                                // All author reads are sent at once without waiting on each other.
                                // Replies return in any order, so the row order follows reply
                                // order, not date order.
                                mDatabase.child("users").child(f.getId_user()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // An entry whose author record does not exist is never
                                        // added to the lists, even though mLastFeed has already
                                        // moved past it.
                                        if (dataSnapshot.exists()) {

                                            User u = dataSnapshot.getValue(User.class);

                                            // Thumbnail path: the text before the first ".jpg"
                                            // match, plus "_thumb.jpg". Example: "pics/a1.jpg"
                                            // becomes "pics/a1_thumb.jpg". With no picture it
                                            // stays empty, and an entry's stored picture is
                                            // compared against that empty value.
                                            String userPic = "";
                                            if (u.getBtn_card().getPicture() != null && u.getBtn_card().getPicture().length() > 0) {
                                                userPic = u.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
                                            }

                                            // The entry keeps its own copies of the author's
                                            // sport, type, nickname and thumbnail. Each copy that
                                            // differs from the author record is replaced here, and
                                            // save records whether any was.
                                            Boolean save = false;
                                            if (!f.getModalidade().equals(u.getSport())) {
                                                f.setModalidade(u.getSport(), null);
                                                save = true;
                                            }
                                            if (!f.getType_user().equals(u.getType_user())) {
                                                f.setType_user(u.getType_user(), null);
                                                save = true;
                                            }
                                            if (!f.getNickname().equals(u.getNickname())) {
                                                f.setNickname(u.getNickname(), null);
                                                save = true;
                                            }
                                            if (!f.getUser_picture().equals(userPic)) {
                                                f.setUser_picture(userPic, null);
                                                save = true;
                                            }

                                            // Writes the whole updated entry back under its uid so
                                            // that the stored copies match the author; the result
                                            // of the write is not observed.
                                            if (save) {
                                                mDatabase.child("feed").child(f.getUid()).setValue(f);
                                            }

                                            // The online state is copied for display only; it is
                                            // not among the fields save compares.
                                            f.setOnline(u.getOnline(), null);
                                            // Both lists are appended together, so index i in each
                                            // names the same entry and its author.
                                            feedList.add(f);
                                            userList.add(u);
                                            // mFirstFeed takes the smallest date, that of the newest
                                            // entry, whatever order the replies come in. This is the
                                            // bound loadNewFeed later queries against.
                                            if (f.getDate() < mFirstFeed) {
                                                mFirstFeed = f.getDate();
                                            }
                                            // Called once per author reply, so the whole list is
                                            // redrawn for each one; the first call hides the
                                            // shimmer.
                                            fillCards();

                                            // A listener is attached per loaded entry and kept in
                                            // listeners. It keeps the entry's comments and likes
                                            // current until onDestroyView removes it.
                                            listeners.put(mDatabase.child("feed").child(f.getUid()).addChildEventListener(new ChildEventListener() {
                                                @Override
                                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                    // At attach time this fires once for each child the
                                                    // entry already has, then once for each child added
                                                    // later. This is how comments and likes are first
                                                    // filled in.
                                                    if (dataSnapshot.exists()) {

                                                        // comments maps each key to an Integer and likes
                                                        // maps each key to a Boolean. Other children of the
                                                        // entry, such as nickname or date, match neither
                                                        // check and are ignored.
                                                        if (dataSnapshot.getKey().equals("comments") && dataSnapshot.getValue() != null) {
                                                            HashMap<String, Integer> comments = new HashMap<String, Integer>();
                                                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                comments.put(child.getKey(), child.getValue(Integer.class));
                                                            }
                                                            // The map is rebuilt from the snapshot on every
                                                            // event and replaces the old one, so a deleted
                                                            // comment key disappears too.
                                                            f.setComments(null,null);
                                                            f.setComments(comments,null);

                                                            // The row is looked up by uid on every event,
                                                            // because the entry's position shifts when a refresh
                                                            // inserts rows above it.
                                                            for (int i=0; i<feedList.size(); i++) {
                                                                if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                    mAdapter.notifyItemChanged(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        if (dataSnapshot.getKey().equals("likes") && dataSnapshot.getValue() != null) {
                                                            HashMap<String, Boolean> likes = new HashMap<String, Boolean>();
                                                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                likes.put(child.getKey(), child.getValue(Boolean.class));
                                                            }
                                                            f.setLikes(null,null);
                                                            f.setLikes(likes,null);

                                                            for (int i=0; i<feedList.size(); i++) {
                                                                if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                    mAdapter.notifyItemChanged(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                                    // Fires when anything under comments or likes
                                                    // changes, for example one like added or removed.
                                                    // The event carries the whole child, so the same
                                                    // full rebuild applies.
                                                    if (dataSnapshot.exists()) {

                                                        if (dataSnapshot.getKey().equals("comments") && dataSnapshot.getValue() != null) {
                                                            HashMap<String, Integer> comments = new HashMap<String, Integer>();
                                                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                comments.put(child.getKey(), child.getValue(Integer.class));
                                                            }
                                                            f.setComments(null,null);
                                                            f.setComments(comments,null);

                                                            for (int i=0; i<feedList.size(); i++) {
                                                                if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                    mAdapter.notifyItemChanged(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        if (dataSnapshot.getKey().equals("likes") && dataSnapshot.getValue() != null) {
                                                            HashMap<String, Boolean> likes = new HashMap<String, Boolean>();
                                                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                likes.put(child.getKey(), child.getValue(Boolean.class));
                                                            }
                                                            f.setLikes(null,null);
                                                            f.setLikes(likes,null);

                                                            for (int i=0; i<feedList.size(); i++) {
                                                                if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                    mAdapter.notifyItemChanged(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onChildRemoved(DataSnapshot dataSnapshot) {
                                                    // Fires when the comments or likes child disappears
                                                    // entirely, as happens when its last key is deleted.
                                                    // The entry's map is then cleared rather than
                                                    // rebuilt.
                                                    if (dataSnapshot.exists()) {

                                                        if (dataSnapshot.getKey().equals("comments")) {
                                                            f.setComments(null,null);

                                                            for (int i=0; i<feedList.size(); i++) {
                                                                if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                    mAdapter.notifyItemChanged(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        if (dataSnapshot.getKey().equals("likes")) {
                                                            f.setLikes(null,null);

                                                            for (int i=0; i<feedList.size(); i++) {
                                                                if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                    mAdapter.notifyItemChanged(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // Moves and cancellations are ignored; after a
                                                // cancel the database sends this listener no further
                                                // events, and the entry stops updating.
                                                @Override
                                                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            }), mDatabase.child("feed").child(f.getUid()));

                                            // Watches the author's record only for changes to its
                                            // online child. Nothing is done on attach, so the
                                            // starting state is the one copied from the author
                                            // read above.
                                            listeners.put(mDatabase.child("users").child(f.getId_user()).addChildEventListener(new ChildEventListener() {
                                                @Override
                                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                                                }

                                                @Override
                                                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                                    if (dataSnapshot.exists() && dataSnapshot.getKey().equals("online")) {

                                                        Long online = dataSnapshot.getValue(Long.class);
                                                        // Only the value 1 maps to 1; any other number maps
                                                        // to 0.
                                                        if (online == 1) {
                                                            f.setOnline(1L, null);
                                                        } else {
                                                            f.setOnline(0L, null);
                                                        }
                                                        // The whole list is redrawn, because one author can
                                                        // own several rows, each with its own listener
                                                        // changing its own entry.
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onChildRemoved(DataSnapshot dataSnapshot) {

                                                }

                                                @Override
                                                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            }), mDatabase.child("users").child(f.getId_user()));

                                        }
                                    }

                                    // A cancelled author read leaves the entry out, just like an
                                    // author record that does not exist.
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        ;
                                    }
                                });
                            }

                            // Runs for every complete child, whatever its author read returns.
                            // After the loop it holds the date of the last complete child, which
                            // is the largest in this page.
                            mLastFeed = f.getDate();
                        }
                        i++;
                    }
                }
            }
            // A cancelled first read leaves the list empty and the shimmer running.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                ;
            }
        });
    }

    /**
     * Refresh: reads every entry with a date at or below mFirstFeed, skips the one at the bound,
     * and inserts the rest, up to the cap, at the top in reply order. The spinner stops on the
     * first insert, on an empty or single-child result, or on a cancel.
     */
    public void loadNewFeed() {

        if (mDatabase == null) {
            mDatabase = Global.getDatabase().getReference();
        }
        // endAt with no limit returns the whole range, and the i counter below caps how many
        // children are taken. Example: with mFirstFeed at -100 and entries at -130, -120, -110 and
        // -100, all four come back; the first three are inserted and -100 is skipped.
        Query ref = mDatabase.child("feed").orderByChild("date")
                .endAt(mFirstFeed);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // A single child is the entry at the bound itself, so there is nothing new to
                    // show.
                    if (dataSnapshot.getChildrenCount() == 1) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Inserts of this refresh begin at the top.
                        pos = 0;

                        // i counts every child from 1, complete or not, so only the first
                        // feedByLoad children are looked at, lowest dates first.
                        int i = 1;
                        for (DataSnapshot child : dataSnapshot.getChildren()) {

                            if (child.hasChild("uid") && child.hasChild("id_user") && child.hasChild("nickname") && child.hasChild("date")) {

                                final Feed f = child.getValue(Feed.class);

                                // The entry at the bound date is already loaded and is skipped, as
                                // is any child beyond the first feedByLoad.
                                if (!f.getDate().equals(mFirstFeed) && i <= feedByLoad) {

                                    // As in loadFeed, each author read is independent and inserts
                                    // its entry when its reply returns.
                                    mDatabase.child("users").child(f.getId_user()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {

                                                final User u = dataSnapshot.getValue(User.class);

                                                String userPic = "";
                                                if (u.getBtn_card().getPicture() != null && u.getBtn_card().getPicture().length() > 0) {
                                                    userPic = u.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
                                                }

                                                // Same author-copy check as in loadFeed; any
                                                // mismatch causes the whole entry to be written back
                                                // under its uid.
                                                Boolean save = false;
                                                if (!f.getModalidade().equals(u.getSport())) {
                                                    f.setModalidade(u.getSport(), null);
                                                    save = true;
                                                }
                                                if (!f.getType_user().equals(u.getType_user())) {
                                                    f.setType_user(u.getType_user(), null);
                                                    save = true;
                                                }
                                                if (!f.getNickname().equals(u.getNickname())) {
                                                    f.setNickname(u.getNickname(), null);
                                                    save = true;
                                                }
                                                if (!f.getUser_picture().equals(userPic)) {
                                                    f.setUser_picture(userPic, null);
                                                    save = true;
                                                }

                                                if (save) {
                                                    mDatabase.child("feed").child(f.getUid()).setValue(f);
                                                }

                                                f.setOnline(u.getOnline(), null);
                                                // Inserted at pos in both lists so their indexes
                                                // stay paired. Example: replies for B and then A
                                                // place B at 0 and A at 1, above every row already
                                                // shown.
                                                feedList.add(pos, f);
                                                userList.add(pos, u);
                                                // The newest entry of the batch, the smallest date,
                                                // becomes the new refresh bound, whatever order the
                                                // replies come in.
                                                if (f.getDate() < mFirstFeed) {
                                                    mFirstFeed = f.getDate();
                                                }
                                                // Only one inserted row is announced, so the rows
                                                // below keep their state. Each insert also stops the
                                                // spinner and jumps the list to the top.
                                                mAdapter.notifyItemInserted(pos);
                                                mSwipeRefreshLayout.setRefreshing(false);
                                                mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
                                                pos++;

                                                // Same live listeners as in loadFeed, added to
                                                // listeners so that onDestroyView removes them with
                                                // the rest.
                                                listeners.put(mDatabase.child("feed").child(f.getUid()).addChildEventListener(new ChildEventListener() {
                                                    @Override
                                                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                        if (dataSnapshot.exists()) {

                                                            if (dataSnapshot.getKey().equals("comments") && dataSnapshot.getValue() != null) {
                                                                HashMap<String, Integer> comments = new HashMap<String, Integer>();
                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                    comments.put(child.getKey(), child.getValue(Integer.class));
                                                                }
                                                                f.setComments(null,null);
                                                                f.setComments(comments,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (dataSnapshot.getKey().equals("likes") && dataSnapshot.getValue() != null) {
                                                                HashMap<String, Boolean> likes = new HashMap<String, Boolean>();
                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                    likes.put(child.getKey(), child.getValue(Boolean.class));
                                                                }
                                                                f.setLikes(null,null);
                                                                f.setLikes(likes,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                                        if (dataSnapshot.exists()) {

                                                            if (dataSnapshot.getKey().equals("comments") && dataSnapshot.getValue() != null) {
                                                                HashMap<String, Integer> comments = new HashMap<String, Integer>();
                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                    comments.put(child.getKey(), child.getValue(Integer.class));
                                                                }
                                                                f.setComments(null,null);
                                                                f.setComments(comments,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (dataSnapshot.getKey().equals("likes") && dataSnapshot.getValue() != null) {
                                                                HashMap<String, Boolean> likes = new HashMap<String, Boolean>();
                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                    likes.put(child.getKey(), child.getValue(Boolean.class));
                                                                }
                                                                f.setLikes(null,null);
                                                                f.setLikes(likes,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {

                                                            if (dataSnapshot.getKey().equals("comments")) {
                                                                f.setComments(null,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (dataSnapshot.getKey().equals("likes")) {
                                                                f.setLikes(null,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                }), mDatabase.child("feed").child(f.getUid()));

                                                // The author online listener is added here too, one
                                                // per refreshed entry.
                                                listeners.put(mDatabase.child("users").child(f.getId_user()).addChildEventListener(new ChildEventListener() {
                                                    @Override
                                                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                                                    }

                                                    @Override
                                                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                                        if (dataSnapshot.exists() && dataSnapshot.getKey().equals("online")) {

                                                            Long online = dataSnapshot.getValue(Long.class);
                                                            if (online == 1) {
                                                                f.setOnline(1L, null);
                                                            } else {
                                                                f.setOnline(0L, null);
                                                            }
                                                            mAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                                                    }

                                                    @Override
                                                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                }), mDatabase.child("users").child(f.getId_user()));

                                            }
                                        }

                                        // A cancelled author read leaves that entry out of the
                                        // refresh.
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            ;
                                        }
                                    });
                                }
                            }
                            // Incremented for every child, skipped ones included.
                            i++;
                        }
                    }
                } else {
                    // No entries at or below the bound: the spinner stops and the list is
                    // unchanged.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled query stops the spinner and changes nothing else.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Appends the next page after lastUpdate. A null row marks loading until the first author
     * record of the page arrives, or the page is read with no entry to look up.
     */
    private void loadMoreFeed(final Long lastUpdate) {

        // Read again from Global if the view has not set it.
        if (mDatabase == null) {
            mDatabase = Global.getDatabase().getReference();
        }

        // When finalList is set, this returns before adding the loading row. mHasReachedBottomOnce
        // then stays set, so the scroll listener stops calling here.
        if (finalList) {
            return;
        }

        // placeholder row shown while the next page loads
        feedList.add(null);
        // The loading row goes at the end, so the page's first author reply can remove it at index
        // size minus one.
        mAdapter.notifyItemInserted(feedList.size() - 1);

        // startAt includes entries at exactly lastUpdate, so the page normally begins with the
        // last entry already shown and holds at most feedByLoad minus one new ones. Example: last
        // date 40 and feedByLoad 20 return the entry at 40 plus the next 19 dates.
        Query ref = mDatabase.child("feed").orderByChild("date")
                .startAt(lastUpdate).limitToFirst(feedByLoad);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                boolean lookedUp = false;
                if (dataSnapshot.exists()) {

                    // Fewer children than the limit means the range is used up. Example: 12
                    // children, one of them the boundary entry, add 11 rows and mark the list
                    // final; exactly 20 leaves it open for another page.
                    if (dataSnapshot.getChildrenCount() < feedByLoad) {
                        finalList = true;
                    }

                    // Reset per page so that the first author reply of this page removes the
                    // loading row.
                    itemRemoved = false;

                    int i = 1;
                    // i counts every child from 1; the query returns at most feedByLoad, so the
                    // cap below holds for each.
                    for (DataSnapshot child : dataSnapshot.getChildren()) {

                        if (child.hasChild("uid") && child.hasChild("id_user") && child.hasChild("nickname") && child.hasChild("date")) {

                            final Feed f = child.getValue(Feed.class);

                            // The boundary entry at lastUpdate is already shown, so it is neither
                            // looked up nor used for mLastFeed.
                            if (!f.getDate().equals(lastUpdate)) {

                                if (i <= feedByLoad) {
                                    // Records that at least one author reply is on its way to
                                    // remove the loading row.
                                    lookedUp = true;

                                    mDatabase.child("users").child(f.getId_user()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {

                                                User u = dataSnapshot.getValue(User.class);

                                                String userPic = "";
                                                if (u.getBtn_card().getPicture() != null && u.getBtn_card().getPicture().length() > 0) {
                                                    userPic = u.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
                                                }

                                                Boolean save = false;
                                                // Objects.equals treats two nulls as equal and does
                                                // not throw on a null copy, so an entry lacking one
                                                // of these fields gets it filled in and saved.
                                                if (!Objects.equals(f.getModalidade(), u.getSport())) {
                                                    f.setModalidade(u.getSport(), null);
                                                    save = true;
                                                }
                                                if (!Objects.equals(f.getType_user(), u.getType_user())) {
                                                    f.setType_user(u.getType_user(), null);
                                                    save = true;
                                                }
                                                if (!Objects.equals(f.getNickname(), u.getNickname())) {
                                                    f.setNickname(u.getNickname(), null);
                                                    save = true;
                                                }
                                                if (!Objects.equals(f.getUser_picture(), userPic)) {
                                                    f.setUser_picture(userPic, null);
                                                    save = true;
                                                }

                                                if (save) {
                                                    mDatabase.child("feed").child(f.getUid()).setValue(f);
                                                }

                                                f.setOnline(u.getOnline(), null);

                                                // Only the first reply of the page removes the last
                                                // element. That element is still the loading row,
                                                // because this page appends entries only after it is
                                                // gone. Example: 20 rows plus the loading row at
                                                // index 20; removing it leaves size 20, and
                                                // notifyItemRemoved(20) names its old index.
                                                if (!itemRemoved) {
                                                    itemRemoved = true;
                                                    feedList.remove(feedList.size() - 1);
                                                    mAdapter.notifyItemRemoved(feedList.size());
                                                }
                                                // Appended after the existing rows in reply order,
                                                // keeping both lists paired; the whole list is then
                                                // redrawn.
                                                feedList.add(f);
                                                userList.add(u);
                                                mAdapter.notifyDataSetChanged();
                                                // Cleared on each reply, so another bottom reach can
                                                // start the next page as soon as this page's first
                                                // entry is in; mLastFeed has already moved to this
                                                // page's end by then.
                                                mHasReachedBottomOnce = false;

                                                // Entries of later pages get the same live listeners
                                                // as those of the first page.
                                                listeners.put(mDatabase.child("feed").child(f.getUid()).addChildEventListener(new ChildEventListener() {
                                                    @Override
                                                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                        if (dataSnapshot.exists()) {

                                                            if (dataSnapshot.getKey().equals("comments") && dataSnapshot.getValue() != null) {
                                                                HashMap<String, Integer> comments = new HashMap<String, Integer>();
                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                    comments.put(child.getKey(), child.getValue(Integer.class));
                                                                }
                                                                f.setComments(null,null);
                                                                f.setComments(comments,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (dataSnapshot.getKey().equals("likes") && dataSnapshot.getValue() != null) {
                                                                HashMap<String, Boolean> likes = new HashMap<String, Boolean>();
                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                    likes.put(child.getKey(), child.getValue(Boolean.class));
                                                                }
                                                                f.setLikes(null,null);
                                                                f.setLikes(likes,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                                        if (dataSnapshot.exists()) {

                                                            if (dataSnapshot.getKey().equals("comments") && dataSnapshot.getValue() != null) {
                                                                HashMap<String, Integer> comments = new HashMap<String, Integer>();
                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                    comments.put(child.getKey(), child.getValue(Integer.class));
                                                                }
                                                                f.setComments(null,null);
                                                                f.setComments(comments,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (dataSnapshot.getKey().equals("likes") && dataSnapshot.getValue() != null) {
                                                                HashMap<String, Boolean> likes = new HashMap<String, Boolean>();
                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                    likes.put(child.getKey(), child.getValue(Boolean.class));
                                                                }
                                                                f.setLikes(null,null);
                                                                f.setLikes(likes,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.exists()) {

                                                            if (dataSnapshot.getKey().equals("comments")) {
                                                                f.setComments(null,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (dataSnapshot.getKey().equals("likes")) {
                                                                f.setLikes(null,null);

                                                                for (int i=0; i<feedList.size(); i++) {
                                                                    if (feedList.get(i).getUid().equals(f.getUid())) {
                                                                        mAdapter.notifyItemChanged(i);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                }), mDatabase.child("feed").child(f.getUid()));

                                                // The author online listener for this entry, tracked
                                                // like the others.
                                                listeners.put(mDatabase.child("users").child(f.getId_user()).addChildEventListener(new ChildEventListener() {
                                                    @Override
                                                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                                                    }

                                                    @Override
                                                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                                        if (dataSnapshot.exists() && dataSnapshot.getKey().equals("online")) {

                                                            Long online = dataSnapshot.getValue(Long.class);
                                                            if (online == 1) {
                                                                f.setOnline(1L, null);
                                                            } else {
                                                                f.setOnline(0L, null);
                                                            }
                                                            mAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                                                    }

                                                    @Override
                                                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                }), mDatabase.child("users").child(f.getId_user()));

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            ;
                                        }
                                    });
                                }

                                // Set for every new complete child, so after the loop it holds
                                // this page's largest date. When only the boundary entry came
                                // back, it stays unchanged.
                                mLastFeed = f.getDate();
                            }
                        }
                        i++;
                    }
                }
                // A page with no entry to look up, such as only the boundary entry, gets no
                // reply to take the placeholder away, so it goes here.
                if (!lookedUp) {
                    // Takes the loading row off the end and clears mHasReachedBottomOnce so the
                    // next bottom reach can try again.
                    feedList.remove(feedList.size() - 1);
                    mAdapter.notifyItemRemoved(feedList.size());
                    mHasReachedBottomOnce = false;
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                ;
            }
        });
    }

    /**
     * Applies the record in Global.thisUser to every row whose author has the same uid. The author
     * entry is replaced, and the row's thumbnail and nickname copies are updated in memory only,
     * with no database write. This relies on userList and feedList sharing indexes.
     */
    public void onUpdate() {

        // userList is null only before the first onCreateView, and then there is nothing to
        // update.
        if (userList != null) {
            for (int i=0; i<userList.size(); i++) {
                if (userList.get(i).getUid().equals(Global.thisUser.getUid())) {
                    userList.set(i, Global.thisUser);

                    // Same thumbnail rule as in the loaders: the text before ".jpg" plus
                    // "_thumb.jpg".
                    String userPic = Global.thisUser.getBtn_card().getPicture().split(".jpg")[0] + "_thumb.jpg";
                    Feed f = feedList.get(i);
                    f.setUser_picture(userPic,null);
                    f.setNickname(Global.thisUser.getNickname(),null);

                    feedList.set(i, f);
                }
            }
            // All rows are redrawn once after the loop, even when no row matched.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the rows read so far and removes the shimmer; loadFeed calls it after each author
     * reply.
     */
    private void fillCards() {
        mAdapter.notifyDataSetChanged();
        shimeContainer.setVisibility(View.GONE);
        shimeContainer.stopShimmer();
    }

    /**
     * Each navigation callback casts the host activity to TalteTiaActivity, so this fragment must
     * be hosted by that activity. Any other host fails with ClassCastException, and a detached
     * fragment gets null from getActivity.
     */
    @Override
    public void onProfile(final User u) {
        ((TalteTiaActivity)getActivity()).goToProfile(u);
    }

    @Override
    public void playFeedVideo(String videoUrl) {
        // The analytics event is sent first, then the activity plays the URL.
        Global.sendAnalyticsEvent(getContext(), "MainFeed","play_video_feed", "button");
        ((TalteTiaActivity)getActivity()).playFeedVideo(videoUrl);
    }

    @Override
    public void showImageFullscreen(Feed f) {
        // The analytics event is sent first, then the activity shows the entry's image.
        Global.sendAnalyticsEvent(getContext(), "MainFeed","image_feed", "button");
        ((TalteTiaActivity)getActivity()).showImageFullscreen(f);
    }

    /**
     * Adds or removes the static user's like on the entry with one multi-path update. The row
     * changes later, when the entry's likes listener sees the write. A notification request goes
     * to the entry's author only for a like on someone else's entry.
     */
    @Override
    public void onLikePost(final Feed f, final Boolean like) {
        // Taps that arrive while a write is pending are ignored. The flag clears on success, right
        // after the author read is started, or on failure.
        if (!isUpdatingLike) {
            isUpdatingLike = true;
            Map childUpdates = new HashMap();
            if (like) {
                // The path is feed/<entry uid>/likes/<user uid>; the value true adds the like.
                childUpdates.put("feed/" + f.getUid() + "/likes/" + user.getUid(), true);
            } else {
                // A null value in updateChildren deletes that path, which removes the like. If it
                // was the last like, the likes child disappears and the entry listener's
                // onChildRemoved clears the entry's likes.
                childUpdates.put("feed/" + f.getUid() + "/likes/" + user.getUid(), null);
            }
            // The map keys are paths relative to the root reference, so one call writes the exact
            // like key.
            mDatabase.updateChildren(childUpdates)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            Global.sendAnalyticsEvent(getContext(), "MainFeed","like", "button");

                            // No notification is sent for an unlike or for a like on one's own
                            // entry.
                            if (like && !f.getId_user().equals(user.getUid())) {

                                mDatabase.child("users").child(f.getId_user()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {

                                            final User u = dataSnapshot.getValue(User.class);
                                            // Sends a form POST to Global.serverAddress followed
                                            // by the author's token; the response and any error
                                            // are both ignored.
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.serverAddress + u.getToken(),
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                        }
                                                    }) {
                                                @Override
                                                protected Map<String, String> getParams() {
                                                    // Form fields of the request: an empty title, and a
                                                    // message made of the liker's nickname followed by a
                                                    // localized text.
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    params.put("title", "");
                                                    // getResources is read only when Volley builds the
                                                    // request body, and it throws IllegalStateException
                                                    // if the fragment has been detached by then.
                                                    params.put("message", user.getNickname() + " " + getResources().getString(R.string.notification_message_like_feed) + " \uD83D\uDC4D");
                                                    return params;
                                                }
                                            };

                                            // A new request queue is created for each
                                            // notification, and Volley.newRequestQueue starts its
                                            // own dispatcher threads each time.
                                            RequestQueue requestQueue = Volley.newRequestQueue(MainFeedFragment.this.getContext());
                                            requestQueue.add(stringRequest);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        ;
                                    }
                                });
                            }
                            // Cleared as soon as the author read is started, without waiting for
                            // it or for the request.
                            isUpdatingLike = false;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                            // On a failed write, a toast at the top tells the user, and the flag
                            // clears so the next tap can try again.
                            Global.makeToast(getActivity(), getResources().getText(R.string.alerta_falha_firebase).toString(), "top");
                            isUpdatingLike = false;
                        }
                    });
        }

    }

    @Override
    public void onCommentPost(Feed f) {
        // The analytics event is sent first, then the activity opens the entry's comments.
        Global.sendAnalyticsEvent(getContext(), "MainFeed","comment", "button");
        ((TalteTiaActivity)getActivity()).goToComments(f);
    }

    /**
     * Passes the link URL to the activity, with no analytics event.
     */
    @Override
    public void onLinkPost(String url) {
        ((TalteTiaActivity)getActivity()).goToSiteFeed(url);
    }

}
