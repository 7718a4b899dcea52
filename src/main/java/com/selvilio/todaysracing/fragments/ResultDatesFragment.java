/*
 * Shows a results date picker offering today, yesterday and the five days before that. A
 * domestic/international radio switch changes the title and the analytics screen name. The
 * inherited AbstractDatesFragment logic calls the date and header overrides here. This class only
 * binds the layout's views into the inherited fields and styles them. onAttach must run before
 * onCreateView, because the typefaces are fetched through the context saved there.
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

public class ResultDatesFragment extends AbstractDatesFragment {
	private Context mContext;
	private RadioGroup mEntriesSelectionGroup;
	

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only an Activity context is kept; any other context leaves mContext null.
		mContext = (context instanceof Activity) ? context : null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.results_dates_refresh, null);
		// Each findViewById result goes into a field inherited from AbstractDatesFragment, so the
		// base class can fill the primary and secondary date cards and the extra-dates row from
		// the overrides below.
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_results_list);	
		mEntriesSelectionGroup=(RadioGroup)view.findViewById(R.id.entriesSelectionGroup);	
		// Domestic is pre-selected, so getTitle and getScreenName report the domestic variants
		// until the user switches.
		mEntriesSelectionGroup.check(R.id.domesticEntries);
		mImgPrimary = (ImageView)view.findViewById(R.id.img_primary);
		mTvPrimaryHeader = (TextView)view.findViewById(R.id.tv_primary_header);		
		mTvPrimaryMonth = (TextView)view.findViewById(R.id.tv_primary_month);
		mTvPrimaryDate = (TextView)view.findViewById(R.id.tv_primary_date);
		mImgSecondary = (ImageView)view.findViewById(R.id.img_secondary);
		mTvSecondaryHeader = (TextView)view.findViewById(R.id.tv_secondary_header);
		mTvSecondaryMonth = (TextView)view.findViewById(R.id.tv_secondary_month);
		mTvSecondaryDate = (TextView)view.findViewById(R.id.tv_secondary_date);		
		datesLayout = (LinearLayout)view.findViewById(R.id.ll_dates);
		mTvPrimaryDateSup = (TextView)view.findViewById(R.id.tv_primary_date_sup);
		mTvSecondaryDateSup = (TextView)view.findViewById(R.id.tv_secondary_date_sup);
		// Headers use the regular face, and the month, day and superscript texts use the light
		// face, all taken from the application object cast to TodaysRacing.
		mTvPrimaryHeader.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
		mTvPrimaryMonth.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getLightTypeFace());
		mTvPrimaryDate.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getLightTypeFace());
		mTvPrimaryDateSup.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getLightTypeFace());
		mTvSecondaryHeader.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
		mTvSecondaryMonth.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getLightTypeFace());
		mTvSecondaryDate.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getLightTypeFace());
		mTvSecondaryDateSup.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getLightTypeFace());
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Header setup runs only now, once the views exist and the radio group is checked, because
		// getTitle reads that group.
		TopFragmentActivity.setHeaders(this);
	}
	
	@Override
	public int getTitle() {
		// Before onCreateView the group is null, so the domestic title is returned.
		if (mEntriesSelectionGroup != null && mEntriesSelectionGroup.getCheckedRadioButtonId() == R.id.internationalEntries) {
			return R.string.title_int_results_dates;
		}
		return  R.string.title_results;
	}
	
	@Override
	protected Date getPrimaryDate() {
		// Truncating on DAY_OF_MONTH zeroes the hour, minute, second and millisecond, so a call at
		// 15:30 gives today at 00:00 and every offered date starts at local midnight.
		return DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
	}

	@Override
	protected Date getSecondaryDate() {
		// One day before the truncated primary date, shown under the yesterday header.
		return DateUtils.addDays(getPrimaryDate(), -1);
	}
	
	@Override
	protected ArrayList<Date> getExtraDates() {
		ArrayList<Date> extraDates = new ArrayList<Date>();
		// Five dates, two to six days before today, nearest first: with today as day D the list is
		// D-2, D-3, D-4, D-5, D-6. addDays crosses month and year boundaries, and getPrimaryDate
		// is re-read for each entry.
		extraDates.add(DateUtils.addDays(getPrimaryDate(), -2));
		extraDates.add(DateUtils.addDays(getPrimaryDate(), -3));
		extraDates.add(DateUtils.addDays(getPrimaryDate(), -4));
		extraDates.add(DateUtils.addDays(getPrimaryDate(), -5));
		extraDates.add(DateUtils.addDays(getPrimaryDate(), -6));
		return extraDates;
	}
	
	@Override
	public String getScreenName() {
		// Same switch as getTitle, so the analytics name follows the selected entries type.
		if (mEntriesSelectionGroup != null && mEntriesSelectionGroup.getCheckedRadioButtonId() == R.id.internationalEntries) {
			return "InternationalResults/Dates";
		}
		return "Results/Dates";
	}

	@Override
	public int getNavImage() {
		return R.drawable.menu_selector;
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
	public String getStringTitle() {
		return null;
	}

	@Override
	public String getSubTitle() {
		return null;
	}
}
