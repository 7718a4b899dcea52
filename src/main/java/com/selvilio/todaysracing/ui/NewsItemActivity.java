/*
 * Shows one news article full screen from a list of News passed in the fragment arguments and lets
 * the user step to neighbouring articles. onCreateView reads the list and the start index and
 * binds the views. onViewCreated wires the buttons and the ad slot and draws the starting item,
 * and onClick moves actualPosition and redraws through setData. Rows whose layout resource is not
 * news_list_item are walked past by checking getResouce. initialPosition keeps the index from the
 * arguments, while actualPosition follows navigation and is what a configuration change redraws.
 */
package com.selvilio.todaysracing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.News;
import com.selvilio.todaysracing.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Shows one item from the "news" list passed in the arguments, starting at "position". The
 * backward and forward buttons step through the list and skip header and ad entries.
 */
public class NewsItemActivity extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "NewsItemActivity";

	private TextView txtNewsTitle;
	private TextView txtTimestamp;
	private TextView txtNewsDesc;
	private TextView txtFullTitle;
	private ArrayList<News> newsDataList;
	/**
	 * Index from the arguments, or -1 when absent; actualPosition starts equal to it and changes
	 * with each step.
	 */
	private int initialPosition;
	private int actualPosition;
	private int newsItemBackButtonselector;
	private ImageLoader imageLoader;
	private ImageView imgNews;
	private ImageView backButton;
	private ImageView btnBackward;
	private ImageView btnForward;
	private RelativeLayout adsLayout;
	private ScrollView scrollViewEventDetails;
	private Context mContext;


    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof Activity){
			this.mContext = context;
		}else{
			this.mContext = null;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		View view = inflater.inflate(R.layout.news_detail, null);

		scrollViewEventDetails = (ScrollView) view.findViewById(R.id.scroll);

		Bundle data = this.getArguments();
		// Assumes "news" holds an ArrayList of News; if it is missing, the size call in setData
		// throws, and setData catches and logs that.
		newsDataList = (ArrayList<News>) data.getSerializable("news");
		initialPosition = data.getInt("position", -1);
		actualPosition = initialPosition;

		backButton = (ImageView) view.findViewById(R.id.backbutton);
		btnBackward = (ImageView) view.findViewById(R.id.btn_backward);
		btnForward = (ImageView) view.findViewById(R.id.btn_forward);

		txtNewsTitle = (TextView) view.findViewById(R.id.txt_news_title);
		// Typefaces are read through mContext, which onAttach set to the attaching Activity.
		txtNewsTitle.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getBoldTypeFace());
		
		imgNews = (ImageView) view.findViewById(R.id.img_news);
		
		txtFullTitle = (TextView) view.findViewById(R.id.txt_full_title);
		txtFullTitle.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());

		txtTimestamp = (TextView) view.findViewById(R.id.txt_timestamp);
		txtTimestamp.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());

		txtNewsDesc = (TextView) view.findViewById(R.id.txt_news_desc);
		txtNewsDesc.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());

		adsLayout = (RelativeLayout) view.findViewById(R.id.advertisement);

		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backButton.setOnClickListener(this);
		btnBackward.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		// Passes the ad container and the news ad unit id from resources to the base class.
		this.setAdLister(adsLayout, this.getResources().getString(R.string.dfp_ad_unit_news));

		// Draws the starting item; with position -1 the get call throws inside setData, which
		// catches it, so the views keep their layout defaults.
		this.setData(initialPosition);
		
		// getNavImage returns 0 until this line runs.
		newsItemBackButtonselector = R.drawable.news_item_backbutton_selector;
		TopFragmentActivity.setHeaders(this);
	}
	
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// Redraws the item the user has navigated to, not the one from the arguments, before the
		// super call.
		this.setData(actualPosition);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Fills the text views and the image for one index. Every exception is caught and logged, so
	 * an out-of-range index or a null field leaves the screen only partly updated instead of
	 * crashing.
	 */
	private void setData(int position) {
		try{
			Log.i(TAG, "News Items list size " + newsDataList.size());
			txtNewsTitle.setText(newsDataList.get(position).getTitle().toUpperCase());			
			txtFullTitle.setText(newsDataList.get(position).getTitle());
			txtTimestamp.setText(newsDataList.get(position).getTimestamp());
			// The description is parsed as HTML, and LinkMovementMethod makes its links tappable.
			txtNewsDesc.setText(Html.fromHtml(newsDataList.get(position).getDescription()));
			txtNewsDesc.setMovementMethod(LinkMovementMethod.getInstance());
			
			// A new ImageLoader is created on every call.
			imageLoader = new ImageLoader(getActivity());
			
			// An image URL of exactly "[]" stands for no image, so the item's default image URL is
			// shown instead.
			if(!newsDataList.get(position).getImageUrl().equals("[]")){
				imageLoader.DisplayImage(newsDataList.get(position).getImageUrl(), imgNews);
			} else {
				imageLoader.DisplayImage(newsDataList.get(position).getDefaultImgUrl(), imgNews);
			}
		}catch(Exception e){
            Log.w(TAG, e);
		}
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
		return -1;
	}

	@Override
	public int getNavImage() {
		return this.newsItemBackButtonselector;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// This button moves to a higher index in the list.
			case R.id.btn_backward :
				try{
					// for handling news headers and ad rows
					if(actualPosition < newsDataList.size()){
						// At the last index get(actualPosition + 1) throws
						// IndexOutOfBoundsException, which is caught below, so no step is made.
						while(newsDataList.get(actualPosition + 1).getResouce() != R.layout.news_list_item){
							actualPosition++;
						}
					}

					// Steps only while not at the end; from index 0 it moves two places. Example
					// with rows header, article, ad, article at index 1: the loop stops at 2
					// because row 3 is an article, this step moves to 3, article 3 is drawn and
					// the scroll returns to the top.
					if((actualPosition != -1) && actualPosition < newsDataList.size() - 1){
						if(actualPosition == 0){
							actualPosition++;
							actualPosition++;
						} else {
							actualPosition++;
						}
						this.setData(actualPosition);
						scrollViewEventDetails.scrollTo(0,0);
					}
				}catch(IndexOutOfBoundsException e){
					Log.w(TAG, "No back work items", e);
				}catch(Exception e){
					Log.w(TAG, "No back work items", e);
				}
				break;
			case R.id.btn_forward :
				try{
					// for handling news headers and ad rows
					if(actualPosition > 0){
						while(newsDataList.get(actualPosition - 1).getResouce() != R.layout.news_list_item){
							actualPosition--;
						}
					}

					// The guard keeps this button from stepping to index 0, but the loop above may
					// already have moved actualPosition even when nothing is redrawn.
					if(actualPosition > 1){
						actualPosition--;
						this.setData(actualPosition);
						scrollViewEventDetails.scrollTo(0,0);
					}
				}catch(IndexOutOfBoundsException e){
					Log.w(TAG, "No back work items", e);
				}
				catch(Exception e){
					Log.w(TAG, "No back work items", e);
				}
				break;
			case R.id.backbutton :
				// requireNonNull throws if the fragment is no longer attached.
				Objects.requireNonNull(this.getActivity())
						.getSupportFragmentManager()
						.popBackStack();
				break;
	        default:
				break;
		}
	}

	@Override
	public void subscribed() {
		super.subscribed();
		if(adView != null){
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public String getScreenName() {return "News/Article";}
}
