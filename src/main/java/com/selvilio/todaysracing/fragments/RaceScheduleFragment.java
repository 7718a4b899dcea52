/*
 * Downloads the race schedule as a JSON array and lists each track with its meet dates in a
 * pull-to-refresh list, with ad rows mixed in. refresh starts Task; on success its onPostExecute
 * calls loadAdsInAdapter to rebuild adapterItemList from the JSON, loads the ads, and attaches a
 * new Adapter over that list. adapterItemList is shared by the fragment, the adapter and
 * onAdViewLoadingFailed, which drops an ad item when AdViewHelper reports that it failed. Ad work
 * happens only when the app was not subscribed at view creation. Loads start from
 * onActivityCreated, from a pull, through the Refreshable refresh method, and when a subscription
 * arrives.
 */
package com.selvilio.todaysracing.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.Meet;
import com.selvilio.todaysracing.domain.RaceSchedule;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.util.Util;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

/**
 * Shows the race meet schedule of each track, with ads mixed into the list.
 */
public class RaceScheduleFragment extends BaseFragment implements TopFragmentActivity.Refreshable, PullToRefreshBase.OnRefreshListener<ListView>, AdViewHelper.OnAdViewLoadingFailedListener {
    public PullToRefreshListView mPullRefreshListView;
    private Adapter mAdapter;
    /**
     * True only for the load from onActivityCreated; onRefresh clears it so pulls load without the
     * dialog.
     */
    private boolean showProgressDialog;
    /**
     * Set only for non-subscribers; it is passed with a count to Util.getAdViewAdapterItem to
     * choose each ad unit.
     */
    private String adUnit;
    private AdViewHelper adViewHelper;
    /**
     * Reused across loads by clearing and refilling it in place, so the adapter already attached
     * sees the new rows once notified.
     */
    private ArrayList<AdapterItem> adapterItemList;

    @Override
    public void onAdViewLoadingFailed(Object adObj) {
        if (adapterItemList != null && !adapterItemList.isEmpty()) {
            adapterItemList.remove(adObj);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every JSON entry becomes exactly one schedule row, in order, and ads go between them. Ad 1
     * goes before the row at index 4. Ads 2 and 3 go before rows whose index is a multiple of
     * SCHEDULE_AD_PLACEMENT, while the count is below totalAds and is not equal to it. A closing
     * ad follows the last row only when that row takes the final branch. With totalAds 0 or 1 and
     * six rows, the order is rows 0 to 3, ad 1, rows 4 and 5, then the closing ad; five rows give
     * ad 1 before row 4 and no closing ad.
     */
    private void loadAdsInAdapter(JSONArray raceScheduleJSON) throws Exception {
        int size = raceScheduleJSON.length();
        int totalAds = 0;

        // An empty array leaves totalAds at 0, and the list ends up empty.
        if (size > 0) {
            totalAds = Math.round(size / Constants.SCHEDULE_AD_PLACEMENT);
            totalAds = totalAds > Constants.MAX_NO_OF_ADS ? Constants.MAX_NO_OF_ADS : totalAds;
        }

        // Clearing instead of replacing keeps the one list object that the adapter and
        // onAdViewLoadingFailed hold.
        if (adapterItemList == null) {
            adapterItemList = new ArrayList<AdapterItem>();
        } else if (!adapterItemList.isEmpty()) {
            adapterItemList.clear();
        }

        // Counts ad slots, not ads added: it moves on even when the helper is null or returns no
        // item, so the numbering of later slots stays fixed.
        int currentAdCount = 1;
        for (int i = 0; i < size; i++) {
            if (i == 4) {
                if (adViewHelper != null) {
                    AdapterItem adapterItem = Util.getAdViewAdapterItem(adUnit, currentAdCount, totalAds, adViewHelper);
                    if (adapterItem != null) {
                        adapterItemList.add(adapterItem);
                    }
                }
                currentAdCount++;
                adapterItemList.add(new AdapterItem(R.layout.race_schedule_list_item, new RaceSchedule(raceScheduleJSON.getJSONObject(i))));
            } else if (i % Constants.SCHEDULE_AD_PLACEMENT == 0 && currentAdCount < totalAds) {
                // Index 0 is always a multiple, but the count is still 1 there, so no ad is placed
                // before the first row.
                if (currentAdCount > 1 && currentAdCount <= 3 && currentAdCount != totalAds) {
                    if (adViewHelper != null) {
                        AdapterItem adapterItem = Util.getAdViewAdapterItem(adUnit, currentAdCount, totalAds, adViewHelper);
                        if (adapterItem != null) {
                            adapterItemList.add(adapterItem);
                        }
                    }
                    currentAdCount++;
                }
                adapterItemList.add(new AdapterItem(R.layout.race_schedule_list_item, new RaceSchedule(raceScheduleJSON.getJSONObject(i))));
            } else {
                adapterItemList.add(new AdapterItem(R.layout.race_schedule_list_item, new RaceSchedule(raceScheduleJSON.getJSONObject(i))));

                if ((size - 1) == i && adViewHelper != null) {
                    AdapterItem adapterItem = Util.getAdViewAdapterItem(adUnit, adViewHelper);
                    if (adapterItem != null) {
                        adapterItemList.add(adapterItem);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.race_schedule, null);
        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.list_schedule);
        showProgressDialog = true;
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setDrawingCacheEnabled(false);
        TopFragmentActivity.setEmptyHeaders(this);

        // Checked once at view creation; for subscribers adViewHelper stays null, so no ad items
        // are built and the null checks skip every ad call.
        if (!((TodaysRacing) getActivity().getApplication()).isSubscribed()) {
            adUnit = "dfp_ad_unit_schedule_%s";
            adViewHelper = new AdViewHelper(getActivity(), R.string.dfp_ad_unit_schedule_100, R.string.dfp_ad_unit_schedule_50_1, R.string.dfp_ad_unit_schedule_50_2, R.string.dfp_ad_unit_schedule_250, false);
            // Lets AdViewHelper call onAdViewLoadingFailed so failed ads leave the list.
            adViewHelper.setAddAdListener(this);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TopFragmentActivity.setHeaders(this);
        // The first load follows the header setup and shows the progress dialog.
        refresh();
    }

    @Override
    public void refresh() {
        new Task(getActivity(), mPullRefreshListView, showProgressDialog).execute();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        showProgressDialog = false;
        refresh();
    }

    @Override
    public void onResume() {
        if (adViewHelper != null) {
            adViewHelper.resumeAdViews();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adViewHelper != null) {
            adViewHelper.pauseAdViews();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adViewHelper != null) {
            adViewHelper.destroyAdViews();
        }
        super.onDestroy();
    }

    @Override
    public int getTitle() {
        return R.string.title_schedule;
    }

    @Override
    public String getStringTitle() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public int getNavImage() {
        return R.drawable.menu_selector;
    }

    @Override
    public String getScreenName() {
        return "Schedule";
    }

    /**
     * Downloads the schedule off the main thread through getDelegate().getRaceSchedule(); any
     * error is passed to onException, and the result is null.
     */
    public class Task extends GetAsyncTask<JSONArray> {
        Context mContext = null;
        PullToRefreshListView pullToRefreshList = null;

        public Task(Context context, PullToRefreshListView listView, boolean showProgress) {
            super(context, "RaceScheduleActivity.Task", showProgress);
            mContext = context;
            pullToRefreshList = listView;
        }

        @Override
        protected JSONArray doInBackground(Object... params) {
            JSONArray result = null;
            try {
                result = getDelegate().getRaceSchedule();
            } catch (Exception e) {
                onException("Error downloading race schedule", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // A null result means the download failed. The list and adapter keep their previous
            // contents, and the pull indicator stops.
            if (result == null) {
                pullToRefreshList.onRefreshComplete();
                super.onPostExecute(result);
                return;
            }

            try {
                // Stops the pull indicator before parsing, so it stops even if parsing throws.
                pullToRefreshList.onRefreshComplete();
                loadAdsInAdapter(result);
                if (adViewHelper != null) {
                    // Ads are loaded only after their items have been placed in the list.
                    adViewHelper.loadAdViews();
                }
                // A new adapter is created on each successful load, but over the same list object.
                mAdapter = new Adapter(mContext, adapterItemList);
                pullToRefreshList.setAdapter(mAdapter);
            } catch (Exception e) {
                onException("Error parsing race schedule list json", e);
                // The attached adapter shares the list that was cleared and partly refilled.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } finally {
                // The base post-execute step runs after success and after a parse error alike.
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Shows two kinds of rows, chosen by each item's layout resource, over the list it was given,
     * held by reference.
     */
    public class Adapter extends BaseAdapter {
        private Context mContext;
        private final LayoutInflater mLayoutInflater;
        ArrayList<AdapterItem> itemArrayList = null;

        public Adapter(Context context, ArrayList<AdapterItem> itemArrayList) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            this.itemArrayList = itemArrayList;
        }

        @Override
        public int getCount() {
            return itemArrayList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return itemArrayList.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Only schedule rows are enabled; ad rows cannot be selected.
            return (((AdapterItem) getItem(position)).resource == R.layout.race_schedule_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            AdapterItem item = itemArrayList.get(position);
            int resource = item.resource;

            switch (resource) {
                case R.layout.race_schedule_list_item:
                    result = getRaceSchedule(convertView, item, position);
                    break;
                case R.layout.ad_layout:
                    // Ad rows ignore the recycled view and return the single view held by
                    // adViewHelper for that unit.
                    result = getAdView(convertView, (AdData) item.data);
                    break;
            }

            return result;
        }

        /**
         * Each ad unit id maps to one view held by the helper. A view whose ad has not loaded is
         * returned as GONE so it takes no space. An unknown id returns the recycled view
         * unchanged.
         */
        private View getAdView(View result, AdData data) {
            switch (data.getAdUnitId()) {
                case R.string.dfp_ad_unit_schedule_100:
                    result = adViewHelper.getLargeAdView();
                    if (!AdViewHelper.isLargeAdViewLoaded()) {
                        result.setVisibility(View.GONE);
                    }

                    break;

                case R.string.dfp_ad_unit_schedule_50_1:
                    result = adViewHelper.getSmallAdView_1();
                    if (!AdViewHelper.isSmallAdView_1_loaded()) {
                        result.setVisibility(View.GONE);
                    }
                    break;

                case R.string.dfp_ad_unit_schedule_50_2:
                    result = adViewHelper.getSmallAdView_2();
                    if (!AdViewHelper.isSmallAdView_2_loaded()) {
                        result.setVisibility(View.GONE);
                    }
                    break;

                case R.string.dfp_ad_unit_schedule_250:
                    result = adViewHelper.getMediumAdView();
                    if (!AdViewHelper.isMediumAdViewLoaded()) {
                        result.setVisibility(View.GONE);
                    }
                    break;
            }
            return result;
        }

        private View getRaceSchedule(View result, AdapterItem item, int position) {
            ViewHolder holder = null;
            // A recycled view can be an ad view, which carries no ViewHolder, so a new row is
            // inflated then. The typefaces are set only at inflation, since recycled rows keep
            // them.
            if (result == null || result instanceof PublisherAdView) {
                result = mLayoutInflater.inflate(R.layout.race_schedule_list_item, null);
                holder = ViewHolder.create(result);
                holder.tvLine1.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
                holder.tvLine2.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
                result.setTag(holder);
            } else {
                holder = (ViewHolder) result.getTag();
            }
            RaceSchedule raceSchedule = (RaceSchedule) item.data;
            holder.tvLine1.setText(FormatHelper.toProperCase(raceSchedule.getTrack().getName()));
            StringBuilder sb = new StringBuilder();
            // One Calendar is reused for every date; set(year, month, day) keeps the time-of-day
            // fields from getInstance.
            Calendar cal = Calendar.getInstance();

            for (int i = 0; i < raceSchedule.getMeets().size(); i++) {

                Meet meet = raceSchedule.getMeets().get(i);
                // Each meet goes on its own line of the second text view.
                if (i != 0)
                    sb.append("\n");

                // Calendar months start at 0, so a meet month of 3 becomes index 2, March.
                cal.set(meet.getBeginYear(), meet.getBeginMonth() - 1, meet.getBeginDay());
                sb.append(FormatHelper.formatAsScheduleDate(cal.getTime()));

                // A one-day meet shows a single date; otherwise it shows as "begin - end".
                if (!(meet.getBeginYear() == meet.getEndYear() &&
                        meet.getBeginMonth() == meet.getEndMonth() &&
                        meet.getBeginDay() == meet.getEndDay())) {
                    cal.set(meet.getEndYear(), meet.getEndMonth() - 1, meet.getEndDay());
                    sb.append(" - ");
                    sb.append(FormatHelper.formatAsScheduleDate(cal.getTime()));
                }
            }

            holder.tvLine2.setText(sb);
            return result;
        }
    }

    /**
     * Holds the two text views of a row, looked up once when the row is inflated and kept in the
     * view's tag.
     */
    public static class ViewHolder {
        public final TextView tvLine1;
        public final TextView tvLine2;

        private ViewHolder(TextView tvLine1, TextView tvLine2) {
            this.tvLine1 = tvLine1;
            this.tvLine2 = tvLine2;
        }

        public static ViewHolder create(View root) {
            TextView tvLine1 = (TextView) root.findViewById(R.id.tv_line_1);
            TextView tvLine2 = (TextView) root.findViewById(R.id.tv_line_2);
            return new ViewHolder(tvLine1, tvLine2);
        }

    }

    @Override
    public void subscribed() {
        // A subscription that arrives triggers a new load of the schedule.
        super.subscribed();
        refresh();
    }
}
