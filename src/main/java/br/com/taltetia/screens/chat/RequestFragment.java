package br.com.taltetia.screens.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.BTNCard;
import br.com.taltetia.model.User;
import br.com.taltetia.screens.chat.support.RequestAdapter;
import br.com.taltetia.utils.Global;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists users who sent a friend request to the current user, filtered by nickname, and reports the
 * count back to the MainChatFragment passed to newInstance.
 */
public class RequestFragment extends Fragment {

    private RequestAdapter mRequestAdapter;
    private ArrayList<User> requestList = new ArrayList<>();
    private static User user;
    /**
     * Static like user, so the last parent given to newInstance is used by every instance; it is
     * cast to MainChatFragment when counts are reported.
     */
    private static Fragment fragmentRef;
    private DatabaseReference mUsersDatabase;
    private DatabaseReference mRequestDatabase;
    private ValueEventListener mRequestListener;
    private AVLoadingIndicatorView loading;
    private static final String TAG = "Request";
    private String search_text = "";

    public RequestFragment() {
    }

    public static RequestFragment newInstance(Fragment currentFragment, User currentUser) {
        RequestFragment fragment = new RequestFragment();
        fragmentRef = currentFragment;
        user = currentUser;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users_chat, container, false);
        RecyclerView mUsersList = (RecyclerView)view.findViewById(R.id.listUsers);

        loading = (AVLoadingIndicatorView)view.findViewById(R.id.progress_recycler);

        mUsersDatabase = Global.getDatabase().getReference().child("users");

        mRequestDatabase = Global.getDatabase().getReference().child("friend_request").child(user.getUid());

        LinearLayoutManager mLinearLayout = new LinearLayoutManager(getContext());
        // Reverse layout with stack from end shows the last added item at the top while the list
        // stays anchored to the bottom.
        mLinearLayout.setReverseLayout(true);
        mLinearLayout.setStackFromEnd(true);
        mUsersList.setHasFixedSize(true);
        mUsersList.setLayoutManager(mLinearLayout);

        requestList.clear();

        mRequestAdapter = new RequestAdapter(user, requestList);
        mUsersList.setAdapter(mRequestAdapter);

        mRequestListener = mRequestDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                loading.setVisibility(View.GONE);
                requestList.clear();
                // With no children but update_search, no lookup below runs and nothing else would
                // reset the count, so it is zeroed here.
                if(dataSnapshot.getChildrenCount() == (dataSnapshot.hasChild("update_search") ? 1 : 0)){
                    ((MainChatFragment) fragmentRef).setRequestCount(0);
                    mRequestAdapter.notifyDataSetChanged();
                }
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    final String childKey = child.getKey();
                    // update_search is a timestamp written by searchText to re-trigger this
                    // listener, not a requester id.
                    if (!childKey.equals("update_search")) {
                        // Each requester is fetched once and asynchronously, so results arrive in
                        // any order and the list grows one entry at a time.
                        mUsersDatabase.child(childKey).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot userSnapshot) {
                                User userObj = userSnapshot.getValue(User.class);
                                boolean found = false;
                                // If a later lookup returns a user already in the list, it
                                // refreshes that entry instead of adding a duplicate. The photo
                                // becomes its thumbnail: "a/b.jpg" becomes "a/b_thumb.jpg".
                                for (User temp : requestList) {
                                    if (temp != null && userObj!=null && temp.getUid().equals(userObj.getUid())) {
                                        found = true;
                                        temp.setNickname(userObj.getNickname(), null);
                                        BTNCard card = temp.getBtn_card();
                                        String normal_photo = userObj.getBtn_card().getPicture();
                                        normal_photo = normal_photo.split("\\.jpg")[0] + "_thumb.jpg";
                                        card.setPicture(normal_photo,null);
                                        temp.setBtn_card(card, null);
                                        break;
                                    }
                                }
                                try {
                                    // The filter is a lowercase substring match; the default ""
                                    // matches every nickname. A null nickname throws, and that
                                    // user is skipped.
                                    if (!found && userObj!=null && userObj.getNickname().toLowerCase().contains(search_text)) {
                                        requestList.add(userObj);
                                    }
                                }catch ( Exception e ){
                                    e.printStackTrace();
                                }
                                mRequestAdapter.notifyDataSetChanged();
                                ((MainChatFragment) fragmentRef).setRequestCount(requestList.size());
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRequestDatabase.removeEventListener(mRequestListener);
    }

    /**
     * The filter is stored lowercase so it matches the lowercased nicknames in the listener.
     */
    public void searchText(String text) {
        search_text = text.toLowerCase();
        // Writing update_search fires the request listener again, which reloads the list with the new filter
        Map requestMap = new HashMap();
        requestMap.put("friend_request/"+ user.getUid() + "/update_search", ServerValue.TIMESTAMP);
        // Clearing now keeps the old results from showing until the listener reloads the list.
        requestList.clear();
        // A fragment whose view was never created has no adapter to tell.
        if (mRequestAdapter != null) {
            mRequestAdapter.notifyDataSetChanged();
        }

        Global.getDatabase().getReference().updateChildren(requestMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                Global.sendAnalyticsEvent(getContext(), TAG, "search_on_request", "button");
            }
        });
    }
}
