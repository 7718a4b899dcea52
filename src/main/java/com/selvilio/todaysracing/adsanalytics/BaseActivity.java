/*
 * Shows a fixed 300 by 250 publisher ad to users the application does not report as subscribed,
 * and reports each start of the screen through Util.sendGoogleAnalitics and QuantcastClient. A
 * subclass supplies getScreenName and calls setAdLister with a container layout. Ad load success
 * and failure go to two overridable hooks; by default, success shows the splash close image and
 * failure finishes the activity. The ad view's pause, resume and destroy follow the activity
 * lifecycle. A SubscribedReceiver for the local "com.selvilio.todaysracing.SUBSCRIBED" broadcast
 * is registered in each onStart and unregistered in onStop.
 */
package com.selvilio.todaysracing.adsanalytics;

import android.app.Activity;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.purchase.SubscribedReceiver;
import com.selvilio.todaysracing.ui.SplashAdsActivity;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quantcast.measurement.service.QuantcastClient;

public abstract class BaseActivity extends Activity implements
	SubscribedReceiver.SubscribedSuccessfullyListener {

	private String 					TAG = BaseActivity.class.getSimpleName();
	/**
	 * Stays null until setAdLister builds an ad, and stays null for a null layout or a subscribed
	 * user, so onPause, onResume and onDestroy check for null before touching it.
	 */
	private PublisherAdView 		adView;
	/**
	 * A new receiver replaces this on every onStart, and onStop unregisters the one registered
	 * last, so each registration is paired with one unregistration across repeated start and stop
	 * cycles.
	 */
	private SubscribedReceiver 		mBroadcastReceiver;

	public void setAdLister(RelativeLayout layout, String adUnitId,
			boolean areAdsForTablet) {
		// With no container there is nothing to attach to, so no ad view is created and the
		// lifecycle hooks skip ad handling.
		if (layout == null) {
			return;
		} else {

			// Subscribed users get no ad view at all, leaving adView null.
			if (!((TodaysRacing) getApplication()).isSubscribed()) {

				adView = new PublisherAdView(this);
				adView.setAdUnitId(adUnitId);
				// Uses the single fixed size from the constants declared below, 300 wide by 250
				// high.
				AdSize myAdSize = new AdSize(SPLASH_AD_WIDTH,
						SPASH_AD_HEIGHT);

				adView.setAdSizes(myAdSize);

				PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
						.build();
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						Log.d(TAG,
								"In onAdLoaded() method of BaseActivity Spash Ad");

						// A loaded ad calls the overridable hook, whose default shows the close
						// image through the static SplashAdsActivity.showCloseImage.
						dismissSplashAds();

					}

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						Log.d(TAG,
								"In onAdClosed() method of BaseActivity Spash Ad");
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						Log.d(TAG,
								"In onAdFailedToLoad() method of BaseActivity Spash Ad");

						// By default a failed load finishes the activity, so a subclass that must
						// stay open after a failed ad has to override dismissSplashAdsFail.
						dismissSplashAdsFail();
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
						Log.d(TAG,
								"In onAdLeftApplication() method of BaseActivity Spash Ad");
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						Log.d(TAG,
								"In onAdOpened() method of BaseActivity Spash Ad");
					}
				});
				layout.addView(adView);
			}
		}
	}

	protected void dismissSplashAds() {
		SplashAdsActivity.showCloseImage();
	}

	protected void dismissSplashAdsFail() {
		finish();
	}

	private static final int SPLASH_AD_WIDTH = 300;
	private static final int SPASH_AD_HEIGHT = 250;

	@Override
	public void onStop() {
		super.onStop();
		if (mBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mBroadcastReceiver);
		}
		QuantcastClient.activityStop();
	}

	@Override
	public void onDestroy() {

		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		registerSubscriptionReceiver();
		Util.sendGoogleAnalitics(this, getScreenName());

		QuantcastClient.enableLogging(true);
		QuantcastClient.activityStart(this);
		// getScreenName may return null; the analytics helper receives the name either way, but a
		// Quantcast event is logged only for a non-null name.
		if (getScreenName() != null)
			QuantcastClient.logEvent(getScreenName());

	}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();

		super.onPause();
	}

	/**
	 * Read twice in onStart, once for Util.sendGoogleAnalitics and once for the Quantcast event.
	 */
	public abstract String getScreenName();

	@Override
	protected void onResume() {

		super.onResume();
		// On each resume of a subscribed user, AdViewHelper.disableLoadedAds(false) is called; an
		// adView built earlier is still resumed below.
		if (((TodaysRacing) getApplication()).isSubscribed()) {
			AdViewHelper.disableLoadedAds(false);
		}
		if (adView != null)
			adView.resume();
	}

	private void registerSubscriptionReceiver() {
		mBroadcastReceiver = new SubscribedReceiver(this);
		IntentFilter intentFilter = new IntentFilter(
				"com.selvilio.todaysracing.SUBSCRIBED");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver, intentFilter);

	}

	/**
	 * Empty by default; the receiver registered in onStart is given this activity as its listener,
	 * so a subclass overrides this to react to a subscription.
	 */
	@Override
	public void subscribed() {

	}
}
