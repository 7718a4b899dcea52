/*
 * Checks the International radio on the entries and results date screens: with it checked, a date
 * card lists foreign tracks, and tapping one opens an EntriesPlusWebViewFragment whose web view
 * loads that track's page from the back end. openForeignTrack checks the radio before tapping the
 * card and asserts the expected track rows. shownPage reads the last URL the web view loaded. A
 * track without a page shows an alert and the track list stays in place.
 */
package com.selvilio.todaysracing.ui;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.fragments.EntriesPlusWebViewFragment;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The International radio of the entries and results dates: foreign tracks and their pages. */
@RunWith(RobolectricTestRunner.class)
public class InternationalTest {

    /** Taps a foreign track of the date card {@code card}, international radio checked. */
    private static void openForeignTrack(TopFragmentActivity activity, int menuRow, int card, String tracks, String track) {
        AppDriver.clickMenu(activity, menuRow);
        ((RadioGroup) activity.findViewById(R.id.entriesSelectionGroup)).check(R.id.internationalEntries);
        // The radio is checked before the card tap so the list that loads is the foreign one the
        // assertion expects.
        activity.findViewById(card).performClick();
        AppDriver.settle();
        ListView list = AppDriver.list(AppDriver.content(activity).getView());
        // The rows are also the failure message, so a mismatch shows what was listed.
        assertTrue(AppDriver.rows(list), AppDriver.rows(list).contains(tracks));
        AppDriver.clickRow(list, AppDriver.position(list, track));
    }

    private static String shownPage(TopFragmentActivity activity) {
        assertTrue(AppDriver.content(activity) instanceof EntriesPlusWebViewFragment);
        ViewGroup frame = (ViewGroup) AppDriver.content(activity).getView().findViewById(R.id.webview);
        return shadowOf(((PullToRefreshWebView) frame.getChildAt(0)).getRefreshableView()).getLastLoadedUrl();
    }

    @Test
    public void internationalEntriesOpenTheTracksPage() {
        TopFragmentActivity activity = AppDriver.start();
        openForeignTrack(activity, 0, R.id.img_primary, "Ashcombe\nEngland\nKildare Downs\nIreland\n", "Ashcombe");
        assertEquals("Ashcombe", AppDriver.header(activity));
        // The page URL carries the track code, today's date as MMddyy, the country code and app=1.
        assertEquals("http://localhost:8080/Foreign/Entries/ASH/" + DateFormatUtils.format(new Date(), "MMddyy") + "/ENG?app=1",
                shownPage(activity));
    }

    @Test
    public void internationalResultsOpenTheTracksPage() {
        TopFragmentActivity activity = AppDriver.start();
        openForeignTrack(activity, 1, R.id.img_secondary, "Ashcombe\nEngland\n", "Ashcombe");
        // The secondary results card is yesterday, hence the date one day back.
        assertEquals("http://localhost:8080/Foreign/Results/ASH/"
                + DateFormatUtils.format(DateUtils.addDays(new Date(), -1), "MMddyy") + "/ENG?app=1", shownPage(activity));
    }

    @Test
    public void aTrackWithoutItsPageShowsPageNotFound() {
        TopFragmentActivity activity = AppDriver.start();
        // This entries date lists Ashcombe but has no page for it, so an alert with
        // error_msg_page_not_found appears and the content stays on EntriesTrackListActivity.
        openForeignTrack(activity, 0, R.id.img_secondary, "Ashcombe\nEngland\n", "Ashcombe");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.error_msg_page_not_found), shadowOf(alert).getMessage());
        assertTrue(AppDriver.content(activity) instanceof EntriesTrackListActivity);
    }
}
