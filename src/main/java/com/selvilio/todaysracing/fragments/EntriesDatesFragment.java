/*
 * Shows the entries date picker and, when opened from a notification, jumps straight to that
 * event's races. The overrides give the inherited date screen today as the primary date, tomorrow
 * as the secondary date and the five days after that as extra dates. The title and screen name
 * switch between domestic and international depending on the radio group. onCreateView reads the
 * notification flag and event id from the arguments, and onViewCreated then starts a
 * NotificationAsyncTask with this fragment as its callback. serverResponse turns the reply's rows
 * into Race objects and opens EntriesRaceActivity on the first race's track.
 */
package com.selvilio.todaysracing.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.domain.Race;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.service.ServerResponse;
import com.selvilio.todaysracing.task.NotificationAsyncTask;
import com.selvilio.todaysracing.ui.EntriesRaceActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntriesDatesFragment<T> extends AbstractDatesFragment
		implements ServerResponse<T> {
	
	public static final String EVENID="event-id";
	private Context mContext;
	private ServerResponse<T>  mServerResponse;
	private RadioGroup mEntriesSelectionGroup;
	private boolean showProgressDialog;
	private boolean fromNotifications = false;
	/**
	 * Zero unless the arguments supply "eventidvalue".
	 */
	private int eventId = 0;
	private String eventType;
	/**
	 * Stays true until one notification request has been made, which stops a recreated view from
	 * sending it again.
	 */
	private boolean	handleNotifications = true;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only an Activity is kept here, otherwise null; onViewCreated later overwrites this with
		// getActivity().
		mContext = context instanceof Activity ? context : null;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.entries_dates_refresh, null);

		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.refresh_entries_list);
		mEntriesSelectionGroup = (RadioGroup) v
				.findViewById(R.id.entriesSelectionGroup);
		// Domestic starts checked, so getTitle and getScreenName give the domestic values until
		// the user picks the international option.
		mEntriesSelectionGroup.check(R.id.domesticEntries);

		mImgPrimary = (ImageView) v.findViewById(R.id.img_primary);
		mTvPrimaryHeader = (TextView) v.findViewById(R.id.tv_primary_header);
		mTvPrimaryMonth = (TextView) v.findViewById(R.id.tv_primary_month);
		mTvPrimaryDate = (TextView) v.findViewById(R.id.tv_primary_date);

		mImgSecondary = (ImageView) v.findViewById(R.id.img_secondary);
		mTvSecondaryHeader = (TextView) v.findViewById(R.id.tv_secondary_header);
		mTvSecondaryMonth = (TextView) v.findViewById(R.id.tv_secondary_month);
		mTvSecondaryDate = (TextView) v.findViewById(R.id.tv_secondary_date);

		mTvPrimaryDateSup = (TextView) v.findViewById(R.id.tv_primary_date_sup);
		mTvSecondaryDateSup = (TextView) v
				.findViewById(R.id.tv_secondary_date_sup);

		datesLayout = (LinearLayout) v.findViewById(R.id.ll_dates);

		// Typefaces come from the application object, which must be a TodaysRacing; headers get
		// the regular face and month, date and superscript get the light face.
		mTvPrimaryHeader.setTypeface(((TodaysRacing) mContext
				.getApplicationContext()).getRegularTypeFace());
		mTvPrimaryMonth.setTypeface(((TodaysRacing) mContext
				.getApplicationContext()).getLightTypeFace());
		mTvPrimaryDate.setTypeface(((TodaysRacing) mContext
				.getApplicationContext()).getLightTypeFace());
		mTvPrimaryDateSup.setTypeface(((TodaysRacing) mContext
				.getApplicationContext()).getLightTypeFace());

		mTvSecondaryHeader.setTypeface(((TodaysRacing) mContext
				.getApplicationContext()).getRegularTypeFace());
		mTvSecondaryMonth.setTypeface(((TodaysRacing) mContext
				.getApplicationContext()).getLightTypeFace());
		mTvSecondaryDate.setTypeface(((TodaysRacing) mContext
				.getApplicationContext()).getLightTypeFace());
		mTvSecondaryDateSup.setTypeface(((TodaysRacing) mContext
				.getApplicationContext()).getLightTypeFace());

		showProgressDialog = true;
		// The fragment is its own callback; the NotificationAsyncTask started in onViewCreated
		// delivers its result to serverResponse.
		mServerResponse = this;
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// These are re-read on every view creation, so clearing fromNotifications later does
			// not persist; handleNotifications is what keeps the request from repeating.
			fromNotifications = bundle.getBoolean("isnotification");
			eventId = bundle.getInt("eventidvalue");
		}

		return v;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TopFragmentActivity.setHeaders(this);
		mContext = getActivity();
		Bundle bundle = this.getArguments();
		// The notification path runs once: both flags are cleared, and the badge count is reset to
		// 0 before the request for eventId starts.
		if( bundle != null && fromNotifications && handleNotifications) {
			this.fromNotifications = false;
			 PreferenceManager.getInstance(getActivity()).updateNotificationCount(0);
			 NotificationAsyncTask<T> handleClick = new NotificationAsyncTask<T>(getActivity(), null, showProgressDialog, EVENID,mServerResponse);
			 handleClick.execute(eventId);
			 handleNotifications = false;
		}
	}

	@Override
	public int getTitle() {
		// Reading the checked button each time lets the title follow the current choice; a null
		// group, before the view exists, gives the domestic title.
		return (mEntriesSelectionGroup != null && mEntriesSelectionGroup
				.getCheckedRadioButtonId() == R.id.internationalEntries) ? R.string.title_int_entries_dates
				: R.string.title_entries_dates;
	}

	@Override
	protected Date getPrimaryDate() {
		// Truncating to Calendar.DATE drops the time of day in the default time zone, so 14:30
		// today becomes 00:00 today, and getSecondaryDate adds one day to that midnight.
		return DateUtils.truncate(new Date(), Calendar.DATE);
	}

	@Override
	protected Date getSecondaryDate() {
		return DateUtils.addDays(getPrimaryDate(), 1);
	}

	@Override
	protected int getPrimaryDateHeader() {
		return R.string.today;
	}

	@Override
	protected int getSecondaryDateHeader() {
		return R.string.tomorrow;
	}

	@Override
	protected ArrayList<Date> getExtraDates() {
		// These are offsets 2 to 6 from today, which with today and tomorrow makes seven
		// consecutive dates.
		ArrayList<Date> dates = new ArrayList<Date>();
		dates.add(DateUtils.addDays(getPrimaryDate(), 2));
		dates.add(DateUtils.addDays(getPrimaryDate(), 3));
		dates.add(DateUtils.addDays(getPrimaryDate(), 4));
		dates.add(DateUtils.addDays(getPrimaryDate(), 5));
		dates.add(DateUtils.addDays(getPrimaryDate(), 6));
		return dates;

	}

	@Override
	public String getScreenName() {
		return (mEntriesSelectionGroup != null && mEntriesSelectionGroup
				.getCheckedRadioButtonId() == R.id.internationalEntries) ? "InternationalEntries/Dates"
				: "Entries/Dates";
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
	public void onDetach() {
		super.onDetach();
		try {
			Log.v("ondetach ", " calling");
			// Clear the support Fragment's private child fragment manager
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			Log.v("ondetach ", "calling NoSuchFieldException");
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			Log.v("ondetach ", "calling IllegalAccessException");
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void serverResponse(T result) {
		if( result != null ) {
			// The result must be a JSONObject, otherwise the cast throws ClassCastException before
			// the try block.
			JSONObject responseData = (JSONObject) result;
			ArrayList<Race> races = new ArrayList<Race>();
			Date entriesDate = null;
			try {
				JSONArray jArray = responseData.getJSONArray("DATA");
				for (int i = 0; i < jArray.length(); i++) {
					// Each row is read by position: 1 track identity, 2 country, 3 date text, 4
					// day or evening, 5 race number, 6 event type and 8 track name; indexes 0 and
					// 7 are not read.
					JSONArray jData = jArray.getJSONArray(i);
					Race rData = new Race();
					Track trackData = new Track();
					trackData.setIdentity(jData.getString(1));
					trackData.setCountry(jData.getString(2));
					String dateEvent = jData.getString(3);
					try {
						// A date that fails to parse is only logged, so that race gets no day,
						// month or year, and entriesDate keeps the previous row's value or null.
						entriesDate = new SimpleDateFormat(
								"MMMM, dd yyyy hh:mm:ss", Locale.US)
								.parse(dateEvent);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(entriesDate);
						rData.setDay(calendar.get(Calendar.DAY_OF_MONTH));
						// Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12.
						rData.setMonth(calendar.get(Calendar.MONTH)
								+ 1);
						rData.setYear(calendar.get(Calendar.YEAR));
					} catch (Exception e) {
						e.printStackTrace();
					}
					rData.setDayEvening(jData.getString(4));
					rData.setNumber(jData.getInt(5));
					// Overwritten on every row, so the last row's type decides the title below.
					eventType = jData.getString(6);
					rData.setTrack(trackData);
					rData.setType("mrace1");
					trackData.setName(jData.getString(8));
					races.add(rData);
				}
			} catch (Exception e) {
				// A response without rows or with a bad row opens no race.
				e.printStackTrace();
				return;
			}
			
			// Only the first race's track is passed on, while "date" holds the date parsed from
			// the last row.
			Race firstRace = races.get(0);
			Fragment entriesRaceFragment = new EntriesRaceActivity();
			Bundle args = new Bundle();
			args.putSerializable("date", entriesDate);
			args.putSerializable("track", firstRace.getTrack());
			// Type "R" opens with the results title; any other value uses the entries title.
			if (eventType.equalsIgnoreCase("R")) {
				args.putInt("title", R.string.title_results);
			} else {
				args.putInt("title",R.string.title_entries_dates);
			}
			ArrayList<Race> raceCopy = new ArrayList<Race>();
			raceCopy.addAll(races);
			args.putSerializable("races", raceCopy);
			// Index 0 makes the race screen start at the first race of the list.
			args.putInt("race-index", 0);
			args.putBoolean("boolean", true);
			entriesRaceFragment.setArguments(args);
			TopFragmentActivity.navigateChildTo(entriesRaceFragment);
		} else {
			// A null reply opens nothing and only shows a short toast.
			Toast.makeText(getActivity(), "server response null", Toast.LENGTH_SHORT).show();
		}
	}

}
