// Stand-in for Google Analytics v4's Tracker: logs (android.util.Log) each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) { this.screenName = screenName; }

    public void send(Map<String, String> hit) {
        Log.i(TAG, name + ": screen=" + screenName + " hit=" + hit);
    }
}
