package cz.nordevio.adamviewer.parser;

import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the backend's JSON into the model (each model class reads its own keys). Keys:
 * app: config, main_tab_id, tabs[tab], languages[{id, code}], client, authentication (logged user only)
 * config: logo (URL), ibeacon, background{show (1 = shown), src (path under the base URL)},
 *   color_schema{bg_primary, bg_secondary, font_primary, font_secondary, font_navigation} ("#RRGGBB")
 * tab: id, name, type (a Tab.Type.Name), popup, refresh, config{display, show_time (yes|no), calendar},
 *   banners[{url, link}], menu, loyalty_program (menus), pages[page], images[content] (photo),
 *   tabs[child tab object or tab id] (tabList, popup), places[{name, street, city, lat, lon}] (lat -1 = none),
 *   phone, email, web, address (contact), html, url (link, webview), stream, info (radio), load_link (load),
 *   uni[{type (text|image|link), title, text, image, link}] (content), form{fields[{name, label, type, required}]},
 *   chat{tree, sections[{id, name}]}
 * menu: display (TAB|SIDEMENU|GRID|LIST|ARTICLE), shape (AUTO|SQUARE|CIRCLE|ROUNDED), columns, text, image{url},
 *   items[{name, description, tab (id), image{url}}]
 * page: title, perex, image (URL), date_from ("yyyy-MM-dd HH:mm"), link, kladno_type, content[content]
 * content: type (text|html|image), text, url, description
 * client: id, key, enable_login, registration_form (form); authentication: loyalty_cards[{name, number, code}]
 * voucher: id, name, subtitle, expiration ("yyyy-MM-dd" or null), repeat, html, image{medium{url}, full{url}}
 */
public class JsonParser {

    /**
     * Created on the first call to getInstance. The parser keeps no state of its own.
     */
    private static JsonParser sInstance;

    public static JsonParser getInstance() {
        if (sInstance == null) {
            sInstance = new JsonParser();
        }
        return sInstance;
    }

    public MobileApps parseMobileApps(JSONObject json) throws JSONException {
        return new MobileApps(json);
    }

    public Tab parseTab(JSONObject json) throws JSONException {
        return new Tab(json);
    }

    /**
     * Voucher order follows the array. A non-object element throws, and no list is returned.
     */
    public List<Voucher> parseVouchers(JSONArray json) throws JSONException {
        List<Voucher> vouchers = new ArrayList<Voucher>();
        for (int i = 0; i < json.length(); i++) {
            vouchers.add(new Voucher(json.getJSONObject(i)));
        }
        return vouchers;
    }

    /**
     * Puts downloaded tabs into the apps. A single tab takes the place (and id) of tab tabId, so a load tab
     * becomes the tab it downloaded; its refresh flag becomes refresh, so it is not downloaded again when shown.
     * With add, a tab whose id is unknown is appended.
     */
    public void parseTabs(JSONArray json, MobileApps apps, boolean add, int tabId, boolean refresh)
            throws JSONException {
        // Only a one-element array is stored under tabId. With several tabs, each goes under its
        // own id. An empty array puts nothing but still reaches setApps.
        for (int i = 0; i < json.length(); i++) {
            Tab tab = parseTab(json.getJSONObject(i));
            apps.putTab(json.length() == 1 ? tabId : tab.getId(), tab, add, refresh);
        }
        // Runs only when every element parsed. If one throws partway, the tabs put before it stay
        // in apps, but apps is not set.
        AppPreferences.setApps(apps);
    }
}
