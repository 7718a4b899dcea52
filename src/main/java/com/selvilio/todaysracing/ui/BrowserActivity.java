/*
 * Shows a "subscription required" screen whose message and button depend on the "mobile" argument:
 * one mode explains the mobile site, the other explains mobile subscriptions. onCreateView binds
 * the views and fonts. onViewCreated picks the texts from the arguments and wires the listeners.
 * onClick reads the same saved arguments to choose which page to open in a browser. Both the
 * button and the cancel image then pop this fragment off the back stack.
 */
package com.selvilio.todaysracing.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.util.IntentHelper;

public class BrowserActivity extends BaseFragment implements View.OnClickListener{
	/**
	 * The constant serves as both the argument key and one of its two recognized values; the other
	 * value is "mobile-subscriptions".
	 */
	public static final String EXTRA_BROWSER_SITE  = "mobile";
	
	private Context mContext;
	private TextView tv;
    private TextView txtTitle;
    private Button btnBrowser;
    private Bundle arguments;
    
    
    //Ads
    private RelativeLayout adsLayout;
    
    private ImageView cancelButton;

    @Override
    public void onAttach(Context context) {
    	super.onAttach(context);
    	// onCreateView dereferences mContext for fonts, so this fragment needs to be attached to
    	// an Activity.
    	mContext = context instanceof Activity ? context : null;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 	 View view= inflater.inflate(R.layout.browser, null);
		     tv = (TextView)view.findViewById(R.id.tv_browser);
		     txtTitle = (TextView) view.findViewById(R.id.tv_title);
		     btnBrowser = (Button) view.findViewById(R.id.btn_browser);
		     cancelButton = (ImageView) view.findViewById(R.id.btn_login_cancel);
		     
		     txtTitle.setText(getResources().getString(R.string.subscription_required));
		     
		     tv.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
		     btnBrowser.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
		     
		     adsLayout  = (RelativeLayout) view.findViewById(R.id.advertisement);
		     
		     return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TopFragmentActivity.setHeaders(this);
		
		//Show Ads
		setAdLister(adsLayout, getResources().getString(R.string.dfp_ad_unit_results));
		
		// Arguments must be present and carry a string under the "mobile" key; they are kept so
		// onClick can repeat the same choice.
		arguments = getArguments();
		
		// "mobile" selects the mobile-site texts and "mobile-subscriptions" the subscription
		// texts; any other value leaves the layout's default texts.
		if (arguments.getString(EXTRA_BROWSER_SITE).equals(EXTRA_BROWSER_SITE)){
			tv.setText(R.string.browser_label_mobile);
			btnBrowser.setText(R.string.browser_btn_label);
		}else if(arguments.getString(EXTRA_BROWSER_SITE).equals("mobile-subscriptions")){
			tv.setText(R.string.browser_label_subscription);
			btnBrowser.setText(R.string.browser_btn_label_subscription);
		}
		
		

		btnBrowser.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

    @Override
    public String getStringTitle() {
            return null;
    }

    @Override
    public int getTitle() {
            return -1;
    }

    @Override
    public int getNavImage() {
            return R.drawable.login_cancel_selector;
    }

    @Override
    public String getSubTitle() {
            return null;
    }

    @Override
    public void onClick(View view) {
	    	// Clicks that arrive while the fragment is detached are ignored.
	    	if (getActivity() != null) {
			switch (view.getId()) {
				case R.id.btn_browser:
					if (arguments.getString(EXTRA_BROWSER_SITE).equals(EXTRA_BROWSER_SITE))
						IntentHelper.launchBrowser(getActivity(), R.string.http_host_mobile_site);
					else if(arguments.getString(EXTRA_BROWSER_SITE).equals("mobile-subscriptions"))
						IntentHelper.launchBrowser(getActivity(), "http://" + getResources().getString(R.string.http_host_mobile_site) + getResources().getString(R.string.http_host_mobile_site_subscriptions));
					
					// The fragment is popped whether or not one of the two values matched and a
					// browser was launched.
					getActivity().getSupportFragmentManager().popBackStack();
					break;
				case R.id.btn_login_cancel:
					getActivity().getSupportFragmentManager().popBackStack();
					break;
			}
		}
    }

    @Override
    public String getScreenName() {
            return "BrowserActivity";
    }
}
