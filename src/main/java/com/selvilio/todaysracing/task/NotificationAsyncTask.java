package com.selvilio.todaysracing.task;

import android.content.Context;

import com.selvilio.todaysracing.service.ServerResponse;

/**
 * Push-notification requests: "get-notifictions" answers the stored preferences (JSONObject),
 * "set-notifictions" (params: four "Y"/"N" flags) answers "OK", and "event-id" (params[0] = event
 * id) answers the races of a pushed event (JSONObject). The callback gets null when the request
 * failed.
 */
public class NotificationAsyncTask<T> extends GetAsyncTask<T> {

    private static final String GET_NOTIFICATION = "get-notifictions";
    private static final String SET_NOTIFICATION = "set-notifictions";
    private static final String EVENT_ID = "event-id";

    private final String mAuthenticationToken;
    private final String mRequestType;
    private final ServerResponse<T> mServerResponse;

    public NotificationAsyncTask(Context context, String authenticationToken, boolean showProgressDialog,
                                 String requestType, ServerResponse<T> serverResponse) {
        super(context, "NotificationAsyncTask", showProgressDialog);
        mAuthenticationToken = authenticationToken;
        mRequestType = requestType;
        mServerResponse = serverResponse;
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

    @Override
    protected void postExecuteSuccess(T result) {
        if (mServerResponse != null) {
            mServerResponse.serverResponse(result);
        }
    }

    @Override
    protected void postExecuteFail(Exception ex) {
        super.postExecuteFail(ex);
        if (mServerResponse != null) {
            mServerResponse.serverResponse(null);
        }
    }
}
