package cz.nordevio.adamviewer.util;

import android.util.Log;

/**
 * Logs under the caller's class simple name ("LOG" for anonymous classes).
 */
public class LOG {

    private static final String TAG = "LOG";

    /**
     * The runtime class names the tag, so a subclass logs under its own name. caller must not be
     * null.
     */
    public static void print(Object caller, String message) {
        String tag = caller.getClass().getSimpleName();
        Log.d(tag.length() == 0 ? TAG : tag, message);
    }

    public static void error(String message) {
        // Errors always use the fixed tag.
        Log.e(TAG, message);
    }
}
