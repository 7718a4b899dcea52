/*
 * Supplies the slide-out navigation menu as a fixed, ordered list of SlideMenuItem entries, each
 * with a title, a normal icon and an active icon. loadMenuItems rebuilds the whole list. It picks
 * the premium entry's title from the subscription state and appends a logout entry only when the
 * stored preferences show a login. setLogin rebuilds the list and notifies, while refresh only
 * notifies. getView highlights the row at TopFragmentActivity.getMenuSelectedPos, so the selected
 * position and the list order must agree.
 */
package com.selvilio.todaysracing.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilio.todaysracing.MainMenuListFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.SlideMenuItem;

import java.util.ArrayList;

/**
 * ListView Adapter Class
 * 
 * 
 */
public class SlideMenuAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Rebuilt in place by loadMenuItems; getmMenuItemsDataSet hands out this same list.
	 */
	private ArrayList<SlideMenuItem> mMenuItems;
	private boolean isLogin=false;

	public SlideMenuAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		mMenuItems = new ArrayList<SlideMenuItem>();
		// The list is filled in the constructor so the adapter has items before it is first shown.
		loadMenuItems();
	}

	@Override
	public int getCount() {
		return mMenuItems.size();
	}

	@Override
	public SlideMenuItem getItem(int position) {
		return mMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items are identified only by their place in the fixed order, so the position serves as
		// the id.
		return position;
	}

	public class ViewHolder {

		public ImageView iconImg;
		public TextView titleTxt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and cached only for new rows; recycled rows reuse the ViewHolder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.slide_menu_child, null);
			holder = new ViewHolder();

			holder.iconImg = (ImageView) convertView.findViewById(R.id.menu_item_icon);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.menu_item_title);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleTxt.setText(getItem(position).getTitle());
		holder.iconImg.setImageResource(getItem(position).getIcon());
		// Background, icon and text color are reset on every bind because a recycled row may still
		// carry the highlight of a previously selected position.
		convertView.setBackgroundColor(Color.TRANSPARENT);

		holder.titleTxt.setTextColor(ContextCompat.getColor(mContext,R.color.menutext));
		// Selection is matched by index alone, so inserting or reordering entries changes which
		// one is highlighted.
		if (position == (TopFragmentActivity.getMenuSelectedPos())){
			convertView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.menuitem_bg));
			holder.iconImg.setImageResource(getItem(position).getActiveIcon());
			holder.titleTxt.setTextColor(ContextCompat.getColor(mContext,R.color.menutext_active));
		}

		return convertView;
	}
	
	/**
	 * After storing the flag, this rebuilds the items and notifies the list; whether a logout
	 * entry appears is decided from preferences inside loadMenuItems.
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin=isLogin;
		loadMenuItems();
		notifyDataSetChanged();
	}
	
	/**
	 * Clears and repopulates the list, so repeated calls never duplicate entries. Without a login
	 * there are 17 entries, from entries at index 0 to privacy policy at index 16; a login adds an
	 * 18th entry at index 17.
	 */
	public void loadMenuItems() {


		mMenuItems.clear();

		SlideMenuItem entriesItem = new SlideMenuItem();
		entriesItem.setTitle(mContext.getResources().getString(R.string.menu_entries));
		entriesItem.setIcon(R.drawable.entries);
		entriesItem.setActiveIcon(R.drawable.entries_active);
		mMenuItems.add(entriesItem);

		SlideMenuItem resultsItem = new SlideMenuItem();
		resultsItem.setTitle(mContext.getResources().getString(R.string.menu_result));
		resultsItem.setIcon(R.drawable.results);
		resultsItem.setActiveIcon(R.drawable.results_active);
		mMenuItems.add(resultsItem);

		SlideMenuItem workoutsItem = new SlideMenuItem();
		workoutsItem.setTitle(mContext.getResources().getString(R.string.menu_workout));
		workoutsItem.setIcon(R.drawable.workouts);
		workoutsItem.setActiveIcon(R.drawable.workouts_active);
		mMenuItems.add(workoutsItem);

		SlideMenuItem scheduleItem = new SlideMenuItem();
		scheduleItem.setTitle(mContext.getResources().getString(R.string.menu_schedule));
		scheduleItem.setIcon(R.drawable.schedule);
		scheduleItem.setActiveIcon(R.drawable.schedule_active);
		mMenuItems.add(scheduleItem);

		SlideMenuItem changesAndWeatherItem = new SlideMenuItem();
		changesAndWeatherItem.setTitle(mContext.getResources().getString(R.string.menu_changes_weather));
		changesAndWeatherItem.setIcon(R.drawable.changes_and_weather);
		changesAndWeatherItem.setActiveIcon(R.drawable.changes_and_weather_active);
		mMenuItems.add(changesAndWeatherItem);

		SlideMenuItem carryoverItem = new SlideMenuItem();
		carryoverItem.setTitle(mContext.getResources().getString(R.string.menu_carryovers));
		carryoverItem.setIcon(R.drawable.carryovers);
		carryoverItem.setActiveIcon(R.drawable.carryovers_active);
		mMenuItems.add(carryoverItem);

		SlideMenuItem newsItem = new SlideMenuItem();
		newsItem.setTitle(mContext.getResources().getString(R.string.menu_news));
		newsItem.setIcon(R.drawable.news);
		newsItem.setActiveIcon(R.drawable.news_active);
		mMenuItems.add(newsItem);


		//for Betting Calculator
		SlideMenuItem calculatorItem = new SlideMenuItem();
		calculatorItem.setTitle(mContext.getResources().getString(R.string.menu_betcalculator));
		calculatorItem.setIcon(R.drawable.betcalculator_unpressed);
		calculatorItem.setActiveIcon(R.drawable.betcalculator_pressed);
		mMenuItems.add(calculatorItem);



			// The virtual stable entry is added in every case, whatever the login state.
			SlideMenuItem virtualStableItem = new SlideMenuItem();
			virtualStableItem.setTitle(mContext.getResources().getString(R.string.menu_virtual_stable));
			virtualStableItem.setIcon(R.drawable.menu_virtualstable);
			virtualStableItem.setActiveIcon(R.drawable.menu_virtualstable_pressed);
			mMenuItems.add(virtualStableItem);
		// For Notification
		SlideMenuItem notificationItem = new SlideMenuItem();
		notificationItem.setTitle(mContext.getResources().getString(R.string.menu_notification));
		notificationItem.setIcon(R.drawable.menu_virtualstable);
		notificationItem.setActiveIcon(R.drawable.menu_virtualstable_pressed);
		mMenuItems.add(notificationItem);

		SlideMenuItem yearBookItem = new SlideMenuItem();
		yearBookItem.setTitle(mContext.getResources().getString(R.string.year_book));
		yearBookItem.setIcon(R.drawable.yearbook_unpressed);
		yearBookItem.setActiveIcon(R.drawable.yearbook_pressed);
		mMenuItems.add(yearBookItem);

		SlideMenuItem pocketHandicapperItem= new SlideMenuItem();
		pocketHandicapperItem.setTitle(mContext.getResources().getString(R.string.menu_pocket_handicapper_suite));
		pocketHandicapperItem.setIcon(R.drawable.contact_us);
		pocketHandicapperItem.setActiveIcon(R.drawable.contact_us_active);
		mMenuItems.add(pocketHandicapperItem);

		SlideMenuItem learnMoreItem = new SlideMenuItem();
		learnMoreItem.setTitle(mContext.getResources().getString(R.string.menu_help));
		learnMoreItem.setIcon(R.drawable.learnunpressed);
		learnMoreItem.setActiveIcon(R.drawable.learnpressed);
		mMenuItems.add(learnMoreItem);

		SlideMenuItem contactUsItem = new SlideMenuItem();
		contactUsItem.setTitle(mContext.getResources().getString(R.string.menu_contact_us));
		contactUsItem.setIcon(R.drawable.contact_us);
		contactUsItem.setActiveIcon(R.drawable.contact_us_active);
		mMenuItems.add(contactUsItem);

		SlideMenuItem purchasePremiumItem = new SlideMenuItem();
		TodaysRacing todaysRacing=(TodaysRacing)mContext.getApplicationContext();
		// Slot 14 shows the purchase-premium title to unsubscribed users and the race-of-the-day
		// title to subscribers, with the same icons either way. The title is fixed at build time,
		// so a subscription change shows only after loadMenuItems runs again.
		if(!todaysRacing.isSubscribed()){
			purchasePremiumItem.setTitle(mContext.getString(R.string.menu_purchase_premium));
		}else{
			purchasePremiumItem.setTitle(mContext.getResources().getString(R.string.menu_race_of_the_day));
		}


		purchasePremiumItem.setIcon(R.drawable.carryovers);
		purchasePremiumItem.setActiveIcon(R.drawable.carryovers_active);
		mMenuItems.add(purchasePremiumItem);

		SlideMenuItem aboutItem = new SlideMenuItem();
		aboutItem.setTitle(mContext.getString(R.string.menu_about));
		aboutItem.setIcon(R.drawable.learnunpressed);
		aboutItem.setActiveIcon(R.drawable.learnpressed);
		mMenuItems.add(aboutItem);

		SlideMenuItem privacyPolicyItem = new SlideMenuItem();
		privacyPolicyItem.setTitle(mContext.getString(R.string.menu_privacy_policy));
		privacyPolicyItem.setIcon(R.drawable.learnunpressed);
		privacyPolicyItem.setActiveIcon(R.drawable.learnpressed);
		mMenuItems.add(privacyPolicyItem);


		//check for logout option in menu
		PreferenceManager.getInstance(mContext);
		// If preferences is null, both names stay null and no logout entry is added.
		SharedPreferences preferences=PreferenceManager.getSharedPreferences();
		boolean isLogIn=false;
		try{

			String userName=null;
			String virtualStableUserName = null;
			if(preferences != null) {
				userName = MainMenuListFragment.getUserName(preferences);
				virtualStableUserName = MainMenuListFragment.getVirtualAuthUserName(preferences);
			}

			// The user counts as logged in with both a stored username and authentication token, or
			// with a virtual stable name plus a stored authentication token.
			if((userName != null && PreferenceManager.getInstance(mContext).hasAuthenticationToken())
					|| (virtualStableUserName != null && PreferenceManager.getInstance(mContext).hasVirtualStableAuthenticationToken())){
				isLogIn=true;
			}

			// Logout is appended after privacy policy, so it never shifts the positions of the
			// other entries.
			if(isLogIn) {
				SlideMenuItem logOutItem = new SlideMenuItem();
				logOutItem.setTitle(mContext.getResources().getString(R.string.logout_title));
				logOutItem.setIcon(R.drawable.menu_virtualstable);
				logOutItem.setActiveIcon(R.drawable.menu_virtualstable_pressed);
				mMenuItems.add(logOutItem);
			}

		}catch (Exception e){
			// Any exception in the login check is printed, and only the logout entry is skipped;
			// every entry added above remains.
			e.printStackTrace();
		}

	}

	/**
	 * Returns the live list rather than a copy, so changes made through it show in the menu after
	 * notifyDataSetChanged.
	 */
	public ArrayList<SlideMenuItem> getmMenuItemsDataSet() {
		return mMenuItems;
	}

	/**
	 * Refresh menu
	 */
	public void refresh() {
		// Redraws the rows, for example after the selected position changes, without rebuilding
		// the items. Login or subscription changes need loadMenuItems or setLogin instead.
		notifyDataSetChanged();
	}

}
