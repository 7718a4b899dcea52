/*
 * Opens menu row 5 and checks two carryover rows, each read as track, amount, date line and pool.
 * The dates come from the clock, so the rows match whatever day the test runs.
 */
package com.selvilio.todaysracing.fragments;

import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertTrue;

/** Menu row 5: the carryovers with track, amount, date and pool. */
@RunWith(RobolectricTestRunner.class)
public class CarryoversTest {

    @Test
    public void carryoversShowTrackAmountDateAndPool() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 5);
        String shown = AppDriver.rows(AppDriver.list(AppDriver.content(activity).getView()));
        // Today's row reads "Today, " plus the month and a two-digit day. A later day is written
        // as the full weekday, then the month and a day without padding.
        String today = new SimpleDateFormat("MMM dd", Locale.US).format(new Date());
        String inTwoDays = new SimpleDateFormat("EEEE, MMM d", Locale.US).format(DateUtils.addDays(new Date(), 2));
        assertTrue(shown, shown.contains("Harbor Downs Park\n$187,451\nToday, " + today + "\nPick 6 carryover\n"));
        assertTrue(shown, shown.contains("Silver Valley Downs\n$42,310\n" + inTwoDays + "\nJackpot Pick 5 carryover\n"));
    }
}
