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
        return start(null);
    }

    /** Starts the launcher with {@code intent} (e.g. a notification's), as Android would. */
    public static TopFragmentActivity start(android.content.Intent intent) {
        BackendServer.ensureStarted();
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        TopFragmentActivity activity = Robolectric.buildActivity(TopFragmentActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Forgets every stored preference (logins, push token): PreferenceManager keeps the context of
     * the first test that used it, so what one test stores would otherwise reach the next.
     */
    public static void clearPreferences() {
        com.selvilio.todaysracing.domain.PreferenceManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        com.selvilio.todaysracing.domain.PreferenceManager.getSharedPreferences().edit().clear().commit();
    }

    /**
     * Runs {@code step} while the back end can't be reached (every connection goes through a proxy
     * nobody answers on), then what it queued.
     */
    public static void unreachable(Runnable step) {
        java.net.ProxySelector direct = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new java.net.InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException ioe) {
            }
        });
        try {
            step.run();
        } finally {
            java.net.ProxySelector.setDefault(direct);
        }
        settle();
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

    /** The height the pull-to-refresh header of {@code list} takes: 0 unless it is refreshing. */
    public static int pullHeaderHeight(ListView list) {
        View pullHeader = list.getAdapter().getView(0, null, list);
        pullHeader.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return pullHeader.getMeasuredHeight();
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

    /** The first shown ListView under {@code view} (the one inside a pull-to-refresh list). */
    public static ListView list(View view) {
        return find(view, ListView.class);
    }

    /** The first shown view of {@code type} under {@code view}. */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row of a list as its adapter draws them, off-screen rows too. */
    public static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** The position of the first row of a list that shows {@code text}, or -1. */
    public static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The list of the pager page on screen (a pager's pages carry their position as "section_number"). */
    public static ListView shownPage(TopFragmentActivity activity) {
        int current = ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment page : content(activity).getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("section_number") == current) {
                return list(page.getView());
            }
        }
        throw new AssertionError("no page " + current);
    }

    /** Taps the first row showing {@code text} in the shown lists under {@code view} (a pager's pages too). */
    public static boolean clickRow(View view, String text) {
        if (view instanceof ListView && view.isShown() && position((ListView) view, text) >= 0) {
            clickRow((ListView) view, position((ListView) view, text));
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
