/*
 * A dialog that lists the stored push messages and lets the user delete them one at a time by
 * tapping. The colour schema passed to newInstance is read back from the arguments in
 * onViewCreated and then colours the title divider and the close button; the texts come from the
 * stored vocabulary. Messages are loaded from PushPreferences into a PushListAdapter. A tap
 * removes a message from the preferences by its date and from the adapter, and the dialog shows
 * the empty text once none remain.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.PushListAdapter;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.preferences.PushPreferences;

import java.util.List;

import roboguice.inject.InjectView;

public class PushMessageDialogFragment extends BaseDialogFragment {

    public static final String TAG = PushMessageDialogFragment.class.getSimpleName();
    private static final String PUSH_EMPTY_KEY = "push_empty";
    private static final String PUSH_TITLE_KEY = "push_title";
    private static final String PUSH_CLOSE_KEY = "push_close";

    /**
     * Static, so newInstance sets it for every instance; it is also kept in the arguments, from
     * which a dialog that the system recreates in a new process takes it.
     */
    private static ColorSchema mColorSchema;

    @InjectView(R.id.push_close_button)
    private Button closeButton;

    @InjectView(R.id.push_list)
    private ListView listView;

    @InjectView(R.id.push_empty)
    private TextView pushEmpty;

    @InjectView(R.id.push_title)
    private TextView pushTitle;

    @InjectView(R.id.push_title_divider)
    private View divider;

    public static PushMessageDialogFragment newInstance(ColorSchema colorSchema) {

        PushMessageDialogFragment dialogFragment = new PushMessageDialogFragment();
        mColorSchema = colorSchema;
        Bundle args = new Bundle();
        // Stored under the key colorSchema, which onViewCreated reads back before any colour is
        // used.
        args.putSerializable("colorSchema", colorSchema);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Called last in onViewCreated, after the injected views exist.
     */
    private void setLanguage() {

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        pushEmpty.setText(vocabulary.get(PUSH_EMPTY_KEY));
        pushTitle.setText(vocabulary.get(PUSH_TITLE_KEY));
        closeButton.setText(vocabulary.get(PUSH_CLOSE_KEY));
    }


    private void setupButton() {

        // Depends on mColorSchema having been set from the arguments in onViewCreated; the primary
        // background colour is passed to getButtonSelector as both of its first two arguments.
        int backgroundColor = mColorSchema.getBgPrimaryInt();
        StateListDrawable selector = mColorSchema.getButtonSelector(backgroundColor, backgroundColor, 1.0f, 1);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackgroundDrawable(selector);
        } else {
            closeButton.setBackground(selector);
        }

        int textColor = mColorSchema.getFontPrimaryInt();
        closeButton.setTextColor(textColor);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_push, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleBar(view);
        // Reassigned here before the divider and setupButton use it.
        mColorSchema = (ColorSchema) getArguments().getSerializable("colorSchema");

        divider.setBackgroundColor(mColorSchema.getBgPrimaryInt());
        List<PushMessage> pushMessageList = PushPreferences.getAllMessages(getActivity());
        // DeleteListener is an inner class, so it can reach this dialog's list view and empty
        // text.
        PushListAdapter adapter = new PushListAdapter(getActivity(), new DeleteListener());
        listView.setAdapter(adapter);

        adapter.setData(pushMessageList);

        // Only the empty case is switched here; otherwise the visibility set in the layout
        // applies.
        if (adapter.getData().size() == 0) {
            listView.setVisibility(View.GONE);
            pushEmpty.setVisibility(View.VISIBLE);
        }

        setupButton();
        setLanguage();
    }

    /**
     * Deletes the tapped message. PushPreferences finds it by its date, and the adapter drops the
     * same item.
     */
    public class DeleteListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            PushListAdapter adapter = ((PushListAdapter) listView.getAdapter());
            // Both getItem calls run before remove, so each one reads the item at the tapped
            // position before the later rows shift up.
            PushPreferences.removeMessage(adapter.getItem(position).getDate(), getActivity());
            adapter.remove(adapter.getItem(position));
            adapter.notifyDataSetChanged();
            // Both branches set visibility, so the list and the empty text match the adapter after
            // every delete.
            if (adapter.getData().size() == 0) {
                listView.setVisibility(View.GONE);
                pushEmpty.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                pushEmpty.setVisibility(View.GONE);
            }
        }

    }

}
