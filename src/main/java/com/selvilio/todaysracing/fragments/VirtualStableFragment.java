/*
 * Hosts a pull-to-refresh web view in a layout container, above an ad area that is hidden once the
 * user subscribes. The URL defaults to a secure mobile-site address built from string resources,
 * and a "url" argument replaces it. The first display and each pull reload that URL. The web view
 * is created in code after the view exists and is switched to software rendering when the platform
 * allows it. Swiping in the hosting activity is on only while this fragment is resumed.
 */
package com.selvilio.todaysracing.fragments;

import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.TopFragmentActivity;
import com.selvilio.todaysracing.util.FormatHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.lang.reflect.Method;

public class VirtualStableFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<WebView> {
    /**
     * Banner container, kept so subscribed() can hide it.
     */
    private RelativeLayout adsLayout;
    private LinearLayout layout;
    /**
     * Page loaded by every onRefresh; set in onViewCreated.
     */
    private String url;
    private String title;
    private String subTitle;

    public VirtualStableFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_virtual_stable, null);

        adsLayout = (RelativeLayout) view.findViewById(R.id.advertisement);
        layout = (LinearLayout) view.findViewById(R.id.virtualStablewebview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = this.getArguments();

        // The format resource receives the secure scheme and the mobile host as its two arguments.
        this.url = String.format(getString(R.string.virtual_stable_url_new), getString(R.string.http_scheme_secure),
                getString(R.string.http_host_mobile_site));
        if (b != null) {
            // When any arguments are passed, their "url" value replaces the default.
            this.url = b.getString("url");
            this.title = FormatHelper.toProperCase(b.getString("title"));
        }
        TopFragmentActivity.setHeaders(this);
        Log.i("VirtualStable", "Loding url " + url);
        super.setAdLister(adsLayout, getResources().getString(R.string.dfp_ad_unit_entries));        
        // This assignment replaces any title read from the arguments above, so the field ends up
        // as the proper-cased menu label.
        this.title = FormatHelper.toProperCase(getResources().getString(R.string.menu_virtual_stable));
        // The pull-to-refresh wrapper is built in code and added to fill the container; the
        // WebView inside it is what the settings below configure.
        PullToRefreshWebView pullToRefreshWebView = new PullToRefreshWebView(getActivity());
        LinearLayout.LayoutParams layoutParm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(pullToRefreshWebView, layoutParm);
		WebView webView = pullToRefreshWebView.getRefreshableView();
		try {
	        // setLayerType is looked up by reflection and invoked with the software layer type; if
	        // the lookup or call throws, the failure is only logged and setup continues.
	        Method setLayerTypeMethod = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
	        setLayerTypeMethod.invoke(webView, View.LAYER_TYPE_SOFTWARE, null); 
		}
	    catch(Exception e) {
	    	Log.d("VirtualStableFragment", "reflection failed to set software layer type", e);
	    }
		// JavaScript is enabled for the loaded page, and navigation goes through the nested
		// client.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new VirtualStableWebViewClient(this));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		// The first load reuses the refresh handler, so the initial display and a pull fetch the
		// same URL the same way.
		onRefresh(pullToRefreshWebView);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Enabled here and disabled in onPause, so swiping is on only while this fragment is in
    	// the foreground.
    	TopFragmentActivity.setSwipe(true);
    }
    
    @Override 
	public void onPause()
	{
    	super.onPause();
    	TopFragmentActivity.setSwipe(false);
	}

    private static class VirtualStableWebViewClient extends WebViewClient {

        public VirtualStableWebViewClient(VirtualStableFragment fragment) {

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to WebViewClient's default decision for each navigation.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error)
        {
        	Log.d("CHECK", "onReceivedSslError");
            switch(error.getPrimaryError())
            {
            case SslError.SSL_DATE_INVALID:
                break;
            case SslError.SSL_EXPIRED:
                break;
            case SslError.SSL_IDMISMATCH:
                break;
            case SslError.SSL_INVALID:
                break;
            case SslError.SSL_NOTYETVALID:
                break;
            case SslError.SSL_UNTRUSTED:
                break;
            }
        }
    }
    
    @Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// Loads the current url, passing null for the extra-headers map.
		refreshView.getRefreshableView().loadUrl(url, null);
	}

	@Override
	public String getStringTitle() {
		return null;
	}

	@Override
	public String getSubTitle() {
		return null;
	}

	@Override
	public int getTitle() {
		return R.string.menu_virtual_stable;
	}

	@Override
	public int getNavImage() {
		return R.drawable.menu_selector;
	}

	@Override
	public String getScreenName() {
		return "VirtualStable";
	}
	@Override
    public void subscribed() {
        super.subscribed();
        // The layout is null until onCreateView has run, so a subscription reported earlier
        // reaches only the base class.
        if (adsLayout != null) {
            adsLayout.setVisibility(View.GONE);
        }
    }
}
