/*
 * Opens menu row 4 and checks the track list and the changes card a track opens. The list shows
 * each track's time or change status and its weather icon. The card shows track condition, weather
 * and each race's changes under that race's header. Helpers read the list in the content frame,
 * open a track's card and confirm the card fragment took over, and read the background colour
 * behind a horse's program number. A tap on a race-level change stays on the card, while a tap on
 * a horse's change opens that horse's details.
 */
package com.selvilio.todaysracing.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.ChangesCardActivity;
import com.selvilio.todaysracing.ui.HorseDetailActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu row 4: today's tracks with weather and change status, a track's changes card. */
@RunWith(RobolectricTestRunner.class)
public class ChangesAndWeatherTest {

    /**
     * The list inside whichever fragment fills the content frame at the moment.
     */
    private static ListView shownList(TopFragmentActivity activity) {
        return AppDriver.list(AppDriver.content(activity).getView());
    }

    /**
     * The click is asserted so that an unlisted track fails here, and the second check proves the
     * tap replaced the content with the card.
     */
    private static ListView openCard(TopFragmentActivity activity, String track) {
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(), track));
        assertTrue(AppDriver.content(activity) instanceof ChangesCardActivity);
        return shownList(activity);
    }

    /**
     * Builds the horse's row fresh from the adapter and checks its program number, so the right
     * row was found. The background must be a ColorDrawable, or the cast fails.
     */
    private static int background(ListView card, String horse, String programNumber) {
        View row = card.getAdapter().getView(AppDriver.position(card, horse), null, card);
        TextView number = (TextView) row.findViewById(R.id.tv_program_number);
        assertEquals(programNumber, number.getText().toString());
        return ((ColorDrawable) number.getBackground()).getColor();
    }

    @Test
    public void cardShowsConditionWeatherAndEachKindOfChange() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 4);
        ListView tracks = shownList(activity);
        // Harbor Downs Park shows a time under its name, and its weather icon is the partly cloudy
        // raw resource.
        assertTrue(AppDriver.rows(tracks), AppDriver.rows(tracks).contains("Harbor Downs Park\n11:00 AM\n"));
        View harbor = tracks.getAdapter().getView(AppDriver.position(tracks, "Harbor Downs Park"), null, tracks);
        assertEquals(R.raw.partlycloudy, shadowOf(((ImageView) harbor.findViewById(R.id.weather_icon)).getDrawable())
                .getCreatedFromResId());

        ListView card = openCard(activity, "Harbor Downs Park");
        // Each race header is followed by its changes. Horse changes read program number, name,
        // text and time; race-level changes read title, text and time.
        assertTrue(AppDriver.rows(card), AppDriver.rows(card).contains("Track Condition\nDirt: Fast\nTurf: Firm\n"
                + "Weather\nPartly Cloudy Wind NW at 9 mph\nTemperature 64\u00b0F\nHumidity 55%\n"
                + "Race 4\n2\nDESERT PROMISE\nJockey change: Clarke, Jenna replaces Alvarez, Mateo\n10:20 AM\n"
                + "Race 5\n8\nSILVER CHARM\nScratched - Veterinarian\n9:05 AM\n3\nQUIET COMET\nWeight changed to 120\n11:00 AM\n"
                + "Race 6\nOff the Turf\nRace moved from Turf to Dirt\n10:45 AM\n"
                + "Distance Change\nDistance changed to 1 Mile\n10:46 AM\n"));
        // A scratch colours the number pink (0xffc0cb), and a weight change colours it blue.
        assertEquals(Color.rgb(0xff, 0xc0, 0xcb), background(card, "SILVER CHARM", "8"));
        assertEquals(Color.BLUE, background(card, "QUIET COMET", "3"));

        // A race-level row names no horse, so tapping it leaves the card on screen.
        AppDriver.clickRow(card, AppDriver.position(card, "Off the Turf"));
        assertTrue(AppDriver.content(activity) instanceof ChangesCardActivity);
        AppDriver.clickRow(card, AppDriver.position(card, "SILVER CHARM"));
        assertTrue(AppDriver.content(activity) instanceof HorseDetailActivity);
        assertTrue(AppDriver.header(activity), AppDriver.header(activity).startsWith("SILVER CHARM"));
    }

    @Test
    public void tracksWithoutChangesShowTheirStatusAndOnlyConditionAndWeather() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 4);
        String tracks = AppDriver.rows(shownList(activity));
        // A track that reports no changes shows that status where other tracks show a time.
        assertTrue(tracks, tracks.contains("Cedar Ridge Downs\nLate changes not reported by this track\n"));
        assertTrue(tracks, tracks.contains("Maple Leaf Raceway\n9:30 AM\n"));

        String card = AppDriver.rows(openCard(activity, "Maple Leaf Raceway"));
        assertTrue(card, card.contains("Track Condition\nAll Weather: Fast\nTurf: Good\nWeather\nCloudy Wind N at 11 mph\n"));
        // No "Race " header appears, so a track without changes lists none.
        assertFalse(card, card.contains("Race "));

        // Back returns from Maple Leaf's card to the track list before the next card is opened.
        activity.onBackPressed();
        AppDriver.settle();
        card = AppDriver.rows(openCard(activity, "Cedar Ridge Downs"));
        assertTrue(card, card.contains("Weather\nClear Wind Calm at 0 mph\nTemperature 55\u00b0F\nHumidity 48%\n"));
        // Cedar Ridge's card leaves out the condition section altogether and keeps the weather.
        assertFalse(card, card.contains("Track Condition"));
    }
}
