/*
 * Shows the details of one race, picked by index from a shared race list, in a pull-to-refresh
 * list. setArgs hands over the race list and a host fragment, and the page index comes from the
 * ARG_SECTION_NUMBER argument. The list is not filled here: the host is cast to
 * AbstractRaceActivity, and its getTask builds an async task that fills mPullRefreshListView. That
 * task runs once in onActivityCreated with a progress dialog, and again without one on each pull.
 * For non-subscribers an AdViewHelper is created, and its ad views are resumed, paused and
 * destroyed along with the fragment.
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
import com.selvilio.todaysracing.activity.AbstractRaceActivity;
import com.selvilio.todaysracing.domain.Race;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class RaceDetailsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Argument key holding this page's index into mRaces.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    private static final String TAG = "RaceDetailsFragment";

    private Fragment fragment;

    public PullToRefreshListView mPullRefreshListView;
    /**
     * Index of the race this page shows; when it is not below the list size, nothing is loaded.
     */
    private int selPos;
    private ArrayList<Race> mRaces;

    /**
     * True for the load that follows view creation, so that task shows a progress dialog;
     * onRefresh sets it to false.
     */
    protected boolean showProgressDialog;

    /**
     * Format pattern for ad unit names, passed with the size suffixes "100", "50_1", "50_2" and
     * "250" to Util.getStringId to pick the four ad units.
     */
    protected String adUnit;

    private AdViewHelper adViewHelper;

    /**
     * Must run before onActivityCreated on a fresh instance; the list reference is stored, not
     * copied.
     */
    public void setArgs(Fragment fragment,ArrayList<Race> races) {
        this.mRaces = races;
        this.fragment=fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.races_tabs, container, false);
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.entries_race_list);
        // Bundle.getInt returns 0 when the key is absent, so a missing index selects the first
        // race.
        selPos = getArguments().getInt(ARG_SECTION_NUMBER);
        // After recreation the race list comes back from saved state. The host set by setArgs is
        // not saved; it is the pager's fragment, this page's parent.
        if (savedInstanceState != null) {
            mRaces = (ArrayList<Race>) savedInstanceState.getSerializable("races");
            fragment = getParentFragment();
        }
        showProgressDialog = true;
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setDrawingCacheEnabled(false);
        int title = getArguments().getInt("title");

        // Any other title, including a missing one (0), selects the results ad units.
        if (title == R.string.title_entries_dates) {
            adUnit = "dfp_ad_unit_entries_race_detail_%s";
        } else {
            adUnit = "dfp_ad_unit_results_race_detail_%s";
        }

        // Subscribers get no helper, so adViewHelper stays null; the lifecycle methods check for
        // null, and the task receives null.
        if (!((TodaysRacing) getActivity().getApplication()).isSubscribed()) {
            adViewHelper = new AdViewHelper(getActivity(), Util.getStringId(adUnit, "100"), Util.getStringId(adUnit, "50_1"), Util.getStringId(adUnit, "50_2"), Util.getStringId(adUnit, "250"));
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The size check skips an index past the end, e.g. selPos 3 with three races. Any
            // exception, such as a failed cast of the host, is logged instead of crashing the
            // screen.
            if (mRaces != null && mRaces.size() > selPos) {
                ((AbstractRaceActivity)fragment).getTask(selPos, mRaces.get(selPos), mPullRefreshListView, showProgressDialog, adViewHelper).execute();
            }
        } catch (Exception e) {
            Log.w(TAG, "Error occured while getting race details task", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onCreateView after recreation, so the list survives without another setArgs
        // call.
        outState.putSerializable("races", mRaces);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stays false until the view is created again, so every pull loads with only the list's
        // own refresh indicator.
        showProgressDialog=false;
        try {
            if (mRaces != null && mRaces.size() > selPos) {
                ((AbstractRaceActivity)fragment).getTask(selPos,mRaces.get(selPos), mPullRefreshListView, showProgressDialog, adViewHelper).execute();
            }
        } catch (Exception e) {
            Log.w(TAG, "Error occured while getting race details task", e);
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
        // This page supplies no title, subtitle or navigation image of its own: it returns 0 or
        // null for each.
        return 0;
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
        return 0;
    }

    @Override
    public String getScreenName() {
    		return TAG;
    }
}
