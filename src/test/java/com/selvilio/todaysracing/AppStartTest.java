/*
 * Robolectric tests of the launcher. Each test starts TopFragmentActivity through AppDriver, taps
 * slide-menu rows by adapter position and then checks the content fragment, the header title, the
 * menu marking, started intents, toasts and dialogs. Rows 1, 5, 12, 14, 15 and 16 are used by
 * position, so reordering the menu changes what these tests reach. The last test builds the splash
 * activity on its own.
 */
package com.selvilio.todaysracing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.selvilio.todaysracing.fragments.CarryoversFragment;
import com.selvilio.todaysracing.fragments.ResultDatesFragment;
import com.selvilio.todaysracing.fragments.WelcomeFragment;
import com.selvilio.todaysracing.ui.SplashAdsActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsMenuWelcomeAndSplash() {
        // The flag is static and lives beyond a single test, so it is cleared before the start;
        // the assertions below expect the splash on this start and none on the next.
        Constants.ISSPLASHBOOLEAN = false;
        TopFragmentActivity activity = AppDriver.start();
        ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        assertEquals(17, menu.getAdapter().getCount());
        assertTrue(AppDriver.content(activity) instanceof WelcomeFragment);
        assertEquals(activity.getString(R.string.title_todays_racing), AppDriver.header(activity));
        assertEquals(SplashAdsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second launch in the same test must not start the splash again.
        assertNull(shadowOf(AppDriver.start()).getNextStartedActivity());
    }

    @Test
    public void menuRowOpensItsScreenWithABannerAndBackReturns() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 5);
        assertTrue(AppDriver.content(activity) instanceof CarryoversFragment);
        assertEquals(activity.getString(R.string.title_carryovers), AppDriver.header(activity));
        // find only returns shown views, so the banner has to be visible inside the Carryovers
        // screen.
        assertNotNull(AppDriver.find(AppDriver.content(activity).getView(), PublisherAdView.class));
        activity.onBackPressed();
        // Back only queues the back-stack pop, and settle runs it before the content is read.
        AppDriver.settle();
        assertTrue(AppDriver.content(activity) instanceof WelcomeFragment);
        assertEquals(activity.getString(R.string.title_todays_racing), AppDriver.header(activity));
    }

    /** The menu marks the row of the screen shown after Back, and every other row opens its screen. */
    @Test
    public void backMarksTheRowOfTheScreenShown() {
        TopFragmentActivity activity = AppDriver.start();
        ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        AppDriver.clickMenu(activity, 5);
        // Welcome, then Carryovers, then ResultDates, so Back should land on Carryovers and mark
        // row 5 instead of row 1.
        AppDriver.clickMenu(activity, 1);
        activity.onBackPressed();
        AppDriver.settle();
        assertTrue(AppDriver.content(activity) instanceof CarryoversFragment);
        int marked = activity.getResources().getColor(R.color.menuitem_bg);
        // The marked row is drawn with the menuitem_bg colour and unmarked rows are transparent,
        // both as ColorDrawable backgrounds.
        assertEquals(marked, ((ColorDrawable) menu.getAdapter().getView(5, null, menu).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) menu.getAdapter().getView(1, null, menu).getBackground()).getColor());
        // Row 1 still opens its screen after its marking was taken away by Back.
        AppDriver.clickMenu(activity, 1);
        assertTrue(AppDriver.content(activity) instanceof ResultDatesFragment);
        activity.onBackPressed();
        activity.onBackPressed();
        AppDriver.settle();
        assertTrue(AppDriver.content(activity) instanceof WelcomeFragment);
        AppDriver.clickMenu(activity, 5);
        assertTrue(AppDriver.content(activity) instanceof CarryoversFragment);
    }

    @Test
    public void linkRowsOpenTheBrowserOnlineAndToastOffline() {
        TopFragmentActivity activity = AppDriver.start();
        // Consumes the splash start queued at launch so that it is not read in place of the menu's
        // intents.
        shadowOf(activity).getNextStartedActivity();
        AppDriver.clickMenu(activity, 16);
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
        // With no active network, the link row in position 12 must show a toast and start nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppDriver.clickMenu(activity, 12);
        assertEquals(activity.getString(R.string.message_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionName() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 15);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("version: 1.0"));
    }

    @Test
    public void splashShowsItsCloseImageOnceTheAdLoadsAndCloses() {
        SplashAdsActivity splash = Robolectric.buildActivity(SplashAdsActivity.class).setup().get();
        View close = splash.findViewById(R.id.close_img);
        // Runs the queued work that should make the close image visible; without it the visibility
        // check would run too early.
        AppDriver.settle();
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(splash.isFinishing());
    }
}
