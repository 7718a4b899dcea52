/*
 * Checks the two menu rows that open a web page. Row 7, Bet Calculator, loads its URL with the
 * X-Mobile-Application header set to "true". Row 8, Virtual Stable, loads its own URL.
 * RaceOfTheDayFragmentTest reuses webView() to reach the same kind of page.
 */
package com.selvilio.todaysracing.fragments;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentsTest {

    /**
     * The frame's first child is the pull-to-refresh wrapper, and the web view is the refreshable
     * view inside it.
     */
    static WebView webView(TopFragmentActivity activity, int frame) {
        return ((PullToRefreshWebView) ((ViewGroup) activity.findViewById(frame)).getChildAt(0)).getRefreshableView();
    }

    @Test
    public void betCalculatorFromMenuLoadsItsPage() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 7);

        assertEquals("Bet Calculator", AppDriver.header(activity));
        WebView page = webView(activity, R.id.webview);
        assertEquals("https://localhost/BetCalculator", shadowOf(page).getLastLoadedUrl());
        // The extra header map must hold exactly this one entry and nothing more.
        assertEquals(Collections.singletonMap("X-Mobile-Application", "true"), shadowOf(page).getLastAdditionalHttpHeaders());
    }

    @Test
    public void virtualStableFromMenuLoadsItsPage() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 8);

        assertEquals("Virtual Stable", AppDriver.header(activity));
        assertEquals("https://localhost/VirtualStable", shadowOf(webView(activity, R.id.virtualStablewebview)).getLastLoadedUrl());
    }
}
