/*
 * Plays an internet radio stream from a started foreground service and shows it in a custom
 * notification. onStartCommand reads the stream URL, info URL, title and color from the start
 * intent's extras, and onCreate posts runnable 100 ms ahead so those fields are filled before it
 * builds the notification and prepares the player in initPlayStream. Once prepared, playback
 * starts at once on Wi-Fi or with the autoplay preference, and otherwise waits for a choice in a
 * system alert dialog. While userSelectedPlaying is true, jsonRunnable polls the info URL every
 * 5000 ms, and onResponse keeps artist, song, image and timestamp in static fields, refreshes the
 * notification and broadcasts them. A "music" extra of "stop" ends everything through one path
 * that broadcasts the stop and stops the service.
 */
package cz.nordevio.adamviewer.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Registered as both Volley listeners for the info poll, so each poll result lands in onResponse
 * or onErrorResponse.
 */
public class BackgroundAudioService extends Service implements MediaPlayer.OnCompletionListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * The foreground notification and each later update share this id, so notify replaces the
     * notification instead of adding one.
     */
    public static int NOTIFICATION_ID = 1337;
    /**
     * Set to 1 when playback starts in startRadio and back to -1 when onDestroy releases the
     * player.
     */
    public static int playing = -1;
    public static int color;
    /**
     * Set true in startRadio and false in onDestroy; jsonRunnable reschedules itself only while it
     * is true.
     */
    public static boolean userSelectedPlaying;
    /**
     * Guards the call listener so it is registered at most once per service instance.
     */
    private boolean added = false;
    private PhoneStateListener callListener;
    /**
     * These four hold the latest info poll values; a key missing from a response leaves the
     * previous value in place.
     */
    public static String artist;
    public static String song;
    public static String timestamp;
    public static String img;
    MediaPlayer mediaPlayer;
    /**
     * Filled from the "streamUrl" extra; runnable starts the stream only when it is non-null and
     * non-empty.
     */
    String streamUrl = "";
    String title = "";
    String infoUrl = "";
    /**
     * Only one mobile-data dialog is built per service, because both builders check this field for
     * null first.
     */
    private AlertDialog dialog;
    /**
     * Rebuilt by every showNotification call; a non-null mContentView tells onResponse that the
     * foreground notification already exists.
     */
    private NotificationCompat.Builder mBuilder;
    private RemoteViews mContentView;
    private int volume = 0;
    private MediaPlayer getPlayerInstance() {
        return mediaPlayer;
    }
    /**
     * Created on the main thread with the service, so both runnables and the player callbacks set
     * up from them run on the main thread.
     */
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {
            // With no stream URL the runnable does nothing: no notification is posted and nothing
            // plays.
            if (streamUrl != null && streamUrl.length() > 0) {
                startForeground();
                initPlayStream(streamUrl);

                // Any info event from the player sends control to showMobileDataDialog, which
                // checks the network again before deciding.
                getPlayerInstance().setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        showMobileDataDialog();

                        return false;
                    }
                });

                getPlayerInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // A failed player cannot play again.
                        requestStop();

                        // Returning false lets the player go on to call its completion listener,
                        // if one is set.
                        return false;
                    }
                });
            }
        }
    };
    Handler jsonHandler = new Handler();
    /**
     * Runs the info poll: fetch now, then repeat after 5000 ms for as long as userSelectedPlaying
     * stays true.
     */
    Runnable jsonRunnable = new Runnable() {
        @Override
        public void run() {
            BackgroundAudioService.this.stopSelf(NOTIFICATION_ID);
            // Once userSelectedPlaying is false the run does not post itself again, so the poll
            // ends.
            if(userSelectedPlaying)
            {
                if(infoUrl != null && infoUrl.length() > 0)
                {
                    // The service passes itself as both the success and the error listener.
                    AdamClient.getInstance().getRadio(infoUrl, BackgroundAudioService.this, BackgroundAudioService.this);
                }
                jsonHandler.postDelayed(jsonRunnable, 5000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onStartCommand runs after onCreate on the same main thread, so this delay lets the
        // extras fill streamUrl and title before runnable reads them.
        handler.postDelayed(runnable, 100);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d("Audio Service", "On Start Command 1");
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.d("Audio Service", "Have Extras");
                String music = extras.getString("music");
                // A "stop" request comes from the notification close button, from a player error
                // or stream that cannot be set, or from the no-network path in showMobileDataDialog.
                if (music != null && music.contentEquals("stop")) {
                    Log.d("Audio Service", "On Stop 1");
                    // The broadcast is sent from a background thread; onPostExecute then does the
                    // teardown on the main thread, after the broadcast has gone out.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            Log.d("Audio Service", "Do In Background 1");
                            Intent broadcastIntent = new Intent();
                            // Receivers listen for this action; the "music" extra of "stop" tells
                            // them playback ended.
                            broadcastIntent.setAction("com.truiton.broadcast.string");
                            broadcastIntent.putExtra("music", "stop");
                            sendBroadcast(broadcastIntent);
                            Log.d("Audio Service", "Do In Background 2");

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            Log.d("Audio Service", "On Post Execute 1");
                            // Dropping pending runs keeps a start that has not run yet from
                            // playing after the stop, and ends the info poll.
                            handler.removeCallbacksAndMessages(null);
                            jsonHandler.removeCallbacksAndMessages(null);
                            BackgroundAudioService.this.onUnbind(intent);
                            // The intent names this service class, so this stops the service and
                            // leads to onDestroy.
                            BackgroundAudioService.this.stopService(intent);
                            Log.d("Audio Service", "On Post Execute 2");
                        }
                    }.execute();
                }

                // A stop intent carries none of these keys, so getString returns null and the
                // fields become null. runnable is posted only from onCreate, so later starts
                // change infoUrl for the poll and the title but do not restart the stream.
                infoUrl = extras.getString("infoUrl");
                streamUrl = extras.getString("streamUrl");
                title = extras.getString("title");
                // getInt returns 0 when the key is missing.
                color = extras.getInt("color");
            }
        }
        Log.d("Audio Service", "On Start Command 2");
        // With START_NOT_STICKY the system does not recreate the service after killing it; a new
        // start intent is needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing this first ends the info poll, and its pending run goes too, so a service
        // started again soon after runs the only poll.
        userSelectedPlaying = false;
        jsonHandler.removeCallbacksAndMessages(null);
        // Passing LISTEN_NONE unregisters the call listener that startRadio added.
        if (callListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
        }
        // An open mobile-data question goes with the service; its buttons need the player.
        if (dialog != null) {
            dialog.dismiss();
        }

        // isPlaying and stop throw IllegalStateException on a player in an error state; the catch
        // below still releases it.
        try {
            if (mediaPlayer != null) {
                if (getPlayerInstance().isPlaying()) {
                    getPlayerInstance().stop();
                }
            }

            if (mediaPlayer != null) {
                getPlayerInstance().release();
                // playing is reset only when this path releases the player without an exception.
                playing = -1;
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            if (getPlayerInstance() != null) {
                getPlayerInstance().release();
            }
        }

        mediaPlayer = null;
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopSelf();
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Song and Artist details
            if (response.has("artist")) {
                artist = response.getString("artist");
            }

            Log.d("Audio Service", "Artist: " + artist);

            if (response.has("img")) {
                img = response.getString("img");
            }

            Log.d("Audio Service", "Image: " + img);

            if (response.has("song")) {
                song = response.getString("song");
            }

            Log.d("Audio Service", "Song: " + song);

            if (response.has("timestamp")) {
                timestamp = response.getString("timestamp");
            }

            // Before startForeground has built the notification there is nothing to update, so the
            // values are only stored.
            if (mContentView != null) {
                AppPreferences.setPreferences(this, AppPreferences.Pref.SONG, song);
                // showNotification fills the song line from this.title, not from its argument, so
                // the title must be set before the notification is rebuilt.
                this.title = song;
                // Show Song Title
                updateNotification(song);

                // Send broadcast with actual Song and Artist
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction("com.truiton.broadcast.string");
                        intent.putExtra("artist", artist);
                        intent.putExtra("img", img);
                        intent.putExtra("song", song);
                        sendBroadcast(intent);
                        Log.d("Audio Service", "Send Song & Artist Information Broadcast");
                    }
                }).start();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    private void startForeground() {
        // Uses the current title, which the extras set before runnable ran.
        Notification note = showNotification(title);
        startForeground(NOTIFICATION_ID, note);
    }

    /**
     * Replaces any previous player with a new one, then prepares it asynchronously; the play
     * decision is made later in onPrepared. Any error from the setup calls ends the service
     * through requestStop.
     */
    private void initPlayStream(String stream) {
        if (getPlayerInstance() != null) {
            getPlayerInstance().release();
        }

        mediaPlayer = new MediaPlayer();

        try {
            getPlayerInstance().reset();
            getPlayerInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
            getPlayerInstance().setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    showMobileDataDialog();

                    return false;
                }
            });

            getPlayerInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    requestStop();

                    return false;
                }
            });

            getPlayerInstance().setDataSource(stream);
            getPlayerInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    boolean autoplay = AppPreferences.getBooleanPreferences(BackgroundAudioService.this, AppPreferences.Pref.AUTOPLAY_RADIO);
                    final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // Plays at once on Wi-Fi or when the user chose autoplay before; otherwise the
                    // user is asked about mobile data.
                    if (mWifi.isConnected() || autoplay) {
                        startRadio();
                    } else {
                        // The dialog is shown now and again if the player completes, though
                        // showDialog builds it only once.
                        getPlayerInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                showDialog();
                            }
                        });

                        showDialog();
                    }
                }
            });

            // Returns at once; onPrepared runs later, on the main thread where the player was
            // created.
            getPlayerInstance().prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            requestStop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            requestStop();
        } catch (IOException e) {
            e.printStackTrace();
            requestStop();
        }
    }

    /**
     * Stops the radio as the notification's close button does, so the screens show it stopped.
     */
    private void requestStop() {
        // Sends the stop request through onStartCommand, so the stop broadcast reaches the screens
        // before the service stops.
        startService(new Intent(this, BackgroundAudioService.class).putExtra("music", "stop"));
    }

    private void startRadio() {
        // Pauses while the phone rings or a call is active, and resumes once the call state
        // returns to idle.
        PhoneStateListener phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    mediaPlayer.pause();
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    mediaPlayer.start();
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    mediaPlayer.pause();
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        getPlayerInstance().start();

        // The call listener is registered once for this service instance and removed in onDestroy.
        if (!added) {
            if (mgr != null) {
                added = true;
                callListener = phoneListener;
                mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        mediaPlayer.start();
        // Both flags are static, so their values outlive this service instance.
        BackgroundAudioService.playing = 1;
        BackgroundAudioService.userSelectedPlaying = true;
        // Starts the info poll, replacing a pending run so one poll runs however often playback
        // starts. Later runs repeat every 5000 ms.
        jsonHandler.removeCallbacks(jsonRunnable);
        jsonHandler.postDelayed(jsonRunnable, 100);
    }

    private void showDialog() {
        // Texts come from the stored vocabulary by key, so the dialog follows the app's language.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(App.getInstance());

        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(vocabulary.get("other_radio_data_dialog_title"))
                    .setMessage(vocabulary.get("other_radio_data_dialog_message"))
                    .setPositiveButton(vocabulary.get("other_radio_data_dialog_option_play"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Plays and stores autoplay as "true", so later prepares on mobile
                            // data start without asking.
                            startRadio();
                            AppPreferences.setPreferences(BackgroundAudioService.this, AppPreferences.Pref.AUTOPLAY_RADIO, "true");
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(vocabulary.get("other_radio_data_dialog_option_only_once"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Plays this time only; the autoplay preference stays unchanged.
                            startRadio();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(vocabulary.get("other_radio_data_dialog_option_not_play"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stopping the service leads to onDestroy, which releases the player.
                            stopSelf();
                            dialog.dismiss();
                        }
                    })
                    .create();
            // A service has no activity window, so the dialog gets the system alert window type to
            // be shown at all.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    /**
     * Builds the notification from scratch each time: a small icon, a custom view with title, song
     * and a close button, and a tap intent that opens MainActivity.
     */
    private Notification showNotification(String songTitle) {
        int primaryColor;
        // The cast keeps only the low 32 bits, so the value can be negative; it only needs to
        // differ between builds.
        int requestID = (int) System.currentTimeMillis();
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_play);

        mContentView = new RemoteViews(getPackageName(),
                R.layout.mp3_notification_layout);

        // Before Lollipop the notification background is dark, so the tint is white; from Lollipop
        // on it is black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            primaryColor = Color.WHITE;
        } else {
            primaryColor = Color.BLACK;
        }

        int secondaryColor = Color.GRAY;
        setupPlayButton(primaryColor);
        setupTitleAndSong(primaryColor, secondaryColor);
        setupCloseNotification(requestID, primaryColor);
        PendingIntent contentIntent = createActivityPendingIntent(requestID);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContent(mContentView);

        return mBuilder.build();
    }

    private void setupPlayButton(int color) {
        // Tints the play image with the chosen color.
        mContentView.setInt(R.id.image, "setColorFilter", color);
    }

    private void setupTitleAndSong(int primaryColor, int secondaryColor) {
        mContentView.setInt(R.id.title, "setTextColor", primaryColor);
        mContentView.setTextViewText(R.id.title, getString(R.string.app_name));
        mContentView.setInt(R.id.song, "setTextColor", secondaryColor);
        mContentView.setTextViewText(R.id.song, this.title);
    }

    private void setupCloseNotification(int requestID, int primaryColor) {
        mContentView.setInt(R.id.close, "setColorFilter", primaryColor);
        PendingIntent pendingIntent = createStopPendingIntent(requestID);
        // Tapping close sends the stop intent to this service.
        mContentView.setOnClickPendingIntent(R.id.close, pendingIntent);
    }

    /**
     * Called from the player's info callbacks. With data available it follows the same Wi-Fi or
     * autoplay rule as onPrepared.
     */
    private void showMobileDataDialog() {
        // The autoplay preference and Wi-Fi state are read fresh on every call.
        boolean autoplay = AppPreferences.getBooleanPreferences(this, AppPreferences.Pref.AUTOPLAY_RADIO);
        final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Counts a network that is still connecting as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            if (mWifi.isConnected() || autoplay) {
                startRadio();
            } else {
                // On mobile data without autoplay, nothing plays yet; the same dialog as in
                // showDialog is built and shown only if the player completes, and only when none
                // exists.
                getPlayerInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Vocabulary vocabulary = Vocabulary.getFromPreferences(App.getInstance());

                        if (dialog == null) {
                            dialog = new AlertDialog.Builder(BackgroundAudioService.this)
                                    .setTitle(vocabulary.get("other_radio_data_dialog_title"))
                                    .setMessage(vocabulary.get("other_radio_data_dialog_message"))
                                    .setPositiveButton(vocabulary.get("other_radio_data_dialog_option_play"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startRadio();
                                            AppPreferences.setPreferences(BackgroundAudioService.this, AppPreferences.Pref.AUTOPLAY_RADIO, "true");
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNeutralButton(vocabulary.get("other_radio_data_dialog_option_only_once"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startRadio();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(vocabulary.get("other_radio_data_dialog_option_not_play"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            stopSelf();
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            dialog.show();
                        }
                    }
                });
            }
        } else {
            // With no network the user is told, the stop request is sent through onStartCommand,
            // and the service stops itself.
            Toast.makeText(this, Vocabulary.getFromPreferences(App.getInstance()).get("other_error_no_data"), Toast.LENGTH_LONG).show();
            final int requestID = (int) System.currentTimeMillis();

            Intent notificationIntent = new Intent(getApplicationContext(), BackgroundAudioService.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("music", "stop");
            // requestID + 1 matches the offset createStopPendingIntent uses.
            PendingIntent contentIntent = PendingIntent.getService(BackgroundAudioService.this, requestID + 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            stopSelf();
        }
    }

    private void updateNotification(String songTitle) {
        Notification notification = showNotification(songTitle);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id as startForeground, so the foreground notification is replaced in place.
        mNotificationManager.notify(BackgroundAudioService.NOTIFICATION_ID, notification);
    }

    private PendingIntent createActivityPendingIntent(int requestID) {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // A unique action makes each intent distinct, so FLAG_UPDATE_CURRENT does not reuse an
        // older PendingIntent's extras.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one.
        return PendingIntent.getActivity(this, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createStopPendingIntent(int requestID) {
        Intent notificationIntent = new Intent(getApplicationContext(), BackgroundAudioService.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra("music", "stop");
        // The request code is requestID + 1 so it differs from the activity intent's code. For
        // example, requestID 5000 gives 5000 for opening the app and 5001 for close.
        return PendingIntent.getService(this, requestID + 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
