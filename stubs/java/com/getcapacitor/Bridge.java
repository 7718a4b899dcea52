// Stand-in for Capacitor's Bridge: holds the activity that hosts the plug-ins.
package com.getcapacitor;

import android.app.Activity;

public class Bridge {
    private final Activity activity;

    public Bridge(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() { return activity; }
}
