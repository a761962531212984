/*
 * Starts the app. It picks the start mode from the viewer string resource, sets the splash layout,
 * resolves the app ID from the intent or a resource, and takes the stored user out of preferences
 * before asking AdamClient for the mobile apps data. The download callback either shows an error
 * dialog, or stores the model in App, loads the language dictionary, starts beacons and waits for
 * the config logo through Picasso. After that it opens MainActivity, which puts the user back. The
 * isShowed flag, set by onStart and onStop, stops MainActivity from opening while the splash is
 * not visible.
 */
package cz.nordevio.adamviewer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonDictionaryDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Language;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends BaseFragmentActivity implements OnJsonDownloadListener,
        OnJsonDictionaryDownloadListener, Response.Listener<String> {

    /**
     * Name of a private preferences file whose int "result" is reset to 0 at the start of setup
     * and set to 1 once a stored user is found.
     */
    public final static String KEY_SPLAHSCREEN_USERLOADED = "key_splash_userLoaded";

    private final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Intent extra keys: "id" carries an app ID, while "message" and "date" carry a push
     * notification that is passed on to MainActivity.
     */
    private final String ID_KEY = "id";
    private final String MESSAGE_KEY = "message";
    private final String DATE_KEY = "date";

    /**
     * Filled first from the downloaded model in setupLanguage, then replaced by the copy
     * loadDictionary reads back from preferences. Once it is non-null, language setup does not run
     * again in this activity.
     */
    List<Language> languages;

    /**
     * The user read in setup. It is written back to App and to preferences by startMainActivity
     * and onErrorDownload, and to preferences only when the model download returns null.
     */
    private User userLoaded = null;
    /**
     * True only between onStart and onStop; MainActivity is started only while the splash is
     * visible.
     */
    private boolean isShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    @Override
    public void onJsonDownload(Vocabulary vocabulary) {
        Vocabulary.saveToPreferences(this, vocabulary);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowed = false;
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(this);


        // A null model means the download failed; the user taken in setup is stored again and
        // dismissing the dialog closes the splash.
        if(mobileApps == null) {
            AppPreferences.setObjectBase64Preferences(this, AppPreferences.Pref.USER_DATA, userLoaded);
            showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_downloading_xml_error"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        else {

            // This may start the dictionary download, whose result arrives later in
            // onJsonDownload(Vocabulary). The toast and the start of MainActivity below do not
            // wait for it.
            setupLanguage(mobileApps);
            User user = null;
            try {
                user = AppPreferences.getObjectBase64Preferences(this, AppPreferences.Pref.USER_DATA, User.class);
            } catch (ClassCastException e) {
            }
            // setup took the stored user out of the preferences, so its copy is the one restored.
            if(userLoaded != null && userLoaded.isValid()) {
                Toast.makeText(this, vocabulary.get("client_you_were_logged_in"), Toast.LENGTH_SHORT).show();
            }

            final Intent intent = getIntent();

            // Both extras are null unless the splash was started with push data, and only a
            // non-null message is forwarded.
            final String pushMessage = intent.getStringExtra(MESSAGE_KEY);
            final String date = intent.getStringExtra(DATE_KEY);

            ((App)getApplication()).setMobileApps(mobileApps);
            // An off-screen view that only serves as Picasso's target, so the loaded drawable can
            // be handed to App as the logo.
            final ImageView tempImageView = new ImageView(this);

            Config config = mobileApps.getConfig();
            String logo = config.getLogo();

            // Runs after the model is stored in App, because setupBeacons reads the config through
            // App.getInstance().getMobileApps().
            setupBeacons();

            // The config logo must not be null here. An empty logo opens MainActivity right away
            // without setting a logo in App.
            if(!logo.isEmpty()) {
                // Success and failure both move on to MainActivity, but only success stores the
                // logo. If the splash was stopped before the load finished, nothing opens.
                Picasso.with(this).load(logo).into(tempImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        ((App)getApplication()).setLogo(tempImageView.getDrawable());
                        if (isShowed)
                            startMainActivity(pushMessage,date);
                    }

                    @Override
                    public void onError() {
                        if (isShowed)
                            startMainActivity(pushMessage,date);
                    }
                });
            } else {
                if (isShowed)
                    startMainActivity(pushMessage,date);
            }
        }
    }

    @Override
    public void onErrorDownload(String messageRes) {
        // The download failure path puts the user back into App and preferences and opens
        // MainActivity directly, with no push extras and no isShowed check.
        AdamLog.i("test", "mobileApps model is ERROR");
        App.getInstance().setUser(userLoaded);
        AppPreferences.setObjectBase64Preferences(this, AppPreferences.Pref.USER_DATA, userLoaded);
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onResponse(String response) {
    }

    private void setup() {
        SharedPreferences.Editor editor = getSharedPreferences(KEY_SPLAHSCREEN_USERLOADED, Context.MODE_PRIVATE).edit();
        // Resets the marker on every start, and only setup writes it afterwards.
        editor.putInt("result", 0).apply();
        String viewer = getString(R.string.viewer);
        // The viewer string can match at most one of the four values. With no match, the start
        // mode in App is left unchanged.
        boolean startFromViewer = viewer.equals("adam");
        boolean startFromMh = viewer.equals("mh");
        boolean startFromOk = viewer.equals("ok");
        boolean startFromIdirection = viewer.equals("idirection");
        if(startFromViewer) {
            ((App)getApplication()).setStartFrom(App.StartFrom.VIEWER);
        }
        if(startFromMh) {
            ((App)getApplication()).setStartFrom(App.StartFrom.MH);
        }
        if(startFromOk) {
            ((App)getApplication()).setStartFrom(App.StartFrom.OK);
        }
        if (startFromIdirection) {
            ((App)getApplication()).setStartFrom(App.StartFrom.IDIRECTION);
        }

        if (startFromMh) {
            setContentView(R.layout.splash);
            TextView tv1 = (TextView) findViewById(R.id.tv1);
            if(tv1 != null) {
                // This text comes from the vocabulary saved by an earlier run, because the new
                // dictionary is downloaded only after setup.
                tv1.setText(Vocabulary.getFromPreferences(this).get("other_splash_created_with_anywhere"));
            }
        } else if(startFromOk){
            setContentView(R.layout.splash);
            final TextView tv1 = (TextView) findViewById(R.id.tv1);
            tv1.setText(getString(R.string.url));

            tv1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/neuropol.ttf"));
        } else {
            setContentView(R.layout.splash);
        }

        // getIdentifier returns 0 when the package has no drawable named custom_splash. In that
        // case the image view keeps its visibility from the layout.
        int customSplashId = getResources().getIdentifier("custom_splash" , "drawable", getPackageName());
        if (customSplashId != 0){
            findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imageView)).setImageResource(customSplashId);
        }
        Intent intent = getIntent();
        String appID = intent.getStringExtra(ID_KEY);
        if(appID != null) {
            ((App)getApplication()).setUrl(appID);
            ((App)getApplication()).setAppID(appID);
            // When the app_id resource is "0", the ID from the intent is compared with the stored
            // testingAppParam. A different ID clears the app data through removeAppData before
            // push notifications are registered for the new ID.
            if (getString(R.string.app_id).equals("0")) {
                final SharedPreferences gcmPreferences = App.getInstance().getGcmPreferences(this);
                String storedShortAppId = gcmPreferences.getString("testingAppParam", "");
                if (appID.equals(storedShortAppId)) {
                    LOG.print(this, "not deleted");
                } else {
                    LOG.print(this, "deleted");
                    App.getInstance().removeAppData();

                }
                ((App)getApplication()).registerPushNotifications(appID);
            }

        }else {
            ((App)getApplication()).setUrl(getString(R.string.app_id));
            ((App)getApplication()).setAppID(getString(R.string.app_id));
        }

        // The stored user is removed from preferences and the App during loading;
        // startMainActivity, or a failed download, writes it back.
        userLoaded = AppPreferences.getObjectBase64Preferences(this, AppPreferences.Pref.USER_DATA, User.class);
        // The user is cleared from App and preferences while loading and marked with result 1. If
        // the app stops before any callback, the user stays removed.
        if (userLoaded != null) {
            App.getInstance().setUser(null);
            AppPreferences.removePreferences(this, AppPreferences.Pref.USER_DATA);

            editor = getSharedPreferences(KEY_SPLAHSCREEN_USERLOADED, Context.MODE_PRIVATE).edit();
            editor.putInt("result", 1).apply();
        }
        // Asynchronous request. The result arrives in onJsonDownload(MobileApps), or in
        // onErrorDownload on failure.
        AdamClient.getInstance().getMobileAppsData(this);
    }

    private void setupLanguage(MobileApps mobileApps) {
        // A model loaded offline skips both saving the languages and downloading the dictionary.
        if(languages == null && !mobileApps.loadedOffline) {
            languages = mobileApps.getLanguageList();
            if(languages != null && languages.size() > 0) {
                // The list is saved only when it is non-empty, so an empty list keeps whatever an
                // earlier run saved.
                String languageString = AppPreferences.serializeBase64(languages);
                AppPreferences.setPreferences(this, AppPreferences.Pref.LANGUAGES, languageString);
            }
            loadDictionary();
        }
    }

    private void setupBeacons() {
        // iBeacon setup needs API 18 (JELLY_BEAN_MR2) or newer, and it only runs when the config
        // has an ibeacon value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(App.getInstance().getMobileApps().getConfig().getIbeacon() != null) {
                LOG.print(this, "LimeSDK: " + App.getInstance().getMobileApps().getConfig().getIbeacon());
                App.getInstance().setupIBeacon();
                LOG.print(this, "ibeacon started");
            }
            else {
                LOG.print(this, "ibeacon not started");
            }
        }
        else {
            LOG.print(this, "ibeacon not started version");
        }

    }

    public void startMainActivity(String pushMessage,String date) {
        // Restores the user that setup removed before leaving the splash.
        App.getInstance().setUser(userLoaded);
        AppPreferences.setObjectBase64Preferences(this, AppPreferences.Pref.USER_DATA, userLoaded);

        final Intent i =  new Intent(this, MainActivity.class);
        if(pushMessage != null) {
            i.putExtra(MESSAGE_KEY, pushMessage);
            i.putExtra(DATE_KEY, date);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the screens
            // above it cleared and receives the push data through onNewIntent instead of being
            // recreated.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(i);
    }

    private void loadDictionary() {
        // Reads the list back from preferences, so a list saved by an earlier run is still used
        // when this run saved nothing.
        languages = (ArrayList<Language>)AppPreferences.deserializeBase64(AppPreferences.getPreferences(this, AppPreferences.Pref.LANGUAGES));
        // Nothing saved yet (a config without languages on the first start) is an empty list.
        if (languages == null) {
            languages = new ArrayList<Language>();
        }
        // Example: the locale "cs_CZ" becomes "cs_cz". A language with code "CS" matches because
        // "cs_cz" contains "cs". The last match in the list wins. With no match, the first
        // language's ID is used, or "1" when the list is empty.
        String lang = Locale.getDefault().toString().toLowerCase();
        String id = "1";
        if(languages.size() > 0) {
            id = languages.get(0).getId();
        }
        for(Language language : languages) {
            if (lang.toLowerCase().contains(language.getCode().toLowerCase())){
                id = language.getId();
            }
        }

        // The dictionary is requested for the chosen language ID, and the result arrives in
        // onJsonDownload(Vocabulary).
        String url = AdamClient.getUrl()+"translate.export/dictionary?language_id="+id+"&platform=android";
        AdamClient.getInstance().getMobileAppsDictionary(url, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on, a finished logo load or an empty logo may open MainActivity.
        isShowed = true;
    }
}
