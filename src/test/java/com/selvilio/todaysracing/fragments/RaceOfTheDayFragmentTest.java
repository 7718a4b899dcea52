/*
 * Checks the Race of the Day screen, menu row 14, as a subscriber: each test installs PaidBilling
 * with true before starting the app. The page arrives as HTML loaded into a web view as data. Its
 * View PPs link is followed through the web view client, which starts PdfChartActivity. When every
 * connection goes through a dead proxy, the load fails and the frame is left with no web view.
 * Back on a page without history is not consumed by the fragment.
 */
package com.selvilio.todaysracing.fragments;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.PaidBilling;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.PdfChartActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RaceOfTheDayFragmentTest {

    @Test
    public void subscriberSeesRaceOfTheDayAndOpensItsPPs() {
        PaidBilling.install(true);
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 14);

        assertEquals("Race of the Day", AppDriver.header(activity));
        WebView page = WebPageFragmentsTest.webView(activity, R.id.virtualStablewebview);
        // The page is loaded from an HTML string, so it is read through getLastLoadData, not a
        // loaded URL.
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html, html.contains("The race of the day is Race 4 at Harbor Downs Park on "));
        // Captures the target of the button's location.href onclick, which is the link a tap on
        // View PPs follows.
        Matcher pps = Pattern.compile("location.href='([^']*)'\">View PPs").matcher(html);
        assertTrue(html, pps.find());

        // The web view hands the followed link to its client, as a tap on the button does.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pps.group(1));
        AppDriver.settle();
        // Robolectric only records a started activity, so the recorded intent is launched by hand;
        // the chart view's text names the file and its page count.
        PdfChartActivity chart = Robolectric.buildActivity(PdfChartActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("PDF: chart.pdf, 1 pages", ((TextView) chart.findViewById(R.id.pdfView)).getText().toString());
    }

    @Test
    public void failedLoadShowsNoPage() {
        PaidBilling.install(true);
        TopFragmentActivity activity = AppDriver.start();
        // The JVM-wide default is kept so the finally block can put it back. Without that, later
        // tests in the same JVM would also connect through the dead proxy.
        ProxySelector direct = ProxySelector.getDefault();
        // Every connection now goes through a proxy nobody answers on.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Nothing listens on loopback port 1, so every connection attempt fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Left empty because the failures are expected and need no handling.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            AppDriver.clickMenu(activity, 14);
        } finally {
            ProxySelector.setDefault(direct);
        }

        assertEquals("Race of the Day", AppDriver.header(activity));
        // No child views in the frame means no web page was added after the failed load.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.virtualStablewebview)).getChildCount());
    }

    @Test
    public void backOnThePageWithoutHistoryLeavesTheScreen() {
        PaidBilling.install(true);
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 14);
        WebView page = WebPageFragmentsTest.webView(activity, R.id.virtualStablewebview);

        // The web view hands its key events to its key listener, the fragment.
        assertFalse("back goes on to the activity", ((RaceOfTheDayFragment) AppDriver.content(activity))
                .onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
