/*
 * Base screen that shows two featured dates as header cards and further dates in a pull-to-refresh
 * list. Subclasses supply the dates, header string ids and title, and must assign the view fields
 * before onActivityCreated runs. Tapping a card or a row opens EntriesTrackListActivity with that
 * date and the subclass title. In landscape the cards are hidden and both featured dates are
 * inserted at the top of the list. Returning to portrait removes them again. A pull-to-refresh
 * only waits four seconds and then ends the spinner; the dates are not reloaded.
 */
package com.selvilio.todaysracing.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.adapters.PullToRefreshListAdapter;
import com.selvilio.todaysracing.ui.EntriesTrackListActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractDatesFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {



	/**
	 * Views assigned by subclasses; onActivityCreated uses each of them, so they must be set
	 * before it runs.
	 */
	protected ImageView mImgPrimary;
	protected ImageView mImgSecondary;
	protected TextView mTvPrimaryHeader;
	protected TextView mTvSecondaryHeader;
	protected TextView mTvPrimaryMonth;
	protected TextView mTvPrimaryDate;
	protected TextView mTvPrimaryDateSup;
	protected TextView mTvSecondaryMonth;
	protected TextView mTvSecondaryDate;
	protected TextView mTvSecondaryDateSup;

	protected PullToRefreshListView mPullRefreshListView;
	/**
	 * The featured dates are kept so orientation changes can add them to, or remove them from,
	 * extrasDateList.
	 */
	protected Date firstDate;
	protected Date secondDate;
	/**
	 * This list is mutated in place on rotation and handed to each new adapter.
	 */
	protected ArrayList<Date> extrasDateList ;
	protected LinearLayout datesLayout;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
			mPullRefreshListView.setOnRefreshListener(this);

		mImgPrimary.setOnClickListener(this);
		mImgSecondary.setOnClickListener(this);

		mTvPrimaryHeader.setText(getPrimaryDateHeader());
		// "MMMM" yields the full English month name and "dd" a two-digit day such as "05".
		SimpleDateFormat month = new SimpleDateFormat("MMMM",Locale.US);
		String monthString = month.format(getPrimaryDate());
		SimpleDateFormat day = new SimpleDateFormat("dd",Locale.US);
		String dayString = day.format(getPrimaryDate());

		// The Date stored as the tag is what onClick reads back for this card.
		mImgPrimary.setTag(getPrimaryDate());
		mTvPrimaryMonth.setText(monthString);
		String superScript = getSuperScript(dayString);
		// parseInt drops the leading zero: "05" is shown as 5.
		mTvPrimaryDate.setText(""+(Integer.parseInt(dayString)));
		firstDate = getPrimaryDate() ;
		secondDate = getSecondaryDate() ;
		mTvPrimaryDateSup.setText(Html.fromHtml("<sup>" + superScript + "</sup>"));

		mTvSecondaryHeader.setText(getSecondaryDateHeader());
		monthString = month.format(getSecondaryDate());
		dayString = day.format(getSecondaryDate());
		mTvSecondaryMonth.setText(monthString);
		superScript = getSuperScript(dayString);
		mTvSecondaryDate.setText("" + Integer.parseInt(dayString));
		mTvSecondaryDateSup.setText(Html.fromHtml("<sup>" + superScript+ "</sup>"));
		
		mImgSecondary.setTag(getSecondaryDate());
		mPullRefreshListView.setDrawingCacheEnabled(false);

		extrasDateList = getExtraDates();

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fragment trackListFragment = new EntriesTrackListActivity();
				Bundle bundle = new Bundle();
				// List positions are shifted by one from extrasDateList. Taps whose index reaches
				// past the end of the list are ignored.
				int index = position-1;
				if (index < extrasDateList.size())
					bundle.putSerializable("date", extrasDateList.get(index));
				else
					return;
				bundle.putInt("title", getTitle());
				trackListFragment.setArguments(bundle);
				TopFragmentActivity.navigateChildTo(trackListFragment);
			}
		});

	// The orientation at creation picks the initial layout; later changes go through
	// onConfigurationChanged.
	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
		setPullToRefreshListAdapter(extrasDateList);
				if(datesLayout.getVisibility()==View.GONE)
					datesLayout.setVisibility(View.VISIBLE);
			} else {
				setLandScapeOrientation() ;
			}

	}

	private void setPullToRefreshListAdapter(ArrayList<Date> extrasDateList){
		adapter = new PullToRefreshListAdapter(getActivity(), extrasDateList);
		mPullRefreshListView.setAdapter(adapter);
	}


	@Override
	public void onResume() {
		super.onResume();

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			setLandScapeOrientation() ;
		}else{
			// Undoes the landscape insertion. If the dates are absent, remove finds nothing and
			// the list is unchanged.
			extrasDateList.remove(firstDate);
			extrasDateList.remove(secondDate);
			setPullToRefreshListAdapter(extrasDateList);
				datesLayout.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Inserts the featured dates at indexes 0 and 1 and rebuilds the adapter over the mutated
	 * list.
	 */
	private void setLandScapeOrientation() {
		datesLayout.setVisibility(View.GONE);
		extrasDateList.add(0,firstDate);
		extrasDateList.add(1,secondDate);
		setPullToRefreshListAdapter(extrasDateList);
	}

	protected PullToRefreshListAdapter adapter;

	protected abstract Date getPrimaryDate();
	protected abstract Date getSecondaryDate();
	protected abstract int getPrimaryDateHeader();
	protected abstract int getSecondaryDateHeader();
	protected abstract ArrayList<Date> getExtraDates();

	/**
	 * Sleeps four seconds off the main thread and then ends the refresh animation; the list data
	 * is left unchanged.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
	@Override
	public void onClick(View v) {
		Fragment entriesActivity = new EntriesTrackListActivity();
		Bundle bundle = new Bundle();
		bundle.putSerializable("date", (Date) v.getTag());
		bundle.putInt("title", getTitle());
		entriesActivity.setArguments(bundle);
		TopFragmentActivity.navigateChildTo(entriesActivity);
	}

	@Override
	public abstract int getTitle();

	/**
	 * Builds the ordinal suffix for a day string. A tens digit of 1 gives "th", which covers 10
	 * through 19. Other days use the units digit: "22" gives "nd", "03" gives "rd", "31" gives
	 * "st" and "13" gives "th".
	 */
	private String getSuperScript(String day) {

		String superScript = "";
		int digit = Integer.parseInt(day) / 10;
		if (digit == 1)
			return "th";
		digit = Integer.parseInt(day) % 10;
		switch (digit) {
		case 0:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			superScript = "th";
			break;
		case 1:
			superScript = "st";
			break;
		case 2:
			superScript = "nd";
			break;
		case 3:
			superScript = "rd";
			break;
		}

		return superScript;
	}

	/**
	 * Stamps the pull header with the current abbreviated date and time, then starts the timed
	 * task that ends the refresh.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// set last refresh time
		String label = DateUtils
				.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		new GetDataTask().execute();
	}
	
}
