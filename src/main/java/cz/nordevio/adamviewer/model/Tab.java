/*
 * Parses one app screen from its JSON object, filling type-specific parts such as menus, pages,
 * places, form, chat or radio stream only when their keys are present. Lists start empty and
 * strings come from optString, so a missing key leaves an empty list or "" rather than null. Child
 * tabs given inline are parsed recursively into mChildTabs, where MobileApps walks them to list,
 * find or replace any tab. The package-private id and refresh setters let MobileApps.putTab put a
 * downloaded tab in an existing tab's place.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One screen of the app. Which fields are filled depends on the type (see JsonParser for the keys).
 */
public class Tab implements Serializable {

    /**
     * Wraps the type name, so callers compare getType().getName() with Type.Name constants.
     */
    public static class Type implements Serializable {

        /**
         * The constants must match the JSON "type" strings exactly, underscores and case included,
         * because the constructor converts them with valueOf; "loyalty_program" becomes
         * loyalty_program.
         */
        public enum Name {
            page, contact, html, reservation, photo, order, radio, form, link, webview, chat, tabList, content,
            article, load, menu, loyalty_program, cards, vouchers
        }

        private Name mName;

        Type(Name name) {
            mName = name;
        }

        public Name getName() {
            return mName;
        }
    }

    public static class Config implements Serializable {

        public enum ShowTime {yes, no}

        public enum Display {list, viewpager, design3, design2, modern_list}

        private Display mDisplay = Display.list;
        private ShowTime mShowTime = ShowTime.yes;
        private boolean mCalendar;

        /**
         * A null json, as when the tab has no "config" object, keeps the defaults list, yes and no
         * calendar; an unknown display or show_time string makes valueOf throw
         * IllegalArgumentException, which stops the parse of the tab.
         */
        Config(JSONObject json) {
            if (json != null) {
                mDisplay = Display.valueOf(json.optString("display", "list"));
                mShowTime = ShowTime.valueOf(json.optString("show_time", "yes"));
                mCalendar = json.optBoolean("calendar");
            }
        }

        /** Whether the page detail offers adding its date to the calendar. */
        public boolean isCalendar() {
            return mCalendar;
        }

        public ShowTime getShowTime() {
            return mShowTime;
        }

        /** How a page tab lists its pages. */
        public Display getDisplay() {
            return mDisplay;
        }

        public void setDisplay(Display display) {
            mDisplay = display;
        }
    }

    private int mId;
    private String mName;
    private Type mType;
    private boolean mPopup;
    private boolean mRefresh;
    private Config mConfig;
    private Menu mMenu;
    private Menu mLoyaltyProgram;
    private ArrayList<Banner> mBannerList = new ArrayList<Banner>();
    private ArrayList<Page> mPageList = new ArrayList<Page>();
    private ArrayList<Content> mContentList = new ArrayList<Content>();
    private ArrayList<Integer> mTabList = new ArrayList<Integer>();
    private ArrayList<Tab> mChildTabs = new ArrayList<Tab>();
    private ArrayList<Place> mPlaceList = new ArrayList<Place>();
    private Uni mUni;
    private Chat mChat;
    private Form mForm;
    private Radio mRadio;
    private String mLoadLink;
    private String mHtml;
    private String mUrl;
    private String mPhone;
    private String mEmail;
    private String mWeb;
    private String mAddress;

    public Tab(JSONObject json) throws JSONException {
        // id and type are required: getInt and getString throw JSONException when they are
        // missing, and valueOf throws IllegalArgumentException for an unknown type.
        mId = json.getInt("id");
        mName = json.optString("name");
        mType = new Type(Type.Name.valueOf(json.getString("type")));
        mPopup = json.optBoolean("popup");
        mRefresh = json.optBoolean("refresh");
        // optJSONObject gives null when "config" is absent, which Config turns into its defaults,
        // so getConfig never returns null.
        mConfig = new Config(json.optJSONObject("config"));
        if (json.has("menu")) {
            mMenu = new Menu(json.getJSONObject("menu"));
        }
        if (json.has("loyalty_program")) {
            mLoyaltyProgram = new Menu(json.getJSONObject("loyalty_program"));
        }
        JSONArray array = json.optJSONArray("banners");
        for (int i = 0; array != null && i < array.length(); i++) {
            mBannerList.add(new Banner(array.getJSONObject(i)));
        }
        array = json.optJSONArray("pages");
        for (int i = 0; array != null && i < array.length(); i++) {
            mPageList.add(new Page(array.getJSONObject(i)));
        }
        array = json.optJSONArray("images");
        for (int i = 0; array != null && i < array.length(); i++) {
            mContentList.add(new Content(array.getJSONObject(i)));
        }
        // child tabs: a tab object (kept here) or the id of another tab
        array = json.optJSONArray("tabs");
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject gives null for a plain number, which sends the entry to the else
            // branch; [{"id": 7, ...}, 9] gives mChildTabs [tab 7] and mTabList [7, 9], in listed
            // order.
            JSONObject child = array.optJSONObject(i);
            if (child != null) {
                Tab tab = new Tab(child);
                mChildTabs.add(tab);
                mTabList.add(tab.getId());
            } else {
                mTabList.add(array.getInt(i));
            }
        }
        array = json.optJSONArray("places");
        for (int i = 0; array != null && i < array.length(); i++) {
            mPlaceList.add(new Place(array.getJSONObject(i)));
        }
        // Built even without a "uni" key, because Uni treats a null array as empty.
        mUni = new Uni(json.optJSONArray("uni"));
        if (json.has("chat")) {
            mChat = new Chat(json.getJSONObject("chat"));
        }
        if (json.has("form")) {
            mForm = new Form(json.getJSONObject("form"));
        }
        // Only radio tabs get a Radio, named after the tab; stream and info are "" when missing,
        // and MobileApps.getTabRadio returns the first such Radio.
        if (mType.getName() == Type.Name.radio) {
            mRadio = new Radio(mName, json.optString("stream"), json.optString("info"));
        }
        mLoadLink = json.optString("load_link");
        mHtml = json.optString("html");
        mUrl = json.optString("url");
        mPhone = json.optString("phone");
        mEmail = json.optString("email");
        mWeb = json.optString("web");
        mAddress = json.optString("address");
    }

    public int getId() {
        return mId;
    }

    /**
     * Package-private so that MobileApps.putTab can give a downloaded tab the id of the tab it
     * replaces.
     */
    void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }

    public boolean isPopup() {
        return mPopup;
    }

    /** Whether the tab is downloaded again (export/tab/<id>.json) before it is shown. */
    public boolean isRefresh() {
        return mRefresh;
    }

    /**
     * Lets MobileApps.putTab set the flag its caller chooses in place of the one from the tab's
     * own JSON.
     */
    void setRefresh(boolean refresh) {
        mRefresh = refresh;
    }

    public Config getConfig() {
        return mConfig;
    }

    /** The menu of a menu tab, or null. */
    public Menu getMenu() {
        return mMenu;
    }

    /** The menu of a loyalty program tab, or null. */
    public Menu getLoyaltyProgram() {
        return mLoyaltyProgram;
    }

    public List<Banner> getBannerList() {
        return mBannerList;
    }

    public List<Page> getPageList() {
        return mPageList;
    }

    /** The images of a photo tab. */
    public List<Content> getContentList() {
        return mContentList;
    }

    /** The ids of the child tabs (tabList and popup tabs). */
    public List<Integer> getTabList() {
        return mTabList;
    }

    /**
     * Holds only children given inline as objects; children listed by id appear in getTabList but
     * not here. MobileApps recurses through this list and replaces entries in it.
     */
    List<Tab> getChildTabs() {
        return mChildTabs;
    }

    public List<Place> getPlaceList() {
        return mPlaceList;
    }

    public Uni getUni() {
        return mUni;
    }

    public Chat getChat() {
        return mChat;
    }

    /** The form of a form, reservation or order tab, or null. */
    public Form getForm() {
        return mForm;
    }

    Radio getRadio() {
        return mRadio;
    }

    /** The URL a load tab downloads its tab from. */
    public String getLoadLink() {
        return mLoadLink;
    }

    public String getHtml() {
        return mHtml;
    }

    /** The address of a link or webview tab. */
    public String getUrl() {
        return mUrl;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getWeb() {
        return mWeb;
    }

    public String getAddress() {
        return mAddress;
    }
}
