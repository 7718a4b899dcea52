/*
 * Shows the detail list for one race, as either its entries or its results, chosen by whether the
 * custom title is the entries-dates title. The base class runs a Task: getJson fetches the race
 * JSON, and handleJson turns it into a Race and an EntriesAdapter filled with AdapterItems in
 * display order. The list then asks the adapter for one view per item, picked by the item's
 * resource id. In entries mode, active and scratched starters are listed with small banner ads
 * every five rows. In results mode, payoffs, wagers, starters and scratches follow the media
 * links, and onItemClick routes taps to horse details, web pages, the bet calculator, replays or
 * charts.
 */
package com.selvilio.todaysracing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.activity.AbstractRaceActivity;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.ExoticPayoff;
import com.selvilio.todaysracing.domain.Horse;
import com.selvilio.todaysracing.domain.Jockey;
import com.selvilio.todaysracing.domain.Owner;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.domain.Race;
import com.selvilio.todaysracing.domain.Scratch;
import com.selvilio.todaysracing.domain.Starter;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.domain.Trainer;
import com.selvilio.todaysracing.fragments.BetCalculatorFragment;
import com.selvilio.todaysracing.fragments.EntriesPlusWebViewFragment;
import com.selvilio.todaysracing.task.GetResultsChartAsyncTask;
import com.selvilio.todaysracing.task.GetVideoReplayAsyncTask;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.EntriPlus;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.util.IntentHelper;
import com.selvilio.todaysracing.util.Util;
import com.google.android.gms.ads.AdSize;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Although named an activity, this class works as a fragment: it builds views in onCreateView and
 * reaches its host through getActivity().
 */
public class EntriesRaceActivity extends AbstractRaceActivity {

	/**
	 * Set to this fragment in onCreateView and handed to GetVideoReplayAsyncTask from the
	 * adapter's click handler; it is null until the view has been created.
	 */
	private Fragment mFragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragment = this;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initializeContentView(Date date, Track track, Race race){
		super.initializeContentView(date, track, race);
	}

	/**
	 * The base class calls this to create the loading task; adViewHelper is kept so that
	 * handleJson adds only the ads that the helper reports as loaded.
	 */
	@Override
	public AbstractRaceActivity.Task getTask(int trackRacePosition, Race race, PullToRefreshListView refreshList, boolean showProgress, AdViewHelper adViewHelper) {
		return new Task(this, trackRacePosition, race, refreshList, showProgress, adViewHelper);
	}

	@Override
	public String getSubTitle() {
		return subTitle;
	}
	@Override
	public String getStringTitle(){
		return title;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * Returns -1 instead of a string resource id; the text title comes from getStringTitle.
	 */
	@Override
	public int getTitle() {
		return -1;
	}
	/**
	 * Picks the screen name by mode: the entries name when the custom title is the entries-dates
	 * title, the results name otherwise.
	 */
	@Override
	public String getScreenName() {
		if(getCustomTitle()==R.string.title_entries_dates) {
			return "Entries/IndividualRace";
		}else {
			return "Results/IndividualRace";
		}
	}
	@Override
	public int getNavImage() {
		return R.drawable.backbutton_selector;
	}

	/**
	 * True while the race conditions text shows its shortened form ending in '...'. Being static,
	 * it is shared by every instance and every header view, and each newly built header resets it.
	 */
	private static boolean hasMore = false;

	/**
	 * Loads one race and builds its adapter; the same task class serves both the entries mode and
	 * the results mode.
	 */
	private class Task extends AbstractRaceActivity.Task {
		private PullToRefreshListView mRefreshList;
		private AdViewHelper adViewHelper;
		public Task(AbstractRaceActivity activity, int trackRacePosition, Race race, PullToRefreshListView refreshList, boolean showProgress, AdViewHelper adViewHelper) {
			super(activity, trackRacePosition, race, refreshList, showProgress);
			mRefreshList = refreshList;
			this.adViewHelper = adViewHelper;
		}
		/**
		 * Stops the pull-to-refresh indicator only after the base class has handled the result.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			mRefreshList.onRefreshComplete();
		}
		/**
		 * Both requests take the same track identity, country, date parts, day/evening flag and
		 * race number; only the endpoint differs by mode.
		 */
		@Override
		protected JSONObject getJson() throws Exception {
			if(mActivity.getCustomTitle()==R.string.title_entries_dates) {
				return getDelegate().getEntriesRace(mRace.getTrack().getIdentity(), mRace.getTrack().getCountry(), mRace.getYear(), mRace.getMonth(), mRace.getDay(), mRace.getDayEvening(), mRace.getNumber());
			}else {
				return getDelegate().getResultsRace(mRace.getTrack().getIdentity(), mRace.getTrack().getCountry(), mRace.getYear(), mRace.getMonth(), mRace.getDay(), mRace.getDayEvening(), mRace.getNumber());
			}
		}

		/**
		 * Items built from a string id become section headers, and items built from a layout id
		 * become rows whose data is the attached object. The order of the add calls is the display
		 * order, and onItemClick and isEnabled look items up by that order.
		 */
		@Override
		protected Adapter handleJson(JSONObject json) throws Exception {
			// The type string tells the Race parser which JSON form to read, and it must agree
			// with the endpoint chosen in getJson.
			String type = mActivity.getCustomTitle()==R.string.title_entries_dates ? "entry" : "result";
			Race race = new Race(json, type, true);
			EntriesAdapter adapter = new EntriesAdapter(EntriesRaceActivity.this.getActivity(), race);
			ArrayList<Starter> active = new ArrayList<Starter>();
			ArrayList<Starter> scratched = new ArrayList<Starter>();
			if(mActivity.getCustomTitle()==R.string.title_entries_dates) {

				adapter.add(new AdapterItem(R.string.handicaping_tools));
				adapter.add(new AdapterItem(R.layout.pps_selection));
				adapter.add(new AdapterItem(R.layout.bet_calculator));

				adapter.add(new AdapterItem(R.string.race_header_information));
				adapter.add(new AdapterItem(R.layout.common_race_header_list_item, race));

				// Each ad is added only when the helper exists and reports that ad as loaded, so
				// an ad that is not ready leaves no empty row.
				if( adViewHelper != null && adViewHelper.isLargeAdViewLoaded() ){
					adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_entries_race_detail_100, AdSize.LARGE_BANNER, adViewHelper.getLargeAdView(), adViewHelper)));
				}

				adapter.add(new AdapterItem(R.string.race_starters));
				// Starters with post position 99, scratch indicator Y and an empty program number
				// go to the scratched group, which is listed after every active starter.
				// getStarterView uses the same test to draw them.
				for (Starter starter : race.getStarters()) {
					if (starter.getPostPosition() == 99 && starter.getScratchIndicator().equals("Y") && starter.getProgramNumber().equals("")) {
						scratched.add(starter);
					} else {
						active.add(starter);
					}
				}

				int startersSize = active.size();
				int scratchedSize = scratched.size();

				// nextAd counts the five-row slots passed so far: 1 before the first slot, 2 after
				// it, and so on. It advances at every slot even when that slot's ad is not loaded,
				// so an unloaded ad is skipped rather than moved to a later slot.
				int nextAd = 1;

				for(int i = 0; i < startersSize ; ++i) {
					//ADD ENTRIES STARTERS
					adapter.add(new AdapterItem(R.layout.entries_starters_item, active.get(i)));

					//if active size is between 5-10 --> add 1 ad
					//if more than 10 should get 2

					if(startersSize >= 10 && (((i+1)%5f) == 0)){

						// With ten or more active starters, ad 1 goes after the 5th starter (i=4)
						// and ad 2 after the 10th (i=9). Later multiples, such as the 15th, only
						// advance nextAd. Example with 12 active: ad 1 after row 5, ad 2 after row
						// 10, and nextAd ends at 3.
						if(i == 4 && adViewHelper != null && adViewHelper.isSmallAdView_1_loaded()){
							adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_entries_race_detail_50_1, AdSize.BANNER, adViewHelper.getSmallAdView_1(), adViewHelper)));
						}else if( i == 9  && adViewHelper != null && adViewHelper.isSmallAdView_2_loaded() ){
							adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_entries_race_detail_50_2, AdSize.BANNER, adViewHelper.getSmallAdView_2(), adViewHelper)));
						}
						nextAd++;

					}else if( startersSize >= 5  && (((i+1)%5f) == 0) && startersSize < 10 ){
						if( i == 4 && adViewHelper != null && adViewHelper.isSmallAdView_1_loaded() ){
							adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_entries_race_detail_50_1, AdSize.BANNER, adViewHelper.getSmallAdView_1(), adViewHelper)));
						}
						nextAd++;
					}
				}

				// The active rows past the last full group of five are carried into the scratched
				// loop, so ad spacing continues as if both groups were one list. Example: 7 active
				// gives nextAd 2 and a remainder of 2, so the next slot falls after the 3rd
				// scratched starter. With 10 or more active, nextAd is at least 3 and the
				// remainder stays 0.
				int countInitialModulus = 0;
				if( nextAd <= 2 ){
					countInitialModulus = (int)(startersSize%5f);
				}

				for(int i = 0; i < scratchedSize ; ++i) {
					//ADD SCRATCHED STARTERS

					adapter.add(new AdapterItem(R.layout.entries_starters_item, scratched.get(i)));
					//if final nextAd = 1 even after loop this means that only one ad was add on, show second ad here and increase the counter

					if( nextAd <= 3 && (((i+1+countInitialModulus)%5f) == 0) ){

						// Only ads not yet placed can appear here: ad 1 when fewer than five
						// active starters left nextAd at 1, and ad 2 when nextAd is 2. Example: 3
						// active and 8 scratched give a remainder of 3, so ad 1 goes after the 2nd
						// scratched starter and ad 2 after the 7th. Once nextAd passes 3, no
						// further slots are counted.
						if(nextAd == 1 && adViewHelper != null && adViewHelper.isSmallAdView_1_loaded()){
							adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_entries_race_detail_50_1, AdSize.BANNER, adViewHelper.getSmallAdView_1(), adViewHelper)));
						}else if( nextAd == 2  && adViewHelper != null && adViewHelper.isSmallAdView_2_loaded() ){
							adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_entries_race_detail_50_2, AdSize.BANNER, adViewHelper.getSmallAdView_2(), adViewHelper)));
						}
						nextAd++;

					}

				}

				// The Entries Plus links come after all starters; onItemClick chooses each link's
				// action by its title text.
				adapter.add(new AdapterItem(R.string.entries_plus));

				final ArrayList<EntriPlus> list = Util.getEntriPlusValues(mActivity);
				for(int i = 0;i<list.size();i++) {
					adapter.add(new AdapterItem(R.layout.entries_plus_item,list.get(i)));
				}

				// The medium rectangle, when loaded, is always the last row in entries mode.
				if( adViewHelper != null && adViewHelper.isMediumAdViewLoaded()  ){
					adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_entries_race_detail_250, AdSize.MEDIUM_RECTANGLE, adViewHelper.getMediumAdView(), adViewHelper)));
				}

			}else {

				// Results order: race header, media links, payoffs, exotic wagers, the full
				// starter list and any scratches, with ads placed between sections.
				adapter.add(new AdapterItem(R.string.race_header_information));
				adapter.add(new AdapterItem(R.layout.common_race_header_list_item, race));

				adapter.add(new AdapterItem(R.string.media));
				final ArrayList<EntriPlus> list = Util.getMediaValues(mActivity);
				for(int i = 0;i<list.size();i++) {
					adapter.add(new AdapterItem(R.layout.entries_plus_item,list.get(i)));
				}
				if( adViewHelper != null && adViewHelper.isLargeAdViewLoaded() ){
					adapter.add(new AdapterItem(R.layout.ad_layout, new AdData(R.string.dfp_ad_unit_results_race_detail_100, AdSize.LARGE_BANNER, adViewHelper.getLargeAdView(), adViewHelper)));
				}
				adapter.add(new AdapterItem(R.string.header_title_results_payoffs));
				// Only starters whose mutuel position is 3 or less get a payoff row; every starter
				// is listed again below under the starters header.
				for(Starter s: race.getStarters()){
					if(s.getMutuelPosition() <= 3) {
						adapter.add(new AdapterItem(R.layout.results_payoffs_item, s));
					}
				}

				adapter.add(new AdapterItem(R.string.header_title_results_wagers));
				for(ExoticPayoff wager : race.getExoticPayoffs()) {
					adapter.add(new AdapterItem(R.layout.results_wagers_item, wager));
				}

				if( adViewHelper != null && adViewHelper.isSmallAdView_1_loaded() ){
					adapter.add(new AdapterItem(R.layout.ad_layout,new AdData(R.string.dfp_ad_unit_results_race_detail_50_1,AdSize.BANNER,adViewHelper.getSmallAdView_1(),adViewHelper)));
				}

				adapter.add(new AdapterItem(R.string.header_title_results_starters));
				for(Starter starter : race.getStarters()) {
					adapter.add(new AdapterItem(R.layout.results_starters_item, starter));
				}

				// The scratches header is added only when there is at least one scratch, so a race
				// without scratches shows no empty section.
				if(race.getScratches().size()>0) {
					adapter.add(new AdapterItem(R.string.header_title_results_scratches));
					for(Scratch scratch : race.getScratches()) {
						adapter.add(new AdapterItem(R.layout.results_scratches_item, scratch));
					}
				}

				if( adViewHelper != null && adViewHelper.isMediumAdViewLoaded() ){
					adapter.add(new AdapterItem(R.layout.ad_layout,new AdData(R.string.dfp_ad_unit_results_race_detail_250,AdSize.MEDIUM_RECTANGLE,adViewHelper.getMediumAdView(),adViewHelper)));
				}

			}

			return adapter;
		}
	}

	/**
	 * Turns each AdapterItem into a view by its resource id and answers taps on the enabled rows.
	 */
	private class EntriesAdapter extends Adapter {
		private Context mContext;
		public EntriesAdapter(Context context, Race race) {
			super(context, race);
			mContext = context;
		}
		@Override
		public boolean isEnabled(int position) {
			AdapterItem ai = Objects.requireNonNull(getItem(position));
			switch(ai.resource) {
				case R.layout.pps_selection:
					case R.layout.entries_starters_item:
						case R.layout.results_payoffs_item:
							case R.layout.results_starters_item:
								case R.layout.results_scratches_item:
									case R.layout.product_line_item:
										case R.layout.bet_calculator:
											case R.layout.entries_plus_item:
												return true;

											default:
												return false;
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterItem ai = getItem(position);
			View v = null;
			switch (ai.resource){
				case R.layout.divider:
					v = getDivider(ai);
					break;
				case R.layout.dividers:
					v = getDividers(ai);
					break;
				case R.layout.common_race_header_list_item:
					v = getRaceHeaderView(ai, position);
					break;
				case R.layout.results_payoffs_item:
					v = Util.getPayoffView(ai, mLayoutInflater, position, mRace.getStakesIndicator() );
					break;
				case R.layout.results_wagers_item:
					v = Util.getWagerView(ai, mLayoutInflater, position);
					break;
				case R.layout.results_scratches_item:
					v = Util.getScratchesView(ai, mLayoutInflater, position);
					break;
				case R.layout.results_starters_item:
					v = Util.getStarterView(ai, mLayoutInflater, position, mRace.getStakesIndicator());
					break;
				case R.layout.entries_starters_item:
					v = getStarterView(ai, position);
					break;
				case R.layout.product_line_item:
					v = getProductView(ai, position);
					break;
				case R.layout.pps_selection:
					v = getPpsSelection(ai, position);
					break;
				case R.layout.entries_plus_item:
					v = getEntriesPlus(ai, position);
					break;
				case R.layout.bet_calculator:
					v = getBetCalculator(ai);
					break;
				case R.layout.ad_layout:
					v = getAdView(convertView, (AdData) ai.data);
					break;
				default:
					v = getDividerView(ai);
					break;

			}

			return v;

		}
		/**
		 * Returns the ad view carried in AdData instead of inflating one. The unit id is compared
		 * with the ids that Util.getStringId derives from adUnit with the suffixes 100, 50_1, 50_2
		 * and 250. The view is hidden only when the AdData has no helper and the static loaded
		 * check for that size is false.
		 */
		private View getAdView(View convertView, AdData adData) {

			View adView = adData.getAdView();
			AdViewHelper adViewHelper = adData.getAdViewHelper();

			if( Util.getStringId( adUnit, "100" ) == adData.getAdUnitId() ){
				if( adViewHelper == null && !AdViewHelper.isLargeAdViewLoaded() ){
					adView.setVisibility(View.GONE);
				}
			}else if( Util.getStringId( adUnit, "50_1" ) == adData.getAdUnitId() ){
				if( adViewHelper == null && !AdViewHelper.isSmallAdView_1_loaded() ){
					adView.setVisibility(View.GONE);
				}
			}else if( Util.getStringId( adUnit, "50_2" ) == adData.getAdUnitId() ){
				if( adViewHelper == null && !AdViewHelper.isSmallAdView_2_loaded() ){
					adView.setVisibility(View.GONE);
				}
			}else if( Util.getStringId( adUnit, "250" ) == adData.getAdUnitId() ){
				if( adViewHelper == null && !AdViewHelper.isMediumAdViewLoaded() ){
					adView.setVisibility(View.GONE);
				}
			}

			return adView;
		}
		/**
		 * Bet calculator row, titled from the menu string in the bold face.
		 */
		private View getBetCalculator(AdapterItem ai) {
			View v = mLayoutInflater.inflate(ai.resource, null);
			TextView tvTitle = (TextView) v.findViewById(R.id.tv_line_1);
			tvTitle.setText(getResources().getString(R.string.menu_betcalculator));
			tvTitle.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			return v;
		}
		/**
		 * Fills an Entries Plus or media row with the title and icon of its EntriPlus.
		 */
		private View getEntriesPlus(AdapterItem ai, int position) {
			View v = mLayoutInflater.inflate(ai.resource, null);
			EntriPlus entriPlus = (EntriPlus) ai.data;
			TextView tvTitle = (TextView) v.findViewById(R.id.tv_line_1);
			ImageView imgView = (ImageView) v.findViewById(R.id.entryplus_icon);
			tvTitle.setText(entriPlus.getTitle());
			tvTitle.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			imgView.setImageResource(entriPlus.getIcon());
			return v;
		}
		/**
		 * The title is the race name plus its grade text, or the race type in proper case when the
		 * name is blank, then the claiming price. Example: a minimum of 10000 and a maximum of
		 * 12500 append both as a range. A minimum of 0, or one equal to the maximum, appends only
		 * the maximum, and only when it is above 0.
		 */
		private View getRaceHeaderView(AdapterItem ai, int position) {
			Race r = (Race) ai.data;
			StringBuilder title = new StringBuilder();
			StringBuilder subtitle = new StringBuilder();

			if (!r.getName().trim().equals("")) {
				title.append(r.getName());
				title.append(FormatHelper.getGradeText(r.getGrade()));
			} else {
				title.append(FormatHelper.toProperCase(r.getType()));
			}

			if(r.getMinimumClaimPrice() > 0 && r.getMinimumClaimPrice() != r.getMaximumClaimPrice() ) {
				title.append(" ");
				title.append(FormatHelper.formatAsPurse(r.getMinimumClaimPrice()));
				title.append(" - ");
				title.append(FormatHelper.formatAsPurse(r.getMaximumClaimPrice()));
			}else if( r.getMaximumClaimPrice() > 0 ){
				title.append(" ");
				title.append(FormatHelper.formatAsPurse(r.getMaximumClaimPrice()));
			}

			// The subtitle joins purse enhancements, description and distance with spaces. It adds
			// a period after a non-blank distance, the surface in parentheses unless it is dirt in
			// any letter case, and the temporary rail distance in feet when above 0.
			subtitle.append(r.getPurseEnhancements());
			subtitle.append(" ");
			subtitle.append(r.getDescription());
			subtitle.append(" ");
			subtitle.append(r.getDistance());
			if(!r.getDistance().trim().equals("")) {
				subtitle.append(".");
			}
			if(!r.getSurface().toUpperCase().equals("DIRT")) {
				subtitle.append(" (");
				subtitle.append(r.getSurface());
				subtitle.append(")");
			}

			if (r.getTemporaryRailDistance() > 0) {
				subtitle.append(" (Rail at ");
				subtitle.append(r.getTemporaryRailDistance());
				subtitle.append(" Feet)");
			}

			View v = mLayoutInflater.inflate(ai.resource, null);

			// The wager row is only shown for entries that have wagers
			if (getCustomTitle() != R.string.title_entries_dates || TextUtils.isEmpty(r.getWagers())) {
				RelativeLayout wagerLayout = (RelativeLayout) v.findViewById(R.id.wager_layout);
				v.findViewById(R.id.tv_divider_two).setVisibility(View.GONE);
				wagerLayout.setVisibility(View.GONE);
			}

			TextView tvPurse = (TextView) v.findViewById(R.id.tv_purse);
			TextView tvType = (TextView) v.findViewById(R.id.tv_type);
			final TextView tvConditions = (TextView) v.findViewById(R.id.tv_conditions);
			final TextView tvWager = (TextView) v.findViewById(R.id.wager_txt);
			final RelativeLayout wagerLayout = (RelativeLayout) v.findViewById(R.id.wager_layout);
			// The wager row opens the bet calculator for the race at getSelectedPosition() in
			// getRaces(), not for r, and turns swiping off before navigating.
			wagerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Race mRace = getRaces().get(getSelectedPosition());
					String url = null;
					String domain = getResources().getString(R.string.http_host_mobile_site);
					url = getResources().getString(R.string.http_host_mobile_site_bet_calculator_options_url, domain, mRace.getTrack().getIdentity(), mRace.getTrack().getCountry(), mRace.getYear(), mRace.getMonth(), mRace.getDay(), mRace.getNumber());
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					Log.i("AbstractRaceActivity", "BetCalucator URL From Wager " + url);
					bundle.putString("title", mRace.getTrack().getName());
					bundle.putSerializable("date", getDate());
					Fragment f = new BetCalculatorFragment();
					f.setArguments(bundle);
					TopFragmentActivity.setSwipe(false);
					TopFragmentActivity.navigateChildTo(f);
				}
			});
			TextView tvPostTime = (TextView) v.findViewById(R.id.tv_post);
			tvType.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			tvPostTime.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			tvPurse.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			tvConditions.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
			tvWager.setText(r.getWagers());
			tvWager.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
			// A tap switches the conditions text between the full subtitle kept in the arrow's tag
			// and its first 100 characters plus '...'. When hasMore is true the short form is on
			// screen, so the tap expands the text and shows the up arrow.
			final ImageView moreLess = (ImageView) v.findViewById(R.id.more_arrow);
			moreLess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(hasMore) {
						hasMore = false;
						moreLess.setImageResource(R.drawable.up_arrow);
						tvConditions.setText(v.getTag().toString().trim());
					} else {
						hasMore = true;
						moreLess.setImageResource(R.drawable.down_arrow);
						tvConditions.setText(String.format(Locale.US, "%s...", v.getTag().toString().trim().substring(0,100)));
					}
				}
			});
			tvPurse.setText(String.format(Locale.US, "Purse: %s", FormatHelper.formatAsPurse(r.getPurse())));
			tvType.setText(title);
			// The full subtitle is stored as the tag so the click handler can rebuild either form.
			// A text of 100 characters or fewer is shown in full with the arrow hidden; a longer
			// one starts shortened with hasMore set.
			moreLess.setTag(subtitle.toString());
			if(subtitle.toString().length() > 100) {
				moreLess.setVisibility(View.VISIBLE);
				hasMore = true;
				tvConditions.setText(String.format("%s...", subtitle.toString().substring(0, 100)).trim());
			} else {
				hasMore = false;
				moreLess.setVisibility(View.GONE);
				tvConditions.setText(subtitle.toString().trim());
			}
			// Without a post time the post time field is removed from the layout instead of
			// showing an empty value.
			if (r.getPostTime() != null) {
				tvPostTime.setText(FormatHelper.formatAsPostTimeAP(r.getPostTime()));
			} else {
				tvPostTime.setVisibility(View.GONE);
			}
			return v;

		}
		/**
		 * Returns null when no inflater is available; otherwise returns a row titled with the
		 * Entries Plus label.
		 */
		private View getProductView(AdapterItem ai, int position) {
			LinearLayout linearLayout = null;
			if(mLayoutInflater != null) {
				linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.product_line_item, null);
				TextView tv1 = (TextView) linearLayout.findViewById(R.id.tv_line_1);
				tv1.setText(R.string.entries_plus);
				tv1.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			}
			return linearLayout;

		}
		/**
		 * Same pattern as getProductView, titled with the PP selections label.
		 */
		private View getPpsSelection(AdapterItem ai, int position) {
			LinearLayout linearLayout = null;
			if(mLayoutInflater != null) {
				linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.pps_selection, null);
				TextView tv1 = (TextView) linearLayout.findViewById(R.id.tv_line_1);
				tv1.setText(R.string.pps_selections);
				tv1.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			}
			return linearLayout;

		}
		/**
		 * Builds one entries-mode starter row: saddle cloth, name with status suffix, pedigree,
		 * connections and odds, or a SCRATCHED form.
		 */
		private View getStarterView(AdapterItem ai, int position) {

			View v = mLayoutInflater.inflate(ai.resource, null);
			TableLayout tl = (TableLayout) v.findViewById(R.id.tl_program_number);
			TextView tvProgramNumber = (TextView) v.findViewById(R.id.tv_program_number);
			TextView tvName = (TextView) v.findViewById(R.id.tv_name);
			TextView tvPostPosition = (TextView) v.findViewById(R.id.tv_post_position);
			TextView tvJockey = (TextView) v.findViewById(R.id.tv_jockey);
			TextView tvOwner = (TextView) v.findViewById(R.id.tv_owner);
			TextView tvTrainer = (TextView) v.findViewById(R.id.tv_trainer);
			TextView tvMLO = (TextView) v.findViewById(R.id.tv_morning_line_odds);
			TextView tvSire = (TextView) v.findViewById(R.id.tv_sire);
			tvProgramNumber.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			tvName.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			tvPostPosition.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
			tvJockey.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
			tvOwner.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
			tvTrainer.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
			tvMLO.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
			tvSire.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());

			Starter starter = (Starter) ai.data;
			Jockey jockey = starter.getJockey();
			Owner owner = starter.getOwner();
			Trainer trainer = starter.getTrainer();
			String currentOdds = starter.getOdds();

			// Until the race is final, the program number cell stays invisible but keeps its
			// space. After that, a non-empty program number sets the saddle cloth colors from its
			// integer value.
			if (!mRace.isRaceFinal()) {
				tl.setVisibility(View.INVISIBLE);
			} else {
				if (!TextUtils.isEmpty(starter.getProgramNumber())) {
					int programNumber = starter.getProgramNumberInt();
					tl.setBackgroundColor(FormatHelper.getSaddleClothBackgroundColor(programNumber));
					tvProgramNumber.setTextColor(FormatHelper.getSaddleClothTextColor(programNumber));
				}
				tvProgramNumber.setText(starter.getProgramNumber());
			}
			// Scratch indicator A adds ' (AE)' and indicator M adds ' (MTO)' after the horse name;
			// any other indicator adds nothing.
			String isAE = starter.getScratchIndicator().equals("A") ? " (AE)" : "";
			String isMTO = starter.getScratchIndicator().equals("M") ? " (MTO)" : "";
			tvName.setText(String.format(Locale.US, "%s%s%s", starter.getHorse().getName(), isAE, isMTO));

			// Three cases. A starter that passes the scratched-group test from handleJson keeps
			// its pedigree and connections but hides the post position. Post position 98, or
			// indicator Y with a program number, hides every detail line. Any other starter shows
			// all lines with its current odds. Both scratched cases show SCRATCHED in place of the
			// odds.
			if (starter.getPostPosition() == 99 && starter.getScratchIndicator().equals("Y") && starter.getProgramNumber().equals("")) {
				tvPostPosition.setVisibility(View.GONE);
				tvSire.setText(Html.fromHtml(String.format(Locale.US, "(%s - %s, by %s)", starter.getSireName(), starter.getDamName(), starter.getGrandSireName())));
				tvJockey.setText(Html.fromHtml(String.format(Locale.US, "Jockey: %s", FormatHelper.formatAsFullName(jockey.getLastName(), jockey.getFirstName(), jockey.getMiddleName()))));
				tvOwner.setText(Html.fromHtml(String.format(Locale.US, "Owner: %s", FormatHelper.formatAsFullName(owner.getLastName(), owner.getFirstName(), owner.getMiddleName()))));
				tvTrainer.setText(Html.fromHtml(String.format(Locale.US, "Trainer: %s", FormatHelper.formatAsFullName(trainer.getLastName(), trainer.getFirstName(), trainer.getMiddleName()))));
				tvMLO.setText("SCRATCHED");
			} else if (starter.getPostPosition() == 98 || (starter.getScratchIndicator().equals("Y") && !starter.getProgramNumber().equals(""))) {
				tvPostPosition.setVisibility(View.GONE);
				tvJockey.setVisibility(View.GONE);
				tvOwner.setVisibility(View.GONE);
				tvTrainer.setVisibility(View.GONE);
				tvSire.setVisibility(View.GONE);
				tvMLO.setText("SCRATCHED");
			} else {
				tvSire.setText(Html.fromHtml(String.format(Locale.US, "(%s - %s, by %s)", starter.getSireName(), starter.getDamName(), starter.getGrandSireName())));
				tvPostPosition.setText(Html.fromHtml(String.format(Locale.US, "Post Position: %d", starter.getPostPosition())));
				tvJockey.setText(Html.fromHtml(String.format(Locale.US, "Jockey: %s", FormatHelper.formatAsFullName(jockey.getLastName(), jockey.getFirstName(), jockey.getMiddleName()))));
				tvOwner.setText(Html.fromHtml(String.format(Locale.US, "Owner: %s", FormatHelper.formatAsFullName(owner.getLastName(), owner.getFirstName(), owner.getMiddleName()))));
				tvTrainer.setText(Html.fromHtml(String.format(Locale.US, "Trainer: %s", FormatHelper.formatAsFullName(trainer.getLastName(), trainer.getFirstName(), trainer.getMiddleName()))));
				tvMLO.setText(currentOdds);
			}

			return v;
		}
		/**
		 * The tap position is one ahead of the adapter index, so items are read at position-1.
		 * URLs are built from the race at getSelectedPosition() in getRaces(), except for product
		 * rows, which use their own Race data.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AdapterItem ai = getItem(position-1);
			Race mRace = getRaces().get(getSelectedPosition());
			Log.i("AbstractRaceActivity", "Entries Plus Item Selected ==>>" + getSelectedPosition());
			switch (ai.resource) {
				case R.layout.results_payoffs_item:
					case R.layout.results_starters_item:
						case R.layout.results_scratches_item:
							case R.layout.entries_starters_item:
								// Scratch rows carry a Scratch and the other three row types carry
								// a Starter; either one yields the horse whose reference number
								// and registry open the detail screen.
								Object obj = ai.data;
								Horse horse = (obj instanceof Scratch ? ((Scratch) obj).getHorse(): ((Starter) obj).getHorse());
								Fragment fragment = new HorseDetailActivity();
								Bundle bundle = new Bundle();
								bundle.putInt(HorseDetailActivity.EXTRA_REFERENCE_NUMBER, horse.getReferenceNumber());
								bundle.putString(HorseDetailActivity.EXTRA_REGISTRY, horse.getRegistry());
								bundle.putInt("title", R.string.menu_changes_weather);
								fragment.setArguments(bundle);
								TopFragmentActivity.navigateChildTo(fragment);
								break;
							// Entries Plus and media rows are told apart only by comparing their
							// title with string resources. Graph and snapshot titles set the
							// element name for the web page. Premium, video and chart titles act
							// at once and return. A title that matches none of these leaves the
							// element empty.
							case R.layout.entries_plus_item:
								EntriPlus eplus = (EntriPlus) getItem(position-1).data;
								fragment = new EntriesPlusWebViewFragment();
								bundle = new Bundle();
								String element = "";
								if(eplus.getTitle().equals(getResources().getString(R.string.bargraph))) {
									element = "BarGraph";
								}
								else if(eplus.getTitle().equals(getResources().getString(R.string.colorgraph))) {
									element = "ColorBars";
								}
								else if(eplus.getTitle().equals(getResources().getString(R.string.linegraph))) {
									element = "LineGraph";
								}
								else if(eplus.getTitle().equals(getResources().getString(R.string.snapshot))) {
									element = "Snapshot";
								}
								else if( eplus.getTitle().equals( getResources().getString( R.string.premium ) ) ){
									Race mRace1 = getRaces().get(getSelectedPosition());
									String url = null;
									String domain = getResources().getString(R.string.http_host_mobile_site);
									url = getString(R.string.http_host_mobile_site_entries_plus_premium, domain, mRace1.getTrack().getIdentity(), mRace1.getTrack().getCountry(), mRace1.getYear(), mRace1.getMonth(), mRace1.getDay(), mRace1.getNumber());
									// The premium page opens outside the app through an
									// ACTION_VIEW intent rather than in the web view fragment.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									view.getContext().startActivity(intent);
									return;
								} else if( eplus.getTitle().equals( getResources().getString( R.string.video ) ) ){
									Util.sendGoogleAnalitics((Activity) mContext, "Results/Replay");
									// A yearbook race fetches its replay right away with the value
									// -1. Any other race needs a stored authentication token:
									// without one, the login screen opens with forward set to
									// video and the race attached; with one, the fetch uses 16.
									if( mRace.isYearbookRace() ){
										new GetVideoReplayAsyncTask(mFragment,-1).execute(mRace.getTrack().getIdentity(), mRace.getYear(), mRace.getMonth(), mRace.getDay(), mRace.getNumber(), mRace.getDayEvening(), mRace.getTrack().getCountry(), mRace.isYearbookRace());
									}else if( !PreferenceManager.getInstance(view.getContext()).hasAuthenticationToken() ){
										Fragment	fr = new LoginActivity();
										Bundle bn = new Bundle();
										bn.putString("forward", "video");
										bn.putSerializable("race", mRace);
										fr.setArguments(bn);
										TopFragmentActivity.navigateChildTo(fr);
									}else{
										new GetVideoReplayAsyncTask(mFragment,16).execute(mRace.getTrack().getIdentity(), mRace.getYear(), mRace.getMonth(), mRace.getDay(), mRace.getNumber(), mRace.getDayEvening(), mRace.getTrack().getCountry(), mRace.isYearbookRace());
									}
									return;
								}else if( eplus.getTitle().equals( view.getContext().getResources().getString( R.string.pdf_chart ) ) ){
									Util.sendGoogleAnalitics((Activity) mContext, "Results/Chart");
									// Fetches the results chart for the race's track, date,
									// number, day/evening flag and country.
									GetResultsChartAsyncTask task = new GetResultsChartAsyncTask(view.getContext(), true);
									task.execute(mRace.getTrack().getIdentity(), mRace.getYear(), mRace.getMonth(), mRace.getDay(), mRace.getNumber(),mRace.getDayEvening(), mRace.getTrack().getCountry());
									return;
								}
								// Reached only for the graph and snapshot titles or an unmatched
								// title. It builds the Entries Plus URL with the element name and
								// opens it in the web view fragment, with swiping turned off.
								Race mRace1 = getRaces().get(getSelectedPosition());
								String url = null;
								String domain = getResources().getString(R.string.http_host_mobile_site);
								url = getResources().getString(R.string.http_host_mobile_site_entries_plus, domain, mRace1.getTrack().getIdentity(), mRace1.getTrack().getCountry(), mRace1.getYear(), mRace1.getMonth(), mRace1.getDay(), mRace1.getNumber(), element);
								bundle.putString("url", url);
								bundle.putString("title", mRace1.getTrack().getName());
								bundle.putSerializable("date", getDate());
								bundle.putString(HorseDetailActivity.EASY_TRACKER_TITLE, element); //for Google analytics
								fragment.setArguments(bundle);
								TopFragmentActivity.setSwipe(false);
								TopFragmentActivity.navigateChildTo(fragment);
								break;
							case R.layout.pps_selection:
								domain = getActivity().getResources().getString(R.string.http_host_mobile_site);
								// The race date is passed twice into the PP selection URL format,
								// and the page opens in the browser.
								url = getActivity().getString(R.string.http_host_mobile_site_pps_selection, domain, mRace.getTrack().getIdentity(), mRace.getTrack().getCountry(), mRace.getYear(), mRace.getMonth(), mRace.getDay(), mRace.getYear(), mRace.getMonth(), mRace.getDay());
								IntentHelper.launchBrowser(getContext(), url);
								break;
							case R.layout.product_line_item:
								// Product rows use the Race stored in the item and an empty
								// element, so the URL points at the general Entries Plus page for
								// that race.
								Race productRace = (Race) getItem(position-1).data;
								domain = getActivity().getResources().getString(R.string.http_host_mobile_site);
								url = getActivity().getString(R.string.http_host_mobile_site_entries_plus, domain, productRace.getTrack().getIdentity(), productRace.getTrack().getCountry(), productRace.getYear(), productRace.getMonth(), productRace.getDay(), productRace.getNumber(), "");
								IntentHelper.launchBrowser(getContext(), url);
								break;
							case R.layout.bet_calculator:
								// Reassigns the local mRace to the selected race and opens the bet
								// calculator with the same URL that the wager row in the race
								// header builds.
								mRace = getRaces().get(getSelectedPosition());
								url = null;
								domain = getResources().getString(R.string.http_host_mobile_site);
								url = getResources().getString(R.string.http_host_mobile_site_bet_calculator_options_url, domain, mRace.getTrack().getIdentity(), mRace.getTrack().getCountry(), mRace.getYear(), mRace.getMonth(), mRace.getDay(), mRace.getNumber());
								bundle = new Bundle();
								bundle.putString("url", url);
								Log.i("AbstractRaceActivity", "BetCalucator URL " + url);
								bundle.putString("title", mRace.getTrack().getName());
								bundle.putSerializable("date", getDate());
								fragment = new BetCalculatorFragment();
								fragment.setArguments(bundle);
								TopFragmentActivity.setSwipe(false);
								TopFragmentActivity.navigateChildTo(fragment);
								break;
							default:
								break;
						}
					}
		}
	}
