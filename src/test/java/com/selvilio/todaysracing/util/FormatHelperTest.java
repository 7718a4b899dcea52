package com.selvilio.todaysracing.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FormatHelperTest {

    @Test
    public void amountsNamesAndSaddleClothsAreFormattedAsTheScreensShowThem() {
        assertEquals("$2.3M", FormatHelper.formatAsEarnings(2340000, FormatHelper.EarningsRoundType.MILLION));
        assertEquals("$999,999", FormatHelper.formatAsEarnings(999999, FormatHelper.EarningsRoundType.MILLION));
        assertEquals("Smith-Jones Stable", FormatHelper.toProperCase("SMITH-JONES STABLE"));
        assertEquals(FormatHelper.getSaddleClothBackgroundColor(21), FormatHelper.getSaddleClothBackgroundColor(99));
    }

    @Test
    public void backEndTimesAreReadAsGmtAndShownInTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar post = FormatHelper.formatToCalendar("March, 05 2024 18:30:00", "MMMM, dd yyyy HH:mm:ss");
            assertEquals(13, post.get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
