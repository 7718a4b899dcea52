package com.selvilio.todaysracing.task;

import android.content.Context;

import com.selvilio.todaysracing.service.ServerResponse;

/**
 * Push-notification requests: "get-notifictions" answers the stored preferences (JSONObject),
 * "set-notifictions" (params: four "Y"/"N" flags) answers "OK", and "event-id" (params[0] = event
 * id) answers the races of a pushed event (JSONObject). The callback gets null when the request
 * failed.
 */
public class NotificationAsyncTask<T> extends ServerResponseAsyncTask<T> {

    private static final String GET_NOTIFICATION = "get-notifictions";
    private static final String SET_NOTIFICATION = "set-notifictions";
    private static final String EVENT_ID = "event-id";

    private final String mAuthenticationToken;
    private final String mRequestType;

    public NotificationAsyncTask(Context context, String authenticationToken, boolean showProgressDialog,
                                 String requestType, ServerResponse<T> serverResponse) {
        super(context, "NotificationAsyncTask", showProgressDialog, serverResponse);
        mAuthenticationToken = authenticationToken;
        mRequestType = requestType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T runBackgroundTask(Object... params) throws Exception {
        if (GET_NOTIFICATION.equals(mRequestType)) {
            return (T) getDelegate().getPushNotification(mAuthenticationToken);
        } else if (SET_NOTIFICATION.equals(mRequestType)) {
            return (T) getDelegate().setPushNotification(mAuthenticationToken,
                    (String) params[0], (String) params[1], (String) params[2], (String) params[3]);
        } else if (EVENT_ID.equals(mRequestType)) {
            return (T) getDelegate().getEventIdResponse(((Number) params[0]).intValue());
        }
        throw new IllegalArgumentException("Unknown request type " + mRequestType);
    }
}
