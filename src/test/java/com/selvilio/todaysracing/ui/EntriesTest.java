/*
 * Drives the entries menu (row 0) through Robolectric, from the date cards to the track list, the
 * race list and the race pager, and checks the text shown against the back end's data. The helpers
 * openRace, rows and nextBrowserUrl are package-visible, and ResultsTest and VideoReplayTest reuse
 * openRace for menu row 1. Tests start the app with AppDriver.start and call AppDriver.settle
 * after card taps, back presses and pulls, so later lookups see the updated screen. Several tests
 * open a second list from the results menu over an entries list, press back, and check that the
 * earlier list still shows its own contents.
 */
package com.selvilio.todaysracing.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.fragments.BetCalculatorFragment;
import com.selvilio.todaysracing.fragments.EntriesPlusWebViewFragment;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu row 0: entries dates, tracks, races with their products, and the race pager. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    /**
     * Fixed once when the class loads, so every test compares its URLs against the same yyyy-MM-dd
     * date.
     */
    private static final String TODAY = DateFormatUtils.format(new Date(), "yyyy-MM-dd");

    /** Taps a track, then a race, of the entries on the date card {@code card}. */
    static ListView openRace(TopFragmentActivity activity, int menuRow, int card, String track, String race) {
        // menuRow picks the menu (0 entries, 1 results) and card is a view id such as
        // R.id.img_primary or R.id.img_secondary; the returned list is whatever page the race
        // pager then shows.
        AppDriver.clickMenu(activity, menuRow);
        activity.findViewById(card).performClick();
        // Settles after the card tap so the track list has loaded before it is read.
        AppDriver.settle();
        // The list is looked up again after each tap because each tap puts a new screen in the
        // content area; the track and race rows are found by their visible text.
        ListView tracks = AppDriver.list(AppDriver.content(activity).getView());
        AppDriver.clickRow(tracks, AppDriver.position(tracks, track));
        ListView races = AppDriver.list(AppDriver.content(activity).getView());
        AppDriver.clickRow(races, AppDriver.position(races, race));
        return AppDriver.shownPage(activity);
    }

    /** The rows of a list; the spaces of lines built from HTML come out as no-break spaces. */
    static String rows(ListView list) {
        // Used on race-pager pages; the track and race lists are compared with AppDriver.rows
        // directly.
        return AppDriver.rows(list).replace('\u00a0', ' ');
    }

    static String nextBrowserUrl(TopFragmentActivity activity) {
        // Reading a started intent takes it off the queue, so skipping non-VIEW intents here also
        // means a later call sees only intents started after this one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Null when no ACTION_VIEW intent is left in the queue.
        return intent == null ? null : intent.getDataString();
    }

    private static WebView webView(TopFragmentActivity activity) {
        // The R.id.webview view is a ViewGroup whose first child is a PullToRefreshWebView; its
        // refreshable view is the WebView whose loaded URLs the shadow records.
        return ((com.handmark.pulltorefresh.library.PullToRefreshWebView) ((android.view.ViewGroup) AppDriver.content(activity)
                .getView().findViewById(R.id.webview)).getChildAt(0)).getRefreshableView();
    }

    @Test
    public void entriesLeadThroughTracksAndRacesToTheRacePager() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 0);
        assertEquals("Entries", AppDriver.header(activity));
        // The primary card is today's date, which is why the product URL below carries TODAY.
        activity.findViewById(R.id.img_primary).performClick();
        AppDriver.settle();
        ListView tracks = AppDriver.list(AppDriver.content(activity).getView());
        String shown = AppDriver.rows(tracks);
        assertTrue(shown, shown.contains("Harbor Downs Park\nBayport, NY\nMaple Leaf Raceway\nToronto, ON, CAN\n"));

        AppDriver.clickRow(tracks, AppDriver.position(tracks, "Harbor Downs Park"));
        ListView races = AppDriver.list(AppDriver.content(activity).getView());
        shown = AppDriver.rows(races);
        assertTrue(shown, shown.contains("Additional Information\nPast Performances (PDF)\nSpeed Figures and Pace Report\n"
                + "Races\n1\nMaiden Special Weight\nPurse: $32,000 | 1 Mile | DIRT\n"));
        AppDriver.clickRow(races, AppDriver.position(races, "Past Performances (PDF)"));
        // The product row opens a browser intent whose query names the product code, the track
        // HDP, the country USA and the date.
        assertEquals("https://localhost/Products/Buy?code=PP&tk=HDP&cy=USA&dt=" + TODAY + "&SAP=TRAPP", nextBrowserUrl(activity));

        // Tapping the second race opens the pager on that race's page, RACE 2 of six, not on the
        // first page.
        AppDriver.clickRow(races, AppDriver.position(races, "Maiden Claiming"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Harbor Downs Park", AppDriver.header(activity));
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("RACE 2", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        shown = rows(AppDriver.shownPage(activity));
        assertTrue(shown, shown.contains("Handicapping Tools\nPast Performances\nBet Calculator\nRace Information\n"
                + "Maiden Claiming $25,000 - $30,000\nPurse: $28,000\n"
                + "FOR MAIDENS, FILLIES AND MARES THREE YEARS OLD AND UPWARD. 6 1/2 Furlongs. (ALL WEATHER)\n"));
        assertTrue(shown, shown.contains("Starters\n1\nSTEADY MONARCH\n(SPEED MERCHANT - SILK ROAD, by CITY OF LIGHTS)\n"
                + "Post Position: 1\nJockey: Sara E Nolan\nTrainer: Grace Holloway\nOwner: Linda Shore\n30-1\n"));
        assertTrue(shown, shown.contains("Entries Plus\nBar Graph\nSnapshot\nColor Bars\nLine Graph\nPremium\n"));
    }

    @Test
    public void racePagerRowsOpenTheirPagesAndHorseLinksOpenHorseDetails() {
        TopFragmentActivity activity = AppDriver.start();
        ListView page = openRace(activity, 0, R.id.img_primary, "Harbor Downs Park", "Maiden Special Weight");
        // Shared query of race 1 at HDP today, since Maiden Special Weight is listed as race 1;
        // several product URLs below end with it.
        String race = "tk=HDP&cy=USA&dt=" + TODAY + "&rn=1";

        AppDriver.clickRow(page, AppDriver.position(page, "Past Performances"));
        // Past Performances uses a from/to date range, both today, instead of the race-number
        // query.
        assertEquals("https://localhost/PPs?tk=HDP&cy=USA&from=" + TODAY + "&to=" + TODAY, nextBrowserUrl(activity));
        AppDriver.clickRow(page, AppDriver.position(page, "Premium"));
        assertEquals("https://localhost/EntriesPlus/Premium?" + race, nextBrowserUrl(activity));

        AppDriver.clickRow(page, AppDriver.position(page, "Bet Calculator"));
        assertTrue(AppDriver.content(activity) instanceof BetCalculatorFragment);
        assertEquals("https://localhost/BetCalculator?" + race, shadowOf(webView(activity)).getLastLoadedUrl());
        // Back returns from the bet calculator to the pager; the shown page is looked up again
        // instead of reusing the old list.
        activity.onBackPressed();
        AppDriver.settle();

        page = AppDriver.shownPage(activity);
        AppDriver.clickRow(page, AppDriver.position(page, "Bar Graph"));
        assertTrue(AppDriver.content(activity) instanceof EntriesPlusWebViewFragment);
        assertEquals("Harbor Downs Park", AppDriver.header(activity));
        WebView web = webView(activity);
        assertEquals("https://localhost/EntriesPlus?" + race + "&el=BarGraph", shadowOf(web).getLastLoadedUrl());
        // A horse link of that page (the back end links each starter so).
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://localhost/EntriesPlus/HorseDetails?refNo=1038&registry=T"));
        AppDriver.settle();
        assertTrue(AppDriver.content(activity) instanceof HorseDetailActivity);
        // startsWith, since the header may carry more after the horse's name.
        assertTrue(AppDriver.header(activity), AppDriver.header(activity).startsWith("WILD WHISPER"));
    }

    @Test
    public void scratchedStartersAreMarkedAndThoseWithoutProgramNumberGoLast() {
        TopFragmentActivity activity = AppDriver.start();
        // Starter 8 is marked SCRATCHED, and the AE and MTO suffixes stay on the horse names.
        String shown = rows(openRace(activity, 0, R.id.img_primary, "Harbor Downs Park", "Claiming $16,000"));
        assertTrue(shown, shown.contains("8\nSILVER CHARM\nSCRATCHED\n9\nDUSTY GLORY (AE)\n"));
        assertTrue(shown, shown.contains("MAPLE WHISPER (MTO)\n(NORTHERN STAR"));

        // The secondary date card of a fresh start. CLEVER BREEZE has no program number or post
        // position, comes after the numbered starters just before Entries Plus, and is marked
        // SCRATCHED.
        shown = rows(openRace(AppDriver.start(), 0, R.id.img_secondary, "Harbor Downs Park", "Maiden Special Weight"));
        assertTrue(shown, shown.contains("NORTHERN BREEZE\n(SPEED MERCHANT - MISS MARIGOLD, by UNION FLAG)\nPost Position: 5\n"));
        assertTrue(shown, shown.contains("Owner: Red Barn Racing\n20-1\nAd\nCLEVER BREEZE\n(IRON DUKE - BELLE STARR, by MIDNIGHT EXPRESS)\n"
                + "Jockey: Tom Becker\nTrainer: Victor M Sousa\nOwner: Robert J Keller\nSCRATCHED\nEntries Plus\n"));
    }

    @Test
    public void aDateWithoutRacesShowsNoTracks() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 0);
        ListView dates = AppDriver.list(AppDriver.content(activity).getView());
        // The date five days ahead is one for which the test expects the back end to list no
        // tracks.
        AppDriver.clickRow(dates, AppDriver.position(dates,
                DateFormatUtils.format(DateUtils.addDays(new Date(), 5), "EEEE, MMM d")));
        ListView tracks = AppDriver.list(AppDriver.content(activity).getView());
        // The pull-to-refresh header text is removed so only the empty-list message remains to
        // compare.
        assertEquals("No Tracks Available\n", AppDriver.texts(tracks).replace("Pull to refresh\n", ""));
    }

    @Test
    public void aPullOnADateWithoutRacesSaysNoTracksOnce() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 0);
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(),
                DateFormatUtils.format(DateUtils.addDays(new Date(), 5), "EEEE, MMM d")));
        ListView tracks = AppDriver.list(AppDriver.content(activity).getView());
        ((PullToRefreshListView) tracks.getParent()).setRefreshing();
        AppDriver.settle();
        assertEquals("No Tracks Available\n", AppDriver.rows(tracks).replace("Pull to refresh\n", ""));
    }

    @Test
    public void aTrackListShownAgainKeepsItsOwnTracks() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 0);
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(),
                DateFormatUtils.format(DateUtils.addDays(new Date(), 5), "EEEE, MMM d")));
        // Another track list, of results, loads while this one is on the back stack.
        AppDriver.clickMenu(activity, 1);
        activity.findViewById(R.id.img_primary).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.rows(AppDriver.list(AppDriver.content(activity).getView())).contains("Harbor Downs Park"));
        activity.onBackPressed();
        AppDriver.settle();
        // The second back press returns to the entries track list of the future date, which must
        // still show its empty message and not the results tracks loaded meanwhile.
        activity.onBackPressed();
        AppDriver.settle();
        ListView tracks = AppDriver.list(AppDriver.content(activity).getView());
        assertEquals("No Tracks Available\n", AppDriver.rows(tracks).replace("Pull to refresh\n", ""));
    }

    @Test
    public void aRaceListShownAgainKeepsItsOwnRaces() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 0);
        activity.findViewById(R.id.img_primary).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(), "Harbor Downs Park"));
        // The track's results, another race list, load while this one is on the back stack.
        AppDriver.clickMenu(activity, 1);
        activity.findViewById(R.id.img_primary).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(), "Harbor Downs Park"));
        // Three back presses undo the results date, track and race screens opened since, returning
        // to the entries race list.
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
            AppDriver.settle();
        }
        String shown = AppDriver.rows(AppDriver.list(AppDriver.content(activity).getView()));
        assertTrue(shown, shown.contains("Additional Information\nPast Performances (PDF)\n"));
    }

    @Test
    public void racePageLoadsAgainAfterTheActivityIsRecreated() {
        // Run for its set-up only; the test then drives its own controller-built activity so it
        // can call recreate.
        AppDriver.start();
        ActivityController<TopFragmentActivity> controller = Robolectric.buildActivity(TopFragmentActivity.class).setup();
        openRace(controller.get(), 0, R.id.img_primary, "Harbor Downs Park", "Maiden Claiming");

        // recreate destroys and rebuilds the activity; the pager page must have an adapter again
        // and show the same race.
        TopFragmentActivity activity = controller.recreate().get();
        AppDriver.settle();
        ListView page = AppDriver.shownPage(activity);
        assertTrue("the page has its race", page.getAdapter() != null
                && rows(page).contains("Starters\n1\nSTEADY MONARCH\n"));
    }
}
