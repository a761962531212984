/*
 * Stand-in for the app's backend at http://my.appserver.example/ (the app config export, the dictionary, the tab
 * export, the mobileapps_api.php commands, the radio song info and the images). A com.sun.net.httpserver server on
 * 127.0.0.1 that the JVM's http proxy setting points at, so it receives absolute-URI requests. It answers from its
 * data folder (system property backend.data, default stubs/data) and keeps what changes (logins, used vouchers,
 * new users, chat messages, push registrations, received commands) in memory only.
 */
package cz.nordevio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {

    private static final List<String> FORMS = Arrays.asList("form", "reservation", "order", "feedback");

    private final File mDir;
    private HttpServer mServer;
    private final JSONArray mUsers;
    private final JSONObject mChatSeed;
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Set<String> mUsed = new HashSet<String>();
    private final Map<String, JSONArray> mChats = new HashMap<String, JSONArray>();
    private final Map<String, List<Map<String, String>>> mReceived = new HashMap<String, List<Map<String, String>>>();
    private final Set<String> mRegistrations = new LinkedHashSet<String>();
    private final List<String> mRequests = new ArrayList<String>();
    private final Map<String, String> mOverrides = new HashMap<String, String>();
    private int mBusy;

    private Backend(File dir) throws IOException, JSONException {
        mDir = dir;
        mUsers = new JSONArray(text(new File(dir, "users.json")));
        File chat = new File(dir, "chat.json");
        mChatSeed = chat.isFile() ? new JSONObject(text(chat)) : new JSONObject();
    }

    /** Starts a backend on 127.0.0.1 and a free port, serving from dataDir. */
    public static Backend start(File dataDir) throws IOException, JSONException {
        final Backend b = new Backend(dataDir);
        b.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                b.handle(ex);
            }
        });
        b.mServer.setExecutor(Executors.newCachedThreadPool());
        b.mServer.start();
        return b;
    }

    /** The data folder named by the system property backend.data (default stubs/data). */
    public static File dataDir() {
        return new File(System.getProperty("backend.data", "stubs/data"));
    }

    public File dir() {
        return mDir;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The forms received for a mobileapps_api.php command, oldest first. */
    public synchronized List<Map<String, String>> received(String cmd) {
        List<Map<String, String>> l = mReceived.get(cmd);
        return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
    }

    /** The GCM registration ids currently registered. */
    public synchronized Set<String> registrations() {
        return new LinkedHashSet<String>(mRegistrations);
    }

    /** Every request received, as "METHOD path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    /** Number of requests being answered right now. */
    public synchronized int busy() {
        return mBusy;
    }

    /**
     * Serves body for GET/POST of path (e.g. "radio/info.json") instead of the data folder's file; for one command of
     * the API, path is "mobileapps_api.php?cmd=NAME".
     */
    public synchronized void override(String path, String body) {
        mOverrides.put(path, body);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath().replaceFirst("^/", "");
        synchronized (this) {
            mBusy++;
            mRequests.add(ex.getRequestMethod() + " " + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        }
        try {
            Map<String, String> p = form(uri.getRawQuery());
            p.putAll(form(new String(bytes(ex.getRequestBody()), "UTF-8")));
            Object a;
            synchronized (this) {
                a = answer(path, p);
            }
            byte[] out = a instanceof File ? Files.readAllBytes(((File) a).toPath()) : a == null ? null : ((String) a).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
            synchronized (this) {
                mBusy--;
            }
        }
    }

    private Object answer(String path, Map<String, String> p) throws IOException, JSONException {
        if (mOverrides.containsKey(path)) {
            return mOverrides.get(path);
        }
        if (mOverrides.containsKey(path + "?cmd=" + p.get("cmd"))) {
            return mOverrides.get(path + "?cmd=" + p.get("cmd"));
        }
        if (path.equals("mobileapps_api.php")) {
            return api(p).toString();
        }
        if (path.equals("translate.export/dictionary")) {
            return file("dictionary/" + p.get("language_id") + ".json");
        }
        if (path.startsWith("export/tab/")) {
            return file("tabs/" + path.substring("export/tab/".length()));
        }
        if (path.startsWith("export/")) {
            File f = file("apps/" + path.substring("export/".length()));
            if (f == null) {
                return null;
            }
            JSONObject app = new JSONObject(text(f));
            JSONObject u = user(p);
            if (u != null) {
                app.put("authentication", new JSONObject().put("loyalty_cards", u.optJSONArray("loyalty_cards")));
            }
            return app.toString();
        }
        return file(path);
    }

    private JSONObject api(Map<String, String> p) throws JSONException {
        String cmd = String.valueOf(p.get("cmd"));
        if (!mReceived.containsKey(cmd)) {
            mReceived.put(cmd, new ArrayList<Map<String, String>>());
        }
        mReceived.get(cmd).add(p);
        JSONObject r = new JSONObject().put("status", "ok");
        JSONObject u = user(p);
        if (cmd.equals("register")) {
            mRegistrations.add(p.get("gcm_regid"));
        } else if (cmd.equals("unregister")) {
            mRegistrations.remove(p.get("gcm_regid"));
        } else if (cmd.equals("login")) {
            JSONObject found = byEmail(p.get("email"));
            if (found == null || !found.getString("password").equals(p.get("password"))) {
                return error("Wrong e-mail or password.");
            }
            String token = UUID.randomUUID().toString();
            mTokens.put(token, found.getString("id"));
            r.put("status", "logged").put("user", new JSONObject().put("id", found.getString("id")).put("access_token", token));
        } else if (cmd.equals("password_reset")) {
            if (byEmail(p.get("email")) == null) {
                return error("No user has the e-mail " + p.get("email") + ".");
            }
            r.put("message", "A new password was sent to " + p.get("email") + ".");
        } else if (cmd.equals("vouchers") || cmd.equals("use_voucher")) {
            if (u == null) {
                return error("You are not logged in.");
            }
            if (cmd.equals("use_voucher")) {
                boolean listed = false;
                JSONArray l = vouchers(u);
                for (int i = 0; i < l.length(); i++) {
                    listed |= l.getJSONObject(i).getString("id").equals(p.get("voucher_id"));
                }
                if (!listed) {
                    return error("This voucher can't be used.");
                }
                mUsed.add(u.getString("id") + "/" + p.get("voucher_id"));
            }
            r.put("vouchers", vouchers(u));
        } else if (cmd.equals("registration")) {
            if (p.get("email") == null || p.get("email").isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
                return error("E-mail and password are required.");
            }
            if (byEmail(p.get("email")) != null) {
                return error("The e-mail " + p.get("email") + " is already registered.");
            }
            JSONObject n = new JSONObject(p);
            n.remove("cmd");
            n.put("id", String.valueOf(mUsers.length() + 1)).put("vouchers", new JSONArray()).put("loyalty_cards", new JSONArray());
            mUsers.put(n);
            r.put("message", "Your registration is complete.");
        } else if (FORMS.contains(cmd)) {
            r.put("message", "Thank you, we have received your message.");
        } else if (cmd.equals("chat_messages")) {
            r.put("messages", chat(p));
        } else if (cmd.equals("chat_send")) {
            chat(p).put(new JSONObject().put("author", p.get("author")).put("text", p.get("text"))
                    .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        } else if (!cmd.equals("ibeacon")) {
            return error("Unknown command " + cmd + ".");
        }
        return r;
    }

    private static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("status", "error").put("error", text).put("message", text);
    }

    /** The logged user named by the form's user_id and user_access_token, or null. */
    private JSONObject user(Map<String, String> p) throws JSONException {
        String id = mTokens.get(p.get("user_access_token"));
        if (id == null || !id.equals(p.get("user_id"))) {
            return null;
        }
        for (int i = 0; i < mUsers.length(); i++) {
            if (mUsers.getJSONObject(i).getString("id").equals(id)) {
                return mUsers.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject byEmail(String email) throws JSONException {
        for (int i = 0; i < mUsers.length(); i++) {
            if (mUsers.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return mUsers.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's vouchers without the used ones that can't be repeated. */
    private JSONArray vouchers(JSONObject u) throws JSONException {
        JSONArray all = u.getJSONArray("vouchers");
        JSONArray l = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (v.optBoolean("repeat") || !mUsed.contains(u.getString("id") + "/" + v.getString("id"))) {
                l.put(v);
            }
        }
        return l;
    }

    private JSONArray chat(Map<String, String> p) throws JSONException {
        String key = p.get("tab_id") + "/" + p.get("section_id");
        if (!mChats.containsKey(key)) {
            JSONArray seed = mChatSeed.optJSONArray(key);
            mChats.put(key, seed == null ? new JSONArray() : new JSONArray(seed.toString()));
        }
        return mChats.get(key);
    }

    private File file(String rel) {
        File f = new File(mDir, rel);
        return f.isFile() ? f : null;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
