// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.EasyTracker (not served by any
// registry): sent hits are kept in a list instead of going to Google.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker sInstance;

    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    /**
     * The context is ignored; the real EasyTracker reads its tracking settings from the app's
     * resources.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public synchronized void send(Map<String, String> params) {
        mSentHits.add(params);
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(mSentHits);
    }
}
