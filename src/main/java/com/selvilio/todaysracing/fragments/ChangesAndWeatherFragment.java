/*
 * Shows today's track changes and weather as a pull-to-refresh list, with ad rows mixed in for
 * users who are not subscribed. Activity creation, each pull and each subscription call refresh,
 * which starts a background Task that fetches today's tracks as a JSON array. The Task's
 * onPostExecute rebuilds the shared adapterItemList with track and ad items, sets a new Adapter
 * and adds a "No Changes Available" header when the array is empty. adViewHelper exists only for
 * unsubscribed users, and a failed ad load removes its row from that same list.
 */
package com.selvilio.todaysracing.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.ChangesTrack;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.ui.ChangesCardActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ChangesAndWeatherFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdViewHelper.OnAdViewLoadingFailedListener {
	private static final String TAG = ChangesAndWeatherFragment.class.getSimpleName();
	/**
	 * Rows on screen. The Task fills it, the Adapter holds the same reference after setData, and
	 * onAdViewLoadingFailed, isEnabled and onItemClick read or change it directly.
	 */
	private ArrayList<AdapterItem> adapterItemList;
	private Adapter mAdapter;
	private AdViewHelper adViewHelper;
	/**
	 * Format string handed to Util when building ad items. It is set only for unsubscribed users
	 * and stays null otherwise.
	 */
	private String adUnit;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * True for the first load only. The first pull sets it to false, so that load and every later
	 * one, including those from subscribed(), run without the progress dialog.
	 */
	private boolean showProgressDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.changes_weather, null);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_changes_weather);
		showProgressDialog = true;
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setDrawingCacheEnabled(false);
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TopFragmentActivity.setHeaders(this);
		// For subscribed users adViewHelper stays null, so every ad branch below and in the
		// lifecycle methods is skipped.
		if (!((TodaysRacing) getActivity().getApplication()).isSubscribed()) {
			adUnit = "dfp_ad_unit_changes_track_%s";
			adViewHelper = new AdViewHelper(getActivity(), R.string.dfp_ad_unit_changes_track_100,
				R.string.dfp_ad_unit_changes_track_50_1, R.string.dfp_ad_unit_changes_track_50_2, R.string.dfp_ad_unit_changes_track_250,
				false);
			adViewHelper.setAddAdListener(this);
		}
		// Must run after onCreateView has set mPullRefreshListView and after the helper is built,
		// because the Task reads both.
		refresh();
	}

	@Override
	public void onAdViewLoadingFailed(Object adObj) {
		// The failed ad's item is removed by equality from the shared list, and the adapter is
		// told to redraw without that row.
		if (adapterItemList != null && !adapterItemList.isEmpty()) {
			adapterItemList.remove(adObj);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public String getScreenName() {
		return "Changes/Index";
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
		return R.string.title_changes;
	}

	@Override
	public int getNavImage() {
		return R.drawable.menu_selector;
	}

	public void refresh() {
		// Each call starts a new Task. Nothing here cancels one that is still running.
		new Task(getActivity(), mPullRefreshListView, showProgressDialog).execute();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		showProgressDialog = false;
		refresh();
	}

	@Override
	public void onResume() {
		if (adViewHelper != null) {
			adViewHelper.resumeAdViews();
		}
		super.onResume();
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
	public void subscribed() {
		super.subscribed();
		refresh();
	}
	
	private final class Task extends GetAsyncTask<JSONArray> {
		private Context mContext;
		private PullToRefreshListView listChangesWeather;

		public Task(Context context, PullToRefreshListView listChangesWeather, boolean showProgress) {
			super(context, "ChangesAndWeather", showProgress);
			this.listChangesWeather = listChangesWeather;
			this.mContext = context;
		}

		@Override
		protected JSONArray doInBackground(Object... params) {
			Calendar cal = Calendar.getInstance();
			// Truncating to midnight keeps only the date. Calendar.MONTH is zero-based, so March
			// gives 2 and is sent as 3.
			cal.setTime(DateUtils.truncate(new Date(), Calendar.DATE));
			try {
				return getDelegate().getChangesTracks(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
			} catch (Exception e) {
				onException("Error downloading track list", e);
				// A null result leaves the list on screen in onPostExecute.
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONArray trackJsonArray) {
			mPullRefreshListView.onRefreshComplete();
			// A failed download leaves the previous list and adapter on screen.
			if (trackJsonArray == null) {
				super.onPostExecute(trackJsonArray);
				return;
			}
			// Each load builds a new adapter, which is set on the list below.
			mAdapter = new Adapter(mContext);
			int trackArrayLength = trackJsonArray.length();
			// The list object is kept across loads and cleared rather than replaced, so removals
			// in onAdViewLoadingFailed act on the rows shown.
			if (null == adapterItemList) {
				adapterItemList = new ArrayList<AdapterItem>();
			} else if (!adapterItemList.isEmpty()) {
				adapterItemList.clear();
			}
			try {
				// If parsing fails partway, the items added before the bad entry stay in the list
				// and are still shown.
				loadAdsInAdapter(trackArrayLength, mAdapter, trackJsonArray);
			} catch (Exception e) {
				onException("Error parsing Weather track list json", e);
			} finally {
				super.onPostExecute(trackJsonArray);
			}
			// The message an earlier load added is taken away, and added again for an empty list.
			mPullRefreshListView.getRefreshableView().removeHeaderView((View) mPullRefreshListView.getRefreshableView().getTag());
			if (trackArrayLength == 0) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				LinearLayout noData = (LinearLayout) inflater.inflate(R.layout.common_single_line_item, null);
				TextView noDataTV = ((TextView) noData.findViewById(R.id.tv_line_1));
				noDataTV.setText("No Changes Available");
				mPullRefreshListView.getRefreshableView().addHeaderView(noData, null, false);
				mPullRefreshListView.getRefreshableView().setTag(noData);
			}
			// Ads are requested only after their placeholder items have been handed to the helper
			// in loadAdsInAdapter.
			if (adViewHelper != null) {
				adViewHelper.loadAdViews();
			}
			mAdapter.setData(adapterItemList);
			mPullRefreshListView.setAdapter(mAdapter);
			listChangesWeather.setOnItemClickListener(mAdapter);
			mPullRefreshListView.onRefreshComplete();
		}

		/**
		 * Interleaves ad items with track items. The ad budget is ceil(n/3), capped at
		 * Constants.MAX_NO_OF_ADS_TRACKS, and is zero without a helper. Example: with 12 tracks
		 * and a cap of at least 4, the budget is 4. Placements 1 and 2 land before indexes 5 and
		 * 10, and a medium rectangle follows the last track.
		 */
		private void loadAdsInAdapter(int trackArrayLength, Adapter adapter, JSONArray trackJsonArray) throws JSONException, ParseException {
			int trackAdCount = 0;
			int adPlacement = 1;
			if (trackArrayLength > 0 && adViewHelper != null) {
				trackAdCount = (int) Math.ceil(trackArrayLength / 3f);
				if (trackAdCount > Constants.MAX_NO_OF_ADS_TRACKS) {
					trackAdCount = Constants.MAX_NO_OF_ADS_TRACKS;
				}
			}
			for (int i = 0; i < trackArrayLength; i++) {
				AdapterItem adapterItem = null;
				// Ad slots come only before indexes 5, 10, 15 and so on, and only while the
				// placement number is below the budget.
				if (i != 0 && i % 5 == 0 && adPlacement < trackAdCount) {
					// The first slot is the large banner and needs at least MIN_TRACKS_lIST_SIZE
					// tracks. Later slots need MAX_TRACKS_lIST_SIZE.
					if (adPlacement == 1 && trackArrayLength >= Constants.MIN_TRACKS_lIST_SIZE) {
						adapterItem = Util.getAdViewAdapterItem(adUnit, adPlacement, trackAdCount, adViewHelper);
						adViewHelper.setLargeBannerAdObj(adapterItem);
					} else if (trackArrayLength >= Constants.MAX_TRACKS_lIST_SIZE) {
						adapterItem = Util.getAdViewAdapterItem(adUnit, adPlacement, trackAdCount, adViewHelper);
					}
					if (adViewHelper != null && adapterItem != null) {
						adapterItemList.add(adapterItem);
						if (adPlacement == 2) {
							adViewHelper.setBannerAdObj_1(adapterItem);
						} else if (adPlacement == 3) {
							adViewHelper.setBannerAdObj_2(adapterItem);
						}
					}
					// Advances even when the size checks produced no ad, so a skipped slot uses up
					// its placement number.
					adPlacement++;
					ChangesTrack changesTrack = new ChangesTrack(trackJsonArray.getJSONObject(i));
					adapterItemList.add(new AdapterItem(R.layout.changes_weather_track_list_item, changesTrack));
				} else {
					ChangesTrack changesTrack = new ChangesTrack(trackJsonArray.getJSONObject(i));
					adapterItemList.add(new AdapterItem(R.layout.changes_weather_track_list_item, changesTrack));
					// After the last track, the medium-rectangle item is added. The null checks
					// keep it out when there is no helper.
					if (trackArrayLength - 1 == i) {
						adapterItem = Util.getAdViewAdapterItem(adUnit, adViewHelper);
						if (adapterItem != null && adViewHelper != null) {
							adapterItemList.add(adapterItem);
							adViewHelper.setMediumRectAdObj(adapterItem);
						}
					}
				}
			}
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Caches a track row's icon and two text lines. It is stored as the row's tag so a recycled
	 * row skips the findViewById calls.
	 */
	private static class ViewHolder {
		public final ImageView weatherIcon;
		public final TextView tvLine1;
		public final TextView tvLine2;

		private ViewHolder(ImageView weatherIcon, TextView tvLine1, TextView tvLine2) {
			this.weatherIcon = weatherIcon;
			this.tvLine1 = tvLine1;
			this.tvLine2 = tvLine2;
		}

		public static ViewHolder create(View rowView) {
			ImageView weatherIcon = (ImageView) rowView.findViewById(R.id.weather_icon);
			TextView tvLine1 = (TextView) rowView.findViewById(R.id.tv_line_1);
			TextView tvLine2 = (TextView) rowView.findViewById(R.id.tv_line_2);
			return new ViewHolder(weatherIcon, tvLine1, tvLine2);
		}
	}

	/**
	 * Renders the two row kinds by AdapterItem.resource and opens a track's card on click. setData
	 * must be called before the list asks for counts or views.
	 */
	private class Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private Context mContext;
		protected ArrayList<AdapterItem> itemArrayList;
		private LayoutInflater mLayoutInflater;

		public Adapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return itemArrayList.size();
		}

		public Object getItem(int position) {
			return itemArrayList.get(position);
		}

		protected void setData(ArrayList<AdapterItem> itemObjArrayList) {
			// Keeps the caller's list rather than a copy, so later removals show after
			// notifyDataSetChanged.
			itemArrayList = itemObjArrayList;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AdapterItem adapterItem = itemArrayList.get(position);
			// An item with any other resource returns convertView unchanged.
			switch (adapterItem.resource) {
			case R.layout.changes_weather_track_list_item:
				convertView = getChangesTrackItem(convertView, adapterItem, position);
				break;
			case R.layout.ad_layout:
				convertView = getAdView(convertView, (AdData) adapterItem.data);
				break;
			}
			return convertView;
		}

		/**
		 * Ignores the recycled view and returns the helper's own ad view for the unit, hidden with
		 * GONE until that ad has loaded. An unknown unit id returns convertView as given.
		 */
		private View getAdView(View convertView, AdData adData) {
			switch (adData.getAdUnitId()) {
			case R.string.dfp_ad_unit_changes_track_50_1:
				convertView = adViewHelper.getSmallAdView_1();
				if (!AdViewHelper.isSmallAdView_1_loaded()) {
					convertView.setVisibility(View.GONE);
				}
				break;
			case R.string.dfp_ad_unit_changes_track_50_2:
				convertView = adViewHelper.getSmallAdView_2();
				if (!AdViewHelper.isSmallAdView_2_loaded()) {
					convertView.setVisibility(View.GONE);
				}
				break;
			case R.string.dfp_ad_unit_changes_track_250:
				convertView = adViewHelper.getMediumAdView();
				if (!AdViewHelper.isMediumAdViewLoaded()) {
					convertView.setVisibility(View.GONE);
				}
				break;
			case R.string.dfp_ad_unit_changes_track_100:
				convertView = adViewHelper.getLargeAdView();
				if (!AdViewHelper.isLargeAdViewLoaded()) {
					convertView.setVisibility(View.GONE);
				}
				break;
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only track rows are clickable, so ad rows never reach onItemClick.
			final AdapterItem adapterItem = adapterItemList.get(position);
			return adapterItem.resource == R.layout.changes_weather_track_list_item;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The track is passed under "track" to a new ChangesCardActivity fragment, which is
			// shown through TopFragmentActivity.
			Fragment pageViewFragment = new ChangesCardActivity();
			Bundle bundle = new Bundle();
			// The list's pull-to-refresh header shifts positions by one
			AdapterItem adapterItem = adapterItemList.get(position-1);
			Serializable changesTrack = (Serializable)
				adapterItem.data;
			bundle.putSerializable("track", changesTrack);
			pageViewFragment.setArguments(bundle);
			TopFragmentActivity.navigateChildTo(pageViewFragment);
		}

		private View getChangesTrackItem(View convertView, AdapterItem adapterItem, int position) {
			ViewHolder viewHolder = null;
			// A recycled view is reused only if it is a RelativeLayout, which this code treats as
			// a track row carrying its ViewHolder tag. Any other view is replaced by a freshly
			// inflated row.
			if (convertView instanceof RelativeLayout) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mLayoutInflater.inflate(R.layout.changes_weather_track_list_item, null);
				viewHolder = ViewHolder.create(convertView);
				viewHolder.tvLine1.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
				viewHolder.tvLine2.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getNormalTypeFace());
				convertView.setTag(viewHolder);
			}
			ChangesTrack changesTrack = (ChangesTrack) adapterItem.data;
			viewHolder.tvLine1.setText(FormatHelper.toProperCase(changesTrack.getName()));
			viewHolder.weatherIcon.setImageResource(changesTrack.getWeather().getCurrentWeatherIcon());
			// When changes exist or are marked as none, the line shows the formatted last-update
			// time. Otherwise it shows the raw update text.
			if (changesTrack.changesExist() || changesTrack.isNoChanges()) {
				viewHolder.tvLine2.setText(FormatHelper.formatAsPostTimeAP(changesTrack.getLastUpdate()));
			} else {
				viewHolder.tvLine2.setText(changesTrack.getUpdate());
			}
			return convertView;
		}
	}
}
