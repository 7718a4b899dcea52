/*
 * Shows the workouts recorded at one track on one day as a pull-to-refresh list, and opens a
 * workout's horse list when a row is tapped. The fragment reads the date and track from its
 * arguments and builds its title and subtitle from them. Once the activity exists it starts a
 * Task, which fetches the workouts as JSON in the background. Back on the UI thread, the Task
 * turns each JSON object into a Workout and fills a fresh Adapter behind a header row. It also
 * stores the parsed workouts in a static list, which the Adapter's click handler later passes on
 * with the chosen index. Pulling the list down runs the same fetch without the progress dialog.
 */
package com.selvilio.todaysracing.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.selvilio.todaysracing.domain.Workout;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.ui.WorkoutHorseListActivity;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;

public class WorkoutListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView mPullRefreshListView;
    /**
     * True for the first load after the view is created, so that load shows a progress dialog.
     * onRefresh sets it false, so pull-down reloads rely on the pull indicator alone. A newly
     * created view sets it back to true.
     */
    private boolean showProgressDialog;
    private Date mDate;
    private Track mTrack;
    protected String title;
    protected String subTitle;
    private static String TAG = "WorkoutListFragment";
    /**
     * Holds the workouts parsed by the latest load that returned at least one row, and is shared
     * with Adapter.onItemClick through this static field. A load with an empty result does not
     * replace it.
     */
    static ArrayList <Workout> workoutArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both arguments are required: a missing date or track fails with IllegalArgumentException
        // before any title is built.
        Bundle args = getArguments();
        mDate = (Date) args.getSerializable("date");
        if (mDate == null) {
            throw new IllegalArgumentException("Activity must be started with EXTRA_DATE set");
        }
        mTrack = (Track) args.getSerializable("track");
        if (mTrack == null) {
            throw new IllegalArgumentException("Activity must be started with EXTRA_TRACK set");
        }

        title = FormatHelper.toProperCase(mTrack.getName());
        subTitle = FormatHelper.getFormattedDate(mDate.getTime(), "MMM d", Constants.ENTRIES_RESULTS);

        TopFragmentActivity.setHeaders(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workouts, null);

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_workout);
        showProgressDialog = true;
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setDrawingCacheEnabled(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set the activity title and icon
        TopFragmentActivity.setHeaders(this);

        // The first load runs here, after the hosting activity exists, because Task takes
        // getActivity() as its context.
        refresh();

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(Constants.SAVED_STATE, true);
        super.onSaveInstanceState(outState);
    }

    public void refresh() {
        // Each call starts a new Task, and the fragment keeps no handle to it. Overlapping loads
        // each finish on their own, and whichever finishes last sets the adapter.
        new Task(getActivity(), mPullRefreshListView, mDate, mTrack, showProgressDialog).execute();
    }

    /**
     * Static, so it holds no reference to the fragment; everything it needs is handed to its
     * constructor. The "Workouts" label and the dialog flag go to GetAsyncTask.
     */
    private static final class Task extends GetAsyncTask<JSONArray> {
        private Context mContext;
        private PullToRefreshListView mRefreshListView;
        private ListView mListView;
        private Date mDate;
        private Track mTrack;

        public Task(Context context, PullToRefreshListView listView, Date date, Track track, boolean showDialog) {
            super(context, "Workouts", showDialog);
            mContext = context;
            mDate = date;
            mTrack = track;
            // The no-workouts header and its tag are handled on the inner ListView, while
            // completion, the adapter and the click listener go through the pull-to-refresh
            // wrapper.
            mListView = listView.getRefreshableView();
            mRefreshListView = listView;
        }

        @Override
        protected JSONArray doInBackground(Object... params) {
            Calendar calendar = Calendar.getInstance();
            // The date is cut to midnight and split into fields. Calendar.MONTH is zero-based,
            // hence the +1, so 5 March is sent as month 3, day 5.
            calendar.setTime(DateUtils.truncate(mDate, Calendar.DATE));
            try {
                return getDelegate().getWorkoutList(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.YEAR), mTrack.getIdentity(), mTrack.getCountry());
            } catch (Exception e) {
                // A failed download is reported and yields null, which onPostExecute leaves the
                // current list for; an empty result shows the no-workouts message.
                onException("Error downloading track list", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // A failed download stops the pull indicator and returns before setAdapter, so the
            // list currently shown is left as it is.
            if (result == null) {
                mRefreshListView.onRefreshComplete();
                super.onPostExecute(result);
                return;
            }

            Adapter adapter = new Adapter(mContext, mDate, mTrack);
            // The header item is always the adapter's first entry, so a count of 1 later means no
            // workout row was added.
            adapter.add(new AdapterItem(R.layout.entries_header_item, mContext.getResources().getString(R.string.menu_workout)));

            if (result.length() > 0) {
                // Both adds below come after the Workout is built, so a row that fails to parse is
                // skipped in both places. Index i in this list therefore matches adapter position
                // i + 1.
                workoutArrayList = new ArrayList<>();
                for (int i = 0, size = result.length(); i < size; i++) {
                    try {
                        // A row that fails to parse is reported, and the loop goes on with the
                        // next one.
                        Workout workout = new Workout(result.getJSONObject(i));
                        adapter.add(new AdapterItem(R.layout.workouts_list_item, workout));
                        workoutArrayList.add(workout);

                    } catch (Exception e) {
                        onException("Error parsing Weather track list json", e);
                    }
                }
            }
            super.onPostExecute(result);
            // The message an earlier load added is taken away. It is added again, as a
            // non-selectable list header, when no row came back or every returned row failed to
            // parse.
            mListView.removeHeaderView((View) mListView.getTag());
            if (adapter.getCount() == 1) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout noWorkoutsHeader = (LinearLayout) inflater.inflate(R.layout.common_single_line_item, null);
                TextView tvMessage = (TextView) noWorkoutsHeader.findViewById(R.id.tv_line_1);
                tvMessage.setText(R.string.message_no_workouts);
                mListView.addHeaderView(noWorkoutsHeader, null, false);
                mListView.setTag(noWorkoutsHeader);
            }

            // The pull indicator is stopped before the new adapter replaces the old one. An
            // exception from setAdapter is only logged, and the click listener is installed either
            // way.
            mRefreshListView.onRefreshComplete();
            try {
                mRefreshListView.setAdapter(adapter);
            } catch (Exception ex) {
                Log.v(TAG, "***Exception*** " + ex);
            }

            // The adapter is also the click listener, so clicks resolve against the items of the
            // load that built it.
            mRefreshListView.setOnItemClickListener(adapter);
        }
    }

    /**
     * Caches the four text views of a workout row so that a recycled row skips the findViewById
     * lookups; getWorkoutView stores it as the row's tag.
     */
    private static class ViewHolder {
        public final TextView tvDistance;
        public final TextView tvBreadType;
        public final TextView tvSurface;
        public final TextView tvTrack;

        private ViewHolder(TextView tvDistance, TextView tvBreadType, TextView tvSurface, TextView tvTrack) {
            this.tvDistance = tvDistance;
            this.tvBreadType = tvBreadType;
            this.tvSurface = tvSurface;
            this.tvTrack = tvTrack;
        }

        public static ViewHolder create(View v) {
            TextView tvDistance = (TextView) v.findViewById(R.id.tv_distance);
            TextView tvBreadType = (TextView) v.findViewById(R.id.tv_breadType);
            TextView tvSurface = (TextView) v.findViewById(R.id.tv_surface);
            TextView tvTrack = (TextView) v.findViewById(R.id.tv_track);
            return new ViewHolder(tvDistance, tvBreadType, tvSurface, tvTrack);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads skip the progress dialog, since the pull indicator already shows
        // progress.
        showProgressDialog = false;
        refresh();
    }

    /**
     * Adapter for the workout list. Shows a header and workout rows; clicking a workout opens the list of its
     * horses.
     */
    private static class Adapter extends ArrayAdapter<AdapterItem> implements AdapterView.OnItemClickListener {

        private LayoutInflater mLayoutInflater;
        private Date mDate;
        private Track mTrack;
        private Context mContext;


        public Adapter(Context context, Date aDate, Track aTrack) {
            // Resource 0 is passed because getView inflates every row itself from the item's
            // layout id.
            super(context, 0);
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            mDate = aDate;
            mTrack = aTrack;
        }

        @Override
        public boolean isEnabled(int position) {
            AdapterItem item = getItem(position);

            // Only workout rows can be tapped; the header item reports itself as disabled.
            switch (item.resource) {
                case R.layout.workouts_list_item:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            View row = contentView;
            AdapterItem item = getItem(position);

            // The row is chosen by the layout id stored in the item. An item with any other layout
            // gets the recycled view back unchanged.
            switch (item.resource) {
                case R.layout.workouts_list_item:
                    row = getWorkoutView(contentView, position, item);
                    break;
            case R.layout.entries_header_item:
                    row = getHeaderView(item, position);
                    break;
            }

            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the list's first position is taken by the pull-to-refresh header
            AdapterItem item = getItem(position - 1);
            switch (item.resource) {
                case R.layout.workouts_list_item:
                    Fragment horseListFragment = new WorkoutHorseListActivity();
                    Bundle args = new Bundle();
                    args.putSerializable("date", mDate);
                    args.putSerializable("track", mTrack);
                    args.putSerializable("workouts", workoutArrayList);
                    // The index is the clicked workout's position in the static list, which has no
                    // header entry, so the first workout row gives 0.
                    args.putSerializable("workout-index", workoutArrayList.indexOf(item.data));
                    horseListFragment.setArguments(args);
                    TopFragmentActivity.navigateChildTo(horseListFragment);
                    break;
            }
        }

        private View getHeaderView(AdapterItem item, int position) {
            // Header rows are inflated fresh each time rather than recycled. Their root is a
            // TextView, which is why getWorkoutView will not reuse a TextView.
            TextView textView = (TextView) mLayoutInflater.inflate(R.layout.entries_header_item, null);
            textView.setText((CharSequence) item.data);
            textView.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
            return textView;
        }

        private View getWorkoutView(View row, int position, AdapterItem item) {
            ViewHolder holder;
            // A recycled view is reused only when it is an earlier workout row. For null, a
            // TextView header or a PublisherAdView, a new row is inflated, its typefaces are set
            // once and its ViewHolder is stored as the tag.
            if ((row == null) || (row instanceof TextView) || (row instanceof PublisherAdView)) {
                row = mLayoutInflater.inflate(R.layout.workouts_list_item, null);
                holder = ViewHolder.create(row);
                holder.tvDistance.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
                holder.tvBreadType.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
                holder.tvSurface.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
                holder.tvTrack.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            Workout entry = (Workout) item.data;

            String formatedDistance = mContext.getResources().getString(R.string.distance);
            // For unit F, in any case, the id is divided by 100 before display, so 600 becomes 6;
            // any other unit shows the id unchanged.
            String distanceFull = String.valueOf(entry.getDistanceUnit().equalsIgnoreCase("F") ? entry.getDistanceId() / 100 : entry.getDistanceId());

            holder.tvDistance.setText(String.format(formatedDistance, distanceFull, entry.getDistanceUnit()));
            holder.tvBreadType.setText(String.format(mContext.getResources().getString(R.string.breed_type), entry.getBreedType()));
            holder.tvSurface.setText(String.format(mContext.getResources().getString(R.string.surface), entry.getSurface()));
            holder.tvTrack.setText(String.format(mContext.getResources().getString(R.string.track), entry.getTrackCondition()));
            return row;
        }
    }

    @Override
    public int getNavImage() {
        return R.drawable.backbutton_selector;
    }

    @Override
    public String getScreenName() {
        return "Workouts/Index";
    }

    @Override
    public int getTitle() {
        // Returns -1 in place of a string resource; the track name comes through getStringTitle
        // instead.
        return -1;
    }

    @Override
    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String getStringTitle() {
        return title;
    }
}
