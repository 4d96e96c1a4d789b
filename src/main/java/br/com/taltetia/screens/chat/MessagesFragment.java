package br.com.taltetia.screens.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.taltetia.R;
import br.com.taltetia.model.User;
import br.com.taltetia.model.UserMessage;
import br.com.taltetia.screens.chat.support.MessagesAdapter;
import br.com.taltetia.utils.Global;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * Lists the current user's conversations, newest first, filtered by nickname; reports the unread
 * total to the MainChatFragment passed to newInstance and opens a chat through it (an unpaid club
 * gets the plans notice instead).
 */
public class MessagesFragment extends Fragment {

    private MessagesAdapter mMessagesAdapter;
    private ArrayList<UserMessage> messagesList = new ArrayList<>();
    private ArrayList<UserMessage> allMessages = new ArrayList<>();
    private static User user;
    /**
     * Static like user, as in RequestFragment; cast to MainChatFragment for the callbacks.
     */
    private static Fragment fragmentRef;
    private AVLoadingIndicatorView loading;
    private static final String TAG = "Messages";
    private String search_text = "";
    private int loadCount;

    public MessagesFragment() {
    }

    public static MessagesFragment newInstance(Fragment currentFragment, User currentUser) {
        MessagesFragment fragment = new MessagesFragment();
        fragmentRef = currentFragment;
        user = currentUser;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users_chat, container, false);
        RecyclerView mUsersList = (RecyclerView)view.findViewById(R.id.listUsers);

        loading = (AVLoadingIndicatorView)view.findViewById(R.id.progress_recycler);

        mUsersList.setHasFixedSize(true);
        mUsersList.setLayoutManager(new LinearLayoutManager(getContext()));

        mMessagesAdapter = new MessagesAdapter(messagesList);
        mMessagesAdapter.setCallback(new MessagesAdapter.Callback() {
            @Override
            public void selectedUserChat(UserMessage userMessage) {
                // A club that has not paid (ativo null or 0) gets the plans notice, as at
                // ProfileActivity's chat button; the fixed uid always enters.
                User me = Global.thisUser;
                if ("clube".equals(me.getType_user()) && (me.getAtivo() == null || me.getAtivo() == 0)
                        && !me.getUid().equals("AROIoa0IQjNYU2w51bCOH1USjq42")) {
                    popupPlans();
                } else {
                    ((MainChatFragment) fragmentRef).selectedUserChat(userMessage.getUser());
                }
            }
        });
        mUsersList.setAdapter(mMessagesAdapter);

        loadMessages();

        return view;
    }

    /**
     * ProfileActivity.popupAccess's notice with site true: the plans link after the message, OK
     * does nothing and the second button opens the plans page through MainChatFragment.gotoSite.
     */
    private void popupPlans() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TalteTiaDialogTheme);
            builder.setTitle(R.string.app_name);
            String msg = "<font color='#ffffff'>" + getResources().getString(R.string.alert_btnchat_clube_nao_pago)
                    + " " + Global.siteBaseUrl + Global.sitePlanos + "</font>";
            builder.setMessage(Html.fromHtml(msg));
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(R.string.go_to_site, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainChatFragment) fragmentRef).gotoSite();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads user_messages/<me> ordered by date (negated ms, so the newest comes first), then each
     * other user and the unread count. Does nothing before the view exists; a newer call makes the
     * answers of older ones be dropped, so repeated calls never mix two lists.
     */
    public void loadMessages() {
        if (mMessagesAdapter == null) return;
        final int load = ++loadCount;
        Global.getDatabase().getReference().child("user_messages").child(user.getUid()).orderByChild("date")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (load != loadCount) return;
                final UserMessage[] rows = new UserMessage[(int) dataSnapshot.getChildrenCount()];
                final int[] pending = {rows.length};
                if (rows.length == 0) showMessages(rows);
                int i = 0;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    loadConversation(load, child.getKey(), (String) child.child("message").getValue(), rows, i++, pending);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void loadConversation(final int load, final String friendId, final String message,
                                  final UserMessage[] rows, final int row, final int[] pending) {
        Global.getDatabase().getReference().child("users").child(friendId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final User friend = dataSnapshot.getValue(User.class);
                Global.getDatabase().getReference().child("messages").child(user.getUid()).child(friendId)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot messages) {
                        // Unread: sent by the other user and not yet marked seen by ChatActivity.
                        int notSeen = 0;
                        for (DataSnapshot m : messages.getChildren()) {
                            if (!user.getUid().equals(m.child("from").getValue())
                                    && !Boolean.TRUE.equals(m.child("seen").getValue())) {
                                notSeen++;
                            }
                        }
                        // A conversation whose user no longer exists is left out.
                        if (friend != null) {
                            rows[row] = new UserMessage(friend, message, notSeen);
                        }
                        if (--pending[0] == 0 && load == loadCount) {
                            showMessages(rows);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void showMessages(UserMessage[] rows) {
        loading.setVisibility(View.GONE);
        allMessages.clear();
        int totalNotSeen = 0;
        for (UserMessage row : rows) {
            if (row != null) {
                allMessages.add(row);
                totalNotSeen += row.getAmountSeen();
            }
        }
        filterMessages();
        ((MainChatFragment) fragmentRef).unredChat(totalNotSeen);
    }

    private void filterMessages() {
        messagesList.clear();
        for (UserMessage row : allMessages) {
            if (row.getUserName() != null && row.getUserName().toLowerCase().contains(search_text)) {
                messagesList.add(row);
            }
        }
        mMessagesAdapter.notifyDataSetChanged();
    }

    /**
     * The filter is stored lowercase and matched against lowercased nicknames; "" shows all.
     */
    public void searchText(String text) {
        search_text = text.toLowerCase();
        if (mMessagesAdapter != null) filterMessages();
        Global.sendAnalyticsEvent(getContext(), TAG, "search_on_messages", "button");
    }
}
