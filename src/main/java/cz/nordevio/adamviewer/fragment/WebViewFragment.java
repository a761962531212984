package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;

import roboguice.inject.InjectView;

/**
 * Shows a webview tab's URL inside the app.
 */
public class WebViewFragment extends BaseFragment {

    public static final String TAG = WebViewFragment.class.getSimpleName();

    @InjectView(R.id.webview)
    private WebView mWebView;

    public static WebViewFragment newInstanceById(int tabId) {
        return withTabId(new WebViewFragment(), tabId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // links open in this view, not in a browser
        mWebView.setWebViewClient(new WebViewClient());
        loadData();
    }

    @Override
    public void onJsonDownload(MobileApps data) {
        super.onJsonDownload(data);

        if (tab != null && getActivity() != null) {
            mWebView.loadUrl(tab.getUrl());
        }
    }
}
