/*
 * Screen for a streaming radio tab: it shows a volume bar tied to the music stream, a background
 * image with song and artist text, a rotating clickable banner and a play/stop button. Once the
 * view exists, setup obtains the app data from the App cache or by a network request, and
 * onJsonDownload then wires the volume bar, a settings observer, the background, the banner timer
 * and playback. Playback itself is delegated to MainActivity; this fragment only swaps the button
 * icon and the visibility of the controls. The banner Handler and its Runnable are shared by
 * setBannerTimer, onPause and onResume.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.util.List;

import roboguice.inject.InjectView;

public class RadioFragment extends BaseFragment {

    public static final String TAG = RadioFragment.class.getSimpleName();

    /**
     * Name of a drawable that setupRadioBackground looks up at runtime for the default background;
     * if no drawable has this name, nothing is loaded.
     */
    public static final String RADIO_BACKGROUND_KEY = "radio_background";

    public static final String TITLE_KEY = "title";
    public static final String IMG_KEY = "img";
    public static final String MUSIC_KEY = "music";
    public static final String STREAM_URL_KEY = "streamUrl";
    public static final String STOP_KEY = "stop";
    public static final String SERVICE_KEY = "service";
    public static final String INFO_URL_KEY = "infoUrl";
    public static final String ARTIST_KEY = "artist";
    public static final String SONG_KEY = "song";
    public static final String COLOR_KEY = "color";

    private Handler bannerHandler;
    private Runnable bannerRunnable;
    /**
     * Index into the tab's banner list of the banner shown last; the runnable increments it before
     * showing, so it starts one below the first index shown.
     */
    private int bannerPosition = 0;
    private SettingsContentObserver mSettingsContentObserver;
    /**
     * Replaced on every banner switch, so only the latest banner load keeps its callback alive.
     */
    private Target mTarget;

    @InjectView(R.id.radioSeekbar)
    private SeekBar radioSeekbar;

    @InjectView(R.id.titleLayout)
    private LinearLayout titleLayout;

    @InjectView(R.id.radio_image)
    private ImageView radioImage;

    @InjectView(R.id.song_title)
    private TextView song_title;

    @InjectView(R.id.artist)
    private TextView artistTv;

    @InjectView(R.id.progress)
    public ProgressBar progress;

    @InjectView(R.id.layout_control)
    public LinearLayout radioControlLayout;

    @InjectView(R.id.banner)
    private ImageView mBannerView;

    /**
     * Found with findViewById in onCreateView rather than injected, as is musicLayout.
     */
    public ImageView playButton;

    private RelativeLayout musicLayout;


    /**
     * Stores the tab position under "position"; newInstanceById stores "tabId" instead, and each
     * factory sets only its own key.
     */
    public static RadioFragment newInstance(int position) {
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);

        fragment.setArguments(args);
        return fragment;
    }

    public static RadioFragment newInstanceById(int tabID) {
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tabID);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_radio, null);

        playButton = (ImageView) view.findViewById(R.id.play);
        musicLayout = (RelativeLayout) view.findViewById(R.id.music_layout);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until setBannerTimer first runs, which happens only once the app data is available.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the banner rotation again; a pending first switch runs first and keeps one cycle.
        if (bannerHandler != null) {
            bannerHandler.postDelayed(bannerRunnable, 11000);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSettingsContentObserver != null) {
            // Clearing the field lets a recreated view register a fresh observer in onJsonDownload
            // instead of being skipped by its null check.
            getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
            mSettingsContentObserver = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        super.onJsonDownload(mobileApps);

        // Without a tab nothing is wired, and the music layout is not made visible.
        if (tab != null) {
            setupVolumeBar();

            // Watching all of Settings.System, including descendants, lets the seek bar follow
            // volume changes made with the hardware keys or other apps. One observer is registered
            // for the fragment's view and removed in onDestroyView.
            if (mSettingsContentObserver == null) {
                mSettingsContentObserver = new SettingsContentObserver(new Handler());
                getActivity().getApplicationContext().getContentResolver().registerContentObserver(
                        Settings.System.CONTENT_URI, true, mSettingsContentObserver);
            }

            setupRadioBackground(null);

            setBannerTimer();

            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Playback starts at once on Wi-Fi, or once the user has chosen Play in the data
            // dialog, which stores AUTOPLAY_RADIO as true.
            if (mWifi.isConnected()
                    || AppPreferences.getBooleanPreferences(getActivity(), AppPreferences.Pref.AUTOPLAY_RADIO)) {

                playRadio();

            } else {

                final Vocabulary vocabulary = Vocabulary.getFromPreferences(App.getInstance());
                // The dialog waits 5000 ms; by then playback may have started or the fragment may
                // be detached, and run checks both before building it.
                Handler delayHandler = new Handler();

                // Off Wi-Fi without autoplay, ask the user before streaming over mobile data
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if (App.getInstance().getMobileApps().getTabRadio().isRadioPlaying()) {
                            return;
                        }

                        if (getActivity() == null) {
                            return;
                        }


                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(vocabulary.get("other_radio_data_dialog_title"));
                        builder.setMessage(vocabulary.get("other_radio_data_dialog_message"));
                        builder.setPositiveButton(vocabulary.get("other_radio_data_dialog_option_play"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Storing "true" makes later calls of onJsonDownload start
                                        // playback right away, even off Wi-Fi.
                                        AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.AUTOPLAY_RADIO, "true");
                                        playRadio();
                                        dialog.dismiss();
                                    }
                                }
                        );
                        builder.setNeutralButton(vocabulary.get("other_radio_data_dialog_option_only_once"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "Only once" plays without storing the preference, so the
                                        // dialog comes back the next time.
                                        loadRadio();
                                        playRadio();
                                        dialog.dismiss();
                                    }
                                }
                        );
                        builder.setNegativeButton(vocabulary.get("other_radio_data_dialog_option_not_play"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                };

                delayHandler.postDelayed(task, 5000);
            }

            playButton.setOnClickListener(playButtonListener);
            musicLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles on MainActivity's own playing state rather than on the icon shown, so the button
     * acts correctly even if playback changed elsewhere.
     */
    private View.OnClickListener playButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (((MainActivity) getActivity()).isRadioPlaying()) {
                stopRadio();
            } else {
                playRadio();
            }
        }
    };

    @Override
    public void onErrorDownload(String errorMessage) {
        super.onErrorDownload(errorMessage);
    }

    /**
     * onJsonDownload therefore runs either at once, inside onViewCreated, or later when AdamClient
     * calls back with this fragment.
     */
    private void setup() {
        MobileApps mobileApps = App.getInstance().getMobileApps();

        if (mobileApps == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApps);
        }
    }

    private void setupVolumeBar() {
        final AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar uses the same 0..max scale as STREAM_MUSIC, so a progress value goes straight to
        // setStreamVolume; with a max of 15, dragging to 7 sets volume 7.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        radioSeekbar.setMax(maxVolume);
        radioSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        radioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // When Progress value changed.
            public void onProgressChanged(SeekBar seekBar, int progressValue,
                                          boolean fromUser) {
                // This also runs when the observer sets the progress with fromUser false; the
                // stream is then set to the value it already has.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progressValue, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            // Notification that the user has started a touch gesture.
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Notification that the user has finished a touch gesture
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Any change under Settings.System triggers onChange, not only volume changes, so it rereads
     * the music stream volume each time.
     */
    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Notifications can arrive after the fragment is detached, when getActivity returns
            // null.
            if (getActivity() != null) {
                AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                radioSeekbar.setProgress(currentVolume);
            }
        }
    }


    private void setupRadioBackground(String background) {
        // getIdentifier returns 0 when no drawable has this name, so the default branch then loads
        // nothing.
        int defaultImageId = getResources().getIdentifier(RADIO_BACKGROUND_KEY, "drawable", getActivity().getPackageName());

        if (background != null) {
            // A downloaded background is loaded only once the image view has a laid-out height;
            // before that the call is dropped and the current image stays.
            if (radioImage.getHeight() > 0)
                Picasso.with(getActivity()).load(background).into(radioImage);
        } else if (defaultImageId > 0) {
            Picasso.with(getActivity()).load(defaultImageId).into(radioImage);
        }
    }

    /**
     * Rotates over the tab's banners: the first switch comes 100 ms after this call, then one
     * every 11000 ms.
     */
    private void setBannerTimer() {
        final List<Banner> banners = tab.getBannerList();

        if (banners != null && banners.size() > 0) {
            bannerRunnable = new Runnable() {
                @Override
                public void run() {
                    // With three banners the index goes 1, 2, then 3 is not below the size, so it
                    // wraps to 0; with one banner it goes to 1 and wraps back to 0 on every run.
                    bannerPosition++;

                    if (banners.size() > bannerPosition) {

                    } else {
                        bannerPosition = 0;
                    }

                    switchBanner(banners.get(bannerPosition));

                    // Removing pending posts first keeps at most one future switch queued, even if
                    // onResume posted another.
                    bannerHandler.removeCallbacks(bannerRunnable);
                    bannerHandler.postDelayed(bannerRunnable, 11000);
                }
            };

        } else {
            mBannerView.setVisibility(View.GONE);
        }

        if (bannerHandler != null) {
            // Clears any rotation from an earlier call before a new Handler replaces the old one,
            // so repeated onJsonDownload calls do not stack timers.
            bannerHandler.removeCallbacksAndMessages(null);
        }

        bannerHandler = new Handler();
        bannerHandler.postDelayed(bannerRunnable, 100);
    }

    private void switchBanner(final Banner banner) {
        // A scheduled switch can fire after the fragment is detached, and then it does nothing.
        if (getActivity() == null) return;

        int screenWidth = App.getInstance().getResources().getDisplayMetrics().widthPixels;

        // Fetch the banner first, then show it once it has loaded. Picasso holds the target weakly,
        // so the field keeps it.
        mTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Picasso.with(getActivity()).load(banner.getUrl()).into(mBannerView);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.with(getActivity()).load(banner.getUrl()).into(mTarget);

        mBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner with an empty link is still shown but does nothing when tapped.
                if (banner.getLink().isEmpty()) return;

                //Open the link.
                Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                startActivity(openLink);
            }
        });
    }

    /**
     * Delegates to MainActivity, then shows the stop icon and the control layout; the progress bar
     * is left as it is.
     */
    public void playRadio() {
        ((MainActivity) getActivity()).playRadio();
        playButton.setImageResource(R.drawable.ic_stop);
        radioControlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar and shows the play icon; the control layout stays visible.
     */
    public void stopRadio() {
        ((MainActivity) getActivity()).stopRadio();
        progress.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_play);

    }


    /**
     * A null argument leaves that part as it was, and any non-null one makes the title layout
     * visible; for example (null, "x", null) changes only the artist text.
     */
    public void updateSongInformation(String songName, String artistName, String background) {

        if (songName != null) {
            song_title.setText(songName);
            titleLayout.setVisibility(View.VISIBLE);
        }

        if (artistName != null) {
            artistTv.setText(artistName);
            titleLayout.setVisibility(View.VISIBLE);
        }

        if (background != null) {
            setupRadioBackground(background);
            titleLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called by the "only once" option before playRadio: it hides the progress bar, shows the
     * controls and sets the static notification ID of BackgroundAudioService to a fixed value.
     */
    public void loadRadio() {
        progress.setVisibility(View.GONE);
        radioControlLayout.setVisibility(View.VISIBLE);
        BackgroundAudioService.NOTIFICATION_ID = 2013;
    }


}
