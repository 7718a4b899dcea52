/*
 * Turns the GetAsyncTask outcome into one callback. A non-null result goes to the ServerResponse;
 * a failure is logged by the base class and then passed on as null, unless reportsFailure returns
 * false.
 */
package com.selvilio.todaysracing.task;

import android.content.Context;

import com.selvilio.todaysracing.service.ServerResponse;

/**
 * A request task that hands its result to a ServerResponse, or null when the request failed and
 * reportsFailure() says so.
 */
public abstract class ServerResponseAsyncTask<T> extends GetAsyncTask<T> {

    private final ServerResponse<T> mServerResponse;

    protected ServerResponseAsyncTask(Context context, String name, boolean showProgressDialog,
                                      ServerResponse<T> serverResponse) {
        super(context, name, showProgressDialog);
        mServerResponse = serverResponse;
    }

    /**
     * Subclasses return false to keep failures from reaching the callback.
     */
    protected boolean reportsFailure() {
        return true;
    }

    @Override
    protected void postExecuteSuccess(T result) {
        // With no callback, the result is dropped.
        if (mServerResponse != null) {
            mServerResponse.serverResponse(result);
        }
    }

    @Override
    protected void postExecuteFail(Exception ex) {
        super.postExecuteFail(ex);
        if (mServerResponse != null && reportsFailure()) {
            mServerResponse.serverResponse(null);
        }
    }
}
