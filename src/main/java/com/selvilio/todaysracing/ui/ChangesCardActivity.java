/*
 * Shows today's changes for one track as a list of section headers, ad slots, track condition,
 * weather, race-level changes and starter-level changes. refresh starts a Task whose getJson asks
 * the delegate for the current track's changes, dated by the device's clock. getAdapter supplies
 * an Adapter that turns each AdapterItem into a row by switching on its layout resource id. Ad
 * rows come from the shared adViewHelper, whose ads are resumed, paused and destroyed alongside
 * this screen's lifecycle.
 */
package com.selvilio.todaysracing.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.activity.AbstractChangesActivity;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.Change;
import com.selvilio.todaysracing.domain.ChangesCard;
import com.selvilio.todaysracing.domain.ChangesRace;
import com.selvilio.todaysracing.domain.ChangesTrack;
import com.selvilio.todaysracing.domain.TrackCondition;
import com.selvilio.todaysracing.domain.Weather;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.FormatHelper;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class ChangesCardActivity extends AbstractChangesActivity {
    protected static final String EXTRA_CHANGES = "changes";

    /**
     * Only the request differs from the inherited task; everything else comes from
     * AbstractChangesActivity.Task.
     */
    private class Task extends AbstractChangesActivity.Task{
        public Task(AbstractChangesActivity activity, boolean showProgressDialog) {
            super(activity, showProgressDialog);
        }

        /**
         * The date comes from the device's local calendar, and Calendar.MONTH is zero-based, so +1
         * gives 1–12; for example, 5 March produces (year, 3, 5).
         */
        @Override
        protected JSONObject getJson() throws Exception {
            Calendar calendar = Calendar.getInstance();
            ChangesTrack changesTrack = mActivity.getChangesTrack();
            return getDelegate().getChangesTrack(changesTrack.getIdentity(), changesTrack.getCountry(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Dispatches on each item's resource id over the inherited itemArrayList; the ChangesCard and
     * context are also passed to the parent.
     */
    private class Adapter extends AbstractChangesActivity.Adapter{

        private final LayoutInflater layoutInflater;
        private Context mContext;

        public Adapter(Context context, ChangesCard changesCard) {
            super(context, changesCard);
            this.mContext = context;
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * Only race-level and starter-level change rows are clickable; track-condition rows are
         * not listed and fall to default, so they are disabled along with ads, headers, weather
         * and any other resource.
         */
        @Override
        public boolean isEnabled(int position) {
            AdapterItem adapterItem = itemArrayList.get(position);
            switch(adapterItem.resource){
                case R.layout.changes_race_list_item:
                case R.layout.changes_start_list_item:
                    return true;
                case R.layout.ad_layout:
                case R.layout.changes_header_item:
                case R.layout.changes_weather_item:
                default:
                    return false;
            }
        }

        /**
         * Every non-ad row is inflated fresh rather than reusing convertView; ad rows return views
         * owned by adViewHelper.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterItem adapterItem = itemArrayList.get(position);
            View view;
            switch(adapterItem.resource){
                case R.layout.ad_layout:
                    view = getAdView(convertView, (AdData) adapterItem.data);
                    break;
                case R.layout.changes_header_item:
                    view = getChangesRaceHeader(adapterItem);
                    break;
                case R.layout.changes_track_condition_item:
                    view = getChangesTrackConditionView(adapterItem);
                    break;
                case R.layout.changes_weather_item:
                    view = getChangesWeatherView(adapterItem);
                    break;
                case R.layout.changes_race_list_item:
                    view = getRaceChangeView(adapterItem, position);
                    break;
                case R.layout.changes_start_list_item:
                    view = getStartChangeView(adapterItem, position);
                    break;
                // Any resource not matched above is treated as a plain section header, and
                // getHeaderView uses that same id as a string resource for its text.
                default:
                    view = getHeaderView(adapterItem);
                    break;
            }
            return view;
        }

        /**
         * The 250 unit maps to the medium ad view and the 50 unit to the first small ad view; an
         * ad that has not loaded yet is set to GONE so its row takes no space.
         */
        private View getAdView(View convertView, AdData adData){
            View ad = convertView;
            
            switch (adData.getAdUnitId()){
            case R.string.dfp_ad_unit_changes_detail_250:
            	ad = adViewHelper.getMediumAdView();
            	if(!AdViewHelper.isMediumAdViewLoaded()){
            		ad.setVisibility(View.GONE);
            	}
            	break;
            case R.string.dfp_ad_unit_changes_detail_50:
            	ad = adViewHelper.getSmallAdView_1();
            	if(!AdViewHelper.isSmallAdView_1_loaded()){
            		ad.setVisibility(View.GONE);
            	}
            	break;
            }
            
            return ad; 
        }

        /**
         * Here adapterItem.resource must be a string resource id, because it is looked up with
         * getString and used as the header text.
         */
        private View getHeaderView(AdapterItem adapterItem){
            TextView header = (TextView) layoutInflater.inflate(R.layout.changes_header_item, null);
            header.setText(getResources().getString(adapterItem.resource));
            header.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
            return header;
        }

        /**
         * Race number 7 renders as "Race 7"; Locale.US keeps the digits ASCII whatever the device
         * locale.
         */
        private View getChangesRaceHeader(AdapterItem adapterItem){
            TextView header = (TextView) layoutInflater.inflate(R.layout.changes_header_item, null);
            ChangesRace change = (ChangesRace) adapterItem.data;
            header.setText(String.format(Locale.US, "Race %d", change.getRaceNumber()));
            header.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
            return header;
        }

        private View getChangesTrackConditionView(AdapterItem adapterItem){
            View view = layoutInflater.inflate(R.layout.changes_track_condition_item, null);
            TextView dirt = (TextView) view.findViewById(R.id.tv_dirt);
            TextView allWeather = (TextView) view.findViewById(R.id.tv_all_weather);
            TextView turf = (TextView) view.findViewById(R.id.tv_turf);
            TrackCondition trackCondition = (TrackCondition) adapterItem.data;

            dirt.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
            allWeather.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
            turf.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
            
            // Each surface line is hidden when its value is the empty string, so the three values
            // are expected to be non-null. For example, dirt "Fast" with all-weather and turf both
            // "" shows only "Dirt: Fast".
            if (trackCondition.getDirt().equals("")){
	            dirt.setVisibility(View.GONE);
	        }else{
	        	dirt.setText(String.format(Locale.US, "Dirt: %s", trackCondition.getDirt()));
	        }
	
	        if(trackCondition.getAllWeather().equals("")){
	            allWeather.setVisibility(View.GONE);
	        }else{
	        	allWeather.setText(String.format(Locale.US, "All Weather: %s", trackCondition.getAllWeather()));
	        }
	        
	        if(trackCondition.getTurf().equals("")){
	        	turf.setVisibility(View.GONE);
	        	
	        }else{
	            turf.setText(String.format(Locale.US, "Turf: %s", trackCondition.getTurf()));
	        }
	
	        return view;
        }

        private View getChangesWeatherView(AdapterItem adapterItem){
            View view = layoutInflater.inflate(R.layout.changes_weather_item, null);
            TextView weatherSummary = (TextView) view.findViewById(R.id.tv_sky_and_wind);
            TextView weatherTemperature = (TextView) view.findViewById(R.id.tv_temperature);
            TextView humidity = (TextView) view.findViewById(R.id.tv_humidity);
            ImageView weatherIcon = (ImageView) view.findViewById(R.id.current_weather_icon);
            Weather weather = (Weather) adapterItem.data;

            weatherSummary.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
            weatherTemperature.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
            humidity.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());

            // Sky "Cloudy", direction "NW" and speed 12 give "Cloudy Wind NW at 12 mph"; %d
            // requires the speed to be an integer type.
            weatherSummary.setText(String.format(Locale.US, "%s Wind %s at %d mph",
                    weather.getCurrentSky(), weather.getCurrentWindDirection(),
                    weather.getCurrentWindSpeed()));
            weatherTemperature.setText(String.format(
                    Locale.US,
                    "Temperature %d%sF",
                    weather.getCurrentTemperature(),
                    '\u00b0'
            ));
            // The doubled percent sign prints a literal one, so 45 renders as "Humidity 45%".
            humidity.setText(String.format(
                    Locale.US,
                    "Humidity %d%%",
                    weather.getCurrentHumidity()
            ));
            // The weather object supplies a drawable resource id directly rather than an image to
            // load.
            weatherIcon.setImageResource(weather.getCurrentWeatherIcon());

            return view;
        }

        private View getRaceChangeView(AdapterItem adapterItem, int position){
            View view = layoutInflater.inflate(R.layout.changes_race_list_item, null);
            TextView descriptionShort = (TextView) view.findViewById(R.id.tv_change_short);
            TextView descriptionLong = (TextView) view.findViewById(R.id.tv_change);
            TextView lastUpdate = (TextView) view.findViewById(R.id.tv_last_update);

            Change item = (Change) adapterItem.data;

            descriptionShort.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
            descriptionLong.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
            lastUpdate.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());

            descriptionShort.setText(item.getDescriptionShort());
            // When the short and long descriptions are identical, the long line is blanked so the
            // same text does not appear twice.
            if(item.getDescriptionShort().equals(item.getDescriptionLong()))
                descriptionLong.setText("");
            else
                descriptionLong.setText(item.getDescriptionLong());
            lastUpdate.setText(FormatHelper.formatAsPostTimeAP(item.getDate()));

            return view;
        }

        
        private View getStartChangeView(AdapterItem adapterItem, int position){
            View view = layoutInflater.inflate(R.layout.changes_start_list_item, null);
            TextView programNumber = (TextView) view.findViewById(R.id.tv_program_number);
            TextView horseName = (TextView) view.findViewById(R.id.tv_name);
            TextView descriptionLong = (TextView) view.findViewById(R.id.tv_change);
            TextView lastUpdate = (TextView) view.findViewById(R.id.tv_last_update);

            horseName.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
            descriptionLong.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
            lastUpdate.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());

            Change item = (Change) adapterItem.data;
            // The numeric program number picks the saddle-cloth background and text colours, while
            // the program number's string form is what gets displayed.
            int programNumberInt = item.getProgramNumberInt();
            
            programNumber.setBackgroundColor(FormatHelper.getSaddleClothBackgroundColor(programNumberInt));
            programNumber.setTextColor(FormatHelper.getSaddleClothTextColor(programNumberInt));
            programNumber.setText(item.getProgramNumber());
            horseName.setText(item.getHorseName());
            descriptionLong.setText(item.getDescriptionLong());
            lastUpdate.setText(FormatHelper.formatAsPostTimeAP(item.getDate()));
            
            return view;
        }
    }

    /**
     * The hosting activity serves as the adapter's context, which is needed for the inflater and
     * the application fonts.
     */
    @Override
    protected AbstractChangesActivity.Adapter getAdapter() {
        return new Adapter(getActivity(), getChangesCard());
    }

    @Override
    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String getStringTitle() {
        return title;
    }

    @Override
    public int getTitle() {
        return -1;
    }

    @Override
    public int getNavImage() {
        return R.drawable.backbutton_selector;
    }

    @Override
    public String getScreenName() {
        return "Changes/Track";
    }

	/**
	 * Ads resume before the parent's onResume; when no helper has been created yet, this step is
	 * skipped.
	 */
	@Override
	public void onResume() {
		if(adViewHelper != null){
			adViewHelper.resumeAdViews();
		}
		super.onResume();
	}

	/**
	 * Ads pause before the parent's onPause, mirroring onResume.
	 */
	@Override
	public void onPause() {
		if(adViewHelper != null){
			adViewHelper.pauseAdViews();
		}
		super.onPause();
	}

	/**
	 * Ad views are destroyed before the parent tears down; when no helper exists, this step is
	 * skipped.
	 */
	@Override
	public void onDestroy() {
		if(adViewHelper != null){
			adViewHelper.destroyAdViews();
		}
		super.onDestroy();
	}	

	/**
	 * After the parent handles a new subscription, the data is fetched again so the list reflects
	 * the subscribed state.
	 */
	@Override
	public void subscribed() {
		super.subscribed();
		refresh();
	}

	/**
	 * Each call starts a new Task, using the inherited showProgressDialog setting to decide
	 * whether a progress dialog appears.
	 */
	@Override
	public void refresh() {
		new Task(this, showProgressDialog).execute();
	}

}
