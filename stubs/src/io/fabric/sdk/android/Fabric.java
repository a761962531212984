// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served by any registry): only remembers that it was
// started.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static boolean sInitialized;

    public static void with(Context context, Crashlytics... kits) {
        // Kits are not started here, unlike Fabric.
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
