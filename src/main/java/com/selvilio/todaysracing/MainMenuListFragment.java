/*
 * Shows the slide-out menu and turns each clicked row into an action. Content rows become a
 * MainMenuListItem that is passed to the host activity's click listener. Other rows open a
 * browser, an email chooser, the store, the about dialog or the premium dialog directly, or log
 * the user out. Two local receivers registered in onAttach keep the menu adapter current: one
 * handles login-state broadcasts, and the other unlocks the race-of-the-day row. Logout runs a
 * GCMAsyncTask whose reply comes back through serverResponse. That step clears the stored
 * preferences and may pop the back stack depending on menuPosition.
 */
package com.selvilio.todaysracing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.selvilio.todaysracing.adapters.SlideMenuAdapter;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.fragments.BetCalculatorFragment;
import com.selvilio.todaysracing.fragments.CarryoversFragment;
import com.selvilio.todaysracing.fragments.ChangesAndWeatherFragment;
import com.selvilio.todaysracing.fragments.EntriesDatesFragment;
import com.selvilio.todaysracing.fragments.NewsFragment;
import com.selvilio.todaysracing.fragments.RaceOfTheDayFragment;
import com.selvilio.todaysracing.fragments.RaceScheduleFragment;
import com.selvilio.todaysracing.fragments.ResultDatesFragment;
import com.selvilio.todaysracing.fragments.VirtualStableFragment;
import com.selvilio.todaysracing.fragments.WorkoutsDatesFragment;
import com.selvilio.todaysracing.service.ServerResponse;
import com.selvilio.todaysracing.task.GCMAsyncTask;
import com.selvilio.todaysracing.ui.LoginVirtualStableActivity;
import com.selvilio.todaysracing.ui.NotificationsFragment;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.IntentHelper;
import com.selvilio.todaysracing.util.SlideMenuItem;
import com.selvilio.todaysracing.util.Util;
import com.selvilio.todaysracing.view.common.CustomDialog;

/**
 * T is the server result type; serverResponse treats it as a String.
 */
public class MainMenuListFragment<T> extends ListFragment implements ServerResponse<T>, CustomDialog.OnBuyNowClickListener{
	private static final String TAG = "MainMenuListFragment";
	/**
	 * Set to true before a logout request and passed to the GCMAsyncTask.
	 */
	private boolean showDialogPress;
	private ServerResponse<T> mServerResponse;
	/**
	 * Last clicked row other than logout, so the logout handlers can tell which screen was
	 * showing.
	 */
	private int menuPosition;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
	/**
	 * Broadcast action that this class both listens for and sends after logging out.
	 */
	public static final String LOGIN_ACTION = "login-action";
	/**
	 * Broadcast action that unlocks the race-of-the-day row.
	 */
	public static final String RACE_OF_THE_DAY="race-of-day";
	public static final String ITEM_TYPE_SUBS = "subs";
	private OnMainMenuListItemClickListener mItemClickListener;
	private SlideMenuAdapter menuAdapter;

	/**
	 * Value passed to the activity to describe the chosen screen; position is the menu row, except
	 * for the notifications login fallback, which uses 17.
	 */
	public static class MainMenuListItem {
		public final int title;
		public final int icon;
		public final Class<? extends BaseFragment> fragment;
		public final int position;

		public MainMenuListItem(int title, int icon, int position, Class<? extends BaseFragment> fragment) {
			this.title = title;
			this.icon = icon;
			this.fragment = fragment;
			this.position = position;
		}
	}

	/**
	 * Implemented by the host activity and picked up in onAttach.
	 */
	public static interface OnMainMenuListItemClickListener {
		public void onMainMenuListItemClick(MainMenuListItem menuListItem);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		Activity activity = null;

		if (context instanceof Activity) {
			activity = (Activity) context;
		}

		// If the activity does not implement the listener, clicks only refresh the adapter.
		if (activity instanceof OnMainMenuListItemClickListener) {
			mItemClickListener = (OnMainMenuListItemClickListener) activity;
		}
		
		// Registered before onCreate creates the adapter, so both receivers check menuAdapter for
		// null. They are removed in onDetach.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(LOGIN_ACTION));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSubsReceiver, new IntentFilter(RACE_OF_THE_DAY));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSubsReceiver);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is kept in a field because the click handler and the receivers read and
		// change its rows.
		menuAdapter = new SlideMenuAdapter(getActivity());
		setListAdapter(menuAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundResource(R.drawable.slider_background);
		getListView().setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.slide_menu_divider));
		getListView().setDividerHeight(2);
		getListView().setSelector(ContextCompat.getDrawable(getActivity(), R.drawable.slide_list_item_selector));
		// Marks Entries as the selected row each time the view is created, so a click on Entries
		// is then ignored by the guard in onListItemClick.
		TopFragmentActivity.setMenuSelectedPos(Constants.ENTRIES);
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		// Logout does not overwrite the position, so the logout handlers still see the screen that
		// was showing.
		if (position != Constants.LOG_OUT) {
			this.menuPosition = position;
		}
		if (menuAdapter != null) {
			// The adapter is refreshed on every click, including clicks that are then ignored.
			menuAdapter.refresh();
		}
		// A click on the row that is already selected does nothing further.
		if (mItemClickListener != null && position != TopFragmentActivity.getMenuSelectedPos()) {
			PreferenceManager pm = null;
			SharedPreferences sharedpreferences = null;
			switch (position) {
			case Constants.ENTRIES:
				mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_entries, 0, position, EntriesDatesFragment.class));
				break;
			case Constants.RESULTS:
				mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_result, 0, position, ResultDatesFragment.class));
				break;
			case Constants.WORKOUTS:
				mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_workout, 0, position, WorkoutsDatesFragment.class));
				break;
            case Constants.SCHEDULE:
                mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_schedule, 0, position, RaceScheduleFragment.class));
                break;
			case Constants.CHANGES_AND_WEATHER:
				mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_help, 0, position, ChangesAndWeatherFragment.class));
				break;
			case Constants.CARRYOVERS:
				mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_carryovers, 0, position, CarryoversFragment.class));
				break;
			case Constants.NEWS:
				mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_news, 0, position, NewsFragment.class));
				break;
			case Constants.BET_CALCULATOR:
				mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_betcalculator, 0, position, BetCalculatorFragment.class));
				break;
			
			case Constants.VIRTUAL_STABLE:
				mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_virtual_stable, 0, position, VirtualStableFragment.class));
				break;
			// Notifications require a virtual-stable username and token. Without them, the user is
			// sent to the login screen, with "menu" recorded as where the navigation came from.
			// Any exception is printed and the click ends.
			case Constants.NOTIFICATIONS:
				pm = PreferenceManager.getInstance(getActivity());
				String userName = null;
				sharedpreferences = PreferenceManager.getSharedPreferences();
				try {
					if(sharedpreferences != null)
					userName =getVirtualAuthUserName(sharedpreferences);

					if (userName != null && pm.hasVirtualStableAuthenticationToken()) {
						mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_notification, 0, position, NotificationsFragment.class));
					}else{
                        pm.setNavigationFrom("menu");
                        mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_virtual_stable, 0, 17, LoginVirtualStableActivity.class));
                    }
				} catch (Exception e) {e.printStackTrace();}
				break;
			case Constants.YEAR_BOOK:
				// If no app can open the yearbook URL, a toast is shown instead.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getString(R.string.yearbook_url)));
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(getActivity(), R.string.no_market_app, Toast.LENGTH_LONG).show();
				}
				break;
			case Constants.POCKET_HANDICAPPER:
				// The other app is launched when it has a launch intent; otherwise its store
				// listing opens, and a toast appears if no store app can handle it.
				if (isApplicationInstalled(getActivity(), "com.bzltyr.trackmasterplus")) {
					Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.bzltyr.trackmasterplus");
					startActivity(launchIntent);
				}else{
				try {
					showAppInMarket("com.bzltyr.trackmasterplus");
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(getActivity(), R.string.no_market_app, Toast.LENGTH_LONG).show();
				}
				}
				break;
			case Constants.LEARN_MORE:
				// Opens the page only when a network is available; otherwise a toast explains that
				// there is no network.
				if (Util.isOnline(getActivity())) {
					IntentHelper.launchBrowser(getActivity(), R.string.learn_more_url);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
				}
				break;
			case Constants.CONTACT_US:
				try {
				// Lets the user choose an email app, with the address and subject taken from
				// resources.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.app_contact_email) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_contact_email_subject));
				startActivity(Intent.createChooser(emailIntent, getString(R.string.app_contact_email_title)));
				}catch(ActivityNotFoundException e){
					Toast.makeText(getActivity(), R.string.error_no_email_application, Toast.LENGTH_LONG).show();
				}
				break;
			case 14:
				// Row 14 is the race-of-the-day entry. While its title differs from that label,
				// ignoring case, the premium dialog is shown. Once mSubsReceiver renames it, or if
				// the title is null, the fragment opens.
				String title = menuAdapter.getItem(14).getTitle();
				if (title != null && !title.equalsIgnoreCase(getString(R.string.menu_race_of_the_day))) {
					showPremiumDialog();
				}else{
					mItemClickListener.onMainMenuListItemClick(new MainMenuListItem(R.string.menu_race_of_the_day, 0, position, RaceOfTheDayFragment.class));
				}
				break;
			case Constants.ABOUT:
                showAboutDialog();
				break;
			case Constants.PRIVACY_POLICY:
				if (Util.isOnline(getActivity())) {
					IntentHelper.launchBrowser(getActivity(), R.string.privacy_policy_url);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.message_no_network), Toast.LENGTH_LONG).show();
				}
				break;
			case Constants.LOG_OUT:
				// Counts as logged in with a username plus token, or a virtual-stable username
				// plus token. If neither holds, the click does nothing.
				pm = PreferenceManager.getInstance(this.getActivity());
				Log.v("response is","logout");
				showDialogPress = true;
				mServerResponse = this;
				SharedPreferences sharedPreference = PreferenceManager.getSharedPreferences();
				String userNames = null;
				String virtualAuthName = null;

				if(sharedPreference !=null){
					userNames = getUserName(sharedPreference);
					virtualAuthName = getVirtualAuthUserName(sharedPreference);
				}
				// Counts as logged in with a username plus token, or a virtual-stable username
				// plus token. If neither holds, the click does nothing.
				if((userNames != null && pm.hasAuthenticationToken()) ||(virtualAuthName != null && PreferenceManager.getInstance(getActivity()).hasVirtualStableAuthenticationToken())){
					// The virtual-stable token decides the path even when the login came through
					// the regular username and token. If that token is empty, the preferences are
					// cleared locally and no server call is made.
					String authenticationToken = pm.getVirtualStableAuthenticationToken();
					String registerId = pm.getRegisterId();
					if(!TextUtils.isEmpty(authenticationToken)) {
						// The "logout" request runs asynchronously, and its result arrives in
						// serverResponse.
						new GCMAsyncTask<>(getActivity(), authenticationToken, showDialogPress, "logout", mServerResponse, registerId).execute();
					}else{
						pm.removePreferences();
						Toast.makeText(getActivity(), "Succeessfully logout", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(MainMenuListFragment.LOGIN_ACTION);
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						// The back stack is popped only if the last screen was notifications, or
						// if menuPosition equals LOG_OUT; Entries is selected again first.
						if(menuPosition == Constants.NOTIFICATIONS || menuPosition == Constants.LOG_OUT){
							TopFragmentActivity.setMenuSelectedPos(Constants.ENTRIES);
							getActivity().getSupportFragmentManager().popBackStack();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the installed versionName; if the package lookup fails, the error is logged and no
	 * dialog appears.
	 */
	private void showAboutDialog() {
		String version = null;
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version = pInfo.versionName;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("You have Today's Racing \nversion: " + version);
			builder.setNeutralButton("OK", null);
			Log.d(TAG, "Showing alert dialog: "+version);
			AlertDialog dlg = builder.create();
			dlg.show();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns true only when the package manager supplies a launch intent, so an installed app
	 * with no launcher entry counts as not installed.
	 */
	public static boolean isApplicationInstalled(Context ctx, String packageName) {
		Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			return true;
		}
		return false;
	}

	/**
	 * Throws ActivityNotFoundException when no store app handles the market URI; the caller
	 * catches it.
	 */
	private void showAppInMarket(String appPackageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Passes true to the adapter's setLogin whenever a LOGIN_ACTION broadcast arrives, without
	 * reading the intent.
	 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (menuAdapter != null) {
				menuAdapter.setLogin(true);
			}
		}
	};

	/**
	 * Renames row 14 so the next click on it opens RaceOfTheDayFragment, refreshes the menu, and
	 * sends the SUBSCRIBED broadcast that BaseFragment instances listen for.
	 */
	private BroadcastReceiver mSubsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (menuAdapter != null) {
				((SlideMenuItem) menuAdapter.getmMenuItemsDataSet().get(14)).setTitle(getString(R.string.menu_race_of_the_day));
				menuAdapter.refresh();
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.selvilio.todaysracing.SUBSCRIBED"));
			}
		}
	};

	@Override
	public void serverResponse(T result) {
		Log.v("response is", result.toString());
		if(((String) result).equalsIgnoreCase("OK")){
			PreferenceManager pm = PreferenceManager.getInstance(getActivity());
			pm.removePreferences();
			// Detached meanwhile (its activity went away): the account is cleared, nothing is shown.
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(getActivity(), "Succeessfully logout", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(MainMenuListFragment.LOGIN_ACTION);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			if(menuPosition == Constants.NOTIFICATIONS || menuPosition == Constants.LOG_OUT){
				TopFragmentActivity.setMenuSelectedPos(Constants.ENTRIES);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}

	}

	/**
	 * Returns null when no username is stored.
	 */
	public static String getUserName(SharedPreferences preferences) {
		return preferences.getString("username", null);
	}

	public static String getVirtualAuthUserName(SharedPreferences preferences) {
		return preferences.getString("virtual-stable-username", null);
	}

	/**
	 * This fragment implements the dialog's buy-now listener, so a purchase request is forwarded
	 * through onBuyNowClicked.
	 */
	private void showPremiumDialog() {
		new CustomDialog().show(this.getChildFragmentManager(), "TAG");
	}

	@Override
	public void onBuyNowClicked(int diaogId) {
		if (getActivity() != null) {
			((TopFragmentActivity)getActivity()).onBuyNowClicked();
        }
	}
}
