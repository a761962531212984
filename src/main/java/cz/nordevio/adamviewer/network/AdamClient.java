/*
 * Sends each backend call as a JsonFormRequest through the single queue of this lazily created
 * singleton. Commands go through post, which adds a cmd field and posts the form to the base URL
 * plus the API script; the config, the dictionary and the radio info use their own URLs. add turns
 * off Volley's cache and sets a 10 second timeout with no retry before queuing. Answers are parsed
 * to JSONObject, then handed on as they are or turned into model objects that are also stored in
 * App, while each call treats failures in its own way.
 */
package cz.nordevio.adamviewer.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.listener.OnJsonDictionaryDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's calls, all on one Volley queue; answers arrive on the main thread.
 */
public class AdamClient {

    private static final String API = "mobileapps_api.php";

    private static AdamClient sInstance;

    private final RequestQueue mQueue;

    private AdamClient() {
        // Created once with the singleton, so all requests share this queue and its worker
        // threads.
        mQueue = Volley.newRequestQueue(App.getInstance());
    }

    public static AdamClient getInstance() {
        // Created on the first call and reused afterwards.
        if (sInstance == null) {
            sInstance = new AdamClient();
        }
        return sInstance;
    }

    /**
     * The backend's base URL, ending in "/".
     */
    public static String getUrl() {
        return App.getInstance().getString(R.string.base_url);
    }

    /**
     * Downloads the app config (for the stored user, if any) and keeps a copy; when the download fails the stored
     * copy is delivered with loadedOffline set, or null when there is none.
     */
    public void getMobileAppsData(final OnJsonDownloadListener listener) {
        Map<String, String> params = getUserParams();
        // With no stored user the map is empty and the config is fetched by GET; with a user,
        // user_id and user_access_token go as a POST form.
        int method = params.isEmpty() ? Request.Method.GET : Request.Method.POST;
        add(new JsonFormRequest(method, App.getInstance().getUrl(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MobileApps apps;
                // A malformed answer is treated like a network failure, so it never overwrites the
                // stored copy.
                try {
                    apps = JsonParser.getInstance().parseMobileApps(response);
                } catch (Exception e) {
                    LOG.error("parseMobileApps: " + e);
                    deliverStoredApps(listener);
                    return;
                }
                // The new config is published in App and AppPreferences and serialized for offline
                // use before the listener runs, so the listener can read it from either place.
                App.getInstance().setMobileApps(apps);
                AppPreferences.setApps(apps);
                AppPreferences.setPreferences(App.getInstance(), AppPreferences.Pref.MOBILE_APP,
                        AppPreferences.serializeBase64(apps));
                listener.onJsonDownload(apps);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverStoredApps(listener);
            }
        }));
    }

    /**
     * Used on any failure; the listener is called even when nothing was stored, so it must accept
     * null.
     */
    private void deliverStoredApps(OnJsonDownloadListener listener) {
        MobileApps apps = (MobileApps) AppPreferences.deserializeBase64(
                AppPreferences.getPreferences(App.getInstance(), AppPreferences.Pref.MOBILE_APP));
        if (apps != null) {
            // Marks the config as coming from the stored copy, which callers can check through
            // this public field.
            apps.loadedOffline = true;
            App.getInstance().setMobileApps(apps);
            AppPreferences.setApps(apps);
        }
        listener.onJsonDownload(apps);
    }

    /**
     * Downloads the dictionary; on failure nothing is delivered and the stored one stays.
     */
    public void getMobileAppsDictionary(String url, final OnJsonDictionaryDownloadListener listener) {
        add(new JsonFormRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Vocabulary vocabulary;
                try {
                    vocabulary = new Vocabulary(response);
                } catch (Exception e) {
                    LOG.error("dictionary: " + e);
                    return;
                }
                listener.onJsonDownload(vocabulary);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LOG.error("dictionary: " + error);
            }
        }));
    }

    /**
     * The stored user's vouchers; they are also kept in App.
     */
    public void getVouchers(OnJsonResponseListener<List<Voucher>> listener) {
        postVouchers("vouchers", getUserParams(), listener);
    }

    /**
     * Uses a voucher; the answer is the user's voucher list after the use.
     */
    public void useVouchers(String voucherId, OnJsonResponseListener<List<Voucher>> listener) {
        Map<String, String> params = getUserParams();
        // getUserParams returns a new map on each call, so adding voucher_id changes no shared
        // state.
        params.put("voucher_id", voucherId);
        postVouchers("use_voucher", params, listener);
    }

    private void postVouchers(String cmd, Map<String, String> params, final OnJsonResponseListener<List<Voucher>> listener) {
        final ErrorToListener errorListener = new ErrorToListener(listener);
        post(cmd, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<Voucher> vouchers;
                try {
                    // getJSONArray throws when the answer has no "vouchers" array, for example
                    // when the backend answers with an error object.
                    vouchers = JsonParser.getInstance().parseVouchers(response.getJSONArray("vouchers"));
                } catch (Exception e) {
                    // The backend's "error" text, when present, becomes the message, otherwise the
                    // exception text; the caller gets it through onVolleyError, the same path as a
                    // network failure.
                    errorListener.onErrorResponse(new VolleyError(response.optString("error", e.toString()), e));
                    return;
                }
                // Stored in App before the listener runs.
                App.getInstance().setVouchers(vouchers);
                listener.onResponse(vouchers);
            }
        }, errorListener);
    }

    public void sendClientLogin(ClientLoginRequest request, OnRequestListener<JSONObject> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", request.getEmail());
        params.put("password", request.getPassword());
        params.put("reg_id", request.getRegistrationId());
        params.put("key", request.getKey());
        // Any null value here is sent as an empty string, because JsonFormRequest replaces nulls
        // with "".
        params.put("client_id", String.valueOf(request.getId()));
        sendRequest("login", params, listener);
    }

    public void sendPassReset(ClientLoginRequest request, OnRequestListener<JSONObject> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", request.getEmail());
        params.put("key", request.getKey());
        params.put("client_id", String.valueOf(request.getId()));
        sendRequest("password_reset", params, listener);
    }

    /**
     * Reports a seen beacon; the listener gets the answer's JSONObject.
     */
    @SuppressWarnings("unchecked")
    public void sendIBeaconInfo(HashMap<String, String> params, final OnJsonResponseListener listener) {
        // The raw listener type lets the whole JSONObject through unchecked; failures reach
        // onVolleyError.
        post("ibeacon", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new ErrorToListener(listener));
    }

    /**
     * Posts cmd with the params; any JSON answer goes to onRequestSuccess, whatever its status.
     */
    public void sendRequest(String cmd, Map<String, String> params, final OnRequestListener<JSONObject> listener) {
        post(cmd, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LOG.error(error.toString());
                // Every Volley error gets the same text: the stored dictionary's
                // "other_error_no_internet" entry, or, with no dictionary stored, the key itself,
                // because Vocabulary.get falls back to the key.
                listener.onRequestError(Vocabulary.getFromPreferences(App.getInstance()).get("other_error_no_internet"));
            }
        });
    }

    public void getRadio(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Fetches the given URL directly, without cmd or user params.
        add(new JsonFormRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    private void post(String cmd, Map<String, String> params, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        // Copies params so adding cmd leaves the caller's map unchanged; a "cmd" entry already in
        // params is overwritten.
        Map<String, String> form = new HashMap<String, String>(params);
        form.put("cmd", cmd);
        add(new JsonFormRequest(Request.Method.POST, getUrl() + API, form, listener, errorListener));
    }

    /**
     * user_id and user_access_token of the stored user; empty when no user is stored.
     */
    private Map<String, String> getUserParams() {
        Map<String, String> params = new HashMap<String, String>();
        // No stored user gives an empty map; a stored user with a null id or token still adds the
        // key, and the null is sent as "".
        User user = AppPreferences.getObjectBase64Preferences(App.getInstance(), AppPreferences.Pref.USER_DATA, User.class);
        if (user != null) {
            params.put("user_id", user.getId());
            params.put("user_access_token", user.getAccessToken());
        }
        return params;
    }

    private void add(Request<?> request) {
        // With caching off, every call goes to the network and no earlier answer is replayed.
        request.setShouldCache(false);
        // A 10 s timeout with zero retries, so the backoff multiplier has nothing to scale and a
        // slow backend fails after one try.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        mQueue.add(request);
    }

    /**
     * Passes a Volley error to an OnJsonResponseListener.
     */
    private static class ErrorToListener implements Response.ErrorListener {

        private final OnJsonResponseListener<?> mListener;

        ErrorToListener(OnJsonResponseListener<?> listener) {
            mListener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any error, a ParseError from JsonFormRequest included, is passed on unchanged.
            mListener.onVolleyError(error);
        }
    }

    /**
     * A request with an optional form body (null values sent as "") whose UTF-8 answer is a JSON object.
     */
    private static class JsonFormRequest extends Request<JSONObject> {

        private final Map<String, String> mParams;
        private final Response.Listener<JSONObject> mListener;

        JsonFormRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mListener = listener;
            // A null params stays null, so getParams returns null and Volley sends no form body;
            // otherwise the entries are copied with null values turned into "", so the form
            // encoder never sees null.
            mParams = params == null ? null : new HashMap<String, String>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    mParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }

        @Override
        protected Map<String, String> getParams() {
            return mParams;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Runs on a Volley worker thread; the body is decoded as UTF-8 whatever charset
                // the headers name.
                return Response.success(new JSONObject(new String(response.data, "UTF-8")),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // A body that is not a JSON object, such as an HTML error page or a JSON array,
                // reaches the error listener as a ParseError.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley calls this on the delivery thread only after a successful parse.
            mListener.onResponse(response);
        }
    }
}
