package com.selvilio.todaysracing.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver for the "com.selvilio.todaysracing.SUBSCRIBED" broadcast; it tells its listener
 * that the user is now subscribed.
 */
public class SubscribedReceiver extends BroadcastReceiver {

    public static interface SubscribedSuccessfullyListener {
        void subscribed();
    }

    private final SubscribedSuccessfullyListener mListener;

    public SubscribedReceiver(SubscribedSuccessfullyListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.subscribed();
        }
    }
}
