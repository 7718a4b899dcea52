/*
 * Drives the messaging service with intents shaped like the ones the messaging library delivers,
 * then checks what follows. A data message with an event id posts a notification whose tap opens
 * that event's race, and one without an id posts nothing. A new token is stored in preferences and
 * registered with the back end for the signed-in account. The last two tests hand an event answer
 * straight to EntriesDatesFragment.serverResponse and check the pages it opens. Every test starts
 * the back end and clears stored preferences before and after, so no test sees another's sign-in
 * or register id.
 */
package com.selvilio.todaysracing.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.BackendServer;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.fragments.EntriesDatesFragment;
import com.selvilio.todaysracing.service.Delegate;
import com.selvilio.todaysracing.ui.EntriesRaceActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Application context, used to reach the notification system service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One service per test, built through Robolectric so its create step has run before
     * handleIntent is called.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /**
     * Runs both before and after each test, so preferences are empty on entry and none are left
     * behind; the back end is made sure to be running because the tests below call it.
     */
    @Before
    @After
    public void noStoredPreferences() {
        BackendServer.ensureStarted();
        AppDriver.clearPreferences();
    }

    /** Hands the service a data message the way the library's receiver does: as a RECEIVE intent. */
    private void receive(String message, String eventId) {
        // Only the "message" key is always set.
        RemoteMessage.Builder builder =
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", message);
        // A null eventId leaves the key out entirely, which is the case
        // aMessageWithoutAnEventPostsNothing depends on.
        if (eventId != null) {
            builder.addData("eventId", eventId);
        }
        // The action is set by hand so that the service treats the intent as an incoming message.
        service.handleIntent(builder.build().toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void openingTheNotificationShowsTheEventsRace() {
        receive("Race 4 at Harbor Downs Park: final entries are out", "5001");

        // The post is looked up under notification id 0, so the test depends on the service
        // posting under that id.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("Race 4 at Harbor Downs Park: final entries are out", shadowOf(notification).getContentText());
        // The content intent can hold a stack of intents, and the last one is the activity the tap
        // lands on, so the app is started with it.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        TopFragmentActivity activity = AppDriver.start(intents[intents.length - 1]);

        assertTrue(AppDriver.content(activity) instanceof EntriesRaceActivity);
        assertEquals("Harbor Downs Park", AppDriver.header(activity));
        String screen = AppDriver.texts(activity.findViewById(R.id.content_frame));
        // Event 5001 opens race 4 at Harbor Downs Park, with the stakes title on the race page.
        assertTrue(screen, screen.startsWith("RACE 4\n") && screen.contains("THE HARBOR LIGHT STAKES (Grade II)"));
    }

    @Test
    public void aMessageWithoutAnEventPostsNothing() {
        receive("Race 4 at Harbor Downs Park: final entries are out", null);
        // size() counts every posted notification, so zero proves the message was dropped, not
        // posted without a link.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aNewTokenIsStoredAndSentForTheAccount() throws Exception {
        // Signs in as the stable account, clears any device token already registered for it and
        // stores the sign-in. This gives the service an account to send the new token for, and
        // keeps the later existence check from passing on a leftover registration.
        Delegate delegate = new Delegate(app);
        String token = delegate.virtualStableAuthenticateLogin("stable", "Stable&Co").getToken();
        delegate.clearDeviceToken(token, "");
        PreferenceManager.getInstance(app).updateVirtualStableAuthenticationInformation("stable", token);

        // The token travels in the "token" extra of a NEW_TOKEN intent.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-device-22"));

        assertEquals("fcm-device-22", PreferenceManager.getInstance(app).getRegisterId());
        assertTrue(delegate.getCustomExistDevice(token));
        // Removes the registration again so that a later run starts with no device for the
        // account.
        delegate.clearDeviceToken(token, "fcm-device-22");
    }

    /** An event answered with two races (4 and 5 at Harbor Downs Park today) opens a page for each. */
    @Test
    public void anEventOfTwoRacesShowsBoth() throws Exception {
        TopFragmentActivity activity = AppDriver.start();
        JSONObject event = new Delegate(app).getEventIdResponse(5001);
        JSONArray races = event.getJSONArray("DATA");
        // Re-parsing the first race row's text gives a separate copy, so the first race stays as
        // it was; the copy gets 5 at index 5 and is appended as the second race.
        races.put(new JSONArray(races.getJSONArray(0).toString()).put(5, 5));

        // A new fragment is used only for its serverResponse handler; the pages it opens show in
        // the running activity.
        new EntriesDatesFragment<JSONObject>().serverResponse(event);
        AppDriver.settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 is the appended race. It shows SILVER CHARM scratched and not race 4's stakes
        // title.
        pager.setCurrentItem(1);
        AppDriver.settle();
        String shown = AppDriver.rows(AppDriver.shownPage(activity));
        assertTrue(shown, shown.contains("SILVER CHARM\nSCRATCHED\n"));
        assertFalse(shown, shown.contains("THE HARBOR LIGHT STAKES"));
    }

    @Test
    public void anEventAnswerWithoutRacesOpensNoRace() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 0);

        // An empty answer has no DATA array, so the screen stays on the dates fragment that menu
        // row 0 opened.
        new EntriesDatesFragment<JSONObject>().serverResponse(new JSONObject());
        AppDriver.settle();
        assertTrue(AppDriver.content(activity) instanceof EntriesDatesFragment);
    }
}
