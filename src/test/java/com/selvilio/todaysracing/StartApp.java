package com.selvilio.todaysracing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the back-end replacement, boots the launcher under
 * Robolectric, taps the menu rows named in -Dmenu (e.g. -Dmenu=0; "back" presses Back), prints the
 * activity it started (the splash ad), the marked menu row and the texts on screen, and saves
 * target/screen.png (or -Dscreen=PATH). -Dpaid=true starts it as a subscriber (test-only PaidBilling).
 * Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("paid")) {
            PaidBilling.install(true);
        }
        TopFragmentActivity activity = AppDriver.start();
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing" : started.getComponent().getShortClassName()));
        String menu = System.getProperty("menu", "");
        for (String row : menu.split(",")) {
            if (row.isEmpty()) continue;
            if (row.trim().equals("back")) {
                activity.onBackPressed();
                AppDriver.settle();
            } else {
                AppDriver.clickMenu(activity, Integer.parseInt(row.trim()));
            }
        }
        View root = activity.getWindow().getDecorView();
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        int marked = TopFragmentActivity.getMenuSelectedPos();
        System.out.println("menu marks: " + (marked < 0 ? "no row" : AppDriver.texts(list.getAdapter().getView(marked, null, list)).trim()));
        System.out.println(AppDriver.header(activity));
        System.out.print(AppDriver.texts(activity.findViewById(R.id.content_frame)));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
