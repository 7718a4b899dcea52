// Stand-in for Google Analytics v4's GoogleAnalytics: hands out trackers that only log.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** configResId is the tracker's XML configuration (R.xml.analytics); it is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker("tracker 0x" + Integer.toHexString(configResId));
    }
}
