/*
 * Opens the race schedule from menu row 3 and checks that tracks list their meets as date ranges
 * or single dates. A pull must reload the same rows without duplicating them and then hide its
 * header. A failed pull must also hide the header and keep the rows. A reload holding a malformed
 * row must leave the adapter and the list agreeing on the row count.
 */
package com.selvilio.todaysracing.fragments;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.service.Delegate;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Menu row 3: every track with its meets, reloaded by a pull. */
@RunWith(RobolectricTestRunner.class)
public class RaceScheduleTest {

    /**
     * Formats a day relative to today in the schedule's style; for example, day(-60) is sixty days
     * ago and day(45) is forty-five days ahead.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(DateUtils.addDays(new Date(), offset));
    }

    @Test
    public void tracksShowTheirMeetsAndAPullReloadsThem() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 3);
        ListView list = AppDriver.list(AppDriver.content(activity).getView());
        String shown = AppDriver.rows(list);
        // Harbor Downs Park shows two ranges, one per line. The fair's one-day meet shows a single
        // date, and the next track follows it.
        assertTrue(shown, shown.contains("Harbor Downs Park\n" + day(-60) + " - " + day(45) + "\n"
                + day(120) + " - " + day(200) + "\n"));
        assertTrue(shown, shown.contains("Fairmount County Fair\n" + day(21) + "\nGlenmoor Park\n"));

        PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
        pull.setRefreshing();
        AppDriver.settle();
        View pullHeader = list.getAdapter().getView(0, null, list);
        // Measured with no bounds, a hidden header comes out zero pixels tall.
        pullHeader.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals("the pull header hides once the list is reloaded", 0, pullHeader.getMeasuredHeight());
        assertEquals(shown, AppDriver.rows(list));
        // A single Harbor row proves the reload replaced the rows instead of appending to them.
        assertEquals(1, StringUtils.countMatches(AppDriver.rows(list), "Harbor Downs Park"));
    }

    @Test
    public void aPullWhoseDownloadFailsStopsTheIndicator() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 3);
        ListView list = AppDriver.list(AppDriver.content(activity).getView());
        String shown = AppDriver.rows(list);

        // The pull runs inside unreachable so that its download fails.
        AppDriver.unreachable(() -> ((PullToRefreshListView) list.getParent()).setRefreshing());
        assertEquals("the pull header hides once the reload has failed", 0, AppDriver.pullHeaderHeight(list));
        assertEquals(shown, AppDriver.rows(list));
    }

    @Test
    public void aReloadWithABadRowTellsTheListItsRowsChanged() throws Exception {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 3);
        RaceScheduleFragment fragment = (RaceScheduleFragment) AppDriver.content(activity);
        ListView list = AppDriver.list(fragment.getView());
        JSONArray schedule = new Delegate(activity).getRaceSchedule();
        // Replaces the third entry with an empty object, a row with none of its fields.
        schedule.put(2, new JSONObject());

        // Calls the task's result handler directly with the altered schedule, so no download takes
        // place.
        fragment.new Task(activity, fragment.mPullRefreshListView, false).onPostExecute(schedule);
        // The list's count equals the adapter's only if the adapter told the list its rows
        // changed.
        assertEquals("the rows the list counts", list.getAdapter().getCount(), list.getCount());
    }
}
