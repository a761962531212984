/*
 * Lists the names of the sections of the chat given through setChat. Tapping a section opens a
 * ChatFragment for that section, on the back stack. The list is built in onJsonDownload, after
 * BaseFragment has resolved the tab, so setChat has to be called before the view is created.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.MobileApps;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Lists the sections of a chat; a tap opens the section's ChatFragment.
 */
public class ChatMenuFragment extends BaseFragment {

    public static final String TAG = ChatMenuFragment.class.getSimpleName();

    @InjectView(R.id.chat_menu_list)
    private ListView list;

    /**
     * Read in onJsonDownload, which can run synchronously from loadData when the data is already
     * cached.
     */
    private Chat mChat;

    public static ChatMenuFragment newInstanceById(int tabId) {
        ChatMenuFragment fragment = new ChatMenuFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setChat(Chat chat) {
        mChat = chat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_menu, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadData calls onJsonDownload either at once with cached data or after a download.
        loadData();
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        // The super call comes first so that the tab is resolved before the click handler passes
        // it on.
        super.onJsonDownload(apps);

        // The list keeps the order of the sections, so a tapped position indexes back into this
        // same list.
        final List<Chat.Section> sections = mChat.getSections();
        List<String> names = new ArrayList<String>();
        for (Chat.Section section : sections) {
            names.add(section.getName());
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // -1 marks the section as having no parent, and the tab supplies the tab id for
                // the chat requests.
                ChatFragment fragment = ChatFragment.newInstanceById(position, sections.get(position).getId(), -1, tab);
                // The same chat object is handed on to the section screen.
                fragment.setChat(mChat);
                ((MainActivity) getActivity()).replaceFragment(fragment, ChatFragment.TAG, true);
            }
        });
    }
}
