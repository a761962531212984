// Stand-in for Google Play services' GCM client com.google.android.gms.gcm.GoogleCloudMessaging (not served by
// any registry): registration makes a device registration id here, kept for the life of the process.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private String mRegistrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * Makes the id locally and ignores the sender ids; the real call blocks on the network and can
     * throw SERVICE_NOT_AVAILABLE.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        if (mRegistrationId == null) {
            mRegistrationId = "reg-" + UUID.randomUUID();
        }
        return mRegistrationId;
    }
}
