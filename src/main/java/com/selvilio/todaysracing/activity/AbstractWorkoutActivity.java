/*
 * Hosts a pager of workout detail pages for one track and date, and gives subclasses the base list
 * adapter and background task they extend to fill each page. onViewCreated reads the date, track,
 * workout list and starting index from the fragment arguments and throws if any is missing. It
 * then installs a SectionsPagerAdapter with one WorkoutDetailsFragment per workout and fills the
 * header title and subtitle. Subclasses create a Task through getTask. The task fetches a
 * JSONArray off the main thread, then passes a non-empty result to handleJson, and the Adapter it
 * returns becomes both the list's data source and its click listener.
 */
package com.selvilio.todaysracing.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.domain.Workout;
import com.selvilio.todaysracing.domain.WorkoutHorseInfo;
import com.selvilio.todaysracing.fragments.CustomViewPager;
import com.selvilio.todaysracing.fragments.WorkoutDetailsFragment;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public abstract class AbstractWorkoutActivity extends BaseFragment {


    /**
     * These keys name the argument bundle entries read in onViewCreated. Date, track, workouts and
     * workout index are required; TITLE is optional and falls back to 0.
     */
    public static final String TAG = "AbstractWorkoutActivity";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_WORKOUTS_INDEX = "workout-index";
    public static final String EXTRA_WORKOUTS = "workouts";
    public static final String EXTRA_TRACK = "track";
    public static final String TITLE="title";


    private Date date;
    private int customTitle;
    protected Track mTrack;

    private Integer workoutIndex;
    private ArrayList<Workout> workouts;

    protected String title;
    protected String subTitle;
    /**
     * Holds this same fragment. SectionsPagerAdapter.getItem reaches it as
     * AbstractWorkoutActivity.this.fragment because its own local variable named fragment hides
     * this field.
     */
    private Fragment fragment;
    private CustomViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    public Date getDate() {
        return date;
    }


    public ArrayList<Workout> getWorkouts() {
        return workouts;
    }

    public int getCustomTitle() {
        return customTitle;
    }

    public Integer getWorkoutIndex() {
        return workoutIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.entries_race, null);

        // The pager is created only here, and onViewCreated and subscribed rely on it existing.
        mViewPager = (CustomViewPager) v.findViewById(R.id.pager);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragment = this;
        Bundle args = getArguments();
        if (args != null) {
            // If args is null, every field stays null and the first check below throws.
            date = (Date) args.getSerializable(EXTRA_DATE);
            customTitle=args.getInt(TITLE,0);
            mTrack = (Track) args.getSerializable(EXTRA_TRACK);
            workouts = (ArrayList<Workout>) args.getSerializable(EXTRA_WORKOUTS);
            // The index is read as a nullable Integer rather than an int, so a missing entry is
            // caught below instead of silently becoming 0.
            workoutIndex = (Integer) args.getSerializable(EXTRA_WORKOUTS_INDEX);
        }



        // All four checks run before any pager setup, so the code after them can assume date,
        // track, workouts and workoutIndex are non-null.
        if (date == null)
            throw new IllegalArgumentException("Activity must be started with EXTRA_DATE set");
        if (mTrack == null)
            throw new IllegalArgumentException("Activity must be started with EXTRA_TRACK set");
        if (workouts == null)
            throw new IllegalArgumentException("Activity must be started with EXTRA_RACES set");
        if (workoutIndex == null)
            throw new IllegalArgumentException("Activity must be started with EXTRA_RACE_INDEX set");


        // The adapter is set before setCurrentItem so the pager has pages to select from.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        title = FormatHelper.toProperCase(mTrack.getName());
        subTitle = FormatHelper.getFormattedDate(date.getTime(), "MMM d", Constants.ENTRIES_RESULTS);
        mViewPager.setCurrentItem(workoutIndex);

        // title and subTitle are assigned just above, before this fragment is handed to
        // setHeaders.
        TopFragmentActivity.setHeaders( this);

        // workoutIndex must lie within 0 to workouts.size() - 1, or get throws
        // IndexOutOfBoundsException. This runs after setHeaders, and the default override only
        // recomputes title from the track name.
        initializeContentView(date, mTrack, workouts.get(workoutIndex));

    }

    /**
     * Set any customized header here
     */
    protected void initializeContentView(Date date, Track track, Workout workout) {
        title = FormatHelper.toProperCase(track.getName());
    }

    public abstract Task getTask(int workoutIdx, Workout workout, PullToRefreshListView refreshListView, boolean isRefresh, AdViewHelper adViewHelper);


    public abstract static class Adapter extends ArrayAdapter<AdapterItem> implements
            AdapterView.OnItemClickListener {
        private Context mContext;
        protected final LayoutInflater mLayoutInflater;
        protected final ArrayList<WorkoutHorseInfo> mWorkoutHorseInfo;

        public Adapter(Context context,
                       ArrayList<WorkoutHorseInfo> workoutHorseInfo) {
            super(context, 0);
            mContext = context;
            mWorkoutHorseInfo = workoutHorseInfo;
            mLayoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Builds a section header row. The AdapterItem's resource is used as a string resource id
         * for the text, and the application context must be a TodaysRacing to supply the bold
         * typeface.
         */
        protected View getDividerView(AdapterItem adapterItem) {
            View view = mLayoutInflater.inflate(R.layout.common_divider_list_item, null);
            ((TextView) view).setText(getContext().getString(adapterItem.resource));

            TodaysRacing todaysRacing = (TodaysRacing) mContext.getApplicationContext();
            ((TextView) view).setTypeface(todaysRacing.getBoldTypeFace());
            return view;
        }

        protected View getDivider(AdapterItem adapterItem) {
            return mLayoutInflater.inflate(R.layout.divider, null);
        }

        protected View getDividers(AdapterItem adapterItem) {
            return mLayoutInflater.inflate(R.layout.dividers, null);
        }
    }

    /**
     * Loads one workout page. Subclasses supply getJsonArray, which runs on the worker thread, and
     * handleJson, which runs on the main thread.
     */
    public abstract static class Task extends GetAsyncTask<JSONArray> {
        protected final AbstractWorkoutActivity mActivity;
        protected final int mWorkoutIndex;
        @SuppressLint("StaticFieldLeak")
        private PullToRefreshListView mRefreshListView;
        @SuppressLint("StaticFieldLeak")
        private ListView mListView;
        protected final Workout mWorkout;

        public Task(AbstractWorkoutActivity activity, int workoutIndex, Workout workout,
                    PullToRefreshListView refreshlistView, boolean showLoading) {
            super(activity.getActivity(), "AbstractWorkoutActivity.Task", showLoading);
            mActivity = activity;
            mWorkoutIndex = workoutIndex;
            mRefreshListView = refreshlistView;
            // refreshlistView must not be null, because its inner ListView is taken here and used
            // later to receive the adapter.
            mListView = mRefreshListView.getRefreshableView();
            mWorkout = workout;
        }

        @Override
        protected JSONArray doInBackground(Object... params) {
            // Any exception from getJsonArray is reported through onException and turned into a
            // null result, which onPostExecute treats like an empty array.
            try {
                return getJsonArray();
            } catch (Exception e) {
                onException("Error downloading race", e);
                return null;
            }
        }

        protected abstract JSONArray getJsonArray() throws Exception;

        @Override
        protected void onPostExecute(JSONArray workoutJson) {
            // For a null or empty result, nothing is parsed and the list keeps its current
            // adapter; only the superclass completion runs.
            if (workoutJson == null || workoutJson.length() == 0) {
                super.onPostExecute(workoutJson);
            } else {
                try {
                    Log.d("onPostExecute", "Finished loading entries." + mRefreshListView);
                    // Call onRefreshComplete when the list has been refreshed.
                    if (null != mRefreshListView) {
                        // The refresh indicator is stopped before parsing, so it stops even when
                        // handleJson throws.
                        mRefreshListView.onRefreshComplete();
                    }
                    // handleJson may return null to leave the list unchanged.
                    Adapter adapter = handleJson(workoutJson);
                    if (adapter != null) {
                        mListView.setAdapter(adapter);
                        mListView.setOnItemClickListener(adapter);
                    }
                } catch (Exception e) {
                    onException("Error parsing race json", e);
                } finally {
                    // Because this call sits in finally, the superclass completion runs both after
                    // success and after a parse failure.
                    super.onPostExecute(workoutJson);
                }
            }

        }

        protected abstract Adapter handleJson(JSONArray workoutJson) throws Exception;

    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Uses the child fragment manager, so the page fragments are nested under this fragment.
         */
        public SectionsPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());

        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            WorkoutDetailsFragment fragment = new WorkoutDetailsFragment();
            // Each page gets a back-reference to this fragment and the full workouts list. The
            // section number set below tells the page which workout it shows.
            fragment.setArgs(AbstractWorkoutActivity.this.fragment,workouts);
            Bundle args = new Bundle();
            args.putInt(WorkoutDetailsFragment.ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return workouts.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Workout tab = workouts.get(position);
            // When the distance unit equals "F" ignoring case, the distance id is divided by 100
            // before formatting; any other unit prints the id as stored.
            return String.format("D : %s%s | BT : %s | T : %s | S : %s",tab.getDistanceUnit().equalsIgnoreCase("F")? tab.getDistanceId()/100:tab.getDistanceId(),tab.getDistanceUnit(),tab.getBreedTypeCode(),tab.getTrackCondition(),tab.getSurface());
        }
    }

    @Override
    public void subscribed() {
        super.subscribed();
        // Acts only after onViewCreated has created both the pager and its adapter.
        if (mViewPager != null && mSectionsPagerAdapter != null) {
            mViewPager.invalidate();
            // A fresh adapter replaces the old one so the pager builds its pages again.
            mSectionsPagerAdapter = new SectionsPagerAdapter(this);
            mViewPager.setAdapter(mSectionsPagerAdapter);

        }


    }
}
