// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.GoogleAnalytics (not served by any
// registry).
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Only getInstance exists here; the real class also hands out trackers and holds app-wide
 * settings.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }
}
