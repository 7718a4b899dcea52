/*
 * Shows one track's races for one date as a pull-to-refresh list, with optional product rows and
 * ad rows mixed in. onCreate reads the date and track from the fragment arguments, builds the
 * titles and, for unsubscribed users, an AdViewHelper. onViewCreated then either rebuilds the list
 * from the cached JSON string or calls refresh(). A subclass's Task downloads the JSON off the
 * main thread and hands it to loadData, which fills the subclass's Adapter and attaches it to the
 * list view made in onCreateView. Pull gestures and subscription changes both lead back to
 * refresh().
 */
package com.selvilio.todaysracing.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.Product;
import com.selvilio.todaysracing.domain.Race;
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

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRaceListActivity extends BaseFragment implements TopFragmentActivity.Refreshable, PullToRefreshBase.OnRefreshListener<ListView> {

    protected String title;
    protected String subTitle;
    protected String adUnit;
    public static final String EXTRA_TRACK = "track";
    private static final String TAG = "AbstractRaceListActivity";
    public static final String EXTRA_DATE = "date";
    public static final String TITLE = "title";
    /**
     * Raw JSON of the last list loaded into this fragment; null until a load succeeds, and reset
     * in onCreate.
     */
    private String serverResponse;
    private Date mDate;
    private int customTitle;

    public Date getDate() {
        return this.mDate;
    }

    private Track mTrack;
    /**
     * Set true each time the view is created and set false by a pull gesture just before
     * refresh().
     */
    protected boolean showProgressDialog;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Stays null for subscribed users or when no activity is attached, so the lifecycle forwarding
     * below checks it before each call.
     */
    protected AdViewHelper adViewHelper;

    public Track getTrack() {
        return mTrack;
    }

    protected abstract Adapter getAdapter();

    public int getCustomTitle() {
        return customTitle;
    }

    /**
     * Background loader: a subclass supplies getJson, and onPostExecute passes the parsed object
     * to loadData on the main thread.
     */
    public abstract static class Task extends GetAsyncTask<JSONObject> {

        protected final AbstractRaceListActivity mActivity;

        public Task(final AbstractRaceListActivity activity, final boolean showProgressDialog) {
            super(activity.getActivity(), "AbstractRaceListActivity.Task", showProgressDialog);
            mActivity = activity;
        }

        @Override
        protected JSONObject doInBackground(final Object... params) {
            JSONObject toReturn = null;
            try {
                toReturn = getJson();
            } catch (Exception e) {
                // Any failure is reported through onException and leaves the result null, which
                // onPostExecute treats as nothing to show.
                onException("Error downloading race list", e);
            }
            return toReturn;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                try {
                    mActivity.loadData(mActivity, result);
                } catch (Exception e) {
                    onException("Error parsing race list json", e);
                } finally {
                    // super.onPostExecute runs on every path: after loadData, after a parse
                    // failure, and for a null result.
                    super.onPostExecute(result);
                }
            } else {
                super.onPostExecute(result);
            }
        }

        protected abstract JSONObject getJson() throws Exception;
    }

    /**
     * Row source for the list; mRaces is filled by loadAdsInAdapter with one Race per JSON entry,
     * in JSON order, leaving out header, product and ad rows.
     */
    public static abstract class Adapter extends ArrayAdapter<AdapterItem> implements AdapterView.OnItemClickListener {

        public Race[] mRaces;
        protected final Date mDate;
        protected final Track mTrack;

        public Context mContext;
        protected final LayoutInflater mLayoutInflater;

        public Adapter(Context context, @NonNull Date date, @NonNull Track track) {
            super(context, 0);

            mContext = context;

            mDate = date;
            mTrack = track;

            // convenience
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.races_list, null);

        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_layout);
        showProgressDialog = true;
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setDrawingCacheEnabled(false);

        return v;
    }

    /**
     * Rows are appended in this order: the additional-information header (only when "products" is
     * a non-empty array), one row per product, the races header, then races with ads from
     * loadAdsInAdapter. The adapter, list view, refresh indicator and click listener all come from
     * the fragment argument, while the cache is written to this instance.
     */
    public void loadData(BaseFragment fragment, JSONObject result) throws JSONException, ParseException {
        // The raw JSON is kept in this fragment's field, so onViewCreated can rebuild its list
        // without a new download.
        serverResponse = result.toString();
        // The cast throws ClassCastException if the fragment passed is not a race list.
        AbstractRaceListActivity activity = (AbstractRaceListActivity) fragment;
        AbstractRaceListActivity.Adapter adapter = activity.getAdapter();
        Race[] races = new Race[result.getJSONArray("races").length()];
        if(!result.isNull("products")) {
            if(result.getJSONArray("products").length()>0){
                adapter.add(new AdapterItem(R.string.header_title_additional_information));
            }

            for (int i=0; i < result.getJSONArray("products").length() ;i++){
                adapter.add(new AdapterItem(R.layout.product_line_item, new Product(result.getJSONArray("products").getJSONObject(i))));
            }
        }
        // The races header is added even when the races array is empty. A missing "races" key
        // throws JSONException where the races array is sized, before any row is added.
        adapter.add(new AdapterItem(R.string.header_title_races));
        adapter = loadAdsInAdapter(adapter, result, races);

        activity.mPullRefreshListView.onRefreshComplete();
        activity.mPullRefreshListView.setAdapter(adapter);
        activity.mPullRefreshListView.setOnItemClickListener(adapter);
    }

    /**
     * Adds one race row per entry, using the entries or the results layout according to its
     * "objectType", plus ad rows. numberOfAds is at most 2 and currentAd starts at 1, so the
     * currentAd < numberOfAds test allows at most one inline ad, at the first j where (j + 1) % 3
     * == 0, which is j = 2. Example: 10 entry races with numberOfAds 2 give races 0..2, an ad,
     * races 3..9, then a trailing ad.
     */
    private Adapter loadAdsInAdapter(Adapter adapter, JSONObject result, Race[] races) throws JSONException, ParseException {
        int raceLength = result.getJSONArray("races").length();
        int numberOfAds = 0;
        if(raceLength > 0) {
            // An empty races array keeps numberOfAds at 0, so no inline slot can open.
            numberOfAds = (int) Math.ceil(raceLength / Constants.RACES_AD_PLACEMENT);
            if (numberOfAds > 2) {
                numberOfAds = 2;
            }
        }
        int currentAd = 1;
        for (int j = 0 ; j < raceLength; j++){
            Race race = new Race(result.getJSONArray("races").getJSONObject(j), result.getJSONArray("races").getJSONObject(j).getString("objectType")
                    , false);

            boolean entry = result.getJSONArray("races").getJSONObject(j).getString("objectType").equals("entry");
            AdapterItem adItem = null;

            if(j != 0 && ((j + 1) % 3 == 0 ) && currentAd < numberOfAds) {
                if(entry){
                    adapter.add(new AdapterItem(R.layout.entries_races_list_item, race));
                    adItem = Util.getAdViewAdapterItem(adUnit,currentAd,numberOfAds,adViewHelper);
                } else {
                    adapter.add(new AdapterItem(R.layout.results_races_list_item, race));
                    // A results list gets the inline ad only when it has at least 9 races, while
                    // an entries list always requests one. currentAd advances either way, so a
                    // skipped results ad is not tried again at a later slot.
                    if(raceLength >= 9)
                        adItem = Util.getAdViewAdapterItem(adUnit,currentAd,numberOfAds,adViewHelper);
                }
                if(adItem != null)
                    adapter.add(adItem);
                currentAd++;
            } else {
                 if(entry){
                    adapter.add(new AdapterItem(R.layout.entries_races_list_item, race));
                 } else {
                    adapter.add(new AdapterItem(R.layout.results_races_list_item, race));
                 }
                // The trailing ad comes only from this branch. If the last race falls on the
                // inline slot, for example three races with numberOfAds 2, no trailing ad is
                // added.
                if(raceLength - 1 == j) {
                    adItem = Util.getAdViewAdapterItem(adUnit,adViewHelper);
                    if(adItem != null) {
                        adapter.add(adItem);
                    }
                }
            }
            // races was sized from the same JSON array, so its index j matches the JSON index.
            races[j] = race;
        }
        adapter.mRaces = races;
        return adapter;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull gesture clears the flag before reloading; only onCreateView sets it back to true.
        showProgressDialog = false;
        refresh();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.i("Abstract", "Server response ....2 " + serverResponse);
        // Cached JSON from an earlier load in this instance is reparsed instead of downloaded
        // again. A parse failure is only logged and leaves the list unfilled.
        if (null != serverResponse) {
            try {
                loadData(this, new JSONObject(serverResponse));
            } catch (Exception e) {
                Log.e(TAG, "Exception while getting server data.");
            }
        } else {
            refresh();
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Callers must put a Date under EXTRA_DATE and a Track under EXTRA_TRACK; without
            // either, onCreate throws IllegalArgumentException.
            mDate = (Date) arguments.getSerializable(EXTRA_DATE);
            // Defaults to 0 when absent, which leads to the results ad unit below.
            customTitle = arguments.getInt(TITLE, 0);
            mTrack = (Track) arguments.getSerializable(EXTRA_TRACK);
        }

        if (mDate == null) {
            throw new IllegalArgumentException("Activity must be started with EXTRA_DATE set");
        }
        if (null == mTrack) {
            throw new IllegalArgumentException("Activity must be started with EXTRA_TRACK set");
        }

        // Info bar
        title = FormatHelper.toProperCase(mTrack.getName());
        subTitle = FormatHelper.getFormattedDate(mDate.getTime(), "MMM d", Constants.ENTRIES_RESULTS);
        TopFragmentActivity.setHeaders(this);

        // Clearing the cache here makes every newly created fragment download its own list.
        serverResponse = null;

        // Only the entries-dates title picks the entries pattern; any other value, including 0,
        // picks the results one. The %s slot is combined with size suffixes through
        // Util.getStringId.
        if (getCustomTitle() == R.string.title_entries_dates ) {
            adUnit = "dfp_ad_unit_entries_race_%s";
        } else {
            adUnit = "dfp_ad_unit_results_race_%s";
        }

        if (null != getActivity() && !((TodaysRacing)getActivity().getApplication()).isSubscribed()) {
            adViewHelper = new AdViewHelper(getActivity(),
                    Util.getStringId(adUnit, "100"),
                    -1,
                    Util.getStringId(adUnit, "250"));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Puts the SAVED_STATE flag into the bundle before the superclass saves its own state.
        outState.putBoolean(Constants.SAVED_STATE, true);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Ad views are resumed after the fragment resumes, but paused and destroyed before the
        // fragment is.
        if (null != adViewHelper) {
            adViewHelper.resumeAdViews();
        }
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
