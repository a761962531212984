package cz.nordevio.adamviewer.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One shared Picasso for the detail images, built on first use.
 */
public class PicassoTrustAll {

    private static Picasso sInstance;

    public static Picasso getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the shared instance from holding an activity. The
            // first caller's context serves every later call.
            sInstance = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return sInstance;
    }
}
