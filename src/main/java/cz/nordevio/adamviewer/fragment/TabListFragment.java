/*
 * Shows the child tabs of a tab list tab as a plain list of their names. As in PageFragment,
 * onViewCreated calls loadData and the list is built in onJsonDownload from the inherited tab
 * field. Each child id is looked up through mobileApp, and ids that resolve to no tab are skipped.
 * A tap hands the matching child tab to MainActivity.showFragment.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * A tabList tab: the names of its child tabs; a tap opens the child tab.
 */
public class TabListFragment extends BaseFragment {

    public static final String TAG = TabListFragment.class.getSimpleName();

    @InjectView(R.id.list)
    private ListView mList;

    public static TabListFragment newInstanceById(int tabId) {
        return withTabId(new TabListFragment(), tabId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, null);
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
            // children and names are filled together, so row i in names is always tab i in
            // children, even when ids are skipped. For example, with ids [3, 7, 9] and no tab for
            // 7, there are two rows and position 1 opens tab 9.
            final List<Tab> children = new ArrayList<Tab>();
            List<String> names = new ArrayList<String>();
            for (Integer id : tab.getTabList()) {
                Tab child = mobileApp.getTab(id);
                if (child != null) {
                    children.add(child);
                    names.add(child.getName());
                }
            }
            mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
            // children is final so the anonymous listener can capture it.
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MainActivity) getActivity()).showFragment(children.get(position));
                }
            });
        }
    }
}
