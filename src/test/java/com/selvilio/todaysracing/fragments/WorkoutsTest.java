/*
 * Walks menu row 2 from workout dates to a track's workouts, a workout's horses and a horse's
 * details. It also covers an earlier day's workout, a track with no workouts, a failed pull, and a
 * workout page rebuilt after the activity is recreated. todaysWorkouts taps the primary image on
 * the dates screen, then the named track, and returns the workout list that follows. Horse lines
 * built from HTML carry no-break spaces, and rows() turns them into plain spaces before comparing.
 */
package com.selvilio.todaysracing.fragments;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.HorseDetailActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Menu row 2: workout dates, tracks, workouts, their horses and a horse's details. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

    /** Today's workouts at a track, as the dates screen and track list open them. */
    private static ListView todaysWorkouts(TopFragmentActivity activity, String track) {
        AppDriver.clickMenu(activity, 2);
        activity.findViewById(R.id.img_primary).performClick();
        // Settling runs the posted work so the track list is in place before a row is tapped.
        AppDriver.settle();
        // The tap is asserted so that an unlisted track fails here, not later on a missing list.
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(), track));
        return AppDriver.list(AppDriver.content(activity).getView());
    }

    /** The rows of a list; the spaces of lines built from HTML come out as no-break spaces. */
    private static String rows(ListView list) {
        return AppDriver.rows(list).replace('\u00a0', ' ');
    }

    @Test
    public void workoutShowsItsHorsesAndAHorseOpensItsDetails() {
        TopFragmentActivity activity = AppDriver.start();
        ListView workouts = todaysWorkouts(activity, "Harbor Downs Park");
        // This track has two workouts today, at 4F and at 5F, each showing distance, breed,
        // surface and track condition.
        assertTrue(AppDriver.rows(workouts), AppDriver.rows(workouts).contains("Workouts\n"
                + "Distance: 4F\nBreed: Thoroughbred\nSurface: Dirt\nTrack: Fast\n"
                + "Distance: 5F\nBreed: Thoroughbred\nSurface: Dirt\nTrack: Fast\n"));

        // Tapping the 4F workout opens its page of horses in the pager.
        AppDriver.clickRow(workouts, AppDriver.position(workouts, "Distance: 4F"));
        ListView horses = AppDriver.shownPage(activity);
        String shown = rows(horses);
        // A horse with no trainer on record shows N/A, and one that has never started shows
        // UNRACED.
        assertTrue(shown, shown.contains("MORNING LARK\nSex: F\nAge: 2\nTime: 47.52\nNotes: h\nRank: 1/22\n"
                + "Trainer: N/A\n(NORTHERN STAR - ROSE GARDEN, by GOLD RUSH KING)\nStatus: UNRACED\n"));
        // The last start falls three days before today, written as a two-digit month, day and
        // year.
        String threeDaysAgo = new SimpleDateFormat("MM/dd/yy", Locale.US).format(DateUtils.addDays(new Date(), -3));
        assertTrue(shown, shown.contains("SWIFT WHISPER\nSex: H\nAge: 6\nTime: 48.02\nNotes: b\nRank: 2/7\n"
                + "Trainer: Irene Vance\n(MIDNIGHT EXPRESS - MISS MARIGOLD, by CITY OF LIGHTS)\n"
                + "Status: LAST START - " + threeDaysAgo + " | HDP | ALW | 5th\n"));

        AppDriver.clickRow(horses, AppDriver.position(horses, "MORNING LARK"));
        assertTrue(AppDriver.content(activity) instanceof HorseDetailActivity);
        assertTrue(AppDriver.header(activity), AppDriver.header(activity).startsWith("MORNING LARK"));
    }

    @Test
    public void anEarlierDaysWorkoutOpensOnItsOwnPage() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 2);
        String earlierDay = new SimpleDateFormat("EEEE, MMM d", Locale.US).format(DateUtils.addDays(new Date(), -2));
        // Taps the earlier day, then the track, then the 5F workout. Each tap is asserted, so the
        // failure names the row that was not found.
        for (String row : new String[] {earlierDay, "Silver Valley Downs", "Distance: 5F"}) {
            assertTrue(row, AppDriver.clickRow(AppDriver.content(activity).getView(), row));
        }

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The 5F workout is the second on that day, so its page sits at index 1 and its title is
        // checked as the pager gives it.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("D : 5F | BT : T | T : Good | S : Dirt", pager.getAdapter().getPageTitle(1));
        String shown = rows(AppDriver.shownPage(activity));
        assertTrue(shown, shown.contains("Time: 59.88\nNotes: hg\nRank: 1/5\n"));
        // A time past one minute is shown as minutes and seconds, as in 01:00.12, while a time
        // under a minute stays in seconds, as in 59.88.
        assertTrue(shown, shown.contains("Time: 01:00.12\nNotes: b\nRank: 2/5\n"));
    }

    @Test
    public void trackWithoutWorkoutsSaysSo() {
        TopFragmentActivity activity = AppDriver.start();
        String shown = rows(todaysWorkouts(activity, "Maple Leaf Raceway"));
        assertTrue(shown, shown.contains("No workouts available."));
        assertFalse(shown, shown.contains("Distance:"));
    }

    @Test
    public void aPullWhoseDownloadFailsStopsTheIndicator() {
        TopFragmentActivity activity = AppDriver.start();
        ListView workouts = todaysWorkouts(activity, "Harbor Downs Park");
        String shown = AppDriver.rows(workouts);

        // The pull runs inside unreachable so that its reload fails.
        AppDriver.unreachable(() -> ((PullToRefreshListView) workouts.getParent()).setRefreshing());
        assertEquals("the pull header hides once the reload has failed", 0, AppDriver.pullHeaderHeight(workouts));
        assertEquals(shown, AppDriver.rows(workouts));
    }

    @Test
    public void workoutPageLoadsAgainAfterTheActivityIsRecreated() {
        // AppDriver.start runs first; a second activity is then built through a controller so that
        // the test can recreate it.
        AppDriver.start();
        ActivityController<TopFragmentActivity> controller = Robolectric.buildActivity(TopFragmentActivity.class).setup();
        ListView workouts = todaysWorkouts(controller.get(), "Harbor Downs Park");
        AppDriver.clickRow(workouts, AppDriver.position(workouts, "Distance: 4F"));

        // recreate tears the activity down and builds it again. After settling, the workout page
        // must again have an adapter and its horses.
        TopFragmentActivity activity = controller.recreate().get();
        AppDriver.settle();
        ListView horses = AppDriver.shownPage(activity);
        assertTrue("the page has its horses", horses.getAdapter() != null && rows(horses).contains("MORNING LARK\nSex: F\n"));
    }
}
