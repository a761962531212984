/*
 * Builds the app's main navigation screen from the downloaded app model and swaps one content
 * fragment per tab type into R.id.content. Control runs from setup to onJsonDownload, then to
 * setupLayout and setupToolbarMenu; after that, showFragment and showFragmentById dispatch each
 * tab, sometimes first fetching fresh tab JSON through LoadCachedTabs, which calls showFragment
 * again when it finishes. The main tab's menu display picks one of four layouts: tabs, drawer,
 * grid or list. mobileApp, mCurrentFragment and the App singleton's model are shared throughout. A
 * toolbar radio button is kept in step with BackgroundAudioService through broadcasts and a
 * running-service check on resume.
 */
package cz.nordevio.adamviewer.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.ActionBarMenuAdapter;
import cz.nordevio.adamviewer.adapter.AdamPagerAdapter;
import cz.nordevio.adamviewer.adapter.DrawerAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.ArticleFragment;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ChatMenuFragment;
import cz.nordevio.adamviewer.fragment.ClientFragment;
import cz.nordevio.adamviewer.fragment.ContactFragment;
import cz.nordevio.adamviewer.fragment.FeedBackFragment;
import cz.nordevio.adamviewer.fragment.FormFragment;
import cz.nordevio.adamviewer.fragment.HtmlFragment;
import cz.nordevio.adamviewer.fragment.LinkFragment;
import cz.nordevio.adamviewer.fragment.LoyaltyCardListFragment;
import cz.nordevio.adamviewer.fragment.NavigationAutoGridFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.NavigationListMenuFragment;
import cz.nordevio.adamviewer.fragment.OrderFragment;
import cz.nordevio.adamviewer.fragment.PageFragment;
import cz.nordevio.adamviewer.fragment.PhotoFragment;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.fragment.ReservationFragment;
import cz.nordevio.adamviewer.fragment.TabListFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.VoucherDetailFragment;
import cz.nordevio.adamviewer.fragment.VoucherListFragment;
import cz.nordevio.adamviewer.fragment.WebViewFragment;
import cz.nordevio.adamviewer.fragment.dialog.InfoDialogFragment;
import cz.nordevio.adamviewer.fragment.dialog.PushMessageDialogFragment;
import cz.nordevio.adamviewer.fragment.dialog.ViewPagerDialogFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.Client;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Radio;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements OnJsonDownloadListener so that setup can pass the activity itself to AdamClient when
 * no model is cached yet.
 */
public class MainActivity extends BaseFragmentActivity implements OnJsonDownloadListener {

    /**
     * With one back-stack entry the user is on the first fragment pushed during setup, so back
     * asks whether to close the app instead of popping to an empty content area.
     */
    private static final int BACKSTACK_ENTRY_COUNT_FOR_DIALOG = 1;

    private View mShadow;
    /**
     * Tells the drawer's close callback whether to skip loading a tab. onDrawerOpened sets it to
     * true, and each item click recomputes it from whether the same position was tapped again.
     */
    private boolean mSkipShowFragment = false;

    private ViewPager mPager;

    private PagerSlidingTabStrip mTabs;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Set to the main tab ID in onJsonDownload; fragments read and change it through the getters
     * and setters further down.
     */
    private int mCurrentTabID;
    /**
     * -1 means no tab was shown before the current one.
     */
    private int mPreviousTabID;
    private Toolbar mToolbar;

    private View mTabsLayout;
    private ViewGroup mContentLayout;

    private BaseFragment mCurrentFragment;
    private ImageView mBackground;
    private Tab.Type.Name[] mTabTypes;

    private DrawerAdapter mDrawerAdapter;

    /**
     * Zero-based index into the drawer menu items. It is one less than the ListView position
     * because the header takes position 0, and it is saved under "lastDrawerPosition".
     */
    private int mCurrentPosition;

    private ActionBarDrawerToggle mDrawerToggle;

    private boolean isDrawerOpen = false;

    private Bundle mSavedInstanceState;
    private ProgressDialog mDialog;

    /**
     * Index of the contact tab in the tab list, written by getTabsType; when several contact tabs
     * exist, the last one wins.
     */
    private int mContactTabPosition;

    private ActionBarMenuAdapter mActionBarMenuAdapter;

    private ListPopupWindow mPopupMenu;

    private EasyTracker easyTracker = null;
    /**
     * Holds loyalty program tabs back until the second model download started in onJsonDownload
     * has answered. While it is true, showFragment only records the request and shows the loading
     * dialog.
     */
    private boolean loyaltyLock = true;
    /**
     * Lets onJsonDownload start that second download at most once per activity instance.
     */
    private boolean firstStage = true;
    
    /**
     * Tab ID of a loyalty tab requested while the lock was held. 0 means nothing is pending, and
     * it is reset to 0 once the tab has been shown.
     */
    private int requestedLoyalty = 0;

    /**
     * Set while a LoadCachedTabs task runs, so that tapping a "load" tab does not start a second
     * download. Refresh downloads do not check it.
     */
    private boolean isRunningLoadCachedTabs = false;
    
    protected View mActionBarView;
    protected ImageView mRadioMenu;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected Radio mRadioTab;
    /**
     * Non-null only after setupBroadcastReceiver has registered mReceiver; onDestroy uses this to
     * decide whether to unregister.
     */
    private IntentFilter mIntentFilter;
    protected MobileApps mobileApp;
    
    public static final String mBroadcastStringAction = "com.truiton.broadcast.string";
    /**
     * Static, so it survives recreation of the activity. It becomes true once the loyalty login
     * fragment has been shown and is consumed by onBackPressed to jump back to the main tab.
     */
    private static boolean mLoyaltyOpened = false;

    /**
     * Receives radio status broadcasts on mBroadcastStringAction. A "music" extra of "stop" marks
     * the radio stopped, shows the play icon and stops the audio service. Any other broadcast
     * counts as playing and, when the radio fragment is on screen, passes its song, artist and
     * image extras to it.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (MainActivity.this == null) {
                return;
            }

            if (intent.getAction().equals(mBroadcastStringAction)) {
                if (intent.hasExtra("music") && intent.getStringExtra("music").equals("stop")) {
                    mRadioTab.setRadioPlaying(false);
                    changeRadioButton(mRadioMenu, true);

                    Intent serviceIntent = new Intent(MainActivity.this, BackgroundAudioService.class);
                    serviceIntent.putExtra("music", "stop");
                    stopService(serviceIntent);
                } else {
                    if (mCurrentFragment instanceof RadioFragment && mCurrentFragment.isVisible()) {
                        String song = intent.getStringExtra("song");
                        String artist = intent.getStringExtra("artist");
                        String image = intent.getStringExtra("img");

                        ((RadioFragment) mCurrentFragment).updateSongInformation(song, artist, image);
                    }

                    mRadioTab.setRadioPlaying(true);
                    changeRadioButton(mRadioMenu, false);
                }

                // The radio fragment's progress indicator is hidden after either kind of
                // broadcast, as long as the fragment is still attached.
                if (mCurrentFragment instanceof RadioFragment && !mCurrentFragment.isDetached()) {
                    ((RadioFragment) mCurrentFragment).progress.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When App already holds a model, setup calls onJsonDownload synchronously, before mDialog
        // exists; showLoading checks mDialog for null to cope with that.
        setup(savedInstanceState);

        mDialog = new ProgressDialog(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The audio service may have started or stopped while the activity was in the background,
        // so the toolbar button is re-synced from the running-service list.
        validateRadioButton();
        setupFacebookAnalytics();
        
        // Writes this activity's model back into the App singleton on every resume. While the
        // first download is still pending, mobileApp is null and that null is passed through.
        App.getInstance().setMobileApps(mobileApp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkPlayServices();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        deactivateFacebookAnalytics();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only with a radio tab.
        if (mIntentFilter != null) {
            unregisterBroadcastReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the drawer position is stored. The OutOfMemoryError catch just logs, so a failed
        // put leaves the bundle without the key.
        try {
            savedInstanceState.putInt("lastDrawerPosition", mCurrentPosition);
        } catch (OutOfMemoryError e) {
            LOG.error("OutOfMemoryError " + e.toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Bundle extras = intent.getExtras();

        if (extras != null) {
            String music = intent.getStringExtra("music");
            if (music != null && music.contentEquals("stop")) {
                stopRadio();
            }

            String message = intent.getStringExtra("message");
            if (message != null) {
                showPushMessageDialog(message, intent.getStringExtra("date"));
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(this);

        // Back presses are ignored entirely while the drawer is open; the flag is set in
        // onDrawerOpened and cleared in onDrawerClosed.
        if (!isDrawerOpen) {

            LOG.print(this, this.getSupportFragmentManager().getFragments().size() + " sparta");

            // Cases are checked in order. At the root back stack an exit dialog is shown; a
            // voucher detail pops normally; the three-entry loyalty case jumps to the main tab;
            // everything else uses default back handling.
            if (getSupportFragmentManager().getBackStackEntryCount() <= BACKSTACK_ENTRY_COUNT_FOR_DIALOG) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(vocabulary.get("other_close_dialog_question"));
                builder.setPositiveButton(vocabulary.get("other_close_dialog_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming exit stops the audio service and marks the radio stopped
                        // before the activity finishes.
                        Intent intent = new Intent(MainActivity.this, BackgroundAudioService.class);
                        intent.putExtra("music", "stop");
                        stopService(intent);

                        if (mRadioTab != null) {
                            mRadioTab.setRadioPlaying(false);
                        }

                        finish();
                    }
                });



                // The neutral button appears only while a radio tab is playing. It ends the
                // process with System.exit and does not make the stopService call used by the
                // positive button.
                if (mobileApp != null) {
                    if (mRadioTab != null) {
                        if (mRadioTab.isRadioPlaying()) {
                            builder.setNeutralButton(vocabulary.get("other_close_dialog_play_and_exit"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            });
                        }
                    }
                }

                builder.setNegativeButton(vocabulary.get("other_close_dialog_no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            } else if (mCurrentFragment instanceof VoucherDetailFragment) {
                super.onBackPressed();
                // Clearing mCurrentFragment keeps code that tests its type, such as the radio and
                // toolbar setup, from still seeing the popped voucher detail.
                mCurrentFragment = null;
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 3 && !(mCurrentFragment instanceof ClientFragment)
                    && mLoyaltyOpened) {
                mLoyaltyOpened = false;
                getSupportFragmentManager().popBackStack(NavigationGridMenuFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(mobileApp.getTab(mobileApp.getMainTabID()));
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle handles the home button first so it can open or close the drawer; it
        // exists only in the side-menu layout.
        if (mDrawerToggle != null) {
            if (mDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onJsonDownload(MobileApps apps) {
        
        // A null model means the download failed and nothing was stored.
        if (apps == null) {
            onErrorDownload(null);
            return;
        }
        mobileApp = apps;
        
        setupFacebookSDK();
        GoogleAnalytics.getInstance(this);
        easyTracker = EasyTracker.getInstance(this);

        apps.setupDesign(apps);
        mCurrentTabID = apps.getMainTabID();
        // -1 marks that no tab came before the main tab.
        mPreviousTabID = -1;

        setupLayout(apps, mSavedInstanceState);
        setupPushMessage();
        setProgressBarIndeterminateVisibility(false);

        mRadioTab = apps.getTabRadio();
        setupToolbarMenu();
        
        // A stored result of 1 in these preferences starts a second download of the model, and
        // loyaltyLock stays on until it answers. Any other value releases the lock at once.
        int userLoaded = getSharedPreferences("key_splash_userLoaded", Context.MODE_PRIVATE).getInt("result", 0);

        if(firstStage && userLoaded == 1){
            AdamClient.getInstance().getMobileAppsData(new OnJsonDownloadListener() {
                @Override
                public void onJsonDownload(MobileApps apps) {
                    // The fresh model replaces mobileApp but not the layout already built. A
                    // loyalty tab requested in the meantime is shown now, and the request is
                    // cleared.
                    mobileApp = apps;
                    loyaltyLock = false;
                    showLoading(false);
                    
                    if(requestedLoyalty > 0){
                        showFragmentById(requestedLoyalty, true);
                        requestedLoyalty = 0;
                    }
                }

                @Override
                public void onErrorDownload(String messageRes) {
                    // On failure the lock is released anyway, so later loyalty taps are not
                    // blocked, and the loading dialog is closed.
                    loyaltyLock = false;
                    showLoading(false);

                }
            });
            
            firstStage = false;
        }else{
            loyaltyLock = false;
        }

    }

    @Override
    public void onErrorDownload(String messageRes) {
        // Without a model the screen cannot be built, so the dialog's button finishes the
        // activity. messageRes is not read; the texts come from the stored vocabulary.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(this);
        showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_downloading_xml_error"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void setup(Bundle savedInstanceState) {
        // Kept for onJsonDownload, which may run later from the network callback and passes it on
        // to setupLayout.
        mSavedInstanceState = savedInstanceState;

        // A model already held by App skips the network request entirely.
        MobileApps apps = App.getInstance().getMobileApps();
        
        if (apps != null) {
            onJsonDownload(apps);
        } else {
            AdamClient.getInstance().getMobileAppsData(this);
        }
    }
    
    private void setupFacebookSDK(){
        String facebookAppID = getString(R.string.facebook_app_id);
        String undefined = getString(R.string.undefined);
      
        // The SDK is initialised only when the facebook_app_id resource differs from the undefined
        // resource; the same comparison guards activateApp and deactivateApp.
        if (!facebookAppID.contentEquals(undefined)) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }

    /**
     * Inflates a new custom action bar view on each call and fills it in. It shows the logo for
     * content fragments, adds the radio button and its receiver when a radio tab exists, and adds
     * the overflow button when ActionBarMenuAdapter reports items for the current fragment. A
     * UniFragment gets the overflow button without its background.
     */
    public void setupToolbarMenu() {
        boolean showRadio = false;
        if (mRadioTab != null) {
            showRadio = true;
        }
        boolean showOverflow = ActionBarMenuAdapter.isTherePopupMenuItems(mCurrentFragment, mobileApp);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            
            actionBar.setDisplayShowCustomEnabled(true);
            mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_layout, null);
            
            setupLogoToolbarMenu(mActionBarView);
            
            if (showRadio) {
                setupRadioMenu(mActionBarView, showRadio);
                
                // Registering here ties the receiver to the existence of the radio button that
                // onReceive updates.
                setupBroadcastReceiver();
            }
            
            boolean hasBackground = !(mCurrentFragment instanceof UniFragment);
            setupOverflowMenu(mActionBarView, hasBackground, showOverflow);
            
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setCustomView(mActionBarView);
        }
    }

    public void setupLogoToolbarMenu(View view) {

        // The logo is made visible only while a UniFragment is current; for other fragments the
        // view stays as the layout inflated it.
        if(mCurrentFragment instanceof  UniFragment) {
            ImageView imageView = (ImageView) view.findViewById(R.id.logo);
            imageView.setVisibility(View.VISIBLE);

            String logo = mobileApp.getConfig().getLogo();

            // A non-empty logo path is loaded relative to the server root. A value that already
            // contains the server host is not loaded at all.
            if(logo != null && logo.length() > 0) {
                if (!logo.contains("my.appserver.example")) {
                    Picasso.with(this).load("http://my.appserver.example/" + logo).into(imageView);
                }
            }
        }
    }

    /**
     * Does nothing when show is false. Otherwise it tints the icon with the primary font color,
     * sets the button background, prepares the popup once and opens the popup on click.
     */
    public void setupOverflowMenu(View parent, boolean hasBackground, boolean show) {
        if (show) {
            ColorSchema colorSchema = mobileApp.getConfig().getColorSchema();
            
            View anchor = parent.findViewById(R.id.menu);
            
            int iconColor = colorSchema.getFontPrimaryInt();
            ((ImageButton) anchor).setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            
            setupOverflowMenuBackground(colorSchema, anchor, hasBackground);
            setupPopupMenu(anchor);
            
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupPopupMenuVisibility(true);
                }
            });
        }
    }

    public void setupOverflowMenuBackground(ColorSchema colorSchema, View view, boolean hasBackground) {
        if (hasBackground) {
            int navigationBackgroundColor = colorSchema.getBgPrimaryInt();
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.overflow_background);
            
            // setBackground needs API 16 (JELLY_BEAN); older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
            
            // The filter is set on the same drawable object the view now holds, so applying it
            // after attaching still tints the visible background.
            drawable.setColorFilter(navigationBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(null);
            } else {
                view.setBackground(null);
            }
        }
    }

    /**
     * Builds the popup only on the first call. Later calls keep the first adapter, width and
     * background, including the fragment that was current when the adapter was created.
     */
    public void setupPopupMenu(View anchor) {
        ColorSchema colorSchema = mobileApp.getConfig().getColorSchema();
        
        if (mPopupMenu == null) {
            mPopupMenu = new ListPopupWindow(this);
            
            mActionBarMenuAdapter = new ActionBarMenuAdapter(this, mCurrentFragment, mobileApp);
            
            mPopupMenu.setAdapter(mActionBarMenuAdapter);
            mPopupMenu.setAnchorView(anchor);
            
            // Example: on a 1080 px wide screen the popup is 540 px wide. If dpToPx(68) returns
            // 204, the offset is -540 + 102 = -438, which puts the popup's right edge at the
            // middle of a 68 dp wide anchor.
            int width = Utils.getScreenDimensions().x / 2;
            
            mPopupMenu.setWidth(width);
            
            int viewWidth = Utils.dpToPx(68);
            
            mPopupMenu.setHorizontalOffset(-width + (viewWidth / 2));
            
            ShapeDrawable background = new ShapeDrawable(new RectShape());
            
            int backgroundColor = colorSchema.getBgPrimaryInt();
            background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            mPopupMenu.setBackgroundDrawable(background);
        }
    }

    /**
     * The anchor is looked up again on each show, because setupToolbarMenu may have inflated a new
     * action bar view since the popup was built.
     */
    public void setupPopupMenuVisibility(boolean show) {
        if (mPopupMenu != null) {
            if (show) {
                View anchor = findViewById(R.id.menu);
                
                mPopupMenu.setAnchorView(anchor);
                mPopupMenu.show();
            } else {
                mPopupMenu.dismiss();
            }
        }
    }

    public void setupBroadcastReceiver() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        // Listens only for mBroadcastStringAction; onDestroy unregisters the receiver when
        // mIntentFilter is set.
        registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * setupToolbarMenu passes true, so the button starts with the play icon; validateRadioButton
     * in onResume switches it to stop when the service is already running.
     */
    public void setupRadioMenu(View parent, boolean showPlay) {
        
        mRadioMenu = (ImageView) parent.findViewById(R.id.radio);

        changeRadioButton(mRadioMenu, showPlay);
        setupRadioClickListener(mRadioMenu);
        mRadioMenu.setVisibility(View.VISIBLE);
    }

    /**
     * showPlay true means the radio is stopped and the button offers play; false shows the stop
     * icon. Both icons are tinted with the primary background color.
     */
    public void changeRadioButton(ImageView radio, boolean showPlay) {
        ColorSchema colorSchema = mobileApp.getConfig().getColorSchema();
        
        int color = colorSchema.getBgPrimaryInt();
        radio.setImageResource(showPlay ? R.drawable.ic_play : R.drawable.ic_stop);
        radio.setColorFilter(color);
        radio.invalidate();
    }

    /**
     * Each click branches on the recorded playing state. When the radio fragment is on screen, it
     * goes through stopRadio or playRadio, which also update the fragment's button. Otherwise it
     * stops or starts BackgroundAudioService through the application context and updates only the
     * toolbar icon.
     */
    public void setupRadioClickListener(final ImageView radioButton) {
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment radioFragment = null;
                if (MainActivity.this != null) {
                    radioFragment = getSupportFragmentManager().findFragmentByTag(RadioFragment.TAG);
                }

                if (mRadioTab.isRadioPlaying()) {
                    if (radioFragment != null && radioFragment.isVisible()) {
                        stopRadio();
                    } else {
                        Intent intent = new Intent(App.getInstance(), BackgroundAudioService.class);
                        intent.putExtra("music", "stop");
                        App.getInstance().stopService(intent);
                        mRadioTab.setRadioPlaying(false);
                        changeRadioButton(radioButton, true);
                    }
                } else {
                    if (radioFragment != null && radioFragment.isVisible()) {
                        playRadio();
                    } else {
                        Intent intent = createRadioIntent(mRadioTab);
                        App.getInstance().startService(intent);

                        mRadioTab.setRadioPlaying(true);
                        changeRadioButton(radioButton, false);
                    }
                }
            }
        });
    }

    /**
     * Shows a push message carried by the launching intent; onNewIntent covers messages that
     * arrive later.
     */
    private void setupPushMessage() {
        Intent intent = getIntent();

        if (intent.getStringExtra("message") != null) {
            showPushMessageDialog(intent.getStringExtra("message"), intent.getStringExtra("date"));
        }
    }

    /**
     * Must run after setContentView, since the toolbar container belongs to the chosen layout. The
     * toolbar becomes the support action bar that setupToolbarMenu customises.
     */
    private void setupToolbar() {
        
        ViewGroup container = (ViewGroup) findViewById(R.id.toolbar);
        
        mToolbar = (Toolbar) container.findViewById(R.id.bar);
        mShadow = container.findViewById(R.id.shadow);
        
        setSupportActionBar(mToolbar);
    }

    /**
     * The main tab's menu display picks the layout. TAB uses a pager with a tab strip, SIDEMENU
     * uses a drawer, and GRID, LIST and ARTICLE use one content container filled by a navigation
     * fragment. setupBackground runs last and needs the mBackground view found by the chosen
     * layout setup.
     */
    private void setupLayout(MobileApps mobileApp, Bundle savedInstanceState) {
        int mainTabID = mobileApp.getMainTabID();
        Tab mainTab = mobileApp.getTab(mainTabID);
        Menu menu = mainTab.getMenu();
        Menu.Display display = menu.getDisplay();

        if (display == Menu.Display.TAB) {
            setupTabsLayout();
            setupToolbar();
            setupTabsNavigation(mobileApp);
        } else if (display == Menu.Display.SIDEMENU) {
            setupDrawerLayout();
            setupToolbar();
            setupSidebarNavigation(savedInstanceState);
        } else if (display == Menu.Display.GRID) {
            setupGridLayout();
            setupToolbar();
            setupGridNavigation(menu);
        } else if (display == Menu.Display.LIST || display == Menu.Display.ARTICLE) {
            setupListLayout();
            setupToolbar();
            setupListNavigation();
        }

        setupBackground();
    }

    private void setupTabsLayout() {
        setContentView(R.layout.activity_main_tabs_layout);
        
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mPager = (ViewPager) findViewById(R.id.pager);
        mTabsLayout = findViewById(R.id.tabs_layout);
        mBackground = (ImageView) findViewById(R.id.background);
    }

    /**
     * Every page event hides the soft keyboard. The adapter receives titles from the main tab's
     * menu, plus one type per tab from getTabsType and the tab list itself, all in the same tab
     * order.
     */
    private void setupTabsNavigation(MobileApps mobileApp) {

        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                hideKeyboard();
            }

            @Override
            public void onPageSelected(int position) {
                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                hideKeyboard();
            }
        });

        AdamPagerAdapter adapter = new AdamPagerAdapter(getSupportFragmentManager(),
                AdamUtils.getTabTitle(mobileApp.getTab(mobileApp.getMainTabID()).getMenu()), getTabsType(), mobileApp.getTabList());
        mPager.setAdapter(adapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                hideKeyboard();
            }

            @Override
            public void onPageSelected(int position) {
                hideKeyboard();
                easyTracker.send(MapBuilder
                                .createEvent("your_action",     // Event category (required)
                                        "envet_name",  // Event action (required)
                                        "button_name/id",   // Event label
                                        null)            // Event value
                                .build()
                );
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                hideKeyboard();
            }
        });

        Config config = mobileApp.getConfig();
        ColorSchema colorSchema = config.getColorSchema();

        int color = colorSchema.getBgPrimaryInt();
        int fontNavigationColor = config.getColorSchema().getFontNavigationInt();

        mTabs.setTextColor(fontNavigationColor);

        // For a white primary background color, the indicator and underline take the navigation
        // font color; any other primary color is used for them directly.
        if (ColorSchema.isWhite(color)) {
            mTabs.setIndicatorColor(fontNavigationColor);
        } else {
            mTabs.setIndicatorColor(color);
        }

        if (ColorSchema.isWhite(color)) {
            mTabs.setUnderlineColor(fontNavigationColor);
        } else {
            mTabs.setUnderlineColor(color);
        }
        // Example: with 4 tabs the strip scrolls and each tab keeps its natural width; with 3 or
        // fewer, the tabs expand to share the strip's width.
        if (mobileApp.getTabList().size() > 3) {
            mTabs.setShouldExpand(false);
        } else {
            mTabs.setShouldExpand(true);
        }
        mTabs.setUnderlineHeight(2);
        mTabs.setViewPager(mPager);
    }

    private void setupGridLayout() {
        setContentView(R.layout.activity_main_layout);
        mContentLayout = (ViewGroup) findViewById(R.id.content);
        mBackground = (ImageView) findViewById(R.id.background);
    }

    /**
     * The popup pager dialog is shown at most once per App instance, and only when canShowPopup
     * finds a popup tab with pages.
     */
    private void setupGridNavigation(Menu menu) {

        if (!App.getInstance().isPopupWasDisplayed() && canShowPopup()) {
            App.getInstance().setPopupWasDisplayed(true);
            showViewPagerPopupDialog();
        }


        // The root navigation fragment is added only to an empty back stack. After recreation the
        // FragmentManager restores the existing entries, and adding another root would duplicate
        // it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            int mainTabID = mobileApp.getMainTabID();
            
            // Grid menus with any shape other than AUTO use the fixed grid fragment; AUTO uses the
            // auto grid fragment.
            if (menu.getShape() != Menu.Shape.AUTO) {
                mCurrentFragment = NavigationGridMenuFragment.newInstanceById(mainTabID);
                replaceFragment(mCurrentFragment, NavigationGridMenuFragment.TAG, true);
            } else {
                mCurrentFragment = NavigationAutoGridFragment.newInstanceById(mainTabID);
                replaceFragment(mCurrentFragment, NavigationAutoGridFragment.TAG, true);
            }
            
        }

    }

    private void setupListLayout() {
        setContentView(R.layout.activity_main_layout);
        mContentLayout = (ViewGroup) findViewById(R.id.content);
        mBackground = (ImageView) findViewById(R.id.background);
    }

    private void setupListNavigation() {

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            int mainTabID = mobileApp.getMainTabID();
            
            mCurrentFragment = NavigationListMenuFragment.newInstanceById(mainTabID);
            
            replaceFragment(mCurrentFragment, NavigationListMenuFragment.TAG, true);
            
        }
    }

    private void setupDrawerLayout() {
        setContentView(R.layout.activity_main_drawer_layout);
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mBackground = (ImageView) findViewById(R.id.background);
    }

    /**
     * Resets the drawer selection to the first item, builds the header and list from the main
     * tab's menu, and connects the toggle and the click listener. It then shows the first item's
     * tab.
     */
    private void setupSidebarNavigation(Bundle savedInstanceState) {
        mCurrentPosition = 0;

        final ColorSchema colorSchema = mobileApp.getConfig().getColorSchema();

        int mainTabID = mobileApp.getMainTabID();
        Tab mainTab = mobileApp.getTab(mainTabID);
        final Menu menu = mainTab.getMenu();

        // The header is added before setAdapter, because ListView before API 19 accepts header
        // views only before an adapter is set.
        setupDrawerHeader(mainTab);
        
        mDrawerAdapter = new DrawerAdapter(this, menu);
        mDrawerList.setAdapter(mDrawerAdapter);

        int color = colorSchema.getBgPrimaryInt();
        int fontPrimaryColor = colorSchema.getFontPrimaryInt();

        mDrawerList.setBackgroundColor(color);
        // The list is drawn in the primary background color at 60% opacity.
        mDrawerList.setAlpha(0.6f);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                // Runs only when the last item click chose a different position. It pops the top
                // back-stack entry immediately, then shows the tab at mCurrentPosition with a new
                // entry.
                if (!mSkipShowFragment) {
                    getSupportFragmentManager().popBackStackImmediate();

                    showFragmentById(menu.getItems().get(mCurrentPosition).getTab(), true);
                }
                isDrawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening sets the skip flag, so closing the drawer without picking an item leaves
                // the shown fragment unchanged.
                hideKeyboard();
                mSkipShowFragment = true;
                isDrawerOpen = true;
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerList.setOnItemClickListener(onDrawerItemClickListener);

        Drawable home = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_drawer, null);
        home.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first fragment comes from the first menu item's tab; with no items, the main tab
        // itself is shown.
        if (menu.getItems().size() != 0) {
            showFragmentById(menu.getItems().get(0).getTab(), true);
        } else {
            showFragmentById(mainTabID, true);
        }
    }

    private void setupDrawerHeader(Tab tab) {

        View header = getLayoutInflater().inflate(R.layout.item_sidebar_navigation_menu_header, null);
        
        ImageView imageView = (ImageView) header.findViewById(R.id.logo);
        Menu menu = tab.getMenu();
        UniImage image = menu.getImage();

        // The header image URL is requested for the current screen width. Without a menu image the
        // logo view is hidden, but the header still occupies position 0.
        if (image != null) {
            int screenWidth = Utils.getScreenDimensions().x;
            String url = image.getUrl(screenWidth);
            Picasso.with(this).load(url).fit().into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Passing false makes the header unselectable, yet it still takes list position 0, which
        // is why item clicks subtract one.
        mDrawerList.addHeaderView(header, null, false);
    }

    private void setupBackground() {
        
        Config config = mobileApp.getConfig();
        Config.Background bg = config.getBackground();
        
        // A background image is used only when show equals 1, and its URL is base_url followed by
        // the relative src. Otherwise the secondary background color fills the view.
        if (bg != null && bg.getShow() == 1) {
            String url = App.getInstance().getString(R.string.base_url) + bg.getSrc();
            Picasso.with(this).load(url).into(mBackground);
        } else {
            ColorSchema colorSchema = config.getColorSchema();
            int backgroundColor = colorSchema.getBgSecondaryInt();
            mBackground.setBackgroundColor(backgroundColor);
        }
    }

    private void setupFacebookAnalytics(){
        String facebookAppID = getString(R.string.facebook_app_id);
        String undefined = getString(R.string.undefined);

        if(!facebookAppID.contentEquals(undefined)){
            AppEventsLogger.activateApp(this);
        }
    }

    public void setmCurrentTabID(int mCurrentTabID) {
        this.mCurrentTabID = mCurrentTabID;
    }

    public void setmPreviousTabID(int mPreviousTabID) {
        this.mPreviousTabID = mPreviousTabID;
    }

    public void setmCurrentFragment(BaseFragment mCurrentFragment) {
        this.mCurrentFragment = mCurrentFragment;
    }

    public int getmCurrentTabID() {
        return mCurrentTabID;
    }

    public int getmPreviousTabID() {
        return mPreviousTabID;
    }

    /**
     * Returns one type name per tab in tab-list order, or null when there is no tab list. Example:
     * tabs of type page, contact and html give [page, contact, html] and set mContactTabPosition
     * to 1.
     */
    private Tab.Type.Name[] getTabsType() {
        Tab.Type.Name[] tabTypes = null;

        List<Tab> tabList = mobileApp.getTabList();

        if (tabList != null) {
            tabTypes = new Tab.Type.Name[tabList.size()];
            
            for (int i = 0; i < tabList.size(); i++) {
                Tab.Type tabType = tabList.get(i).getType();
                tabTypes[i] = tabType.getName();
                
                if (tabType.getName().equals(Tab.Type.Name.contact)) {
                    mContactTabPosition = i;
                }
            }
        }
        
        return tabTypes;
    }

    public Radio getmRadioTab() {
        return mRadioTab;
    }

    public Toolbar getmToolbar() {
        return mToolbar;
    }

    public View getmShadow() {
        return mShadow;
    }

    public ActionBarMenuAdapter getmActionBarMenuAdapter() {
        return mActionBarMenuAdapter;
    }

    public BaseFragment getmCurrentFragment() {
        return mCurrentFragment;
    }

    private void unregisterBroadcastReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
    
    /**
     * Takes the first tab flagged as popup among all tabs and checks that its first child tab has
     * at least one page. Only index 0 of the popup's child list is examined.
     */
    public boolean canShowPopup() {

        Tab popTab = null;

        for (Tab tab : mobileApp.getTabListAll()) {
            if (tab.isPopup()) {
                popTab = tab;
                break;
            }
        }

        return popTab != null &&
                mobileApp.getTab(popTab.getTabList().get(0)).getPageList().size() > 0;
    }

    /**
     * Precondition: a popup tab must exist, as checked by canShowPopup, because popTab is
     * dereferenced without a null check. A visible instance is dismissed before the new one is
     * shown, so two dialogs do not stack.
     */
    public void showViewPagerPopupDialog() {

        Tab popTab = null;

        for (Tab tab : mobileApp.getTabListAll()) {
            if (tab.isPopup()) {
                popTab = tab;
                LOG.print(this, "popup found");
                break;
            }
        }

        Tab popChild = mobileApp.getTab(popTab.getTabList().get(0));


        for (Page p : popChild.getPageList()) {
            LOG.print(this, "Title " + p.getTitle());
        }

        if (popChild != null && popChild.getPageList().size() > 0) {
            LOG.print(this, "popup size ok");

            ViewPagerDialogFragment dialogFragment = (ViewPagerDialogFragment) getSupportFragmentManager().findFragmentByTag(ViewPagerDialogFragment.TAG);
            if (dialogFragment != null && dialogFragment.isVisible()) {
                dialogFragment.dismiss();
            }

            dialogFragment = ViewPagerDialogFragment.newInstance(popChild.getId());

            dialogFragment.show(getSupportFragmentManager(), ViewPagerDialogFragment.TAG);
        }
    }

    public void deactivateFacebookAnalytics() {
        String facebookAppID = getString(R.string.facebook_app_id);
        String undefined = getString(R.string.undefined);

        if(!facebookAppID.contentEquals(undefined)){
            AppEventsLogger.deactivateApp(this);
        }
    }

    /**
     * The superclass still dispatches every key event. The menu-key case takes no action, and the
     * method reports false whatever the superclass returned.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LOG.print(this, "dispatchKeyEvent");
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_MENU:
                    break;
            }
        }
        super.dispatchKeyEvent(event);
        return false; 
    } 

    /**
     * A visible push dialog is dismissed first, so a new message replaces it rather than stacking
     * on top. The dialog is styled with the app's color schema.
     */
    public void showPushMessageDialog(String message, String date) {
        PushMessageDialogFragment dialogFragment = (PushMessageDialogFragment) getSupportFragmentManager().findFragmentByTag(PushMessageDialogFragment.TAG);
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        }

        ColorSchema colorSchema = mobileApp.getConfig().getColorSchema();
        dialogFragment = PushMessageDialogFragment.newInstance(colorSchema);
        
        dialogFragment.show(getSupportFragmentManager(), PushMessageDialogFragment.TAG);
    }

    /**
     * The model is saved to AppPreferences first because showFragment reloads App's model from
     * AppPreferences before dispatching.
     */
    public void showFragmentById(int tabID, boolean addToBackStack) {
        AppPreferences.setApps(mobileApp);
        showFragment(mobileApp.getTab(tabID), addToBackStack, false);
    }

    /**
     * Pops the top entry immediately, then shows the tab taken from the App singleton's model
     * instead of mobileApp.
     */
    public void showFragmentByIdWithPop(int tabID, boolean addToBackStack) {
        getSupportFragmentManager().popBackStackImmediate();
        showFragment(App.getInstance().getMobileApps().getTab(tabID), addToBackStack, false);
    }

    public void showFragment(Tab tab) {
        boolean addToBackStack = true;
        boolean refreshed = false;

        showFragment(tab, addToBackStack, refreshed);
    }

    /**
     * Creates and installs the fragment for the tab's type; a null tab or null type does nothing.
     * Some types open asynchronously: refresh and "load" tabs through LoadCachedTabs, and vouchers
     * through AdamClient.
     */
    public void showFragment(Tab tab, boolean addToBackStack, boolean refreshed) {
        // Every call resets the App singleton's model from AppPreferences, so fragments created
        // below read whatever was last saved there.
        App.getInstance().setMobileApps(AppPreferences.getApps());
        
        if (tab != null) {
            Tab.Type tabType = tab.getType();

            if (tabType != null) {
                Tab.Type.Name name = tabType.getName();

                // A tab flagged for refresh is downloaded from its JSON export URL first.
                // LoadCachedTabs then calls back here with refreshed true, which skips this branch
                // and avoids a second download.
                if (tab.isRefresh() && !refreshed) {
                    new LoadCachedTabs("http://my.appserver.example/export/tab/" + tab.getId() + ".json", tab.getId(), false).execute();
                } else {

                    switch (name) {
                        case page: {
                            mCurrentFragment = PageFragment.newInstanceById(tab.getId());

                            replaceFragment(mCurrentFragment, PageFragment.TAG, addToBackStack);
                            break;
                        }
                        case contact: {
                            mCurrentFragment = ContactFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, ContactFragment.TAG, addToBackStack);
                            break;
                        }
                        case html: {
                            mCurrentFragment = HtmlFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, HtmlFragment.TAG, addToBackStack);
                            break;
                        }
                        case reservation: {
                            mCurrentFragment = ReservationFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, ReservationFragment.TAG, addToBackStack);
                            break;
                        }
                        case photo: {
                            mCurrentFragment = PhotoFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, PhotoFragment.TAG, addToBackStack);
                            break;
                        }
                        case order: {
                            mCurrentFragment = OrderFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, OrderFragment.TAG, addToBackStack);
                            break;
                        }
                        case radio: {
                            mCurrentFragment = RadioFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, RadioFragment.TAG, addToBackStack);
                            break;
                        }
                        case form: {
                            mCurrentFragment = FormFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, FormFragment.TAG, addToBackStack);
                            break;
                        }
                        case link: {
                            mCurrentFragment = LinkFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, LinkFragment.TAG, addToBackStack);
                            break;
                        }
                        case webview: {
                            mCurrentFragment = WebViewFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, WebViewFragment.TAG, addToBackStack);
                            break;
                        }
                        case chat: {
                            Chat chat = tab.getChat();

                            // Tree-section chats open the section menu; otherwise the chat opens
                            // directly on the ID of its first section.
                            if (chat.isTreeSection()) {
                                mCurrentFragment = ChatMenuFragment.newInstanceById(tab.getId());
                                ((ChatMenuFragment) mCurrentFragment).setChat(chat);
                                replaceFragment(mCurrentFragment, ChatMenuFragment.TAG, addToBackStack);
                            } else {
                                int sectionID = chat.getSections().get(0).getId();
                                mCurrentFragment = ChatFragment.newInstanceById(0, sectionID, -1, tab);
                                ((ChatFragment) mCurrentFragment).setChat(chat);
                                replaceFragment(mCurrentFragment, ChatFragment.TAG, addToBackStack);
                            }
                            break;
                        }
                        case tabList: {
                            mCurrentFragment = TabListFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, TabListFragment.TAG, addToBackStack);
                            break;
                        }
                        case content: {
                            mCurrentFragment = UniFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, UniFragment.TAG, addToBackStack);
                            break;
                        }
                        case article: {
                            mCurrentFragment = ArticleFragment.newInstanceById(tab.getId());
                            replaceFragment(mCurrentFragment, ArticleFragment.TAG, addToBackStack);
                            break;
                        }
                        case load: {
                            // The tab's load link is fetched and parsed into the model, and the
                            // tab is shown once the task finishes. A tap while a download is
                            // running is ignored.
                            if (!isRunningLoadCachedTabs) {
                                new LoadCachedTabs(tab.getLoadLink(), tab.getId(), false).execute();
                            }
                            break;
                        }
                        case menu: {
                            Menu.Display display = tab.getMenu().getDisplay();
                            Menu.Shape shape = tab.getMenu().getShape();


                            if (display == Menu.Display.GRID) {
                                if (shape != Menu.Shape.AUTO) {
                                    mCurrentFragment = NavigationGridMenuFragment.newInstanceById(tab.getId());
                                    replaceFragment(mCurrentFragment, NavigationGridMenuFragment.TAG, addToBackStack);
                                } else {
                                    mCurrentFragment = NavigationAutoGridFragment.newInstanceById(tab.getId());
                                    replaceFragment(mCurrentFragment, NavigationAutoGridFragment.TAG, addToBackStack);
                                }
                            }

                            if (display == Menu.Display.ARTICLE || display == Menu.Display.LIST) {
                                mCurrentFragment = NavigationListMenuFragment.newInstanceById(tab.getId());
                                replaceFragment(mCurrentFragment, NavigationListMenuFragment.TAG, addToBackStack);
                            }

                            break;
                        }

                        case loyalty_program: {
                            
                            // While loyaltyLock holds, the tab ID is remembered and the loading
                            // dialog shown; the second download's callback opens it later.
                            if (loyaltyLock) {
                                requestedLoyalty = tab.getId();
                                showLoading(true);
                            } else {
                                Client client = mobileApp.getClient();
                                if (client != null) {
                                    // With login enabled and no stored user, the login fragment is
                                    // shown and mLoyaltyOpened is set for onBackPressed. A stored
                                    // user gets the loyalty program menu as a grid or list. A null
                                    // client or disabled login shows nothing.
                                    if (client.isEnableLogin()) {
                                        User user = AppPreferences.getObjectBase64Preferences(this, AppPreferences.Pref.USER_DATA, User.class);
                                        if (user == null) {
                                            mLoyaltyOpened = true;
                                            BaseFragment fragment = ClientFragment.newInstance(tab.getId());
                                            setmCurrentFragment(fragment);
                                            replaceFragment(fragment, ClientFragment.TAG, addToBackStack);
                                        } else {
                                            Menu.Display display = tab.getLoyaltyProgram().getDisplay();
                                            if (display == Menu.Display.GRID) {
                                                mCurrentFragment = NavigationGridMenuFragment.newInstanceById(tab.getId());
                                                replaceFragment(mCurrentFragment, NavigationGridMenuFragment.TAG, addToBackStack);
                                            }
                                            if (display == Menu.Display.ARTICLE || display == Menu.Display.LIST) {
                                                mCurrentFragment = NavigationListMenuFragment.newInstanceById(tab.getId());
                                                replaceFragment(mCurrentFragment, NavigationListMenuFragment.TAG, addToBackStack);
                                            }
                                        }
                                    }
                                }
                            }
                            
                            break;
                        }
                        case cards: {
                            
                            App.getInstance().getMobileApps();
                            
                            // A null card list shows a toast and exactly one card opens
                            // CardActivity; any other count, an empty list included, opens the
                            // card list fragment on the back stack.
                            if (App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() == null) {
                                Toast.makeText(this, Vocabulary.getFromPreferences(this).get("loyalty_card_no_card"), Toast.LENGTH_LONG).show();
                            } else if ((App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards().size() == 1)) {
                                startActivity(new Intent(this, CardActivity.class));
                            } else {
                                BaseFragment fragment = LoyaltyCardListFragment.newInstance();
                                replaceFragment(fragment, LoyaltyCardListFragment.TAG, true);
                                setmCurrentFragment(fragment);
                            }
                            break;
                        }
                        case vouchers: {

                            // The response list is stored in App before the screen is chosen: more
                            // than one voucher opens the list, exactly one opens the detail for
                            // index 0, and none shows a toast. A null response or a Volley error
                            // leaves the screen unchanged. These entries are pushed regardless of
                            // addToBackStack.
                            AdamClient.getInstance().getVouchers(new OnJsonResponseListener<List<Voucher>>() {
                                @Override
                                public void onResponse(List<Voucher> response) {
                                    Vocabulary vocabulary = Vocabulary.getFromPreferences(MainActivity.this);

                                    if (response != null) {
                                        int size = response.size();
                                        
                                        App.getInstance().setVouchers(response);

                                        if (size > 1) {
                                            BaseFragment fragment = VoucherListFragment.newInstance();
                                            replaceFragment(fragment, VoucherListFragment.TAG, true);
                                            setmCurrentFragment(fragment);
                                        } else if (size == 1) {
                                            BaseFragment fragment = VoucherDetailFragment.newInstance(0);
                                            replaceFragment(fragment, VoucherDetailFragment.TAG, true);
                                            setmCurrentFragment(fragment);
                                        } else {
                                            String value = vocabulary.get("other_voucher_you_dont_have_any_vouchers");

                                            Toast.makeText(MainActivity.this, value, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                @Override
                                public void onVolleyError(VolleyError error) {

                                }
                            });
                            
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * The dialog is shown before its content view is replaced, since ProgressDialog builds its own
     * view on first show. It is made non-cancelable so back cannot close it during a download.
     */
    public void showLoading(boolean show) {
        if (mDialog != null && show) {
            mDialog.show();
            mDialog.setCancelable(false);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.progressdialog_layout);
        } else if (mDialog != null && !show) {
            mDialog.dismiss();
        }
    }

    public void showAboutDialog() {
        InfoDialogFragment dialog = InfoDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), InfoDialogFragment.TAG);
    }

    /**
     * Precondition: the fragment must be a NavigationListMenuFragment, or the cast throws
     * ClassCastException.
     */
    public void showSearch(BaseFragment fragment) {
        ((NavigationListMenuFragment) fragment).showSearch();
    }

    /**
     * The window token comes from the focused view, so nothing is hidden when no view has focus.
     */
    public void hideKeyboard() {
       
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Example: tapping list position 3 sets mCurrentPosition to 2. If that was already the current
     * item, mSkipShowFragment is true and no fragment is shown. The drawer closes either way, and
     * onDrawerClosed acts on the same flag.
     */
    private AdapterView.OnItemClickListener onDrawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position 0 is the drawer header
            mSkipShowFragment = (mCurrentPosition == position - 1);
            mCurrentPosition = position - 1;
            mDrawerAdapter.setSelectedItem(position);

            if (!mSkipShowFragment) {
                showFragmentById(mDrawerAdapter.getItemTabId(mCurrentPosition), true);
            }
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    };

    private void startFeedbackMatcher() {
       
        replaceFragment(FeedBackFragment.newInstance(0), FeedBackFragment.TAG, true);
    }
    
    /**
     * A recoverable status shows the Play Services error dialog with request code
     * PLAY_SERVICES_RESOLUTION_REQUEST; anything else is only logged. Any status other than
     * SUCCESS returns false.
     */
    private boolean checkPlayServices() {
    
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        boolean available = true;
        
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                AdamLog.i(TAG, "This device hasn't Google Play Services.");
            }
            
            available = false;
        }
        
        return available;
    }

    public void closeViewPagerDialog() {

        // Dismisses the popup pager dialog only when it is currently visible; otherwise nothing
        // happens.
        ViewPagerDialogFragment dialogFragment = (ViewPagerDialogFragment) getSupportFragmentManager().findFragmentByTag(ViewPagerDialogFragment.TAG);
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Replaces the content of R.id.content with the given fragment under fragmentTag, optionally
     * as a back-stack entry; commit schedules the change rather than running it at once.
     */
    @Override
    public void replaceFragment(Fragment fragment, String fragmentTag, boolean addToStack) {
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
     
        // Only the first fragment fades in; later replacements switch without an animation.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        } else {
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        
        // Nothing is committed before the model exists.
        if (mobileApp != null) {
            fragmentTransaction.replace(R.id.content, fragment, fragmentTag);
            
            if (addToStack) {
                // The back-stack entry is named by the tag, which onBackPressed relies on when it
                // pops to NavigationGridMenuFragment.TAG.
                fragmentTransaction.addToBackStack(fragmentTag);
            }
            
            fragmentTransaction.commit();
        }
    }

    /**
     * Starts the service with the stream extras from createRadioIntent, records the playing state,
     * shows the stop icon, and updates the radio fragment's own button if it is attached. Requires
     * mRadioTab to be set.
     */
    public void playRadio() {
        Intent intent = createRadioIntent(mRadioTab);
        startService(intent);
        mRadioTab.setRadioPlaying(true);
        changeRadioButton(mRadioMenu, false);

        if (mCurrentFragment instanceof RadioFragment && !mCurrentFragment.isDetached()) {
            ((RadioFragment) mCurrentFragment).playButton.setImageResource(R.drawable.ic_stop);
            ((RadioFragment) mCurrentFragment).progress.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of playRadio: stops the service, records the stopped state and shows play icons in
     * the toolbar and in an attached radio fragment.
     */
    public void stopRadio() {
        Intent intent = new Intent(this, BackgroundAudioService.class);
        intent.putExtra("music", "stop");
        App.getInstance().stopService(intent);
        mRadioTab.setRadioPlaying(false);
        changeRadioButton(mRadioMenu, true);

        if (mCurrentFragment instanceof RadioFragment && !mCurrentFragment.isDetached()) {
            ((RadioFragment) mCurrentFragment).playButton.setImageResource(R.drawable.ic_play);
            ((RadioFragment) mCurrentFragment).progress.setVisibility(View.GONE);
        }
    }

    /**
     * The service receives the radio's info URL, its stream URL and the app name as its title.
     */
    public Intent createRadioIntent(Radio tab) {
        Intent intent = new Intent(App.getInstance(), BackgroundAudioService.class);

        intent.putExtra("infoUrl", tab.getInfo());

        intent.putExtra("streamUrl", tab.getStream());

        intent.putExtra("title", App.getInstance().getString(R.string.app_name));

        return intent;
    }

    /**
     * Compares the class name against every running service the ActivityManager reports, so any
     * running instance of BackgroundAudioService counts as playing.
     */
    private boolean isTheServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing without a radio tab. Otherwise the playing flag and the toolbar icon follow
     * whether the audio service is running.
     */
    private void validateRadioButton() {
        if (mRadioTab != null) {
            boolean result = isTheServiceRunning(BackgroundAudioService.class);

            if (result) {
                mRadioTab.setRadioPlaying(true);
                changeRadioButton(mRadioMenu, false);
            } else {
                mRadioTab.setRadioPlaying(false);
                changeRadioButton(mRadioMenu, true);
            }
        }
    }

    /**
     * Both accessors require a radio tab; with mRadioTab null they throw NullPointerException.
     */
    public boolean isRadioPlaying() {
        return mRadioTab.isRadioPlaying();
    }

    public void setRadioPlaying(Boolean state) {
        mRadioTab.setRadioPlaying(state);
    }

    /**
     * Downloads one tab's JSON with a POST, parses it into the App model on a background thread,
     * and then shows the tab. With refresh false, as every construction shown passes it, the
     * parser's alternative flags are used and showFragment receives refreshed true.
     */
    private class LoadCachedTabs extends AsyncTask<String, String, Integer> {

        private String aUrl;
        private int aTabId;
        private boolean refresh;

        public LoadCachedTabs(String url, int tabId, boolean refresh) {
            aUrl = url;
            aTabId = tabId;
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the blocking dialog is up while the
            // request runs.
            showLoading(true);
        }

        /**
         * Returns the tab ID on success, null on HTTP 400, and 0 on any exception or parse
         * failure.
         */
        @Override
        protected Integer doInBackground(String... params) {

            // Set on the background thread and cleared in onPostExecute, so the guard covers the
            // whole download and parse.
            isRunningLoadCachedTabs = true;

            String sJSON = null;

            InputStream inputStream = null;
            HttpURLConnection httpConnection = null;

            try {
                URL url = new URL(aUrl);

                httpConnection = (HttpURLConnection) url.openConnection();

                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConnection.setRequestProperty("Content-Language", "en-US");

                // Credentials are sent only when a user is stored. A stored user missing an id or
                // token gets "a" for both, which is saved back, so the body always carries both
                // fields. Without a stored user no body is written.
                User userLoaded = AppPreferences.getObjectBase64Preferences(App.getInstance(), AppPreferences.Pref.USER_DATA, User.class);
                
                if (userLoaded != null) {
                    if (userLoaded.getId() == null || userLoaded.getAccessToken() == null) {
                        userLoaded.setId("a");
                        userLoaded.setAccessToken("a");
                        AppPreferences.setObjectBase64Preferences(App.getInstance(), AppPreferences.Pref.USER_DATA, userLoaded);
                    }
                    
                    String urlParameters = "user_id=" + userLoaded.getId();
                    urlParameters += "&user_access_token=" + userLoaded.getAccessToken();
                    // Content-Length is the byte count of the form body, for example
                    // "user_id=5&user_access_token=xyz" is 31 bytes.
                    httpConnection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));

                    DataOutputStream wr = new DataOutputStream(httpConnection.getOutputStream());
                    wr.write(urlParameters.getBytes());
                    wr.flush();
                    wr.close();
                }

                // Status 200 reads the body and 400 returns null; any other status leaves sJSON
                // null for the parse step below.
                int kod = httpConnection.getResponseCode();

                if (kod == HttpURLConnection.HTTP_OK) {

                    inputStream = httpConnection.getInputStream();
                    // Lines are read with an 8-character buffer, and each line is appended with a
                    // newline restored.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String radek;

                    while ((radek = reader.readLine()) != null) {
                        sb.append(radek + "\n");
                    }

                    sJSON = sb.toString();

                } else if (kod == HttpURLConnection.HTTP_BAD_REQUEST) {
                    return null;
                }

            } catch (IOException e) {
                return 0;
            } catch (Exception e) {
                return 0;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ignore) {
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            // A null sJSON from a non-200 status makes substring throw, and the catch returns 0
            // like other failures. A body starting with "{" is wrapped, so {"id":5} becomes
            // [{"id":5}] and parses as a one-element array.
            try {
                if (sJSON.substring(0, 1).equals("{")) {
                    sJSON = "[" + sJSON + "]";
                }

                JSONArray jsonArray = new JSONArray(sJSON);

                if (refresh) {
                    JsonParser.getInstance().parseTabs(jsonArray, App.getInstance().getMobileApps(), false, aTabId, true);
                } else {
                    JsonParser.getInstance().parseTabs(jsonArray, App.getInstance().getMobileApps(), true, aTabId, false);
                }

            } catch (Exception e) {

                return 0;
            }

            // Returning the tab ID lets onPostExecute treat any positive value as success.
            return aTabId;
        }

        /**
         * Null (HTTP 400) or 0 (any failure) shows a no-internet toast. A positive ID shows the
         * tab with refreshed set to !refresh, which stops a refresh tab from being downloaded
         * again. A tab ID of 0 would also count as failure.
         */
        @Override
        protected void onPostExecute(Integer result) {

            isRunningLoadCachedTabs = false;

            showLoading(false);

            if (result != null && result > 0) {
                showFragment(App.getInstance().getMobileApps().getTab(aTabId), true, !refresh);
            } else {
                if (MainActivity.this != null) {
                    Vocabulary vocabulary = Vocabulary.getFromPreferences(MainActivity.this);
                    Toast.makeText(MainActivity.this, vocabulary.get("other_error_no_internet"), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
