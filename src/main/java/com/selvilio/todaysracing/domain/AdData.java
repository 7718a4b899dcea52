/*
 * Holds the settings for one ad slot: an int ad unit id, an AdSize, and optionally an ad view id
 * or a PublisherAdView with its AdViewHelper. The two larger constructors delegate to the
 * two-argument one and then set their extra fields, so any field a chosen constructor does not set
 * stays null or 0.
 */
package com.selvilio.todaysracing.domain;

import com.selvilio.todaysracing.util.AdViewHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.Serializable;

public class AdData implements  Serializable{

	private int				adUnitId;
	private AdSize 			adSize;
	private PublisherAdView adView;
	private	AdViewHelper	adViewHelper;
	private int				adViewId;

	public AdData(int adUnitId,  AdSize adSize) {
		this.adUnitId = adUnitId;
		this.adSize = adSize;
	}
	
	public AdData(int adViewId, int adUnitId,  AdSize adSize) {
		this(adUnitId, adSize);
		this.adViewId = adViewId;
    }

	public AdData(int adUnitId,  AdSize adSize, PublisherAdView adView, AdViewHelper adViewHelper) {
		this(adUnitId, adSize);
		this.adView = adView;
		this.adViewHelper = adViewHelper;
    }
	
	public PublisherAdView getAdView() {
		return adView;
	}

	public int getAdUnitId() {
		return adUnitId;
	}
	
	public AdSize getAdSize() {
		return adSize;
	}
	
	public int getAdViewId() {
		return adViewId;
	}
	
	public AdViewHelper getAdViewHelper() 
	{
		return adViewHelper;
	}
 }
