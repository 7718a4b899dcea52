/*
 * Shows a list of dates as single-line text rows. Each date is formatted once in the constructor,
 * using the US locale, as the full weekday name, abbreviated month and day of month. The positions
 * double as item ids.
 */
package com.selvilio.todaysracing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * Adapter class to data set for refresh list.
 * 
 */
public class PullToRefreshListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private ArrayList<String> refreshList;

	public PullToRefreshListAdapter(Context context, ArrayList<Date> dateList) {
		mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		refreshList = new ArrayList<String>();
		for (Date date : dateList) {
			// The 1$ index reuses the single date argument for all three fields, and %te prints
			// the day without a leading zero.
			refreshList.add(String.format(Locale.US, "%1$tA, %1$tb %1$te", date));
		}
	}

	@Override
	public int getCount() {
		return refreshList.size();
	}

	@Override
	public String getItem(int pos) {
		return refreshList.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	public class ViewHolder {

		public TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows get the regular typeface and cache their TextView in a ViewHolder tag. Recycled
		// rows reuse that holder and only have their text replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_1, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
			TodaysRacing todaysRacing = (TodaysRacing) mContext.getApplicationContext();
			holder.textView.setTypeface(todaysRacing.getRegularTypeFace());
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(refreshList.get(position));
		return convertView;
	}

}
