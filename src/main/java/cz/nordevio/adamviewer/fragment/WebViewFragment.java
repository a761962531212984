package cz.nordevio.adamviewer.fragment;

import android.webkit.WebViewClient;

/**
 * Shows a webview tab's URL inside the app.
 */
public class WebViewFragment extends HtmlFragment {

    public static final String TAG = WebViewFragment.class.getSimpleName();

    public static WebViewFragment newInstanceById(int tabId) {
        return withTabId(new WebViewFragment(), tabId);
    }

    @Override
    protected void load() {
        // links open in this view, not in a browser
        mWebView.setWebViewClient(new WebViewClient());
        // The client is set before loading, so the first page and its redirects also stay in this
        // view.
        mWebView.loadUrl(tab.getUrl());
    }
}
