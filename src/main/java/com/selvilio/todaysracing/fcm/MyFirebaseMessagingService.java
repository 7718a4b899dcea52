/*
 * Handles push messages and token refreshes for the app. A data message with a non-empty eventId
 * increments the notification counter stored in PreferenceManager and posts a notification.
 * Tapping that notification opens TopFragmentActivity with the event id. A new registration token
 * is saved in preferences and sent through Delegate together with the stored authentication token.
 * Any exception raised during that send is logged and dropped, so token refresh never fails the
 * service.
 */
package com.selvilio.todaysracing.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.exception.HttpException;
import com.selvilio.todaysracing.service.Delegate;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import org.json.JSONException;

/**
 * Handles Firebase Cloud Messaging push messages.
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * @param remoteMessage message dat to handle
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Only data payloads are read; a message without data is just logged. A data message
        // without an eventId shows no notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String message = remoteMessage.getData().get("message");
            String eventId = remoteMessage.getData().get("eventId");
            // eventId must parse as an int, or parseInt throws here.
            if (!TextUtils.isEmpty(eventId)) {
                sendNotification(message, Integer.parseInt(eventId));
            }
        }
    }

    /**
     * Called when a new FCM token is generated.
     *
     * @param token - new or refreshed token
     */
    @Override
    public void onNewToken(String token) {
        // Catches the checked JSON, HTTP and IO failures of the server call along with any others,
        // so a failed upload is only logged.
        try {
            Log.d(TAG, "Refreshed token: " + token);
            sendRegistrationToServer(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Stores the token locally and sends it to the server together with the
     * stored authentication token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) throws JSONException, HttpException, IOException {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String authToken = preferenceManager.getVirtualStableAuthenticationToken();
        // registeredId is read before the update below, so both checks compare the new token with
        // the previously stored one.
        String registeredId = preferenceManager.getRegisterId();
        if (TextUtils.isEmpty(registeredId)
                || !TextUtils.equals(token, registeredId)) {
            preferenceManager.updateRegisterId(token);
        }
        // Sends when an auth token exists or the token changed. For example, if the stored token
        // is "a", the new one is "a" and there is no auth token, nothing is saved or sent. A new
        // token "b" with no auth token is saved and sent with the empty auth token.
        if ((!TextUtils.isEmpty(authToken)) || (!TextUtils.equals(token, registeredId))) {
            new Delegate(this).setDeviceToken(authToken,
                    token);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM
     * message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, int eventid) {
        // The count is persisted before the notification is built and becomes its badge number
        // through setNumber. Each message raises it by one.
        int count = PreferenceManager.getInstance(this).getNotificationCount() + 1;
        PreferenceManager.getInstance(this).updateNotificationCount(count);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.app_logo);
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setSmallIcon(R.drawable.msg);
        notificationBuilder.setContentTitle("Today's Racing");
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setNumber(count);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(messageBody));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        Intent intent = new Intent(this, TopFragmentActivity.class);
        // The activity receives the event id under "eventid" and a flag marking the launch as
        // coming from a notification.
        intent.putExtra("eventid", eventid);
        intent.putExtra("isfromnotification", true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the activity's declared parent activities to the stack, so Back from the opened
        // screen goes through them instead of leaving the app.
        stackBuilder.addParentStack(TopFragmentActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later need a channel before notify; creating it again with the same id
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "TodaysRacing",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one; the count set above
        // shows how many have arrived.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
