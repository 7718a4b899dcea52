/*
 * Opens the news screen from menu row 6 and checks its pull-to-refresh list. The list shows group
 * headers followed by their items, with ads between groups. Images load from the back end's image
 * path. Articles page across headers and ads, and a second pull made while the first is in flight
 * must not double the rows. Adapter position 0 is the pull header, so every read starts at 1.
 * Images arrive asynchronously, so image() settles the main loop before checking the view's tag
 * and drawable.
 */
package com.selvilio.todaysracing.fragments;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    /**
     * Base of every expected image URL; each tag checked below is this base plus a file name.
     */
    private static final String IMAGES = "http://localhost:8080/service/images/";

    private static ListView openNews(TopFragmentActivity activity) {
        AppDriver.clickMenu(activity, 6);
        // The adapter sits on the list inside the pull-to-refresh wrapper, not on the wrapper
        // itself.
        return ((PullToRefreshListView) activity.findViewById(R.id.list_news)).getRefreshableView();
    }

    /** The image a row shows once its load has arrived; the tag names the URL it was loaded from. */
    private static ImageView image(ImageView view, String url) {
        AppDriver.settle();
        // The tag shows which URL the image came from, and a non-null drawable shows the load
        // arrived.
        assertEquals(url, view.getTag());
        assertNotNull(view.getDrawable());
        return view;
    }

    @Test
    public void newsShowsEachGroupWithItsItemsAndImages() {
        TopFragmentActivity activity = AppDriver.start();
        ListView list = openNews(activity);

        assertEquals("News", AppDriver.header(activity));
        List<String> rows = new ArrayList<String>();
        // Starts at 1 to skip the pull header, and keeps only each row's first text line.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).split("\n")[0]);
        }
        // The last group has no items; the list is still filled once its (empty) reply arrives.
        assertEquals(Arrays.asList("America's Best Racing", "Five horses to watch this weekend",
                "Behind the scenes on the backstretch", "Ad", "Industry News",
                "Silver Valley Downs extends its spring meet", "New safety rules for turf racing",
                "Handicapping Corner", "Ad"), rows);
        // Position 2 is the first item of the first group, and it has an image of its own.
        image((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.img_icon), IMAGES + "watch.png");
        // An item without an image shows its group's default image.
        image((ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.img_icon), IMAGES + "abr.png");
    }

    @Test
    public void articleStepsToNextAndPreviousItemsOverHeadersAndAds() {
        TopFragmentActivity activity = AppDriver.start();
        // Position 3, counted after the pull header, is "Behind the scenes on the backstretch".
        AppDriver.clickRow(openNews(activity), 3);
        TextView title = (TextView) activity.findViewById(R.id.txt_news_title);

        assertEquals("BEHIND THE SCENES ON THE BACKSTRETCH", title.getText().toString());
        assertEquals("A morning with the grooms, hot walkers and exercise riders who keep a barn running.",
                ((TextView) activity.findViewById(R.id.txt_news_desc)).getText().toString().trim());
        // This item has no image of its own, so the article shows its group's default, just as the
        // list does.
        image((ImageView) activity.findViewById(R.id.img_news), IMAGES + "abr.png");

        // Backward from this article steps over the Ad row and the Industry News header to the
        // Silver Valley Downs item; forward returns to the starting article.
        activity.findViewById(R.id.btn_backward).performClick();
        assertEquals("SILVER VALLEY DOWNS EXTENDS ITS SPRING MEET", title.getText().toString());
        // The Silver Valley item brings its own image, so the shown image changes with the
        // article.
        image((ImageView) activity.findViewById(R.id.img_news), IMAGES + "svd.png");
        activity.findViewById(R.id.btn_forward).performClick();
        assertEquals("BEHIND THE SCENES ON THE BACKSTRETCH", title.getText().toString());
    }

    /** The first line of each row but the pull header (an item's time changes with the clock). */
    private static List<String> titles(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).split("\n")[0]);
        }
        return rows;
    }

    @Test
    public void aPullWhileDetailsAreStillComingShowsTheNewsOnce() {
        TopFragmentActivity activity = AppDriver.start();
        ListView list = openNews(activity);
        List<String> shown = titles(list);
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.list_news);

        // The first pull starts, and running a single main-looper task lets it read the feed while
        // its detail requests are still pending.
        pull.setRefreshing();
        // The feed is read and its groups' details are asked for; they have not arrived yet.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // A second pull starts before those details arrive. After settling, the titles must match
        // the first load exactly, so neither pull adds its rows twice.
        pull.setRefreshing();
        AppDriver.settle();
        assertEquals(shown, titles(list));
    }
}
