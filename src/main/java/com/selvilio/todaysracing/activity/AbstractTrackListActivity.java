/*
 * Shows the tracks for one date as a pull-to-refresh list, with ad rows placed by one of two
 * schemes. onCreate clears the cached JSON array and onCreateView builds the list view.
 * onViewCreated reads the date and title from the fragment arguments, sets the header and, for
 * unsubscribed users, an AdViewHelper whose ad unit depends on the title, then reloads from the
 * cache or calls refresh(). A subclass's Task fetches a JSONArray off the main thread. For a
 * normal lookup it passes the array to loadData, which fills the subclass's Adapter and manages an
 * empty-list header. For a foreign lookup it hands the result to moveToNextScreen.
 */
package com.selvilio.todaysracing.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import org.json.JSONArray;

public abstract class AbstractTrackListActivity extends BaseFragment implements TopFragmentActivity.Refreshable, PullToRefreshBase.OnRefreshListener<ListView> {
    public static final String TAG = "AbstractTrackListActivity";

    public static final String EXTRA_DATE = "date";
    protected String title;
    protected String subTitle;
    /**
     * Stays null until onViewCreated picks a pattern, and stays null there for subscribed users.
     */
    protected String adUnit = null;
    private Date mDate;
    private int customTitle;
    protected boolean showProgressDialog;

    /**
     * Last array passed to loadData. Only onCreate clears it, so a view re-created for the same
     * instance reuses it without a download.
     */
    private JSONArray serverReponse;
    /**
     * Header row added for an empty list; it is kept so the next load can remove it before
     * deciding again.
     */
    private View noTracksView;
    private PullToRefreshListView mPullRefreshListView;
    protected AdViewHelper adViewHelper;

    public static final String TITLE = "title";

    public int getCustomTitle() {
        return customTitle;
    }

    /**
     * The workouts title uses the workout ad scheme and every other title uses the general one.
     * The adapter, list view and header come from the activity argument, while the cache is
     * written to this instance.
     */
    public void loadData(AbstractTrackListActivity activity, JSONArray array, int noDataMessageResId) {
        // Cached in this fragment's field, so its re-created view can reload without a network
        // call. The cache is cleared in onCreate.
        serverReponse = array;
        AbstractTrackListActivity.Adapter adapter = activity.getAdapter();
        if (activity.getCustomTitle() == R.string.title_workouts) {
            adapter = loadAdsInAdapterForWorkout(adapter, array);
        } else {
            adapter = loadAdsInAdapter(adapter, array);
        }

        // An empty result gets a non-selectable header row with fixed text in place of any tracks.
        // The one an earlier load added is removed first, so it shows once and only while empty.
        activity.mPullRefreshListView.getRefreshableView().removeHeaderView(activity.noTracksView);
        // getCount includes ad rows, so the empty header appears only when no row of any kind was
        // added, for instance for an empty array.
        if (adapter.getCount() == 0) {
            LinearLayout tracksView = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_single_line_item, null);
            ((TextView) tracksView.findViewById(R.id.tv_line_1)).setText("No Tracks Available");
            activity.mPullRefreshListView.getRefreshableView().addHeaderView(tracksView, null, false);
            activity.noTracksView = tracksView;
        }
        activity.mPullRefreshListView.onRefreshComplete();
        activity.mPullRefreshListView.setAdapter(adapter);
        activity.mPullRefreshListView.setOnItemClickListener(adapter);
    }

    /**
     * Inline slots fall after every fifth track (j = 4, 9, 14, ...) while currentAd < numberOfAds.
     * Since currentAd starts at 1, there are at most numberOfAds - 1 slots. The first slot gets an
     * ad when there are at least MIN_TRACKS_lIST_SIZE tracks; otherwise a slot needs at least
     * MAX_TRACKS_lIST_SIZE. currentAd advances at each slot even when no ad was added.
     */
    private Adapter loadAdsInAdapter(Adapter adapter, JSONArray array) {
        int trackLength = array.length();
        int numberOfAds = 0;
        if (trackLength > 0) {
            numberOfAds = (int) Math.ceil(trackLength / Constants.TRACKS_AD_PLACEMENT);
            if (numberOfAds > Constants.MAX_NO_OF_ADS_TRACKS) {
                numberOfAds = Constants.MAX_NO_OF_ADS_TRACKS;
            }
        }
        int currentAd = 1;
        for (int j = 0; j < trackLength; j++) {
            AdapterItem adItem = null;
            try {
                if (j != 0 && ((j + 1) % 5 == 0) && currentAd < numberOfAds) {
                    // If a track's JSON fails to parse, the catch below logs it and skips that row
                    // without advancing currentAd, and the loop goes on.
                    adapter.add(new AdapterItem(R.layout.track_list_item, new Track(array.getJSONObject(j))));
                    if (currentAd == 1 && trackLength >= Constants.MIN_TRACKS_lIST_SIZE) {
                        adItem = Util.getAdViewAdapterItem(adUnit, currentAd, numberOfAds, adViewHelper);
                    } else if (trackLength >= Constants.MAX_TRACKS_lIST_SIZE) {
                        adItem = Util.getAdViewAdapterItem(adUnit, currentAd, numberOfAds, adViewHelper);
                    }
                    if (adItem != null) {
                        adapter.add(adItem);
                    }
                    currentAd++;

                } else {
                    adapter.add(new AdapterItem(R.layout.track_list_item, new Track(array.getJSONObject(j))));
                    // The trailing ad is added only here, so a list whose last index is an inline
                    // slot gets none.
                    if (trackLength - 1 == j) {
                        adItem = Util.getAdViewAdapterItem(adUnit, adViewHelper);
                        if (adItem != null) {
                            adapter.add(adItem);
                        }
                    }
                }
            } catch (Exception exception) {
                Log.v(TAG, " Error parsing track list json ::" + exception);
            }

        }
        return adapter;
    }

    /**
     * numberOfAds uses float division, so 23 tracks give ceil(2.3) = 3 before the MAX_NO_OF_ADS
     * cap. Unlike the general scheme, each inline ad goes before its track row: the first before j
     * = 5, and later ones before j = 15, 25, ... while currentAd is 2 or 3 and below numberOfAds.
     * Example: 23 tracks with numberOfAds 3 and the size threshold met give tracks 0..4, ad 1,
     * tracks 5..14, ad 2, tracks 15..22, then the trailing ad.
     */
    private Adapter loadAdsInAdapterForWorkout(Adapter adapter, JSONArray array) {
        int trackLength = array.length();
        int numberOfAds = 0;
        if (trackLength > 0) {
            numberOfAds = (int) Math.ceil(trackLength / 10f);
            if (numberOfAds > Constants.MAX_NO_OF_ADS) {
                numberOfAds = Constants.MAX_NO_OF_ADS;
            }
        }
        int currentAd = 1;

        for (int j = 0; j < trackLength; j++) {
            AdapterItem adItem = null;
            try {
                // This slot does not test numberOfAds, and it advances currentAd even when no ad
                // was added. Lists of five or fewer tracks never reach it.
                if (j == 5) {

                    if (currentAd == 1 && trackLength >= Constants.MIN_TRACKS_lIST_SIZE) {
                        adItem = Util.getAdViewAdapterItem(adUnit, currentAd, numberOfAds, adViewHelper);
                    }

                    if (adItem != null) {
                        adapter.add(adItem);
                    }
                    currentAd++;
                    adapter.add(new AdapterItem(R.layout.track_list_item, new Track(array.getJSONObject(j))));

                } else if (((j - 5) % 10 == 0)
                        && currentAd < numberOfAds) {

                    // Exclude first and last 50 * 320 ad. Only 50 * 320 second and third will show
                    if (currentAd > 1 && currentAd <= 3 && currentAd != numberOfAds) {

                        adItem = Util.getAdViewAdapterItem(adUnit, currentAd, numberOfAds, adViewHelper);
                        if (adItem != null) {
                            adapter.add(adItem);
                        }
                        currentAd++;
                    }
                    adapter.add(new AdapterItem(R.layout.track_list_item, new Track(array.getJSONObject(j))));

                } else {
                    // Only this branch adds the trailing ad, so a list ending at j = 5 or j = 15
                    // gets none. The log line below runs even when adItem is null.
                    adapter.add(new AdapterItem(R.layout.track_list_item, new Track(array.getJSONObject(j))));
                    if (trackLength - 1 == j) {
                        adItem = Util.getAdViewAdapterItem(adUnit, adViewHelper);
                        if (adItem != null) {
                            adapter.add(adItem);
                        }
                        Log.e(TAG, "Medium Adview Added.");
                    }
                }
            } catch (Exception exception) {
                Log.v(TAG, " Error parsing track list json ::" + exception);
            }
        }
        return adapter;
    }

    protected abstract AbstractTrackListActivity.Adapter getAdapter();

    /**
     * Background loader: url keeps params[0] as a string, and all params are passed on to the
     * subclass's getJson.
     */
    public static abstract class Task extends GetAsyncTask<JSONArray> {

        protected final AbstractTrackListActivity mActivity;
        protected String url;
        protected final boolean isForeign;
        private String trackName;

        /**
         * Foreign-lookup constructor and the only one that sets trackName. With isForeign true,
         * every result, null included, goes to moveToNextScreen.
         */
        public Task(AbstractTrackListActivity activity, boolean showProgressDialog, boolean isForeign, String trackName) {
            super(activity.getActivity(), "AbstractTrackListActivity.Task", showProgressDialog);
            mActivity = activity;
            this.isForeign = isForeign;
            this.trackName = trackName;

        }

        /**
         * With isForeign false, results go to loadData and a null result only runs the superclass
         * step; trackName stays null.
         */
        public Task(AbstractTrackListActivity activity, boolean showProgressDialog) {
            super(activity.getActivity(), "AbstractTrackListActivity.Task", showProgressDialog);
            mActivity = activity;
            isForeign = false;
        }

        @Override
        protected JSONArray doInBackground(final Object... params) {
            JSONArray toReturn = null;
            try {
                // An empty params array throws inside the try, so it is reported through
                // onException and the task returns null.
                url = params[0].toString();
                toReturn = getJson(params);
            } catch (Exception e) {
                onException("Error downloading track list " + e.getMessage(), e);
            }
            return toReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected abstract JSONArray getJson(Object... params) throws Exception;

        @Override
        protected void onPostExecute(JSONArray result) {
            // A null result from a normal lookup skips loadData; a foreign lookup continues even
            // when null.
            if (result == null && !isForeign) {
                super.onPostExecute(result);
                return;
            }
            try {
                if (result != null && !isForeign) {
                    mActivity.loadData(mActivity, result, getNoDataMessageResId());
                } else {
                    mActivity.moveToNextScreen(result, url, trackName);
                }
            } catch (Exception e) {
                onException("Error parsing track list json", e);
            } finally {
                // Runs after either branch, including when loadData or moveToNextScreen throws.
                super.onPostExecute(result);
            }
        }

        protected abstract int getNoDataMessageResId();
    }

    protected abstract void moveToNextScreen(JSONArray array, String url, String trackName);

    public Date getDate() {
        return mDate;
    }

    /**
     * Base row source; it keeps the date and an inflater for subclasses, and the fragment also
     * uses it as the list's click listener.
     */
    public static abstract class Adapter extends ArrayAdapter<AdapterItem> implements AdapterView.OnItemClickListener {
        public Context mContext;
        private final Date mDate;
        public final LayoutInflater mLayoutInflater;

        public Adapter(Context context, Date date) {
            super(context, 0);

            mContext = context;

            // convenience
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mDate = date;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base draws nothing: it returns the recycled view unchanged, which is null when
            // none is offered.
            return convertView;
        }

        protected Date getDate() {
            return mDate;
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverReponse = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.track_list, null);

        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_layout);
        showProgressDialog = true;
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setDrawingCacheEnabled(false);

        return v;
    }

    /**
     * Holds the two text views of a row, looked up once in create by tv_line_1 and tv_line_2. A
     * field is null when the view lacks that id.
     */
    public static class ViewHolder {

        public final TextView tvLine1;
        public final TextView tvLine2;

        private ViewHolder(final TextView tvLine1, final TextView tvLine2) {
            this.tvLine1 = tvLine1;
            this.tvLine2 = tvLine2;
        }

        public static ViewHolder create(final View convertView) {
            final TextView tvLine1 = (TextView) convertView.findViewById(R.id.tv_line_1);
            final TextView tvLine2 = (TextView) convertView.findViewById(R.id.tv_line_2);
            return new ViewHolder(tvLine1, tvLine2);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read on every view creation; a missing date throws
        // IllegalArgumentException before any header is set.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mDate = (Date) arguments.getSerializable(EXTRA_DATE);
            customTitle = arguments.getInt(TITLE, 0);
        }

        if (mDate == null) {
            throw new IllegalArgumentException("Activity must be started with EXTRA_DATE set");
        }
        // Info bar
        title = FormatHelper.getFormattedDate(mDate.getTime(), "MMM d", Constants.ENTRIES_RESULTS);
        TopFragmentActivity.setHeaders(this);

        if (null != getActivity() && !((TodaysRacing) getActivity().getApplication()).isSubscribed()) {
            // Entries and international entries share the entries pattern. Workouts pass a third
            // ad id in the position where the other two branches pass -1. Any other title,
            // including 0 when TITLE is absent, uses the results pattern.
            if (getCustomTitle() == R.string.title_entries_dates || getCustomTitle() == R.string.title_int_entries_dates) {
                adUnit = "dfp_ad_unit_entries_track_%s";
                adViewHelper = new AdViewHelper(getActivity(),
                        Util.getStringId(adUnit, "100"),
                        Util.getStringId(adUnit, "50_1"),
                        -1,
                        Util.getStringId(adUnit, "250"));
            } else {
                // firstAdContainerID, secondAdContainerID for 50 * 320
                if (getCustomTitle() == R.string.title_workouts) {
                    adUnit = "dfp_ad_unit_workout_track_%s";
                    adViewHelper = new AdViewHelper(getActivity(),
                            Util.getStringId(adUnit, "100"),
                            Util.getStringId(adUnit, "50_1"),
                            Util.getStringId(adUnit, "50_2"),
                            Util.getStringId(adUnit, "250"));
                } else {
                    adUnit = "dfp_ad_unit_result_track_%s";
                    adViewHelper = new AdViewHelper(getActivity(),
                            Util.getStringId(adUnit, "100"),
                            Util.getStringId(adUnit, "50_1"),
                            -1,
                            Util.getStringId(adUnit, "250"));
                }
            }
        }
        // On the cached path, R.string.register_button is passed as the no-data id, and a failure
        // is only logged.
        if (null == serverReponse) {
            refresh();
        } else {
            try {
                loadData(this, serverReponse, R.string.register_button);
            } catch (Exception e) {
                Log.i(TAG, "Exception while getting server data");
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull gesture clears the flag before reloading; only onCreateView sets it back to true.
        showProgressDialog = false;
        refresh();

    }

    @Override
    public void onResume() {
        // Unlike the race list, ad views resume before the fragment does; they are paused and
        // destroyed before the fragment is.
        if (null != adViewHelper) {
            adViewHelper.resumeAdViews();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (null != adViewHelper) {
            adViewHelper.pauseAdViews();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (null != adViewHelper) {
            adViewHelper.destroyAdViews();
        }
        super.onDestroy();
    }

    @Override
    public void subscribed() {
        super.subscribed();
        // Reloads the list after the subscription state changes; adViewHelper is not rebuilt here.
        refresh();
    }
}
