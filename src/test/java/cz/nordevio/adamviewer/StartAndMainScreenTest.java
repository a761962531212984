/*
 * Robolectric tests that boot the app through a Host against a temporary copy of the sample
 * backend data under stubs/data, then check visible texts, the backend's request log, the top
 * activity and stored preferences. start() edits the main tab's menu in the copied apps/12.json
 * (display, shape, header image) or deletes that file. It then publishes the copy through the
 * backend.data system property and starts a fresh Host. stop() tears the Host down and clears the
 * property after every test. Tests that change served data after start call the backend's override
 * and then relaunch.
 */
package cz.nordevio.adamviewer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.adapter.NavigationRecycleAdapter;
import cz.nordevio.adamviewer.fragment.NavigationAutoGridFragment;
import cz.nordevio.adamviewer.model.Language;
import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.preferences.PushPreferences;
import cz.nordevio.adamviewer.util.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, main screen, popup, overflow menu and exit, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "xxhdpi")
public class StartAndMainScreenTest {

    /**
     * Robolectric's application, used to read and write preferences and to fire intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until a test calls start; some tests never do, which is why stop checks it.
     */
    private Host host;

    /**
     * Runs after every test so a running Host or the backend.data property cannot leak into the
     * next test; the property is cleared even when no Host was started.
     */
    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
        System.clearProperty("backend.data");
    }

    /** Starts the app against a copy of the sample data whose main menu has this display and shape (null: as is). */
    private Host start(String display, String shape, boolean header, boolean config) throws Exception {
        // A test may call start several times, as mainScreenFollowsTheMainMenuDisplay does, so the
        // previous Host is stopped before the field is replaced.
        if (host != null) {
            host.stop();
        }
        // Each start gets its own temporary copy, so edits to apps/12.json never touch stubs/data.
        File dir = Files.createTempDirectory("data").toFile();
        copy(new File("stubs/data"), dir);
        File json = new File(dir, "apps/12.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
        JSONArray tabs = data.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject menu = tabs.getJSONObject(i).optJSONObject("menu");
            // Only the tab whose id equals main_tab_id is edited; other tabs keep their menus.
            if (tabs.getJSONObject(i).getInt("id") == data.getInt("main_tab_id")) {
                // A null argument writes back the value already stored, so only given arguments
                // change the JSON; start() changes nothing, while start("GRID", "AUTO", ...) sets
                // both fields.
                menu.put("display", display == null ? menu.get("display") : display).put("shape", shape == null ? menu.get("shape") : shape);
                // Dropping the menu image is how gridItemPositionsSkipTheHeaderRow runs the grid
                // without its header row.
                if (!header) {
                    menu.remove("image");
                }
            }
        }
        // The file is written even when config is false and is then deleted, so the app finds no
        // apps/12.json and its config load fails.
        Files.write(json.toPath(), data.toString().getBytes("UTF-8"));
        if (!config) {
            json.delete();
        }
        // The property must be set before Host.start, because that is how the backend is pointed
        // at this copy.
        System.setProperty("backend.data", dir.toString());
        host = Host.start();
        return host;
    }

    /**
     * Copies a tree recursively; mkdirs creates each target directory before its children are
     * copied into it, and Files.copy needs a target that does not exist yet, which the fresh
     * temporary directory provides.
     */
    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    /**
     * Sample data as stored: main menu unchanged, header image kept, config present.
     */
    private Host start() throws Exception {
        return start(null, null, true, true);
    }

    /** The launcher icon tapped again while the app runs. */
    private void relaunch() throws Exception {
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from an application
        // context; settle lets the resulting start finish before any assertion.
        app.startActivity(new Intent(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
    }

    /**
     * Passes each step to Host.step in order, for example "menu", "back", "click:OK" or
     * "type:search_edit_text=STOR".
     */
    private void steps(String... steps) throws Exception {
        for (String s : steps) {
            host.step(s);
        }
    }

    /**
     * Exact match against the visible texts, so a fragment of a longer text does not count.
     */
    private boolean shows(String text) {
        return host.texts().contains(text);
    }

    /**
     * Substring match over every logged request; for example "language_id=6&" matches a request
     * for id 6 but not one for id 60.
     */
    private boolean requested(String part) {
        for (String r : host.backend().requests()) {
            if (r.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startLoadsConfigAndDictionaryAndRestoresStoredLogin() throws Exception {
        start();
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(requested("GET /export/12.json?platform=android&language=en"));
        assertTrue(requested("GET /translate.export/dictionary?language_id=2&platform=android"));
        assertTrue(App.getInstance().getLogo() != null);
        // The user is stored only after the first start, so the login toast and the POST must come
        // from the relaunch.
        AppPreferences.setObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, new User(true, "1", "t1"));
        relaunch();
        assertEquals("You were logged in", ShadowToast.getTextOfLatestToast());
        assertTrue(requested("POST /export/12.json"));
        steps("menu");
        assertTrue(shows("Log out"));
    }

    @Test
    public void configNotLoadableShowsErrorDialogThenCloses() throws Exception {
        // With config false the app stays on the splash screen showing the error key, and
        // confirming it leaves no activity.
        start(null, null, true, false);
        assertTrue(host.top() instanceof SplashActivity);
        assertTrue(shows("other_downloading_xml_error"));
        steps("click:OK");
        assertNull(host.top());
    }

    @Test
    public void configNotLoadableKeepsTheStoredLogin() throws Exception {
        // Stored before the start, so the failed config load must leave this login in place.
        AppPreferences.setObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, new User(true, "1", "t1"));
        start(null, null, true, false);
        assertTrue(shows("other_downloading_xml_error"));
        assertEquals("1", AppPreferences.getObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, User.class).getId());
    }

    @Test
    public void mainScreenWithoutConfigShowsTheErrorThenCloses() throws Exception {
        start(null, null, true, false);
        // Opens the main screen directly although the config never loaded.
        app.startActivity(new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        assertTrue(host.top() instanceof MainActivity && shows("other_downloading_xml_error"));
        steps("click:OK");
        assertNull(host.top());
    }

    @Test
    public void splashPausedAndResumedStillOpensTheMainScreen() throws Exception {
        start();
        // A second splash screen, built apart from the Host and taken through pause and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get();
        host.settle();
        splash.onJsonDownload(App.getInstance().getMobileApps()); // the config arrives after the pause
        // Idling the main looper runs any start that onJsonDownload posted, before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // A missing intent compares null with the class name, so the test fails instead of
        // throwing.
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void mainScreenFollowsTheMainMenuDisplay() throws Exception {
        // Each start replaces the Host, so the three displays are checked on three fresh launches.
        start("TAB", null, true, true);
        assertTrue(shows("Articles") && shows("Summer opening hours"));
        start("SIDEMENU", null, true, true);
        // the drawer's first item is opened; the toolbar has the drawer button
        assertTrue(shows("Summer opening hours") && host.find("Navigate up") != null);
        start("GRID", "AUTO", true, true);
        assertTrue(((MainActivity) host.top()).getmCurrentFragment() instanceof NavigationAutoGridFragment);
        assertTrue(shows("News") && shows("Articles"));
        // a cell recycled from a menu item to the logo opens nothing
        RecyclerView grid = (RecyclerView) host.top().findViewById(R.id.recycle);
        NavigationRecycleAdapter.ViewHolder cell = (NavigationRecycleAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(1);
        grid.getAdapter().onBindViewHolder(cell, 0);
        cell.mContainer.performClick();
        host.settle();
        // After the click the grid must still be the current fragment.
        assertTrue(((MainActivity) host.top()).getmCurrentFragment() instanceof NavigationAutoGridFragment);
    }

    @Test
    public void popupPagesShownOnceAtStart() throws Exception {
        start();
        assertTrue(shows("Welcome to the sample app"));
        // Closing the popup must hide it, and a relaunch must not show it again while News still
        // shows.
        steps("click:close");
        assertFalse(shows("Welcome to the sample app"));
        relaunch();
        assertTrue(shows("News"));
        assertFalse(shows("Welcome to the sample app"));
    }

    @Test
    public void overflowMenuAboutMessagesSettings() throws Exception {
        start();
        // The message is stored before the Messages screen is opened; tapping it must leave the
        // list empty both on screen and in storage.
        PushPreferences.addMessage(app, new PushMessage("Hello there", "2025-06-01 10:00:00"));
        steps("click:close", "menu", "click:About");
        assertTrue(shows("Created with our app builder"));
        steps("back", "menu", "click:Messages");
        assertTrue(shows("Hello there"));
        steps("click:Hello there");
        assertTrue(shows("No messages"));
        assertTrue(PushPreferences.getAllMessages(app).isEmpty());
        // Choosing tabs navigation in Settings must show the tab content.
        steps("back", "menu", "click:Settings", "click:Tabs navigation");
        assertTrue(shows("Summer opening hours"));
    }

    @Test
    public void backOnFirstScreenAsksBeforeClosing() throws Exception {
        start();
        // The first step closes the welcome popup so that back reaches the main screen; No keeps
        // the app open, and Yes on a second back closes it.
        steps("click:close", "back");
        assertTrue(shows("Do you really want to close the app?"));
        steps("click:No");
        assertTrue(host.top() instanceof MainActivity);
        steps("back", "click:Yes");
        assertNull(host.top());
    }

    @Test
    public void dictionaryLanguageIsTheLastMatchingCodeElseTheFirst() throws Exception {
        start();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/apps/12.json").toPath()), "UTF-8"));
        // Worked example: with entries en (5), us (6) and fr (7), the test expects id 6 under the
        // test's default locale and id 5, the first entry, under Locale.GERMANY, where no code
        // matches.
        data.put("languages", new JSONArray("[{id:'5',code:'en'},{id:'6',code:'us'},{id:'7',code:'fr'}]"));
        host.backend().override("export/12.json", data.toString());
        relaunch();
        assertTrue(requested("language_id=6&"));
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            relaunch();
            assertTrue(requested("language_id=5&"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void configWithoutLanguagesOnTheFirstStartLoadsDictionaryOne() throws Exception {
        start();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/apps/12.json").toPath()), "UTF-8"));
        data.remove("languages");
        host.backend().override("export/12.json", data.toString());
        // With languages absent both from the config and from storage, the dictionary request is
        // expected to use id 1.
        AppPreferences.removePreferences(app, AppPreferences.Pref.LANGUAGES); // none saved yet
        relaunch();
        assertTrue(requested("language_id=1&"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void preferencesKeepObjectsAsBase64AndAnotherClassIsNoUser() throws Exception {
        AppPreferences.setObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, new User(true, "7", "tok"));
        User user = AppPreferences.getObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, User.class);
        assertEquals("7", user.getId());
        assertEquals("tok", user.getAccessToken());
        List<Language> languages = Arrays.asList(new Language(new JSONObject("{id:'1',code:'cs'}")));
        // A list of Language objects must survive serializeBase64 followed by deserializeBase64
        // with its codes intact.
        Object back = AppPreferences.deserializeBase64(AppPreferences.serializeBase64(new ArrayList<Language>(languages)));
        assertEquals("cs", ((List<Language>) back).get(0).getCode());
        AppPreferences.setObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, "not a user");
        // A String stored under USER_DATA reads back as null when a User is requested, and so does
        // a stored null.
        assertNull(AppPreferences.getObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, User.class));
        AppPreferences.setObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, null);
        assertNull(AppPreferences.getObjectBase64Preferences(app, AppPreferences.Pref.USER_DATA, User.class));
    }

    @Test
    public void queryIsUrlEncodedAndRegistrationIdNeedsTheSameAppVersion() throws Exception {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("a b", "x y"), new BasicNameValuePair("c", "č&="));
        // Worked example of form encoding: spaces become +, č becomes its UTF-8 bytes %C4%8D, and
        // & and = are escaped; an empty list gives an empty string.
        assertEquals("a+b=x+y&c=%C4%8D%26%3D", App.getQuery(params));
        assertEquals("", App.getQuery(new ArrayList<NameValuePair>()));
        start();
        App a = App.getInstance();
        String id = a.getGcmPreferences(app).getString(App.PROPERTY_REG_ID, "");
        assertFalse(id.isEmpty());
        assertEquals(id, a.getRegistrationId());
        // Storing an appVersion one below the current version makes getRegistrationId return "",
        // and after settling the backend must have received an unregister carrying the old id.
        a.getGcmPreferences(app).edit().putInt("appVersion", App.getAppVersion(app) - 1).commit();
        assertEquals("", a.getRegistrationId());
        host.settle();
        assertEquals(id, host.backend().received("unregister").get(0).get("gcm_regid"));
    }

    @Test
    public void articleSearchFiltersByNameOrDescriptionAndNoMatchShowsAll() throws Exception {
        start("ARTICLE", null, true, true);
        // "STOR" is expected to keep Articles and hide News, while a query that matches nothing
        // shows every item again.
        steps("menu", "click:Search", "type:search_edit_text=STOR");
        assertTrue(shows("Articles"));
        assertFalse(shows("News"));
        steps("type:search_edit_text=zzz");
        assertTrue(shows("News") && shows("Articles"));
        steps("type:search_edit_text=STOR", "click:Articles");
        // Tapping a filtered result must open that item's content.
        assertTrue(shows("How we started"));
    }

    @Test
    public void gridItemPositionsSkipTheHeaderRow() throws Exception {
        start();
        // The popup is closed first; with or without the header row, the same tap on News must
        // open the same content.
        steps("click:close", "click:News");
        assertTrue(shows("Summer opening hours"));
        start(null, null, false, true);
        steps("click:News");
        assertTrue(shows("Summer opening hours"));
    }
}
