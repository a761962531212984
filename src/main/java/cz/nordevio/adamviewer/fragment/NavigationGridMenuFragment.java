/*
 * Shows a tab's menu as a grid of tiles, with an optional logo header and a rotating banner, and
 * opens the tab that a tapped tile points to. Setup uses the app data cached in AppPreferences, or
 * passes the fragment itself to AdamClient as the listener for a download; the cached data goes
 * straight into onJsonDownload. onJsonDownload picks the tab, starts the banner and builds the
 * header. The header step decides when the grid gets its items: setupMenuItems runs only after the
 * logo load ends, or at once when there is no logo. For a loyalty_program tab, vouchers are
 * fetched, and if the program has exactly one item that item's tab is opened, guarded by a static
 * flag.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.NavigationGridMenuAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.view.HeaderFooterGridView;

import java.util.List;

import roboguice.inject.InjectView;

public class NavigationGridMenuFragment extends BaseFragment {

    public static final String TAG = NavigationGridMenuFragment.class.getSimpleName();

    @InjectView(R.id.grid)
    private HeaderFooterGridView grid;

    @InjectView(R.id.banner_container)
    private LinearLayout bannerContainer;

    @InjectView(R.id.banner)
    private ImageView banner;

    /**
     * Static, so one flag is shared by every instance of this class; it is cleared whenever a grid
     * view is created and set once the single loyalty item has been opened.
     */
    private static boolean mCardShown = false;

    /**
     * Only the "position" key is set here; newInstanceById sets "tabId" instead, so a fragment
     * carries one of the two keys.
     */
    public static NavigationGridMenuFragment newInstance(int position) {
        NavigationGridMenuFragment f = new NavigationGridMenuFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);

        return f;
    }

    public static NavigationGridMenuFragment newInstanceById(int tabID) {
        NavigationGridMenuFragment f = new NavigationGridMenuFragment();
        Bundle b = new Bundle();
        b.putInt("tabId", tabID);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view, so no container layout params are applied to the root of
        // the layout.
        return inflater.inflate(R.layout.fragment_navigation_grid_menu, null);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared on each new view, so a freshly built grid may open the single loyalty item
        // again.
        mCardShown = false;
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
        MobileApps mobileApps = null;
        if (AppPreferences.getApps() != null) {
            mobileApps = AppPreferences.getApps();
        }

        // When the data is downloaded, this fragment is the listener; cached data skips the
        // network and goes through the same onJsonDownload path.
        if (mobileApps == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApps);
        }
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        super.onJsonDownload(mobileApps);

        // Stored on App before any check, including when mobileApps is null.
        App.getInstance().setMobileApps(mobileApps);

        if (mobileApps != null) {
            // A tab already resolved is used as is; otherwise the main tab named by the data is
            // taken, and on that branch vouchers are not loaded even for a loyalty_program tab.
            if (tab != null) {
                String tabType = tab.getType().getName().toString();
                setupBannerTimer(tab, bannerContainer, banner);
                setupHeader(tab);
                if (tabType.contentEquals("loyalty_program")) {
                    loadVouchers();
                }
            } else {
                tab = mobileApps.getTab(mobileApps.getMainTabID());
                tab.getType().getName().toString();
                setupBannerTimer(tab, bannerContainer, banner);
                setupHeader(tab);
            }
        }
    }

    @Override
    public void onErrorDownload(String message) {
        super.onErrorDownload(message);
    }

    /**
     * Loyalty tabs take their menu from the loyalty program, other tabs from the plain menu; a
     * null menu leaves the grid without items.
     */
    private void setupHeader(final Tab tab) {
        Menu menu;
        String tabType = tab.getType().getName().toString();
        if (tabType.contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }

        if (menu != null) {
            final View header = getActivity().getLayoutInflater().inflate(R.layout.item_grid_navigation_menu_header, null);
            ViewGroup logoContainer = (ViewGroup) header.findViewById(R.id.logo_container);

            final ImageView logoImage = (ImageView) header.findViewById(R.id.logo);
            final UniImage image = menu.getImage();
            if (image != null) {
                // The header is added only once, after the logo has been loaded
                if (grid.getHeaderViewCount() == 0) {
                    String imageUrl = image.getUrl();

                    // Picasso loads asynchronously; on success the header is added and the items
                    // are built only while grid is still set, and on error the items are built
                    // without a header, so taps then take the no-header path.
                    Picasso.with(getActivity()).load(imageUrl).into(logoImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (grid != null) {
                                grid.addHeaderView(header, false);
                                setupMenuItems(tab);
                            }
                        }

                        @Override
                        public void onError() {
                            setupMenuItems(tab);
                        }
                    });
                }
            } else {
                // With no image, no header is added at all and the items are built straight away.
                logoImage.setVisibility(View.GONE);
                setupMenuItems(tab);
            }
        }
    }

    private void loadVouchers() {
        AdamClient.getInstance().getVouchers(new OnJsonResponseListener<List<Voucher>>() {
            @Override
            public void onResponse(List<Voucher> vouchers) {
                App.getInstance().setVouchers(vouchers);
                // a screen left before the answer came has no activity to show it in
                if (getActivity() != null) {
                    onVoucherLoad();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
            }
        });
    }

    private void onVoucherLoad() {
        showCard(tab);
    }

    /**
     * Opens the only item's tab through showFragmentByIdWithPop when the loyalty program has
     * exactly one item; with two or more items nothing is opened here.
     */
    private void showCard(Tab tab) {
        App app = App.getInstance();
        MobileApps mobileApps = app.getMobileApps();
        mobileApps.getAuthentication();

        if (tab.getLoyaltyProgram().getItems().size() == 1) {

            if (!mCardShown) {
                ((MainActivity) getActivity()).showFragmentByIdWithPop(tab.getLoyaltyProgram().getItems().get(0).getTab(), true);
                mCardShown = true;
            }

        }
    }

    private void setupMenuItems(final Tab tab) {
        final Menu menu;
        final String tabType = tab.getType().getName().toString();

        if (tabType.contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }

        if (menu != null) {
            final int columns = menu.getColumns();
            NavigationGridMenuAdapter adapter = new NavigationGridMenuAdapter(getActivity(), columns, mobileApp);

            if (tabType.contentEquals("loyalty_program")) {
                // Loyalty items come from AppPreferences rather than from the downloaded tab, and
                // replace the menu's list before the adapter reads it.
                menu.setItems(AppPreferences.getLoyaltyItemsList());
            }

            adapter.setData(menu);

            grid.setNumColumns(columns);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // if grid contains header (which in fact is an empty view already sorted by grid)
                    // we need to fix position of selected item
                    if (grid.getHeaderViewCount() == 0) {
                        // Worked case with 3 columns: with no header, a tap at 0 becomes 3, passes
                        // the check below and is brought back to item 0; with a header, a tap at 4
                        // stays 4 and maps to item 1.
                        position = position + columns;
                    }

                    if (position > 0) {
                        App app = App.getInstance();
                        // The app data is reloaded from AppPreferences and set on App on every
                        // tap.
                        MobileApps mobileApps = AppPreferences.getApps();
                        app.setMobileApps(mobileApps);

                        position = position - columns;
                        Menu.Item item = menu.getItems().get(position);

                        int tabID = item.getTab();
                        Tab tabToGo = null;

                        List<Tab> tabs = AppPreferences.getTabs();

                        // The loop has no break, so when several tabs share an id the last one
                        // wins; with no match, nothing is opened.
                        for (Tab tab : tabs) {
                            if (tab.getId() == tabID) {
                                tabToGo = tab;
                            }
                        }

                        if (tabToGo != null) {
                            ((MainActivity) getActivity()).showFragment(tabToGo);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 9007 closes this screen through the activity's back handling.
        if (requestCode == 9007) {
            getActivity().onBackPressed();
        }
    }

}
