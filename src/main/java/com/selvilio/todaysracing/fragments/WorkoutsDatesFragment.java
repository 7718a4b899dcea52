/*
 * Sets up the workouts date screen. Today is the primary date, yesterday the secondary date and
 * the five days before yesterday the extra dates, giving seven days ending today, each cut to
 * midnight. The date headers read today and yesterday, and the screen title comes from a string
 * resource, with no string title or subtitle. It binds the view fields inherited from
 * AbstractDatesFragment from its own layout, hides the entries selection group, and applies app
 * typefaces. The typefaces come through the context captured in onAttach, which the fragment
 * lifecycle runs before onCreateView.
 */
package com.selvilio.todaysracing.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class WorkoutsDatesFragment<T> extends AbstractDatesFragment {

    private RadioGroup mEntriesSelectionGroup;
      private Context mContext;

    @Override
    public int getNavImage() {
        return R.drawable.menu_selector;
    }

    @Override
    public String getScreenName() {
        return "Workouts/Dates";
    }

    @Override
    protected Date getPrimaryDate() {

        // Truncating to Calendar.DATE drops the time of day, so every date offered starts at
        // midnight and the day offsets land on calendar days.
        return DateUtils.truncate(new Date(), Calendar.DATE);
    }

    @Override
    protected Date getSecondaryDate() {

        return DateUtils.addDays(getPrimaryDate(), -1);
    }

    @Override
    protected ArrayList<Date> getExtraDates() {
        ArrayList<Date> extraDates = new ArrayList<>();
        // Offsets -2 to -6 continue back from yesterday, so on a Friday these run from Wednesday
        // back to the previous Saturday.
        extraDates.add(DateUtils.addDays(getPrimaryDate(), -2));
        extraDates.add(DateUtils.addDays(getPrimaryDate(), -3));
        extraDates.add(DateUtils.addDays(getPrimaryDate(), -4));
        extraDates.add(DateUtils.addDays(getPrimaryDate(), -5));
        extraDates.add(DateUtils.addDays(getPrimaryDate(), -6));

        return extraDates;
    }

    @Override
    protected int getPrimaryDateHeader() {
        return R.string.today;
    }

    @Override
    protected int getSecondaryDateHeader() {
            return R.string.yesterday;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getStringTitle() {
        return null;
    }

    @Override
    public int getTitle() {
        return R.string.title_workouts;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; any other context leaves mContext null. onCreateView
        // reaches the application typefaces through this field.
        mContext = (context instanceof Activity) ? context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.entries_dates_refresh, null);

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_entries_list);

        mEntriesSelectionGroup = (RadioGroup) view.findViewById(R.id.entriesSelectionGroup);
        // The selection radio group in this layout is hidden on this screen.
        mEntriesSelectionGroup.setVisibility(View.GONE);
        mImgPrimary = (ImageView) view.findViewById(R.id.img_primary);
        mTvPrimaryHeader = (TextView) view.findViewById(R.id.tv_primary_header);
        mTvPrimaryMonth = (TextView) view.findViewById(R.id.tv_primary_month);
        mTvPrimaryDate = (TextView) view.findViewById(R.id.tv_primary_date);
        mImgSecondary = (ImageView) view.findViewById(R.id.img_secondary);
        mTvSecondaryHeader = (TextView) view.findViewById(R.id.tv_secondary_header);
        mTvSecondaryMonth = (TextView) view.findViewById(R.id.tv_secondary_month);
        mTvSecondaryDate = (TextView) view.findViewById(R.id.tv_secondary_date);

        mTvPrimaryDateSup = (TextView) view.findViewById(R.id.tv_primary_date_sup);
        mTvSecondaryDateSup = (TextView) view.findViewById(R.id.tv_secondary_date_sup);

        datesLayout = (LinearLayout) view.findViewById(R.id.ll_dates);

        // Typefaces come from the TodaysRacing application object: regular for the two headers,
        // and light for the month, date and superscript views.
        mTvPrimaryHeader.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
        mTvPrimaryMonth.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getLightTypeFace());
        mTvPrimaryDate.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getLightTypeFace());
        mTvPrimaryDateSup.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getLightTypeFace());
        mTvSecondaryHeader.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
        mTvSecondaryMonth.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getLightTypeFace());
        mTvSecondaryDate.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getLightTypeFace());
        mTvSecondaryDateSup.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getLightTypeFace());


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the activity title and icon
        TopFragmentActivity.setHeaders(this);
        // After the view exists, the context is taken from getActivity(), replacing the one stored
        // in onAttach.
        mContext = getActivity();
    }
}
