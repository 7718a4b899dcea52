/*
 * Taps the Video Replay row of a results race and follows what the app does: a LoginActivity when
 * no subscriber login is stored, then a ReplayActivity intent whose VIDEO_URI points at the back
 * end's stream. tapVideo clears stored preferences before starting, so each test begins logged
 * out, and it clears started activities so later reads see only intents from the tap on. Other
 * tests cover login input errors, a locked account's contact mail, a login without a video
 * subscription, logout from the menu, a race that plays without login, and the timing in
 * VideoHelper.getConnectionSpeed.
 */
package com.selvilio.todaysracing.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.BackendServer;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.util.VideoHelper;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A results race's Video row: the subscriber login it may need, then the replay. */
@RunWith(RobolectricTestRunner.class)
public class VideoReplayTest {

    /** Starts the app with no login stored and taps the Video row of yesterday's race {@code race} at {@code track}. */
    private static TopFragmentActivity tapVideo(String track, String race) {
        // Clears stored preferences first, so no login token from an earlier test is present.
        AppDriver.clearPreferences();
        TopFragmentActivity activity = AppDriver.start();
        ListView page = EntriesTest.openRace(activity, 1, R.id.img_secondary, track, race);
        // Drops intents started while opening the race, so the tests can expect null when the tap
        // starts nothing.
        shadowOf(activity).clearNextStartedActivities();
        AppDriver.clickRow(page, AppDriver.position(page, "Video Replay"));
        return activity;
    }

    /** Logs in on the login screen; returns the message it shows under the form. */
    private static String logIn(TopFragmentActivity activity, String user, String password) {
        // The login view is fetched once per call; repeated calls in one test reuse the same login
        // screen and read its message again.
        View login = AppDriver.content(activity).getView();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.settle();
        // An empty message means the login went through, as the first replay test expects.
        return ((TextView) login.findViewById(R.id.tv_login_message_bottom)).getText().toString();
    }

    @Test
    public void replayNeedsASubscriberLoginThenPlaysTheBackEndsVideo() {
        TopFragmentActivity activity = tapVideo("Cedar Ridge Downs", "Starter Allowance");
        assertTrue(AppDriver.content(activity) instanceof LoginActivity);
        // Nothing is started before login; the replay waits for it.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("", logIn(activity, "racer", "Gallop#2024"));
        assertTrue(PreferenceManager.getInstance(activity).hasAuthenticationToken());
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        // Yesterday as yyyyMMdd, because the secondary results card is yesterday's date.
        String day = DateFormatUtils.format(DateUtils.addDays(new Date(), -1), "yyyyMMdd");
        assertTrue(replay.getStringExtra(ReplayActivity.VIDEO_URI),
                replay.getStringExtra(ReplayActivity.VIDEO_URI).startsWith("https://localhost/Video/Stream/CTE_" + day + "_E1_"));

        ReplayActivity player = Robolectric.buildActivity(ReplayActivity.class, replay).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video);
        assertEquals(replay.getStringExtra(ReplayActivity.VIDEO_URI), shadowOf(video).getVideoURIString());
        // The prepared callback is fired by hand with a MediaPlayer whose start does nothing; the
        // app's prepared handling then shows the provider toast.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public void start() {
                // The stream is placeholder bytes; only the start is wanted.
            }
        });
        assertEquals("Video provided by Racing Replay Network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginKeepsNoPasswordAndLogsOutFromTheMenu() {
        TopFragmentActivity activity = tapVideo("Cedar Ridge Downs", "Starter Allowance");
        logIn(activity, "racer", "Gallop#2024");
        // No PASSWORD key is kept in shared preferences after login.
        assertFalse(PreferenceManager.getSharedPreferences().contains(PreferenceManager.PASSWORD));
        ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        // While logged in, menu row 17 is the logout row.
        assertEquals(activity.getString(R.string.logout_title), AppDriver.texts(menu.getAdapter().getView(17, null, menu)).trim());

        AppDriver.clickMenu(activity, 17);
        assertFalse(PreferenceManager.getInstance(activity).hasAuthenticationToken());
        // After logout the menu has 17 rows, so the logout row is gone.
        assertEquals(17, menu.getAdapter().getCount());
    }

    @Test
    public void connectionSpeedTimesTheImageDownloads() throws Exception {
        BackendServer.ensureStarted();
        long start = System.nanoTime();
        double kbps = VideoHelper.getConnectionSpeed();
        double seconds = (System.nanoTime() - start) / 1e9;
        // The three runs' downloads are most of the call, so their timed total is well over a quarter of it.
        assertTrue(kbps + " kbps in " + seconds + " s", 3 * 468.0 / kbps >= seconds / 4);
    }

    @Test
    public void badLoginInputShowsItsMessageAndALockedAccountItsContactLink() {
        TopFragmentActivity activity = tapVideo("Cedar Ridge Downs", "Starter Allowance");
        // A username of only a space counts as empty.
        assertEquals(activity.getString(R.string.login_error_empty_username), logIn(activity, " ", "Gallop#2024"));
        assertEquals(activity.getString(R.string.login_error_empty_password), logIn(activity, "racer", ""));
        // A wrong password for a known user gives login_error_invalid and stores no token.
        assertEquals(activity.getString(R.string.login_error_invalid), logIn(activity, "racer", "Gallop"));
        assertFalse(PreferenceManager.getInstance(activity).hasAuthenticationToken());

        assertEquals(activity.getString(R.string.login_error_locked), logIn(activity, "locked", "Paddock1"));
        View login = AppDriver.content(activity).getView();
        // For a locked account the login button is hidden and the message becomes a contact link.
        assertEquals(View.GONE, login.findViewById(R.id.btn_login).getVisibility());
        login.findViewById(R.id.tv_login_message_bottom).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, and the mail is an ACTION_SEND
        // to app_contact_email.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.app_contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aLoginWithoutVideoSubscriptionGetsTheSubscriptionScreen() {
        TopFragmentActivity activity = tapVideo("Cedar Ridge Downs", "Starter Allowance");
        logIn(activity, "fan", "Trifecta99");
        // The user "fan" logs in but has no video subscription, so a subscription page replaces
        // the replay and no activity is started.
        assertTrue(AppDriver.content(activity) instanceof BrowserActivity);
        assertTrue(AppDriver.texts(AppDriver.content(activity).getView()).startsWith("Subscription Required\n"
                + "A subscription is needed to view this page.\nView Subscriptions\n"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aYearbookRacePlaysWithoutLogin() {
        // This race plays at once, with no login screen and no token stored.
        TopFragmentActivity activity = tapVideo("Glenmoor Park", "THE OCALA SPRINT");
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertTrue(replay.getStringExtra(ReplayActivity.VIDEO_URI), replay.getStringExtra(ReplayActivity.VIDEO_URI).contains("/GLN_"));
        assertFalse(PreferenceManager.getInstance(activity).hasAuthenticationToken());
    }
}
