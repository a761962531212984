// Stand-in for the Crashlytics kit com.crashlytics.android.Crashlytics (not served by any registry); crash
// reporting is not done here.
package com.crashlytics.android;

/**
 * Has no members, unlike the real Crashlytics, which has start and logging methods.
 */
public class Crashlytics {
}
