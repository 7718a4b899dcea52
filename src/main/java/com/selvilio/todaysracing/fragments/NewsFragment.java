/*
 * Builds the news list in two stages: one feed request, then one detail request for each feed
 * group. refresh raises loadCount and sends the feed request through a forLoad wrapper, so only
 * replies from the latest refresh reach serverResponse. In NEWSFEED mode each group becomes a
 * header entry and starts its detail request, and mRequestType switches to NEWSDETATIL. Each
 * detail reply is paired with the group at newsGroupIndex, counted by arrival, and appends that
 * group's header, its items and possibly ads to newsItemDataList. When the last group's reply
 * arrives, the adapter is refilled, and clicking a row opens NewsItemActivity on that list.
 */
package com.selvilio.todaysracing.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.adapters.NewsAdapter;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.News;
import com.selvilio.todaysracing.service.ServerResponse;
import com.selvilio.todaysracing.task.NewsAsyncTask;
import com.selvilio.todaysracing.ui.NewsItemActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.google.android.gms.ads.AdSize;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment implements TopFragmentActivity.Refreshable, ServerResponse<JSONArray>,
        PullToRefreshBase.OnRefreshListener<ListView>
{

    private static final String TAG = "NewsFragment";

    private ServerResponse<JSONArray> mServerResponse;
    private boolean showProgressDialog;
    private NewsAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;

    /**
     * One entry per feed group, in feed order, kept so detail replies can be matched to their
     * group.
     */
    private ArrayList<News> newsHeaderDataList;
    /**
     * The flat list shown and passed to the item screen: each group's header followed by its
     * items, with ad rows mixed in.
     */
    private ArrayList<News> newsItemDataList;
    /**
     * Number of detail replies handled so far in the current load; it doubles as the index of the
     * group the next reply belongs to.
     */
    public int newsGroupIndex;
    /**
     * Number of feed groups expected; the reply at index headerNewsCount - 1 finishes the list.
     */
    private int headerNewsCount;
    /**
     * Counts the refreshes; a response is read only while its refresh is the latest.
     */
    private int loadCount;

    public static final String NEWSDATA = "news";
    public static final String POSITION = "position";
    public static final String NEWS_FEED = "news-feed";
    public static final String NEWS_DETATIL = "news-detatil";

    public enum RequestType
    {
        NOREQUEST, NEWSFEED, NEWSDETATIL
    }

    /**
     * Decides how serverResponse reads a reply, and is shared by all replies of one load.
     */
    private RequestType mRequestType = RequestType.NOREQUEST;

    @Override
    public String getStringTitle()
    {
        return null;
    }

    @Override
    public String getSubTitle()
    {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.news, null);
        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.list_news);
        showProgressDialog = true;
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setDrawingCacheEnabled(false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Fragment newsFragment = new NewsItemActivity();
                Bundle args = new Bundle();
                args.putSerializable(NEWSDATA, newsItemDataList);
                // The clicked position is lowered by one before it is used as an index into
                // newsItemDataList.
                args.putInt(POSITION, position - 1);
                newsFragment.setArguments(args);
                TopFragmentActivity.navigateChildTo(newsFragment);
            }
        });

        adapter = new NewsAdapter(getActivity());
        mPullRefreshListView.setAdapter(adapter);
        // Must be set before refresh, because the forLoad wrapper forwards replies through this
        // field.
        mServerResponse = this;
        TopFragmentActivity.setHeaders(this);
        refresh();
    }

    @Override
    public int getTitle()
    {
        return R.string.title_news;
    }

    @Override
    public int getNavImage()
    {
        return R.drawable.menu_selector;
    }

    @Override
    public void refresh()
    {
        // Restarting the index and raising loadCount means replies tagged with the old count, for
        // example 3 after the count becomes 4, are dropped by forLoad.
        newsGroupIndex = 0;
        mRequestType = RequestType.NEWSFEED;
        new NewsAsyncTask(getActivity(), forLoad(++loadCount), showProgressDialog, NEWS_FEED).execute();
    }

    /**
     * Hands a response on to serverResponse unless a later refresh has started since its request;
     * a late reply of an earlier load is dropped.
     */
    private ServerResponse<JSONArray> forLoad(final int load)
    {
        return new ServerResponse<JSONArray>()
        {
            @Override
            public void serverResponse(JSONArray result)
            {
                // Comparing with the count at reply time lets feed and detail replies of the
                // current load through and silently drops stale ones.
                if (load == loadCount)
                {
                    mServerResponse.serverResponse(result);
                }
            }
        };
    }

    @Override
    public void serverResponse(JSONArray result)
    {
        if (result != null)
        {
            switch (mRequestType)
            {
            case NOREQUEST:
                break;
            case NEWSFEED:

                // Set from the feed length before parsing, and lowered in the catch block if
                // parsing stops early.
                headerNewsCount = result.length();
                this.newsHeaderDataList = new ArrayList<News>();
                this.newsItemDataList = new ArrayList<News>();
                JSONObject singleData;
                try
                {
                    for (int i = 0; i < result.length(); i++)
                    {
                        singleData = result.getJSONObject(i);
                        News news = new News(singleData, NEWS_FEED);
                        news.setResouce(R.layout.news_header);
                        this.newsHeaderDataList.add(news);
                        // Detail requests reuse the current loadCount without raising it, so they
                        // stay valid until the next refresh.
                        mRequestType = RequestType.NEWSDETATIL;
                        new NewsAsyncTask(getActivity(), forLoad(loadCount), showProgressDialog, NEWS_DETATIL)
                                .execute(news.getId());
                    }
                } catch (Exception e)
                {
                    // Only the groups read so far wait for their details.
                    headerNewsCount = newsHeaderDataList.size();
                    mPullRefreshListView.onRefreshComplete();
                    Log.w(TAG, "Error parsing news feed json ", e);
                }
                // An empty feed starts no detail request.
                if (headerNewsCount == 0)
                {
                    mPullRefreshListView.onRefreshComplete();
                }
                break;
            case NEWSDETATIL:
                // Replies beyond the number of groups are not added and only stop the refresh
                // animation.
                if (newsHeaderDataList.size() > newsGroupIndex)
                {
                    // The group's header goes first, so each block in the flat list starts with
                    // its group.
                    newsItemDataList.add(newsHeaderDataList.get(newsGroupIndex));
                    try
                    {
                        JSONObject newsData;
                        for (int j = 0; j < result.length(); j++)
                        {
                            newsData = result.getJSONObject(j);
                            News news = new News(newsData, NEWS_DETATIL);
                            // Detail items inherit the group's default image URL.
                            news.setDefaultImgUrl(this.newsHeaderDataList.get(newsGroupIndex).getDefaultImgUrl());
                            newsItemDataList.add(news);
                            news.setResouce(R.layout.news_list_item);
                            mPullRefreshListView.onRefreshComplete();
                        }
                        // When the user is not subscribed, a large banner ad follows the group
                        // titled "America's Best Racing".
                        if (TextUtils.equals("America's Best Racing", newsHeaderDataList.get(newsGroupIndex).getTitle()) && ((TodaysRacing) getActivity().getApplication()).isSubscribed() != true)
                        {
                            News news = new News();
                            news.setResouce(R.layout.ad_layout);
                            news.setAdData(new AdData(R.string.dfp_ad_unit_news_50, AdSize.LARGE_BANNER));
                            newsItemDataList.add(news);
                        }
                    } catch (Exception e)
                    {
                        Log.w(TAG, "Error parsing news detatil json ", e);
                    }

                    // Only the reply for the last group fills the adapter; with 3 groups, the
                    // reply handled at index 2 adds the final medium rectangle ad for
                    // non-subscribers and calls updateAdapter.
                    if (headerNewsCount - 1 == newsGroupIndex)
                    {
                        if (((TodaysRacing) getActivity().getApplication()).isSubscribed() != true)
                        {
                            News news = new News();
                            news.setResouce(R.layout.ad_layout);
                            news.setAdData(new AdData(R.string.dfp_ad_unit_news_250, AdSize.MEDIUM_RECTANGLE));
                            newsItemDataList.add(news);
                        }

                        updateAdapter();
                    }
                    newsGroupIndex++;
                } else
                {
                    mPullRefreshListView.onRefreshComplete();
                }
                break;
            }

        } else
        {
            // A null reply stops the pull animation and leaves the list as it was.
            mPullRefreshListView.onRefreshComplete();
        }

    }

    /**
     * Replaces the adapter's contents with the whole of newsItemDataList so the list matches the
     * data just built.
     */
    private void updateAdapter()
    {
        if (newsItemDataList != null)
        {
            if (adapter != null)
            {
                adapter.clear();
            }

            for (int i = 0; i < newsItemDataList.size(); i++)
            {
                adapter.add(newsItemDataList.get(i));
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // A pull hides the progress dialog for this and every later request, since the flag is
        // never set back to true.
        showProgressDialog = false;
        refresh();
    }

    @Override
    public void subscribed()
    {
        super.subscribed();
        // Subscribing starts a new load, so the rebuilt list has no ad rows.
        refresh();
    }

    @Override
    public String getScreenName()
    {
        return "News/Index";
    }

}
