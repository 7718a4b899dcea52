/*
 * Base class for the app's screens: it tracks each screen view and shows a banner ad to users who
 * are not subscribed. onAttach keeps the host TopFragmentActivity and the application's analytics
 * tracker, which onResume then uses. onStart registers a local receiver for the subscription
 * broadcast and starts Quantcast measurement, and onStop undoes both. Subclasses call setAdLister
 * with their ad container, after which the ad view is paused, resumed and destroyed along with the
 * fragment's lifecycle.
 */
package com.selvilio.todaysracing;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvilio.todaysracing.purchase.SubscribedReceiver;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quantcast.measurement.service.QuantcastClient;

/**
 * Subclasses supply the title, subtitle, navigation image and screen name, and can override
 * subscribed() to react when a subscription broadcast arrives.
 */
public abstract class BaseFragment extends Fragment implements SubscribedReceiver.SubscribedSuccessfullyListener {
    /**
     * Null until setAdLister creates it, so every lifecycle hook checks for null before pausing,
     * resuming or destroying it.
     */
    protected PublisherAdView adView;
    private PublisherAdRequest request;
    /**
     * Set only when the host is a TopFragmentActivity; otherwise it stays null and navigateTo does
     * nothing.
     */
    private TopFragmentActivity mActivity;
    private Tracker tracker;
    /**
     * Replaced with a new receiver on every onStart; onStop unregisters whichever one is current.
     */
    private SubscribedReceiver mBroadcastReceiver;
    private String TAG = BaseFragment.class.getSimpleName();
    private String fragmentId;
    private String activityId;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        if (activity instanceof TopFragmentActivity) {
            this.mActivity = (TopFragmentActivity) activity;
        }
        // The tracker must be set here because onResume sends a screen view through it without a
        // null check.
        tracker = ((TodaysRacing)this.mActivity.getApplication()).getDefaultTracker();
    }

    /**
     * Hands navigation to the host activity and silently ignores the request when there is no such
     * host.
     */
    public void navigateTo(BaseFragment fragment) {
        if (mActivity != null) {
            mActivity.navigateTo(fragment);
        }
    }

    public abstract String getStringTitle();
    public abstract String getScreenName();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds an ad only when there is a container and the application reports no subscription.
     * When the user is subscribed, a non-null container is hidden instead, so no space is left for
     * the banner.
     */
    public void setAdLister(final ViewGroup adContainerView, String adUnitId) {
        // Create the adView.
        if (adContainerView != null && !((TodaysRacing) this.mActivity.getApplication()).isSubscribed()) {
            adView = new PublisherAdView(mActivity);
            adView.setAdUnitId(adUnitId);
            adView.setAdSizes(AdSize.BANNER);
            // A new request is built on each call, with the listed test devices and empty network
            // extras for the Facebook mediation adapter.
            request = new PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(FacebookAdapter.class, null)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("5F7EA7942162DEB26813E3DA13DE232E")
                    .addTestDevice("F61E43091650261308302A289DEEEB6C")
                    .addTestDevice("4ADC3A885D507B86A54D8DD880BB44D4")
                    .addTestDevice("809DD8CB26D9D9D81832CAC15452B250")
                    .addTestDevice("B38297668DD17F9619CDFF1A69214B8F")
                    .addTestDevice("AAB61170CB80EB24B7D937895EBAFB8A")
                    .addTestDevice("804902A636E9D2B667BA7F915F6D82A8")
                    .build();

            // Loading happens only while the user is still unsubscribed.
            if (!((TodaysRacing) this.mActivity.getApplication()).isSubscribed()) {
                adView.loadAd(request);
            }

           // The listener only logs each ad event and does not change the UI.
           adView.setAdListener(new AdListener() {
               @Override
               public void onAdLoaded() {
                   super.onAdLoaded();
                   Log.d(TAG, "In onAdLoaded() method of BaseFragment Banner Ad");

               }

               @Override
               public void onAdClosed() {
                   super.onAdClosed();
                   Log.d(TAG, "In onAdClosed() method of BaseFragment Banner Ad");

               }

               @Override
               public void onAdFailedToLoad(int i) {
                   super.onAdFailedToLoad(i);
                   Log.d(TAG, "In onAdFailedToLoad() method of BaseFragment Banner Ad");

               }

               @Override
               public void onAdLeftApplication() {
                   super.onAdLeftApplication();
                   Log.d(TAG, "In onAdLeftApplication() method of BaseFragment Banner Ad");
               }

               @Override
               public void onAdOpened() {
                   super.onAdOpened();
                   Log.d(TAG, "In onAdOpened() method of BaseFragment Banner Ad");
               }
           });
            // The view is added after the load call, so the banner appears in the container once
            // an ad arrives.
            adContainerView.addView(adView);

        } else {
            if (adContainerView != null) {
                adContainerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver is unregistered only if onStart registered one and the fragment still has
        // an activity.
        if(getActivity() != null && mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);

        }

        // Pairs with QuantcastClient.activityStart in onStart.
        QuantcastClient.activityStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only for subscribed users, passing false to AdViewHelper.disableLoadedAds.
        if (mActivity != null && ((TodaysRacing) this.mActivity.getApplication()).isSubscribed()) {
            AdViewHelper.disableLoadedAds(false);
        }

        // tracker is set in onAttach, so one screen view is sent per resume, using the subclass's
        // getScreenName().
        this.tracker.setScreenName(getScreenName());
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());


            // Resumes a banner that onPause paused.
            if (adView != null) {
                adView.resume();
            }


    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the fragment itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public abstract String getSubTitle();
    public abstract int getNavImage();
    public abstract int getTitle();
    @Override
    public void onStart() {
        super.onStart();
        registerSubscriptionReceiver();
        // Starts measurement with the API key from resources; the screen name is logged as an
        // event only when the subclass returns a non-null name.
        QuantcastClient.activityStart(mActivity, getString(R.string.quantcast_api_key), null, null);
        if (getScreenName() != null) {
            QuantcastClient.logEvent(getScreenName());
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the fragment's own pause.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Diagonal in whole inches from the pixel counts and densities, truncated. For example, 1080
     * px at 480 dpi is 2.25 in wide and 1920 px at 480 dpi is 4 in tall; the square root of 5.0625
     * + 16 is about 4.59, which returns 4.
     */
    private int getScreenSizeInInches() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        Log.d("debug","Screen inches : " + screenInches);
        return (int)screenInches;
    }

    private void registerSubscriptionReceiver() {
        // The receiver calls back subscribed() on this fragment.
        mBroadcastReceiver = new SubscribedReceiver(this);
        // Create filter for the broadcast intent
        IntentFilter  intentFilter = new IntentFilter("com.selvilio.todaysracing.SUBSCRIBED");
        // The action matches the broadcast that MainMenuListFragment sends when the
        // race-of-the-day row becomes unlocked.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Empty by default, so subscription broadcasts have no effect unless a subclass overrides this
     * method.
     */
    @Override
    public void subscribed() {

    }
}
