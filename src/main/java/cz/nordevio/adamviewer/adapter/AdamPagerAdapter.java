/*
 * Supplies the TAB navigation pages: each position maps to a tab in the tab list and a type in the
 * types array, and getItem builds the fragment for that type with the tab's id. The titles, types
 * and tabs are read by the same position, so they must be parallel; getCount uses the titles
 * length. FragmentStatePagerAdapter calls getItem only when a page has to be created.
 */
package cz.nordevio.adamviewer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cz.nordevio.adamviewer.fragment.ArticleFragment;
import cz.nordevio.adamviewer.fragment.ChatMenuFragment;
import cz.nordevio.adamviewer.fragment.ClientFragment;
import cz.nordevio.adamviewer.fragment.ContactFragment;
import cz.nordevio.adamviewer.fragment.FormFragment;
import cz.nordevio.adamviewer.fragment.HtmlFragment;
import cz.nordevio.adamviewer.fragment.LinkFragment;
import cz.nordevio.adamviewer.fragment.NavigationAutoGridFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.NavigationListMenuFragment;
import cz.nordevio.adamviewer.fragment.OrderFragment;
import cz.nordevio.adamviewer.fragment.PageFragment;
import cz.nordevio.adamviewer.fragment.PhotoFragment;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.fragment.ReservationFragment;
import cz.nordevio.adamviewer.fragment.TabListFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.WebViewFragment;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

/**
 * Pages of the TAB navigation: one fragment per tab, chosen by the tab's type as MainActivity.showFragment does.
 */
public class AdamPagerAdapter extends FragmentStatePagerAdapter {

    private String[] mTitles;
    private Tab.Type.Name[] mTypes;
    private List<Tab> mTabs;

    /**
     * The three collections are kept as given; titles[i], types[i] and tabs.get(i) must describe
     * the same tab.
     */
    public AdamPagerAdapter(FragmentManager fm, String[] titles, Tab.Type.Name[] types, List<Tab> tabs) {
        super(fm);
        mTitles = titles;
        mTypes = types;
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Tab tab = mTabs.get(position);
        int id = tab.getId();
        // The type comes from the types array, not from tab.getType(), so the array decides which
        // fragment is built.
        switch (mTypes[position]) {
            case contact:
                return ContactFragment.newInstanceById(id);
            case html:
                return HtmlFragment.newInstanceById(id);
            case reservation:
                return ReservationFragment.newInstanceById(id);
            case photo:
                return PhotoFragment.newInstanceById(id);
            case order:
                return OrderFragment.newInstanceById(id);
            case radio:
                return RadioFragment.newInstanceById(id);
            case form:
                return FormFragment.newInstanceById(id);
            case link:
                return LinkFragment.newInstanceById(id);
            case webview:
                return WebViewFragment.newInstanceById(id);
            case tabList:
                return TabListFragment.newInstanceById(id);
            case content:
                return UniFragment.newInstanceById(id);
            case article:
                return ArticleFragment.newInstanceById(id);
            case chat:
                // The chat fragment also gets the tab's chat object, set after it is created.
                ChatMenuFragment chatFragment = ChatMenuFragment.newInstanceById(id);
                chatFragment.setChat(tab.getChat());
                return chatFragment;
            case loyalty_program:
                // Loyalty program uses newInstance instead of newInstanceById, still with the tab
                // id.
                return ClientFragment.newInstance(id);
            case menu:
                // Any display other than GRID gives a list; a GRID menu with AUTO shape gives the
                // auto grid, any other shape the fixed grid. The tab must have a menu here.
                if (tab.getMenu().getDisplay() != Menu.Display.GRID) {
                    return NavigationListMenuFragment.newInstanceById(id);
                }
                if (tab.getMenu().getShape() == Menu.Shape.AUTO) {
                    return NavigationAutoGridFragment.newInstanceById(id);
                }
                return NavigationGridMenuFragment.newInstanceById(id);
            // Types without a case of their own fall back to a generic page.
            default:
                return PageFragment.newInstanceById(id);
        }
    }

    /**
     * One page per main menu item; the top-level tabs come in the same order.
     */
    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
