/*
 * Static helpers that start outside activities: a browser view of a URL or an email send through a
 * chooser. Each has an overload taking string resource ids, which it resolves with the given
 * Context before calling the string version.
 */
package com.selvilio.todaysracing.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class IntentHelper {
    private static final String TAG = IntentHelper.class.getName();

    public static void launchBrowser(Context context, int urlResourceId) {
        launchBrowser(context, context.getString(urlResourceId));
    }

    public static void launchBrowser(Context context, String url) {
        Log.d(TAG, String.format("Starting browser activity; url = [%s]", url));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Starting an activity from a Context that is not an Activity needs a new task, so this
        // flag lets callers pass any Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static void launchEmail(Context context, int toResourceId, int subjectResourceId, int chooserTitleResourceId) {
        launchEmail(context, context.getString(toResourceId), context.getString(subjectResourceId),
                context.getString(chooserTitleResourceId));
    }

    public static void launchEmail(Context context, String to, String subject, String chooserTitle) {
        Log.d(TAG, String.format("Starting email activity; to = [%s], subject = [%s], chooserTitle = [%s]",
                to, subject, chooserTitle));

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("plain/text");
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The chooser lets the user pick a handling app under the given title, instead of a
        // default app opening directly.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    private IntentHelper() { }
}
