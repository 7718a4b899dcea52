/*
 * Renders a list of race records as a table: a header row is inflated into this layout, then each
 * record adds a 2-pixel divider followed by a row of year, starts, wins, places, shows and
 * earnings. Header and year-column visibility come from XML attributes, are kept in fields, and
 * are reapplied after every rebuild, because updateView discards and recreates all children.
 * Typefaces are fetched from the application object, so the context's application must be a
 * TodaysRacing.
 */
package com.selvilio.todaysracing.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.RaceRecord;
import com.selvilio.todaysracing.util.FormatHelper;

import java.util.List;

/**
 * Custom view to show a race record. Include years
 * and data from each year.
 */
public class RaceRecordView extends TableLayout {
    /**
     * Null means only the header row is shown. The list is kept by reference, so later changes to
     * it appear only after setRaceRecordList is called again.
     */
    private List<RaceRecord> raceRecordList;

    /**
     * Both hold View visibility constants and default to VISIBLE when the XML attribute is absent.
     */
    private int yearVisibility = View.VISIBLE;
    private int headerVisibility = View.VISIBLE;

    public RaceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before updateView runs; raceRecordList is still null here, so the
        // first build shows only the header.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
        		R.styleable.RaceRecordView);
        yearVisibility = typedArray.getInt(R.styleable.RaceRecordView_yearVisibility,
        		View.VISIBLE);
        headerVisibility = typedArray.getInt(R.styleable.RaceRecordView_headerVisibility,
        		View.VISIBLE);
        typedArray.recycle();
        
        setStretchAllColumns(true);
        updateView(context);
    }

    public int getYearVisibility() {
        return yearVisibility;
    }

    public void setYearVisibility(int yearVisibility) {
        this.yearVisibility = yearVisibility;
        // Every child is visited, dividers included; a divider is a plain View with no tv_year, so
        // the lookup returns null and it is skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View tr = getChildAt(i);
            View tvYear = tr.findViewById(R.id.tv_year);
            if (tvYear != null) {
                tvYear.setVisibility(yearVisibility);
            }
        }
    }

    public int getHeaderVisibility() {
        return headerVisibility;
    }

    public void setHeaderVisibility(int headerVisibility) {
        this.headerVisibility = headerVisibility;
        // The header is always child 0 because updateView inflates it first; with no children
        // getChildAt returns null and nothing happens.
        View header = getChildAt(0);
        if (header != null) {
            header.setVisibility(headerVisibility);
        }
    }

    public List<RaceRecord> getRaceRecordList() {
        return raceRecordList;
    }

    public void setRaceRecordList(List<RaceRecord> raceRecordList) {
        this.raceRecordList = raceRecordList;
        updateView(getContext());
    }

    private void updateView(Context context){
    	// Clearing first keeps repeated calls from stacking old headers, rows and dividers.
    	this.removeAllViews();
    	
    	LayoutInflater mInflater =
				LayoutInflater.from(this.getContext());
    	// Passing this as the root attaches the header and returns the table itself, so the
    	// lookups below search the whole table, which holds only the header at this point.
    	View tableView = mInflater.inflate(
    			R.layout.common_race_record_header_row, this);

        TextView tvYear = (TextView) tableView.findViewById(R.id.tv_year);
        TextView txtStarts = (TextView) tableView.findViewById(R.id.txt_starts);
        TextView txtWins = (TextView) tableView.findViewById(R.id.txt_wins);
        TextView txtPlaces = (TextView) tableView.findViewById(R.id.txt_places);
        TextView txtShows = (TextView) tableView.findViewById(R.id.txt_shows);
        TextView txtEarnings = (TextView) tableView.findViewById(R.id.txt_earnings);
        tvYear.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        txtStarts.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        txtWins.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        txtPlaces.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        txtShows.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        txtEarnings.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());

        if (raceRecordList != null) {
            for (RaceRecord r : raceRecordList) {
            	View view = LayoutInflater.from(this.getContext()).inflate(R.layout.common_race_record_row,
            			null);
                TextView year = (TextView) view.findViewById(R.id.tv_year);
                TextView starts = (TextView) view.findViewById(R.id.tv_starts);
                TextView wins = (TextView) view.findViewById(R.id.tv_wins);
                TextView places = (TextView) view.findViewById(R.id.tv_places);
                TextView shows = (TextView) view.findViewById(R.id.tv_shows);
                TextView earnings = (TextView) view.findViewById(R.id.tv_earnings);

                // A year of 0 is shown as the placeholder "0000"; for example, 2015 is shown as
                // "2015".
                if (r.getYear() == 0) {
                    year.setText("0000");
                } else {
                    year.setText(r.getYear() + "");
                }
                starts.setText(r.getStarts() + "");
                wins.setText(r.getWins() + "");
                places.setText(r.getPlaces() + "");
                shows.setText(r.getShows() + "");
                
                year.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
                starts.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
                wins.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
                places.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
                shows.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
                earnings.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
                
                earnings.setText(FormatHelper.formatAsEarnings(r.getEarnings(),
                        FormatHelper.EarningsRoundType.MILLION));
                
                // Each record is preceded by its divider, so n records give 2n+1 children (header,
                // then divider and row pairs).
                View divider = new View(getContext());
                LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2);
                divider.setBackgroundResource(R.drawable.entries_race_divider);
                addView(divider,divParams);

                addView(view);
            }
        }

        // Newly inflated views start with their layout's visibility, so the stored settings are
        // pushed onto them after every rebuild.
        setHeaderVisibility(headerVisibility);
        setYearVisibility(yearVisibility);
    }
}
