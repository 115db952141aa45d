/*
 * Stand-in for the Crashlytics crash-report service, which no registry serves. It holds only the
 * two static calls the app makes and writes them to the device log instead of sending them.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
