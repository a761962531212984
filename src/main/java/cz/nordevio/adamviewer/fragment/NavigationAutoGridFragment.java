/*
 * Shows a tab's menu as a vertical staggered grid, with the column count taken from the menu and a
 * logo URL taken from the menu image. setup takes the app data stored in preferences or, when none
 * is stored, asks the network client with this fragment as the listener. Both paths end in
 * onJsonDownload, which stores the data on the application object and uses the tab field if set,
 * otherwise the app's main tab. It then sets up banner, header and grid in that order.
 * onTabSelected forwards a chosen tab to the main activity's showFragment.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.NavigationRecycleAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.RecyclerViewTabShowListener;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;

import roboguice.inject.InjectView;

public class NavigationAutoGridFragment extends BaseFragment implements RecyclerViewTabShowListener {

    public static final String TAG = NavigationAutoGridFragment.class.getSimpleName();


    private NavigationRecycleAdapter mAdapter;


    /**
     * Fragment objects
     */
    @InjectView(R.id.banner_container)
    private LinearLayout mBannerContainer;

    @InjectView(R.id.banner)
    private ImageView mBanner;

    @InjectView(R.id.recycle)
    private RecyclerView mRecyclerView;

    private String mLogoUrl = null;


    /**
     * The tab id is stored in the arguments under the key "tabId".
     */
    public static NavigationAutoGridFragment newInstanceById(int tabID) {
        NavigationAutoGridFragment fragment = new NavigationAutoGridFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("tabId", tabID);

        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout root's layout_* attributes are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_grid_auto_navigation, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup fills the banner and grid views, so it is only called once the view exists.
        setup();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    private void setup() {
        MobileApps mobileApp = null;
        if (AppPreferences.getApps() != null)
            mobileApp = AppPreferences.getApps();

        // With nothing stored, this fragment is passed as the listener, and the download is
        // expected to come back through onJsonDownload.
        if (mobileApp == null)
            AdamClient.getInstance().getMobileAppsData(this);
        else
            onJsonDownload(mobileApp);

    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        super.onJsonDownload(apps);

        // The data is stored on the application object before the null check, so a null result
        // also replaces the stored value.
        App.getInstance().setMobileApps(apps);


        if (apps != null) {

            if (tab != null) {
                String type = tab.getType().getName().toString();

                setupBannerTimer(tab, mBannerContainer, mBanner);
                // The header must be set up before the menu items, because setupHeader sets
                // mLogoUrl and the grid adapter is built with that value.
                setupHeader(tab);


                setupMenuItems(tab);

                if (type.contentEquals("loyalty_program")) {
                }
            } else {
                // The main tab is written to the field, so a later download takes the first branch
                // with the same tab.
                tab = apps.getTab(apps.getMainTabID());
                String type = tab.getType().getName().toString();



                setupBannerTimer(tab, mBannerContainer, mBanner);
                setupHeader(tab);


                setupMenuItems(tab);

            }
        }
    }


    private void setupHeader(Tab tab) {

        Menu menu;

        String tabTypeName = tab.getType().getName().toString();

            // A loyalty_program tab uses its loyalty program menu, and every other type uses the
            // regular menu; setupMenuItems repeats this choice.
            if (tabTypeName.contentEquals("loyalty_program"))
                menu = tab.getLoyaltyProgram();
            else
                menu = tab.getMenu();



        if (menu != null) {
            UniImage uniImage = menu.getImage();

            if (uniImage != null) {

                // mLogoUrl is only set when the menu has an image; otherwise it keeps its previous
                // value, which starts as null.
                mLogoUrl = uniImage.getUrl();



            }
        }
    }


    private void setupMenuItems(Tab tab) {

        Menu menu;

        String type = tab.getType().getName().toString();

            if (type.contentEquals("loyalty_program"))
                menu = tab.getLoyaltyProgram();
            else
                menu = tab.getMenu();


        if (menu != null) {

            int columns = menu.getColumns();

            // loyalty program items come from the stored preferences
            if (type.contentEquals("loyalty_program")) {
                menu.setItems(AppPreferences.getLoyaltyItemsList());
            }

            mAdapter = new NavigationRecycleAdapter(mLogoUrl, mobileApp, menu, this.getActivity(), this);
            // The column count comes from the menu, so a value of 2 lays items out in two vertical
            // columns. GAP_HANDLING_NONE stops the layout manager from moving items to close gaps.
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }
    }


    @Override
    public void onTabSelected(Tab tab) {

        ((MainActivity) getActivity()).showFragment(tab);

    }

}
