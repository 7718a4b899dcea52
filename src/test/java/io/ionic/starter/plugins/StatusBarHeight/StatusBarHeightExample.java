package io.ionic.starter.plugins.StatusBarHeight;

import android.app.Activity;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for the StatusBarHeight plug-in, run with
 * {@code mvn test -Dtest=StatusBarHeightExample -Dsurefire.failIfNoSpecifiedTests=false}: a
 * Capacitor bridge (the stand-in in stubs/java/com/getcapacitor) holding a running activity, one
 * getStatusBarHeight call, and what the call was resolved or rejected with. Robolectric's default
 * window has no status bar, so the height is 0 there.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarHeightExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatusBarHeightPlugin plugin = new StatusBarHeightPlugin();
        plugin.setBridge(new Bridge(activity));
        PluginCall call = new PluginCall();

        plugin.getStatusBarHeight(call);

        if (call.getResolved() != null) {
            System.out.println("getStatusBarHeight resolved " + call.getResolved());
        } else {
            System.out.println("getStatusBarHeight rejected: " + call.getRejectMessage() + " " + call.getRejectException());
        }
    }
}
