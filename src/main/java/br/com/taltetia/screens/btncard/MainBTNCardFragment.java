/*
 * Shows a paged list of athlete user cards read once per page from Firebase Realtime Database,
 * ordered by last_update. callServer loads the first page after a delay, fillCards then refreshes
 * the list and hides the shimmer placeholder, and reaching the bottom of the RecyclerView calls
 * loadMoreBTNCards, which resumes from the mLastBTNCard cursor. For a club user only same-sport
 * athletes are kept, and further pages are fetched back to back while a page yields fewer than
 * five. Follow and unfollow taps from the adapter write multi-path updates and then patch the card
 * and the static user in memory. onResume may offer a rating dialog and copies follower maps from
 * Global.otherUser.
 */
package br.com.taltetia.screens.btncard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.btncard.support.BTNCardAdapter;
import br.com.taltetia.screens.main.TalteTiaActivity;
import br.com.taltetia.utils.Global;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the adapter's callback in onCreateView, so card buttons reach onCompleteProfile
 * and onFollowProfile here.
 */
public class MainBTNCardFragment extends Fragment implements BTNCardAdapter.Callback {
    private final static String TAG = "BTNCard";

    private View view;
    private ShimmerFrameLayout shimeContainer;
    private RecyclerView mBTNCardList;
    private BTNCardAdapter mAdapter;
    private ArrayList<User> btnCardList;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Paging cursor holding a last_update value: -1 after onCreateView, moved forward while pages
     * are read, and passed to startAt for the next page.
     */
    private Long mLastBTNCard;
    /**
     * Guard against overlapping page loads: set to true before loadMoreBTNCards starts and set
     * back to false when a page ends the loading chain, so further scrolling can load again.
     */
    private boolean mHasReachedBottomOnce = false;
    /**
     * Page size passed to limitToFirst for every query, and the bound for the countSetup tests.
     */
    private int btncardsByLoad = 30;
    /**
     * Static, so the last newInstance call decides the user for every instance of this fragment.
     * All filters and follow writes read it, so newInstance must run before any load.
     */
    private static User user;
    private DatabaseReference mDatabase;
    /**
     * Set on a follow and on complete-profile; onResume offers the rating dialog only when one of
     * them is true.
     */
    private boolean followedAction = false;
    private boolean enterProfileAction = false;
    /**
     * Set when a page returns fewer children than btncardsByLoad, which stops the club
     * auto-loading in loadMoreBTNCards.
     */
    private boolean finalList = false;
    /**
     * Number of same-sport cards added by the current loadMoreBTNCards page. It is reset at the
     * start of each call.
     */
    private int findForClube = 0;

    /**
     * Stores _user in the static field that the list filters and follow writes read.
     */
    public static MainBTNCardFragment newInstance(User _user) {
        MainBTNCardFragment fragment = new MainBTNCardFragment();
        user = _user;
        return fragment;
    }

    @Override
    public void onCompleteProfile(User usr) {
        // Set before navigating away, so onResume sees it when the user comes back to this list.
        enterProfileAction = true;
        Global.sendAnalyticsEvent(getContext(), TAG, "complete_profile", "button");
        ((TalteTiaActivity) getActivity()).goToCompleteProfile(usr);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_btn_card, container, false);

        shimeContainer = (ShimmerFrameLayout)view.findViewById(R.id.shimmer_view_container);
        // The shimmer keeps running until fillCards hides it after the first page arrives.
        shimeContainer.startShimmer();

        mDatabase = Global.getDatabase().getReference();
        // -1 marks that no page has set the cursor yet.
        mLastBTNCard = -1L;

        btnCardList = new ArrayList<>();
        mAdapter = new BTNCardAdapter(btnCardList);
        mAdapter.setCallback(this);
        mBTNCardList = (RecyclerView)view.findViewById(R.id.btncard_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mBTNCardList.setLayoutManager(mLinearLayoutManager);
        mBTNCardList.setAdapter(mAdapter);

        // canScrollVertically(1) is false only when the list cannot move further down. That is the
        // trigger for the next page, and the flag lets only one load run at a time.
        mBTNCardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)) {
                    if(!mHasReachedBottomOnce){
                        mHasReachedBottomOnce = true;
                        // mLastBTNCard is the last_update of the last accepted atleta of the
                        // first page, or of the last child of a later page; the next page starts
                        // from that value.
                        loadMoreBTNCards(mLastBTNCard);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog needs three things: no stored "rating" flag, Global.showRating not yet set,
        // and a follow or profile action since this fragment was created.
        final SharedPreferences settings = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if(!settings.getBoolean("rating", false) && !Global.showRating) {
            if(followedAction || enterProfileAction) {
                // Set before the dialog is built, so later resumes skip it even if building or
                // showing it throws.
                Global.showRating = true;
                try {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(getContext(), R.style.TalteTiaDialogTheme);
                    alerta.setTitle(R.string.alerta_rating);
                    // Html.fromHtml wraps the message text in a white font tag so it shows on the
                    // dialog theme.
                    alerta.setMessage(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.message_rating) + "</font>"));
                    // The negative button only closes the dialog, which AlertDialog does by
                    // default on a click.
                    alerta.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    alerta.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Global.sendAnalyticsEvent(getContext(), TAG, "rating", "event");
                            SharedPreferences.Editor editor = settings.edit();
                            // commit writes the flag at once, before the store app is opened, so
                            // the dialog is not offered again.
                            editor.putBoolean("rating", true);
                            editor.commit();
                            Uri uri = Uri.parse("market://details?id=" + FacebookSdk.getApplicationContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // Starts the store only if some activity can handle the market URI;
                            // startActivity with no handler would throw.
                            if (getActivity().getPackageManager().queryIntentActivities(goToMarket, 0).size() >0 ) {
                                startActivity(goToMarket);
                            }
                        }
                    });

                    AlertDialog dlg = alerta.create();
                    dlg.show();
                    // getButton returns the buttons only after show(), so the colors are set
                    // afterwards.
                    dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                    dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Follower counts may have changed in profiles opened from here, so cached copies in
        // Global.otherUser update the matching cards by uid. Each match fills one position, and an
        // O(n*m) scan is enough. The list and adapter belong to the UI thread, so the scan runs
        // there; a null entry is the loading row.
        if(btnCardList != null && btnCardList.size() > 0 && Global.otherUser.size() > 0) {
            mBTNCardList.post(new Runnable() {
                @Override
                public void run() {
                    for (User _user : Global.otherUser.values()) {
                        for (int i = 0; i < btnCardList.size(); i++) {
                            if (btnCardList.get(i) != null && _user.getUid().equals(btnCardList.get(i).getUid())) {
                                btnCardList.get(i).setFollowers(_user.getFollowers());
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread. loadBTNCards runs there 2000 ms later.
     */
    public void callServer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loadBTNCards();
            }
        }, 2000);
    }

    /**
     * Reads the first btncardsByLoad users by ascending last_update and appends the accepted
     * athletes to btnCardList.
     */
    private void loadBTNCards() {
        if(mDatabase == null) {
            mDatabase = Global.getDatabase().getReference();
        }
        // addListenerForSingleValueEvent reads once, so later database changes do not add cards
        // again.
        mDatabase.child("users").orderByChild("last_update").limitToFirst(btncardsByLoad).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // countSetup counts every child, card or not. The query returns at most
                    // btncardsByLoad children, so the countSetup <= btncardsByLoad test holds for
                    // each of them here.
                    int countSetup = 1;
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        if (postSnapshot.hasChild("uid")) {
                            // Skips the signed-in user's own record.
                            if (!postSnapshot.child("uid").getValue().equals(user.getUid())) {
                                if (postSnapshot.hasChild("type_user") && postSnapshot.hasChild("name") && postSnapshot.hasChild("sport")) {
                                    // Only records with type_user "atleta" and a non-null name
                                    // become cards; getValue maps the whole snapshot to User.
                                    if (postSnapshot.child("type_user").getValue().equals("atleta") && postSnapshot.child("name").getValue() != null) {
                                        User otherUser = postSnapshot.getValue(User.class);

                                        // Three cases: this fixed uid sees all athletes, a club
                                        // sees only athletes of its own sport, and everyone else
                                        // sees all athletes.
                                        if(user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                                            if (countSetup <= btncardsByLoad) {
                                                btnCardList.add(otherUser);
                                            }
                                            mLastBTNCard = otherUser.getLast_update();
                                        } else if (user.getType_user().equals("clube")) {
                                            if (postSnapshot.child("sport").getValue().equals(user.getSport())) {
                                                if (countSetup <= btncardsByLoad) {
                                                    btnCardList.add(otherUser);
                                                }
                                            }
                                            // For a club the cursor moves even when the sport
                                            // differs, so the next page starts after the athletes
                                            // already checked.
                                            mLastBTNCard = otherUser.getLast_update();
                                        } else {
                                            if (countSetup <= btncardsByLoad) {
                                                btnCardList.add(otherUser);
                                            }
                                            mLastBTNCard = otherUser.getLast_update();
                                        }

                                    }
                                }
                            }
                        }
                        countSetup++;
                    }
                    // Runs whenever the snapshot exists, so the shimmer is hidden even when no
                    // card was accepted.
                    fillCards();
                    // A club with fewer than five cards gets the next page at once. Example: 30
                    // children with 3 same-sport athletes gives a list size of 3, below 5, so
                    // loadMoreBTNCards runs from mLastBTNCard. The flag is set so scrolling cannot
                    // start a parallel load.
                    if(user.getType_user().equals("clube") && !user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42") && btnCardList.size() < 5) {
                        mHasReachedBottomOnce = true;
                        loadMoreBTNCards(mLastBTNCard);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Shows a loading row, then reads btncardsByLoad users from lastBTNCard onward and replaces
     * the row with the accepted athletes.
     */
    private void loadMoreBTNCards(Long lastBTNCard) {
        if(mDatabase == null) {
            mDatabase = Global.getDatabase().getReference();
        }
        // Reset per call, so the five-card test below counts only this page.
        findForClube = 0;
        // null entry stands for the loading item at the end of the list
        btnCardList.add(null);
        // Makes the loading row appear at the end of the list.
        mAdapter.notifyItemInserted(btnCardList.size()-1);

        mDatabase.child("users").orderByChild("last_update").startAt(lastBTNCard).limitToFirst(btncardsByLoad).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // A short page means there are no users beyond it in last_update order.
                    if(dataSnapshot.getChildrenCount() < btncardsByLoad) {
                        finalList = true;
                    }
                    // The loading row is the last element. After removal the size equals its old
                    // index. Example: 10 cards plus the null row gives a size of 11; the row at
                    // index 10 is removed, the size becomes 10, and position 10 is notified.
                    btnCardList.remove(btnCardList.size()-1);
                    mAdapter.notifyItemRemoved(btnCardList.size());
                    int countSetup = 1;
                    // startAt is inclusive, so each page repeats the previous page's last child.
                    // countSetup starts at 1, and the first child is skipped by the countSetup > 1
                    // test, so at most btncardsByLoad - 1 new cards come from each page.
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        // startAt is inclusive, so the first child is the last one already read
                        if (postSnapshot.hasChild("uid") && !postSnapshot.child("uid").getValue().equals(user.getUid()) && countSetup > 1) {
                            if(postSnapshot.hasChild("type_user") && postSnapshot.hasChild("name") && postSnapshot.hasChild("sport")) {
                                if (postSnapshot.child("type_user").getValue().equals("atleta") && postSnapshot.child("name").getValue() != null) {
                                    User otherUser = postSnapshot.getValue(User.class);

                                    if(user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                                        if (countSetup <= btncardsByLoad) {
                                            btnCardList.add(otherUser);
                                        }
                                        mLastBTNCard = otherUser.getLast_update();
                                    } else if (user.getType_user().equals("clube")) {
                                        if (user.getSport().equals(otherUser.getSport())) {
                                            if (countSetup <= btncardsByLoad) {
                                                btnCardList.add(otherUser);
                                                // Counts only cards actually added, and feeds the
                                                // findForClube < 5 test below.
                                                findForClube++;
                                            }
                                        }
                                        mLastBTNCard = otherUser.getLast_update();
                                    } else {
                                        if (countSetup <= btncardsByLoad) {
                                            btnCardList.add(otherUser);
                                        }
                                        mLastBTNCard = otherUser.getLast_update();
                                    }
                                }
                            }
                        }
                        // The next page starts at the last child read, card or not, so a page
                        // without a new athlete still moves the paging forward.
                        mLastBTNCard = postSnapshot.child("last_update").getValue(Long.class);
                        countSetup++;
                    }
                    // Refreshes the whole list, since several cards may have been appended.
                    mAdapter.notifyDataSetChanged();
                    // Club chain: for example, a full page of 30 children with 2 same-sport
                    // athletes gives findForClube 2, so the next page loads at once and the flag
                    // stays true. The chain ends when a page adds five or more cards or finalList
                    // is set.
                    if(user.getType_user().equals("clube") && !user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42") && !finalList) {
                        if(findForClube < 5) {
                            loadMoreBTNCards(mLastBTNCard);
                        } else {
                            mHasReachedBottomOnce = false;
                        }
                    } else {
                        // For the fixed uid and for non-club users, the flag is cleared after each
                        // page so the next bottom reach loads more.
                        mHasReachedBottomOnce = false;
                    }
                } else {
                    // An empty result also clears the flag, so a later scroll may try again.
                    mHasReachedBottomOnce = false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Called after the first page only; it also ends the placeholder animation.
     */
    private void fillCards() {
        mAdapter.notifyDataSetChanged();
        shimeContainer.setVisibility(View.GONE);
        shimeContainer.stopShimmer();
    }

    /**
     * isFollowing is the current state: false follows, true unfollows. position indexes
     * btnCardList and is used to patch that card after a successful write.
     */
    @Override
    public void onFollowProfile(String user_uid, String other_uid, String name_other, Boolean isFollowing, String token, int position) {
        if(!isFollowing) {
            followedAction = true;
            // Both sides of the follow are written in one updateChildren call, so Firebase applies
            // them together or not at all.
            final Map updatedFollowData = new HashMap<>();
            updatedFollowData.put("users/" + user_uid + "/following/" + other_uid, true);
            updatedFollowData.put("users/" + other_uid + "/followers/" + user_uid, true);
            // Checks for an existing chat first. With no chat, a "received" friend_request for the
            // other user joins the same update, except for the fixed uid.
            mDatabase.child("chats").child(user_uid).child(other_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot chat) {
                    if(!chat.exists()) {
                        if(!user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                            updatedFollowData.put("friend_request/" + other_uid + "/" + user_uid + "/request_type", "received");
                        }
                    }
                    mDatabase.updateChildren(updatedFollowData).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Global.sendAnalyticsEvent(getContext(), TAG, "follow", "button");

                            // Mirrors the written data in memory: the card's followers map and the
                            // user's following map get the new entry, and a map is created when it
                            // is null.
                            HashMap<String, Boolean> map = btnCardList.get(position).getFollowers();
                            if (map != null) {
                                btnCardList.get(position).getFollowers().put(user_uid, true);
                            } else {
                                HashMap<String, Boolean> new_map = new HashMap<>();
                                new_map.put(user_uid, true);
                                btnCardList.get(position).setFollowers(new_map);
                            }

                            HashMap<String, Boolean> map_following = user.getFollowing();
                            if (map_following != null) {
                                user.getFollowing().put(btnCardList.get(position).getUid(), true);
                            } else {
                                HashMap<String, Boolean> new_map_following = new HashMap<>();
                                new_map_following.put(btnCardList.get(position).getUid(), true);
                                user.setFollowing(new_map_following);
                            }

                            // Redraws every card so the follow state shown matches the updated
                            // maps.
                            mAdapter.notifyDataSetChanged();

                            // For the fixed uid only, an automatic chat message is also written to
                            // both users' message lists, chats entries are marked unseen, and
                            // user_messages summaries are added, all in one multi-path update.
                            if(user.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                                String myPath = "messages/" + user.getUid() + "/" + btnCardList.get(position).getUid();
                                String otherPath = "messages/" + btnCardList.get(position).getUid() + "/" + user.getUid();

                                // push().getKey() makes a unique key on the client without
                                // writing, so both copies of the message share it.
                                String msg_key = mDatabase.child("messages").child(user.getUid()).child(btnCardList.get(position).getUid()).push().getKey();
                                Map _message = new HashMap();
                                _message.put("message", getResources().getString(R.string.auto_message_chat));
                                _message.put("seen", false);
                                _message.put("type", "text");
                                // ServerValue.TIMESTAMP is replaced by the server's time when the
                                // write is applied.
                                _message.put("time", ServerValue.TIMESTAMP);
                                _message.put("from", user.getUid());

                                Map messageData = new HashMap();
                                messageData.put(myPath + "/" + msg_key, _message);
                                messageData.put(otherPath + "/" + msg_key, _message);

                                Map myData = new HashMap();
                                myData.put("seen", false);
                                myData.put("time_stamp", ServerValue.TIMESTAMP);

                                Map otData = new HashMap();
                                otData.put("seen", false);
                                otData.put("time_stamp", ServerValue.TIMESTAMP);

                                Long date = System.currentTimeMillis();

                                Map otherMessage = new HashMap();
                                // Negated client time, so a later message has a smaller date
                                // value.
                                otherMessage.put("date", (date*-1));
                                otherMessage.put("message", getResources().getText(R.string.auto_message_chat).toString());

                                messageData.put("chats/" + btnCardList.get(position).getUid() + "/" + user.getUid(), myData);
                                messageData.put("chats/" + user.getUid() + "/" + btnCardList.get(position).getUid(), otData);

                                messageData.put("user_messages/" + user.getUid() + "/" + btnCardList.get(position).getUid(), otherMessage);
                                messageData.put("user_messages/" + btnCardList.get(position).getUid() + "/" + user.getUid(), otherMessage);

                                mDatabase.updateChildren(messageData, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                    }
                                });
                            }

                            // POSTs to Global.serverAddress with the token appended, sending title
                            // and message as form parameters from getParams. The response and any
                            // error are ignored.
                            StringRequest sr = new StringRequest(Request.Method.POST, Global.serverAddress + token, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String string) {
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams()
                                {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("title", getResources().getString(R.string.notification_title_follow));
                                    params.put("message", user.getNickname() + " " + getResources().getString(R.string.notification_message_follow) + " \uD83D\uDC4D");
                                    return params;
                                }
                            };

                            // A new Volley request queue is created for each follow.
                            Volley.newRequestQueue(getContext()).add(sr);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                            // On a failed write nothing in memory has changed; the user gets the
                            // failure text as a toast at the top.
                            String erro = getResources().getText(R.string.alerta_falha_firebase).toString();
                            Global.makeToast(getActivity(), erro, "top");
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } else {
            // Null values in updateChildren delete their paths, so both sides of the follow and
            // any pending friend request are removed in one update.
            Map unfollowData = new HashMap();
            unfollowData.put("users/" + user_uid + "/following/" + other_uid, null);
            unfollowData.put("users/" + other_uid + "/followers/" + user_uid, null);
            unfollowData.put("friend_request/" + other_uid + "/" + user_uid + "/request_type", null);

            mDatabase.updateChildren(unfollowData).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Global.sendAnalyticsEvent(getContext(), TAG, "unfollow", "button");
                    // Mirrors the deletions in memory, skipping maps that are null.
                    if(btnCardList.get(position).getFollowers() != null)
                        btnCardList.get(position).getFollowers().remove(user_uid);
                    if(user.getFollowing() != null)
                        user.getFollowing().remove(btnCardList.get(position).getUid());
                    mAdapter.notifyDataSetChanged();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    String erro = getResources().getText(R.string.alerta_falha_firebase).toString();
                    Global.makeToast(getActivity(), erro, "top");
                }
            });
        }
    }
}
