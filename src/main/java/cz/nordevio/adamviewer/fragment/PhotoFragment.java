/*
 * Lists a tab's photos in a grid with pull-to-refresh. Data comes from the MobileApps copy cached
 * in App or, when there is none and on every swipe, from a new AdamClient request that reports
 * back to this fragment through onJsonDownload or onErrorDownload. Both callbacks stop the refresh
 * spinner, and a tap on a cell opens PhotoActivity at that image.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.adapter.PhotoAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;

import roboguice.inject.InjectView;

/**
 * Displays photos in a grid and allows the user to scroll through them.
 * <p/>
 * A new instance of this fragment can be created using the
 * PhotoFragment#newInstance(int) method.
 */
public class PhotoFragment extends BaseFragment {

    public static final String TAG = PhotoFragment.class.getSimpleName();

    @InjectView(R.id.gridview)
    private GridView gridView;

    @InjectView(R.id.swipeContainer)
    private SwipeRefreshLayout swipeContainer;


    /**
     * Stores a tab position; the tabId key stays unset.
     */
    public static PhotoFragment newInstance(int position) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores a tab id; the position key stays unset, so the tab position sent on a tap is 0.
     */
    public static PhotoFragment newInstanceById(int tabId) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_photo, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MobileApps data = App.getInstance().getMobileApps();
        if (data != null) {
            onJsonDownload(data);
        } else {
            // With no cached data, the first fill waits for the download started here.
            refreshFragmentContent();
        }

        // Each swipe starts a new download, and the spinner stays on until one of the two
        // callbacks clears it.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                AdamClient.getInstance().getMobileAppsData(PhotoFragment.this);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onJsonDownload(MobileApps data) {
        super.onJsonDownload(data);

        if (tab != null) {
            // Read on each bind and captured by the click listener; a fragment made by id reads 0
            // here.
            final int tabPosition = getArguments().getInt("position");

            final PhotoAdapter adapter = new PhotoAdapter(getBaseActivity());
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    // Sends the tapped grid index together with the tab position and the id of the
                    // bound tab.
                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                    intent.putExtra("imagePosition", position);
                    intent.putExtra("tabPosition", tabPosition);
                    intent.putExtra("tabId", tab.getId());
                    startActivity(intent);

                }
            });

            // Data reaches the adapter after the click listener is set, and the spinner is cleared
            // here only when a tab was found.
            adapter.setData(tab.getContentList());
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onErrorDownload(String messageRes) {
        super.onErrorDownload(messageRes);

        // A failed download also ends the refresh, so the spinner does not stay on.
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void refreshFragmentContent() {
        // Used when no cached data exists; the result arrives later through onJsonDownload or
        // onErrorDownload.
        AdamClient.getInstance().getMobileAppsData(this);
    }
}
