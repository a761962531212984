/*
 * Holds the process-wide state for the app as a singleton: the loaded mobile apps, vouchers, user,
 * export URL, logo and start source. On start it enables Crashlytics, builds the export URL from
 * the app id resource, and begins GCM push registration when needed. Registration checks Play
 * Services, obtains an id on a background thread, posts it to the backend, and may wipe stored app
 * data if the testing parameter changed. It then saves the id with the current version code in
 * preferences named after MainActivity. A stored id from another version code is treated as absent
 * and unregistered. Beacon scanning is started separately through setupIBeacon once mobile apps
 * are loaded.
 */
package cz.nordevio.adamviewer.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.preferences.PushPreferences;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.GPSTracker;
import cz.nordevio.adamviewer.util.LOG;

import eu.limecompany.sdk.LimeSDK;
import eu.limecompany.sdk.data.LimeRule;
import eu.limecompany.sdk.notification.NotificationDelegate;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class App extends Application {

    public static final String TAG = App.class.getSimpleName();
    public static GoogleAnalytics analytics;

    /**
     * Gates beacon scanning in setupIBeacon.
     */
    public static final boolean DEBUG = true;
    public static final boolean DEBUG2 = true;
    public static final boolean KLADNO = true;

    /**
     * Used as the preferences key under which testingAppParam is saved next to the registration
     * id.
     */
    public static final String SHORT_APP_ID = "testingAppParam";
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The field is static, but it is written through the instance setter, so it is shared by
     * anything reading it through getInstance.
     */
    private static MobileApps mobileApps;
    /**
     * Set in setup during onCreate; getInstance returns null before that.
     */
    private static App instance;
    private String url, appID, gcmRegId, senderId, testingAppParam;
    GoogleCloudMessaging googleCloudMessaging;
    Context context;
    Location location;
    private boolean popupWasDisplayed;
    private Drawable logo;
    private StartFrom startFrom;
    private List<Voucher> vouchers;
    private User user;

    public enum StartFrom {VIEWER, MH, OK, IDIRECTION}

    @Override
    public void onCreate() {
        super.onCreate();

        setup();

    }

    private void setup() {

        setupFabric();
        // Assigned before push setup, which indirectly reads App state.
        instance = this;
        // This first URL carries no query. setUrl later replaces it with one that adds platform
        // and language.
        url = AdamClient.getUrl() + "export/" + getString(R.string.app_id) + ".json";
        senderId = getString(R.string.sender_id);
        // Must be set before setupPushNotifications, because getRegistrationId reads the version
        // code through this context.
        context = getApplicationContext();

        setupPushNotifications();
    }

    private void setupFabric() {

        Fabric.with(this, new Crashlytics());
    }

    private void setupPushNotifications() {

        String appID = getString(R.string.app_id);
        // Reading the id can itself start an unregister request when the stored id belongs to
        // another version code.
        int registrationIDSize = getRegistrationId().length();

        // Startup registration happens only for a non-"0" app id with no valid stored id. With app
        // id "0", registration only happens when registerPushNotifications is called directly.
        if(!appID.contentEquals("0") && registrationIDSize == 0){
            registerPushNotifications(appID);
        }

    }

    /**
     * Needs getMobileApps() to be loaded with a config, because the beacon app key is read from it
     * when scanning starts.
     */
    public void setupIBeacon() {

        NotificationDelegate delegate = new NotificationDelegate() {
            @Override
            public void onNotificationSurpressed(LimeRule limeRule) {
                LOG.print(this,"onNotificationSurpressed: "+limeRule.getBeaconInfo().toString());

            }

            @Override
            public void onNotificationDisplayed(LimeRule limeRule) {
                LOG.print(this,"onNotificationDisplayed: "+limeRule.getBeaconInfo().toString());
            }

            @Override
            public boolean shouldDisplayNotification(LimeRule limeRule) {
                // Every matched beacon sends its id, UUID, major and minor to the backend, and the
                // notification is always allowed. The backend's response and errors are ignored.
                LOG.print(this,"shouldDisplayNotification: "+limeRule.getBeaconInfo().toString());

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("ibeacon_id", limeRule.getBeaconInfo().getId());
                params.put("ibeacon_uuid", limeRule.getBeaconInfo().getUuid());
                params.put("ibeacon_major", ""+limeRule.getBeaconInfo().getMajor());
                params.put("ibeacon_minor", ""+limeRule.getBeaconInfo().getMinor());

                AdamClient.getInstance().sendIBeaconInfo(params, new OnJsonResponseListener() {
                    @Override
                    public void onResponse(Object response) {
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {

                    }
                });

                return true;
            }
        };

        if(DEBUG) {
            LimeSDK.with(this)
                    .setNotificationDelegate(delegate)
                    .setAppKey(App.getInstance().getMobileApps().getConfig().getIbeacon())
                    .startScanning();
        }

    }

    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }

    public void setLogo(Drawable logo){

        this.logo = logo;
    }

    public void setMobileApps(MobileApps mobileApps) {

        this.mobileApps = mobileApps;
    }

    /**
     * For example, app id "12" with a German default locale gives base +
     * "export/12.json?platform=android&language=de".
     */
    public void setUrl(String appId){

        String lang = Locale.getDefault().getLanguage().toString().toLowerCase();
        url = AdamClient.getUrl() + "export/" + appId + ".json?platform=android&language="+lang;
    }
    public void setTestingAppParam(String testingAppParam) {
        this.testingAppParam = testingAppParam;
    }

    public void setSenderId(String senderId) {this.senderId = senderId;}

    public void setStartFrom(StartFrom startFrom) {

        this.startFrom = startFrom;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setPopupWasDisplayed(boolean popupWasDisplayed) {
        this.popupWasDisplayed = popupWasDisplayed;
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setFacebook() {
    }


    /**
     * Returns the package's versionCode. A missing package is rethrown as a RuntimeException.
     */
    public static int getAppVersion(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            AdamLog.e(TAG, "Could not get package name");
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Returns "" when no id is stored. It also returns "" when the id was saved under a different
     * version code, after starting an asynchronous unregister of that id.
     */
    public String getRegistrationId() {
        final SharedPreferences prefs = getGcmPreferences(this);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            AdamLog.i(TAG, "Registration not found.");
            return "";
        }
        // Integer.MIN_VALUE is the default when no version was saved alongside the id.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {

            // stored id belongs to another app version
            unregisterFromBackend(registrationId);

            return "";
        }

        return registrationId;
    }

    public SharedPreferences getGcmPreferences(Context context) {
        // All GCM values live in the private preferences file named after MainActivity's simple
        // name, whatever context is passed.
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public String getGcmRegId() {

        // Loaded from preferences only while null. Even an empty result is kept, so later calls do
        // not re-read.
        if (gcmRegId == null) {
            gcmRegId = getRegistrationId();
        }
        return gcmRegId;
    }

    /**
     * Names and values are URL-encoded as UTF-8 and joined with "&". For example, (cmd, register)
     * and (lang, en) give "cmd=register&lang=en". An empty list gives "".
     */
    public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }


    /**
     * A new GPSTracker is made on each call. When it can provide a location, the cached one is
     * replaced. Otherwise the last cached location is returned, or null if none was ever obtained.
     */
    public Location getLocation() {
        GPSTracker gps = new GPSTracker(App.getInstance());

        // check if GPS enabled
        if (gps.canGetLocation()) {
            location = gps.getLocation();
        } else {
            // fall back to the last known location
            if (location == null) {
                return null;
            }
        }

        return location;
    }

    public StartFrom getStartFrom() {
        return startFrom;
    }

    public Drawable getLogo() {
        return logo;
    }

    public MobileApps getMobileApps() {
        return mobileApps;
    }

    public String getUrl() {
        return url;
    }

    public String getTestingAppParam() {
        return testingAppParam;
    }

    public String getSenderId() {
        return senderId;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }

    public int getAppIDInteger() {

        // Fills appID from the resource on first use. A non-numeric id makes parseInt throw
        // NumberFormatException.
        if (appID == null) setAppID(getString(R.string.app_id));
        return Integer.parseInt(appID);
    }

    public String getAppID() {
        return appID;
    }

    public static App getInstance() {

        return instance;
    }

    public boolean isPopupWasDisplayed() {
        return popupWasDisplayed;
    }

    public User getUserOrNew() {
        // When no user is set, a fresh User is returned but not stored, so changes made to it are
        // not kept in App.
        return user == null ? new User() : user;
    }

    /**
     * Saves the id, the current version code and the testing parameter together. The version lets
     * getRegistrationId reject the id after an update, and the parameter lets checkIfIdIschanged
     * compare on the next registration.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putString(SHORT_APP_ID, testingAppParam);
        editor.commit();
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {

                    if (googleCloudMessaging == null) {
                        googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
                    }
                    // A blocking network call, hence the background thread. An IOException here
                    // skips the backend send, the check and the save, and only the error message
                    // is logged.
                    gcmRegId = googleCloudMessaging.register(getSenderId());
                    msg = "Device registered, registration ID=" + gcmRegId;

                    // Starts its own AsyncTask, so the post runs separately and may finish after
                    // this task has saved the id.
                    sendRegistrationIdToBackend();
                    // Must run before storeRegistrationId, which overwrites the saved parameter
                    // this check compares against.
                    checkIfIdIschanged();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, gcmRegId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

                // Runs on the main thread with either the new id message or the error text.
                AdamLog.i(TAG, msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Wipes app data only when the saved parameter differs from the current one and the app id
     * resource is "0". For example, saved "a", current "b" and app id "0" clears data and returns
     * true. With app id "12", nothing is ever cleared.
     */
    private boolean checkIfIdIschanged() {

        final SharedPreferences prefs = getGcmPreferences(context);
        String id = prefs.getString(SHORT_APP_ID, "");

        if (!id.equals(testingAppParam) && getString(R.string.app_id).equals("0")) {

            Log.i("test", "AAA App version changed.");
            removeAppData();
            return true;
        } else {
            Log.i("test", "AAA App version not changed.");
            return false;
        }

    }

    /**
     * Posts a form-encoded register command with device, app, version, id and language. The id is
     * read from gcmRegId when the task runs.
     */
    public void sendRegistrationIdToBackend() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {

                    URL url = new URL(AdamClient.getUrl() + "mobileapps_api.php");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    List<NameValuePair> requestparams = new ArrayList<NameValuePair>();
                    requestparams.add(new BasicNameValuePair("cmd", "register"));
                    requestparams.add(new BasicNameValuePair("device_os", "android"));
                    requestparams.add(new BasicNameValuePair("app_id", getString(R.string.app_id)));
                    requestparams.add(new BasicNameValuePair("app_version", Integer.toString(getAppVersion(context))));
                    requestparams.add(new BasicNameValuePair("gcm_regid", gcmRegId));
                    requestparams.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
                    // testing_app is sent only when a testing parameter has been set.
                    if (getTestingAppParam() != null)
                        requestparams.add(new BasicNameValuePair("testing_app", getTestingAppParam()));


                    // Getting the output stream already opens the connection, so the body is
                    // written before connect(), which then has no effect.
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(App.getQuery(requestparams));
                    writer.close();
                    os.close();

                    conn.connect();

                    InputStream is = conn.getInputStream();

                    byte[] buffer = new byte[1024];
                    // The response is read only to be logged, in 1024-byte chunks.
                    while (is.read(buffer) >= 0) {

                        AdamLog.i(TAG, new String(buffer));
                    }
                    is.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Not sent: the id that registerInBackground stored before this task ran is dropped, so
                    // the next start registers again.
                    getGcmPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Posts an unregister command for the given old id. Failures are only printed, and stored
     * preferences are not changed here.
     */
    private void unregisterFromBackend(final String oldId) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {

                    URL url = new URL(AdamClient.getUrl() + "mobileapps_api.php");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    List<NameValuePair> requestparams = new ArrayList<NameValuePair>();
                    requestparams.add(new BasicNameValuePair("cmd", "unregister"));
                    requestparams.add(new BasicNameValuePair("device_os", "android"));
                    requestparams.add(new BasicNameValuePair("app_id", getString(R.string.app_id)));
                    // Get OLD registration id
                    requestparams.add(new BasicNameValuePair("gcm_regid", oldId));


                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(App.getQuery(requestparams));
                    writer.close();
                    os.close();

                    conn.connect();

                    InputStream is = conn.getInputStream();

                    byte[] buffer = new byte[1024];
                    while (is.read(buffer) >= 0) {

                        AdamLog.i(TAG, new String(buffer));
                    }
                    is.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Checks whether the device has Google Play Services available.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Every non-success code returns false, recoverable or not, and no resolution dialog is
        // shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                AdamLog.i(TAG, "This device hasn't Google Play Services.");
            }
            AdamLog.i(TAG, "This device hasn't Google Play Services.");
            return false;
        }
        return true;
    }

    public void registerPushNotifications(String testingAppParam){
        // Stored first, so the backend post and the saved preferences include this parameter.
        setTestingAppParam(testingAppParam);
        // Check device for Play Services APK.
        if (checkPlayServices()) {

            googleCloudMessaging = GoogleCloudMessaging.getInstance(this);

            // Read from preferences, but registerInBackground then registers again and overwrites
            // it, even when a valid id was stored.
            gcmRegId = getRegistrationId();

            registerInBackground();
        } else {
            AdamLog.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Clears the voucher, user data, autoplay radio, background image and mobile app preferences,
     * plus push messages. It also drops the cached vouchers and user, and gives the loaded mobile
     * apps an empty Client.
     */
    public void removeAppData(){

        AppPreferences.removePreferences(this, AppPreferences.Pref.VOUCHER);
        AppPreferences.removePreferences(this, AppPreferences.Pref.USER_DATA);
        AppPreferences.removePreferences(this, AppPreferences.Pref.AUTOPLAY_RADIO);
        AppPreferences.removePreferences(this, AppPreferences.Pref.BACKGROUND_IMG);
        AppPreferences.removePreferences(this, AppPreferences.Pref.MOBILE_APP);
        PushPreferences.removeAllMessages(context);
        vouchers = null;
        user = null;
        // Mobile apps may not be loaded yet, such as during an early registration, so the client
        // reset is skipped then.
        if(App.getInstance().getMobileApps()!=null)
            App.getInstance().getMobileApps().setClient(new Client());

    }




}
