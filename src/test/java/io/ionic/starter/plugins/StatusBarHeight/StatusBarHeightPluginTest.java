/*
 * Checks that getStatusBarHeight resolves the status-bar inset converted from pixels to dp. A 75
 * px status-bar inset is written into the window's root by reflection before the call, and the
 * xxhdpi qualifier fixes the density at 3.
 */
package io.ionic.starter.plugins.StatusBarHeight;

import android.app.Activity;
import android.graphics.Insets;
import android.view.WindowInsets;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class StatusBarHeightPluginTest {

    @Test
    public void resolvesTheStatusBarInsetInDp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The window's root insets as the window manager would report a 75 px status bar.
        ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets",
                new WindowInsets.Builder().setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 75, 0, 0)).build());
        StatusBarHeightPlugin plugin = new StatusBarHeightPlugin();
        plugin.setBridge(new Bridge(activity));
        PluginCall call = new PluginCall();

        plugin.getStatusBarHeight(call);

        // 75 px divided by a density of 3.0 gives 25 dp, the height expected next; this assert
        // guards that arithmetic.
        assertEquals(3.0f, activity.getResources().getDisplayMetrics().density, 0);
        assertEquals(25.0, call.getResolved().getDouble("height"), 1e-6);
    }
}
