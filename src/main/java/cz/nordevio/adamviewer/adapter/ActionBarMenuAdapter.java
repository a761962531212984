/*
 * Builds the rows of the toolbar's overflow popup and runs the action chosen. The rows are action
 * codes that getRows computes from the fragment in R.id.content and the app model: About, Push,
 * Search only on an article-display list menu, Settings, then Login or Logout when the client
 * enables login. Each code indexes KEYS for its vocabulary label and selects a case in run. The
 * rows are recomputed by update and whenever the popup's list registers an observer, so they
 * follow the screen shown and the stored user.
 */
package cz.nordevio.adamviewer.adapter;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.fragment.NavigationListMenuFragment;
import cz.nordevio.adamviewer.fragment.SettingsFragment;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the toolbar's overflow popup. MainActivity sets no item click listener on the popup, so
 * each row runs its own action and closes the popup.
 */
public class ActionBarMenuAdapter extends BaseAdapter {

    /**
     * Vocabulary keys for the row labels, indexed by the action codes below, so both must keep the
     * same order.
     */
    private static final String[] KEYS = {"other_about", "push_title", "page_search_hint", "other_settings",
            "other_login", "other_logout"};
    /**
     * Action codes serve as row ids and as indexes into KEYS; e.g. a row with code 3 shows the
     * "other_settings" label and opens settings.
     */
    private static final int ABOUT = 0, PUSH = 1, SEARCH = 2, SETTINGS = 3, LOGIN = 4, LOGOUT = 5;

    private MainActivity mActivity;
    private MobileApps mApps;
    /**
     * Action codes of the rows now shown, in display order.
     */
    private List<Integer> mRows;

    public ActionBarMenuAdapter(MainActivity activity, BaseFragment current, MobileApps apps) {
        mActivity = activity;
        mApps = apps;
        mRows = getRows(current, apps);
    }

    /**
     * Computes a fresh row list from the given fragment. About, Push and Settings are added
     * unconditionally in getRows, so the list is never empty.
     */
    public static boolean isTherePopupMenuItems(BaseFragment current, MobileApps apps) {
        return !getRows(current, apps).isEmpty();
    }

    /**
     * The order built here is the display order, and registerDataSetObserver compares lists
     * element by element.
     */
    private static List<Integer> getRows(Fragment current, MobileApps apps) {
        List<Integer> rows = new ArrayList<Integer>();
        rows.add(ABOUT);
        rows.add(PUSH);
        if (isArticleList(current, apps)) {
            rows.add(SEARCH);
        }
        rows.add(SETTINGS);
        Client client = apps.getClient();
        if (client != null && client.isEnableLogin()) {
            // A valid user stored under USER_DATA gives Logout; an absent or invalid one gives
            // Login.
            User user = AppPreferences.getObjectBase64Preferences(App.getInstance(), AppPreferences.Pref.USER_DATA, User.class);
            rows.add(user != null && user.isValid() ? LOGOUT : LOGIN);
        }
        return rows;
    }

    /**
     * Search applies only to a list menu fragment whose tab, looked up by its "tabId" argument,
     * shows its menu as ARTICLE; a null fragment fails the instanceof test.
     */
    private static boolean isArticleList(Fragment fragment, MobileApps apps) {
        if (!(fragment instanceof NavigationListMenuFragment)) {
            return false;
        }
        Tab tab = apps.getTab(fragment.getArguments().getInt("tabId", -1));
        if (tab == null) {
            return false;
        }
        // Loyalty program tabs keep their menu in the loyalty program object instead of the tab's
        // menu.
        Menu menu = tab.getType().getName() == Tab.Type.Name.loyalty_program ? tab.getLoyaltyProgram() : tab.getMenu();
        return menu != null && menu.getDisplay() == Menu.Display.ARTICLE;
    }

    /**
     * Recomputes the rows for the fragment now shown, e.g. after a login.
     */
    public void update() {
        mRows = getRows(getShownFragment(), mApps);
        notifyDataSetChanged();
    }

    /**
     * The popup's list registers each time it is shown, so the rows follow the screen shown then.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Notifying only when the rows differ avoids rebinding the list on every showing.
        List<Integer> rows = getRows(getShownFragment(), mApps);
        if (!rows.equals(mRows)) {
            mRows = rows;
            notifyDataSetChanged();
        }
    }

    private Fragment getShownFragment() {
        // Null when R.id.content holds nothing; getRows then leaves out Search.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The action code is the id, so a row keeps its id when other rows come and go.
        return mRows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.item_action_menu, parent, false));
        // Captured as final for the listener, so a recycled row runs the action it was last bound
        // to.
        final int action = mRows.get(position);
        row.setText(Vocabulary.getFromPreferences(mActivity).get(KEYS[action]));
        row.setTextColor(mApps.getConfig().getColorSchema().getFontPrimaryInt());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.setupPopupMenuVisibility(false);
                run(action);
            }
        });
        return row;
    }

    private void run(int action) {
        switch (action) {
            case ABOUT:
                mActivity.showAboutDialog();
                break;
            case PUSH:
                mActivity.showPushMessageDialog(null, null);
                break;
            case SEARCH:
                // SEARCH is only added when the shown fragment is a NavigationListMenuFragment,
                // which is a BaseFragment for this cast.
                mActivity.showSearch((BaseFragment) getShownFragment());
                break;
            case SETTINGS:
                mActivity.replaceFragment(SettingsFragment.newInstance(), SettingsFragment.TAG, true);
                break;
            case LOGIN:
                // Opens the first loyalty program tab; the inner break ends the loop, and with no
                // such tab nothing happens.
                for (Tab tab : mApps.getTabListAll()) {
                    if (tab.getType().getName() == Tab.Type.Name.loyalty_program) {
                        mActivity.showFragment(tab);
                        break;
                    }
                }
                break;
            case LOGOUT:
                // Clears both the stored and the in-memory user, then update() turns the row into
                // Login.
                AppPreferences.removePreferences(mActivity, AppPreferences.Pref.USER_DATA);
                App.getInstance().setUser(null);
                update();
                break;
        }
    }
}
