/*
 * Shows a fullscreen splash ad. The layout and the splash ad unit id are handed to the base
 * class's setAdLister, and tapping the close image finishes the activity. The close image is kept
 * in a static field so that the static showCloseImage can reveal it from other code.
 */
package com.selvilio.todaysracing.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.adsanalytics.BaseActivity;

/**
* This class programmatically shows more ads for the
* splash screen.
*/

public class SplashAdsActivity extends BaseActivity {

    //Registered as a static throughout the lifetime of the activity
    @SuppressLint("StaticFieldLeak")
    private static ImageView closeImg;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.splash_ads);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout splashAdLayout =  findViewById(R.id.splash_ads_layout);
        closeImg = findViewById(R.id.close_img);
        setAdLister(splashAdLayout, getResources().getString(R.string.dfp_splash_ad_unit), true);
        closeImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    /**
     *
     * @return - Google Analytics screen name.
     */
    @Override
    public String getScreenName() {
        // No analytics screen name is given for this screen.
        return null;
    }

    /**
     * Call this only after onCreate has assigned closeImg. Before that the field is null and this
     * call throws.
     */
    public static void showCloseImage() {
        closeImg.setVisibility(View.VISIBLE);
    }
}
