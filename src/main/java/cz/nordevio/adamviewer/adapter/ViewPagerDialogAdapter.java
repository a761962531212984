/*
 * Pages through a tab's pages, each shown as a page detail fragment made from the page index and
 * the tab id.
 */
package cz.nordevio.adamviewer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.PageDetailFragment;
import cz.nordevio.adamviewer.model.Tab;

/**
 * One page detail per page of the tab.
 */
public class ViewPagerDialogAdapter extends FragmentStatePagerAdapter {

    private int mTabId;
    private Tab mTab;

    public ViewPagerDialogAdapter(FragmentManager fm, int tabId) {
        super(fm);
        mTabId = tabId;
        // The tab is looked up once here; getCount reads its page list on each call.
        mTab = App.getInstance().getMobileApps().getTab(tabId);
    }

    @Override
    public Fragment getItem(int position) {
        return PageDetailFragment.newInstanceById(position, mTabId, true);
    }

    @Override
    public int getCount() {
        return mTab.getPageList().size();
    }
}
