/*
 * Robolectric tests of the premium purchase flow. They read menu row 14, which reads "Purchase
 * Premium" until the app reports a subscription and "Race of the Day" after it, along with the
 * application's isSubscribed flag and whether the content shows the ad box. PaidBilling, when
 * installed before the launch, decides whether the subscription is owned and answers the buy
 * request.
 */
package com.selvilio.todaysracing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumSubscriptionTest {

    private static String row14(TopFragmentActivity activity) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        // texts ends every text with a newline, and trim removes it so the row compares equal to
        // its title.
        return AppDriver.texts(menu.getAdapter().getView(14, null, menu)).trim();
    }

    /**
     * Taps row 14, then presses the positive button of the dialog it opened, then settles so the
     * purchase request runs.
     */
    private static void buyNow(TopFragmentActivity activity) {
        AppDriver.clickMenu(activity, 14);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /** The ad stand-in shows a box labelled "Ad". */
    private static boolean showsAd(TopFragmentActivity activity) {
        // The content texts are split into lines and must match "Ad" exactly, so a longer text
        // that contains it does not count.
        return Arrays.asList(AppDriver.texts(activity.findViewById(R.id.content_frame)).split("\n")).contains("Ad");
    }

    private static boolean subscribed(Activity activity) {
        return ((TodaysRacing) activity.getApplication()).isSubscribed();
    }

    @Test
    public void unpaidPurchaseLeavesTheUserUnsubscribed() {
        // No billing service is installed here, so buying is expected to end with the failure
        // toast.
        TopFragmentActivity activity = AppDriver.start();
        assertEquals("Purchase Premium", row14(activity));

        buyNow(activity);

        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(subscribed(activity));
        assertEquals("Purchase Premium", row14(activity));
    }

    @Test
    public void completedPurchaseSubscribesAndRemovesAds() {
        PaidBilling.install(false);
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 5);
        assertTrue(showsAd(activity));

        buyNow(activity);
        // The purchase screen must be launched with RC_REQUEST, and the same code is then fed back
        // with a completed-purchase result.
        assertEquals(Constants.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(Constants.RC_REQUEST, Activity.RESULT_OK, PaidBilling.purchaseResult());
        AppDriver.settle();

        assertTrue(subscribed(activity));
        assertEquals("Race of the Day", row14(activity));
        assertFalse(showsAd(activity));
    }

    @Test
    public void ownedSubscriptionIsFoundAtStartAndSkipsTheSplash() {
        // The splash flag is cleared so that this start would normally show the splash; an owned
        // subscription must skip it.
        Constants.ISSPLASHBOOLEAN = false;
        PaidBilling.install(true);
        TopFragmentActivity activity = AppDriver.start();
        assertTrue(subscribed(activity));
        assertEquals("Race of the Day", row14(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
