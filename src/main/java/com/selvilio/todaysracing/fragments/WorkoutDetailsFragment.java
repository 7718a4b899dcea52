/*
 * Shows one page of a workout pager: a pull-to-refresh list whose contents come from a task built
 * by the host passed to setArgs. The "section_number" argument picks which workout the page loads.
 * Loading starts once the activity is created and again on each pull. The workout list survives
 * recreation through the saved state. Ad views exist only for non-subscribers and follow the
 * fragment's resume, pause and destroy.
 */
package com.selvilio.todaysracing.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.activity.AbstractWorkoutActivity;
import com.selvilio.todaysracing.domain.Workout;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class WorkoutDetailsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>{
	
	public static final String ARG_SECTION_NUMBER = "section_number";
	public PullToRefreshListView mPullRefreshListView;
	private ArrayList<Workout> mWorkouts;
	/**
	 * True for the first load and false after any pull; passed on to the host's task.
	 */
	protected boolean showProgressDialog;
	/**
	 * Host whose getTask builds the loader; it is cast to AbstractWorkoutActivity when used.
	 */
	private Fragment fragment;
	private int selPos;
	private AdViewHelper adViewHelper;

	private static final String TAG = "WorkoutDetailsFragment";
	/**
	 * Must be called before the view is created, since the first load in onActivityCreated reads
	 * both values.
	 */
	public void setArgs(Fragment fragment,ArrayList<Workout> workouts)
	{
		this.mWorkouts = workouts;
		this.fragment = fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.races_tabs, container,false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.entries_race_list);
        // getArguments must be non-null here; the number doubles as the index into mWorkouts.
        selPos = getArguments().getInt(ARG_SECTION_NUMBER); 
        if(savedInstanceState!=null) {
        	// After recreation, the workout list comes from the saved state, and the host set by
        	// setArgs is the pager's fragment, this page's parent.
        	mWorkouts = (ArrayList<Workout>) savedInstanceState.getSerializable("workouts");
        	fragment = getParentFragment();
        }
        
		// Non-subscribers get an ad helper with two ad unit ids; subscribers leave adViewHelper
		// null, which every lifecycle method below checks.
		if (!((TodaysRacing)getActivity().getApplication()).isSubscribed()) {
			adViewHelper = new AdViewHelper(getActivity(), R.string.dfp_ad_unit_workout_horse_list_100, -1, -1, R.string.dfp_ad_unit_workout_horse_list_250);
		}
        showProgressDialog = true;
        // A second pull while a refresh is running is blocked, and pulls are routed to onRefresh.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setDrawingCacheEnabled(false);
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
        	// The load is skipped unless selPos is a valid index: with three workouts, selPos 0 to
        	// 2 load and selPos 3 does nothing. Any exception, including a failed cast of the
        	// host, is logged as a warning instead of thrown.
        	if (mWorkouts != null && mWorkouts.size() > selPos) {
        		((AbstractWorkoutActivity)fragment).getTask(selPos, mWorkouts.get(selPos), mPullRefreshListView,showProgressDialog,adViewHelper).execute();
        	}
		} catch (Exception e) {
			Log.w(TAG, "Error occured while getting race details task",e);
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Storing the list lets onCreateView restore it when the fragment is recreated without a
		// new setArgs call.
		outState.putSerializable("workouts", mWorkouts);
		super.onSaveInstanceState(outState);
	}
	         
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull refreshes run the same task as the first load, but with the progress flag cleared.
		showProgressDialog = false;
		try {
        	if (mWorkouts != null && mWorkouts.size() > selPos) {
        		((AbstractWorkoutActivity)fragment).getTask(selPos, mWorkouts.get(selPos), mPullRefreshListView,showProgressDialog,adViewHelper).execute();
        	}
		} catch (Exception e) {
			Log.w(TAG, "Error occured while getting race details task",e);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        if (adViewHelper != null) {
        	adViewHelper.resumeAdViews();	
        }
    }
	
	@Override
	public void onPause() {
		// Ads are paused here and destroyed in onDestroy before the superclass call, and resumed
		// after it in onResume.
		if (adViewHelper != null) {
        	adViewHelper.pauseAdViews();	
        }
		super.onPause();
	}
	
	@Override public void onDestroy() {
        if (adViewHelper != null) {
        	adViewHelper.destroyAdViews();
        }
        super.onDestroy();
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
	public int getTitle() {
		// This page has no title or navigation image resource, so 0 is returned for both.
		return 0;
	}
	@Override
	public int getNavImage() {
		return 0;
	}
	@Override
	public String getScreenName() {
		return "WorkoutDetails";
	}
}
