/*
 * Passes info and error messages straight to android.util.Log under the caller's tag.
 */
package cz.nordevio.adamviewer.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class AdamLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
