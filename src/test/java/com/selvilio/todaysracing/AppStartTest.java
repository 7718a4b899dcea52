package com.selvilio.todaysracing;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilio.todaysracing.ui.SplashAdsActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsMenuWelcomeAndSplash() {
        TopFragmentActivity activity = Robolectric.buildActivity(TopFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        assertEquals(17, menu.getAdapter().getCount());
        assertEquals(activity.getString(R.string.title_todays_racing),
                ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertEquals(SplashAdsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
