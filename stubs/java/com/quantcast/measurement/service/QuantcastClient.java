// Stand-in for the Quantcast measurement client: static calls that only log what they are sent.
package com.quantcast.measurement.service;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Every call only writes to Logcat, while the real client records and uploads measurement events.
 */
public final class QuantcastClient {
    private static final String TAG = "QuantcastClient";

    private QuantcastClient() {}

    public static void activityStart(Activity activity, String apiKey, String userId, String[] labels) {
        Log.i(TAG, "activityStart " + activity + " key=" + apiKey + " user=" + userId + " labels=" + Arrays.toString(labels));
    }

    public static void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity);
    }

    public static void activityStop() {
        Log.i(TAG, "activityStop");
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }

    public static void enableLogging(boolean enable) {
        Log.i(TAG, "enableLogging " + enable);
    }
}
