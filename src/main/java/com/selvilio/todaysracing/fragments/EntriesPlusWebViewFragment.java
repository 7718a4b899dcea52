/*
 * Shows a web page given by the "url" argument inside a pull-to-refresh WebView, with title and
 * subtitle headers and an ad banner. onViewCreated reads the arguments, picks the analytics screen
 * name, builds the WebView and loads the page by calling onRefresh. Each later pull calls
 * onRefresh again. The nested WebViewClient intercepts horse detail links and opens
 * HorseDetailActivity in place of loading them. Swiping is turned off while the fragment is
 * resumed and back on when it pauses.
 */
package com.selvilio.todaysracing.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.HorseDetailActivity;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntriesPlusWebViewFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<WebView> {
	private static final String TAG = EntriesPlusWebViewFragment.class.getSimpleName();
	
	private LinearLayout layout;
	private String url;
	private String title;
	private String subTitle;
	private String screenName;
	private String customTitle;
	private boolean isMenuItem = false;
	private RelativeLayout adsLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.entries_plus_webview, null);
		adsLayout = (RelativeLayout) v.findViewById(R.id.advertisement);
		layout = (LinearLayout) v.findViewById(R.id.webview);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Bundle args = getArguments();
		
		// getArguments must not be null here, because every value on this screen comes from it.
		customTitle = args.getString("customTitle");
		url = args.getString("url");
		isMenuItem = args.getBoolean("isMenuItem");
		
		// Non-menu use tracks under the passed tracker title; menu use only gets a name when
		// customTitle equals the international entries or international results title, and
		// otherwise screenName keeps its previous value, which is null on first creation.
		if(!isMenuItem) {
			screenName = "Entries/EntriesPlus/"+ args.getString(HorseDetailActivity.EASY_TRACKER_TITLE);			
		} else if(!TextUtils.isEmpty(customTitle) && 
				TextUtils.equals(customTitle, getString(R.string.title_int_entries_dates))) {
			screenName = "InternationalEntries/Tracks/Results";
		} else if(!TextUtils.isEmpty(customTitle) && 
				TextUtils.equals(customTitle, getString(R.string.title_int_results_dates))) {
			screenName = "InternationalResults/Tracks/Results";
		}

		// Sets the adLayout with an advertisement
		setAdLister(adsLayout, getResources().getString(R.string.dfp_ad_unit_entries));

		// Sets the title and the subtitle
		title = FormatHelper.toProperCase(args.getString("title", ""));
		
		// The subtitle is built only when a screen name was chosen, and then the "date" argument
		// must hold a Date, formatted as "MMM d"; otherwise the subtitle is empty.
		if(screenName != null) {
			subTitle = FormatHelper.getFormattedDate(((Date)args.getSerializable("date")).getTime(), 
					"MMM d", Constants.ENTRIES_RESULTS);
		} else {
			subTitle = "";
		}
		
		TopFragmentActivity.setHeaders(this);
		
		// The refreshable WebView is built in code and fills the placeholder layout.
		PullToRefreshWebView refreshableWebView = new PullToRefreshWebView(getActivity());
		refreshableWebView.setOnRefreshListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(refreshableWebView, layoutParams);
		
		WebView webView = refreshableWebView.getRefreshableView();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new EntriesPlusWebViewClient(this));
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		
		// The first load goes through onRefresh, so it sends the same header as every later pull.
		onRefresh(refreshableWebView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Swiping stays off while this page is shown and is restored in onPause.
		TopFragmentActivity.setSwipe(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TopFragmentActivity.setSwipe(true);
	}

	@Override
	public int getNavImage() {
		return R.drawable.backbutton_selector;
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
	public int getTitle() {
		return -1;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		HashMap<String, String> extraHeaders = new HashMap<String, String>();
		// The header is passed with each loadUrl call and so goes with every load started here,
		// including refreshes.
		extraHeaders.put("X-Mobile-Application", "true");
		refreshView.getRefreshableView().loadUrl(url, extraHeaders);
	}
	
	@Override
	public void subscribed() {
		super.subscribed();
		// Subscribing hides the ad area; adsLayout is null only before onCreateView has run.
		if(adsLayout != null) {
			adsLayout.setVisibility(View.GONE);
		}
	}
	
	private static class EntriesPlusWebViewClient extends WebViewClient {
		/**
		 * matches() requires the whole URL to fit: digits after refNo, and exactly one uppercase
		 * letter as the last character. For example, "...HorseDetails?refNo=12345&registry=T"
		 * gives 12345 and "T".
		 */
		private static final Pattern HORSE_DETAILS_URL_PATTERN = Pattern.compile(".*HorseDetails\\?refNo=([0-9]*)&registry=([A-Z])");
		
		/**
		 * The fragment this client belongs to, despite the field name.
		 */
		private EntriesPlusWebViewFragment context;
		
		public EntriesPlusWebViewClient(EntriesPlusWebViewFragment context) {
			this.context = context;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Matcher matcher =  HORSE_DETAILS_URL_PATTERN.matcher(url);
			// A match opens the horse detail screen with the number and registry letter taken from
			// the URL, and the WebView does not load the link itself.
			if(matcher.matches()) {
				int referenceNumber = Integer.parseInt(matcher.group(1));
				String registry = matcher.group(2);
				
				Fragment horseDetailFragment = new HorseDetailActivity();
				Bundle args = new Bundle();
		
				args.putInt(HorseDetailActivity.EXTRA_REFERENCE_NUMBER, referenceNumber);
				args.putString(HorseDetailActivity.EXTRA_REGISTRY, registry);
				args.putInt("title", R.string.menu_changes_weather);
				horseDetailFragment.setArguments(args);
				
				TopFragmentActivity.navigateChildTo(horseDetailFragment);
				
				// Returning true tells the WebView the URL was handled; every other URL falls
				// through to the default behaviour.
				return true;
			}
			
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public String getScreenName() {
		return screenName;
	}
	
}
