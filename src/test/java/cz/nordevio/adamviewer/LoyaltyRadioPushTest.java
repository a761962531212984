/*
 * Drives the app end to end through Host against the local backend to check radio playback, login
 * and registration, cards, vouchers, push messages and beacons. Each test launches a fresh process
 * with start or login, which also close the welcome popup, and runs steps that each end in
 * Host.settle. It then asserts on the texts on screen, on what the backend received, on stored
 * preferences or on Robolectric shadows. Some helpers reach the running audio service and the
 * activity controllers through Host's private mServices and mStack, by reflection.
 */
package cz.nordevio.adamviewer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cz.nordevio.adamviewer.activity.CardActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.listener.OnJsonDownloadListener;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.preferences.PushPreferences;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.util.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Radio, loyalty, cards, vouchers, push and beacons, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "xxhdpi")
public class LoyaltyRadioPushTest {

    /**
     * The same Application object Host drives, so preferences, notifications and the
     * started-activity queue read here are the app's own.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by start or login; it stays null in a test that never launched the app, which is why
     * tearDown checks it.
     */
    private Host mHost;

    /**
     * Stops the backend this test's host used, so it no longer serves requests after the test.
     */
    @After
    public void tearDown() {
        if (mHost != null) {
            mHost.stop();
        }
    }

    /**
     * Host.step ends every step with settle, so each step's effects are on screen before the next
     * one runs.
     */
    private Host start(String... steps) throws Exception {
        mHost = Host.start();
        mHost.step("click:close"); // the welcome popup the app shows at start
        for (String s : steps) {
            mHost.step(s);
        }
        return mHost;
    }

    /**
     * Reuses a host the test already launched, as
     * failedLoginsCloseTheLoadingAndLeaveTheFormToLogInByHand does after start(), so backend
     * overrides set beforehand still apply; otherwise it launches one itself.
     */
    private Host login(String email, String password, String... steps) throws Exception {
        if (mHost == null) {
            mHost = Host.start();
            mHost.step("click:close");
        }
        // Ids such as login_edit are matched by resource entry name in Host.find, after any text
        // match fails.
        for (String s : new String[] {"click:Loyalty club", "type:login_edit=" + email, "type:login_password_edit=" + password, "click:login_confirm"}) {
            mHost.step(s);
        }
        for (String s : steps) {
            mHost.step(s);
        }
        return mHost;
    }

    /**
     * Reads the playing state kept by the radio tab model, not the MediaPlayer itself.
     */
    private boolean radioPlaying() {
        return App.getInstance().getMobileApps().getTabRadio().isRadioPlaying();
    }

    @Test
    public void radioAsksAboutMobileDataPlaysWithSongInfoAndStopsFromNotification() throws Exception {
        // wait:5500 runs 275 ticks of 20 ms (t = 0, 20, …, 5480), then settles.
        Host host = start("click:Live radio", "wait:5500");
        assertTrue(host.texts().contains("Mobile data"));
        host.step("click:Always play");
        assertTrue(radioPlaying());
        assertTrue(host.texts().containsAll(Arrays.asList("Yellow Morning", "The Lemons")));

        // Stopping from the notification must clear the model's playing state as well, not just
        // the sound.
        closeFromNotification(host);
        assertFalse(radioPlaying());

        // Tapping the Radio text on screen has to start playback again after the stop.
        host.step("click:Radio");
        assertTrue(radioPlaying());
    }

    /**
     * Presses the close button inside the player notification's custom layout, as a user would in
     * the notification shade. It expects such a notification to be active.
     */
    private void closeFromNotification(Host host) throws Exception {
        Notification playing = null;
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification s : shadowOf(nm).getActiveNotifications()) {
            // The last active notification with a contentView wins; notifications without a custom
            // layout are skipped.
            playing = s.getNotification().contentView != null ? s.getNotification() : playing;
        }
        // apply inflates the RemoteViews into real views so the close button's click handler can
        // run here.
        playing.contentView.apply(mApp, null).findViewById(R.id.close).performClick();
        host.settle();
    }

    @SuppressWarnings("unchecked")
    private Service radioService(Host host) {
        // Services are keyed by class name in Host; the entry is removed when the service stops,
        // so null here means it is no longer running.
        ServiceController<?> s = ((Map<String, ServiceController<?>>) ReflectionHelpers.getField(host, "mServices")).get(BackgroundAudioService.class.getName());
        return s == null ? null : s.get();
    }

    private MediaPlayer player(Host host) {
        // The service's private mediaPlayer field, which the Robolectric shadow can then drive.
        return ReflectionHelpers.getField(radioService(host), "mediaPlayer");
    }

    @Test
    public void radioPausesForACallAfterARestartAndTheStoppedServiceStopsListening() throws Exception {
        Host host = start("click:Live radio", "wait:5500", "click:Always play");
        // Taken while the service still runs, so its phone-state registrations can be checked
        // after the stop.
        TelephonyManager tm = (TelephonyManager) radioService(host).getSystemService(Context.TELEPHONY_SERVICE);
        closeFromNotification(host);
        // No call listener may be left behind once the service is stopped from the notification.
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(shadowOf(tm), "phoneStateRegistrations")).isEmpty());
        host.step("click:Radio");
        // After the restart a ringing call must pause the new player, so the restarted service has
        // to listen again.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player(host).isPlaying());
    }

    @Test
    public void radioStoppedFromTheNotificationClosesItsQuestion() throws Exception {
        // Without the 5.5 s wait the mobile-data question is still open when the notification
        // stops the radio; the question's dialog must then close.
        Host host = start("click:Live radio", "click:play");
        assertTrue(host.texts().contains("Mobile data"));
        closeFromNotification(host);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void radioStopsWhenTheStreamFails() throws Exception {
        Host host = start("click:Live radio", "wait:5500", "click:Always play");
        // Simulates a failed stream through the player's error listener.
        shadowOf(player(host)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        host.settle();
        assertFalse(radioPlaying());
        // The failure must also stop the service, which Host then drops from mServices.
        assertNull(radioService(host));
    }

    @Test
    public void radioInfoEventsKeepOneSongInfoPoll() throws Exception {
        Host host = start("click:Live radio", "wait:5500", "click:Always play");
        // Three buffering-end events in a row; each must not start a poll of its own.
        for (int i = 0; i < 3; i++) {
            shadowOf(player(host)).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
        // Only requests made from here on are counted, so polls from before the events don't
        // count.
        int before = host.backend().requests().size();
        host.step("wait:5000");
        int polls = 0;
        for (String r : host.backend().requests().subList(before, host.backend().requests().size())) {
            polls += r.contains("radio/info.json") ? 1 : 0;
        }
        // In 5 s of running, two or fewer song-info requests are allowed; several parallel poll
        // loops would exceed that.
        assertTrue(polls <= 2);
    }

    @Test
    public void radioOnlyThisTimePlaysWithoutStoringTheChoice() throws Exception {
        start("click:Live radio", "wait:5500", "click:Only this time");
        assertTrue(radioPlaying());
        // Only this time must leave the autoplay preference false.
        assertFalse(AppPreferences.getBooleanPreferences(mApp, AppPreferences.Pref.AUTOPLAY_RADIO));
    }

    @Test
    public void radioScreenOpenedAgainKeepsOneVolumeObserver() throws Exception {
        start("click:Live radio", "back", "click:Live radio");
        // Leaving and reopening the radio screen must leave exactly one observer on the system
        // settings URI, so the first screen's observer has been removed.
        assertEquals(1, shadowOf(mApp.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
    }

    @Test
    public void radioBannersStartWithTheSecondAndWrapToTheFirst() throws Exception {
        Host host = start("click:Live radio");
        // performClick is called directly rather than through a step, so any started activity
        // stays in the shadow queue for the next line instead of being run by Host.
        host.top().findViewById(R.id.banner).performClick();
        // The banner shown first opens nothing.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Eleven seconds of rotation; then the banner on screen must open the link.
        host.step("wait:11000");
        host.top().findViewById(R.id.banner).performClick();
        assertEquals("http://my.appserver.example/link.html", String.valueOf(shadowOf(mApp).getNextStartedActivity().getData()));
    }

    @Test
    public void radioBannersRotateAgainAfterPauseAndResume() throws Exception {
        Host host = start("click:Live radio");
        // Host's private activity stack; the last controller is the top activity.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(host, "mStack");
        // Pause and resume straight on the controller, outside Host, must not leave the banner
        // rotation stopped.
        stack.get(stack.size() - 1).pause().resume();
        host.step("wait:11000");
        host.top().findViewById(R.id.banner).performClick();
        assertEquals("http://my.appserver.example/link.html", String.valueOf(shadowOf(mApp).getNextStartedActivity().getData()));
    }

    @Test
    public void registrationLogsTheNewUserInAndTheStoredUserIsForwardedToTheLoyaltyMenu() throws Exception {
        Host host = start("click:Loyalty club", "click:New user", "type:E-mail=cyril@example.cz", "type:Password=pw3", "click:Send");
        // Registration must be followed by a login request carrying the new user's e-mail.
        assertEquals("cyril@example.cz", host.backend().received("login").get(0).get("email"));
        assertTrue(host.texts().containsAll(Arrays.asList("My vouchers", "My cards")));
        host.step("back");
        // With the user stored, Loyalty club opens the loyalty menu directly instead of the login
        // form.
        host.step("click:Loyalty club");
        assertTrue(host.texts().containsAll(Arrays.asList("My vouchers", "My cards")));
    }

    @Test
    public void loginFormShowsEmptyFieldAndServerErrors() throws Exception {
        // Confirming with both fields empty shows a message dialog; back in Host closes the
        // topmost dialog, leaving the form.
        Host host = start("click:Loyalty club", "click:login_confirm");
        assertTrue(host.texts().contains("Fill in e-mail and password"));
        host.step("back");
        host.step("type:login_edit=ann@example.cz");
        host.step("click:login_confirm");
        assertTrue(host.texts().contains("The password is too short"));
        // A password that is too short is rejected in the app; no login request reaches the
        // backend.
        assertTrue(host.backend().received("login").isEmpty());
        host.step("back");
        host.step("type:login_password_edit=wrong");
        host.step("click:login_confirm");
        assertTrue(host.texts().contains("Wrong e-mail or password."));
        // A login refused by the server must store no user.
        assertNull(AppPreferences.getObjectBase64Preferences(mApp, AppPreferences.Pref.USER_DATA, User.class));
    }

    @Test
    public void passwordResetShowsTheServerAnswer() throws Exception {
        Host host = start("click:Loyalty club", "click:Forgotten password", "type:login_edit=nobody@example.cz",
                "click:passwordResetButton");
        assertTrue(host.texts().contains("No user has the e-mail nobody@example.cz."));
        host.step("back");
        host.step("type:login_edit=ann@example.cz");
        host.step("click:passwordResetButton");
        assertTrue(host.texts().contains("A new password was sent to ann@example.cz."));
    }

    @Test
    public void failedLoginsCloseTheLoadingAndLeaveTheFormToLogInByHand() throws Exception {
        Host host = start();
        // With the login answer overridden, the login request fails in the app.
        host.backend().override("mobileapps_api.php?cmd=login", "no answer");
        login("ann@example.cz", "secret1");
        assertTrue(host.texts().contains("No internet connection"));
        // Two windows are the activity and the error dialog, so the loading dialog has already
        // closed.
        assertEquals(2, host.windows().size());
        host.backend().override("mobileapps_api.php?cmd=login", "{status:'error',error:'Login is closed.'}");
        for (String s : new String[] {"back", "click:New user", "type:E-mail=cyril@example.cz", "type:Password=pw3", "click:Send"}) {
            host.step(s);
        }
        assertTrue(host.texts().contains("Login is closed."));
        // With a logged-in answer the form filled by hand must lead to the loyalty menu.
        host.backend().override("mobileapps_api.php?cmd=login", "{status:'logged',user:{id:'4',access_token:'t4'}}");
        for (String s : new String[] {"back", "type:login_edit=cyril@example.cz", "type:login_password_edit=pw3", "click:login_confirm"}) {
            host.step(s);
        }
        assertTrue(host.texts().containsAll(Arrays.asList("My vouchers", "My cards")));
    }

    @Test
    public void passwordResetOpenedBeforeTheAppDataArrivedLoadsThemFirst() throws Exception {
        Host host = start("click:Loyalty club");
        // Drops the app data, as if it had not arrived yet; the reset screen must fetch it before
        // sending.
        App.getInstance().setMobileApps(null);
        host.step("click:Forgotten password");
        host.step("type:login_edit=ann@example.cz");
        host.step("click:passwordResetButton");
        assertTrue(host.texts().contains("A new password was sent to ann@example.cz."));
    }

    @Test
    public void loginWithoutStayLoggedInHoldsThreeMinutes() throws Exception {
        login("ann@example.cz", "secret1");
        User user = AppPreferences.getObjectBase64Preferences(mApp, AppPreferences.Pref.USER_DATA, User.class);
        // Reads the private expiry by reflection.
        long left = ((Date) ReflectionHelpers.getField(user, "mValidUntil")).getTime() - System.currentTimeMillis();
        assertTrue(user.isValid());
        // Three minutes is 180000 ms; the lower bound of 150000 ms allows up to 30 s between login
        // and this check.
        assertTrue(left > 150000 && left <= 180000);
    }

    @Test
    public void cardsNoneWithoutLoginOneOpensTheCardSeveralAList() throws Exception {
        Host host = start("click:My cards");
        // Without a login, My cards stays on the screen and shows only this toast; bob then has
        // one card, which opens CardActivity directly.
        assertEquals("You have no card", ShadowToast.getTextOfLatestToast());
        host = login("bob@example.cz", "secret2", "click:My cards");
        assertTrue(host.top() instanceof CardActivity);
        assertTrue(host.texts().contains("1000 2000 3002"));
    }

    @Test
    public void severalCardsShowAListAndATapShowsTheCard() throws Exception {
        Host host = login("ann@example.cz", "secret1", "click:My cards");
        assertTrue(host.texts().containsAll(Arrays.asList("Lemon Club", "Coffee Card")));
        host.step("click:Coffee Card");
        assertTrue(host.texts().containsAll(Arrays.asList("CC-4711", "4711")));
    }

    @Test
    public void usingAVoucherMarksItUsedAndTheListNoLongerOffersIt() throws Exception {
        Host host = login("ann@example.cz", "secret1", "click:My vouchers", "click:Coffee for free", "click:buttonSubmit",
                "click:Use");
        // The used voucher's id must reach the backend; the list shown afterwards leaves it out.
        assertEquals("v1", host.backend().received("use_voucher").get(0).get("voucher_id"));
        assertFalse(host.texts().contains("Coffee for free"));
        assertTrue(host.texts().contains("Summer discount"));
    }

    /** Clicks, lets the backend answer that many requests, and goes back before it answers the next. */
    private void clickAndLeave(String key, int answered) throws Exception {
        // The request count to wait for: those already seen plus the ones that should be answered,
        // e.g. 1 for My vouchers, 0 for Use.
        int n = mHost.backend().requests().size() + answered;
        mHost.click(key);
        // Runs the looper and waits until the backend has seen n requests and none is still in
        // progress.
        while (mHost.backend().requests().size() < n || mHost.backend().busy() > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The pause, the looper run and the back press all happen while this thread holds the lock
        // on the backend object.
        synchronized (mHost.backend()) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            mHost.back();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        mHost.settle();
    }

    @Test
    public void vouchersLeftBeforeTheBackendAnswersKeepTheApp() throws Exception {
        Host host = login("ann@example.cz", "secret1");
        // The vouchers screen is left after one answered request, while it still waits for its
        // data.
        clickAndLeave("My vouchers", 1);
        host.step("click:My vouchers");
        host.step("click:Coffee for free");
        host.step("click:buttonSubmit");
        // Leaving before Use is answered must still send the request and keep the app working.
        clickAndLeave("Use", 0);
        assertEquals("v1", host.backend().received("use_voucher").get(0).get("voucher_id"));
        assertTrue(host.texts().contains("Summer discount"));
        // a loyalty menu of one item, which opens that item once the vouchers are there
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/apps/12.json").toPath()), "UTF-8"));
        // Index of the tab with id 18; getJSONObject throws JSONException if no such tab exists.
        int i18 = 0;
        while (data.getJSONArray("tabs").getJSONObject(i18).getInt("id") != 18) {
            i18++;
        }
        data.getJSONArray("tabs").getJSONObject(i18).getJSONObject("loyalty_program").getJSONArray("items").remove(1);
        // The one-item loyalty menu is checked in both display modes.
        for (String display : new String[] {"GRID", "LIST"}) {
            data.getJSONArray("tabs").getJSONObject(i18).getJSONObject("loyalty_program").put("display", display);
            host.backend().override("export/12.json", data.toString());
            // Relaunches through the splash screen so the overridden config is loaded; Host.follow
            // starts the queued activity during settle.
            mApp.startActivity(new Intent(mApp, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            host.settle();
            clickAndLeave("Loyalty club", 0);
            // After leaving, the loyalty menu entry must still be on screen.
            assertTrue(host.texts().contains("Loyalty club"));
        }
    }

    @Test
    public void expiredVoucherIsNotUsed() throws Exception {
        // An expired voucher shows a message and sends no use_voucher request.
        Host host = login("ann@example.cz", "secret1", "click:My vouchers", "click:Summer discount", "click:buttonSubmit");
        assertTrue(host.texts().contains("The voucher has expired"));
        assertTrue(host.backend().received("use_voucher").isEmpty());
    }

    @Test
    public void noVouchersShowAToast() throws Exception {
        login("bob@example.cz", "secret2", "click:My vouchers");
        assertEquals("You don't have any vouchers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushIsRegisteredAndAMessageIsStoredAndShownWhenItsNotificationIsTapped() throws Exception {
        Host host = start("push:Hello");
        // The id the app stored must be one of the registrations the backend received.
        String id = App.getInstance().getGcmPreferences(mApp).getString(App.PROPERTY_REG_ID, "");
        assertTrue(host.backend().registrations().contains(id));
        assertEquals("Hello", PushPreferences.getAllMessages(mApp).get(0).getMessage());
        assertTrue(host.texts().containsAll(Arrays.asList("Messages", "Hello")));
    }

    @Test
    public void aNewAppVersionUnregistersTheOldPushId() throws Exception {
        Host host = start();
        String old = App.getInstance().getGcmPreferences(mApp).getString(App.PROPERTY_REG_ID, "");
        // Marking the stored id as from app version 1 makes registerPushNotifications treat it as
        // old.
        App.getInstance().getGcmPreferences(mApp).edit().putInt("appVersion", 1).commit();
        App.getInstance().registerPushNotifications(mApp.getString(R.string.app_id));
        host.settle();
        // The old id must be sent in an unregister request, and a second register must follow the
        // first from startup.
        assertEquals(old, host.backend().received("unregister").get(0).get("gcm_regid"));
        assertEquals(2, host.backend().received("register").size());
    }

    @Test
    public void aSeenBeaconIsReportedToTheBackend() throws Exception {
        // The beacon step calls LimeSDK.beaconSeen with the uuid, major 1 and minor 2.
        Host host = start("beacon:f7826da6-4fa2-4e98-8024-bc5b71e0893e,1,2");
        Map<String, String> report = host.backend().received("ibeacon").get(0);
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", report.get("ibeacon_uuid"));
        assertEquals("1", report.get("ibeacon_major"));
        assertEquals("2", report.get("ibeacon_minor"));
    }

    @Test
    public void backendFailuresReachTheListeners() throws Exception {
        Host host = start();
        final List<Object> got = new ArrayList<Object>();
        // Removes the stored app data so the overridden config answer is used.
        AppPreferences.removePreferences(mApp, AppPreferences.Pref.MOBILE_APP);
        host.backend().override("export/12.json", "no config");
        // Both calls are made outside any screen; only the listeners see their results.
        AdamClient.getInstance().getMobileAppsData(new OnJsonDownloadListener() {
            @Override
            public void onJsonDownload(MobileApps apps) {
                got.add(String.valueOf(apps));
            }

            @Override
            public void onErrorDownload(String message) {
                got.add(message);
            }
        });
        AdamClient.getInstance().getVouchers(new OnJsonResponseListener<List<Voucher>>() {
            @Override
            public void onResponse(List<Voucher> vouchers) {
                got.add(vouchers);
            }

            @Override
            public void onVolleyError(VolleyError error) {
                got.add(error.getMessage());
            }
        });
        host.settle();
        // "null" is what String.valueOf gives for a null MobileApps passed to onJsonDownload; a
        // null error message would be stored as null and not match.
        assertTrue(got.contains("null"));
        // The vouchers call without a logged-in user must fail through onVolleyError with this
        // message.
        assertTrue(got.contains("You are not logged in."));
        // Two entries means each listener was called exactly once.
        assertEquals(2, got.size());
    }

    @Test
    public void theCardScreenReturnsOkWhenItFinishes() throws Exception {
        android.app.Activity card = login("bob@example.cz", "secret2", "click:My cards").top();
        // Back pressed on the card screen itself; it must finish with RESULT_OK.
        card.onBackPressed();
        assertTrue(card.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(card).getResultCode());
    }

    @Test
    public void aRegistrationIdTheBackendDidNotGetIsNotKept() throws Exception {
        Host host = start();
        // Clearing the GCM preferences makes the app register anew.
        App.getInstance().getGcmPreferences(mApp).edit().clear().commit();
        host.backend().override("mobileapps_api.php", null); // the server fails
        App.getInstance().registerPushNotifications(mApp.getString(R.string.app_id));
        host.settle();
        // Since the backend did not take the id, none is kept, so the stored registration id is
        // empty.
        assertEquals("", App.getInstance().getRegistrationId());
    }
}
