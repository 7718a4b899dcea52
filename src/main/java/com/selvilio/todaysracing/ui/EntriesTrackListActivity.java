/*
 * Lists racetracks for one date on whichever screen the custom title selects: entries, workouts,
 * international entries, international results, or results for any other title. The Task fetches
 * the track JSON through its delegate, split into year, month and day, and the Adapter renders
 * track rows mixed with ad rows. Tapping a track calls navigate. For domestic screens, navigate
 * opens a race list or workout list fragment. For international screens, it builds a mobile-site
 * URL and runs a Task with it, and moveToNextScreen turns a non-null JSON result into a web-view
 * fragment or shows an error alert.
 */
package com.selvilio.todaysracing.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.activity.AbstractTrackListActivity;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.fragments.EntriesPlusWebViewFragment;
import com.selvilio.todaysracing.fragments.WorkoutListFragment;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.util.Util;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;

public class EntriesTrackListActivity extends AbstractTrackListActivity
        implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Each call builds a new Adapter bound to the hosting activity and the date the screen
     * currently shows.
     */
    protected AbstractTrackListActivity.Adapter getAdapter() {
        return new Adapter(getActivity(), getDate());
    }

    public String getStringTitle() {
        return title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only the three named titles and international results get their own names; every other
     * title, results included, falls through to "Results/Tracks".
     */
    @Override
    public String getScreenName() {
        if (getCustomTitle() == R.string.title_entries_dates)
            return "Entries/Tracks";
        else if (getCustomTitle() == R.string.title_workouts)
            return "Workouts/Tracks";
        else if (getCustomTitle() == R.string.title_int_entries_dates)
            return "InternationalEntries/Tracks";
        else if (getCustomTitle() == R.string.title_int_results_dates) {
            return "InternationalResults/Tracks";
        } else {
            return "Results/Tracks";
        }
    }

    /**
     * Runs the track-list fetch; the base class supplies the activity, delegate, progress dialog
     * and foreign flag this subclass reads.
     */
    private static final class Task extends AbstractTrackListActivity.Task {
        public Task(AbstractTrackListActivity activity, boolean showProgressDialog) {
            super(activity, showProgressDialog);
        }

        public Task(AbstractTrackListActivity activity,
                    boolean showProgressDialog, boolean isForeign, String trackName) {
            super(activity, showProgressDialog, isForeign, trackName);
        }

        @Override
        protected JSONArray getJson(Object... params) throws Exception {
            // Calendar.MONTH is zero-based, so each call below adds 1; January comes out as 1, not
            // 0.
            Calendar cal = Calendar.getInstance();
            cal.setTime(mActivity.getDate());
            // The order of tests matters: entries and workouts are matched before the foreign
            // branch, so they always fetch by date, while a foreign task under the international
            // titles validates the URL in params[0] instead of fetching by date.
            if (mActivity.getCustomTitle() == R.string.title_entries_dates)
                return getDelegate().getEntriesTracks(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DAY_OF_MONTH));
            else if (mActivity.getCustomTitle() == R.string.title_workouts)
                return getDelegate().getWorkoutTracks(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DAY_OF_MONTH));
            else if (params != null && isForeign) {
                // Only params[0] is read here; extra values passed to execute are ignored by this
                // method.
                return getDelegate().validateUri(params[0].toString());
            } else if (mActivity.getCustomTitle() == R.string.title_int_entries_dates) {
                return getDelegate().getInernationalEntriesTracks(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DAY_OF_MONTH));
            } else if (mActivity.getCustomTitle() == R.string.title_int_results_dates) {
                return getDelegate().getInternationalResultsTracks(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DAY_OF_MONTH));
            } else
                return getDelegate().getResultsTracks(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Entries and international entries share one empty message; international results fall to
         * the results message with everything else.
         */
        @Override
        protected int getNoDataMessageResId() {
            if (mActivity.getCustomTitle() == R.string.title_entries_dates || mActivity.getCustomTitle() == R.string.title_int_entries_dates)
                return R.string.message_no_entries;
            else if (mActivity.getCustomTitle() == R.string.title_workouts)
                return R.string.message_no_workouts;
            else
                return R.string.message_no_results;
        }
    }

    private class Adapter extends AbstractTrackListActivity.Adapter {

        /**
         * Kept for reaching the application object's typefaces and for building placeholder views.
         */
        private Context mContext;

        public Adapter(Context context, Date date) {
            super(context, date);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            AdapterItem item = getItem(position);
            switch (item.resource) {
                case R.layout.track_list_item:
                    view = getTrackItem(view, position);
                    break;
                case R.layout.ad_layout:
                    // With no ad helper, ad rows are hidden rather than shown empty: the recycled
                    // view, or a new one when there is none.
                    if (adViewHelper != null) {
                        view = getAdView(view, (AdData) item.data);
                    } else {
                        if (view == null) {
                            view = new View(mContext);
                        }
                        view.setVisibility(View.GONE);
                    }

                default:
                    break;
            }
            return view;
        }

        /**
         * Only track rows are clickable; ad rows and any other row type report as disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            AdapterItem item = getItem(position);
            return item.resource == R.layout.track_list_item;
        }

        /**
         * Chooses one of four ad views owned by adViewHelper by comparing the row's ad unit id
         * with the ids Util resolves from adUnit. Ads whose static loaded flag is still false are
         * hidden. An id matching none of the four returns the recycled view untouched.
         */
        private View getAdView(View convertView, AdData data) {
            View view = convertView;
            // Ids are compared with ==, so both sides must be primitive ints for this to compare
            // values.
            if (Util.getStringId(adUnit, "100") == data.getAdUnitId()) {
                view = adViewHelper.getLargeAdView();
                if (!AdViewHelper.isLargeAdViewLoaded())
                    view.setVisibility(View.GONE);
            } else if (Util.getStringId(adUnit, "50_1") == data.getAdUnitId()) {
                view = adViewHelper.getSmallAdView_1();
                if (!AdViewHelper.isSmallAdView_1_loaded())
                    view.setVisibility(View.GONE);
            } else if (Util.getStringId(adUnit, "50_2") == data.getAdUnitId()) {
                view = adViewHelper.getSmallAdView_2();
                if (!AdViewHelper.isSmallAdView_2_loaded())
                    view.setVisibility(View.GONE);
            } else if (Util.getStringId(adUnit, "250") == data.getAdUnitId()) {
                view = adViewHelper.getMediumAdView();
                if (!AdViewHelper.isMediumAdViewLoaded())
                    view.setVisibility(View.GONE);
            }
            return view;
        }

        private View getTrackItem(View convertView, int position) {
            View view = convertView;
            ViewHolder viewHolder;
            AdapterItem item = getItem(position);
            // A recycled row may be a PublisherAdView left by an ad slot, or a view an ad slot hid;
            // neither is a shown track row, so a fresh track row is inflated instead of reading the tag.
            if (view == null || view instanceof PublisherAdView || view.getVisibility() == View.GONE) {
                view = mLayoutInflater.inflate(R.layout.track_list_item, null);
                viewHolder = ViewHolder.create(view);
                // Typefaces are set once at inflation and set again on every bind below, so a
                // recycled row always ends with the bind-time faces.
                viewHolder.tvLine1.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
                viewHolder.tvLine2.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getNormalTypeFace());
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A track row's data is always cast to Track; a row with this layout but other data
            // would throw ClassCastException.
            Track track = (Track) item.data;
            viewHolder.tvLine1.setText(FormatHelper.toProperCase(track.getName()));
            viewHolder.tvLine1.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
            // International screens show the country name in the second line; every other screen
            // shows the location label.
            if (getCustomTitle() == R.string.title_int_entries_dates || getCustomTitle() == R.string.title_int_results_dates)
                viewHolder.tvLine2.setText(track.getCountryName());
            else
                viewHolder.tvLine2.setText(track.getLocationLabel());
            // This overrides the normal face given at inflation, so the second line shows the
            // regular face.
            viewHolder.tvLine2.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // list position is offset by the pull-to-refresh header
            AdapterItem item = getItem(position - 1);
            // Tapping list position 3 reads adapter item 2; only track rows navigate, so taps on
            // ad rows do nothing.
            if (item.resource == R.layout.track_list_item) {
                EntriesTrackListActivity.this.navigate(item);
            }
        }
    }

    /**
     * Domestic titles navigate straight to a child fragment built from args. International titles
     * leave fragment null and start a foreign Task instead.
     */
    public void navigate(AdapterItem item) {
        Track track = (Track) item.data;
        Fragment fragment = null;
        // The date, track and title arguments are only handed to a fragment in the domestic
        // branch.
        Bundle args = new Bundle();
        args.putSerializable("date", getDate());
        args.putSerializable("track", track);
        args.putInt("title", getCustomTitle());
        if (getCustomTitle() == R.string.title_int_entries_dates) {
            // The URL format takes the mobile-site base, the track identity, the date as two-digit
            // month, day and year, the country code, and a query string. The query string is the
            // premium one for subscribers and the app one otherwise.
            String http_mobile_site_foreign = getResources().getString(R.string.http_mobile_site_foreign);
            String scheduleUrl;
            // requireNonNull throws NullPointerException if this fragment is not attached to an
            // activity when the tap arrives.
            if (((TodaysRacing) Objects.requireNonNull(getActivity()).getApplicationContext()).isSubscribed())
                scheduleUrl = getResources().getString(R.string.http_host_mobile_site_foreign_entries,
                        http_mobile_site_foreign, track.getIdentity(), DateFormatUtils.format(getDate(), "MMddyy"), track.getCountry(), getString(R.string.premium_query_string));
            else
                scheduleUrl = getResources().getString(R.string.http_host_mobile_site_foreign_entries,
                        http_mobile_site_foreign, track.getIdentity(), DateFormatUtils.format(getDate(), "MMddyy"), track.getCountry(), getString(R.string.app_query_string));
            // The four-argument constructor marks the task foreign and carries the track name, so
            // getJson validates this URL rather than fetching by date.
            new Task(this, this.showProgressDialog, true, track.getName()).execute(scheduleUrl);
        } else if (getCustomTitle() == R.string.title_int_results_dates) {
            String http_mobile_site_foreign = getResources().getString(R.string.http_mobile_site_foreign);
            String resultsUrl;
            if (((TodaysRacing) Objects.requireNonNull(getActivity()).getApplicationContext()).isSubscribed())
                resultsUrl = getResources().getString(R.string.http_host_mobile_site_foreign_results,
                        http_mobile_site_foreign, track.getIdentity(), DateFormatUtils.format(getDate(), "MMddyy"), track.getCountry(), getString(R.string.premium_query_string));
            else
                resultsUrl = getResources().getString(R.string.http_host_mobile_site_foreign_results,
                        http_mobile_site_foreign, track.getIdentity(), DateFormatUtils.format(getDate(), "MMddyy"), track.getCountry(), getString(R.string.app_query_string));
            Task task = new Task(this, this.showProgressDialog, true, track.getName());
            // The extra true lands in params[1], which getJson does not read.
            task.execute(resultsUrl, true);
        } else {
            // Every remaining title except workouts, entries and results alike, opens the race
            // list.
            if (getCustomTitle() != R.string.title_workouts) {
                fragment = new EntriesRaceListActivity();
                fragment.setArguments(args);
            } else {
                fragment = new WorkoutListFragment();
                fragment.setArguments(args);
            }

        }
        // Stays null after either international branch, whose navigation depends on the Task's
        // result.
        if (fragment != null)
            TopFragmentActivity.navigateChildTo(fragment);
    }

    /**
     * A null array means the page could not be used, so the user gets an alert and stays on this
     * list; otherwise a web-view fragment opens with the given url and title.
     */
    @Override
    public void moveToNextScreen(JSONArray jsonArray, String url, String title) {
        if (jsonArray == null) {
            showErrorAlert();
        } else {
            EntriesPlusWebViewFragment fragment = new EntriesPlusWebViewFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putSerializable("date", getDate());
            args.putString("url", url);
            args.putBoolean("isMenuItem", true);
            fragment.setArguments(args);
            // Only the two international titles pass a customTitle string; other screens leave it
            // unset.
            if (getCustomTitle() == R.string.title_int_entries_dates)
                args.putString("customTitle", getString(R.string.title_int_entries_dates));
            else if (getCustomTitle() == R.string.title_int_results_dates) {
                args.putString("customTitle", getString(R.string.title_int_results_dates));
            }
            TopFragmentActivity.navigateChildTo(fragment);
        }
    }

    /**
     * Shows a page-not-found alert whose single positive button just cancels the dialog.
     */
    private void showErrorAlert() {
        AlertDialog alertDialog;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getString(R.string.alert_titile))
                .setMessage(getString(R.string.error_msg_page_not_found))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    public int getNavImage() {
        return R.drawable.backbutton_selector;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public int getTitle() {
        return -1;
    }

    /**
     * Re-runs the date-based fetch using the two-argument constructor, with the current date as
     * the only parameter.
     */
    @Override
    public void refresh() {
        new Task(this, showProgressDialog).execute(getDate());
    }

}
