package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;

import roboguice.inject.InjectView;

/**
 * A link tab: opens its URL in the browser once the user opens the tab,
 * and shows the name, the URL and a button to open it again.
 */
public class LinkFragment extends BaseFragment {

    public static final String TAG = LinkFragment.class.getSimpleName();

    @InjectView(R.id.title)
    private TextView mTitle;

    @InjectView(R.id.link_url)
    private TextView mUrl;

    @InjectView(R.id.link_open)
    private Button mOpenButton;

    /**
     * Lives in the fragment instance, which stays on the back stack, so it survives the view being
     * recreated.
     */
    private boolean mOpened = false;

    public static LinkFragment newInstanceById(int tabId) {
        return withTabId(new LinkFragment(), tabId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_link, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public void onJsonDownload(MobileApps data) {
        super.onJsonDownload(data);

        if (tab != null && getActivity() != null) {
            mTitle.setText(tab.getName());
            mUrl.setText(tab.getUrl());
            mOpenButton.setText(Vocabulary.getFromPreferences(getActivity()).get("other_link_more_Information"));
            mOpenButton.setTextColor(colorSchema.getFontPrimaryInt());
            // The button follows the app's color schema, not the theme.
            mOpenButton.setBackgroundColor(colorSchema.getBgPrimaryInt());
            mOpenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink();
                }
            });
            // Covers data arriving after the tab has already become visible.
            openOnce();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the tab becoming visible after data has arrived. This can be called before
        // attach, which openOnce guards with isAdded.
        openOnce();
    }

    /**
     * Opens the URL when the user sees the tab (the tab pager also prepares the pages beside it, hidden),
     * and only once: the fragment instance stays on the back stack, so coming back does not open it again.
     */
    private void openOnce() {
        // tab is null until data arrives, so an early visibility change does nothing.
        if (!mOpened && tab != null && isAdded() && getUserVisibleHint()) {
            // The flag is set before opening, so a second call during the launch cannot open the
            // URL twice.
            mOpened = true;
            openLink();
        }
    }

    private void openLink() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tab.getUrl())));
    }
}
