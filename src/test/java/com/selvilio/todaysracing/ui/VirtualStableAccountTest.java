/*
 * Exercises the virtual-stable account through the UI and checks the outcome on the back end
 * directly through a Delegate. dataState runs before and after each test to reset the shared
 * back-end state: it logs in as "stable", clears the device registration and puts horse 1003 back
 * in the stable, so a test that removes the horse or registers a device does not affect the next
 * one. logInWithDevice hands the push service a device token while logged out and then logs in
 * from menu row 9; the first test checks that the login registers the device. Other tests cover
 * input errors, notification flags, stabling a horse from its details, and three logout outcomes.
 */
package com.selvilio.todaysracing.ui;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvilio.todaysracing.AppDriver;
import com.selvilio.todaysracing.BackendServer;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.fcm.MyFirebaseMessagingService;
import com.selvilio.todaysracing.service.Delegate;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The virtual-stable account as the user "stable" of the back-end data (horse 1003 is in its stable). */
@RunWith(RobolectricTestRunner.class)
public class VirtualStableAccountTest {

    private final Delegate delegate = new Delegate(RuntimeEnvironment.getApplication());

    /** As in the data: logged out, no device registered for "stable", horse 1003 in its stable. */
    @Before
    @After
    public void dataState() throws Exception {
        // The back end must be running before the Delegate calls below.
        BackendServer.ensureStarted();
        // Clears app preferences so the app starts logged out.
        AppDriver.clearPreferences();
        String token = delegate.virtualStableAuthenticateLogin("stable", "Stable&Co").getToken();
        delegate.clearDeviceToken(token, "");
        delegate.addHorseToStable(token, 1003, "T");
    }

    private static void logIn(TopFragmentActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        AppDriver.settle();
    }

    /** The push service got a device token while logged out; the user then logs in from menu row 9. */
    private static TopFragmentActivity logInWithDevice() {
        // The token arrives through a Robolectric-built service before the app starts, while no
        // account is logged in.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-device-9");
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 9);
        logIn(activity, "stable", "Stable&Co");
        return activity;
    }

    private static String token() {
        return PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getVirtualStableAuthenticationToken();
    }

    private boolean deviceRegistered(String token) {
        try {
            // Any exception counts as not registered, so a call refused after logout reads as
            // false.
            return delegate.getCustomExistDevice(token);
        } catch (Exception e) {
            return false;
        }
    }

    private static int menuRows(TopFragmentActivity activity) {
        // The menu has 18 rows while logged in and 17 once logged out, as the tests check.
        return ((ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list)).getAdapter().getCount();
    }

    @Test
    public void loginSendsTheDeviceTokenAndOpensNotifications() {
        TopFragmentActivity activity = logInWithDevice();

        assertTrue(AppDriver.content(activity) instanceof NotificationsFragment);
        assertEquals("Notifications", AppDriver.header(activity));
        assertEquals("stable", PreferenceManager.getSharedPreferences().getString(PreferenceManager.VIRTUAL_STABLE_USERNAME, null));
        assertTrue(deviceRegistered(token()));
        assertEquals(18, menuRows(activity));
    }

    @Test
    public void badLoginInputShowsItsMessage() {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 9);
        TextView message = (TextView) activity.findViewById(R.id.tv_login_message_bottom);

        logIn(activity, "  ", "Stable&Co");
        assertEquals("Please enter your user name.", message.getText().toString());
        logIn(activity, "stable", "");
        assertEquals("Please enter your password.", message.getText().toString());
        // The password differs only in letter case and is still rejected.
        logIn(activity, "stable", "stable&co");
        assertEquals("Invalid user name or password.", message.getText().toString());
        // A failed login stays on the login screen with no token stored.
        assertTrue(AppDriver.content(activity) instanceof LoginVirtualStableActivity);
        assertFalse(PreferenceManager.getInstance(activity).hasVirtualStableAuthenticationToken());
    }

    @Test
    public void notificationPreferencesLoadAndSave() throws Exception {
        TopFragmentActivity activity = logInWithDevice();
        String token = token();
        // Row 0 of DATA holds the flags at indexes 1 to 4, matched in order to the four
        // checkboxes; for example index 3 is race day, checked against chk_raceday at i = 2.
        JSONArray flags = delegate.getPushNotification(token).getJSONArray("DATA").getJSONArray(0);
        int[] ids = {R.id.chk_earlyentries, R.id.chk_finalentries, R.id.chk_raceday, R.id.chk_results};
        for (int i = 0; i < 4; i++) {
            assertEquals("Y".equals(flags.getString(i + 1)), ((CheckBox) activity.findViewById(ids[i])).isChecked());
        }
        // The original flags are written back in finally, since dataState does not reset them.
        try {
            CheckBox raceDay = (CheckBox) activity.findViewById(R.id.chk_raceday);
            raceDay.performClick();
            activity.findViewById(R.id.btn_save).performClick();
            AppDriver.settle();

            assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
            // Compared with the box's state after the click, since the starting state comes from
            // the data.
            assertEquals(raceDay.isChecked() ? "Y" : "N",
                    delegate.getPushNotification(token).getJSONArray("DATA").getJSONArray(0).getString(3));
        } finally {
            delegate.setPushNotification(token, flags.getString(1), flags.getString(2), flags.getString(3), flags.getString(4));
        }
    }

    @Test
    public void horseDetailsAddAndRemoveAfterLogin() throws Exception {
        TopFragmentActivity activity = AppDriver.start();
        AppDriver.clickMenu(activity, 1);
        AppDriver.clickMenu(activity, 0);
        activity.findViewById(R.id.img_primary).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(), "Harbor Downs Park"));
        // The race row is found by its distance and surface line.
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(), "1 1/16 Miles | TURF"));
        assertTrue(AppDriver.clickRow(AppDriver.content(activity).getView(), "BRAVE RUNNER"));

        // Adding while logged out opens the virtual-stable login; after login the app returns to
        // the horse's details.
        activity.findViewById(R.id.btn_add_horse).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.content(activity) instanceof LoginVirtualStableActivity);
        logIn(activity, "stable", "Stable&Co");

        assertEquals("BRAVE RUNNER (MD)", AppDriver.header(activity));
        ToggleButton button = (ToggleButton) activity.findViewById(R.id.btn_add_horse);
        // dataState put horse 1003 in the stable, so the button starts as In Virtual Stable and
        // the first click removes it.
        assertEquals("In Virtual Stable", button.getText().toString());
        button.performClick();
        AppDriver.settle();
        assertEquals("BRAVE RUNNER was removed from your Virtual Stable.", ShadowToast.getTextOfLatestToast());
        assertFalse(button.isChecked());
        // Each change is checked on the back end too, not only on the button.
        assertFalse(delegate.isHorseStabled(token(), 1003, "T"));

        button.performClick();
        AppDriver.settle();
        assertEquals("BRAVE RUNNER was added to your Virtual Stable.", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isChecked());
        assertTrue(delegate.isHorseStabled(token(), 1003, "T"));
    }

    @Test
    public void logoutClearsTheDeviceAndTheAccount() {
        TopFragmentActivity activity = logInWithDevice();
        String token = token();

        // Row 17 is the logout row while logged in.
        AppDriver.clickMenu(activity, 17);

        assertEquals("Succeessfully logout", ShadowToast.getTextOfLatestToast());
        // The device registration is cleared on the back end before the stored account goes.
        assertFalse(deviceRegistered(token));
        assertFalse(PreferenceManager.getInstance(activity).hasVirtualStableAuthenticationToken());
        assertEquals(17, menuRows(activity));
        assertEquals("Today's Racing", AppDriver.header(activity));
    }

    @Test
    public void logoutRefusedByTheServerKeepsTheAccount() {
        // The stored token "expired" is one the back end refuses at logout, so the token and the
        // 18-row menu stay.
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).updateVirtualStableAuthenticationInformation("stable", "expired");
        TopFragmentActivity activity = AppDriver.start();

        AppDriver.clickMenu(activity, 17);

        assertEquals("expired", token());
        assertEquals(18, menuRows(activity));
    }

    @Test
    public void logoutAnsweredAfterTheMenuIsGoneStillClearsTheAccount() {
        TopFragmentActivity activity = logInWithDevice();
        ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        // Clicked on the list directly instead of through AppDriver.clickMenu, so the menu can be
        // removed before the answer is handled.
        menu.performItemClick(menu.getAdapter().getView(17, null, menu), 17, 17);

        // The menu goes away before the server's answer is read.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).commitNow();
        AppDriver.settle();
        // The account is still cleared even though the menu that started the logout is gone.
        assertFalse(PreferenceManager.getInstance(activity).hasVirtualStableAuthenticationToken());
    }
}
