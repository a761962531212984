/*
 * Shows one chat section as a list of "author: text" rows and lets the user post a message to it.
 * Messages are loaded when the view is created. Every request carries the tab id and section id
 * from the fragment's arguments. Sending posts the message with the stored user's id, or "guest",
 * and on success reloads the whole list through the same request the first load uses. Errors from
 * either request show an alert dialog with the localized error title.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.AppPreferences.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * The messages of one chat section ("author: text") and a field to post a new one.
 */
public class ChatFragment extends BaseFragment implements OnRequestListener<JSONObject> {

    public static final String TAG = ChatFragment.class.getSimpleName();

    @InjectView(R.id.chat_list)
    private ListView chatList;

    @InjectView(R.id.chat_edit)
    private EditText chatEdit;

    @InjectView(R.id.chat_send)
    private Button chatSend;

    /**
     * Set by ChatMenuFragment before this fragment is shown.
     */
    private Chat mChat;

    /**
     * position is the section's index and parentId its parent section (-1 for none); only the
     * section id and the tab are kept.
     */
    public static ChatFragment newInstanceById(int position, int sectionId, int parentId, Tab tab) {
        // The tab id and section id stored here are what sectionParams sends with every request.
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tab.getId());
        args.putInt("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setChat(Chat chat) {
        mChat = chat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout params of the layout's root element are not applied against
        // the container.
        View v = inflater.inflate(R.layout.fragment_chat, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button label comes from the vocabulary stored in preferences, under "chat_send".
        chatSend.setText(Vocabulary.getFromPreferences(getActivity()).get("chat_send"));
        chatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Runs on every view creation, so returning from the back stack loads the messages again.
        loadMessages();
    }

    /**
     * Builds a new map on each call, so the author and text that send adds never leak into later
     * loads.
     */
    private Map<String, String> sectionParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tab_id", String.valueOf(getArguments().getInt("tabId")));
        params.put("section_id", String.valueOf(getArguments().getInt("sectionId")));
        return params;
    }

    private void loadMessages() {
        // This fragment is the listener, so the reply arrives in onRequestSuccess, which fills the
        // list.
        AdamClient.getInstance().sendRequest("chat_messages", sectionParams(), this);
    }

    private void send() {
        // The stored user is read from base64 preferences; without one, the author sent is
        // "guest".
        User user = AppPreferences.getObjectBase64Preferences(getActivity(), Pref.USER_DATA, User.class);
        Map<String, String> params = sectionParams();
        params.put("author", user != null ? user.getId() : "guest");
        params.put("text", chatEdit.getText().toString());
        // The field is cleared as soon as its text is read, before the server replies.
        chatEdit.setText("");
        // A separate listener is used so the reply to a send is not parsed as a message list; on
        // success the list is fetched again.
        AdamClient.getInstance().sendRequest("chat_send", params, new OnRequestListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject result) {
                loadMessages();
            }

            @Override
            public void onRequestError(String error) {
                ChatFragment.this.onRequestError(error);
            }
        });
    }

    @Override
    public void onRequestSuccess(JSONObject result) {
        // Expects a "messages" array of objects. For example, {"author":"guest","text":"hi"}
        // becomes the row "guest: hi"; a missing author or text shows as an empty string.
        JSONArray messages = result.optJSONArray("messages");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            rows.add(message.optString("author") + ": " + message.optString("text"));
        }
        // The adapter is replaced on every load, so the list always shows the latest full set of
        // messages.
        chatList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onRequestError(String error) {
        ((BaseFragmentActivity) getActivity()).showAlertDialog(
                Vocabulary.getFromPreferences(getActivity()).get("other_dialog_error"), error);
    }
}
