package cz.nordevio.adamviewer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.backend.Backend;
import eu.limecompany.sdk.LimeSDK;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as a phone would: the backend stand-in behind the http
 * proxy setting, the launcher start, the main looper and background work let run until the app settles, started
 * activities and services run, and the user's steps (click, type, back, push, beacon, menu, wait).
 */
public class Host {

    /**
     * One tick sleeps 20 ms of real time so background threads can run, and advances the main
     * looper by 20 ms. settle ends after 75 unchanged ticks (1500 ms quiet) or after 1500 ticks
     * (30000 ms) at most.
     */
    private static final int TICK = 20;
    private static final int QUIET_TICKS = 75;
    private static final int MAX_TICKS = 1500;

    private final Backend mBackend;
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Activity controllers from bottom to top; the last element is the top activity.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<String, ServiceController<? extends Service>>();
    /**
     * The latest start id given to each service. A stopSelf(id) only stops the service when id
     * equals this value.
     */
    private final Map<String, Integer> mStartIds = new LinkedHashMap<String, Integer>();
    /**
     * The windows of activities, so windows() never lists one of them as a dialog above the top.
     */
    private final Set<View> mDecors = new HashSet<View>();
    /**
     * The toast count at the last report, so report prints only a toast shown since then.
     */
    private int mToasts;
    private final List<Intent> mOutside = new ArrayList<Intent>();

    private Host(Backend backend) {
        mBackend = backend;
    }

    /** Starts the backend (data folder from -Dbackend.data), points the http proxy at it and launches the app. */
    public static Host start() throws Exception {
        // the backend that came up with the process, unless this is a relaunch or another data folder is asked for
        Backend backend = HostApp.sBackend;
        // The backend from HostApp is taken only once. A later start in the same process resets
        // the statics and starts a new backend.
        HostApp.sBackend = null;
        Backend first = null;
        if (backend == null || !backend.dir().equals(Backend.dataDir())) {
            first = backend;
            freshProcess();
            backend = backendUp();
        }
        Host host = new Host(backend);
        // a phone with the Google Maps app
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(host.mApp.getPackageManager()).installPackage(maps);
        Intent launch = host.mApp.getPackageManager().getLaunchIntentForPackage(host.mApp.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(host.mApp, SplashActivity.class);
        }
        // NEW_TASK, as a launcher starts an app.
        host.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        // The old backend is stopped only after settle, when the new launch has run.
        if (first != null) {
            // stopped only now: the push registration the process started with may still be on its way to it
            first.stop();
        }
        return host;
    }

    static Backend backendUp() throws Exception {
        Backend backend = Backend.start(Backend.dataDir());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.clearProperty("http.nonProxyHosts");
        return backend;
    }

    /**
     * Every non-final static field, with the value it had when first collected. Filled on the
     * first call only.
     */
    private static Map<Field, Object> sFresh;

    /**
     * Each launch is a new process: the static fields of the app and its stand-ins get back their first values
     * (objects such as singletons none), but for the application object that this test's App has already set.
     */
    static void freshProcess() throws Exception {
        if (sFresh != null) {
            for (Map.Entry<Field, Object> e : sFresh.entrySet()) {
                // A field that already holds this run's application object is left as it is,
                // because App has set it for this process.
                if (e.getKey().get(null) != RuntimeEnvironment.getApplication()) {
                    e.getKey().set(null, e.getValue());
                }
            }
            return;
        }
        sFresh = new HashMap<Field, Object>();
        for (String root : new String[] {"cz/nordevio/adamviewer", "eu/limecompany", "com/google", "io/fabric"}) {
            collectStatics(new File("target/classes"), new File("target/classes/" + root));
        }
    }

    private static void collectStatics(File base, File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // The path relative to target/classes, e.g. "cz/nordevio/adamviewer/App.class" becomes
            // the class name "cz.nordevio.adamviewer.App".
            String name = files[i].getPath().substring(base.getPath().length() + 1);
            if (files[i].isDirectory()) {
                collectStatics(base, files[i]);
            } else if (name.endsWith(".class")) {
                try {
                    // initialize=true runs the static initialisers, so f.get(null) reads the
                    // starting value.
                    Class<?> c = Class.forName(name.replace(".class", "").replace(File.separatorChar, '.'), true, Host.class.getClassLoader());
                    for (Field f : c.getDeclaredFields()) {
                        if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                            f.setAccessible(true);
                            Object v = f.get(null);
                            // Only primitives and Strings keep their captured value. Every object
                            // (singletons, caches, listeners) goes back to null.
                            sFresh.put(f, f.getType().isPrimitive() || v instanceof String ? v : null);
                        }
                    }
                } catch (Throwable e) {
                    // a class that cannot be loaded here keeps no state
                }
            }
        }
    }

    public void stop() {
        mBackend.stop();
    }

    public Backend backend() {
        return mBackend;
    }

    /** The intents that opened another app (browser, maps, dialer), oldest first. */
    public List<Intent> outside() {
        return mOutside;
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** Runs one step: click:<text or id>, type:<id>=<text>, back, push:<text>, beacon:<uuid>,<major>,<minor>, menu, wait:<ms>. */
    public void step(String step) throws Exception {
        // The step is split at the first ':' only, so typed text may itself contain colons. For
        // example "wait:500" gives cmd "wait" and arg "500".
        int c = step.indexOf(':');
        String cmd = c < 0 ? step : step.substring(0, c);
        String arg = c < 0 ? "" : step.substring(c + 1);
        if (cmd.equals("click")) {
            click(arg);
        } else if (cmd.equals("menu")) {
            click("menu");
        } else if (cmd.equals("type")) {
            // A type step needs '=' between the id and the text; without it, substring throws
            // StringIndexOutOfBoundsException.
            int eq = arg.indexOf('=');
            View v = find(arg.substring(0, eq));
            if (!(v instanceof TextView)) {
                throw new AssertionError("no field " + arg.substring(0, eq) + " on screen: " + texts());
            }
            // Focus first, as a user taps into the field before typing.
            v.requestFocus();
            ((TextView) v).setText(arg.substring(eq + 1));
        } else if (cmd.equals("back")) {
            back();
        } else if (cmd.equals("push")) {
            push(arg);
        } else if (cmd.equals("beacon")) {
            String[] a = arg.split(",");
            // Needs exactly three comma-separated parts, with major and minor as ints. Otherwise
            // it throws ArrayIndexOutOfBoundsException or NumberFormatException.
            LimeSDK.beaconSeen(a[0].trim(), Integer.parseInt(a[1].trim()), Integer.parseInt(a[2].trim()));
        } else if (cmd.equals("wait")) {
            // Rounded up to whole ticks: "wait:30" runs 2 ticks, which is 40 ms of looper time.
            for (int t = 0; t < Integer.parseInt(arg.trim()); t += TICK) {
                tick();
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step ends in settle, so a check right after a step sees the app at rest.
        settle();
    }

    /** Lets the app run (main looper, clock, background work, started activities and services) until it is quiet. */
    public void settle() throws Exception {
        String last = null;
        int quiet = 0;
        for (int i = 0; i < MAX_TICKS && quiet < QUIET_TICKS; i++) {
            tick();
            // A fingerprint of the top activity, the backend's request count, the toast count, the
            // running services and every visible text. Any change resets the quiet count.
            String now = (top() == null ? "" : top().toString()) + mBackend.requests().size() + ShadowToast.shownToastCount()
                    + mServices.keySet() + texts();
            // While the backend is busy, the count stays at zero. Reaching MAX_TICKS returns
            // without an error, even if the app never got quiet.
            quiet = mBackend.busy() == 0 && now.equals(last) ? quiet + 1 : 0;
            last = now;
        }
    }

    private void tick() throws Exception {
        Thread.sleep(TICK);
        // Runs every message posted to the main looper that falls due within the next 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(TICK, TimeUnit.MILLISECONDS);
        follow();
    }

    /** Does what the system does with the activities and services the app started or stopped. */
    private void follow() throws Exception {
        // Repeats until one whole pass starts, stops and closes nothing, because a started
        // activity or service may start more.
        boolean again = true;
        while (again) {
            again = false;
            Intent i;
            while ((i = shadowOf(mApp).getNextStartedActivity()) != null) {
                startActivity(i);
                again = true;
            }
            while ((i = shadowOf(mApp).getNextStartedService()) != null) {
                startService(i);
                again = true;
            }
            while ((i = shadowOf(mApp).getNextStoppedService()) != null) {
                stopService(i.getComponent().getClassName());
                again = true;
            }
            for (String name : new ArrayList<String>(mServices.keySet())) {
                ShadowService s = shadowOf(mServices.get(name).get());
                // Robolectric only records stopSelf. The flags are cleared so the same call is not
                // acted on again at the next tick.
                if (s.isStoppedBySelf()) {
                    int id = s.getStopSelfId();
                    ReflectionHelpers.setField(s, "selfStopped", false);
                    ReflectionHelpers.setField(s, "stopSelfId", 0);
                    // An id of 0 or below is a plain stopSelf(). stopSelf(startId) stops the
                    // service only when no later start has arrived, as on a device.
                    if (id <= 0 || id == mStartIds.get(name)) {
                        stopService(name);
                        again = true;
                    }
                }
            }
            again |= reap();
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent i) {
        ComponentName c = i.getComponent();
        // An implicit intent gets a component only when it resolves to this app. Otherwise c stays
        // null, and getClassName below throws into the catch, which counts the intent as opening
        // another app.
        if (c == null) {
            ResolveInfo r = mApp.getPackageManager().resolveActivity(i, 0);
            if (r != null && r.activityInfo.packageName.equals(mApp.getPackageName())) {
                c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            }
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("(the app opens another app: " + i + (i.getData() == null ? "" : " " + i.getData()) + ")");
            mOutside.add(i);
            return;
        }
        // Standard launch mode, when the manifest entry cannot be read.
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = mApp.getPackageManager().getActivityInfo(c, 0).launchMode;
        } catch (Exception ignore) {
        }
        int f = i.getFlags();
        if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> a : mStack) {
                a.get().finish();
            }
            reap();
        }
        // LAUNCH_MULTIPLE is 0, SINGLE_TOP is 1, SINGLE_TASK is 2 and SINGLE_INSTANCE is 3. So
        // modes 2 and 3 clear the top, and every mode but 0 reuses the instance.
        boolean clearTop = (f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        int found = -1;
        // The loop keeps the last match, so found is the topmost unfinished instance of that
        // class.
        for (int k = 0; k < mStack.size(); k++) {
            if (mStack.get(k).get().getClass() == cls && !mStack.get(k).get().isFinishing()) {
                found = k;
            }
        }
        // An existing instance is reused either with clear-top or when it is already on top with
        // single-top. The activities above it are finished. Single-top delivers onNewIntent;
        // otherwise the instance is finished and built anew.
        if (found >= 0 && (clearTop || (singleTop && found == mStack.size() - 1))) {
            for (int k = mStack.size() - 1; k > found; k--) {
                mStack.get(k).get().finish();
            }
            reap();
            if (singleTop) {
                mStack.get(found).newIntent(i);
                return;
            }
            mStack.get(found).get().finish();
            reap();
        }
        // Device order: the old top is paused before the new one is created and resumed, and
        // stopped only after that.
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> a = Robolectric.buildActivity(cls, i).setup();
        mStack.add(a);
        // Recorded so windows() treats this window as an activity's own.
        mDecors.add(a.get().getWindow().getDecorView());
        if (below != null) {
            below.stop();
            // an activity declared noHistory is finished once another one covers it
            try {
                if ((mApp.getPackageManager().getActivityInfo(below.get().getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
                    below.get().finish();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /** Closes finished activities; the one that comes back on top is restarted. Returns true when one was closed. */
    private boolean reap() {
        boolean topGone = false;
        boolean any = false;
        // Finishing activities on top were visible, so they get pause, stop and destroy. Finishing
        // activities lower down are already stopped and only get destroy.
        while (!mStack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> a = mStack.remove(mStack.size() - 1);
            a.pause().stop().destroy();
            topGone = true;
        }
        for (int k = mStack.size() - 1; k >= 0; k--) {
            if (mStack.get(k).get().isFinishing()) {
                mStack.remove(k).destroy();
                any = true;
            }
        }
        if (topGone && !mStack.isEmpty()) {
            // The activity that comes back on top gets onRestart, onStart and onResume.
            mStack.get(mStack.size() - 1).restart().resume();
        }
        return topGone || any;
    }

    private void startService(Intent i) throws Exception {
        String name = i.getComponent().getClassName();
        Bundle extras = i.getExtras();
        if (extras != null) {
            // The network has every stream the app names.
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (v instanceof String && ((String) v).startsWith("http")) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) v), new ShadowMediaPlayer.MediaInfo(100000, 0));
                }
            }
        }
        // Created only on the first start. Later starts reach the same instance through
        // onStartCommand.
        if (!mServices.containsKey(name)) {
            mServices.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            mStartIds.put(name, 0);
        }
        // Start ids count from 1 for each instance. put(name, 0) at creation starts the count
        // again after a stop.
        mStartIds.put(name, mStartIds.get(name) + 1);
        mServices.get(name).withIntent(i).startCommand(0, mStartIds.get(name));
    }

    private void stopService(String name) {
        ServiceController<? extends Service> s = mServices.remove(name);
        if (s != null) {
            s.destroy();
        }
    }

    /** The top activity's window, then the windows shown above it (its and running services' dialogs, popups), bottom to top. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> out = new ArrayList<View>();
        if (top() == null) {
            return out;
        }
        View decor = top().getWindow().getDecorView();
        out.add(decor);
        // Reads the framework's private list of window root views. It is copied so windows added
        // or removed meanwhile do not disturb the loop.
        List<View> roots = new ArrayList<View>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"));
        for (View r : roots) {
            // a dialog shown while the activity starts is added before the activity's own window, yet drawn above it
            Context c = r.getContext();
            // Unwraps theme wrappers down to the Activity or Service that owns the window.
            while (c instanceof ContextWrapper && !(c instanceof Activity) && !(c instanceof Service)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            boolean service = false;
            for (ServiceController<? extends Service> sc : mServices.values()) {
                service |= c == sc.get();
            }
            // Keeps shown windows that are not an activity's own window and that belong to the top
            // activity or to a running service. Dialogs of activities lower in the stack are left
            // out.
            if (r.isShown() && !mDecors.contains(r) && (c == top() || service)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The visible views of a window in drawing order (those moved off its width, like other pager pages, left out). */
    public List<View> views(View root) {
        List<View> out = new ArrayList<View>();
        collect(root, root, out);
        return out;
    }

    private void collect(View v, View root, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A root that is not laid out has width 0; then every visible view is kept.
        if (root.getWidth() > 0) {
            int[] xy = new int[2];
            v.getLocationInWindow(xy);
            // Zero-sized views, and views lying wholly left or right of the window, are dropped
            // together with their children. With a 960 wide root, a page at x=960 or at x=-960
            // with width 960 is dropped. Position is checked only across the width, not down the
            // height.
            if (v.getWidth() == 0 || v.getHeight() == 0 || xy[0] + v.getWidth() <= 0 || xy[0] >= root.getWidth()) {
                return;
            }
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                collect(((ViewGroup) v).getChildAt(k), root, out);
            }
        }
    }

    /** The visible texts of a window; an empty field shows its hint in brackets. */
    public List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        for (View v : views(root)) {
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                // An empty field with a hint gives "[hint]". Blank texts are skipped. Newlines
                // become spaces so a text on several lines compares as one string.
                String s = t.getText().length() == 0 && t.getHint() != null ? "[" + t.getHint() + "]" : t.getText().toString();
                if (!s.trim().isEmpty()) {
                    out.add(s.replace('\n', ' '));
                }
            }
        }
        return out;
    }

    /** The visible texts of every window on screen, bottom to top. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        for (View w : windows()) {
            out.addAll(texts(w));
        }
        return out;
    }

    /** A visible view of the topmost window with that text (an empty field: its hint; or content description), else with that id name. */
    public View find(String key) throws Exception {
        View v = findShown(key);
        if (v != null) {
            return v;
        }
        // as a user scrolls: bring the list or grid row holding that text on screen
        List<View> w = windows();
        // Only the topmost window's lists and grids. getView builds a new row for every position
        // to read its texts, and the match here is exact, unlike findShown. After scrolling to the
        // row, findShown may still return null.
        for (View a : w.isEmpty() ? new ArrayList<View>() : views(w.get(w.size() - 1))) {
            if (a instanceof AdapterView && ((AdapterView<?>) a).getAdapter() != null) {
                AdapterView<?> list = (AdapterView<?>) a;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (row != null && texts(row).contains(key)) {
                        list.setSelection(i);
                        settle();
                        return findShown(key);
                    }
                }
            }
        }
        return null;
    }

    private View findShown(String key) {
        List<View> w = windows();
        if (w.isEmpty()) {
            return null;
        }
        // Only the topmost window is searched.
        List<View> views = views(w.get(w.size() - 1));
        // First by text (trimmed, case ignored), by the hint of an empty field, or by content
        // description. Only then by id name, so a visible text wins over an id of the same name.
        for (View v : views) {
            if ((v instanceof TextView && (((TextView) v).getText().toString().replace('\n', ' ').trim().equalsIgnoreCase(key.trim())
                    || ((TextView) v).getText().length() == 0 && key.equals(String.valueOf(((TextView) v).getHint()))))
                    || key.equals(String.valueOf(v.getContentDescription()))) {
                return v;
            }
        }
        for (View v : views) {
            if (v.getId() != View.NO_ID && key.equals(idName(v))) {
                return v;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            // The id's entry name, e.g. "login_edit" for R.id.login_edit. Ids with no resource
            // entry give null.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Taps the view: its own click handler, or the row's item click when it sits in a list or grid. */
    public void click(String key) throws Exception {
        View v = find(key);
        if (v == null) {
            throw new AssertionError("nothing to click named " + key + " on screen: " + texts());
        }
        // Walks up from the found view. The first ancestor with a click listener, or a
        // CompoundButton, gets the click, so tapping a label inside a clickable row clicks the
        // row. An AdapterView parent reached first gets an item click for that child's position.
        // If neither is found, the view's own performClick runs.
        for (View c = v; c != null; ) {
            ViewParent p = c.getParent();
            if (c.hasOnClickListeners() || c instanceof CompoundButton) {
                c.performClick();
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            c = p instanceof View ? (View) p : null;
        }
        v.performClick();
    }

    /** Back goes to the topmost window: a dialog or popup closes, else the top activity handles it. */
    public void back() {
        List<View> w = windows();
        // More than one window means a dialog or popup lies above the activity. A popup, which is
        // not in ShadowDialog, gets a back key down and up on its root view.
        if (w.size() > 1) {
            View r = w.get(w.size() - 1);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow().getDecorView() == r) {
                    d.onBackPressed();
                    return;
                }
            }
            r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            // With no activity left, back does nothing.
            top().onBackPressed();
        }
    }

    /** A GCM message arrives (ordered broadcast, as GCM sends it); then its new notification is tapped. */
    public void push(String text) throws Exception {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text)
                .putExtra("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications present before the broadcast are recorded, so that only a new one is
        // tapped.
        List<Notification> before = new ArrayList<Notification>();
        for (StatusBarNotification s : shadowOf(nm).getActiveNotifications()) {
            before.add(s.getNotification());
        }
        // sent as GCM sends it: the receiver's android:permission guards the sender, which Robolectric doesn't model
        mApp.sendOrderedBroadcast(i, null);
        settle();
        for (StatusBarNotification s : shadowOf(nm).getActiveNotifications()) {
            Notification n = s.getNotification();
            if (!before.contains(n)) {
                System.out.println("(notification tapped)");
                // Removed as the system removes an auto-cancel notification when it is tapped.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(s.getTag(), s.getId());
                }
                // An activity PendingIntent is started through the app, so follow() runs it. Other
                // kinds are sent. Only the first new notification is tapped.
                if (n.contentIntent != null && shadowOf(n.contentIntent).isActivityIntent()) {
                    mApp.startActivity(new Intent(shadowOf(n.contentIntent).getSavedIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (n.contentIntent != null) {
                    n.contentIntent.send();
                }
                return;
            }
        }
        System.out.println("(no notification)");
    }

    /** Prints the top activity, the texts of its screen, of dialogs above it and of a new toast; writes PNGs. */
    public void report(int n, String step) throws Exception {
        // The two-digit step number, then the step with runs of other characters turned into "_",
        // cut to 60 characters. For example, report(3, "type:login_edit=a b") gives
        // "03-type_login_edit_a_b".
        String name = String.format(Locale.US, "%02d-%s", n, step.replaceAll("[^A-Za-z0-9._@-]+", "_"));
        name = name.length() > 60 ? name.substring(0, 60) : name;
        System.out.println("== " + name.substring(0, 2) + " " + step);
        System.out.println("activity: " + (top() == null ? "(none, the app has closed)" : top().getClass().getName()));
        List<View> w = windows();
        for (int k = 0; k < w.size(); k++) {
            System.out.println(k == 0 ? "screen:" : "dialog:");
            for (String t : texts(w.get(k))) {
                System.out.println("  " + t);
            }
            // The first window goes to name.png, the second to name-dialog.png, the third to
            // name-dialog2.png.
            png(w.get(k), new File("target/screens", name + (k == 0 ? "" : k == 1 ? "-dialog" : "-dialog" + k) + ".png"));
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        mToasts = ShadowToast.shownToastCount();
        if (!mServices.isEmpty()) {
            System.out.println("services: " + mServices.keySet());
        }
    }

    /** Draws a window into a PNG (laid out to 960x1410 when it has no size yet). */
    public static void png(View root, File file) throws Exception {
        // Bitmap.createBitmap throws on a width or height of 0, so a window that was never laid
        // out is measured and laid out first.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1410, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 960, 1410);
        }
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
