package com.selvilio.todaysracing.task;

import android.content.Context;

import com.selvilio.todaysracing.service.ServerResponse;

/**
 * Virtual-stable account requests: "login" (params: user name, password) answers a LoginResult;
 * "set-token" and "logout" register or clear the device's push token for the virtual-stable
 * token and answer "OK". The callback gets null when a login or set-token request failed; a failed
 * logout is not reported, since its caller reads every reply as a String and only "OK" logs out.
 */
public class GCMAsyncTask<T> extends ServerResponseAsyncTask<T> {

    private static final String LOGIN = "login";
    private static final String SET_TOKEN = "set-token";
    private static final String LOGOUT = "logout";

    private final String mAuthenticationToken;
    private final String mRequestType;
    private final String mRegisterId;

    public GCMAsyncTask(Context context, String authenticationToken, boolean showProgressDialog, String requestType,
                        ServerResponse<T> serverResponse, String registerId) {
        super(context, "GCMAsyncTask", showProgressDialog, serverResponse);
        mAuthenticationToken = authenticationToken;
        mRequestType = requestType;
        mRegisterId = registerId;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T runBackgroundTask(Object... params) throws Exception {
        if (LOGIN.equals(mRequestType)) {
            return (T) getDelegate().virtualStableAuthenticateLogin((String) params[0], (String) params[1]);
        } else if (SET_TOKEN.equals(mRequestType)) {
            return (T) getDelegate().setDeviceToken(mAuthenticationToken, mRegisterId);
        } else if (LOGOUT.equals(mRequestType)) {
            return (T) getDelegate().clearDeviceToken(mAuthenticationToken, mRegisterId);
        }
        throw new IllegalArgumentException("Unknown request type " + mRequestType);
    }

    @Override
    protected boolean reportsFailure() {
        return !LOGOUT.equals(mRequestType);
    }
}
