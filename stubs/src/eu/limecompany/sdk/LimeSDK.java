// Stand-in for the Lime Company beacon SDK's eu.limecompany.sdk.LimeSDK (not served by any registry). There is no
// beacon radio here: a seen beacon is reported through beaconSeen(uuid, major, minor) (the start harness calls it),
// and the system property lime.beacons ("uuid,major,minor;...") lists the beacons in view when scanning starts.
package eu.limecompany.sdk;

import android.content.Context;

import eu.limecompany.sdk.data.BeaconInfo;
import eu.limecompany.sdk.data.LimeRule;
import eu.limecompany.sdk.notification.NotificationDelegate;

public class LimeSDK {

    private static LimeSDK sScanning;

    private NotificationDelegate mDelegate;
    private String mAppKey;

    public static LimeSDK with(Context context) {
        return new LimeSDK();
    }

    public LimeSDK setNotificationDelegate(NotificationDelegate delegate) {
        mDelegate = delegate;
        return this;
    }

    public LimeSDK setAppKey(String appKey) {
        mAppKey = appKey;
        return this;
    }

    public void startScanning() {
        sScanning = this;
        String beacons = System.getProperty("lime.beacons");
        if (beacons == null) {
            return;
        }
        for (String beacon : beacons.split(";")) {
            String[] parts = beacon.trim().split(",");
            if (parts.length == 3) {
                beaconSeen(parts[0].trim(), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
        }
    }

    /**
     * A beacon came into view. While scanning, its rule goes to the delegate, which decides whether the
     * notification is displayed. Returns true when it was displayed.
     */
    public static boolean beaconSeen(String uuid, int major, int minor) {
        if (sScanning == null || sScanning.mDelegate == null) {
            return false;
        }
        NotificationDelegate delegate = sScanning.mDelegate;
        LimeRule rule = new LimeRule(new BeaconInfo(uuid, major, minor));
        if (delegate.shouldDisplayNotification(rule)) {
            delegate.onNotificationDisplayed(rule);
            return true;
        }
        delegate.onNotificationSurpressed(rule);
        return false;
    }
}
