package com.selvilio.todaysracing;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilio.todaysracing.ui.TopFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the back-end replacement and the launcher, runs the app's AsyncTasks in
 * place, and taps and reads the screen as a user would.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static TopFragmentActivity start() {
        BackendServer.ensureStarted();
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        TopFragmentActivity activity = Robolectric.buildActivity(TopFragmentActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs what the main looper has queued, including what those tasks post in turn. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void clickMenu(TopFragmentActivity activity, int row) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        clickRow(menu, row);
    }

    /** Taps row {@code position} of a list (header rows count, as the click handlers see them). */
    public static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
    }

    public static Fragment content(TopFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static String header(TopFragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.header_title)).getText().toString();
    }

    /** The visible texts under {@code view}, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
