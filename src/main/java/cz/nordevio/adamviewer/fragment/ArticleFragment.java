package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;

/**
 * An article tab: its first page shown as a page detail.
 */
public class ArticleFragment extends PageDetailFragment {

    public static String TAG = ArticleFragment.class.getSimpleName();

    public static ArticleFragment newInstanceById(int tabId) {
        ArticleFragment ff = new ArticleFragment();
        Bundle args = new Bundle();
        // "pagePosition" 0 picks the tab's first page. "tabId" is read by BaseFragment.getTab.
        args.putInt("pagePosition", 0);
        args.putInt("tabId", tabId);
        ff.setArguments(args);
        return ff;
    }
}
