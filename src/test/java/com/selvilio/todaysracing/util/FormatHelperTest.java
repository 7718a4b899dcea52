/*
 * Checks FormatHelper's static helpers against fixed inputs: earnings rounding, proper casing,
 * saddle-cloth colours, parsing back-end time strings, and day labels. The test that depends on
 * the default time zone sets it and restores it in a finally block so later tests keep the JVM's
 * zone.
 */
package com.selvilio.todaysracing.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FormatHelperTest {

    @Test
    public void amountsNamesAndSaddleClothsAreFormattedAsTheScreensShowThem() {
        assertEquals("$2.3M", FormatHelper.formatAsEarnings(2340000, FormatHelper.EarningsRoundType.MILLION));
        assertEquals("$999,999", FormatHelper.formatAsEarnings(999999, FormatHelper.EarningsRoundType.MILLION));
        assertEquals("Smith-Jones Stable", FormatHelper.toProperCase("SMITH-JONES STABLE"));
        // Only equality is checked: cloths 21 and 99 must get the same background colour, whatever
        // it is.
        assertEquals(FormatHelper.getSaddleClothBackgroundColor(21), FormatHelper.getSaddleClothBackgroundColor(99));
    }

    @Test
    public void backEndTimesAreReadAsGmtAndShownInTheDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar post = FormatHelper.formatToCalendar("March, 05 2024 18:30:00", "MMMM, dd yyyy HH:mm:ss");
            // 18:30 read as GMT is 13:30 in New York under standard time (UTC-5), which applies on
            // the input date.
            assertEquals(13, post.get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDateNotInThePatternGivesASpaceAsAnEmptyOneDoes() {
        // The parse failure is swallowed and a single space comes back, whereas formatToCalendar
        // throws for the same kind of mismatch.
        assertEquals(" ", FormatHelper.formatToDate("2024-03-05", "MMM, dd yyyy HH:mm:ss"));
    }

    @Test(expected = ParseException.class)
    public void aBackEndTimeNotInThePatternThrowsParseException() throws Exception {
        FormatHelper.formatToCalendar("2024-03-05 18:30", "MMMM, dd yyyy HH:mm:ss");
    }

    @Test
    public void theSameDayOfAnotherMonthIsNotToday() {
        Calendar monthAgo = Calendar.getInstance();
        // Going back one month keeps the day of month, so a check on the day alone would wrongly
        // label this date Today.
        monthAgo.add(Calendar.MONTH, -1);
        String shown = FormatHelper.getFormattedDate(monthAgo.getTimeInMillis(), "MMM d", 14);
        assertFalse(shown, shown.startsWith("Today"));
    }
}
