package com.selvilio.todaysracing.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvilio.todaysracing.service.Delegate;

/**
 * Base class of the tasks that call the back end. The default doInBackground runs
 * runBackgroundTask and keeps any exception it throws; onPostExecute closes the progress dialog and
 * then calls postExecuteSuccess with a non-null result, or postExecuteFail when an exception was
 * reported through onException or the result is null.
 *
 * Subclasses that override doInBackground report their errors through onException themselves.
 */
public abstract class GetAsyncTask<T> extends AsyncTask<Object, Void, T> {

    private static final String TAG = "GetAsyncTask";

    private final Context mContext;
    private final String mName;
    private final boolean mShowProgressDialog;
    private ProgressDialog mProgressDialog;
    private Delegate mDelegate;
    private Exception mException;

    public GetAsyncTask(Context context, String name, boolean showProgressDialog) {
        mContext = context;
        mName = name;
        mShowProgressDialog = showProgressDialog;
    }

    public GetAsyncTask(Context context, String name) {
        this(context, name, true);
    }

    @Override
    protected void onPreExecute() {
        // A dialog needs a running activity as its window owner.
        if (mShowProgressDialog && mContext instanceof Activity) {
            mProgressDialog = ProgressDialog.show(mContext, null, null, true, false);
        }
    }

    @Override
    protected T doInBackground(Object... params) {
        try {
            return runBackgroundTask(params);
        } catch (Exception e) {
            onException("Error running " + mName, e);
            return null;
        }
    }

    /**
     * Work done off the main thread by the default doInBackground. Returning null counts as a
     * failure.
     */
    protected T runBackgroundTask(Object... params) throws Exception {
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        dismissProgressDialog();
        if (mException != null || result == null) {
            postExecuteFail(mException);
        } else {
            postExecuteSuccess(result);
        }
    }

    protected void postExecuteSuccess(T result) {
    }

    /**
     * The exception is null when the task only produced no result.
     */
    protected void postExecuteFail(Exception ex) {
        Log.w(TAG, mName + " failed", ex);
    }

    /**
     * Keeps the exception for onPostExecute and logs it. May be called from any thread.
     */
    protected void onException(String message, Exception e) {
        mException = e;
        Log.e(TAG, mName + ": " + message, e);
    }

    protected Delegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = new Delegate(mContext);
        }
        return mDelegate;
    }

    public Context getContext() {
        return mContext;
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
