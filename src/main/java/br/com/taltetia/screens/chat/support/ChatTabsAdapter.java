package br.com.taltetia.screens.chat.support;

import androidx.fragment.app.FragmentManager;

import br.com.taltetia.screens.btncard.support.ProfileTabsAdapter;

/**
 * Pages of the chat tab in the order they were added, with the titles of TabLayout: the same pager as the profile tabs.
 */
public class ChatTabsAdapter extends ProfileTabsAdapter {

    public ChatTabsAdapter(FragmentManager fm) {
        super(fm);
    }
}
