// Stand-in for Google Mobile Ads' PublisherAdView: a light grey box labelled "Ad", sized by its
// AdSize (dp); loadAd() reports onAdLoaded() to the listener on the main looper.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {
    private static final String TAG = "PublisherAdView";
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        this(context, null);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSizes(AdSize... sizes) {
        if (sizes.length > 0) adSize = sizes[0];
        requestLayout();
    }

    public void setAdListener(AdListener listener) { adListener = listener; }

    /** The listener is read when the posted message runs, so one set right after loadAd() is called. */
    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " " + adSize);
        // The request is ignored and every load succeeds here, whereas the SDK fetches an ad for
        // the unit and can report onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) adListener.onAdLoaded();
            }
        });
    }

    /**
     * Empty here; the SDK's pause() and resume() stop and restart the view's ad refresh.
     */
    public void pause() {}

    public void resume() {}

    public void destroy() { destroyed = true; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = adSize.getWidth() < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (adSize.getWidth() * density);
        int h = (int) ((adSize.getHeight() < 0 ? 50 : adSize.getHeight()) * density);
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize(w, widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize(h, heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
