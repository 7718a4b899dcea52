/*
 * Fetches the race of the day and shows it as a generated HTML page in a pull-to-refresh web view.
 * onViewCreated creates the PullToRefreshWebView and calls onRefresh, which starts
 * RaceOfTheDayAsyncTask when the device is online. The task reports back through serverResponse,
 * which wraps the HTML-escaped response in a page with two link buttons and passes it to
 * loadWebView. That method attaches the web view to the layout, sets it up and loads the page.
 * Links containing ".pdf" go to GetResultsChartAsyncTask instead of the web view, and htmlContent
 * keeps the page so the back key can reload it.
 */
package com.selvilio.todaysracing.fragments;

import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.service.ServerResponse;
import com.selvilio.todaysracing.task.GetResultsChartAsyncTask;
import com.selvilio.todaysracing.task.RaceOfTheDayAsyncTask;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.FormatHelper;
import com.selvilio.todaysracing.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * Shows the race of the day in a web view, with links to its PPs and selections.
 */
public class RaceOfTheDayFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<WebView>, ServerResponse<String>,
		View.OnKeyListener
{
	private static final String TAG = RaceOfTheDayFragment.class.getSimpleName();
	private String title;
	private String subTitle;
	/**
	 * Created in onViewCreated but added to the layout only by loadWebView, so nothing shows until
	 * a response arrives.
	 */
	private PullToRefreshWebView pv;
	/**
	 * Set to this in onCreateView; it is the callback given to RaceOfTheDayAsyncTask.
	 */
	private ServerResponse<String> mServerResponse;
	private RelativeLayout adsLayout;
	private String url;
	private LinearLayout layout;
	/**
	 * The last generated page, null until the first serverResponse; the back key reloads it.
	 */
	private String htmlContent = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState)
	{
		mServerResponse = this;
		View mainLayout = inflater.inflate(R.layout.fragment_virtual_stable,null);
		adsLayout = (RelativeLayout) mainLayout.findViewById(R.id.advertisement);
		layout = (LinearLayout) mainLayout.findViewById(R.id.virtualStablewebview);
		return mainLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle b = getArguments();
		pv = new PullToRefreshWebView(getActivity());
		// Starts the fetch at once; when offline no task runs, so loadWebView is never reached and
		// the web view stays off screen.
		onRefresh(pv);
		if (b != null)
		{
			title = FormatHelper.toProperCase(b.getString("title"));
		}
		TopFragmentActivity.setHeaders(this);
		setAdLister(adsLayout, getResources().getString(R.string.dfp_ad_unit_entries));

		title = FormatHelper.toProperCase(getResources().getString(R.string.menu_virtual_stable));
	}

	@Override
	public void serverResponse(String response) {

		// TextUtils.htmlEncode escapes characters such as < and & in the response so they show as
		// text, and String.valueOf turns a null response into the text "null".
		htmlContent = "<!DOCTYPE html>\n" +
				"<html>\n" +
				"<head>\n" +
				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
				"<style>\n" +
				".button {\n" +
				"    background-color: #006600; /* Green */\n" +
				"    border: none;\n" +
				"    color: white;\n" +
				"    padding: 15px 24px;\n" +
				"    text-align: center;\n" +
				"    text-decoration: none;\n" +
				"    display: inline-block;\n" +
				"    font-size: 16px;\n" +
				"    margin: 4px 2px;\n" +
				"    cursor: pointer;\n" +
				"    border-radius: 2px;" +
				"    -webkit-transition-duration: 0.4s; /* Safari */\n" +
				"    transition-duration: 0.4s;\n" +
				"}\n" +
				".button1 {width: 250px;}\n" +
				"</style>" +
				"</head>\n" +
				"<body>\n" +
				" The race of the day is " + TextUtils.htmlEncode(String.valueOf(response)) +
				"</br></br>\n" +
				"<center><button type=\"button\" class=\"button button1\"" +
				"onclick=\"location.href='https://www.racingdata.example/content/rotd/fullpp.pdf'\">View PPs</button></center>" +
				"<center><button type=\"button\" class=\"button button1\"" +
				"onclick=\"location.href='https://www.racingdata.example/trackmaster/tca_rod_content.htm'\">View Selections</button></center>" +
				"</br>" +
				"</body>\n" +
				"</html>";

		loadWebView(htmlContent);


	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		// Back is consumed only with history present: the generated page is then reloaded instead
		// of going back. Without history it goes on to the activity.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {

			// canGoBack is true only after a link has been followed, because the generated page
			// itself is loaded from a string, not a URL.
			if (pv != null && pv.getRefreshableView().canGoBack()) {
				pv.getRefreshableView().loadData(htmlContent, "text/html", "UTF-8");
				return true;
			}
		}
		return false;
	}

	/**
	 * Routes link clicks from the generated page.
	 */
	private class RaceOfTheDayWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links containing ".pdf" are opened through GetResultsChartAsyncTask, and the web view
			// stays on its page. Other links are left to super.
			if (url.contains(".pdf")) {
				loadRaceOfTheDayPDF(url);
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Log.d("CHECK" , "onReceivedSslError");
		}
	}
	private void loadRaceOfTheDayPDF(String url) {
		// A new task is built for each click, since an AsyncTask can be executed only once.
		GetResultsChartAsyncTask genericPDFViewTask = new GetResultsChartAsyncTask(getActivity(),false);
		genericPDFViewTask.execute(url);
	}



	private void loadWebView(final String html)
	{

	// The web view fills the container layout in both directions.
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	layout.addView(pv,params);

		final WebView webView = pv.getRefreshableView();
		try {
			// The software layer type is set by reflection, so a missing method only gets
			// logged.
			webView.getClass().getMethod("setLayerType", int.class, Paint.class).invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception ex) {
			Log.d(TAG, "reflection failed to set software layer type", ex);
		}
		// JavaScript is needed because the buttons navigate through onclick handlers that set
		// location.href.
		webView.getSettings().setJavaScriptEnabled(true);
			// setMixedContentMode exists only from API 21, so older releases skip the call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
		webView.setWebViewClient(new RaceOfTheDayWebViewClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.loadData(html,"text/html", "UTF-8");
		// The key listener is registered on the inner WebView, which is the view that receives the
		// back key.
		webView.setOnKeyListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Swiping is enabled only while this fragment is resumed; onPause turns it off again.
		TopFragmentActivity.setSwipe(true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		TopFragmentActivity.setSwipe(false);
	}


	@Override
	public int getTitle()
	{
		return R.string.menu_race_of_the_day;
	}


	@Override
	public String getStringTitle()
	{
		return null;
	}


	@Override
	public String getSubTitle()
	{
		return null;
	}


	@Override
	public int getNavImage()
	{
		return R.drawable.menu_selector;
	}

	@Override
	public String getScreenName()
	{
		return "VirtualStable";
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// With no connection this returns without a message or any change to the view.
		if (Util.isOnline(getActivity())) {
			new RaceOfTheDayAsyncTask(getActivity(), mServerResponse, true).execute();
		}
	}

	@Override
	public void subscribed() {
		super.subscribed();

		// adsLayout is null before onCreateView, so a subscription that arrives earlier changes
		// nothing here.
		if(adsLayout != null){
			adsLayout.setVisibility(View.GONE);
		}
	}
}
