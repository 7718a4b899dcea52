/*
 * Holds application-wide state that fragments reach by casting the application or application
 * context: six typefaces loaded once at startup, an analytics tracker created on first use, the
 * user's subscription flag and the last stored location. The race adapters use it this way to get
 * the bold typeface for divider rows.
 */
package com.selvilio.todaysracing;

import android.app.Application;
import android.graphics.Typeface;
import android.location.Location;

import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.FontUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class TodaysRacing extends Application {

	private Tracker mTracker;
	private Typeface boldTypeFace;
	private Typeface normalTypeFace;
	private Typeface lightTypeFace;
	private Typeface thinTypeFace;
	private Typeface mediumTypeFace;
	private Typeface regularTypeFace;

	private boolean subscribed;
	private Location location;

	@Override
	public void onCreate() {
		super.onCreate();

		// Each typeface is loaded here, once per process, before any activity or fragment is
		// created, so every getter hands out this shared instance instead of loading the font
		// again for each view.
		boldTypeFace = FontUtils.getFontType(this, FontUtils.BOLD);
		normalTypeFace = FontUtils.getFontType(this, FontUtils.NORMAL);
		lightTypeFace = FontUtils.getFontType(this, FontUtils.LIGHT);
		thinTypeFace = FontUtils.getFontType(this, FontUtils.THIN);
		mediumTypeFace = FontUtils.getFontType(this, FontUtils.MEDIUM);
		regularTypeFace = FontUtils.getFontType(this, FontUtils.REGULAR);
	}

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		// The method is synchronized so that two threads asking at the same moment cannot both see
		// null and build two trackers; the first call creates the tracker and later calls reuse
		// it.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.analytics);
		}

		return mTracker;
	}

	public Typeface getBoldTypeFace() {
		return boldTypeFace;
	}

	public Typeface getNormalTypeFace() {
		return normalTypeFace;
	}

	public Typeface getLightTypeFace() {
		return lightTypeFace;
	}

	public Typeface getThinTypeFace() {
		return thinTypeFace;
	}

	public Typeface getMediumTypeFace() {
		return mediumTypeFace;
	}

	public Typeface getRegularTypeFace() {
		return regularTypeFace;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
		// AdViewHelper is called only when the flag becomes true; setting it to false just stores
		// the value.
		if(subscribed) {
		    AdViewHelper.disableLoadedAds(false);
		}
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
