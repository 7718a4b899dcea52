/*
 * Shows the bet calculator web page in a pull-to-refresh WebView and loads it with an extra
 * X-Mobile-Application header. Without arguments it loads the mobile-site calculator URL built
 * from string resources and acts as a menu screen. With arguments it loads the supplied url and
 * shows a back button, a title and a date subtitle. TopFragmentActivity swiping is turned on while
 * the screen is resumed and off when it pauses.
 */
package com.selvilio.todaysracing.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.FormatHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class BetCalculatorFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<WebView> {  

	private String url;
	private String title;
	private LinearLayout layout;
	private String subTitle;
	/**
	 * Set to false when arguments are present; each header getter below branches on it.
	 */
	private boolean isFromMenu = true;
	private RelativeLayout adsLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.entries_plus_webview, null);

		adsLayout=(RelativeLayout)view.findViewById(R.id.advertisement);
		layout = (LinearLayout) view.findViewById(R.id.webview);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		String mobileSiteUrl = getActivity().getResources().getString(
				R.string.http_host_mobile_site);
		url = getActivity().getString(
				R.string.http_host_mobile_site_bet_calculator,
				mobileSiteUrl);

		// Arguments must carry "url", "title" and a Date under "date". A missing title or date
		// throws a NullPointerException here.
		if (bundle != null) {
			isFromMenu = false;
			url = bundle.getString("url");
			title = FormatHelper.toProperCase(Objects.requireNonNull(bundle.getString("title")));
			subTitle = FormatHelper.getFormattedDate(((Date) bundle
					.getSerializable("date")).getTime(), "MMM d", Constants.ENTRIES_RESULTS);
		}
		TopFragmentActivity.setHeaders(BetCalculatorFragment.this);
		Log.i("BetCalculator", "Loding url " + url);
		setAdLister(adsLayout,getResources().getString(R.string.dfp_ad_unit_entries));
		title = FormatHelper.toProperCase(getResources().getString(
				R.string.menu_betcalculator));
		PullToRefreshWebView pullRefreshWebView=new PullToRefreshWebView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(pullRefreshWebView, layoutParams);
		final WebView webView=pullRefreshWebView.getRefreshableView();
		// setLayerType is looked up by reflection, so if the call fails the WebView keeps its
		// default layer type and the error is only logged.
		try {
			Method setLayerTypeMethod = webView.getClass().getMethod(
					"setLayerType", int.class, Paint.class);
			setLayerTypeMethod.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception ex) {
			Log.d("BetCalculatorFragment", "reflection failed to set software layer type", ex);
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BetCalculatorWebViewClient(BetCalculatorFragment.this));
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		// The first load goes through onRefresh, the same path a pull-to-refresh takes.
		onRefresh(pullRefreshWebView);
	}

	@Override
	public void onResume() {
		super.onResume();
		TopFragmentActivity.setSwipe(true) ;
	}

	@Override
	public void onPause() {
		super.onPause();
		TopFragmentActivity.setSwipe(false) ;
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// Every load sends the X-Mobile-Application header with the value "true".
		final HashMap<String, String> additionalHttpHeader = new HashMap<String, String>();
		additionalHttpHeader.put("X-Mobile-Application", "true");
		refreshView.getRefreshableView().loadUrl(
				url,
				additionalHttpHeader);
	}

	/**
	 * Returns -1 instead of a resource id when opened with arguments; the string title and
	 * subtitle are returned only in that case.
	 */
	@Override
	public int getTitle() {
		if (isFromMenu) {
			return R.string.title_betcalculator;
		} else {
			return -1;
		}
	}

	@Override
	public String getScreenName() {
		return "BetCalculator";
	}

	@Override
	public String getStringTitle() {
		if (isFromMenu) {
			return null;
		} else {
			return title;
		}

	}

	@Override
	public String getSubTitle() {
		if (isFromMenu) {
			return null;
		} else {
			return subTitle;
		}
	}

	@Override
	public int getNavImage() {
		if (isFromMenu) {
			return R.drawable.menu_selector;
		} else {
			return R.drawable.backbutton_selector;
		}
	}

	/**
	 * Hides the ad container once the user subscribes.
	 */
	@Override
	public void subscribed() {

		super.subscribed();
		if (adsLayout!= null) {

			adsLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Setting any WebViewClient makes link clicks load inside this WebView. The fragment argument
	 * is unused, and URL handling stays at the default.
	 */
	private static class BetCalculatorWebViewClient extends WebViewClient {
		public BetCalculatorWebViewClient(BetCalculatorFragment fragment) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
