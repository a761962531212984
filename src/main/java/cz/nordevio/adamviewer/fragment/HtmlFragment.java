/*
 * Shows the HTML of an html tab in a WebView once the downloaded data has resolved the tab.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;

import roboguice.inject.InjectView;

/**
 * Shows an html tab's HTML.
 */
public class HtmlFragment extends BaseFragment {

    public static final String TAG = HtmlFragment.class.getSimpleName();

    /**
     * Protected so that subclasses can reach the web view.
     */
    @InjectView(R.id.webview)
    protected WebView mWebView;

    public static HtmlFragment newInstanceById(int tabId) {
        return withTabId(new HtmlFragment(), tabId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public void onJsonDownload(MobileApps data) {
        super.onJsonDownload(data);

        // The HTML is loaded only once the tab is known and the fragment is attached.
        if (tab != null && getActivity() != null) {
            load();
        }
    }

    /**
     * Protected so that subclasses can load something else into the same web view.
     */
    protected void load() {
        // The backend URL serves as the base, so relative links and images in the HTML resolve
        // against it. The content is read as UTF-8 HTML, and no history URL is set.
        mWebView.loadDataWithBaseURL(AdamClient.getUrl(), tab.getHtml(), "text/html", "UTF-8", null);
    }
}
