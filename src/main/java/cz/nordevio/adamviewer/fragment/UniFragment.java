/*
 * Shows one tab built from generic "uni" items, given either a position or a tab id in its
 * arguments. setup() either uses the MobileApps data App already holds or asks AdamClient to
 * download it; both ways end in onJsonDownload. That method creates or reuses a UniContent bound
 * to the content layout and refills it with the tab's items. Later lifecycle calls (resume,
 * activity results, state saving) are passed on to that UniContent once it exists.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.component.UniContent;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.UniItem;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.List;

import roboguice.inject.InjectView;

public class UniFragment extends BaseFragment {
    public final static String TAG = UniFragment.class.getSimpleName();
    @InjectView(R.id.content)
    private LinearLayout content;

    private UniContent uniContent;

    /**
     * Stores the position under "position" in the arguments, which Android keeps when it recreates
     * the fragment.
     */
    public static UniFragment newInstance(int position) {
        UniFragment fragment = new UniFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the tab id under "tabId" rather than a position.
     */
    public static UniFragment newInstanceById(int tabId) {
        UniFragment fragment = new UniFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uni, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // uniContent stays null until the first onJsonDownload, so a resume before the data
        // arrives has nothing to refresh.
        if (uniContent != null) {
            uniContent.refreshViewsAccordingItsUniItems();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setup(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UniContent gets the result before the base class handles it.
        uniContent.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState = uniContent.onSaveInstanceState(outState);
        } catch (NullPointerException e) {
            // content not created yet, nothing to save
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        super.onJsonDownload(apps);

        // A new UniContent is built on the first load or when the tab asks for a refresh;
        // otherwise the existing one is kept and pointed at the current content layout, which is a
        // new view after each view creation.
        if (uniContent == null || tab.isRefresh()) {
            uniContent = new UniContent(((MainActivity) getActivity()), content, tab.getUni(), this, tab.getId(), colorSchema);
        } else {
            uniContent.setContent(content);
        }
        // Existing views are cleared before the items are added again, so repeated downloads do
        // not stack duplicate items.
        uniContent.removeAllViews();

        List<UniItem> items = tab.getUni().getUniItems();
        uniContent.addUniItems(items);
    }

    @Override
    public void onErrorDownload(String messageRes) {
        super.onErrorDownload(messageRes);
    }

    @Override
    public void onResponse(AdamResponse result) {
        super.onResponse(result);
    }

    private void setup(Bundle savedInstanceState) {
        MobileApps mobileApp = App.getInstance().getMobileApps();
        // Without cached data the request runs and its result arrives later through the listener;
        // with cached data onJsonDownload runs at once, during onViewCreated.
        if (mobileApp == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApp);
        }
    }

    @Override
    public void refreshFragmentContent() {

        // Shows the activity's indeterminate progress and downloads the data again; the answer
        // comes back through onJsonDownload.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(this);
    }
}
