/*
 * Pages through the races of one track on one date, with one RaceDetailsFragment per race inside a
 * ViewPager. From its arguments the fragment reads the date, track, race list, starting index,
 * title resource and a notification flag, throws if any required one is missing, picks an ad-unit
 * name pattern from the title, and opens the pager at the given race. Subclasses supply getTask to
 * build a Task for a race page. The Task fetches JSON in the background, turns it through
 * handleJson into an Adapter, and installs that adapter as both the list's adapter and its click
 * listener. Subscribing replaces the pager adapter so that its pages are rebuilt.
 */
package com.selvilio.todaysracing.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import com.selvilio.todaysracing.domain.Race;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.fragments.CustomViewPager;
import com.selvilio.todaysracing.fragments.RaceDetailsFragment;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public abstract class AbstractRaceActivity extends BaseFragment {

    public final static String TAG = "AbstractRaceActivity";

    public static final String TITLE = "title";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_TRACK = "track";
    public static final String EXTRA_RACES = "races";
    public static final String EXTRA_RACE_INDEX = "race-index";
    public static final String NOTIFICATION_BOOLEAN = "boolean";

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomViewPager mViewPager;

    protected Track mTrack;
    private Date date;
    private ArrayList<Race> races;
    private int customTitle;
    private Integer raceIndex;
    protected String title;
    protected String subTitle;
    protected String adUnit;
    private boolean notificationRace = false;
    private Fragment fragment;
    
    /**
     * Returns 0 until the view has been created and the pager exists.
     */
    public int getSelectedPosition() {
    	if (mViewPager != null) {
    		return mViewPager.getSelectedPosition();
    	}
		return 0;
    }

    public Date getDate() {
        return date;
    }

    public ArrayList<Race> getRaces() {
        return races;
    }

    public int getCustomTitle() {
        return customTitle;
    }

    public Integer getRaceIndex() {
        return raceIndex;
    }


    /**
     * Subclasses build the concrete Task for the race at raceIndex, bound to that page's
     * pull-to-refresh list and the given ad helper.
     */
    public abstract Task getTask( int raceIndex,
            Race race,
            PullToRefreshListView newRefreshView,
            boolean showProgress,
            AdViewHelper adViewHelper );

    /**
     * A static nested class, so it refers to the fragment only through mActivity. It keeps both
     * the pull-to-refresh wrapper and its inner ListView, because onPostExecute needs both.
     */
    public abstract static class Task extends GetAsyncTask<JSONObject>
    {
    	@SuppressLint("StaticFieldLeak")
		private ListView mListView;
        @SuppressLint("StaticFieldLeak")
		private PullToRefreshListView mRefreshListView;
        protected final AbstractRaceActivity mActivity;
        protected final Race mRace;
        final int mRaceIndex;

        public Task(AbstractRaceActivity activity,
        		int raceIndex,
                Race race,
                PullToRefreshListView newRefreshView,
                boolean showProgress )
        {
            super( activity.getActivity(),
            	"AbstractRaceActivity.Task",
            	showProgress );
            mActivity = activity;
            mRaceIndex = raceIndex;
            mRefreshListView = newRefreshView;
            // newRefreshView must be non-null, because its inner ListView is read here in the
            // constructor.
            mListView = mRefreshListView.getRefreshableView();
            mRace = race;
        }

        protected abstract JSONObject getJson() throws Exception;

        protected abstract Adapter handleJson( JSONObject json ) throws Exception;

        @Override
        protected JSONObject doInBackground( Object... params )
        {
            try
            {
                return getJson();
            }
            catch( Exception e )
            {
                // A download failure is reported and turned into a null result, so onPostExecute
                // skips parsing.
                onException( "Error downloading race", e );
            }
            return null;
        }

        
        @Override
        protected void onPostExecute(JSONObject json) {
        	// With a null result, parsing and adapter installation are skipped, and only the base
        	// class's post-execute handling runs.
        	if (json == null) {
        		super.onPostExecute(json);
        		return;
        	}
        	try
            {
                Log.d("onPostExecute", "Finished loading entries." + mRefreshListView);
                if( mRefreshListView != null )
                {
                    mRefreshListView.onRefreshComplete();
                }
                // The subclass parses the JSON into an Adapter. That same object also becomes the
                // item-click listener, so the rows and the handling of taps on them come from one
                // place.
                Adapter adapter = handleJson( json );
                mListView.setAdapter( adapter );
                mListView.setOnItemClickListener( adapter );
            }
            catch( Exception e )
            {
                onException( "Error parsing race json", e );
            }
            finally
            {
                // Runs whether parsing succeeded or threw.
                super.onPostExecute( json );
            }
        }
    }

    /**
     * Built with resource 0, so the default ArrayAdapter row inflation is not usable. Subclasses
     * create their rows themselves, using the divider helpers below for separator and header rows.
     */
    public abstract static class Adapter extends ArrayAdapter<AdapterItem> implements AdapterView.OnItemClickListener {
    	private Context mContext;
    	protected final Race mRace;
        protected final LayoutInflater mLayoutInflater;

        public Adapter(Context context, Race race) {
            super( context, 0 );
            mContext = context;
            mRace = race;
            mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        protected View getDividerView( AdapterItem item )
        {
            // create a new "Separator" view
            final TextView view = (TextView)mLayoutInflater.inflate( R.layout.common_divider_list_item, null);
            // item.resource is a string resource id used as the header text, drawn with the bold
            // typeface shared by the application.
            view.setText(getContext().getString(item.resource));
            view.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
            return view;
        }
        
        protected View getDivider( AdapterItem item )
        {
            // A plain separator row, whatever item is passed.
            return mLayoutInflater.inflate( R.layout.divider, null);
        }

        protected View getDividers( AdapterItem item )
        {
            return mLayoutInflater.inflate( R.layout.dividers, null);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.entries_race, null);
        mViewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that every page fragment created by the pager adapter gets a reference to this
        // host fragment.
        fragment = this;
        Bundle args = getArguments();
        if (args != null) {
            date = (Date) args.getSerializable(EXTRA_DATE);
            // customTitle defaults to 0 when absent, which sends the screen down the results
            // ad-unit branch below.
            customTitle = args.getInt(TITLE, 0);
            notificationRace = args.getBoolean(NOTIFICATION_BOOLEAN, false);
            mTrack = (Track) args.getSerializable(EXTRA_TRACK);
            races = (ArrayList<Race>) args.getSerializable(EXTRA_RACES);
            raceIndex = (Integer) args.getSerializable(EXTRA_RACE_INDEX);
        }
        
        // Only the entries-dates title picks the entries ad-unit pattern. Every other title,
        // including a missing one, uses the results pattern.
        if (customTitle == R.string.title_entries_dates) {
            adUnit = "dfp_ad_unit_entries_race_detail_%s";
        }else {
        	adUnit = "dfp_ad_unit_results_race_detail_%s";
        }

        // If the arguments bundle was null, date is still null here, so this check is the first to
        // throw.
        if (date == null) {
            throw new IllegalArgumentException( "Activity must be started with "
                    +"EXTRA_DATE set" );
        }

        if (mTrack == null) {
            throw new IllegalArgumentException( "Activity must be started with "
                    +"EXTRA_TRACK set" );
        }

        if (races == null) {
            throw new IllegalArgumentException( "Activity must be started with "
                    +"EXTRA_RACES set" );
        }

        if (raceIndex == null) {
            throw new IllegalArgumentException( "Activity must be started with "
                    +"EXTRA_RACE_INDEX set" );
        }

        // Create the adapter that returns a fragment for each race.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        // The adapter is attached before setCurrentItem, so the pager knows how many pages exist
        // when it is asked to jump.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        title = FormatHelper.toProperCase(mTrack.getName());
        subTitle = FormatHelper.getFormattedDate(date.getTime(),
                "MMM d", Constants.ENTRIES_RESULTS);


        // raceIndex must lie between 0 and races.size() - 1. The races.get(raceIndex) call below
        // throws for any other value.
        mViewPager.setCurrentItem(raceIndex);

        TopFragmentActivity.setHeaders(this);

        // Subclasses hook their own setup in here. The base version only recomputes the title from
        // the track.
        initializeContentView(date, mTrack, races.get(raceIndex));
    }

    protected void initializeContentView(Date date, Track track, Race race) {
    	title = FormatHelper.toProperCase(track.getName());
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter 
    {
    	/**
    	 * The child fragment manager is used so the race pages are nested in this fragment and are
    	 * handled along with it.
    	 */
    	public SectionsPagerAdapter(Fragment fragment) {
			super(fragment.getChildFragmentManager());		
    	}

        @Override
        public Fragment getItem(int position) 
        {
            // Each page gets a fresh fragment that holds the host fragment, the full race list and
            // its own position as the section number, plus the host's title resource.
            RaceDetailsFragment raceDetailsFragment = new RaceDetailsFragment();
            raceDetailsFragment.setArgs(AbstractRaceActivity.this.fragment, races);
            Bundle args = new Bundle();
            args.putInt(RaceDetailsFragment.ARG_SECTION_NUMBER, position);
            args.putInt(TITLE, getCustomTitle());
            raceDetailsFragment.setArguments(args);
            return raceDetailsFragment;
        }

        @Override
        public int getCount() {
            return races.size();
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            // When the screen was opened from a notification, every tab shows the first race's own
            // number. Otherwise tabs count from 1, so position 0 becomes "RACE 1".
            if (notificationRace) {
                return "RACE " + races.get(0).getNumber();
            }else {
                return "RACE " + (position+1);
            }
        }
    }

    
    
    @Override
    public void subscribed() {
    	super.subscribed();
		// A new adapter instance is set so the pager discards its existing pages and recreates
		// them under the new subscription state. Nothing happens if the view has not been set up
		// yet.
		if(mViewPager != null && mSectionsPagerAdapter != null) {
			mViewPager.invalidate();
			mSectionsPagerAdapter = new SectionsPagerAdapter(this);
			mViewPager.setAdapter(mSectionsPagerAdapter);
		}		
    }
}
