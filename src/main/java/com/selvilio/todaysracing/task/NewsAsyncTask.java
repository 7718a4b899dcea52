package com.selvilio.todaysracing.task;

import android.content.Context;

import com.selvilio.todaysracing.service.ServerResponse;

import org.json.JSONArray;

/**
 * Loads the news feed ("news-feed", no parameters) or the items of one feed ("news-detatil",
 * params[0] = feed id) and hands the array to the callback, or null when the request failed.
 */
public class NewsAsyncTask extends ServerResponseAsyncTask<JSONArray> {

    private static final String NEWS_FEED = "news-feed";
    private static final String NEWS_DETATIL = "news-detatil";

    private final String mRequestType;

    public NewsAsyncTask(Context context, ServerResponse<JSONArray> serverResponse, boolean showProgressDialog,
                         String requestType) {
        super(context, "NewsAsyncTask", showProgressDialog, serverResponse);
        mRequestType = requestType;
    }

    @Override
    protected JSONArray runBackgroundTask(Object... params) throws Exception {
        if (NEWS_FEED.equals(mRequestType)) {
            return getDelegate().getNewsFeed();
        } else if (NEWS_DETATIL.equals(mRequestType)) {
            return getDelegate().getNewsDetatil(String.valueOf(params[0]));
        }
        throw new IllegalArgumentException("Unknown request type " + mRequestType);
    }
}
