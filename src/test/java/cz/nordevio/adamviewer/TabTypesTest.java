package cz.nordevio.adamviewer;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.fragment.PhotoDetailFragment2;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.parser.JsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each tab type opened from the main menu, and the parser rules for the config and downloaded tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "xxhdpi")
public class TabTypesTest {

    private Host host;

    @Before
    public void start() throws Exception {
        host = Host.start();
        host.step("click:close"); // the welcome popup the app shows at start
    }

    @After
    public void stop() {
        // This runs in @After, so a failing assertion still shuts the host down.
        host.stop();
    }

    /**
     * Runs the steps in order and reads the screen texts only after the last one, so screens
     * passed on the way are not checked. Nothing is caught here, so a step that throws ends the
     * test, unlike StartApp, which catches AssertionError and goes on.
     */
    private List<String> steps(String... steps) throws Exception {
        for (String s : steps) {
            host.step(s);
        }
        return host.texts();
    }

    @Test
    public void contentTabsShowTheirContent() throws Exception {
        // The steps in one test build on each other, so each back must undo a click. News, then
        // the item, then the image is three screens deep, which is why three backs come before
        // Articles.
        assertTrue(steps("click:News", "click:Summer opening hours")
                .contains("From June to August we are open every day from 9 am to 9 pm."));
        steps("click:image");
        // The photo detail shows no text to match, so the check reads the fragment class held in
        // R.id.content.
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content)
                instanceof PhotoDetailFragment2);
        assertTrue(steps("back", "back", "back", "click:Articles").contains("It all began in a small garage."));
        steps("back", "click:About us");
        // About us is HTML passed to loadDataWithBaseURL, so the check reads the WebView shadow's
        // last data instead of the screen texts.
        assertTrue(shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("family company"));
        steps("back", "click:Web view");
        // Web view loads a URL instead, read back with getLastLoadedUrl.
        assertEquals("http://my.appserver.example/link.html", shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(steps("back", "click:Website").contains("http://my.appserver.example/link.html"));
        // a place on the map: markers for the places with coordinates
        List<String> map = steps("back", "click:Contact", "click:Head office Main Street 1, Prague");
        assertTrue(map.contains("Head office (50.0755, 14.4378)") && map.contains("Branch (49.1951, 16.6068)"));
        assertFalse(map.toString().contains("Warehouse ("));
        steps("back", "back", "click:Gallery", "click:Summer");
        assertEquals(PhotoActivity.class, host.top().getClass());
        // The Summer gallery opens PhotoActivity with its pager on position 1, the second photo.
        assertEquals(1, ((ViewPager) host.find("viewPager")).getCurrentItem());
        List<String> uni = steps("back", "back", "click:Highlights");
        assertTrue(uni.contains("Here you find the best of our offer.") && uni.contains("Visit our website"));
        // Comparing the whole list's toString pins the names, their order, and that nothing else
        // is on screen.
        assertEquals("[News, About us]", steps("back", "click:More").toString());
        assertEquals("[News, About us, Contact]", steps("back", "click:Services").toString());
        // without the Maps app a place offers to install it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.apps.maps");
        assertTrue(steps("click:Contact", "click:Branch Station Road 5, Brno").contains("Install Google Maps"));
    }

    @Test
    public void linkTabInTheTabPagerOpensTheBrowserOnlyWhenSelected() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/apps/12.json").toPath()), "UTF-8"));
        JSONArray tabs = data.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            if (tabs.getJSONObject(i).getInt("id") == 1) {
                tabs.getJSONObject(i).getJSONObject("menu").put("display", "TAB");
            }
        }
        host.backend().override("export/12.json", data.toString());
        // The app is started again so it downloads the changed config. Starting an activity from
        // the application context needs FLAG_ACTIVITY_NEW_TASK.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        // the pager prepares the link tab beside the selected one
        steps("click:About us");
        assertTrue(host.outside().isEmpty());
        steps("click:Website");
        // Exactly one intent goes out: the link tab built off screen sent none, and selecting it
        // sent the browser intent once.
        assertEquals(1, host.outside().size());
        assertEquals("http://my.appserver.example/link.html", host.outside().get(0).getDataString());
    }

    @Test
    public void formsCheckRequiredFieldsAndSendToTheBackend() throws Exception {
        // The empty form is refused on the device, before any request is made.
        assertTrue(steps("click:Feedback", "click:form_send").contains("Please fill in the required field: E-mail"));
        assertTrue(steps("back", "type:E-mail=ann", "type:Message=Open on Sunday?", "click:form_send")
                .contains("Enter a valid e-mail"));
        // Neither refused attempt reached the backend, because received lists only the forms
        // posted with cmd=form.
        assertTrue(host.backend().received("form").isEmpty());
        // The e-mail field is named here by the text typed into it before, ann, and is given the
        // full address.
        assertTrue(steps("back", "type:ann=ann@example.cz", "click:form_send")
                .contains("Thank you, we have received your message."));
        Map<String, String> form = host.backend().received("form").get(0);
        // The three fields are joined into one string so a single assertion checks tab_id 11, the
        // e-mail and the message.
        assertEquals("11 ann@example.cz Open on Sunday?", form.get("tab_id") + " " + form.get("email") + " " + form.get("message"));
        steps("back", "back", "click:Order", "type:E-mail=ann@example.cz", "type:What would you like=Two pizzas", "click:form_send");
        // The Order tab posts with cmd=order and sends its question field under the key order.
        assertEquals("Two pizzas", host.backend().received("order").get(0).get("order"));
    }

    @Test
    public void chatListsMessagesAndSendsOne() throws Exception {
        assertTrue(steps("click:Chat", "click:General").contains("Eva: Hello, are you open on Sunday?"));
        assertTrue(steps("type:chat_edit=Hi all", "click:chat_send").contains("guest: Hi all"));
        Map<String, String> sent = host.backend().received("chat_send").get(0);
        // The chat message reaches the backend as chat_send for tab 14, section 1, matching the
        // "guest" row the app added on screen.
        assertEquals("14/1 Hi all", sent.get("tab_id") + "/" + sent.get("section_id") + " " + sent.get("text"));
    }

    @Test
    public void loadAndRefreshTabsAreDownloadedWhenOpened() throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 1; i <= 25; i++) {
            // This gives 25 items, so Item 21 is the first one past the cut.
            items.put(new JSONObject().put("type", "text").put("text", "Item " + i));
        }
        // The override replaces the tabs/40.json file that export/tab/40.json would otherwise
        // serve.
        host.backend().override("export/tab/40.json", new JSONObject().put("id", 40).put("name", "Events").put("type", "page")
                .put("pages", new JSONArray().put(new JSONObject().put("title", "Long page").put("link", "")
                        .put("date_from", "2025-06-02 11:00").put("content", items))).toString());
        // the page detail shows only the first 20 content items
        List<String> page = steps("click:Events", "click:Long page");
        // page.toString() is the failure message, so a failure shows what was on screen.
        assertTrue(page.toString(), page.contains("Item 20") && !page.contains("Item 21"));
        assertTrue(steps("back", "back", "click:Today").contains("Lunch of the day"));
        // The request log keeps the method, which shows the tab-21 download was a POST.
        assertTrue(host.backend().requests().toString().contains("POST /export/tab/21.json"));
    }

    @Test
    public void parserReadsTheConfigAndPutsDownloadedTabs() throws Exception {
        // Parses the config file with no app running.
        MobileApps apps = JsonParser.getInstance().parseMobileApps(
                new JSONObject(new String(Files.readAllBytes(new File("stubs/data/apps/12.json").toPath()), "UTF-8")));
        assertEquals(1, apps.getMainTabID());
        // Tab 15's tab list holds ids 2 and 4, in that order.
        assertEquals("[2, 4]", apps.getTab(15).getTabList().toString());
        assertEquals("Welcome", apps.getTab(31).getName());
        assertEquals(Tab.Config.Display.list, apps.getTab(21).getConfig().getDisplay());
        assertTrue(apps.getTab(21).isRefresh());
        // a single downloaded tab takes the place and id of the tab it was asked for, and the given refresh flag
        JSONArray one = new JSONArray().put(new JSONObject().put("id", 40).put("name", "Events").put("type", "page"));
        // With one tab and id 16, tab 40 is stored as tab 16. So tab 16 becomes a page, and id 40
        // is never registered.
        JsonParser.getInstance().parseTabs(one, apps, false, 16, false);
        assertEquals(Tab.Type.Name.page, apps.getTab(16).getType().getName());
        assertNull(apps.getTab(40));
        JsonParser.getInstance().parseTabs(new JSONArray().put(new JSONObject().put("id", 31).put("name", "New").put("type", "html")),
                apps, false, 31, true);
        // The replacement is found by position. The entry after tab 30 in getTabListAll is now
        // named New, where tab 31 was Welcome before.
        assertEquals("New", apps.getTabListAll().get(apps.getTabListAll().indexOf(apps.getTab(30)) + 1).getName());
        assertTrue(apps.getTab(31).isRefresh());
        // several tabs keep their ids; an unknown one is appended only with add
        JSONArray two = new JSONArray().put(new JSONObject().put("id", 50).put("type", "html"))
                .put(new JSONObject().put("id", 51).put("type", "html"));
        // Neither 50 nor 51 is in the config, so with add false nothing is stored.
        JsonParser.getInstance().parseTabs(two, apps, false, 0, false);
        assertNull(apps.getTab(50));
        JsonParser.getInstance().parseTabs(two, apps, true, 0, false);
        // With add true both are appended in array order, so 51 ends getTabList.
        assertEquals(51, apps.getTabList().get(apps.getTabList().size() - 1).getId());
    }
}
