/*
 * Displays a static welcome screen: a title and a description rendered from an HTML string
 * resource, both set in the app's typefaces.
 */
package com.selvilio.todaysracing.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.ui.TopFragmentActivity;

public class WelcomeFragment extends BaseFragment {

	private Context mContext;
	private TextView txtWelcomeTitle;
	private TextView txtWelcomeDesc;
	
	public WelcomeFragment() {}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only an Activity context is kept, and onViewCreated reads the application typefaces
		// through it.
		mContext = (context instanceof Activity) ? context : null;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Headers are cleared before inflation and set again in onViewCreated, once the text views
		// are filled.
		TopFragmentActivity.setEmptyHeaders(this);
		View view = inflater.inflate(R.layout.welcome, null);

		txtWelcomeTitle = (TextView)view.findViewById(R.id.txt_welcome_title);
		txtWelcomeDesc = (TextView)view.findViewById(R.id.txt_welcome);
		
		return view;

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Html.fromHtml turns the markup in the resource into styled text, so its tags show as
		// formatting rather than literally.
		txtWelcomeDesc.setText(
			    Html.fromHtml(getResources().getString(R.string.welcome_text)));
		
		// The description uses the regular face and the title the medium face, both held by the
		// TodaysRacing application object.
		txtWelcomeDesc.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getRegularTypeFace());
		txtWelcomeTitle.setTypeface(((TodaysRacing)mContext.getApplicationContext()).getMediumTypeFace());
		TopFragmentActivity.setHeaders(this);
	}


	@Override
	public String getStringTitle() {
		return null;
	}

	@Override
	public int getTitle() {
		return R.string.title_todays_racing;
	}

	@Override
	public String getSubTitle() {
		return null;
	}

	@Override
	public int getNavImage() {
		return R.drawable.menu_selector;
	}

	@Override
	public String getScreenName() {
		return "Welcome";
	}
}
