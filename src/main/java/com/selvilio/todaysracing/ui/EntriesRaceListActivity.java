/*
 * Shows one track's races for one date, either as entries or as results, depending on the custom
 * title the screen was opened with. A background Task fetches race JSON (and product JSON for
 * entries) through the base class's delegate, tags every race with an objectType, and returns them
 * under "races" and "products". The inner Adapter draws each AdapterItem according to its layout
 * resource: entry or result race rows, product rows, ad slots, and otherwise a section header.
 * Tapping a race opens a race detail fragment that receives the whole race array and the chosen
 * race's index, while tapping a product opens its URL in a browser.
 */
package com.selvilio.todaysracing.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.activity.AbstractRaceListActivity;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.Product;
import com.selvilio.todaysracing.domain.Race;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.util.AdapterItem;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.util.IntentHelper;
import com.selvilio.todaysracing.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntriesRaceListActivity extends AbstractRaceListActivity {

    @Override
    public void refresh() {
        // Every refresh starts a fresh Task, so a reload fetches from the delegate again rather
        // than reusing earlier JSON.
        new Task(this, showProgressDialog).execute();
    }

    @Override
    protected AbstractRaceListActivity.Adapter getAdapter() {
        // The adapter is built from the date and track current at the time of the call.
        return new Adapter(getActivity(), getDate(), getTrack());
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
    public String getScreenName() {
        // Only the entries title gives "Entries/Races"; any other title, including the results
        // title, reports "Results/Races".
        return getCustomTitle() == R.string.title_entries_dates ? "Entries/Races" : "Results/Races";
    }

    @Override
    public int getNavImage() {
        return R.drawable.backbutton_selector;
    }

    @Override
    public int getTitle() {
        return -1;
    }

    private class Adapter extends AbstractRaceListActivity.Adapter {

        private static final String TAG = "Adapter";

        public Adapter(Context context, Date date, Track track) {
            super(context, date, track);
        }

        @Override
        public boolean isEnabled(int position) {
            // Only race rows and product rows are enabled, which are exactly the items onItemClick
            // acts on; headers, ad slots and missing items cannot be selected.
            AdapterItem item = getItem(position);
            if(item != null) {
                int resource = item.resource;
                if (resource == R.layout.entries_races_list_item) {
                    return true;
                } else if (resource == R.layout.results_races_list_item) {
                    return true;
                } else if (resource == R.layout.product_line_item) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        /**
         * Dispatches on item.resource. Race, product and header rows are inflated new each time
         * and ignore convertView, which only the ad branch reuses.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            AdapterItem item = getItem(position);
            if(item != null) {
                int resource = item.resource;
                if (resource == R.layout.entries_races_list_item) {
                    return getEntriesRaceView(item, position);
                } else if (resource == R.layout.results_races_list_item) {
                    return getResultsRaceView(item, position);
                } else if (resource == R.layout.product_line_item) {
                    return getProductView(item, position);
                } else if (resource == R.layout.ad_layout) {
                    // Without an ad helper, the recycled view (or a new one when there is none) is
                    // hidden instead of showing an ad.
                    if(adViewHelper != null) {
                        // The ad item's data is cast to AdData, so an item using the ad layout
                        // must carry an AdData.
                        return getAdView(convertView, (AdData)item.data);
                    }
                    else {
                        if(convertView == null) {
                            convertView = new View(mContext);
                        }
                        convertView.setVisibility(View.GONE);
                    }
                    return convertView;
                }
            }
            // Any item whose resource is not one of the row layouts is drawn as a header, with its
            // resource used as a string id for the header text.
            return getHeaderView(item, position);
        }

        private View getHeaderView(AdapterItem item, int position) {
            TextView txt = (TextView) mLayoutInflater.inflate(R.layout.entries_header_item, null);
            txt.setText(getContext().getString(item.resource));
            txt.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
            return txt;
        }

        private View getResultsRaceView(AdapterItem item, int position) {
            // Result rows use the same view ids as entry rows but show no post time and no third
            // line.
            View rv = mLayoutInflater.inflate(item.resource, null);

            TextView tv_headline = (TextView) rv.findViewById(R.id.tv_line_1);
            TextView tv_line_2 = (TextView) rv.findViewById(R.id.tv_line_2);
            TextView tv_line_3 = (TextView) rv.findViewById(R.id.tv_line_3);

            TodaysRacing app = ((TodaysRacing)mContext.getApplicationContext());
            tv_headline.setTypeface(app.getBoldTypeFace());
            tv_line_2.setTypeface(app.getRegularTypeFace());
            tv_line_3.setTypeface(app.getRegularTypeFace());

            TextView tv_race_number = (TextView) rv.findViewById(R.id.numberTxt);

            Race r = (Race) item.data;
            tv_race_number.setText(String.valueOf(r.getNumber()));

            // A blank or whitespace-only name falls back to the race type in proper case;
            // otherwise the name is followed by the grade text from FormatHelper.
            if(r.getName().trim().equals("")) {
                tv_headline.setText(FormatHelper.toProperCase(r.getType()));
            } else {
                tv_headline.setText(String.format(Locale.US,"%s%s",r.getName(),FormatHelper.getGradeText(r.getGrade())));
            }

            // The second line joins the formatted purse, the distance and the surface with " | "
            // separators.
            tv_line_2.setText(String.format(Locale.US,"Purse: %s | %s | %s",
                    FormatHelper.formatAsPurse(r.getPurse()),r.getDistance(),r.getSurface()));

            // Result rows always hide the third line, so the row only has two lines of text.
            tv_line_3.setVisibility(View.GONE);

            return rv;
        }

        private View getProductView(AdapterItem item, int position)  {
            RelativeLayout rl = (RelativeLayout) mLayoutInflater.inflate(R.layout.product_line_item, null);
            TextView tv_headline = (TextView) rl.findViewById(R.id.tv_line_1);
            tv_headline.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getBoldTypeFace());
            // The item's data must be a Product, because this method is only reached for the
            // product layout.
            Product product = (Product) item.data;
            tv_headline.setText(product.getName());
            return rl;
        }

        private View getEntriesRaceView(AdapterItem item, int position) {
            View rv = mLayoutInflater.inflate(item.resource, null);

            TextView tv_headline = (TextView) rv.findViewById(R.id.tv_line_1);
            TextView tv_race_number = (TextView) rv.findViewById(R.id.numberTxt);
            TextView tv_line_2 = (TextView) rv.findViewById(R.id.tv_line_2);
            TextView tv_line_3 = (TextView) rv.findViewById(R.id.tv_line_3);
            TextView tv_time = (TextView) rv.findViewById(R.id.tv_right);

            TodaysRacing app = ((TodaysRacing)mContext.getApplicationContext());
            tv_headline.setTypeface(app.getBoldTypeFace());
            tv_line_2.setTypeface(app.getRegularTypeFace());
            tv_line_3.setTypeface(app.getRegularTypeFace());
            tv_time.setTypeface(app.getRegularTypeFace());

            Race r = (Race) item.data;
            tv_race_number.setText(String.valueOf(r.getNumber()));
            if(r.getName().trim().equals("")) {
                tv_headline.setText(FormatHelper.toProperCase(r.getType()));
            }
            else {
                tv_headline.setText(String.format(Locale.US,"%s%s",r.getName(),FormatHelper.getGradeText(r.getGrade())));
            }

            tv_line_2.setText(String.format(Locale.US,"Purse: %s | %s | %s",
                    FormatHelper.formatAsPurse(r.getPurse()),r.getDistance(),r.getSurface()));

            // The claiming line appears only when the maximum claim price is above zero. For 0.0
            // it is set to GONE, so a non-claiming race shows two lines.
            if(r.getMaximumClaimPrice() > 0.0) {
                tv_line_3.setText(String.format(Locale.US,"Max. Claiming %s",
                        FormatHelper.formatAsPurse(r.getMaximumClaimPrice())));
            }
            else {
                tv_line_3.setVisibility(View.GONE);
            }

            // The post time goes in the right-hand text view, which entry rows have and result
            // rows do not.
            tv_time.setText(FormatHelper.formatAsPostTimeAP(r.getPostTime()));

            return rv;
        }

        private View getAdView(View convertView, AdData item) {

            // Looks up the ids for the four ad sizes in turn and returns the view that
            // adViewHelper holds for the matching size. Each view is hidden while its static
            // loaded flag is false. If no size matches, the incoming convertView is returned
            // unchanged.
            if(Util.getStringId(adUnit,"100") == item.getAdUnitId()) {
                convertView = adViewHelper.getLargeAdView();
                if(!AdViewHelper.isLargeAdViewLoaded()) {
                    convertView.setVisibility(View.GONE);
                }
            }
            else if(Util.getStringId(adUnit,"50_1")  == item.getAdUnitId()) {
                convertView = adViewHelper.getSmallAdView_1();
                if(!AdViewHelper.isSmallAdView_1_loaded()) {
                    convertView.setVisibility(View.GONE);
                }
            }
            else if(Util.getStringId(adUnit,"50_2")  == item.getAdUnitId()) {
                convertView = adViewHelper.getSmallAdView_2();
                if(!AdViewHelper.isSmallAdView_2_loaded()) {
                    convertView.setVisibility(View.GONE);
                }
            }
            else if(Util.getStringId(adUnit,"250") == item.getAdUnitId()) {
                convertView = adViewHelper.getMediumAdView();
                if(!AdViewHelper.isMediumAdViewLoaded()) {
                    convertView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // minus one for header
            int positionAdj = position - 1;
            AdapterItem item = getItem(positionAdj);
            if(item != null) {
                int resource = item.resource;
                // Entry and result races both open the same detail fragment. The "title" argument
                // tells the fragment which of the two modes it is in.
                if (resource == R.layout.entries_races_list_item || resource == R.layout.results_races_list_item) {
                    Race r = (Race) Objects.requireNonNull(getItem(positionAdj)).data;
                    Fragment f = new EntriesRaceActivity();
                    Bundle b = new Bundle();
                    b.putSerializable("date", mDate);
                    b.putSerializable("track", mTrack);
                    b.putInt("title", EntriesRaceListActivity.this.getCustomTitle());
                    // race-index is the race's position in mRaces, not its adapter position,
                    // because the adapter also holds headers, products and ads between the races.
                    b.putInt("race-index", ArrayUtils.indexOf(mRaces, r));
                    b.putBoolean("boolean", false);
                    // The race array is copied into an ArrayList, which is Serializable, so it can
                    // be stored in the Bundle alongside the index.
                    ArrayList<Race> races = new ArrayList<>();
                    Collections.addAll(races, mRaces);
                    b.putSerializable("races", races);
                    f.setArguments(b);
                    // Navigation is done by the TopFragmentActivity's child navigation rather than
                    // by starting a new Activity.
                    TopFragmentActivity.navigateChildTo(f);
                } else if (resource == R.layout.product_line_item) {
                    Product product = (Product) Objects.requireNonNull(getItem(positionAdj)).data;
                    // The "&SAP=TRAPP" suffix is joined with "&", so it lands after any query
                    // parameters the product URL already has. The same string is both logged and
                    // launched.
                    Log.i(TAG, "Handicaping tool url " + product.getUrl() + "&SAP=TRAPP");
                    IntentHelper.launchBrowser(getContext(), product.getUrl() + "&SAP=TRAPP");
                }
            }
        }
    }

    /**
     * Works on the screen only through mActivity, inherited from the base Task. It reads the
     * track, date and custom title from there.
     */
    private static final class Task extends AbstractRaceListActivity.Task {

        public Task(AbstractRaceListActivity activity, boolean showProgressDialog) {
            super(activity, showProgressDialog);
        }

        @Override
        protected JSONObject getJson() throws Exception {
            JSONObject jsonRace;
            JSONArray jsonRaces,jsonProduct;

            String objectType = null;
            jsonRaces = null;
            jsonProduct = null;

            JSONObject json = new JSONObject();

            Track track = mActivity.getTrack();
            // Calendar.MONTH is zero-based, so the month is sent plus one. For example, a March
            // date gives 2 and is sent as 3. Year and day are passed as they come.
            Calendar cal = Calendar.getInstance();
            cal.setTime(mActivity.getDate());

            // Products are only fetched for entries. For results, jsonProduct stays null and no
            // "products" key is written.
            if(mActivity.getCustomTitle() == R.string.title_entries_dates) {
                objectType = "entry";
                jsonRaces = getDelegate().getEntriesRaces(track.getIdentity(),track.getCountry(),
                        cal.get(Calendar.YEAR),(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH));

                jsonProduct = getDelegate().getEntriesProducts(track.getIdentity(),track.getCountry(),
                        cal.get(Calendar.YEAR),(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH));


            } else if (mActivity.getCustomTitle() == R.string.title_results) {
                objectType = "result";
                jsonRaces = getDelegate().getResultsRaces(track.getIdentity(),track.getCountry(),
                        cal.get(Calendar.YEAR),(cal.get(Calendar.MONTH)+1), cal.get(Calendar.DAY_OF_MONTH));
            }

            // If the title matches neither mode, or the delegate returns null races, the result is
            // an empty JSONObject with no "races" key.
            if (jsonRaces != null && objectType != null) {
                for (int i = 0; i < jsonRaces.length(); i++) {
                    jsonRace = jsonRaces.getJSONObject(i);
                    // Each race object is changed in place, so the array stored under "races"
                    // already carries the objectType tag.
                    jsonRace.put("objectType", objectType);
                }

                json.put("races", jsonRaces);
                if (jsonProduct != null) {
                    json.put("products", jsonProduct);
                }
            }
            return json;
        }
    }
}
