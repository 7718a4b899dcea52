/*
 * Runs the replay lookup as a GetAsyncTask. Yearbook races ask for the replay directly. Other
 * races first check the subscriber's video subscription, then measure the connection speed and ask
 * for the results video. The main-thread steps either open ReplayActivity or route the failure.
 * mSubscriptionNeeded carries the subscription answer from the background step to postExecuteFail,
 * because a null result alone cannot tell a refused subscription from a failed request.
 */
package com.selvilio.todaysracing.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.ui.BrowserActivity;
import com.selvilio.todaysracing.ui.ReplayActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.VideoHelper;

import org.json.JSONObject;

/**
 * Finds the replay video of a results race and plays it in ReplayActivity, started from the
 * fragment with the given request code. Parameters: track id, year, month, day, race number,
 * day/evening, country, yearbook race.
 *
 * Yearbook races need no login. Other races use the stored subscriber login, which the callers
 * check before they start the task; a login whose subscription does not cover the video opens the
 * "subscription required" screen.
 */
public class GetVideoReplayAsyncTask extends GetAsyncTask<JSONObject> {

    private static final String TAG = "GetVideoReplayAsyncTask";

    private final Fragment mFragment;
    private final int mRequestCode;
    /**
     * Written in runBackgroundTask and read in postExecuteFail; AsyncTask makes the background
     * write visible to onPostExecute.
     */
    private boolean mSubscriptionNeeded;

    public GetVideoReplayAsyncTask(Fragment fragment, int requestCode) {
        // The fragment's activity is the context, so the progress dialog can show; a fragment not
        // yet attached gives a null context and no dialog.
        super(fragment.getActivity(), "GetVideoReplayAsyncTask", true);
        mFragment = fragment;
        mRequestCode = requestCode;
    }

    @Override
    protected JSONObject runBackgroundTask(Object... params) throws Exception {
        // A parameter of another type throws ClassCastException, and a null boxed value throws
        // NullPointerException on unboxing; the base doInBackground catches either and the task
        // ends as a plain failure.
        String trackId = (String) params[0];
        int year = (Integer) params[1];
        int month = (Integer) params[2];
        int day = (Integer) params[3];
        int raceNumber = (Integer) params[4];
        String dayEvening = (String) params[5];
        String country = (String) params[6];
        boolean yearbook = (Boolean) params[7];

        if (yearbook) {
            return getDelegate().getVideoReplay(trackId, year, month, day, raceNumber, dayEvening, country);
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(getContext());
        String userName = preferenceManager.getUserName();
        // Joins the user name and the stored token with a colon, takes the UTF-8 bytes and
        // Base64-encodes them without line breaks; for example "ann:t0k" becomes "YW5uOnQwaw==".
        String base64 = Base64.encodeToString(
                (userName + ":" + preferenceManager.getAuthenticationToken()).getBytes("UTF-8"), Base64.NO_WRAP);

        JSONObject subscription = getDelegate().checkVideoSubscription(userName, trackId, year, month, day,
                raceNumber, dayEvening, country, base64);
        // getBoolean throws when "valid" is missing or not a boolean value; that ends in the
        // not-available toast, not in the subscription screen.
        if (!subscription.getBoolean("valid")) {
            mSubscriptionNeeded = true;
            // The null result makes onPostExecute call postExecuteFail, which sees the flag and
            // opens the subscription page.
            return null;
        }

        double connectionSpeed = 0;
        try {
            connectionSpeed = VideoHelper.getConnectionSpeed();
        } catch (Exception e) {
            // The server then picks the stream quality itself.
            Log.w(TAG, "Connection speed not measured", e);
        }
        return getDelegate().getResultsVideo(trackId, year, month, day, raceNumber, dayEvening, country, true,
                base64, connectionSpeed);
    }

    @Override
    protected void postExecuteSuccess(JSONObject result) {
        // optString gives an empty string when "url" is absent, so a reply without a URL is
        // treated as a failure with no exception.
        String url = result.optString("url");
        if (url.isEmpty()) {
            postExecuteFail(null);
            return;
        }
        // Once the fragment has left its activity the video is not opened, since
        // startActivityForResult on a detached fragment throws.
        if (mFragment.isAdded()) {
            Intent intent = new Intent(getContext(), ReplayActivity.class);
            intent.putExtra(ReplayActivity.VIDEO_URI, url);
            intent.putExtra(ReplayActivity.PROVIDER, result.optString("provider"));
            // The player's result comes back to the fragment's onActivityResult under
            // mRequestCode.
            mFragment.startActivityForResult(intent, mRequestCode);
        }
    }

    @Override
    protected void postExecuteFail(Exception ex) {
        if (mSubscriptionNeeded) {
            // BrowserActivity is a Fragment here; navigateChildTo pushes it onto
            // TopFragmentActivity's back stack, and does nothing when no TopFragmentActivity
            // instance is running.
            Fragment subscriptionRequired = new BrowserActivity();
            Bundle args = new Bundle();
            args.putString(BrowserActivity.EXTRA_BROWSER_SITE, "mobile-subscriptions");
            subscriptionRequired.setArguments(args);
            TopFragmentActivity.navigateChildTo(subscriptionRequired);
        } else {
            // Reached for exceptions, for null results other than the subscription refusal, and
            // for a reply with an empty url.
            super.postExecuteFail(ex);
            Toast.makeText(getContext(), R.string.message_video_not_available, Toast.LENGTH_LONG).show();
        }
    }

}
