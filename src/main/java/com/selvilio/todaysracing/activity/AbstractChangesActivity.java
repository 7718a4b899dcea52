/*
 * Shows one track's late changes as a single pull-to-refresh list. When the view is created, the
 * fragment reads a ChangesTrack from its arguments, builds the title and a date subtitle, then
 * calls refresh(). A Task fetches JSON through the subclass's getJson, parses it into a
 * ChangesCard, and flattens the content into one AdapterItem list for the subclass's Adapter:
 * track condition, weather, each race header with its changes, and optional ad rows. Pulling the
 * list repeats the load without a progress dialog, and a failed ad load removes its row from the
 * same shared list.
 */
package com.selvilio.todaysracing.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.Change;
import com.selvilio.todaysracing.domain.ChangesCard;
import com.selvilio.todaysracing.domain.ChangesRace;
import com.selvilio.todaysracing.domain.ChangesTrack;
import com.selvilio.todaysracing.domain.TrackCondition;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.ui.HorseDetailActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.google.android.gms.ads.AdSize;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public abstract class AbstractChangesActivity extends BaseFragment
		implements TopFragmentActivity.Refreshable, PullToRefreshBase.OnRefreshListener<ListView>, AdViewHelper.OnAdViewLoadingFailedListener {
	/**
	 * Argument key under which the ChangesTrack to display must be supplied as a Serializable.
	 */
	public static final String EXTRA_TRACK = "track";
	protected AdViewHelper adViewHelper;
	private PullToRefreshListView mPullRefreshListView;
	private Adapter mAdapter;
	private ChangesTrack mChangesTrack;
	private ChangesCard mChangesCard;
	private ArrayList<AdapterItem> adapterItemList;
	protected String title;
	protected String subTitle;
	/**
	 * Set to true when the view is created and to false by onRefresh, which separates the first
	 * load from pull-to-refresh loads.
	 */
	public boolean showProgressDialog;

	@Override
	public void onAdViewLoadingFailed(Object object) {
		// The failed ad's AdapterItem is removed from the list that the adapter also holds, so a
		// single notify redraws without it. Before the first load the list is null, and the call
		// does nothing.
		if(adapterItemList != null && !adapterItemList.isEmpty()) {
			adapterItemList.remove(object);
			mAdapter.notifyDataSetChanged();
		}
	}

	public ChangesTrack getChangesTrack() {
		return mChangesTrack;
	}

	public ChangesCard getChangesCard() {
		return mChangesCard;
	}

	protected abstract Adapter getAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.changes_list, null);

		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_to_refresh_changes);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setDrawingCacheEnabled(false);

		this.showProgressDialog = true;

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
		{
			mChangesTrack = (ChangesTrack)args.getSerializable(EXTRA_TRACK);
		}

		// Without a track there is nothing to load or title, so a missing argument fails at once
		// rather than later.
		if (mChangesTrack == null)
		{
			throw new IllegalArgumentException( "Activity must be started with "
					+"EXTRA_TRACK set" );
		}

		title = FormatHelper.toProperCase(mChangesTrack.getName());
		// If the track reports changes, or reports explicitly that there are none, the subtitle
		// uses its last-update time. Otherwise it falls back to the current time, in both cases
		// formatted as month and day.
		if (mChangesTrack.changesExist() || mChangesTrack.isNoChanges()) {
			subTitle = FormatHelper.getFormattedDate(mChangesTrack.getLastUpdate().getTime().getTime(), "MMM d", Constants.CHANGES_AND_WEATHER);
		}else {
			subTitle = FormatHelper.getFormattedDate(new Date().getTime(), "MMM d", Constants.CHANGES_AND_WEATHER);
		}

		// Ads are set up only for users who are not subscribed. Otherwise adViewHelper stays null,
		// and the Task checks for that before loading ads.
		if (getActivity() != null && !((TodaysRacing)getActivity().getApplication()).isSubscribed()) {
			adViewHelper = new AdViewHelper(getActivity(), -1, R.string.dfp_ad_unit_changes_detail_50, -1, R.string.dfp_ad_unit_changes_detail_250, false);
		}
		
		// Headers are set after title and subTitle are computed, so they show this track's values,
		// and before the first load starts.
		TopFragmentActivity.setHeaders(this);
		refresh();
	}


	/**
	 * A non-static inner class, so it can rebuild the enclosing fragment's adapterItemList and
	 * mAdapter directly as well as through mActivity.
	 */
	public abstract class Task extends GetAsyncTask<JSONObject>
	{
		protected final AbstractChangesActivity mActivity;

		public Task( AbstractChangesActivity activity,
				boolean showProgress )
		{
			super( activity.getActivity(),
					"AbstractChangesActivity.Task",
					showProgress );
			mActivity = activity;
		}

		@Override
		protected JSONObject doInBackground( Object... params )
		{
			try
			{
				return getJson();
			}
			catch( Exception e )
			{
				// A download failure is reported and turned into a null result, which
				// onPostExecute treats as nothing to show.
				onException( "Error downloading race", e );
			}

			return null;
		}

		protected abstract JSONObject getJson() throws Exception;

		@Override
		protected void onPostExecute( JSONObject json )
		{
			// The pull-to-refresh indicator is stopped first, whether the result is null, parses
			// or fails.
			mActivity.mPullRefreshListView.onRefreshComplete();
			if( json == null )
			{
				super.onPostExecute( json );
				return;
			}
			
			try
			{
				mActivity.mChangesCard = new ChangesCard(json);
				mAdapter = mActivity.getAdapter();
				// The same ArrayList instance is kept across refreshes and cleared rather than
				// replaced, because the adapter and onAdViewLoadingFailed both work on this
				// instance.
				if (adapterItemList == null) {
					adapterItemList = new ArrayList<AdapterItem>();
				}else {
					if (!adapterItemList.isEmpty()) {
						adapterItemList.clear();
					}
				}
				TrackCondition trackCondition = mActivity.mChangesCard.getTrackCondition();
				// The track-condition header and row appear only when at least one of the dirt,
				// all-weather or turf values is non-empty. The weather section below is always
				// added.
				if (!trackCondition.getDirt().equals("") || !trackCondition.getAllWeather().equals("") || !trackCondition.getTurf().equals("")) {
					adapterItemList.add(new AdapterItem(R.string.header_title_changes_track_condition));
					adapterItemList.add(new AdapterItem(R.layout.changes_track_condition_item, mActivity.mChangesCard.getTrackCondition()));
				}
				adapterItemList.add(new AdapterItem(R.string.header_title_changes_weather));
				adapterItemList.add(new AdapterItem(R.layout.changes_weather_item, mActivity.mChangesCard.getWeather()));
				int raceCount = 0;
				// A small banner goes just before the race at index 3 (the fourth race), but only
				// when the card has six or more races and that banner has already loaded. For
				// example, five races give no banner, and eight races put it between the third and
				// fourth race headers.
				int adRaceIndex = 3;
				if (mActivity.getChangesCard().getRaces() != null) {
					raceCount = mActivity.mChangesCard.getRaces().size();
				}
				int size = 0;
				for (int i = 0; i < raceCount; i++) {
					ChangesRace race = mActivity.mChangesCard.getRaces().get(i);
					if (raceCount >= 6) {
						if (i == adRaceIndex) {
							if (AdViewHelper.isSmallAdView_1_loaded()) {
								adapterItemList.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_changes_detail_50, AdSize.BANNER)));
							}
						}
					}
					adapterItemList.add(new AdapterItem(R.layout.changes_header_item, race));
					// size is overwritten by each race that has changes, so after the loop it is
					// greater than zero exactly when at least one race had changes. It is used
					// only to decide whether to add the medium ad.
					if(race.getChanges()!=null && !race.getChanges().isEmpty()){
						size= race.getChanges().size();
					}
					for (Change change : race.getChanges()) {
						// Categories R and C share the race-change row layout, S uses the
						// start-list layout, and any other category adds no row.
						if(change.getCategory().equals("R") || change.getCategory().equals("C")){
							adapterItemList.add(new AdapterItem(R.layout.changes_race_list_item, change));
						}else if (change.getCategory().equals("S")){
							adapterItemList.add(new AdapterItem(R.layout.changes_start_list_item, change));
						}
					}
				}
				// The medium rectangle is appended after all races, only if some race had changes
				// and that ad has already loaded.
				if (size > 0 && AdViewHelper.isMediumAdViewLoaded()) {
					adapterItemList.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_changes_detail_250, AdSize.MEDIUM_RECTANGLE)));
				}
				// Ad loading is requested after the ad rows are in the list. A failure comes back
				// through onAdViewLoadingFailed, which removes the matching row.
				if (adViewHelper != null) {
					adViewHelper.loadAdViews();
				}
				mAdapter.setData(adapterItemList);
				mActivity.mPullRefreshListView.getRefreshableView().setAdapter(mAdapter);
				mActivity.mPullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
							long id) {
						Change change = (Change)((AdapterItem)mActivity.mPullRefreshListView.getRefreshableView().getAdapter().getItem(position)).data;
						// A reference number of -1 means the change has no horse to open. Any
						// other number opens horse detail with that number and the change's
						// registry.
						if (change.getReferenceNumber() != -1) {
							Fragment fragment = new HorseDetailActivity();
							Bundle args = new Bundle();
							args.putInt(HorseDetailActivity.EXTRA_REFERENCE_NUMBER, change.getReferenceNumber());
							args.putString(HorseDetailActivity.EXTRA_REGISTRY, change.getRegistry());
							// The title argument gives the detail screen the changes-and-weather
							// menu title.
							args.putInt("title", R.string.menu_changes_weather);
							fragment.setArguments(args);
							TopFragmentActivity.navigateChildTo(fragment);
						}
					}
				});
			}
			catch( Exception e )
			{
				onException( "Error parsing changes json", e );
			}
			finally
			{
				// Runs whether parsing succeeded or threw, so the base class's post-execute
				// handling always happens once.
				super.onPostExecute( json );
			}
		}
	}

	/**
	 * Base for the subclass adapters, which build the rows. It holds the item list passed to
	 * setData and the card given at construction. Because setData stores the Task's list instance,
	 * later edits to that list show up after notifyDataSetChanged.
	 */
	public static abstract class Adapter extends BaseAdapter {
		protected ArrayList<AdapterItem> itemArrayList;
		private final ChangesCard mChangesCard;

		public Adapter (Context context, ChangesCard changesCard){
			mChangesCard = changesCard;
		}

		@Override
		public int getCount() {
			return itemArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across rebuilds of the list.
			return position;
		}
		protected void setData(ArrayList<AdapterItem> items) {
			itemArrayList = items;
		}

		protected ChangesCard getChangesCard() {
			return mChangesCard;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-to-refresh load shows the list's own indicator, so it turns off the progress
		// dialog before reloading.
		this.showProgressDialog = false;
		refresh();
	}
}
