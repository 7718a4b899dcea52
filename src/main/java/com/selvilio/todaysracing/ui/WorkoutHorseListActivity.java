/*
 * Lists the horses in a single workout for a chosen date and track, as a pull-to-refresh list.
 * getTask builds a Task that fetches a JSON array through the delegate. handleJson turns each
 * element into a WorkoutHorseInfo row in a WorkoutAdapter, which may add a banner ad before the
 * first row and a medium rectangle after the last. WorkoutAdapter renders each AdapterItem by its
 * layout resource and caches horse row subviews in ViewHolder. A tap on a horse row opens
 * HorseDetailActivity with that horse's reference number and registry.
 */
package com.selvilio.todaysracing.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.activity.AbstractWorkoutActivity;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.domain.Workout;
import com.selvilio.todaysracing.domain.WorkoutHorseInfo;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.view.common.NonBreakingTextView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;

public class WorkoutHorseListActivity extends AbstractWorkoutActivity {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initializeContentView(final Date date, final Track track, final Workout workout) {
		super.initializeContentView(date, track, workout);
	}
	
	@Override
	public AbstractWorkoutActivity.Task getTask(final int position, final Workout workout, final PullToRefreshListView refreshList, final boolean showSpinner, AdViewHelper adViewHelper) {
		// The task is given the workout at position in getWorkouts(). The workout argument itself
		// is not used.
		return new Task(this, position, getWorkouts().get(position), refreshList, showSpinner, adViewHelper);
	}	
	
	@Override
	public String getStringTitle() {
		return title;
	}
	
	@Override
	public String getSubTitle() {
		return subTitle;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public int getNavImage() {
		return R.drawable.backbutton_selector;
	}
	
	/**
	 * Google Analytics screen name.
	 */
	@Override
	public String getScreenName() {
		return "Workouts/Individual Workout";
	}	
	
	@Override
	public int getTitle() {
		return -1;
	}
	
	/**
	 * Holds the subviews of one horse row, so a recycled row is rebound without repeating the
	 * lookups. It travels as the row view's tag.
	 */
	private static class ViewHolder {
		
		public final TextView tvHorseName;
		public final TextView tvSex;
		public final TextView tvHorseAge;
		public final TextView tvTime;
		public final TextView tvNotes;
		public final TextView tvRank;
		public final TextView tvTrainerName;
		public final TextView tvWorkOutsireHorseName;
		public final NonBreakingTextView tvRaceStatus;
		
		private ViewHolder(TextView tvHorseName, TextView tvSex, TextView tvHorseAge, TextView tvTime, TextView tvNotes, TextView tvRank, TextView tvTrainerName,  TextView tvWorkOutsireHorseName, NonBreakingTextView tvRaceStatus){
			this.tvHorseName = tvHorseName;
			this.tvSex = tvSex;
			this.tvHorseAge = tvHorseAge;
			this.tvTime = tvTime;
			this.tvNotes = tvNotes;
			this.tvRank = tvRank;
			this.tvTrainerName = tvTrainerName;
			this.tvRaceStatus = tvRaceStatus;
			this.tvWorkOutsireHorseName = tvWorkOutsireHorseName;
		}
		
		public static ViewHolder create(View itemView) {
			
			TextView tvHorseName = itemView.findViewById(R.id.tv_horseName);
			TableLayout resultsTable = itemView.findViewById(R.id.tableLayout);
			// Sex and age are looked up inside the first table row, and time and notes inside the
			// second. The other fields come straight from the row root.
			TableRow row1 = resultsTable.findViewById(R.id.tablerow1);
			TextView tvSex = row1.findViewById(R.id.tv_sex);
			TextView tvHorseAge = row1.findViewById(R.id.tv_horseAge);
			TableRow row2 = resultsTable.findViewById(R.id.tablerow2);
			TextView tvTime = row2.findViewById(R.id.tv_time);
			TextView tvNotes = row2.findViewById(R.id.tv_notes);
			TextView tvRank = itemView.findViewById(R.id.tv_rank);
			TextView tvTrainerName = itemView.findViewById(R.id.tv_trainerName);
			TextView tvWorkOutsireHorseName = itemView.findViewById(R.id.tv_workOutsireHorseName);
			NonBreakingTextView tvRaceStatus = itemView.findViewById(R.id.tv_raceStatus);
			
			return new ViewHolder(tvHorseName, tvSex, tvHorseAge, tvTime,tvNotes, tvRank, tvTrainerName, tvWorkOutsireHorseName, tvRaceStatus);

		}		
	}
	
	/**
	 * The AsyncTask extension that retrieves the workout horse info results.
	 */
	private class Task extends AbstractWorkoutActivity.Task {
		
		/**
		 * Kept so that onPostExecute can end the pull-to-refresh indicator.
		 */
		private PullToRefreshListView mRefreshList;
		/**
		 * Supplies the preloaded banner and medium ad views that are placed into the list.
		 */
		private AdViewHelper adViewHelper;
		
		public Task(final AbstractWorkoutActivity parent, final int position, final Workout workout, 
				final PullToRefreshListView list, final boolean showSpinner, AdViewHelper adViewHelper) {
			
			super(parent, position, workout, list, showSpinner);	
			mRefreshList = list;
			this.adViewHelper = adViewHelper;
		}	
		
		@Override
		protected void onPostExecute(JSONArray jsonArray) {
			
			super.onPostExecute(jsonArray);
			// Runs after the base class has handled the result, so the refresh indicator stops
			// only once that handling is done.
			mRefreshList.onRefreshComplete();		
		}
		
		@Override
		protected JSONArray getJsonArray() throws Exception{
			
			Calendar cal = Calendar.getInstance();
			// The date is truncated to midnight and split into fields. Calendar.MONTH is
			// zero-based, so 1 is added: 5 March gives MONTH 2, and the request uses 3.
			cal.setTime(DateUtils.truncate(getDate(), Calendar.DATE));
			return getDelegate().getWorkoutHorseInfo(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), mTrack.getIdentity(), mTrack.getCountry(), this.mWorkout);
		}
		
		@Override
		protected Adapter handleJson(JSONArray jsonArray) throws Exception {

		    // A null or empty array leaves the adapter null, and that null is what the method
		    // returns.
		    Adapter adapter = null;

            if(jsonArray!=null && jsonArray.length()>0){

                ArrayList<WorkoutHorseInfo> workouts = new ArrayList<>();
                // The adapter is constructed with the workouts list while the list is still empty.
                // Beans are appended to it at the end of each pass, and it holds horse entries
                // only, never ad items.
                adapter = new WorkoutAdapter(getActivity(), workouts);

                int numRows = jsonArray.length();

                for(int lcv=0; lcv<numRows; lcv++) {

                    WorkoutHorseInfo bean = new WorkoutHorseInfo(jsonArray.getJSONObject(lcv));

                    //If on first element and there are more than 4 rows
                    if(lcv == 0 && AdViewHelper.isLargeAdViewLoaded() && numRows>4){

                        // The banner goes in only before the first horse and only when there are
                        // more than four rows. For example, five horses with both ads loaded give
                        // seven items: banner, five horses, medium rectangle. Four horses give no
                        // banner.
                        adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_workout_horse_list_100, AdSize.BANNER, adViewHelper.getLargeAdView(), adViewHelper)));
                    }

                    //Add the workout horse info
                    adapter.add(new AdapterItem(R.layout.list_item_workout_horse_info, bean));

                    //If on last element
                    if((numRows-1) == lcv && AdViewHelper.isMediumAdViewLoaded()){

                        // The medium rectangle is added once, after the last horse, whenever that
                        // ad is loaded, whatever the row count.
                        adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_workout_horse_list_250, AdSize.MEDIUM_RECTANGLE, adViewHelper.getMediumAdView(), adViewHelper)));
                    }

                    workouts.add(bean);
                }
            }

            return adapter;
		}
	}
	
	private class WorkoutAdapter extends AbstractWorkoutActivity.Adapter {
		
		private Context mContext;		
		
		public WorkoutAdapter(Context context, ArrayList<WorkoutHorseInfo> workouts){
			super(context, workouts);
			
			mContext = context;
		}
		
		/**
		 * Disable the divide line rows in the list.
		 */
		@Override
		public boolean isEnabled(int position) {
			
			// Only horse rows are enabled, so ad items and any other items cannot be selected.
			// getItem must not return null here, or requireNonNull throws.
			AdapterItem item = Objects.requireNonNull(getItem(position));
			
			if(item.resource == R.layout.list_item_workout_horse_info) {	
				return true;
			}
			
			return false;
		}	
		
		@Override
		public View getView(final int position, View v, final ViewGroup parent) {
			View view;

			AdapterItem item = getItem(position);

			// Dispatches on the item's layout resource. Any resource other than the horse row or
			// the ad layout is drawn as a divider.
			switch (item.resource) {
			
				case R.layout.list_item_workout_horse_info:
	                view = getListItemView(v, item, position, parent);
	            	break;
				case R.layout.ad_layout:
					view = getAdView(v, (AdData) item.data);
					break;
				default:
	            	view = getDividerView(item);
	            	break;
			}

            return view;
		}

		/**
		 *
		 * Sets up adView if it's available
		 *
		 * @param v - the current view
		 * @param adData - contains the necessary data for the adView
		 * @return the adView or null
		 */
		private View getAdView(View v, AdData adData){

			View view = v;

			// When a helper is present, the shared ad view for a known unit id replaces the
			// recycled view and is hidden if its ad is no longer reported loaded. An unknown unit
			// id returns the recycled view untouched. Without a helper, the recycled view is
			// hidden instead.
			if(adData.getAdViewHelper() != null){

				switch (adData.getAdUnitId()){
					case R.string.dfp_ad_unit_workout_horse_list_100:
						view = adData.getAdView();
						if(!AdViewHelper.isLargeAdViewLoaded())
							view.setVisibility(View.GONE);
						break;
					case R.string.dfp_ad_unit_workout_horse_list_250:
						view = adData.getAdView();
						if(!AdViewHelper.isMediumAdViewLoaded())
							view.setVisibility(View.GONE);
						break;
				}
			}
			else
				view.setVisibility(View.GONE);
			return view;
		}
		
		private View getListItemView(View v, final AdapterItem item, final int position, final ViewGroup parent){
			
			View view;
			ViewHolder vh;
		
			WorkoutHorseInfo bean = (WorkoutHorseInfo) item.data;
			// A recycled view is reused only when it is non-null and is neither a PublisherAdView
			// nor a LinearLayout. Otherwise a fresh row is inflated, because only rows inflated
			// here get a ViewHolder tag.
			if (v == null || v instanceof PublisherAdView || v instanceof LinearLayout) {
				view = mLayoutInflater.inflate(R.layout.list_item_workout_horse_info, null);
									
				vh = ViewHolder.create(view);
				//Set custom fonts
				vh.tvHorseName.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
				vh.tvHorseAge.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
				vh.tvTime.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
				vh.tvNotes.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
				vh.tvRank.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
				vh.tvTrainerName.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
				vh.tvSex.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
				vh.tvRaceStatus.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
				vh.tvWorkOutsireHorseName.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());

				// Typefaces are set once at inflation because they stay on the view when it is
				// reused. Only the text is rebound below.
				view.setTag(vh);
			} else {			
				view = v;
				vh = (ViewHolder) view.getTag();
			}
			
			vh.tvHorseName.setText(bean.getHorseName());
			vh.tvHorseAge.setText(String.format(getResources().getString(R.string.horseAge), bean.getHorseAge()));
			vh.tvSex.setText(String.format(getResources().getString(R.string.horseSex), bean.getHorseSex()));
			// The timing value is converted by formatMillsToTime before it is inserted into the
			// horseTiming string.
			vh.tvTime.setText(String.format(getResources().getString(R.string.horseTiming), FormatHelper.formatMillsToTime(bean.getTiming())));
			// Notes joins the workout type, gate indicator and dog indicator with no separator
			// between them.
			vh.tvNotes.setText(String.format(getResources().getString(R.string.horseNotes), bean.getTypeOfWorkout()+bean.getGateIndicator()+ bean.getDogIndicator()));
			vh.tvRank.setText(String.format(getResources().getString(R.string.horseRank), bean.getRankingDisplay()));
			vh.tvTrainerName.setText(String.format(getResources().getString(R.string.horseTrainer), bean.getLastTrainerName()));
			// UNRACED is the default status. It is replaced below when the bean has a non-empty
			// last race date.
			vh.tvRaceStatus.setText(String.format(getResources().getString(R.string.horseRaceStatus), "UNRACED"));
			// The pedigree line reads (sire - dam, by damOfSire) and is parsed as HTML before
			// display.
			vh.tvWorkOutsireHorseName.setText(Html.fromHtml("("+bean.getSireHorseName()+" - "+bean.getDamHorseName()+", by "+bean.getDamOfSireHorseName()+")"));
			
			if(!TextUtils.isEmpty(bean.getLastRaceDate())){			
				// The last start summary joins the formatted last race date, track id, race type
				// and finish with " | " after the LAST START label.
				Spanned spanned = Html.fromHtml(String.format(getResources().getString(R.string.horseRaceStatus), "LAST START")+" - "
							+ FormatHelper.formatToDate(bean.getLastRaceDate(), "MMM, dd yyyy HH:mm:ss") + " | "+bean.getLastTrackId()+" | "+bean.getLastRaceType()+ " | "+bean.getLastFinish());
				vh.tvRaceStatus.setText(spanned);
				
			}
			
			return view;
        }	

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			
			// The list position runs one ahead of the adapter index, so 1 is subtracted: tapping
			// position 3 reads adapter item 2.
			int pos = position-1;
			AdapterItem item = Objects.requireNonNull(getItem(pos));
			
			// Only horse rows navigate. The horse's reference number and registry go to the detail
			// fragment as arguments, and TopFragmentActivity.navigateChildTo shows it.
			if(item.resource == R.layout.list_item_workout_horse_info) {
				WorkoutHorseInfo bean = (WorkoutHorseInfo) item.data;
				Fragment frag = new HorseDetailActivity();
				
				Bundle bundle = new Bundle();
				bundle.putInt(HorseDetailActivity.EXTRA_REFERENCE_NUMBER, bean.getReferenceNumber());
				bundle.putString(HorseDetailActivity.EXTRA_REGISTRY, bean.getRegistry());
				
				frag.setArguments(bundle);
				TopFragmentActivity.navigateChildTo(frag);
			}
		}
	}
}
