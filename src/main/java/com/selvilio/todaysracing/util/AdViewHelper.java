/*
 * Builds and manages up to four Google Mobile Ads PublisherAdView slots: two small banners, one
 * large banner and one medium rectangle. A slot is created only when its string resource id is not
 * -1. Each view gets a fixed view id and a listener that switches on that id. The listener updates
 * class-wide static loaded flags and, on failure, hands the matching caller-supplied object to the
 * registered failure listener. The constructors chain from fewest to most slots, and callers then
 * drive the views through loadAdViews, pauseAdViews, resumeAdViews and destroyAdViews.
 */
package com.selvilio.todaysracing.util;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdViewHelper {

    /**
     * Each view stays null when its slot was given -1, which is why every lifecycle method
     * null-checks it.
     */
    private PublisherAdView smallAdView_1;
    private PublisherAdView smallAdView_2;
    private PublisherAdView largeAdView;
    private PublisherAdView mediumAdView;

    /**
     * Opaque caller objects returned to the failure listener; each stays null until its setter is
     * called, and the listener then receives null.
     */
    private Object largeBannerAdObj;
    private Object bannerAdObj_1;
    private Object bannerAdObj_2;
    private Object mediumRectAdObj;

    private Context mContext;

    /**
     * Static, so these flags are shared by every AdViewHelper instance: building a new helper or a
     * callback from another helper's view overwrites what the static getters report.
     */
    private static boolean largeAdViewLoaded;
    private static boolean smallAdView_1_loaded;
    private static boolean smallAdView_2_loaded;
    private static boolean mediumAdViewLoaded;

    private static final String TAG = "AdViewHelper";

    /**
     * Read in getPublisherAdView to decide whether a view starts loading as soon as it is built.
     */
    private boolean requestAds = true;

    /**
     * Package-visible; set through setAddAdListener and null-checked before each failure callback.
     */
    OnAdViewLoadingFailedListener adViewLoadingFailedListener = null;

    /**
     * The loaded flag is set true as soon as the view is built, before any ad has arrived, and
     * only onAdFailedToLoad or disableLoadedAds turns it false again.
     */
    public AdViewHelper(Context context, int SMALL_AD_1_RES, int MEDIUM_RECT) {

        mContext = context;

        if(SMALL_AD_1_RES != -1) {
            smallAdView_1_loaded = true;
            smallAdView_1 = getPublisherAdView(mContext, mContext.getResources().getString(SMALL_AD_1_RES), AdSize.BANNER);
            // This id must match a case in the listener's switches, because the listener reads it
            // at callback time to tell the slots apart.
            smallAdView_1.setId(R.id.banner_ad_1);
            smallAdView_1.setAdListener(getAdListener(smallAdView_1));
        }

        if(MEDIUM_RECT != -1) {
            mediumAdViewLoaded = true;
            mediumAdView = getPublisherAdView(mContext, mContext.getResources().getString(MEDIUM_RECT), AdSize.MEDIUM_RECTANGLE);
            mediumAdView.setId(R.id.medium_rect_ad);
            mediumAdView.setAdListener(getAdListener(mediumAdView));
        }
    }

    //ad unit ids containing "50" get a small banner
    public AdViewHelper(Context context, int LARGE_AD_RES, int SMALL_AD_1_RES, int MEDIUM_RECT) {

        // Builds the small and medium slots first, which also sets mContext before it is used
        // below.
        this(context, SMALL_AD_1_RES, MEDIUM_RECT);

        if(LARGE_AD_RES != -1) {
            largeAdViewLoaded = true;
            // Example: an id string with the digits 50 anywhere gets AdSize.BANNER and no layout
            // params; any other id gets LARGE_BANNER and a 100 dp row height.
            if (mContext.getResources().getString(LARGE_AD_RES).contains("50")) {
                largeAdView = getPublisherAdView(mContext, mContext.getResources().getString(LARGE_AD_RES), AdSize.BANNER);
            } else {
                largeAdView = getPublisherAdView(mContext, mContext.getResources().getString(LARGE_AD_RES), AdSize.LARGE_BANNER);
            }
            largeAdView.setId(R.id.large_banner_ad);
            largeAdView.setAdListener(getAdListener(largeAdView));
        }
    }


    /**
     * Adds the second small banner after the three-slot constructor has built the other slots.
     */
    public AdViewHelper(Context context, int LARGE_AD_RES, int SMALL_AD_1_RES, int SMALL_AD_2_RES , int MEDIUM_RECT) {

        this(context, LARGE_AD_RES, SMALL_AD_1_RES, MEDIUM_RECT);

        if(SMALL_AD_2_RES != -1) {
            smallAdView_2_loaded = true;
            smallAdView_2 = getPublisherAdView(mContext, mContext.getResources().getString(SMALL_AD_2_RES), AdSize.BANNER);
            smallAdView_2.setId(R.id.banner_ad_2);
            smallAdView_2.setAdListener(getAdListener(smallAdView_2));
        }
    }

    public AdViewHelper(Context context, int LARGE_AD_RES, int SMALL_AD_1_RES, int SMALL_AD_2_RES , int MEDIUM_RECT, boolean requestAds) {

        this(context, LARGE_AD_RES, SMALL_AD_1_RES, SMALL_AD_2_RES, MEDIUM_RECT);
        this.requestAds = requestAds;
    }

    /**
     * Creates a non-focusable view for one ad unit and size. Only MEDIUM_RECTANGLE, SMART_BANNER
     * and LARGE_BANNER get AbsListView layout params here: full width and 270, 40 or 100 dp high,
     * so those views can sit as list rows. BANNER gets none.
     */
    private PublisherAdView getPublisherAdView(Context context, String adUnitID, AdSize adSize){
        PublisherAdView tempAd = new PublisherAdView(context);
        tempAd.setAdUnitId(adUnitID);
        tempAd.setFocusable(false);
        tempAd.setAdSizes(adSize);

        if(adSize == AdSize.MEDIUM_RECTANGLE)
            tempAd.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.pxFromDp(mContext, 270)));

        if(adSize == AdSize.SMART_BANNER)
            tempAd.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.pxFromDp(mContext, 40)));

        if(adSize == AdSize.LARGE_BANNER)
            tempAd.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.pxFromDp(mContext, 100)));

        // Loading starts here at construction time; loadAdViews can request again later.
        if (requestAds)
            tempAd.loadAd(getAdRequest());

        return tempAd;
    }

    /**
     * Builds a fresh request on each call. The location comes from the application object, which
     * must be a TodaysRacing or the cast throws; with a null context the location stays null and
     * is passed on as such.
     */
    private PublisherAdRequest getAdRequest(){

        Location location = null;
        if (mContext != null)
            location = ((TodaysRacing)mContext.getApplicationContext()).getLocation();

        // The listed test device ids make those devices receive test ads, and the extras bundle
        // registered for the mediation adapter class is null.
        return new PublisherAdRequest.Builder().
                addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                addNetworkExtrasBundle(FacebookAdapter.class, null).
                addTestDevice("809DD8CB26D9D9D81832CAC15452B250").
                addTestDevice("5270D9280CA1E74FDAE12C2DBEFCD038").
                addTestDevice("804902A636E9D2B667BA7F915F6D82A8").
                addTestDevice("AAB61170CB80EB24B7D937895EBAFB8A").
                setLocation(location).
                build();
    }

    /**
     * Issues one separate new request per existing view, in the order large, small 1, small 2,
     * medium.
     */
    public void loadAdViews(){
        if (largeAdView != null)
            largeAdView.loadAd(getAdRequest());

        if (smallAdView_1 != null)
            smallAdView_1.loadAd(getAdRequest());

        if (smallAdView_2 != null)
            smallAdView_2.loadAd(getAdRequest());

        if(mediumAdView != null)
            mediumAdView.loadAd(getAdRequest());
    }

    /**
     * The adView is captured so each callback can branch on its id; ids outside the switch are
     * ignored.
     */
    private AdListener getAdListener(final PublisherAdView adView){
       return  new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("AdviewHelper.java", "Ad loaded  ");

                switch (adView.getId()){
                    case R.id.banner_ad_1:
                        smallAdView_1_loaded = true;
                        break;
                    case R.id.banner_ad_2:
                        smallAdView_2_loaded = true;
                        break;
                    case R.id.large_banner_ad:
                        largeAdViewLoaded = true;
                        break;
                    case R.id.medium_rect_ad:
                        mediumAdViewLoaded = true;
                        break;
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failure clears the slot's static flag and passes the object stored for that
                // slot, which is null if its setter was never called.
                switch (adView.getId()){
                    case R.id.banner_ad_1:
                        smallAdView_1_loaded = false;
                        if (adViewLoadingFailedListener != null)
                            adViewLoadingFailedListener.onAdViewLoadingFailed(bannerAdObj_1);
                        break;
                    case R.id.banner_ad_2:
                        smallAdView_2_loaded = false;
                        if (adViewLoadingFailedListener != null)
                            adViewLoadingFailedListener.onAdViewLoadingFailed(bannerAdObj_2);
                        break;
                    case R.id.large_banner_ad:
                        largeAdViewLoaded = false;
                        if (adViewLoadingFailedListener != null)
                            adViewLoadingFailedListener.onAdViewLoadingFailed(largeBannerAdObj);
                        break;
                    case R.id.medium_rect_ad:
                        mediumAdViewLoaded = false;
                        if (adViewLoadingFailedListener != null)
                            adViewLoadingFailedListener.onAdViewLoadingFailed(mediumRectAdObj);
                        break;
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(TAG, "In onAdLeftApplication() method of Util Banner Ad");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        };
    }

    /**
     * Stores the object passed to the failure listener when this slot fails to load.
     */
    public void setBannerAdObj_1(Object bannerAdObj_1) {
        this.bannerAdObj_1 = bannerAdObj_1;
    }

    public void setBannerAdObj_2(Object bannerAdObj_2) {
        this.bannerAdObj_2 = bannerAdObj_2;
    }

    /**
     * Reports the shared static flag: true from construction of any helper with this slot until a
     * load fails or disableLoadedAds changes it.
     */
    public static boolean isLargeAdViewLoaded() {
        return largeAdViewLoaded;
    }

    public static boolean isSmallAdView_1_loaded() {
        return smallAdView_1_loaded;
    }

    public static boolean isSmallAdView_2_loaded() {
        return smallAdView_2_loaded;
    }

    public static boolean isMediumAdViewLoaded() {
        return mediumAdViewLoaded;
    }

    /**
     * Returns null when the helper was built with -1 for this slot.
     */
    public PublisherAdView getLargeAdView() {
        return largeAdView;
    }

    public PublisherAdView getSmallAdView_1() {
        return smallAdView_1;
    }

    public PublisherAdView getSmallAdView_2() {
        return smallAdView_2;
    }

    public PublisherAdView getMediumAdView() {
        return mediumAdView;
    }

    /**
     * Only views currently shown (attached and visible up the view tree) are paused, while
     * resumeAdViews resumes every existing view regardless.
     */
    public void pauseAdViews(){
        if(largeAdView != null && largeAdView.isShown()) {
            largeAdView.pause();
        }
        if(smallAdView_1 != null && smallAdView_1.isShown()) {
            smallAdView_1.pause();
        }
        if(smallAdView_2 != null && smallAdView_2.isShown()) {
            smallAdView_2.pause();
        }
        if(mediumAdView != null && mediumAdView.isShown()) {
            mediumAdView.pause();
        }
    }

    public void resumeAdViews(){
        if (largeAdView != null)
            largeAdView.resume();

        if (smallAdView_1 != null)
            smallAdView_1.resume();

        if (smallAdView_2 != null)
            smallAdView_2.resume();

        if(mediumAdView != null)
            mediumAdView.resume();
    }

    /**
     * Destroys the views but keeps the references and static flags, so the getters still return
     * the destroyed views afterwards.
     */
    public void destroyAdViews() {

        if(largeAdView != null)
            largeAdView.destroy();

        if(smallAdView_1 != null)
            smallAdView_1.destroy();

        if(smallAdView_2 != null)
            smallAdView_2.destroy();

        if(mediumAdView != null)
            mediumAdView.destroy();
    }
    
    /**
     * Receives the object stored for the slot whose ad failed to load.
     */
    public interface OnAdViewLoadingFailedListener{
        void onAdViewLoadingFailed(Object adViewObject);
    }

    /**
     * The cast throws ClassCastException if the fragment does not implement
     * OnAdViewLoadingFailedListener.
     */
    public void setAddAdListener(Fragment fragment) {
        adViewLoadingFailedListener = (OnAdViewLoadingFailedListener) fragment;
    }

    public void setLargeBannerAdObj(Object largeBannerAdObj) {
        this.largeBannerAdObj = largeBannerAdObj;
    }

    public void setMediumRectAdObj(Object mediumRectAdObj) {
        this.mediumRectAdObj = mediumRectAdObj;
    }

    /**
     * Sets all four static flags at once for every helper. For example, false makes every
     * is...Loaded getter report false until a later load succeeds or a new helper is built.
     */
    public static void disableLoadedAds(boolean isLoaded){
        largeAdViewLoaded = smallAdView_1_loaded = smallAdView_2_loaded= mediumAdViewLoaded = isLoaded;
    }

}
