/*
 * Shows stored push messages with their dates in a list backed by a list the adapter owns and
 * refills in setData. Each row forwards its own click, with the list as parent, to the listener
 * the adapter was given.
 */
package cz.nordevio.adamviewer.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.fragment.dialog.PushMessageDialogFragment;
import cz.nordevio.adamviewer.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored push messages with their dates. The dialog sets no click listener on its list, so each
 * row passes its own click to the listener.
 */
public class PushListAdapter extends ArrayAdapter<PushMessage> {

    private FragmentActivity mActivity;
    private PushMessageDialogFragment.DeleteListener mListener;
    /**
     * The same list object that ArrayAdapter holds, so changes to it change what getItem and
     * getCount return.
     */
    private List<PushMessage> mData;

    public PushListAdapter(FragmentActivity activity, PushMessageDialogFragment.DeleteListener listener) {
        // Creates the backing list here, so this class and ArrayAdapter share one instance.
        this(activity, listener, new ArrayList<PushMessage>());
    }

    private PushListAdapter(FragmentActivity activity, PushMessageDialogFragment.DeleteListener listener, List<PushMessage> data) {
        super(activity, R.layout.item_push, data);
        mActivity = activity;
        mListener = listener;
        mData = data;
    }

    public void setData(List<PushMessage> messages) {
        // Clears and refills the shared list instead of replacing the reference, which would leave
        // ArrayAdapter reading the old list.
        mData.clear();
        mData.addAll(messages);
        notifyDataSetChanged();
    }

    public List<PushMessage> getData() {
        // Returns the live backing list.
        return mData;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.item_push, parent, false);
        PushMessage message = getItem(position);
        ((TextView) row.findViewById(R.id.message)).setText(message.getMessage());
        ((TextView) row.findViewById(R.id.date)).setText(message.getDate());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parent is cast to AdapterView, so this adapter must back an AdapterView such as
                // a ListView; position and parent are final for use inside the listener.
                mListener.onItemClick((AdapterView<?>) parent, v, position, getItemId(position));
            }
        });
        return row;
    }
}
