/*
 * Walks the results menu (row 1) with EntriesTest.openRace: a finished race's page lists media,
 * payoffs, wagers, starters and scratches, and tapping a payoff or a scratch row opens that
 * horse's details. It also checks the horse-detail error path for a reference number that fails to
 * load, the Results Chart row opening PdfChartActivity, and the analytics screen name logged for
 * that tap.
 */
package com.selvilio.todaysracing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu row 1: results dates, tracks and races, the race's payoffs, horses and PDF chart. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Test
    public void resultsShowPayoffsWagersStartersAndScratchesAndTheirHorses() {
        TopFragmentActivity activity = AppDriver.start();
        ListView page = EntriesTest.openRace(activity, 1, R.id.img_primary, "Harbor Downs Park", "Maiden Claiming");
        assertEquals("Harbor Downs Park", AppDriver.header(activity));
        String shown = EntriesTest.rows(page);
        assertTrue(shown, shown.contains("Media\nVideo Replay\nResults Chart\n"));
        assertTrue(shown, shown.contains("Payoffs\n2\nSILVER BREEZE\nWin: $3.76\nPlace: $2.70\nShow: $2.35\n"
                + "5\nSILVER SPIRIT\nPlace: $3.85\nShow: $3.03\n3\nCLEVER RHYTHM\nShow: $4.22\n"
                + "Wagers\n$1.00 Exacta\n2-5\n$4.60\n$0.50 Trifecta\n2-5-3\n$9.48\n"));
        assertTrue(shown, shown.contains("Starters\n2\nSILVER BREEZE\n(TAPIT TRAIL - STARRY NIGHT, by MIDNIGHT EXPRESS)\n"));
        assertTrue(shown, shown.contains("4\nSEA MELODY\n(MIDNIGHT EXPRESS - MOONLIGHT BAY, by TAPIT TRAIL)\n"
                + "Jockey: Jenna Clarke\nTrainer: Ellen Park\nOwner: Red Barn Racing\nScratches\nMAPLE ARROW (Veterinarian)\n"));

        // A payoff line opens the horse it belongs to, so tapping SILVER BREEZE's win price opens
        // SILVER BREEZE.
        AppDriver.clickRow(page, AppDriver.position(page, "Win: $3.76"));
        assertEquals("SILVER BREEZE (CA)", AppDriver.header(activity));
        shown = AppDriver.texts(AppDriver.content(activity).getView());
        assertTrue(shown, shown.contains("Sex:\nFilly\n"));
        assertTrue(shown, shown.contains("Sire:\nTAPIT TRAIL\nDam:\nSTARRY NIGHT\nBroodmare Sire:\nMIDNIGHT EXPRESS\n"));
        assertTrue(shown, shown.contains("Last Start\nJockey:\nKyle J Frost\nTrainer:\nNina Kowalski\nOwner:\nTwin Oaks Farm\n"));
        // The year this race is in, and the record the back end keeps for the year before.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(shown, shown.contains("Lifetime Statistics\nStarts\nWins\nPlaces\nShows\nEarnings\n8\n2\n3\n1\n$68,800\n"
                + "Yearly Statistics\nYear\nStarts\nWins\nPlaces\nShows\nEarnings\n"
                + year + "\n1\n1\n0\n0\n$16,800\n" + (year - 1) + "\n7\n1\n3\n1\n$52,000\n"));

        activity.onBackPressed();
        AppDriver.settle();
        // Back returns to the race page, which is looked up again before its next row is tapped.
        page = AppDriver.shownPage(activity);
        // A scratched horse's row opens its details too.
        AppDriver.clickRow(page, AppDriver.position(page, "MAPLE ARROW"));
        assertTrue(AppDriver.header(activity), AppDriver.header(activity).startsWith("MAPLE ARROW"));
    }

    @Test
    public void aHorseThatFailsToLoadSaysSo() {
        TopFragmentActivity activity = AppDriver.start();
        // Built by hand instead of through a list, so any reference number can be given; 999999 is
        // the one this test expects to fail to load.
        HorseDetailActivity horse = new HorseDetailActivity();
        Bundle args = new Bundle();
        args.putInt(HorseDetailActivity.EXTRA_REFERENCE_NUMBER, 999999);
        args.putString(HorseDetailActivity.EXTRA_REGISTRY, "T");
        horse.setArguments(args);
        TopFragmentActivity.navigateChildTo(horse);
        AppDriver.settle();
        assertEquals(activity.getString(R.string.horse_details_error_horse_load), ShadowToast.getTextOfLatestToast());
        // On failure a toast carries horse_details_error_horse_load and the header is left empty.
        assertEquals("", AppDriver.header(activity));
    }

    @Test
    public void resultsChartOpensAsAPdf() {
        TopFragmentActivity activity = AppDriver.start();
        ListView page = EntriesTest.openRace(activity, 1, R.id.img_secondary, "Cedar Ridge Downs", "Starter Allowance");
        // Cleared so the next intent read is the one started by the chart tap.
        shadowOf(activity).clearNextStartedActivities();
        AppDriver.clickRow(page, AppDriver.position(page, "Results Chart"));
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfChartActivity.class.getName(), chart.getComponent().getClassName());
        // The viewer is built from that same intent, which must carry enough for it to show the
        // one-page chart.pdf.
        PdfChartActivity viewer = Robolectric.buildActivity(PdfChartActivity.class, chart).setup().get();
        assertEquals("PDF: chart.pdf, 1 pages", AppDriver.texts(viewer.findViewById(R.id.pdfView)).trim());
    }

    @Test
    public void theChartTapIsReportedUnderItsOwnScreenName() {
        TopFragmentActivity activity = AppDriver.start();
        ListView page = EntriesTest.openRace(activity, 1, R.id.img_secondary, "Cedar Ridge Downs", "Starter Allowance");
        // Cleared so the first GoogleAnalytics log entry is the one made by the chart tap.
        ShadowLog.clear();
        AppDriver.clickRow(page, AppDriver.position(page, "Results Chart"));
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains(": screen=Results/Chart "));
    }
}
