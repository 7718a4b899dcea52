/*
 * Lists carryovers. A background Task fetches them from Delegate as a JSON array, and each element
 * becomes a Carryovers item. Adapter shows each item's track, purse, entry date and description.
 * The list loads on onActivityCreated with a progress dialog, and each pull-to-refresh loads it
 * again without one. Every run builds a new adapter, replacing the old one only after all elements
 * parse. Subscribing hides the ad view.
 */
package com.selvilio.todaysracing.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.Carryovers;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import org.json.JSONArray;

/**
 * 
 * The screen displays list of carryovers.
 * 
 */
public class CarryoversFragment extends BaseFragment implements
		TopFragmentActivity.Refreshable, PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Row views are recycled through convertView. Typefaces come from the application object,
	 * which must be a TodaysRacing.
	 */
	public class Adapter extends ArrayAdapter<Carryovers> {
		private Context mContext;
		private final LayoutInflater mLayoutInflater;

		public Adapter(Context context) {
			super(context, 0);
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			TextView textLine1;
			TextView textLine2;
			TextView textLine3;
			TextView textLine4;
			// Inflates only when no recycled row is offered; otherwise the old row's text views
			// are reused and overwritten.
			if (row == null && mLayoutInflater != null) {
				row = mLayoutInflater.inflate(R.layout.carryovers_list_item,
						null);
			}
			textLine1 = (TextView) row.findViewById(R.id.tv_line_1);
			textLine2 = (TextView) row.findViewById(R.id.tv_line_2);
			textLine3 = (TextView) row.findViewById(R.id.tv_line_3);
			textLine4 = (TextView) row.findViewById(R.id.tv_line_4);
			textLine1.setTypeface(((TodaysRacing) mContext
					.getApplicationContext()).getBoldTypeFace());
			textLine2.setTypeface(((TodaysRacing) mContext
					.getApplicationContext()).getBoldTypeFace());
			textLine3.setTypeface(((TodaysRacing) mContext
					.getApplicationContext()).getRegularTypeFace());
			textLine4.setTypeface(((TodaysRacing) mContext
					.getApplicationContext()).getRegularTypeFace());

			Carryovers item = getItem(position);
			textLine1.setText(FormatHelper.toProperCase(item.getTrack()));

			String entryDate = item.getEntryDate();
			// The entry date must match "MMMM, d yyyy hh:mm:ss". It is then shown as "MMM dd"
			// through the CARRYOVERS formatting mode.
			Date date = FormatHelper.formatStringAsDate(entryDate,
					"MMMM, d yyyy hh:mm:ss");
			textLine2.setText(FormatHelper.formatAsPurse(item.getCarryover()));
			textLine3.setText(FormatHelper.getFormattedDate(date.getTime(),
					"MMM dd", Constants.CARRYOVERS));
			textLine4.setText(item.getDescription());

			return row;
		}

		// returns true, otherwise the list's on click method will not get called.
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

	}

	/**
	 * Runs getCarryovers in the background. Any failure is reported through onException and yields
	 * null.
	 */
	public class Task extends GetAsyncTask<JSONArray> {

		Context mContext;
		PullToRefreshListView mListCarryover;

		public Task(Context context, PullToRefreshListView listCarryover, boolean showProgressDialog) {
			super(context, "RaceScheduleActivity.Task", showProgressDialog);
			mContext = context;
			mListCarryover = listCarryover;
		}

		@Override
		protected JSONArray doInBackground(Object... params) {
			try {
				return getDelegate().getCarryovers();
			} catch (Exception e) {
				onException("Error downloading carryovers", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray list) {
			// On a null result the spinner stops and the list keeps whatever adapter it already
			// had.
			if (list == null) {
				mListCarryover.onRefreshComplete();
				super.onPostExecute(list);
				return;
			}
			try {
				// The spinner stops before parsing, so a failed parse still ends it. The new
				// adapter is attached only after every element has been added.
				mListCarryover.onRefreshComplete();
				Adapter adapter = new Adapter(mContext);
				for (int i = 0; i < list.length(); i++) {
					adapter.add(new Carryovers(list.getJSONObject(i)));
				}
				mListCarryover.setAdapter(adapter);
			} catch (Exception e) {
				onException("Error parsing carryovers list json", e);
			} finally {
				// The base class's onPostExecute runs on both the success and the error path.
				super.onPostExecute(list);
			}
		}
	}

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * True for the first load after the view is created. It becomes false on the first pull and
	 * stays false until the view is inflated again.
	 */
	private boolean showProgressDialog;
	private RelativeLayout adsLayout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Headers are cleared while inflating and set for this screen in onViewCreated.
		TopFragmentActivity.setEmptyHeaders(CarryoversFragment.this);
		View view = inflater.inflate(R.layout.carryovers, null);
				showProgressDialog = true;
				
				mPullRefreshListView = (PullToRefreshListView) view
						.findViewById(R.id.list_carryover);
				mPullRefreshListView.setScrollingWhileRefreshingEnabled(false);
				mPullRefreshListView.setOnRefreshListener(this);
				mPullRefreshListView.setDrawingCacheEnabled(false);
				adsLayout=(RelativeLayout)view.findViewById(R.id.advertisement);
				return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setAdLister(adsLayout,getResources().getString(R.string.dfp_ad_unit_carryovers));

		TopFragmentActivity.setHeaders(CarryoversFragment.this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
	}

	@Override
	public int getNavImage() {
		return R.drawable.menu_selector;
	}

	@Override
	public String getScreenName() {
		return "Carryovers";
	}

	public void refresh() {
		// A new Task is built for each refresh, since an AsyncTask can execute only once.
		new Task(getActivity(), mPullRefreshListView,showProgressDialog).execute();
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
		return R.string.title_carryovers;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-triggered loads show only the pull spinner, not the progress dialog.
		showProgressDialog=false;
			refresh();
	}

	@Override
	public void subscribed() {

		super.subscribed();
		// adView is inherited from BaseFragment. INVISIBLE hides it but keeps its layout space.
		if (adView != null) {

			 adView.setVisibility(View.INVISIBLE);
		}

	}

}
