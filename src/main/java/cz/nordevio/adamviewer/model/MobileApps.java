package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole downloaded app config: design, tabs (with their child tabs), languages, client and the logged user's data.
 */
public class MobileApps implements Serializable {

    /** Set when the config comes from the stored copy instead of the backend. */
    public boolean loadedOffline;

    private Config mConfig;
    private int mMainTabID;
    private ArrayList<Tab> mTabList = new ArrayList<Tab>();
    private ArrayList<Language> mLanguageList = new ArrayList<Language>();
    private Client mClient;
    private Authentication mAuthentication;

    /**
     * "config", "main_tab_id" and "tabs" are required and throw JSONException when missing;
     * languages, client and authentication are optional.
     */
    public MobileApps(JSONObject json) throws JSONException {
        mConfig = new Config(json.getJSONObject("config"));
        mMainTabID = json.getInt("main_tab_id");
        JSONArray tabs = json.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            mTabList.add(new Tab(tabs.getJSONObject(i)));
        }
        JSONArray languages = json.optJSONArray("languages");
        for (int i = 0; languages != null && i < languages.length(); i++) {
            mLanguageList.add(new Language(languages.getJSONObject(i)));
        }
        if (json.has("client")) {
            mClient = new Client(json.getJSONObject("client"));
        }
        // Without a logged user the authentication holds no cards.
        mAuthentication = new Authentication(json.has("authentication") ? json.getJSONObject("authentication") : new JSONObject());
    }

    public Config getConfig() {
        return mConfig;
    }

    public int getMainTabID() {
        return mMainTabID;
    }

    /** The top-level tabs, in order. */
    public List<Tab> getTabList() {
        return mTabList;
    }

    /** Every tab, the child tabs included. */
    public List<Tab> getTabListAll() {
        List<Tab> all = new ArrayList<Tab>();
        addAll(all, mTabList);
        return all;
    }

    private static void addAll(List<Tab> all, List<Tab> tabs) {
        for (Tab tab : tabs) {
            all.add(tab);
            addAll(all, tab.getChildTabs());
        }
    }

    /** The tab with this id, or null. */
    public Tab getTab(int id) {
        // Walks the whole tree on each call. With duplicate ids, the first tab in that order wins.
        for (Tab tab : getTabListAll()) {
            if (tab.getId() == id) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Puts a downloaded tab in place of the tab with the given id (it takes that id and the refresh flag);
     * with no such tab it is appended to the top-level tabs when add is set.
     */
    public void putTab(int id, Tab tab, boolean add, boolean refresh) {
        // The old tab is looked up before the new one takes its id.
        Tab old = getTab(id);
        tab.setId(id);
        tab.setRefresh(refresh);
        if (old != null) {
            // The new tab takes the old one's position, at whatever depth the old one sat.
            replace(mTabList, old, tab);
        } else if (add) {
            mTabList.add(tab);
        }
    }

    /**
     * indexOf compares with equals, which Tab does not override, so only the very instance found
     * by getTab matches. Returning true at the first hit stops the search.
     */
    private static boolean replace(List<Tab> tabs, Tab old, Tab tab) {
        int index = tabs.indexOf(old);
        if (index >= 0) {
            tabs.set(index, tab);
            return true;
        }
        for (Tab parent : tabs) {
            if (replace(parent.getChildTabs(), old, tab)) {
                return true;
            }
        }
        return false;
    }

    /** The player state of the first radio tab, or null when there is no radio tab. */
    public Radio getTabRadio() {
        for (Tab tab : getTabListAll()) {
            // Enum constants compare by identity.
            if (tab.getType().getName() == Tab.Type.Name.radio) {
                return tab.getRadio();
            }
        }
        return null;
    }

    public List<Language> getLanguageList() {
        return mLanguageList;
    }

    public Client getClient() {
        return mClient;
    }

    public void setClient(Client client) {
        mClient = client;
    }

    /** The logged user's data, or null when nobody is logged in. */
    public Authentication getAuthentication() {
        return mAuthentication;
    }

    /**
     * Applies the design chosen in the settings (Config) to the main tab's menu; a fresh Config changes nothing.
     */
    public void setupDesign(MobileApps apps) {
        Tab mainTab = apps.getTab(apps.getMainTabID());
        if (mainTab != null && mainTab.getMenu() != null) {
            apps.getConfig().applyTo(mainTab.getMenu());
        }
    }
}
