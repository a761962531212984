/*
 * Shows a tab's menu as a vertical list with a logo header and a banner; article menus also get a
 * text search that filters the shown items. App data comes from the copy held in App or, when that
 * is missing, from AdamClient. onJsonDownload needs both a tab and an activity, and then builds
 * the search, the header and the adapter in that order. The adapter is kept in mAdapter, so the
 * search and the item click both work on the items currently shown. For loyalty_program tabs,
 * vouchers are fetched, and a program with exactly one item has that item's tab opened, guarded by
 * a static flag.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.NavigationArticleMenuAdapter;
import cz.nordevio.adamviewer.adapter.NavigationListMenuAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class NavigationListMenuFragment extends BaseFragment {

    public static final String TAG = NavigationListMenuFragment.class.getSimpleName();

    @InjectView(R.id.list)
    private ListView list;

    @InjectView(R.id.search)
    private ViewGroup search;

    @InjectView(R.id.search_edit_text)
    private EditText searchEditText;

    @InjectView(R.id.close)
    private ImageButton closeSearch;

    @InjectView(R.id.banner_container)
    private LinearLayout bannerContainer;

    @InjectView(R.id.banner)
    private ImageView banner;

    /**
     * Holds either the list adapter or the article adapter chosen in setupMenuItems; the search
     * casts it to the article type, which matches because search is only wired for ARTICLE menus.
     */
    private ListAdapter mAdapter;

    private static final String POSITION_KEY = "position";

    /**
     * Vocabulary key for the hint text of the search field.
     */
    private static final String PAGE_SEARCH_HINT_KEY = "page_search_hint";

    /**
     * Static and shared by all instances; nothing in this class clears it, so once it is set no
     * later list screen opens the card again.
     */
    private static boolean mCardShown = false;

    public static NavigationListMenuFragment newInstance(int position) {
        NavigationListMenuFragment f = new NavigationListMenuFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);

        return f;
    }

    public static NavigationListMenuFragment newInstanceById(int tabID) {
        NavigationListMenuFragment f = new NavigationListMenuFragment();
        Bundle b = new Bundle();
        b.putInt("tabId", tabID);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_list_menu, null);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        // Reads the in-memory copy on App, not AppPreferences as the grid screen does.
        MobileApps mobileApps = App.getInstance().getMobileApps();

        if (mobileApps != null) {
            onJsonDownload(mobileApps);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        super.onJsonDownload(mobileApps);

        // Both are required: the following steps inflate views and read resources through the
        // activity.
        if (tab != null && getActivity() != null) {
            if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
                loadVouchers();
            }
            setupBannerTimer(tab, bannerContainer, banner);
            setupList();
        }
    }

    @Override
    public void onErrorDownload(String message) {
        super.onErrorDownload(message);
    }

    /**
     * Order matters: the header is added before setAdapter, which older Android versions require
     * for ListView headers.
     */
    private void setupList() {
        setupSearch();
        setupHeader();
        setupMenuItems();
    }

    private void setupHeader() {
        View header = getActivity().getLayoutInflater().inflate(R.layout.item_list_navigation_menu_header, null);
        // Not clickable, and added below as non-selectable, so only menu rows react to taps.
        header.setClickable(false);

        ImageView logoImage = (ImageView) header.findViewById(R.id.logo);

        Menu menu;

        if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }

        menu.getItems();
        UniImage image = menu.getImage();

        if (image != null) {
            String imageUrl = image.getUrl();
            Picasso.with(getActivity()).load(imageUrl).into(logoImage);
        } else {
            logoImage.setVisibility(View.GONE);
            // Without a logo, the header still keeps at least the action bar height.
            header.setMinimumHeight((int) getResources().getDimension(R.dimen.action_bar_height));
        }

        list.addHeaderView(header, null, false);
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

    /**
     * Public and also run when the search closes; each call builds a new adapter from the full
     * item list, which drops any filtered view. For a display other than LIST or ARTICLE, mAdapter
     * keeps its previous value.
     */
    public void setupMenuItems() {
        Menu menu;

        if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }

        final List<Menu.Item> menuList = menu.getItems();

        if (menu.getDisplay() == Menu.Display.LIST) {
            mAdapter = new NavigationListMenuAdapter(getActivity().getApplicationContext(), getActivity(), menuList);
        } else if (menu.getDisplay() == Menu.Display.ARTICLE) {
            mAdapter = new NavigationArticleMenuAdapter(getActivity().getApplicationContext(), getActivity(), menuList, mobileApp);
            // Article menus get their own divider height from resources; list menus keep the
            // ListView's current divider.
            int dividerHeight = (int) getActivity().getResources().getDimension(R.dimen.article_menu_item_divider_height);
            list.setDividerHeight(dividerHeight);
        }

        list.setAdapter(mAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    int listHeaderViewCount = list.getHeaderViewsCount();
                    // One is subtracted whenever any header exists, so with the logo header a tap
                    // at list position 3 reads adapter item 2.
                    position = listHeaderViewCount > 0 ? position - 1 : position;

                    Menu menu;

                    if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
                        menu = tab.getLoyaltyProgram();
                    } else {
                        menu = tab.getMenu();
                    }

                    // the adapter holds the items shown, which a search may have filtered
                    Menu.Item item = (Menu.Item) mAdapter.getItem(position);

                    int tabID = item.getTab();

                    // The target is looked up on the inherited mobileApp; a null result opens
                    // nothing.
                    Tab tabToGo = mobileApp.getTab(tabID);

                    if (tabToGo != null) {
                        ((MainActivity) getActivity()).showFragment(tabToGo);
                    }
                }
            }
        });
    }

    private void onVoucherLoad() {
        showCard(tab);
    }

    /**
     * Opens the only item's tab through showFragmentByIdWithPop when the loyalty program has
     * exactly one item, and only the first time across this class.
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

    /**
     * Search is wired only for ARTICLE menus; for other displays the field and close button get no
     * listeners here.
     */
    private void setupSearch() {
        Menu menu;

        if (tab.getType().getName().toString().contentEquals("loyalty_program")) {
            menu = tab.getLoyaltyProgram();
        } else {
            menu = tab.getMenu();
        }

        final List<Menu.Item> menuList = menu.getItems();

        if (menu.getDisplay() == Menu.Display.ARTICLE) {
            Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            String searchHint = vocabulary.get(PAGE_SEARCH_HINT_KEY);
            searchEditText.setHint(searchHint);

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Both sides are lower-cased with the default locale; an empty phrase is
                    // contained in every string, so clearing the field brings back all items.
                    String searchPhrase = s.toString().toLowerCase();
                    List<Menu.Item> filteredMenuList = new ArrayList<Menu.Item>();

                    for (int i = 0; i < menuList.size(); i++) {
                        Menu.Item item = menuList.get(i);
                        String itemName = item.getName().toLowerCase();
                        String itemDescription = item.getDescription().toLowerCase();

                        // An item matches on its name or its description; a null description would
                        // throw here.
                        if (itemName.contains(searchPhrase) || itemDescription.contains(searchPhrase)) {
                            filteredMenuList.add(item);
                        }
                    }

                    int filterListSize = filteredMenuList.size();

                    // A phrase with no match shows the full list, not an empty one.
                    if (filterListSize > 0) {
                        ((NavigationArticleMenuAdapter) mAdapter).setData(filteredMenuList);
                    } else {
                        ((NavigationArticleMenuAdapter) mAdapter).setData(menuList);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            closeSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showSearch toggles, so with the bar open this clears the text and hides the
                    // bar; setupMenuItems then installs a new adapter over the full list.
                    showSearch();
                    setupMenuItems();
                }
            });
        }
    }

    /**
     * Toggles between shown and hidden; hiding clears the text first, which runs the watcher with
     * an empty phrase and resets the shown items.
     */
    public void showSearch() {
        if (search.getVisibility() == View.GONE) {
            search.setVisibility(View.VISIBLE);
        } else {
            searchEditText.setText("");
            search.setVisibility(View.GONE);
        }
    }

    public ViewGroup getSearch() {
        return search;
    }

    public ListView getList() {
        return list;
    }
}
