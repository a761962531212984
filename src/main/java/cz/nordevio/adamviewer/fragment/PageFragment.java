/*
 * Shows the pages of a page tab as a list, each row with a title, a formatted date and an optional
 * image loaded by Picasso. onViewCreated only calls loadData, and the list is built in
 * onJsonDownload, after the super call, from the inherited tab field. A tap opens either the page
 * pager or a single page detail, depending on the tab's display setting. It passes the position
 * and the tab id so the detail can find the same page again.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;

import roboguice.inject.InjectView;

/**
 * The pages of a page tab as a list; a tap opens the page detail (or the pager, by the tab's display).
 */
public class PageFragment extends BaseFragment {

    public static final String TAG = PageFragment.class.getSimpleName();

    @InjectView(R.id.list)
    private ListView mList;

    public static PageFragment newInstanceById(int tabId) {
        return withTabId(new PageFragment(), tabId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is not filled here but in onJsonDownload.
        loadData();
    }

    @Override
    public void onJsonDownload(MobileApps data) {
        super.onJsonDownload(data);

        // Without a tab there are no pages to show, and without an activity the fragment is not
        // attached, so there is no context for the adapter or for the activity cast in the click
        // listener.
        if (tab != null && getActivity() != null) {
            // R.id.title is given as the adapter's text id, so super.getView fills it from
            // toString before getView sets the page title there.
            mList.setAdapter(new ArrayAdapter<Page>(getActivity(), R.layout.item_page, R.id.title, tab.getPageList()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    Page page = getItem(position);
                    ((TextView) v.findViewById(R.id.title)).setText(page.getTitle());
                    ((TextView) v.findViewById(R.id.date_tv)).setText(page.getDateFromMoreNice());
                    ImageView image = (ImageView) v.findViewById(R.id.image);
                    // A null or empty image URL hides the image view. The VISIBLE branch is needed
                    // because a recycled row may have been hidden earlier for a page without an
                    // image.
                    if (TextUtils.isEmpty(page.getImage())) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(page.getImage()).into(image);
                    }
                    return v;
                }
            });
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Fragment fragment;
                    String fragmentTag;
                    // Only the viewpager display opens the pager. Any other display, or none,
                    // opens the single page detail.
                    if (tab.getConfig().getDisplay() == Tab.Config.Display.viewpager) {
                        // The position together with the tab id lets the detail find the page in
                        // the same tab's page list.
                        fragment = PageDetailViewPagerFragment.newInstanceById(position, tab.getId());
                        fragmentTag = PageDetailViewPagerFragment.TAG;
                    } else {
                        fragment = PageDetailFragment.newInstanceById(position, tab.getId());
                        fragmentTag = PageDetailFragment.TAG;
                    }
                    ((MainActivity) getActivity()).replaceFragment(fragment, fragmentTag, true);
                }
            });
        }
    }
}
